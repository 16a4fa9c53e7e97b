/*
 * Runs a single shared, OpenGL-drawn social screen. It has tabs for friends, nearby players, the
 * player's own photo album and a flower ranking, plus full-screen modes for viewing another
 * player's photos, cropping a picture and browsing local images. One of the open methods stores a
 * pending screenState, and the first draw call turns it into an active state through enterState;
 * the textures and widgets are then built lazily by initViews. Each NetManager request is written
 * as a short code, the session key and its own fields, sets requestPending to block touches, and
 * replies through a NetResponseHandler3 bound to this screen. Pictures come from local cache
 * directories or from HTTP downloads whose callback reaches updateCurrentPhoto, and all textures
 * live in getGroupId() and its negation so recycle, close and releaseAll can free them together.
 */
package com.eldato.UI;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Downloader;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialPhotoScreen extends Widget implements ClickListener {
	/**
	 * Prefix placed in front of the debug messages this class builds with StringBuilder, so its
	 * lines can be told apart in the log.
	 */
	final static String logTag = SocialPhotoScreen.class.getSimpleName() + " ";

	/**
	 * Opening modes for {@link #open(Context, int)}.
	 */
	public static int MODE_FRIEND = 0x01, MODE_SEARCH = 0x02;
	/**
	 * Compared against editOn; it equals editOn while an own-album photo is being edited. It is
	 * set by the modify button and by placePhotoItem and reset to 0 by give-up, and it switches
	 * drawMyPhotoPart, draw and onTouchEvent2 between the album controls and the editing controls.
	 */
	byte editMode;
	/**
	 * Rows of the tab-separated conf: table read by loadConfig. initFlowerViews builds one flower
	 * option per row from columns 1, 2 and 3, so a row needs at least four columns.
	 */
	static String[][] confTable;
	/**
	 * Smallest width and height, from the photomin key, that a bitmap may have before the cropper
	 * opens; handle refuses a bitmap smaller than this in either dimension.
	 */
	static int minPhotoSize;
	/**
	 * Cap on the slot count of the own album list built by initViews, from the numphotomax key; a
	 * value of 0 left by resetConfig gives no slots when photo names exist.
	 */
	static int maxPhotoNum;
	/**
	 * Width and height given to every paged photo list: the own album, the ranking entry's album
	 * and another player's album. Both come from loadConfig.
	 */
	static int photoWidth;
	static int photoHeight;
	/**
	 * The floweraward: table of the config text, converted to ints by CommonUtils.toIntMatrix in
	 * loadConfig and cleared by resetConfig.
	 */
	static int[][] flowerAwardTable;
	/**
	 * Cost inserted into the share confirmation text that handle shows for sharePhotoButton.
	 */
	static int showCost;
	/**
	 * Read from the blessedmoney key by loadConfig and set back to 0 by resetConfig.
	 */
	static int blessedMoney;
	/**
	 * Reputation that onBlessResult adds and announces when a blessing is not silent; public so
	 * other code can read the configured gain.
	 */
	public static int reputationGain;
	/**
	 * Experience that onBlessResult adds to the blessed friend's Partner, for silent and
	 * non-silent results alike.
	 */
	private static int likeabilityGain;
	/**
	 * Capacity used by appendLimited; once a message array reaches this length, each new message
	 * pushes out the oldest one.
	 */
	private static int maxInfo;
	/**
	 * Measured once from textPaint in initViews. drawFlowerPart uses it for the header baseline
	 * and drawOtherPhoto for the gap between the reward line and the hint line.
	 */
	int fontHeight;
	/**
	 * Full-screen backgrounds, loaded into the negative texture group only in mode 1; the draw
	 * methods test each for null before drawing it.
	 */
	private Texture2D bgMain, bgFriend, bgFlower;
	/**
	 * Frame of the photo overlay. drawOtherPhoto centres it on the screen and derives the close
	 * button and title positions from its size.
	 */
	Texture2D bgFrame;
	private Texture2D returnImage;
	private Texture2D returnPressImage;

	Texture2D closeImage;
	Texture2D closePressImage;
	private Texture2D helpIcon;
	private Texture2D helpPressIcon;
	Texture2D btnNormal;
	Texture2D btnPressed;

	/**
	 * Second copies of the normal and pressed button images, loaded with the extra true flag. The
	 * draw methods swap them in when a button's action is not available, such as a whisper to an
	 * offline friend or the photo button for a player without thumbnails.
	 */
	Texture2D btnNormalPatch;
	Texture2D btnPressedPatch;

	Texture2D btnRedNormal;
	Texture2D btnRedPressed;

	Texture2D tabIcon1;
	Texture2D tabIcon1Patch;
	Texture2D tabIcon2;
	Texture2D tabIcon2Patch;
	Texture2D tabIcon3;

	Texture2D tabIcon4;

	FolderBrowserView folderBrowser;

	Texture2D icon02, icon03;

	Texture2D itemBg;
	Texture2D itemBgSelected;
	private Texture2D listBg;
	Texture2D btnSmallNormal;
	Texture2D btnSmallPressed;

	private Texture2D tabBtn1;
	private Texture2D tabBtn2;
	private Texture2D tabBtn3;
	private Texture2D bgSub;
	Texture2D bgSub3;
	Texture2D bgSub2;
	private Texture2D starIcon1;
	private Texture2D starIcon2;
	private Texture2D starIcon3;
	/**
	 * The three rank star textures in order, assembled in loadImages right after each of them is
	 * loaded.
	 */
	Texture2D[] starIcons;

	Texture2D pointOn;
	Texture2D pointOff;
	Texture2D shadow;
	Texture2D maleIconOn;
	Texture2D maleIconOff;
	Texture2D femaleIconOn;
	Texture2D femaleIconOff;
	/**
	 * The weekly flower ranking (2208) is asked for once, on the first switch to the flower tab.
	 */
	boolean weeklyRankRequested;
	Texture2D backIcon;
	Texture2D backIconPressed;
	Texture2D defaultPic;
	Texture2D jhBg;
	private Texture2D bgTitle;
	Texture2D optIcon1;
	Texture2D optIcon2;

	Texture2D iconYl;
	Texture2D iconYb;

	private Texture2D iconAddFriend;
	Texture2D cropArrow;

	Texture2D cropArrowPressed;

	Texture2D folderIcon;
	Texture2D emptyFolderIcon;

	Texture2D photoListIcon;
	Texture2D folderListIcon;

	private Texture2D rankHeader;

	/**
	 * Buttons created together in initViews, guarded by closeButton being null, and nulled by
	 * clearFields so that a reopened screen creates a fresh set. handle tells them apart by
	 * identity.
	 */
	private Button2 searchButton;
	private Button2 closeButton;
	private Button2 backButton;
	private Button2 passwordButton;
	private Button2 photoButton;
	private Button2 deleteButton;
	private Button2 closeBtn;
	private Button2 takePhotoButton;
	private Button2 albumButton;
	private Button2 sharePhotoButton;
	private Button2 modifyButton;
	private Button2 deletePhotoButton;
	private Button2 saveButton;
	private Button2 giveUpButton;
	/**
	 * Tab images. tabButtons holds them in drawing order, and drawTabs highlights entry i when
	 * statePart equals i or when tabExtra is that button.
	 */
	HelpButton tabFriend;
	HelpButton tabNearby;
	HelpButton tabMyPhoto;
	HelpButton tabFlower;
	HelpButton tabExtra;
	private HelpButton  tabButtons[] = null;
	private HelpButton helpButton;
	/**
	 * Image on the photo overlay whose touch listener is a SendFlowerTouchListener.
	 * initFlowerViews uses it as the guard that builds the overlay controls once.
	 */
	HelpButton addFriendButton;
	/**
	 * Three tool images drawn in a row during edit mode. The first two get their own touch
	 * listeners, while the third is routed to handle as a click and opens the cropper.
	 */
	private DraggableView selectModeOneView;
	private DraggableView selectModeTwoView;
	private DraggableView sendFlowerView;
	private GLEditText nameInput;
	GLEditText photoDescInput;
	/**
	 * Friend, nearby, search-result and ranking lists. A null friendList or nearbyList makes
	 * drawFriendPart print a text message in place of the list.
	 */
	ItemList friendList;
	ItemList nearbyList;
	ItemList searchResultList;
	ItemList flowerList;
	/**
	 * Holds one FlowerOption per confTable row; drawOtherPhoto shows it only after the current
	 * photo has loaded.
	 */
	private ItemList flowerCountList;
	/**
	 * Albums for the own photos, for the selected ranking entry's photos and for a friend's or
	 * nearby player's photos. updateCurrentPhoto picks one of them as the target of a downloaded
	 * picture.
	 */
	PhotoAlbumView myPhotoList;
	PhotoAlbumView flowerPhotoList;
	PhotoAlbumView otherPhotoList;
	/**
	 * Entry of the friend, nearby or search list whose details are shown. The whisper, photo and
	 * delete actions act on it, and loadPlayerPanel reads its player record.
	 */
	FriendWishButton selectedFriendItem;
	Paint textPaint;
	/**
	 * Details and photo names of the selected player, made by loadPlayerPanel or handed to open.
	 * showOtherPhotos builds otherPhotoList from it, and the search and back buttons wait while it
	 * is loading.
	 */
	PlayerPhotoPanel playerPhotoPanel;
	DirectoryScanView menuBar;
	/**
	 * Set to true by every NetManager request method before it writes its payload; while true,
	 * onTouchEvent2 ignores all touches. onFlowerPhotoList clears it on its early-exit paths.
	 */
	boolean requestPending;
	/**
	 * Set by sendGetPhoto to the kind of picture requested; the callers here pass 1 for a
	 * thumbnail and 0 for a full-size picture.
	 */
	int downloadType;
	/**
	 * When true and menuBar is shown, the tabbed state draws menuBar last and routes touches to it
	 * alone.
	 */
	boolean menuShown;
	/**
	 * Current mode. 0, 3 and 6 are pending values stored by init and the open methods, and draw
	 * turns them into 1, statePhotoView and statePhotoDetail through enterState. 1 is the tabbed
	 * screen, stateCut the cropper and stateAlbum the local image browser.
	 */
	byte screenState;
	private byte stateCut = 0x02;
	byte statePhotoView = 0x04;
	byte stateAlbum = 0x05;
	byte statePhotoDetail = 0x07;
	/**
	 * Tab values for statePart. They double as positions in tabButtons for the highlight in
	 * drawTabs and as the part argument of releaseListImages.
	 */
	byte STATE_FRIEND = 0;
	byte STATE_NEARBY = 1;
	byte STATE_MYPHOTO = 2;
	byte STATE_FLOWER = 3;
	/**
	 * -1 until init picks a tab: the friend tab when partnerList exists, the nearby tab otherwise.
	 */
	byte statePart = -1;
	byte SUB_NONE = 0x00;
	byte SUB_LIST = 0x01;
	/**
	 * SUB_LIST while the single search result replaces the friend or nearby list; the back button
	 * resets it to SUB_NONE.
	 */
	byte subView = SUB_NONE;
	byte editOn = 0x01;
	private boolean showingOtherPhotos = false;
	/**
	 * Tells onFriendAdded which refresh to run after a friend is added. ACTION_ADD_FRIEND marks
	 * the current friend in the ranking, and ACTION_REQUEST_FRIEND sets the friend flag on
	 * selectedRankItem.
	 */
	byte pendingAction = -1;
	byte ACTION_ADD_FRIEND = 1;
	byte ACTION_REQUEST_FRIEND = 2;
	/**
	 * Local image browser, created anew each time the album button is pressed; it is drawn and
	 * touched only in stateAlbum.
	 */
	FileBrowser albumBrowser;
	/**
	 * Ranking entry whose album is shown. onFlowerPhotoList reads its player index, and
	 * onFriendAdded sets its friend flag.
	 */
	PlayerListItem selectedRankItem;
	/**
	 * Player id of the last request sent with code 2204 through sendPlayerRequest; requests with
	 * other codes leave it unchanged.
	 */
	int requestedPlayerId;
	/**
	 * Option chosen on the photo overlay. initFlowerViews preselects the first row, and
	 * onFlowerSent charges its cost and adds its reputation and flower count.
	 */
	FlowerOption selectedFlowerOption;
	/**
	 * Photo being viewed or edited. loadLargePhoto looks it up by its file name, and
	 * updateCurrentPhoto opens a downloaded full picture in photoViewer only when this item is
	 * selected.
	 */
	PhotoItem selectedPhotoItem;
	/**
	 * Full-size picture view; each replacement recycles the previous view before creating the new
	 * one.
	 */
	PhotoPreviewView photoViewer;
	private PhotoCropView photoCropper;
	boolean friendDataLoaded;
	/**
	 * Player and photo index handed to open for direct viewing; enterState requests this player's
	 * info on entering statePhotoView.
	 */
	int viewPlayerId;
	int viewPhotoIndex;
	/**
	 * -16777216 equals 0xFF000000, opaque black in Android's ARGB colour ints, used as the text
	 * outline; -1 below is opaque white.
	 */
	int outlineColor = -16777216;
	int textColor = -1;
	/**
	 * Cache directory suffixes. thumbDir and myPhotoDir hold the own album's thumbnails and large
	 * photos, and otherThumbDir holds another player's thumbnails. loadThumb and loadLargePhoto
	 * append the file name directly, so each suffix ends with a slash.
	 */
	String thumbDir = "/thumb/";
	String myPhotoDir = "/myphoto/";
	String otherThumbDir = "/otherthumb/";
	String otherPhotoDir = "/otherphoto/";
	String xianmoPhotoDir = "/xianmophoto/";

	/**
	 * Private, so instances come only from the open methods, which keep one shared instance. The
	 * body creates the three lock objects that drawing and album replacement synchronize on.
	 */
	private SocialPhotoScreen(Context ctx) {
		super(ctx);

		if (photoLock == null) {
			photoLock = new Object();
		}
		if (friendLock == null) {
			friendLock = new Object();
		}
		if (flowerLock == null) {
			flowerLock = new Object();
		}
	}

	/**
	 * Extension lists in the form hasExtension expects; matching there is a plain suffix test on
	 * the path.
	 */
	String[] noMediaNames = { ".nomedia" };
	String[] imageExts = { ".jpg", ".png" };
	/**
	 * Screen size captured when the instance is built; in stateAlbum this area is filled with a
	 * solid colour before the browser draws.
	 */
	int viewWidth = GlDrawer.getScreenWidth();
	int viewHeight = GlDrawer.getScreenHeight();
	int photoSpacing = 30;
	int cellPadding = 15;
	int thumbSize = 100;
	int innerPadding = 15;
	/**
	 * photoLock guards drawMyPhotoPart inside draw, flowerLock guards drawing friendList, and
	 * friendLock guards recycling flowerPhotoList in onFlowerPhotoList.
	 */
	Object photoLock;
	Object friendLock;
	Object flowerLock;

	/**
	 * Opens the chat view for a private message to the selected player, so selectedFriendItem must
	 * be set. The second value passed depends on the item type: getStars for a friend's Partner,
	 * getSex for a nearby Partner2. The icon value is the panel's VIP level, or 0 when no panel is
	 * loaded, and the scene state is then set to 31.
	 */
	private void openWhisper() {
		DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("======doWords()==========").toString());
		ChatRoomView.getInstance(getContext());
		ChatRoomView.resetChat();
		ChatRoomView.peekInstance().setGravity(43);
		String name;
		int roleType;
		if (selectedFriendItem.isFriendMode) {
			name = ((Partner) selectedFriendItem.player).getName();
			roleType = ((Partner) selectedFriendItem.player).getStars();
		} else {
			name = ((Partner2) selectedFriendItem.player).name;
			roleType = ((Partner2) selectedFriendItem.player).getSex();
		}
		int iconId = playerPhotoPanel != null ? playerPhotoPanel.getVipLevel() : 0;
		ChatRoomView.peekInstance().setSecretTargetCharacter(name, selectedFriendItem.playerId, roleType, iconId);
		CityScene.getInstance().state = 31;
	}

	/**
	 * The friend's position is read before removal so that the same slot can be selected
	 * afterwards. For example, removing the last of 5 items leaves 4 and selects index 3.
	 */
	final void removeCurrentFriend() {
		// Id and list position are read first because the item is removed from the list further
		// down.
		int friendId = selectedFriendItem.playerId;
		int index = friendList.indexOf(selectedFriendItem);
		// removeFriendById returns null when this was the only friend, so partnerList becomes null
		// and drawTabs then shows the 0/0 label.
		GameData.getInstance().partnerList = removeFriendById(GameData.getInstance().partnerList, friendId);
		// A ranking entry for the same player, if loaded, loses its friend flag.
		int rankIndex = indexOfRankItem(friendId);
		if (rankIndex != -1) {
			((PlayerListItem) flowerList.getChild(rankIndex)).setFriend(false);
		}
		friendList.removeChild(selectedFriendItem);
		// The name texture is released before the item reference is dropped.
		App.getInstance().getGameView().releaseTexture(selectedFriendItem.nameBitmap);
		selectedFriendItem.nameBitmap = null;
		selectedFriendItem = null;
		if (playerPhotoPanel != null) {
			playerPhotoPanel.release();
			playerPhotoPanel = null;
		}
		// An empty list is nulled so drawFriendPart prints its no-friends message in place of an
		// empty list.
		if (friendList.getChildCount() <= 0) {
			friendList = null;
		}
		// Keeps the same slot when it still exists, otherwise falls back to the last remaining
		// item.
		if (index >= 0 && friendList != null && friendList.getChildCount() > 0 && index < friendList.getChildCount()) {
			selectedFriendItem = (FriendWishButton) friendList.getChild(index);
		} else if (index >= 0 && friendList != null && friendList.getChildCount() > 0) {
			selectedFriendItem = (FriendWishButton) friendList.getChild(friendList.getChildCount() - 1);
		}
		if (selectedFriendItem != null) {
			loadPlayerPanel(selectedFriendItem.playerId);
		}
	}

	/**
	 * Looks the typed name up among loaded friends first, then nearby players, and asks the server
	 * with code 2205 only when neither list has it. A local hit scrolls to the item's offset,
	 * index times item height plus spacing: index 3 with height 60 and spacing 5 scrolls to 195.
	 * Returns false only for a null or empty name, after showing a message.
	 */
	private boolean doSearch() {
		String name = nameInput.getText();
		DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("====str_name===").append("000").append(name)
				.append("000").toString());
		boolean handled;
		if (name != null && !name.equals("")) {
			if (indexOfName(friendList, name) != -1) {
				int index = indexOfName(friendList, name);
				FriendWishButton item = (FriendWishButton) friendList.getChildren().get(index);
				int offset = index * (item.getHeight2() + friendList.getSpacing());
				friendList.scrollTo(offset);
				selectedFriendItem = item;
				loadPlayerPanel(selectedFriendItem.playerId);
				statePart = STATE_FRIEND;
				subView = SUB_NONE;
				// With tabExtra cleared, only statePart decides which tab drawTabs highlights.
				tabExtra = null;
			} else if (indexOfName(nearbyList, name) != -1) {
				int index = indexOfName(nearbyList, name);
				FriendWishButton item = (FriendWishButton) nearbyList.getChildren().get(index);
				int offset = index * (item.getHeight2() + nearbyList.getSpacing());
				nearbyList.scrollTo(offset);
				selectedFriendItem = item;
				loadPlayerPanel(selectedFriendItem.playerId);
				statePart = STATE_NEARBY;
				subView = SUB_NONE;
				tabExtra = null;
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("doSearch()  state_part = STATE_NEARBY").toString());
			} else {
				sendSearchPlayer(name);
			}
			handled = true;
		} else {
			DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u586b\u5199\u73a9\u5bb6\u540d\u79f0", null);
			handled = false;
		}
		return handled;
	}

	/**
	 * Counts friends whose Partner reports isVisible; drawTabs shows this count before the total
	 * in the friend tab label.
	 */
	private byte countOnlineFriends() {
		int count = 0;
		for (int i = 0; GameData.getInstance().partnerList != null && i < GameData.getInstance().partnerList.length; i++) {
			if (GameData.getInstance().partnerList[i].isVisible()) {
				count++;
				count = (byte) count;
			}
		}
		return (byte) count;
	}

	/**
	 * Drops references to buttons, lists, albums and selections after recycle has released their
	 * textures; the null checks in initViews and initFlowerViews then rebuild those controls on
	 * the next prepare. nameInput and photoDescInput are kept.
	 */
	private void clearFields() {
		searchButton = null;
		closeButton = null;
		backButton = null;
		passwordButton = null;
		photoButton = null;
		deleteButton = null;
		closeBtn = null;
		takePhotoButton = null;
		albumButton = null;
		sharePhotoButton = null;
		modifyButton = null;
		deletePhotoButton = null;
		saveButton = null;
		giveUpButton = null;
		subView = SUB_NONE;
		tabFriend = null;
		tabNearby = null;
		tabMyPhoto = null;
		tabFlower = null;
		tabExtra = null;
		tabButtons = null;
		helpButton = null;
		addFriendButton = null;
		selectModeOneView = null;
		selectModeTwoView = null;
		sendFlowerView = null;
		friendList = null;
		nearbyList = null;
		searchResultList = null;
		flowerList = null;
		flowerCountList = null;
		myPhotoList = null;
		flowerPhotoList = null;
		otherPhotoList = null;
		selectedFriendItem = null;
		playerPhotoPanel = null;
		selectedRankItem = null;
		requestedPlayerId = 0;
		selectedFlowerOption = null;
		selectedPhotoItem = null;
		photoViewer = null;
		photoCropper = null;
		friendDataLoaded = false;
		viewPlayerId = 0;
		viewPhotoIndex = 0;
	}

	/**
	 * Zeroes every value that loadConfig reads. After releaseAll calls it, loadConfig has to run
	 * again before flower options and photo sizes are usable.
	 */
	private static void resetConfig() {
		photoHeight = 0;
		photoWidth = 0;
		maxInfo = 0;
		maxPhotoNum = 0;
		showCost = 0;
		likeabilityGain = 0;
		reputationGain = 0;
		blessedMoney = 0;
		minPhotoSize = 0;
		confTable = null;
		flowerAwardTable = null;
	}

	/**
	 * Sets the friend flag on the first ranking entry whose playerIndex equals the selected item's
	 * player id; nothing happens when either the ranking or the selection is missing.
	 */
	private void markCurrentFriendInRank() {
		for (int i = 0; flowerList != null && selectedFriendItem != null && i < flowerList.getChildCount(); i++) {
			PlayerListItem item = (PlayerListItem) flowerList.getChildren().get(i);
			if (item.playerIndex == selectedFriendItem.playerId) {
				item.friend = true;
				break;
			}
		}
	}

	/**
	 * Payload is code 2208 as a short, then the session key as modified UTF-8, an empty string
	 * when no key is set. requestPending is set before the stream is written.
	 */
	final void requestFlowerRank() {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2208);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u83b7\u53d6\u9c9c\u82b1\u7684\u5468\u699c\u5355")
					.toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(2208, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as requestFlowerRank under code 2207; initViews sends it when the own album is
	 * first built.
	 */
	private void requestFlowerRecords() {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2207);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			String desc = new StringBuilder(String.valueOf(logTag))
					.append("\u83b7\u53d6\u73a9\u5bb6\u7684\u7684\u9c9c\u82b1\u8bb0\u5f55").toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(2207, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search by Partner id. An id of 0 or less and a null array both return -1 without
	 * searching.
	 */
	int indexOfFriend(int id, Partner[] friends) {
		if (id > 0 && friends != null) {
			for (int i = 0; i < friends.length; i++) {
				if (id == friends[i].getId()) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Position of id in ids (GameData.friendIds), or -1.
	 */
	int indexOfFriend(int id, int[] ids) {
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the first item whose displayName equals name exactly, case included. Each child is
	 * cast to FriendWishButton, so the list has to be a friend, nearby or search list.
	 */
	private int indexOfName(ItemList list, String name) {
		if (list != null && name != null && !name.equals("")) {
			for (int i = 0; i < list.getChildCount(); i++) {
				FriendWishButton item = (FriendWishButton) list.getChildren().get(i);
				if (item != null && item.displayName != null && item.displayName.equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Shrinks a bitmap to fit inside maxWidth by maxHeight with one scale factor for both sides,
	 * keeping the aspect ratio; it never enlarges. A null bitmap is logged and gives null.
	 */
	Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		float xScale = 1.0F;
		Bitmap result;
		if (bitmap == null) {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("\u5f85\u538b\u7f29\u7684bitmap\u4e3a\u7a7a!").toString());
			result = null;
		} else {
			// Each ratio tells how many times the bitmap exceeds its limit in that direction;
			// above 1 means too large.
			float widthRatio = (float) bitmap.getWidth() / maxWidth;
			float heightRatio = (float) bitmap.getHeight() / maxHeight;
			float yScale;
			// When both sides exceed, the larger ratio wins so both fit: 1600x900 into 800x600
			// gives ratios 2.0 and 1.5, scale 0.5 and a 800x450 result.
			if (widthRatio > 1.0F && heightRatio > 1.0F) {
				yScale = (float) (1.0 / (!(widthRatio > heightRatio) ? heightRatio : widthRatio));
				xScale = yScale;
			} else if (widthRatio > 1.0F) {
				yScale = (float) (1.0 / widthRatio);
				xScale = yScale;
			} else if (heightRatio > 1.0F) {
				yScale = (float) (1.0 / heightRatio);
				xScale = yScale;
			} else {
				yScale = 1.0F;
			}
			DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("==bitmap_dst.getWidth():")
					.append(bitmap.getWidth()).append("==size_width:").append(maxWidth).append("==bitmap_dst.getHeight():")
					.append(bitmap.getHeight()).append("==size_height").append(maxHeight).toString());
			DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("==xscale:").append(xScale)
					.append("==yscale").append(yScale).toString());
			result = Tools.scaleBitmap(bitmap, (int) (bitmap.getWidth() * xScale), (int) (yScale * bitmap.getHeight()));
		}
		return result;
	}

	/**
	 * Creates the shared instance on first use and shows it. Only MODE_SEARCH resets it to pending
	 * state 0, which clears the player lists and picks a tab; any other mode shows the instance in
	 * the state it was left in.
	 */
	public static SocialPhotoScreen open(Context context, int mode) {
		if (instance == null) {
			instance = new SocialPhotoScreen(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		if (mode == MODE_SEARCH) {
			instance.init((byte) 0);
			DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("gledittext_search == null")
					.toString());
		}
		return instance;
	}

	/**
	 * Stores which player's photo to show and leaves pending state 3; the first draw then enters
	 * statePhotoView, loads the viewing images and requests that player's info.
	 */
	public static SocialPhotoScreen open(Context context, int playerId, int photoIndex) {
		if (instance == null) {
			instance = new SocialPhotoScreen(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.viewPlayerId = playerId;
		instance.viewPhotoIndex = photoIndex;
		instance.init((byte) 3);
		DebugLog.print(new StringBuilder(String.valueOf(logTag))
				.append("\u770b\u6652\u7167\u7247 \u73a9\u5bb6playerId").append(playerId)
				.append("\u7167\u7247\u7d22\u5f15 photoIndex\uff1a").append(photoIndex).toString());
		return instance;
	}

	/**
	 * Shows the photos of an already loaded panel: pending state 6 makes the first draw enter
	 * statePhotoDetail and build otherPhotoList from this panel in the same frame.
	 */
	public static SocialPhotoScreen open(Context context, PlayerPhotoPanel panel) {
		if (instance == null) {
			instance = new SocialPhotoScreen(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.playerPhotoPanel = panel;
		instance.init((byte) 6);
		return instance;
	}

	/**
	 * State 0 drops the three player lists so the next prepare rebuilds them from current game
	 * data.
	 */
	private void init(byte state) {
		if (state == 0) {
			friendList = null;
			nearbyList = null;
			flowerList = null;
			friendDataLoaded = false;
			if (GameData.getInstance().partnerList != null) {
				statePart = STATE_FRIEND;
			} else {
				statePart = STATE_NEARBY;
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("init(byte state) state_part = STATE_NEARBY").toString());
			}
		}
		// Only the value is stored here; draw performs the actual switch on its next shown frame.
		this.screenState = state;
	}

	/**
	 * Mode 1 loads the backgrounds and the full control set for the tabbed screen, and any other
	 * mode loads only the list background. Backgrounds go into the negative group id and controls
	 * into the positive one, so recycle frees both. The trailing block runs in every mode and
	 * gives the viewing states their frame, title, close button, flower icons and gender icons.
	 */
	private void loadImages(int mode) {
		if (mode == 1) {
			bgMain = ResourcePool.getTexture("/ui/hyglbg.jpg", -getGroupId());
			bgFriend = ResourcePool.getTexture("/ui/abmbg01.jpg", -getGroupId());
			bgFlower = ResourcePool.getTexture("/ui/xhbbg01.jpg", -getGroupId());
		}
		if (mode != 1) {
			listBg = ResourcePool.getTexture("/ui/ltbg.jpg", -getGroupId());
		}
		bgFrame = ResourcePool.getTexture("/ui/abmbg03.png", -getGroupId());
		if (mode == 1) {
			btnRedNormal = ResourcePool.getTexture("/btn/menu_btn04r.png", getGroupId());
			btnRedPressed = ResourcePool.getTexture("/btn/menu_btn04rpress.png", getGroupId());
			btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getGroupId());
			btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getGroupId());
			btnPressedPatch = ResourcePool.getTexture("/btn/menu_btn01press.png", getGroupId(), true);
			btnNormalPatch = ResourcePool.getTexture("/btn/menu_btn01.png", getGroupId(), true);
			btnSmallNormal = ResourcePool.getTexture("/btn/menu_btn02.png", getGroupId());
			btnSmallPressed = ResourcePool.getTexture("/btn/menu_btn02press.png", getGroupId());
			icon02 = ResourcePool.getTexture("/ui/menu_hygl02.png", getGroupId());
			icon03 = ResourcePool.getTexture("/ui/menu_hygl03.png", getGroupId());
			tabIcon1 = ResourcePool.getTexture("/ui/menu_hygl04.png", getGroupId());
			tabIcon1Patch = ResourcePool.getTexture("/ui/menu_hygl04.png", getGroupId(), true);
			tabIcon2 = ResourcePool.getTexture("/ui/menu_hygl05.png", getGroupId());
			tabIcon2Patch = ResourcePool.getTexture("/ui/menu_hygl05.png", getGroupId(), true);
			tabIcon3 = ResourcePool.getTexture("/ui/menu_hygl06.png", getGroupId());
			tabIcon4 = ResourcePool.getTexture("/ui/menu_hygl07.png", getGroupId());
			helpIcon = ResourcePool.getTexture("/ui/menu_help01.png", getGroupId());
			helpPressIcon = ResourcePool.getTexture("/ui/menu_help02.png", getGroupId());
			itemBg = ResourcePool.getTexture("/ui/menu_bg30.png", getGroupId());
			itemBgSelected = ResourcePool.getTexture("/ui/menu_bg31.png", getGroupId());
			tabBtn1 = ResourcePool.getTexture("/ui/abmbtn01.png", getGroupId());
			tabBtn2 = ResourcePool.getTexture("/ui/abmbtn02.png", getGroupId());
			tabBtn3 = ResourcePool.getTexture("/ui/abmbtn03.png", getGroupId());
			bgSub = ResourcePool.getTexture("/ui/abmbg02.png", getGroupId());
			bgSub3 = ResourcePool.getTexture("/ui/xhbbg03.png", getGroupId());
			bgSub2 = ResourcePool.getTexture("/ui/xhbbg02.png", getGroupId());
			starIcon1 = ResourcePool.getTexture("/ui/menu_rank_star01.png", getGroupId());
			starIcon2 = ResourcePool.getTexture("/ui/menu_rank_star02.png", getGroupId());
			starIcon3 = ResourcePool.getTexture("/ui/menu_rank_star03.png", getGroupId());
			cropArrow = ResourcePool.getTexture("/btn/crop_arrow.png", getGroupId());
			cropArrowPressed = ResourcePool.getTexture("/btn/crop_arrow_pressed.png", getGroupId());
			// Assembled from the three textures loaded just above, so it must follow them.
			starIcons = new Texture2D[] { starIcon1, starIcon2, starIcon3 };
			folderIcon = ResourcePool.getTexture("/ui/folder.png", getGroupId());
			emptyFolderIcon = ResourcePool.getTexture("/ui/emptyfolder.png", getGroupId());
			photoListIcon = ResourcePool.getTexture("/ui/photolist.png", getGroupId());
			folderListIcon = ResourcePool.getTexture("/ui/folderlist.png", getGroupId());
			backIcon = ResourcePool.getTexture("/btn/icon_back.png", getGroupId());
			backIconPressed = ResourcePool.getTexture("/btn/icon_back_pressed.png", getGroupId());
			defaultPic = ResourcePool.getTexture("/ui/default_pic.png", getGroupId());
			jhBg = ResourcePool.getTexture("/ui/menu_jhbg03.png", getGroupId());
		}
		bgTitle = ResourcePool.getTexture("/ui/menu_bg18new.png", getGroupId());
		optIcon1 = ResourcePool.getTexture("/ui/menu_opt01.png", getGroupId());
		optIcon2 = ResourcePool.getTexture("/ui/menu_opt02.png", getGroupId());
		iconYb = ResourcePool.getTexture("/ui/menu_icon_yb.png", getGroupId());
		iconYl = ResourcePool.getTexture("/ui/menu_icon_yl.png", getGroupId());
		iconAddFriend = ResourcePool.getTexture("/ui/menu_icon36.png", getGroupId());
		returnImage = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getGroupId());
		returnPressImage = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getGroupId());
		closeImage = ResourcePool.getTexture("/btn/menu_close.png", getGroupId());
		closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getGroupId());
		pointOn = ResourcePool.getTexture("/ui/menu_point02.png", getGroupId());
		pointOff = ResourcePool.getTexture("/ui/menu_point01.png", getGroupId());
		btnRedNormal = ResourcePool.getTexture("/btn/menu_btn04r.png", getGroupId());
		btnRedPressed = ResourcePool.getTexture("/btn/menu_btn04rpress.png", getGroupId());
		btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getGroupId());
		btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getGroupId());
		btnPressedPatch = ResourcePool.getTexture("/btn/menu_btn01press.png", getGroupId(), true);
		btnNormalPatch = ResourcePool.getTexture("/btn/menu_btn01.png", getGroupId(), true);
		shadow = ResourcePool.getTexture("/ui/shadow.png", getGroupId());
		maleIconOn = ResourcePool.getTexture("/ui/icon_man.png", getGroupId());
		maleIconOff = ResourcePool.getTexture("/ui/icon_man.png", getGroupId(), true);
		femaleIconOn = ResourcePool.getTexture("/ui/icon_woman.png", getGroupId());
		femaleIconOff = ResourcePool.getTexture("/ui/icon_woman.png", getGroupId(), true);
	}

	/**
	 * Replaces the picture at an album index under code 343: short code, session key, index as a
	 * byte, the length as given, then the raw bytes. The length field is written as passed and is
	 * not compared with data.length.
	 */
	void sendUpdatePhoto(int index, int length, byte[] data) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(343);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(index);
			out.writeInt(length);
			out.write(data);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u66f4\u65b0\u56fe\u7247,\u4e0b\u6807:").append(index)
					.toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(343, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 344 with the album index as a byte and the description as modified UTF-8.
	 * DataOutputStream limits that to 65535 encoded bytes and throws UTFDataFormatException, an
	 * IOException caught below, when it is longer.
	 */
	void sendPhotoDescription(int index, String description) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(344);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(index);
			out.writeUTF(description);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u4e0b\u6807\u53f7:").append(index)
					.append("\u6587\u4ef6\u63cf\u8ff0").append(description).toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(344, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a picture over HTTP rather than through NetManager, so requestPending is not set
	 * here. The path is serverHost followed directly by cache/photo/, the player id, the name and
	 * .jpg, so serverHost has to end with a slash; player 7 and name 123s give a path ending in
	 * cache/photo/7/123s.jpg. The result returns through a NetImageCallback bound to this screen.
	 */
	private void sendGetPhoto(int playerId, String name, int type) {
		DebugLog.print(new StringBuilder(String.valueOf(logTag))
				.append("sendGetPhotosendGetPhotosendGetPhotosendGetPhotosendGetPhoto").toString());
		this.downloadType = type;
		new Downloader()
				.downloadWithCallback(1, name, "http://" + GameData.serverHost + "cache/photo/" + playerId + "/" + name + ".jpg", new NetImageCallback(this));
		DebugLog.logDebug(logTag,
				"\u300a==\u300b\u4e0b\u8f7d\u56fe\u7247\u7684\u540d\u5b57\uff1a" + name
				+ "\u300a==\u300b\u73a9\u5bb6\u7684id\uff1a" + playerId
				+ "\u300a==\u300b\u662f\u5426\u662f\u7f29\u7565\u56fe\uff1a" + type);
		DebugLog.logDebug(logTag,
				"\u7167\u7247\u4e0b\u8f7d\u7684url\uff1ahttp://" + GameData.serverHost + "cache/photo/" + playerId + "/"
				+ name + ".jpg");
	}

	/**
	 * Shows the thumbnail at index, reading it from dir when the file exists and downloading it
	 * otherwise. The download uses the file name without its extension, since sendGetPhoto adds
	 * .jpg again: 12345s.jpg is requested as 12345s. A local picture is attached to the item at
	 * album.pageIndex, not at index, so callers pass the index of the page being shown.
	 */
	void loadThumb(int playerId, String dir, int index, PhotoAlbumView album) {
		if (album == null) {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("getNimPhotoToPhotoList photolist_dst==null").toString());
		} else {
			DebugLog.printStrings(album.getThumbNames(),
					new StringBuilder(String.valueOf(logTag)).append("photolist_dst.getArr_str_minfileName()").toString());
			// This first check only logs whether the file is cached; the block after it does the
			// loading.
			if (album.getThumbNames() != null && album.getThumbNames().length > 0) {
				if (CommonUtils.fileExists(new StringBuilder(String.valueOf(dir)).append(album.getThumbNames()[index]).toString())) {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("==================true=====================photolist_dst.getArr_str_fileName()[num_index]:")
							.append(album.getThumbNames()[index]).toString());
				} else {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("==================false=====================photolist_dst.getArr_str_fileName()[num_index]:")
							.append(album.getThumbNames()[index]).toString());
				}
			}
			if (album.getThumbNames() != null && album.getThumbNames().length > 0) {
				if (CommonUtils.fileExists(new StringBuilder(String.valueOf(dir)).append(album.getThumbNames()[index]).toString())) {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("\u672c\u5730\u6709\u8be5\u6587\u4ef6,\u4ece\u672c\u5730\u8bfb\u53d6")
							.append(" photolist_dst.getArr_str_fileName()[").append(index).append("]:").append(album.getThumbNames()[index])
							.toString());
					byte[] data = CommonUtils.loadFileBytes(new StringBuilder(String.valueOf(dir)).append(album.getThumbNames()[index])
							.toString());
					updateThumb(BitmapFactory.decodeByteArray(data, 0, data.length), album, true);
				} else if (album != null && album.getThumbNames() != null && index < album.getThumbNames().length) {
					String thumbName = album.getThumbNames()[index];
					if (thumbName != null && !thumbName.equals("")) {
						sendGetPhoto(playerId, thumbName.substring(0, thumbName.lastIndexOf(".")), 1);
					}
				}
			}
		}
	}

	/**
	 * Sends a request carrying only a player id under the given code. For code 2204 the id is also
	 * kept in requestedPlayerId before sending.
	 */
	void sendPlayerRequest(int playerId, short act) {
		if (act == 2204) {
			this.requestedPlayerId = playerId;
		}
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(act);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeInt(playerId);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u73a9\u5bb6\u7f16\u53f7:").append(playerId).toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(act, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it works while no screen is open. It finds the friend by id, taking the last
	 * match if ids repeat, and adds likeabilityGain to its experience. Unless silent, it also
	 * removes the id from blessedFriendIds, adds reputationGain under the given act and type, and
	 * shows the gain. An unknown id or a null friend list changes nothing.
	 */
	public static void onBlessResult(int friendId, boolean silent, int type, int act) {
		if (GameData.getInstance().partnerList != null) {
			int index = -1;
			for (int i = 0; i < GameData.getInstance().partnerList.length; i++) {
				if (GameData.getInstance().partnerList[i].getId() == friendId) {
					index = i;
				}
			}
			if (index >= 0) {
				GameData.getInstance().partnerList[index].addExp(likeabilityGain);
				if (!silent) {
					GameData.getInstance().blessedFriendIds = Tools.removeInt(GameData.getInstance().blessedFriendIds, friendId);
					GameData.getInstance().addReputation(act, type, reputationGain);
					DialogUtil.showMessage("\u63d0\u793a", "\u795d\u798f\u6210\u529f\uff01\u58f0\u671b+" + reputationGain, null);
					return;
				}
			}
			return;
		}
	}

	/**
	 * Adds a new photo under code 341: session key, the length as given, the raw bytes, then the
	 * description as modified UTF-8.
	 */
	void sendUploadPhoto(int length, byte[] data, String description) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(341);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeInt(length);
			out.write(data);
			out.writeUTF(description);
			String desc = new StringBuilder(String.valueOf(logTag))
					.append("\u4e0a\u4f20\u56fe\u7247,byte\u6570\u7ec4\u7684\u957f\u5ea6:").append(length)
					.append("\u76f8\u7247\u63cf\u8ff0:").append(description).toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(341, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands a full-size picture to the item on the album's current page; a null album is only
	 * logged.
	 */
	private void updatePhotoList(Bitmap bitmap, PhotoAlbumView album, String fileName) {
		if (album == null) {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("upDatePhotoList(Bitmap bitmap, PhotoList photoList_temp, String str_filename)bitmap==null")
					.toString());
		} else {
			int index = album.pageIndex;
			((PhotoItem) album.photoList.getChildren().get(index)).setBitmap2(bitmap, fileName);
		}
	}

	/**
	 * On success the bitmap becomes a texture registered in the negative group, so recycle and
	 * releaseAll free it with the backgrounds, and it is set on the item at the current page. On
	 * failure that item is marked as not loaded, which drawMyPhotoPart and drawOtherPhoto read;
	 * this path needs a non-null album.
	 */
	private void updateThumb(Bitmap bitmap, PhotoAlbumView album, boolean success) {
		if (success) {
			if (album != null) {
				Texture2D texture = new Texture2D(bitmap);
				ResourcePool.addTexture(texture, -getGroupId());
				int index = album.pageIndex;
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append(" \u7f29\u7565\u56fe\u60c5\u51b5 \u5f53\u524d\u7684\u9875\u6570:").append(index)
						.append("item \u957f\u5ea6:").append(album.photoList.getChildCount()).toString());
				((PhotoItem) album.photoList.getChildren().get(index)).setMinTexture(texture);
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("\u5df2\u6dfb\u52a0\u4e86\u7f29\u7565\u56fe").toString());
			}
		} else {
			int index = album.pageIndex;
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append(" \u7f29\u7565\u56fe\u60c5\u51b5 \u5f53\u524d\u7684\u9875\u6570:").append(index)
					.append("item \u957f\u5ea6:").append(album.photoList.getChildCount()).toString());
			((PhotoItem) album.photoList.getChildren().get(index)).setLoadSucceeded(success);
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("\u5728\u6ca1\u6709\u6210\u529f\u8fd4\u56de\u6570\u636e\u7684\u60c5\u51b5\u4e0b\uff1a\u505a\u7684\u56de\u8c03\u5904\u7406")
					.toString());
		}
	}

	/**
	 * Routes a downloaded picture to the album being shown. In the tabbed state the friend and
	 * nearby tabs use otherPhotoList, the flower tab flowerPhotoList and the own album tab
	 * myPhotoList; every other state uses otherPhotoList. A full picture needs selectedPhotoItem
	 * to be set: it opens photoViewer when that item is selected, and on the own album tab it is
	 * also stored in the album.
	 */
	void updateCurrentPhoto(Bitmap bitmap, String fileName, boolean isThumb, boolean success) {
		PhotoAlbumView target;
		if (screenState == 1) {
			if (statePart != STATE_FRIEND && statePart != STATE_NEARBY) {
				if (statePart == STATE_FLOWER) {
					target = this.flowerPhotoList;
					DebugLog.logDebug("\u793e\u4ea4", "state_part == STATE_FLOWERstate_part == STATE_FLOWER");
				} else if (statePart == STATE_MYPHOTO) {
					target = myPhotoList;
					DebugLog.logDebug("\u793e\u4ea4", "state_part == STATE_MYPHOTO state_part == STATE_MYPHOTO");
				} else {
					target = null;
				}
			} else {
				target = otherPhotoList;
				DebugLog.logDebug("\u793e\u4ea4", "state_part == STATE_FRIEND || state_part == STATE_NEARBY");
			}
		} else {
			target = otherPhotoList;
			DebugLog.logDebug("\u793e\u4ea4", "0000000\u4ece\u6652\u7167\u7247\u8fc7\u6765\u768400000");
		}
		if (isThumb) {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("upDateCurrenPhoto(Bitmap bitmap, String filename, boolean boolean_small),\u7f29\u7565\u56fe\u60c5\u51b5")
					.toString());
			updateThumb(bitmap, target, success);
		} else {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("upDateCurrenPhoto(Bitmap bitmap, String filename, boolean boolean_small),\u5927\u56fe\u60c5\u51b5")
					.toString());
			if (selectedPhotoItem.selected) {
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("photoItem_select.boolean_expendphotoItem_select.boolean_expendphotoItem_select.boolean_expend")
						.toString());
				if (photoViewer != null) {
					photoViewer.recycle();
					photoViewer = null;
				}
				photoViewer = new PhotoPreviewView(this, getContext(), bitmap, fileName);
				// The loading view is hidden once the new viewer holds the picture.
				App.getInstance().getLoadView().hide();
			}
			if (statePart == STATE_MYPHOTO) {
				updatePhotoList(bitmap, target, fileName);
			}
		}
	}

	/**
	 * part decides the item type. For the friend and nearby parts, children are FriendWishButton
	 * and their name textures are released; for the flower part, children are PlayerListItem and
	 * their avatars are released. The list itself stays, so callers null or clear it afterwards.
	 */
	private void releaseListImages(ItemList list, int part) {
		if (list != null) {
			ArrayList views;
			if (list != null) {
				views = list.getChildren();
			} else {
				views = null;
			}
			if (views != null) {
				Iterator iterator = views.iterator();
				while (iterator.hasNext()) {
					if (part != STATE_FRIEND && part != STATE_NEARBY) {
						if (part == STATE_FLOWER) {
							PlayerListItem rankItem = (PlayerListItem) iterator.next();
							App.getInstance().getGameView().releaseTexture(rankItem.avatarImage);
							rankItem.avatarImage = null;
						}
						continue;
					}
					FriendWishButton item = (FriendWishButton) iterator.next();
					App.getInstance().getGameView().releaseTexture(item.nameBitmap);
					item.nameBitmap = null;
				}
			}
		}
	}

	/**
	 * Shows exactly one search hit in a list with the friend list's geometry. A later search
	 * releases the previous item's name texture and clears the existing list rather than building
	 * a new one. The hit appears as a friend, backed by the stored Partner, when its id is in
	 * partnerList, and it becomes the selected item.
	 */
	void showSearchResult(Partner2 player) {
		if (searchResultList == null) {
			searchResultList = new ItemList(getContext());
			searchResultList.setPosition(10, 45);
			searchResultList.setSpacing(5);
			searchResultList.setSize(305, 370);
			searchResultList.setOrientation(0);
		} else {
			releaseListImages(searchResultList, STATE_FRIEND);
			searchResultList.clearChildren();
		}
		int index = indexOfFriend(player.getId(), GameData.getInstance().partnerList);
		FriendWishButton item;
		if (index >= 0) {
			item = new FriendWishButton(this, getContext(), GameData.getInstance().partnerList[index], true, player.getId());
		} else {
			item = new FriendWishButton(this, getContext(), player, false, player.getId());
		}
		selectedFriendItem = item;
		searchResultList.addChild(item);
	}

	/**
	 * Shows or stores the full-size picture of selectedPhotoItem, which must be set. The local
	 * lookup uses the selected item's file name under dir, while a download uses
	 * album.getNames()[index] without its extension, so both must name the same photo. A name
	 * without a dot, an index past the names array or a null names array ends by hiding the
	 * loading view.
	 */
	void loadLargePhoto(String dir, int index, PhotoAlbumView album) {
		DebugLog.print(new StringBuilder(String.valueOf(logTag))
				.append("\u5f97\u5230\u6700\u5927\u56fe\u7247\u7684\u6587\u4ef6\u5939\u8def\u5f84\uff1a").append(dir)
				.append("\u6587\u4ef6\u7684\u540d\u5b57\uff1a").append(selectedPhotoItem.getFileName())
				.append("=\u5f53\u524d\u7684\u9875\u6570num_index:").append(index).toString());
		if (album.getNames() != null) {
			boolean exists = CommonUtils.fileExists(new StringBuilder(String.valueOf(dir)).append(selectedPhotoItem.getFileName()).toString());
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("\u672c\u5730\u67e5\u627e\u76f8\u7247\u7684\u7ed3\u679cboolean_temp\uff1a").append(exists)
					.toString());
			if (exists) {
				byte[] data = CommonUtils.loadFileBytes(new StringBuilder(String.valueOf(dir)).append(selectedPhotoItem.getFileName()).toString());
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (selectedPhotoItem.selected) {
					if (photoViewer != null) {
						photoViewer.recycle();
						photoViewer = null;
					}
					photoViewer = new PhotoPreviewView(this, getContext(), bitmap, selectedPhotoItem.getFileName());
					App.getInstance().getLoadView().hide();
				} else {
					updatePhotoList(bitmap, album, selectedPhotoItem.getFileName());
				}
			}
			if (!exists) {
				if (album != null && album.getNames() != null && index < album.getNames().length) {
					String fileName = album.getNames()[index];
					if (fileName != null && !fileName.equals("")) {
						int dotIndex = fileName.lastIndexOf(".");
						if (dotIndex != -1) {
							String name = fileName.substring(0, dotIndex);
							sendGetPhoto(album.getPlayerId(), name, 0);
						} else {
							DebugLog.logDebug(logTag, "\u540d\u5b57\u4e0d\u7b26\u5408\u8981\u6c42\uff1a" + fileName);
							App.getInstance().getLoadView().hide();
						}
					}
				} else {
					DebugLog.logDebug(logTag, "\u4e0d\u7b26\u5408\u8981\u6c42\uff1a 3333333333333");
					App.getInstance().getLoadView().hide();
				}
			}
		} else {
			DebugLog.logDebug(logTag,
					"\u4e0d\u7b26\u5408\u8981\u6c42\uff1a photolist_dst.getArr_str_fileName() == null");
			App.getInstance().getLoadView().hide();
		}
	}

	/**
	 * Sorts by likeability and then by level, both descending, and then moves online friends ahead
	 * of offline ones. shellSort works in place, so the array passed in, GameData's partnerList,
	 * is reordered as well.
	 */
	private Partner[] sortFriends(Partner[] friends) {
		Partner[] empty = null;
		return friends != null ? sortOnlineFirst(shellSort(shellSort(friends, 1, 0), 1, 1)) : empty;
	}

	/**
	 * Shifts the later entries left over the match and returns a copy one shorter: removing B from
	 * [A, B, C] gives [A, C] and leaves the input as [A, C, C]. An absent id shows a message and
	 * returns the input. Fewer than two entries, a negative id or a null array give null, so
	 * removing the only friend leaves no list.
	 */
	private Partner[] removeFriendById(Partner[] friends, int id) {
		Partner[] result = null;
		if (friends != null && id >= 0 && friends.length > 1) {
			int index = -1;
			for (int i = 0; i < friends.length; i++) {
				if (friends[i].getId() == id) {
					index = i;
				}
			}
			if (index >= 0) {
				for (; index < friends.length - 1; index++) {
					friends[index] = friends[index + 1];
				}
				result = new Partner[friends.length - 1];
				System.arraycopy(friends, 0, result, 0, friends.length - 1);
				return result;
			}
			DialogUtil.showMessage("\u63d0\u793a", "\u4e0d\u5728\u597d\u53cb\u6570\u7ec4\u4e2d", null);
			return friends;
		}
		return result;
	}

	/**
	 * Returns a new array with friend at the end, or a one-element array when friends is null. A
	 * null friend gives null even when friends is not null.
	 */
	private Partner[] appendFriend(Partner[] friends, Partner friend) {
		Partner[] result = null;
		if (friend != null) {
			if (friends == null) {
				result = new Partner[] { friend };
			} else {
				result = new Partner[friends.length + 1];
				System.arraycopy(friends, 0, result, 0, friends.length);
				result[result.length - 1] = friend;
			}
		}
		return result;
	}

	/**
	 * Parses a JSON object into player records through GameData, using this screen's group id;
	 * malformed JSON is printed and gives null.
	 */
	Partner2[] parsePlayers(String json) {
		Partner2[] players = null;
		try {
			players = GameData.setTeamDataByJson(new JSONObject(json), getGroupId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return players;
	}

	// Appends a message, dropping the oldest once maxInfo entries are reached.
	String[] appendLimited(String[] messages, String message) {
		// With maxInfo 3, [a, b] plus c gives [a, b, c], and then adding d gives [b, c, d]. A null
		// message returns the input unchanged.
		if (message != null) {
			String[] result;
			if (messages == null) {
				result = new String[] { message };
			} else if (messages.length < maxInfo) {
				result = new String[messages.length + 1];
				System.arraycopy(messages, 0, result, 0, messages.length);
				result[messages.length] = message;
			} else {
				result = new String[maxInfo];
				System.arraycopy(messages, 1, result, 0, maxInfo - 1);
				result[maxInfo - 1] = message;
			}
			messages = result;
		}
		return messages;
	}

	/**
	 * Position of the ranking entry with this player index, or -1 when it is absent or no ranking
	 * is loaded.
	 */
	private int indexOfRankItem(int playerId) {
		int i;
		for (i = 0; flowerList != null && i < flowerList.getChildCount(); i++) {
			PlayerListItem item = (PlayerListItem) flowerList.getChildren().get(i);
			if (item != null && playerId == item.playerIndex) {
				return i;
			}
		}
		i = -1;
		return i;
	}

	/**
	 * Turns a pending state into an active one. State 1 loads the tabbed screen's images,
	 * statePhotoView loads the viewing images and asks for viewPlayerId's info, and
	 * statePhotoDetail loads the viewing images only. loadImages treats both viewing modes alike
	 * because it tests only for 1.
	 */
	private void enterState(byte state) {
		if (state == 1) {
			DebugLog.printInts(GameData.getInstance().blessedFriendIds,
					new StringBuilder(String.valueOf(logTag)).append("GameData.getInstance().idArr_FriendBlessing")
					.toString());
			loadImages(1);
		}
		if (state == statePhotoView) {
			loadImages((int) statePhotoView);
			instance.requestPlayerInfo(viewPlayerId);
		}
		if (state == statePhotoDetail) {
			loadImages((int) statePhotoDetail);
		}
		this.screenState = state;
	}

	/**
	 * Code 2206 with the receiving player's id and the chosen option's index as a byte. The local
	 * bookkeeping for a sent flower is in onFlowerSent.
	 */
	final void sendFlower(int playerId, int index) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2206);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeInt(playerId);
			out.writeByte(index);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u88ab\u9001\u9c9c\u82b1\u73a9\u5bb6\u7684id:")
					.append(playerId).append("\u4e0b\u6807\uff1a").append(index).toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(2206, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a Partner from the JSON array, appends it to partnerList and rebuilds the friend list
	 * without changing the selection. pendingAction picks the follow-up: marking the current
	 * friend in the ranking and updating its button, or setting the flag on selectedRankItem. A
	 * null argument does nothing, and bad JSON is printed before anything changes.
	 */
	void onFriendAdded(String json) {
		if (json != null && json != "") {
			try {
				JSONArray array = new JSONArray(json);
				Partner friend = new Partner(array);
				GameData.getInstance().partnerList = appendFriend(GameData.getInstance().partnerList, friend);
				if (pendingAction == ACTION_ADD_FRIEND) {
					releaseListImages(friendList, STATE_FRIEND);
					friendList = null;
					// friendList is nulled first because buildFriendList builds only when no list
					// exists.
					buildFriendList(false);
					markCurrentFriendInRank();
					selectedFriendItem.buttonWidget.setNormalBackground(btnNormalPatch);
				} else if (pendingAction == ACTION_REQUEST_FRIEND) {
					releaseListImages(friendList, STATE_FRIEND);
					friendList = null;
					buildFriendList(false);
					selectedRankItem.setFriend(true);
				}
				DialogUtil.showMessage("\u63d0\u793a", "\u5df2\u6210\u529f\u52a0\u4e3a\u597d\u53cb\uff01", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws background, tabs, the search result or the current list, the player panel, the action
	 * row, the name input and the search button, in that order. The action row sits at y + 405:
	 * whisper at x + 370, photo one button width plus 30 further, and delete the same step further
	 * for friends only. With a 120-wide button they land at x + 370, 520 and 670.
	 */
	private void drawFriendPart(GL10 gl) {
		if (bgMain != null) {
			bgMain.draw(gl, getX(), getY(), 20);
		}
		drawTabs(gl);
		if (subView == SUB_LIST && searchResultList != null && searchResultList.getChildren() != null) {
			searchResultList.draw(gl);
		} else if (statePart == STATE_FRIEND) {
			synchronized (flowerLock) {
				if (friendList != null) {
					friendList.draw(gl);
				} else {
					GlDrawer.getInstance(gl)
							.drawText5(gl, "\u60a8\u76ee\u524d\u6ca1\u6709\u597d\u53cb\uff01", 135, 225, textColor, outlineColor, 1, 3, textPaint);
				}
			}
		} else if (statePart == STATE_NEARBY) {
			if (nearbyList != null) {
				nearbyList.draw(gl);
			} else {
				GlDrawer.getInstance(gl).drawText5(gl, "\u9644\u8fd1\u6ca1\u6709\u73a9\u5bb6\uff01", 135, 225, textColor, outlineColor, 1, 3, textPaint);
			}
		}
		if (playerPhotoPanel != null) {
			playerPhotoPanel.draw(gl);
		}
		if (selectedFriendItem != null && playerPhotoPanel != null) {
			int buttonX = getX() + 370;
			int buttonY = getY() + 405;
			// Backgrounds are reset each frame before the offline check, because the same button
			// serves whichever player is selected.
			passwordButton.setFocusBackground(btnPressed);
			passwordButton.setNormalBackground(btnNormal);
			if (selectedFriendItem.isFriendMode && !((Partner) selectedFriendItem.player).isVisible()) {
				passwordButton.setFocusBackground(btnPressedPatch);
				passwordButton.setNormalBackground(btnNormalPatch);
			}
			passwordButton.setPosition(buttonX, buttonY);
			passwordButton.draw(gl);
			int photoX = buttonX + 30 + btnNormal.getWidth();
			// Shows the unavailable look when the panel has no thumbnail names; handle answers a
			// press with a message in that case.
			if (selectedFriendItem != null && playerPhotoPanel.getThumbNames() != null && playerPhotoPanel.getThumbNames().length >= 1) {
				photoButton.setFocusBackground(btnPressed);
				photoButton.setNormalBackground(btnNormal);
			} else {
				photoButton.setFocusBackground(btnPressedPatch);
				photoButton.setNormalBackground(btnNormalPatch);
			}
			photoButton.setPosition(photoX, buttonY);
			photoButton.draw(gl);
			if (selectedFriendItem.isFriendMode) {
				int deleteX = photoX + 30 + btnNormal.getWidth();
				deleteButton.setPosition(deleteX, buttonY);
				deleteButton.draw(gl);
			}
		}
		int inputY = getY() + 420;
		int inputX = getX() + 10;
		nameInput.setPosition(inputX, inputY);
		nameInput.draw(gl);
		int searchX = getX() + 190;
		searchButton.setPosition(searchX, inputY);
		searchButton.draw(gl);
		// The back button is drawn only while the search result is shown.
		if (subView == SUB_LIST) {
			int backY = getY() + 115;
			backButton.setPosition(searchX, backY);
			backButton.draw(gl);
		}
	}

	/**
	 * Builds the list only when none exists and friends are loaded, so callers null friendList
	 * first to force a rebuild. Items follow the order from sortFriends; with selectFirst the
	 * first item becomes selected and its panel is loaded.
	 */
	private void buildFriendList(boolean selectFirst) {
		if (friendList == null && GameData.getInstance().partnerList != null) {
			friendList = new ItemList(getContext());
			friendList.setPosition(10, 45);
			friendList.setSpacing(5);
			friendList.setSize(305, 370);
			friendList.setOrientation(0);
			Partner[] friends = sortFriends(GameData.getInstance().partnerList);
			for (int i = 0; i < friends.length; i++) {
				Partner friend = friends[i];
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("\u540d\u5b57===arr_friend[i].getName()===:").append(friends[i].getName())
						.append("\u597d\u611f\u5ea6==arr_friend[i].getLikeability()").append(friends[i].getExp()).toString());
				FriendWishButton item = new FriendWishButton(this, getContext(), friend, true, friend.getId());
				if (i == 0 && selectFirst) {
					selectedFriendItem = item;
					loadPlayerPanel(item.playerId);
				}
				friendList.addChild(item);
			}
			return;
		}
	}

	/**
	 * Stable partition: online friends first, then the others, each group in input order. [A off,
	 * B on, C off, D on] gives [B, D, A, C]. An empty input gives null because nothing is
	 * appended.
	 */
	private Partner[] sortOnlineFirst(Partner[] friends) {
		int i = 0;
		Partner[] result = null;
		if (friends != null) {
			for (int j = 0; j < friends.length; j++) {
				if (friends[j].isVisible()) {
					result = appendFriend(result, friends[j]);
				}
			}
			for (; i < friends.length; i++) {
				if (!friends[i].isVisible()) {
					result = appendFriend(result, friends[i]);
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Position in the own album of the first item whose file name equals selectedPhotoItem's file
	 * name, or -1; a null file name on the selection also gives -1.
	 */
	int indexOfSelectedPhoto(String name) {
		int i;
		for (i = 0; myPhotoList.photoList != null && i < myPhotoList.photoList.getChildCount(); i++) {
			PhotoItem item = (PhotoItem) myPhotoList.photoList.getChildren().get(i);
			if (selectedPhotoItem.fileName != null && selectedPhotoItem.fileName.equals(item.fileName)) {
				return i;
			}
		}
		i = -1;
		return i;
	}

	/**
	 * A friend's own record goes to the panel, and only for friends. Nearby players get a null
	 * friend.
	 */
	void loadPlayerPanel(int playerId) {
		Partner friend = selectedFriendItem != null && selectedFriendItem.isFriendMode
				? (Partner) selectedFriendItem.player : null;
		playerPhotoPanel = PlayerPhotoPanel.show(getContext(), playerId, friend, 325, 70);
	}

	/**
	 * Draws background, tabs, the selected entry's album or a message when none is loaded, the
	 * column header and the ranking list.
	 */
	private void drawFlowerPart(GL10 gl) {
		if (bgFlower != null) {
			bgFlower.draw(gl, getX(), getY(), 20);
		}
		drawTabs(gl);
		if (flowerPhotoList != null) {
			flowerPhotoList.draw(gl);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "\u6ca1\u6709\u9753\u7167\u54e6~", 615, 275, 3, textPaint);
		}
		int headerX = getX() + 10;
		int headerY = getY() + 70;
		// The header is drawn once into a 400x35 bitmap and cached in rankHeader. Each label
		// starts at its column centre minus half its length in units of one character width w, so
		// a two-character label from 33 - w to 33 + w is centred on 33. With w = 15 the four
		// labels start at 18, 73, 131 and 228.
		if (rankHeader == null) {
			Bitmap bitmap = Bitmap.createBitmap(400, 35, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			int charWidth = Tools.measureText(textPaint, "\u540d");
			// Baseline of fontHeight / 2 + 17 in the 35-pixel strip: a font height of 20 gives 27.
			int textY = fontHeight / 2 + 17;
			canvas.drawText("\u6392\u540d", 33 - charWidth, textY, textPaint);
			canvas.drawText("\u6635\u79f0", 88 - charWidth, textY, textPaint);
			canvas.drawText("\u672c\u5468\u9c9c\u82b1\u6570", 168 - charWidth * 5 / 2, textY, textPaint);
			canvas.drawText("\u603b\u9c9c\u82b1\u6570", 258 - charWidth * 2, textY, textPaint);
			rankHeader = GlDrawer.newTexture(bitmap);
		}
		rankHeader.draw(gl, headerX, headerY, 20);
		if (flowerList != null) {
			flowerList.draw(gl);
		}
	}

	/**
	 * The shared instance, or null before the first open and after releaseAll or closing a viewing
	 * state.
	 */
	public static SocialPhotoScreen getInstance() {
		return instance;
	}

	/**
	 * Code 340 with the id of the player whose album list is wanted.
	 */
	void requestPhotoList(int playerId) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(340);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeInt(playerId);
			String desc = new StringBuilder(String.valueOf(logTag))
					.append("\u83b7\u53d6\u73a9\u5bb6\u76f8\u518c\u5217\u8868,\u73a9\u5bb6\u7f16\u53f7:").append(playerId)
					.toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(340, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is ignored unless the flower tab is still active. Element 0 holds numeric ids: id
	 * 12345 becomes "12345.jpg" and thumbnail "12345s.jpg". Element 1, which is optional, holds
	 * descriptions matched by position, and "" is used where one is missing. Only the first
	 * thumbnail is requested. requestPending stays set while that download is pending and is
	 * cleared on the empty and JSON-error paths. selectedRankItem must be set.
	 */
	void onFlowerPhotoList(String json) {
		if (statePart == STATE_FLOWER) {
			if (flowerPhotoList != null) {
				// The old album is recycled under friendLock before its reference is dropped.
				synchronized (friendLock) {
					flowerPhotoList.recycle();
					flowerPhotoList = null;
				}
			}
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("\u83b7\u5f97\u76f8\u518c\u7684\u5217\u8868\uff0c\u5e76\u5904\u7406\u7684\u5230\u7b2c\u4e00\u5f20\u56fe\u7247\u83b7\u5f97\u76f8\u518c\u7684\u5217\u8868\uff0c\u5e76\u5904\u7406\u7684\u5230\u7b2c\u4e00\u5f20\u56fe\u7247\u83b7\u5f97\u76f8\u518c\u7684\u5217\u8868\uff0c\u5e76\u5904\u7406\u7684\u5230\u7b2c\u4e00\u5f20\u56fe\u7247")
					.toString());
			// Page list placed at 465, 127 with the configured photo size; the own album uses the
			// same size at 250, 127.
			ItemList list = new ItemList(getContext());
			list.setPosition(465, 127);
			list.setSpacing(20);
			list.setSize(photoWidth, photoHeight);
			list.setOrientation(1);
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("act == NetListener.ACT_PLAYER_GET_PHOTOLISTact == NetListener.ACT_PLAYER_GET_PHOTOLISTact == NetListener.ACT_PLAYER_GET_PHOTOLIST")
					.toString());
			try {
				String[] fileNames = null;
				String[] thumbNames = null;
				JSONArray array = new JSONArray(json);
				JSONArray ids = array.optJSONArray(0);
				if (ids != null && ids.length() >= 1) {
					if (ids != null) {
						fileNames = new String[ids.length()];
						thumbNames = new String[ids.length()];
					}
					for (int i = 0; ids != null && i < ids.length(); i++) {
						String fileName = new StringBuilder(String.valueOf(ids.getLong(i))).append(".jpg").toString();
						thumbNames[i] = new StringBuilder(String.valueOf(ids.getLong(i))).append("s").append(".jpg")
								.toString();
						fileNames[i] = fileName;
					}
					String[] descriptions = null;
					JSONArray descArray = array.optJSONArray(1);
					if (descArray != null) {
						descriptions = new String[descArray.length()];
						for (int i = 0; i < descriptions.length; i++) {
							descriptions[i] = descArray.getString(i);
						}
					}
					for (int i = 0; i < fileNames.length; i++) {
						list.addChild(descriptions != null && i < descriptions.length ? new PhotoItem(this, getContext(), null, descriptions[i], fileNames[i], false, false)
								: new PhotoItem(this, getContext(), null, "", fileNames[i], false, false));
					}
					// Album type 1 is passed for a ranking entry's album; the own album passes 2
					// and another player's album 3.
					flowerPhotoList = new PhotoAlbumView(this, getContext(), selectedRankItem.getPlayerIndex(), list, fileNames, thumbNames, 1);
					if (fileNames.length >= 1) {
						if (flowerPhotoList != null && flowerPhotoList.getThumbNames() != null && flowerPhotoList.getThumbNames().length > 0) {
							String thumbName = flowerPhotoList.getThumbNames()[0];
							if (thumbName != null && !thumbName.equals("")) {
								String name = thumbName.substring(0, thumbName.lastIndexOf("."));
								sendGetPhoto(flowerPhotoList.getPlayerId(), name, 1);
								return;
							}
						}
						return;
					}
					requestPending = false;
					return;
				}
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("\u8be5\u73a9\u5bb6\u6ca1\u6709\u56fe\u7247!\u8be5\u73a9\u5bb6\u6ca1\u6709\u56fe\u7247!\u8be5\u73a9\u5bb6\u6ca1\u6709\u56fe\u7247!\u8be5\u73a9\u5bb6\u6ca1\u6709\u56fe\u7247!\u8be5\u73a9\u5bb6\u6ca1\u6709\u56fe\u7247!\u8be5\u73a9\u5bb6\u6ca1\u6709\u56fe\u7247!")
						.toString());
				requestPending = false;
			} catch (JSONException e) {
				requestPending = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the own album tab. In edit mode, three tool images sit in a row 15 pixels apart below
	 * the info panel at x + 575, save and give-up are stacked beneath them, and the description
	 * shows the typed text or else the stored one. Otherwise a loaded empty slot gets take-photo
	 * and album buttons centred under the panel, and any other page gets share, modify and delete
	 * stacked at x + 620.
	 */
	private void drawMyPhotoPart(GL10 gl) {
		if (bgFriend != null) {
			bgFriend.draw(gl, getX(), getY(), 20);
		}
		drawTabs(gl);
		int panelX = getX() + 575;
		int panelY = getY() + 90;
		bgSub.draw(gl, panelX, panelY, 20);
		if (editMode == editOn) {
			int toolX = panelX - 5;
			int toolY = bgSub.getHeight() + panelY + 15;
			selectModeOneView.anchorAt(toolX, toolY);
			selectModeOneView.draw(gl);
			int secondX = toolX + tabBtn1.getWidth() + 15;
			selectModeTwoView.anchorAt(secondX, toolY);
			selectModeTwoView.draw(gl);
			int thirdX = secondX + tabBtn2.getWidth() + 15;
			sendFlowerView.anchorAt(thirdX, toolY);
			sendFlowerView.draw(gl);
			int saveX = getX() + 620;
			int saveY = toolY + tabBtn1.getHeight() + 15;
			saveButton.setPosition(saveX, saveY);
			saveButton.draw(gl);
			int giveUpX = getX() + 620;
			int giveUpY = saveY + btnNormal.getHeight() + 15;
			giveUpButton.setPosition(giveUpX, giveUpY);
			giveUpButton.draw(gl);
			if (myPhotoList != null) {
				myPhotoList.drawTitle(gl);
			}
			photoDescInput.setPosition(getX() + 575, getY() + 90);
			String description = "";
			// The stored description is used only when it is not empty; typed text checked next
			// replaces it.
			if (selectedPhotoItem.getPhotoInfo() != "" && selectedPhotoItem.getPhotoInfo() != null) {
				description = selectedPhotoItem.getPhotoInfo();
			} else {
				photoDescInput.setHint("\u70b9\u51fb\u6dfb\u52a0\u7167\u7247\u63cf\u8ff0");
			}
			if (!photoDescInput.getText().equals("") && photoDescInput.getText() != null) {
				description = photoDescInput.getText();
			}
			CommonUtils.drawGlTextLines(gl, description, 595, 105, null, 10, 140, -1, textPaint);
			photoDescInput.draw(gl);
			if (selectedPhotoItem != null) {
				selectedPhotoItem.draw(gl);
			}
		} else if (myPhotoList != null) {
			int index = myPhotoList.pageIndex;
			if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getChildren() != null && index < myPhotoList.photoList.getChildCount() && myPhotoList.photoList.getChildren().get(index) != null
					&& ((PhotoItem) myPhotoList.photoList.getChildren().get(index)).loadSucceeded && ((PhotoItem) myPhotoList.photoList.getChildren().get(index)).noPhotoUploaded) {
				// Centred under the panel: a 200-wide panel and a 100-wide button give panelX +
				// 50.
				int buttonX = (bgSub.getWidth() - btnSmallNormal.getWidth()) / 2 + panelX;
				int takeY = bgSub.getHeight() + panelY + 20;
				takePhotoButton.setPosition(buttonX, takeY);
				takePhotoButton.draw(gl);
				int albumY = takeY + btnNormal.getHeight() + 10;
				albumButton.setPosition(buttonX, albumY);
				albumButton.draw(gl);
				if (myPhotoList != null) {
					myPhotoList.draw(gl);
				}
			} else {
				int buttonX = getX() + 620;
				int shareY = bgSub.getHeight() + panelY + 25;
				// An uploaded photo whose picture failed to load gets the patch images on share and modify. onAction
				// refuses both actions for such a photo.
				if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getChildren() != null && index < myPhotoList.photoList.getChildCount() && myPhotoList.photoList.getChildren().get(index) != null
						&& !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).noPhotoUploaded && !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).loadSucceeded) {
					sharePhotoButton.setFocusBackground(btnPressedPatch);
					sharePhotoButton.setNormalBackground(btnNormalPatch);
				} else {
					sharePhotoButton.setFocusBackground(btnPressed);
					sharePhotoButton.setNormalBackground(btnNormal);
				}
				sharePhotoButton.setPosition(buttonX, shareY);
				sharePhotoButton.draw(gl);
				int modifyY = btnNormal.getHeight() + shareY + 10;
				if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getChildren() != null && index < myPhotoList.photoList.getChildCount() && myPhotoList.photoList.getChildren().get(index) != null
						&& !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).noPhotoUploaded && !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).loadSucceeded) {
					modifyButton.setFocusBackground(btnPressedPatch);
					modifyButton.setNormalBackground(btnNormalPatch);
				} else {
					modifyButton.setFocusBackground(btnPressed);
					modifyButton.setNormalBackground(btnNormal);
				}
				modifyButton.setPosition(buttonX, modifyY);
				modifyButton.draw(gl);
				int deleteY = btnNormal.getHeight() + modifyY + 10;
				deletePhotoButton.setPosition(buttonX, deleteY);
				deletePhotoButton.draw(gl);
				if (myPhotoList != null) {
					myPhotoList.draw(gl);
				}
			}
		}
	}

	/**
	 * Texture group of this screen. Controls use the value, and backgrounds and downloaded
	 * thumbnails use its negation; recycle and releaseAll clear both groups.
	 */
	public static int getGroupId() {
		return 1043;
	}

	/**
	 * Code 345 with the album index, as a byte, of the photo to delete.
	 */
	void sendDeletePhoto(int index) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(345);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(index);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u5220\u9664\u56fe\u7247,\u4e0b\u6807:").append(index)
					.toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(345, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 2205 with the searched name; doSearch sends it only when no loaded friend or nearby
	 * player has that name.
	 */
	private void sendSearchPlayer(String name) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2205);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeUTF(name);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u641c\u7d22\u73a9\u5bb6\u7684\u540d\u5b57:")
					.append(name).toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(2205, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays the tabs out left to right from x 10, each step the width of itemBg plus 5: a 150-wide
	 * image gives 10, 165, 320 and 475. A tab uses itemBgSelected when its position equals
	 * statePart or it is tabExtra. The friend tab label shows the online count and the total from
	 * partnerList.
	 */
	private void drawTabs(GL10 gl) {
		for (int i = 0; tabButtons != null && i < tabButtons.length; i++) {
			int tabX = (itemBg.getWidth() + 5) * i + 10;
			if (statePart != i && tabExtra != tabButtons[i]) {
				tabButtons[i].setImage(itemBg);
			} else {
				tabButtons[i].setImage(itemBgSelected);
			}
			int textX = tabX + itemBg.getWidth() / 2;
			int textY = 10 + itemBg.getHeight() / 2;
			String label = "";
			if (tabButtons[i] == tabFriend) {
				label = GameData.getInstance().partnerList != null
						? "\u597d\u53cb " + (int) countOnlineFriends() + "/" + GameData.getInstance().partnerList.length : "\u597d\u53cb 0/0";
			} else if (tabButtons[i] == tabNearby) {
				label = "\u9644\u8fd1\u73a9\u5bb6";
			} else if (tabButtons[i] == tabMyPhoto) {
				label = "\u6211\u7684\u76f8\u518c";
			} else if (tabButtons[i] == tabFlower) {
				label = "\u9c9c\u82b1\u699c";
			}
			tabButtons[i].setPosition(tabX, 10);
			tabButtons[i].draw(gl);
			GlDrawer.getInstance(gl).drawText5(gl, label, textX, textY, 3, textPaint);
		}
	}

	/**
	 * Friend list capacity, taken from VIP privilege 2; isFriendListFull compares against the same
	 * value.
	 */
	public static int getMaxFriendCount() {
		return VipPayView.getVipPrivilege(2);
	}

	/**
	 * Code 325 with the player id; negative ids send nothing. Any exception while building the
	 * payload is printed.
	 */
	private void requestPlayerInfo(int playerId) {
		if (playerId >= 0) {
			try {
				requestPending = true;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(stream);
				out.writeShort(325);
				out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				out.writeInt(playerId);
				DebugLog.logInfo("\u597d\u53cb\u4fe1\u606f",
						"\u53d1\u9001\u8bf7\u6c42\u7f16\u53f7 act = 325,\u73a9\u5bb6ID  = " + playerId);
				NetManager.send(325, stream.toByteArray(), new NetResponseHandler3(this),
						"\u53d1\u9001\u8bf7\u6c42\u7f16\u53f7 act = 325,\u73a9\u5bb6ID  = " + playerId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Frame and close button are centred on the screen. A 700-wide frame on an 800-wide screen
	 * starts at x 50. The flower-sending controls appear once the current photo has loaded.
	 */
	private void drawOtherPhoto(GL10 gl) {
		int i = 0;
		if (otherPhotoList == null) {
			GlDrawer.getInstance(gl)
					.drawText5(gl, "\u8054\u7f51\u4e2d\u8bf7\u7a0d\u7b49\u3002\u3002\u3002\u3002\u3002\u3002",
					GlDrawer.getScreenWidth() / 2, GlDrawer.getScreenHeight() / 2, 3, textPaint);
		} else {
			if ((screenState == statePhotoView || screenState == this.statePhotoDetail) && listBg != null) {
				listBg.draw(gl, getX(), getY(), 20);
			}
			int index = otherPhotoList.pageIndex;
			// The item on the current page decides below whether the flower controls appear.
			PhotoItem item = (PhotoItem) otherPhotoList.photoList.getChildren().get(index);
			int frameX;
			int frameY;
			if (bgFrame != null) {
				frameX = (GlDrawer.getScreenWidth() - bgFrame.getWidth()) / 2;
				frameY = (GlDrawer.getScreenHeight() - bgFrame.getHeight()) / 2;
				bgFrame.draw(gl, frameX, frameY, 20);
			} else {
				frameY = 0;
				frameX = 0;
			}
			if (bgFrame != null) {
				// Close button in the frame's top-right corner: the frame's right edge minus the
				// close image width.
				int closeX = bgFrame.getWidth() + frameX - closePressImage.getWidth();
				closeBtn.setPosition(closeX, frameY);
				closeBtn.draw(gl);
			}
			int titleY = frameY + 75;
			// Title drawn with anchor 24 at 33 pixels inside the frame's right edge; without a
			// frame it goes to x 0.
			int titleX = bgFrame != null ? bgFrame.getWidth() + frameX - 33 : i;
			bgTitle.draw(gl, titleX, titleY, 24);
			if (otherPhotoList != null) {
				otherPhotoList.draw(gl);
			}
			if (otherPhotoList != null && otherPhotoList.photoList != null && item.loadSucceeded) {
				flowerCountList.setPosition(frameX + 350, frameY + 195);
				flowerCountList.draw(gl);
				int textX = frameX + 372;
				int textY = frameY + 310;
				// textPaint is shared with other drawing, so its colour is changed for these two
				// lines and set back to -1 after them.
				textPaint.setColor(-1390541);
				if (selectedFlowerOption != null) {
					String reward = "\u83b7\u5f97\u5956\u52b1\uff1a" + selectedFlowerOption.getReputation() + "\u70b9\u58f0\u671b";
					GlDrawer.getInstance(gl).drawText5(gl, reward, textX, textY, 20, textPaint);
					// Hint choice: bunch type 2 without VIP privilege 3 comes first, then whether
					// a flower was already sent today, else the remaining-chance text.
					String hint = selectedFlowerOption.bunchType == 2 && VipPayView.getVipPrivilege(3) == 0 ? "\u9700\u8981\u5f00\u901avip\uff01"
							: GameData.getInstance().flowerSentToday
							? "\u60a8\u4eca\u5929\u7684\u9001\u82b1\u6b21\u6570\u5df2\u7528\u5b8c\u4e86\uff01"
							: "\u60a8\u4eca\u5929\u8fd8\u53ef\u4ee5\u9001\u4e00\u6b21\uff01";
					// The hint sits one font height plus 10 below the reward line.
					int hintY = fontHeight + textY + 10;
					GlDrawer.getInstance(gl).drawText5(gl, hint, textX, hintY, 20, textPaint);
				}
				textPaint.setColor(-1);
				frameY += 285;
				addFriendButton.setPosition(frameX + 575, frameY);
				addFriendButton.draw(gl);
			}
		}
	}

	/**
	 * Code 346 with the own album index, as a byte, of the photo to share; handle shows the cost
	 * confirmation first.
	 */
	void sendSharePhoto(int index) {
		try {
			requestPending = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(346);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(index);
			String desc = new StringBuilder(String.valueOf(logTag)).append("\u73a9\u5bb6\u6652\u7167\u7247\u7684\u7f16\u53f7:")
					.append(index).toString();
			DebugLog.logInfo("\u8054\u7f51", desc);
			NetManager.send(346, stream.toByteArray(), new NetResponseHandler3(this), desc, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True once partnerList holds at least the VIP friend capacity; false when there is no list.
	 */
	public static boolean isFriendListFull() {
		return GameData.getInstance().partnerList != null && GameData.getInstance().partnerList.length >= VipPayView.getVipPrivilege(2);
	}

	/**
	 * Reads /data/friend.txt: tab-separated tables between conf: and end and between floweraward:
	 * and end, plus key values between confinfor: and end. When the text is missing, confTable is
	 * null and every key is read from an empty string.
	 */
	public static void loadConfig() {
		String text = Tools.readTextResource("/data/friend.txt");
		String[][] emptyConf = null;
		confTable = text != null ? Tools.parseStringTable(text, "conf:", "end", null, "\t") : emptyConf;
		String[][] emptyAward = null;
		flowerAwardTable = CommonUtils.toIntMatrix(text != null ? Tools.parseStringTable(text, "floweraward:", "end", null, "\t") : emptyAward);
		String info = "";
		if (text != null) {
			info = Tools.substringBetween(text, "confinfor:", "end");
		}
		photoHeight = Tools.getIntValue(info, "height");
		photoWidth = Tools.getIntValue(info, "width");
		maxInfo = Tools.getIntValue(info, "maxinfor");
		maxPhotoNum = Tools.getIntValue(info, "numphotomax");
		showCost = Tools.getIntValue(info, "showcost");
		likeabilityGain = Tools.getIntValue(info, "likeability");
		reputationGain = Tools.getIntValue(info, "reputation");
		blessedMoney = Tools.getIntValue(info, "blessedmoney");
		minPhotoSize = Tools.getIntValue(info, "photomin");
	}

	/**
	 * Full teardown: clears and releases both texture groups, recycles the own album and the
	 * screen, resets the config and the player panel, and drops the shared instance, so the next
	 * open starts from a new object.
	 */
	public static void releaseAll() {
		App.getInstance().getGameView().clearGroup(getGroupId());
		App.getInstance().getGameView().clearGroup(-getGroupId());
		App.getInstance().getGameView().releaseTextures(getGroupId());
		App.getInstance().getGameView().releaseTextures(-getGroupId());
		if (instance != null) {
			if (instance.myPhotoList != null) {
				instance.myPhotoList.recycle();
				instance.myPhotoList = null;
			}
			instance.recycle();
		}
		resetConfig();
		PlayerPhotoPanel.release();
		instance = null;
	}

	/**
	 * Called on each frame of the tabbed and viewing states; repeated calls build nothing new
	 * because everything in initViews is guarded by a null check.
	 */
	private void prepare() {
		initViews();
	}

	private void initViews() {
		if (textPaint == null) {
			textPaint = Tools.createDefaultPaint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(15.0F);
			textPaint.setFakeBoldText(true);
			textPaint.setColor(-1);
			fontHeight = Tools.getFontHeight(textPaint);
		}
		// The viewing states need only the overlay controls; every other state builds the tab
		// widgets.
		if (screenState != statePhotoView && screenState != statePhotoDetail) {
			if (statePart == STATE_FRIEND) {
				buildFriendList(true);
			} else if (statePart == STATE_NEARBY && this.nearbyList == null && GameData.getInstance().otherPlayers != null) {
				this.nearbyList = new ItemList(getContext());
				this.nearbyList.setPosition(10, 45);
				this.nearbyList.setSpacing(5);
				this.nearbyList.setSize(305, 370);
				this.nearbyList.setOrientation(0);
				for (int i = 0; i < GameData.getInstance().otherPlayers.length; i++) {
					Partner2 player = GameData.getInstance().otherPlayers[i];
					FriendWishButton item = new FriendWishButton(this, getContext(), player, false, player.getId());
					if (i == 0) {
						selectedFriendItem = item;
						loadPlayerPanel(item.playerId);
					}
					this.nearbyList.addChild(item);
				}
			}
			if (statePart == STATE_MYPHOTO && myPhotoList == null) {
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("new \u65b0\u7684 photoList_myPhoto").toString());
				ItemList list = new ItemList(getContext());
				list.setPosition(250, 127);
				list.setSpacing(20);
				list.setSize(photoWidth, photoHeight);
				list.setOrientation(1);
				String[] photoNames = GameData.getInstance().photoNames;
				String[] photoInfo = GameData.getInstance().photoThumbs;
				String[] photoDescriptions = GameData.getInstance().photoDescs;
				DebugLog.printStrings(photoDescriptions,
						new StringBuilder(String.valueOf(logTag))
						.append("\u5df2\u7ecf\u4e0a\u4f20\u7684\u76f8\u7247\u7684\u63cf\u8ff0\u6570\u7ec4arr_str")
						.toString());
				if (photoNames != null) {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("000000000000000000000000arr_str_photoName.length\uff1a").append(photoNames.length)
							.toString());
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("9999999999999999999999999999num_photo_max:").append(maxPhotoNum).toString());
					// One slot per uploaded photo plus one empty slot, capped at maxPhotoNum: 2
					// photos with a cap of 4 give 3 slots, and 4 photos give 4 slots with no empty
					// one. A null photo array gives a single empty slot whatever the cap.
					for (int i = 0; i < photoNames.length + 1 && i < maxPhotoNum; i++) {
						DebugLog.print(new StringBuilder(String.valueOf(logTag))
								.append("==arr_str_photoName.length + 1").append(photoNames.length).append(1)
								.append("==num_photo_max:").append(maxPhotoNum).toString());
						PhotoItem item;
						if (photoNames != null && i < photoNames.length) {
							if (photoDescriptions != null && i < photoDescriptions.length) {
								item = new PhotoItem(this, getContext(), null, photoDescriptions[i], photoNames[i], false, false);
								DebugLog.print(new StringBuilder(String.valueOf(logTag))
										.append("photolist\u2014\u2014myphoto\u4e2dphotoiem\u4e2d\u7684\u6587\u4ef6\u540d\u5b57 arr_str_photoName[")
										.append(i).append("]\uff1a").append(photoNames[i]).toString());
							} else {
								item = new PhotoItem(this, getContext(), null, "", photoNames[i], false, false);
							}
						} else {
							// The empty slot gets blank names and the true flag, unlike the slots
							// of uploaded photos.
							item = new PhotoItem(this, getContext(), null, "", "", true, false);
						}
						list.addChild(item);
						DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("\u52a0 i\uff1a")
								.append(i).toString());
					}
				} else {
					list.addChild(new PhotoItem(this, getContext(), null, "", "", true, false));
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0\u52a0 ")
							.toString());
				}
				myPhotoList = new PhotoAlbumView(this, getContext(), GameData.getInstance().roles[GameData.roleIndex].getId(), list, GameData.getInstance().totalFlower,
						GameData.getInstance().roles[GameData.roleIndex].name, photoNames, 2);
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("111111111111111111\u6211\u7684\u76f8\u518c\u7684item\u6570\u76ee:").append(myPhotoList.photoList.getChildCount())
						.toString());
				for (int i = 0; i < myPhotoList.photoList.getChildCount(); i++) {
					PhotoItem item = (PhotoItem) myPhotoList.photoList.getChildren().get(i);
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("\u52a0\u5165\u5404\u4e2aitem\u7684\u6587\u4ef6\u540d\u5b57\uff1a").append("==i:")
							.append(i).append("==").append(item.getFileName()).toString());
				}
				// Flower records are requested and the first thumbnail loaded only once the album
				// exists.
				requestFlowerRecords();
				myPhotoList.setInfos(photoInfo);
				loadThumb(myPhotoList.getPlayerId(), thumbDir, 0, myPhotoList);
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("22222222222222\u6211\u7684\u76f8\u518c\u7684item\u6570\u76ee:").append(myPhotoList.photoList.getChildCount())
						.toString());
			}
			if (tabFriend == null) {
				initFlowerViews();
				tabFriend = CommonUtils.createImage(getContext(), tabFriend, itemBg);
				tabFriend.setTouchListener(new FriendTabTouchListener(this));
				tabNearby = CommonUtils.createImage(getContext(), tabNearby, itemBg);
				tabNearby.setTouchListener(new NearbyTabTouchListener(this));
				tabMyPhoto = CommonUtils.createImage(getContext(), tabMyPhoto, itemBg);
				tabMyPhoto.setTouchListener(new MyPhotoTabTouchListener(this));
				tabFlower = CommonUtils.createImage(getContext(), tabFlower, itemBg);
				tabFlower.setTouchListener(new FlowerTabTouchListener(this));
				// In scene state 50 the own album tab is left out of tabButtons.
				if (CityScene.getInstance().state != 50) {
					tabButtons = new HelpButton[] { tabFriend, tabNearby, tabMyPhoto, tabFlower };
				} else {
					tabButtons = new HelpButton[] { tabFriend, tabNearby, tabFlower };
				}
				selectModeOneView = new DraggableView(this, getContext());
				selectModeOneView.setImage(tabBtn1);
				selectModeOneView.setTouchListener(new SelectModeOneTouchListener(this));
				selectModeTwoView = new DraggableView(this, getContext());
				selectModeTwoView.setImage(tabBtn2);
				selectModeTwoView.setTouchListener(new SelectModeTwoTouchListener(this));
				sendFlowerView = new DraggableView(this, getContext());
				sendFlowerView.setImage(tabBtn3);
				sendFlowerView.setClickListener(this);
			}
			if (nameInput == null) {
				DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("gledittext_search == null")
						.toString());
				nameInput = new GLEditText(getContext());
				nameInput.setHint("\u8f93\u5165\u6635\u79f0");
				nameInput.setHorizontalPadding(15);
				nameInput.setVerticalPadding(15);
				nameInput.setSize(170, 45);
				nameInput.setMaxLength(10);
			}
			if (photoDescInput == null) {
				photoDescInput = new GLEditText(getContext());
				photoDescInput.setHorizontalPadding(20);
				photoDescInput.setVerticalPadding(20);
				photoDescInput.setSize(180, 175);
				photoDescInput.setMaxLength(55);
			}
			// All these buttons are created together, keyed on closeButton; clearFields nulls
			// them, so a reopened screen gets a fresh set with the current textures.
			if (closeButton == null) {
				takePhotoButton = new Button2(getContext());
				takePhotoButton.setFocusBackground(btnSmallPressed);
				takePhotoButton.setNormalBackground(btnSmallNormal);
				takePhotoButton.setText("\u62cd\u7167");
				takePhotoButton.setClickListener(this);
				albumButton = new Button2(getContext());
				albumButton.setFocusBackground(btnSmallPressed);
				albumButton.setNormalBackground(btnSmallNormal);
				albumButton.setText("\u624b\u673a\u76ee\u5f55");
				albumButton.setClickListener(this);
				sharePhotoButton = new Button2(getContext());
				sharePhotoButton.setText("\u6652\u7167\u7247");
				sharePhotoButton.setClickListener(this);
				modifyButton = new Button2(getContext());
				modifyButton.setText("\u4fee\u6539");
				modifyButton.setClickListener(this);
				deletePhotoButton = new Button2(getContext());
				deletePhotoButton.setFocusBackground(btnRedPressed);
				deletePhotoButton.setNormalBackground(btnRedNormal);
				deletePhotoButton.setText("\u5220\u9664");
				deletePhotoButton.setClickListener(this);
				saveButton = new Button2(getContext());
				saveButton.setFocusBackground(btnPressed);
				saveButton.setNormalBackground(btnNormal);
				saveButton.setText("\u4fdd\u5b58");
				saveButton.setClickListener(this);
				giveUpButton = new Button2(getContext());
				giveUpButton.setFocusBackground(btnRedPressed);
				giveUpButton.setNormalBackground(btnRedNormal);
				giveUpButton.setText("\u653e\u5f03");
				giveUpButton.setClickListener(this);
				closeButton = new Button2(getContext());
				closeButton.setFocusBackground(returnPressImage);
				closeButton.setNormalBackground(returnImage);
				closeButton.setClickListener(this);
				deleteButton = new Button2(getContext());
				deleteButton.setFocusBackground(btnRedPressed);
				deleteButton.setNormalBackground(btnRedNormal);
				deleteButton.setText("\u5220\u9664");
				deleteButton.setClickListener(this);
				passwordButton = new Button2(getContext());
				passwordButton.setText("\u5bc6\u8bed");
				passwordButton.setClickListener(this);
				photoButton = new Button2(getContext());
				photoButton.setText("\u7167\u7247");
				photoButton.setClickListener(this);
				searchButton = new Button2(getContext());
				searchButton.setFocusBackground(btnPressed);
				searchButton.setNormalBackground(btnNormal);
				searchButton.setText("\u641c\u7d22");
				searchButton.setClickListener(this);
				backButton = new Button2(getContext());
				backButton.setFocusBackground(btnPressed);
				backButton.setNormalBackground(btnNormal);
				backButton.setText("\u8fd4\u56de");
				backButton.setClickListener(this);
				helpButton = CommonUtils.createImage(getContext(), helpButton, helpPressIcon);
				helpButton.setHighlighted(true);
				helpButton.setTouchListener(new ServerSendTouchListener(this));
			}
		} else {
			initFlowerViews();
		}
	}

	/**
	 * Builds the overlay's close button, add-friend image and flower options once, keyed on
	 * addFriendButton. Each confTable row gives one option: column 2 holds two comma-separated
	 * ints, columns 1 and 3 one int each, and the row index is kept; a column 2 of 3,50 passes 3
	 * and 50. The first row becomes the preselected option.
	 */
	private void initFlowerViews() {
		if (addFriendButton == null) {
			closeBtn = new Button2(getContext());
			closeBtn.setFocusBackground(closePressImage);
			closeBtn.setNormalBackground(closeImage);
			closeBtn.setClickListener(this);
			addFriendButton = CommonUtils.createImage(getContext(), addFriendButton, iconAddFriend);
			addFriendButton.setTouchListener(new SendFlowerTouchListener(this));
			flowerCountList = new ItemList(getContext());
			flowerCountList.setSpacing(5);
			flowerCountList.setSize(305, 370);
			flowerCountList.setHorizontalPadding(20);
			flowerCountList.setVerticalPadding(13);
			flowerCountList.setOrientation(0);
			for (int i = 0; confTable != null && i < confTable.length; i++) {
				int[] values = Tools.splitToInts(confTable[i][2], ",");
				int firstValue = values[0];
				int reward = CommonUtils.parseInt(confTable[i][1]);
				int secondValue = values[1];
				int type = CommonUtils.parseInt(confTable[i][3]);
				FlowerOption option = new FlowerOption(this, getContext(), firstValue, reward, secondValue, type, i);
				if (i == 0) {
					selectedFlowerOption = option;
				}
				flowerCountList.addChild(option);
			}
		}
	}

	/**
	 * Local bookkeeping for a sent flower. It adds the option's reputation under act 2206, raises
	 * the panel total and the album count by the option's flower count, and releases the album's
	 * cached title texture. It marks today's flower as sent and takes the cost from gold ingots
	 * for cost type 2, otherwise from money. otherPhotoList and selectedFlowerOption must be set.
	 */
	final void onFlowerSent() {
		GameData.getInstance().addReputation(2206, 1, selectedFlowerOption.getReputation());
		if (playerPhotoPanel != null) {
			int count = playerPhotoPanel.getTotalFlowers() + selectedFlowerOption.flowerCount;
			playerPhotoPanel.setTotalFlowers(count);
		}
		PhotoAlbumView album = this.otherPhotoList;
		album.albumCount = album.albumCount + selectedFlowerOption.flowerCount;
		App.getInstance().getGameView().releaseTexture(this.otherPhotoList.titleTexture);
		this.otherPhotoList.titleTexture = null;
		GameData.getInstance().flowerSentToday = true;
		if (selectedFlowerOption.costType == 2) {
			GameData.getInstance().addGoldIngot(2206, 1, -selectedFlowerOption.cost);
		} else {
			GameData.getInstance().addMoney(2206, 1, -selectedFlowerOption.cost);
		}
		refreshFlowerRank();
	}

	/**
	 * Asks for the ranking again only when the album's owner is already on the loaded ranking;
	 * otherwise nothing is sent.
	 */
	private void refreshFlowerRank() {
		if (flowerList != null) {
			for (int i = 0; flowerList != null && i < flowerList.getChildCount(); i++) {
				PlayerListItem item = (PlayerListItem) flowerList.getChildren().get(i);
				if (otherPhotoList.getPlayerId() == item.playerIndex) {
					requestFlowerRank();
					return;
				}
			}
			return;
		}
	}

	/**
	 * Builds an album from playerPhotoPanel's thumbnail names, with descriptions matched by
	 * position or left blank, and replaces otherPhotoList, recycling the old one. It then loads
	 * the first thumbnail from otherThumbDir and sets the page dots to 0. The panel must hold at
	 * least one player record, and showingOtherPhotos makes the tabbed state draw the overlay.
	 */
	private void showOtherPhotos() {
		ItemList list = new ItemList(getContext());
		list.setSpacing(20);
		list.setSize(photoWidth, photoHeight);
		list.setOrientation(1);
		for (int i = 0; list != null && playerPhotoPanel.getThumbNames() != null && i < playerPhotoPanel.getThumbNames().length; i++) {
			list.addChild(playerPhotoPanel.getDescriptions() != null && i < playerPhotoPanel.getDescriptions().length ? new PhotoItem(this, getContext(), null, playerPhotoPanel.getDescriptions()[i], playerPhotoPanel.getThumbNames()[i], false, false)
					: new PhotoItem(this, getContext(), null, "", playerPhotoPanel.getThumbNames()[i], false, false));
		}
		PhotoAlbumView album = new PhotoAlbumView(this, getContext(), playerPhotoPanel.playerId, list, playerPhotoPanel.getTotalFlowers(), playerPhotoPanel.getPlayers()[0].name, null, 3);
		album.setInfos(playerPhotoPanel.getThumbNames());
		album.setNames(playerPhotoPanel.getPhotoFileNames());
		if (otherPhotoList != null) {
			otherPhotoList.recycle();
			otherPhotoList = null;
		}
		otherPhotoList = album;
		if (otherPhotoList != null && playerPhotoPanel.getThumbNames() != null) {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("==photoList_otherPhoto.getId()photoList_otherPhoto.getId()photoList_otherPhoto.getId():")
					.append(otherPhotoList.getPlayerId()).toString());
			loadThumb(otherPhotoList.getPlayerId(), otherThumbDir, 0, otherPhotoList);
		}
		otherPhotoList.updatePageDots(0);
		showingOtherPhotos = true;
	}

	/**
	 * Decodes the image behind uri and shrinks it to maxSize through Tools.shrinkBitmapRgb; the
	 * stream is closed in finally even when decoding fails. camera.jpg in the camera photo
	 * directory is marked for deletion when the VM exits. A failure or an undecodable image
	 * returns null.
	 */
	public Bitmap scalePhoto(Uri uri, int maxSize) {
		Bitmap bitmap = null;
		DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("scalePhoto(Uri uri)scalePhoto(Uri uri)")
				.toString());
		ContentResolver contentResolver = App.getInstance().getContentResolver();
		try {
			System.gc();
			InputStream input = contentResolver.openInputStream(Uri.parse(uri.toString()));
			Bitmap decoded;
			try {
				decoded = BitmapFactory.decodeStream(input);
			} finally {
				if (input != null) {
					input.close();
				}
			}
			if (decoded == null) {
				DebugLog.logDebug(logTag,
						"scalePhoto(Uri uri, int max_size)uri.toString()uri.toString():" + uri.toString()
						+ "myBitmap == null");
			} else {
				DebugLog.logDebug(logTag,
						"scalePhoto(Uri uri, int max_size)uri.toString()uri.toString():" + uri.toString());
				Bitmap scaled = Tools.shrinkBitmapRgb(decoded, maxSize);
				new File(Tools.getBasePath() + CamerMain.photoDir, "camera.jpg").deleteOnExit();
				bitmap = scaled;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Gives a cut bitmap to selectedPhotoItem, which must be set; a null bitmap or a missing own
	 * album is only logged.
	 */
	public void setSelectedBitmap(Bitmap bitmap) {
		if (bitmap != null && myPhotoList != null) {
			selectedPhotoItem.setCutBitmap(bitmap);
			DebugLog.logDebug("\u793e\u4ea4", "bitmap != null");
		} else {
			DebugLog.logDebug("\u793e\u4ea4", "bitmap == null || photoList_myPhoto == null");
		}
	}

	/**
	 * Pending states are switched at the top, and the later checks read the updated screenState,
	 * so the new state draws in the same frame. For example 6 becomes statePhotoDetail,
	 * showOtherPhotos runs that one time, and the detail view is drawn right away.
	 */
	@Override
	public void draw(GL10 gl) {
		int i = 0;
		if (isShown()) {
			if (screenState == 0) {
				enterState((byte) 1);
			}
			if (screenState == 3) {
				enterState(statePhotoView);
			}
			if (screenState == 6) {
				enterState(statePhotoDetail);
				showOtherPhotos();
			}
			if (screenState == stateCut) {
				if (photoCropper != null) {
					photoCropper.draw(gl);
				} else {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("\u88c1\u526a\u7684\u7c7b\u4e3a\u7a7a\u88c1\u526a\u7684\u7c7b\u4e3a\u7a7a\u88c1\u526a\u7684\u7c7b\u4e3a\u7a7a\u88c1\u526a\u7684\u7c7b\u4e3a\u7a7a\u88c1\u526a\u7684\u7c7b\u4e3a\u7a7a")
							.toString());
				}
			}
			if (screenState == statePhotoView || screenState == statePhotoDetail) {
				prepare();
				if (photoViewer != null) {
					photoViewer.draw(gl);
				} else {
					drawOtherPhoto(gl);
				}
			}
			if (screenState == stateAlbum) {
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, viewWidth, viewHeight, -14671582, true);
				if (albumBrowser != null) {
					albumBrowser.draw(gl);
				}
			}
			if (screenState == 1) {
				prepare();
				if (statePart != STATE_FRIEND && statePart != STATE_NEARBY) {
					if (statePart == STATE_MYPHOTO) {
						synchronized (photoLock) {
							drawMyPhotoPart(gl);
						}
					} else if (statePart == STATE_FLOWER) {
						drawFlowerPart(gl);
					}
				} else {
					drawFriendPart(gl);
				}
				// Help button centred on x + 610, y + 40, with its icon drawn over it.
				int helpX = getX() + 610 - helpPressIcon.getWidth() / 2;
				int helpY = getY() + 40 - helpPressIcon.getHeight() / 2;
				helpButton.setPosition(helpX, helpY);
				helpButton.draw(gl);
				helpIcon.draw(gl, 610 + getX(), 40 + getY(), 3);
				// Close button 15 pixels inside bgMain's right edge, at x 0 when there is no
				// background.
				int closeX = bgMain != null ? getX() + bgMain.getWidth() - 15 - returnImage.getWidth() : i;
				int closeY = getY() + 15;
				closeButton.setPosition(closeX, closeY);
				closeButton.draw(gl);
				// Overlays are drawn last so they cover the tab content.
				if (showingOtherPhotos) {
					drawOtherPhoto(gl);
					if (photoViewer != null) {
						photoViewer.draw(gl);
					}
				} else if (statePart == STATE_FLOWER) {
					if (photoViewer != null) {
						photoViewer.draw(gl);
					}
				} else if (statePart == STATE_MYPHOTO && editMode != editOn && myPhotoList.photoList != null && myPhotoList.photoList.getChildCount() >= 1 && photoViewer != null) {
					photoViewer.draw(gl);
				}
				if (menuShown && menuBar != null && menuBar.isShown()) {
					menuBar.draw(gl);
				}
			}
		}
	}

	/**
	 * While requestPending is true, which every send method sets before it sends, every touch is
	 * swallowed and true is returned. Input stays blocked until the response handling clears it.
	 * Whenever the screen is shown, the method returns true no matter which child took the event.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean handled = true;
		if (!isShown()) {
			handled = false;
		} else if (!requestPending) {
			// Each state passes the event only to its own widgets.
			if (screenState == stateAlbum) {
				if (albumBrowser != null && albumBrowser.onTouchEvent2(event)) {}
			} else if (screenState != statePhotoView && screenState != statePhotoDetail) {
				if (screenState == stateCut) {
					if (photoCropper != null) {
						photoCropper.onTouchEvent2(event);
					}
				} else if (screenState == 1) {
					// In the tabbed state an open menu takes every touch; otherwise the photo
					// viewer comes first, then the photo overlay, then close, help, tabs and the
					// current tab's widgets.
					if (menuShown) {
						if (menuBar != null && menuBar != null && menuBar.isShown() && menuBar.onTouchEvent2(event)) {}
					} else if (photoViewer != null && photoViewer.onTouchEvent2(event)) {
						DebugLog.print(new StringBuilder(String.valueOf(logTag))
								.append("ontouch operatePhoto_select != null operatePhoto_select != null").toString());
					} else if (showingOtherPhotos) {
						if (closeBtn == null || !closeBtn.onTouchEvent2(event)) {
							// A list receives the event only when the touch point, as a 1x1
							// rectangle, intersects the list's bounds.
							if (Tools.rectIntersects(flowerCountList.getX(), flowerCountList.getY(), flowerCountList.getWidth2(), flowerCountList.getHeight2(), (int) event.getX(),
									(int) event.getY(), 1, 1) && flowerCountList.onTouchEvent2(event)) {
								DebugLog.print(new StringBuilder(String.valueOf(logTag))
										.append("===gllistview_search.onTouchEvent(event)===").toString());
							} else if (addFriendButton == null || !addFriendButton.onTouchEvent2(event)) {
								// No overlay control took the touch, so the add-friend image loses
								// its pressed look before the album gets the event.
								addFriendButton.setPressed(false);
								if (otherPhotoList != null && otherPhotoList.onTouchEvent2(event)) {}
							}
						}
					} else if ((closeButton == null || !closeButton.onTouchEvent2(event)) && (helpButton == null || !helpButton.onTouchEvent2(event))) {
						// A tab that takes the touch ends the dispatch for this event.
						for (int i = 0; tabButtons != null && i < tabButtons.length; i++) {
							if (tabButtons[i] != null && tabButtons[i].onTouchEvent2(event)) {
								return handled;
							}
						}
						if (statePart != STATE_FRIEND && statePart != STATE_NEARBY) {
							if (statePart == STATE_MYPHOTO) {
								if (myPhotoList != null && editMode != editOn && myPhotoList.onTouchEvent2(event)) {
									return handled;
								}
								// In edit mode the album is skipped and the editing controls get
								// the touch in order.
								if (editMode == editOn) {
									if (selectModeOneView != null && selectModeOneView.onTouchEvent2(event) || selectModeTwoView != null && selectModeTwoView.onTouchEvent2(event)
											|| sendFlowerView != null && sendFlowerView.onTouchEvent2(event) || saveButton != null && saveButton.onTouchEvent2(event)
											|| giveUpButton != null && giveUpButton.onTouchEvent2(event) || photoDescInput == null || !photoDescInput.onTouchEvent2(event)) {
										return handled;
									}
									return handled;
								}
								if (myPhotoList != null) {
									int index = myPhotoList.pageIndex;
									if (myPhotoList.photoList.getChildren().get(index) != null) {
										if (((PhotoItem) myPhotoList.photoList.getChildren().get(index)).noPhotoUploaded) {
											// While the album is scrolling, the page buttons get
											// no touches.
											if (!myPhotoList.scrolling && (takePhotoButton == null || !takePhotoButton.onTouchEvent2(event)) && albumButton != null && albumButton.onTouchEvent2(event)) {
												return handled;
											}
											return handled;
										}
										if (!myPhotoList.scrolling && (sharePhotoButton == null || !sharePhotoButton.onTouchEvent2(event)) && (modifyButton == null || !modifyButton.onTouchEvent2(event))
												&& deletePhotoButton != null && deletePhotoButton.onTouchEvent2(event)) {
											return handled;
										}
										return handled;
									}
								}
								return handled;
							}
							if (statePart == STATE_FLOWER && (flowerPhotoList == null || !flowerPhotoList.onTouchEvent2(event)) && flowerList != null && Tools.rectIntersects(flowerList.getX(),
									flowerList.getY(), flowerList.getWidth2(), flowerList.getHeight2(), (int) event.getX(), (int) event.getY(), 1, 1)
									&& flowerList.onTouchEvent2(event)) {
								return handled;
							}
							return handled;
						}
						// The search result takes the place of the current list while SUB_LIST is
						// active.
						if (subView == this.SUB_LIST && searchResultList != null && searchResultList.getChildren() != null) {
							if (Tools.rectIntersects(searchResultList.getX(), searchResultList.getY(), searchResultList.getWidth2(), searchResultList.getHeight2(), (int) event.getX(),
									(int) event.getY(), 1, 1) && searchResultList.onTouchEvent2(event)) {
								DebugLog.print(new StringBuilder(String.valueOf(logTag))
										.append("===gllistview_search.onTouchEvent(event)===").toString());
								return handled;
							}
						} else if (statePart == STATE_FRIEND
								? friendList != null && Tools.rectIntersects(friendList.getX(), friendList.getY(), friendList.getWidth2(), friendList.getHeight2(), (int) event.getX(),
								(int) event.getY(), 1, 1) && friendList.onTouchEvent2(event)
								: statePart == STATE_NEARBY && nearbyList != null && Tools.rectIntersects(nearbyList.getX(), nearbyList.getY(), nearbyList.getWidth2(), nearbyList.getHeight2(),
								(int) event.getX(), (int) event.getY(), 1, 1) && nearbyList.onTouchEvent2(event)) {
							return handled;
						}
						if (nameInput != null && nameInput.onTouchEvent2(event) || searchButton != null && searchButton.onTouchEvent2(event)
								|| subView == this.SUB_LIST && backButton != null && backButton.onTouchEvent2(event) || selectedFriendItem != null && playerPhotoPanel != null && (passwordButton != null
								&& passwordButton.onTouchEvent2(event) || photoButton != null && photoButton.onTouchEvent2(event)
								|| selectedFriendItem != null && selectedFriendItem.isFriendMode && deleteButton != null && deleteButton.onTouchEvent2(event)) || playerPhotoPanel == null || !playerPhotoPanel.onTouchEvent2(event)) {
							return handled;
						}
						return handled;
					}
				}
			} else if (photoViewer != null && photoViewer.onTouchEvent2(event)) {
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("ontouch operatePhoto_select != null operatePhoto_select != null").toString());
			} else if ((otherPhotoList == null || !otherPhotoList.onTouchEvent2(event)) && (closeBtn == null || !closeBtn.onTouchEvent2(event)) && (flowerCountList == null || !flowerCountList.onTouchEvent2(event))
					&& (addFriendButton == null || !addFriendButton.onTouchEvent2(event)) && addFriendButton != null) {
				addFriendButton.setPressed(false);
			}
		}
		return handled;
	}

	@Override
	public boolean handle(Widget view) {
		boolean handled;
		if (view == takePhotoButton) {
			DebugLog.logDebug("\u793e\u4ea4", "\u62cd\u7167");
			Intent intent = new Intent(App.getInstance().getActivity(), CamerMain.class);
			// Request code 4 identifies the camera result when the activity receives it.
			App.getInstance().getActivity().startActivityForResult(intent, 4);
			DebugLog.logDebug("\u793e\u4ea4", "\u62cd\u7167\u7ed3\u675f");
			handled = true;
		} else if (view == albumButton) {
			albumBrowser = null;
			albumBrowser = new FileBrowser(this, getContext());
			// The browser replaces the whole screen until screenState changes again.
			screenState = stateAlbum;
			handled = true;
		} else if (view == sendFlowerView) {
			DebugLog.logDebug("\u793e\u4ea4", "\u88c1\u526a");
			Bitmap bitmap = getCurrentBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				// Both sides must reach minPhotoSize: with 200, a 640x180 bitmap is refused.
				if (bitmap.getWidth() < minPhotoSize || bitmap.getHeight() < minPhotoSize) {
					DialogUtil.showMessage("\u63d0\u793a", "\u7167\u7247\u4e0d\u80fd\u5c0f\u4e8e" + minPhotoSize + "*" + minPhotoSize, null);
					return true;
				}
				if (photoCropper == null) {
					// Later crops reuse the cropper, reloading it with the new bitmap and the
					// item's rotation.
					photoCropper = new PhotoCropView(this, getContext(), bitmap, selectedPhotoItem.rotationIndex);
				} else {
					photoCropper.reloadBitmap(bitmap, selectedPhotoItem.rotationIndex);
				}
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("\u5f97\u5230\u65b0\u7684cutPhoto_selectcutPhoto_select").toString());
				screenState = stateCut;
			} else {
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("getCurrentBitmap() \u4e3a \u7a7a\u6216\u5df2\u7ecf\u88ab recycled").toString());
			}
			handled = true;
		} else if (view == deletePhotoButton) {
			if (myPhotoList != null) {
				// Deletion waits for confirmation, which PhotoRefreshCallback handles.
				DialogUtil.showConfirm("\u5220\u9664\u9753\u7167", "\u5220\u9664\u9753\u7167|\u662f\u5426\u786e\u5b9a\uff1f",
						new PhotoRefreshCallback(this), null);
			}
			handled = true;
		} else if (view == modifyButton) {
			DebugLog.print(new StringBuilder(String.valueOf(logTag))
					.append("\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539\u4fee\u6539")
					.toString());
			// An uploaded photo whose picture failed to load cannot be edited. A missing or recycled bitmap is
			// fetched before edit mode starts.
			int index = myPhotoList.pageIndex;
			if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getChildren() != null && index < myPhotoList.photoList.getChildCount() && myPhotoList.photoList.getChildren().get(index) != null
					&& !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).noPhotoUploaded && !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).loadSucceeded) {
				DialogUtil.showMessage("\u63d0\u793a", "\u56fe\u7247\u4e0d\u7b26\u5408\u89c4\u5219", null);
				handled = true;
			} else {
				if (myPhotoList != null) {
					selectedPhotoItem = (PhotoItem) myPhotoList.photoList.getChildren().get(index);
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("num_indexnum_indexnum_indexnum_indexnum_index:").append(index).toString());
					if (!selectedPhotoItem.getPhotoInfo().equals("") && selectedPhotoItem.getPhotoInfo() != null) {
						String description = selectedPhotoItem.getPhotoInfo();
						photoDescInput.setText(description);
					} else {
						photoDescInput.setHint("\u70b9\u51fb\u6dfb\u52a0\u7167\u7247\u63cf\u8ff0");
					}
					if (selectedPhotoItem.photoBitmap == null || selectedPhotoItem.photoBitmap.isRecycled()) {
						loadLargePhoto(myPhotoDir, index, myPhotoList);
					}
				}
				editMode = editOn;
				handled = true;
			}
		} else if (view == saveButton) {
			if (myPhotoList != null && selectedPhotoItem != null) {
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b581111111111111")
						.toString());
				// A null text is saved as an empty description.
				String text = photoDescInput.getText();
				String description = text == null ? "" : text;
				selectedPhotoItem.setPhotoInfo(description);
				selectedPhotoItem.uploadPhoto();
				DebugLog.print(new StringBuilder(String.valueOf(logTag))
						.append("\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58\u4fdd\u5b58222222222222222")
						.toString());
			}
			// Edit mode stays as it is; dropping the cropper makes the next crop build a new one.
			photoCropper = null;
			handled = true;
		} else if (view == giveUpButton) {
			// Give-up restores the item's bitmaps and leaves edit mode.
			selectedPhotoItem.resetBitmaps();
			editMode = 0;
			photoCropper = null;
			handled = true;
		} else if (view == closeButton) {
			closeButton.setPressed(false);
			close();
			handled = true;
		} else if (view == closeBtn) {
			// In the tabbed state this only closes the photo overlay, recycling its album and
			// releasing the option label textures; in the viewing states it closes the whole
			// screen and drops the shared instance.
			if (screenState != statePhotoView && screenState != this.statePhotoDetail) {
				if (screenState == 1 && showingOtherPhotos) {
					if (otherPhotoList != null) {
						otherPhotoList.recycle();
						otherPhotoList = null;
					}
					if (flowerCountList != null) {
						ArrayList list;
						if (flowerCountList != null) {
							list = flowerCountList.getChildren();
						} else {
							list = null;
						}
						if (list != null) {
							for (FlowerOption option : (ArrayList<FlowerOption>) list) {
								Texture2D texture = option.labelTexture;
								if (texture != null) {
									App.getInstance().getGameView().releaseTexture(texture);
									option.labelTexture = null;
								}
							}
						}
					}
					showingOtherPhotos = false;
				}
			} else {
				close();
				instance = null;
			}
			handled = true;
		} else if (view == deleteButton) {
			if (selectedFriendItem != null && selectedFriendItem.isFriendMode) {
				DialogUtil.showConfirm("\u5220\u9664\u597d\u53cb",
						"\u5220\u9664\u597d\u53cb" + Partner.findById(selectedFriendItem.playerId).getName() + "|\u662f\u5426\u786e\u5b9a",
						new FriendActionCallback(this), null);
			} else {
				DialogUtil.showMessage("\u63d0\u793a", "\u4e0d\u662f\u60a8\u7684\u597d\u53cb\uff01", null);
			}
			handled = true;
		} else if (view == passwordButton) {
			// A friend shown as offline gets no whisper; nearby players are not checked.
			if (selectedFriendItem.isFriendMode && !((Partner) selectedFriendItem.player).isVisible()) {
				DialogUtil.showMessage("\u63d0\u793a", "\u597d\u53cb\u4e0d\u5728\u7ebf", null);
				handled = true;
			} else {
				openWhisper();
				handled = true;
			}
		} else if (view == photoButton) {
			// Needs at least one thumbnail name and a panel that has finished loading.
			if (selectedFriendItem != null && playerPhotoPanel != null && playerPhotoPanel.getThumbNames() != null && playerPhotoPanel.getThumbNames().length > 0) {
				if (!playerPhotoPanel.loading) {
					showOtherPhotos();
				} else {
					DialogUtil.showMessage("\u63d0\u793a", "\u7167\u7247\u8bfb\u53d6\u4e2d\uff0c\u8bf7\u7a0d\u7b49\uff01", null);
				}
			} else {
				DialogUtil.showMessage("\u63d0\u793a", "\u6ca1\u6709\u4efb\u4f55\u56fe\u7247\uff01", null);
			}
			handled = true;
		} else if (view == searchButton) {
			// Search is ignored while the panel is still loading, and back below follows the same
			// rule.
			if (playerPhotoPanel != null && playerPhotoPanel.loading) {
				handled = true;
			} else {
				doSearch();
				handled = true;
			}
		} else if (view == backButton) {
			if (playerPhotoPanel != null && playerPhotoPanel.loading) {
				handled = true;
			} else {
				// Back reselects the first item of the current list, scrolls it to the top and
				// leaves the search result.
				if (statePart == STATE_FRIEND) {
					playerPhotoPanel = null;
					if (friendList != null && friendList.getChildCount() > 0) {
						selectedFriendItem = (FriendWishButton) friendList.getChild(0);
						friendList.scrollTo(0);
						loadPlayerPanel(selectedFriendItem.playerId);
					}
				} else if (statePart == STATE_NEARBY) {
					playerPhotoPanel = null;
					if (nearbyList != null && nearbyList.getChildCount() > 0) {
						FriendWishButton item = (FriendWishButton) nearbyList.getChild(0);
						nearbyList.scrollTo(0);
						selectedFriendItem = item;
						loadPlayerPanel(selectedFriendItem.playerId);
					}
				}
				subView = SUB_NONE;
				handled = true;
			}
		} else {
			if (view == sharePhotoButton) {
				int index = myPhotoList.pageIndex;
				if (myPhotoList != null && myPhotoList.photoList != null && myPhotoList.photoList.getChildren() != null && index < myPhotoList.photoList.getChildCount() && myPhotoList.photoList.getChildren().get(index) != null
						&& !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).noPhotoUploaded && !((PhotoItem) myPhotoList.photoList.getChildren().get(index)).loadSucceeded) {
					DialogUtil.showMessage("\u63d0\u793a", "\u56fe\u7247\u4e0d\u7b26\u5408\u89c4\u5219", null);
					return true;
				}
				DebugLog.print(new StringBuilder(String.valueOf(logTag)).append("\u6652\u7167\u7247").toString());
				// The displayed cost comes from showCost; the confirmation is handled by
				// SharePhotoCallback.
				DialogUtil.showConfirm("\u6652\u7167\u7247",
						"\u82b1\u8d39<img>/ui/menu_icon_yb.png</><0xffffff00>" + showCost
						+ "</>\uff0c\u6652\u7167\u7247|\u662f\u5426\u786e\u5b9a\uff1f", new SharePhotoCallback(this), null);
			}
			// sharePhotoButton, unless refused above, and unrecognised views both return false.
			handled = false;
		}
		return handled;
	}

	/**
	 * True when a direct child file of dir ends with one of the extensions, compared
	 * case-sensitively by String.endsWith; subdirectories are not searched. When listFiles returns
	 * null, as for an unreadable directory, the result is false.
	 */
	public boolean hasExtension(File dir, String[] extensions) {
		boolean found = false;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				DebugLog.logDebug(logTag,
						"isHaveExtension(String Path, String Extension)f.getPath()" + file.getPath());
				for (int j = 0; extensions != null && j < extensions.length; j++) {
					String extension = extensions[j];
					if (file.getPath().endsWith(extension)) {
						return true;
					}
				}
			}
		}
		DebugLog.logDebug(logTag,
				"isHaveExtension(String Path, String Extension)f_dest.getPath() \u6ca1\u6709\u8fdd\u6cd5\u7684\u7b26\u5408\u6761\u4ef6"
				+ dir.getPath());
		return found;
	}

	// Shell sort by likeability (key 0) or level; order 0 ascending, otherwise descending.
	public Partner[] shellSort(Partner[] friends, int order, int key) {
		// Sorts in place with gaps halving from length / 2, so 5 entries use gaps 2 and 1. Each
		// pass shifts entries gap apart until the held value is in order, and the same array is
		// returned; a null array gives null.
		if (friends != null) {
			int length = friends.length;
			for (int gap = length / 2; gap != 0; gap /= 2) {
				for (int i = gap; i < length; i++) {
					Partner current = friends[i];
					int currentValue;
					if (key == 0) {
						currentValue = friends[i].getExp();
					} else {
						currentValue = current.getLevel();
					}
					int j = i - gap;
					int otherValue;
					if (key == 0) {
						otherValue = friends[j].getExp();
					} else {
						otherValue = friends[j].getLevel();
					}
					if (order == 0) {
						while (currentValue < otherValue && j >= 0 && j < length) {
							friends[j + gap] = friends[j];
							j -= gap;
							if (j < 0 || j >= length) {
								break;
							}
							if (key == 0) {
								otherValue = friends[j].getExp();
								continue;
							}
							otherValue = friends[j].getLevel();
						}
					} else {
						while (currentValue > otherValue && j >= 0 && j < length) {
							friends[j + gap] = friends[j];
							j -= gap;
							if (j < 0 || j >= length) {
								break;
							}
							if (key == 0) {
								otherValue = friends[j].getExp();
								continue;
							}
							otherValue = friends[j].getLevel();
						}
					}
					// The held entry drops into the slot freed by the last shift.
					friends[j + gap] = current;
				}
			}
			for (int i = 0; friends != null && i < friends.length; i++) {
				if (key == 0) {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("000arr_friend_src[i].getLikeability()000").append(friends[i].getExp()).toString());
				} else {
					DebugLog.print(new StringBuilder(String.valueOf(logTag))
							.append("00000000000arr_friend_src[i].getLv()00000000000").append(friends[i].getLevel()).toString());
				}
			}
			return friends;
		}
		friends = null;
		return friends;
	}

	/**
	 * Wraps a freshly chosen bitmap in a new item placed at the album list's origin and switches
	 * to edit mode; myPhotoList must exist.
	 */
	public void placePhotoItem(Bitmap bitmap) {
		selectedPhotoItem = new PhotoItem(this, getContext(), bitmap, "", "", false, true);
		selectedPhotoItem.setPosition(myPhotoList.photoList.getX(), myPhotoList.photoList.getY());
		DebugLog.print(new StringBuilder(String.valueOf(logTag))
				.append("placePhotoItem(Bitmap myBitmap)placePhotoItem(Bitmap myBitmap)placePhotoItem(Bitmap myBitmap)")
				.toString());
		editMode = editOn;
	}

	@Override
	public void recycle() {
		App.getInstance().getGameView().clearGroup(getGroupId());
		App.getInstance().getGameView().clearGroup(-getGroupId());
		App.getInstance().getGameView().releaseTextures(getGroupId());
		App.getInstance().getGameView().releaseTextures(-getGroupId());
		bgFrame = null;
		bgMain = null;
		bgFriend = null;
		bgFlower = null;
		listBg = null;
		releaseListImages(friendList, STATE_FRIEND);
		friendList = null;
		releaseListImages(nearbyList, STATE_NEARBY);
		releaseListImages(flowerList, STATE_FLOWER);
		releaseListImages(searchResultList, STATE_FRIEND);
		searchResultList = null;
		if (otherPhotoList != null) {
			otherPhotoList.recycle();
			otherPhotoList = null;
		}
		if (flowerPhotoList != null) {
			flowerPhotoList.recycle();
			flowerPhotoList = null;
		}
		if (myPhotoList != null) {
			myPhotoList.recycle();
			myPhotoList = null;
		}
		clearFields();
	}

	@Override
	public void close() {
		// The gravity value decides the follow-up. For 31 and 52 the player panel is kept, and
		// ChatRoomView.photoSent or FactionPanel.overlayShown is cleared; otherwise the panel is
		// closed. The scene state then takes the gravity value and the screen is recycled.
		if (playerPhotoPanel != null && 31 != getGravity() && 52 != getGravity()) {
			playerPhotoPanel.close();
			playerPhotoPanel = null;
		}
		if (31 == getGravity()) {
			ChatRoomView.photoSent = false;
		}
		if (52 == getGravity()) {
			FactionPanel.overlayShown = false;
		}
		if (instance != null) {
			instance.setRemoved(true);
		}
		CityScene.getInstance().state = getGravity();
		recycle();
	}

	/**
	 * Bitmap of selectedPhotoItem, or null when nothing is selected.
	 */
	public Bitmap getCurrentBitmap() {
		return selectedPhotoItem != null ? selectedPhotoItem.getBitmap() : null;
	}

	/**
	 * Shared instance created by the open methods and cleared by releaseAll and by closing a
	 * viewing state.
	 */
	static SocialPhotoScreen instance;

}
