// Stand-in for the Baidu location SDK (com.baidu.location): location request options.
package com.baidu.location;

public class LocationClientOption {

	public static final int NetWorkFirst = 2;

	/**
	 * Only prodName is read here, in the delivery log; Baidu's SDK applies all these settings to
	 * its requests.
	 */
	String addrType;
	String coorType;
	int priority;
	String prodName;
	boolean cacheDisabled;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}
}
