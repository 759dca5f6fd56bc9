/*
 * Background service that checks the login state every 30 seconds through StateService and logs
 * the result. onCreate records the current activity and starts a thread that schedules the check
 * on the shared Timer; onDestroy cancels that Timer. The handler shows a toast on message 0, and
 * on message 1 stops polling, calls the exit service and leaves the app.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.service.system.StateService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：定时检测用户是否登陆
 * 
 */
public class OnStateService extends Service {

	private Activity context;
	private TimerTask task;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onCreate(){
		super.onCreate();
		 
		// Holds the activity that was in front when the service was created, or stays null if
		// there was none.
		if(ActivityOperate.getAppManager().currentActivity()!=null){
			context=ActivityOperate.getAppManager().currentActivity();
		}
		newThread nt= new newThread();
	    nt.start();
	}
	public void onDestroy(){
		super.onDestroy();
		// Cancelling the Timer ends the polling and its thread.
		timer.cancel();
		this.stopSelf();
		
	}
	
	public final Timer timer = new Timer();
	private StateService stateService = new StateService();
	private LoginService service = new LoginService();
	class newThread extends Thread{
		public void run(){
			task = new TimerTask() {
			public void run() {
				boolean online=stateService.state();
			    if(online){
			    	Log.i("ww","手机登陆中-------------"); 
			    }else{
			    	Log.i("ww","手机掉线了-------------");
			    }
			}
			};
			// 1000 * 30 = 30000 ms between checks.
			timer.schedule(task, 0,1000*30); // 延时0秒，每30秒执行一次
		}
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				//掉线的提示
				if(context!=null){
					// Skipped when no activity was recorded at creation.
					Utils.showToast(context, "很抱歉,因为长时间未操作，请重新登录");
				}
				break;
			case 1:
				// Polling stops before the exit call, so no check runs during shutdown.
				timer.cancel();
				//exit接口退出
				boolean flag=service.exit();
				
				System.out.println("service.exit()---" + flag);
				// Brings the home screen forward before System.exit ends the process.
				Intent intent1 = new Intent(Intent.ACTION_MAIN);
				intent1.addCategory(Intent.CATEGORY_HOME);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);  
				System.exit(0);
				
				context.finish();
				break;

			default:
				break;
			}
		}
	};
}
