/*
 * Reuses the add form for editing. clear loads the "schedule" extra into the form and into
 * schedule, so save keeps its id and setAlarm replaces its alarm. saved returns RESULT_OK and
 * closes instead of clearing.
 */
package com.selritia.oa.client.activity.schedule;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.datamodel.schedule.Schedule;

import java.util.Arrays;

/**
 * 修改日程: 以 extra "schedule" 填入新增日程的表单
 */
public class ScheduleUpdateActivity extends ScheduleAddActivity {

	@Override
	protected void clear() {
		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		theme.setText(schedule.getTheme());
		place.setText(schedule.getPlace());
		startTime.setText(schedule.getStartTime());
		endTime.setText(schedule.getEndTime());
		note.setText(schedule.getNote());
		remind.setChecked(schedule.getIsRemind());
		// An unknown type name makes indexOf return -1, so Math.max falls back to the first entry.
		type.setSelection(Math.max(0, Arrays.asList(getResources().getStringArray(R.array.schedule_type))
				.indexOf(schedule.getTypeName())));
		for (int i = 0; i < REMIND_SECONDS.length; i++)
			if (REMIND_SECONDS[i] == schedule.getRemindTime())
				remindTime.setSelection(i);
	}

	@Override
	protected void saved() {
		setResult(RESULT_OK);
		finish();
	}
}
