/*
 * Builds and sends forum requests. Each public static method creates a PostRequestTask, points it
 * at serverUrl, and gives it a request id that belongs to that action alone (1 to 11). It then
 * attaches the caller's listener, the action name and its parameters, starts the task on a fresh
 * thread and returns at once. Because each call gets its own thread, two calls made back to back
 * can finish in either order. serverUrl is static and read at each call, so reassigning it
 * redirects only requests built afterward.
 */
package com.eldato.bbs;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextDataListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BbsApi
{
  static String cachedUser;
  // The system property xianmo.bbs.url, when set, replaces both forum addresses (e.g. a local stand-in).
  public static String defaultUrl = System.getProperty("xianmo.bbs.url", "http://bbs.forum.example/blanket.do");
  static int cachedFid;
  public static String alternateUrl = System.getProperty("xianmo.bbs.url", "http://www.forum.example/blanket.do");
  /**
   * Starts out equal to alternateUrl, so when the system property is set every request goes to the
   * property's address.
   */
  public static String serverUrl = alternateUrl;

  public static void loadPostsByMsgId(int tid, int msgToId, TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    // No two methods here share an id, so the id alone distinguishes which action a task carries.
    task.setRequestId(10);
    task.setListener(listener);
    task.addParam("action", "getPosts2");
    task.addParam("tid", tid);
    task.addParam("msgtoid", msgToId);
    // Nothing is returned; the listener handed to the task is the caller's only link to the
    // outcome of the request.
    new Thread(task).start();
  }

  public static void loadMyThreads(int uid, int page, TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(11);
    task.setListener(listener);
    task.addParam("action", "getMyThreads");
    task.addParam("uid", uid);
    // Page size is fixed at 10 in each paged call here (loadMyThreads, loadThreads, loadPosts);
    // page is passed through without any range check.
    task.addParam("rowsperpage", 10);
    task.addParam("page", page);
    new Thread(task).start();
  }

  public static void loadThreads(int fid, int page, TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(2);
    task.setListener(listener);
    task.addParam("action", "getThreads");
    task.addParam("fid", fid);
    task.addParam("rowsperpage", 10);
    task.addParam("page", page);
    DebugLog.logInfo("论坛请求", "获取板块列表 address = " + serverUrl + " action = getThreads  fid = " + fid + " rowsperpage = " + 10 + "  page = " + page);
    new Thread(task).start();
  }

  public static void replyToThread(int fid, int tid, String username, String sessionId, String subject, String message, TextDataListener listener, String channelId, String extraInfo)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(5);
    task.setListener(listener);
    task.addParam("action", "reply");
    task.addParam("fid", fid);
    task.addParam("tid", tid);
    task.addParam("username", username);
    task.addParam("sessionid", sessionId);
    // Only message is percent-encoded in this method; subject goes out as given, whereas postTopic
    // encodes both.
    task.addParam("subject", subject);
    try
    {
      // URLEncoder turns spaces into + and reserved characters into %XX escapes, so "a b&c" is
      // sent as "a+b%26c".
      task.addParam("message", URLEncoder.encode(message, "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this branch is not expected to run; if it did,
      // the task would be sent without a message parameter.
      e.printStackTrace();
    }
    task.addParam("channel", App.serverChannelId);
    DebugLog.logInfo("extend", extraInfo);
    task.addParam("extend", extraInfo);
    new Thread(task).start();
  }

  public static void loadAllTags(int fid, TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(8);
    task.setListener(listener);
    task.addParam("action", "getAllTags");
    task.addParam("fid", fid);
    new Thread(task).start();
  }

  /**
   * Sends fid, username, session id, the encoded subject and message, typeid from typeId,
   * extend from extraInfo, and the channel id.
   */
  public static void postTopic(int fid, String username, String sessionId, String subject, String message, TextDataListener listener, String typeId, String channelId, String extraInfo)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(4);
    task.setListener(listener);
    task.addParam("action", "keynote");
    task.addParam("fid", fid);
    task.addParam("username", username);
    task.addParam("sessionid", sessionId);
    try
    {
      // Subject and message share one try block, so if encoding the subject threw, the message
      // would be skipped as well.
      task.addParam("subject", URLEncoder.encode(subject, "UTF-8"));
      task.addParam("message", URLEncoder.encode(message, "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // typeid and extend are added as given, without encoding.
    task.addParam("typeid", typeId);
    task.addParam("channel", App.serverChannelId);
    task.addParam("extend", extraInfo);
    new Thread(task).start();
  }

  public static void loadForums(TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(1);
    task.setListener(listener);
    task.addParam("action", "getForumsAll");
    task.addParam("type", "forum");
    // Unlike the other calls, username comes from GameData.account rather than from an argument.
    task.addParam("username", GameData.account);
    task.addParam("channel", App.serverChannelId);
    DebugLog.logInfo("论坛请求", "获取板块列表 address = " + serverUrl + " action = getForumsAll type = forum" + "  username = " + GameData.account);
    new Thread(task).start();
  }

  public static void loadPosts(String authorName, int tid, int page, TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(3);
    task.setListener(listener);
    task.addParam("action", "getPosts");
    task.addParam("tid", tid);
    // The author name is sent without encoding.
    task.addParam("aname", authorName);
    task.addParam("rowsperpage", 10);
    task.addParam("page", page);
    new Thread(task).start();
  }

  public static void checkReplyStatus(String username, TextDataListener listener)
  {
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(9);
    task.setListener(listener);
    task.addParam("action", "checkedIsReply");
    task.addParam("username", username);
    new Thread(task).start();
  }

  public static void fetchNickname(String username, String sessionId, TextDataListener listener)
  {
    DebugLog.logInfo("bbs", "联网获取昵称");
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(7);
    task.setListener(listener);
    task.addParam("action", "getNick");
    task.addParam("username", username);
    new Thread(task).start();
  }

  public static void setNickname(String username, String sessionId, String nickName, TextDataListener listener, String channelId, String extraInfo)
  {
    // The nickname is logged before it is encoded, so the log shows it as the caller passed it.
    DebugLog.logInfo("bbs", "设置昵称 username=" + username + " nickName=" + nickName);
    PostRequestTask task = new PostRequestTask();
    task.setUrl(serverUrl);
    task.setRequestId(6);
    task.setListener(listener);
    task.addParam("action", "setNick");
    task.addParam("username", username);
    task.addParam("sessionid", sessionId);
    try
    {
      // Encoded the same way as message in the posting calls; a failed encoding leaves nickName
      // out of the request entirely.
      task.addParam("nickName", URLEncoder.encode(nickName, "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    task.addParam("channel", App.serverChannelId);
    task.addParam("extend", extraInfo);
    new Thread(task).start();
  }
}
