/*
 * Holds one user's profile: identity, contact details, dates, image paths, and the ids and names
 * of the user's unit, department, job and rank. Every field has a plain getter and setter, and no
 * field is computed from another.
 */
package com.selritia.oa.client.datamodel.user;

/**
 * 用户(fastjson bean)
 */
public class User {

	/**
	 * Int ids here start at 0 until set.
	 */
	private int userId;
	private String userName;
	private String userAccount;
	private String sex;
	/**
	 * phoneHide, telephone and phone are three separate strings; nothing derives one from another.
	 */
	private String phoneHide;
	private String telephone;
	private String phone;
	private String mail;
	private String userNumber;
	/**
	 * The employment date is kept as text, not parsed.
	 */
	private String employDate;
	/**
	 * photoPath and iconPath are two separate strings, each null until set.
	 */
	private String photoPath;
	private String iconPath;
	/**
	 * Each id/name pair is set separately and can drift apart; for example setDepartmentId(5)
	 * leaves departmentName unchanged.
	 */
	private int unitId;
	private String unitName;
	private int departmentId;
	private String departmentName;
	private int jobId;
	private String jobName;
	private int rankId;
	private String rankName;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhoneHide() {
		return phoneHide;
	}

	public void setPhoneHide(String phoneHide) {
		this.phoneHide = phoneHide;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getEmployDate() {
		return employDate;
	}

	public void setEmployDate(String employDate) {
		this.employDate = employDate;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public int getRankId() {
		return rankId;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}

	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}
}
