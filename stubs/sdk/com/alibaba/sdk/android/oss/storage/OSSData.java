// Stand-in for the Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.storage): one object.
// upload() stores the bytes as <oss.dir>/<bucket>/<key> (oss.dir defaults to java.io.tmpdir).
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OSSData {

	private final OSSBucket bucket;
	private final String key;
	private byte[] data;

	public OSSData(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	// The content type is not kept: a local file carries none
	public void setData(byte[] data, String contentType) {
		this.data = data;
	}

	public void upload() throws IOException {
		String root = System.getProperty("oss.dir", System.getProperty("java.io.tmpdir"));
		File file = new File(new File(root, bucket.getBucketName()), key);
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
