/*
 * Writes per-day text log files of HTTP, system and socket actions, named and sorted by tables
 * read from the /data/actlist.txt resource. logEvent and logToFile build a timestamped line from
 * the action's name and the caller's text, then hand it with a directory and file name to
 * appendLine. loadActTables fills parallel static arrays that actName and actLogName search by
 * index. Each writer does nothing while debugEnabled is false and App.runMode is 3.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 系统日志文件
 */
public class ActLogger
{
	/**
	 * Parallel arrays: actIds, actNames and logIds share one index per HTTP command, ackIds,
	 * ackNames and ackLogIds one per socket command, and logNameIds and logNames one per log
	 * category.
	 */
	private static int[] actIds, logIds, logNameIds, ackIds, ackLogIds;
	private static String[] actNames, logNames, ackNames;
	public static boolean debugEnabled = false;

	//获取行为名称
	private static String actName(int act, int actType)
	{
		// actType 1 searches the HTTP table and 2 the socket table; any other type, or a code not
		// found, gives null.
		loadActTables();
		if (actType == 1)
			{
				int i = CommonUtils.indexOfInt(actIds, act);
				if (i >= 0) {
					return actNames[i];
				}
			}
		else if (actType == 2) {
				int i = CommonUtils.indexOfInt(ackIds, act);
				if (i >= 0) {
					return ackNames[i];
				}
			}
		return null;
	}

	/**
	 * 加载文件行为数据
	 */
	private static void loadActTables()
	{
		// Same gate as the writers, so with debugging off and runMode 3 the resource is never
		// read.
		if ((!debugEnabled) && (App.runMode == 3)) {
			return;
		}
		// Tables are read only while actIds is null, so once the HTTP table is filled later calls
		// skip the parsing.
		if (actIds == null)
		{
			// Each section runs from its label to the next "end", split on tabs: HTTP and socket
			// rows are code, name, log id; system rows are log id, category name.
			String strText = Tools.readTextResource("/data/actlist.txt");
			//解析，HTTP部分
			String[][] strArrayNetWork = Tools.parseStringTable(strText, "httpactlist:", "end", null, "\t");
			//解析，系统行为列表
			String[][] strArraySys = Tools.parseStringTable(strText, "actsys:", "end", null, "\t");
			//解析，Socket通讯字符串数组
			String[][] strArrayLocal = Tools.parseStringTable(strText, "socketactlist:", "end", null, "\t");

			// Emptied first so every parallel group is appended from index zero in step.
			clearActTables();

			//HTTP
			if (strArrayNetWork != null)
			{
				for (int i = 0; i < strArrayNetWork.length; i++)
				{
					actIds = Tools.appendInt(actIds,
							Tools.parseInt(strArrayNetWork[i][0]));//命令码
					actNames = Tools.appendString(actNames, strArrayNetWork[i][1]);//命令名称
					logIds = Tools.appendInt(logIds,
							Tools.parseInt(strArrayNetWork[i][2]));//日志ID
				}
			}
			//系统
			if (strArraySys != null)
			{
				for (int i = 0; i < strArraySys.length; i++)
				{
					logNameIds = Tools.appendInt(logNameIds,
							Tools.parseInt(strArraySys[i][0]));
					logNames = Tools.appendString(logNames, strArraySys[i][1]);//系统范围
				}
			}
			//Socket通讯
			if (strArrayLocal != null)
			{
				for (int i = 0; i < strArrayLocal.length; i++)
				{
					ackIds = Tools.appendInt(ackIds,
							Tools.parseInt(strArrayLocal[i][0]));//命令码
					ackNames = Tools.appendString(ackNames, strArrayLocal[i][1]);//命令名称
					ackLogIds = Tools.appendInt(ackLogIds,
							Tools.parseInt(strArrayLocal[i][2])); //日志ID
				}
			}
		}
	}

	/**
	 * 记录事件
	 */
	public static void logEvent(int act, int actType, String content)
	{
		// The file lands in syslogs/<server date> beside the base file; its name joins sessionKey,
		// the current role's id when one is loaded, and the category name, e.g. key abc, role 12,
		// category X gives abc_12_X.txt. Null or empty content writes nothing.
		if(debugEnabled||App.runMode!=3){
				if (!CommonUtils.isNullOrEmpty(content)) {
					//文件路径
					String filePath = Tools.getBaseFile().getParent() + "/" + "syslogs" + "/" + GameData.getServerDate();
					String fileName =
							GameData.sessionKey
							+ (((GameData.getInstance().roles != null)
									&& (GameData.getInstance().roles[GameData.roleIndex] != null))
									? "_" + GameData.getInstance().roles[GameData.roleIndex].roleId : "")
							+ "_" + actLogName(act, actType)
							+ ".txt";
					//记录事件数据
					StringBuffer sb = new StringBuffer();
					sb.append(GameData.getServerDateTime() + "：");
					// actType 2 marks the line as a socket push.
					if (actType == 2) {
						sb.append("（推送）");
					}
					sb.append(actName(act, actType))
							.append("，")
							.append(content)
							.append("\r\n");
					//写入文件
					appendLine(filePath, fileName, sb.toString());
				}
		}
	}

	/**
	 * 记录信息
	 */
	public static void logMessage(String fileName, int act, int actType, String message)
	{
		logToFile(fileName, act, actType, message, true);
	}

	/**
	 * 写日志到文件
	 * @param appendName 是否在文件名前加上账号及角色信息
	 */
	public static void logToFile(String fileName, int act, int actType, String message, boolean appendName)
	{
		if(debugEnabled||App.runMode!=3) {
				if (!CommonUtils.isNullOrEmpty(message))
	    	 {	//文件路径
				String filePath = Tools.getBaseFile().getParent() + "/" + "syslogs" + "/" + GameData.getServerDate();
				//完成文件名
				String finishFileName = fileName + ".txt";
				// The prefix is added only when appendName is true and a session key exists;
				// fileName "net" gives net.txt, abc_net.txt, or with role 12 abc_12_net.txt.
				if ((appendName) && (!CommonUtils.isNullOrEmpty(GameData.sessionKey))) {
					finishFileName = GameData.sessionKey + "_" + fileName + ".txt";
					if ((GameData.getInstance().roles != null)
							&& (GameData.getInstance().roles[GameData.roleIndex] != null)) {
						finishFileName = GameData.sessionKey
													+ "_" + GameData.getInstance().roles[GameData.roleIndex].roleId
													+ "_" + fileName
													+ ".txt";
					}
				}

				//对应的事件描述
				StringBuffer sb = new StringBuffer();
				sb.append(GameData.getServerDateTime() + "：");

				if (actType == 2) {
					sb.append("（推送）");
				}
				sb.append(actName(act, actType))
					.append("，")
					.append(message)
					.append("\r\n");

				appendLine(filePath, finishFileName, sb.toString());
			}
	 	}

	}

	/**
	 * 写入行
	 */
	private static void appendLine(String path, String file, String text)
	{
		//真正的路径包含文件名
		File realFile = null;
		File logPath = new File(path);
		if (!logPath.exists())
		{
			//创建
			logPath.mkdirs();
		}
		try	{
			realFile = new File(path + "/" + file);
			if (!realFile.exists())
			{
				realFile.createNewFile();
			}
			// Opened in append mode so earlier entries stay; the text already ends in \r\n and
			// println adds another separator, so entries are parted by an empty line. IO errors
			// are only printed and that entry is lost.
			FileOutputStream out = new FileOutputStream(realFile, true);
			PrintWriter pw = new PrintWriter(out);
			pw.println(text);
			pw.close();

			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 行为对应的日志分类名称
	 */
	private static String actLogName(int act, int actType)
	{
		// Two lookups: the act's row gives a log id, and that id's row in logNameIds gives the
		// category name; a miss at either step gives null.
		loadActTables();
		if (actType == 1)
		{
			int i = CommonUtils.indexOfInt(actIds, act);
			if (i >= 0)
			{
				int actId = logIds[i];
				int j = CommonUtils.indexOfInt(logNameIds, actId);
				if (j >= 0) {
					return logNames[j];
				}
			}
		}
		else if (actType == 2)
		{
			int i = CommonUtils.indexOfInt(ackIds, act);
			if (i >= 0)
			{
				int ackId = ackLogIds[i];
				int j = CommonUtils.indexOfInt(logNameIds, ackId);
				if (j >= 0) {
					return logNames[j];
				}
			}
		}

		return null;
	}

	private static void clearActTables()
	{
		actIds = null;
		actNames = null;
		logIds = null;
		logNameIds = null;
		logNames = null;
		ackIds = null;
		ackNames = null;
		ackLogIds = null;
	}
}
