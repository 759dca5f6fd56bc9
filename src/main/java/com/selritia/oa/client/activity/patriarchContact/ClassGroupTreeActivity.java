/*
 * Lets the user pick one class group from a tree and hands the choice back through the static
 * fields of Variable. On creation a background thread loads the group list, keeps the groups whose
 * parent is not in that list as roots, and encodes each one as a delimited string in
 * treeElementsString; the handler then parses those strings into the TreeView on the UI thread.
 * Clicking a parent node records it as the selection and, when fold is true, a second thread loads
 * its children, publishes them in childElements and signals the tree's own handler with message
 * 15.
 */
package com.selritia.oa.client.activity.patriarchContact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.contact.TreeElement;
import com.selritia.oa.client.activity.contact.TreeElementParser;
import com.selritia.oa.client.activity.contact.TreeView;
import com.selritia.oa.client.activity.contact.TreeViewAdapter;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.patriarchContact.Group;
import com.selritia.oa.client.service.patriarchContact.PatriarchContactService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校通班组树结构
 * 
 */
public class ClassGroupTreeActivity extends Activity {
	
	private Activity activity = this;
	private PatriarchContactService pcService = new PatriarchContactService();
	/**
	 * Built during construction on the UI thread, so handleMessage runs init there; it ignores the
	 * message contents, so any message rebuilds the tree.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			init();
		};
	};
	private TreeView treeView;
	private int typeId = 1;
	private long groupId = -1;
	private int level = 1;
	private PageData pageData;
	private String selectedGroupName = "";
	private long selectedGroupId = 0;
	private int nextLevel;
	private long parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.class_group_tree);
		TopBar topbar = new TopBar(this);
		topbar.bindData();
		treeView = (TreeView) findViewById(R.id.class_group_tree);
		// A missing extra yields 0, which replaces the initial value 1.
		typeId = getIntent().getIntExtra("typeId", 0);
		initView();
		initData();
		// This only registers the click listener; child data loads on later clicks.
		getChildElements();
	}
	
	private void initView(){
		this.findViewById(R.id.class_group_tree_summit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a node is clicked these are 0 and an empty name, and submit stores exactly
				// those.
				Variable.groupId = selectedGroupId;
				Variable.groupName = selectedGroupName;
				finish();
			}
		});
		this.findViewById(R.id.class_group_tree_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Variable.groupId = 0;
				Variable.groupName = "所有组别";
				finish();
			}
		});
	}
	
	private void initData(){
		Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// quit is called before loop, so loop returns at once instead of blocking the thread.
			Looper.prepare();
			// 获取列表
			pageData = pcService.getGroupList(typeId, groupId, 15);
			// On a null result only the dialog is dismissed; the handler is never signalled, so
			// the tree stays empty.
			if (pageData != null) {
				// 筛选最上层节点
				int size = pageData.getList().size();
				for (int i = 0; i < size; i++) {
					Group g = (Group) pageData.getList().get(i);
					if(isFristLevel(g.getParentId()))
					{
						System.out.println(g.getGroupId()+"--"+g.getGroupName()+"--"+g.getParentId());
						// Root nodes are written at level 1 with parent id 0, whatever their real
						// parent id is.
						groupStr(level, 0, g);
					}
				}
				// 初始化树结构
				handler.sendEmptyMessage(0);
				Utils.dismissProgressDialog();
				Looper.myLooper().quit();
				Looper.loop();
			} else {
				Utils.dismissProgressDialog();
			}

		}
	};
	
	private void init() {
		List<TreeElement> treeElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.initData(this, treeElements);
	}
	
	/**
	 * Returns false on the first group whose id equals parentId, and true only after reaching the
	 * last index with no match, so an empty list gives false. For group ids 3 and 5, parentId 9
	 * gives true at index 1, and parentId 3 gives false at index 0.
	 */
	private boolean isFristLevel(long parentId){
		int flag = 0;
		for (int i = 0; i < pageData.getList().size(); i++) {
			if(parentId == ((Group) pageData.getList().get(i)).getGroupId()){
				return false;
			}else{
				if(flag == (pageData.getList().size()-1)){
					return true;
				}
			}
			flag++;
		}
		return false;
	}
	
	/**
	 * Filled by getDataDynamic just before it sends message 15 to treeView.mHandler.
	 */
	public static List<TreeElement> childElements;

	List<String> treeElementsString = new ArrayList<String>();

	/**
	 * Never changes, so every node is encoded with this flag set to true.
	 */
	private boolean hasChild = true;

	private void getChildElements() {
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {
			@Override
			public void onParentItemClick(int position, TreeViewAdapter adapter, View v,	boolean fold) {
				TreeElement element = (TreeElement) adapter.getItem(position);
				
				nextLevel = (element.getLevel() + 1);
				// A node id that is not a number makes parseLong throw NumberFormatException.
				parentId = Long.parseLong(element.getId());
				selectedGroupId = parentId;
				selectedGroupName = element.getData().getName();
				adapter.setSelectedItem(element.getId().toString());  
				adapter.notifyDataSetInvalidated();
				if(fold){
				Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
				new getChildThread().start();
				}
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
	}

	class getChildThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			getDataDynamic(nextLevel, parentId);
			Utils.dismissProgressDialog();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Clearing the shared list leaves it holding only this node's children; if the fetch returns
	 * null, the list stays empty and the tree is not signalled.
	 */
	private void getDataDynamic(int level, long id) {
		treeElementsString.clear();
		Long parentId = getId(id);
		PageData pd = pcService.getGroupList(0, parentId, 6);
		if (pd == null)
			return;
		for (int i = 0; i < pd.getList().size(); i++) {
			Group g = (Group) pd.getList().get(i);
			groupStr(level, parentId, g);
		}
		childElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.mHandler.sendEmptyMessage(15);
	}

	private Long getId(long parentId) {
		return parentId;
	}

	/**
	 * Builds one record with fields joined by "▕→": id, level, "0,name,0", false, hasChild, false,
	 * parent id. For group 12 named A at level 2 under parent 7, the record is
	 * "12▕→2▕→0,A,0▕→false▕→true▕→false▕→7".
	 */
	private void groupStr(int level, long id, Group g) {
		long groupId = g.getGroupId();
		String groupName = g.getGroupName();
		String s = "" + hasChild;
		treeElementsString.add(groupId + "▕→" + level + "▕→0," + groupName
				+ ",0▕→false▕→" + s + "▕→false▕→" + id);
	}
}
