/*
 * Shows one workflow instance's form as HTML in a WebView and, for pending work, lets the user
 * fill in and submit the current step's form. onCreate reads the intent extras, initView wires the
 * widgets, and initData starts UpdateThread, which accepts the work (pending mode only), builds
 * the HTML with its "{key}" placeholders replaced, loads it, and then posts 1024 so the signet and
 * signature images can be swapped in. Opening the sliding drawer fetches the step's form elements
 * on a thread and posts 101, which builds the input form. Message 996 submits that form on a
 * worker, and 1005 then routes to the next screen. Background threads and the UI share state only
 * through fields such as content, pdKeyValueList, the flag masks and nodes, and they reach the
 * main thread through handler messages.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.userworkflow.Node;
import com.selritia.oa.client.datamodel.userworkflow.UserFlowItem;
import com.selritia.oa.client.datamodel.userworkflow.UserForm;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.datamodel.userworkflow.UserWorkflowNode;
import com.selritia.oa.client.service.userworkflow.UserWorkFlowService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWorkFlowTransactInfoActivity extends Activity
{
	/**
	 * Kept so the anonymous listeners and threads can use the activity as a Context.
	 */
	private Activity activity;
	private TextView flowTitle;
	private SlidingDrawer slidingDrawer;
	private PageData pageData = new PageData();
	private LinearLayout transact_content;
	private TextView lookattachment;
	private App app;
	private int flowId;
	private String transactNodeName;

	private WebView webView;
	private Button back;
	private Button delete;
	private Button invalid;
	private Button withdraw;

	private String webViewData;
	String flowNumStr;
	/**
	 * Compared with the "type" extra: 2 selects pending mode, and any other value selects search
	 * mode.
	 */
	private final int TypeFromPending = 2;
	private boolean isPending = false;
	private boolean isSearch = false;
	private int position = -1;
	private Dialog dialog;
	private List<Node> nodes = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so every case below runs on the UI thread even when the message is posted from
	 * a worker.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// createForm sets v and layout before it sends 100, so both are non-null here.
				case 100:// 工作办理视图添加到界面
					layout.addView(v);
					transact_content.addView(layout);
					break;
				case 996:

					// Submission runs on a new thread. Looper.prepare gives that thread a queue,
					// and Looper.loop() does not return until the thread's looper quits, which is
					// why quitLooperLater is called before loop().
					new Thread()
					{
						public void run()
						{
							Looper.prepare();
							// nodes is read by nextStep on the main thread once 1005 arrives.
							// factory must already exist, which means createForm has run, or
							// getValue() cannot be called.
							nodes = uService.summit(
									flowNumStr,
									stepNum,
									nodeId,
									factory.getValue()
									);
							Utils.dismissProgressDialog();
							handler.sendEmptyMessage(1005);
							Utils.quitLooperLater();
							Looper.loop();
						}
					}.start();
					break;
				// Both 998 and 0 only reload the current WebView content.
				case 998:
					webView.reload();
					break;
				case 1005:
					Utils.dismissProgressDialog();
					nextStep();
					break;
				case 999:
					Utils.showToast(activity, "必填项不能为空...");
					break;
				case 0:
					webView.reload();
					break;

				case 101:// 构建视图
					createForm();
					break;

				case 111:
					lookattachment.setVisibility(View.VISIBLE);
					break;

				case 1024:
					// Posted by UpdateThread after repleaceContent has set the ids. A value of 0
					// means no image of that kind was found.
					if (signetId != 0)
					{
						getSignetDetail(signetId);
					}
					if (signatureId != 0)
					{
						getsignatureDetail(signatureId);
					}
					break;

				// msg.obj is the filePath from getSignetDetail. The replace hits every occurrence
				// of the marker word anywhere in content. Both 1025 and 1026 rewrite the shared
				// content field before reloading, so the second load shows both images whichever
				// reply comes first.
				case 1025:
					String srcPath = msg.obj + "";
					String qianmingStr = "" + "<img src=\" file://" + srcPath
							+ "\"" + "/>";

					// 将公章占位标识替换为图片
					String gongzhang = "gongzhang";

					content = content.replace(gongzhang, qianmingStr);
					webView.loadDataWithBaseURL(null, content, "text/html",
							"UTF-8", "");

					break;

				case 1026:
					String msgpath = msg.obj + "";
					String gzmingStr = "" + "<img src=\" file://" + msgpath
							+ "\"" + "/>";

					// 将签名占位标识替换为图片
					String qianming = "qianming";

					content = content.replace(qianming, gzmingStr);
					webView.loadDataWithBaseURL(null, content, "text/html",
							"UTF-8", "");

					break;
			}

		}
	};

	/**
	 * UserWorkFlowService instance created in onCreate; its calls run on worker threads,
	 * UpdateThread and the UI thread.
	 */
	private UserWorkFlowService uService;
	private UserFlowItem flowItem;
	/**
	 * The form's HTML. It stays null until initFormContentData runs, and after that it holds the
	 * text with its placeholders replaced.
	 */
	private String content;
	private int formId;
	private int formVersionNum;
	private int stepNum;
	private int nodeId;
	/**
	 * Filled by createForm and never cleared, so a second createForm call would append a duplicate
	 * set of elements.
	 */
	private List<UserFormItem> ulist = new ArrayList<UserFormItem>();
	private FormItemFactory_Pending factory;
	private View v;
	private UserWorkflowNode item = null;
	private LinearLayout flowContent;
	/**
	 * Default 2 is overwritten in onCreate by the "type" extra, which falls back to 0 when the
	 * extra is absent.
	 */
	private int type = 2;// 2：从待处理中查询
	private LinearLayout layout;

	ArrayList<Map> list = new ArrayList<Map>();

	/**
	 * workflowName and type must be read before initView, because initView uses them for the title
	 * and for the mode branch. The nodeId and stepNum extras must be numeric strings, since
	 * Integer.parseInt rejects anything else.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userworkflow_transact_info);
		activity = this;

		uService = new UserWorkFlowService(activity);
		app = (App) getApplication();
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		workflowName = intent.getStringExtra("workflowName");
		flowNumStr = intent.getStringExtra("flowNumStr");

		nodeId = Integer.parseInt(intent.getStringExtra("nodeId"));
		transactNodeName = intent.getStringExtra("transactNodeName");
		stepNum = Integer.parseInt(intent.getStringExtra("stepNum"));

		initView();
		initData();
	}

	private List<Map<String,Object>>  attachment = new ArrayList<Map<String,Object>>();
	/**
	 * signetId and signatureId stay 0 unless repleaceContent finds a numeric value for field type
	 * 445 or 415.
	 */
	private long signetId;
	private long signatureId;
	private PageData pdKeyValueList;
	/**
	 * Bit mask from the workflow info (flag2): 2 allows invalidation, 4 deletion and 8 withdrawal.
	 * Example: 6 shows the invalidate and delete buttons but not withdraw.
	 */
	private int invalid_delete_withdraw;
	/**
	 * Bit mask from the node info: bit 2 allows returning the step. It holds -999 until
	 * getnodeInfo sets it.
	 */
	private int urge_return;
	/**
	 * Result of accepting the work, handed to the form factory. It stays 0 when no accept call was
	 * made or the user declined.
	 */
	private int acceptResult;
	private String workflowName;
	/**
	 * Mode is fixed here: type 2 shows the drawer and sets isPending, and any other type sets
	 * isSearch. These flags later gate the return and withdraw buttons.
	 */
	private void initView()
	{
		signetId = 0;
		signatureId = 0;
		pdKeyValueList = null;
		invalid_delete_withdraw = -999;
		urge_return = -999;
		acceptResult = 0;
		flowTitle = (TextView) findViewById(R.id.workflow_title);
		flowContent = (LinearLayout) findViewById(R.id.flow_content);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		if (type == TypeFromPending)
		{
			slidingDrawer.setVisibility(View.VISIBLE);
			isPending = true;
		}else{
			isSearch = true;
		}
		flowTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		flowTitle.setText(workflowName);
		transact_content = (LinearLayout) findViewById(R.id.transact_content);
		initWebView();

		lookattachment = (TextView) findViewById(R.id.workflow_transact_process_item_lookattachment);

		lookattachment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity,
						UserWorkFlowTransactAttachmentActivity.class);
				// The attachment list crosses to the next activity as a JSON string built by
				// listToString.
				intent.putExtra("attachment", listToString(attachment));
				
				startActivity(intent);
			}
		});

		ImageView imageView = (ImageView) findViewById(R.id.img_form_detail);
		imageView.getBackground().setAlpha(125);
		imageView.setOnClickListener(new ImageView.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(activity,
						UserWorkFlowTransactFormDetailActivity.class);
				// Passes content as it is at click time, so the detail screen gets null or
				// partially built HTML if loading has not finished.
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		final LinearLayout toolBar = (LinearLayout) findViewById(R.id.toolBar);
		toolBar.setVisibility(View.INVISIBLE);

		back = (Button) findViewById(R.id.img_form_return);
		delete = (Button) findViewById(R.id.img_form_delete);
		invalid = (Button) findViewById(R.id.img_form_invalid);
		withdraw = (Button) findViewById(R.id.img_form_withdraw);

		final RadioButton config = (RadioButton) findViewById(R.id.img_form_config);
		config.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each time the toolbar is shown, showButtons runs again. Buttons are only ever
				// made visible, and their listeners are replaced.
				if (toolBar.getVisibility() == View.VISIBLE)
				{
					toolBar.setVisibility(View.INVISIBLE);
					config.setChecked(false);
				} else
				{
					toolBar.setVisibility(View.VISIBLE);
					config.setChecked(true);
					showButtons();
				}
			}
		});

		// 首次打开侧边栏时加载办理环节数据
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
		{

			@Override
			public void onDrawerOpened()
			{
				// factory is assigned only in createForm, so node data keeps being fetched on each
				// opening until a form has been built.
				if (factory == null)
					initChildData();
			}
		});

	}

	/**
	 * 控制底部按钮
	 */
	private void showButtons()
	{
		System.out.println("isSearch--"+isSearch);
		System.out.println("isPending--"+isPending);
		System.out.println("含有1为允许催办，2为允许退回urge_return: "+urge_return);
		System.out.println("含有2为允许作废，4为删除，8为可撤回invalid_delete_withdraw: "+invalid_delete_withdraw);
		
		// Return needs both the return bit from urge_return and pending mode. Withdraw further
		// down needs search mode instead.
		if((urge_return & 2)!= 0&& (isPending))
		{
			back.setVisibility(View.VISIBLE);
			back.getBackground().setAlpha(125);
			back.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent Return = new Intent(activity,
							UserWorkFlowTransactReturnActivity.class);
					Return.putExtra("transactNodeName", transactNodeName);
					Return.putExtra("flowNumStr", flowNumStr);
					Return.putExtra("stepNum", stepNum);
					Return.putExtra("nodeId", nodeId);
					startActivity(Return);
				}
			});
		}

		if((invalid_delete_withdraw & 4)!= 0)
		{
			delete.setVisibility(View.VISIBLE);
			delete.getBackground().setAlpha(125);
			delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage("确认要删除此工作流么?");
					builder.setPositiveButton("删    除",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// The delete request runs on the UI thread inside the dialog
									// callback. A result of 0 means failure, and the activity
									// finishes in either case.
									int result = uService
											.workflowDelete(flowNumStr);
									if (result == 0)
									{
										Utils.showToast(activity,
												"该工作流删除失败...");
									} else
									{
										Utils.showToast(activity,
												"该工作流删除成功...");
									}
									dialog.dismiss();
									finish();
								}
							});
					builder.setNegativeButton("取    消",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});

		}
		if((invalid_delete_withdraw & 2)!= 0)
		{
			invalid.setVisibility(View.VISIBLE);
			invalid.getBackground().setAlpha(125);
			invalid.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					createDialog();
				}
			});
		}
		if((invalid_delete_withdraw & 8)!= 0&&isSearch)
		{
			withdraw.setVisibility(View.VISIBLE);
			withdraw.getBackground().setAlpha(125);
			withdraw.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(activity,
							UserWorkFlowTransactWithDrawActivity.class);
					intent.putExtra("flowNumStr", flowNumStr);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 作废
	 */
	private Dialog createDialog()
	{
		LayoutInflater inflate = LayoutInflater.from(activity);
		View layout = inflate.inflate(R.layout.album_show_dialog, null);

		final EditText reason = (EditText) layout.findViewById(R.id.reason);
		Button confirm = (Button) layout.findViewById(R.id.album_confirm);
		Button cancel = (Button) layout.findViewById(R.id.album_cancel);
		confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int result = uService.workflowCancel(flowNumStr,
						reason.getText().toString());
				if (result == 0)
				{
					Utils.showToast(activity, "该工作流不能作废...");
				} else
				{
					Utils.showToast(activity, "该工作流已经作废...");
				}
				dialog.cancel();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		dialog = new Dialog(activity, R.style.NewTheme);
		dialog.setContentView(layout);
		dialog.show();

		return dialog;
	}

	/**
	 * Publishes the current flow, step and node through the App object before fetching. flowId is
	 * only set once initWebViewData has run in UpdateThread. A null result posts nothing, so the
	 * form is not built and the next drawer opening retries.
	 */
	private void initChildData()
	{
		Log.d("ww", "flowId:" + flowId);
		Log.d("ww", "nodeId:" + nodeId);
		
		app.workflowNum = flowNumStr;
		app.stepNum = stepNum;
		app.nodeId = nodeId;

		new Thread()
		{

			public void run()
			{
				item = uService.getNodeInfo(flowId, nodeId, 15);

				if (item != null)
				{
					handler.sendEmptyMessage(101);
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread via message 101 and needs item to be non-null. Each element's
	 * default is overwritten by any value already stored under its nameStr, and then a copy is
	 * added with its list index as id. The finished view is attached through message 100.
	 */
	private void createForm()
	{
		List<UserFormItem> list = item.getElementList();
		if (list.size() > 0)
		{
			String value = "";
			for (int i = 0; i < list.size(); i++)
			{
				UserFormItem formItem = list.get(i);

				value = checkIsWrited(formItem.getNameStr());
				
				if (!value.equals(""))
				{
					Utils.showLog("aa", "value:" + value);

					formItem.setDefaultValue(value);
				}
				
				System.out.println("formItem.getDisplayType()----"+formItem.getDisplayType());

				Utils.showLog("wf",
						"办理环节元素名：" + formItem.getFatherName() + "办理环节元素值："
								+ formItem.getDefaultValue());
				
				ulist.add(new UserFormItem(i, formItem.getDisplayType(),
						formItem.getName(), formItem.getNameStr(),
						formItem.getFatherName(), formItem.getFatherNameStr(),
						formItem.getCheckType(), formItem.getDefaultValue(),
						formItem.getAddDate(), formItem.getInputType(),
						formItem.getFieldLength(), formItem.getMaxLines(),
						formItem.getMaxValue(), formItem.getMinValue(),
						formItem.getFlag(), formItem.getAllowType(),
						formItem.getRejectType()));
			}
		}
		UserForm form = new UserForm(ulist);
		factory = new FormItemFactory_Pending(activity, form, handler);
		factory.btnSetText("下   一   步", "");
		factory.setIsAlreadyAcceptWork(acceptResult);
		v = factory.drawView();

		layout = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.userworkflow_transact_info_childview, null);
		handler.sendEmptyMessage(100);
	}

	/**
	 * Linear scan where the first matching key wins. It returns "" when pdKeyValueList is null or
	 * nothing matches, so a stored empty value is indistinguishable from a missing one and the
	 * caller keeps the element's default.
	 */
	private String checkIsWrited(String keyStr)
	{
		String valueStr = "";
		if (pdKeyValueList != null)
		{
			for (int i = 0; i < pdKeyValueList.getList().size(); i++)
			{
				Map<String, Object> item = (Map<String, Object>) pdKeyValueList
						.getList().get(i);
				String key = item.get("key").toString();
				String value = item.get("value").toString();
				Utils.showLog("gg", "keyStr:" + keyStr + "---key:" + key
						+ "====value:" + value);
				if (key.equals(keyStr))
				{
					valueStr = value;
					return valueStr;
				}
			}
		}

		return valueStr;
	}

	// 加载所有的流程数据
	private void initData()
	{
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		UpdateThread u = new UpdateThread();
		u.start();
	}

	private void initFormContentData()
	{

		content = initWebViewData();
		if (content == null)
		{
			// An empty string lets repleaceContent call replace on it without a null check.
			content = "";
		}
		repleaceContent();

	}

	/**
	 * 替换内容各种数据
	 */
	private void repleaceContent()
	{
		Utils.showLog("wf", "原始内容" + content);
		pdKeyValueList = uService.getWorkflowDetail(flowNumStr);
		if (pdKeyValueList != null)
		{
			for (int i = 0; i < pdKeyValueList.getList().size(); i++)
			{
				Map<String, Object> item = (Map<String, Object>) pdKeyValueList
						.getList().get(i);
				int type = Integer.parseInt(item.get("type").toString());
				String key = item.get("key").toString();
				String value = item.get("value").toString();
				Utils.showLog("wf", "key:" + key);

				// String2Time formats duration types first, and then the result is encoded. The
				// isInterger checks below see the encoded text, which leaves plain digits
				// unchanged.
				value = TextUtils.htmlEncode(String2Time(type, value));
				System.out.println("html中的key--" + key + "   value--" + value);
				if (type == 445)
				{
					if (Utils.isInterger(value))
					{
						signetId = Long.parseLong(value);
						// With several type 445 entries, every one gets the marker but signetId
						// keeps only the last numeric id, so all markers later show that one
						// image.
						content = content.replace("{" + key + "}", "gongzhang");
					} else
					{
						content = content.replace("{" + key + "}", value);

					}
				} else if (type == 415)
				{
					
					if (Utils.isInterger(value))
					{
						signatureId = Long.parseLong(value);
						content = content.replace("{" + key + "}", "qianming");
					} else
					{
						content = content.replace("{" + key + "}", value);
						
					}
				} else
				{
					content = content.replace("{" + key + "}", value);
				}
				if (type == 601 || type == 602)
				{
					List<Map<String, Object>> attListTmp = (List<Map<String, Object>>) item
							.get("attachment");

					attachment.addAll(attListTmp);

					// The handler delivers 111 on the main thread, which is what allows the
					// attachment link to be shown from this worker.
					if (attachment != null && attachment.size() > 0)
						handler.sendEmptyMessage(111);
				}

			}
		}
		System.out.println("-----------------------------------------");
		// Any form-item placeholder still left is blanked, so "{remark}" becomes "" instead of
		// showing raw braces.
		pageData = uService.getFormItemList(flowNumStr, 0, 1, 7);
		if (pageData != null)
		{
				for (int i = 0; i < pageData.getList().size(); i++)
				{
					UserFormItem formItem = (UserFormItem) pageData.getList()
							.get(i);
					UserFormItem item = (UserFormItem) pageData.getList().get(
							i);
					String key = formItem.getNameStr();
					String value = "";
					content = content.replace("{" + key + "}", value);
				}
			}
		
		// The WebView may only be touched on the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", "");
			}
		});

	}
	/**
	 * Fetches the image record on a new thread and sends its filePath back as message 1025.
	 * getsignatureDetail below makes the same service call but replies with 1026.
	 */
	private void getSignetDetail(final long signetId)
	{

		new Thread(new Runnable()
		{

			public void run()
			{

				HashMap<String, String> map = uService.getSignetDetail(
						signetId, 3);

				Message msg = new Message();
				msg.obj = map.get("filePath");
				msg.what = 1025;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void getsignatureDetail(final long signatureId)
	{
		
		new Thread(new Runnable()
		{
			
			public void run()
			{
				
				HashMap<String, String> map = uService.getSignetDetail(
						signatureId, 3);
				
				Message msg = new Message();
				msg.obj = map.get("filePath");
				msg.what = 1026;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The order matters. Node info and acceptance come first, content is built next, and 1024 is
	 * posted last, so the image markers already exist in content when the image replies replace
	 * them.
	 */
	class UpdateThread extends Thread
	{
		@Override
		public void run()
		{
			if (type == TypeFromPending)
			{
				getnodeInfo();
			}
			initFormContentData();

			Utils.dismissProgressDialog();
			handler.sendEmptyMessage(1024);
		}
	}

	/**
	 * Needs flowContent to be assigned already, which initView does before calling this. Returning
	 * false from shouldOverrideUrlLoading keeps link navigation inside this WebView.
	 */
	private void initWebView()
	{
		LayoutInflater inflate = LayoutInflater.from(activity);
		View v = inflate.inflate(R.layout.webview, null);

		webView = (WebView) v.findViewById(R.id.wevView_content);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setInitialScale(100);

		WebSettings webSettings = webView.getSettings();
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setCacheMode(1);
		webView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false;
			}
		});
		flowContent.addView(v);

	}

	/**
	 * Besides returning the HTML, it sets flowId, formId, formVersionNum and
	 * invalid_delete_withdraw as side effects. It returns null when the service yields no info.
	 */
	private String initWebViewData()
	{
		System.out.println("flowNumStr--"+flowNumStr);
		flowItem = uService.getWorkflowInfo(flowNumStr, 63, 15);
		if (flowItem != null)
		{
			flowId = flowItem.getFlowId();
			String flowContent = flowItem.getFlowContent();
			formId = flowItem.getFormId();
			formVersionNum = flowItem.getFormVersionNum();
			invalid_delete_withdraw = flowItem.getFlag2();
			return flowContent;
		}else{
			return null;
		}

	}
	/**
	 * The local item shadows the item field. urge_return takes the node's flag, and flag2 decides
	 * acceptance.
	 */
	private void getnodeInfo()
	{
		System.out.println("flowNumStr--"+flowNumStr);
		System.out.println("stepNum--"+stepNum);
		System.out.println("nodeId--"+nodeId);
		UserWorkflowNode item = uService.getWorkflowNodeInfo(flowNumStr,
				stepNum, nodeId, 2048, 2);
		if (item != null)
		{
			Log.d("ww", "item.getFlag()--" + item.getFlag());
			Log.d("ww", "item.getFlag2()--" + item.getFlag2());
			urge_return = item.getFlag();
			acceptWork(item.getFlag2());
		}
	}

	/**
	 * Bit 1 clear means the work may be accepted. Example: flag 2 (several handlers) asks the user
	 * through a dialog on the UI thread, flag 0 accepts at once on the calling thread, and flags 1
	 * or 3 do nothing, so acceptResult stays 0.
	 */
	private void acceptWork(int flag)
	{
		if ((flag & 1) == 0)// 允许接受工作
		{
			if ((flag & 2) != 0)// 多人办理
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						acceptWorkDialog();
					}
				});
				
			} else
			{
				acceptResult = uService.acceptWork(flowNumStr, stepNum, nodeId);
				Log.d("relogin", "--------------1---------"+acceptResult);
			}
		}
	}

	/**
	 * Reuses the shared dialog if one exists. Accepting calls the service on the UI thread, and
	 * declining resets acceptResult to 0. Both paths only record the result; it reaches the form
	 * when createForm next runs.
	 */
	private Dialog acceptWorkDialog()
	{
		LayoutInflater inflate = LayoutInflater.from(activity);
		View layout = inflate.inflate(R.layout.error_dialog, null);

		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		TextView reason = (TextView) layout.findViewById(R.id.reason);

		title.setText("提示");
		reason.setText("此步骤存在多人办理，请仔细查看并决定是否需要接受此工作。");
		Button confirm = (Button) layout.findViewById(R.id.album_confirm);
		Button cancel = (Button) layout.findViewById(R.id.album_cancel);

		confirm.setText("接  受");
		cancel.setText("不接受");

		confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				acceptResult = uService
						.acceptWork(flowNumStr, stepNum, nodeId);
				Log.d("relogin", "--------------2---------"+acceptResult);
				dialog.cancel();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				acceptResult = 0;
				dialog.cancel();
			}
		});
		if (dialog == null)
		{
			dialog = new Dialog(activity, R.style.NewTheme);
		}
		dialog.setContentView(layout);
		dialog.show();

		return dialog;
	}

	/**
	 * Does nothing while nodes is null. Each node becomes a map, with transactor names joined by
	 * commas and ids as transactorId_departmentId_jobId. Example: A(1,10,100) and B(2,20,200) give
	 * "A,B" and "1_10_100,2_20_200".
	 */
	private void nextStep()
	{
		if (nodes != null)
		{
			int nodeCount = nodes.size();
			Log.d("write", "nodeCount:-----------" + nodeCount);
			List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < nodeCount; i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				Node node = nodes.get(i);
				String transactorName = "";
				String transctrorId = "";
				int flag = node.getFlag();
				List<Map<String, Object>> transactorList = node
						.getTransactorList();
				for (int j = 0; j < transactorList.size(); j++)
				{
					transactorName += transactorList.get(j).get("displayName")
							+ ",";
					transctrorId += transactorList.get(j).get("transactorId")
							+ "_"
							+ transactorList.get(j).get("departmentId") + "_"
							+ transactorList.get(j).get("jobId");
					transctrorId += ",";
				}
				// Every transactor appends a comma, so a non-empty name string means the list was
				// non-empty and both strings end with a comma to trim.
				if (!"".equals(transactorName))
				{
					transactorName = transactorName.substring(0,
							transactorName.lastIndexOf(","));
					transctrorId = transctrorId.substring(0,
							transctrorId.lastIndexOf(","));
				}
				map.put("transactorCount", node.getTransactorCount());
				map.put("nodeId", node.getNodeId());
				map.put("nodeName", node.getNodeName());
				map.put("transactor", transactorName);
				map.put("transactorId", transctrorId);
				map.put("flag", node.getFlag());
				map.put("isChangeTransactor", node.getIsChangeTransactor());
				item.add(map);
			}
			// No further nodes means the flow is finished. The list screen opens at index 1, and
			// the activities collected in transactList, which onResume adds this one to, are
			// closed.
			if (nodeCount == 0)
			{
				Utils.showToast(activity, "完成办理");

				Intent intent = new Intent(activity, UserWorkFlowActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				FlowUtil.deleteActivity(app.transactList);
			} else
			{
				Intent intent = new Intent(activity,
						UserWorkFlowPendingCompleteActivity.class);
				intent.putExtra("title", "工作办理");
				intent.putExtra("flowNumStr", flowNumStr);
				intent.putExtra("stepNum", stepNum);
				intent.putExtra("nodeId", nodeId);
				intent.putExtra("nodes", listToString(item));
				startActivity(intent);
			}
		}
	}

	/**
	 * The TypeToken keeps the generic List<Map<String, Object>> type for Gson, so receivers can
	 * parse the JSON back into that shape.
	 */
	private String listToString(List<Map<String, Object>> outputList)
	{
		String output;
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Map<String, Object>>>()
		{
		}.getType();

		output = gson.toJson(outputList, listType);
		return output;
	}

	/**
	 * Only types 204, 205 and 206 change, and other values pass through unchanged. The input is
	 * "d.h:m" or "h:m", and without a dot the day part is "0". Example: 205 with "3.4:30" gives
	 * "3天4小时30分钟", 204 with "4:30" gives "4小时30分钟", and 206 gives "4时30分".
	 */
	public String String2Time(int type, String timeString)
	{

		if (type == 204 || type == 205 || type == 206)
		{
			if ("".equals(timeString))
			{
				timeString = "";
			} else
			{
				String dataString = "";
				String dateNum = "0";
				String hours = "0";
				String days = "0";
				if (timeString.contains("."))
				{
					String[] array = timeString.split("\\.");
					dateNum = array[0];
					String[] arr = array[1].split(":");
					hours = arr[0];
					days = arr[1];

				} else
				{
					String[] array = timeString.split(":");
					hours = array[0];
					days = array[1];
				}

				if (type == 205)
				{
					dataString = dateNum + "天" + hours + "小时" + days + "分钟";
				}
				if (type == 204)
				{
					dataString = hours + "小时" + days + "分钟";
				}
				if (type == 206)
				{
					dataString = hours + "时" + days + "分";
				}

				timeString = dataString;
			}

		}

		return timeString;

	}

	/**
	 * Registering here lets FlowUtil.deleteActivity close this screen later, as nextStep does with
	 * transactList.
	 */
	@Override
	protected void onResume()
	{
		FlowUtil.addActivity(app.transactList, activity);
		FlowUtil.addActivity(app.returnList, activity);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
