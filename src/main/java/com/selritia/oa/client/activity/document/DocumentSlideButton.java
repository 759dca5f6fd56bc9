/*
 * A plain View subclass whose only addition is the one-argument Context constructor.
 */
package com.selritia.oa.client.activity.document;

import android.content.Context;
import android.view.View;

/**
 * 公文详情标签的滑动按钮(DocumentDetailTab 只声明, 未使用)
 */
public class DocumentSlideButton extends View {

	public DocumentSlideButton(Context context) {
		super(context);
	}
}
