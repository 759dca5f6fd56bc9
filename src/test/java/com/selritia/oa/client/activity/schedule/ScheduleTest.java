/*
 * Exercises the schedule module against a stub server. Covered are the add screen and its time
 * checks, the list, the detail screen with its lunar date, update and delete, and the reminders
 * registered with the AlarmManager shadow. addListViewUpdateDelete chains screens by taking the
 * intent each one starts and building the next activity from it, so each step depends on the one
 * before. pastRemindersAreDropped works on AlarmControler directly, and lunarDates on LunarDate
 * through the lunar helper.
 */
package com.selritia.oa.client.activity.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selritia.oa.client.OaTestSupport;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.db.alarm.AlarmControler;
import com.selritia.oa.client.service.schedule.ScheduleService;

import oastub.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private OaServer server;

	@Before
	public void setUp() throws Exception {
		server = OaTestSupport.startAndLogin();
	}

	@After
	public void tearDown() throws Exception {
		OaTestSupport.stop(server);
	}

	/**
	 * Every alarm check goes through the application's AlarmManager, whose Robolectric shadow
	 * lists the scheduled alarms.
	 */
	private AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** 新增(带提醒)、列表、查看(含农历)、修改、删除并取消提醒 */
	@Test
	public void addListViewUpdateDelete() {
		ScheduleActivity home = Robolectric.setupActivity(ScheduleActivity.class);
		ScheduleAddActivity add = Robolectric.setupActivity(ScheduleAddActivity.class);
		// Start is 86400000 ms (one day) ahead, so the reminder lies in the future; start and end
		// share the same value, which does not trip the end-before-start rule.
		String start = ScheduleAddActivity.TIME_FORMAT.format(new Date(System.currentTimeMillis() + 86400000L));
		((EditText) add.findViewById(R.id.schedule_theme)).setText("周例会");
		((EditText) add.findViewById(R.id.schedule_place)).setText("三楼会议室");
		((EditText) add.findViewById(R.id.schedule_start)).setText(start);
		((EditText) add.findViewById(R.id.schedule_end)).setText(start);
		add.remind.setChecked(true);
		add.findViewById(R.id.schedule_save).performClick();
		// Saving with the remind box checked must schedule exactly one alarm; the count stays 1
		// after the update and drops to 0 after the delete.
		OaTestSupport.waitFor(() -> shadowOf(alarms()).getScheduledAlarms().size() == 1);

		Schedule4ListActivity list = Robolectric.setupActivity(Schedule4ListActivity.class);
		OaTestSupport.waitFor(() -> list.getListAdapter().getCount() == 1);
		ListView lv = list.getListView();
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		// The list hands the clicked row's position, 0 here, to the detail screen.
		assertEquals(0, open.getIntExtra("position", -1));

		ScheduleContentActivity content = Robolectric.buildActivity(ScheduleContentActivity.class, open).setup().get();
		TextView title = content.findViewById(R.id.tv_item_title);
		OaTestSupport.waitFor(() -> "周例会".equals(title.getText().toString()));
		assertTrue(((TextView) content.findViewById(R.id.tv_item_lunar)).getText().toString().startsWith("农历"));
		assertEquals("是", ((TextView) content.findViewById(R.id.tv_item_remind)).getText().toString());

		content.findViewById(R.id.btn_item_update).performClick();
		Intent edit = shadowOf(content).getNextStartedActivity();
		ScheduleUpdateActivity update = Robolectric.buildActivity(ScheduleUpdateActivity.class, edit).setup().get();
		assertEquals("三楼会议室", update.place.getText().toString());
		update.place.setText("五楼会议室");
		update.findViewById(R.id.schedule_save).performClick();
		OaTestSupport.waitFor(update::isFinishing);
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		// 到时打开的提醒显示修改后的地点
		Intent alarm = shadowOf(shadowOf(alarms()).getScheduledAlarms().get(0).operation).getSavedIntent();
		assertEquals("五楼会议室", alarm.getStringExtra("place"));

		// Calls onActivityResult directly, as if the update screen had returned, with request code
		// 2 and result 0; the detail screen is then expected to reload and show the new place.
		content.onActivityResult(2, 0, null);
		TextView place = content.findViewById(R.id.tv_item_addr);
		OaTestSupport.waitFor(() -> "五楼会议室".equals(place.getText().toString()));
		content.findViewById(R.id.btn_item_delete).performClick();
		// Confirms the delete in the dialog that the delete button opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		OaTestSupport.waitFor(content::isFinishing);
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
		assertTrue(shadowOf(content).getResultIntent().getBooleanExtra("delete", false));
		assertNotNull(home);
	}

	/** 提醒到时: 显示日程 */
	@Test
	public void alarmShowsTheSchedule() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyAlarmActivity.class);
		in.putExtra("theme", "周例会");
		Robolectric.buildActivity(MyAlarmActivity.class, in).setup();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("周例会"));
	}

	/** 结束早于开始、时间格式不对时不保存 */
	@Test
	public void addChecksTheTimes() {
		ScheduleAddActivity add = Robolectric.setupActivity(ScheduleAddActivity.class);
		((EditText) add.findViewById(R.id.schedule_theme)).setText("周例会");
		((EditText) add.findViewById(R.id.schedule_end)).setText("2000-01-01 08:00");
		// Only the end is set, to a date in 2000, so this first save is expected to fail the
		// end-before-start rule; the next step then breaks the start's format.
		add.findViewById(R.id.schedule_save).performClick();
		OaTestSupport.waitFor(() -> "结束时间不能早于开始时间".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.schedule_start)).setText("明天");
		add.findViewById(R.id.schedule_save).performClick();
		OaTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("时间格式"));
		// Neither failed save may create a schedule on the server.
		assertTrue(new ScheduleService(add).getScheduleList(10, 1).getList().isEmpty());
	}

	/** 已过时的提醒: getAlarm 不再返回, delete 删除 */
	@Test
	public void pastRemindersAreDropped() {
		Context context = RuntimeEnvironment.getApplication();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Offsets of 25 hours (3600000 ms × 25) on either side of now give one reminder that is
		// surely past and one that is surely future.
		String past = f.format(new Date(System.currentTimeMillis() - 3600000L * 25));
		String future = f.format(new Date(System.currentTimeMillis() + 3600000L * 25));
		AlarmControler alarm = new AlarmControler(context);
		alarm.insert("旧", "A", past, past);
		alarm.insert("新", "B", future, future);
		// getRecordId returns a list of ids; the future row's id is taken from its first entry.
		int newId = new AlarmControler(context).getRecordId("新", "B", future, future).get(0);
		// The expected list holds only the future id, so the past reminder must be left out of
		// getAlarm.
		assertEquals(java.util.Collections.singletonList(newId), new AlarmControler(context).getAlarm());
		assertTrue(new AlarmControler(context).delete());
		assertTrue(new AlarmControler(context).getRecordId("旧", "A", past, past).isEmpty());
	}

	/** 农历: 已知的日子 */
	@Test
	public void lunarDates() {
		assertEquals("农历2024年正月初一", lunar(2024, 2, 10));
		assertEquals("农历2023年八月十五", lunar(2023, 9, 29));
		assertEquals("农历2025年闰六月初一", lunar(2025, 7, 25));
		// A Gregorian date early in 2021 falls on the last day of lunar 2020, so the printed lunar
		// year can differ from the Calendar year.
		assertEquals("农历2020年腊月三十", lunar(2021, 2, 11));
	}

	/**
	 * clear() zeroes the time fields, and m - 1 turns the 1-based month into Calendar's 0-based
	 * month; e.g. lunar(2024, 2, 10) sets February 10.
	 */
	private String lunar(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return new LunarDate(c).toString();
	}
}
