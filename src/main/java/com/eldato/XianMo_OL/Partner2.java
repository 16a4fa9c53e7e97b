package com.eldato.XianMo_OL;

import com.eldato.util.Sized;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A hero: the player's main role, a recruited partner, or a role shown for someone else (another
 * player in the city, a world-boss fighter, a tower member). It walks on the map as a PathMover and
 * sorts by combat power as a Sized.
 *
 * Static tables come from /data/partners.txt, tab separated, each section closed by "end":
 * <ul>
 * <li>"attr:" id, name. attrNames[id] is the display name of attribute id. Ids 0-14 are life,
 * normal attack, normal defence, skill attack, skill defence, magic attack, magic defence, crit,
 * toughness, hit, dodge, destroy, block, kill and speed; 15-17 are force, skill and magic.</li>
 * <li>"profession:" id, name, ... (the rows BattleManager2 also reads). Only columns 0 and 1 are
 * used here.</li>
 * <li>"jobdesc:" profession id, description shown on the role select card.</li>
 * <li>"partner:" one row per hero template: 0 id, 1 name, 2 profession, 3 sex, 4 quality, 5 city
 * sprite file, 6 battle animation file, 7 head image file, 8 unique skill, 9-11 the skills opened at
 * phase 3, 5 and 8, 12 base force,skill,magic, 13 their growth per level, 14 the fifteen base
 * attributes 0-14, 15 their growth per level, 16 recruit list level (0 = not recruitable), 17
 * recruit money, 18 recruit reputation, 19 recruit task stage, 20 elite flag, 21 description.</li>
 * <li>"role:" template ids of the roles offered at role creation, in card order.</li>
 * <li>"phase:" template id, phase, cost "item,count|...", effects "attr,value|...". Effects on
 * attributes below 15 are flat; on 15-17 they are percent of the template's base value.</li>
 * <li>"level:" level, experience needed to reach the next level (0 at the cap).</li>
 * <li>"pill:" grade, most pills of that grade one hero may take.</li>
 * <li>"quality:" quality, ARGB colour, name.</li>
 * <li>"convert:" source attribute (15-17), target attribute (0-14), per mille of the source.</li>
 * <li>"power:" attribute, per mille weight in combat power.</li>
 * </ul>
 */
public class Partner2 extends PathMover implements Sized {
	private static final String logTag = Partner2.class.getSimpleName() + " ";

	/**
	 * Constructor kinds: 1 the main role, 2 a recruited partner (never drawn on a map); callers
	 * pass 5 for roles shown for someone else.
	 */
	private static final int KIND_MAIN = 1;
	private static final int KIND_PARTNER = 2;

	private static final int ATTR_COUNT = 15;
	private static final int ATTR_FORCE = 15;
	private static final int PRIMARY_COUNT = 3;

	// ---- static tables ----
	public static String[] attrNames;
	/** Template ids of the roles offered at role creation, and their profession, sex and files. */
	public static int[] ids;
	public static byte[] profs;
	public static byte[] sexes;
	public static String[] spriteFiles;
	public static String[] animPaths;
	/** Pill grades 1..n and how many pills of each grade one hero may take. */
	public static int[] pillGrades;
	public static int[] danyaoLimits;
	/** Set by canRecruit when it refuses. */
	public static String recruitFailMsg;

	private static byte[] professionIds;
	private static String[] professionNames;
	private static byte[] descProfessionIds;
	private static String[] professionDescs;

	private static int[] templateIds;
	private static String[] templateNames;
	private static byte[] templateProfessions;
	private static byte[] templateSexes;
	private static byte[] templateQualities;
	private static String[] templateSprites;
	private static String[] templateBattleFiles;
	private static String[] templateHeads;
	private static int[][] templateSkills;
	private static int[][] templatePrimaryBase;
	private static int[][] templatePrimaryGrowth;
	private static int[][] templateAttrBase;
	private static int[][] templateAttrGrowth;
	private static int[][] templateRecruit;
	private static String[] templateDescs;

	private static int[] phaseTypeIds;
	private static byte[] phaseNumbers;
	private static short[][][] phaseCosts;
	private static int[][][] phaseEffects;

	private static long[] levelExps;
	private static byte[] qualityIds;
	private static long[] qualityColors;
	private static String[] qualityNames;
	private static int[][] convertRows;
	private static int[][] powerWeights;

	// ---- identity ----
	public int roleId;
	public String name;
	private int typeId;
	private byte profession;
	private byte sex;
	private byte quality;
	private int level = 1;
	private long exp;
	private int cityId;
	private int roleKind;
	private int group;
	private JSONObject baseData;
	public String roleFile;

	// ---- team, privilege and arena ----
	public Partner2 leader;
	public int[] extraCounts;
	public int privilegeId;
	public long privilegeExpireTime;
	public boolean online;
	public int jjcRanking;
	public int jjcKing;
	public String[] statDetails;

	// ---- growth ----
	public byte phase = 1;
	public int skillNum;
	public int minLv;
	public int maxLv;
	public int growth;
	private int[] trainValues = new int[PRIMARY_COUNT];
	private int[] trainGains = new int[PRIMARY_COUNT];
	public int trainState;
	public int trainCount;
	public int strongTrainCount;
	public int[] strengthBonuses;
	public int[] intellectBonuses;
	public int[] agilityBonuses;
	public boolean inherited;
	public boolean receivedInherit;
	public boolean expDirty;
	/** 城中行走：坐骑显示等级（0无）、解锁编号、在特殊区域、被挡住 */
	public int mountLevel;
	public int unlockId;
	public boolean inSpecialArea;
	public boolean blocked;
	/** 其他玩家：战力上下限加成、出现时刻 */
	public int maxPower;
	public int bonus;
	public long appearTime;
	public boolean statsDirty;
	/** Percent added to life in world-boss fights, raised by the boss inspire reward. */
	public int extraAttr;
	private int hp = -1;
	private int maxHp = -1;

	// ---- things a hero carries ----
	public Equip[] equips;
	public Spirit[] spirits;
	public Formation[] formations;
	public Meridian[] meridians;
	public HeartLawSkill[] mentalArts;
	public MountData mount;
	public int slotFlag;
	public SpriteAnimation rideAni;
	public SpriteAnimation walkAni;
	private boolean mounted;

	// ---- faction ----
	public Faction faction;
	public int factionId;
	public String factionName = "";
	public int factionRole;
	public int factionState;
	public int[] applyIds;
	public int contribution;
	public int factionCon;
	public int factionCleanCount;
	public long sweepEndTime;
	public long flipCooldownEnd;
	public long factionTime;
	public int joinStatus;
	public boolean factionWelfare;
	public int offerLevel;
	public boolean dungeonDone;
	public boolean callCooldown;
	public boolean factionBattle;

	public Farm farm;

	// ---- map walking ----
	public long nextMoveTime;
	public int moveInterval;
	public long lastMoveTime;
	public short[] target = new short[2];
	public Texture2D nameTexture;

	/**
	 * Builds a hero from the role JSON the server sends: the "player" object for the main role,
	 * an element of "partner" for a partner. group is the resource pool its images load into.
	 */
	public Partner2(JSONObject data, int kind, int group) {
		this.roleKind = kind;
		this.group = group;
		this.baseData = data;
		loadData();
		if (data == null) {
			DebugLog.logCall(logTag, "Partner2", "role JSON is null");
			return;
		}
		this.roleId = data.optInt("id");
		if (data.has("num") || kind != KIND_MAIN) {
			applyTemplate(data.optInt("num"));
		} else {
			applyTemplate(creationTemplate(data.optInt("prof", -1), data.optInt("sex", -1)));
		}
		this.name = data.optString("name", this.name);
		this.label = this.name;
		if (data.has("prof")) {

			this.profession = (byte) data.optInt("prof");
		}
		if (data.has("sex")) {
			this.sex = (byte) data.optInt("sex");
		}
		this.level = Math.max(1, data.optInt("level", 1));
		this.exp = data.optLong("exp");
		this.phase = (byte) Math.max(1, data.optInt("phase", 1));
		this.skillNum = data.optInt("skill", this.skillNum);
		this.cityId = data.optInt("cityid");
		readInts(data.optJSONArray("train"), this.trainValues);
		readInts(data.optJSONArray("trainran"), this.trainGains);
		this.trainState = data.optInt("trainstate");
		this.trainCount = data.optInt("traintimes");
		this.strongTrainCount = data.optInt("strongtimes");
		this.strengthBonuses = readPills(data.optJSONArray("pill1"));
		this.intellectBonuses = readPills(data.optJSONArray("pill2"));
		this.agilityBonuses = readPills(data.optJSONArray("pill3"));
		this.inherited = data.optInt("inherited") == 1;
		this.receivedInherit = data.optInt("beinherited") == 1;
		this.jjcRanking = data.optInt("jjcrank");
		this.jjcKing = data.optInt("jjcking");
		JSONArray fate = data.optJSONArray("fate");
		for (int i = 0; fate != null && i < fate.length(); i++) {
			this.statDetails = Tools.appendString(this.statDetails, fate.optString(i));
		}
		readEquips(data.optJSONArray("equip"));
		readSpirits(data.optJSONArray("spirit"));
		if (kind == KIND_MAIN) {
			readFaction(data);
			this.leader = this;
		}
		if (data.has("hp")) {
			this.hp = data.optInt("hp");
		}
		initSprite();
		if (data.has("x") || data.has("y")) {
			setPosition(data.optInt("x"), data.optInt("y"));
		}
		DebugLog.logCall(logTag, "Partner2", "角色 " + this.name + " id=" + this.roleId + " 模板=" + this.typeId + " 等级=" + this.level);
	}

	/** Builds a hero straight from its template row, at level 1 and phase 1. */
	public Partner2(int typeId, int kind, int group) {
		this.roleKind = kind;
		this.group = group;
		loadData();
		applyTemplate(typeId);
		if (kind == KIND_MAIN) {
			this.leader = this;
		}
		initSprite();
	}

	/**
	 * Builds a hero from its template row under another player's name, with images in pool 10,
	 * the pool the team data uses.
	 */
	public Partner2(int typeId, int kind, String name) {
		this(typeId, kind, 10);
		this.name = name;
	}

	// ==================================================================== static tables

	/**
	 * Reads /data/partners.txt once; later calls return at once. A missing section leaves its
	 * table null, so lookups in it answer 0, null or -1.
	 */
	public static void loadData() {
		if (templateIds != null) {
			return;
		}
		String text = Tools.readTextResource("/data/partners.txt");
		if (text == null) {
			DebugLog.logCall(logTag, "loadData", "/data/partners.txt 读取失败");
			return;
		}
		String[][] rows = Tools.parseStringTable(text, "attr:", "end", null, "\t");
		int attrCount = 0;
		for (int i = 0; rows != null && i < rows.length; i++) {
			attrCount = Math.max(attrCount, Tools.parseInt(rows[i][0]) + 1);
		}
		attrNames = new String[Math.max(attrCount, ATTR_FORCE + PRIMARY_COUNT)];
		for (int i = 0; i < attrNames.length; i++) {
			attrNames[i] = "";
		}
		for (int i = 0; rows != null && i < rows.length; i++) {
			attrNames[Tools.parseInt(rows[i][0])] = rows[i][1];
		}

		rows = Tools.parseStringTable(text, "profession:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			professionIds = Tools.appendByte(professionIds, Tools.parseByte(rows[i][0]));
			professionNames = Tools.appendString(professionNames, rows[i][1]);
		}
		rows = Tools.parseStringTable(text, "jobdesc:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++) {
			descProfessionIds = Tools.appendByte(descProfessionIds, Tools.parseByte(rows[i][0]));
			professionDescs = Tools.appendString(professionDescs, rows[i][1]);
		}

		rows = Tools.parseStringTable(text, "partner:", "end", null, "\t");
		int count = rows != null ? rows.length : 0;
		templateSkills = new int[count][];
		templatePrimaryBase = new int[count][];
		templatePrimaryGrowth = new int[count][];
		templateAttrBase = new int[count][];
		templateAttrGrowth = new int[count][];
		templateRecruit = new int[count][];
		templateIds = new int[count];
		templateNames = new String[count];
		templateProfessions = new byte[count];
		templateSexes = new byte[count];
		templateQualities = new byte[count];
		templateSprites = new String[count];
		templateBattleFiles = new String[count];
		templateHeads = new String[count];
		templateDescs = new String[count];
		for (int i = 0; i < count; i++) {
			String[] row = rows[i];
			templateIds[i] = Tools.parseInt(row[0]);
			templateNames[i] = row[1];
			templateProfessions[i] = Tools.parseByte(row[2]);
			templateSexes[i] = Tools.parseByte(row[3]);
			templateQualities[i] = Tools.parseByte(row[4]);
			templateSprites[i] = row[5];
			templateBattleFiles[i] = row[6];
			templateHeads[i] = row[7];
			templateSkills[i] = new int[]{Tools.parseInt(row[8]), Tools.parseInt(row[9]), Tools.parseInt(row[10]), Tools.parseInt(row[11])};
			templatePrimaryBase[i] = fit(Tools.splitToInts(row[12], ","), PRIMARY_COUNT);
			templatePrimaryGrowth[i] = fit(Tools.splitToInts(row[13], ","), PRIMARY_COUNT);
			templateAttrBase[i] = fit(Tools.splitToInts(row[14], ","), ATTR_COUNT);
			templateAttrGrowth[i] = fit(Tools.splitToInts(row[15], ","), ATTR_COUNT);
			templateRecruit[i] = new int[]{Tools.parseInt(row[16]), Tools.parseInt(row[17]), Tools.parseInt(row[18]), Tools.parseInt(row[19]), Tools.parseInt(row[20])};
			templateDescs[i] = row.length > 21 ? row[21] : "";
		}

		rows = Tools.parseStringTable(text, "role:", "end", null, "\t");
		ids = null;
		profs = null;
		sexes = null;
		spriteFiles = null;
		animPaths = null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			int row = CommonUtils.indexOfInt(templateIds, Tools.parseInt(rows[i][0]));
			if (row >= 0) {
				ids = Tools.appendInt(ids, templateIds[row]);
				profs = Tools.appendByte(profs, templateProfessions[row]);
				sexes = Tools.appendByte(sexes, templateSexes[row]);
				spriteFiles = Tools.appendString(spriteFiles, templateSprites[row]);
				animPaths = Tools.appendString(animPaths, templateBattleFiles[row]);
			}
		}

		rows = Tools.parseStringTable(text, "phase:", "end", null, "\t");
		count = rows != null ? rows.length : 0;
		phaseTypeIds = new int[count];
		phaseNumbers = new byte[count];
		phaseCosts = new short[count][][];
		phaseEffects = new int[count][][];
		for (int i = 0; i < count; i++) {
			phaseTypeIds[i] = Tools.parseInt(rows[i][0]);
			phaseNumbers[i] = Tools.parseByte(rows[i][1]);
			String[] costs = Tools.split2(rows[i][2], "|");
			phaseCosts[i] = new short[costs != null ? costs.length : 0][];
			for (int j = 0; j < phaseCosts[i].length; j++) {
				phaseCosts[i][j] = Tools.splitToShorts(costs[j], ",");
			}
			String[] effects = Tools.split2(rows[i][3], "|");
			phaseEffects[i] = new int[effects != null ? effects.length : 0][];
			for (int j = 0; j < phaseEffects[i].length; j++) {
				phaseEffects[i][j] = Tools.splitToInts(effects[j], ",");
			}
		}

		rows = Tools.parseStringTable(text, "level:", "end", null, "\t");
		int maxLevel = 0;
		for (int i = 0; rows != null && i < rows.length; i++) {
			maxLevel = Math.max(maxLevel, Tools.parseInt(rows[i][0]));
		}
		levelExps = new long[maxLevel + 1];
		for (int i = 0; rows != null && i < rows.length; i++) {
			levelExps[Tools.parseInt(rows[i][0])] = Tools.parseLong(rows[i][1]);
		}

		rows = Tools.parseStringTable(text, "pill:", "end", null, "\t");
		pillGrades = null;
		danyaoLimits = null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			pillGrades = Tools.appendInt(pillGrades, Tools.parseInt(rows[i][0]));
			danyaoLimits = Tools.appendInt(danyaoLimits, Tools.parseInt(rows[i][1]));
		}

		rows = Tools.parseStringTable(text, "quality:", "end", null, "\t");
		count = rows != null ? rows.length : 0;
		qualityIds = new byte[count];
		qualityColors = new long[count];
		qualityNames = new String[count];
		for (int i = 0; i < count; i++) {
			qualityIds[i] = Tools.parseByte(rows[i][0]);
			qualityColors[i] = Tools.parseLong(rows[i][1]);
			qualityNames[i] = rows[i].length > 2 ? rows[i][2] : "";
		}

		rows = Tools.parseStringTable(text, "convert:", "end", null, "\t");
		convertRows = null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			convertRows = Tools.appendIntRow(convertRows, new int[]{Tools.parseInt(rows[i][0]), Tools.parseInt(rows[i][1]), Tools.parseInt(rows[i][2])});
		}
		rows = Tools.parseStringTable(text, "power:", "end", null, "\t");
		powerWeights = null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			powerWeights = Tools.appendIntRow(powerWeights, new int[]{Tools.parseInt(rows[i][0]), Tools.parseInt(rows[i][1])});
		}
		DebugLog.logCall(logTag, "loadData", "伙伴模板数=" + templateIds.length + "，等级上限=" + maxLevel);
	}

	/** Pads or cuts a parsed row to length, so a short table row reads as zeros. */
	private static int[] fit(int[] values, int length) {
		int[] result = new int[length];
		if (values != null) {
			System.arraycopy(values, 0, result, 0, Math.min(length, values.length));
		}
		return result;
	}

	private static int templateRow(int typeId) {
		return CommonUtils.indexOfInt(templateIds, typeId);
	}

	/** Profession name; "" for an unknown id. */
	public static String profNameById(int professionId) {
		loadData();
		int i = CommonUtils.indexOfByte(professionIds, professionId);
		return i >= 0 ? professionNames[i] : "";
	}

	/** Role-select description of a profession, falling back to its name. */
	public static String profDescById(int professionId) {
		loadData();
		int i = CommonUtils.indexOfByte(descProfessionIds, professionId);
		return i >= 0 ? professionDescs[i] : profNameById(professionId);
	}

	/**
	 * Battle animation file of a template, for battle boxes built from a template number: a
	 * box's skillName is the file BattleUnit loads from /battlesprite/.
	 */
	public static String getDescById(int typeId) {
		loadData();
		int row = templateRow(typeId);
		return row >= 0 ? templateBattleFiles[row] : null;

	}

	/** Colour of a quality as the table stores it; white for an unknown quality. */
	public static long qualityColor(int quality) {
		loadData();
		int i = CommonUtils.indexOfByte(qualityIds, quality);
		return i >= 0 ? qualityColors[i] : 0xffffffffL;
	}

	/**
	 * Experience needed to go from level to level + 1. 0 at the level cap or for an unknown
	 * level.
	 */
	public static long expForLevel(int level) {
		loadData();
		return levelExps != null && level > 0 && level < levelExps.length ? levelExps[level] : 0L;
	}

	/** Rows [item, count] a template pays to reach phase; null when it cannot reach it. */
	public static short[][] getSkillEffects(int typeId, int phase) {
		int i = phaseRow(typeId, phase);
		return i >= 0 && phaseCosts[i].length > 0 ? phaseCosts[i] : null;
	}

	/** Rows [attribute, value] a template gains at phase; null when the phase is not listed. */
	public static int[][] getSkillEffectIds(int typeId, int phase) {
		int i = phaseRow(typeId, phase);
		return i >= 0 ? phaseEffects[i] : null;
	}

	private static int phaseRow(int typeId, int phase) {
		loadData();
		for (int i = 0; phaseTypeIds != null && i < phaseTypeIds.length; i++) {
			if (phaseTypeIds[i] == typeId && phaseNumbers[i] == phase) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Heroes offered at a recruit list level, built at level 1 with images in group. elite picks
	 * the elite rows of that level instead of the normal ones.
	 */
	public static Partner2[] getRecruitList(int recruitLevel, int group, boolean elite) {
		loadData();
		Partner2[] list = null;
		for (int i = 0; templateIds != null && i < templateIds.length; i++) {
			if (templateRecruit[i][0] > 0 && templateRecruit[i][0] == recruitLevel && (templateRecruit[i][4] == 1) == elite) {
				list = CommonUtils.append5(list, new Partner2(templateIds[i], KIND_PARTNER, group));
			}
		}
		return list;
	}

	/**
	 * File name of a head image. Rankings and faction teams only know a player's profession, so
	 * id is first taken as a profession and matched against the roles offered at creation; when
	 * none has it, id is taken as a template id. null when neither matches.
	 */
	public static String getRoleHeadAliasById(int id) {
		loadData();
		int row = -1;
		for (int i = 0; profs != null && i < profs.length; i++) {
			if (profs[i] == id) {
				row = templateRow(ids[i]);
				break;
			}
		}
		if (row < 0) {
			row = templateRow(id);
		}
		return row >= 0 && !CommonUtils.isNullOrEmpty(templateHeads[row]) ? templateHeads[row] : null;
	}

	/** Head image from /rolehead/ for a profession or template id, as getRoleHeadAliasById reads it. */
	public static Texture2D loadRoleHead(int id, int group) {
		String file = getRoleHeadAliasById(id);
		return file != null ? ResourcePool.getTexture("/rolehead/" + file, group) : null;
	}

	// ==================================================================== construction helpers

	/**
	 * Template of a main role the server describes only by profession and sex: the first role
	 * offered at creation that matches both, then one that matches the profession, then the first.
	 */
	private static int creationTemplate(int professionId, int sexId) {
		int found = -1;
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (profs[i] == professionId && (sexId < 0 || sexes[i] == sexId)) {
				return ids[i];
			}
			if (found < 0 && profs[i] == professionId) {
				found = ids[i];
			}
		}
		if (found >= 0) {
			return found;
		}
		return ids != null && ids.length > 0 ? ids[0] : 0;
	}

	/** Copies everything a template row decides. An unknown type keeps the defaults. */
	private void applyTemplate(int typeId) {
		this.typeId = typeId;
		int row = templateRow(typeId);
		if (row < 0) {
			DebugLog.logCall(logTag, "applyTemplate", "未知的伙伴模板 " + typeId);
			return;
		}
		this.name = templateNames[row];
		this.profession = templateProfessions[row];
		this.sex = templateSexes[row];
		this.quality = templateQualities[row];
		this.roleFile = templateSprites[row];
		this.skillNum = templateSkills[row][0];
		this.minLv = templateSkills[row][1];
		this.maxLv = templateSkills[row][2];
		this.growth = templateSkills[row][3];
	}

	/** Loads the walking body for roles drawn on a map; partners in the team are never drawn. */
	private void initSprite() {
		if (this.roleKind != KIND_PARTNER && !CommonUtils.isNullOrEmpty(this.roleFile)) {
			String path = this.roleFile.indexOf("/") < 0 ? "/role/" + this.roleFile : this.roleFile;
			this.walkAni = CommonUtils.loadAnimation((SpriteAnimation) null, path, this.group, false);
			if (this.walkAni != null) {
				setBody(this.walkAni);
				setAction(0);
			}
		}
	}

	private static void readInts(JSONArray array, int[] target) {
		for (int i = 0; array != null && i < array.length() && i < target.length; i++) {
			target[i] = array.optInt(i);
		}
	}

	/** One count per pill grade; a short or missing array leaves the rest at 0. */
	private static int[] readPills(JSONArray array) {
		int[] pills = new int[pillGrades != null ? pillGrades.length : InventoryItem.slotCount];
		readInts(array, pills);
		return pills;
	}

	private void readEquips(JSONArray array) {
		this.equips = new Equip[Equip.slotNames != null ? Equip.slotNames.length : 6];
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONArray row = array.optJSONArray(i);
			if (row != null && row.length() > 1) {
				Equip equip = new Equip(row, 0, 0);
				if (equip.getPosition() >= 0 && equip.getPosition() < this.equips.length) {
					this.equips[equip.getPosition()] = equip;
					equip.setOwnerIndex(this.roleId);
				}
			}
		}
	}

	/**
	 * Spirit slots keep their server order; an empty or short entry leaves the slot empty. Slot j
	 * opens at level 30 + 10j, so the level cap decides how many slots there are.
	 */
	private void readSpirits(JSONArray array) {
		int slots = levelExps != null && levelExps.length > 31 ? (levelExps.length - 1 - 30) / 10 + 1 : 1;
		this.spirits = new Spirit[Math.max(slots, array != null ? array.length() : 0)];
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONArray row = array.optJSONArray(i);
			if (row != null && row.length() >= 3) {
				this.spirits[i] = new Spirit(row);
			}
		}
	}

	private void readFaction(JSONObject data) {
		this.factionId = data.optInt("factionid");
		this.factionName = data.optString("factionname", "");
		this.factionRole = data.optInt("factionjob");
		this.factionState = this.factionId > 0 ? 2 : data.optInt("factionstate", -1);
		this.contribution = data.optInt("contribution");
		this.factionCon = data.optInt("factioncon");
		this.factionCleanCount = data.optInt("cleancount");
		this.sweepEndTime = data.optLong("cleancooltime");
		this.flipCooldownEnd = data.optLong("turncooltime");
		this.factionTime = data.optLong("jointime");
		this.joinStatus = data.optInt("joinstatus");
		this.factionWelfare = data.optInt("welfare") == 1;
		this.offerLevel = data.optInt("offerlevel");
		this.dungeonDone = data.optInt("demon") == 1;
		this.callCooldown = data.optInt("callcd") == 1;
		this.factionBattle = data.optInt("factionbattle") == 1;
	}

	// ==================================================================== identity

	public int getRoleId() {
		return this.roleId;
	}

	/** Same value as getRoleId; kept for its many callers. */
	public int getId() {
		return this.roleId;
	}

	public void setLocalId(int id) {
		this.roleId = id;
		for (int i = 0; this.equips != null && i < this.equips.length; i++) {
			if (this.equips[i] != null) {
				this.equips[i].setOwnerIndex(id);
			}
		}
	}

	public int getTypeId() {
		return this.typeId;
	}

	public byte getProfession() {
		return this.profession;
	}

	public String getProfName() {
		return profNameById(this.profession);
	}

	public byte getSex() {
		return this.sex;
	}

	/** The hero's quality, which also is its star count. */
	public byte getKind() {
		return this.quality;
	}

	public int getCityId() {
		return this.cityId;
	}

	/** The role JSON this hero was built from; null for a hero built from a template. */
	public JSONObject getBaseData() {
		return this.baseData;
	}

	// ==================================================================== level and experience

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = Math.max(1, level);
		this.expDirty = true;
		this.statsDirty = true;
		HeartLawSkill.unlockAvailable(this);
	}

	/** Experience gained inside the current level. */
	public long getExp() {
		return this.exp;
	}

	/** Experience the current level needs in all; 0 at the level cap. */
	public long getNextExp() {
		return expForLevel(this.level);
	}

	/** Experience still missing to the next level; 0 at the cap. */
	public long getRemainingExp() {
		long need = getNextExp();
		return need > this.exp ? need - this.exp : 0L;
	}

	/** Experience this hero still needs to stand at targetLevel; 0 when it already does. */
	public long calcLvUpNeedExp(int targetLevel) {
		long total = 0L;
		for (int lv = this.level; lv < targetLevel; lv++) {
			long need = expForLevel(lv);
			if (need <= 0L) {
				break;
			}
			total += need;
		}
		return total > this.exp ? total - this.exp : 0L;
	}

	/**
	 * Adds experience and raises the level while it covers the next one. A partner stops at its
	 * leader's level and keeps the rest of the experience. api is the log code for ActLogger; 0
	 * logs nothing. Returns true when the level rose.
	 */
	public boolean addExp(long amount, int api) {
		int oldLevel = this.level;
		long oldExp = this.exp;
		this.exp += amount;
		int cap = this.leader != null && this.leader != this ? this.leader.getLevel() : Integer.MAX_VALUE;
		long need = expForLevel(this.level);
		while (need > 0L && this.exp >= need && this.level < cap) {
			this.exp -= need;
			this.level++;
			need = expForLevel(this.level);
		}
		this.expDirty = true;
		if (this.level != oldLevel) {
			this.statsDirty = true;
			HeartLawSkill.unlockAvailable(this);
			// The leading role's new level opens the functions gated at it (data/function.txt): 336 and the icon.
			if (CityScene.getInstance() != null && GameData.getInstance().roles != null && this == GameData.getInstance().roles[GameData.roleIndex]) {
				CityScene.getInstance().sendPendingFunctions();
			}
		}
		if (api != 0) {
			String text = this.name + "经验+" + amount + "，" + oldLevel + "级" + oldExp + "->" + this.level + "级" + this.exp;
			ActLogger.logEvent(api, 1, text);
			ActLogger.logMessage("伙伴经验", api, 1, text);
		}
		return this.level != oldLevel;
	}

	// ==================================================================== training and pills

	/** Trained force (1), skill (2) or magic (3); 0 for any other type. */
	public int getTrainValue(int type) {
		return type >= 1 && type <= PRIMARY_COUNT ? this.trainValues[type - 1] : 0;
	}

	public int getTrainForce() {
		return getTrainValue(1);
	}

	public int getTrainStrength() {
		return getTrainValue(1);
	}

	public int getTrainSkill() {
		return getTrainValue(2);
	}

	public int calcForce() {
		return getTrainValue(3);
	}

	public int getTrainSpirit() {
		return getTrainValue(3);
	}

	public int getTrainMagic() {
		return getTrainValue(3);
	}

	public int getIntellect() {
		return getTrainValue(2);
	}

	public int getAgility() {
		return getTrainValue(3);
	}

	/** 头像编号：按职业 */
	public int getAvatarId() {
		return getProfession();
	}

	public int getIconIndex() {
		return getProfession();
	}

		/** 显示的武力（含加成） */
	public int getStrength() {
		return calcForce2();
	}

	public int getSkillNum(boolean withBonus) {
		return this.skillNum;
	}

	/** 去掉数组里的这个人物，没有时原样返回 */
	public static Partner2[] removePartner(Partner2[] partners, Partner2 partner) {
		int index = -1;
		for (int i = 0; partners != null && i < partners.length; i++) {
			if (partners[i] == partner) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return partners;
		}
		if (partners.length == 1) {
			return null;
		}
		Partner2[] result = new Partner2[partners.length - 1];
		System.arraycopy(partners, 0, result, 0, index);
		System.arraycopy(partners, index + 1, result, index, partners.length - index - 1);
		return result;
	}

	public static Partner2[] appendPartner(Partner2[] partners, Partner2 partner) {
		return CommonUtils.append5(partners, partner);
	}

	public void setStrength(int value) {
		this.trainValues[0] = value;
		this.statsDirty = true;
	}

	public void setIntellect(int value) {
		this.trainValues[1] = value;
		this.statsDirty = true;
	}

	public void setAgility(int value) {
		this.trainValues[2] = value;
		this.statsDirty = true;
	}

	/** Random results of the last training, waiting to be kept or dropped. */
	public int getRandomStrength() {
		return this.trainGains[0];
	}

	public int getRandomSkill() {
		return this.trainGains[1];
	}

	public int getRandomMagic() {
		return this.trainGains[2];
	}

	public void setStrengthGain(int value) {
		this.trainGains[0] = value;
	}

	public void setIntellectGain(int value) {
		this.trainGains[1] = value;
	}

	public void setAgilityGain(int value) {
		this.trainGains[2] = value;
	}

	private int[] pillsOf(int type) {
		return type == 1 ? this.strengthBonuses : type == 2 ? this.intellectBonuses : type == 3 ? this.agilityBonuses : null;
	}

	/** Worn pieces of one suit: awakened equips whose suit (strengthen group) is suitId. */
	public int countEquipsOfType(int suitId) {
		int count = 0;
		for (int i = 0; this.equips != null && i < this.equips.length; i++) {
			if (this.equips[i] != null && this.equips[i].isTrue() && this.equips[i].getStrengthenGroup() == suitId) {
				count++;
			}
		}
		return count;
	}

	/** Pills of force (1), skill (2) or magic (3) taken, over all grades. */
	public int getPillCount(int type) {
		int[] pills = pillsOf(type);
		int count = 0;
		for (int i = 0; pills != null && i < pills.length; i++) {
			count += pills[i];
		}
		return count;
	}

	/** Points the pill would add: the second number of its bonus row. */
	public int getSkillEffectIds(InventoryItem pill) {
		int[] bonus = pill != null ? pill.getBonuses() : null;
		return bonus != null && bonus.length > 1 ? bonus[1] : 0;
	}

	/**
	 * Takes one pill: its bonus row gives the type (1 force, 2 skill, 3 magic) and its item id the
	 * grade. Returns the points gained, or 0 when the grade is already full.
	 */
	public int useItem(InventoryItem pill) {
		int[] bonus = pill != null ? pill.getBonuses() : null;
		if (bonus == null || bonus.length < 2) {
			return 0;
		}
		int[] pills = pillsOf(bonus[0]);
		int grade = pill.getItemId() - 1;
		if (pills == null || grade < 0 || grade >= pills.length) {
			return 0;
		}
		if (danyaoLimits != null && grade < danyaoLimits.length && pills[grade] >= danyaoLimits[grade]) {
			return 0;
		}
		return bonus[1];
	}

	/** Points all pills of one type add: count of each grade times that grade's value. */
	private int pillPoints(int type) {
		int[] pills = pillsOf(type);
		int points = 0;
		for (int i = 0; pills != null && InventoryItem.valueByType != null && i < pills.length && i < InventoryItem.valueByType.length; i++) {
			points += pills[i] * InventoryItem.valueByType[i];
		}
		return points;
	}

	/**
	 * Pills of one type this hero would pass to receiver: per grade, the share of its own count
	 * (all with a full inheritance, half otherwise) above what the receiver already has.
	 */
	public int inheritPillGain(int type, Partner2 receiver, boolean full) {
		int[] mine = pillsOf(type);
		int[] theirs = receiver != null ? receiver.pillsOf(type) : null;
		int rate = full ? 100 : 50;
		int gain = 0;
		for (int i = 0; mine != null && i < mine.length; i++) {
			int have = theirs != null && i < theirs.length ? theirs[i] : 0;
			int num = mine[i] * rate / 100 - have;
			if (num > 0) {
				gain += num;
			}
		}
		return gain;
	}

	/**
	 * How many trained values of giver would raise this hero's: type 1 passes them whole, any
	 * other type passes half.
	 */
	public int inheritBonusCount(Partner2 giver, int type) {
		int rate = type == 1 ? 100 : 50;
		int count = 0;
		for (int t = 1; giver != null && t <= PRIMARY_COUNT; t++) {
			if (giver.getTrainValue(t) * rate / 100 > getTrainValue(t)) {
				count++;
			}
		}
		return count;
	}

	// ==================================================================== phase and skills

	/** Name of the unique skill this hero fights with. */
	public String getSkillName() {
		return BattleManager2.getSkillName(this.skillNum);
	}

	/** The unique skill a template starts with. */
	public int getSkillNumById(int typeId) {
		int row = templateRow(typeId);
		return row >= 0 ? templateSkills[row][0] : 0;
	}

	public void setSkillNum(int skill) {
		this.skillNum = skill;
	}

	/** Base force, skill or magic of a template at level 1. */
	public int getForceBaseById(int typeId) {
		int row = templateRow(typeId);
		return row >= 0 ? templatePrimaryBase[row][0] : 0;
	}

	public int getSkillBaseById(int typeId) {
		int row = templateRow(typeId);
		return row >= 0 ? templatePrimaryBase[row][1] : 0;
	}

	public int getMagicBaseById(int typeId) {
		int row = templateRow(typeId);
		return row >= 0 ? templatePrimaryBase[row][2] : 0;
	}

	/**
	 * What the phases from 2 up to the current one add to an attribute: flat for 0-14, percent of
	 * the template base for force, skill and magic.
	 */
	private int phaseBonus(int type) {
		int bonus = 0;
		for (int p = 2; p <= this.phase; p++) {
			int[][] effects = getSkillEffectIds(this.typeId, p);
			for (int i = 0; effects != null && i < effects.length; i++) {
				if (effects[i] != null && effects[i].length > 1 && effects[i][0] == type) {
					if (type < ATTR_FORCE) {
						bonus += effects[i][1];
					} else if (type == ATTR_FORCE) {
						bonus += getForceBaseById(this.typeId) * effects[i][1] / 100;
					} else if (type == ATTR_FORCE + 1) {
						bonus += getSkillBaseById(this.typeId) * effects[i][1] / 100;
					} else if (type == ATTR_FORCE + 2) {
						bonus += getMagicBaseById(this.typeId) * effects[i][1] / 100;
					}
				}
			}
		}
		return bonus;
	}

	// ==================================================================== recruiting

	public int getMoneyNeed() {
		int row = templateRow(this.typeId);
		return row >= 0 ? templateRecruit[row][1] : 0;
	}

	public int getReputationNeed() {
		int row = templateRow(this.typeId);
		return row >= 0 ? templateRecruit[row][2] : 0;
	}

	public int getRecruitStage() {
		int row = templateRow(this.typeId);
		return row >= 0 ? templateRecruit[row][3] : 0;
	}

	/** True when a hero of this template already is in the team. */
	public boolean isRecruited() {
		Partner2[] team = GameData.getInstance().roles;
		for (int i = 0; team != null && i < team.length; i++) {
			if (team[i] != null && team[i] != this && team[i].typeId == this.typeId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the team has room and this hero is not in it yet; on failure recruitFailMsg says
	 * why.
	 */
	public boolean canRecruit() {
		Partner2[] team = GameData.getInstance().roles;
		int size = team != null ? team.length : 0;
		if (isRecruited()) {
			recruitFailMsg = this.name + "已在队伍中";
			return false;
		}
		if (GameData.getInstance().recruitZone > 0 && size >= GameData.getInstance().recruitZone) {
			recruitFailMsg = "队伍已满，最多可拥有" + GameData.getInstance().recruitZone + "名伙伴";
			return false;
		}
		return true;
	}

	// ==================================================================== attributes

	private int templateValue(int[][] table, int type) {
		int row = templateRow(this.typeId);
		return row >= 0 && type < table[row].length ? table[row][type] : 0;
	}

	/** Force (0), skill (1) or magic (2) from level, training, pills and phases. */
	private int primary(int index) {
		int value = templateValue(templatePrimaryBase, index) + templateValue(templatePrimaryGrowth, index) * (this.level - 1);
		value += this.trainValues[index] + pillPoints(index + 1) + phaseBonus(ATTR_FORCE + index);
		return value;
	}

	/** Flat bonuses from what the hero carries and from its leader's arts, mount and meridians. */
	private int carriedBonus(int type) {
		int bonus = 0;
		for (int i = 0; this.equips != null && i < this.equips.length; i++) {
			if (this.equips[i] != null && this.leader != null) {
				bonus += this.equips[i].getBonusAttr(type, this);
			}
		}
		for (int i = 0; this.spirits != null && i < this.spirits.length; i++) {
			if (this.spirits[i] != null) {
				bonus += this.spirits[i].getAttrValue(type);
			}
		}
		if (this.meridians != null) {
			bonus += Meridian.sumEffect(this.meridians, type);
		}
		if (this.mount != null) {
			bonus += this.mount.getAttrByType(type);
		}
		Partner2 head = this.leader != null ? this.leader : this;
		for (int i = 0; head.mentalArts != null && i < head.mentalArts.length; i++) {
			if (head.mentalArts[i] != null && head.mentalArts[i].unlocked) {
				bonus += head.mentalArts[i].getBonus(type);
			}
		}
		return bonus;
	}

	/** Percent the leader's equipped formation gives this hero for an attribute. */
	private int formationPercent(int type) {
		Partner2 head = this.leader != null ? this.leader : this;
		Formation formation = head.formations != null ? Formation.getEquipped(head) : null;
		return formation != null ? formation.getAttributeBonus(this.roleId, type) : 0;
	}

	/**
	 * Value of an attribute id. withBonus adds equipment, spirits, meridians, mount, heart-law and
	 * the formation percent; without it only level, training, pills and phases count.
	 */
	private int attribute(int type, boolean withBonus) {
		int value;
		if (type >= ATTR_FORCE && type < ATTR_FORCE + PRIMARY_COUNT) {
			value = primary(type - ATTR_FORCE);
		} else {
			value = templateValue(templateAttrBase, type) + templateValue(templateAttrGrowth, type) * (this.level - 1);
			value += phaseBonus(type);
			for (int i = 0; convertRows != null && i < convertRows.length; i++) {
				if (convertRows[i][1] == type && convertRows[i][0] >= ATTR_FORCE && convertRows[i][0] < ATTR_FORCE + PRIMARY_COUNT) {
					value += primary(convertRows[i][0] - ATTR_FORCE) * convertRows[i][2] / 1000;
				}
			}
		}
		if (withBonus) {
			value += carriedBonus(type);
			value += value * formationPercent(type) / 100;
		}
		return value;
	}

	/** Force with every bonus. */
	public int calcForce2() {
		return attribute(ATTR_FORCE, true);
	}

	public int getSkill() {
		return attribute(ATTR_FORCE + 1, true);
	}

	public int getMagic() {
		return attribute(ATTR_FORCE + 2, true);
	}

	public int getMaxHp() {
		return this.maxHp >= 0 ? this.maxHp : attribute(0, true);
	}

	public int getMaxHp(boolean withBonus) {
		return this.maxHp >= 0 ? this.maxHp : attribute(0, withBonus);
	}

	/** Sets a fixed life maximum, as tower fights do; a negative value goes back to computing it. */
	public void setMaxHp(int value) {
		this.maxHp = value;
	}

	/** Life left; a hero whose life was never set has all of it. */
	public int getHp() {
		int max = getMaxHp();
		return this.hp >= 0 ? Math.min(this.hp, max) : max;
	}

	public void setHp(int value) {
		this.hp = value;
	}

	/** Battle life maximum; bossBuff adds the world-boss inspire percent. */
	public int getForce(boolean withBonus, boolean bossBuff) {
		int life = getMaxHp(withBonus);
		return bossBuff ? life + life * this.extraAttr / 100 : life;
	}

	/** Life a fight starts with: what is left, raised by the inspire percent in boss fights. */
	public int getCurrentHp(boolean bossBuff) {
		int life = getHp();
		return bossBuff ? life + life * this.extraAttr / 100 : life;
	}

	public int getCommonAtk() {
		return attribute(1, true);
	}

	public int getCommonAtk(boolean withBonus) {
		return attribute(1, withBonus);
	}

	public int getCommonDef() {
		return attribute(2, true);
	}

	public int getCommonDef(boolean withBonus) {
		return attribute(2, withBonus);
	}

	public int getSkillAtk() {
		return attribute(3, true);
	}

	public int getSkillAtk(boolean withBonus) {
		return attribute(3, withBonus);
	}

	public int getSkillDef() {
		return attribute(4, true);
	}

	public int getSkillDef(boolean withBonus) {
		return attribute(4, withBonus);
	}

	public int getMagicAtk() {
		return attribute(5, true);
	}

	public int getMagicAtk(boolean withBonus) {
		return attribute(5, withBonus);
	}

	public int getMagicDef() {
		return attribute(6, true);
	}

	public int getMagicDef(boolean withBonus) {
		return attribute(6, withBonus);
	}

	public int getCrit() {
		return attribute(7, true);
	}

	public int getTough() {
		return attribute(8, true);
	}

	public int getTough(boolean withBonus) {
		return attribute(8, withBonus);
	}

	public int getHit() {
		return attribute(9, true);
	}

	public int getHit(boolean withBonus) {
		return attribute(9, withBonus);
	}

	public int getDodge() {
		return attribute(10, true);
	}

	public int getDodge(boolean withBonus) {
		return attribute(10, withBonus);
	}

	public int getDestroy() {
		return attribute(11, true);
	}

	public int getDestroy(boolean withBonus) {
		return attribute(11, withBonus);
	}

	public int getBlocking() {
		return attribute(12, true);
	}

	public int getBlocking(boolean withBonus) {
		return attribute(12, withBonus);
	}

	public int getKill() {
		return attribute(13, true);
	}

	public int getKill(boolean withBonus) {
		return attribute(13, withBonus);
	}

	public int getSpeed() {
		return attribute(14, true);
	}

	public int getSpeed(boolean withBonus) {
		return attribute(14, withBonus);
	}

	/** 魄力: what the equipped spirits add. */
	public int getSoulPower() {
		int power = 0;
		for (int i = 0; this.spirits != null && i < this.spirits.length; i++) {
			if (this.spirits[i] != null) {
				power += this.spirits[i].getScaledBonus();
			}
		}
		return power;
	}

	/** Combat power: every attribute, with all bonuses, weighted by the power table. */
	public int getPower() {
		return power(true);
	}

	private int power(boolean withBonus) {
		long power = 0L;
		for (int i = 0; powerWeights != null && i < powerWeights.length; i++) {
			power += (long) attribute(powerWeights[i][0], withBonus) * powerWeights[i][1] / 1000L;
		}
		return (int) power;
	}

	/**
	 * Sort key for Tools.shellSort: the power the hero has by itself. Equipment and the other
	 * carried bonuses are left out so a team can be sorted while it is parsed, before the menus
	 * they depend on exist.
	 */
	@Override
	public int size() {
		return power(false);
	}

	// ==================================================================== images

	/** This hero's head image from /rolehead/, loaded into group. */
	public Texture2D loadHeadImage(int group) {
		int row = templateRow(this.typeId);
		if (row < 0 || CommonUtils.isNullOrEmpty(templateHeads[row])) {
			return null;
		}
		return ResourcePool.getTexture("/rolehead/" + templateHeads[row], group);
	}

	/** This hero's head image in gray, as the tower lineup shows a hero with no life left. */
	public Texture2D loadAltIcon(int group) {
		int row = templateRow(this.typeId);
		if (row < 0 || CommonUtils.isNullOrEmpty(templateHeads[row])) {
			return null;
		}
		return ResourcePool.getTexture("/rolehead/" + templateHeads[row], group, true);
	}

	/** Name of the battle animation file under /battle/ and /battlesprite/. */
	public String getBattleSprite() {
		int row = templateRow(this.typeId);
		return row >= 0 ? templateBattleFiles[row] : null;
	}

	/** The battle animation, as the recruit and role screens show a hero. */
	public SpriteAnimation loadRoleAni(int group) {
		String file = getBattleSprite();
		return CommonUtils.isNullOrEmpty(file) ? null : CommonUtils.loadAnimation((SpriteAnimation) null, "/battlesprite/" + file, group, false);
	}

	/** Ride animation of a mount, from /mount/; null for no mount. */
	public SpriteAnimation loadMountAni(int mountId, int group) {
		if (mountId <= 0) {
			return null;
		}
		return CommonUtils.loadAnimation((SpriteAnimation) null, "/mount/mount" + mountId + ".av", group, false);
	}

	/** Swaps the walking body for the ride animation and back. */
	public void setMounted(boolean mounted) {
		if (this.mount != null) {
			this.mount.setRided(mounted);
		}
		this.mounted = mounted && this.rideAni != null;
		SpriteAnimation body = this.mounted ? this.rideAni : this.walkAni;
		if (body != null && body != this.owner) {
			setBody(body);
			setAction(this.layer);
		}
	}

	/** Draws the body and icons, then the name image under the feet. */
	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		if (this.nameTexture != null && isVisible()) {
			this.nameTexture.draw(gl, this.posX, this.posY + 2, 17);
		}
	}

	// ==================================================================== faction

	/** Whole days since the hero joined its faction; 0 without a faction. */
	public long getFactionDays() {
		if (this.factionId <= 0 || this.factionTime <= 0L) {
			return 0L;
		}
		return (GameData.getServerTime() - this.factionTime) / (24L * 60L * 60L * 1000L);
	}

	/** True for the faction leader. */
	public boolean isLeader() {
		return this.factionId > 0 && this.factionRole == 2;
	}
}
