/*
 * Process-wide static settings and session values, read and written directly by any class with no
 * synchronization; the defaults below stand until runtime code replaces them, as App.onCreate does
 * for systemUrl and baseUrl.
 */
package com.selritia.oa.client.config;

import java.util.ArrayList;

import android.content.res.Resources;

/**
 * 全局配置与运行期参数
 */
@SuppressWarnings("rawtypes")
public class Global {

	/** getIdentifier 的资源类型名 */
	public static final String DRAWABLE = "drawable";
	public static final String COLOR = "color";

	public static String pkgName;

	/** 皮肤资源, 为null时使用本程序资源 */
	public static Resources themeResources;

	/** 服务器地址与端口 */
	public static String address = "";
	public static int port = 0;

	/** 网站根地址(WebView 基准地址) */
	public static String WebServerPath = "";

	/** 附件下载根地址(以"/"结尾) */
	public static String fileRoot = "";

	public static String SC_DISTRICT_IP = "";
	public static String districtName = "";

	/** 系统地址列表文件的地址 */
	public static String systemUrl = "";

	/** 更新说明地址的前缀 */
	public static String baseUrl = "";

	public static int pageSize = 20;
	public static int pageNum = 1;

	/** 附件最大个数 */
	public static int attachmentNum = 10;

	/** 重新登录提示次数 */
	public static int reTry = 0;

	public static int isSchoolSystem;

	public static int systemFlag;

	/** 系统启用时间(年-月-日) */
	public static String systemStartTime = "2012-01-01";

	/** 数据周期(月) */
	public static int dataCycle = 1;

	/** 自定义流程权限: 位0 更改办理人, 位1 自定义标题 */
	public static int userWorkFlowCompetence;

	public static long dispatchId;

	/** 办理人名称与Id, 同步增长 */
	public static ArrayList transactNames = new ArrayList();
	/**
	 * The id at index i belongs to the name at index i in transactNames, so both lists must be
	 * changed together.
	 */
	public static ArrayList transactIds = new ArrayList();
}
