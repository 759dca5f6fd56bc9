/*
 * Lets the user pick one signet from a server list, optionally filtered by signet type, and
 * confirm it with a password before the choice is broadcast back to the screen that opened it.
 * Signet types load on a background thread into pdType and typeList, and mHandler then builds the
 * type spinner on the UI thread. Choosing a type resets paging and reloads the signet list through
 * UpdateThread. Tapping a row toggles a single selection that sets signetId. The OK button checks
 * the typed password off the UI thread and reports the result through message 1002.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.BaseActivity;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.NewMD5;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.spinner.ExampleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignetActivity extends BaseActivity {
	private UserWorkFlowService service = new UserWorkFlowService(this);

	private ExampleAdapter mAdapter;
	private PopupWindow pop;
	private SimpleAdapter typeAdapter;
	private Spinner typeSp;
	private LinearLayout typeLayout;
	/**
	 * Type filter passed to getSignetList; it stays -1 until a spinner entry is chosen, then holds
	 * that entry's typeId, which is 0 for the leading all-signets entry.
	 */
	private long signetType = -1;

	private int displayType;
	private int inputType;

	private View v;

	private Boolean selectAll = true;
	private Boolean isSearchShow = true;
	private EditText passwordEdit;
	/**
	 * Suffix of the broadcast action so the opener can tell whose result it is; without the extra
	 * it is 999, giving the action Receiver--999.
	 */
	private int number;
	/**
	 * Created on the UI thread with no looper argument, so messages from worker threads run on
	 * that thread: 1001 after the type list loads, 1002 after the password check.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				initSignetType2();
				break;
			case 1002: //密码验证结果
				// The checking thread writes checkPasswordResult before it sends 1002, so the
				// value is already set when this runs.
				if (checkPasswordResult) {
					Utils.showToast(activity, "成功");
					sendBroadcast();
					finish();
				} else {
					Utils.showToast(activity, " 密码不正确");
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Id of the selected signet row, or 0 when nothing is selected; checkPassword refuses to look
	 * anything up while it is 0.
	 */
	private long signetId = 0;
	private boolean checkPasswordResult = false;
	/**
	 * Stored password value fetched for signetId; it is compared with the MD5 of the typed text
	 * and is also sent out in the broadcast.
	 */
	private String passwordStr = "";
	private TextView tvType;
	/**
	 * Type rows as maps with typeId and typeName; onCreate puts the all-signets entry first, so
	 * spinner positions index this list directly.
	 */
	private PageData pdType = new PageData();

	private List<String> typeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signet);
		activity = this;
		Intent intent = getIntent();
		displayType = intent.getIntExtra("displayType", 0);
		inputType = intent.getIntExtra("inputType", 0);
		number = intent.getIntExtra("number", 999);

		initView();
		// Seeded before getTypeList starts, so the all-signets entry with typeId 0 stays at index
		// 0, ahead of the server's types.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("typeId", "0");
		hashMap.put("typeName", "所有公章");
		pdType.getList().add(hashMap);
		getTypeList();
	}

	/**
	 * 发送广播：number是activity的区别， objectName是公章ID
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("Receiver--" + number);
		intent.setPackage(getPackageName());
		// objectId carries the value fetched from the service in checkPassword, not the text the
		// user typed.
		intent.putExtra("objectId", passwordStr + "");
		intent.putExtra("objectName", signetId + "");
		intent.putExtra("displayType", displayType);
		this.sendBroadcast(intent);
	}

	@Override
	public void initView() {
		super.initView();

		adapter = new ListAdapter();
		setListAdapter(adapter);
		passwordEdit = (EditText) findViewById(R.id.signet_password);

		Button summit = (Button) findViewById(R.id.ok);
		Button back = (Button) findViewById(R.id.top_button_back);

		summit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// Reset so each attempt starts from a failed result.
				checkPasswordResult = false;
				checkPassword(password); // 判断密码是否正确
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                finish();
			}
		});

	}

	/**
	 * 判断密码是否正确
	 * 
	 * @param password
	 */
	private void checkPassword(final String password) {

		Log.d("relogin", "signetId----------"+signetId);
		if (signetId == 0) {
			Utils.showToast(activity, "请选择一个公章");
		}else {
			Utils.showProgressDialog(activity, "请稍候", "正在校验中...");
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> data = service.getSignetDetail(
							signetId, 1);
					// A failed request leaves no password, so the one fetched for an earlier
					// signet can't pass.
					passwordStr = data != null ? data.get("password") : "";

					// The comparison treats the stored value as an MD5 digest: typing abc passes
					// only if the stored value equals MD5Encode of abc.
					if(passwordStr.equals(NewMD5.MD5Encode(password))) {
						checkPasswordResult = true;
					} else {
						checkPasswordResult = false;
					}
					Utils.dismissProgressDialog();
					mHandler.sendEmptyMessage(1002);
				}
			}.start();
		}
		
	}

	private void getTypeList() {
		// Cleared before the worker refills it, so it ends with one name per pdType row, in the
		// same order.
		typeList.clear();
		new Thread() {
			public void run() {
				pdType.addPageData(service.getSignetType(50, 1));
				Log.d("relogin", "公章类型" + pdType.getList().size());

				if (pdType != null) {
					int size = pdType.getList().size();
					for (int i = 0; i < size; i++) {

						typeList.add((String) ((HashMap) pdType.getList().get(i)).get("typeName"));
					}

					// Spinner setup is handed to the UI thread through message 1001, because views
					// may only be touched there.
					mHandler.sendEmptyMessage(1001);
				}

			}
		}.start();
	}

	private void initSignetType() {

	}

	private void initSignetType2() {
		tvType = (TextView) findViewById(R.id.signet_type);
		tvType.setText("所有公章");
		typeSp = (Spinner) findViewById(R.id.signet_type_sp);
		// The spinner shows typeList while its listener reads pdType at the same position; both
		// were filled together, so the indexes line up.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSp.setAdapter(adapter);

		typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					// typeId is held as a string in the map and parsed here; position 0 yields 0,
					// the all-signets filter.
					signetType = Long.parseLong((String) ((HashMap) pdType.getList().get(position))
							.get("typeId"));
				Log.d("relogin", "设置类型名"); //设置类型名
				tvType.setText((CharSequence) ((HashMap) pdType.getList().get(position)).get("typeName"));
				// Paging restarts and loaded rows are dropped, so the list for the new filter is
				// built from page one only.
				pageNum = 1;
				pageData.getList().clear();
				initData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void getSignetList() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Binds the inherited list of row maps; each row needs signetName, signetId and isSelected set
	 * to "true" or "false".
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh view is inflated on every call and convertView is not reused, so the check
			// icon only has to be set for selected rows.
			View v = mInflater.inflate(R.layout.singet_item, null);
			TextView title = (TextView) v.findViewById(R.id.textView_sign_name);
			ImageView option = (ImageView) v
					.findViewById(R.id.img_sign_option);

			HashMap<String, String> hashMap = (HashMap<String, String>) list.get(position);

			title.setText(hashMap.get("signetName"));

			if (hashMap.get("isSelected").equals("true")) {
				option.setImageResource(R.drawable.unit_dep_check_on);
			}

			return v;
		}
	}

	/**
	 * Position of the last tapped row, used to clear its mark when a different row is tapped.
	 */
	private int witchClick = 0;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Toggles the tapped row. With row 0 marked, tapping row 2 marks row 2, takes its
		// signetId, clears row 0 and sets witchClick to 2. Tapping row 2 again unmarks it and
		// resets signetId to 0.
		if (list.get(position).get("isSelected").equals("false")) {
			list.get(position).put("isSelected", "true");
			signetId = Long.parseLong(list.get(position).get("signetId"));
		} else {
			list.get(position).put("isSelected", "false");
			signetId = 0;
		}
		// 清除掉之前选择的
		if (witchClick != position && witchClick < list.size()) {
			// witchClick is checked against list.size() above because a reload can leave it past
			// the end of a shorter list.
			list.get(witchClick).put("isSelected", "false");
		}
		witchClick = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected Thread getThread() {
		return new UpdateThread();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// 已加载的数据加上新的一页, 在本线程生成各行, 再到UI线程换入列表
			final PageData fetched = new PageData();
			fetched.addPageData(pageData);
			// Uses the current signetType filter; after a spinner change, pageData is empty and
			// pageNum is 1, so fetched holds only the first page.
			fetched.addPageData(service.getSignetList(signetType, 0, pageNum));
			final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			Log.d("relogin", "公章列表------" + fetched.getList().size());
			if (fetched != null) {
				for (int i = 0; i < fetched.getList().size(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("signetName", (String) ((HashMap) fetched.getList().get(i))
							.get("signetName"));
					hashMap.put("signetId", (String) ((HashMap) fetched.getList().get(i))
							.get("signetId"));
					// Every rebuilt row starts unmarked, so a reload clears the visible selection
					// marks.
					hashMap.put("isSelected", "false");
					rows.add(hashMap);
				}
				showRows(fetched, rows);
				Utils.dismissProgressDialog();
			}
		}
	}

	class LoadDataTask extends AsyncTask<String, Integer, Integer> {
		private final int RESULT_OK = 0x0001;

		@Override
		protected Integer doInBackground(String... args) {
			return RESULT_OK;
		}

	}
}
