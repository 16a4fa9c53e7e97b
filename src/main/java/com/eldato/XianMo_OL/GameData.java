/*
 * Holds the client's shared game state: a lazily created singleton for per-player data, plus
 * static fields for the account, configuration and lookup tables. Static loaders read
 * tab-separated tables from text resources under /data into parallel arrays that are indexed
 * together, and a null check guards each loader so it reads its file once. At login,
 * setTeamDataByJson builds the sorted team, and setOtherDataByJson copies the rest of the server
 * JSON into fields and starts CountdownTimers registered with TimerManager. Each add method
 * changes one resource and, when plus is nonzero, writes a before-and-after line to ActLogger. All
 * remaining times come from getServerTime, so they are only right once setServerTimeByJson has set
 * the offset.
 */
package com.eldato.XianMo_OL;

import android.content.Context;

import com.eldato.UI.EquipConvertPanel;
import com.eldato.UI.ExchangeActivityPanel;
import com.eldato.UI.GameData2;
import com.eldato.UI.FactionBattlePanel;
import com.eldato.UI.FactionCleanDialog;
import com.eldato.UI.FactionFightPanel;
import com.eldato.UI.FactionShop;
import com.eldato.UI.FactionTurnView;
import com.eldato.UI.FieldBossPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GameContext;
import com.eldato.UI.GiftInfo;
import com.eldato.UI.HeroCompareDialog;
import com.eldato.UI.HistoryMenu;
import com.eldato.UI.IncenseOfferingPanel;
import com.eldato.UI.VipPayView;
import com.eldato.UI.BuyMoneyMenu;
import com.eldato.UI.SocialPhotoScreen;
import com.eldato.UI.SuperBattle;
import com.eldato.UI.WorldBossUI;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// 游戏数据类
// (1)放一些跟游戏和玩家本人相关的描述数据
// (2)存放一些杂项
public class GameData
{
	private static final String logTag = GameData.class.getSimpleName() + " ";

	/**
	 * Assigned inside the constructor rather than by getInstance, and cleared by release. The next
	 * getInstance after a release builds a fresh object whose fields are all back at their
	 * defaults, including energy at energyLimit.
	 */
	private static GameData instance;

	public static String clientVersion = "1.00"; // 客户版本
	public static String defaultValue = "0";
	/**
	 * dbName and tableName name the store that hasSaveRecord opens with BlobStore. recordName is
	 * the key whose presence in that store counts as an existing save record.
	 */
	public static String dbName = "OL_db";
	public static String tableName = "OL_table";
	public static String recordName = "user_record";
	/** 主角在队伍中的下标 */
	public static byte roleIndex = 0;
	public static int maxCount = 20;
	/** 体力上限 */
	public static short energyLimit = 200;
	public static int minCount = 5;

	public static int kind0 = 0, kind1 = 1, kind2 = 2, kind3 = 3, kind4 = 4, kind5 = 5, kind6 = 6, kind7 = 7, kind8 = 8, kind9 = 9, kind10 = 10;

	// 提示信息
	private static int[] alertIds;
	/**
	 * alertIds, alertTitles, alertTexts, alertConditions, alertParams and alertDone are parallel
	 * arrays: index i in each describes the same row of alert.txt. checkAlerts reads them by the
	 * same index and, once a row is done, removes it from every array together, so the arrays
	 * shrink over a session. alertParams only gets a value for rows that have a fifth column.
	 */
	private static String[] alertTitles;
	private static String[] alertTexts;
	/**
	 * Each row holds the comma-separated numbers of the fourth column. Element 0 selects the check
	 * in checkAlerts: 1 means the leader's level equals the value, 2 asks CityScene.hasOwned and 3
	 * asks isStageCleared. Element 1 is the value checked.
	 */
	private static int[][] alertConditions;
	// 提示参数
	private static int[] alertParams;
	private static byte[] alertDone; // 表示提示信息是否已经弹出，对应alertIds的index

	/**
	 * Parallel to maskWords. The flag of word i picks the filler that loadMaskWords puts between
	 * its characters: 1 picks wideCharRegex and 2 picks anyCharRegex. Any other flag drops the
	 * word from the pattern.
	 */
	private static int[] maskWordFlags;
	private static String[] maskWords;
	private static String maskWordRegex;
	private static Pattern maskWordPattern;
	/**
	 * Matches zero to two characters outside the range U+4E00 to U+9FBF. A flag 1 word therefore
	 * still matches when up to two such characters sit between its letters, but not when a
	 * character from that range does. anyCharRegex allows up to two characters of any kind other
	 * than line terminators.
	 */
	private static String wideCharRegex = "[^\\u4E00-\\u9FBF]{0,2}";
	private static String anyCharRegex = ".{0,2}";

	public static String[] inBattleSounds;
	public static String winMusic;
	public static String loseMusic;
	public static String loginMusic;
	public static String regMusic;

	/**
	 * Filled by initSet from the sound: block, where column 1 of each row is a file name under
	 * /music/. loadSounds loads the rows in order into musicIds, so a sound constant such as
	 * coinSound is both a row of this table and an index into musicIds.
	 */
	public static String[][] soundTable; // 所有用到的声音文件表
	public static int[] musicIds;
	public static int fubenNpcNumber;
	public static int fuben2NpcNumber;
	public static int recruitNpcNumber;
	public static JSONObject serverJson;
	public static long serverTimeOffset;// 客户端比服务器时间快了多少毫秒
	public static String[][] emotionTable;

	private static int[] helpIds;
	private static String[] helpTitles;
	private static String[] helpTexts;
	public static String[] compareChatWords;
	public static int rewardTaskNpc;

	/**
	 * Together these form the BlobStore key used by loadGameData and saveGameData: prefix,
	 * underscore, slot. Prefix save with slot 2 gives save_2, so a slot written under one pair is
	 * only read back with the same pair.
	 */
	public static String saveKeyPrefix;
	public static int saveSlot;
	public static int[] chargeTypes;

	public static String extraText;
	public static int extraValue;
	public static String[] extraTexts;
	public static String[] extraNames;
	public static boolean[] extraFlags;
	public static boolean[] extraStates;
	public static String extraName;
	public static boolean firstFlag;
	public static boolean secondFlag;
	public static boolean thirdFlag;
	public static boolean fourthFlag;
	public static boolean fifthFlag;
	public static String extraLabel;
	public static String firstText;
	public static String secondText;
	public static String thirdText;
	public static int extraCount;

	public CountdownTimer gameTimer;
	public boolean tqGetCoin;
	public int rechargeRmb;
	/** 浏览过的城市记录 */
	public int[] visitedIds;
	/** 队伍数据 */
	public Partner2[] roles;
	public Partner2[] tempMembers;
	public GoodsItem[] bagItems;// 包裹道具数据
	public int newCityNum;
	public int allowNewCityNum;
	public int copyMapNum;
	public int copyMapKillTimes;
	public long meridianFinishTime;// 经脉突破完成时间
	public long resetDate;
	/** 重置属性计时器 */
	public CountdownTimer resetTimer;
	public Partner[] partnerList;
	public int[] blessedFriendIds;// 已经祝福过的好友id
	public int mountStuff;
	/**
	 * Indexed by type minus one. addEquipSoulStuff and getEquipSoulStuffCount read and write slot
	 * type - 1, and setOtherDataByJson stores the mosaicitem counts the same way.
	 */
	int[] equipSoulStuff;// 魂石
	public int eqMoraTimes;
	public int farmCoinAm;
	public int bumAm;
	public int loginDay;// 连续登录天数
	public int liveness;
	public int extraPoints;
	/**
	 * Seconds of accumulated online time, taken from the server's olawardlen. getOnlineMinutes
	 * adds the whole seconds elapsed since olAwardStart and divides by 60, and the login log
	 * formats the value after multiplying it by 1000.
	 */
	public long olAwardLen;
	public CountdownTimer onlineTimer;
	public byte olAwardNum;
	public boolean featureFlag;
	public boolean activityFlag;
	public boolean getSalary;
	public int gallantsTimes;
	public int flRob;
	public int gallantsHelpTimes;
	public CountdownTimer recruitTimer;
	public int recruitPhase;// 招募阶段
	public int recruitZone;
	public int prState;// 打坐状态
	/**
	 * prExpTime and prMaxTime define the practice countdown in setOtherDataByJson: it ends
	 * prMaxTime hours after prExpTime. The hour count is multiplied by 60 * 60 * 1000, so
	 * prMaxTime 8 adds 28,800,000 ms.
	 */
	public long prExpTime;
	public CountdownTimer practiceTimer;
	public int prMaxTime;// 打坐时间上限
	public int prExp;
	/**
	 * While a countdown runs, this holds the server time at which the next energy gain is due.
	 * addPower sets it to now plus 1,800,000 ms (30 minutes) when energy first drops below
	 * energyLimit. setOtherDataByJson moves the server's value forward by the same 30 minutes.
	 */
	public long energyStartTime;
	/** 回复体力计时器 */
	public CountdownTimer powerTimer;
	public int dayTaskAccepted;
	public int dayTaskRemainTime;
	public int jjcAwardRanking;
	public int jjcAmount;
	public long jjcAwardIssueTime;
	public CountdownTimer jjcTimer;
	public boolean jjcAwardHave;
	public int jjcReputation;
	public int jjcMoney;
	public int freeLottery;
	public int fragmentCount;
	public int spiritFree;
	public int spiritTimes;
	public int summonCountToday;
	public int freeSummonCount;
	public JSONArray scrimRank;
	public Partner2[] towerPartners;
	public boolean towerPartnersSet;
	public int bossSelfRank;
	public String[][] worldBossPlayers;// 世界BOSS排行榜信息
	public int bossHp;
	public int bossSecond;
	public int bossFourth;
	public int bossThird;
	public Partner2[] worldBossRoles;
	public int bossSelfValue;
	public Partner2[] characters;
	public int copyMapFirst;
	public int copyMapSecond;
	public int oartTaskPhase;// 悬赏任务当前阶段
	public int rewardTaskTimes;
	public long oartTaskStartTime;// 悬赏任务开始时间
	public CountdownTimer rewardTaskTimer;
	public int lastOartTaskNum;
	public int oartTaskState;
	public GiftInfo[] gifts;
	public boolean hasGift;
	public boolean giftShown;
	public Escort selfEscort;
	public Escort helpEscort;
	public Escort[] escortList;
	public int flRef;
	public int flCount;
	public int shakeCountToday;
	public int drinkCountToday;
	public CountdownTimer escortTimer;
	public CountdownTimer robTimer;
	public CountdownTimer helpTimer;
	public CountdownTimer escortRefreshTimer;
	public CountdownTimer flowerTimer;
	public JSONArray photoJson;
	public String[] photoNames;
	public String[] photoThumbs;
	public String[] photoDescs;
	public int totalFlower;
	public int weekFlower;
	public boolean givedFlower;
	public int mysteryRef;
	public CountdownTimer mysteryTimer;
	public boolean selfSet;
	public int scrimA;
	public int scrimB;
	public int scrimC;
	public int scrimD;
	private int buyCoin;
	/**
	 * money, goldIngot, reputation, readValue, soulValue, doubleLotteryCount, soulPoolExp and
	 * expPool are private and change through their matching add method, which also keeps the log
	 * and labels in step. setOtherDataByJson overwrites them directly from the player object at
	 * login.
	 */
	private int money;// 铜钱
	private int goldIngot;// 金锭
	private long expPool;// 经验池的经验值
	private int reputation;// 声望
	private int readValue;// 阅历
	private int soulValue;// 武魂值
	private int doubleLotteryCount;// 聚宝盆双倍次数
	private long soulPoolExp;// 魄池经验值
	private int[] partnerUpStuff;// 请神材料
	private long openServerTime;// 开服时间
	public ElapsedTimeLabel moneyLabel;
	public ElapsedTimeLabel goldLabel;
	public ElapsedTimeLabel reputationLabel;
	/**
	 * World boss tables filled by loadWorldBossData from worldboss.txt. bossMaps, bossAvatars,
	 * bossHeads, worldBossSprites and enemyNums each get one extra entry after the world boss
	 * entries, taken from factionboss.txt or fixed, so the last index of each belongs to the
	 * faction boss.
	 */
	public String[] bossMaps;
	public String bossMusic;
	public int[] enterPositions;
	public int[] bossRect;
	public String[] bossAvatars;
	public short[] bossSpawnRect;
	public boolean bossMove;
	public String[] bossHeads;
	public int[] enemyNums;
	public int[] enemyPos;
	public String[][] worldBossSprites;
	/**
	 * One row per line of the last: block, holding that line's column 0 and column 2. Column 1 is
	 * not kept.
	 */
	public int[][] lastRewards;
	public String[] bossNames;
	public int[] listRewards;
	public String[] startTimes;
	public int sustainTime;
	/**
	 * rewardVipLevels[i] and rewardTimes[i] come from the same row of the times: block.
	 * getRewardTaskMaxTimes finds the row by VIP level and reads the count at the same index.
	 */
	private byte[] rewardVipLevels;// 悬赏任务的vip等级
	private byte[] rewardTimes;// 悬赏任务的次数
	/**
	 * Minutes between reward task count recoveries, read from the distime key. addTimesRewardTask
	 * multiplies it by 1000 * 60, so 30 gives a 1,800,000 ms interval.
	 */
	private int disInterval;
	public int vipLevel;
	/**
	 * Starts full at energyLimit when the instance is built. setOtherDataByJson then replaces it
	 * with the server's energy value.
	 */
	private int energy = energyLimit;// 体力
	public int summonMultiplier = 1;
	/**
	 * getRemainingBlessCount subtracts the number of blessed friend ids from this limit.
	 */
	public int blessLimit = 3;
	public int mosaicFreeAm = 2;
	public int mosaicAm = 0;
	public int extraMultiplier = 1;

	/** 会话令牌：每个请求的负载都以它开头，socket连接时也发送它 */
	public static String sessionKey;
	/** 登录面板的账号和密码 */
	public static String account;
	public static String password;
	/** 已保存账号记录里的密码（未记住密码时为空串） */
	public static String savedPassword;
	/** 记住密码 */
	public static boolean savePassword;
	/** 自动登录 */
	public static boolean autoLogin;
	/** 已保存账号记录的第7、8列 */
	public static String accountExtra;
	public static String accountOption;
	/** 已登录的账号 */
	public static String currentAccount;
	/** 已保存的账号名 */
	public static String[] serverNames;
	/** 选中的服务器 */
	public static int serverId;
	public static String serverName;
	public static String serverTag;
	/** 角色进入的服务器 */
	public static int currentServerId;
	/** 游戏服务器地址（主机:端口/路径/，不含"http://"），照片和语音在它的cache目录下 */
	public static String serverHost;
	/** 刚安装的新版本名 */
	public static String latestVersion;
	/** 已安装的资源包名，"0"表示没有 */
	public static String resCheckFlag = "0";
	/** 随机角色名的模式 */
	public static int randomNameMode;
	/** 创建角色的名字和角色编号 */
	public static String newRoleName;
	public static int newRoleIndex;
	/** 角色创建成功 */
	public static boolean newRoleCreated;
	/** 是否绑定了身份证、手机、邮箱 */
	public static boolean identityBound;
	public static boolean phoneBound;
	public static boolean mailBound;
	/** 进入游戏时服务器返回的角色数据 */
	public static JSONObject responseJson;
	/** 默认字号，和Tools的默认字号一样 */
	public static int fontSize = 18;
	/** 每次进入副本（包括扫荡一次）消耗的体力 */
	public static int staminaPerWipe = 5;
	/** 护花NPC编号 */
	public static int escortNpcId;
	/** 主城随机播放的音乐 */
	public static String[] cityMusics;
	/** 音效编号，即soundTable的行号 */
	public static int soundId = 0;
	public static int rewardSound = 1;
	public static int levelUpSound = 2;
	public static int buySoundId = 3;
	public static int coinSound = 4;
	public static int successSoundId = 5;
	public static int soundActivate = 6;
	public static int soundRecruit = 7;
	public static int newMessageSound = 8;
	public static int completeSoundId = 9;

	/** 世界BOSS战的敌方阵容 */
	public CharacterData[] enemyBox;
	/** 同屏的其他玩家 */
	public Partner2[] otherPlayers;
	/** 世界BOSS地图里的玩家 */
	public Partner2[] bossPlayers;
	/** 野外BOSS的怪物 */
	public Partner2[] fieldMonsters;
	/** 正在护花的好友 */
	public Partner[] escortRoles;
	/** 协助护花的好友 */
	public Escort friendHelp;
	/** 被劫走的美人 */
	public Escort[] captiveBeauties;
	/** 好友的id */
	public int[] friendIds;
	/** 世界BOSS奖励 */
	public int[][] worldBossAward;
	/** 等待显示的天梯排行 */
	public JSONArray pendingReports;
	/** 玩家名 */
	public String playerName;
	/** 魂石收集次数 */
	public int soulStoneLevel;
	/** 魂魄等级 */
	public int soulLevel;
	/** 聚宝盆免费次数和奖励次数 */
	public int freePlays;
	public int bonusCount;
	/** 天梯：当前连胜、最高连胜、奖励、银两 */
	public int superBattleCurrentWinning;
	public int superBattleHighWinning;
	public int superBattleCurrentRe;
	public int superBattleMoney;
	public boolean superBattleOpen;
	/** 天梯报名 */
	public boolean signedUp;
	public int signUpRank;
	public int signUpTimes;
	public int signUpSeq;
	public int signUpState;
	/** 封测竞技场排名和礼包 */
	public int betaArenaRank;
	public boolean betaGiftAvailable;
	public int betaGiftClaimCount;
	/** 各功能的倒计时 */
	public CountdownTimer cleanTimer;
	public CountdownTimer privilegeTimer;
	public CountdownTimer pendingTimer;
	public CountdownTimer upgradeTimer;
	public CountdownTimer turnCooldown;
	public CountdownTimer rewardTimer;
	public CountdownTimer refreshTimer;
	public CountdownTimer syncTimer;
	public CountdownTimer startNoticeTimer;
	public CountdownTimer helpNoticeTimer;
	public CountdownTimer timer;
	public CountdownTimer reconnectTimer;
	public CountdownTimer payTimer;
	public CountdownTimer flipCooldown;
	/** 商店免费次数 */
	public int freeCount;
	/** 帮派小组赛奖励可领 */
	public boolean rewardReady;
	/** 魂魄免费炼化次数和上限 */
	public int freeRefineCount;
	public int freeRefineMax;
	/** 装备免费精炼上限和已用次数 */
	/** 护花免费刷新上限 */
	public int freeRefreshTimes;
	public int protectMax;
	public boolean DFlag;
	/** 今日精英副本、接取任务、挑战、扫荡、铲除、锄地、偷菜次数 */
	public int eliteCount;
	public int dailyAcceptCount;
	public int freeChallengeCount;
	public int dailySweepCount;
	public int dailyAxeCount;
	public int dailyHoeCount;
	public int dailyStealCount;
	public int dailyRefreshCount;
	public boolean dailyGiftShown;
	public int rewardLevel;
	public boolean rewardDone;
	public boolean rewardPending;
	public int refreshCount;
	public int pendingBoxId;
	public int pendingBoxFlag;
	public boolean hasQualifiedHero;
	public boolean flowerSentToday;
	public int currentActivity;
	public int npcSpecialCount;
	public boolean hasSpecialNpc;
	public int isSynchronizeFailed;
	public boolean hideIconAllowed;
	public boolean hideCheckReady;
	public boolean hideIconForced;
	public int bossTickets;
	public int bossScore;
	public int bossAttempts;
	public int reviveCount;
	public JSONObject bossInfo;
	public int achievementCount;
	public int activityItems;
	public int activityGainA;
	public int activityGainB;
	public boolean towerStarted;
	public int totalDamage;
	public boolean guildReady;
	public boolean hasNewReward;
	public boolean liveTipActive;
	public boolean equipUnlocked;
	public int adFlag;
	public int alchemyCount;
	public boolean mountUnlocked;
	public boolean nameLoaded;
	public long startTime;
	public int privilegeExtraCount;
	public int privilegeExtraLimit;
	public int loginState;
	public int playerLevel;
	public int rankValue;
	public int accelerateCount;
	public int bonusTotal;
	public Object sceneCache;
	public boolean hasPrivilegeReturn;
	public boolean privilegeReturnClaimed;
	public boolean allRewardsClaimed;
	public boolean timerFlag;
	/** VIP经验 */
	private int vipExp;
	/** 在线奖励累计时长的起算时刻 */
	private long olAwardStart;

	/**
	 * Private, so getInstance is the only way to get an instance. Storing this here lets
	 * getInstance ignore the result of new GameData().
	 */
	private GameData() {
		instance = this;
	}

	/**
	 * 读取游戏存档数据
	 */
	public static void loadGameData() {
		// Reads the blob stored under prefix_slot and hands GameContext.readState a
		// DataInputStream over it. The key must come from the same saveKeyPrefix and saveSlot that
		// the save used. A missing blob is only logged, and any exception is printed and
		// swallowed, so callers get no signal that the load failed.
		try {
			byte[] data = BlobStore.load(saveKeyPrefix + "_" + saveSlot);
			if (data != null) {
				ByteArrayInputStream ms = new ByteArrayInputStream(data);
				GameContext.readState(new DataInputStream(ms));
			} else {
				DebugLog.logCall(logTag, "loadGameData", "读取游戏存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存游戏存档数据
	 */
	public static void saveGameData() {
		// GameContext.writeState writes into an in-memory buffer, and BlobStore only receives the
		// finished byte array. An exception thrown inside writeState therefore reaches the catch
		// before anything is saved under the key. Errors are printed and not rethrown.
		try {
			String keyName = saveKeyPrefix + "_" + saveSlot;
			ByteArrayOutputStream ms = new ByteArrayOutputStream();
			GameContext.writeState(new DataOutputStream(ms));
			byte[] data = ms.toByteArray();
			if (data != null) {
				BlobStore.save(keyName, data);
			} else
				DebugLog.logCall(logTag, "saveGameData", "存储游戏数据失败,数据为空！");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载屏蔽字并生成正则表达式 */
	public static void loadMaskWords() {
		// Runs only while maskWords is null; loadLoginData sets maskWords to null first to force a
		// rebuild. The pattern built here is cached in maskWordPattern for replaceMaskWord.
		if (maskWords == null) {
			maskWords = null;
			// Reads the lines between maskword: and end, split on tabs. Column 0 is the flag and
			// column 1 the word, and both are appended in row order so flag i and word i stay
			// paired.
			String[][] out_paras = Tools.parseStringTable(Tools.readTextResource("/data/maskword.txt"), "maskword:", "end", null, "\t");
			if (out_paras != null) {
				for (int s = 0; s < out_paras.length; s++) {
					maskWordFlags = CommonUtils.appendInt(maskWordFlags, CommonUtils.parseInt(out_paras[s][0]));
					maskWords = Tools.appendString(maskWords, out_paras[s][1]);
				}
			}
			StringBuilder regStr = new StringBuilder();
			if (maskWords != null && maskWordFlags != null) {
				for (int i = 0; i < maskWords.length && i < maskWordFlags.length; i++) {
					int type = maskWordFlags[i];
					String word = maskWords[i];

					// The flag chooses the filler. With any flag other than 1 or 2, key stays
					// empty and the continue below skips the word.
					String key = "";
					if (type == 1) {
						key = wideCharRegex;
					} else if (type == 2) {
						key = anyCharRegex;
					}

					if (word == null || key.equals(""))
						continue;
					String reg = "";
					// Words of two or more characters get the filler after every character but the
					// last. With flag 2 the word AB becomes A.{0,2}B, which also matches AxB or
					// AxyB. A one-character word is used as it is.
					if (word.length() > 1) {
						// 每个字之间允许夹杂若干字符
						for (int j = 0; j < word.length(); j++) {
							String ch = word.substring(j, j + 1);
							// No filler is added after a backslash, so an escape written in the
							// word list, such as a backslash before a dot, stays joined to the
							// character it escapes.
							if (j != word.length() - 1 && ch != null && ch.equals("\\") == false) {
								ch += key;
							}
							reg += ch;
						}
					} else {
						reg = word;
					}

					// Alternatives are joined with | so the compiled pattern matches any listed
					// word. The separator is added after every entry except the one at the last
					// index.
					if (i != maskWords.length - 1) {
						reg += "|";
					}

					regStr.append(reg);
				}
			}
			// An empty word list leaves an empty string here, which is logged and compiled like
			// any other result.
			maskWordRegex = regStr.toString();
			DebugLog.logVerbose(logTag, "0000000000000000000000正则表达式：" + maskWordRegex);
			if (maskWordRegex != null) {
				maskWordPattern = Pattern.compile(maskWordRegex);
			}
		}
	}

	/** 预加载所有Sound。 */
	public static void loadSounds() {
		// Needs soundTable from initSet; if initSet has not run, nothing is loaded and musicIds
		// stays unset. Each loaded id lands at the same index as its row, and the player is handed
		// to App only after every row is loaded.
		if (soundTable != null) {
			musicIds = new int[soundTable.length];
			SoundPlayer2 player = new SoundPlayer2(10);
			for (int i = 0; i < musicIds.length; i++) {
				musicIds[i] = player.load("/music/" + soundTable[i][1]);
			}

			App.getInstance().setSoundPlayer(player);
		}
	}

	/** 释放内存 */
	public static void release() {
		// Tears down in a fixed order: the function menu, a refresh of the top and message layers,
		// the timers, the notices, the task list, and last the singleton itself. Timers and
		// notices are cleared while the old instance still exists. Each manager is null-checked
		// because its getInstance may return null.
		FunctionMenu.release();
		App.getInstance().getGameView().updateTopLayer();
		App.getInstance().getGameView().updateMessageLayer();
		if (TimerManager.getInstance() != null) {
			TimerManager.getInstance().clear();
		}
		if (NoticeCenter.getInstance() != null) {
			NoticeCenter.getInstance().clearAll();
		}
		if (Task.manager != null) {
			Task.manager.tasks = null;
		}
		instance = null;
	}

	private static void loadHelpData() {
		// Loads help.txt once into parallel arrays: column 0 is the id, column 1 the title and
		// column 2 the text. getHelpTitle and getHelpText search these arrays by id.
		if (helpIds == null) {
			String[][] out_paras = Tools.parseStringTable(Tools.readTextResource("/data/help.txt"), "help:", "end", null, "\t");
			if (out_paras != null) {
				for (int i = 0; i < out_paras.length; i++) {
					helpIds = Tools.appendInt(helpIds, Tools.parseInt(out_paras[i][0]));
					helpTitles = Tools.appendString(helpTitles, out_paras[i][1]);
					helpTexts = Tools.appendString(helpTexts, out_paras[i][2]);
				}
			}
		}
	}

	private static void loadAlertData() {
		// Loads alert.txt once into the parallel alert arrays, marking each row as not yet shown.
		if (alertIds == null) {
			String[][] out_paras = Tools.parseStringTable(Tools.readTextResource("/data/alert.txt"), "alert:", "end", null, "\t");
			if (out_paras != null) {
				for (int s = 0; s < out_paras.length; s++) {
					alertIds = Tools.appendInt(alertIds, Tools.parseInt(out_paras[s][0]));
					alertTitles = Tools.appendString(alertTitles, out_paras[s][1]);
					alertTexts = Tools.appendString(alertTexts, out_paras[s][2]);
					// Column 3 is split on commas into one int row. Column 4 is optional, so
					// alertParams only gains an entry for rows that have it.
					alertConditions = Tools.appendIntRow(alertConditions, Tools.splitToInts(out_paras[s][3], ","));
					if (out_paras[s].length > 4)
						alertParams = Tools.appendInt(alertParams, Tools.parseInt(out_paras[s][4]));
					alertDone = Tools.appendByte(alertDone, 0);
				}
			}
		}
	}

	private void loadRewardTaskData() {
		// Guarded by rewardVipLevels, so the file is read once per instance, and a new instance
		// after release reads it again. npc and distime are plain keys; the times: block holds
		// rows of VIP level, then count.
		if (rewardVipLevels == null) {
			String string = Tools.readTextResource("/data/oartask.txt");
			rewardTaskNpc = Tools.getIntValue(string, "npc");
			disInterval = Tools.getIntValue(string, "distime");
			String[][] out_paras = Tools.parseStringTable(string, "times:", "end", null, "\t");
			// Both arrays are reset before the append loop so they hold only this file's rows.
			// With no times: block they stay null.
			rewardVipLevels = null;
			rewardTimes = null;
			for (byte s = 0; out_paras != null && s < out_paras.length; s++) {
				rewardVipLevels = Tools.appendByte(rewardVipLevels, Tools.parseByte(out_paras[s][0]));
				rewardTimes = Tools.appendByte(rewardTimes, Tools.parseByte(out_paras[s][1]));
			}
			DebugLog.logBytes(logTag, "loadRewardTaskData", rewardVipLevels, "vipLvArr_RewardTask");
			DebugLog.logBytes(logTag, "loadRewardTaskData", rewardTimes, "timesArr_RewardTask");
		}
	}

	private void loadWorldBossData() {
		int j = 0;
		// Runs once per instance while bossMaps is null, and only when both the world boss and
		// faction boss files can be read. Otherwise every field set here stays unset.
		if (bossMaps == null) {
			String worldBossInfo = Tools.readTextResource("/data/worldboss.txt");
			String factionBossInfo = Tools.readTextResource("/data/factionboss.txt");
			if (worldBossInfo != null && factionBossInfo != null) {
				worldBossSprites = Tools.parseStringTable(worldBossInfo, "sprite:", "spriteEnd", null, "\t");
				String[][] faction_out_paras = Tools.parseStringTable(factionBossInfo, "sprite:", "spriteEnd", null, "\t");
				// Only the first sprite row of the faction boss file is appended after the world
				// boss rows, so the combined table ends with one faction entry.
				worldBossSprites = Tools.appendStringRow(worldBossSprites, faction_out_paras[0]);
				for (int count = 0; worldBossSprites != null && count < worldBossSprites.length; count++) {
					// Column 0 is overwritten with the row's 1-based position, so ids follow row
					// order. Three world boss rows plus the faction row get ids 1, 2, 3 and 4,
					// whatever the files held.
					worldBossSprites[count][0] = (count + 1) + "";
				}
				if (worldBossSprites != null) {
					bossNames = new String[worldBossSprites.length];
					for (int i = 0; i < bossNames.length; i++) {
						bossNames[i] = worldBossSprites[i][1];
					}
				}
				// Maps, avatars and heads each add only element 0 of the faction file's list,
				// which keeps them the same length as worldBossSprites.
				bossMaps = Tools.split2(Tools.getValue(worldBossInfo, "map"), ",");
				String[] bossMaps2 = Tools.split2(Tools.getValue(factionBossInfo, "map"), ",");
				bossMaps = Tools.appendString(bossMaps, bossMaps2[0]);

				bossMusic = Tools.getValue(worldBossInfo, "music");
				enterPositions = Tools.getIntArray(worldBossInfo, "enterpos");
				bossRect = Tools.getIntArray(worldBossInfo, "moverange");
				bossAvatars = Tools.getStringArray(worldBossInfo, "av");
				String[] bossAvatars2 = Tools.getStringArray(factionBossInfo, "av");
				bossAvatars = Tools.appendString(bossAvatars, bossAvatars2[0]);

				bossSpawnRect = Tools.getShortArray(worldBossInfo, "range");
				bossMove = Tools.isTrueValue(worldBossInfo, "move");
				bossHeads = Tools.split2(Tools.getValue(worldBossInfo, "head"), ",");
				String[] bossHeads2 = Tools.split2(Tools.getValue(factionBossInfo, "head"), ",");
				bossHeads = Tools.appendString(bossHeads, bossHeads2[0]);

				enemyNums = Tools.getIntArray(worldBossInfo, "enemynums");
				// A fixed 3 is appended as the faction boss entry, because enemynums is read only
				// from the world boss file.
				enemyNums = Tools.appendInt(enemyNums, 3);

				enemyPos = Tools.getIntArray(worldBossInfo, "enemypos");

				startTimes = Tools.split2(Tools.getValue(worldBossInfo, "starttime"), ",");
				sustainTime = Tools.getIntValue(worldBossInfo, "sustaintime");

				if (lastRewards == null) {
					String[][] paras = Tools.parseStringTable(worldBossInfo, "last:", "lastEnd", null, "\t");
					if (paras != null) {
						// Each row keeps column 0 and column 2 of its last: line. The null guards
						// on lastRewards and listRewards keep these tables from being rebuilt once
						// filled.
						lastRewards = new int[paras.length][2];
						for (int i = 0; i < paras.length; i++) {
							lastRewards[i][0] = Tools.parseInt(paras[i][0]);
							lastRewards[i][1] = Tools.parseInt(paras[i][2]);
						}
					}
				}
				if (listRewards == null) {
					String[][] paras = Tools.parseStringTable(factionBossInfo, "list:", "listEnd", null, "\t");
					if (paras != null) {
						// j is declared at the top of the method and is only used here, as the row
						// index into listRewards. Each entry takes column 1 of a list: row.
						listRewards = new int[paras.length];
						for (; j < paras.length; j++)
							listRewards[j] = Tools.parseInt(paras[j][1]);
					}
				}
			}
		}
	}

	private static void loadCompareChat() {
		// Only column 1 of each comparechat: row is kept.
		if (compareChatWords == null) {
			String[][] out_paras = Tools.parseStringTable(Tools.readTextResource("/data/comparechat.txt"), "comparechat:", "end", null, "\t");
			if (out_paras != null) {
				for (int s = 0; s < out_paras.length; s++) {
					compareChatWords = Tools.appendString(compareChatWords, out_paras[s][1]);
				}
			}
		}
	}

	public static GameData getInstance() {
		// Lazy creation: the constructor stores itself in instance, so the object returned is the
		// one just built. Static methods that read instance directly, such as getOpenServerDays,
		// assume this has already run.
		if (instance == null) {
			new GameData();
		}
		return instance;
	}

	public static Partner2[] setTeamDataByJson(JSONObject jsonObject, int p_group) {
		// Builds the team from the server's login JSON and returns it sorted, or returns null when
		// the argument or its player object is absent. The leader is built from player with second
		// argument 1, and each entry of partner with 2; p_group is passed as the third argument to
		// all of them. Every member's leader field points to the leader, including the leader's
		// own.
		if (jsonObject != null) {
			JSONObject jsonObject_ = jsonObject.optJSONObject("player");
			if (jsonObject_ != null) {
				Partner2 leader = new Partner2(jsonObject_, 1, p_group);
				leader.leader = leader;
				Partner2[] memberList = CommonUtils.append5(null, leader);
				leader.privilegeId = jsonObject_.optInt("tqnum");
				leader.privilegeExpireTime = jsonObject_.optLong("tqduetime");
				leader.extraCounts = CommonUtils.getIntArray(jsonObject_, "openfunc");
				DebugLog.logInts(logTag, "setTeamDataByJson", leader.extraCounts, leader.name + "已开放的功能模块号");
				// Creates one mental art per entry of HeartLawSkill.skillIds, numbered from 1,
				// each reading its own data from the player object.
				leader.mentalArts = new HeartLawSkill[HeartLawSkill.skillIds.length];
				for (int count = 0; count < leader.mentalArts.length; count++) {
					leader.mentalArts[count] = new HeartLawSkill(leader, count + 1, jsonObject_);
				}

				Meridian.applyServerPulses(leader, jsonObject.optJSONObject("meridians"));
				// The meridian point upgrade cooldown; it starts finished, so the first upgrade may go at once.
				getInstance().upgradeTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 0L, null);
				// Because getInstance ran above, instance is non-null by the time the return at
				// the end uses it directly.
				TimerManager.getInstance().addTimer(getInstance().upgradeTimer);

				Formation.initFormations(leader);
				JSONArray jsonArray_ = jsonObject.optJSONArray("formation");
				// Each formation entry is an array of id, level, an equipped flag (1 means true)
				// and an array of slot ids; ids with no matching Formation are skipped. Slots are
				// assigned 1-based in array order, and a 0 puts the leader's roleId in that slot,
				// so [0, 12] gives slot 1 to the leader and slot 2 to hero 12.
				for (byte jsonArrayIndex_ = 0; jsonArray_ != null && jsonArrayIndex_ < jsonArray_.length(); jsonArrayIndex_++) {
					JSONArray jsonArray__ = jsonArray_.optJSONArray(jsonArrayIndex_);
					Formation form = Formation.findById(leader, jsonArray__.optInt(0));
					if (form != null) {
						form.selected = true;
						form.setLevel(jsonArray__.optInt(1));
						form.equipped = jsonArray__.optInt(2) == 1;
						JSONArray jsonArray2 = jsonArray__.optJSONArray(3);
						for (int m = 0; m < jsonArray2.length(); m++) {
							int modelNo = jsonArray2.optInt(m);
							if (modelNo == 0) {
								// 站位里没有英雄，用主角
								form.assignSlot(leader.roleId, m + 1);
							} else {
								form.assignSlot(modelNo, m + 1);
							}
						}
					}
				}

				MountData.parseMount(jsonObject.optJSONObject("mount"), leader, p_group);

				JSONArray partnerInfoList = jsonObject.optJSONArray("partner");
				for (byte j = 0; partnerInfoList != null && j < partnerInfoList.length(); j++) {
					JSONObject partnerInfo = (JSONObject) partnerInfoList.opt(j);
					Partner2 partner = new Partner2(partnerInfo, 2, p_group);
					partner.leader = leader;
					memberList = CommonUtils.append5(memberList, partner);
				}

				JSONObject newObject_faction = jsonObject.optJSONObject("faction");
				if (newObject_faction != null && newObject_faction.length() > 0) {
					// A Faction is built only when the leader already has a positive factionId.
					// Otherwise the same block is read for the ids in its apply list.
					if (leader.factionId > 0) {
						leader.faction = new Faction();
						leader.faction.parseJson(newObject_faction);
						leader.faction.factionId = leader.factionId;
					} else {
						leader.applyIds = CommonUtils.getIntArray(newObject_faction, "apply");
					}
				}

				leader.farm = new Farm();
				leader.farm.bindOwner(leader);
				leader.farm.loadFarmInfo(jsonObject);
				// Each of the four crop quality values defaults to 1 when its key is missing.
				leader.farm.flagF = (byte) jsonObject_.optInt("cropqua1", 1);
				leader.farm.flagG = (byte) jsonObject_.optInt("cropqua2", 1);
				leader.farm.flagH = (byte) jsonObject_.optInt("cropqua3", 1);
				leader.farm.flagI = (byte) jsonObject_.optInt("cropqua4", 1);
				leader.farm.farmLevel = jsonObject_.optInt("farmlv");
				leader.farm.farmExp = jsonObject_.optInt("farmexp");
				leader.farm.expCap = jsonObject_.optInt("animaed");

				leader.farm.farmLevel = jsonObject_.optInt("farmlv");

				leader.farm.lastHarvestTime = jsonObject_.optLong("animacooltime");
				// The grow timer starts only while getInstance().roles is still null, so a call
				// made after roles has been set does not start a second one. The remaining time is
				// the harvest time minus server time, logged in minutes: 5,400,000 ms logs 90.
				if (leader != null && leader.farm.lastHarvestTime > 0L && getInstance().roles == null) {
					leader.farm.startGrowTimer(leader.farm.lastHarvestTime - getServerTime());
					DebugLog.logCall(logTag, "setTeamDataByJson", "仙草园注灵 ：剩余时间 " + ((leader.farm.lastHarvestTime - getServerTime()) / 1000L / 60L));
				}

				// Returns the members collected above in sortTeam's order, not in the order they
				// were appended.
				return instance.sortTeam(memberList);
			}
		}
		return null;
	}

	public static TaskItem[] appendQuest(TaskItem[] tasks, TaskItem t) {
		// Returns a new array one element longer, with t at the end; a null tasks gives a
		// one-element array. The input array is not modified, so callers must keep the result.
		TaskItem[] returnTasks = null;
		if (tasks == null) {
			returnTasks = new TaskItem[1];
			returnTasks[0] = t;
		} else {
			returnTasks = new TaskItem[tasks.length + 1];
			System.arraycopy(tasks, 0, returnTasks, 0, tasks.length);
			returnTasks[returnTasks.length - 1] = t;
		}
		return returnTasks;
	}

	/**
	 * 替换屏蔽字
	 * @return 第0项为替换后的字符串，存在屏蔽字时第1项为提示文字
	 */
	public static String[] replaceMaskWord(String str, boolean maskQuotes) {
		boolean isMsk = false;
		// Null or empty input skips matching and comes back unchanged in element 0, with element 1
		// null.
		if (!CommonUtils.isNullOrEmpty(str)) {
			if (maskWordRegex == null) {
				loadMaskWords();
			}
			if (maskWordPattern == null) {
				maskWordPattern = Pattern.compile(maskWordRegex);
			}
			// Every match, whatever its length, is replaced by a single *, so with word AB under
			// flag 2 the text AxyB becomes *. isMsk records that at least one match was found.
			Matcher matcher = maskWordPattern.matcher(str);
			StringBuffer masked = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(masked, "*");
				isMsk = true;
			}
			matcher.appendTail(masked);
			str = masked.toString();
			// When maskQuotes is set, single quotes are also replaced with "*", and they count as masked
			// words.
			if (maskQuotes) {
				DebugLog.logCall(logTag, "replaceMaskWord", "str=" + str);
				// Only the single quote is in this list. Replacing it also marks the result as
				// masked even when no word matched, so it's becomes it*s.
				String[] stringTemp = new String[] { "'" };
				for (int j = 0; j < stringTemp.length; j++) {
					DebugLog.logCall(logTag, "replaceMaskWord", "strings[" + j + "]=" + stringTemp[j]);
					int index = str.indexOf(stringTemp[j]);
					DebugLog.logCall(logTag, "replaceMaskWord", "index=" + index);
					if (index != -1) {
						isMsk = true;
					}
					str = CommonUtils.replaceAllLiteral(str, stringTemp[j], "*");
				}
			}
		}
		// Element 1 is set only when something was masked, so callers can test it for null to
		// learn whether the text changed.
		String[] strings;
		if (isMsk) {
			strings = new String[] { str, "存在敏感字" };
		} else {
			strings = new String[2];
			strings[0] = str;
		}
		return strings;
	}

	public static void initSet() {
		// Reads gameset.txt for NPC numbers, music names and the sound table. soundTable must be
		// filled here before loadSounds can load anything.
		String resource = Tools.readTextResource("/data/gameset.txt");

		fubenNpcNumber = Tools.getIntValue(resource, "fubennpcnumber");
		fuben2NpcNumber = Tools.getIntValue(resource, "fuben2npcnumber");
		recruitNpcNumber = Tools.getIntValue(resource, "recruitnpcnumber");

		DebugLog.logCall(logTag, "initSet", "GameData.fubenNpcNumber=" + fubenNpcNumber + ",GameData.fuben2NpcNumber=" + fuben2NpcNumber);
		inBattleSounds = Tools.getStringArray(resource, "inbattle");
		cityMusics = Tools.getStringArray(resource, "city");
		escortNpcId = Tools.getIntValue(resource, "escortnpcnumber");
		winMusic = Tools.getValue(resource, "win");
		loseMusic = Tools.getValue(resource, "lose");
		loginMusic = Tools.getValue(resource, "login");
		regMusic = Tools.getValue(resource, "reg");

		String[][] sound = Tools.parseStringTable(resource, "sound:", "end", null, "\t");
		soundTable = sound;
	}

	/** 判断是否是低内存手机，并计算服务器与客户端的时间差 **/
	public static void setServerTimeByJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// lowmemory 1 turns the resource pool off; any other value, or a missing key,
				// leaves it on.
				boolean lowmemory = jsonObject.optInt("lowmemory", 0) == 1;
				DebugLog.logCall(logTag, "setServerTimeByJson", "是否是低内存机器=" + lowmemory);
				ResourcePool.setPoolEnabled(!lowmemory);

				JSONObject newObject = jsonObject.optJSONObject("player");
				if (newObject != null) {
					DebugLog.logCall(logTag, "setServerTimeByJson", "服务器给的时间=" + CommonUtils.formatDateTime(newObject.optLong("servertime")) + "毫秒数="
							+ newObject.optLong("servertime"));
					DebugLog.logCall(logTag, "setServerTimeByJson", "当前手机的时间=" + CommonUtils.formatDateTime(System.currentTimeMillis()) + "毫秒数="
							+ System.currentTimeMillis());
					// The offset is the local clock minus the server's servertime, so a phone
					// running 2,000 ms fast stores 2000. Exceptions are swallowed, so a failure
					// before this line leaves the previous offset in place, which is 0 until first
					// set.
					serverTimeOffset = System.currentTimeMillis() - newObject.optLong("servertime");
					DebugLog.logCall(logTag, "setServerTimeByJson", "服务器和客户端时间差值毫秒数=" + serverTimeOffset);
					DebugLog.logCall(logTag, "setServerTimeByJson", "最终客户端生成的服务器系统时间=" + CommonUtils.formatDateTime(getServerTime()));
				}
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * 获取服务器系统时间,统一获取系统时间的方法
	 * 
	 * @return long 服务器系统时间
	 */
	public static long getServerTime() {
		// Subtracting the offset maps local time onto the server's clock: local 1,000,002,000 with
		// offset 2000 gives 1,000,000,000. Every remaining-time calculation in this class goes
		// through here.
		return (System.currentTimeMillis() - serverTimeOffset);
	}

	public static boolean hasSaveRecord(Context context_) {
		// Opens the BlobStore named by dbName and tableName, then reports whether recordName has
		// data. Any exception, including one from open, yields false.
		try {
			BlobStore.open(context_, dbName, tableName);
			if (BlobStore.load(recordName) != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @return String 服务器系统时间的字符串
	 */
	public static String getServerDateTime() {
		Date date = new Date();
		date.setTime(getServerTime());
		// Creates a new formatter on each call. SimpleDateFormat formats in the device's default
		// time zone, so the text shows server time as read in that zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datep = sdf.format(date);
		return datep;
	}

	/**
	 * 解析出服务器系统日期
	 */
	public static String getServerDate() {
		Date date = new Date();
		date.setTime(getServerTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String datep = sdf.format(date);
		return datep;
	}

	/**
	 * 解析出服务器系统时刻分秒
	 */
	public static String getServerClock() {
		Date date = new Date();
		date.setTime(getServerTime());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String datep = sdf.format(date);
		return datep;
	}

	/**
	 * 不足1天按1天来处理
	 * 
	 * @return 返回开服天数
	 */
	public static int getOpenServerDays() {
		// Whole days are floored, and one more is added when the elapsed whole hours are not a
		// multiple of 24. Elapsed 49 h 30 min gives 2 days plus 1, so 3; elapsed 48 h 30 min is 48
		// whole hours, a multiple of 24, so 2. Reads instance directly, and openServerTime is 0
		// until setOtherDataByJson sets it.
		int openDays = (int) ((getServerTime() - instance.openServerTime) / 1000L / 60L / 60L / 24L);
		if (((getServerTime() - instance.openServerTime) / 1000L / 60L / 60L) % 24L != 0L) {
			openDays += 1;
		}
		return openDays;
	}

	/**
	 * @return 从开服当天0点起算的开服天数
	 */
	public static int getOpenDaysFromDayStart() {
		// Counts from the day start that CommonUtils computes for openServerTime, floored to whole
		// days. Opened at 15:00 and checked at 10:00 the next day is 34 hours, so 1. Like
		// getOpenServerDays, it needs instance to exist.
		long now = CommonUtils.startOfDayInGmt8(instance.openServerTime);
		int openDays = (int) ((getServerTime() - now) / 1000L / 60L / 60L / 24L);
		return openDays;
	}

	/**
	 * 处理提示信息，弹出后的提示从列表中移除
	 * @param type 为1时所有满足条件的提示都弹出
	 */
	public static void checkAlerts(int type) {
		// Nothing is checked until the leader exists, so alerts stay queued until the team is
		// loaded.
		if (getInstance().roles == null || getInstance().roles[roleIndex] == null) {
			return;
		}
		for (int i = 0; alertIds != null && i < alertIds.length; i++) {
			int condition = alertConditions[i][0];
			boolean pass = false;
			boolean isInitOrInAdd = false;
			// Condition 1 matches only the exact level in element 1, so a leader who skips past
			// that level never passes it. Any condition code other than 1, 2 or 3 never passes, so
			// its row stays in the list.
			if (condition == 1) {
				if (getInstance().roles[roleIndex].getLevel() == alertConditions[i][1]) {
					pass = true;
				}
				isInitOrInAdd = true;
			} else if (condition == 2) {
				if (CityScene.getInstance().hasOwned(alertConditions[i][1])) {
					pass = true;
				}
			} else if (condition == 3) {
				if (CityScene.getInstance().isStageCleared(alertConditions[i][1])) {
					pass = true;
				}
			}
			if (pass) {
				// Level alerts are posted whenever they pass; other passing alerts are posted only
				// when type is 1. Every passing alert is marked done either way, so a city or
				// stage alert that passes while type is not 1 is removed without being shown.
				if (type == 1 || isInitOrInAdd) {
					NoticeCenter.getInstance().addNotice(alertTitles[i], alertTexts[i],
							alertParams != null && i < alertParams.length ? alertParams[i] : 0, getServerTime());
				}
				alertDone[i] = 1;
			}
		}
		if (alertIds != null) {
			// Rows are removed from the end backwards so that removing index i does not shift rows
			// not yet visited. Every parallel array loses index i together.
			for (int i = alertIds.length - 1; i >= 0; i--) {
				if (alertDone[i] == 1) {
					alertIds = Tools.removeIntAt(alertIds, i);
					alertTitles = Tools.removeStringAt(alertTitles, i);
					alertTexts = Tools.removeStringAt(alertTexts, i);
					alertConditions = Tools.removeIntRow(alertConditions, i);
					if (alertParams != null && i < alertParams.length) {
						alertParams = Tools.removeIntAt(alertParams, i);
					}
					alertDone = Tools.removeByteAt(alertDone, i);
				}
			}
		}
	}

	public static void loadEmotions() {
		// Loads emotion.txt once, reading between em: and emEnd.
		if (emotionTable == null) {
			emotionTable = Tools.parseStringTableDefault(Tools.readTextResource("/data/emotion.txt"), "em:", "emEnd", null);
		}
	}

	/** 经验池足够让伙伴升级时给出提示 */
	public void checkExpPoolUpgrade() {
		// Posts at most one notice. It fires for the first battle member, skipping position
		// roleIndex of the battle list, whose level is below the leader's and whose missing
		// experience the pool can cover: nextExp 1000, exp 700 and expPool 300 fire it, expPool
		// 299 does not. roles must be non-null, because getBattleRoles reads its first element.
		Partner2[] battleRoles = getBattleRoles(roles);
		if (battleRoles != null) {
			for (byte i = 0; i < battleRoles.length; i++) {
				if (i != roleIndex && battleRoles[i].getLevel() < roles[roleIndex].getLevel() && battleRoles[i].getNextExp() > 0L
						&& expPool >= battleRoles[i].getNextExp() - battleRoles[i].getExp()) {
					NoticeCenter.getInstance().addNotice("\u7ecf\u9a8c\u6c60",
							"\u60a8\u6709\u4f19\u4f34\u53ef\u4ee5\u901a\u8fc7\u7ecf\u9a8c\u6c60\u5347\u7ea7\u4e86\uff0c\u8bf7\u6253\u5f00\u4eba\u7269\u754c\u9762\uff0c\u70b9\u201c\u57f9\u517b\u201d\u6309\u94ae\uff0c\u7136\u540e\u70b9\u201c\u5347\u7ea7\u201d\u5bf9\u4f60\u7684<0xffff0000>\u4f19\u4f34</>\u8fdb\u884c\u5347\u7ea7\u3002",
							1, getServerTime());
					return;
				}
			}
		}
	}

	/**
	 * 获得当前vip等级可做的悬赏任务次数
	 */
	public int getRewardTaskMaxTimes() {
		// Needs an exact VIP level match. With levels [0, 3, 6] and times [5, 8, 10], VIP 3 gives
		// 8, and VIP 4 gives 0 because no row holds 4.
		int timesIndex = CommonUtils.indexOfByte(rewardVipLevels, vipLevel);
		return timesIndex >= 0 ? (int) rewardTimes[timesIndex] : 0;
	}

	/** 上阵角色有空装备栏时给出提示 */
	public void checkEquipWearing() {
		// Applies only from leader level 3 up. The first empty equipment slot found on any battle
		// member posts a single notice and returns.
		if (getInstance().roles != null && getInstance().roles[roleIndex] != null
				&& getInstance().roles[roleIndex].getLevel() >= 3) {
			Partner2[] allMembers = getInstance().getBattleRoles(getInstance().roles);
			for (byte m = 0; allMembers != null && m < allMembers.length; m++) {
				if (allMembers[m] != null) {
					for (byte i = 0; allMembers[m].equips != null && i < allMembers[m].equips.length; i++) {
						if (allMembers[m].equips[i] == null) {
							NoticeCenter.getInstance().addNotice("\u8bf7\u7a7f\u6234\u88c5\u5907",
									"\u60a8\u6709\u4e0a\u9635\u7684\u89d2\u8272\u672a\u7a7f\u6234\u9f50\u88c5\u5907\uff0c\u8bf7\u6253\u5f00\u4eba\u7269\u754c\u9762\uff0c\u70b9\u51fb\u8bf8\u5982<img>/ui/menu_eqp_check03.png</> <img>/ui/menu_eqp_check05.png</>\u8fd9\u4e9b\u89d2\u8272\u7a7a\u88c5\u5907\u680f\u7a7f\u6234\u88c5\u5907\u3002| |\u6ce8\uff1a\u5546\u5e97\u4e2d\u53ef\u8d2d\u4e70\u5230\u5404\u804c\u4e1a\u7684\u88c5\u5907\u3002",
									1, getServerTime());
							return;
						}
					}
				}
			}
		}
	}

	public boolean hasGuildLeader() {
		// True only when the leader exists and has a positive factionId.
		return roles != null && roles[roleIndex] != null && roles[roleIndex].factionId > 0;
	}

	/**
	 * 计算放入这些物品后背包的剩余格子数
	 */
	public int getBagSpace(InventoryItem[] items) {
		// Starts from the free slot count, or from bagCapacity when the bag is null. For each bag
		// stack of type 2 or 3, it looks for an incoming item with the same type and id. At the
		// first such item, if the bag stack is not full, it subtracts the incoming full stacks and
		// adds one slot back when the stack can absorb both the whole count and the remainder. The
		// incoming items are only read.
		int space;
		if (items == null) {
			if (getInstance().bagItems == null) {
				space = GoodsItem.bagCapacity;
			} else {
				space = getBagFreeSlots();
			}
		} else if (getInstance().bagItems == null) {
			space = GoodsItem.bagCapacity;
		} else {
			space = getBagFreeSlots();
			for (int i = 0; getInstance().bagItems != null && i < getInstance().bagItems.length; i++) {
				InventoryItem bagItem = getInstance().bagItems[i] instanceof InventoryItem ? (InventoryItem) getInstance().bagItems[i] : null;
				if (bagItem != null) {
					if (bagItem.getType() == 2) {
						for (InventoryItem item : items) {
							if (item != null && item.getType() == 2 && item.getItemId() == bagItem.getItemId() && item.getMaxStack() > 0) {
								// With maxStack 10, a bag stack of 4 and 23 incoming: fullStacks
								// is 2 and rest is 3, so space drops by 2, and since 4 + 23 is not
								// below 10 nothing is added back. With 5 incoming, fullStacks is 0
								// and 4 + 5 < 10, so space rises by 1.
								int fullStacks = item.getCount() / item.getMaxStack();
								int rest = item.getCount() % item.getMaxStack();
								InventoryItem stack = bagItem;
								if (bagItem.getCount() < stack.getMaxStack()) {
									space -= fullStacks;
									if (bagItem.getCount() + item.getCount() < item.getMaxStack() && bagItem.getCount() + rest < item.getMaxStack()) {
										space++;
									}
									break;
								}
							}
						}
						continue;
					}
					if (bagItem.getType() == 3) {
						for (InventoryItem item : items) {
							if (item != null && item.getType() == 3 && item.getItemId() == bagItem.getItemId() && item.getMaxStack() > 0) {
								int fullStacks = item.getCount() / item.getMaxStack();
								int rest = item.getCount() % item.getMaxStack();
								InventoryItem stack = bagItem;
								if (bagItem.getCount() < stack.getMaxStack()) {
									space -= fullStacks;
									if (bagItem.getCount() + item.getCount() < item.getMaxStack() && bagItem.getCount() + rest < item.getMaxStack()) {
										space++;
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		return space;
	}

	/**
	 * 查找与该物品对应的最强装备，优先返回队伍中仙侠已穿戴的
	 */
	public Equip findBestEquip(GoodsItem goodsItem) {
		// Only items whose getType is 1 can match. An equipped piece with the item's id on any
		// team member wins at once, in team order. Otherwise it returns the bag equip with that id
		// and the highest getLevel2, the first one on ties, or null when none match.
		InventoryItem item = goodsItem instanceof InventoryItem ? (InventoryItem) goodsItem : null;
		Equip result = null;
		if (item == null) {
			result = null;
		} else if (item.getType() != 1) {
			result = null;
		} else {
			for (byte j = 0; roles != null && j < roles.length; j++) {
				if (roles[j] != null) {
					for (byte k = 0; roles[j].equips != null && k < roles[j].equips.length; k++) {
						if (roles[j].equips[k] != null && roles[j].equips[k].getNum() == item.getItemId()) {
							return roles[j].equips[k];
						}
					}
				}
			}
			Equip[] allEquips = Equip.getAllBagEquips();
			result = null;
			for (int i = 0; allEquips != null && i < allEquips.length; i++) {
				if (allEquips[i] != null && allEquips[i].getNum() == item.getItemId()) {
					if (result == null) {
						result = allEquips[i];
					} else if (result.getLevel2() < allEquips[i].getLevel2()) {// 比较强弱
						result = allEquips[i];
					}
				}
			}
		}
		return result;
	}

	/**
	 * 查找适合穿戴该装备的仙侠
	 */
	public Partner2 findEquipOwner(Equip equip) {
		// Only equipment of type 6 is considered. A role qualifies when the piece lists its
		// profession, or 0, among its jobs and the role meets the required level. Returns the
		// first qualifying role in team order whose slot is empty or holds a piece with lower
		// getLevel2. Every qualifying role needs a non-null equips array.
		Partner2 result;
		if (equip == null) {
			result = null;
		} else if (equip.getType() != 6) {
			result = null;
		} else {
			for (byte i = 0; roles != null && i < roles.length; i++) {
				if (roles[i] != null
						&& (Tools.containsByte(equip.getJobs(), roles[i].getProfession()) || CommonUtils.containsByte(equip.getJobs(), 0))
						&& roles[i].getLevel() >= equip.getRequiredLevel()) {
					if (roles[i].equips[equip.getPosition()] == null) {
						return roles[i];
					}
					if (roles[i].equips[equip.getPosition()].getLevel2() < equip.getLevel2()) {
						return roles[i];
					}
				}
			}
			result = null;
		}
		return result;
	}

	public Partner2 findRoleById(Partner2[] roles, int id_) {
		// Linear search by roleId that returns the first match; a null array gives null. Every
		// entry must be non-null, since each one is dereferenced.
		for (byte ii = 0; roles != null && ii < roles.length; ii++) {
			if (id_ == roles[ii].roleId) {
				return roles[ii];
			}
		}
		return null;
	}

	/**
	 * 记录浏览过的城市
	 * @param mapId 城市地点id
	 */
	public void addVisitedId(int mapId) {
		// Ids of 0 or below are ignored, and an id already recorded is not added again.
		if (mapId > 0 && !Tools.containsInt(getInstance().visitedIds, mapId)) {
			getInstance().visitedIds = Tools.appendInt(getInstance().visitedIds, mapId);
		}
	}

	public void addExpToBattleRoles(int exp, int api) {
		Partner2[] roles = getBattleRoles(this.roles);
		// Members whose current level has an expForLevel of 0 get no experience; the exp goes only
		// to the others.
		for (byte i = 0; roles != null && i < roles.length; i++) {
			if (roles[i] != null && Partner2.expForLevel(roles[i].getLevel()) > 0L) {
				roles[i].addExp((long) exp, api);
			}
		}
	}

	public void addDoubleLotteryCount(int plus, int api, int num) {
		// The add methods share one shape. When plus is nonzero, a line of the form label plus or
		// minus num, then old -> new, is built and sent to ActLogger with plus and api; when plus
		// is 0, the value changes without logging. Here, num 0 changes and logs nothing, and with
		// plus set, count 5 and num 2, the line ends in 5->7.
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("\u805a\u5b9d\u76c6\u53cc\u500d\u6b21\u6570" + (num >= 0 ? "+" + num : num));
		}
		if (num != 0) {
			if (plus != 0) {
				strBuffer.append("\uff0c" + doubleLotteryCount + "->");
				doubleLotteryCount += num;
				strBuffer.append(doubleLotteryCount);
			} else {
				doubleLotteryCount += num;
			}
			if (plus != 0) {
				ActLogger.logEvent(plus, api, strBuffer.toString());
				ActLogger.logMessage("\u805a\u5b9d\u76c6\u53cc\u500d\u6b21\u6570", plus, api, strBuffer.toString());
			}
		}
	}

	public void addPartnerUpStuff(int plus, int api, int type, int num) {
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			// Types 1 to 5 each have their own label. Any other type adds no label text but still
			// reaches the range check below.
			if (type == 1) {
				strBuffer.append("\u4e00\u5143\u73e0" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			} else if (type == 2) {
				strBuffer.append("\u4e24\u4eea\u77f3" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			} else if (type == 3) {
				strBuffer.append("\u4e09\u624d\u5b9d\u73e0" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			} else if (type == 4) {
				strBuffer.append("\u56db\u8c61\u5b9d\u7389" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			} else if (type == 5) {
				strBuffer.append("\u4e94\u884c\u795e\u77f3" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			}
		}
		if (partnerUpStuff != null) {
			DebugLog.logInts(logTag, "addPartnerUpStuff", partnerUpStuff, "\u52a0\u524d\u8bf7\u795e\u6750\u6599\u6570");
			DebugLog.logCall(logTag, "addPartnerUpStuff", "\u52a0\u8bf7\u795e\u6750\u6599" + type + "," + num + "\u4e2a");
			// type is 1-based, so type 1 writes slot 0. An out-of-range type changes nothing and,
			// when plus is set, only adds a note with the array length. If initPartnerUpStuff has
			// not run, the array is null and only that fact is logged.
			if (type - 1 >= 0 && type - 1 < partnerUpStuff.length) {
				if (plus != 0) {
					strBuffer.append("\uff0c" + partnerUpStuff[type - 1] + "->");
					partnerUpStuff[type - 1] += num;
					strBuffer.append(partnerUpStuff[type - 1]);
				} else {
					partnerUpStuff[type - 1] += num;
				}
			} else if (plus != 0) {
				strBuffer.append("\uff0c\u6750\u6599\u7f16\u53f7\u8d8a\u754c\u4e86\uff0c\u6750\u6599\u79cd\u7c7b\u6570=" + partnerUpStuff.length);
			}
			DebugLog.logInts(logTag, "addPartnerUpStuff", partnerUpStuff, "\u52a0\u540e\u8bf7\u795e\u6750\u6599\u6570");
		} else {
			if (plus != 0) {
				strBuffer.append("\uff0c\u6750\u6599\u6570\u636e\u4e3anull");
			}
			DebugLog.logCall(logTag, "addPartnerUpStuff", "\u8bf7\u795e\u6750\u6599\u6570\u636e\u4e3anull");
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("\u8bf7\u795e\u6750\u6599", plus, api, strBuffer.toString());
		}
	}

	/**
	 * 增减悬赏任务次数，并按需开启或关闭次数恢复倒计时
	 */
	public void addTimesRewardTask(int plus, int api, int num, long startTime) {
		// Changes the reward task count, then keeps a recovery countdown running while the count
		// is below the VIP maximum and finishes it once the count reaches that maximum.
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570" + (num >= 0 ? "+" + num : num));
		}
		if (plus != 0) {
			strBuffer.append("\uff0c" + rewardTaskTimes + "->");
			rewardTaskTimes += num;
			strBuffer.append(rewardTaskTimes);
		} else {
			rewardTaskTimes += num;
		}
		// The count is clamped to 0 only on a decrease; an increase is never clamped and can take
		// the count over the maximum.
		if (num <= 0 && rewardTaskTimes < 0) {
			rewardTaskTimes = 0;
		}
		if (rewardTaskTimes < getRewardTaskMaxTimes()) {
			// interval is disInterval minutes in ms, and remain is the time left from startTime.
			// With disInterval 30, a start at 10:00 and now at 10:20, these are 1,800,000 and
			// 600,000.
			long interval = disInterval * 1000 * 60;
			long remain = startTime + interval - getServerTime();
			if (rewardTaskTimer == null) {
				rewardTaskTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), remain, new HostShowCallback(this));
				TimerManager.getInstance().addTimer(rewardTaskTimer);
				DebugLog.logCall(logTag, "111addTimes_rewardTask",
						"\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570\u5012\u8ba1\u65f6\u5f00\u542f\uff0c" + CommonUtils.formatDateTime(interval + startTime)
						+ "\u52a01\u6b21,\u5f53\u524d\u65f6\u95f4" + CommonUtils.formatDateTime(getServerTime()));
			} else {
				// A running countdown is left alone, so a count change does not restart it; only a
				// finished timer is restarted with the new remain.
				if (rewardTaskTimer.isFinished()) {
					rewardTaskTimer.restart(remain);
				}
				DebugLog.logCall(logTag, "222addTimes_rewardTask",
						"\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570\u5012\u8ba1\u65f6\u5f00\u542f\uff0c" + CommonUtils.formatDateTime(interval + startTime)
						+ "\u52a01\u6b21,\u5f53\u524d\u65f6\u95f4" + CommonUtils.formatDateTime(getServerTime()));
			}
		} else {
			// At or above the maximum, the timer is only marked finished, not removed, so the
			// branch above can restart it later.
			if (rewardTaskTimer != null) {
				rewardTaskTimer.setFinished(true);
			}
			DebugLog.logCall(logTag, "333addTimes_rewardTask", "\u5173\u95ed\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570\u5012\u8ba1\u65f6");
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("\u60ac\u8d4f\u4efb\u52a1\u6b21\u6570", plus, api, strBuffer.toString());
		}
	}

	/**
	 * 增减经验池的经验值
	 */
	public void addExpPool(int plus, int api, long num) {
		// There is no num != 0 guard and no range check, so a negative num can take expPool below
		// 0.
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("经验池的经验值" + (num >= 0 ? "+" + num : num));
		}
		if (plus != 0) {
			strBuffer.append("，" + expPool + "->");
			expPool += num;
			strBuffer.append(expPool);
		} else
			expPool += num;
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("经验池的经验值", plus, api, strBuffer.toString());
		}
		// Only a gain triggers the upgrade notice check, which calls getBattleRoles and so needs
		// roles to be non-null.
		if (num > 0L) {
			checkExpPoolUpgrade();
		}
	}

	/** 加载与服务器无关的静态数据 */
	public void loadCommonData(Context context) {
		// Loads the static tables needed before login. The equipment loaders run first, and this
		// class's help and compare-chat data are loaded last.
		Equip.loadEquipData();
		EquipSuit.load();
		Equip.loadStrengthenData();
		Equip.loadSoulData();
		CopyMap.loadData();
		CityMap.loadData();
		SceneData.loadAll();
		BattleManager2.initResources(context);

		InventoryItem.loadItemData();
		Shop.loadShop();
		Meridian.loadPulseData();
		TaskData.loadTaskData();
		MountData.loadMountTable();
		Farm.loadConfig();
		LiveAndChallengeData.loadConfig();
		FunctionMenu.loadFunctionConfig();
		loadHelpData();
		loadCompareChat();
	}

	/**
	 * 从队伍中移除成员，后面的成员依次前移
	 */
	public void removeTeamMember(Partner2 member, long exp) {
		// A null member is ignored. Each slot after the match takes its right neighbour, so
		// removing B from [A, B, C, D] gives [A, C, D, null], and the copy below drops the last
		// slot to give [A, C, D].
		if (member != null) {
			boolean issign = false;
			for (byte i = 0; getInstance().roles != null && i < getInstance().roles.length; i++) {
				if (issign) {
					if (i < getInstance().roles.length - 1) {
						getInstance().roles[i] = getInstance().roles[i + 1];
					} else {
						getInstance().roles[i] = null;
					}
				} else if (getInstance().roles[i] == member && i < getInstance().roles.length - 1) {
					getInstance().roles[i] = getInstance().roles[i + 1];
					issign = true;
				}
			}
			// The array always loses its final slot, and roles must be non-null here.
			Partner2[] hSets_ = new Partner2[getInstance().roles.length - 1];
			System.arraycopy(getInstance().roles, 0, hSets_, 0, getInstance().roles.length - 1);
			getInstance().roles = hSets_;

			// The removed member's exp goes into the pool with plus 402 and api 1, which also runs
			// the upgrade check when exp is positive.
			addExpPool(402, 1, exp);
		}
	}

	public void setOtherDataByJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// Parses the non-team part of the login JSON. Any exception is caught at the end,
				// so fields parsed before the failure stay set and the rest are skipped.
				chargeTypes = CommonUtils.toIntArray(jsonObject.optJSONArray("charge"));
				DebugLog.logInts(logTag, "setOtherDataByJson", chargeTypes, "\u53ef\u4f7f\u7528\u7684\u652f\u4ed8\u65b9\u5f0f");
				JSONArray giftArray = jsonObject.optJSONArray("hasgiftlist");
				// The gift list is cleared before each parse, so a response without hasgiftlist
				// leaves no old gifts and hasGift false.
				instance.gifts = null;
				instance.hasGift = false;
				if (giftArray != null && giftArray.length() > 0) {
					instance.gifts = new GiftInfo[giftArray.length()];
					instance.hasGift = true;
					for (int i = 0; i < giftArray.length(); i++) {
						instance.gifts[i] = new GiftInfo(giftArray.optJSONObject(i));
					}
				}
				JSONObject scrimObject = jsonObject.optJSONObject("scrim");
				if (scrimObject != null) {
					scrimRank = scrimObject.optJSONArray("rank");
					// Elements 6, 4, 9 and 10 of the self array go to scrimA, scrimB, scrimC and
					// scrimD. Without a self array, all four are zeroed and selfSet is false. A
					// self array shorter than 11 leaves the fields it does not reach at their
					// previous values.
					JSONArray selfArray = scrimObject.optJSONArray("self");
					if (selfArray != null) {
						selfSet = true;
					} else {
						scrimA = 0;
						scrimB = 0;
						scrimC = 0;
						scrimD = 0;
						selfSet = false;
					}
					for (int i = 0; selfArray != null && i < selfArray.length(); i++) {
						if (i == 6) {
							scrimA = selfArray.optInt(i);
						} else if (i == 4) {
							scrimB = selfArray.optInt(i);
						} else if (i == 9) {
							scrimC = selfArray.optInt(i);
						} else if (i == 10) {
							scrimD = selfArray.optInt(i);
						}
					}
				}
				JSONArray towerArray = jsonObject.optJSONArray("towerpartners");
				Partner2[] towerList = null;
				// An empty towerpartners array makes the tower team copies of the current team,
				// rebuilt from each member's base data; this needs roles with no null entries. In
				// every other case, including a missing array, towerPartnersSet is marked and
				// members are built only from entries of exactly five values.
				if (towerArray != null && towerArray.length() <= 0) {
					for (int i = 0; getInstance().roles != null && i < getInstance().roles.length; i++) {
						Partner2 member = getInstance().roles[i];
						towerList = CommonUtils.append5(towerList, new Partner2(member.getBaseData(), 1, 10));
					}
				} else {
					towerPartnersSet = true;
					for (int i = 0; towerArray != null && i < towerArray.length(); i++) {
						JSONArray info = towerArray.optJSONArray(i);
						if (info != null && info.length() == 5) {
							int roleId = info.optInt(0);
							int templateId = info.optInt(1);
							String roleName = info.optString(2);
							int level = info.optInt(3);
							int hp = info.optInt(4);
							// The entry order is role id, template id, name, level, hp; hp sets
							// both current and maximum HP.
							Partner2 role = new Partner2(templateId, 1, 10);
							role.setLocalId(roleId);
							role.name = roleName;
							role.setLevel(level);
							role.setHp(hp);
							role.setMaxHp(hp);
							towerList = CommonUtils.append5(towerList, role);
						}
					}
				}
				towerPartners = towerList;
				JSONObject playerObject = jsonObject.optJSONObject("player");
				if (playerObject != null) {
					// bagzone and storzone set the static capacities that getBagFreeSlots and
					// getFreeStoreSlots count against.
					GoodsItem.bagCapacity = playerObject.optInt("bagzone");
					GoodsItem.storeZone = playerObject.optInt("storzone");
					getInstance().readValue = playerObject.optInt("see");
					getInstance().soulValue = playerObject.optInt("soul");
					Meridian.points = playerObject.optInt("meridians");
					getInstance().money = playerObject.optInt("money");
					getInstance().goldIngot = playerObject.optInt("coin");
					getInstance().vipLevel = playerObject.optInt("vip");
					getInstance().buyCoin = playerObject.optInt("buycoin");
					getInstance().reputation = playerObject.optInt("reputation");
					getInstance().expPool = playerObject.optLong("exppool");
					getInstance().energy = playerObject.optInt("energy");
					tqGetCoin = playerObject.optInt("tqgetcoin") == 1;
					rechargeRmb = playerObject.optInt("rechargermb");
					VipPayView.resetState();
					VipPayView.updatePrivilegeValues();
					getInstance().recruitZone = playerObject.optInt("recruitzone");
					getInstance().recruitPhase = playerObject.optInt("recruitphase");
					DebugLog.logCall(logTag, "setOtherDataByJson", "\u62db\u52df\u9636\u6bb5=" + getInstance().recruitPhase);
					getInstance().prState = playerObject.optInt("prstate");
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u6253\u5750\u72b6\u6001(-1\u6ca1\u5f00\u542f\uff0c0\u6ca1\u6253\u5750\uff0c1\u6253\u5750)=" + getInstance().prState);
					getInstance().prExpTime = playerObject.optLong("prexptime");
					getInstance().prMaxTime = playerObject.optInt("prmaxtime");
					DebugLog.logCall(logTag, "setOtherDataByJson", "\u6253\u5750\u65f6\u95f4\u4e0a\u9650=" + getInstance().prMaxTime);
					getInstance().prExp = playerObject.optInt("prexp");
					// Practice ends prMaxTime hours after prExpTime; prMaxTime 8 adds 28,800,000
					// ms. The countdown starts only if that end is still ahead.
					long practiceRemain = getInstance().prExpTime + getInstance().prMaxTime * 60 * 60 * 1000 - getServerTime();
					DebugLog.logCall(logTag, "setOtherDataByJson", "\u6253\u5750\u5012\u8ba1\u65f6=" + CommonUtils.formatClock(practiceRemain));
					if (practiceRemain > 0L) {
						CityScene.getInstance().startPracticeCountdown(practiceRemain);
					}
					getInstance().dayTaskAccepted = playerObject.optInt("daytaskaccepted");
					getInstance().dayTaskRemainTime = playerObject.optInt("daytaskremaintime");
					getInstance().newCityNum = playerObject.optInt("newcitynum");
					getInstance().copyMapNum = playerObject.optInt("copymapnum");
					getInstance().copyMapKillTimes = playerObject.optInt("copymapkilltimes");
					getInstance().allowNewCityNum = playerObject.optInt("allownewcitynum");
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5f53\u524d\u5230\u8fbe\u7684\u6700\u540e\u7684\u57ce\u5e02\u7f16\u53f7=" + getInstance().newCityNum);
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5f53\u524d\u5df2\u7ecf\u8fc7\u7684\u6700\u65b0\u526f\u672c\u7f16\u53f7=" + getInstance().copyMapNum);
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5f53\u524d\u5df2\u7ecf\u8fc7\u7684\u6700\u65b0\u526f\u672c\u6ce2\u6570=" + getInstance().copyMapKillTimes);
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5141\u8bb8\u8fdb\u5165\u7684\u6700\u65b0\u57ce\u5e02\u7f16\u53f7 =" + getInstance().allowNewCityNum);
					getInstance().jjcAmount = playerObject.optInt("jjcamount");
					getInstance().jjcAwardIssueTime = playerObject.optLong("jjcawardissuetime");
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u7ade\u6280\u573a\u5956\u52b1\u53d1\u653e\u65f6\u95f4=" + CommonUtils.formatDateTime(getInstance().jjcAwardIssueTime));
					// 当天20:00到20:15之间为竞技场发奖时段
					long sinceDayStart = getServerTime() - CommonUtils.startOfDayGmt8(getServerTime());
					// 72,000,000 ms is 20 hours after day start, and 72,900,000 is 20 hours 15
					// minutes. Inside that window the issue time is forced to today's 20:00, and
					// the award flag below is forced false.
					if (72000000L <= sinceDayStart && sinceDayStart <= 72900000L) {
						getInstance().jjcAwardIssueTime = CommonUtils.startOfDayGmt8(getServerTime()) + 72000000L;
					}
					// The award countdown ends 15 minutes (900,000 ms) after the issue time. At
					// 20:05 with issue time 20:00 it has 600,000 ms left; if the end has passed,
					// no timer starts.
					long jjcRemain = getInstance().jjcAwardIssueTime - getServerTime() + 900000L;
					if (jjcRemain > 0L) {
						getInstance().jjcTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), jjcRemain, new HostCloseCallback(this));
						TimerManager.getInstance().addTimer(getInstance().jjcTimer);
					}
					getInstance().jjcAwardRanking = playerObject.optInt("jjcawardranking");
					if (72000000L <= sinceDayStart && sinceDayStart <= 72900000L) {
						getInstance().jjcAwardHave = false;
					} else {
						getInstance().jjcAwardHave = playerObject.optInt("jjcawardhave") == 1;
					}
					if (getInstance().jjcAwardHave) {
						FunctionMenu.getInstance().setFunctionLocked(19, true);
					}
					getInstance().jjcReputation = playerObject.optInt("jjcreputation");
					getInstance().jjcMoney = playerObject.optInt("jjcmoney");
					DebugLog.logCall(logTag, "setOtherDataByJson", "\u767b\u5f55\u65f6\u4f53\u529b=" + getInstance().energy);
					// The server's energy start time is only read when energy is below the limit.
					if (getInstance().energy < energyLimit) {
						getInstance().energyStartTime = playerObject.optLong("energystarttime");
						DebugLog.logCall(logTag, "setOtherDataByJson",
								"a\u534a\u5c0f\u65f6\u52a05\u70b9\u4f53\u529b\u65f6\u95f4=" + CommonUtils.formatDateTime(getInstance().energyStartTime));
						if (CityScene.getInstance() != null && getInstance().energyStartTime + 1800000L > getServerTime()) {
							CityScene.getInstance().openPowerAddTime(getInstance().energyStartTime + 1800000L - getServerTime());
							GameData data = getInstance();
							// The countdown covers what is left of the 30 minutes after
							// energystarttime, and energyStartTime is then moved to that tick
							// time. This matches addPower, which computes remain as
							// energyStartTime minus now.
							data.energyStartTime = 1800000L + data.energyStartTime;
							DebugLog.logCall(logTag, "setOtherDataByJson",
									"b\u534a\u5c0f\u65f6\u52a05\u70b9\u4f53\u529b\u65f6\u95f4=" + CommonUtils.formatDateTime(getInstance().energyStartTime));
						}
					}
					getInstance().freeLottery = playerObject.optInt("freelottery");
					getInstance().doubleLotteryCount = playerObject.optInt("doublelottery");
					getInstance().soulLevel = playerObject.optInt("spiritrole");
					getInstance().fragmentCount = playerObject.optInt("spiritdebris");
					getInstance().soulPoolExp = playerObject.optLong("spiritexp");
					spiritFree = playerObject.optInt("spiritfree");
					getInstance().meridianFinishTime = playerObject.optLong("merifinishtime");
					summonMultiplier = playerObject.optInt("callgpmul");
					summonCountToday = playerObject.optInt("callgptimes");
					// gpitem is a flat list of type, count pairs. Each pair is added with plus 0,
					// so nothing is logged and the counts are added to whatever the array already
					// holds.
					int[] stuffArr = CommonUtils.toIntArray(jsonObject.optJSONArray("gpitem"));
					DebugLog.logInts(logTag, "manageNetSign", stuffArr, "\u83b7\u5f97\u7684\u8bf7\u795e\u7684\u6750\u6599arr");
					for (byte i = 0; stuffArr != null && i < stuffArr.length; i += 2) {
						int stuffType = stuffArr[i];
						getInstance().addPartnerUpStuff(0, 0, stuffType, stuffArr[i + 1]);
					}
					JSONArray exploreArray = jsonObject.optJSONArray("exploredata");
					if (exploreArray != null) {
						// With four or more values and VIP privilege 7 at 0, they are type, start,
						// round and state, and the time is start plus (round - 1) cooldowns: round
						// 3 with a 600,000 ms cooldown gives start + 1,200,000. Otherwise value 1
						// is the time and value 3 the state. A time of 0 locks function 67 before
						// the timer starts.
						if (exploreArray.length() >= 4) {
							long exploreTime;
							if (VipPayView.getVipPrivilege(7) == 0) {
								int exploreType = exploreArray.optInt(0);
								long exploreStart = exploreArray.optLong(1);
								int exploreRound = exploreArray.optInt(2);
								int exploreState = exploreArray.optInt(3);
								GameData2.scheduleRounds(exploreStart, exploreRound, exploreType);
								GameData2.setState(exploreState);
								exploreTime = (exploreRound - 1) * GameData2.getCooldown(2, exploreType) + exploreStart;
							} else {
								exploreTime = exploreArray.optLong(1);
								GameData2.setState(exploreArray.optInt(3));
							}
							if (exploreTime == 0L) {
								FunctionMenu.getInstance().setFunctionLocked(67, true);
							}
							GameData2.startTimer(exploreTime);
							GameData2.setServerData(exploreArray);
						} else if (VipPayView.getVipPrivilege(7) == 0) {
							if (exploreArray.length() == 1) {
								GameData2.setState(exploreArray.optInt(0));
							}
						} else if (exploreArray.length() == 2) {
							long exploreTime = exploreArray.optLong(0);
							GameData2.setState(exploreArray.optInt(1));
							GameData2.startTimer(exploreTime);
						}
					}
					// mosaicitem is also a list of type, count pairs, but these counts are stored
					// as they are into slot type - 1 rather than added.
					int[] mosaicArr = CommonUtils.toIntArray(jsonObject.optJSONArray("mosaicitem"));
					for (byte i = 0; mosaicArr != null && i < mosaicArr.length; i += 2) {
						int stuffType = mosaicArr[i];
						getInstance().equipSoulStuff[stuffType - 1] = mosaicArr[i + 1];
					}
					getInstance().resetDate = playerObject.optLong("resetdate");
					// The reset countdown runs until resetdate on the server clock. Its duration,
					// resetdate minus now, is passed unchanged, even when resetdate is already
					// past.
					getInstance().resetTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), getInstance().resetDate - getServerTime(),
							new HostResumeCallback(this));
					TimerManager.getInstance().addTimer(getInstance().resetTimer);
					getInstance().mountStuff = playerObject.optInt("mountstuff");
					getInstance().mosaicAm = playerObject.optInt("mosaicam");
					getInstance().mosaicFreeAm = playerObject.optInt("mosaicfreeam");
					getInstance().eqMoraTimes = playerObject.optInt("eqmorantimes");
					getInstance().gallantsTimes = playerObject.optInt("flescort");
					getInstance().flRob = playerObject.optInt("flrob");
					getInstance().gallantsHelpTimes = playerObject.optInt("flhelp");
					getInstance().flRef = playerObject.optInt("flref");
					DebugLog.logCall(logTag, "setOtherDataByJson", "\u62a4\u82b1\u6570\u636e=" + jsonObject.optJSONObject("escort"));
					Escort.parseEscortInfo(jsonObject.optJSONObject("escort"));
					getInstance().olAwardLen = playerObject.optInt("olawardlen");
					// Marks now as the start of this session's online time, so getOnlineMinutes
					// adds the time since this parse to olAwardLen.
					getInstance().olAwardStart = getServerTime();
					getInstance().olAwardNum = (byte) playerObject.optInt("olawardnum");
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5728\u7ebf\u5956\u52b1\u7d2f\u8ba1\u65f6\u957f=" + CommonUtils.formatClock(getInstance().olAwardLen * 1000L) + ","
							+ getInstance().olAwardLen);
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5c06\u9886\u53d6\u5728\u7ebf\u5956\u52b1\u7f16\u53f7=" + (int) getInstance().olAwardNum);
					// openServerTime is set before the log line below calls getOpenServerDays,
					// which reads it.
					openServerTime = playerObject.optLong("opentime");
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u5f00\u670d\u65f6\u95f4=" + CommonUtils.formatDateTime(openServerTime) + ",\u5f00\u670d\u5929\u6570=" + getOpenServerDays());
					getInstance().loginDay = playerObject.optInt("logindays");
					getInstance().liveness = playerObject.optInt("liveness");
					DebugLog.logCall(logTag, "setOtherDataByJson",
							"\u8fde\u7eed\u767b\u5f55\u5df2\u9886\u6570\u636e=" + jsonObject.optString("logina"));
					LiveAndChallengeData.updateLoginWealStates(Tools.splitToInts(jsonObject.optString("logina"), ","));
					LiveAndChallengeData.loadFromJson(jsonObject.optJSONArray("liveness"));
					getInstance().getSalary = playerObject.optInt("getsalary") == 1;
					if (!getInstance().getSalary) {
						FunctionMenu.getInstance().setFunctionLocked(33, true);
					}
					getInstance().blessedFriendIds = CommonUtils.getIntArray(playerObject, "blession");
					DebugLog.logInts(logTag, "setOtherDataByJson", getInstance().blessedFriendIds, "\u5df2\u795d\u798f\u8fc7\u7684\u597d\u53cbid");
					photoJson = jsonObject.optJSONArray("photo");
					if (photoJson != null && photoJson.length() > 0) {
						photoNames = new String[photoJson.length()];
						photoThumbs = new String[photoJson.length()];
						photoDescs = new String[photoJson.length()];
						for (int i = 0; photoJson != null && i < photoJson.length(); i++) {
							JSONArray photoInfo = photoJson.optJSONArray(i);
							if (photoInfo != null && photoInfo.length() > 1) {
								// Photo id 123 gives 123.jpg and thumbnail 123s.jpg. Entries with
								// fewer than two values leave their slots null.
								photoNames[i] = photoInfo.optLong(0) + ".jpg";
								photoThumbs[i] = photoInfo.optLong(0) + "s" + ".jpg";
								photoDescs[i] = photoInfo.optString(1);
							}
						}
					} else {
						photoNames = null;
						photoThumbs = null;
						photoDescs = null;
					}
					getInstance().totalFlower = playerObject.optInt("totalflower");
					getInstance().weekFlower = playerObject.optInt("weekflower");
					getInstance().givedFlower = playerObject.optInt("givedflower") == 1;
					CityScene.getInstance().setAnnouncement(jsonObject.optJSONArray("notice"));
					mysteryRef = playerObject.optInt("mysteryref");
					farmCoinAm = playerObject.optInt("farmcoinam");
					bumAm = playerObject.optInt("bumam");
					shakeCountToday = playerObject.optInt("buymoneyam");
					drinkCountToday = playerObject.optInt("buyenergyam");
					JSONObject bossObject = jsonObject.optJSONObject("worldboss");
					DebugLog.logVerbose(logTag, "worldBoss_jsonObject ==>" + bossObject);
					// A facboss block is used when there is no worldboss block, and both fill the
					// same fields.
					if (bossObject == null) {
						bossObject = jsonObject.optJSONObject("facboss");
					}
					if (bossObject != null) {
						JSONArray rankArray = bossObject.optJSONArray("rank");
						JSONArray selfArray = bossObject.optJSONArray("self");
						JSONArray bossArray = bossObject.optJSONArray("boss");
						JSONArray roleArray = bossObject.optJSONArray("role");
						DebugLog.logVerbose(logTag, "jsonArray_spbRanking=>" + scrimRank);
						DebugLog.logVerbose(logTag, "jsonArray_self=>" + selfArray);
						DebugLog.logVerbose(logTag, "jsonArray_boss=>" + bossArray);
						DebugLog.logVerbose(logTag, "jsonArray_role=>" + roleArray);
						if (rankArray != null) {
							// Each rank entry fills one row of five strings, column by column.
							worldBossPlayers = new String[rankArray.length()][5];
							for (int i = 0; i < rankArray.length(); i++) {
								JSONArray jsonArray = rankArray.getJSONArray(i);
								for (int j = 0; j < jsonArray.length(); j++) {
									worldBossPlayers[i][j] = jsonArray.optString(j);
								}
							}
						}
						DebugLog.printStrings2D(worldBossPlayers, "GameData --- worldBossPlayers_three=>");
						if (selfArray != null) {
							bossSelfRank = selfArray.optInt(0);
							DebugLog.logVerbose(logTag, "jsonArray_wself.optLong(1)=>" + selfArray.optLong(1)
									+ "  GameData.getServerTime() =>" + getServerTime());
							// The revive timer gets countdownDuration minus the time since
							// self[1]: a duration of 30,000 with a death 10,000 ms ago leaves
							// 20,000.
							WorldBossUI.reviveTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
									WorldBossUI.countdownDuration - (getServerTime() - selfArray.optLong(1)), new ClearPendingCallback(this));
							TimerManager.getInstance().addTimer(WorldBossUI.reviveTimer);
							bossSelfValue = selfArray.optInt(2);
						}
						if (bossArray != null) {
							bossHp = bossArray.optInt(0);
							bossSecond = bossArray.optInt(1);
							bossThird = bossArray.optInt(2);
							bossFourth = bossArray.optInt(3);
						}
						if (roleArray != null) {
							// Each role entry gives a template id in value 0, parsed from a
							// string, and a name in value 1.
							for (int i = 0; i < roleArray.length(); i++) {
								JSONArray jsonArray = roleArray.getJSONArray(i);
								Partner2 role = null;
								for (int j = 0; j < jsonArray.length(); j++) {
									if (j == 0) {
										role = new Partner2(Tools.parseInt(jsonArray.optString(j)), 5, 25);
									}
									if (j == 1) {
										role.name = jsonArray.optString(j);
									}
								}
								worldBossRoles = CommonUtils.append5(worldBossRoles, role);
							}
						}
					}
					ExchangeActivityPanel.applyServerState(jsonObject.optJSONArray("obactivitydata"));
					JSONObject cbActivity = jsonObject.optJSONObject("cbactivitydata");
					// These reads use getInt, which throws when a key is missing, and a null
					// cbactivitydata throws as well; the outer catch then skips every step below.
					betaGiftAvailable = cbActivity.getInt("isgetable") != 0;
					betaArenaRank = cbActivity.getInt("arenarank");
					betaGiftClaimCount = cbActivity.getInt("gettimes");
					JSONArray copyMapArray = jsonObject.optJSONArray("copymap");
					if (copyMapArray != null) {
						copyMapFirst = copyMapArray.optInt(0);
						copyMapSecond = copyMapArray.optInt(1);
					}
					// The reward task state is read only when function 66 is not in the function
					// menu. The count goes through addTimesRewardTask with plus 0, so it is added
					// without logging, and the recovery countdown is set up from oartaskstarttime.
					if (FunctionMenu.getInstance().findFunction(66) == null) {
						oartTaskPhase = playerObject.optInt("oartaskphase");
						int taskTimes = playerObject.optInt("oartaskam");
						oartTaskStartTime = playerObject.optLong("oartaskstarttime");
						lastOartTaskNum = playerObject.optInt("lastoartasknum");
						oartTaskState = playerObject.optInt("oartaskstate");
						DebugLog.logCall(logTag, "setOtherDataByJson",
								"\u767b\u5f55\u65f6\u60ac\u8d4f\u4efb\u52a1\u7684\u9636\u6bb5=" + oartTaskPhase);
						DebugLog.logCall(logTag, "setOtherDataByJson",
								"\u767b\u5f55\u65f6\u60ac\u8d4f\u4efb\u52a1\u53ef\u505a\u6b21\u6570=" + taskTimes);
						DebugLog.logCall(logTag, "setOtherDataByJson",
								"\u767b\u5f55\u65f6\u60ac\u8d4f\u4efb\u52a1\u5f00\u59cb\u65f6\u95f4=" + CommonUtils.formatDateTime(oartTaskStartTime));
						DebugLog.logCall(logTag, "setOtherDataByJson",
								"\u767b\u5f55\u65f6\u60ac\u8d4f\u4efb\u52a1\u6700\u540e\u83b7\u53d6\u7684\u4efb\u52a1\u7f16\u53f7=" + lastOartTaskNum);
						DebugLog.logCall(logTag, "setOtherDataByJson",
								"\u767b\u5f55\u65f6\u60ac\u8d4f\u4efb\u52a1\u6700\u540e\u83b7\u53d6\u7684\u4efb\u52a1\u72b6\u6001=" + oartTaskState);
						addTimesRewardTask(0, 1, taskTimes, oartTaskStartTime);
					}
					FactionFightPanel.applyRewardData(jsonObject.optJSONArray("factionbattle"));
					FactionFightPanel.applyFactionData(jsonObject.optJSONArray("initfactions"));
					DebugLog.print(jsonObject.optJSONArray("initqualify") + "=========\u5e2e\u6d3e\u5c0f\u7ec4\u8d5b\u4fe1\u606f");
					FactionBattlePanel.parseGroupMembers(jsonObject.optJSONArray("initqualify"));
					DebugLog.print(jsonObject.optJSONArray("qualifyfail") + "============\u6218\u679c\u4fe1\u606f");
					FactionBattlePanel.parseSelectedIds(jsonObject.optJSONArray("qualifyfail"));
					FieldBossPanel.loadStarData(jsonObject.optJSONArray("fieldboss"));
					ExchangeActivityPanel.loadActivityData(jsonObject.optJSONArray("customacti"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isTimeReached(long time) {
		// Inclusive: a time equal to the current server time counts as reached.
		return time <= getServerTime();
	}

	/**
	 * 判断该人物是否是主角
	 */
	public boolean isMainRole(Partner2 member) {
		// Compares by identity, so a different object with the same role id is not the main role.
		return getInstance().roles != null && getInstance().roles[roleIndex] != null && member == getInstance().roles[roleIndex];
	}

	/**
	 * 按主角当前阵型获取入战人物
	 */
	public Partner2[] getBattleRoles(Partner2[] members) {
		// The formation is read from members[0], so members must be non-empty with the leader
		// first, as sortTeam leaves it. The result follows the formation's id order.
		return getBattleRoleByIdArr(members, Formation.getActiveAttributeValues(members[0]));
	}

	/**
	 * 通过入战ids获取入战人物
	 * 
	 * @param members
	 * @param idArray
	 * @return
	 */
	public Partner2[] getBattleRoleByIdArr(Partner2[] members, int[] idArray) {
		// Ids with no matching member are skipped, and an empty result is null rather than a
		// zero-length array.
		Vector vector = new Vector();
		for (byte i = 0; idArray != null && i < idArray.length; i++) {
			Partner2 member = findRoleById(members, idArray[i]);
			if (member != null)
				vector.addElement(member);
		}
		Partner2[] returnMembers = null;
		if (vector.size() > 0) {
			returnMembers = new Partner2[vector.size()];
			vector.copyInto(returnMembers);
		}
		if (returnMembers == null)
			DebugLog.logCall(logTag, "getBattleRoleByIdArr", "入战人物为null");
		return returnMembers;
	}

	/** 入战人物的战力总和 */
	public int getBattlePower(Partner2[] members) {
		// Sums getPower over the battle members only, and returns 0 when none are found.
		Partner2[] roles = getBattleRoles(members);
		if (roles != null) {
			int power = 0;
			for (byte i = 0; i < roles.length; i++) {
				power += roles[i].getPower();
			}
			return power;
		}
		return 0;
	}

	public SpriteAnimation getRoleAnimation(Partner2 role) {
		// Null when the role or its battle sprite is missing; otherwise the result of loadRoleAni
		// called with 10.
		return role != null && role.getBattleSprite() != null ? role.loadRoleAni(10) : null;
	}

	public void setBuyCoin(int buyCoin) {
		this.buyCoin = buyCoin;
	}

	public void addSoulPoolExp(int plus, int api, int num) {
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("\u9b44\u6c60\u7ecf\u9a8c\u503c" + (num >= 0 ? "+" + num : num));
		}
		// Same logging pattern as addDoubleLotteryCount. num is widened to long before the add,
		// and num 0 changes and logs nothing.
		if (num != 0) {
			if (plus != 0) {
				strBuffer.append("\uff0c" + soulPoolExp + "->");
				soulPoolExp += (long) num;
				strBuffer.append(soulPoolExp);
			} else {
				soulPoolExp += (long) num;
			}
			if (plus != 0) {
				ActLogger.logEvent(plus, api, strBuffer.toString());
				ActLogger.logMessage("\u9b44\u6c60\u7ecf\u9a8c\u503c", plus, api, strBuffer.toString());
			}
		}
	}

	public void addEquipSoulStuff(int plus, int api, int type, int num) {
		StringBuffer strBuffer = new StringBuffer();
		// Only type 1 gets the normal label. Any other type gets the other label but is still
		// applied if it falls inside the array.
		if (plus != 0) {
			if (type == 1) {
				strBuffer.append("\u9b42\u77f3" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			} else {
				strBuffer.append("\u9b42\u77f3\u7f16\u53f7\u4e0d\u5bf9" + (num >= 0 ? "+" + num : num) + "\u4e2a");
			}
		}
		if (equipSoulStuff != null) {
			DebugLog.logInts(logTag, "addEquipSoulStuff", equipSoulStuff, "\u52a0\u524d\u9b42\u77f3\u6570");
			DebugLog.logCall(logTag, "addEquipSoulStuff", "\u52a0\u9b42\u77f3" + type + "," + num + "\u4e2a");
			if (type - 1 >= 0 && type - 1 < equipSoulStuff.length) {
				if (plus != 0) {
					strBuffer.append("\uff0c" + equipSoulStuff[type - 1] + "->");
					equipSoulStuff[type - 1] += num;
					strBuffer.append(equipSoulStuff[type - 1]);
				} else {
					equipSoulStuff[type - 1] += num;
				}
			} else if (plus != 0) {
				strBuffer.append("\uff0c\u6750\u6599\u7f16\u53f7\u8d8a\u754c\u4e86\uff0c\u6750\u6599\u79cd\u7c7b\u6570=" + equipSoulStuff.length);
			}
			DebugLog.logInts(logTag, "addEquipSoulStuff", equipSoulStuff, "\u52a0\u540e\u9b42\u77f3\u6570");
		} else {
			if (plus != 0) {
				strBuffer.append("\uff0c\u6750\u6599\u6570\u636e\u4e3anull");
			}
			DebugLog.logCall(logTag, "addEquipSoulStuff", "\u9b42\u77f3\u6570\u636e\u4e3anull");
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("\u9b42\u77f3", plus, api, strBuffer.toString());
		}
	}

	/** 加载登录后需要的数据 */
	public void loadLoginData(Context context) {
		// Loads the tables needed only after login. maskWords is set to null just before
		// loadMaskWords, so the mask pattern is rebuilt every time this runs, and loadAlertData
		// fills the rows that checkAlerts checks.
		HeartLawSkill.loadData();
		Faction.loadConfig();
		Formation.loadFormationData();
		PartnerUpTable.load();
		loadAlertData();
		SocialPhotoScreen.loadConfig();
		SuperBattle.loadConfig();
		loadWorldBossData();
		IncenseOfferingPanel.loadConfig();
		FactionShop.loadConfig();
		FactionCleanDialog.loadData();
		FactionTurnView.loadConfig();
		FactionFightPanel.loadFightConfig();
		HistoryMenu.loadCourses();
		ExchangeActivityPanel.loadConfig();
		EquipConvertPanel.loadEquipChangeData();
		maskWords = null;
		loadMaskWords();
		loadRewardTaskData();
		VipPayView.loadLocalVipData();
		GameData2.loadConfig();
		BuyMoneyMenu.loadConfig();
		FieldBossPanel.loadConfig();
		HeroCompareDialog.loadData();
	}

	public void initPartnerUpStuff(int count) {
		// Replaces any previous counts with zeros. Count 5 makes types 1 to 5 valid for
		// addPartnerUpStuff and getPartnerUpStuffCount.
		partnerUpStuff = new int[count];
	}

	public void addMoney(int plus, int api, int num) {
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("\u94dc\u94b1" + (num >= 0 ? "+" + num : num));
		}
		if (num != 0) {
			if (plus != 0) {
				strBuffer.append("\uff0c" + money + "->");
				money += num;
				strBuffer.append(money);
			} else {
				money += num;
			}
			// 溢出时按加减分别处理
			if (num > 0) {
				// An int overflow on a gain shows up as a negative total, which is replaced by
				// 1,999,999,999. A loss that goes below 0 is clamped to 0, so spending 500 from
				// 300 leaves 0.
				if (money < 0) {
					money = 1999999999;
				}
			} else if (money < 0) {
				money = 0;
			}
			if (moneyLabel != null)
				moneyLabel.setValue((long) money);
			if (plus != 0) {
				ActLogger.logEvent(plus, api, strBuffer.toString());
				ActLogger.logMessage("\u94dc\u94b1", plus, api, strBuffer.toString());
			}
			FunctionMenu.getInstance().refresh();
		}
	}

	/** 队伍中没有同一人物时加入队伍末尾 */
	public void addTeamMember(Partner2 member) {
		if (member != null) {
			try {
				// Members are compared by getRoleId, so a second object for the same role is not
				// added, and a new member goes at the end. Every existing entry must be non-null,
				// and exceptions are printed, not thrown.
				boolean exists = false;
				for (byte i = 0; getInstance().roles != null && i < getInstance().roles.length; i++) {
					if (getInstance().roles[i].getRoleId() == member.getRoleId()) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					if (getInstance().roles == null) {
						getInstance().roles = new Partner2[1];
					} else {
						Partner2[] members = new Partner2[getInstance().roles.length + 1];
						System.arraycopy(getInstance().roles, 0, members, 0, getInstance().roles.length);
						getInstance().roles = members;
					}
					getInstance().roles[getInstance().roles.length - 1] = member;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 队伍排序：主角、入战人物、阵型中的人物、其余人物
	 */
	public Partner2[] sortTeam(Partner2[] members) {
		// Orders the team as the leader, then the battle members sorted, then the remaining
		// members that appear in the leader's formation, then everyone else. Each member appears
		// once, because Vector.indexOf is checked before adding. With members [L, A, B, C], battle
		// members A and B, and C in the formation, the result is L, then A and B in sorted order,
		// then C.
		Vector vector = new Vector();
		vector.addElement(members[roleIndex]);
		if (members.length > 1) {
			Partner2[] allMembers = getBattleRoles(members);
			Tools.shellSort(allMembers, 1);// 排序
			for (byte i = 0; allMembers != null && i < allMembers.length; i++) {
				if (vector.indexOf(allMembers[i]) < 0)
					vector.addElement(allMembers[i]);
			}
			Tools.shellSort(members, 1);// 排序
			for (byte i = 0; members != null && i < members.length; i++) {
				if (vector.indexOf(members[i]) < 0
						&& Formation.containsHero((Partner2) vector.elementAt(0), members[i].roleId)) {
					vector.addElement(members[i]);
				}
			}
			// The last pass appends every member not yet placed, in the order they stand in
			// members.
			for (byte i = 0; members != null && i < members.length; i++) {
				if (vector.indexOf(members[i]) < 0) {
					vector.addElement(members[i]);
				}
			}
		}
		Partner2[] returnMembers = null;
		if (vector.size() > 0) {
			returnMembers = new Partner2[vector.size()];
			vector.copyInto(returnMembers);
		}
		return returnMembers;
	}

	public int getPartnerUpStuffCount(int type) {
		// Returns 0 for an out-of-range type as well as for a null array.
		if (partnerUpStuff != null) {
			if (type - 1 >= 0 && type - 1 < partnerUpStuff.length) {
				return partnerUpStuff[type - 1];
			}
		} else {
			DebugLog.logCall(logTag, "getPartnerUpStuffCount", "\u8bf7\u795e\u6750\u6599\u6570\u636e\u4e3anull");
		}
		return 0;
	}

	/***
	 * 增减金锭
	 */
	public void addGoldIngot(int plus, int api, int num) {
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("\u91d1\u952d" + (num >= 0 ? "+" + num : num));
		}
		if (num != 0) {
			if (plus != 0) {
				strBuffer.append("，" + goldIngot + "->");
				goldIngot += num;
				strBuffer.append(goldIngot);
			} else {
				goldIngot += num;
			}
			// A gain that overflows to a negative total is replaced by num itself. A spend records
			// its absolute amount as progress under Task id 8 and clamps a negative total to 0.
			if (num > 0) {
				if (getInstance().goldIngot < 0) {
					getInstance().goldIngot = num;
				}
			} else {
				Task.updateProgress(8, Math.abs(num));
				if (getInstance().goldIngot < 0) {
					getInstance().goldIngot = 0;
				}
			}
			if (goldLabel != null)
				goldLabel.setValue((long) getInstance().goldIngot);
			if (plus != 0) {
				ActLogger.logEvent(plus, api, strBuffer.toString());
				ActLogger.logMessage("\u91d1\u952d", plus, api, strBuffer.toString());
			}
			FunctionMenu.getInstance().refresh();
		}
	}

	public int getEquipSoulStuffCount(int type) {
		if (equipSoulStuff != null) {
			if (type - 1 >= 0 && type - 1 < equipSoulStuff.length) {
				return equipSoulStuff[type - 1];
			}
		} else {
			DebugLog.logCall(logTag, "getEquipSoulStuffCount", "\u9b42\u77f3\u6570\u636e\u4e3anull");
		}
		return 0;
	}

	public void addSoulValue(int plus, int api, int num) {
		// There is no num != 0 guard and no clamp, so with plus set even a zero change is logged.
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("武魂值" + (num >= 0 ? "+" + num : num));
		}
		if (plus != 0) {
			strBuffer.append("，" + soulValue + "->");
			soulValue += num;
			strBuffer.append(soulValue);
		} else {
			soulValue += num;
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("武魂值", plus, api, strBuffer.toString());
		}
	}

	public String getHelpTitle(int id) {
		int index = CommonUtils.indexOfInt(helpIds, id);
		return index >= 0 ? helpTitles[index] : "";
	}

	public void addReputation(int plus, int api, int num) {
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("声望值" + (num >= 0 ? "+" + num : num));
		}
		if (plus != 0) {
			strBuffer.append("，" + reputation + "->");
			reputation += num;
			strBuffer.append(reputation);
		} else {
			reputation += num;
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("声望值", plus, api, strBuffer.toString());
		}
		// The label is updated and the function menu refreshed on every call, even when num is 0.
		if (reputationLabel != null)
			reputationLabel.setValue((long) reputation);
		FunctionMenu.getInstance().refresh();
	}

	public String getHelpText(int id) {
		int index = CommonUtils.indexOfInt(helpIds, id);
		return index >= 0 ? helpTexts[index] : "";
	}

	public void addReadValue(int plus, int api, int num) {
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("阅历值" + (num >= 0 ? "+" + num : num));
		}
		if (plus != 0) {
			strBuffer.append("，" + readValue + "->");
			readValue += num;
			strBuffer.append(readValue);
		} else {
			readValue += num;
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("阅历值", plus, api, strBuffer.toString());
		}
	}

	/**
	 * 增减体力，并维护每半小时回复体力的倒计时
	 */
	public void addPower(int plus, int api, int num) {
		// oldEnergy decides which countdown case applies after the change.
		int oldEnergy = this.energy;
		StringBuffer strBuffer = new StringBuffer();
		if (plus != 0) {
			strBuffer.append("\u4f53\u529b" + (num >= 0 ? "+" + num : num));
		}
		if (plus != 0) {
			strBuffer.append("\uff0c" + this.energy + "->");
			this.energy += num;
			strBuffer.append(this.energy);
		} else {
			this.energy += num;
		}
		// Energy is clamped at 0 only when it is being lost; a gain may take it above energyLimit.
		if (num <= 0 && this.energy < 0) {
			this.energy = 0;
		}
		// Three cases. Dropping from full starts a fresh 30-minute countdown: energy 200 at limit
		// 200 minus 5 gives 195 and energyStartTime = now + 1,800,000. Already below the limit and
		// still below keeps the stored tick time, and reaching the limit marks powerTimer
		// finished.
		if (oldEnergy >= energyLimit) {
			if (this.energy < energyLimit) {
				getInstance().energyStartTime = getServerTime() + 1800000L;
				if (CityScene.getInstance() != null) {
					CityScene.getInstance().openPowerAddTime(1800000L);
				}
				DebugLog.logCall(logTag, "111addPower",
						"\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6\u5f00\u542f" + CommonUtils.formatDateTime(getInstance().energyStartTime)
						+ "," + CommonUtils.formatDateTime(getServerTime()));
			} else {
				DebugLog.logCall(logTag, "222addPower",
						"\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6\u7ee7\u7eed\u5173\u95ed");
			}
		} else if (this.energy < energyLimit) {
			// Reuses the tick time already stored, so spending energy in the middle of a countdown
			// does not restart it.
			long remain = getInstance().energyStartTime - getServerTime();
			if (CityScene.getInstance() != null) {
				CityScene.getInstance().openPowerAddTime(remain);
			}
			DebugLog.logCall(logTag, "333addPower",
					"\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6\u7ee7\u7eed\u5012\u8ba1\u65f6"
					+ CommonUtils.formatDateTime(getInstance().energyStartTime) + "," + CommonUtils.formatDateTime(getServerTime()));
		} else {
			if (getInstance().powerTimer != null) {
				getInstance().powerTimer.setFinished(true);
			}
			DebugLog.logCall(logTag, "444addPower", "\u5173\u95ed\u534a\u5c0f\u65f6\u52a0\u4f53\u529b\u65f6\u95f4\u5012\u8ba1\u65f6");
		}
		if (plus != 0) {
			ActLogger.logEvent(plus, api, strBuffer.toString());
			ActLogger.logMessage("\u4f53\u529b", plus, api, strBuffer.toString());
		}
		FunctionMenu.getInstance().refresh();
		FunctionMenu.getInstance().refresh();
	}

	/** 获取有精英副本的城市编号 */
	public int[] getCityNumOfEliteCopyMap() {
		// Keeps each opened city number whose CityMap entry has type 2, in the order CopyMap
		// returns them. Returns null when no city is open or none match.
		int[] result = null;
		int[] tempArr = CopyMap.getOpenedCityNums();
		DebugLog.logInts(logTag, "getCityNumOfEliteCopyMap", tempArr, "tempArr");
		if (tempArr != null) {
			CityMap.loadData();
			for (int i = 0; i < tempArr.length; i++) {
				for (int j = 0; j < CityMap.cityNums.length; j++) {
					if (CityMap.cityNums[j] == tempArr[i] && CityMap.cityTypes[j] == 2) {
						result = Tools.appendInt(result, tempArr[i]);
						break;
					}
				}
			}
		}
		return result;
	}

	public SpriteAnimation getMainRoleAnimation() {
		// Null when no team or leader is loaded; otherwise the result of the leader's
		// loadRoleAni(10).
		return getInstance().roles != null && getInstance().roles[roleIndex] != null
				? getInstance().roles[roleIndex].loadRoleAni(10) : null;
	}

	/**
	 * 获取除主角以外的队伍成员
	 * @return 队伍成员
	 */
	public Partner2[] getPartnersExceptMain() {
		Vector vector = new Vector();
		for (byte m = 0; getInstance().roles != null && m < getInstance().roles.length; m++) {
			// Only the slot at roleIndex is skipped. Null entries are kept.
			if (m != roleIndex) {
				vector.addElement(getInstance().roles[m]);
			}
		}
		Partner2[] tempMembers = null;
		// An empty result is null, not a zero-length array.
		if (vector.size() > 0) {
			tempMembers = new Partner2[vector.size()];
			vector.copyInto(tempMembers);
		}
		return tempMembers;
	}

	/** Ids of one-shot story events that have already run; their scripts are not loaded again. */
	public int[] removedEvents;

	/** Records that the story event with this id has run (script command 去除事件). */
	public void removeEvent(int id) {
		// Duplicate ids are ignored, so each id is recorded once; isEventRemoved tests the same
		// array.
		if (!Tools.containsInt(removedEvents, id)) {
			removedEvents = Tools.appendInt(removedEvents, id);
		}
	}

	public boolean isEventRemoved(int id) {
		return Tools.containsInt(removedEvents, id);
	}

	/** Whether the function with this id is open for the current role (its id is in extraCounts). */
	public boolean isUnlocked(int id) {
		// extraCounts is filled from the openfunc list in setTeamDataByJson.
		return roles != null && roles[roleIndex] != null && Tools.containsInt(roles[roleIndex].extraCounts, id);
	}

	/** 背包剩余格子数 */
	public int getBagFreeSlots() {

		// Counts the entries whose locked flag is set against bagCapacity, while getFreeStoreSlots
		// counts the unlocked ones against storeZone. Every entry must be non-null. With capacity
		// 40 and 12 locked entries, this returns 28.
		if (getInstance().bagItems != null) {
			int usedCount = 0;
			for (int i = 0; i < getInstance().bagItems.length; i++) {
				if (getInstance().bagItems[i].locked) {
					usedCount++;
				}
			}
			return GoodsItem.bagCapacity - usedCount;
		}
		return GoodsItem.bagCapacity;
	}

	/** 仓库剩余格子数 */
	public int getFreeStoreSlots() {
		if (getInstance().bagItems != null) {
			int usedCount = 0;
			for (int i = 0; i < getInstance().bagItems.length; i++) {
				if (!getInstance().bagItems[i].locked) {
					usedCount++;
				}
			}
			return GoodsItem.storeZone - usedCount;
		}
		return GoodsItem.storeZone;
	}

	public int getPartnerCount() {
		return getInstance().partnerList == null ? 0 : getInstance().partnerList.length;
	}

	/** 剩余可祝福次数 */
	public int getRemainingBlessCount() {
		// With the default limit of 3 and two blessed friends, 1 remains; a list longer than the
		// limit gives a negative result.
		return blessedFriendIds != null ? blessLimit - blessedFriendIds.length : blessLimit;
	}

	/**
	 * Returns the int field widened to long, with the same value.
	 */
	public long getDoubleLotteryCount() {
		return doubleLotteryCount;
	}

	public long getSoulPoolExp() {
		return soulPoolExp;
	}

	public int getMoney() {
		return money;
	}

	public int getGoldHammer() {
		return goldIngot;
	}

	public int getBuyCoin() {
		return buyCoin;
	}

	public int getSoulValue() {
		return soulValue;
	}

	public int getReputation() {
		return reputation;
	}

	public int getReadValue() {
		return readValue;
	}

	public int getEnergy() {
		return energy;
	}

	public long getExpPool() {
		return expPool;
	}

	public Partner2 findPartner(Partner2[] roles, int id_) {
		return findRoleById(roles, id_);
	}

	public Partner2[] getOtherPartners(Partner2[] members) {
		// The members argument is ignored; the result always comes from getInstance().roles.
		return getPartnersExceptMain();
	}

	public boolean isSelectedPartner(Partner2 member) {
		return isMainRole(member);
	}

	/** 请神材料数，按种类（1起） */
	public int getItemCount(int type) {
		return getPartnerUpStuffCount(type);
	}

	public boolean hasGuild() {
		return hasGuildLeader();
	}

	public static long currentTime() {
		return getServerTime();
	}

	public void changeResource(int plus, int api, int num) {
		// changeResource and addCurrency both change gold ingots through addGoldIngot.
		addGoldIngot(plus, api, num);
	}

	public void addCurrency(int plus, int api, int num) {
		addGoldIngot(plus, api, num);
	}

	public void addRewardItem(int plus, int api, int type, int num) {
		// addRewardItem, addStone and recordItemChange all change partnerUpStuff by 1-based type.
		addPartnerUpStuff(plus, api, type, num);
	}

	public void addStone(int plus, int api, int type, int num) {
		addPartnerUpStuff(plus, api, type, num);
	}

	public void recordItemChange(int plus, int api, int type, int num) {
		addPartnerUpStuff(plus, api, type, num);
	}

	public int getVipExp() {
		return vipExp;
	}

	public void setVipExp(int vipExp) {
		this.vipExp = vipExp;
	}

	/** 充值推送带来的VIP经验 */
	public void updateVipExp(int vipExp) {
		// Only raises the stored value; a lower pushed value is ignored.
		if (vipExp > this.vipExp) {
			this.vipExp = vipExp;
		}
	}

	/** 好友数上限（VIP特权2） */
	public int getMaxFriends() {
		return VipPayView.getVipPrivilege(2);
	}

	/** 累计在线分钟数：登录时服务器给的累计时长加上登录以来的时间 */
	public static int getOnlineMinutes() {
		GameData data = getInstance();
		// Adds the seconds since olAwardStart to olAwardLen, then floors to minutes: 3600 s stored
		// plus 150 s since login gives 3750 s, so 62. Before setOtherDataByJson runs, olAwardStart
		// is 0 and only the stored length counts.
		long seconds = data.olAwardLen;
		if (data.olAwardStart > 0L) {
			seconds += (getServerTime() - data.olAwardStart) / 1000L;
		}
		return (int) (seconds / 60L);
	}

	/** 穿这件装备的人物id：最适合穿它的仙侠，没有时为主角 */
	public int getEquipSlotIndex(Equip equip) {
		// Returns the role id of the role findEquipOwner chooses, or of the leader when no role
		// qualifies. roles must be loaded.
		Partner2 owner = findEquipOwner(equip);
		if (owner == null) {
			owner = roles[roleIndex];
		}
		return owner.getRoleId();
	}
}
