/*
 * Returns a random UUID as its 36-character text with hyphens.
 */
package cn.com.tortalix.ecare.utils;

import java.util.UUID;

public class UUIDGenerator {

	/** 完整的随机UUID(带"-") */
	public static String getFullUUID() {
		return UUID.randomUUID().toString();
	}
}
