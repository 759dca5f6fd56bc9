/*
 * Lists the image files found in a theme folder on external storage as a grid of icons with their
 * file names, and on a tap saves a theme key into the UserInfo preferences and closes. onCreate
 * builds the grid first and fills the themes list afterwards. The adapter holds that same list
 * object, not a copy, so the entries added by initData are counted when the grid lays out after
 * onCreate returns.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeActivity extends Activity {

	private GridView gv;
	private Context mContext;
	private SharedPreferences sp;

	/**
	 * Built once per instance from the external storage root followed by the theme subfolder.
	 */
	private final String THEME_ICON_PATH = Environment.getExternalStorageDirectory() + "/selritia/theme/";

	List<Drawable> drawables = new ArrayList<Drawable>();
	ArrayList<HashMap<String, Object>> themes = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.theme);
		mContext = this;
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initAppContext() {

	}

	private void initTheme() {

	}

	private void initView() {
		gv = (GridView) findViewById(R.id.theme_gv);
		MyGridAdapter adapter = new MyGridAdapter(mContext, themes);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The value written does not depend on the tapped position, so every cell stores
				// the same key; commit writes synchronously before finish closes the screen.
				sp.edit().putString("theme", "com.selritia.oa.client.theme3")
						.commit();
				finish();
			}
		});
	}

	private void initData() {
		File f = new File(THEME_ICON_PATH);
		// mkdir creates only the last folder, so when its parent folder is absent it fails and
		// listFiles below yields null.
		if (!f.exists())
			f.mkdir();

		File[] files = f.listFiles();
		// listFiles() returns null when the folder is missing or unreadable
		if (files != null && files.length > 0) {
			for (int j = 0; j < files.length; j++) {
				// Each file becomes one grid entry: the drawable decoded from its path under
				// "icon" and the full file name, extension included, under "name".
				Drawable d = Drawable.createFromPath(files[j].getAbsolutePath());
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("icon", d);
				item.put("name", files[j].getName());
				themes.add(item);
			}
		}

	}

	class MyGridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, Object>> lstImageItem;

		public MyGridAdapter(Context context,
				ArrayList<HashMap<String, Object>> lstImageItem) {
			this.lstImageItem = lstImageItem;
			this.context = context;
		}

		@Override
		public int getCount() {
			return lstImageItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new theme_item view and fills the icon and name from the map
			// at position.
			LayoutInflater listContainer = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = listContainer.inflate(R.layout.theme_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.theme_icon_img);
			TextView name = (TextView) view.findViewById(R.id.theme_icon_text);
			icon.setImageDrawable((Drawable) lstImageItem.get(position).get("icon"));
			name.setText((String) lstImageItem.get(position).get("name").toString());
			return view;
		}

	}
}
