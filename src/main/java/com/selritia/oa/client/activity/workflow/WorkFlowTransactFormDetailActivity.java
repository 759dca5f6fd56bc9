/*
 * Shows the HTML form text from the intent extra "content" in a full-screen, zoomable WebView, and
 * the user-workflow screen reuses it unchanged by subclassing.
 */
package com.selritia.oa.client.activity.workflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selritia.oa.client.activity.R;

/**
 * 全屏查看流程表单内容(HTML), 可缩放
 */
public class WorkFlowTransactFormDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.wevView_content);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// The base URL is null, so relative links in the HTML have no server address to resolve
		// against.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", "");
	}
}
