/*
 * Parses JSON object text into a new mutable HashMap; nested objects and arrays stay fastjson
 * types.
 */
package cn.com.tortalix.ecare.utils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class Utils {

	/** JSON对象字符串转Map */
	public static Map<String, Object> getMap(String json) {
		return new HashMap<String, Object>(JSON.parseObject(json));
	}
}
