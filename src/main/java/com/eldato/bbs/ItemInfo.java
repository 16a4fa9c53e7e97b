package com.eldato.bbs;

/**
 * Plain data holder. extra starts as an empty string, and the other strings start as null.
 */
public class ItemInfo
{
  public String author;
  public String content;
  public int count;
  public String extra = "";
  public String name;
  public int postId;
  public long time;
  public String title;
}
