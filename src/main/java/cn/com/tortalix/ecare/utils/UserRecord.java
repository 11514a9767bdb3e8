/*
 * Keeps one shared UserRecords in a lazily created singleton. init starts a new thread that uses
 * JsonBuilder to serialize it, nulls included, into a name-value pair under the key userrecords.
 */
package cn.com.tortalix.ecare.utils;


import cn.com.tortalix.ecare.model.UserRecords;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRecord {

	private UserRecords userRecords;

	private static UserRecord singleton = null;

	private UserRecord(UserRecords userRecords) {
		this.userRecords = userRecords;
	}

	/**
	 * The argument counts only on the first call. Later calls return the existing instance and
	 * ignore it, so new data must go through setUserRecords.
	 */
	public static UserRecord getInstance(UserRecords userRecords) {
		if (null == singleton) {
			singleton = new UserRecord(userRecords);
		}
		return singleton;
	}

	public void init() {
		Thread t = new Thread(new BroadCast());
		t.start();
	}

	private class BroadCast implements Runnable {

		@Override
		public void run() {
			broadCast();
		}
	};

	private void broadCast() {
		List<NameValuePair> ls = new ArrayList<NameValuePair>();
		String userinfo = JsonBuilder.getInstance().toJsonWithNull(userRecords);
		ls.add(new BasicNameValuePair("userrecords", userinfo));
	}

	public UserRecords getUserRecords() {
		return userRecords;
	}

	public void setUserRecords(UserRecords userRecords) {
		this.userRecords = userRecords;
	}
}
