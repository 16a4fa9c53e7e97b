/*
 * Sends one HTTP POST in a background run and reports the text reply to a TextDataListener under
 * the set request id. Callers set URL, listener, id and either a raw body or form parameters
 * before run; a raw body takes precedence and is streamed through BodyWriter, otherwise parameters
 * are sent UTF-8 form-encoded. run makes up to three attempts with a one-second pause between
 * them, reports result code 0, 1 or 3, and shuts down its own HttpClient at the end.
 */
package com.eldato.bbs;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class PostRequestTask implements Runnable {
	 /**
	  * Passed back as the first argument of every onText call, letting the listener tell replies
	  * apart.
	  */
	 private int requestId;;
	 private  String url;
	 /**
	  * Must be set before run, since onText is called on it without a null check.
	  */
	 private TextDataListener listener;
	 /**
	  * Package-visible so BodyWriter can read it; when non-null it replaces the form parameters.
	  */
	 byte[] body;
	 /**
	  * Name-value pairs kept in insertion order; duplicate keys stay as separate entries.
	  */
	 List params;
	 
	 public PostRequestTask() {
	}
	
	public void setRequestId(int id)
	{
		this.requestId = id;
	}
	 
	public void setListener(TextDataListener listener) {
		this.listener = listener;
	}

	public void setUrl(String theUrl) {
		this.url = theUrl;
	}
	
	/**
	 * The int value is sent as its decimal string, e.g. 7 becomes "7".
	 */
	public void addParam(String key,int value)
	{
		// The list is created lazily, so params stays null and no form entity is built until a
		// parameter is added.
		if (params==null) {
			params = new ArrayList();
		}
		params.add(new BasicNameValuePair(key,String.valueOf(value)));
	}

	public void addParam(String key,String value)
	{
		if (params==null) {
			params = new ArrayList();
		}
		params.add(new BasicNameValuePair(key,value));
	}

	@Override
	public void run() {
		 // 尝试连接数
        int tryCount = 0;
        BasicHttpParams myHttpParams = new BasicHttpParams(); // 创建HTTP请求参数的对象
        
        // 连接超时：10秒
		HttpConnectionParams.setConnectionTimeout(myHttpParams, 10 * 1000);
		// 读数据超时：10秒
		HttpConnectionParams.setSoTimeout(myHttpParams, 10 * 1000);
		// 以指定的HTTP参数创建一个HTTP客户端
		HttpClient client = new DefaultHttpClient(myHttpParams);

		// 设置了代理主机和端口时走代理
		if (ProxyConfig.host != null && ProxyConfig.port > 0) {
			HttpHost proxy = new HttpHost(ProxyConfig.host, ProxyConfig.port);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
        // Trace: failures with tryCount at 0 and 1 raise it to 1 and 2 with a pause each, the next
        // raises it to 3, so at most three requests and two one-second waits happen before code 3
        // is reported.
        try {
        // Each pass builds a new HttpPost and entity, so a retry resends the whole body or form
        // from scratch.
        do {
            DebugLog.logVerbose("BbsNetClient", "尝试连接" + url);
            // 创建一个http post请求
            HttpPost method = null;
            method = new HttpPost(url);
            
            if (body != null) {
            EntityTemplate template = new EntityTemplate(new BodyWriter(this));
            	method.setEntity(template);
			} else if (params != null) {
		            try {
		            	method.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					method.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
          

            try {
                // 发送请求
                HttpResponse response = client.execute(method);
                // 打印出来返回数据的状态
                DebugLog.logVerbose("BbsNetClient",
                        "response.getStatusLine().getStatusCode()="
                                + response.getStatusLine().getStatusCode());
                // 如果返回正常
                if (response.getStatusLine().getStatusCode() == 200) {
                    // Only status 200 counts as success; the body is read fully and decoded as
                    // UTF-8 before being handed to the listener with code 0.
                    byte[] data = EntityUtils.toByteArray(response.getEntity());
                    // 如果收到的数据不为空,则返回获取的数据
                    if (data != null) {
                        // 打印接收数据数量
                        DebugLog.logVerbose("BbsNetClient", "接收数据="
                                + data.length + "字节");
                        String result = new String(data, HTTP.UTF_8);
                        // 把收到的数据 返回给回调函数
                        listener.onText(requestId, 0,
                                result);
                    } else {
                        // 没有收到数据
                        listener.onText(requestId,
                                1, "没有数据");
                    }
                    // 返回,即成功返回
                    return;
                } else {
                    // Any other status counts as a failed attempt: the first two sleep one second
                    // and loop, the third reports code 3 and returns.
                    tryCount++;
                    // 如果尝试重试次数小于3
                    if (tryCount < 3) {
                        DebugLog.logVerbose("BbsNetClient", "第" + tryCount
                                + "次联网失败，1秒后重试" + url + " uri = " + method.getURI());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is logged and the next attempt still runs.
                            e.printStackTrace();
                        }
                    } else {
                        DebugLog.logVerbose("BbsNetClient", "第" + tryCount
                                + "次联网失败 uri = " + method.getURI());
                        listener.onText(requestId,
                                3, "联网失败");
                        // 退出发包
                        return;
                    }
                }
            } catch (Exception e) {
                // Exceptions from execute, from reading the reply, or from the listener call in
                // the success branch land here and count as failed attempts the same way, ending
                // with code 3 and "IO异常" on the third.
                DebugLog.logInfo("BbsNetClient",
                        "联网抛异常:Exception e.toString = " + e.toString());
                DebugLog.logVerbose("BbsNetClient",
                        "联网抛异常:Exception message = " + e.getMessage()
                                + " uri = " + method.getURI());
                e.printStackTrace();
                tryCount++;
                // 如果尝试重试次数小于最大重试次数
                if (tryCount < 3) {
                    DebugLog.logVerbose("BbsNetClient", "第" + tryCount
                            + "次联网失败，1秒后重试" + url + " uri = " + method.getURI());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    DebugLog.logVerbose("BbsNetClient", "第" + tryCount
                            + "次联网失败，返回IO异常 uri = " + method.getURI());
                    // 返回连接，IO异常
                    listener.onText(requestId, 3,
                            "IO异常");
                    // 退出发包
                    return;
                }
            }
        } while (tryCount < 3);
        } finally {
            // The client is created per run and closed here on every exit path, including the
            // early returns, so running the task again builds a new client.
            client.getConnectionManager().shutdown();
        }
		
	}

}
