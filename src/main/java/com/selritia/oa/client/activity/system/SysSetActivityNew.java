/*
 * Lets the user name a login system and choose its server address for the slot number passed in
 * the intent, storing both in the "UserInfo" preferences under keys that end with that slot
 * number. On creation a worker thread downloads Global.systemUrl into address.xml in the app data
 * directory and posts 2000, so initDistrict fills the district list from AddressService on the
 * main thread. Choosing from the spinner or that list commits systemAddress_ and systemPort_ for
 * the slot, and mHandler then copies them into Global. Submit reuses an earlier slot that has the
 * same name, saves the name keys and the last-used slot, then closes the screen.
 */
package com.selritia.oa.client.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.command.system.FunctionModule;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.system.Address;
import com.selritia.oa.client.datamodel.system.Login;
import com.selritia.oa.client.service.system.AddressService;
import com.selritia.oa.client.transport.Connector;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SysSetActivityNew extends Activity {

	private Activity activity = SysSetActivityNew.this;;
	private LinearLayout system_name_input_layout;
	private Button btn_submit;
	private Button btn_cancle;
	private SharedPreferences sharePref;

	private Spinner spinner;
	private EditText systemNameEdit;
	private TextView spText;

	/**
	 * Slot index from the launching intent, which submit may switch to an earlier slot with the
	 * same name. Every per-system key is prefix plus num; for example, num 2 gives
	 * "systemAddress_2".
	 */
	private int num;

	private ProgressDialog mProgressDialog;

	private Login login = null;

	/**
	 * Runs on the main thread; 2000 from the download thread builds the district list, while 0 and
	 * 1 only show toasts.
	 */
	loginHandler handler = new loginHandler();// 登录handler
	private Context context = this;
	private FunctionModule mFModule = new FunctionModule( context );
	String tmp = "1,10,11,4,2,5,3,7";

	private Context mContext = null;
	private String pkgName = "";
	private Resources themeResources = null;
	private TopBar topbar = null;

	/**
	 * Reads the slot's stored address and port back into Global; it is sent only after a choice
	 * has been committed, so Global matches that choice. Missing keys give "" and 0.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Global.address = "";
			Global.port = 0;
			Global.address = sharePref
					.getString("systemAddress_" + num, "");
			Global.port = sharePref.getInt("systemPort_" + num, 0);

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		super.onCreate(savedInstanceState);
		// Placed before setContentView, which a window feature request has to precede.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 主页面
		setContentView(R.layout.sys_set_new);

		// 设置
		ActivityOperate.getAppManager().addActivity(this);

		sharePref = this.getSharedPreferences("UserInfo", 0);
		Intent intent = getIntent();
		// The launching intent must carry extras; with none, getExtras() returns null and this
		// line throws.
		num = intent.getExtras().getInt("num");

		initAppContext();
		initView();
		
		// 在线程中下载地址列表: 界面线程不能联网, 完成后由 handler 显示
		new Thread() {
			public void run() {
				getList();
			}
		}.start();

	}

	@Override
	protected void onRestart() {
			
			// Returning to this screen empties the global address and port, and they stay empty
			// until a district is picked again.
			Global.address ="";
			Global.port =0;
		
		super.onRestart();
	}

	/**
	 * 描述：初始化应用程序Context
	 */
	private void initAppContext() {
		pkgName = Global.pkgName;
		themeResources = Global.themeResources;
		topbar = new TopBar(this, themeResources, pkgName);
		
		// When the district name equals this value, the back button is hidden and the top bar gets
		// notice data plus a "选择系统" title instead of the usual binding.
		if(Global.districtName.equals("四川")){
			
			findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
			topbar.noticeBindData();
			addTopbarText();
			
		}else{
			topbar.bindData();
		}
		initTheme();
	}

	/**
	 * 描述：初始化应用程序主题
	 */
	private void initTheme() {
		// Each resource is looked up by name in the theme package; getIdentifier returns 0 for an
		// unknown name, and getDrawable or getColor with 0 throws Resources.NotFoundException, so
		// every name here must exist in the theme.
		findViewById(R.id.sys_set)
				.setBackgroundDrawable(
						themeResources.getDrawable(themeResources.getIdentifier(
								"bg", Global.DRAWABLE, pkgName)));
		findViewById(R.id.sys_set_district)
		.setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier(
						"sp_drawdown_bg", Global.DRAWABLE, pkgName)));
		((TextView) findViewById(R.id.sys_set_text))
		.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("panel_text_color", Global.COLOR, pkgName)));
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
		cancleButton.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("btn_sys_set_cancle_selector", Global.DRAWABLE, pkgName)));
		cancleButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		okButton.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("btn_sys_set_selector", Global.DRAWABLE, pkgName)));
		okButton.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("button_text_color", Global.COLOR, pkgName)));
	}

	private void addTopbarText() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_topbar_home);
		TextView tv = new TextView(this);
		tv.setText("选择系统");
		tv.setTextSize(18.0f);
		tv.setTextColor(themeResources.getColor(themeResources
				.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		tv.setPadding(20, 0, 0, 0);
		ll.addView(tv);
	}

	// 初始化控件
	public void initView() {
		system_name_input_layout = (LinearLayout) findViewById(R.id.system_name_input_layout);
		btn_submit = (Button) findViewById(R.id.system_set_summit);
		spinner = (Spinner) findViewById(R.id.district_select);
		systemNameEdit = (EditText) findViewById(R.id.sysset_system_name_edit);

		spText = (TextView) findViewById(R.id.sys_set_text);
		districtLayout = (LinearLayout) findViewById(R.id.sys_set_district);
		btn_cancle = (Button) findViewById(R.id.system_set_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		spText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When hide is true, the district list is hidden and the name input is shown.
				// initDistrict fills districtLayout after the address download posts 2000.
				if (hide) {
					districtLayout.setVisibility(View.VISIBLE);
					system_name_input_layout.setVisibility(View.GONE);
					hide = false;
				} else {
					districtLayout.setVisibility(View.GONE);
					system_name_input_layout.setVisibility(View.VISIBLE);
					hide = true;
				}

			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFModule.setFunctionModule(tmp);
				// 设置该成员标示的系统的登录配置

				// 检查系统名称是否有重用，若有重复，则使用原先的编号
				int witch = checkSysValue(num, systemNameEdit
						.getText().toString());

				// witch is -1 when no slot from 0 to num has this name. For example, with num 3
				// and systemName_1 equal to the typed name, witch is 1: the address and port
				// stored under 3 are copied to 1, and everything below is saved under 1.
				if (witch != -1) {
					// The address and port stored under num go with the name to that slot.
					if (sharePref.contains("systemAddress_" + num)) {
						sharePref.edit()
								.putString("systemAddress_" + witch, sharePref.getString("systemAddress_" + num, ""))
								.putInt("systemPort_" + witch, sharePref.getInt("systemPort_" + num, 0)).commit();
					}
					num = witch;
				}

				// The name is saved under system_, systemName_ and the unsuffixed
				// lastSelectedSystemName_ key, and lastLoginSystem_ records the slot, each in its
				// own commit.
				sharePref
						.edit()
						.putString("system_" + num,
								systemNameEdit.getText().toString())
						.commit();
				sharePref
						.edit()
						.putString("lastSelectedSystemName_",
								systemNameEdit.getText().toString())
						.commit();
				sharePref
						.edit()
						.putString("systemName_" + num,
								systemNameEdit.getText().toString())
						.commit();
				sharePref.edit().putInt("lastLoginSystem_", num)
						.commit();

				// 当前登录系统以该系统为准，由于中途可能会切换系统，因此携带参数，不从根系统获取
				Connector.init();
				finish();

			}
		});
		initSpinner();
	}

	/**
	 * 描述：初始化全部地区的spinner
	 */
	private void initSpinner() {

		AddressService as = new AddressService(this);
		addressList = as.getAddressList();
		// One leading entry holds the prompt, so spinner position p maps to addressList index p -
		// 1; with two addresses the array holds three items.
		addressStrs = new String[addressList.size() + 1];
		addressStrs[0] = "请选择地区";
		for (int i = 1; i <= addressList.size(); i++) {
			addressStrs[i] = addressList.get(i - 1).getName();
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				activity, R.layout.spinner, addressStrs);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdownlist);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the prompt and stores nothing; position 2, for example, stores the
				// address and port of addressList.get(1) under the current slot.
				if (position != 0) {

					// 当前登录系统以该系统为准，由于中途可能会切换系统，因此携带参数，不从根系统获取
					Connector.init();
					String address = addressList.get(position - 1)
							.getAddress();
					int port = addressList.get(position - 1).getPort();
					sharePref.edit()
							.putString("systemAddress_" + num, address)
							.commit();
					sharePref.edit().putInt("systemPort_" + num, port)
					.commit();

					// Posted after both commits, so mHandler reads the values just written.
					mHandler.sendEmptyMessage(0);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * 描述：检查系统是否有重名
	 * 
	 * @param num
	 * @param systemName
	 * @return
	 */
	private int checkSysValue(int num, String systemName) {
		// num为当前标示的数量，不大于num的非负整数都视为已存在的系统
		int tmp = -1;
		// Scans slots 0 through num inclusive and keeps the first match, so the lowest matching
		// slot wins; if only num itself matches, num comes back unchanged.
		for (int i = 0; i <= num; i++) {
			String system = sharePref.getString("systemName_" + i, "");
			if (system.equals(systemName)) {
				tmp = i;
				break;
			}
		}
		return tmp;
	}

	class loginHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(SysSetActivityNew.this.activity,
						"登录失败, 该用户不在选择的系统中", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SysSetActivityNew.this.activity,
						"连接失败，请检查网络设置.", Toast.LENGTH_SHORT).show();
				break;
			case 2000:
				initDistrict();
				break;

			default:
				break;
			}

		}

	}
	
	private ListView lv;
	private LinearLayout districtLayout;
	private View view;
	ListAdapter adapter;
	private PopupWindow pop = null;
	private List<Map<String, String>> sysList = new ArrayList<Map<String, String>>();
	private List<Address> addressList = new ArrayList<Address>();
	private String[] addressStrs;
	private boolean hide = true;

	private void initPopupWindow() {
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		pop = new PopupWindow(view, spText.getLayoutParams().width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new ListAdapter();
		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);

		getPopList();
	}
	
	/**
	 * Called when the download posts 2000. It inflates the list into districtLayout, whose
	 * visibility the spText click toggles, and fills it through getPopList.
	 */
	private void initDistrict() {
		districtLayout = (LinearLayout) findViewById(R.id.sys_set_district);
		view = getLayoutInflater().inflate(R.layout.dispatch_pop_win, null);
		lv = (ListView) view.findViewById(R.id.dispatch_pop_win_list);
		adapter = new ListAdapter();
		lv.setFocusable(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(adapter);
		lv.setFocusableInTouchMode(true);
		districtLayout.addView(view);
		getPopList();
	}

	private void getList() {
		// fileName is a field set when the instance is built, so it is already set when this
		// worker thread runs.
		String path = context.getApplicationInfo().dataDir + "/" + fileName;
		File file = new File(path);
		BufferedReader in;
		BufferedWriter os;
		HttpClient client = new DefaultHttpClient();
		// If the request or either stream cannot be opened, the client is shut down and no message
		// is posted, so the district list is never built.
		try {
			HttpGet request = new HttpGet(Global.systemUrl);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			os = new BufferedWriter(new FileWriter(file));
		} catch (Exception e) {
			client.getConnectionManager().shutdown();
			return;
		}

		try {
			StringBuffer buffer = new StringBuffer("");
			String line;
			// Copies the body line by line and ends each line with CRLF; a failure while copying
			// also skips the 2000 message.
			while ((line = in.readLine()) != null) {
				os.write(line);
				os.write("\r\n");
			}
			in.close();
			os.close();
			// Posting 2000 hands control back to the main thread, where initDistrict creates its
			// views.
			handler.sendEmptyMessage(2000);
		} catch (Exception e) {

		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	private void getPopList(){
		AddressService as = new AddressService(this);
		// Replaces the list; the adapter reads addressList directly, so notifyDataSetChanged makes
		// it redraw from the new list.
		addressList = as.getAddressList();

		adapter.notifyDataSetChanged();
	}
	
	

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Counts straight from the activity's addressList, so it reflects whatever getPopList
			// last loaded.
			return addressList.size();
		}

		@Override
		public Object getItem(int arg0) {

			// Both the item and its id are just the position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View item = null;
			LayoutInflater factory = (LayoutInflater) SysSetActivityNew.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			item = factory.inflate(R.layout.dispatch_pop_win_list_item, null);
			LinearLayout ll = (LinearLayout) item.findViewById(R.id.dispatch_pop_win_list_item_lay);
			TextView tv = (TextView) item
					.findViewById(R.id.dispatch_pop_win_list_item_title);
			tv.setText(addressList.get(position).getName());
			// The position is kept in the tag and parsed back on click to find the chosen address.
			ll.setTag(position);
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int p = Integer.parseInt(v.getTag().toString());
					spText.setText(addressList.get(p).getName());
					
					// Picking an entry collapses the list and shows the name input again, keeping
					// hide in step with the spText toggle.
					districtLayout.setVisibility(View.GONE);
					system_name_input_layout.setVisibility(View.VISIBLE);
					hide = true;
					
					Connector.init();
					String address = addressList.get(p)
							.getAddress();
					int port = addressList.get(p).getPort();
					sharePref.edit()
							.putString("systemAddress_" + num, address)
							.commit();
					sharePref.edit().putInt("systemPort_" + num, port)
					.commit();

					// Same storage path as the spinner: the address and port are committed for the
					// current slot, then mHandler copies them into Global.
					mHandler.sendEmptyMessage(0);
				}
			});
			return item;
		}

	}
	String fileName = "address.xml";

}
