/*
 * Singleton, OpenGL-drawn chat screen. It keeps five per-tab lists of messages stored as
 * JSONObjects, parses the inline markup in message text into TextSegment runs, and wraps and draws
 * those runs with emoticons, voice links and colored link text. Messages enter through
 * addChatMessage or addHistoryMessage, which copy each message into one or more tab vectors and
 * raise unread counts; draw then renders the checked tab through its ItemList and ChatListView.
 * The state field steers both draw and onTouchEvent2: 0 rebuilds the UI on the next frame, 1 is
 * the chat page, 2 adds the emoticon grid, 3 the friend action menu, 4 the player info and photo
 * dialog, and 5 hands the screen to a BattleScreen3. initResources, called from onOpen, must run
 * before the first draw, because initUi and all drawing use the paints, arrays and emoticons it
 * creates.
 */
package com.eldato.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.gif.GifDecoder;
import com.eldato.gif.GifSprite;
import com.eldato.util.AudioDecoder;
import com.eldato.util.AudioPlayer;
import com.eldato.util.AudioRecorder;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomView extends Widget implements ClickListener {
	/**
	 * Set true when photoButton opens the SocialPhotoScreen and false when infoButton opens a new
	 * info dialog; draw and onTouchEvent2 forward to SocialPhotoScreen only while it is true.
	 */
	public static boolean photoSent;

	private static ChatRoomView instance;

	/**
	 * Values compared with the "ssex" and "rsex" message fields; any other sex value draws no sex
	 * icon and adds no icon width to a header.
	 */
	private static byte sexMale = 1;

	static byte sexFemale = 2;

	/**
	 * Text size applied to textPaint before the whisper label and the friend-menu name are
	 * measured and drawn, so that measured and drawn widths match.
	 */
	static int chatFontSize = 18;

	/**
	 * Static monitor that draw holds while it paints the chat page and the friend menu.
	 */
	static Object renderLock = new Object();

	/**
	 * Tab-separated table read in initResources from /data/sysmsg.txt, between the "data:" and
	 * "dataEnd" markers.
	 */
	String[][] sysMsgTable;

	/**
	 * Friend list panel shown at the right when guildMode is false; picking an entry fills the
	 * selected* fields and opens the friend menu (state 3).
	 */
	FriendListPanel searchPanel;

	Paint textPaint;

	Paint plainPaint;

	private Paint countPaint;

	private Paint badgePaint;

	Paint titlePaint;

	/**
	 * Toggles between state 1 and state 2 (emoticon grid); it is hidden in voice mode and on the
	 * system tab.
	 */
	Button2 emoteButton;

	/**
	 * Animated emoticons, parallel to emoticonNames; TextSegment.iconIndex indexes both arrays,
	 * and draw and drawPreview advance every sprite each 150 ms.
	 */
	GifSprite[] emoticons;

	/**
	 * Names matched against the text of a <e=name> tag; their order comes from the lines of
	 * /data/chat_emotion.txt.
	 */
	String[] emoticonNames;

	/**
	 * Animated icon drawn in front of each voice segment; wrapLines counts only its width for a
	 * voice segment, while drawWrappedText also advances by the width of the segment's text.
	 */
	GifSprite voiceIcon;

	private ChatMessageHandler2 sessionHelper;

	FriendNetListener responseHandler;

	private NullResultListener pkShareHandler;

	VoiceDownloadCallback statusHandler;

	/**
	 * Time of the last emoticon animation step; 0 means no frame has been drawn yet, so the first
	 * call only stores the time.
	 */
	private long lastBlinkMillis;

	long blinkStart;

	Texture2D manIcon;

	Texture2D womanIcon;

	Texture2D manIconGray;

	Texture2D womanIconGray;

	private Texture2D[] vipIcons;

	private GLViewGroup friendMenu;

	private Texture2D panelBg;

	private Button2 closeButton;

	private Button2 voiceModeButton;

	private Button2 keyboardModeButton;

	Button2 recordButton;

	Button2 playButton;

	/**
	 * 0 means text input with the keyboard, 1 means voice recording; draw picks which input
	 * widgets are visible from it, and the send path picks the packet from it.
	 */
	private byte inputMode;

	/**
	 * PCM samples of the last finished recording; while it is non-null, send is enabled in voice
	 * mode. A voice send and resetChat set it back to null.
	 */
	short[] recordedVoice;

	AudioPlayer voicePlayer;

	private SpriteAnimation voiceHint;

	Texture2D iconLargeA;

	Texture2D iconLargeB;

	/**
	 * While either this or isPlaying is true, draw paints the waveform overlay on top of the chat
	 * page.
	 */
	boolean isRecording;

	boolean isPlaying;

	/**
	 * Samples drawn as the waveform while playing; recordSamples is used the same way while
	 * recording, and starting a new recording sets it to null.
	 */
	short[] playbackSamples;

	short[] recordSamples;

	boolean isDownloadingVoice;

	/**
	 * Id of the player who last beat this one in a duel (push 801, element 0); the compare dialog
	 * of a duel report falls back to it when there is no whisper target.
	 */
	int bufferSize;

	/**
	 * Kinds in element 2 of a later duel push 801: spacingA opens the report over the notice
	 * menu, spacingB in the duel view.
	 */
	int spacingA = 1;

	int spacingB = 2;

	/**
	 * Title shown in the playback overlay; set to the current role's name whenever recording or
	 * playback starts.
	 */
	String voiceFileName;

	/**
	 * Cache of SlotNode entries keyed by text, wrap width and text size, used by getWrappedLines;
	 * recycle drops it and it is rebuilt lazily.
	 */
	private Vector layoutCache;

	private TextButton autoScrollToggle;

	CharacterData[] playerEntries;

	int[] rowWidthsA;

	int[] rowWidthsB;

	int[] rowWidthsC;

	Texture2D pkBgImage;

	Texture2D pkTitleImage;

	Texture2D pkWinImage;

	Texture2D pkLoseImage;

	Texture2D pkDrawImage;

	Texture2D pkShareImage;

	Texture2D pkReplayImage;

	private Button2 addFriendButton;

	private Button2 removeFriendButton;

	Button2 secretButton;

	private Button2 swapButton;

	private Button2 infoButton;

	private PlayerPhotoPanel photoDialog;

	private Button2 photoButton;

	private Button2 photoReturnButton;

	TextButton onlineOnlyToggle;

	/**
	 * selected* describe the player last picked in a friend list, for the friend menu; target*
	 * describe the whisper recipient, copied from selected* by secretButton or set through
	 * setSecretTargetCharacter.
	 */
	String selectedName;

	int selectedId;

	int selectedSex;

	int selectedVip;

	int targetId;

	String targetName;

	int targetSex;

	int targetVip;

	/**
	 * onOpen checks it together with a null partnerList before requesting the friend list.
	 */
	boolean friendsRequested;

	/**
	 * True from an ACTION_DOWN that reaches the message list until an UP, CANCEL or OUTSIDE event;
	 * while it is true, new messages do not scroll the list, so the user's drag is not
	 * interrupted.
	 */
	private boolean isTouching;

	/**
	 * Makes the photo button textures get chosen once per info dialog, after the dialog reaches
	 * its state 2.
	 */
	public boolean photoLoaded;

	boolean battleStarted;

	/**
	 * Battle view built by swapButton; in state 5 it receives all drawing and touch input.
	 */
	BattleScreen3 swapView;

	Button2 bcButton;

	int cacheLimit;

	CountdownTimer extraHolder;

	/**
	 * Cache of parsed markup keyed only by the markup text, because parseMarkup does not depend on
	 * a paint; capped like layoutCache.
	 */
	private Vector parseCache;

	/**
	 * Guild member list shown in place of searchPanel while guildMode is true.
	 */
	FriendList friendList;

	Texture2D btnIconA;

	Texture2D btnIconB;

	Texture2D btnIconC;

	Texture2D btnIconD;

	Texture2D btnIconE;

	private Texture2D btnNormal;

	private Texture2D btnPressed;

	private Texture2D btnNormalGray;

	private Texture2D btnPressedGray;

	int[] rankColors;

	CharacterData[] rankItems;

	int unusedIndex;

	String extraText;

	int unusedInt;

	String extraText2;

	int extraP;

	int extraQ;

	int extraR;

	String unusedString;

	String unusedText;

	HeroCompareDialog ahnHolder;

	/**
	 * State that was active when swapButton switched to state 5.
	 */
	int savedState;

	boolean swapping;

	boolean flagBA;

	boolean extraFlag;

	public AudioRecorder audioRecorder;

	int touchX;

	int touchY;

	/**
	 * True after the guild tab is clicked; it picks friendList over searchPanel, the large side
	 * icon and the kind of count text that draw shows.
	 */
	public boolean guildMode;

	int state;

	private Texture2D bgImage;

	private Button2 backButton;

	TextRow inputBox;

	private GLViewGroup mainMenu;

	private Button2 sendButton;

	/**
	 * The five tab buttons share one RadioGroup, so at most one is checked; getSelectedTab turns
	 * the checked one into the tab index used by every per-tab array.
	 */
	private RadioButton[] channelTabs;

	/**
	 * One Vector of message JSONObjects per tab, indexed by channel minus 1; each holds at most
	 * maxMessages entries, and the oldest is dropped first.
	 */
	Vector[] channelMessages;

	ItemList[] channelLists;

	private ChatListView[] channelAdapters;

	private String[] channelNames;

	private int[] channelColors;

	/**
	 * Unread counters per tab, each held at 99 or below; draw sets the visible tab's counter to 0
	 * on every frame.
	 */
	private int[] unreadCounts;

	private Texture2D unreadBadge;

	private Texture2D unreadBadgeSmall;

	ItemList emoteList;

	private Widget emoteAdapter;

	/**
	 * Pixel positions of the five tabs; tab 4 sits at x 122, between tabs 0 and 1.
	 */
	private int[][] tabPositions = { { 12, 11 }, { 232, 11 }, { 342, 11 },
			{ 452, 11 }, { 122, 11 } };

	/**
	 * Cap on every channel vector; the two caches hold up to maxMessages + 20 entries, 120 with
	 * this value.
	 */
	private int maxMessages = 100;

	int selectedIndex = -1;

	/**
	 * Extra pixels between wrapped lines: line n is drawn at top + (font height + lineGap) * n.
	 */
	int lineGap = 5;

	int inputMaxLength = 70;

	/**
	 * Tab to check on the next draw, or -1 for none; setSecretTargetCharacter sets it, because the
	 * tab buttons exist only after initUi has run.
	 */
	private int pendingTab = -1;

	/**
	 * Gap between preview rows, used by getRowOffset and drawPreview.
	 */
	private int rowGap = 5;

	/**
	 * Toggled by autoScrollToggle; when false, new messages never move the lists.
	 */
	boolean autoScroll = true;

	int pkModeShare = 1;

	int pkModeLeave = 2;

	int pkPageSize = 50;

	/**
	 * Private, so getInstance is the only way to create the screen.
	 */
	private ChatRoomView(Context context) {
		super(context);
	}

	int measureHeaderWidth(int channel, JSONObject jo, Paint p) {
		String senderName = jo.optString("sname");
		int senderSex = jo.optInt("ssex");
		String receiverName = jo.optString("rname");
		int receiverId = jo.optInt("rid");
		int receiverSex = jo.optInt("rsex");
		int receiverVip = jo.optInt("rvip");
		int senderVip = jo.optInt("svip");
		// The tab of the message itself, from its stored "channel" minus 1; it indexes
		// channelNames, so a message stored with channel 5 gets the name of tab 4.
		int tab = jo.optInt("channel") - 1;
		int jjcKing = jo.optInt("jjcking");
		int width;
		if (channel == 2) {
			int tagWidth = Tools.measureText(p, "\u3010" + channelNames[tab] + "\u3011");
			// A positive receiver id marks a message the local player sent to someone, as built by
			// the send path, so the receiver's icons are measured.
			if (receiverId > 0) {
				width = tagWidth + Tools.measureText(p, "\u6211\u5bf9" + receiverName + "\u8bf4:");
				if (receiverVip > 0 && vipIcons[receiverVip - 1] != null) {
					width += vipIcons[receiverVip - 1].getWidth();
				}
				if (receiverSex == sexMale || receiverSex == sexFemale) {
					width += manIcon.getWidth();
				}
			} else {
				width = (senderVip > 0 && vipIcons[senderVip - 1] != null ? tagWidth
						+ vipIcons[senderVip - 1].getWidth() : tagWidth)
						+ Tools.measureText(p, senderName + "\u5bf9\u6211\u8bf4:");
				if (senderSex == sexMale || senderSex == sexFemale) {
					width += manIcon.getWidth();
				}
			}
			// For system messages (tab 3) or a message without a sender name, only the bracketed
			// channel tag and a colon are measured, replacing any icon widths added above.
			if (tab == 3 || senderName == null || senderName.equals("")) {
				width = Tools.measureText(p, "\u3010" + channelNames[tab] + "\u3011:");
			}
		} else {
			int tagWidth = Tools.measureText(p, "\u3010" + channelNames[tab] + "\u3011");
			if (tab == 2) {
				if (receiverId > 0) {
					width = (receiverVip > 0 && vipIcons[receiverVip - 1] != null ? tagWidth
							+ vipIcons[receiverVip - 1].getWidth() : tagWidth)
							+ Tools.measureText(p, "\u6211\u5bf9" + receiverName + "\u8bf4:");
					if (receiverSex == sexMale || receiverSex == sexFemale) {
						width += manIcon.getWidth();
					}
				} else {
					width = (senderVip > 0 && vipIcons[senderVip - 1] != null ? tagWidth
							+ vipIcons[senderVip - 1].getWidth() : tagWidth)
							+ Tools.measureText(p, senderName + "\u5bf9\u6211\u8bf4:");
					if (senderSex == sexMale || senderSex == sexFemale) {
						width += manIcon.getWidth();
					}
				}
			} else {
				if (senderVip > 0 && vipIcons[senderVip - 1] != null) {
					tagWidth += vipIcons[senderVip - 1].getWidth();
				}
				width = (senderSex == sexMale || senderSex == sexFemale ? tagWidth
						+ manIcon.getWidth() : tagWidth)
						+ Tools.measureText(p, senderName + ":");
			}
			if (tab == 3 || senderName == null || senderName.equals("")) {
				width = Tools.measureText(p, "\u3010" + channelNames[tab] + "\u3011:");
			}
		}
		// A jjcking value of 1 adds the width of the extra bracketed badge that drawHeader inserts
		// after the channel tag.
		return jjcKing == 1 ? width
				+ Tools.measureText(p, "\u3010\u7ade\u6280\u738b\u8005\u3011") : width;
	}

	final int drawWrappedText(GL10 gl, String text, int color, int left,
			int top, int align, boolean fill, boolean wordWrap, int maxWidth,
			Paint p) {
		Vector lines;
		if (wordWrap == true) {
			// Lines come from the layout cache, so segments reached here are shared with later
			// frames and must not be changed in place.
			lines = getWrappedLines(text, align, p);
		} else {
			lines = getWrappedLines(text, -1, p);
		}
		if (lines == null) {
			return 0;
		}

		for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
			Vector lineElements = (Vector) lines.elementAt(lineIndex);
			int itemWidth = 0;

			for (int itemIndex = 0; itemIndex < lineElements.size(); itemIndex++) {
				TextSegment elem = (TextSegment) lineElements
						.elementAt(itemIndex);
				// Plain text. A non-zero indent holds a color taken from a <c=...> tag; 0 keeps
				// the caller's color.
				if (elem.type == 0) {
					int elemWidth = elem.measureWidth(p);
					TextSegment shown;
					boolean shouldClip = false;
					// Clipping applies only in single-line mode with a positive maxWidth, once
					// this segment would pass the limit.
					if (wordWrap == false && maxWidth > 0
							&& itemWidth + elemWidth > maxWidth) {
						shouldClip = true;
						// The part that fits in the remaining width gets "..." appended after it,
						// so the ellipsis itself can extend past maxWidth.
						shown = elem.split(p, maxWidth - itemWidth, false);
						if (shown != null) {
							String theNewText;
							theNewText = shown.text + "...";
							shown.text = theNewText;
						} else {
							// When nothing of the segment fits, only an ellipsis is drawn, in the
							// segment's type.
							shown = new TextSegment(this);
							shown.type = elem.type;
							shown.text = "...";
						}
					} else {
						shown = elem;
					}

					if (shown.indent == 0) {
						if (fill) {
							GlDrawer.getInstance(gl).drawText4(gl, shown.text,
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, color, 0xff000000, 20, p);
						} else {
							p.setColor(color);
							GlDrawer.getInstance(gl).drawText5(gl, shown.text,
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, 20, p);
						}
					} else {
						if (fill) {
							GlDrawer.getInstance(gl).drawText4(gl, shown.text,
									left + itemWidth,
									(Tools.getFontHeight(p) + this.lineGap)
											* lineIndex + top, shown.indent, 0xff000000, 20, p);
						} else {
							p.setColor(shown.indent);
							GlDrawer.getInstance(gl).drawText5(gl, shown.text,
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, 20, p);
						}
					}
					itemWidth += elemWidth;

					// A clipped segment ends the whole draw, and 1 is returned as the line count.
					if (shouldClip) {
						return 1;
					}

				} else if (elem.type == 1) {
					int elemWidth = elem.measureWidth(p);
					if (wordWrap == false && maxWidth > 0
							&& itemWidth + elemWidth > maxWidth) {
						if (fill) {
							GlDrawer.getInstance(gl).drawText4(gl, "...",
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, color, 0xff000000, 20, p);
						} else {
							p.setColor(color);
							GlDrawer.getInstance(gl).drawText5(gl, "...",
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, 20, p);
						}
						return 1;
					}
					this.emoticons[elem.iconIndex].draw(gl, left + itemWidth, top
							- 3 + (Tools.getFontHeight(p) + this.lineGap)
							* lineIndex);
					itemWidth += elemWidth;
				} else if (elem.type == 2) {

					int linkWidth = elem.measureWidth(p);
					if (wordWrap == false && maxWidth > 0
							&& itemWidth + linkWidth > maxWidth) {

						return 1;
					}
					this.voiceIcon.draw(gl, left + itemWidth, top - 3
							+ (Tools.getFontHeight(p) + this.lineGap)
							* lineIndex);
					itemWidth += voiceIcon.getWidth();

					p.setColor(color);
					// In clipped single-line mode, only the parenthesized part is drawn (the
					// duration that addChatMessage puts at the start of voice text), and the
					// method returns at once, skipping later segments.
					if (wordWrap == false && maxWidth > 0) {
						int startP = elem.text.indexOf("(");

						int endP = elem.text.indexOf(")");

						if (fill) {
							GlDrawer.getInstance(gl).drawText4(gl,
									elem.text.substring(startP, endP + 1),
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, p.getColor(), 0xff000000, 20, p);
						} else {
							GlDrawer.getInstance(gl).drawText5(gl,
									elem.text.substring(startP, endP + 1),
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex, 20, p);

						}

						return 1;
					}
					if (fill) {
						GlDrawer.getInstance(gl).drawText4(gl, elem.text,
								left + itemWidth,
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex, p.getColor(), 0xff000000, 20, p);
					} else {

						GlDrawer.getInstance(gl).drawText5(gl, elem.text,
								left + itemWidth,
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex, 20, p);
					}

					// shadow under the underline
					if (fill) {
						GlDrawer.getInstance(gl).drawLine(
								gl,
								left + itemWidth,
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex + Tools.getFontHeight(p) + 1,
								left + itemWidth + Tools.measureText(p, elem.text),
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex + Tools.getFontHeight(p) + 1,
								-587202560, 1);
					}

					GlDrawer.getInstance(gl).drawLine(
							gl,
							left + itemWidth,
							top
									+ (Tools.getFontHeight(p) + this.lineGap)
									* lineIndex + Tools.getFontHeight(p),
							left + itemWidth + Tools.measureText(p, elem.text),
							top
									+ (Tools.getFontHeight(p) + this.lineGap)
									* lineIndex + Tools.getFontHeight(p), p.getColor(), 1);

					itemWidth += Tools.measureText(p, elem.text);

				} else if (elem.type == 3) {

					int elemWidth = elem.measureWidth(p);
					boolean shouldClip = false;

					if (wordWrap == false && maxWidth > 0
							&& itemWidth + elemWidth > maxWidth) {
						// The segment is copied before its text becomes "...", because the
						// original lives in the layout cache and would otherwise show an ellipsis
						// in every later frame.
						elem = elem.copy();
						elem.text = "...";
						shouldClip = true;
					}

					// A clipped link is drawn as a plain ellipsis in the caller's color, without
					// an underline.
					if (shouldClip) {
						p.setColor(color);
					} else {
						p.setColor(0xff11a9db);
					}

					if (fill) {
						GlDrawer.getInstance(gl).drawText4(gl, elem.text,
								left + itemWidth,
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex, p.getColor(), 0xff000000, 20, p);
					} else {
						GlDrawer.getInstance(gl).drawText5(gl, elem.text,
								left + itemWidth,
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex, 20, p);
					}

					if (shouldClip == false) {
						if (fill) {
							GlDrawer.getInstance(gl).drawLine(
									gl,
									left + itemWidth,
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex + Tools.getFontHeight(p) + 1,
									left + itemWidth + elem.measureWidth(p),
									top
											+ (Tools.getFontHeight(p) + this.lineGap)
											* lineIndex + Tools.getFontHeight(p) + 1,
									-587202560, 1);
						}

						GlDrawer.getInstance(gl).drawLine(
								gl,
								left + itemWidth,
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex + Tools.getFontHeight(p),
								left + itemWidth + elem.measureWidth(p),
								top
										+ (Tools.getFontHeight(p) + this.lineGap)
										* lineIndex + Tools.getFontHeight(p),
								p.getColor(), 1);

						itemWidth += elemWidth;
					}

					if (shouldClip) {
						return 1;
					}
				}
			}
		}
		// Without clipping, the count equals the number of wrapped rows, which callers can use to
		// size the entry.
		return lines.size();
	}

	/**
	 * Creates the screen on first use; later calls make the same instance visible and not removed
	 * again. Each call sets state to 0, so the next draw runs initUi again.
	 */
	public static ChatRoomView getInstance(Context context) {
		if (instance == null) {
			instance = new ChatRoomView(context);
		} else {
			instance.setVisible(true);
			instance.setRemoved(false);
		}
		instance.state = 0;
		return instance;
	}

	/**
	 * Greedy line breaking of parsed segments into rows no wider than alignment. alignment of 0 or
	 * less returns a single row holding every segment. Emoticons, voice links and link text are
	 * never split: if one does not fit, the current row is closed and it starts a new row. For
	 * example, with alignment 300, a row already 280 wide and a 24 px emoticon, only 20 px remain,
	 * so the emoticon opens a new row of width 24.
	 */
	private Vector wrapLines(String text, int alignment, Paint p) {
		int ii = 0;
		Vector rows = new Vector();
		Vector row = new Vector();
		Vector elements = parseMarkup(text);
		if (alignment <= 0) {
			rows.add(elements);
			return rows;
		}

		int lineWidth = 0;

		for (int i = 0; elements != null && i < elements.size(); i++) {
			TextSegment elem = (TextSegment) elements.elementAt(i);
			if (elem.type == 0) {
				// The loop ends only when isText() turns false or split returns null, so each
				// split call with true is what moves through the segment's text.
				while (elem.isText()) {
					int remaining = alignment - lineWidth;
					boolean overflow = false;
					// No room left, or fitsWithin refuses the remaining width: close the row and
					// retry the rest of the segment on a fresh row.
					if (remaining > 0) {
						if (elem.fitsWithin(p, remaining)) {
							TextSegment portion = elem.split(p, remaining,
									true);

							if (portion == null) {
								break;
							}
							row.add(portion);

							// The row width grows by the measured text of the piece actually
							// placed, not by the original segment.
							lineWidth += Tools.measureText(p, portion.text);
						} else {
							overflow = true;
						}
					} else {
						overflow = true;
					}

					if (overflow) {
						rows.add(row);
						row = new Vector();
						lineWidth = 0;
					}
				}
			} else if (elem.type == 1) {
				int iconWidth = emoticons[elem.iconIndex].getWidth();
				int remaining = alignment - lineWidth;
				if (remaining >= iconWidth) {
					row.add(elem);
					lineWidth += iconWidth;
				} else {
					rows.add(row);
					row = new Vector();
					row.add(elem);
					lineWidth = 0 + iconWidth;

				}
			} else if (elem.type == 2) {
				// A voice segment is counted as only its icon's width here, although
				// drawWrappedText also draws its text after the icon.
				int linkWidth = voiceIcon.getWidth();
				int remaining = alignment - lineWidth;
				if (remaining >= linkWidth) {
					row.add(elem);
					lineWidth += linkWidth;
				} else {
					rows.add(row);
					row = new Vector();
					row.add(elem);
					lineWidth = 0 + linkWidth;

				}
			} else if (elem.type == 3) {
				int coloredWidth = Tools.measureText(p, elem.text);
				int remaining = alignment - lineWidth;
				if (remaining >= coloredWidth) {
					row.add(elem);
					lineWidth += coloredWidth;
				} else {
					rows.add(row);
					row = new Vector();
					row.add(elem);
					lineWidth = 0 + coloredWidth;

				}
			}
		}

		// The last row is always added, even when it is empty.
		rows.add(row);

		for (; ii < rows.size(); ii++) {
			Vector unused = (Vector) rows.elementAt(ii);
		}
		return rows;
	}

	/**
	 * Sends a duel-log message request with message code 356. Packet layout: short code, UTF
	 * session key (empty when there is none), int log id, byte type. The same text is logged and
	 * passed to NetManager.send, and a new FriendNetListener handles the reply.
	 */
	void sendLeaveMessage(int log_id, byte type) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeShort(356);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeInt(log_id);
			dos.writeByte(type);
			String info = "\u53d1\u9001\u89d2\u8272PK\u7559\u8a00\u7559\u8a00\u65e5\u5fd7ID:" + log_id
					+ "  \u7559\u8a00\u7c7b\u578b\uff1a" + (int) type;
			DebugLog.logCall("ChatRoomView", "sendPlayerPkLeaveMsg",
					info);
			NetManager.send(356, bos
					.toByteArray(), new FriendNetListener(
					this), info, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one chat message and copies it into the tabs where it should appear. Synchronized on
	 * the view, like addHistoryMessage, so the two never change the vectors at the same time. A
	 * message with a voice id gets its content replaced by <v=id>(seconds...)</> markup, so it
	 * renders as a voice segment. Each vector drops its oldest entry once it holds more than
	 * maxMessages.
	 */
	final synchronized void addChatMessage(int chatType, String sender,
			int senderId, int senderSex, String receiver,
			int receiverId, int receiverSex, String content, String itemNames,
			int itemId, String voiceId, int vSeconds, int senderVip, int receiverVip,
			int jjcKing) {
		// The release task is queued on the game view before any vector changes.
		App.getInstance().getGameView().queueRunnable(new BitmapReleaseTask2(this));

		JSONObject jo = new JSONObject();
		try {
			jo.put("channel", chatType);
			jo.put("sid", senderId);
			jo.put("sname", sender);
			jo.put("ssex", senderSex);
			jo.put("rid", receiverId);
			jo.put("rname", receiver);
			jo.put("rsex", receiverSex);
			jo.put("pname", itemNames);
			jo.put("pid", itemId);
			jo.put("rvip", receiverVip);
			jo.put("svip", senderVip);
			jo.put("jjcking", jjcKing);
			if ((voiceId != null) && !voiceId.equals("")) {
				jo.put("voice", voiceId);
				jo.put("content", "<v=" + voiceId + ">(" + vSeconds
						+ "\u79d2) \u70b9\u51fb\u64ad\u653e\u8bed\u97f3</>");
			} else {
				jo.put("content", content);
			}
			// chatType 0 or less is not stored anywhere.
			if (chatType > 0) {
				channelMessages[chatType - 1].add(jo);
				if (channelMessages[chatType - 1].size() > maxMessages) {
					channelMessages[chatType - 1].remove(0);
				}
				// Scrolls to the newest entry only when the user is not touching the list, the
				// lists exist (initUi has run) and auto-scroll is on; the velocity is set to 0 so
				// a running fling does not carry the list away.
				if (!isTouching && channelLists != null && autoScroll) {
					channelLists[chatType - 1].keepContentInView();
					channelLists[chatType - 1].setVelocity(0);
				}
				// Every channel above 1 is also copied into tab 0, so tab 0 shows guild, whisper,
				// system and channel 5 traffic as well.
				if (chatType > 1) {
					if ((chatType == 1 && receiverId > 0)) {
						jo.put("channel", 5);
					}
					// The same JSONObject instance is added to several vectors, so a later change
					// to its "channel" value affects every tab that holds it.
					channelMessages[0].add(jo);
					if (channelMessages[0].size() > maxMessages) {
						channelMessages[0].remove(0);
					}

					if (!isTouching && channelLists != null && autoScroll) {
						channelLists[0].keepContentInView();
						channelLists[0].setVelocity(0);
					}
				}
				// A whisper sets the sender's Partner flag, the same flag the send path checks
				// before it lets the player whisper a friend.
				if (chatType == 3) {
					Partner.setFlagById(senderId, true);
				}
				// A channel 1 message from a real sender (id above 0) is relabeled as channel 5
				// and copied into tab 4; because the object is shared, its entry in tab 0 now
				// shows tab 4's name too.
				if (chatType == 1 && senderId > 0) {
					jo.put("channel", 5);
					channelMessages[4].add(jo);
					if (channelMessages[4].size() > maxMessages) {
						channelMessages[4].remove(0);
					}
				}

				if (((chatType == 1 && senderId > 0) || chatType == 5)
						&& !isTouching && channelLists != null && autoScroll) {
					channelLists[4].keepContentInView();
					channelLists[4].setVelocity(0);
				}
				// System messages (chatType 4) are also copied into tabs 4, 1 and 2; with the tab
				// 0 copy above and their own tab 3, they appear in all five tabs.
				if (chatType == 4) {
					channelMessages[4].add(jo);
					if (channelMessages[4].size() > maxMessages) {
						channelMessages[4].remove(0);
					}

					if (!isTouching && channelLists != null && autoScroll) {
						channelLists[4].keepContentInView();
						channelLists[4].setVelocity(0);
					}
					channelMessages[1].add(jo);
					if (channelMessages[1].size() > maxMessages) {
						channelMessages[1].remove(0);
					}

					if (!isTouching && channelLists != null && autoScroll) {
						channelLists[1].keepContentInView();
						channelLists[1].setVelocity(0);
					}

					channelMessages[2].add(jo);
					if (channelMessages[2].size() > maxMessages) {
						channelMessages[2].remove(0);
					}

					if (!isTouching && channelLists != null && autoScroll) {
						channelLists[2].keepContentInView();
						channelLists[2].setVelocity(0);
					}
				}
				// Unread counts rise only when the message's tab is not the one shown or the
				// CityScene state is not 31.
				if (chatType - 1 != getSelectedTab()
						|| CityScene.getInstance().state != 31) {
					// Channel 1 messages from a real sender count toward tab 4, and chatTypes 2, 3
					// and 4 count toward their own tab; chatType 5 is never counted. Each counter
					// stops at 99.
					if (((chatType - 1 == 0) && (senderId > 0))
							|| (chatType - 1 == 2) || (chatType - 1 == 1)
							|| chatType - 1 == 3) {
						if (chatType - 1 == 0) {
							if (senderId > 0) {
								this.unreadCounts[4]++;
								if (unreadCounts[4] > 99)
									unreadCounts[4] = 99;
							}
						} else {
							this.unreadCounts[chatType - 1]++;
							if (unreadCounts[chatType - 1] > 99)
								unreadCounts[chatType - 1] = 99;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a modal AlertDialog on the activity with a single positive button; it is made
	 * non-cancelable, so only that button closes it.
	 */
	void showAlert(String title, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(App.getInstance()
				.getActivity());
		builder.setTitle(title).setMessage(content).setPositiveButton("\u786e\u5b9a",
				new DismissClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Writes encoded samples to <cache dir>/voice/<voiceId>, creating the folder if needed and
	 * deleting any older file with that name. Returns true only when the write and the first close
	 * both succeed; any I/O failure is printed and gives false.
	 */
	public static boolean saveVoice(String voiceId, short[] samples) {
		boolean flag = false;
		File file = new File(Tools.getCacheDir() + "/voice/" + voiceId);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(AudioDecoder.encode(samples));
			fos.close();
			flag = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * Returns the wrapped rows for text at a wrap width, reusing an earlier result with the same
	 * text, wrap width and paint text size; returns null for null or empty text. New results are
	 * added at the end, and the oldest is removed once the cache holds more than maxMessages + 20
	 * entries (120).
	 */
	final Vector getWrappedLines(String text, int wrapWidth, Paint p) {
		if (text == null || text.equals("")) {
			return null;
		}
		if (layoutCache == null) {
			layoutCache = new Vector();
		}
		// Each entry read is wrapped in a catch, so an entry that cannot be read is skipped and
		// the search goes on.
		for (int i = 0; layoutCache != null && i < layoutCache.size(); i++) {
			if (i < layoutCache.size()) {
				try {
					SlotNode c = (SlotNode) layoutCache.elementAt(i);
					if ((c != null) && c.label.equals(text)
							&& c.align == wrapWidth
							&& c.scale == p.getTextSize()) {
						return c.items;
					}
				} catch (Exception e) {

				}
			}
		}
		SlotNode c = new SlotNode(this);
		c.label = text;
		c.align = wrapWidth;
		c.scale = p.getTextSize();

		c.items = wrapLines(text, wrapWidth, p);
		if (layoutCache != null) {
			layoutCache.add(c);
			if (layoutCache.size() > maxMessages + 20) {
				layoutCache.remove(0);
			}
		}
		return c.items;

	}

	/**
	 * Sends a duel-log share request with message code 357: short code, UTF session key, int log
	 * id, with a new FriendNetListener for the reply.
	 */
	void sendPlayerPkShare(int log_id) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeShort(357);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeInt(log_id);
			String info = "\u53d1\u9001\u89d2\u8272PK\u5206\u4eab\u7559\u8a00\u65e5\u5fd7ID:" + log_id;
			DebugLog.logCall("ChatRoomView", "sendPlayerPkShare", info);
			NetManager.send(357, bos
					.toByteArray(), new FriendNetListener(this), info,
					true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a yellow count on a badge at each tab with unread messages, anchored 8 px inside the
	 * tab's top-right corner; the text sits 1 px higher than the badge. Fake bold is switched off
	 * again afterwards, because badgePaint is shared with drawUnreadIcon.
	 */
	private void drawUnreadBadges(GL10 gl) {

		badgePaint.setTextSize(15.0F);
		badgePaint.setColor(0xffffff00);
		badgePaint.setFakeBoldText(true);

		for (int i = 0; i < 5; i++) {
			if (unreadCounts[i] > 0) {
				int x = channelTabs[i].getX() + channelTabs[i].getWidth2() - 8;
				int y = channelTabs[i].getY() + 8;

				unreadBadge.draw(gl, this.channelTabs[i].getX()
						+ channelTabs[i].getWidth2() - 8, this.channelTabs[i].getY() + 8, 3);

				GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(unreadCounts[i]), x, y - 1,
						3, badgePaint);
			}
		}

		badgePaint.setFakeBoldText(false);
	}

	/**
	 * Reads and decodes a clip stored by saveVoice under the same id; returns null when no file
	 * exists.
	 */
	public static short[] loadVoice(String voiceId) {
		File file = new File(Tools.getCacheDir() + "/voice/" + voiceId);
		if (file.exists()) {
			return AudioDecoder.decode(Tools.readFileBytes(file));
		} else {
			return null;
		}
	}

	/**
	 * Requests the battle data of a duel log with message code 358: short code, UTF session key,
	 * int log id.
	 */
	void sendPlayerPkGetBattleData(int log_id) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeShort(358);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeInt(log_id);
			String info = "\u53d1\u9001\u89d2\u8272PK\u6218\u6597\u6570\u636e\u4e0b\u8f7d\u7559\u8a00\u65e5\u5fd7ID:" + log_id;
			DebugLog.logCall("ChatRoomView", "sendPlayerPkGetBattleData",
					info);
			NetManager.send(358, bos
					.toByteArray(), new FriendNetListener(
					this), info, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the chat widgets the first time (mainMenu is null) and keeps them afterwards.
	 * Background and hint textures load again only after recycle has cleared bgImage, and the
	 * button textures are fetched on every call. Each call also sets the recording limit from the
	 * VIP privilege and puts Partner into mode 1; close puts it back to 0.
	 */
	private void initUi(GL10 gl) {
		if (this.bgImage == null) {
			this.bgImage = ResourcePool.getTexture("/ui/ltbg.jpg", getPageId());
			panelBg = ResourcePool.getTexture("/ui/menu_jhbg03.png", getPageId());
			voiceHint = new SpriteAnimation();
			voiceHint.loadData("/ui/voice_hint.av", "pics", getPageId());
		}
		btnNormal = ResourcePool.getTexture("/btn/menu_btn02.png", 2);
		btnPressed = ResourcePool.getTexture("/btn/menu_btn02press.png", 2);
		btnNormalGray = ResourcePool.getTexture("/btn/menu_btn02.png", 2, true);
		btnPressedGray = ResourcePool.getTexture("/btn/menu_btn02press.png", 2, true);

		if (this.mainMenu == null) {
			this.mainMenu = new GLViewGroup(this.getContext());
			this.autoScrollToggle = new TextButton(this.getContext());
			this.autoScrollToggle.setBackground(ResourcePool
					.getTexture("/ui/menu_opt02.png", 2));
			this.autoScrollToggle.setIcon(ResourcePool
					.getTexture("/ui/menu_opt01.png", 2));
			this.autoScrollToggle.setText("\u81ea\u52a8\u6eda\u5c4f");
			this.autoScrollToggle.setChecked(autoScroll);
			this.autoScrollToggle.setEnabledColor(0xff000000);
			this.autoScrollToggle.setPosition(635, 435);
			this.autoScrollToggle.setClickListener(new RecordToggleListener(this));

			this.backButton = new Button2(this.getContext());
			this.backButton.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn_rtn.png", 2));
			this.backButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_btn_rtnpress.png", 2));
			this.backButton.setPosition(this.getX() + 731, this.getY() + 17);
			this.backButton.setClickListener(this);

			this.inputBox = new TextRow(this, this.getContext());
			this.inputBox.setPosition(11, 418);
			this.inputBox.setSize(441, 49);
			inputBox.setTextSize(23.0F);
			this.inputBox.setMaxLength(inputMaxLength);
			this.inputBox.setListener(new ChatMessageHandler(this));

			this.sendButton = new Button2(this.getContext());
			this.sendButton
					.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
			this.sendButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_btn01press.png", 2));
			this.sendButton.setDisabledBackground(ResourcePool.getTexture("/btn/menu_btn01.png",
					2, true));
			this.sendButton.setPosition(this.getX() + 511, this.getY() + 418);
			this.sendButton.setText("\u53d1\u9001");
			this.sendButton.setClickListener(this);

			// Each tab owns an ItemList that wraps a ChatListView given its tab index, so scroll
			// position is kept separately for each tab.
			this.channelTabs = new RadioButton[5];
			this.channelLists = new ItemList[5];
			this.channelAdapters = new ChatListView[5];
			RadioGroup g = new RadioGroup();
			for (int i = 0; i < 5; i++) {
				this.channelTabs[i] = new RadioButton(this.getContext());
				this.channelTabs[i].setUncheckedImage(ResourcePool.getTexture("/ui/menu_bg76.png",
						2));
				this.channelTabs[i].setCheckedImage(ResourcePool.getTexture(
						"/ui/menu_bg76slt.png", 2));
				this.channelTabs[i].setPosition(this.tabPositions[i][0],
						this.tabPositions[i][1]);
				g.add(this.channelTabs[i]);
				this.mainMenu.addView(this.channelTabs[i]);

				this.channelLists[i] = new ItemList(this
						.getContext());
				channelLists[i].setSpacing(5);
				this.channelAdapters[i] = new ChatListView(this,
						this.getContext());
				this.channelAdapters[i].setTabIndex(i);
				this.channelLists[i].addChild(this.channelAdapters[i]);
				this.channelLists[i].keepContentInView();
			}
			this.channelTabs[0].setText("\u7efc\u5408\u9891\u9053");
			this.channelTabs[1].setText("\u5e2e\u6d3e\u9891\u9053");
			this.channelTabs[2].setText("\u5bc6\u8bed\u9891\u9053");
			this.channelTabs[3].setText("\u7cfb\u7edf\u6d88\u606f");
			this.channelTabs[4].setText("\u73a9\u5bb6\u4ea4\u6d41");
			this.channelTabs[0].setClickListener(this);
			this.channelTabs[1].setClickListener(this);
			this.channelTabs[2].setClickListener(this);
			this.channelTabs[3].setClickListener(this);
			this.channelTabs[4].setClickListener(this);
			// Tab 0 starts checked, so getSelectedTab returns 0 until the user picks another tab.
			channelTabs[0].setChecked(true);

			if (unreadBadge == null) {
				unreadBadge = ResourcePool.getTexture("/ui/ltbg02.png", 2);
			}
			if (unreadBadgeSmall == null) {
				unreadBadgeSmall = ResourcePool
						.getTexture("/ui/ltbg03.png", 2);
			}

			this.emoteButton = new Button2(this.getContext());
			this.emoteButton.setNormalBackground(ResourcePool
					.getTexture("/ui/menu_emt.png", 2));
			this.emoteButton.setPosition(463, 420);
			this.emoteButton.setClickListener(this);

			this.emoteList = new ItemList(this.getContext());
			this.emoteAdapter = new EmoticonGrid(this,
					this.getContext());
			this.emoteList.addChild(this.emoteAdapter);
			this.emoteList.setPosition(100, 305);
			this.emoteList.setSize(400, 100);

			this.searchPanel = new FriendListPanel(this.getContext());
			this.searchPanel.setPosition(638, 135);
			this.searchPanel.setSize(156, 249);
			this.searchPanel.setClickListener(this);

			this.manIcon = ResourcePool.getTexture("/ui/icon_man.png", 2);

			this.womanIcon = ResourcePool.getTexture("/ui/icon_woman.png", 2);

			this.friendMenu = new GLViewGroup(this.getContext());
			this.closeButton = new Button2(this.getContext());
			this.closeButton.setNormalBackground(ResourcePool
					.getTexture("/btn/menu_close.png", 2));
			this.closeButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_closepress.png", 2));
			this.closeButton.setClickListener(this);

			this.addFriendButton = new Button2(
					this.getContext());
			addFriendButton.setText("\u52a0\u4e3a\u597d\u53cb");
			this.addFriendButton.setNormalBackground(btnNormal);
			this.addFriendButton.setFocusBackground(btnPressed);
			this.addFriendButton.setClickListener(this);

			this.removeFriendButton = new Button2(
					this.getContext());
			removeFriendButton.setText("\u5220\u9664\u597d\u53cb");
			this.removeFriendButton.setNormalBackground(btnNormal);
			this.removeFriendButton.setFocusBackground(btnPressed);
			this.removeFriendButton.setClickListener(this);

			this.secretButton = new Button2(this.getContext());
			secretButton.setText("\u53d1\u9001\u5bc6\u8bed");
			this.secretButton.setNormalBackground(btnNormal);
			this.secretButton.setFocusBackground(btnPressed);
			this.secretButton.setDisabledBackground(btnNormalGray);
			this.secretButton.setClickListener(this);

			this.infoButton = new Button2(this.getContext());
			infoButton.setText("\u67e5\u770b\u4fe1\u606f");
			this.infoButton.setNormalBackground(btnNormal);
			this.infoButton.setFocusBackground(btnPressed);
			this.infoButton.setClickListener(this);

			this.swapButton = new Button2(this.getContext());
			swapButton.setText("\u597d\u53cb\u5207\u78cb");
			this.swapButton.setNormalBackground(btnNormal);
			this.swapButton.setFocusBackground(btnPressed);
			this.swapButton.setClickListener(this);

			this.photoReturnButton = new Button2(
					this.getContext());
			this.photoReturnButton.setText("\u8fd4\u56de");
			this.photoReturnButton.setNormalBackground(ResourcePool.getTexture(
					"/btn/menu_btn01.png", 2));
			this.photoReturnButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_btn01press.png", 2));
			this.photoReturnButton.setClickListener(this);

			this.photoButton = new Button2(this
					.getContext());
			this.photoButton.setText("\u7167\u7247");
			this.photoButton.setNormalBackground(ResourcePool
					.getTexture("/btn/menu_btn01.png", 2));
			this.photoButton.setFocusBackground(ResourcePool
					.getTexture("/btn/menu_btn01press.png", 2));
			this.photoButton.setClickListener(this);

			this.friendMenu.addView(this.closeButton);
			this.friendMenu.addView(this.addFriendButton);
			this.friendMenu.addView(this.removeFriendButton);
			this.friendMenu.addView(this.secretButton);
			this.friendMenu.addView(this.infoButton);

			this.friendMenu.addView(this.swapButton);

			this.onlineOnlyToggle = new TextButton(this
					.getContext());
			this.onlineOnlyToggle.setBackground(ResourcePool
					.getTexture("/ui/menu_opt02.png", 2));
			this.onlineOnlyToggle.setIcon(ResourcePool
					.getTexture("/ui/menu_opt01.png", 2));
			this.onlineOnlyToggle.setText("\u53ea\u663e\u793a\u5728\u7ebf\u597d\u53cb");
			this.onlineOnlyToggle.setEnabledColor(0xff000000);
			this.onlineOnlyToggle.setPosition(635, 400);

			this.onlineOnlyToggle.setClickListener(new RefreshClickListener4(
					this));

			this.voiceModeButton = new Button2(this.getContext());
			this.voiceModeButton.setNormalBackground(ResourcePool.getTexture(
					"/btn/chatting_setmode_voice_btn_normal.png", 2));
			this.voiceModeButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/chatting_setmode_voice_btn_pressed.png", 2));
			this.voiceModeButton.setClickListener(this);

			this.keyboardModeButton = new Button2(this
					.getContext());
			this.keyboardModeButton.setNormalBackground(ResourcePool.getTexture(
					"/btn/chatting_setmode_keyboard_btn_normal.png", 2));
			this.keyboardModeButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/chatting_setmode_keyboard_btn_pressed.png", 2));
			this.keyboardModeButton.setClickListener(this);
			this.keyboardModeButton.setVisible(false);

			this.recordButton = new Button2(this.getContext());
			this.recordButton
					.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
			this.recordButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_btn01press.png", 2));
			this.recordButton.setDisabledBackground(ResourcePool.getTexture("/btn/menu_btn01.png",
					2, true));
			this.recordButton.setIcon(ResourcePool.getTexture(
					"/ui/btnicon_record.png", 2));
			// The stop icon is fetched here without being kept; the record and play buttons switch
			// to it when they start.
			ResourcePool.getTexture("/ui/btnicon_stop.png", 2);
			this.recordButton.setText("\u5f55\u97f3");
			this.recordButton.setClickListener(this);
			this.recordButton.setVisible(false);

			this.playButton = new Button2(this.getContext());
			this.playButton
					.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
			this.playButton.setFocusBackground(ResourcePool.getTexture(
					"/btn/menu_btn01press.png", 2));
			this.playButton.setDisabledBackground(ResourcePool.getTexture("/btn/menu_btn01.png",
					2, true));
			this.playButton.setIcon(ResourcePool.getTexture(
					"/ui/btnicon_play.png", 2));
			this.playButton.setDisabledIcon(ResourcePool.getTexture("/ui/btnicon_play.png",
					2, true));
			this.playButton.setText("\u64ad\u653e");
			this.playButton.setClickListener(this);
			playButton.setVisible(false);
			playButton.setEnabled(false);
			// A recording kept from an earlier session keeps the play button usable after the
			// widgets are rebuilt.
			if (this.recordedVoice != null) {
				this.playButton.setEnabled(true);
			}

			this.audioRecorder = new AudioRecorder();
			this.voicePlayer = new AudioPlayer();
			audioRecorder.setRecordListener(new RecordStateListener(this));

			this.audioRecorder.setLimitListener(new RecordStartListener(
					this));

			this.mainMenu.addView(this.backButton);
			this.mainMenu.addView(this.inputBox);
			this.mainMenu.addView(this.sendButton);

			this.mainMenu.addView(this.emoteButton);
			this.friendList = new FriendList(this, this.getContext());
			this.friendList.setClickListener(this);
			this.friendList.setPosition(638, 135);
			this.friendList.setSize(156, 249);
			// The initial friend list follows the mode that was active before, such as guild mode
			// set by an earlier tab click.
			if (guildMode) {
				this.friendList.setVisible(true);
				this.searchPanel.setVisible(false);
			} else {
				this.searchPanel.setVisible(true);
				this.friendList.setVisible(false);
			}
			this.mainMenu.addView(this.friendList);
			this.mainMenu.addView(this.searchPanel);

			this.mainMenu.addView(this.onlineOnlyToggle);
			this.mainMenu.addView(this.voiceModeButton);
			this.mainMenu.addView(this.keyboardModeButton);
			this.mainMenu.addView(this.recordButton);
			this.mainMenu.addView(this.playButton);
			this.mainMenu.addView(this.autoScrollToggle);
		}

		// The allowed recording length is read again on every open, so a change in VIP level takes
		// effect without rebuilding the widgets.
		this.audioRecorder.setMaxSeconds(VipPayView
				.getVipPrivilege(8));
		Partner.setMode(1);
	}

	/**
	 * Linear search by exact name; returns -1 for an unknown name, and parseMarkup then keeps the
	 * tag as plain text.
	 */
	private int indexOfEmoticon(String name) {
		for (int i = 0; i < emoticonNames.length; i++) {
			if (emoticonNames[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the instance without creating it or changing its state; it is null until getInstance
	 * has run.
	 */
	public static ChatRoomView peekInstance() {
		return instance;
	}

	/**
	 * Splits a message into segments. Supported tags: {@code <c=RRGGBB>text</>}
	 * colored text, {@code <e=name>} emoticon, {@code <v=id>text</>} voice
	 * clip and {@code <a=[...]>text</>} link text.
	 */
	private Vector parseMarkup(String markup) {
		Vector result = new Vector();
		TextSegment current;
		int i = 0;
		// Each pass emits the plain text before the next '<' and then at most one tag. Any
		// unterminated or unknown tag turns the rest of the string, starting at i, into one plain
		// segment and stops parsing. For example, "hi <x>" gives a single plain segment "hi <x>".
		while (i < markup.length()) {
			int startIndex = markup.indexOf('<', i);
			if (startIndex < 0) {
				current = new TextSegment(this);
				current.type = 0;
				current.text = markup.substring(i);
				result.add(current);
				break;
			}

			int startP;
			int endP;
			boolean breakout = false;
			if (
					(markup.length() > (startIndex + 2))
					&& (markup.charAt(startIndex + 1) == 'c')
					&& (markup.charAt(startIndex + 2) == '=')) {
				endP = markup.indexOf('>', startIndex + 3);
				if (endP == -1) {
					breakout = true;
				} else {
					if (startIndex > i) {
						current = new TextSegment(this);
						current.type = 0;
						current.text = markup.substring(i, startIndex);
						result.add(current);
					}

					String colorCandid = markup.substring(startIndex + 3,
							endP);

					int c;
					// Six hex digits get an opaque alpha prefix ("FF0000" becomes "0xFFFF0000"),
					// eight digits are used as given, and any other length gives 0, which
					// drawWrappedText treats as "use the caller's color".
					if (colorCandid.length() == 6) {
						String ss = "0xFF" + colorCandid;
						c = Tools.parseInt(ss);
					} else if (colorCandid.length() == 8) {
						String ss = "0x" + colorCandid;
						c = Tools.parseInt(ss);
					} else {
						c = 0x00000000;
					}
					// i moves past the opening tag before the closing "</>" is searched, so if
					// that search fails, the remaining plain text starts after the tag and the tag
					// itself is lost.
					i = endP + 1;
					startP = i;
					endP = markup.indexOf("</>", startP);
					if (endP == -1) {
						breakout = true;
					} else {
						String coloredText = markup.substring(startP, endP);

						current = new TextSegment(this);
						current.type = 0;
						current.text = coloredText;
						current.indent = c;
						result.add(current);

						// Adding 3 skips the "</>" closing marker.
						i = endP + 3;
					}
				}
			} else if ((markup.length() > (startIndex + 2))
					&& (markup.charAt(startIndex + 1) == 'e')
					&& (markup.charAt(startIndex + 2) == '=')) {

				endP = markup.indexOf('>', startIndex + 3);
				if (endP == -1) {
					breakout = true;
				} else {
					if (startIndex > i) {
						current = new TextSegment(this);
						current.type = 0;
						current.text = markup.substring(i, startIndex);
						result.add(current);
					}
					startP = startIndex + 3;
					int emoticonIndex = this.indexOfEmoticon(markup.substring(
							startP, endP));

					if (emoticonIndex >= 0) {
						current = new TextSegment(this);
						current.type = 1;
						current.iconIndex = (short) emoticonIndex;
						result.add(current);

						i = endP + 1;
					} else {
						// An unknown emoticon name moves i back to the '<', so the tag shows as
						// literal text.
						i = startIndex;
						breakout = true;
					}
				}
			} else if ((markup.length() > (startIndex + 2))
					&& (markup.charAt(startIndex + 1) == 'v')
					&& (markup.charAt(startIndex + 2) == '=')) {
				endP = markup.indexOf('>', startIndex + 3);
				if (endP == -1) {
					breakout = true;
				} else {
					if (startIndex > i) {
						current = new TextSegment(this);
						current.type = 0;
						current.text = markup.substring(i, startIndex);
						result.add(current);
					}
					startP = startIndex + 3;
					String itemName = markup.substring(startP, endP);

					// The voice id goes into link and the inner text becomes the visible label; an
					// empty id is handled like a broken tag.
					if ((itemName != null) && !itemName.equals("")) {
						current = new TextSegment(this);
						current.type = 2;
						current.link = itemName;
						i = endP + 1;
						startP = i;
						endP = markup.indexOf("</>", startP);
						if (endP == -1) {
							breakout = true;
						} else {
							String itemIcon = markup.substring(startP, endP);
							current.text = itemIcon;
							result.add(current);
							i = endP + 3;
						}
					} else {
						breakout = true;
					}
				}
			} else if ((markup.length() > (startIndex + 2))
					&& (markup.charAt(startIndex + 1) == 'a')
					&& (markup.charAt(startIndex + 2) == '=')) {
				endP = markup.indexOf('>', startIndex + 3);
				if (endP == -1) {
					breakout = true;
				} else {
					if (startIndex > i) {
						current = new TextSegment(this);
						current.type = 0;
						current.text = markup.substring(i, startIndex);
						result.add(current);
					}
					startP = startIndex + 3;
					String intArray = markup.substring(startP, endP);

					// The tag value is parsed as a JSON array of ints; if parsing fails, colors
					// stays null and the inner text is still added as link text.
					JSONArray array1 = null;
					try {
						array1 = new JSONArray(intArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int[] array = null;
					if (array1 != null) {
						array = new int[array1.length()];
					}
					for (int i1 = 0; array1 != null && i1 < array1.length(); i1++) {
						array[i1] = array1.optInt(i1);
					}
					i = endP + 1;
					startP = i;

					endP = markup.indexOf("</>", startP);
					if (endP == -1) {
						breakout = true;
					} else {
						String textObj = markup.substring(startP, endP);

						current = new TextSegment(this);
						current.type = 3;
						current.text = textObj;
						current.colors = array;
						result.add(current);
						i = endP + 3;
					}

				}
			} else {
				breakout = true;
			}

			if (breakout) {
				current = new TextSegment(this);
				current.type = 0;
				current.text = markup.substring(i, markup.length());
				result.add(current);
				break;
			}
		}
		return result;
	}

	/**
	 * Clears the shared instance's chat: selection and whisper target (only once the widgets
	 * exist), the tab choice, every channel vector, the kept recording and the unread counters. It
	 * needs initResources to have run on the instance, since channelMessages and unreadCounts are
	 * read without null checks. recycle runs on each pass of the vector loop, so the caches are
	 * cleared as well.
	 */
	public static void resetChat() {
		if (instance == null) {
			return;
		}
		if (instance.searchPanel != null) {
			instance.selectedId = -1;
			instance.selectedName = "";
			instance.selectedSex = -1;
			instance.selectedVip = 0;
			instance.targetName = "";
			instance.targetId = -1;
			instance.targetSex = -1;
			instance.targetVip = 0;
		}
		instance.resetTabs();
		for (int i = 0; i < instance.channelMessages.length; i++) {
			instance.channelMessages[i] = new Vector();
			instance.recordedVoice = null;
			if (instance.sendButton != null) {
				instance.sendButton.setEnabled(false);
			}
			if (instance.playButton != null) {
				instance.playButton.setEnabled(false);
			}
			instance.recycle();
		}
		for (int i = 0; i < instance.unreadCounts.length; i++) {
			instance.unreadCounts[i] = 0;
		}
	}

	/**
	 * Same cache pattern as getWrappedLines, keyed only by the markup text, and capped at
	 * maxMessages + 20 entries.
	 */
	private Vector getParsedMarkup(String markup) {
		if (markup == null || markup.equals("")) {
			return null;
		}
		if ((parseCache == null)) {
			parseCache = new Vector();
		}
		for (int i = 0; i < parseCache.size(); i++) {
			ChatTab c = (ChatTab) parseCache.elementAt(i);
			if (c.title.equals(markup)) {
				return c.entries;
			}
		}
		ChatTab c = new ChatTab(this);
		c.title = markup;

		c.entries = this.parseMarkup(markup);
		parseCache.add(c);
		if (parseCache.size() > maxMessages + 20) {
			parseCache.remove(0);
		}
		return c.entries;
	}

	/**
	 * Page id under which this screen's own textures are loaded; recycle releases textures by this
	 * id.
	 */
	public static int getPageId() {
		return 1031;
	}

	/**
	 * Sum of all five tab counters, held at 99: counters of 60 and 50 give 99, not 110.
	 */
	public int getTotalUnread() {
		int sum = 0;
		for (int i = 0; i < 5; i++) {
			sum += this.unreadCounts[i];
		}
		return sum <= 99 ? sum : 99;
	}

	/**
	 * Vertical offset of a preview row: with a font height of 20 and rowGap 5, row 3 starts at 75.
	 */
	public int getRowOffset(int row) {
		return (Tools.getFontHeight(this.textPaint) + rowGap) * row;
	}

	/**
	 * Counts characters the way the input limit sees them: plain and link text count their
	 * characters, and each emoticon or voice clip counts as 1. "ab<e=name>" with a known name
	 * gives 3.
	 */
	public int getMarkupLength(String markup) {
		int length = 0;
		Vector elements = getParsedMarkup(markup);
		for (int i = 0; elements != null && i < elements.size(); i++) {
			TextSegment element = (TextSegment) elements.elementAt(i);
			if (element.type == 0) {
				length += element.text.length();
			} else if (element.type == 1) {
				length += 1;
			} else if (element.type == 2) {
				length += 1;
			} else if (element.type == 3) {
				length += element.text.length();
			}
		}
		return length;
	}

	public int getMarkupWidth(String markup, Paint p) {
		int width = 0;
		Vector elements = getParsedMarkup(markup);
		for (int i = 0; elements != null && i < elements.size(); i++) {
			TextSegment element = (TextSegment) elements.elementAt(i);
			width += element.measureWidth(p);
		}
		return width;
	}

	public int drawHeader(GL10 gl, int channel, JSONObject jo, int x, int y, Paint p) {
		int tab = jo.optInt("channel") - 1;
		String senderName = jo.optString("sname");
		int senderSex = jo.optInt("ssex");
		String receiverName = jo.optString("rname");
		int receiverSex = jo.optInt("rsex");
		int receiverId = jo.optInt("rid");
		int senderVip = jo.optInt("svip");
		int receiverVip = jo.optInt("rvip");
		int jjcKing = jo.optInt("jjcking");
		int tabColor = channelColors[tab];
		String tabName = channelNames[tab];
		p.setColor(tabColor);
		GlDrawer.getInstance(gl).drawText4(gl, "\u3010" + tabName + "\u3011", x + 0, y,
				p.getColor(), 0xff000000, 20, p);
		int width = 0 + Tools.measureText(p, "\u3010" + tabName + "\u3011");
		if (jjcKing == 1) {
			p.setColor(-176);
			GlDrawer.getInstance(gl).drawText4(gl, "\u3010\u7ade\u6280\u738b\u8005\u3011",
					x + width, y, p.getColor(), 0xff000000, 20, p);
			width += Tools.measureText(p, "\u3010\u7ade\u6280\u738b\u8005\u3011");
			p.setColor(tabColor);
		}
		if (tab == 2) {
			if (receiverId > 0) {
				GlDrawer.getInstance(gl).drawText4(gl, "\u6211\u5bf9", x + width, y,
						p.getColor(), 0xff000000, 20, p);
				int offset = Tools.measureText(p, "\u6211\u5bf9") + width;
				if (receiverSex == sexMale) {
					manIcon.draw(gl, x + offset, y, 20);
					offset += manIcon.getWidth();
				} else if (receiverSex == sexFemale) {
					womanIcon.draw(gl, x + offset, y, 20);
					offset += womanIcon.getWidth();
				}
				if (receiverVip > 0 && vipIcons[receiverVip - 1] != null) {
					vipIcons[receiverVip - 1].draw(gl, x + offset, y, 20);
					offset += vipIcons[receiverVip - 1].getWidth();
				}
				GlDrawer.getInstance(gl).drawText4(gl, receiverName + "\u8bf4:", x + offset, y,
						p.getColor(), 0xff000000, 20, p);
				width = Tools.measureText(p, receiverName + "\u8bf4:") + offset;
			} else if (senderName != null && !senderName.equals("")) {
				if (senderSex == sexMale) {
					manIcon.draw(gl, x + width, y, 20);
					width = manIcon.getWidth() + width;
				} else if (senderSex == sexFemale) {
					womanIcon.draw(gl, x + width, y, 20);
					width = womanIcon.getWidth() + width;
				}
				if (senderVip > 0 && vipIcons[senderVip - 1] != null) {
					vipIcons[senderVip - 1].draw(gl, x + width, y, 20);
					width += vipIcons[senderVip - 1].getWidth();
				}
				GlDrawer.getInstance(gl).drawText4(gl, senderName + "\u5bf9\u6211\u8bf4:",
						x + width, y, p.getColor(), 0xff000000, 20, p);
				width = Tools.measureText(p, senderName + "\u5bf9\u6211\u8bf4:") + width;
			}
		} else if (senderName != null && !senderName.equals("")) {
			if (senderSex == sexMale) {
				manIcon.draw(gl, x + width, y, 20);
				width = manIcon.getWidth() + width;
			} else if (senderSex == sexFemale) {
				womanIcon.draw(gl, x + width, y, 20);
				width = womanIcon.getWidth() + width;
			}
			if (senderVip > 0 && vipIcons[senderVip - 1] != null) {
				vipIcons[senderVip - 1].draw(gl, x + width, y, 20);
				width += vipIcons[senderVip - 1].getWidth();
			}
			GlDrawer.getInstance(gl).drawText4(gl, senderName + ":", x + width, y,
					p.getColor(), 0xff000000, 20, p);
			width = Tools.measureText(p, senderName + ":") + width;
		}
		return width;
	}

	/**
	 * Loads one older message into the lists: unlike addChatMessage, it stores no jjcking flag and
	 * raises no unread count. It adds the message to its own tab and, for channels above 1, to tab
	 * 0, scrolling only tab 0.
	 */
	public synchronized void addHistoryMessage(int chatType, String sender,
			int senderId, int senderSex, String receiver, int receiverId,
			int receiverSex, String content, String itemNames, int itemId,
			String voiceId, int vSeconds, int senderVip, int receiverVip) {
		App.getInstance().getGameView().queueRunnable(new BackgroundReleaseTask(this));
		JSONObject jo = new JSONObject();
		try {
			jo.put("channel", chatType);
			jo.put("sid", senderId);
			jo.put("sname", sender);
			jo.put("ssex", senderSex);
			jo.put("rid", receiverId);
			jo.put("rname", receiver);
			jo.put("rsex", receiverSex);
			jo.put("pname", itemNames);
			jo.put("pid", itemId);
			jo.put("rvip", receiverVip);
			jo.put("svip", senderVip);
			if ((voiceId != null) && !voiceId.equals("")) {
				jo.put("voice", voiceId);
				jo.put("content", "<v=" + voiceId + ">(" + vSeconds
						+ "\u79d2) \u70b9\u51fb\u64ad\u653e\u8bed\u97f3</>");
			} else {
				jo.put("content", content);
			}
			if (chatType > 0) {
				channelMessages[chatType - 1].add(jo);
				if (channelMessages[chatType - 1].size() > maxMessages) {
					channelMessages[chatType - 1].remove(0);
				}
			}
			if (chatType > 1) {
				if (chatType == 1 && senderId > 0) {
					jo.put("channel", 5);
				}
				channelMessages[0].add(jo);
				if (channelMessages[0].size() > maxMessages) {
					channelMessages[0].remove(0);
				}
				if (!isTouching && channelLists != null && autoScroll) {
					channelLists[0].keepContentInView();
					channelLists[0].setVelocity(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the whisper recipient and asks the next draw to check the whisper tab, so this can be
	 * called before the tabs exist.
	 */
	public void setSecretTargetCharacter(String pname, int pid, int pSex,
			int pVip) {
		this.targetId = pid;
		this.targetName = pname;
		this.targetSex = pSex;
		this.targetVip = pVip;
		pendingTab = 2;
	}

	/**
	 * Renders according to state. State 0 first builds the widgets and then continues as state 1
	 * in the same frame. States 1 to 4 draw the chat page, states 3 and 4 add their overlays on
	 * top, and state 5 draws only the battle view.
	 */
	@Override
	public void draw(GL10 gl) {
		if (state == 0) {
			initUi(gl);
			state = 1;
		}
		if (pendingTab >= 0) {
			channelTabs[pendingTab].setChecked(true);
			pendingTab = -1;
		}
		if (state == 1 || state == 2 || state == 3 || state == 4) {
			synchronized (renderLock) {
				this.bgImage.draw(gl, getX(), getY(), 20);
				int tab = getSelectedTab();
				// Only the visible list needs a position, but every list gets its size; the system
				// tab is taller (391 instead of 330), because it has no input row.
				channelLists[tab].setPosition(20, 62);
				channelLists[0].setSize(575, 330);
				channelLists[1].setSize(575, 330);
				channelLists[2].setSize(575, 330);
				channelLists[3].setSize(575, 391);
				channelLists[4].setSize(575, 330);
				// The input area starts right of the mode button: for a 60 px button, inputX is 70
				// and inputWidth is 380.
				int inputX = keyboardModeButton.getWidth2() + 10;
				int inputWidth = 440 - keyboardModeButton.getWidth2();
				if (inputMode == 0) {
					voiceModeButton.setVisible(true);
					keyboardModeButton.setVisible(false);
					emoteButton.setVisible(true);
				} else if (inputMode == 1) {
					voiceModeButton.setVisible(false);
					keyboardModeButton.setVisible(true);
					emoteButton.setVisible(false);
				}
				// The system tab is read only, so every input widget is hidden.
				if (tab == 3) {
					voiceModeButton.setVisible(false);
					keyboardModeButton.setVisible(false);
					inputBox.setVisible(false);
					sendButton.setVisible(false);
					emoteButton.setVisible(false);
					recordButton.setVisible(false);
					playButton.setVisible(false);
					GlDrawer.getInstance(gl).drawRoundRect(gl, 10, 47, 600, 420, 10, 2130706432, true, 1);
				} else if (tab == 2) {
					inputBox.setVisible(true);
					sendButton.setVisible(true);
					textPaint.setColor(-1);
					textPaint.setTextSize(chatFontSize);
					int labelWidth = Tools.measureText(textPaint, "\u5bf9["
							+ Tools.stripBrackets(targetName) + "]\u5bc6\u8bed:");
					GlDrawer.getInstance(gl).drawRoundRect(gl, 10, 47, 600, 357, 10, 2130706432, true, 1);
					if (inputMode == 0) {
						if (inputBox.getText().equals("")) {
							sendButton.setEnabled(false);
						} else if (targetName != null && !targetName.equals("")) {
							sendButton.setEnabled(true);
						} else {
							sendButton.setEnabled(false);
						}
						recordButton.setVisible(false);
						playButton.setVisible(false);
						inputBox.setVisible(true);
						// With inputX 70 and a 100 px label, the box starts at x 171 and is
						// inputWidth - 101 + 10 wide.
						inputBox.setPosition(inputX + 1 + labelWidth, 421);
						inputBox.setSize(inputWidth - labelWidth - 1 + 10, 49);
						GlDrawer.getInstance(gl).drawRoundRect(gl, inputX, 417, inputWidth, 47, 10, 2130706432, true, 1);
						textPaint.setColor(channelColors[2]);
						GlDrawer.getInstance(gl).drawText5(gl, "\u5bf9[" + Tools.stripBrackets(targetName)
								+ "]\u5bc6\u8bed:", inputX + 2, 440, 6, textPaint);
					} else if (inputMode == 1) {
						if (recordedVoice != null) {
							sendButton.setEnabled(true);
						} else {
							sendButton.setEnabled(false);
						}
						recordButton.setVisible(true);
						inputBox.setVisible(false);
						playButton.setVisible(true);
						GlDrawer.getInstance(gl).drawText4(gl, "\u5bf9[" + Tools.stripBrackets(targetName)
								+ "]\u5bc6\u8bed:", inputX + 2, 440, channelColors[2], 0xff000000, 1, 6,
								textPaint);
						recordButton.setPosition(inputX + 5 + labelWidth, 417);
						playButton.setPosition(inputX + 5 + labelWidth + recordButton.getWidth2() + 5, 417);
						if (targetName != null && !targetName.equals("")) {
							recordButton.setEnabled(true);
						} else {
							recordButton.setEnabled(false);
						}
					}
				} else {
					sendButton.setVisible(true);
					recordButton.setEnabled(true);
					playButton.setVisible(true);
					inputBox.setPosition(inputX, 421);
					inputBox.setSize(inputWidth, 47);
					GlDrawer.getInstance(gl).drawRoundRect(gl, 10, 47, 600, 357, 10, 2130706432, true, 1);
					if (inputMode == 0) {
						if (inputBox.getText().equals("")) {
							sendButton.setEnabled(false);
						} else {
							sendButton.setEnabled(true);
						}
						recordButton.setVisible(false);
						playButton.setVisible(false);
						inputBox.setVisible(true);
						GlDrawer.getInstance(gl).drawRoundRect(gl, inputX, 417, inputWidth, 47, 10, 2130706432, true, 1);
					} else if (inputMode == 1) {
						if (recordedVoice != null) {
							sendButton.setEnabled(true);
						} else {
							sendButton.setEnabled(false);
						}
						recordButton.setVisible(true);
						inputBox.setVisible(false);
						playButton.setVisible(true);
						recordButton.setPosition(inputX + 5, 417);
						playButton.setPosition(inputX + 5 + recordButton.getWidth2() + 5, 417);
					}
				}
				keyboardModeButton.setPosition(8, 410);
				voiceModeButton.setPosition(8, 410);
				channelLists[tab].draw(gl);
				Partner.setMode(1);
				if (this.guildMode) {
					if (iconLargeB != null) {
						iconLargeB.draw(gl, getX() + 686, getY() + 80, 20);
					}
				} else if (iconLargeA != null) {
					iconLargeA.draw(gl, getX() + 686, getY() + 80, 20);
				}
				mainMenu.draw(gl);
				// Looking at a tab clears its unread counter on every frame, before the badges are
				// drawn.
				unreadCounts[getSelectedTab()] = 0;
				drawUnreadBadges(gl);
				countPaint.setTextSize(15.0F);
				countPaint.setColor(0xff000000);
				// Outside guild mode, shows flagged friends over the friend limit; in guild mode,
				// shows friendList.countUnread() over the faction member count minus 1.
				if (!this.guildMode) {
					if (GameData.getInstance().partnerList != null) {
						GlDrawer.getInstance(gl).drawText5(gl, Partner.countFlagged() + "/"
								+ SocialPhotoScreen.getMaxFriendCount(), 718, 119, 17, countPaint);
					}
				} else if (GameData.getInstance().hasGuildLeader()
						&& GameData.getInstance().roles[GameData.roleIndex].faction.members != null
						&& friendList != null) {
					GlDrawer.getInstance(gl).drawText5(gl, friendList.countUnread() + "/"
							+ (GameData.getInstance().roles[GameData.roleIndex].faction.members.length - 1),
							718, 119, 17, countPaint);
				}
				// State 2 draws the emoticon grid over the chat on a rounded backdrop with a 5 px
				// margin.
				if (state == 2) {
					GlDrawer.getInstance(gl).drawRoundRect(gl, emoteList.getX() - 5, emoteList.getY() - 5,
							emoteList.getWidth2() + 15, emoteList.getHeight2() + 10, 3, -1090519040,
							true, 1);
					emoteList.draw(gl);
				}
				// voice recording / playback overlay with waveform
				if (isPlaying || isRecording) {
					GlDrawer.getInstance(gl).drawRoundRect(gl, 160, 125, 300, 200, 10, 2130706432, true, 1);
					GlDrawer.getInstance(gl).drawLine(gl, 170, 225, 450, 225, 0xff000000);
					if (isRecording) {
						if (recordSamples != null) {
							// Waveform: samples spread over 280 px starting at x 170, and y = 225
							// + 80 * sample / 32768, so full scale moves ±80 px around the 225
							// baseline. A sample of 16384 is drawn at y 265.
							float[] points = new float[recordSamples.length * 2];
							for (int i = 0; i < recordSamples.length; i++) {
								float px = i * 280 / recordSamples.length + 170;
								float py = 225 + 200 / 2.5F * recordSamples[i] / 32768.0F;
								points[i * 2] = px;
								points[i * 2 + 1] = py;
							}
							GlDrawer.getInstance(gl).drawPolyline(gl, points, -16711936, 1);
						}
						GlDrawer.getInstance(gl).drawText4(gl,
								"\u5f55\u97f3\u540e\u4f1a\u81ea\u52a8\u653e\u5927\u97f3\u91cf", 310, 322,
								-16711936, 0xff000000, 33, textPaint);
						GlDrawer.getInstance(gl).drawText4(gl, "\u5f55\u97f3\u65f6\u95f4:"
								+ audioRecorder.getRecordedSeconds() + "/" + audioRecorder.getMaxSeconds()
								+ "\u79d2", 310, 128, 0xffffff00, 0xff000000, 17, textPaint);
					} else if (isPlaying && playbackSamples != null) {
						float[] points = new float[playbackSamples.length * 2];
						for (int i = 0; i < playbackSamples.length; i++) {
							float px = i * 280 / playbackSamples.length + 170;
							float py = 225 + 200 / 2.5F * playbackSamples[i] / 32768.0F;
							points[i * 2] = px;
							points[i * 2 + 1] = py;
						}
						GlDrawer.getInstance(gl).drawPolyline(gl, points, -16711936, 1);
						GlDrawer.getInstance(gl).drawText4(gl, Tools.stripBrackets(voiceFileName), 310, 128,
								-16711936, 0xff000000, 17, textPaint);
						GlDrawer.getInstance(gl).drawText4(gl, "\u64ad\u653e\u65f6\u95f4:"
								+ voicePlayer.getPosition() + "/" + voicePlayer.getDuration()
								+ "\u79d2  ", 310, 322, 0xffffff00, 0xff000000, 33, textPaint);
					}
				}
				// advance emoticon animations every 150 ms
				if (lastBlinkMillis == 0L) {
					lastBlinkMillis = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastBlinkMillis >= 150L) {
					for (int i = 0; i < emoticons.length; i++) {
						emoticons[i].advance(true);
					}
					voiceIcon.advance(true);
					lastBlinkMillis = System.currentTimeMillis();
				}
			}
			// State 4 dims the whole screen and draws the info dialog. Once the dialog reaches its
			// state 2, the photo button textures are chosen once: grayed out when the player has
			// no photos.
			if (state == 4) {
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(),
						2130706432, true);
				if (photoDialog != null) {
					photoDialog.draw(gl);
					if (photoDialog.state == 2) {
						if (!photoLoaded) {
							photoLoaded = true;
							if (photoDialog != null && photoDialog.getPhotoFileNames() != null
									&& photoDialog.getPhotoFileNames().length > 0) {
								photoButton.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
								photoButton.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png", 2));
							} else {
								photoButton.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2, true));
								photoButton.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png",
										2, true));
							}
						}
						photoReturnButton.draw(gl);
						photoButton.draw(gl);
					}
					if (SocialPhotoScreen.getInstance() != null && photoSent) {
						SocialPhotoScreen.getInstance().draw(gl);
					}
				}
			}
		} else if (state == 5) {
			int x = getX();
			int y = getY();
			swapView.drawFrame(x, y, gl);
			swapView.drawOverlay(x, y, gl);
		}
		// The friend menu panel is centered on screen, with the selected name at the top and the
		// buttons in rows 52 px apart: info, whisper, duel, then add or remove friend.
		if (state == 3 && state != 5) {
			synchronized (renderLock) {
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(),
						2130706432, true);
				panelBg.draw(gl, (GlDrawer.getScreenWidth() - panelBg.getWidth()) / 2,
						(GlDrawer.getScreenHeight() - panelBg.getHeight()) / 2, 20);
				if (selectedName != null) {
					textPaint.setTextSize(chatFontSize);
					GlDrawer.getInstance(gl).drawText4(gl, selectedName, GlDrawer.getScreenWidth() / 2,
							(GlDrawer.getScreenHeight() - panelBg.getHeight()) / 2 + 16, 0xffffff00,
							0xff000000, 3, textPaint);
				}
				closeButton.setPosition((GlDrawer.getScreenWidth() + panelBg.getWidth()) / 2
						- closeButton.getWidth2(), (GlDrawer.getScreenHeight() - panelBg.getHeight()) / 2);
				int top = (GlDrawer.getScreenHeight() - panelBg.getHeight()) / 2 + 46;
				infoButton.setPosition(GlDrawer.getScreenWidth() / 2 - infoButton.getWidth2() / 2, top);
				secretButton.setPosition(GlDrawer.getScreenWidth() / 2 - secretButton.getWidth2() / 2,
						52 + top);
				swapButton.setPosition(GlDrawer.getScreenWidth() / 2 - infoButton.getWidth2() / 2,
						top + 104);
				// A player who is already a friend gets the remove button and a normal duel
				// button; anyone else gets the add button and a grayed duel button, matching the
				// friendship check in the duel handler.
				if (Partner.containsId(selectedId)) {
					this.addFriendButton.setVisible(false);
					this.removeFriendButton.setVisible(true);
					int left = GlDrawer.getScreenWidth() / 2 - this.removeFriendButton.getWidth2() / 2;
					top += 156;
					this.removeFriendButton.setPosition(left, top);
					swapButton.setNormalBackground(btnNormal);
					swapButton.setFocusBackground(btnPressed);
				} else {
					this.removeFriendButton.setVisible(false);
					this.addFriendButton.setVisible(true);
					int left = GlDrawer.getScreenWidth() / 2 - this.addFriendButton.getWidth2() / 2;
					top += 156;
					this.addFriendButton.setPosition(left, top);
					swapButton.setNormalBackground(btnNormalGray);
					swapButton.setFocusBackground(btnPressedGray);
				}
				friendMenu.draw(gl);
			}
		}
	}

	/**
	 * Draws the total unread badge at x, y for use outside the chat page, creating the paint and
	 * badge textures on demand. A small extra dot appears when tab 1 or tab 2 (counted by
	 * unreadWhisper) has unread messages.
	 */
	public void drawUnreadIcon(GL10 gl, int x, int y) {
		if (badgePaint == null) {
			badgePaint = Tools.createDefaultPaint();
		}
		if (unreadBadge == null) {
			unreadBadge = ResourcePool.getTexture("/ui/ltbg02.png", 2);
		}
		if (unreadBadgeSmall == null) {
			unreadBadgeSmall = ResourcePool.getTexture("/ui/ltbg03.png", 2);
		}
		badgePaint.setTextSize(15.0F);
		badgePaint.setColor(0xffffff00);
		badgePaint.setFakeBoldText(true);
		int total = getTotalUnread();
		if (total > 0) {
			unreadBadge.draw(gl, x, y, 3);
			GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(total), x, y - 1, 3, badgePaint);
			if (unreadWhisper() > 0) {
				unreadBadgeSmall.draw(gl, x + 11, y - 7, 3);
			}
		}
		badgePaint.setFakeBoldText(false);
	}

	/**
	 * Draws the last three messages of the checked tab as single clipped lines, starting at y + 3;
	 * the channel argument is not read. The loop starts at size - 3 and skips negative indices
	 * without using a row, so with 2 messages, index -1 is skipped and rows 0 and 1 are drawn.
	 */
	public void drawPreview(GL10 gl, int channel, int x, int y, int width) {
		if (channelMessages != null) {
			Vector messages = channelMessages[getSelectedTab()];
			if (messages != null) {
				int index = messages.size() - 3;
				int row = 0;
				for (; index < messages.size() && row < 3; index++) {
					int rowY = y + 3 + (Tools.getFontHeight(textPaint) + rowGap) * row;
					if (index >= 0) {
						JSONObject jo = (JSONObject) messages.elementAt(index);
						String senderName = jo.optString("sname");
						String content = jo.optString("content");
						int jjcKing = jo.optInt("jjcking");
						int headerWidth = drawHeader(gl, getSelectedTab(), jo, x, rowY, textPaint);
						// Messages with a named sender are white, or color -65300 when jjcking is
						// 1; messages without a sender name (system text) are yellow.
						int color = -1;
						if (senderName != null && !senderName.equals("")) {
							if (jjcKing == 1) {
								color = -65300;
							}
						} else {
							color = 0xffffff00;
						}
						// Content is drawn only when room remains after the header, clipped to
						// that remaining width.
						if (width - headerWidth > 0) {
							drawWrappedText(gl, content, color, x + headerWidth, rowY, 0, true, false,
									width - headerWidth, textPaint);
						}
						row++;
					}
				}
				// Animations also advance here, so emoticons keep moving in the preview while the
				// chat page is closed.
				if (lastBlinkMillis == 0L) {
					lastBlinkMillis = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastBlinkMillis >= 150L) {
					for (int i = 0; emoticons != null && i < emoticons.length; i++) {
						emoticons[i].advance(true);
					}
					voiceIcon.advance(true);
					lastBlinkMillis = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Routes touch input by state and always returns true, so no event passes through the chat
	 * screen. In state 1, the widgets get the first chance and the visible list gets the rest; in
	 * state 4, the return and photo buttons come before the photo screen and the dialog.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
		}

		if (this.state == 1) {
			if (!this.mainMenu.onTouchEvent2(event)) {
				this.channelLists[this.getSelectedTab()].onTouchEvent2(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isTouching = true;
				}
			}
		} else if (this.state == 2) {
			if (!this.mainMenu.onTouchEvent2(event)) {
				this.emoteList.onTouchEvent2(event);
			}
		} else if (this.state == 3) {
			this.friendMenu.onTouchEvent2(event);
		} else if (state == 4) {
			if ((photoReturnButton == null || !photoReturnButton.onTouchEvent2(event))
					&& (photoButton == null || !photoButton.onTouchEvent2(event))) {
				if (SocialPhotoScreen.getInstance() != null && photoSent) {
					SocialPhotoScreen.getInstance().onTouchEvent2(event);
				}

				if (photoDialog != null) {
					photoDialog.onTouchEvent2(event);
				}
			}
		} else if (state == 5) {
			swapView.handleTouch(event);
		}
		return true;
	}

	/**
	 * Click dispatch for every widget that uses this view as its listener. Branches that don't
	 * return true fall through to false, including the tab switches and the play, record, info and
	 * photo buttons.
	 */
	@Override
	public boolean handle(Widget source) {
		if ((source == this.searchPanel) && this.searchPanel != null
				&& this.searchPanel.hasSelection()) {
			// selectedSex takes friend.getStars() and selectedVip the stars field; whispering is
			// allowed only when the friend is visible.
			Partner friend = this.searchPanel.getSelected();
			if (friend != null) {
				this.selectedId = friend.getId();
				this.selectedName = friend.getName();
				this.selectedSex = friend.getStars();
				this.selectedVip = friend.stars;
				if (friend.isVisible()) {
					secretButton.setEnabled(true);
				} else {
					secretButton.setEnabled(false);
				}
				this.state = 3;
			}
			return true;
		} else if (source == this.channelTabs[1]) {
			friendList.setVisible(true);
			searchPanel.setVisible(false);
			if (!GameData.getInstance().hasGuildLeader()) {
				DialogUtil.showMessage("\u63d0\u793a", "\u4f60\u5c1a\u672a\u52a0\u5165\u4efb\u4f55\u5e2e\u6d3e", null);
			}
			this.guildMode = true;
		} else if (source == this.channelTabs[0]
				|| this.channelTabs[2] == source || this.channelTabs[3] == source
				|| source == this.channelTabs[4]) {
			friendList.setVisible(false);
			searchPanel.setVisible(true);
			this.guildMode = false;
		} else if (source == friendList && friendList != null && friendList.hasSelection()) {
			FarmStatus selected = friendList.getSelected();
			if (selected != null) {
				this.selectedId = selected.id;
				this.selectedName = selected.name;
				this.selectedSex = selected.kind;
				this.selectedVip = selected.mark;
				if (selected.online) {
					secretButton.setEnabled(true);
				} else {
					secretButton.setEnabled(false);
				}
				this.state = 3;
			}
			return true;
		} else if (source == playButton) {
			// Plays the kept recording, or stops it if it is already playing; the check on the
			// button's current label also lets the stop label work.
			if ((recordedVoice != null) || playButton.getText().equals("\u505c\u6b62")) {
				if (!isPlaying) {
					this.voiceFileName = GameData.getInstance().roles[GameData.roleIndex].name;
					this.voicePlayer.setListener(new PlayStateListener(this));

					playButton.setText("\u505c\u6b62");
					playButton.setIcon(
							ResourcePool.getTexture("/ui/btnicon_stop.png", 2));
					this.voicePlayer.play(recordedVoice);
				} else {
					this.voicePlayer.stop();
				}
			}
		} else if (source == recordButton) {
			// Starting a recording stops playback, clears the waveform and disables play until the
			// recording ends.
			if (isRecording) {
				this.recordButton.setText("\u5f55\u97f3");
				this.recordButton.setIcon(ResourcePool.getTexture(
						"/ui/btnicon_record.png", 2));
				this.audioRecorder.stopRecording();
				isRecording = false;
			} else {
				this.recordButton.setText("\u505c\u6b62");
				this.recordButton.setIcon(ResourcePool.getTexture(
						"/ui/btnicon_stop.png", 2));
				this.voicePlayer.stop();
				isPlaying = false;
				this.recordSamples = null;
				this.audioRecorder.startRecording();
				this.playButton.setEnabled(false);
				isRecording = true;
			}
			this.voiceFileName = GameData.getInstance().roles[GameData.roleIndex].name;
		} else if (source == backButton) {
			close();
			return true;
		} else if (source == sendButton) {
			int channel = this.getSelectedTab();

			// Send checks: a whisper needs a target, a friend who is a whisper target must have
			// the Partner flag set, and the guild tab needs a guild.
			if (channel == 2 && targetId == 0) {
				DialogUtil.showMessage("\u63d0\u793a", "\u6ca1\u6709\u5bc6\u8bed\u5bf9\u8c61", null);
				return true;
			}

			if (channel == 2 && Partner.containsId(targetId) && !Partner.isFlagById(targetId)) {
				DialogUtil.showMessage("\u63d0\u793a", this.targetName + "\u4e0d\u5728\u7ebf", null);
				return true;
			}

			if (channel == 1 && !GameData.getInstance().hasGuildLeader()) {
				DialogUtil.showMessage("\u63d0\u793a", "\u4f60\u8fd8\u672a\u52a0\u5165\u4efb\u4f55\u5e2e\u6d3e", null);
				return true;
			}
			if (this.inputMode == 0) {

				if (!this.inputBox.getText().equals("")) {
					JSONObject o = new JSONObject();
					try {
						o.put("act", 2101);
						// Outgoing channel is the tab index plus 1, except that tab 4 sends on
						// channel 1; the whisper tab 2 sends on channel 3.
						int i = channel + 1;
						if (channel == 4) {
							i = 1;
						}
						o.put("channel", i);
						o.put("content", this.inputBox.getText());
						state = 1;
						byte playerSex = GameData.getInstance().roles[0].getSex();
						String playerName = GameData.getInstance().roles[GameData.roleIndex].name;
						int playerId = GameData.getInstance().roles[GameData.roleIndex].getId();
						String content = this.inputBox.getText();
						int toId = 0;
						String toName = null;
						int toSex = 0;
						int playerVip = GameData.getInstance().vipLevel;
						int toVip = 0;
						int isJjcKing = 0;
						if (GameData.getInstance().roles[GameData.roleIndex].jjcKing == 1) {
							isJjcKing = 1;
						}
						if (channel == 2) {
							toId = this.targetId;
							toName = this.targetName;
							toSex = this.targetSex;
							o.put("rid", this.targetId);
							toVip = this.targetVip;
						}

						// The message is added to the lists before the packet is sent, so it shows
						// at once; the input is then cleared.
						addChatMessage(i, playerName, playerId, playerSex,
								toName, toId, toSex, content, null, 0,
								null, 0, playerVip, toVip, isJjcKing);

						this.inputBox.setText("");

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						try {
							// Text packet: short 2101, UTF session key, then the JSON with act,
							// channel, content and, for whispers, rid.
							dos.writeShort(2101);
							dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
									: "");
							dos.writeUTF(o.toString());
							NetManager.send(2101, bos.toByteArray(),
									this.responseHandler);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DialogUtil.showTimed("\u63d0\u793a", "\u8bf7\u586b\u5199\u5185\u5bb9", null, 0, 500L, 50, 0);
				}
			} else if (this.inputMode == 1 && recordedVoice != null) {
				// Voice messages are allowed only when the first role is level 10 or higher.
				if (GameData.getInstance().roles[0].getLevel() >= 10) {
					JSONObject o = new JSONObject();
					try {
						o.put("act", 2101);
						int i = channel + 1;
						if (channel == 4) {
							i = 1;
						}
						o.put("channel", i);

						byte playerSex = GameData.getInstance().roles[0].getSex();
						String playerName = GameData.getInstance().roles[GameData.roleIndex].name;
						int playerId = GameData.getInstance().roles[GameData.roleIndex].getId();
						int playerVip = GameData.getInstance().vipLevel;
						int toId = 0;
						int toVip = 0;
						String toName = null;
						int toSex = 0;
						int isJjcKing = 0;
						if (GameData.getInstance().roles[GameData.roleIndex].jjcKing == 1) {
							isJjcKing = 1;
						}
						if (channel == 2) {
							toId = this.targetId;
							toName = this.targetName;
							toSex = this.targetSex;
							toVip = this.targetVip;
							o.put("rid", this.targetId);
						}
						// The clip is saved under a local "L" + time id, so the sender's own voice
						// message can be replayed from the cache through loadVoice.
						String voiceId = "L"
								+ System.currentTimeMillis();
						saveVoice(voiceId, recordedVoice);
						// Seconds are rounded down, and a non-empty clip under one second is
						// reported as 1: at a rate of 8000, 12000 samples give 1 and 4000 samples
						// give 0, which becomes 1.
						int vSeconds = recordedVoice.length
								/ AudioPlayer.getSampleRate();
						addChatMessage(i, playerName, playerId, playerSex,
								toName, toId, toSex, null, null, 0, voiceId,
								recordedVoice.length > 0 && vSeconds == 0 ? 1 : vSeconds,
								playerVip, toVip, isJjcKing);

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						try {
							// Voice packet: short 2102, UTF session key, UTF JSON, int seconds,
							// int byte length, then the encoded bytes.
							dos.writeShort(2102);
							dos
									.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
											: "");
							dos.writeUTF(o.toString());
							byte[] voiceData = AudioDecoder
									.encode(recordedVoice);
							dos
									.writeInt(recordedVoice.length > 0 && vSeconds == 0 ? 1
											: vSeconds);
							dos.writeInt(voiceData.length);
							dos.write(voiceData);
							dos.close();
							NetManager.send(2102, bos.toByteArray(),
									responseHandler);
							// The recording is cleared only after the packet is built and sent, so
							// a failure while writing keeps it for another try.
							recordedVoice = null;
							this.playButton.setEnabled(false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					DialogUtil.showMessage(null, "10\u7ea7\u4ee5\u4e0a\u624d\u53ef\u4ee5\u53d1\u9001\u8bed\u97f3", null);
				}
			}
			return true;
		} else if (source == emoteButton) {
			// The emoticon button toggles only between states 1 and 2; it does nothing in any
			// other state.
			if (state == 1) {
				state = 2;
			} else if (state == 2) {
				state = 1;
			}
			return true;
		} else if (source == closeButton) {
			state = 1;
			return true;
		} else if (source == addFriendButton) {
			// Adding a friend first checks the friend limit, then sends short 2202, the session
			// key and the selected id, and shows the connecting indicator; a failure hides it
			// again.
			if (SocialPhotoScreen.isFriendListFull()) {
				DialogUtil.showMessage("\u63d0\u793a", "\u60a8\u7684\u597d\u53cb\u6570\u5df2\u8fbe\u6700\u5927"
						+ SocialPhotoScreen.getMaxFriendCount(), null);
				return true;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				dos.writeShort(2202);
				dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				dos.writeInt(selectedId);
				NetManager.send(
						2202,
						bos.toByteArray(),
						responseHandler);
				App.getInstance().getLoadView()
						.showConnecting();
			} catch (Exception e) {
				App.getInstance().getLoadView().hide();
				e.printStackTrace();
			}
			return true;
		} else if (source == removeFriendButton) {
			// Removing a friend asks for confirmation first; the VoiceUploadCallback passed here
			// handles the answer.
			DialogUtil.showConfirm("\u63d0\u793a", "\u5220\u9664\u597d\u53cb\u201c" + selectedName
					+ "\u201d|\u662f\u5426\u786e\u5b9a\uff1f", new VoiceUploadCallback(
					this),
					null);
			return true;
		} else if (source == secretButton) {

			// The selected player becomes the whisper target, the whisper tab is checked and its
			// unread count cleared, and the menu closes.
			targetId = selectedId;
			targetName = selectedName;
			targetSex = selectedSex;
			targetVip = selectedVip;
			this.channelTabs[2].setChecked(true);

			this.unreadCounts[2] = 0;
			state = 1;
			return true;
		} else if (source == infoButton) {

			// Opens the info dialog centered on screen, with the return and photo buttons placed
			// 50 px to either side of the center and 10 px above the dialog's bottom edge.
			photoDialog = PlayerPhotoPanel.show(this.getContext(), selectedId, null, 0, 0);
			photoDialog.setPosition(GlDrawer.getScreenWidth() / 2
					- photoDialog.getWidth2() / 2, GlDrawer.getScreenHeight()
					/ 2 - photoDialog.getHeight2() / 2);
			int centerX = GlDrawer.getScreenWidth() / 2;
			int buttonY = GlDrawer.getScreenHeight() / 2
					+ photoDialog.getHeight2() / 2
					- photoReturnButton.getHeight2() - 10;
			photoReturnButton.setPosition(centerX + 50, buttonY);
			photoButton.setPosition(centerX - 50 - photoButton.getWidth2(), buttonY);

			photoSent = false;

			photoLoaded = false;
			state = 4;
		} else if (source == photoReturnButton) {
			// Closing the dialog and setting it to null returns to the plain chat page.
			photoDialog.close();
			photoDialog = null;
			state = 1;
		} else if (source == photoButton) {
			// The photo screen opens only when the dialog has photo file names; otherwise a notice
			// is shown.
			if (photoDialog != null && photoDialog.getPhotoFileNames() != null && photoDialog.getPhotoFileNames().length > 0) {
				SocialPhotoScreen.open(getContext(), photoDialog);

				SocialPhotoScreen.getInstance().setGravity(31);
				photoSent = true;
			} else {
				DialogUtil.showMessage("\u63d0\u793a", "\u8be5\u73a9\u5bb6\u65e0\u7167\u7247\uff01", null);
			}
		} else if (source == keyboardModeButton) {
			this.inputMode = 0;
			return true;
		} else if (source == voiceModeButton) {
			// Switching to voice input also returns to state 1, which closes an open emoticon
			// grid.
			this.inputMode = 1;
			state = 1;
			return true;
		} else if (this.swapButton == source) {
			// A duel is refused while CityScene.bossWaiting is true or when the selected player is
			// not a friend; otherwise the current state is kept and state 5 hands control to a new
			// BattleScreen3.
			if (CityScene.getInstance().bossWaiting) {
				DialogUtil.showMessage("\u63d0\u793a", "\u5728\u526f\u672c\u4e2d\uff0c\u4e0d\u80fd\u5207\u78cb\uff01", null);
				return true;
			}
			if (!Partner.containsId(this.selectedId)) {
				DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u5148\u6dfb\u52a0" + this.selectedName
						+ "\u4e3a\u597d\u53cb\uff0c\u518d\u4e0e\u5176\u8fdb\u884c\u5207\u78cb\uff01", null);
				return true;
			}
			this.swapView = new BattleScreen3(this, false, false);
			swapView.needInit = true;
			swapping = true;
			savedState = state;
			state = 5;
			swapView.state = 1;
			return true;
		}
		return false;
	}

	/**
	 * Unread total of tab 2 plus tab 1, used for the small extra dot in drawUnreadIcon.
	 */
	public int unreadWhisper() {
		return 0 + this.unreadCounts[2]
				+ this.unreadCounts[1];
	}

	/**
	 * Releases this page's textures and clears both caches and the loaded backgrounds; the next
	 * initUi reloads them, and the caches refill lazily.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getPageId());
		bgImage = null;
		panelBg = null;
		layoutCache = null;
		parseCache = null;
		voiceHint = null;
		App.getInstance().getGameView().queueRunnable(new BitmapReleaseTask(this));
	}

	/**
	 * True only for an exact name match among the current role's faction members; false for a null
	 * or empty name or when hasGuildLeader is false.
	 */
	public boolean hasGuildMember(String name) {
		boolean r = false;
		if (name != null && !name.equals("") && GameData.getInstance().hasGuildLeader()) {
			FarmStatus[] members = GameData.getInstance().roles[GameData.roleIndex].faction.members;
			for (int i = 0; members != null && i < members.length; i++) {
				if (members[i] != null && name.equals(members[i].name)) {
					return true;
				}
			}
			return r;
		}
		return r;
	}

	/**
	 * Leaves the chat: Partner goes back to mode 0 and CityScene.state takes this widget's
	 * gravity. Textures are kept only when the gravity is 53 and the GuildActivityScreen instance
	 * has gravity 31, in which case the gravity is set to 0 instead of recycling.
	 */
	@Override
	public void close() {
		boolean recycle = false;
		Partner.setMode(0);
		CityScene.getInstance().state = getGravity();
		if (getGravity() == 53 && GuildActivityScreen.getSharedInstance() != null
				&& GuildActivityScreen.getSharedInstance().getGravity() == 31) {
			setGravity(0);
		} else {
			recycle = true;
		}
		if (recycle) {
			recycle();
		}
	}

	/**
	 * Prepares resources, sets state to 0 so the next draw rebuilds the UI, and requests the
	 * friend list with short 2201 and the session key when none is loaded yet.
	 */
	public void onOpen() {
		initResources();

		this.state = 0;

		if (!friendsRequested && GameData.getInstance().partnerList == null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				dos.writeShort(2201);
				dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				NetManager.send(2201,
						bos.toByteArray(), responseHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs once, guarded by channelNames being null: it creates the paints, tab names, colors,
	 * counters, message vectors, emoticons, icons and reply handlers.
	 */
	public void initResources() {
		if (this.channelNames == null) {
			this.textPaint = Tools.createDefaultPaint();
			plainPaint = Tools.createDefaultPaint();
			this.badgePaint = Tools.createDefaultPaint();
			this.countPaint = Tools.createDefaultPaint();
			this.titlePaint = Tools.createDefaultPaint();
			this.titlePaint.setAntiAlias(true);
			this.titlePaint.setFakeBoldText(true);

			this.channelNames = new String[5];
			this.channelColors = new int[5];
			this.unreadCounts = new int[5];
			channelNames[0] = "\u4e16\u754c";
			channelNames[1] = "\u5e2e\u6d3e";
			channelNames[2] = "\u5bc6\u8bed";
			channelNames[3] = "\u7cfb\u7edf";
			channelNames[4] = "\u73a9\u5bb6";

			this.channelColors[0] = -16281606;
			channelColors[1] = -559104;
			channelColors[2] = -430420;
			this.channelColors[3] = -602866;
			this.channelColors[4] = -14680320;

			this.channelMessages = new Vector[5];
			for (int i = 0; i < this.channelMessages.length; i++) {
				this.channelMessages[i] = new Vector();
			}

			// Emoticons are listed in /data/chat_emotion.txt between "emotion:" and "end", one
			// line each, split by CRLF; each line holds a file name and a tag name separated by a
			// tab.
			String[] lines = Tools.split2(Tools.substringBetween(
					Tools.readTextResource("/data/chat_emotion.txt"), "emotion:", "end"), "\r\n");
			this.emoticonNames = new String[lines.length];
			this.emoticons = new GifSprite[lines.length];
			for (int i = 0; i < lines.length; i++) {
				String[] tokens = Tools.split2(lines[i], "\t");
				emoticonNames[i] = tokens[1];

				byte[] b = Tools.loadAsset("/chat_emotion/" + tokens[0]);

				GifDecoder decoder = new GifDecoder(b,
						null);
				emoticons[i] = new GifSprite(decoder);
			}
			byte[] b = Tools.loadAsset("/chat_emotion/voice.gif");
			GifDecoder decoder = new GifDecoder(b, null);
			voiceIcon = new GifSprite(decoder);

			this.manIcon = ResourcePool.getTexture("/ui/icon_man.png", 2);

			this.womanIcon = ResourcePool.getTexture("/ui/icon_woman.png", 2);

			this.manIconGray = ResourcePool.getTexture("/ui/icon_man.png", 2, true);

			this.womanIconGray = ResourcePool.getTexture("/ui/icon_woman.png", 2, true);

			// Twelve VIP icons named with two digits: index 0 loads menu_icon_v01.png and index 11
			// loads menu_icon_v12.png; a vip value v uses index v - 1.
			this.vipIcons = new Texture2D[12];
			for (int i = 0; i < vipIcons.length; i++) {
				String p = "";
				if (i + 1 > 0 && i + 1 < 10) {
					p = "0" + (i + 1) + ".png";
				} else if (i + 1 >= 10) {
					p = (i + 1) + ".png";
				}
				this.vipIcons[i] = ResourcePool.getTexture("/ui/menu_icon_v" + p, 2);
			}

			this.iconLargeB = ResourcePool.getTexture("/ui/ltbg05.png", 2);

			this.iconLargeA = ResourcePool.getTexture("/ui/ltbg04.png", 2);

			sysMsgTable = Tools.parseStringTable(Tools.readTextResource("/data/sysmsg.txt"), "data:", "dataEnd", null, "\t");
			// Reply handlers are created only if missing, so an existing handler survives this
			// call.
			if (this.responseHandler == null) {
				this.responseHandler = new FriendNetListener(
						this);
			}
			if (this.pkShareHandler == null) {
				this.pkShareHandler = new NullResultListener(this);
			}
			if (this.statusHandler == null) {
				this.statusHandler = new VoiceDownloadCallback(this);
			}
		}
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public ChatMessageHandler2 getSessionHelper() {
		if (this.sessionHelper == null) {
			this.sessionHelper = new ChatMessageHandler2(this);
		}
		return sessionHelper;
	}

	/**
	 * Lazily created, and the same instance that initResources would create, so every send that
	 * uses it shares one listener.
	 */
	public FriendNetListener getResponseHandler() {
		if (this.responseHandler == null) {
			this.responseHandler = new FriendNetListener(this);
		}
		return responseHandler;
	}

	/**
	 * Looks only at tab 0, which gets a copy of every channel above 1.
	 */
	public boolean hasMessages() {
		boolean has = false;
		if (this.channelMessages != null) {
			Vector messages = this.channelMessages[0];
			if (messages != null && messages.size() > 0) {
				has = true;
			}
		}
		return has;
	}

	/**
	 * Index of the first checked tab; 0 when no tab is checked or the tabs do not exist yet.
	 */
	public int getSelectedTab() {
		for (int i = 0; this.channelTabs != null && i < channelTabs.length; i++) {
			if (channelTabs[i] != null && channelTabs[i].isChecked()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Unchecks every tab and checks tab 0, so the chat reopens on its first tab.
	 */
	public void resetTabs() {
		for (int i = 0; this.channelTabs != null && i < channelTabs.length; i++) {
			if (channelTabs[i] != null && channelTabs[i].isChecked()) {
				channelTabs[i].setChecked(false);
			}
		}

		if (channelTabs != null && channelTabs[0] != null) {
			channelTabs[0].setChecked(true);
		}
	}
}
