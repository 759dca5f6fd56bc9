/*
 * Draws the item's key/value options as radio buttons or check boxes inside a horizontal scroll
 * view and reports each change through FlowUtil.dataCollectSelect on app.tmp. drawView picks check
 * boxes when the flag is 4 or there is only one option, radio buttons otherwise, and marks the
 * field required when the minimum value is at least 1. rowColProduct builds the controls and their
 * listeners, which write this item's slot in the shared dataCollect array. Each control's view id
 * is its list index, and the listeners rely on that to find the matching map.
 */
package com.selritia.oa.client.datamodel.userworkflow.element;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selritia.oa.client.activity.R;
import com.selritia.oa.client.config.App;
import com.selritia.oa.client.datamodel.userworkflow.UserFormItem;
import com.selritia.oa.client.util.workflow.DropDownAndSelectionListUtil;
import com.selritia.oa.client.util.workflow.FlowUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 选择按钮
 */
public class FormItemSelectButton extends UserFormItemBase {
	private Context context; // 上下文
	private App app; // 应用Application
	private UserFormItem item; //控件
    private int itemNumber = 0 ; //项Id
	private View view; //控件的主视图
    private final int SINGLE=1;//单选
	private final int MULTIPLE=2;//多选
	private String[] dataCollect;//收集数据
	private DropDownAndSelectionListUtil dataSelectUtil;  
	public String[] multipleList; // 多选列表
	public List  single;
	/**
	 * One "true"/"false" per check box, indexed by view id; null entries count as unticked.
	 */
	public String[] multipleButton; 
	int  index ;
	
	public FormItemSelectButton(Context context,UserFormItem item) {
		this.context = context;
		this.item=item;
		app=(App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}
	
	@Override
	public View drawView() {
		    view = LayoutInflater.from(context).inflate(R.layout.formitem_selectbutton, null);
		    LinearLayout layout=(LinearLayout) view.findViewById(R.id.linear);
		    TextView required=(TextView) view.findViewById(R.id.tv_required);  
		    TextView tv=(TextView) view.findViewById(R.id.tv);
		    tv.setText(item.getName());
		    List<HashMap> list=item.getAddDate();
		    // Throws NumberFormatException if the minimum is not a number; 1 or more makes the
		    // field required.
		    long number=Long.parseLong(item.getMinValue());
		    Long.parseLong(item.getMaxValue());
		    View view_new=null;
		    if(item.getFlag()==4){
		    	view_new=rowColProduct(view,context,MULTIPLE,list);
		    }else{ 
		    	// With one option a check box is used, which unlike a lone radio button can be
		    	// cleared again.
		    	if(list.size()==1){
		    		view_new=rowColProduct(view,context,MULTIPLE,list);
		    	}else{
			    	view_new=rowColProduct(view,context,SINGLE,list); //默认单选
			    	} 
		         }
		    		    
		    // Only the listeners write the slot later, so this first value stands until the user
		    // taps.
		    if(number>=1){
		    	required.setVisibility(View.VISIBLE);
				dataCollect[itemNumber]="null_error";
		    }else{
		    	dataCollect[itemNumber]="";
		    }
		    if(view_new!=null){
		    	 layout.addView(view_new);
		    }
		     return view;
	}
	
	
	
	@Override
	public String getValue() {
		return null;
	}
	
	public View rowColProduct(View view,Context context,int type,final List<HashMap> addDate)
	{
		// Null data logs and returns null, and drawView then adds nothing to the layout.
		if(addDate!=null&&!"".equals(addDate)){
			HorizontalScrollView scrollView = new HorizontalScrollView(context);   
	        scrollView.setVerticalScrollBarEnabled(true);   
	        scrollView.setHorizontalScrollBarEnabled(true);    
            // Scales 20 dp by density and rounds, e.g. density 2.0 gives 40 px of left
            // padding.
            final int padding = (int) (20.0 * context.getResources().getDisplayMetrics().density + 0.5);
	        // 1 is SINGLE, 2 is MULTIPLE.
	        if(type==1){
			     RadioGroup radioGroup = new RadioGroup(context);
			     radioGroup.setOrientation(RadioGroup.HORIZONTAL);  // 设置单选button,在一行显示,默认是竖排的
			     radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {					
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
								
							   // The slot is emptied; the selection itself is carried by
							   // dataCollectSelect.
							   dataCollect[itemNumber]="";
							   // checkedId equals the list index because ids are set to i below;
							   // e.g. tapping the third button reads addDate.get(2). Key and value
							   // each get a trailing comma.
							   final String key=addDate.get(checkedId).get("key").toString()+",";
							   final String value=addDate.get(checkedId).get("value").toString()+",";
							   FlowUtil.dataCollectSelect(app.tmp, itemNumber, key, value);
							   System.out.println("value----"+value);
						}
					});
			       for (int i=0;i<addDate.size(); i++) {
					   RadioButton button = new RadioButton(context);
					   // Ids 0 to n-1 match list positions, which the group listener above depends
					   // on.
					   button.setId(i);
					   button.setText(addDate.get(i).get("key").toString());  
					   button.setTextColor(Color.parseColor("#706F6E"));
					   button.setButtonDrawable(R.drawable.unit_dep_checkbox);// 设置单选按钮图标;
					   button.setPadding(padding,0, 20, 0);
					   radioGroup.addView(button);
					   }
			       scrollView.addView(radioGroup);
			      return scrollView;						
		}if (type==2) {
			 // Rebuilt on each call, all null until a box is tapped.
			 multipleButton= new String[addDate.size()];
	         LinearLayout linearLayout=new LinearLayout(context);
			for (int i = 0; i < addDate.size(); i++) {
				final CheckBox checkBox=new CheckBox(context);
				checkBox.setId(i);
				checkBox.setText(addDate.get(i).get("key").toString());
				checkBox.setTextColor(Color.parseColor("#706F6E"));
				checkBox.setPadding(padding, 0, 20, 0);
				checkBox.setButtonDrawable(R.drawable.unit_dep_checkbox);
				checkBox.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(checkBox.isChecked()){
							multipleButton[v.getId()]="true";
						}else{
							multipleButton[v.getId()]="false";
						}
						StringBuffer keyBuffer = new StringBuffer();
				    	StringBuffer valueBuffer = new StringBuffer();
						// Rebuilds the whole selection on every tap in list order; e.g. ticking
						// options 0 and 2 gives "k0,k2," and "v0,v2,".
						for (int i = 0; i < multipleButton.length; i++) {
							if ("true".equals(multipleButton[i])) {
										keyBuffer.append(addDate.get(i).get("key")).append(",");
											valueBuffer.append(addDate.get(i).get("value")).append(",");
											}
								 }	 
					    // "null_error" only when nothing is ticked and the minimum is 1 or more;
					    // any tick empties the slot.
					    dataCollect[itemNumber]=(keyBuffer.length()==0&&Long.parseLong(item.getMinValue())>=1)?"null_error":"";
					    String keyKey=keyBuffer.toString();
					    String key=valueBuffer.toString();
					    // keyKey holds the keys and key holds the values, both ending in a comma.
					    FlowUtil.dataCollectSelect(app.tmp, itemNumber, keyKey, key);
					    
							 
					}							
					});
				 linearLayout.addView(checkBox);
				}
			scrollView.addView(linearLayout);
		      return scrollView;						
		}
		
	  }else{
       Log.v("错误提示--FormItemSelectButton--98", "数据为空");
         }		
		
		return null;
		
	
	   }
	}
