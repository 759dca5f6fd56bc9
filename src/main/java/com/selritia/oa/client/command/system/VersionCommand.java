/*
 * Handles two version commands. Command 1004 sends the stock code and its response yields a
 * Version holding a version code and a download URL. Command 242 sends versionNum and its response
 * yields an info string. Each parser checks the command code, response type 2 and a non-null body,
 * then skips the first 4 bytes of the body before reading.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.command.DataCommand;
import com.selritia.oa.client.datamodel.system.Version;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

/**
 * 版本更新检测命令
 *
 */
public class VersionCommand extends DataCommand {
	/**
	 * 版本更新的命令编码
	 */
	public static final int CMD_VERSION_GET = 1004;
	/**
	 * 获取版本信息
	 */
	public static final int CMD_VERSION_INFO = 242;
	
	/**
	 * 用来接另一端传过来的版本数据
	 */
	private Version item;

	/**
	 * 版本号
	 */
	private int versionNum;

	/**
	 * 版本更新检测的构造函数
	 */
	public VersionCommand() {
	}
	/**
	 * 版本检测的构造函数
	 * @param baseCommand
	 */
	public VersionCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}
	/**
	 * 获取版本号
	 * @return
	 */
	public int getVersionNum() {
		return versionNum;
	}
	/**
	 * 设置版本号
	 * @param versionNum
	 */
	public void setVersionNum(int versionNum) {
		this.versionNum = versionNum;
	}
	
	/**
	 * 获取版本数据
	 * @return
	 */
	public Version getItem() {
		// Falls back to the Version stored by setItem unless this is a 1004 response with a body.
		Version version = this.item;
		if (this.getCommand() == CMD_VERSION_GET &&
				this.getCommandType() == 2 &&
				this.getBody() != null) {
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			// 装载版本更新的数据
			version = this.getItem(streamReader);
		}
		return version;
	}
	/**
	 * 设置版本数据
	 * @param version
	 */
	public void setItem(Version version) {
		this.item = version;
	}
	
	/**
	 * 装载版本数据
	 * @param streamReader 字节流
	 * @return version 返回版本内容
	 */
	private Version getItem(StreamReader streamReader) {
		Version version = null;
		try {
			version = new Version();
			version.setVersionCode(streamReader.readInt());
			version.setDownloadUrl(streamReader.readString());
		}
		catch (Exception e) {
			// Any read failure yields null rather than a partly filled Version.
			version = null;
		}
		return version;
	}
	
	/**
	 * 如果有新版本，要下载新版本就取到这里的版本信息
	 * @return 返回版本信息
	 */
	public String getVersionInfo(){
		// Stays empty unless this is a 242 response with a body.
		String versionInfo = "";
		// 检查命令、类型和数据是否有效
		if (this.getCommand() == CMD_VERSION_INFO && this.getCommandType() == 2 && this.getBody() != null ) {
			// 构造包体字节流
			StreamReader streamReader = new StreamReader(this.getBody());
			streamReader.skip(4);
			// 跳过第一个字符串
			streamReader.readString();
			// The body holds two strings: the first is read only to move past it, and the second
			// is returned.
			versionInfo = streamReader.readString();
		}
		return versionInfo;
	}
	
	/**
	 * 将对象转为字节数组
	 */
	@Override
	public byte[] toByteArray() {
		// 设置返回值
		byte[] message = null;
		try {
			// 将整体指令构造为字节数组
			StreamWriter streamWriter = new StreamWriter();
			// 构造传送数据为版本命令码的字节数组
			int command = this.getCommand();
			// The body depends on the command: the stock code for 1004, the version number for
			// 242, and nothing for any other command.
			if(command == CMD_VERSION_GET){
				streamWriter.write(this.getStockCodeByte());
			}
			if(command == CMD_VERSION_INFO){
				streamWriter.writeInt(this.getVersionNum());
			}
			// 将字节流传入消息体中
			this.setBody(streamWriter.toByteArray());
			// 将消息体数据转换成字节数组
			message = super.toByteArray();
		} catch (Exception ex) {
		}
		// Null if building the body or the message throws.
		return message;
	}
	
}
