/*
 * Models one protocol packet: a 12-byte header (total length, command code, command type) followed
 * by a body. Requests are built by setting the fields and calling toByteArray, which subclasses
 * override so they can fill the body first. Replies are parsed by the byte-array constructor and
 * then wrapped by a subclass copy constructor, whose reply readers read that body. The session
 * code is static, so every instance writes the same code through getStockCodeByte.
 */
package com.selritia.oa.client.command;

import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;
import com.selritia.oa.client.util.io.TypeUtils;

/**
 * 命令包基类
 * 包格式: int 总长度(含自身), int 命令码, int 命令类型(1 请求, 2 应答), 包体
 */
public class BaseCommand {

	/** 登录后服务器分配的会话编码(全局共用) */
	private static String stateCode = "";

	private int command;
	/**
	 * Defaults to 1, so a new command is a request unless it is changed.
	 */
	private int commandType = 1;
	private byte[] body;

	public BaseCommand() {
	}

	/**
	 * 复制构造
	 * @param baseCommand 可为null
	 */
	public BaseCommand(BaseCommand baseCommand) {
		if (baseCommand != null) {
			this.command = baseCommand.command;
			this.commandType = baseCommand.commandType;
			// The body array is shared, not copied, so byte changes show in both objects.
			this.body = baseCommand.body;
		}
	}

	/**
	 * 由完整的数据包构造
	 * @param data 含4字节长度的数据包
	 */
	public BaseCommand(byte[] data) {
		StreamReader reader = new StreamReader(data);
		// Skips the length int and takes the body size from the array instead, so data must hold
		// exactly one packet of at least 12 bytes.
		reader.skip(4);
		this.command = reader.readInt();
		this.commandType = reader.readInt();
		this.body = new byte[data.length - 12];
		System.arraycopy(data, 12, this.body, 0, this.body.length);
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * 应答结果状态(包体的第一个int): 1 成功
	 */
	public int getResultState() {
		// A missing body, or one shorter than a full int, gives -1, so it never reads as success.
		if (body == null || body.length < 4)
			return -1;
		return new StreamReader(body).readInt();
	}

	/**
	 * 对 command 的应答包体, 已跳过结果状态; 不是该命令的应答时为 null
	 */
	protected StreamReader reply(int command) {
		// The result state is only skipped here, never compared; callers that need success check
		// getResultState themselves.
		if (getCommand() != command || getCommandType() != 2 || getBody() == null)
			return null;
		StreamReader stream = new StreamReader(getBody());
		stream.skip(4);
		return stream;
	}

	public int getResponeCode() {
		return getResultState();
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String code) {
		// Null is kept as "", so the session block is built from an empty string rather than from
		// null.
		stateCode = code == null ? "" : code;
	}

	/**
	 * 会话编码块: int 长度 + 编码, 以0补足80字节
	 */
	public byte[] getStockCodeByte() {
		byte[] code = TypeUtils.string2byte(stateCode);
		// The block is at least 80 bytes and grows for longer codes. For example, a 10-byte code
		// gives 80 bytes: the length at 0-3, the code at 4-13, and Java's default zeros at 14-79.
		// A 90-byte code gives a 94-byte block.
		byte[] block = new byte[Math.max(80, code.length + 4)];
		System.arraycopy(TypeUtils.int2byte(code.length), 0, block, 0, 4);
		System.arraycopy(code, 0, block, 4, code.length);
		return block;
	}

	public byte[] toByteArray() {
		byte[] data = body == null ? new byte[0] : body;
		StreamWriter writer = new StreamWriter();
		// The length counts the 12-byte header itself, so an 84-byte body gives 96.
		writer.writeInt(12 + data.length);
		writer.writeInt(command);
		writer.writeInt(commandType);
		writer.write(data);
		return writer.toByteArray();
	}
}
