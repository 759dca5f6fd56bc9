/*
 * Holds the request parameters shared by the list and detail commands: a long id, two int ids,
 * page size and page number. Subclasses write whichever of these their command needs in
 * toByteArray, so they must be set before the packet is built. Any field left unset is sent as 0.
 */
package com.selritia.oa.client.command;

/**
 * 数据请求命令基类: 记录编号与分页参数
 */
public class DataCommand extends BaseCommand {

	private long id;
	private int idInt;
	private int idInt2;
	private int pageSize;
	private int pageNum;

	public DataCommand() {
	}

	/**
	 * Wraps a received reply. The id and paging fields start at zero and are not taken from the
	 * reply.
	 */
	public DataCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIdInt() {
		return idInt;
	}

	public void setIdInt(int idInt) {
		this.idInt = idInt;
	}

	public int getIdInt2() {
		return idInt2;
	}

	public void setIdInt2(int idInt2) {
		this.idInt2 = idInt2;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
