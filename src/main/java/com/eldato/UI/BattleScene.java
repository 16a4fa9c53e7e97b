package com.eldato.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

/**
 * The team of a tower (众生塔) team battle in GameContext2: this player's line-up, the teammate's
 * partners and line-up, the team leader and the ready flags, and the slot images that LineupSlot
 * and RosterPanelView draw. TowerTeamHandler feeds it from the server pushes; the line-up editor
 * (FormationView, kept in lineupData while open) edits copies and hands them back through
 * applyLineUp. A line-up row is [roleId, position].
 */
class BattleScene {
	static final String logTag = BattleScene.class.getSimpleName() + " ";

	/** The tower screen that owns this team. */
	final GameContext2 game;
	/** The screen's view; the sub-views built for this team use its context. */
	final Widget view;

	boolean teamMode;
	/** Whether this player leads the team; only the leader may move heroes between back slots. */
	boolean isLeader;
	/** Set by the team push when the teammate is ready, and when all members are. */
	boolean ready;
	boolean allReady;

	int[][] selfLineUp;
	int[][] teammateLineUp;
	Partner2[] teammatePartners;
	int teammateRoleId;

	/** Team leader's role id, name, VIP level and sex, as the join push reports them. */
	int leaderId;
	String leaderName;
	int leaderVip;
	int leaderSex;

	/** Every hero placed in either line-up, own first; rebuilt by applyLineUp. */
	Partner2[] roles;
	/** The open line-up editor, or null. */
	FormationView lineupData;

	/** Main and reserve slot frame; also the slot size LineupSlot lays out with. */
	Texture2D slotImage;
	/** Frame of a hero in the roster rows (RosterPanelView). */
	Texture2D slotFrame;
	/** Back slots per column, usable and blocked, the same cells as FormationScreen's grid. */
	Texture2D[] backSlots;
	Texture2D[] backSlotsGray;
	/** HP bar: background and fill. */
	Texture2D countIcon;
	Texture2D progressBar;
	/** Badge of a deployed reserve hero, alive or fallen. */
	Texture2D badgeOn;
	Texture2D badgeOff;
	/** Mark beside a teammate's placed hero, alive or fallen. */
	Texture2D mainIcon;
	Texture2D backIcon;

	/**
	 * @param selfPos this player's line-up
	 * @param friendRoles the teammate's partners
	 * @param friendPos the teammate's line-up
	 */
	BattleScene(GameContext2 game, Widget view, int[][] selfPos, Partner2[] friendRoles, int[][] friendPos,
			boolean teamMode) {
		this.game = game;
		this.view = view;
		this.teamMode = teamMode;
		this.selfLineUp = selfPos;
		this.teammatePartners = friendRoles;
		this.teammateLineUp = friendPos;
		loadImages();
		applyLineUp();
	}

	/**
	 * The leader decides isLeader: this player leads when the id is its own role id; otherwise the
	 * leader is the teammate.
	 */
	void setLeaderId(int id) {
		leaderId = id;
		isLeader = id == GameData.getInstance().roles[GameData.roleIndex].getRoleId();
		if (!isLeader) {
			teammateRoleId = id;
		}
	}

	void setLeaderName(String name) {
		leaderName = name;
	}

	void setLeaderVip(int vip) {
		leaderVip = vip;
	}

	void setLeaderSex(int sex) {
		leaderSex = sex;
	}

	/**
	 * A teammate joined or changed: takes its partners, line-up and role id.
	 */
	void applyRoles(Partner2[] friendRoles, int[][] friendPos, int friendId) {
		teammatePartners = friendRoles;
		teammateLineUp = friendPos;
		teammateRoleId = friendId;
		applyLineUp();
		refreshEditor();
	}

	/**
	 * The leader's update of the teammate's heroes (HP and positions); same effect as applyRoles.
	 */
	void updateRoles(Partner2[] friendRoles, int[][] friendPos, int friendId) {
		applyRoles(friendRoles, friendPos, friendId);
	}

	/**
	 * A member's full update: its own line-up as the leader set it, and the teammate's side.
	 */
	void updateAll(int[][] selfPos, Partner2[] friendRoles, int[][] friendPos, int friendId) {
		selfLineUp = selfPos;
		applyRoles(friendRoles, friendPos, friendId);
	}

	/**
	 * The partner in list whose role id is roleId, or null.
	 */
	Partner2 findPartner(int roleId, Partner2[] list) {
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null && list[i].getRoleId() == roleId) {
				return list[i];
			}
		}
		return null;
	}

	/**
	 * Rebuilds roles from both line-ups: own rows resolve against the screen's partners, the
	 * teammate's against teammatePartners. Rows shorter than two values or naming no known
	 * partner are skipped, and a hero placed twice is listed once.
	 */
	void applyLineUp() {
		Partner2[] team = null;
		team = addPlaced(team, selfLineUp, game.partners);
		team = addPlaced(team, teammateLineUp, teammatePartners);
		roles = team;
		DebugLog.logDebugCall(logTag, "applyLineUp", "上阵角色数=" + (roles != null ? roles.length : 0));
	}

	private Partner2[] addPlaced(Partner2[] team, int[][] lineUp, Partner2[] partners) {
		for (int i = 0; lineUp != null && i < lineUp.length; i++) {
			if (lineUp[i] != null && lineUp[i].length > 1) {
				Partner2 partner = findPartner(lineUp[i][0], partners);
				if (partner != null && !contains(team, partner)) {
					Partner2[] grown = new Partner2[team != null ? team.length + 1 : 1];
					if (team != null) {
						System.arraycopy(team, 0, grown, 0, team.length);
					}
					grown[grown.length - 1] = partner;
					team = grown;
				}
			}
		}
		return team;
	}

	private static boolean contains(Partner2[] team, Partner2 partner) {
		for (int i = 0; team != null && i < team.length; i++) {
			if (team[i] == partner) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An open editor shows copies; after a push it copies the new line-ups again.
	 */
	private void refreshEditor() {
		if (lineupData != null && lineupData.isShown()) {
			lineupData.reloadLineUp();
		}
	}

	/**
	 * The back slot cells reuse the formation grid images (columns 0, 1, 2 are the C, B, A cells
	 * of FormationScreen, usable and blocked). The frames, HP bar and marks are drawn here, so
	 * the team view needs no art of its own. Everything is kept in the screen's texture group.
	 */
	private void loadImages() {
		int group = GameContext2.getScale();
		backSlots = new Texture2D[] { ResourcePool.getTexture("/ui/menu_fmt_check05.png", group),
				ResourcePool.getTexture("/ui/menu_fmt_check03.png", group),
				ResourcePool.getTexture("/ui/menu_fmt_check01.png", group) };
		backSlotsGray = new Texture2D[] { ResourcePool.getTexture("/ui/menu_fmt_check06.png", group),
				ResourcePool.getTexture("/ui/menu_fmt_check04.png", group),
				ResourcePool.getTexture("/ui/menu_fmt_check02.png", group) };
		slotImage = makeBox(64, 64, 0x80201e1e, 0xFFC8A050, group);
		slotFrame = makeBox(60, 60, 0x80201e1e, 0xFFE0C080, group);
		countIcon = makeBox(60, 6, 0xFF301010, 0xFF000000, group);
		progressBar = makeBox(60, 6, 0xFFD02828, 0xFFD02828, group);

		Paint paint = Tools.createPaint(Paint.Style.FILL, 14);
		paint.setFakeBoldText(true);
		paint.setColor(0xFF40E040);
		badgeOn = GlDrawer.createText("已上阵", paint, group);
		mainIcon = GlDrawer.createText("战", paint, group);
		paint.setColor(Color.GRAY);
		badgeOff = GlDrawer.createText("阵亡", paint, group);
		backIcon = GlDrawer.createText("亡", paint, group);
	}

	/**
	 * A filled box with a one-pixel border, registered under group.
	 */
	private static Texture2D makeBox(int width, int height, int fill, int border, int group) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(fill);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(border);
		canvas.drawRect(0, 0, width - 1, height - 1, paint);
		Texture2D texture = GlDrawer.newTexture(bitmap);
		ResourcePool.addTexture(texture, group);
		return texture;
	}
}
