/*
 * Turns a list of maps into grid cells, each with an icon, a label and an unread-count badge. Each
 * map needs "ItemImage" as a Drawable, "ItemNum" whose text is an integer, and "ItemText". The
 * label colour is looked up in the theme resources taken from Global.
 */
package com.selritia.oa.client.activity.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> lstImageItem;
	
	private Context context;
	private Resources themeResources = null;
	private String pkgName = "";
	
	public GridAdapter(Context context, ArrayList<HashMap<String, Object>> lstImageItem) {
		this.lstImageItem = lstImageItem;
		this.context = context;
		// Taken once in the constructor, so a later change to Global's theme is not seen by this
		// adapter.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
	}

	@Override
	public int getCount() {
		return lstImageItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.panel_item1, null);
		ImageView icon = (ImageView) view.findViewById(R.id.menu_icon_img);
		LinearLayout numLay = (LinearLayout) view.findViewById(R.id.unread_num_layout);
		TextView numText = (TextView)view.findViewById(R.id.unread_num_text);
		TextView name = (TextView) view.findViewById(R.id.menu_icon_text);
		// Looks up the colour named "panel_text_color" by name in pkgName, with the resource type
		// from Global.COLOR.
		name.setTextColor(themeResources.getColor(themeResources.getIdentifier("panel_text_color", Global.COLOR, pkgName)));
		
		Drawable iconDrawable = (Drawable) lstImageItem.get(position).get("ItemImage");
		// Goes through toString, so both the Integer 3 and the string "3" give 3; non-numeric text
		// throws NumberFormatException.
		int num = Integer.parseInt(lstImageItem.get(position).get("ItemNum").toString());
		// Zero or a negative count leaves the badge at the layout's default visibility.
		if (num > 0) {
			numLay.setVisibility(View.VISIBLE);
			numText.setText(num + "");
		}
		icon.setImageDrawable(iconDrawable);
		name.setText(lstImageItem.get(position).get("ItemText").toString());
		return view;
	}
}
