/*
 * Sends numbered commands to a game server as binary HTTP POST requests, one at a time, and hands
 * each reply to a listener. The static part picks a host, port, path and script name from parallel
 * arrays by index, builds the request URL, and passes the same address to GameData while resetting
 * SocketConnection. Each send call creates an instance and adds it to a shared queue. Only the
 * head request runs, on its own thread, and after a successful reply it removes itself and starts
 * the next one. The worker frames the body, posts it, retries some failures, and decodes the
 * result through handleResponse, while an optional timer switches the loading view if the reply is
 * slow. A final failure clears the queue and reports result code 3 to the listener.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class NetManager implements Runnable {
    /**
     * Full POST target made of scheme, host, port, path and script name. It is rebuilt by
     * selectServer and setServerUrl and read by each request thread when the request starts.
     */
    public static String url;

    /**
     * Index into the parallel arrays below, which have seven entries each, so valid values are 0
     * to 6.
     */
    public static byte serverIndex;
    public static String[] hosts = new String[]{
        "192.168.12.4",
        "192.168.1.29",
        "main.server.example",
        "192.168.12.4",
        "192.168.12.27",
        "192.168.12.5",
        "zone.server.example"
    };

    public static String[] backupHosts = new String[]{
        "192.168.12.4",
        "192.168.1.29",
        "main.server.example",
        "192.168.12.4",
        "192.168.12.27",
        "192.168.12.5",
        "zone.server.example"
    };

    public static String[] ports = new String[]{
        "80",
        "82",
        "80",
        "81",
        "81",
        "80",
        "80"
    };
    /**
     * Each path starts and ends with a slash so it joins directly to host:port and to the script
     * name.
     */
    public static String[] paths = new String[]{
        "/xianmo_user/",
        "/xianmo_user/",
        "/xianmo_user/",
        "/xianmo_user_dev/",
        "/xianmo_user/",
        "/xianmo_user/",
        "/xianmo_user/"
    };
    public static String[] scriptNames = new String[]{
        "xianmo.do",
        "xianmo.do",
        "xianmo.do",
        "xianmo.do",
        "xianmo.do",
        "xianmo.do",
        "xianmo.do"
    };

    static {
        // Static initialisers run in text order, so this block must stay below the arrays it
        // reads.
        selectServer(0);
    }

    /**
     * Newest label seen for each command id, filled in handleResponse. Keys are autoboxed Integer
     * ids.
     */
    public static HashMap cmdNames = new HashMap();
    /**
     * Pending requests in arrival order, where the head is the one in flight. It is guarded by
     * queueLock in send and at the end of run.
     */
    private static Queue requestQueue = new LinkedList();
    private static final int[] queueLock = new int[0];
    /**
     * One shared timer thread runs every spinner timeout.
     */
    private static Timer timer = new Timer();

    private int cmdId;
    private byte[] body;
    private TextDataListener listener;
    private String label;
    private boolean showSpinner;
    private boolean useQueue;
    private long timeoutMillis;
    private long startTime;
    private TimerTask timeoutTask;

    /**
     * Evaluated once when the class loads, as a yyMMdd date stamp, so the name stays fixed for as
     * long as the class is loaded.
     */
    public static String logPath = "/http_log/" + formatDate(System.currentTimeMillis()) + ".txt";

    private NetManager() {}

    /**
     * Same as url but without the script name, built from the current serverIndex.
     */
    public static String getBaseUrl() {
        return "http://" + getHost(serverIndex) + ":" + getPort(serverIndex) + paths[serverIndex];
    }

    /**
     * 服务器地址设置：系统属性xianmo.host和xianmo.port给出时，所有服务器都用这个地址（例如本机127.0.0.1上的替身服务器），
     * 不再访问表里的地址；socket用xianmo.socket.port，没给时为HTTP端口加1。
     */
    public static String getHost(int index) {
        // Without the override, the host comes from backupHosts at the given index.
        return System.getProperty("xianmo.host", backupHosts[index]);
    }

    public static String getPort(int index) {
        return System.getProperty("xianmo.port", ports[index]);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyMMdd").format(new Date(time));
    }

    /**
     * Clears the socket endpoint, so a later setServerUrl call must supply it again. Example:
     * index 3 gives port 81 and path /xianmo_user_dev/, so url ends in
     * :81/xianmo_user_dev/xianmo.do.
     */
    public static void selectServer(int index) {
        serverIndex = (byte) index;
        url = "http://" + getHost(index) + ":" + getPort(index) + paths[index] + scriptNames[index];
        // GameData gets the same address without the scheme and the script name.
        GameData.serverHost = getHost(index) + ":" + getPort(index) + paths[index];
        SocketConnection.host = null;
        SocketConnection.port = 0;
        Log.d("HTTP", "访问地址：" + url);
    }

    /**
     * Rebuilds both addresses from the current index, so changed system properties take effect.
     * Like selectServer, it also clears the socket endpoint.
     */
    public static void reselectServer() {
        selectServer(serverIndex);
    }

    /**
     * The url argument is taken in host:port/path form, because the scheme and script name are
     * added here.
     */
    public static void setServerUrl(String url, String host, int port) {
        if (System.getProperty("xianmo.host") != null) {
            url = getHost(serverIndex) + ":" + getPort(serverIndex) + paths[serverIndex];
            host = getHost(serverIndex);
            port = Integer.getInteger("xianmo.socket.port", Integer.parseInt(getPort(serverIndex)) + 1);
        }
        NetManager.url = "http://" + url + scriptNames[serverIndex];
        GameData.serverHost = url;
        SocketConnection.host = host;
        SocketConnection.port = port;
        Log.d("HTTP", "访问地址：" + NetManager.url);
    }

    public static void send(int cmd, byte[] data, TextDataListener listener) {
        // The default label is the command number as text, with no spinner.
        send(cmd, data, listener, new StringBuilder(String.valueOf(cmd)).toString(), false);
    }

    public static void send(int cmd, byte[] data, TextDataListener listener, String label) {
        send(cmd, data, listener, label, false);
    }

    public static void send(int cmd, byte[] data, TextDataListener listener, boolean showSpinner) {
        send(cmd, data, listener, new StringBuilder(String.valueOf(cmd)).toString(), showSpinner);
    }

    public static void send(int cmd, byte[] data, TextDataListener listener, String label, boolean showSpinner) {
        send(cmd, data, listener, label, showSpinner, false);
    }

    public static void send(int cmd, byte[] data, TextDataListener listener, String label, boolean showSpinner, boolean useQueue) {
        send(cmd, data, listener, label, showSpinner, useQueue, 2000L);
    }

    /**
     * The sendRequest overloads only forward to the matching send overloads.
     */
    public static void sendRequest(int cmd, byte[] data, TextDataListener listener) {
        send(cmd, data, listener);
    }

    public static void sendRequest(int cmd, byte[] data, TextDataListener listener, String label, boolean showSpinner) {
        send(cmd, data, listener, label, showSpinner);
    }

    public static void sendRequest(int cmd, byte[] data, TextDataListener listener, String label, boolean showSpinner, boolean useQueue) {
        send(cmd, data, listener, label, showSpinner, useQueue);
    }

    public static void sendRequest(int cmd, byte[] data, TextDataListener listener, String label, boolean showSpinner, boolean useQueue, long timeoutMillis) {
        send(cmd, data, listener, label, showSpinner, useQueue, timeoutMillis);
    }

    public static void send(int cmd, byte[] data, TextDataListener listener, String label, boolean showSpinner, boolean useQueue, long timeoutMillis) {
        // A null body or listener is only logged, so nothing is queued and the listener is never
        // called.
        if (data == null) {
            DebugLog.print("请求失败，数据为空");
        } else if (listener == null) {
            DebugLog.print("请求失败，监听为空");
        } else {
            NetManager sender = new NetManager();
            sender.cmdId = cmd;
            sender.body = data;
            sender.listener = listener;
            sender.label = label;
            sender.showSpinner = showSpinner;
            // Every request is queued and uses a fixed spinner timeout, whatever the arguments say.
            sender.useQueue = true;
            sender.timeoutMillis = 4000L;
            sender.startTime = System.currentTimeMillis();
            // Offer and peek happen under one lock. The new request starts here only if it is now
            // the head, meaning the queue was empty; otherwise run starts it after the requests
            // ahead of it finish.
            synchronized (queueLock) {
                requestQueue.offer(sender);
                if (((NetManager) requestQueue.peek()).equals(sender)) {
                    sender.startSend();
                }
            }
        }
    }

    /**
     * Both callers hold queueLock, so starts are serialised, while the network work runs on a new
     * thread.
     */
    private void startSend() {
        if (showSpinner) {
            // With a spinner, the loading view switches to its connecting state unless
            // handleResponse cancels this task within timeoutMillis, which send always sets to
            // 4000 ms.
            timeoutTask = new RequestTimeoutTask(this);
            timer.schedule(timeoutTask, timeoutMillis);
        }
        Log.d("HTTP", GameData.getServerDateTime() + " 发送请求(" + cmdId + ")：" + label + " 菊花：" + showSpinner + "(" + timeoutMillis + ")" + " 使用队列：" + useQueue + "[" + url + "]");
        new Thread(this).start();
    }

    @Override
    public void run() {
        long timestamp = System.currentTimeMillis();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        int i = 0;
        // Body sent: command id, a timestamp (except for command 101), then the payload after its first two bytes.
        try {
            dout.writeShort(cmdId);
            if (cmdId != 101) {
                dout.writeLong(timestamp);
            }
            // Data must hold at least two bytes. Example: command 205 with 10 bytes of data gives
            // 2 + 8 + 8 = 18 bytes, and command 101 with 10 bytes gives 2 + 8 = 10.
            dout.write(body, 2, body.length - 2);
            dout.close();
            // The framed body replaces the raw data before the loop, so each retry resends the
            // same bytes and timestamp.
            body = bout.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (true) {
            try {
                Log.v("NetSender", "发送联网请求中");
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Each attempt waits at most 10 s to connect and 10 s per read.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                int statusCode = conn.getResponseCode();
                Log.v("NetSender", "statusCode = " + statusCode);
                // HttpURLConnection returns -1 when the reply has no valid status line, and that
                // case is read like a 200.
                if (statusCode == 200 || statusCode == -1) {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[4096];
                    try {
                        for (int len; (len = in.read(buff)) != -1; ) {
                            bos.write(buff, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    byte[] responseData = bos.toByteArray();
                    // First byte is the result flag, the rest is the payload.
                    byte code = responseData[0];
                    // Flag 1 maps to result 0 and any other flag maps to 1. An empty reply makes
                    // responseData[0] throw, and the generic catch below treats that as a
                    // retryable failure.
                    byte[] data = new byte[responseData.length - 1];
                    System.arraycopy(responseData, 1, data, 0, responseData.length - 1);
                    // handleResponse can throw the in-progress exception, which also lands in the
                    // generic catch and causes a resend.
                    handleResponse(cmdId, code == 1 ? 0 : 1, data);
                } else {
                    Log.v("HTTP", "网络连接异常，状态码=" + statusCode);
                    // Any other status is final: waiting requests are dropped without callbacks,
                    // this listener gets code 3 with the message, and the app is asked to
                    // disconnect.
                    requestQueue.clear();
                    dispatchResponse(cmdId, 3, "网络连接异常,请检查网络设置或稍后重试，状态码=" + statusCode);
                    App.getInstance().disconnectAndPrompt(
                            "网络连接异常,请检查网络设置或稍后重试，状态码=" + statusCode);
                    return;
                }
                // Reached only after a 200 or -1 reply was passed to the listener, and leaves the
                // retry loop.
                break;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.v("HTTP", "其他异常" + e.toString());
                App.getInstance().disconnectAndPrompt(
                        "网络连接异常,请检查网络设置或稍后重试" + e.toString());
                requestQueue.clear();
                dispatchResponse(cmdId, 3,
                        "网络连接异常,请检查网络设置或稍后重试" + e.toString());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("HTTP", "异常=" + e.toString());
                // Counted failures with i at 0, 1 and 2 retry after 1.5 s, so the fourth counted
                // failure, with i at 3, gives up. At that point even an in-progress reply is no
                // longer retried.
                if (i < 3) {
                    // A "request in progress" answer is retried without counting as a failure.
                    if (!"有请求正在处理".equals(e.getMessage())) {
                        i++;
                    }
                    Log.v("HTTP", "1500毫秒后第" + i + "次重新联网");
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Log.v("HTTP", i + "次联网失败，" + "网络连接异常" + e.toString());
                    App.getInstance().disconnectAndPrompt(
                            "网络连接异常,请检查网络设置或稍后重试" + e.toString());
                    requestQueue.clear();
                    dispatchResponse(cmdId, 3,
                            "网络连接异常,请检查网络设置或稍后重试" + e.toString());
                    return;
                }
            }
        }
        // Only a successful reply gets here, because the failure paths return after clearing the
        // queue. The finished head is removed and the next request, if any, is started.
        if (useQueue) {
            synchronized (queueLock) {
                requestQueue.poll();
                NetManager nextSender = (NetManager) requestQueue.peek();
                if (nextSender != null) {
                    nextSender.startSend();
                }
            }
        }
    }

    /**
     * Used only on final failures. It wraps the message as UTF-8 bytes, and any exception from the
     * listener is printed and dropped because no retry follows.
     */
    private void dispatchResponse(final int cmdId, final int resultCode, final String responseText) {
        try {
            handleResponse(cmdId, resultCode, responseText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(final int cmdId, final int resultCode, final byte[] responseData) throws Exception {
        // Keeps the newest label for each command id.
        if (cmdNames.get(cmdId) == null || !((String) cmdNames.get(cmdId)).equals(label)) {
            cmdNames.put(cmdId, label);
        }
        // The task is cancelled before the listener runs, so a reply stops the connecting view.
        // This happens before the in-progress check, so a resent request carries on without a
        // timeout task.
        if (showSpinner) {
            timeoutTask.cancel();
            App.getInstance().getLoadView().hide();
        }
        String responseText = "";
        // Byte listeners get the raw payload and skip the in-progress check, while text listeners
        // get it decoded as UTF-8.
        if (listener instanceof ByteDataListener) {
            ((ByteDataListener) listener).onData(cmdId, resultCode, responseData);
            responseText = "二进制数据";
        } else {
            try {
                responseText = new String(responseData, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A text reply starting with this marker never reaches the listener, because the
            // thrown exception sends control back to run.
            if (responseText.startsWith("有请求正在处理")) {
                throw new Exception("有请求正在处理");
            }
            listener.onText(cmdId, resultCode, responseText);
        }
        // Elapsed time counts from when send queued the request, so it includes time spent waiting
        // behind earlier requests.
        App.addDebugLine(GameData.getServerDateTime() + "(" + cmdId + ")" + (System.currentTimeMillis() - startTime) + "ms");

        Log.d("HTTP", GameData.getServerDateTime() + " 返回：" + label + "(" + cmdId + ")" + " 用时：" + (System.currentTimeMillis() - startTime) + "ms" + " 处理结果：" + responseText + "[" + url + "]");

    }
}
