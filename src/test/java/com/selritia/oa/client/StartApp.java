/*
 * Robolectric test that launches the app from MainActivity against the in-process stub and prints
 * what the login screen shows. The launch intent is taken from MainActivity's recorded start and
 * used to build LoginActivity, whose view tree is walked recursively to print visible text.
 */
package com.selritia.oa.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.system.LoginActivity;
import com.selritia.oa.client.activity.system.MainActivity;

import oastub.OaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 示例: 在 Robolectric 中从 MainActivity 启动程序(替身服务器在进程内), 跟随它启动的界面,
 * 打印登录界面显示的内容. 运行: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The stub must be running first so that Global points at it before any activity starts.
		OaServer server = OaTestSupport.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Takes and consumes the intent MainActivity started; it is null if MainActivity started
		// nothing.
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("MainActivity 启动了 " + next.getComponent().getClassName());
		// Built from the captured intent so the login screen gets the extras MainActivity passed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("登录界面:");
		print(login.getWindow().getDecorView(), "  ");
		// Stops the stub only if no step above threw; a failure leaves it running.
		OaTestSupport.stop(server);
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Spinner is tested before the ViewGroup branch so its selected item is printed instead of
		// its child views.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			System.out.println(indent + "[下拉框] " + (spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem()));
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text falls back to the hint, so empty inputs still show their prompt.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0)
				System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
		} else if (view instanceof ViewGroup) {
			// Children keep the same indent, so the output is flat rather than nested.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
