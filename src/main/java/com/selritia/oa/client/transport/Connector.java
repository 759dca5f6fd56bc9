/*
 * Keeps one shared TCP socket to the server address and port held in Global, wrapped in data
 * streams for raw byte reads and writes. getConnector builds the single instance on first use,
 * connects it and raises its read timeout to 120 seconds, and reconnects it whenever the socket is
 * closed or unconnected. Reads and writes close the socket on end of stream and on any error other
 * than a read timeout, so the next getConnector call opens a fresh connection. close and init also
 * clear the shared instance, so the following getConnector builds a new one.
 */
package com.selritia.oa.client.transport;

import android.util.Log;

import com.selritia.oa.client.config.Global;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class Connector {

	Socket socket = null;
	DataInputStream inputStream = null;
	DataOutputStream outputStream = null;
	String address;

	int port;
	/**
	 * Read timeout in milliseconds, applied to every socket opened by connect; getConnector raises
	 * it to 120000 after the first connect.
	 */
	int timeout = 10000;

	public int getTimeout() {
		return timeout;
	}

	/**
	 * The new value is also stored for later connect calls, not only set on the current socket.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
		try {
			this.socket.setSoTimeout(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Connector(String address, int port) {
		this.address = address;
		this.port = port;
	}
	private static Connector connector;
	/**
	 * A failed connect is only logged, so the returned instance may still be unconnected; callers
	 * can check isConnected.
	 */
	public static Connector getConnector() {
		try {
			if(connector==null){
				connector = new Connector(Global.address,Global.port);
				System.out.println("------------------f");
				connector.connect();
				System.out.println("------------------g");
				connector.setTimeout(120000);
			}
			if(!connector.isConnected()){
				System.out.println("------------------x");
				connector.connect();
			}
		}catch (Exception e) {
			Log.v("l", e.getMessage(), e);
		}
		return connector;
	}
	/**
	 * Each call opens a new socket and replaces the socket and both stream fields.
	 */
	public void connect() throws Exception {
		try {
			this.socket = new Socket(address, port);
			this.socket.setSoTimeout(timeout);
			this.inputStream = new DataInputStream(socket.getInputStream());
			this.outputStream = new DataOutputStream(socket.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public boolean isClosed() {
		return socket == null ? true : socket.isClosed();
	}
	public boolean isConnected() {
		return socket == null ? false : socket.isConnected() && !socket.isClosed();
	}
	public void close() {
		try {
			if(socket!=null){
				try {
					this.socket.shutdownInput();//关闭输入流
					this.socket.shutdownOutput();//关闭输出流
				} finally {
					// Clearing the static field makes getConnector build a new instance, even when
					// shutting down the streams threw.
					connector=null;
					this.socket.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] buffer) throws Exception {
		try {
			this.outputStream.write(buffer);
			this.outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			dropOnError(e);
			throw e;
		}
	}
	public void write(byte[] buffer, int offset, int length) throws Exception {
		try {
			this.outputStream.write(buffer, offset, length);
			this.outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			dropOnError(e);
			throw e;
		}
	}
	public int read(byte[] buffer, int offset, int length) throws Exception {
		try {
			int n = this.inputStream.read(buffer, offset, length);
			// End of stream closes the socket, so isConnected turns false and the next
			// getConnector reconnects.
			if (n < 0) this.socket.close();
			return n;
		} catch (Exception e) {
			e.printStackTrace();
			dropOnError(e);
			throw e;
		}
	}
	public int read() throws Exception {
		try {
			int n = this.inputStream.read();
			if (n < 0) this.socket.close();
			return n;
		} catch (Exception e) {
			e.printStackTrace();
			dropOnError(e);
			throw e;
		}
	}
	
	private void dropOnError(Exception e) {
		// A read timeout leaves the socket open, so a later read can be retried on the same
		// connection; any other error closes it.
		if (e instanceof SocketTimeoutException || socket == null) return;
		try {
			socket.close();
		} catch (Exception ignored) {
		}
	}

	public static void init(){
		try{
			if(connector!=null){
				connector.close();
				connector = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
