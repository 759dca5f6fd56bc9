/*
 * Builds a request body from a varargs list, written in the given order after the session block,
 * and exchanges it through a Transport. call submits the request and passes the reply to the
 * service's checkValid. It then hands the body, positioned past the result state, to a Parser.
 * readPage and the subclasses' static readers supply those parsers. state is the variant for
 * commands whose reply carries only a result state.
 */
package com.selritia.oa.client.command;

import com.selritia.oa.client.activity.common.Variable;
import com.selritia.oa.client.datamodel.PageData;
import com.selritia.oa.client.service.BaseService;
import com.selritia.oa.client.transport.Transport;
import com.selritia.oa.client.util.io.StreamReader;
import com.selritia.oa.client.util.io.StreamWriter;

import java.io.File;
import java.util.Arrays;

/**
 * 按参数顺序写包体的请求(收文、发文): 会话块之后依次写 Integer、Long、Boolean、String,
 * File[] 写为 int 个数与逐个(文件名, 内容)
 */
public class ParamCommand extends DataCommand {

	/** 读取应答中结果状态之后的字段 */
	public interface Parser<T> {
		T read(StreamReader in) throws Exception;
	}

	private Object[] params;

	public ParamCommand(int command, Object... params) {
		setCommand(command);
		this.params = params;
	}

	/**
	 * 发送并校验应答; 无应答、状态非1或读取出错时返回 empty
	 */
	public <T> T call(BaseService service, Transport transport, Parser<T> parser, T empty) {
		BaseCommand recv = transport.submit(this);
		service.checkValid(recv);
		try {
			// The reply must match this command code, be of type 2 and report state 1. Anything
			// else, a null reply included, falls through to empty.
			if (recv != null && recv.getCommand() == getCommand() && recv.getCommandType() == 2
					&& recv.getResultState() == 1) {
				StreamReader in = new StreamReader(recv.getBody());
				in.skip(4);// actionFlag
				return parser.read(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return empty;
	}

	/**
	 * 发送并返回应答的结果状态(无应答为0)
	 */
	public int state(BaseService service, Transport transport) {
		BaseCommand recv = transport.submit(this);
		service.checkValid(recv);
		// No reply gives 0. A reply whose body is shorter than four bytes gives -1.
		return recv == null ? 0 : recv.getResultState();
	}

	/** 分页列表: int 总数, int 本页条数, 逐条读取 */
	public static PageData readPage(StreamReader in, Parser<?> item) throws Exception {
		PageData page = new PageData();
		page.setRecordCount(in.readInt());
		// Only the rows on this page are read; the total goes to recordCount. For example, total
		// 53 with page count 10 reads ten items.
		int count = in.readInt();
		for (int i = 0; i < count; i++)
			page.getList().add(item.read(in));
		return page;
	}

	/** FileScanActivity 选中的附件 */
	public static File[] attachments() {
		// Takes the first Variable.fileNum entries of the shared selection array.
		return Arrays.copyOf(Variable.fileArray, Variable.fileNum);
	}

	@Override
	public byte[] toByteArray() {
		try {
			StreamWriter stream = new StreamWriter();
			stream.write(getStockCodeByte());
			// The order of params is the wire order. Any value that is not an Integer, Long,
			// Boolean or File[] is cast to String, and a ClassCastException there is caught below
			// and yields null.
			for (Object p : params) {
				if (p instanceof Integer) {
					stream.writeInt((Integer) p);
				} else if (p instanceof Long) {
					stream.writeLong((Long) p);
				} else if (p instanceof Boolean) {
					stream.writeBoolean((Boolean) p);
				} else if (p instanceof File[]) {
					File[] files = (File[]) p;
					// For example, two files write 2, name1, content1, name2, content2.
					stream.writeInt(files.length);
					for (File f : files) {
						stream.writeString(f.getName());
						stream.writeFile(f.getPath());
					}
				} else {
					stream.writeString((String) p);
				}
			}
			setBody(stream.toByteArray());
			return super.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Any write failure, such as a file that cannot be read, gives a null packet.
			return null;
		}
	}
}
