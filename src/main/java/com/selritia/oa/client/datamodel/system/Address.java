/*
 * Holds one named address as a host string and an int port. The port starts at 0 and has no range
 * check, so a value outside 0 to 65535 is kept as given.
 */
package com.selritia.oa.client.datamodel.system;

/**
 * 系统地址: 名称、服务器地址、端口
 */
public class Address {

	private String name;
	private String address;
	private int port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
