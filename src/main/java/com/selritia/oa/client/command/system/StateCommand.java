/*
 * Builds the request for command 1002. Its body carries the state code as a length-prefixed byte
 * block, padded with zero bytes.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.util.io.StreamWriter;
import com.selritia.oa.client.util.io.TypeUtils;

/**
 * 状态编码字
 *
 */
public class StateCommand extends BaseCommand {

	/**
	 * 构造函数
	 */
	public StateCommand() {
		// 设置命令
		this.setCommand(1002);
	}
	/**
	 * 构造函数、
	 * @param baseCommand
	 */
	public StateCommand(BaseCommand baseCommand) {
		super(baseCommand);
		// 设置命令
		this.setCommand(1002);
	}

	/**
	 * 将对象转为字节数组、
	 */
	@Override
	public byte[] toByteArray() {
		byte[] message = null;
		try {
			byte[] bData = TypeUtils.string2byte(this.getStateCode());
			StreamWriter streamWriter = new StreamWriter();
			streamWriter.writeInt(bData.length);
			streamWriter.write(bData);
			// Pads the body to 80 bytes. A 10-byte state code gives 4 + 10 = 14 bytes, then 66
			// zeros; a body already at 80 bytes or more gets no padding.
			while (streamWriter.length() < 80)
				streamWriter.write((byte) 0);
			this.setBody(streamWriter.toByteArray());
			message = super.toByteArray();
		}
		catch (Exception ex) {
		}
		return message;
	}
}
