/*
 * Fills a dependent form field from a person chosen in another field. It accepts a
 * "RelationReceiver" broadcast only when its nameStr equals this field's fatherNameStr and the
 * userId extra is present. The user JSON is parsed with fastjson, and setView picks the value for
 * this field's displayType, mostly from the parsed user and for 442–445 from static UserInfo
 * fields. Selection-type values go into app.tmp with trailing commas; other types write the text
 * straight into the field's dataCollect slot.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selritia.oa.client.activity.common.UserInfo;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.user.User;
import com.selritia.oa.client.service.user.UserService;
import com.selritia.oa.client.service.userinfo.UserInfoService;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

/**
 * 选取人员例如【相关人员】后返回json  在解析赋值给明细
 */
public class RelationReceiver extends BroadcastReceiver {
	private EditText et;
	private UserInfoService uInfoService;
	private int displayType;
	private UserService uService;
	private User user = null;
	private String fatherNameStr;
	private int userId = 0;
	private int itemNumber;
	private App app;
	private String[] dataCollect;
	private Context mContext;
	/**
	 * The context must be an Activity because both services are built with that cast.
	 */
	public RelationReceiver(Context context,EditText et,int displayType,String fatherNameStr,int itemNumber) {
		super();
		this.displayType = displayType;
		this.et = et;
		this.fatherNameStr = fatherNameStr;
		this.itemNumber =itemNumber;
		uInfoService = new UserInfoService((Activity) context);
		uService = new UserService((Activity) context);
		this.app = (App) context.getApplicationContext();
		// Holds the array that is current at construction; writes go to that array object.
		this.dataCollect =app.dataCollect;
		mContext =context;
	}
	@Override
	public void onReceive(Context con, Intent intent) {
		String nameStr =intent.getStringExtra("nameStr");
		String id = intent.getStringExtra("userId");
		// An empty or missing id means nobody was chosen; a non-numeric id throws
		// NumberFormatException.
		if (id == null || id.length() == 0)
			return;// 未选人
		userId = Integer.parseInt(id);
		String userStr = intent.getExtras().getString("user");
		Utils.showLog("doc", "接收类：userStr:"+userStr);
		Utils.showLog("doc", "displayType:"+displayType+"===nameStr:"+nameStr+"====fatherNameStr:"+fatherNameStr);
		// Broadcasts are shared by every RelationReceiver, so fatherNameStr picks out the field
		// this one depends on.
		if(fatherNameStr.equals(nameStr)){
			user = JSON.parseObject(userStr, User.class);
			//设置控件显示的内容
			setView();
		}
	}
	private void setView() {
		// Defaults are "" and 0, so a displayType matched by no branch clears the field's text.
		String objName = "";
		int objId = 0;
		if(displayType == 433){//433所属部门
			objName = user.getDepartmentName();
			objId = user.getDepartmentId();
		}
		if(displayType ==432){//432所属单位
			objName = user.getUnitName();
			objId = user.getUnitId();
		}
		if(displayType ==434){//职务
			objName = user.getRankName();
			objId = user.getRankId();
		}
		if(displayType ==435){//岗位
			objName = user.getJobName();
			objId = user.getJobId();
		}
		if(displayType ==436){//岗位/部门
			// Combines department and job with "*", e.g. department "A" and job "B" show "A*B";
			// only the job id is stored.
			objName = user.getDepartmentName()+"*"+user.getJobName();
			objId = user.getJobId();
		}
		if( displayType ==442){//民族
			Utils.showLog("wf","----民族2222222："+UserInfo.userNation);
			// Nation, degree and party (442–444) come from the static UserInfo fields, not from
			// the parsed user.
			objName = UserInfo.userNation;
			objId = UserInfo.userNationId;
		}
		if(displayType ==443){//文化程度
			objName = UserInfo.userDegree;
			objId = UserInfo.userDegreeId;
		}
		if(displayType ==444){//党派
			objName = UserInfo.userParty;
			objId = UserInfo.userPartyId;
		}
		if(displayType ==437){//账号
			objName = user.getUserAccount();
		}
		if(displayType == 438){//编号
			objName = user.getUserNumber()+"";
		}
		if(displayType == 439){//电话
			if(user == null){
				return;
			}
			// An empty phone falls back to the telephone field.
			if(!"".equals(user.getPhone())){
				objName = user.getPhone();
			}else{
				objName = user.getTelephone();
			}
		}
		if(displayType == 440){//邮箱
			if(user == null){
				return;
			}
			objName = user.getMail();
		}
		if(displayType == 411){//日期
			if(user == null){
				return;
			}
			objName = user.getEmployDate();
		}
		if(displayType == 445){//签章
			// The signature text is UserInfo.userName, regardless of the parsed user.
			objName = UserInfo.userName;
		}
		et.setText(objName);
		// Selection types store name and id each with a trailing comma, e.g. department "A" with
		// id 7 stores "A," and "7,". All other types write the text directly into the slot.
		if(displayType ==432 || displayType ==433 || displayType ==434 || displayType ==435 || displayType ==436 
				|| displayType ==442 || displayType ==443 || displayType ==444 ){
			FlowUtil.dataCollectSelect(app.tmp, itemNumber,(new StringBuilder().append(objName).append(",").toString()),(new StringBuilder().append(objId).append(",").toString()));
		}else{
			dataCollect[itemNumber] = objName;
		}
	}
}
