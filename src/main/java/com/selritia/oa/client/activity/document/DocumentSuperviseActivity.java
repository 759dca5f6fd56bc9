/*
 * Reuses the whole search list screen; only load() changes, asking getSuperviseList for each page.
 */
package com.selritia.oa.client.activity.document;

import com.selritia.oa.client.datamodel.PageData;

/**
 * 公文督办: 办理中的公文, 分页; 点击只读查看
 */
public class DocumentSuperviseActivity extends DocumentSearchActivity {

	@Override
	protected PageData load(int pageSize, int pageNum) {
		return documentService.getSuperviseList(pageSize, pageNum);
	}
}
