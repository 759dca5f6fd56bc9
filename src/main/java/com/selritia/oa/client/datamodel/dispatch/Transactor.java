/*
 * Holds the next-step handler choices for an incoming document: a list of handler maps, which has
 * no setter and is filled through getLastTransactors, and the applicant's id and name, which
 * default to 0 and "".
 */
package com.selritia.oa.client.datamodel.dispatch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收文下一步办理人: 当前环节办理人(键 transactorId、transactorName)与申请人
 */
public class Transactor {

	private ArrayList<HashMap<String, Object>> lastTransactors = new ArrayList<HashMap<String, Object>>();
	private int applyUserId;
	private String applyUserName = "";

	public ArrayList<HashMap<String, Object>> getLastTransactors() {
		return lastTransactors;
	}

	public int getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(int applyUserId) {
		this.applyUserId = applyUserId;
	}

	public String getApplyUserName() {
		return applyUserName;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}
}
