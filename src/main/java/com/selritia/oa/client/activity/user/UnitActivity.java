/*
 * Single-choice list of units. On creation it loads them through UserService on a worker thread
 * and shows their names. Tapping one stores it in Variable and returns it as the activity result.
 * UnitDepActivity and UserSelectActivity both launch it with request code 100.
 */
package com.selritia.oa.client.activity.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.Unit;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择单位(单选): 结果为 unitId、unitName, 并记入 Variable.unitId / unitName
 */
public class UnitActivity extends ListActivity {

	private List<Unit> units = new ArrayList<Unit>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.unit_list);
		new TopBar(this).bindData();
		adapter = new ArrayAdapter<String>(this, R.layout.dropdownlist, new ArrayList<String>());
		setListAdapter(adapter);

		final UserService service = new UserService(this);
		Utils.showProgressDialog(this, "请稍候", "数据加载中...");
		new Thread() {
			public void run() {
				// 本人单位及其下属单位
				final PageData pd = service.getUnitList(-1, 1, 160, 1);
				// Units are added on the UI thread, so units and the adapter grow together in the
				// same order.
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.dismissProgressDialog();
						// A null result leaves the list empty; the progress dialog is dismissed
						// either way.
						if (pd != null) {
							units.addAll(pd.getList());
						}
						for (Unit unit : units) {
							adapter.add(unit.getUnitName());
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions line up with units because the adapter's names were added in units' order.
		Unit unit = units.get(position);
		Variable.unitId = unit.getUnitId();
		Variable.unitName = unit.getUnitName();
		Intent intent = new Intent();
		intent.putExtra("unitId", unit.getUnitId());
		intent.putExtra("unitName", unit.getUnitName());
		setResult(RESULT_OK, intent);
		finish();
	}
}
