/*
 * Reads big-endian ints, longs, flag bytes and length-prefixed byte arrays or UTF-8 strings from a
 * byte array, in the order StreamWriter wrote them.
 */
package com.selritia.oa.client.util.io;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 包体读取(大端); 读过末尾时抛出 BufferUnderflowException
 */
public class StreamReader {

	private final ByteBuffer buffer;

	public StreamReader(byte[] data) {
		// Null becomes an empty buffer, so the first read throws BufferUnderflowException instead
		// of NullPointerException.
		buffer = ByteBuffer.wrap(data == null ? new byte[0] : data);
	}

	public void skip(int n) {
		// ByteBuffer.position throws IllegalArgumentException when the new position is negative or
		// past the limit.
		buffer.position(buffer.position() + n);
	}

	public int readInt() {
		return buffer.getInt();
	}

	public long readLong() {
		return buffer.getLong();
	}

	/**
	 * Any non-zero byte reads as true.
	 */
	public boolean readBoolean() {
		return buffer.get() != 0;
	}

	public String readString() {
		return new String(readBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * 读取 int 长度 + 字节
	 */
	public byte[] readBytes() {
		// The 4-byte length comes first; a negative length throws NegativeArraySizeException, and
		// a length longer than what remains throws BufferUnderflowException at get.
		byte[] b = new byte[buffer.getInt()];
		buffer.get(b);
		return b;
	}
}
