/*
 * Asks the server for the latest client version, downloads the package to external storage and
 * hands it to the system installer. get sends one VersionCommand, checks it with checkValid and
 * returns null on any exception. updateVersion and install both resolve paths under the external
 * storage directory, so install("selritia/OA.apk") opens the file that updateVersion wrote.
 */
package com.selritia.oa.client.service.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.system.VersionCommand;
import com.selritia.oa.client.datamodel.system.Version;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;
import com.selritia.oa.client.util.io.Download;

import java.io.File;

/**
 * 版本服务
 */
public class VersionService extends BaseService {

	Transport transport = new Transport();

	public VersionService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 服务器上的最新版本, 出错时为null
	 */
	public Version get() {
		try {
			VersionCommand command = new VersionCommand();
			command.setCommand(VersionCommand.CMD_VERSION_GET);
			BaseCommand recvBaseCmd = transport.submit(command);
			checkValid(recvBaseCmd);
			return new VersionCommand(recvBaseCmd).getItem();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载新版本到 selritia/OA.apk
	 * @return 0 成功, -1 失败
	 */
	public int updateVersion(Version version) {
		// Removes any earlier package at the target path before downloading. delete returns false
		// when no file exists, and that result is not checked.
		new File(Environment.getExternalStorageDirectory(), "selritia/OA.apk").delete();
		// A DownFile result of 0 maps to 0 and every other code maps to -1. Exceptions, including
		// one caused by a null version, are not caught here.
		return new Download().DownFile(version.getDownloadUrl(), "selritia/", "OA.apk") == 0 ? 0 : -1;
	}

	/**
	 * 交给安装程序
	 * @param path 存储卡下的相对路径
	 */
	public void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Uses the static activity shared by the services. FLAG_ACTIVITY_NEW_TASK starts the
		// installer in its own task.
		activity.startActivity(intent);
	}
}
