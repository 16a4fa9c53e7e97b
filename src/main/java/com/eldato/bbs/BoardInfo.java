/*
 * Public fields describing one forum board: name, id, flags, counts, icon, moderators and
 * description.
 */
package com.eldato.bbs;

public class BoardInfo
{
  public String boardName;
  public int boardId;
  public int flag;
  public int status;
  public int postCount;
  public String iconUrl;
  public String moderators;
  public String description;
  public String[] moduleManagerArr;
  public int pageCount;
}
