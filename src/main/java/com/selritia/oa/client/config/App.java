/*
 * Android Application subclass that keeps state shared by the app's screens for the life of the
 * process. On creation it copies two string resources into Global, so systemUrl and baseUrl hold
 * their values only after onCreate has run.
 */
package com.selritia.oa.client.config;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.datamodel.mail.Mail;

/**
 * 应用程序: 保存运行期间各界面共用的数据
 */
@SuppressWarnings("rawtypes")
public class App extends Application {

	/** 已选文件(FileScan) */
	public File[] fileArray = new File[Global.attachmentNum];
	public int fileNum;
	public File file;
	public String fileName;

	/** 流程表单各项的值 */
	public String[] dataCollect = new String[0];

	/** 选择项的临时值("序号;名称;Id") */
	public ArrayList<String> tmp = new ArrayList<String>();

	/** 流程各界面的Activity */
	public ArrayList aList = new ArrayList();
	public ArrayList applyList = new ArrayList();
	public ArrayList transactList = new ArrayList();
	public ArrayList returnList = new ArrayList();

	/**
	 * Receivers collected here are not unregistered by this class; whoever registers one owns its
	 * cleanup.
	 */
	public ArrayList<BroadcastReceiver> broadCastList = new ArrayList<BroadcastReceiver>();

	/** 头像缓存 */
	public Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** 当前查看、回复或转发的邮件 */
	public Mail mailItem;

	/** 自定义流程: 流程编号、步骤、节点 */
	public String workflowNum = "";
	public int stepNum;
	public int nodeId;

	@Override
	public void onCreate() {
		// super.onCreate runs first, then the resource lookups, which need the Application
		// context.
		super.onCreate();
		Global.systemUrl = getString(R.string.system_url);
		Global.baseUrl = getString(R.string.base_url);
	}
}
