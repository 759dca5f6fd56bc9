/*
 * Builds requests and reads replies for two shared commands: asking the server for the file upload
 * path, and uploading a file. A caller sets the command code, the file fields and the list, then
 * calls toByteArray, which writes the body and leaves the framing to BaseCommand. On a reply,
 * getFileUploadPath or fileUpload reads the string that follows the first four body bytes.
 */
package com.selritia.oa.client.command.system;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.util.List;
import java.util.Map;

/**
 * 公共信息通用类
 */
public class CommonCommand extends BaseCommand {

	/**
	 * 获取文件上传路径
	 */
	public static final int CMD_GET_FILE_UPLOAD_PATH = 252;

	/**
	 * 文件上传
	 */
	public static final int CMD_FILE_UPLOAD = 253;

	/**
	 * 通用命令
	 */
	public CommonCommand() {

	}

	public CommonCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	private String fileName; // 文件名
	private String filePath; // 文件路径
	private int fileType; // 文件类型

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileUploadPath() {
		String fileUploadPath = "";
		// Returns the empty string, not null, when the reply is for another command, is not
		// command type 2, or has no body.
		if (getCommand() != CMD_GET_FILE_UPLOAD_PATH
				|| getCommandType() != 2 || getBody() == null)
			return fileUploadPath;
		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);
		fileUploadPath = streamReader.readString();
		return fileUploadPath;
	}

	public String fileUpload() {
		String fileUploadPath = "";
		// Same layout as getFileUploadPath; only the accepted command code differs.
		if (getCommand() != CMD_FILE_UPLOAD
				|| getCommandType() != 2 || getBody() == null)
			return fileUploadPath;
		StreamReader streamReader = new StreamReader(getBody());
		streamReader.skip(4);
		fileUploadPath = streamReader.readString();
		return fileUploadPath;
	}

	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());

			if (getCommand() == CMD_FILE_UPLOAD) {
				stream.writeInt(getFileType());
				// File name and content are written only for a non-empty path; a null path throws
				// here, and the catch below turns that into a null result.
				if (!getFilePath().equals("")) {
					stream.writeString(getFileName());
					stream.writeFile(getFilePath());
				}
				// The extra fields depend on the file type: 22101 expects a Long then any value,
				// and 22201 expects a value, two Integers and a value; other types add nothing.
				// Values written with + "" are sent in their string form.
				List<Object> list = getList();
				if(getFileType() == 22101){
					stream.writeLong((Long)list.get(0));
					stream.writeString(list.get(1)+"");
				}
				if(getFileType() == 22201){
					stream.writeString(list.get(0)+"");
					stream.writeInt(((Integer)(list.get(1))).intValue());
					stream.writeInt(((Integer)(list.get(2))).intValue());
					stream.writeString(list.get(3)+"");
				}
			}

			super.setBody(stream.toByteArray());

			return super.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private List<Map<String, Object>> itemInfo;
	
	public List<Map<String, Object>> getItemInfo() {
		return itemInfo;
	}

	public void setItemInfo(List<Map<String, Object>> itemInfo) {
		this.itemInfo = itemInfo;
	}
	
	private String listValue = "";
	
	public String getListValue() {
		return listValue;
	}

	public void setListValue(String listValue) {
		this.listValue = listValue;
	}
	
	List<Object> list ;
	
	public List<Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
		this.list = list;
	}
	

}
