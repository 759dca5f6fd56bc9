/*
 * ListView over a flat list of TreeElements in display order, with each node's descendants
 * following it at a deeper level. A leaf click goes to the last-level callback. A parent click
 * toggles fold: collapsing removes the deeper run at once, while expanding remembers the node and
 * leaves the parent callback to fetch its children. The fetcher then posts 13 or 15 to mHandler,
 * which reads the static childElements list from the matching activity and inserts it under the
 * remembered node. initData must run before any click because the adapter is null until then.
 */
package com.selritia.oa.client.activity.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selritia.oa.client.activity.patriarchContact.ClassGroupTreeActivity;
import com.selritia.oa.client.activity.user.DepartmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 可逐级展开的树: 展开时由调用者取子节点, 再经 mHandler 插入; 收起时移除子孙节点
 */
public class TreeView extends ListView {

	public interface ParentItemClickListener {
		/** expanding 为 true 时调用者须取子节点 */
		void onParentItemClick(int position, TreeViewAdapter adapter, View v, boolean expanding);
	}

	public interface LastLevelItemClickListener {
		void onLastLevelItemClick(int position, TreeViewAdapter adapter, View v);
	}

	/**
	 * The adapter holds this same list object, so insertions and removals here appear once
	 * notifyDataSetChanged is called.
	 */
	private final List<TreeElement> elements = new ArrayList<TreeElement>();
	private TreeViewAdapter adapter;
	private ParentItemClickListener parentItemClickCallBack;
	private LastLevelItemClickListener lastLevelItemClickCallBack;
	/** 正在展开的节点 */
	private TreeElement expanding;

	/**
	 * 13: 部门树的子节点已取到(DepartmentActivity.childElements); 15: 班组树的(ClassGroupTreeActivity.childElements)
	 */
	public Handler mHandler = new Handler() {
		// Created while the view is constructed on the UI thread, so the insertions run there even
		// when the message is posted from a worker.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 13) {
				addChildren(DepartmentActivity.childElements);
			} else if (msg.what == 15) {
				addChildren(ClassGroupTreeActivity.childElements);
			}
		}
	};

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onElementClick(position, view);
			}
		});
	}

	public void initData(Context context, List<TreeElement> treeElements) {
		elements.clear();
		if (treeElements != null) {
			elements.addAll(treeElements);
		}
		// A new adapter is built on each call, which also clears any highlighted selection.
		adapter = new TreeViewAdapter(context, elements);
		setAdapter(adapter);
	}

	public void setParentItemClickCallBack(ParentItemClickListener listener) {
		this.parentItemClickCallBack = listener;
	}

	public void setLastLevelItemClickCallBack(LastLevelItemClickListener listener) {
		this.lastLevelItemClickCallBack = listener;
	}

	private void onElementClick(int position, View v) {
		TreeElement element = elements.get(position);
		if (!element.isHasChild()) {
			if (lastLevelItemClickCallBack != null) {
				lastLevelItemClickCallBack.onLastLevelItemClick(position, adapter, v);
			}
			return;
		}
		// fold is flipped, and collapsed children removed, before the callback runs, so the
		// callback sees the new state.
		boolean expand = !element.getFold();
		element.setFold(expand);
		if (expand) {
			expanding = element;
		} else {
			removeChildren(position);
		}
		if (parentItemClickCallBack != null) {
			parentItemClickCallBack.onParentItemClick(position, adapter, v, expand);
		}
		adapter.notifyDataSetChanged();
	}

	private void removeChildren(int position) {
		int level = elements.get(position).getLevel();
		// Removes entries after the node while their level is deeper and stops at the first node
		// at the same or a shallower level. Example: levels [0,1,2,1,0] with position 0 removes
		// indexes 1 to 3, leaving [0,0].
		while (position + 1 < elements.size() && elements.get(position + 1).getLevel() > level) {
			elements.remove(position + 1);
		}
	}

	private void addChildren(List<TreeElement> children) {
		// Returns -1 when the remembered node is no longer in the list, for example after an
		// ancestor collapsed; the delivery is then dropped.
		int position = elements.indexOf(expanding);
		if (position < 0 || children == null) {
			return;
		}
		// Existing children are cleared first, so a repeated delivery does not duplicate them.
		removeChildren(position);
		// Children go in as given; the caller must set their level deeper than the parent's, or a
		// later collapse will not remove them.
		elements.addAll(position + 1, children);
		adapter.notifyDataSetChanged();
	}
}
