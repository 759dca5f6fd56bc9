/*
 * Lets the user pick a district, search it for a system and save the chosen system into the
 * "UserInfo" shared preferences under the slot number passed in the launching intent. On create, a
 * background thread downloads Global.systemUrl into address.xml in the app data directory, and its
 * message 2000 builds the district list from AddressService. Picking a district saves that
 * district's address and port under the current slot, and mHandler copies them into Global.address
 * and Global.port. The search button starts an AsyncTask, which starts an UpdateThread that calls
 * searchSystemList; the result rows replace systemList on the UI thread. Submit writes the ticked
 * system's id and name into the slot and finishes the activity.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.command.system.FunctionModule;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.system.Address;
import com.selritia.oa.client.datamodel.system.Login;
import com.selritia.oa.client.service.system.AddressService;
import com.selritia.oa.client.service.system.LoginService;
import com.selritia.oa.client.transport.Connector;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 系统设置界面
 */
public class SysSetActivityNew2 extends Activity {

	private Activity activity = this;
	/**
	 * Filled by initAreaGroup with one area name per entry, alongside an empty child list per
	 * entry, so both lists keep the same length; both are cleared whenever a district is picked.
	 */
	private List<String> areaGroupLst = new ArrayList<String>();
	private List<List<String>> areaChildLst = new ArrayList<List<String>>();
	private LoginService loginService = new LoginService(activity);
	private PageData pdAreaGroup = null;
	private PageData pdSys = null;
	private int pageNum = Global.pageNum;
	/**
	 * The system ticked in the list, or null when none is; submit saves nothing and shows a toast
	 * while this is null.
	 */
	private Login login = null;
	private Spinner spinner;
	loginHandler handler = new loginHandler();
	private int parentId = -1;
	private int childId = -1;
	private Context context = this;
	private SharedPreferences sharePref;
	/**
	 * Preference slot being edited, read from the "num" intent extra; every per-system key this
	 * class writes ends with it, unless submit moves it to an earlier slot.
	 */
	private int num;
	private FunctionModule mFModule = new FunctionModule(context);
	/**
	 * Passed unchanged to FunctionModule.setFunctionModule when a system is submitted.
	 */
	String tmp = "1,10,11,4,2,5,3,7";
	private List<Address> addressList = new ArrayList<Address>();
	private Context mContext = null;
	private String pkgName = "";
	private Resources themeResources = null;
	private TopBar topbar = null;
	private LinearLayout searchBarLayout;
	private LinearLayout noteLayout;

	/**
	 * Runs on the main thread after a district's address and port were saved under slot num. It
	 * reloads them into Global and shows the search bar and note only when the address is not
	 * empty; otherwise their visibility is left as it was.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Global.address = "";
			Global.port = 0;
			Global.address = sharePref.getString("systemAddress_" + num, "");
			Global.port = sharePref.getInt("systemPort_" + num, 0);
			if (!Global.address.equals("")) {
				searchBarLayout.setVisibility(View.VISIBLE);
				noteLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_set_new_2);
		ActivityOperate.getAppManager().addActivity(this);

		sharePref = this.getSharedPreferences("UserInfo", 0);

		// Bundle.getInt gives 0 when "num" is absent, so slot 0 is used in that case.
		num = getIntent().getExtras().getInt("num");
		// The download thread reports back through handler, whose messages run on the main thread
		// only after onCreate returns, so initView has already set districtLayout by the time
		// initDistrict runs.
		getList();
		initAppContext();
		initView();
		initListView();
	}

	@Override
	protected void onRestart() {
		// Clears the address chosen before leaving, so Global holds no address until a district is
		// picked again.
		Global.address = "";
		Global.port = 0;
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// Closes any loading dialog still showing so it does not outlive the activity.
		Utils.dismissProgressDialog();
		super.onBackPressed();
	}

	private void initAppContext() {
		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		topbar = new TopBar(this, themeResources, pkgName);
		// For the one district name checked here, the back button is hidden, the top bar uses
		// noticeBindData and gets a title view added; every other district uses bindData.
		if (Global.districtName.equals("四川")) {
			findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
			topbar.noticeBindData();
			addTopbarText();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	private void initTheme() {
		// Falls back to the app's own resources; each lookup below still resolves its name by
		// getIdentifier within pkgName, under the Global.DRAWABLE or Global.COLOR type.
		if (themeResources == null)
			themeResources = getResources();
		findViewById(R.id.sys_set)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier(
								"bg", Global.DRAWABLE, pkgName)));
		findViewById(R.id.sys_set_district)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier(
								"sp_drawdown_bg", Global.DRAWABLE, pkgName)));
		((TextView) findViewById(R.id.sys_set_text)).setTextColor(themeResources
				.getColor(themeResources.getIdentifier("panel_text_color",
						Global.COLOR, pkgName)));
		findViewById(R.id.sys_set_spinner_layout)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier(
								"sys_set_sp_bg_q", Global.DRAWABLE, pkgName)));
		findViewById(R.id.sys_set_bottom_layout)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier(
								"sys_set_botton_bg", Global.DRAWABLE, pkgName)));
		Button cancleButton = (Button) findViewById(R.id.sys_btn_cancle);
		Button okButton = (Button) findViewById(R.id.sys_btn_submit);
		cancleButton
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("btn_sys_set_cancle_selector",
								Global.DRAWABLE, pkgName)));
		cancleButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		okButton.setBackgroundDrawable(themeResources
				.getDrawable(themeResources.getIdentifier("btn_sys_set_selector",
						Global.DRAWABLE, pkgName)));
		okButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("button_text_color", Global.COLOR, pkgName)));
	}

	private void initListView() {
		systemListView = (ListView) findViewById(android.R.id.list);
		systemAdapter = new SystemListAdapter();
		systemListView.setAdapter(systemAdapter);
		systemListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Keeps at most one row ticked. With rows A and B: tapping A ticks A and sets
				// login from A; tapping B ticks B, sets login from B and clears A; tapping B again
				// unticks it and sets login to null.
				if (lastSelectedItem == null) {
					lastSelectedItem = systemList.get(position);
				}
				// Every row built by searchSystemList has "isSelected" set, so this unboxing has a
				// value to read.
				boolean lock = (Boolean) systemList.get(position).get("isSelected");
				if (lock) {
					systemList.get(position).put("isSelected", false);
					login = null;
				} else {
					systemList.get(position).put("isSelected", true);
					if (login == null) {
						login = new Login();
					}
					// "systemId" holds whatever type the search stored, so it is read back through
					// toString before parsing.
					login.setSysId(Long.parseLong(systemList.get(position)
							.get("systemId").toString()));
					login.setSysName(systemList.get(position).get("systemName")
							.toString());
				}
				if (lastSelectedItem != systemList.get(position)) {
					lastSelectedItem.put("isSelected", false);
				}

				lastSelectedItem = systemList.get(position);
				systemAdapter.notifyDataSetChanged();

			}
		});
	}

	private void addTopbarText() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_topbar_home);
		TextView tv = new TextView(this);
		tv.setText("选择系统");
		tv.setTextSize(18);
		tv.setTextColor(themeResources.getColor(themeResources.getIdentifier(
				"normal_text_color", Global.COLOR, pkgName)));
		tv.setPadding(20, 0, 0, 0);
		ll.addView(tv);
	}

	/**
	 * Message codes: 0 and 1 show failure toasts, 1001 asks for search text, 1002 refreshes the
	 * list, 1003 asks for a district, and 2000 builds the district list. Other codes do nothing.
	 */
	class loginHandler extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "登录失败, 该用户不在选择的系统中", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(activity, "连接失败，请检查网络设置.", Toast.LENGTH_SHORT).show();
				break;
			case 1001:
				Utils.showToast(activity, "请输入搜索内容");
				break;
			case 1002:
				systemAdapter.notifyDataSetChanged();
				// The note is hidden only when the search returned at least one row.
				if (systemList.size() > 0) {
					noteLayout.setVisibility(View.GONE);
				}
				break;
			case 1003:
				Utils.showToast(activity, "请先选择地区");
				break;
			case 2000:
				initDistrict();
				break;
			}
		}
	}

	/**
	 * The dialog is shown first; a new task starts only when none exists or the last one has
	 * FINISHED. Because the task returns right after starting an UpdateThread, its status reflects
	 * only that start, and the dialog is closed by the thread.
	 */
	private void getData() {
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		if (loadDataAsyncTask != null) {
			Status status = loadDataAsyncTask.getStatus();
			if (status != Status.FINISHED) {
				return;
			}
		}
		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	class UpdateThread extends Thread {

		private long districtId;
		private String searchContent;
		private int flag;

		public UpdateThread(long districtId, String searchContent, int flag) {
			this.districtId = districtId;
			this.searchContent = searchContent;
			this.flag = flag;

		}

		public void run() {

			// searchContent comes from EditText text, so it is empty rather than null when nothing
			// was typed.
			if (!"".equals(searchContent)) {
				System.out.println("districtId-->" + districtId);
				System.out.println("searchContent-->" + searchContent);
				System.out.println("flag-->" + flag);
				searchSystemList(districtId, searchContent, flag);
			} else {
				handler.sendEmptyMessage(1001);
			}
			// Runs for both branches, so the dialog opened by getData is closed after the search
			// or after the empty-text message.
			Utils.dismissProgressDialog();
		}
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Searches with district -1 and flag 1, using searchContent as it is when this line
			// runs.
			new UpdateThread(-1, searchContent, 1).start();

			return 1;
		}
	}

	private SystemListAdapter systemAdapter;
	/**
	 * Each row has the keys "systemId", "systemName" and "isSelected"; rows are replaced only on
	 * the UI thread.
	 */
	private List<Map<String, Object>> systemList = new ArrayList<Map<String, Object>>();
	private ListView systemListView;
	/**
	 * The row whose tick is cleared when a different row is tapped.
	 */
	private Map<String, Object> lastSelectedItem = null;
	private String searchContent = "";
	private LoadDataAsyncTask loadDataAsyncTask = null;
	private EditText searchEdit;
	private Button btn_submit;
	private Button btn_cancle;
	private Button searchButton;
	private LinearLayout districtLayout;
	/**
	 * True while the district panel is hidden; the text toggle and the Back key both flip it.
	 */
	private boolean hide = true;

	class SystemListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return systemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new row view is inflated on every call; the recycled view passed in is not reused.
			View itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.user_item_new, null);
			TextView tv = (TextView) itemView.findViewById(R.id.user_select_item_name);
			ImageView iv = (ImageView) itemView.findViewById(R.id.user_select_option);
			Map<String, Object> item = systemList.get(position);
			tv.setText(item.get("systemName") + "");
			boolean isSelected = (Boolean) item.get("isSelected");
			Log.d("ss", "isSelected:" + isSelected);
			if (isSelected) {
				iv.setImageResource(R.drawable.unit_dep_check_on);
			} else {
				iv.setImageResource(R.drawable.unit_dep_check_off);
			}
			return itemView;
		}
	}

	public void initView() {
		searchBarLayout = (LinearLayout) findViewById(R.id.system_name_input_layout);
		noteLayout = (LinearLayout) findViewById(R.id.sys_set_note);
		btn_submit = (Button) findViewById(R.id.system_set_summit);
		searchEdit = (EditText) findViewById(R.id.sysset_system_name_edit);
		spText = (TextView) findViewById(R.id.sys_set_text);
		btn_cancle = (Button) findViewById(R.id.system_set_cancle);
		searchButton = (Button) findViewById(R.id.system_set_search);
		districtLayout = (LinearLayout) findViewById(R.id.sys_set_district);

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before the field is cleared, so the search uses what was typed.
				searchContent = searchEdit.getText().toString();
				getData();
				searchEdit.setText("");

			}
		});

		btn_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Swaps between the district panel and the search bar plus note, and flips hide to match.
		spText.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (hide) {
					districtLayout.setVisibility(View.VISIBLE);
					searchBarLayout.setVisibility(View.GONE);
					noteLayout.setVisibility(View.GONE);
					hide = false;
				} else {
					districtLayout.setVisibility(View.GONE);
					searchBarLayout.setVisibility(View.VISIBLE);
					noteLayout.setVisibility(View.VISIBLE);
					hide = true;
				}
			}
		});

		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (login != null) {
					mFModule.setFunctionModule(tmp);
					// Looks in slots 0 to num for one that already holds this system id. Example:
					// num is 2 and slot 0 holds the same id, so slot 2's address and port are
					// copied to slot 0, num becomes 0, and every key below is written for slot 0.
					int index = checkSysValue(num, login.getSysId());
					if (index != -1) {
						// The address and port picked for it go with it to that slot.
						sharePref.edit()
								.putString("systemAddress_" + index, sharePref.getString("systemAddress_" + num, ""))
								.putInt("systemPort_" + index, sharePref.getInt("systemPort_" + num, 0)).commit();
						num = index;
					}
					// Each key is committed on its own, so the later keys are written even if an
					// earlier commit fails.
					sharePref.edit()
							.putString("system_" + num, login.getSysName())
							.commit();

					sharePref
							.edit()
							.putString("lastSelectedSystemName_",
									login.getSysName()).commit();

					sharePref.edit()
							.putLong("lastSelectedSystemId_", login.getSysId())
							.commit();

					sharePref.edit()
							.putLong("systemId_" + num, login.getSysId())
							.commit();

					sharePref.edit()
							.putString("systemName_" + num, login.getSysName())
							.commit();

					// Records which slot was saved last, after any move to an earlier slot.
					sharePref.edit().putInt("lastLoginSystem_", num).commit();

					// Called before finishing, after the preferences hold the new system.
					Connector.init();
					finish();
				} else {
					Toast.makeText(activity, "请选择系统", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private String[] addressStrs;

	private void initSpinner() {
		// Holds one more entry than addressList so position p of the spinner maps to addressList
		// entry p - 1; only entry 0, the prompt, is filled here.
		addressStrs = new String[addressList.size() + 1];
		addressStrs[0] = "请选择地区";

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity,
				R.layout.spinner, addressStrs);

		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				if (areaGroupLst != null) {
					areaGroupLst.clear();
				}
				if (areaChildLst != null) {
					areaChildLst.clear();
				}
				// Position 0 is the prompt, so nothing is saved; only index is reset.
				if (position == 0) {
					index = 0;
				} else {
					Connector.init();
					String address = addressList.get(position - 1).getAddress();
					int port = addressList.get(position - 1).getPort();
					sharePref.edit()
							.putString("systemAddress_" + num, address)
							.commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();

					// The address and port are committed before this message, so mHandler reads
					// the new values.
					mHandler.sendEmptyMessage(0);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private TextView spText;

	/**
	 * Returns the first slot from 0 to num whose stored "systemId_" equals systemId, or -1 if none
	 * matches or num is negative. A slot with no stored id reads as 0. Example: ids 5, 9, 5 in
	 * slots 0 to 2 and systemId 5 give 0.
	 */
	private int checkSysValue(int num, long systemId) {
		int tmp = -1;
		for (int i = 0; i <= num; i++) {
			long sysId = sharePref.getLong("systemId_" + i, 0);
			if (sysId == systemId) {
				tmp = i;
				break;
			}
		}
		return tmp;
	}

	public void initAreaGroup(long areaId, int sign) {

		// A null page leaves both lists and the handler untouched.
		pdAreaGroup = loginService.getAreaList(areaId, sign);
		if (pdAreaGroup != null) {
			// A record count of -9999 is treated as failure and reported with message 1, the
			// connection failure toast.
			if (pdAreaGroup.getRecordCount() != -9999) {
				for (int i = 0; i < pdAreaGroup.getList().size(); i++) {
					Login login = (Login) pdAreaGroup.getList().get(i);
					Utils.showLog("ddd", "login:" + login.getAreaName());
					Utils.showLog("ddd", "login:" + login.getSysSite());
					areaGroupLst.add(login.getAreaName());
					List<String> item = new ArrayList<String>();
					areaChildLst.add(item);
				}
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	public void searchSystemList(long districtId, String searchContent,
			int flag) {
		// Maps areaId to "systemId" and areaName to "systemName". The rows replace systemList on
		// the UI thread, with message 1002, only when a page came back, and no system is picked.
		pdSys = loginService.searchSysList(districtId, searchContent, 1, 5, 1);
		System.out.println("pdSys---" + pdSys);
		// When the service returns null, the list on screen keeps its old rows.
		if (pdSys != null) {
			final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int size = pdSys.getList().size();
			for (int i = 0; i < size; i++) {
				Login item = (Login) pdSys.getList().get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("systemId", item.getAreaId());
				map.put("systemName", item.getAreaName());
				map.put("isSelected", false);
				Utils.showLog("ddd", "systemName:" + item.getAreaName());
				Utils.showLog("ddd", "sysURL:" + item.getSysSite());
				rows.add(map);
			}
			// systemList is read by the adapter on the UI thread, so it is replaced there;
			// handleMessage is called directly, so the refresh runs inside this Runnable instead
			// of being queued.
			runOnUiThread(new Runnable() {
				public void run() {
					systemList.clear();
					systemList.addAll(rows);
					login = null;
					handler.handleMessage(handler.obtainMessage(1002));
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the district panel shows only hides that panel and returns false; the search
		// bar and note keep their current visibility.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!hide) {
				districtLayout.setVisibility(View.GONE);
				hide = true;
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		// Every key other than Back returns false without passing the event to the superclass.
		return false;
	}

	private View view;
	private ListView lv;
	private int index;
	ListAdapter adapter;

	/**
	 * The district popup is inflated into districtLayout; the adapter must exist before getPopList
	 * calls notifyDataSetChanged on it.
	 */
	private void initDistrict() {
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new ListAdapter();
		lv.setFocusable(false);
		// Lets the list take several checked rows, though a row click below acts on one district
		// only.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		districtLayout.addView(view);
		getPopList();
	}

	String fileName = "address.xml";

	/**
	 * Downloads Global.systemUrl line by line into address.xml in the app data directory, ending
	 * each line with "\r\n" and overwriting any earlier file.
	 */
	private void getList() {

		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					String str1 = context.getApplicationInfo().dataDir + "/"
							+ fileName;
					File file = new File(str1);
					BufferedReader in = null;
					HttpResponse response;
					BufferedWriter os = null;

					// Any failure from here on jumps to the catch, so message 2000 is not sent and
					// the district list is not built.
					HttpGet request = new HttpGet(Global.systemUrl);
					response = client.execute(request);
					in = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					os = new BufferedWriter(new FileWriter(file));
					StringBuffer section = new StringBuffer("");
					String line;
					while ((line = in.readLine()) != null) {
						os.write(line);
						Utils.showLog("AAA", "line:" + line);
						os.write("\r\n");
					}
					in.close();
					os.close();
					Utils.dismissProgressDialog();
					// Sent only after both streams are closed, so the file is complete when the
					// district list is built.
					handler.sendEmptyMessage(2000);

				} catch (Exception e) {
					System.out.println("------------------:" + e.getMessage());
				} finally {
					// Runs on success and on failure; on success the dialog was already dismissed
					// above.
					Utils.dismissProgressDialog();
					client.getConnectionManager().shutdown();
				}

			}
		}.start();
	}

	private ProgressDialog mProgressDialog;

	private void getPopList() {
		AddressService as = new AddressService(this);
		// Replaces the list the adapter reads, then refreshes it so the rows show the new
		// districts.
		addressList = as.getAddressList();
		adapter.notifyDataSetChanged();
	}

	class ListAdapter extends BaseAdapter {

		public int getCount() {
			return addressList.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View arg1, ViewGroup arg2) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = li.inflate(R.layout.dispatch_pop_win_list_item,
					null);
			LinearLayout ll = (LinearLayout) itemView
					.findViewById(R.id.dispatch_pop_win_list_item_lay);
			TextView tv = (TextView) itemView
					.findViewById(R.id.dispatch_pop_win_list_item_title);
			tv.setText(addressList.get(position).getName());
			// The row's position is stored on the inner layout because that layout, not the list,
			// receives the click.
			ll.setTag(position);

			ll.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Reads back the position stored by setTag above.
					int p = Integer.parseInt(v.getTag().toString());
					spText.setText(addressList.get(p).getName());
					districtLayout.setVisibility(View.GONE);
					hide = true;
					if (areaGroupLst != null) {
						areaGroupLst.clear();
					}
					if (areaChildLst != null) {
						areaChildLst.clear();
					}
					// The previous search results, and the system picked from them, are dropped
					// when the district changes.
					systemList.clear();
					login = null;
					systemAdapter.notifyDataSetChanged();

					Connector.init();
					String address = addressList.get(p).getAddress();
					int port = addressList.get(p).getPort();
					// Saves the picked district's address and port under the current slot, and
					// mHandler then loads them into Global.
					sharePref.edit().putString("systemAddress_" + num, address)
							.commit();
					sharePref.edit().putInt("systemPort_" + num, port).commit();

					mHandler.sendEmptyMessage(0);
				}
			});
			return itemView;
		}
	}

}
