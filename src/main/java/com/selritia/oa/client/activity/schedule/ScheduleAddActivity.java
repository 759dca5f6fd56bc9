/*
 * Form for creating a schedule, optionally with a reminder alarm. save validates the fields on the
 * UI thread. A worker thread then stores the schedule through ScheduleService and, on success,
 * registers or replaces the alarm in setAlarm. The handler reports the outcome on the UI thread
 * and calls saved. ScheduleUpdateActivity overrides the protected schedule field, clear and saved
 * to edit an existing schedule instead.
 */
package com.selritia.oa.client.activity.schedule;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.datamodel.schedule.Schedule;
import com.selritia.oa.client.db.alarm.AlarmControler;
import com.selritia.oa.client.service.schedule.ScheduleService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 新增日程, 可设提醒
 */
public class ScheduleAddActivity extends Activity {

	/**
	 * Shared by clear, which writes the time fields, and save, which parses them back, so both
	 * directions use one pattern.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 提醒提前量(秒), 与 schedule_remind_time 一一对应 */
	protected static final int[] REMIND_SECONDS = { 0, 600, 1800, 3600, 86400 };

	protected Activity activity = this;
	protected ScheduleService service;
	protected EditText theme, place, startTime, endTime, note;
	protected Spinner type, remindTime;
	protected CheckBox remind;
	/** 修改时为原日程 */
	protected Schedule schedule;

	/**
	 * Created while the activity is built, so handleMessage runs on the UI thread. what 1 means
	 * the service returned an id other than -1; any other value is a failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Utils.dismissProgressDialog();
			if (msg.what == 1) {
				Utils.showToast(activity, "保存成功");
				saved();
			} else {
				Utils.showToast(activity, "保存失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.schedule_add);
		service = new ScheduleService(this);
		theme = (EditText) findViewById(R.id.schedule_theme);
		place = (EditText) findViewById(R.id.schedule_place);
		startTime = (EditText) findViewById(R.id.schedule_start);
		endTime = (EditText) findViewById(R.id.schedule_end);
		note = (EditText) findViewById(R.id.schedule_note);
		remind = (CheckBox) findViewById(R.id.schedule_remind);
		type = spinner(R.id.schedule_type, R.array.schedule_type);
		remindTime = spinner(R.id.schedule_remind_time, R.array.schedule_remind_time);
		findViewById(R.id.schedule_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		// clear runs last so every view it fills is already bound.
		clear();
	}

	private Spinner spinner(int id, int array) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/**
	 * 清空表单, 时间取当前起一小时
	 */
	protected void clear() {
		// One timestamp feeds both fields, so the end is exactly 3,600,000 ms, one hour, after the
		// start.
		long now = System.currentTimeMillis();
		theme.setText("");
		place.setText("");
		note.setText("");
		startTime.setText(TIME_FORMAT.format(new Date(now)));
		endTime.setText(TIME_FORMAT.format(new Date(now + 3600000L)));
		remind.setChecked(false);
	}

	/**
	 * 保存成功之后
	 */
	protected void saved() {
		clear();
	}

	protected void save() {
		final Schedule item = new Schedule();
		// -1 marks a new schedule; when editing, the original id is kept.
		item.setId(schedule == null ? -1 : schedule.getId());
		item.setTheme(theme.getText().toString().trim());
		item.setPlace(place.getText().toString().trim());
		item.setStartTime(startTime.getText().toString().trim());
		item.setEndTime(endTime.getText().toString().trim());
		item.setTypeName(type.getSelectedItem().toString());
		item.setNote(note.getText().toString());
		item.setIsRemind(remind.isChecked());
		// The spinner position picks the lead time; position 2, for example, maps to 1800 seconds.
		item.setRemindTime(REMIND_SECONDS[remindTime.getSelectedItemPosition()]);
		// Checks run in order: theme, then time format, then time order. The first failure shows a
		// toast and returns before anything is saved. An end equal to the start is accepted.
		if ("".equals(item.getTheme())) {
			Utils.showToast(activity, "请填写主题");
			return;
		}
		final long start, end;
		try {
			start = TIME_FORMAT.parse(item.getStartTime()).getTime();
			end = TIME_FORMAT.parse(item.getEndTime()).getTime();
		} catch (ParseException e) {
			Utils.showToast(activity, "时间格式应为 yyyy-MM-dd HH:mm");
			return;
		}
		if (end < start) {
			Utils.showToast(activity, "结束时间不能早于开始时间");
			return;
		}
		Utils.showProgressDialog(activity, "请稍候", "数据保存中...");
		new Thread() {
			public void run() {
				// The alarm is set only after a successful save, still on this worker thread,
				// before the result message goes to the handler.
				boolean ok = service.saveSchedule(item) != -1;
				if (ok)
					setAlarm(item, start);
				handler.sendEmptyMessage(ok ? 1 : 0);
			}
		}.start();
	}

	/**
	 * 取消原提醒, 需要时按新时间设置提醒(闹钟记录的 _id 作为请求码, 与删除时取消的一致)
	 */
	private void setAlarm(Schedule item, long start) {
		AlarmControler alarmCtrl = new AlarmControler(this);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// When editing a schedule that already had a reminder, the stored alarm record is found by
		// the original theme, place and times. Its pending alarm is cancelled through the same
		// request code. If a reminder is still wanted, the record is updated and rescheduled under
		// the same id. Either way the method returns, so no second record is inserted. If no
		// record is found, the code falls through to the new-alarm path.
		if (schedule != null && schedule.getIsRemind()) {
			List<Integer> old = alarmCtrl.getRecordId(schedule.getTheme(), schedule.getPlace(),
					schedule.getStartTime(), schedule.getEndTime());
			if (old != null && old.size() != 0) {
				am.cancel(alarmIntent(old.get(0), schedule));
				if (item.getIsRemind()) {
					alarmCtrl.update(old.get(0), item.getTheme(), item.getPlace(), item.getStartTime(), item.getEndTime());
					// The trigger is the start minus the lead time in ms; a 09:00 start with 600 s
					// fires at 08:50. RTC_WAKEUP uses wall-clock time and wakes the device.
					am.set(AlarmManager.RTC_WAKEUP, start - item.getRemindTime() * 1000L, alarmIntent(old.get(0), item));
				}
				return;
			}
		}
		if (!item.getIsRemind())
			return;
		// The new record's id is read back by the same four fields, and the first match becomes
		// the request code.
		alarmCtrl.insert(item.getTheme(), item.getPlace(), item.getStartTime(), item.getEndTime());
		List<Integer> ids = new AlarmControler(this).getRecordId(item.getTheme(), item.getPlace(),
				item.getStartTime(), item.getEndTime());
		if (ids != null && ids.size() != 0)
			am.set(AlarmManager.RTC_WAKEUP, start - item.getRemindTime() * 1000L, alarmIntent(ids.get(0), item));
	}

	private PendingIntent alarmIntent(int id, Schedule item) {
		Intent in = new Intent(this, MyAlarmActivity.class);
		in.putExtra("theme", item.getTheme());
		in.putExtra("place", item.getPlace());
		in.putExtra("startTime", item.getStartTime());
		// The request code tells alarms apart. PendingIntent matching ignores extras, so
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing alarm intent with the same id.
		return PendingIntent.getActivity(this, id, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
