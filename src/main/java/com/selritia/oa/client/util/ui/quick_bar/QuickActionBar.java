/*
 * Shows a popup row of action items below an anchor view. Items are collected with addActionItem
 * and the animation chosen with setAnimStyle; show then inflates a fresh window each call, wires
 * every item to dismiss the popup and run its listener, and drops it below the anchor.
 */
package com.selritia.oa.client.util.ui.quick_bar;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在锚点视图下方弹出一排操作项，点击一项执行其动作并关闭.
 */
public class QuickActionBar {

	/** 弹出动画：从左、从右、从中间 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	/**
	 * Left and right share one animation in show; only center differs.
	 */
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;

	private View anchor;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	/**
	 * Center is the default when setAnimStyle is never called.
	 */
	private int animStyle = ANIM_GROW_FROM_CENTER;

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
		// Inflated without a parent; the PopupWindow supplies the container.
		LinearLayout tracks = (LinearLayout) inflater.inflate(R.layout.quick_action_bar, null);
		// The true argument makes the window focusable, so it takes key input such as Back.
		final PopupWindow window = new PopupWindow(tracks, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (final ActionItem item : actionItems) {
			// attachToRoot is false so the row can be configured first and then added explicitly
			// below.
			View view = inflater.inflate(R.layout.quick_action_item, tracks, false);
			((ImageView) view.findViewById(R.id.quick_action_icon)).setImageDrawable(item.getIcon());
			((TextView) view.findViewById(R.id.quick_action_title)).setText(item.getTitle());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the item's action runs, so an action that opens
					// another window does not stack on top of it.
					window.dismiss();
					if (item.getClickListener() != null) {
						item.getClickListener().onClick(v);
					}
				}
			});
			tracks.addView(view);
		}
		// A transparent background, together with outside touch, lets a tap outside the popup
		// dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		// Any value other than ANIM_GROW_FROM_CENTER, including the left and right constants, gets
		// the toast animation.
		window.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog
				: android.R.style.Animation_Toast);
		window.showAsDropDown(anchor);
	}
}
