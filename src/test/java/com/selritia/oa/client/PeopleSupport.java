/*
 * Test helpers for list screens: read a text view from a given row, and make a list report a
 * stopped scroll with its last row in view.
 */
package com.selritia.oa.client;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.config.Global;

import org.robolectric.RuntimeEnvironment;

import oastub.OaServer;

/**
 * 通讯录与选择界面测试共用: 登录, 读列表行, 滚到列表末尾
 */
public class PeopleSupport {

	/** 第 position 行中 id 文本 */
	public static String text(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, so the text comes from the
		// adapter's data rather than a recycled view.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 滚动停在最后一行 */
	public static void scrollToEnd(ListView list) {
		// A 4000-pixel-tall layout makes room for all rows, so the last row counts as shown.
		list.layout(0, 0, 480, 4000);
		// The idle state is sent straight to the registered listener, as if the user had just
		// stopped scrolling.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
