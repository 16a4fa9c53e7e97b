/*
 * Loads the scene table once from a tab-separated text resource into parallel static arrays, one
 * entry per row. It then builds per-scene objects by finding an ID's row in those arrays. loadAll
 * must run before the constructor, nameOf or openExits can find anything; until then they give an
 * empty object, "" or null. Cells holding "0" (and "-1" in column 4) leave their entry null, and
 * columns after the ninth may be absent from a row.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

public class SceneData {
	private int id; // 场景ID
	private String title; // 场景标题
	private int level; // 场景等级
	private String sceneName; // 场景名称
	private String bgmFile;
	private String musicFile;
	private String backgroundFile;
	private String npcFile;
	private int[] exitIds;
	private String scriptFile;
	private String eventFile;
	private byte flagBits;
	private String mapPath;
	public static short[] sceneIds; // 场景ID表
	private static String[] names;
	private static int[] levels;
	private static String[] descriptions;
	private static String[] bgmFiles;
	private static String[] npcFiles;
	private static String[] enemyFiles;
	private static String[] itemFiles;
	private static int[][] exits;
	private static String[] scripts;
	private static String[] events;
	private static byte[] flags;
	private static String[] mapFiles;

	/**
	 * An unknown or non-positive id leaves every field at 0 or null. With 0-based columns: title,
	 * level and sceneName come from 1 to 3, mapPath from 4, bgmFile from 5, backgroundFile from 6,
	 * exits from 7, scriptFile from 8, musicFile from 9, eventFile from 10, flags from 11 and
	 * npcFile from 12.
	 */
	public SceneData(int id) {
		int index = findIndex(id);

		if (index >= 0) {
			this.setId(sceneIds[index]);
			this.setTitle(names[index]);
			this.setLevel(levels[index]);
			this.setSceneName(descriptions[index]);
			this.setMapPath(bgmFiles[index]);
			this.setBgmFile(npcFiles[index]);
			this.setMusicFile(enemyFiles[index]);
			this.setBackgroundFile(itemFiles[index]);
			this.setNpcFile(mapFiles[index]);
			this.setExits(exits[index]);
			this.setScriptFile(scripts[index]);
			this.setEventFile(events[index]);
			this.setFlags(flags[index]);
		}
	}

	public static String nameOf(int id) {
		int idx = findIndex(id);
		return idx >= 0 ? names[idx] : "";
	}

	/**
	 * This is a linear search. Ids at or below 0 never match, and with duplicate ids the first row
	 * wins.
	 */
	private static int findIndex(int id) {
		if (id > 0) {
			if (sceneIds != null) {
				for (int i = 0; i < sceneIds.length; i++) {
					if (sceneIds[i] == id) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * names acts as the loaded marker, so repeat calls do nothing until clearTables runs. Rows are
	 * read between the "data:" and "dataEnd" markers.
	 */
	public static void loadAll() {
		if (SceneData.names == null) {
			String data = Tools.readTextResource("/bin/scene.txt");
			String[][] rows = Tools.parseStringTable(data, "data:", "dataEnd", null, "\t");
			if (rows != null) {
				// Clearing first matters because the first four columns grow one append at a time
				// from null. The other columns are preallocated to the row count and written by
				// index.
				clearTables();
				int count = rows.length;
				SceneData.bgmFiles = new String[count];
				SceneData.npcFiles = new String[count];
				SceneData.enemyFiles = new String[count];
				SceneData.itemFiles = new String[count];
				SceneData.exits = new int[count][];
				SceneData.scripts = new String[count];
				SceneData.events = new String[count];
				SceneData.flags = new byte[count];
				SceneData.mapFiles = new String[count];
				for (short i = 0; i < rows.length; i++) {
					SceneData.sceneIds = Tools.appendShort(SceneData.sceneIds, Tools.parseInt(rows[i][0]));
					SceneData.names = Tools.appendString(SceneData.names, rows[i][1]);
					SceneData.levels = Tools.appendInt(SceneData.levels, Tools.parseInt(rows[i][2]));
					SceneData.descriptions = Tools.appendString(SceneData.descriptions, rows[i][3]);
					// Column 4 treats both "-1" and "0" as empty.
					if (!rows[i][4].equals("-1") && !rows[i][4].equals("0")) {
						SceneData.bgmFiles[i] = rows[i][4];
					}
					if (!rows[i][5].equals("0")) {
						SceneData.npcFiles[i] = rows[i][5];
					}
					if (!rows[i][6].equals("0")) {
						SceneData.itemFiles[i] = rows[i][6];
					}
					// Column 7 holds comma-separated exit ids.
					SceneData.exits[i] = Tools.splitToInts(rows[i][7], ",");
					SceneData.scripts[i] = rows[i][8];
					// Each optional column is read only when the row is long enough to contain it.
					if (rows[i].length >= 10 && !rows[i][9].equals("0")) {
						SceneData.enemyFiles[i] = rows[i][9];
					}
					if (rows[i].length >= 11 && !rows[i][10].equals("0")) {
						SceneData.events[i] = rows[i][10];
					}
					if (rows[i].length >= 12 && !rows[i][11].equals("0")) {
						SceneData.flags[i] = Tools.parseByte(rows[i][11]);
					}
					if (rows[i].length >= 13 && !rows[i][12].equals("0")) {
						SceneData.mapFiles[i] = rows[i][12];
					}
				}
			}
		}
	}

	/**
	 * Returns the ids of every row up to and including the row of GameData's newCityNum, in file
	 * order. If that id sits on the third row, the first three ids are returned; if it is not
	 * found, the result is null.
	 */
	public static int[] openExits() {
		int[] retVal = null;
		int idx = findIndex(GameData.getInstance().newCityNum);
		if (idx >= 0) {
			for (int i = 0; i <= idx; i++) {
				retVal = Tools.appendInt(retVal, (int) sceneIds[i]);
			}
		}
		return retVal;
	}

	/**
	 * After this, loadAll reads the file again on its next call.
	 */
	public static void clearTables() {
		SceneData.sceneIds = null;
		SceneData.names = null;
		SceneData.levels = null;
		SceneData.descriptions = null;
		SceneData.bgmFiles = null;
		SceneData.npcFiles = null;
		SceneData.enemyFiles = null;
		SceneData.itemFiles = null;
		SceneData.exits = null;
		SceneData.scripts = null;
		SceneData.events = null;
		SceneData.flags = null;
		SceneData.mapFiles = null;
	}

	public int getId() {
		return id;
	}

	public void setFlags(byte flags) {
		this.flagBits = flags;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setExits(int[] exits) {
		this.exitIds = exits;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setMapPath(String mapPath) {
		this.mapPath = mapPath;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}


	public String getMapPath() {
		return mapPath;
	}

	public void setBgmFile(String bgmFile) {
		this.bgmFile = bgmFile;
	}

	public String getBgmFile() {
		return bgmFile;
	}

	public void setMusicFile(String musicFile) {
		this.musicFile = musicFile;
	}

	public String getMusicFile() {
		return musicFile;
	}

	public void setBackgroundFile(String backgroundFile) {
		this.backgroundFile = backgroundFile;
	}

	public String getBackgroundFile() {
		return backgroundFile;
	}

	public void setNpcFile(String npcFile) {
		this.npcFile = npcFile;
	}

	public String getNpcFile() {
		return npcFile;
	}

	public void setScriptFile(String scriptFile) {
		this.scriptFile = scriptFile;
	}

	public int[] getExits() {
		return exitIds;
	}

	public void setEventFile(String eventFile) {
		this.eventFile = eventFile;
	}

	public String getScriptFile() {
		return scriptFile;
	}

	public String getEventFile() {
		return eventFile;
	}

	public byte getFlags() {
		return flagBits;
	}
}
