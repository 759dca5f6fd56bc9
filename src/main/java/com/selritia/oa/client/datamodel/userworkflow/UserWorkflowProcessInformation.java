package com.selritia.oa.client.datamodel.userworkflow;

import java.util.List;
import java.util.Map;

/**
 * 流程办理信息对象
 */
public class UserWorkflowProcessInformation {
	
	/**
	 * partiesId is a String while applyUserId and transactorId are ints, so the two kinds of id
	 * need conversion to compare.
	 */
	private String partiesId;			//当事人ID
	private String partiesName;			//当事人姓名
	private String title;				//事宜
	private int applyUserId;            //申请人ID
	private String applyUserName;		//申请人名字
	private String state;				//纪录状态
	/**
	 * The time fields are plain strings, stored as given; nothing here parses or checks their
	 * format.
	 */
	private String applayTime;			//申请时间
	private String receiverTime;		//接收时间
	private String transactTime;		//办理时间
	/**
	 * step and stepStr are independent fields; setting one never updates the other.
	 */
	private int step;     				//步骤
	private int transactorId;   		//办理人ID
	private String transactorName;		//办理人姓名
	/**
	 * Unset int fields read as 0, so 0 cannot be told apart from "not set".
	 */
	private int flag;      				//状态标志
	private String returnTime;			//回退时间
	private String returnReason;		//回退原因
	private String flowNumStr;			//流程名称
	private String stepStr;				//步骤
	private int nodeId;                 //节点Id
	private String transactNode;		//办理节点
	/**
	 * Accessors drop the "is" prefix (isAllowChangeTransactor(), setAllowChangeTransactor()), so
	 * code matching JavaBeans property names sees "allowChangeTransactor" and "allowUrge".
	 */
	private boolean isAllowChangeTransactor;     //是否允许更改办理人
	private boolean isAllowUrge;		//是否允许催办
	/**
	 * Package access and null until set; the getter and setter pass the same list reference, so
	 * changes to it by a caller show up in this object.
	 */
	List<Map<String, Object>> returnList;	
	
	
	/**
	 * @return the transactNode
	 */
	public String getTransactNode() {
		return transactNode;
	}
	public boolean isAllowUrge() {
		return isAllowUrge;
	}
	public void setAllowUrge(boolean isAllowUrge) {
		this.isAllowUrge = isAllowUrge;
	}
	public void setTransactNode(String transactNode) {
		this.transactNode = transactNode;
	}
	public String getApplayTime() {
		return applayTime;
	}
	public void setApplayTime(String applayTime) {
		this.applayTime = applayTime;
	}
	public String getReceiverTime() {
		return receiverTime;
	}
	public void setReceiverTime(String receiverTime) {
		this.receiverTime = receiverTime;
	}
	public String getTransactTime() {
		return transactTime;
	}
	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	
	public int getTransactorId() {
		return transactorId;
	}
	public List<Map<String, Object>> getReturnList() {
		return returnList;
	}
	public void setReturnList(List<Map<String, Object>> returnList) {
		this.returnList = returnList;
	}
	public void setTransactorId(int transactorId) {
		this.transactorId = transactorId;
	}
	public String getTransactorName() {
		return transactorName;
	}
	public void setTransactorName(String transactorName) {
		this.transactorName = transactorName;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * @return the returnTime
	 */
	public String getReturnTime() {
		return returnTime;
	}
	
	/**
	 * @param returnTime the returnTime to set
	 */
	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}
	
	/**
	 * @return the returnReason
	 */
	public String getReturnReason() {
		return returnReason;
	}
	
	/**
	 * @param returnReason the returnReason to set
	 */
	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	
	/**
	 * @return the applyUserId
	 */
	public int getApplyUserId() {
		return applyUserId;
	}
	
	/**
	 * @param applyUserId the applyUserId to set
	 */
	public void setApplyUserId(int applyUserId) {
		this.applyUserId = applyUserId;
	}
	
	/**
	 * @return the applyUserName
	 */
	public String getApplyUserName() {
		return applyUserName;
	}
	
	/**
	 * @param applyUserName the applyUserName to set
	 */
	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}
	
	/**
	 * @return the partiesId
	 */
	public String getPartiesId() {
		return partiesId;
	}
	
	/**
	 * @param partiesId the partiesId to set
	 */
	public void setPartiesId(String partiesId) {
		this.partiesId = partiesId;
	}
	
	/**
	 * @return the partiesName
	 */
	public String getPartiesName() {
		return partiesName;
	}
	
	/**
	 * @param partiesName the partiesName to set
	 */
	public void setPartiesName(String partiesName) {
		this.partiesName = partiesName;
	}
	
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * @return the flowNumStr
	 */
	public String getFlowNumStr() {
		return flowNumStr;
	}
	
	
	/**
	 * @param flowNumStr the flowNumStr to set
	 */
	public void setFlowNumStr(String flowNumStr) {
		this.flowNumStr = flowNumStr;
	}
	
	
	/**
	 * @return the stepStr
	 */
	public String getStepStr() {
		return stepStr;
	}
	
	/**
	 * @param stepStr the stepStr to set
	 */
	public void setStepStr(String stepStr) {
		this.stepStr = stepStr;
	}
	
	/**
	 * @return the nodeId
	 */
	public int getNodeId() {
		return nodeId;
	}
	
	/**
	 * @param nodeId the nodeId to set
	 */
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	
	/**
	 * @return the isAllowChangeTransactor
	 */
	public boolean isAllowChangeTransactor() {
		return isAllowChangeTransactor;
	}
	
	/**
	 * @param isAllowChangeTransactor the isAllowChangeTransactor to set
	 */
	public void setAllowChangeTransactor(boolean isAllowChangeTransactor) {
		this.isAllowChangeTransactor = isAllowChangeTransactor;
	}
	
}
