/*
 * Pairs a form id with its list of FormItem entries. Fields are public, and the list is stored by
 * reference, not copied, so outside changes show through.
 */
package com.selritia.oa.client.datamodel.workflow;

import java.util.List;

public class Form {
	public int formId;
	public List<FormItem> items;
	
	public int listCount;
	
	public Form(){}
	
	public Form(int formId,List<FormItem> items){
		this.formId = formId;
		this.items = items;
	}

	public int getFormId() {
		return formId;
	}

	public List<FormItem> getItems() {
		return items;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public void setItems(List<FormItem> items) {
		this.items = items;
	}
	
}
