/*
 * Base class for one request/response exchange. Subclasses supply the request id, method, body and
 * a parser. Network.processPackage reads those, sends the request, and writes the response bytes
 * and HTTP status back through setTempData and setState. getData is expected to interpret tempData
 * after that step.
 */
package com.valdelio.se.data.request;

/**
 * 一个网络请求包：子类给出请求参数，Network 发送后把返回的字节和状态写回。
 */
public abstract class DataPackage {

	protected int requestID;
	/** 分隔符，子类可按请求改写 */
	public String COMPARTA = ";";
	public String COMPARTB = ",";
	/** 返回的原始数据 */
	protected byte[] tempData;
	/** 返回状态（HTTP 状态码） */
	protected int state;

	public DataPackage() {
	}

	public abstract int headerSize();

	public abstract String getRequestMethod();

	public abstract String getRequestData();

	public abstract Object getData() throws Exception;

	public int getRequestID() {
		return requestID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTempData(byte[] tempData) {
		this.tempData = tempData;
	}
}
