/*
 * Posts form fields to a URL and parses the reply as a JSON object, reporting every failure as
 * null. Each call opens a new HttpClient and closes it when done, so the shared instance holds no
 * state. The request runs on the calling thread and blocks until the reply is read, so it must not
 * be called on the Android main thread.
 */
package cn.com.tortalix.ecare.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 以表单方式POST请求服务器, 返回JSON结果
 */
public class HTTPGetTool {

	private static final HTTPGetTool tool = new HTTPGetTool();

	public static HTTPGetTool getTool() {
		return tool;
	}

	/** 失败(连接、非2xx应答、非JSON内容)时返回null */
	public JSONObject post(String url, List<NameValuePair> params) {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			HttpPost post = new HttpPost(url);
			// Fields are URL-encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				return null;
			}
			return JSON.parseObject(body);
		} catch (Exception e) {
			// Any exception, including a body that fastjson cannot parse, is printed and turned
			// into null.
			e.printStackTrace();
			return null;
		}
	}
}
