package com.eldato.bbs;

/**
 * One thread row of a board's thread list, filled by XianmoBBSListActivity.parseThreads from the
 * getThreads reply and shown by ThreadListAdapter. Times are in milliseconds.
 */
public class ThreadItem
{
  public int tid;
  public int fid;
  public String title;
  public String author;
  /** Head image file name below "rolehead", e.g. "menu_pthead02.gf". */
  public String avatar;
  public long dateline;
  public int viewCount;
  public int replyCount;
  public String replyName;
  public long replyTime;
  /** 1 when the thread is marked solved. */
  public int solved;
  /** 1 for a thread pinned to the top. */
  public int sticky;
  /** 1 when the thread was posted on the server's current day. */
  public int isNew;
}
