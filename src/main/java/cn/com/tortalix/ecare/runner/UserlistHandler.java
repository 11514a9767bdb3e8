/*
 * Fetches the family member list for the account stored in preferences and caches one entry as the
 * current user. The request runs on a pool thread; when the server reports success, each member is
 * checked and the callback is invoked through a Handler on the thread that started the load. On a
 * null response, an unsuccessful one or any exception the callback is not called.
 */
package cn.com.tortalix.ecare.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.utils.HTTPGetTool;
import cn.com.tortalix.ecare.utils.JsonBuilder;
import cn.com.tortalix.ecare.utils.PreferencesUtils;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.utils.URLUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserlistHandler
{
    private Context context;
    
    public UserlistHandler(Context context)
    {
        this.context = context;
    }
    
    /**
     * Called on the thread that called UserlistLoading, once the list has been handled.
     */
    public interface UserinfoDownloadCallBack
    {
        void onUserinfoDownloaded();
    }

    public void UserlistLoading(final UserinfoDownloadCallBack userinfoDownloadCallBack)
    {
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                // 111 is the only code handled; other codes are ignored.
                case 111:
                    if(userinfoDownloadCallBack!=null)
                    userinfoDownloadCallBack.onUserinfoDownloaded();
                    break;
                }

            }
        };

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                Map<String, Object> map = null;
                List<HashMap> lits = new ArrayList<HashMap>();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Map<String, String> mapVs = new HashMap<String, String>();
                mapVs.put("yydm", PreferencesUtils.getString(context, "yydm"));
                mapVs.put("dlzh", PreferencesUtils.getString(context, "dlzh"));               

                // The server gets a single form field, jsonReq, holding yydm and dlzh as JSON.
                params.add(new BasicNameValuePair("jsonReq", JsonBuilder.getInstance().toJsonWithNull(mapVs)));
                JSONObject data = HTTPGetTool.getTool().post(URLUtils.HOSTMAIN+ URLUtils.URLFINDJTCY, params);
					try {
						// The list is read only when the response exists and its "success" flag is
						// true.
						if (null != data&& data.getBoolean("success"))
						{
							lits = JSON.parseArray(data.getString("msg"),HashMap.class);
							for (int i = 0; i < lits.size(); i++)
							{
								map = lits.get(i);
								// Entries whose hzgx is 0 are saved under "userinfo"; if several
								// match, the last one in the list is the one kept.
								if(Integer.parseInt(map.get("hzgx").toString())==0)
								{
									// 保存缓存
									PreferencesUtils.putString(context, "userinfo",JsonBuilder.getInstance().toJsonWithNull(map));
								}
							}									
							
							// Sent even when no entry had hzgx 0, so the cached userinfo may be
							// left as it was.
							Message msg=new Message();
							msg.what=111;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {}							
            }
        };
        ThreadPoolUtils.execute(thread);
    } 
   
}
