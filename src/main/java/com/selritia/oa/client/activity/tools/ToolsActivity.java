/*
 * Shows the menus returned by MenuTservice as an icon grid and starts the activity a tapped menu
 * names. initView turns each menu's icon name into a drawable by reflecting on R.drawable, drops
 * menus whose lookup throws, and keeps the survivors in menuList so that grid position and list
 * index match. The click listener relies on that order.
 */
package com.selritia.oa.client.activity.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.system.GridAdapter;
import com.selritia.oa.client.datamodel.system.MenuS;
import com.selritia.oa.client.service.system.MenuTservice;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolsActivity extends Activity {

	private GridView toolsGridView;
	private GridAdapter adapter;
	TopBar topbar = null;
	/**
	 * Set in the field initializer, which runs during construction, so it is available when
	 * initView runs.
	 */
	private Context mContext = this;

	List<MenuS> menuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.tools);
		initView();
	}

	private void initView() {
		toolsGridView = (GridView) findViewById(R.id.tools_grid_view);
		MenuTservice service = new MenuTservice(mContext);

		menuList = service.getMenuList();
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		List<MenuS> shownMenus = new ArrayList<MenuS>();
		for (int i = 0; i < menuList.size(); i++) {
			try {
				MenuS menu = menuList.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// resolve the drawable resource id from the icon name
				Class<R.drawable> c = R.drawable.class;
				// getDeclaredField throws when no drawable field carries the icon name, so the
				// catch below skips that menu. Example: menus A, B, C where B's icon is unknown
				// give a grid of A and C, and tapping position 1 opens C.
				Field f = c.getDeclaredField(menu.getIcon());
				// R.drawable fields are static, so getInt ignores its argument; GridAdapter shows a Drawable.
				map.put("ItemImage", getResources().getDrawable(f.getInt(menu.getIcon())));
				map.put("ItemText", menu.getName());
				map.put("ItemNum", 0);
				lstImageItem.add(map);
				shownMenus.add(menu);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		// Keep menuList aligned with the grid positions.
		menuList = shownMenus;
		// GridAdapter receives maps with the ItemImage, ItemText and ItemNum keys built above.
		adapter = new GridAdapter(mContext, lstImageItem);
		toolsGridView.setAdapter(adapter);
		toolsGridView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			try {
				MenuS menu = menuList.get(arg2);
				// A menu with a null or empty activity name does nothing on tap.
				if (menu.getActivity() != null && !menu.getActivity().equals("")) {
					// The name is relative to the activity package, e.g. "tools.X" resolves to
					// com.selritia.oa.client.activity.tools.X. An unknown class is caught below.
					String className = "com.selritia.oa.client.activity."
							+ menu.getActivity();
					Class<?> c = Class.forName(className);
					Utils.startActivityForResult(ToolsActivity.this, c, 0);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

}
