/*
 * Serializes any object with fastjson through one shared instance. Null fields are written as
 * null, and an object reached twice is written out in full each time rather than as a reference.
 */
package cn.com.tortalix.ecare.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 对象转JSON, 保留值为null的字段
 */
public class JsonBuilder {

	private static final JsonBuilder instance = new JsonBuilder();

	public static JsonBuilder getInstance() {
		return instance;
	}

	public String toJsonWithNull(Object obj) {
		return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue,
				SerializerFeature.DisableCircularReferenceDetect);
	}
}
