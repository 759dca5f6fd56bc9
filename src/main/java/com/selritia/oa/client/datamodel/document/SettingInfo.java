/*
 * Serializable type that declares no fields, so serializing it stores only the class.
 */
package com.selritia.oa.client.datamodel.document;

import java.io.Serializable;

/**
 * 发文设置信息(界面只保存, 不读取)
 */
public class SettingInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
