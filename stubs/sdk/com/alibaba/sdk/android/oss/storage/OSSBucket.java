// Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.storage): a bucket,
// which here is a folder under the local storage folder.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

	private final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}
}
