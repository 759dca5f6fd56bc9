/*
 * Listens for selection broadcasts on behalf of one form field. It puts the chosen name into the
 * EditText and records the result both in the field's dataCollect slot and in app.tmp through
 * FlowUtil.dataCollectSelect. Upload results (601/602) read saveName/fileSaveName. Other types
 * read objectName/objectId, and a signature (445) instead resets the field. For a 431 selection
 * sent with flag 1, it forwards the trimmed id, user and nameStr to RelationReceiver, then stops
 * reading displayType and flag from later intents.
 */
package com.selritia.oa.client.activity.userworkflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

/**
 * 编辑框动态赋值 接收器
 */
public class Receiver extends BroadcastReceiver {
    private EditText et;
    private int itemNumber;
    private Context context;
    private String[] dataCollect;
    private App app;
    private int displayType = 0;
    private String nameStr;
    private ImageView signetImg;
    private int flag = 0;
    /**
     * Once false, later broadcasts reuse the displayType and flag from the last read intent.
     */
    private boolean isOpen = true;

    public Receiver(Context context,EditText et,String[] dataCollect,String tag,String nameStr) {
        super();
        this.et = et;
        this.context = context;
        this.dataCollect = dataCollect;
        // The tag must parse as an int; it is the index into dataCollect and the number stored in
        // app.tmp.
        this.itemNumber = Integer.parseInt(tag);
        this.nameStr =nameStr;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        app = (App)c.getApplicationContext();
        // Only while isOpen are displayType and flag taken from the intent; both default to 0 when
        // the extra is absent.
        if(isOpen){
        	displayType = intent.getIntExtra("displayType",0);
        	flag = intent.getIntExtra("flag", 0);
        }
        // A zero displayType means nothing to apply, and the log is written only while the
        // receiver is still open.
        if(displayType == 0){
        	if(isOpen){
        		Log.v("错误提示--Receiver", "displayTpye的值为0");
        	}
        }else if(displayType == 601 || displayType == 602){
        	String saveName= intent.getStringExtra("saveName");
        	String fileSaveName= intent.getStringExtra("fileSaveName");
        	String objName = FlowUtil.removeLastCharacter(",", saveName);
        	String objId = FlowUtil.removeLastCharacter(",",fileSaveName);
        	
    		et.setText(objName);
    		//把传递过来的值存放到容器
    		dataCollect[itemNumber] = "";
    		FlowUtil.dataCollectSelect(app.tmp, itemNumber, objName, objId);
    		System.out.println("工作流广播中收到的:displayType--:"+displayType+"  objName--:"+objName+"  id--:"+objId);
        }else{
        	String objName= intent.getStringExtra("objectName");
            String objId= intent.getStringExtra("objectId");
            String name = FlowUtil.removeLastCharacter(",", objName);
            String value = FlowUtil.removeLastCharacter(",", objId);
        	/**赋值控件*/
        	et.setText(name);
        	/**签章清空*/
        	if(displayType == 445){
        		// A signature broadcast clears the text and slot and restores the default signet
        		// image at wrap-content size.
        		et.setText("");
        		dataCollect[itemNumber] = "";
        		et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        		et.setBackgroundResource(R.drawable.signet_default_img);
        	}
    		System.out.println("工作流广播中收到的:displayType--:"+displayType+"  name--:"+name+"  id--:"+value);
    		
    		if(displayType == 402 || displayType == 403 || displayType == 404
    				|| displayType == 405 || displayType == 406){
    			// For macro-expand types (402–406) the slot is set to "" only when a name was
    			// chosen, so an empty selection leaves the previous slot value.
    			if(!"".equals(name)){
    				dataCollect[itemNumber] = "";
    			}
    		}
    		if(displayType == 431){
    			if(!"".equals(name)){
    				dataCollect[itemNumber] = "";
    			}
    		}
    		//把名称和ID存放到容器
    		FlowUtil.dataCollectSelect(app.tmp, itemNumber, objName, objId);
    		
    		/**把选中的人员再次广播给关联的控件*/
    		if(displayType == 431 && flag == 1){
    			String user = intent.getStringExtra("user");
    			Utils.showLog("doc", "Receiver: user"+user);
    			Intent intent_relationReceiver = new Intent();
        		intent_relationReceiver.setAction("RelationReceiver");
        		intent_relationReceiver.setPackage(context.getPackageName());
        		intent_relationReceiver.putExtra("nameStr", nameStr);
        		intent_relationReceiver.putExtra("userId", value);
        		intent_relationReceiver.putExtra("user", user);
        		context.sendBroadcast(intent_relationReceiver);
        		isOpen = false;
    		}
        }
    }
}
