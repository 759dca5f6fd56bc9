/*
 * Builds the exit request: both constructors fix the command code at 1003, and toByteArray sends a
 * body made only of the stock code bytes.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.util.io.StreamWriter;

/**
 * 退出
 */
public class ExitCommand extends BaseCommand {

	/**
	 * 退出
	 */
	public ExitCommand() {
		setCommand(1003);
	}

	public ExitCommand(BaseCommand baseCommand) {
		super(baseCommand);
		setCommand(1003);
	}

	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());

			super.setBody(stream.toByteArray());

			return super.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}
}
