package com.selritia.oa.client.util.workflow;

/**
 * 输入变化时把内容存入表单数据数组的对应位置（必填项为空时存"null_error"），即TextContentWatcher的必填判定.
 */
public class ContentValueSave extends TextContentWatcher {

	/**
	 * @param dataCollect 表单数据数组
	 * @param flag 位置（表单项序号）
	 * @param isRequired 1为必填
	 */
	public ContentValueSave(String[] dataCollect, String flag, int isRequired) {
		super(null);
		setRequired(dataCollect, flag, isRequired);
	}
}
