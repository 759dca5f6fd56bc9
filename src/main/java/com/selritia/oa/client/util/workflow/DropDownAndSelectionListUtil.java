/*
 * Builds form choice widgets from lists of maps keyed "text" and "value" and records what the user
 * picks. RowColProduct returns an inline radio group (type 1) or a grid of checkboxes (type 2),
 * and its listeners write into dataCollect at the index parsed from the owning view's String tag.
 * getListData instead opens a dialog and writes the picked text into an EditText. The one-argument
 * constructor fills dataCollect, which RowColProduct's listeners need; the four-argument one fills
 * context and single, which getListData needs. multipleButton and multipleList are rebuilt on each
 * call and shared with that call's listeners.
 */
package com.selritia.oa.client.util.workflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selritia.oa.client.activity.R;

import java.util.HashMap;
import java.util.List;

public class DropDownAndSelectionListUtil {

	public String[] dataCollect;

	public String[] multipleList;

	// 多选变量
	public String[] multipleButton;

	// 单选变量
	public List single;

	public Context context;

	public int index;
	
	public DropDownAndSelectionListUtil(String[] dataCollect){		
		this.dataCollect = dataCollect;
	}

	public DropDownAndSelectionListUtil(Context context, int index,
			List single, String[] tempArray) {		
		this.context = context;
		this.single = single;
		this.index = index;
		this.multipleList = tempArray;
	}
	
	/**
	 * 下拉列表 另类的表格 (多列多行)
	 * 
	 */
	public View RowColProduct(final View view, Context context, final int type,
			int cols, final List<HashMap> addDate) {		
		// Rows only matter for the checkbox grid: 7 items in 3 columns gives ceil(2.33) = 3 rows,
		// the last holding one box. The padding below scales with screen density, so density 2.0
		// gives 15 * 2.5 = 37 px.
		int rows = (int) Math.ceil((float) addDate.size() / cols);			
		// 单个CheckBox  padding
		int singleWidth = (int) (15 * (context.getResources()
				.getDisplayMetrics().density + 0.5f));

		// 整个表格的容器
		LinearLayout Alltable = null;

		// 单选
		if (type == 1) {
			// Buttons are added straight to this group, which is returned as the container, so
			// selecting one clears the others.
			RadioGroup rowTable = new RadioGroup(context);
			Alltable = rowTable;
			rowTable.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {	
					// checkedId equals the item's position in addDate because each button's id is
					// set to its loop index below.
					System.out.println("---checkedId--" + checkedId + "--" + addDate.get(checkedId).toString());
					String getData = addDate.get(checkedId).get("text").toString();
					dataCollect[Integer.parseInt((String) view.getTag())] = getData;
					
					// This second write replaces the text stored just above, so the slot at the
					// tag's index ends holding the item's value; the tag must be a numeric String
					// or the parse throws.
					String getValue = addDate.get(checkedId).get("value").toString();					
					dataCollect[Integer.parseInt((String) view.getTag())] = getValue;					
				}
			});
			// 设置单选对象的容器方向
			if (addDate.size() >= 5) {
				// 竖向排列
				rowTable.setOrientation(1);
			} else {
				// 横向排列
				rowTable.setOrientation(0);
			}

			// 填充单选对象
			for (int i = 0; i < addDate.size(); i++) {
				RadioButton rb = new RadioButton(context);
				// The id doubles as the index into addDate that the group listener reads.
				rb.setId(i);
				rb.setText(addDate.get(i).get("text").toString());
				rb.setTextColor(Color.RED);
				rb.setButtonDrawable( R.drawable.unit_dep_checkbox );
				rb.setPadding(singleWidth, 0, 20, 0);
				rowTable.addView(rb);				
			}
		}

		// 多选
		if (type == 2) {		
			// One slot per item, each null until its box is first clicked; null and "false" both
			// count as unchecked.
			multipleButton = new String[addDate.size()];
			LinearLayout table = new LinearLayout(context);
			Alltable = table;
			table.setOrientation(1);// 垂直
			// j is declared outside the row loop so each row resumes from the item where the
			// previous row stopped.
			int j = 0;
			for (int i = 1; i <= rows; i++) {
				LinearLayout rowTable = new LinearLayout(context);
				rowTable.setId(i - 1); 
				for (; j < addDate.size(); j++) {
					CheckBox cb = new CheckBox(context);
					cb.setId(j);
					cb.setText(addDate.get(j).get("text").toString());
					cb.setTextColor(Color.RED);
					cb.setPadding(singleWidth, 0, 20, 0);					
					cb.setButtonDrawable( R.drawable.unit_dep_checkbox );
					
					cb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cb.isChecked()) {
								System.out.println("v.getId()--" + v.getId());
								multipleButton[v.getId()] = "true";
							}else {
								multipleButton[v.getId()] = "false";
							}
							
							// The whole value string is rebuilt from every slot on each click,
							// joined with ':', e.g. values a and c checked give "a:c:".
							StringBuffer getMultiData = new StringBuffer();
							for (int i = 0; i < multipleButton.length; i++) {
								if( "true".equals(multipleButton[i])){	//如果为true
									getMultiData.append( addDate.get(i).get("value") +":" );
								}						
							}						
							System.out.println("当前多选为---------------\n");
							
							// Drops the trailing ':' ("a:c:" becomes "a:c"); with nothing checked
							// the length is 0, the index is clamped to 0 and an empty string is
							// stored.
							int getlastIndex = getMultiData.toString().length()-1;
							if( getlastIndex <0 ){	//负值时 = 0
								getlastIndex = 0;
							}
							String getData = (String) getMultiData.toString().subSequence(0, getlastIndex);
							dataCollect[Integer.parseInt((String) view.getTag())] = getData;
						}
					});

					rowTable.addView(cb);
					// 加满一行后,j 变成下一行的起始数 另起一行
					if ((j + 1) % cols == 0) {
						// break skips the loop's own j++, so j is advanced here; with 3 columns
						// the first row takes 0..2 and the next row starts at 3.
						j = j + 1;
						break;
					}
				}
				table.addView(rowTable);
			}
		}
		
		// Null when type is neither 1 nor 2.
		return Alltable;
	}

	/**
	 * 设置下拉提示的具体内容
	 * 
	 * @param et
	 *            绑定下拉列表的对象 addDate ：要提示的内容 flag : 类型 1.单选 2.多选
	 * 
	 */
	public String getListData(final EditText et, final List<HashMap> addDate,
	final int flag) {

		// 填充内容 （显示为文本 + 保存的值）
		final String[] text = new String[addDate.size()];
		// text and value stay aligned by index, so a dialog row position selects both.
		final String[] value = new String[addDate.size()];
		
		for (int i = 0; i < addDate.size(); i++) {
			text[i] = addDate.get(i).get("text").toString();	//列表要显示的文本
			value[i] = addDate.get(i).get("value").toString();	//要保存的值
		}		

		// 选择
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择");

		// 单选
		if (flag == 1) {
			// Row 0 is shown as preselected, so single starts holding 0; a tapped row replaces it.
			single.clear();
			single.add(0);
			builder.setSingleChoiceItems(text, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.out.println("which--" + which);
							// index keeps the last tapped row for the caller; single carries the
							// choice that the OK button reads.
							index = which;							
							if(single.size()>0){
								// removeAll(single) empties the list, so it holds only the latest
								// row.
								single.removeAll(single);
							}
							single.add(which);
						}
					});
		}

		// 多选
		if (flag == 2) {
			// Rebuilt per dialog; a slot stays null until its row is toggled, which the OK handler
			// treats as unchecked.
			multipleList = new String[addDate.size()];
			// Every row starts unchecked.
			boolean[] b = new boolean[addDate.size()];
			for (int i = 0; i < b.length; i++) {
				b[i] = false;
			}

			builder.setMultiChoiceItems(text, b,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							System.out.println("which--" + which + "----isChecked--"+ isChecked);
							multipleList[which] = isChecked + "";							
						}
					});
		}		

		// 单选 多选 确定后统一帮定值
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 单选
				if (flag == 1) {
					// single holds one Integer position, turned into text and parsed back to index
					// the arrays.
					String getTrueChoice = single.get(0).toString();
					System.out.println("当前单选为--" + getTrueChoice +"--"+ text[Integer.parseInt(getTrueChoice)] + "---"+ value[Integer.parseInt(getTrueChoice)]);
					et.setText(text[Integer.parseInt( getTrueChoice )]);
				}

				// 多选
				if (flag == 2) {
					StringBuffer TrueText = new StringBuffer();
					StringBuffer TrueValue = new StringBuffer();
					
					for (int i = 0; i < multipleList.length; i++) {
						if( "true".equals(multipleList[i])){	//如果为true
							TrueText.append( text[i] + "," );
							// Entries take the form "position:value,", e.g. "2:x,"; this string is
							// only logged.
							TrueValue.append(i+":"+value[i]+",");
						}						
					}					
					// The shown text keeps a trailing comma, e.g. "A,C,".
					et.setText(TrueText.toString());
					String setAllValue = TrueValue.toString();
					System.out.println("当前多选为------"+ setAllValue );					
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();		
		// The dialog is asynchronous, so the choice reaches the caller only through the EditText
		// and the shared fields; the return is always null.
		return null;
	}
}
