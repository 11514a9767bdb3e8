/*
 * Loads one page of locally stored push messages for an account and hospital code on a pool
 * thread, then hands the result back through a Handler to the thread that started the load. Rows
 * whose message text does not parse for their message type are deleted on the way. After the page
 * is read, every matching message, not only the shown page, is marked read. The wait dialog
 * helpers keep one dialog in a field, so closeProDialog acts on the dialog most recently opened.
 */
package cn.com.tortalix.ecare.runner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.tortalix.ecare.dao.EMMessageLocalDao;
import cn.com.tortalix.ecare.dao.impl.EMMessageLocalImpl;
import cn.com.tortalix.ecare.minterface.HandingBusiness;
import cn.com.tortalix.ecare.utils.StringUtil;
import cn.com.tortalix.ecare.utils.ThreadPoolUtils;
import cn.com.tortalix.ecare.widgets.CustomProgressDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalMessagesHandler
{
    private CustomProgressDialog proDialog;
    private Context context;
    /**
     * Built in the constructor and used from the worker thread for the query, the deletes and the
     * read update.
     */
    protected EMMessageLocalDao localDao;

    public LocalMessagesHandler(Context context)
    {
        this.context = context;
        localDao = new EMMessageLocalImpl(context);
    }

    /**
     * Runs asynchronously: it returns at once, and the business callback is called later with a
     * List of message maps; optiontitle is not read here.
     */
    public void handingBusiness(final HandingBusiness business,final String dlzh, final String yydm, final int start, final int limit, String optiontitle)
    {
        // Created on the calling thread, so the callback runs there and not on the pool thread.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    // Success: msg.obj is the filtered List of row maps.
                    case 0:
                        if (business != null)
                        {
                            business.onHandingSuccess(msg.obj);
                        }
                        break;
                    // Failure: msg.obj must be a Map carrying "errcode" and "err".
                    case 1:
                        if (business != null)
                        {
                            Map<String, String> map = (Map<String, String>)msg.obj;
                            business.onHandingFail(map.get("errcode"), map.get("err"));
                        }
                        break;
                }
            }
        };

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                Message msg = handler.obtainMessage();

                // Matches the account's own rows plus rows stored under the account 'winning' for
                // the same yydm, newest xh first; start is the offset and limit the count, so
                // start=20, limit=10 gives the 21st to 30th rows.
                String select = " SELECT id,xh,title,message,time,msgtype FROM EMMessageLocal where "
                		+ "((dlzh = ?  and yydm = ? )" +
                				"or (dlzh='winning' and yydm = ?))  " +
                				"order by xh desc limit " + start + "," + limit;
                // Three bind values fill the three ? marks in order: dlzh, yydm, then yydm again
                // for the 'winning' branch.
                List<Map<String, String>> ls = localDao.query2MapList(select, new String[] { dlzh, yydm, yydm });

                List<Map<String, String>> templist = new ArrayList<Map<String, String>>();
                // Unparsable rows are dropped from the page and deleted, so a page can hold fewer
                // than limit rows.
                for (int i = 0; i < ls.size(); i++)
                {
                	if(isParsable(ls.get(i)))
                	{
                		templist.add(ls.get(i));
                	}else{
                		// 删除内容无法解析的消息
                		String clearall = "delete from EMMessageLocal where id =" + ls.get(i).get("id");
                		localDao.execSql(clearall, new String[0]);
                	}
                }
                // 更新用户消息到已读
                String updatestate = " update EMMessageLocal set isread = '1' where "
                		+ "((dlzh = ? and yydm = ? )" +
                				"or (dlzh='winning' and yydm = ?)) ";
                // Runs after the filter, so rows just deleted are not touched; the same account
                // filter as the select is used but without paging.
                localDao.execSql(updatestate, new String[] { dlzh, yydm, yydm });
                msg.what = 0;
                msg.obj = templist;
                // Only the success code 0 is sent from this thread.
                handler.sendMessage(msg);
            }
        };

        ThreadPoolUtils.execute(thread);
    }

    /**
     * 打开等待框.
     * @param message
     *         infomation.
     */
    protected void openProDialog(final String message)
    {
        // A null or empty message is shown as an empty string.
        String str = message;
        if (StringUtil.isEmpty(message))
        {
            str = "";
        }
        // A new dialog replaces the field each time, so call closeProDialog before opening
        // another.
        proDialog = CustomProgressDialog.createDialog(context);
        proDialog.setMessage(str);
        proDialog.show();
        proDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 关闭等待框.
     */
    protected void closeProDialog()
    {
        // Does nothing when no dialog was opened or it is already hidden.
        if (proDialog != null && proDialog.isShowing())
        {
            proDialog.dismiss();
        }
    }
    
    /**
     * 检查消息内容能否按其类型解析.
     */
    private boolean isParsable(Map<String, String> map)
    {    
		// Returns false when any exception is raised while parsing the message or reading the
		// fields its msgtype needs.
		boolean isSuccess = true;
		String data = ""; 
		JSONObject jsonObject;   	
    	 try 
    		{		   
				// The message text is wrapped in brackets and parsed as an array so that its first
				// element is the object; for example {"fy":"5"} becomes [{"fy":"5"}].
				data = '[' + map.get("message").toString() + ']';
    			JSONArray ja = JSON.parseArray(data);    			
    			jsonObject = ja.getJSONObject(0);
    	
				// Types 100, 200, 300, 301 and 400 read their own field sets; the values read are
				// not kept, only whether reading them succeeded.
				if (map.get("msgtype").toString().equals("100"))
				{
					String id = map.get("xh").toString();
					String type = jsonObject.getString("type");
					String num = jsonObject.getString("num");
					String lastNum = jsonObject.getString("lastNum");
					String weizhi = jsonObject.getString("weizhi");
					String sj = jsonObject.getString("time");
				}else if(map.get("msgtype").toString().equals("200")){
					String id = map.get("xh").toString();
					String fy = jsonObject.getString("fy");
					String sj = jsonObject.getString("time");
					String ysmc = jsonObject.getString("ysmc");
					String type = jsonObject.getString("ghlx");
					String ksmc = jsonObject.getString("ks");
					String num = jsonObject.getString("num");
					String dhr = jsonObject.getString("dhrs");
				}else if(map.get("msgtype").toString().equals("300")){
					// 交费提醒
					String id = map.get("xh").toString();
					String jfdz = jsonObject.getString("jfdz");
					String jfje = jsonObject.getString("jfje");

					// Types 300 and 301 also require the "items" value to parse as a JSON array.
					JSONArray array = JSON.parseArray(jsonObject.getString("items"));
				}else if(map.get("msgtype").toString().equals("301")){
					String id = map.get("xh").toString();
					String zyh = jsonObject.getString("zyh");
					String bq = jsonObject.getString("bq");
					String zyrq = jsonObject.getString("zyrq");
					String yjdqrq = jsonObject.getString("dqrq");
					String je = jsonObject.getString("je");

					JSONArray array = JSON.parseArray(jsonObject.getString("items"));
				}else if(map.get("msgtype").toString().equals("400")){
					String id = map.get("xh").toString();
					String dhbt = jsonObject.getString("dhbt");
					String dhdz = jsonObject.getString("dhdz");
					String dhmdd = jsonObject.getString("dhmdd");
					String dhmb = jsonObject.getString("dhmb");
				}else{// 其它通知消息
					// Other types only need an "xh" value besides the parsed object.
					String id = map.get("xh").toString();
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
        	
		return isSuccess;
    }
}
