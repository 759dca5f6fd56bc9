/*
 * Polls for new instant messages on a java.util.Timer. startTask schedules a task that fetches
 * messages from ImTimerService, starts a ring on a new thread, saves each message through
 * ImDbControler and broadcasts their fields. The Timer is static, so stopTask and resetTime act on
 * the one started most recently, across all instances.
 */
package com.selritia.oa.client.activity.system;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.datamodel.im.Im;
import com.selritia.oa.client.db.im.ImDbControler;
import com.selritia.oa.client.service.system.ImTimerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Im的定时发送任务类
 */
public class ImTimerTask {

	ImTimerService imTimer;
	static Timer timer = null;// 创建一个Timer实例,Timer是一个计时器对象,它可以在后台线程中以指定的间隔调度任务的多次执行
	MediaPlayer mMp = null;
	/**
	 * Shared with the timer task, which clears it and then replaces it with each fetch.
	 */
	List<Im> list = null;
	List<String> msgList=new ArrayList<String>();

	public ImTimerTask(ImTimerService imTimerService) {
		this.imTimer = imTimerService;
	}

	// 发送广播
	public void sendBroadcast(Context con) {
		Intent in = new Intent("mcom.selritia.oa.client.activity.im.message");
		in.putExtra("msg", "123.......");
		con.sendBroadcast(in);
	}

	// 铃声提醒
	public void ringNotice(Context con) {
		mMp = MediaPlayer.create(con, R.raw.myring);
		mMp.start();
		mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/**
	 * time is the period in milliseconds; the first run happens at once because the delay is 0.
	 */
	public Timer startTask(final Context con, long time, final ImDbControler dbctrl) {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			// Created once per task and reused on every run, so it has to be cleared between runs.
			List<String> strList=new ArrayList<String>();
			Intent in = new Intent("com.selritia.oa.client.activity.im.message");

			@Override
			public void run() {
				if(list!=null){
					// strList is cleared only when an earlier list exists; on the first run it is
					// still empty.
					list.clear();
					strList.clear();
				}
				list = imTimer.getIm();
				if(list == null || list.size() == 0){
					return;
				}
				// The ring plays only when at least one message was fetched.
				new RingNoticeThread(con,mMp).start();
				for(int i=0;i<list.size();i++){
					dbctrl.insert(list.get(i).getReceiverName(), UserInfo.userId, list.get(i).getReceiverId(),
							(String) list.get(i).getContent().get(0), (String) list.get(i).getTime().get(0), 1);
					// Four strings per message in fixed order: receiver id, name, first content
					// and first time; two messages give 8 entries, which a receiver reads in
					// groups of four.
					strList.add(list.get(i).getReceiverId()+"");
					strList.add(list.get(i).getReceiverName());
					strList.add((String) list.get(i).getContent().get(0));
					strList.add((String) list.get(i).getTime().get(0));
				}
				in.putExtra("imTips", true);
				in.putStringArrayListExtra("msgList", (ArrayList<String>)strList);
				con.sendBroadcast(in);
			}
		};
		timer.schedule(task, 0, time);
		return timer;
	}

	// 保存新的聊天记录到本地数据库中
	public void saveData(List<Im> list, ImDbControler dbctrl) {
		for (int i = 0; i < list.size(); i++) {
			Im im = list.get(i);
			// Stores only the first element of each content and time list, with the same final
			// argument 1 that startTask uses.
			dbctrl.insert(im.getReceiverName(), UserInfo.userId, im.getReceiverId(), (String) im.getContent().get(0), (String) im.getTime().get(0), 1);// 保存最新聊天数据
		}
	}
	
	/**
	 * 重新设置定时器时间
	 * 参数：重置时间
	 */
	public void resetTime(Context con, long time, ImDbControler dbctrl){
		// Cancels the running timer first, so two tasks never poll at once.
		if(ImTimerTask.timer != null)
			ImTimerTask.stopTask();
		startTask(con, time, dbctrl);
	}

	// 停止task
	public static void stopTask() {
		if(timer!=null){
			timer.cancel();
			// Set to null so that later stopTask or resetTime calls skip the cancel.
			timer = null;
		}
	}
	
	// 铃声提醒线程
	class RingNoticeThread extends Thread {
		private MediaPlayer mMp;
		private Context content;

		public RingNoticeThread(Context content, MediaPlayer mMp) {
			this.content = content;
			this.mMp = mMp;
		}

		public void run() {
			// Replaces the player passed to the constructor with a new one.
			mMp = MediaPlayer.create(content, R.raw.myring);
			try {
				mMp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMp.start();
		}
	}
}
