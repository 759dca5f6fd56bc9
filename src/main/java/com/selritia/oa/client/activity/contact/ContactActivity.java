/*
 * Shows a paged, searchable contact list filtered by unit, department and an optional
 * include-sub-departments toggle, and loads each contact's photo in the background. refreshData
 * starts LoadDataAsyncTask, whose background loadData fetches one page through UserService, builds
 * one row map per user and appends the rows to userList on the UI thread, then sends message 1000.
 * The handler scans the download folder and calls getBitmap, whose worker thread fills in photos
 * and sends message 0 to redraw the list. Scrolling to the bottom loads the next page. Unit and
 * department picks return through onActivityResult and restart paging at page 1.
 */
package com.selritia.oa.client.activity.contact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.activity.common.TopBar;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.activity.user.DepartmentActivity;
import com.selritia.oa.client.activity.user.UnitActivity;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.config.Global;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.ActivityOperate;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends ListActivity {

    private final String tag = "contact";

    private LoadDataAsyncTask loadDataAsyncTask;
    /**
     * Set when refreshData is called while a load task is still pending or running; onPostExecute
     * consumes it and starts one more load.
     */
    private boolean reloadPending = false;
    private Activity activity;
    private UserService service = new UserService(this);
    private PageData pageData = new PageData();
    private ListView lv;
    /**
     * Rows shown by ListAdapter, one map per user with keys id, name, dep, job, user, icon_path,
     * icon and telephone. It is only changed on the main thread.
     */
    private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();

    /**
     * Page requested next; reset to 1 by every new filter or search and increased by one when the
     * list is scrolled to its end.
     */
    private int pageNum = Global.pageNum;
    private TextView departmentSelectText;
    private TextView unitSelectText;
    private ListAdapter adapter;
    private EditText contentEdit;
    private Button contentBtn;
    /**
     * -1 pairs with the "所有部门" label and is sent to the search as the department filter when no
     * department is picked.
     */
    private int departmentId = -1;
    private String departmentName = "所有部门";
    private int unitId = UserInfo.companyId;
    private String unitName = UserInfo.companyName;
    private String content = "";
    private int listSize;
    private int pageCount;

    /**
     * Photo cache shared through the App object, keyed by image name; soft references let the
     * bitmaps be reclaimed, so a hit is only used when get() is not null.
     */
    private Map<String, SoftReference<Bitmap>> imageCache;

    private Resources themeResources = null;
    private String pkgName = "";

    private ImageView imageView;// 包含子部门的标识
    private boolean isContainSubDep = false;

    /**
     * Created as an instance field, so it is bound to the main thread's looper and its cases run
     * on the UI thread.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Sent by getBitmap once every row's photo has been handled: redraws the list and
                // closes the progress dialog.
                case 0:
                    adapter.notifyDataSetChanged();
                    Utils.dismissProgressDialog();
                    break;
                // Sent by loadData after a page is added. The selritia directory is created first
                // so that the download folder can be made beneath it, and the folder's files are
                // handed to getBitmap as the local photo store.
                case 1000:

                    if (Utils.SDisExist()) {
                        String folderPath = Environment.getExternalStorageDirectory() + "/selritia/download";
                        File f = new File(Environment.getExternalStorageDirectory(), "selritia");
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        File file = Utils.newFolder(folderPath);
                        File[] subFile = file.listFiles();
                        getBitmap(subFile);
                    }

                default:
                    break;
            }
        }
    };

    private boolean checkFlag = false;
    private int unCheck = R.drawable.unit_dep_check_off;
    private int check = R.drawable.unit_dep_check_on;
    private UserInfoService userInfoService = new UserInfoService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with the app-wide activity manager before the window is set up;
        // requestWindowFeature has to run before setContentView.
        ActivityOperate.getAppManager().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The "四川" district gets its own screen and row layouts; the same check picks the item
        // layout in getView and the top bar binding in initAppContext.
        if (Global.districtName.equals("四川")) {
            setContentView(R.layout.contact_sc);
        } else {
            setContentView(R.layout.contact);
        }

        App app = (App) getApplicationContext();
        // Cache read once here; getBitmap reads and fills it from its worker thread.
        imageCache = app.imageCache;

        activity = this;
        initView();
        initAppContext();

        // The first load runs with the user's own company as unit, all departments, an empty
        // search text and page 1.
        refreshData();
    }

    private void initAppContext() {
        themeResources = Global.themeResources;
        pkgName = Global.pkgName;

        TopBar topbar = new TopBar(this, themeResources, pkgName);
        if (Global.districtName.equals("四川")) {
            topbar.noticeBindData();
        } else {
            topbar.bindData();
        }
        this.initTheme();
    }

    public void initView() {
        contentEdit = (EditText) findViewById(R.id.contact_search_edit);
        contentBtn = (Button) findViewById(R.id.contact_search_bt);
        contentBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new search replaces the list. pageData's list is only emptied when no task is
                // running, because a running task may still be reading it; refreshData then either
                // starts a task or marks a rerun.
                content = contentEdit.getText().toString();
                userList.clear();
                if (loadDataAsyncTask == null
                        || loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    pageData.getList().clear();
                }
                pageNum = 1;
                refreshData();
            }
        });

        unitSelectText = (TextView) findViewById(R.id.contact_unit_text);
        departmentSelectText = (TextView) findViewById(R.id.contact_department_text);

        // 设置单位
        unitSelectText.setText(UserInfo.companyName);
        unitSelectText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, UnitActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        // 设置部门
        departmentSelectText.setText(departmentName);
        departmentSelectText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Variable.unitId is set to the user's company in place of -1, so it holds a real
                // unit when DepartmentActivity opens.
                if (Variable.unitId == -1) {
                    Variable.unitId = UserInfo.companyId;
                }
                Intent intent = new Intent(activity, DepartmentActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        imageView = (ImageView) findViewById(R.id.iv);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 当部门未选择时
                if ("所有部门".equals(departmentSelectText.getText().toString())) {
                    Utils.showToast(activity, "请先选择部门");
                } else {
                    if (!isContainSubDep) {
                        isContainSubDep = true;
                        imageView.setBackgroundResource(check);
                    } else {
                        // 表示在已选过部门的情况下去掉标识符,只需要显示当前部门人员
                        isContainSubDep = false;
                        imageView.setBackgroundResource(unCheck);
                    }
                    userList.clear();
                    pageNum = 1;
                    refreshData();
                }
            }
        });

        // The scroll listener loads further pages; see ScrollListener.
        lv = getListView();
        lv.setOnScrollListener(new ScrollListener());

        adapter = new ListAdapter();
        setListAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 100 is the unit picker and 101 the department picker, matching the
        // startActivityForResult calls in initView. Results other than RESULT_OK change nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();

                    // A new unit resets the department to all departments and clears the
                    // sub-department toggle. The unit is also written to Variable.unitId, which is
                    // kept app-wide.
                    unitId = b.getInt("unitId");
                    unitName = b.getString("unitName");

                    // 重新选择单位后部门为所有部门
                    departmentId = -1;
                    departmentName = "所有部门";
                    isContainSubDep = false;

                    Variable.unitId = unitId;

                    unitSelectText.setText(unitName);
                    departmentSelectText.setText(departmentName);
                    imageView.setBackgroundResource(unCheck);

                    userList.clear();
                    pageNum = 1;
                    refreshData();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();

                    // A new department clears the sub-department toggle, so the reload shows only
                    // that department's own users.
                    isContainSubDep = false;
                    checkFlag = false;
                    imageView.setBackgroundResource(unCheck);
                    departmentId = b.getInt("departmentId");
                    departmentName = b.getString("departmentName");
                    departmentSelectText.setText(departmentName);

                    userList.clear();
                    pageNum = 1;
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the idle state is handled; onScroll is left empty.
     */
    class ScrollListener implements AbsListView.OnScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:   // 滚动已经停止
                    Utils.showLog(tag, "userList.size()--" + userList.size()
                            + ">>>pageData.getRecordCount()---" + pageData.getRecordCount());
                    // Loads the next page only when fewer rows are held than the server's record
                    // count and the last row is on screen. Example: with 20 of 45 records shown
                    // and row 19 visible, pageNum goes from 1 to 2.
                    if (userList.size() < pageData.getRecordCount()) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            Utils.showProgressDialog(activity, "请稍候",
                                    "数据加载中...");
                            pageNum += 1;
                            refreshData();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Falls back to the app's own resources when no theme is set, then looks up a drawable named
     * "bg" in pkgName for the root background.
     */
    private void initTheme() {
        if (themeResources == null) {
            themeResources = getResources();
        }
        findViewById(R.id.contact).setBackgroundDrawable(
                themeResources.getDrawable(themeResources.getIdentifier("bg",
                        Global.DRAWABLE, pkgName)));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * getItem and getItemId both return the position; click handlers read the row from userList
     * through the position stored in each view's tag.
     */
    class ListAdapter extends BaseAdapter {
        public int getCount() {
            return userList.size();
        }

        public Object getItem(int arg0) {

            return arg0;
        }

        public long getItemId(int arg0) {

            return arg0;
        }

        public View getView(final int position, View convertView,
                            ViewGroup arg2) {
            // A fresh row view is inflated on every call and convertView is not reused.
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView;
            if (Global.districtName.equals("四川")) {
                itemView = li.inflate(R.layout.contact_item_sc, null);
            } else {
                itemView = li.inflate(R.layout.contact_item, null);
            }
            final ImageView icon = (ImageView) itemView.findViewById(R.id.contact_icon_img);

            TextView name = (TextView) itemView.findViewById(R.id.contact_user_name);
            TextView dep = (TextView) itemView.findViewById(R.id.contact_user_dep);
            TextView job = (TextView) itemView.findViewById(R.id.contact_user_job);
            Button phoneCall = (Button) itemView.findViewById(R.id.phone_call_bt);
            Button messageSend = (Button) itemView.findViewById(R.id.message_send_bt);


            LinearLayout aLinearLayout = (LinearLayout) itemView.findViewById(R.id.contact_item_body);
            // The position is stored as a tag so that the shared listeners below can find their
            // row through Integer.parseInt(v.getTag().toString()).
            aLinearLayout.setTag(position);
            icon.setTag(position);
            phoneCall.setTag(position);
            messageSend.setTag(position);

            name.setText((String) userList.get(position).get("name"));
            dep.setText((String) userList.get(position).get("dep"));
            job.setText((String) userList.get(position).get("job"));
            // Shows the default icon set by loadData until getBitmap replaces the "icon" entry and
            // message 0 redraws the list.
            icon.setImageDrawable(new BitmapDrawable((Bitmap) userList.get(position).get("icon")));

            // A user with an empty telephone gets hidden, non-clickable call and message buttons;
            // the views keep their layout space because INVISIBLE, not GONE, is used.
            if ("".equals(userList.get(position).get("telephone"))) {
                phoneCall.setVisibility(View.INVISIBLE);
                messageSend.setVisibility(View.INVISIBLE);

                phoneCall.setClickable(false);
                messageSend.setClickable(false);
            }

            //点击用户照片(图类)的响应事件
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    intent.putExtra("userId",
                            ((User) userList.get(p).get("user")).getUserId());
                    startActivity(intent);
                }
            });

            phoneCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    Utils.call(activity, ((User) userList.get(p).get("user"))
                            .getTelephone());
                }
            });

            messageSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    Utils.sms(activity, ((User) userList.get(p).get("user"))
                            .getTelephone());
                }
            });

            aLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    intent.putExtra("userId",
                            ((User) userList.get(p).get("user")).getUserId());
                    startActivity(intent);
                }
            });


            return itemView;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the paging state and resets the app-wide Variable unit to -1 and an empty name,
        // so the next screen starts from the default unit.
        userList.clear();
        pageData.getList().clear();
        pageNum = 1;
        Variable.unitId = -1;
        Variable.unitName = "";

        super.onDestroy();
    }

    class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {
        /**
         * These constants hide Activity.RESULT_OK inside the task; doInBackground returns
         * RESULT_OK whatever loadData does, and onPostExecute does not read the result.
         */
        private final int RESULT_OK = 10000;
        private final int RESULT_FAIL = -10000;

        protected void onPreExecute() {
            Utils.showProgressDialog(activity, "请稍候", "数据加载中...");
        }

        protected Integer doInBackground(String... params) {
            loadData();

            return RESULT_OK;
        }

        protected void onPostExecute(Integer result) {
            // Any rerun is started only after this task has ended. The task reference is dropped
            // first, so refreshData starts a new task instead of setting the flag again. On page 1
            // the rows just added are cleared, so a rerun for a new filter replaces them and is
            // not mixed in with them.
            adapter.notifyDataSetChanged();
            Utils.dismissProgressDialog();
            if (reloadPending && !isFinishing()) {
                reloadPending = false;
                loadDataAsyncTask = null;
                if (pageNum == 1) {
                    userList.clear();
                }
                refreshData();
            }
        }
    }

    public void getBitmap(final File[] subFile) {
        // Iterates over a copy taken on the main thread, so userList can be cleared or extended
        // meanwhile. The copy holds the same map objects, so an icon put into a copied row shows
        // up in userList's row.
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(userList);
        new Thread() {
            public void run() {
                String folderPath = Environment.getExternalStorageDirectory() + "/selritia/download";
                for (int i = 0; i < rows.size(); i++) {
                    // One blocking service call per row, made on this worker thread. An empty path
                    // leaves the default icon in place.
                    String tmp = userInfoService.getUserIconPath(Integer.parseInt((rows.get(i)).get("id").toString()));
                    if (!tmp.equals("")) {
                        String urlStr = tmp;
                        // The image name is the text after "/Picture/" up to its first dot. For
                        // example, "x/Picture/a12.png" gives "a12", which is the key for the cache
                        // and for the saved file.
                        String[] url = urlStr.split("/Picture/");
                        if (url.length > 1) {
                            String imgName = url[1].split("\\.")[0];
                            // With no saved files, each photo is downloaded, saved under its image
                            // name and shown; the memory cache is not used on this branch.
                            if (subFile == null || subFile.length == 0) {
                                Bitmap bitmap = Utils.getImage(urlStr);
                                if (bitmap != null) // 下载成功后显示到手机上
                                {
                                    // Stops once userList has been emptied or has shrunk below i,
                                    // for example when a new search has started.
                                    if (userList.size() == 0 || userList.size() < i) {
                                        break;
                                    } else {
                                        (rows.get(i)).put("icon", bitmap);
                                        Utils.saveMyBitmap(bitmap, imgName);
                                    }
                                }
                            } else {

                                // Files are scanned from last to first. The memory cache is
                                // checked first, then a file whose name up to its first dot is
                                // the key. A download happens only when the scan reaches index 0
                                // without a match.
                                for (int j = subFile.length - 1; j >= 0; j--) {
                                    if (userList.size() == 0 || userList.size() < i) {
                                        break;
                                    }
                                    String fileName = subFile[j].getName();
                                    // 用内存的
                                    if (imageCache.containsKey(imgName)) {
                                        SoftReference<Bitmap> softReference = imageCache.get(imgName);
                                        if (softReference.get() != null) {
                                            Bitmap bitmap = softReference.get();
                                            (rows.get(i)).put("icon", bitmap);
                                            break;
                                        }
                                    }
                                    // A file such as "a12.png" matches the key "a12". It is
                                    // decoded twice, once for the row and once for the cache
                                    // entry.
                                    if (fileName.split("\\.")[0].equals(imgName)) {
                                        (rows.get(i)).put("icon", BitmapFactory.decodeFile(folderPath + "/" + subFile[j].getName()));
                                        imageCache.put(imgName, new SoftReference<Bitmap>(BitmapFactory.decodeFile(folderPath + "/" + subFile[j].getName())));
                                        break;
                                    } else {
                                        if (j == 0) {
                                            Bitmap bitmap = Utils.getImage(urlStr);
                                            if (bitmap != null) {
                                                (rows.get(i)).put("icon", bitmap);
                                                Utils.saveMyBitmap(bitmap, imgName);
                                                imageCache.put(imgName, new SoftReference<Bitmap>(bitmap));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Always sent after the loop, including after an early break, so the list redraws
                // and the dialog closes.
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Empties pageData's list before each load. A call made while a load task is still pending or
     * running starts no second task; the load is run again once that task finishes.
     */
    private void refreshData() {
        if (loadDataAsyncTask == null
                || loadDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            pageData.getList().clear();
            loadDataAsyncTask = new LoadDataAsyncTask();
            loadDataAsyncTask.execute("");
        } else {
            reloadPending = true;
        }
    }

    /**
     * Runs in doInBackground. Synchronized so that two loads never add to pageData at the same
     * time.
     */
    private synchronized void loadData() {
        // The search uses the current unit, department, search text, page size, page number and
        // sub-department toggle.
        pageData.addPageData(service.getUserSearchList(unitId, departmentId,
                content, Global.pageSize, pageNum, false, true, false,
                isContainSubDep));
        if (pageData != null) {
            final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            // Builds rows from every item in pageData's list, which refreshData emptied before
            // this task began. Each row starts with the default contact icon decoded from
            // resources.
            for (int i = 0; i < pageData.getList().size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                User user = (User) pageData.getList().get(i);
                map.put("id", user.getUserId());
                map.put("name", user.getUserName());
                map.put("dep", user.getDepartmentName());
                map.put("job", user.getJobName());
                map.put("user", user);
                map.put("icon_path", user.getIconPath());
                map.put("icon", BitmapFactory.decodeResource(getResources(), R.drawable.contact_icon_default));
                map.put("telephone", user.getTelephone());
                rows.add(map);
            }
            // 新行在主线程加入列表(列表只在主线程改动)
            runOnUiThread(new Runnable() {
                public void run() {
                    userList.addAll(rows);
                }
            });
            mHandler.sendEmptyMessage(1000);
        } else {
            Utils.dismissProgressDialog();
        }

    }
}
