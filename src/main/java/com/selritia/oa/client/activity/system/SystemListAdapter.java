/*
 * Renders each map of a list as a row inflated from panel_item2, filling its type, title and
 * priority text and colouring type and title from the theme resources and package name copied from
 * Global in the constructor, so Global must be set before the adapter is built.
 */
package com.selritia.oa.client.activity.system;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.Global;

import java.util.List;
import java.util.Map;

public class SystemListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private Resources themeResources = null;
	private String pkgName = "";

	public SystemListAdapter(Context context,
			List<Map<String, Object>> lstImageItem) {
		this.list = lstImageItem;
		this.context = context;

		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	@Override
	public int getCount() {
		return list.size();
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

		// A new row is inflated on every call and convertView is not reused.
		convertView = LayoutInflater.from(context)
				.inflate(R.layout.panel_item2, null);
		TextView type = (TextView) convertView.findViewById(R.id.to_do_list_type);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView priority = (TextView) convertView
				.findViewById(R.id.to_do_list_priority);

		// getIdentifier finds the named colour in pkgName within themeResources, and getColor
		// turns that id into the colour value.
		type.setTextColor(themeResources.getColor(themeResources.getIdentifier(
				"panel_text_color2", Global.COLOR, pkgName)));
		title.setTextColor(themeResources.getColor(themeResources.getIdentifier(
				"panel_text_color", Global.COLOR, pkgName)));
		// Each map needs non-null values under type, title and priority, since toString is called
		// on each of them.
		Map<String, Object> datas = list.get(position);
		type.setText(datas.get("type").toString());
		title.setText(datas.get("title").toString());
		priority.setText(datas.get("priority").toString());
		return convertView;
	}
}
