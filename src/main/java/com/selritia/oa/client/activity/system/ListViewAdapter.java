/*
 * Shows a list of strings as rows, splitting each at the first colon into an optional priority
 * label and a title.
 */
package com.selritia.oa.client.activity.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter{
	private Context ctx;
	private List<String> lst;
	
	public ListViewAdapter(Context ctx, List<String> lst) {
		this.ctx = ctx;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst.size();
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
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.panel_item2, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView priority = (TextView) view.findViewById(R.id.to_do_list_priority);
		// Limit 2 splits only at the first colon: "High:Meet at 3:00" gives ["High", "Meet at
		// 3:00"] and shows "[High]"; text without a colon gives one element, used as the title,
		// and the priority stays empty.
		String[] pendings = lst.get(position).split(":", 2);
		// The prefix "一般" is not shown.
		if(pendings.length > 1 && !pendings[0].equals("一般")){
			String priorityStr = "[" +pendings[0]+ "]";
			priority.setText(priorityStr);
		}
		title.setText(pendings[pendings.length - 1]);
		return view;
	}
	
}
