/*
 * Builds a packet body in memory as big-endian fields that StreamReader reads back in the same
 * order.
 */
package com.selritia.oa.client.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 包体写入(大端)
 */
public class StreamWriter {

	/**
	 * All writes append here; nothing is sent or flushed until toByteArray is called.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void write(byte[] b) {
		out.write(b, 0, b.length);
	}

	public void write(byte b) {
		out.write(b);
	}

	public void writeInt(int v) {
		write(TypeUtils.int2byte(v));
	}

	public void writeLong(long v) {
		// High int first, then low int, giving the 8 big-endian bytes that ByteBuffer.getLong
		// expects.
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}

	public void writeBoolean(boolean v) {
		// One byte, 1 or 0, matching StreamReader.readBoolean.
		out.write(v ? 1 : 0);
	}

	/**
	 * 写入 int 长度 + UTF-8 字节; null 写为空串
	 */
	public void writeString(String s) {
		// string2byte turns null into an empty array, so null is written as length 0.
		writeBytes(TypeUtils.string2byte(s));
	}

	public void writeBytes(byte[] b) {
		// The 4-byte length prefix is what StreamReader.readBytes reads to size its array.
		writeInt(b.length);
		write(b);
	}

	/**
	 * 写入文件内容: int 长度 + 字节
	 */
	public void writeFile(String path) throws IOException {
		// The whole file is read into memory; a missing file throws IOException before anything is
		// written.
		writeBytes(Files.readAllBytes(Paths.get(path)));
	}

	public int length() {
		return out.size();
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
