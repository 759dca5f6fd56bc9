/*
 * Renders a workflow form field as a read-only text box that opens a choice dialog when tapped,
 * and hands the chosen entries to FlowUtil.dataCollectSelect on app.tmp. drawView builds the label
 * and box and clears this item's slot in the shared dataCollect array, which is indexed by the
 * item number. getListData rebuilds the dialog from the item's key/value maps on every tap. Flag 4
 * gives a multi-choice list and any other flag a single-choice list. The box shows the chosen
 * keys, while keys and values go on together as strings.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.Utils;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表框
 */
public class FormItemListBox extends UserFormItemBase {
	private Context context; // 上下文
	private App app; // 应用Application
	private UserFormItem item; //控件
    private int itemNumber; //项Id	
	private View view; //控件的主视图
	private int index=0;
	/**
	 * One "true"/"false" string per option, indexed like the dialog rows and rebuilt on each
	 * multi-choice opening; entries still null count as unchecked.
	 */
	private String[] multipleList;// 多选列表
	/**
	 * Shared between the single-choice row listener and the confirm button, so both dialog
	 * listeners see the same picked map.
	 */
	private List<HashMap> single= new ArrayList<HashMap>();
    private final int SINGLE=1;//单选
	private final int MULTIPLE=2;//多选
	/**
	 * The same array object as app.dataCollect, so writes here are seen by the rest of the form.
	 */
	private String[] dataCollect;//收集数据

	public FormItemListBox(Context context,UserFormItem item) {
		this.context = context;
		this.item=item;
		app=(App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}
	
	@Override
	    public View drawView() {
		 view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_2, null);
		    final TextView tv = (TextView)view.findViewById(R.id.tv);
		    final EditText et = (EditText)view.findViewById(R.id.et);
			tv.setText(item.getName());
			et.setFocusable(false);
			// No focus plus TYPE_NULL keeps the soft keyboard away; the text is only ever set by
			// the dialog's confirm button.
			et.setInputType(InputType.TYPE_NULL);
			et.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
						if(item.getFlag()==4){
							getListData(et,item.getAddDate(),MULTIPLE);
						}else{
							getListData(et,item.getAddDate(),SINGLE);
						}	
				}
			});
			// The slot starts empty, so this field is never marked "null_error" and need not be
			// filled.
			dataCollect[itemNumber] = "";
		return view;
	}
	@Override
	public String getValue() {
		return null;
	}
	
	/**
	 * Builds parallel keys and values arrays from the "key" and "value" entries of each map; keys
	 * label the rows and a row index picks both. A map missing either entry throws
	 * NullPointerException at toString. Returns null on every path.
	 */
	public String getListData(final EditText et,final List<HashMap> addDate,final int type){
		  if(addDate!=null&&!"".equals(addDate)){
			  final String[] keys= new String[addDate.size()];
			  final String[] values= new String[addDate.size()];
			  int i = 0;
			  for (i = 0; i < addDate.size(); i++) {
				  String key= addDate.get(i).get("key").toString();
				  keys[i]= key;
				  String value= addDate.get(i).get("value").toString();
				  values[i]= value;
		 	}
			  AlertDialog.Builder builder = new AlertDialog.Builder(context);
			  builder.setTitle("选择");
				  // The dialog shows index 0 as checked; single is emptied on each opening and
				  // stays empty until the user taps an item.
				  single.clear();
				  if (type==SINGLE) { 
					  //单选	 				 					  				 
					  	builder.setSingleChoiceItems(keys, 0, new DialogInterface.OnClickListener() {												
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("which--"+which);
							index=which;
							// single holds at most one map, replaced on each tap. It is emptied
							// when the dialog opens, so confirming without a tap uses the
							// first item.
							if(single.size()>0){
								single.removeAll(single);
							}		
							HashMap map= new HashMap();  //map
							map.put("key", keys[which]);
							map.put("value", values[which]);
							single.add(map);	
						}
				});
			 } 
			  if (type==MULTIPLE) { 
				  //多选				  
				    multipleList= new String[addDate.size()];				   
				    // All boxes start unchecked, matching multipleList entries that are still
				    // null.
				    boolean[] state= new boolean[addDate.size()];
				    for (i = 0; i < state.length; i++) {
				    	state[i]=false;
					}				  			  				   							
					builder.setMultiChoiceItems(keys, state, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,boolean isChecked) {							
								// Stored as text so the confirm handler can compare against
								// "true".
								multipleList[which] = isChecked + "";								
						}						 					 						 
					});				
			  }	    
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {		
							      Utils.showLog("wf","type:"+type);
								  if (type==SINGLE) {									  
									    // The slot is emptied and the choice travels through
									    // dataCollectSelect instead.
									    dataCollect[itemNumber]="";
									    if (single.isEmpty() && keys.length > 0) {
									    	// 未点击选项时使用默认选中的第一项
									    	HashMap defaultMap = new HashMap();
									    	defaultMap.put("key", keys[0]);
									    	defaultMap.put("value", values[0]);
									    	single.add(defaultMap);
									    }
									    // Only reached when the item has no options.
									    if (single.isEmpty()) {
									    	dialog.dismiss();
									    	return;
									    }
										HashMap map=single.get(0);  
										String key=map.get("key")+"";
										String value=map.get("value")+"";
										Utils.showLog("wf","单选:key:"+key);
										Utils.showLog("wf","单选:value:"+value);
										et.setText(key);
										FlowUtil.dataCollectSelect(app.tmp, item.getNumber(), key, value);																					
								} 
								  if (type==MULTIPLE) {									
										  StringBuffer keyBuffer = new StringBuffer();
										  StringBuffer valueBuffer = new StringBuffer();
												// Collects checked rows in list order, each followed
												// by a comma; e.g. ticking rows 2 and 0 of A, B, C
												// gives keyKey "A,C," and valueKey with the matching
												// values.
												for (int i = 0; i < multipleList.length; i++) {
													if ("true".equals(multipleList[i])) {
														keyBuffer.append(keys[i]).append(",");
														valueBuffer.append(values[i]).append(",");
													}
												}											
										    final String valueKey=valueBuffer.toString();//value 逗号显示
										    final String keyKey=keyBuffer.toString();  //key  逗号显示
										    final  String key =FlowUtil.removeLastCharacter(",", keyBuffer.toString());  //key 无逗号显示
										    et.setText(key);
										    dataCollect[itemNumber] = "";
										    // Both strings keep their trailing comma here; with
										    // nothing ticked they are empty.
										    FlowUtil.dataCollectSelect(app.tmp, item.getNumber(), keyKey, valueKey);
								  }
								 dialog.dismiss();																
							}
						}); //end 设置按钮
		    builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
		    });// end 设置
		    AlertDialog dialog = builder.create();
			dialog.show();
	  }else{
	       // Null item data only logs; no dialog opens.
	       Log.v("错误提示--FormItemSelectList", "数据为空");
         }// end 获取数据后		  
        return null; 
    }
}
