/*
 * Requests and parses two shared-parameter commands: the system configuration and the OA reference
 * lists. A request carries only the session block and the flag int. The reply is parsed on a
 * copy-constructed instance, where the seqno bits passed to each getter decide which fields are
 * read and in what order.
 */
package com.selritia.oa.client.command.common;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.datamodel.common.Common;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公用系统配置(254)与 OA 系统公用参数(255)
 */
public class CommonCommand extends BaseCommand {

	public static final int CMD_SYSTEM_CONFIGURATION = 254;
	public static final int CMD_OA_SYSTEM_DATA = 255;

	/** 255 的各类参数: 民族、学历、政治面貌, 依次占结果的第 0、1、2 项 */
	private static final String[][] DATA_KEYS = { { "nationId", "nationName" },
			{ "educationId", "educationName" }, { "partyId", "partyName" } };

	/**
	 * Sent as the request's only parameter after the session block.
	 */
	private int flag;

	public CommonCommand() {
	}

	public CommonCommand(BaseCommand baseCommand) {
		super(baseCommand);
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * 按位取值: 0x01 标志, 0x02 系统启用时间, 0x04 数据周期
	 */
	public Common getSystemConfiguration(int seqno) {
		// Returns null when the reply is not a type-2 reply to 254.
		StreamReader stream = reply(CMD_SYSTEM_CONFIGURATION);
		if (stream == null)
			return null;
		Common common = new Common();
		// Fields are read in a fixed bit order, so seqno must name exactly the fields that are
		// present. For example, 5 reads the flag and then the data cycle, skipping the start time.
		if ((seqno & 0x01) != 0)
			common.setFlag(stream.readInt());
		if ((seqno & 0x02) != 0)
			common.setSystemStartTime(stream.readString());
		if ((seqno & 0x04) != 0)
			common.setDataCycle(stream.readInt());
		return common;
	}

	/**
	 * 按位(1 民族, 2 学历, 4 政治面貌)读取, 结果总有三项, 未请求的为空
	 */
	public List<List<Map<String, Object>>> getOASystemData(int seqno) {
		List<List<Map<String, Object>>> list = new ArrayList<List<Map<String, Object>>>();
		StreamReader stream = reply(CMD_OA_SYSTEM_DATA);
		for (int i = 0; i < DATA_KEYS.length; i++) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			// Bit i selects DATA_KEYS[i]. For example, seqno 6 leaves the nation list empty and
			// fills education and then party. With no matching reply, all three lists stay empty.
			if (stream != null && (seqno & (1 << i)) != 0) {
				int count = stream.readInt();
				for (int j = 0; j < count; j++) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put(DATA_KEYS[i][0], stream.readInt());
					row.put(DATA_KEYS[i][1], stream.readString());
					rows.add(row);
				}
			}
			list.add(rows);
		}
		return list;
	}

	@Override
	public byte[] toByteArray() {
		StreamWriter stream = new StreamWriter();
		stream.write(getStockCodeByte());
		stream.writeInt(flag);
		setBody(stream.toByteArray());
		return super.toByteArray();
	}
}
