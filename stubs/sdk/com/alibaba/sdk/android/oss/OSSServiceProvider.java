// Stand-in for the Alibaba OSS Android SDK's service factory (com.alibaba.sdk.android.oss).
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

	private static final OSSService service = new OSSService();

	public static OSSService getService() {
		return service;
	}
}
