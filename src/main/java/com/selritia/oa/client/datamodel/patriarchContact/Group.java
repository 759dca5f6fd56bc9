/*
 * Holds one group as a long id, a name and a parentId long, all starting empty or 0; nothing in
 * the class relates parentId to any other group.
 */
package com.selritia.oa.client.datamodel.patriarchContact;

/**
 * 家长分组(班级)
 */
public class Group {

	private long groupId;
	private String groupName;
	private long parentId;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
