/*
 * Lets the user browse external storage and pick one file, whose size, name and absolute path go
 * back to the caller with result code 2. initData fills the shared row list for one directory.
 * onListItemClick clears the list and either refills it for another directory or finishes with the
 * chosen file. The tree array and the current index act as a stack of parent directories, pushed
 * on each descent and read by the two navigation rows.
 */
package com.selritia.oa.client.util.workflow;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.datamodel.userworkflow.element.AttachmentFileScan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MoreFileScan extends ListActivity {

	private SimpleAdapter adapter;

	private File level;

	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private UpdateHandler handler = new UpdateHandler();

	private File root = Environment.getExternalStorageDirectory();

	/**
	 * Stack of parent directories indexed by current, with room for 20 levels. Example: from root
	 * open A, then B; tree[0] is root, tree[1] is A and current is 2.
	 */
	private File[] tree = new File[20];

	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.formitem_morefilescan);
		initData(root);
		adapter = new SimpleAdapter(this, list, R.layout.formitem_filescan_item,
				new String[] { "image", "name" }, new int[] { R.id.file_scan_item_image, R.id.file_scan_item_text });
		setListAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData(File parent) {
		level = parent;
		File[] files = parent.listFiles();
		// If the directory cannot be listed, listFiles returns null and the list stays empty,
		// without even the navigation rows.
		if (files != null) {
			// 添加返回根目录，返回上一级目录
			if (parent != root) {
				// Reference comparison: returning to the root passes tree[0], the same root
				// object, so these rows are left out there. They carry no path key, which is how
				// onListItemClick recognises them.
				HashMap<String, String> up = new HashMap<String, String>();
				up.put("image", "2130837737");
				up.put("name", "返回根目录");
				list.add(up);
				HashMap<String, String> next = new HashMap<String, String>();
				next.put("image", "2130837737");
				next.put("name", "返回上一级目录");
				list.add(next);
			}

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				HashMap<String, String> map = new HashMap<String, String>();
				// 过滤Android隐藏文件
				String fileName = file.getName();
				if (!fileName.startsWith(".")) {
					map.put("path", file.toString());
					if (file.isDirectory()) {
						map.put("image", "2130837739");
					}
					else {
						putImage(map, fileName);
					}
					map.put("name", fileName);
					list.add(map);
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Read the row before clearing, since position refers to the old contents.
		HashMap<String, String> map = list.get(position);
		list.clear();
		// 返回根目录
		if (position == 0 && map.get("path") == null) {
			current = 0;
			initData(tree[current]);
		}
		// 返回上一级目录
		else if (position == 1 && map.get("path") == null) {
			// Pops one level: in the tree example, current goes from 2 to 1 and tree[1], directory
			// A, is shown.
			current--;
			initData(tree[current]);
		}
		else {
			File file = new File(map.get("path"));
			if (file.isDirectory()) {
				tree[current] = level;
				current++;
				initData(file);
			}
			else {
				Intent intent = new Intent(this, AttachmentFileScan.class);
				intent.putExtra("fileSize", file.length());
				intent.putExtra("fileName", file.getName());
				intent.putExtra("filePath", file.getAbsolutePath());
				setResult(2, intent);
				finish();
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * 根据后缀名来添加文件对应图片
	 * 
	 * @param map
	 * @param fileName
	 */
	private void putImage(HashMap<String, String> map, String fileName) {
		// The suffix starts at the last dot. Example: report.final.DOCX finds a dot at 6, the loop
		// moves to 12, and .DOCX matches .docx because case is ignored.
		int index = fileName.indexOf(".");
		// 没有后缀名
		if (index < 0) {
			// Without a dot the loop finds nothing, the suffix stays empty and the final else sets
			// this same image.
			map.put("image", "2130837742");
		}

		int i = -1;
		while ((i = fileName.indexOf(".", index + 1)) > 0) {
			index = i;
		}
		Log.i("filescan", "fileName:" + fileName);
		Log.i("filescan", "index:" + index);
		String suffix = "";
		if (index > -1) {
			suffix = fileName.substring(index);
		}
		if (suffix.equalsIgnoreCase(".png") || suffix.equalsIgnoreCase(".gif") || suffix.equalsIgnoreCase(".jpg")) {
			map.put("image", "2130837741");
		}
		else if (suffix.equalsIgnoreCase(".rar")) {
			map.put("image", "2130837743");
		}
		else if (suffix.equalsIgnoreCase(".doc") || suffix.equalsIgnoreCase(".docx")) {
			map.put("image", "2130837738");
		}
		else if (suffix.equalsIgnoreCase(".txt")) {
			map.put("image", "2130837744");
		}
		else if (suffix.equalsIgnoreCase(".html")) {
			map.put("image", "2130837740");
		}
		else if (suffix.equalsIgnoreCase(".apk")) {
			map.put("image", "2130837736");
		}
		else {
			map.put("image", "2130837742");
		}

	}

	class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}

	}
}
