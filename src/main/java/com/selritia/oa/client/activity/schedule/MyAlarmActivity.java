/*
 * Shown when a reminder alarm fires: it plays a ring and shows a dialog with the theme, place and
 * start time from the intent extras. The dialog cannot be cancelled, so the confirm button is the
 * only way to close the activity.
 */
package com.selritia.oa.client.activity.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.selritia.oa.client.activity.R;

/**
 * 日程提醒: 闹钟到时打开, 响铃并显示日程
 */
public class MyAlarmActivity extends Activity {

	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		// MediaPlayer.create returns null when the sound cannot be prepared; playback and release
		// are then skipped.
		player = MediaPlayer.create(this, R.raw.myring);
		if (player != null)
			player.start();
		new AlertDialog.Builder(this).setTitle("日程提醒")
				.setMessage(in.getStringExtra("theme") + "\n" + in.getStringExtra("place") + "\n"
						+ in.getStringExtra("startTime"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	@Override
	protected void onDestroy() {
		if (player != null)
			player.release();
		super.onDestroy();
	}
}
