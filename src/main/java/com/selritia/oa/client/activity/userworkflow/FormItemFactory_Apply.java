/*
 * Builds an Android form screen from a UserForm and gathers what the user entered when the submit
 * button is pressed. The four-argument constructor inflates the layout first. It then checks that
 * each item's number equals its position, and only then creates one widget per item, chosen by
 * display type, and stacks them in the linear layout. Entered values are read by index from a
 * string array held on the App object, plus "number;key;value" entries in app.tmp. Submit and
 * delete only post message codes to the handler, and callers read the gathered maps through
 * getValue or getKeyValue.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.UserForm;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemDateTime;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemDefault;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemListBox;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemMacroBase;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemMacroExpand;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemSelectButton;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemSelectList;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemSysSelectList;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemText;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemTime_1;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemTime_2;
import com.selritia.oa.client.datamodel.userworkflow.element.FormItemUpLoad;
import com.selritia.oa.client.datamodel.userworkflow.element.UserFormItemBase;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述: 生产动态控件:申请页面
 */

public class FormItemFactory_Apply {

	private ScrollView scrollView;// 滚动视图
	private LinearLayout linearLayout;
	private Button submit;
	private Button delete;
	private UserFormItemBase formItemBase;// 子项父类
	private UserForm form;// 大表单
	private List<UserFormItem> list;// 小项列表
	private Handler handler;
	private Context context;
	private String title;
	private View view;
	private UserWorkFlowService uService;
	/**
	 * Replaced on every submit click; each map has displayType, key and value, and some also get
	 * obj_one and obj_two from app.tmp.
	 */
	private ArrayList<Map<String, Object>> outputList = new ArrayList<Map<String, Object>>();
	/**
	 * Same array object as app.dataCollect, with one slot per form item indexed by position; the
	 * value "null_error" in any gathered slot blocks submission.
	 */
	private String[] dataCollect;
	private PageData pageData = new PageData();

	private App app;
	private int flag = 0; // 控制是否执行提交操作,当值为0,可以提交,当为其他,不能提交

	/**
	 * Sets only the context: no layout is inflated and form, list and handler stay null.
	 */
	FormItemFactory_Apply(Context context) {
		this.context = context;
	}

	FormItemFactory_Apply(Context context, UserForm userForm, Handler handler) {
		this.context = context;
		this.form = userForm;
		this.list = form.getItems();
		this.handler = handler;
		// Runs before validation, so view and its buttons exist even when the form data is
		// rejected.
		initLayout();// 初始化布局控件
		if (checkFormOutofbounds(userForm)) {
			app = (App) context.getApplicationContext();
			// A fresh array is stored on the App at each construction, sized so that slot i
			// belongs to item i of this form.
			app.dataCollect = new String[list.size()];// 临时变量,主要是为了保存程序运行期间的数值
			dataCollect = app.dataCollect;
			initData();
		}
	}

	/** 检查形参的有效性 */
	public Boolean checkFormOutofbounds(UserForm userForm) {
		// Rejects a null item list, or any item whose number differs from its index; numbers 0,1,3
		// fail at i=2, which also clears the list and sets title. An empty list passes.
		List<UserFormItem> list = userForm.getItems();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getNumber() != i) {// 检查表单的[number]是否
													// 有效
					Log.v("错误提示--FormItemFactory", "表单数据出错");
					list.clear();
					title = "数据格式错误,请重传...";
					return false;
				}
			}
		} else {
			Log.v("错误提示--FormItemFactory", "表单数据为空");
			title = "表单数据为空,请重传...";
			return false;
		}
		return true;
	}

	/**
	 * Always returns the inflated view; the error background is applied only when the list field
	 * is null.
	 */
	public View drawView() {
		if (list == null) {
			addDefaultView();
		}
		return view;
	}

	/**
	 * 生成控件模型<br/>
	 */
	private void initData() {
		// Reached only after validation, so each item's position equals its number and its
		// dataCollect slot.
		for (int i = 0; i < list.size(); i++) {
			UserFormItem item = list.get(i);
			View v = getformItemBaseView(context, item);
			if (linearLayout != null)
				linearLayout.addView(v);// 获得生产的模型
		}
	}

	/**
	 * Unlisted display types fall back to FormItemDefault; for example type 205 gives
	 * FormItemTime_1. formItemBase is overwritten on each call, so it holds only the last widget
	 * built.
	 */
	private View getformItemBaseView(Context context, UserFormItem item) {
		int type = item.getDisplayType();
		System.out.println("displayType--" + type);
		if (type == 1 || type == 2 || type == 3 || type == 101) {
			formItemBase = new FormItemText(context, item);
		} else if (type == 202 || type == 201 || type == 203) {
			formItemBase = new FormItemDateTime(context, item); // 时间控件_绝对日期
		} else if (type == 205) {// 时间控件_相对时间
			formItemBase = new FormItemTime_1(context, item);
		} else if (type == 204 || type == 206) {// 时间控件_相对时间天时
			formItemBase = new FormItemTime_2(context, item);
		} else if (type == 303) {// 清单控件_按钮_搜索
			formItemBase = new FormItemSelectButton(context, item);
		} else if (type == 302) {// 清单控件_单选_搜索
			formItemBase = new FormItemListBox(context, item);
		} else if (type == 301) {// 清单控件_复选_搜索
			Log.e("relogin", "-----------ggg-------------");
			System.out.println("2222--------" + item.getDisplayType() + "    "
					+ item.getMiniOption());
			formItemBase = new FormItemSelectList(context, item);
		} else if (type == 401 || type == 407 || type == 408 || type == 409
				|| type == 410 || type == 411 || type == 412 || type == 413
				|| type == 414 || type == 415 || type == 461 || type == 462
				|| type == 463 || type == 464) {// 数值控件
			formItemBase = new FormItemMacroBase(context, item);
		} else if (type == 402 || type == 403 || type == 404 || type == 405
				|| type == 406 || type == 431) {// 数据控件_默认值
			formItemBase = new FormItemMacroExpand(context, item);
		} else if (type == 432 || type == 433 || type == 434 || type == 435
				|| type == 436 || type == 442 || type == 437 || type == 438
				|| type == 443 || type == 444 || type == 439 || type == 440
				|| type == 441 || type == 445) {// 数据控件_范围
			formItemBase = new FormItemSysSelectList(context, item);
		} else if (type == 601 || type == 602) {// 非表单选项-按钮(上传,清空)
			formItemBase = new FormItemUpLoad(context, item);
		} else {
			formItemBase = new FormItemDefault(context, item);
		}
		return formItemBase.drawView();
	}

	/**
	 * An empty delete label hides the delete button and gives submit a fixed width of 130 with
	 * centered text; both labels are still set. Needs the buttons created by initLayout.
	 */
	public void btnSetText(String submitStr, String delateStr) {
		if (("").equals(delateStr)) {
			submit.setLayoutParams(new LinearLayout.LayoutParams(130,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			submit.setGravity(Gravity.CENTER);
			delete.setVisibility(View.GONE);
		}
		submit.setText(submitStr);
		delete.setText(delateStr);
	}

	private void initLayout() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_base, null);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		submit = (Button) view.findViewById(R.id.btn_submit);
		delete = (Button) view.findViewById(R.id.btn_delete);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list != null) {
					// A new list per click, so a worker still reading the earlier one is not disturbed.
					outputList = new ArrayList<Map<String, Object>>();
					// Cleared per click so an earlier failed attempt does not block this one.
					flag = 0;
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						final int displayType = list.get(i).getDisplayType();
						// For these types only a null slot is skipped, so an empty string is still
						// sent, unlike the other branch.
						if (displayType == 301 || displayType == 302
								|| displayType == 303 || displayType == 401
								|| displayType == 412 || displayType == 413
								|| displayType == 414 || displayType == 402
								|| displayType == 403 || displayType == 404
								|| displayType == 405 || displayType == 406
								|| displayType == 431 || displayType == 432
								|| displayType == 433 || displayType == 434
								|| displayType == 435 || displayType == 436
								|| displayType == 442 || displayType == 443
								|| displayType == 444 || displayType == 445
								|| displayType == 601 || displayType == 602) {
							String data = dataCollect[i];
							if (data == null)
								continue;
							// Stops gathering at the first flagged slot; maps already added stay
							// in outputList, but flag 1 prevents submission.
							if (data.equals("null_error")) {
								flag = 1;
								System.out.println("数据出错开始---1111-null_error  :  "
										+ displayType);
								break;
							} else {
								flag = 0;
								map.put("displayType", list.get(i)
										.getDisplayType());
								map.put("key", list.get(i).getNameStr());
								map.put("value", data); // 值是文本框值,或者是下标
							}

							// The app.tmp lookup is skipped only for type 445 with non-empty data.
							if (displayType != 445 || "".equals(data)) {
								for (int j = 0; j < app.tmp.size(); j++) {
									// An entry "3;dept;12" matching item number 3 adds obj_one
									// "dept" and obj_two "12"; a later matching entry overwrites
									// an earlier one.
									String[] total = app.tmp.get(j)
											.split(";"); // 以“;”分隔的值,分为三份:
															// 第一份:字段编号(备查辨别用)
															// 第二份:关键字key
															// 第三份:选中的值value
									final String number = total[0];
									final String obj_one = total[1];
									final String obj_two = total[2];
									Utils.showLog(
											"gg",
											"displayType:" + displayType
													+ "------number:" + number
													+ "------obj_one:"
													+ obj_one + "------obj_two:"
													+ obj_two);
									// Compares text, so the entry's number must be written exactly
									// as the int prints, for example "3", not "03".
									if (number.equals(list.get(i).getNumber()
											+ "")) {
										System.out.println("读取明细为[1,4]的数据    displayType:"
												+ displayType + "  number:"
												+ number + "  key:" + obj_one
												+ "  value:" + obj_two);
										map.put("obj_one", obj_one);
										map.put("obj_two", obj_two);
									}
								}
							}
							outputList.add(map);

						} else {
							// Here both null and empty slots are skipped, so unset fields are left
							// out of the output.
							if (dataCollect[i] == null
									|| dataCollect[i].length() == 0)
								continue;
							if (dataCollect[i].equals("null_error")) {
								flag = 1;
								System.out.println("数据出错开始--2222--null_error  :  "
										+ displayType);
								break;
							} else {
								flag = 0;
								map.put("displayType", list.get(i)
										.getDisplayType());
								map.put("key", list.get(i).getNameStr());
								map.put("value", dataCollect[i]);
								outputList.add(map);
								System.out
										.println("读取明细为[0,2,3]的数据  displayType:"
												+ displayType
												+ "  key:"
												+ list.get(i).getNameStr()
												+ "  value:" + dataCollect[i]);
							}

						}
					}

					// On success the message is posted first, then the slots are reset to "" and
					// app.tmp and the list are cleared. outputList itself is kept until the next
					// click, so getValue still returns the gathered maps.
					if (flag == 0) {
						submitThread();

						// 提交后重新清理由于表单的切换而带来的数据延误
						for (int k = 0; k < app.dataCollect.length; k++) {
							app.dataCollect[k] = "";
							dataCollect[k] = "";
						}
						app.tmp.clear();
						list.clear();
					} else {
						// 999 tells the handler that a field still held "null_error" and nothing
						// was submitted.
						handler.sendEmptyMessage(999);
					}

				} else {
					Utils.showToast((Activity) context, "表单内容为空,请重新下载...");
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消发送申请信息
				handler.sendEmptyMessage(997);
			}
		});
	}

	/**
	 * 使用说明: 提交操作<br/>
	 */
	private void submitThread() {
		// The thread does nothing but post 996; the handler then processes the message on its own
		// looper thread.
		updataThread updataThread = new updataThread();
		updataThread.start();
	}

	class updataThread extends Thread {
		@Override
		public void run() {
			handler.sendEmptyMessage(996);
		}
	}

	/** 默认加载 */
	private View addDefaultView() {
		// Its returned layout is ignored by drawView; only the background change matters.
		scrollView.setBackgroundResource(R.drawable.workflow_write_error);
		return linearLayout;
	}

	private String listToString(List<Map<String, Object>> list) {
		// 将List<Map<String, Object>>转化为一个String
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic List<Map<String, Object>> type, which
		// Gson needs to serialize the maps.
		Type type = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		String str = gson.toJson(list, type);
		return str;
	}

	/**
	 * Produces a JSON array of objects such as [{"displayType":1,"key":"name","value":"abc"}] from
	 * the last click's gathered maps.
	 */
	public String getKeyValue() {
		return listToString(outputList);
	}

	/**
	 * Returns the live list rather than a copy; a later click swaps in a new list, so earlier
	 * references keep the old data.
	 */
	public List<Map<String, Object>> getValue() {
		return outputList;
	}
}
