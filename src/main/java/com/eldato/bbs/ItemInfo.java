package com.eldato.bbs;

/**
 * Plain data holder. extra starts as an empty string, and the other strings start as null.
 */
public class ItemInfo
{
  public String author;
  public String subject;
  public int floor;
  public String message = "";
  public String groupTitle;
  /** Head image file name below "rolehead". */
  public String avatar;
  public int postId;
  public long dateline;
  public String title;
}
