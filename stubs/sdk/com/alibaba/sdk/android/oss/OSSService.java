// Stand-in for the Alibaba OSS Android SDK's service (com.alibaba.sdk.android.oss): the cloud
// storage is replaced by a local folder (system property "oss.dir", default java.io.tmpdir).
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String key) {
		return new OSSData(bucket, key);
	}
}
