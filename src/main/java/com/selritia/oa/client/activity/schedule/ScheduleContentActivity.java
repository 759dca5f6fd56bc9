/*
 * Shows one schedule entry, loaded by id on a background thread, and lets the user edit or delete
 * it. The id comes from the "sc_id" extra. GetContentThread stores the result in the shared
 * schedule field and posts to ContentHandler, which fills the views on the UI thread. Editing
 * opens ScheduleUpdateActivity with request code 2, and its return triggers a reload. Deleting
 * first cancels a matching reminder alarm, then DeleteThread deletes the entry, sets the result
 * and finishes. The header also shows today's solar and lunar date.
 */
package com.selritia.oa.client.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.datamodel.schedule.Schedule;
import com.selritia.oa.client.db.alarm.AlarmControler;
import com.selritia.oa.client.service.schedule.ScheduleService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class ScheduleContentActivity extends Activity {
	private Schedule schedule;
	private Activity activity = this;
	private ScheduleService service = new ScheduleService(activity);
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	private ContentHandler handler = new ContentHandler();
	private AlarmControler alarmCtrl = null;

	private TextView tv_solar, tv_lunar, tv_topic, tv_place, tv_startTime,
			tv_endTime, tv_type, tv_content, tv_remind, tv_remindTime;
	private Button btn_update, btn_delete;
	/**
	 * Entry id from the extra, used for loading, for the update intent and for deletion.
	 */
	private long id;
	/**
	 * Kept so DeleteThread can read the "position" extra.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将此activity添加进activity管理中
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.schedule_content);
		TopBar topbar = new TopBar(ScheduleContentActivity.this);
		topbar.bindData2();
		alarmCtrl = new AlarmControler(this);
		initViews();
		initDate();
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, so 1 is added for display.
		int month = c.get(Calendar.MONTH) + 1;
		tv_solar.setText(new StringBuilder().append(c.get(Calendar.YEAR))
				.append("年").append(month).append("月").append(
						c.get(Calendar.DAY_OF_MONTH)).append("日").toString());
		try {
			// Parses the displayed text back into c. If parsing fails, c keeps the current time,
			// so the lunar date is still today's.
			c.setTime(LunarDate.chineseDateFormat.parse((String) tv_solar
					.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		LunarDate lunar = new LunarDate(c);
		tv_lunar.setText(lunar.toString());
	}

	public void initDate() {
		Intent i = getIntent();
		bundle = i.getExtras();
		// getLong returns 0 when "sc_id" is absent.
		id = bundle.getLong("sc_id");
		// GetContentThread dismisses this dialog on success and on failure alike.
		Utils.showProgressDialog(activity, "请稍等", "数据加载中...");
		new GetContentThread(id).start();
	}

	public void initViews() {
		tv_solar = (TextView) findViewById(R.id.tv_item_solar);
		tv_lunar = (TextView) findViewById(R.id.tv_item_lunar);
		tv_topic = (TextView) findViewById(R.id.tv_item_title);
		tv_place = (TextView) findViewById(R.id.tv_item_addr);
		tv_startTime = (TextView) findViewById(R.id.tv_item_start);
		tv_endTime = (TextView) findViewById(R.id.tv_item_end);
		tv_type = (TextView) findViewById(R.id.tv_item_type);
		tv_content = (TextView) findViewById(R.id.tv_item_sign);// 主要内容
		tv_remind = (TextView) findViewById(R.id.tv_item_remind);// 是否提醒
		tv_remindTime = (TextView) findViewById(R.id.tv_item_remindTime);

		btn_update = (Button) findViewById(R.id.btn_item_update);
		btn_delete = (Button) findViewById(R.id.btn_item_delete);

		btn_update.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(activity, ScheduleUpdateActivity.class);
				// schedule is the object loaded by GetContentThread; its id is set from the extra
				// before it is passed on.
				schedule.setId(id);
				in.putExtra("schedule", schedule);
				// Request code 2 is what onActivityResult checks to reload.
				startActivityForResult(in, 2);
			}
		});

		btn_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				new AlertDialog.Builder(activity).setTitle("提示").setMessage(
						"删除日程?").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								//若开启提醒功能，则同时删除日程提醒
				        		if(schedule.getIsRemind()){ 
									// Finds alarm records by theme, place, start and end time;
									// only the first match is cancelled.
									List<Integer> list = alarmCtrl
											.getRecordId(schedule.getTheme(),
													schedule.getPlace(),
													schedule.getStartTime(),
													schedule
															.getEndTime());
									if (list.size() != 0) {
										int id = list.get(0);
										// 到时间时要显示的activity
										Intent in = new Intent(
												ScheduleContentActivity.this,
												MyAlarmActivity.class);
										// AlarmManager.cancel only matches a PendingIntent with
										// the same request code and an equivalent intent, so the
										// record id and the MyAlarmActivity target must equal
										// those used when the alarm was set.
										PendingIntent pi = PendingIntent
												.getActivity(
														ScheduleContentActivity.this,
														id, in, 0);
										// 取消闹钟
										AlarmManager am = (AlarmManager) getSystemService(
												ALARM_SERVICE);
										am.cancel(pi);
									}
				        		}
				        		
								// Runs whether or not an alarm was found. Here id is the
								// activity's schedule id, because the alarm record id is scoped
								// inside the if block.
								new DeleteThread(id).start();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for request 2 whatever the result code, so edits show right away.
		if (requestCode == 2)
			initDate();
	}

	/**
	 * What 0 means: content loaded. 1 means loading or deletion failed. 2 means deleted.
	 */
	class ContentHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tv_topic.setText(schedule.getTheme());
				tv_place.setText(schedule.getPlace());
				tv_startTime.setText(schedule.getStartTime());
				tv_endTime.setText(schedule.getEndTime());
				tv_type.setText(schedule.getTypeName());
				tv_content.setText(schedule.getNote());
				if (schedule.getIsRemind()) {
					tv_remind.setText("是");
					// remindTime is in seconds, split into days, hours and minutes. For example
					// 90061 gives 1 day, leaves 3661, gives 1 hour, leaves 61, gives 1 minute:
					// 1天1时1分, and the leftover second is dropped.
					int times = schedule.getRemindTime();
					String str = times / (24 * 3600) + "天";
					times = times % (24 * 3600);
					str += times / 3600 + "时";
					times = times % 3600;
					str += times / 60 + "分";
					tv_remindTime.setText(str);
				} else {
					tv_remind.setText("否");
					tv_remindTime.setText("");
				}
				break;
			case 1:
				Utils.showToast(activity, "数据加载出错，请重试");
				break;
			case 2:
				Utils.showToast(activity, "删除成功");
				break;
			}
		}
	}

	class GetContentThread extends Thread {
		private long id;

		/**
		 * Leaves id at 0.
		 */
		public GetContentThread() {
		};

		public GetContentThread(long id) {
			this.id = id;
		}

		public void run() {
			Looper.prepare();
			// Written on this worker thread and read by the handler only after message 0 is
			// delivered.
			schedule = service.getScheduleItem(id);
			if (schedule != null) {
				handler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
			} else {
				handler.sendEmptyMessage(1);
				Utils.dismissProgressDialog();
			}
			// quit is requested before loop, so loop returns at once and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	class DeleteThread extends Thread {
		private long id;

		public DeleteThread(long id) {
			this.id = id;
		}

		public void run() {
			Looper.prepare();
			Boolean result = service.deleteSchedule(id);
			if (result) {
				Intent in = new Intent();
				in.putExtra("delete", true);
				// The result code is the "position" extra (0 if absent), and the data carries
				// "delete" set to true.
				ScheduleContentActivity.this.setResult(
						bundle.getInt("position"), in);
				handler.sendEmptyMessage(2);
				// finish is called right after posting message 2, so the toast shows as the screen
				// closes.
				activity.finish();
			} else
				handler.sendEmptyMessage(1);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
