/*
 * Static helpers for the Android UI and device: posting work to the main thread, a single shared
 * progress dialog, alert dialogs, starting activities, network and storage checks, joining user or
 * contact fields into comma lists, downloading and saving images, dialing, texting and carrier
 * detection. The toast and progress dialog helpers go through runOnMain, so they can be called
 * from worker threads. The progress dialog lives in one static field that showProgressDialog
 * replaces and dismissProgressDialog clears. quitLooperLater is for worker threads that run their
 * own Looper.
 */
package com.selritia.oa.client.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.selritia.oa.client.datamodel.patriarchContact.Patriarch;
import com.selritia.oa.client.datamodel.user.User;

/**
 * 公用工具方法
 */
public class Utils {

	/** 头像保存目录 */

	private static ProgressDialog progressDialog;

	/**
	 * 在主线程执行(工作线程中调用时投递到主线程)
	 */
	private static void runOnMain(Runnable r) {
		// Runs inline on the main thread. From any other thread the runnable is posted, and this
		// method returns before it runs.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * 先处理本线程已排队的消息(如服务的错误提示), 再退出本线程的消息循环
	 */
	public static void quitLooperLater() {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one. The quit is queued behind messages already waiting, and those still run
		// first.
		final Looper looper = Looper.myLooper();
		new Handler().post(new Runnable() {
			public void run() {
				looper.quit();
			}
		});
	}

	/**
	 * 关闭各个流(可为null), 关闭时的错误忽略
	 */
	public static void closeQuietly(Closeable... streams) {
		// A null entry is skipped, and an IOException from one close does not stop the rest.
		for (Closeable c : streams) {
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
			}
		}
	}

	public static void showLog(String tag, String msg) {
		// Concatenating with "" lets a null msg log as "null".
		Log.i(tag, "" + msg);
	}

	public static void showToast(final Context context, final String msg) {
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示进度框(同一时间只有一个)
	 */
	public static void showProgressDialog(final Context context, final String title, final String message) {
		runOnMain(new Runnable() {
			public void run() {
				// Any dialog already showing is closed first, so the static field holds at most
				// one. The final true makes the dialog cancelable.
				dismiss();
				try {
					progressDialog = ProgressDialog.show(context, title, message, true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void dismissProgressDialog() {
		runOnMain(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismiss failed, so that dialog is not used again.
		progressDialog = null;
	}

	/**
	 * 提示框(一个确定按钮)
	 */
	public static void showDialog(Context context, String message, String title) {
		// A null listener on the positive button just closes the dialog. Unlike the helpers above,
		// this one does not go through runOnMain.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 确认框: 点击确定时执行 onOk
	 */
	public static void showDialog2(Context context, String message, String title, final Runnable onOk) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onOk.run();
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added only in that case.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 把列表各项的某个值以","连接(末尾无",")
	 */
	private static <T> String join(List<T> list, Function<T, Object> value) {
		StringBuilder sb = new StringBuilder();
		// A comma goes before each item once the builder is non-empty: ids 3 and 7 give "3,7", and
		// an empty list gives "". Null values are appended as "null".
		for (T item : list)
			sb.append(sb.length() == 0 ? "" : ",").append(value.apply(item));
		return sb.toString();
	}

	public static String listToIdString(List<User> list) {
		return join(list, User::getUserId);
	}

	public static String listToNameString(List<User> list) {
		return join(list, User::getUserName);
	}

	public static String listToPhoneString(List<User> list) {
		return join(list, User::getTelephone);
	}

	public static String listToPatriarchIdString(List<Patriarch> list) {
		return join(list, Patriarch::getId);
	}

	public static String listToPatriarchNameString(List<Patriarch> list) {
		return join(list, Patriarch::getName);
	}

	public static String listToPatriarchPhoneString(List<Patriarch> list) {
		return join(list, Patriarch::getPhone);
	}

	/** 部门名称("depName") */
	public static String listToDepartment(List<? extends Map<String, String>> list) {
		// Joins each map's "depName" value. A map without that key contributes "null".
		return join(list, m -> m.get("depName"));
	}

	public static boolean SDisExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File newFolder(String path) {
		File file = new File(path);
		// mkdirs also creates missing parent directories. The same File is returned whether or not
		// creation succeeded.
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	/**
	 * 下载图片; 失败返回null
	 */
	public static Bitmap getImage(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Uses a 10-second connect timeout. Any exception returns null, and decodeStream also
			// returns null for data it cannot decode.
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closes the stream and disconnects whether or not decoding succeeded.
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存图片到下载目录(文件名: name.png)
	 */
	public static void saveMyBitmap(Bitmap bitmap, String name) {
		try {
			// The download folder is created under external storage first. An existing name.png is
			// overwritten.
			FileOutputStream out = new FileOutputStream(new File(newFolder(Environment.getExternalStorageDirectory() + "/selritia/download"), name + ".png"));
			try {
				// PNG is lossless, so compress ignores the quality value 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void call(Activity activity, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in, and the user places the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void sms(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
	}

	/**
	 * dip 转为像素
	 */
	public static int pix2dip(Context context, int dip) {
		// Multiplies by the display density and adds 0.5 so the cast rounds: 10 dip at density
		// 1.75 gives 17.5 + 0.5 = 18.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 是否全为数字 */
	public static boolean isInterger(String s) {
		// At least one digit is required, so "" and null give false. "-5" and "1.0" are rejected
		// too.
		return s != null && s.matches("\\d+");
	}

	/**
	 * 由 IMSI 判断运营商: 1 移动, 2 联通, 3 电信, 0 未知
	 */
	public static int getImsiType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId needs the phone-state permission. A SecurityException or any other
			// failure is caught and yields 0.
			String imsi = tm.getSubscriberId();
			if (imsi == null)
				return 0;
			// Only the leading five digits are compared. Any other prefix falls through to 0.
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
				return 1;
			if (imsi.startsWith("46001"))
				return 2;
			if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011"))
				return 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
