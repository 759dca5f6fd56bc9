/*
 * Static helpers for workflow forms: trimming and splitting strings, mapping status codes to
 * names, keeping "id;..." records in collected-data lists, registering receivers for as long as a
 * view is attached, finishing a tracked set of activities, and packing a decimal into a long whose
 * last digit gives the position of the decimal point.
 */
package com.selritia.oa.client.util.workflow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 流程中的通用方法
 *
 */
public class FlowUtil {

	/**
	 * 去掉末尾的指定字符
	 * @param Character 要去掉的末尾字符
	 * @param str 要截取的字符串
	 * @return 返回去掉末尾字符的字符串
	 */
	public static String removeLastCharacter(String Character, String str){
		// Only one character is cut, so Character is meant to be a single character; a null
		// argument throws, is caught and gives null.
		try {
			if (str.endsWith(Character)) {
				str = str.substring(0, str.length() - 1);
			}
		} catch (Exception e) {
			Log.v("错误提示--FlowUtil", "removeLastComma()报错");
			str = null;
		}
		return str;
	}
	
	/**
	 * 将字符串转成数组
	 * @param sum	多个字符串
	 * @return 要保存的对象转成数组 
	 */
	public static HashMap stringToArray( String sum){
		HashMap hashmap = new HashMap();
		// The input needs at least two comma-separated parts, e.g. "Name,12" gives default "Name"
		// and id "12"; the loop writes the same two keys on every pass.
		String[] temp = sum.split(",");
		for (int i = 0; i < temp.length; i++) {
			hashmap.put("default",  temp[0]);	//文本
			hashmap.put("id",  temp[1]);		//保存ID
		}		
		return hashmap;
	}
	
	
	/**
	 * 根据状态码返回状态名称
	 * @param strFlag	传入的参数
	 * @return	状态名称，无匹配时为 null
	 */
	public static String bitComputing(String strFlag){
		String bitFlag = null;
		// Codes other than "0", "2" and "4" give null; a null code throws.
		if (strFlag.equals("0")){
			bitFlag = "归档";
		} else if (strFlag.equals("2")) {
			bitFlag = "作废";
		} else if (strFlag.equals("4")) {
			bitFlag = "测试";
		}
		return bitFlag;
	}

	/**
	 * 把文件和返回地址放在UNIT_TASK里，提交时放进去,要保证传入的数据唯一
	 * @param tmp_Data  UNIT_TASK
	 * @param num	返回地址
	 * @param fileName 文件名
	 * @param fileId 文件id
	 */
	public static void dataCollectAttachment(ArrayList<String> tmp_Data,int num, String fileName, String fileId) {
		// 上传的数据进行组合，放到集合里
		if (tmp_Data.size() > 1) {
			// With two or more entries the last one is replaced, e.g. ["a","b"] becomes
			// ["a","5;f.txt;9"]; with zero or one entry the record is appended.
			tmp_Data.remove(tmp_Data.size() - 1);
		}
		tmp_Data.add(num+";"+fileName+";"+fileId);
	}
	
	/**
	 * 表单采集信息，重置之前相同的信息(Select)
	 * @param tmp_Data  UNIT_TASK
	 * @param tmp_Name 控件ID
	 * @param areaId 区域ID
	 * @param format 格式
	 */
	public static void dataCollectSelect(ArrayList<String> tmp_Data,int tmp_Name, String areaId,String format) { 
		for (int i = 0; i < tmp_Data.size(); i++) {
			// The key is everything before the first ';', so every entry must contain one.
			String flag = tmp_Data.get(i).substring(0, tmp_Data.get(i).indexOf(";"));
			if( flag.equals(tmp_Name+"") ){
				tmp_Data.remove(i);
			}
		}			
		// The new record always goes at the end, after older ones with the same key are dropped.
		tmp_Data.add(tmp_Name+";"+areaId+";"+format);
	}
	
	//------------------------------------------表单项广播----------------------------------------

	/**
	 * 控件在窗口中时注册接收器, 离开窗口(页面销毁)时注销.
	 */
	public static void registerWhileAttached(View view, final Context context,
			final BroadcastReceiver receiver, final IntentFilter filter) {
		// Registration follows the view's window attachment, so each attach is paired with an
		// unregister on detach.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				context.registerReceiver(receiver, filter);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				context.unregisterReceiver(receiver);
			}
		});
	}

	//------------------------------------------关闭页面----------------------------------------
	
	public static void addActivity(ArrayList List, Activity activity) {
		// Each activity is added at most once.
		if (!List.contains(activity)) {
			List.add(activity);
		}
	}

	/**
	 * Every tracked activity is finished, and the list keeps its entries.
	 */
	public static void deleteActivity(ArrayList List) {
		if (List.size() > 0) {
			for (int i = 0; i < List.size(); i++) {
				((Activity) List.get(i)).finish();
			}
		}
	}
		
	//--------------- 数据 精度处理------------------
	
	/**
	 * 将长整型转成双精度
	 * @param longParam	末位数字为小数点位置的长整数
	 * @return 返回双精度值
	 */
	public static double Long2Double( long longParam ){
		StringBuffer retSb = null;
		try{
			// E.g. 12342: the last digit 2 is the point position, "1234" remains and the result is
			// 12.34.
			retSb = new StringBuffer( longParam + "" );
			String Index = retSb.charAt(retSb.length()-1)+"";
			int index = Integer.parseInt( Index );;
			retSb.delete(retSb.length()-1, retSb.length());
			retSb.insert(index, '.');
		}catch(Exception e){}
		return Double.parseDouble( retSb.toString() );
	}
	
	/**
	 * 双精度转换
	 * @param doubleString
	 * @return 转换后的长整数
	 */
	public static long Double2Long( double doubleString ){
		String minValue = "";		
		try{					 
			// Inverse of Long2Double: 12.34 gives "1234" with the point at 2, i.e. 12342; 5.0
			// keeps one decimal place and gives 501.
			BigDecimal minDecimal = BigDecimal.valueOf(doubleString);
			String minString = (minDecimal.scale() < 1 ? minDecimal.setScale(1) : minDecimal).toPlainString();
			int minIndex =  minString.indexOf('.');  
			if(minIndex==-1){
				minIndex = 0;
			}			
			minValue = minString.replace(".", "")+minIndex;					
		}catch (Exception e) {}
		return Long.parseLong(minValue);
	}
}
