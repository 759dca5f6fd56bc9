/*
 * Adapter over the same list TreeView edits. Each row is a TextView built in code, and a recycled
 * TextView is reused. The row is indented by level, prefixed with an expand mark and highlighted
 * when its id matches selectedId.
 */
package com.selritia.oa.client.activity.contact;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 树的可见节点: 按层级缩进, 有子节点的标 +/-, 选中的节点高亮
 */
public class TreeViewAdapter extends BaseAdapter {

	private Context context;
	private List<TreeElement> elements;
	/**
	 * Null means nothing is highlighted; after setSelectedItem the caller must refresh the adapter
	 * to redraw.
	 */
	private String selectedId;

	public TreeViewAdapter(Context context, List<TreeElement> elements) {
		this.context = context;
		this.elements = elements;
	}

	public void setSelectedItem(String id) {
		this.selectedId = id;
	}

	public int getCount() {
		return elements.size();
	}

	public Object getItem(int position) {
		return elements.get(position);
	}

	public long getItemId(int position) {
		// Ids are list positions, so they shift whenever nodes are inserted or removed above.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TreeElement element = elements.get(position);
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// unit is 16dp in pixels. Example: at density 2 it is 32, so a level-2 row gets 64px left
		// padding and 16px top and bottom padding.
		int unit = (int) (16 * context.getResources().getDisplayMetrics().density);
		view.setPadding(unit * element.getLevel(), unit / 2, unit, unit / 2);
		view.setTextSize(18);
		view.setTextColor(Color.BLACK);
		// "- " marks an expanded parent and "+ " a collapsed one; leaves get two spaces so names
		// line up.
		String mark = element.isHasChild() ? (element.getFold() ? "- " : "+ ") : "  ";
		view.setText(mark + element.getData().getName());
		view.setBackgroundColor(element.getId().equals(selectedId) ? Color.LTGRAY : Color.TRANSPARENT);
		return view;
	}
}
