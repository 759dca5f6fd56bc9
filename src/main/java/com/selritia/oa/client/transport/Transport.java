/*
 * Sends one command over the shared Connector and reads back one length-prefixed reply. submit
 * fetches or refreshes the connection, writes the command bytes, and reads a reply only if the
 * write succeeded. It returns null when sending or receiving fails.
 */
package com.selritia.oa.client.transport;

import android.util.Log;

import com.selritia.oa.client.command.BaseCommand;
import com.selritia.oa.client.util.io.StreamWriter;
import com.selritia.oa.client.util.io.TypeUtils;

import java.io.IOException;

public class Transport {

	private Connector connector;

	public synchronized BaseCommand submit(BaseCommand command) {
		// The class lock covers all Transport instances, so requests and replies on the shared
		// socket never interleave.
		synchronized (Transport.class) {
			BaseCommand rsCmd = null;
			try {
				if (connector == null || !connector.isConnected()) {
					connector = Connector.getConnector();
				}

				Boolean rs = send(command);
				Log.i("log","Tran boolean:"+rs);
				if (rs) {
					rsCmd = receive();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rsCmd;
		}
	}

	private Boolean send(BaseCommand command) {
		try {
			byte[] data = command.toByteArray();
			connector.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// close clears the shared static instance, but this object keeps its reference and
			// reconnects it; returning false makes submit skip the read.
			connector.close();
			try{
				connector.connect();
			}catch(Exception e1){
				e1.printStackTrace();
			}
			return false;
		}
	}

	private BaseCommand receive() throws Exception {
		try {
			int len = 0;
			byte head[] = new byte[4];
			// 读4个字节
			len = connector.read(head, 0, head.length);
			int got = len;
			while (len >= 0 && got < head.length) {
				len = connector.read(head, got, head.length - got);
				got += len;
			}
			// 格式化byte[]
			int packageLength = TypeUtils.byte2int(head);
			if (len < 0)
				throw new IOException("read data error");

			// The header is written first, so its four bytes count toward the length compared with
			// packageLength.
			StreamWriter sw = new StreamWriter();
			sw.write(head);
			while (sw.length() < packageLength) {
				int b = connector.read();
				if (b < 0)
					throw new IOException("read data error");
				sw.write((byte) b);
			}
			return new BaseCommand(sw.toByteArray());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new Exception("网络出现异常.");
		} catch (Exception ex) {
			Log.e("Transport", ex.getMessage(), ex);
			throw ex;
		}
	}
}
