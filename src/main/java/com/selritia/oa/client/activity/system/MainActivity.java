/*
 * Start screen: it goes full screen, registers with ActivityOperate, shows the main layout, then
 * opens LoginActivity with "Main" set to true and finishes itself.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉activity标题
		ActivityOperate.getAppManager().addActivity(this);
		// 去掉顶部时间，信号栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("Main", true);
		Utils.startActivity(this, LoginActivity.class, bundle);
		
		// Finishing takes this activity off the back stack, so back from the login screen does not
		// return here.
		this.finish();
	}
}
