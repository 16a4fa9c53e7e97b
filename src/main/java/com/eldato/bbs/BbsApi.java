package com.eldato.bbs;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextDataListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Each method sends one request on a new thread of its own. Nothing here queues, limits or cancels
 * requests. Every kind of request gets a distinct request id from 1 to 11, so one listener can
 * tell the replies apart.
 */
public class BbsApi
{
  static String cachedUser;
  // The system property xianmo.bbs.url, when set, replaces both forum addresses (e.g. a local stand-in).
  public static String defaultUrl = System.getProperty("xianmo.bbs.url", "http://bbs.forum.example/blanket.do");
  static int cachedFid;
  public static String alternateUrl = System.getProperty("xianmo.bbs.url", "http://www.forum.example/blanket.do");
  /**
   * Every method reads serverUrl when it is called. Reassigning the field only redirects requests
   * made after that point.
   */
  public static String serverUrl = alternateUrl;

  public static void loadPostsByMsgId(int paramInt1, int paramInt2, TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(10);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getPosts2");
    localPostRequestTask.addParam("tid", paramInt1);
    localPostRequestTask.addParam("msgtoid", paramInt2);
    // The thread starts only after all parameters have been added. Adding a parameter after start
    // would race with the send.
    new Thread(localPostRequestTask).start();
  }

  public static void loadMyThreads(int paramInt1, int paramInt2, TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(11);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getMyThreads");
    localPostRequestTask.addParam("uid", paramInt1);
    // Pages hold a fixed 10 rows. With pages counted from 1, page 3 covers rows 21 to 30.
    localPostRequestTask.addParam("rowsperpage", 10);
    localPostRequestTask.addParam("page", paramInt2);
    new Thread(localPostRequestTask).start();
  }

  public static void loadThreads(int paramInt1, int paramInt2, TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(2);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getThreads");
    localPostRequestTask.addParam("fid", paramInt1);
    // Same 10-row page as the log line below. Both places must change together.
    localPostRequestTask.addParam("rowsperpage", 10);
    localPostRequestTask.addParam("page", paramInt2);
    DebugLog.logInfo("论坛请求", "获取板块列表 address = " + serverUrl + " action = getThreads  fid = " + paramInt1 + " rowsperpage = " + 10 + "  page = " + paramInt2);
    new Thread(localPostRequestTask).start();
  }

  /**
   * Sends fid, tid, username, session id, subject, the encoded message and extend, plus the server
   * channel id.
   */
  public static void replyToThread(int paramInt1, int paramInt2, String paramString1, String paramString2, String paramString3, String paramString4, TextDataListener paramTextDataListener, String paramString5, String paramString6)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(5);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "reply");
    localPostRequestTask.addParam("fid", paramInt1);
    localPostRequestTask.addParam("tid", paramInt2);
    localPostRequestTask.addParam("username", paramString1);
    localPostRequestTask.addParam("sessionid", paramString2);
    localPostRequestTask.addParam("subject", paramString3);
    try
    {
      // UTF-8 is always supported, so this call does not throw in practice. If it did, the message
      // parameter would be missing and the request would still go out.
      localPostRequestTask.addParam("message", URLEncoder.encode(paramString4, "UTF-8"));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    localPostRequestTask.addParam("channel", App.serverChannelId);
    DebugLog.logInfo("extend", paramString6);
    localPostRequestTask.addParam("extend", paramString6);
    new Thread(localPostRequestTask).start();
  }

  public static void loadAllTags(int paramInt, TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(8);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getAllTags");
    localPostRequestTask.addParam("fid", paramInt);
    new Thread(localPostRequestTask).start();
  }

  /**
   * Sends fid, username, session id, the encoded subject and message, typeid from paramString5,
   * extend from paramString7, and the channel id.
   */
  public static void postTopic(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, TextDataListener paramTextDataListener, String paramString5, String paramString6, String paramString7)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(4);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "keynote");
    localPostRequestTask.addParam("fid", paramInt);
    localPostRequestTask.addParam("username", paramString1);
    localPostRequestTask.addParam("sessionid", paramString2);
    try
    {
      // Subject and message share one try block. An encoding failure on the subject would also
      // skip the message.
      localPostRequestTask.addParam("subject", URLEncoder.encode(paramString3, "UTF-8"));
      localPostRequestTask.addParam("message", URLEncoder.encode(paramString4, "UTF-8"));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    localPostRequestTask.addParam("typeid", paramString5);
    localPostRequestTask.addParam("channel", App.serverChannelId);
    localPostRequestTask.addParam("extend", paramString7);
    new Thread(localPostRequestTask).start();
  }

  /**
   * Loads every forum for the current GameData.username, read at call time, together with the
   * channel id.
   */
  public static void loadForums(TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(1);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getForumsAll");
    localPostRequestTask.addParam("type", "forum");
    localPostRequestTask.addParam("username", GameData.account);
    localPostRequestTask.addParam("channel", App.serverChannelId);
    DebugLog.logInfo("论坛请求", "获取板块列表 address = " + serverUrl + " action = getForumsAll type = forum" + "  username = " + GameData.account);
    new Thread(localPostRequestTask).start();
  }

  public static void loadPosts(String paramString, int paramInt1, int paramInt2, TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(3);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getPosts");
    localPostRequestTask.addParam("tid", paramInt1);
    // The first string argument is sent as aname. It is placed next to the thread id and the page
    // values.
    localPostRequestTask.addParam("aname", paramString);
    localPostRequestTask.addParam("rowsperpage", 10);
    localPostRequestTask.addParam("page", paramInt2);
    new Thread(localPostRequestTask).start();
  }

  public static void checkReplyStatus(String paramString, TextDataListener paramTextDataListener)
  {
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(9);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "checkedIsReply");
    localPostRequestTask.addParam("username", paramString);
    new Thread(localPostRequestTask).start();
  }

  /**
   * Only the username is sent with this request.
   */
  public static void fetchNickname(String paramString1, String paramString2, TextDataListener paramTextDataListener)
  {
    DebugLog.logInfo("bbs", "联网获取昵称");
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(7);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "getNick");
    localPostRequestTask.addParam("username", paramString1);
    new Thread(localPostRequestTask).start();
  }

  public static void setNickname(String paramString1, String paramString2, String paramString3, TextDataListener paramTextDataListener, String paramString4, String paramString5)
  {
    // The nickname is logged before it is encoded. The session id is sent unencoded.
    DebugLog.logInfo("bbs", "设置昵称 username=" + paramString1 + " nickName=" + paramString3);
    PostRequestTask localPostRequestTask = new PostRequestTask();
    localPostRequestTask.setUrl(serverUrl);
    localPostRequestTask.setRequestId(6);
    localPostRequestTask.setListener(paramTextDataListener);
    localPostRequestTask.addParam("action", "setNick");
    localPostRequestTask.addParam("username", paramString1);
    localPostRequestTask.addParam("sessionid", paramString2);
    try
    {
      // Only the nickname is URL-encoded in this request.
      localPostRequestTask.addParam("nickName", URLEncoder.encode(paramString3, "UTF-8"));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    localPostRequestTask.addParam("channel", App.serverChannelId);
    localPostRequestTask.addParam("extend", paramString5);
    new Thread(localPostRequestTask).start();
  }
}
