/*
 * Colleague detail screen. It reads the userId extra, with -1 when absent, and on a worker thread
 * loads the user through UserService along with the photo. Back on the UI thread it closes the
 * dialog and either shows an error toast or fills one text block and the photo. The call and SMS
 * buttons read the user field that only a successful load sets.
 */
package com.selritia.oa.client.activity.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

/**
 * 同事详细信息(附加参数 userId), 可拨打电话、发短信
 */
public class UserDetailActivity extends Activity {

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.user_detail);
		new TopBar(this).bindData();

		// user stays null until show succeeds, and show is also the only place that makes these
		// buttons visible.
		findViewById(R.id.user_detail_call).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.call(UserDetailActivity.this, user.getTelephone());
			}
		});
		findViewById(R.id.user_detail_sms).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.sms(UserDetailActivity.this, user.getTelephone());
			}
		});

		final int userId = getIntent().getIntExtra("userId", -1);
		final UserService service = new UserService(this);
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				final User u = service.getUserInfo(userId);
				// The photo is fetched on the worker as well; it is skipped when the user is null
				// or the photo path is empty.
				final Bitmap photo = u == null || "".equals(u.getPhotoPath()) ? null : Utils.getImage(u.getPhotoPath());
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.dismissProgressDialog();
						show(u, photo);
					}
				});
			}
		}.start();
	}

	private void show(User u, Bitmap photo) {
		if (u == null) {
			Utils.showToast(this, "数据加载出错");
			return;
		}
		user = u;
		// Each pair becomes a "label: value" line and trim drops the last newline; StringBuilder
		// writes a null value as the text "null".
		String[][] fields = { { "姓名", u.getUserName() }, { "帐号", u.getUserAccount() }, { "性别", u.getSex() },
				{ "部门", u.getDepartmentName() }, { "职位", u.getJobName() }, { "编号", u.getUserNumber() },
				{ "手机", u.getTelephone() }, { "电话", u.getPhone() }, { "邮箱", u.getMail() },
				{ "入职日期", u.getEmployDate() } };
		StringBuilder sb = new StringBuilder();
		for (String[] field : fields) {
			sb.append(field[0]).append(": ").append(field[1]).append('\n');
		}
		((TextView) findViewById(R.id.user_detail_info)).setText(sb.toString().trim());
		if (photo != null) {
			((ImageView) findViewById(R.id.user_detail_photo)).setImageBitmap(photo);
		}
		// 呼叫、短信按钮在有手机号时才显示
		if (!"".equals(u.getTelephone())) {
			findViewById(R.id.user_detail_call).setVisibility(View.VISIBLE);
			findViewById(R.id.user_detail_sms).setVisibility(View.VISIBLE);
		}
	}
}
