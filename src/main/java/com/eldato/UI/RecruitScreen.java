/*
 * Singleton recruit panel that lists recruitable partners grouped by reputation requirement, shows
 * a detail pane for the selected slot and sends recruit requests. getInstance puts the screen into
 * the init state, so the next draw call runs init. init loads textures under the screen's layer
 * id, creates the buttons and builds the grouped list, then switches to the ready state. Each
 * ready frame refreshes the selected hero's animation if the selection changed, then draws the
 * header counters and, when groups exist, the list, the cached detail texture and the success zoom
 * effect. Touches are dropped while a request is pending or the effect plays, and close or recycle
 * release textures and clear the shared instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class RecruitScreen extends Widget {
	/**
	 * state starts at -1 until resetState sets stateInit; draw runs init only in stateInit and
	 * renders only in stateReady, so a screen that was never reset draws nothing.
	 */
	private final byte stateInit = 0, stateReady = 2;
	private byte state = -1;

	/**
	 * Shared screen created by getInstance and set to null by recycle; CloseClickListener closes
	 * the screen through this field.
	 */
	public static RecruitScreen instance;

	private Context context;

	static final String TAG = RecruitScreen.class.getSimpleName() + " ";
	/**
	 * 视图坐标
	 */
	int originX;
	/**
	 * Together with originX, the top-left of the background, centred in the view once bgTexture
	 * loads; panel positions are offsets from it.
	 */
	private int originY;
	private int listWidth = 430;
	private int listHeight = 370;
	GL10 glContext;
	Paint paint;
	ItemList recruitList;
	int lineHeight;
	private Texture2D bgTexture, closeTexture, closePressTexture, yellowIcon,
			dataBg, opt01Texture, opt02Texture, partUpTexture,
			partPressTexture, partUpTiled, partPressTiled, help01Texture,
			help02Texture;
	Texture2D slotFrame, starTexture;
	private Texture2D sucTexture;
	private Texture2D infoTexture;
	private Texture2D swIcon;
	Texture2D panelBg;

	Button2 closeButton;
	private Button2 confirmButton;
	private HelpButton helpButton;
	int animTick = 0;
	int whiteColor = 0xffffffff;
	int blackColor = 0xff000000;
	private int groupCount;
	/**
	 * Partners not yet recruited, one array per distinct reputation requirement in the order
	 * returned by sortInts. An entry is null when all of that requirement's partners are
	 * recruited. While this field is null, draw shows a fixed message and touches stop after the
	 * close and help buttons.
	 */
	private Partner2[][] groups;

	/**
	 * Group view holding the current slot; its row and column pick the hero at row * columnCount +
	 * column.
	 */
	RecruitListView selected;
	/**
	 * Set by selectSlot so the next updateDetail reloads the role animation exactly once.
	 */
	private boolean heroDirty;
	private SpriteAnimation recruitAnim;
	SpriteAnimation effectSprite;
	int rowHeight = 120;
	int columnCount = 3;
	SpriteAnimation cursorSprite;
	boolean playing = false;
	private float accel = 0.1f;
	private float maxSpeed = 0.8f;
	/**
	 * While this or playing is true, onTouchEvent2 returns false for every touch.
	 */
	boolean requesting;
	String pendingResponse;
	/**
	 * Zoom state for the success image: scale shrinks toward 1 by speed each frame, while speed
	 * grows by accel up to maxSpeed.
	 */
	private float scale = 4f;
	private float speed = 0.2f;
	SpriteAnimation effectAnim;
	/**
	 * Baselines of the money and reputation lines inside the detail bitmap, saved when the bitmap
	 * is built so the condition icons line up on later frames.
	 */
	int goldY = 0;
	int reputationY = 0;

	/**
	 * Private, so screens are only obtained through getInstance.
	 */
	private RecruitScreen(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Reuses or creates the singleton and sets it to the init state, so the next draw reloads
	 * textures and rebuilds the groups. It also marks the widget not removed and visible, then
	 * runs a TeachGuide trigger check.
	 */
	public static RecruitScreen getInstance(Context context) {
		if (instance == null) {
			instance = new RecruitScreen(context);
		}
		instance.resetState();
		instance.setRemoved(false);
		instance.setVisible(true);
		TeachGuide.checkTrigger(2, 12, 0);
		return instance;
	}

	/**
	 * The body is a big-endian short 401, then the session key in modified UTF-8 (an empty string
	 * when null), then the int index. It is sent under code 401, and NetResultListener2 handles
	 * the reply. An IOException from the in-memory stream is only printed.
	 */
	void sendRecruitRequest(int index) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bo);
			dout.writeShort(401);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			dout.writeInt(index);
			DebugLog.print("发送伙伴招募" + index);
			NetManager.sendRequest(401, bo.toByteArray(),
					new NetResultListener2(this), "发送伙伴招募", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the pane for the hero at row * columnCount + column of the given group. The text lines
	 * are rendered once into a bitmap that becomes infoTexture. selectSlot releases that texture
	 * so the next frame rebuilds it. The stars, condition icons, animation and buttons are drawn
	 * every frame on top of it.
	 */
	private void drawDetail(RecruitListView selectedRecruitListView) {
		if (selectedRecruitListView == null)
			return;
		// x0 is the pixel width of a two-character label and serves as the column where the values
		// start.
		int x0 = Tools.measureText(paint, (char) 0x804c + ""
				+ (char) 0x4e1a), x1 = 0;
		int column = selectedRecruitListView.column;
		int row = selectedRecruitListView.row;
		Partner2 partner2 = null;
		// With columnCount 3, row 1 and column 2 give index 5.
		int index = row * columnCount + column;
		if (selectedRecruitListView.heroes != null) {
			partner2 = selectedRecruitListView.heroes[index];
		}
		// The text is rebuilt only when no cached texture exists; the bitmap height allows ten
		// lines of lineHeight + 60.
		if (infoTexture == null && partner2 != null) {
			paint.setColor(0xFFFFFFFF);
			if (bgTexture == null)
				return;
			Bitmap bitmap = Bitmap.createBitmap(bgTexture.getWidth() - 457
					- 44, (lineHeight + 60) * 10, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			x1 = x1 + x0 + 10;
			// This local shadows the field originY and is a baseline inside the bitmap, starting
			// one line down.
			int originY = 0 + lineHeight;
			paint.setColor((int) Partner2.qualityColor(partner2.getKind()));
			canvas.drawText(partner2.name, 0, originY, paint);
			paint.setColor(0xFFFFFFFF);
			originY += 7 + lineHeight;
			canvas.drawText("" + (char) 0x804c + (char) 0x4e1a, 0,
					originY, paint);
			canvas.drawText(Partner2.profNameById(partner2.getProfession()), x1,
					originY, paint);
			x1 = x1 + 20
					+ Tools
							.measureText(paint, Partner2.profNameById(partner2.getProfession()));
			paint.setColor(0xFFFFFF00);
			canvas.drawText("" + (char) 0x7edd + (char) 0x62db, x1,
					originY, paint);

			canvas.drawText(BattleManager2.getSkillName(partner2.skillNum), x0
					+ x1 + 10, originY, paint);

			paint.setColor(0xFFFFFFFF);
			originY += lineHeight + 7;
			canvas.drawText("" + (char) 0x751f + (char) 0x547d, 0, originY, paint);
			canvas.drawText("" + partner2.getMaxHp(), x0 + 10, originY, paint);
			originY += lineHeight + 7;
			canvas.drawText("" + (char) 0x6b66 + (char) 0x529b, 0, originY, paint);
			canvas.drawText(partner2.calcForce2() + "", x0 + 10, originY, paint);
			originY += lineHeight + 7;
			canvas.drawText("" + (char) 0x7edd + (char) 0x6280, 0, originY, paint);
			canvas.drawText(partner2.getSkill() + "", x0 + 10, originY, paint);
			originY += lineHeight + 7;
			canvas.drawText("" + (char) 0x6cd5 + (char) 0x672f, 0, originY, paint);
			canvas.drawText(partner2.getMagic() + "", x0 + 10, originY, paint);
			originY += lineHeight + 7;
			canvas.drawText("" + (char) 0x901f + (char) 0x5ea6 + " ", 0, originY, paint);
			canvas.drawText(partner2.getSpeed() + "", x0 + 10, originY, paint);
			originY += lineHeight + 7;
			paint.setColor(0xFFFFFF00);
			canvas.drawText("" + (char) 0x62db + (char) 0x52df + (char) 0x6761 + (char) 0x4ef6, 0, originY, paint);
			paint.setColor(0xFFFFFFFF);
			originY += lineHeight + 7;
			goldY = originY;
			// 条件文字绘制在图标右侧
			x1 = opt01Texture.getWidth() + 10;
			// The money line turns red when the player has less money than required, and paint is
			// then set back to white for the lines that follow.
			if (partner2.getMoneyNeed() <= GameData.getInstance().getMoney()) {
				canvas.drawText("" + (char) 0x94dc + (char) 0x94b1 + " "
								+ partner2.getMoneyNeed(), x1, originY,
						paint);
			} else {
				paint.setColor(0xFFFF0000);
				canvas.drawText("" + (char) 0x94dc + (char) 0x94b1 + " "
								+ partner2.getMoneyNeed(), x1, originY,
						paint);
				paint.setColor(0xFFFFFFFF);
			}
			// The reputation line is drawn in white only when a requirement above 0 is met, or in
			// red when it is unmet, so a requirement of 0 leaves the line empty.
			reputationY = originY + lineHeight + 7;
			if (partner2.getReputationNeed() <= GameData.getInstance()
					.getReputation()) {
				if (partner2.getReputationNeed() > 0) {
					canvas.drawText("" + (char) 0x58f0 + (char) 0x671b + " "
							+ partner2.getReputationNeed(), x1, reputationY, paint);
				}
			} else {
				paint.setColor(0xFFFF0000);
				canvas.drawText("" + (char) 0x58f0 + (char) 0x671b + " "
						+ partner2.getReputationNeed(), x1, reputationY, paint);
				paint.setColor(0xFFFFFFFF);
			}
			// From here on, the pane's text is drawn from this texture on every frame until
			// selectSlot releases it.
			infoTexture = GlDrawer.newTexture(bitmap);
		}

		x1 = originX + 457;
		int top = originY + 60;
		if (infoTexture != null) {
			infoTexture.draw(glContext, x1, top, 20);
		}
		byte kind = partner2.getKind();
		// One star is drawn per kind value after the name; for example, kind 3 draws three stars,
		// each starTexture width + 3 apart.
		int starX = CommonUtils.measureText(paint, partner2.name) + x1 + 10;
		for (int i = 0; i < kind; i++) {
			starTexture.draw(glContext, starX + i * (starTexture.getWidth() + 3),
					top + 3, 20);
		}

		x1 = originX + 587;
		int y0 = originY + 245;
		if (recruitAnim != null) {
			recruitAnim.setPosition(x1, y0);
			recruitAnim.draw(glContext);
			// The animation advances only on even frames, which halves its playback rate.
			if (CityScene.frameCounter % 2 == 0) {
				recruitAnim.advance(true);
			}
		}

		x1 = originX + 457;
		// Bitmap baselines are converted to screen y by adding top, and the icons are raised by
		// half a line to centre them on the text.
		y0 = goldY - lineHeight / 2 + top;
		int y1 = reputationY - lineHeight / 2 + top;
		if (partner2.getMoneyNeed() <= GameData.getInstance().getMoney()) {
			opt01Texture.draw(glContext, x1, y0, 6);
		} else {
			opt02Texture.draw(glContext, x1, y0, 6);
		}

		if (partner2.getReputationNeed() <= GameData.getInstance()
				.getReputation()) {
			if (partner2.getReputationNeed() > 0) {
				opt01Texture.draw(glContext, x1, y1, 6);
			}
		} else {
			opt02Texture.draw(glContext, x1, y1, 6);
		}

		// The confirm button gets the normal textures only when reputation, money and recruit
		// stage are all met; otherwise it gets the variants loaded with the extra true flag.
		boolean b0 = false;
		if (partner2.getReputationNeed() <= GameData.getInstance()
				.getReputation()
				&& partner2.getMoneyNeed() <= GameData.getInstance().getMoney()
				&& partner2.getRecruitStage() <= GameData.getInstance().recruitPhase) {
			b0 = true;
		}
		x1 = originX + 503;
		y0 = 13 + reputationY + top;
		if (b0) {
			confirmButton.setFocusBackground(partPressTexture);
			confirmButton.setNormalBackground(partUpTexture);
		} else {
			confirmButton.setFocusBackground(partPressTiled);
			confirmButton.setNormalBackground(partUpTiled);
		}
		confirmButton.setPosition(x1, y0);
		confirmButton.draw(glContext);

		x1 = originX + 645;
		y0 = originY + 70;
		// The help button and its question icon are repositioned every frame to follow the panel
		// origin.
		helpButton.setPosition(x1, y0);
		helpButton.draw(glContext);
		/** 绘制问号Icon */
		help01Texture.draw(glContext, x1, y0, 20);
	}

	/**
	 * Moves the highlight to the given slot by deactivating the old group view and storing row and
	 * column on the new one. It releases the cached infoTexture so drawDetail redraws the text,
	 * and it sets heroDirty so updateDetail reloads the animation.
	 */
	final void selectSlot(RecruitListView slot, int row, int column) {
		if (selected != null) {
			selected.active = false;
		}
		slot.column = column;
		slot.row = row;
		selected = slot;
		if (infoTexture != null) {
			App.getInstance().getGameView().releaseTexture(infoTexture);
			infoTexture = null;
		}
		slot.active = true;
		heroDirty = true;
	}

	/**
	 * Returns an array one shorter than arr0, without the element at index, or null when arr0 is
	 * null or has one element. Later elements are first shifted left inside arr0 itself. For
	 * example, [A,B,C] with index 0 leaves arr0 as [B,C,C] and returns [B,C].
	 */
	private Partner2[] removeHero(Partner2[] arr0, int index) {
		Partner2[] arr_des;
		if (arr0 != null)
			DebugLog.print(" arr_des.length:" + arr0.length);
		if ((arr0 == null) || (arr0.length == 1)) {
			DebugLog.print("arr_des.length == 1");
			arr_des = null;
		} else {
			// When index is the last slot no shift is needed, because copying the first length - 1
			// elements already drops it.
			if (index != arr0.length - 1) {
				for (int i = index; i < arr0.length - 1; i++) {
					arr0[i] = arr0[i + 1];
				}
				arr_des = new Partner2[arr0.length - 1];
				System.arraycopy(arr0, 0, arr_des, 0, arr0.length - 1);
			} else {
				arr_des = new Partner2[arr0.length - 1];
				System.arraycopy(arr0, 0, arr_des, 0, arr0.length - 1);
			}
		}
		return arr_des;
	}

	/**
	 * Follows the same shifting and null rules as removeHero, so the image arrays stay
	 * index-aligned with the hero array.
	 */
	private Texture2D[] removeTexture(Texture2D[] arr0, int index) {
		Texture2D[] arr_des;
		if ((arr0 == null) || (arr0.length == 1)) {
			arr_des = null;
		} else {
			if (index != arr0.length - 1) {
				for (int i = index; i < arr0.length - 1; i++) {
					arr0[i] = arr0[i + 1];
				}
				arr_des = new Texture2D[arr0.length - 1];
				System.arraycopy(arr0, 0, arr_des, 0, arr0.length - 1);
			} else {
				arr_des = new Texture2D[arr0.length - 1];
				System.arraycopy(arr0, 0, arr_des, 0, arr0.length - 1);
			}
		}
		return arr_des;
	}

	/**
	 * While playing, the success image shrinks toward scale 1 and is drawn at view centre together
	 * with the effect animation. From the initial values, scale goes 4, 3.8, 3.5, 3.1, 2.6 as
	 * speed goes 0.3, 0.4, 0.5, 0.6. When not playing, scale returns to 4, speed to 0.2 and accel
	 * to 0.2.
	 */
	private void drawExpandEffect(GL10 gl) {
		if (playing) {
			if (scale > 1f) {
				scale -= speed;
				// The clamp makes the image settle at exactly its natural size.
				if (scale <= 1f) {
					scale = 1f;
				}
				speed += accel;
				if (speed > maxSpeed)
					speed = maxSpeed;
			}
			sucTexture.drawPart(gl, 0, 0, sucTexture.getWidth(), sucTexture
							.getHeight(), 0, GlDrawer.getViewWidth() / 2,
					GlDrawer.getViewHeight() / 2, 3, 255, scale, scale);
			if (effectAnim != null) {
				effectAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer
						.getViewHeight() / 2);
				effectAnim.draw(gl);
				if (CityScene.frameCounter % 2 == 0) {
					effectAnim.advance(true);
				}
			}
		} else {
			accel = 0.2f;
			maxSpeed = 0.8f;
			scale = 4f;
			speed = 0.2f;
		}
	}

	/**
	 * Layer id for this screen's textures; the background is loaded under the negated id, so
	 * cleanup handles both ids.
	 */
	public static int getLayerId() {
		return 1012;
	}

	/**
	 * Clears both layer groups and releases their textures, then recycles the instance, which also
	 * sets it to null; does nothing when no instance exists.
	 */
	public static void destroy() {
		if (instance != null) {
			App.getInstance().getGameView().clearGroup(
					RecruitScreen.getLayerId());
			App.getInstance().getGameView().clearGroup(
					(-RecruitScreen.getLayerId()));
			App.getInstance().getGameView().releaseTextures(
					RecruitScreen.getLayerId());
			App.getInstance().getGameView().releaseTextures((-RecruitScreen.getLayerId()));
			instance.recycle();
		}
	}

	/**
	 * The order matters: the buttons take loaded textures as backgrounds, and loadTextures sets
	 * the origin that buildRecruitGroups uses to place the list.
	 */
	private void init() {
		loadTextures();

		createButtons();

		buildRecruitGroups();

		state = stateReady;
	}

	private void loadTextures() {
		bgTexture = ResourcePool.getTexture("/ui/menu_bg38new.png", -getLayerId());
		closeTexture = ResourcePool.getTexture("/btn/menu_close.png", getLayerId());
		closePressTexture = ResourcePool.getTexture("/btn/menu_closepress.png", getLayerId());
		yellowIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getLayerId());
		dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getLayerId());
		// 表明条件是否满足
		opt01Texture = ResourcePool.getTexture("/ui/menu_opt01.png", getLayerId());
		opt02Texture = ResourcePool.getTexture("/ui/menu_opt02.png", getLayerId());
		partUpTexture = ResourcePool.getTexture("/btn/menu_btn_partup.png", getLayerId());
		partPressTexture = ResourcePool.getTexture("/btn/menu_btn_partpress.png",getLayerId());
		partUpTiled = ResourcePool.getTexture("/btn/menu_btn_partup.png", getLayerId(), true);
		partPressTiled = ResourcePool.getTexture("/btn/menu_btn_partpress.png", getLayerId(), true);
		help01Texture = ResourcePool.getTexture("/ui/menu_help01.png", getLayerId());
		help02Texture = ResourcePool.getTexture("/ui/menu_help02.png", getLayerId());
		slotFrame = ResourcePool.getTexture("/ui/menu_part_fr01.png", getLayerId());
		starTexture = ResourcePool.getTexture("/ui/menu_pat_star01.png", getLayerId());
		// 招募成功效果图
		sucTexture = ResourcePool.getTexture("/ui/menu_part_suc.png", getLayerId());
		swIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png", getLayerId());
		panelBg = ResourcePool.getTexture("/ui/menu_bg72.png", getLayerId());

		paint = Tools.createDefaultPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(15f);
		paint.setFakeBoldText(true);
		paint.setColor(0xFFFFFFFF);
		// lineHeight follows the 15-unit text size set above, and all detail-pane line spacing
		// derives from it.
		lineHeight = Tools.getFontHeight(paint);

		cursorSprite = new SpriteAnimation();
		cursorSprite.loadData("/sys/patslt.av", "pics", getLayerId());
		effectSprite = new SpriteAnimation();
		effectSprite.loadData("/sys/patslt_fin.av", "pics", getLayerId());
		effectAnim = new SpriteAnimation();
		effectAnim.loadData("/sys/menuef01.av", "pics", getLayerId());
		// The origin is centred only when the background loaded; otherwise it keeps its previous
		// value.
		if (bgTexture != null) {
			originX = (GlDrawer.getViewWidth() - bgTexture.getWidth()) / 2;
			originY = (GlDrawer.getViewHeight() - bgTexture.getHeight()) / 2;
		}
	}

	/**
	 * Creates the close, confirm and help buttons only while closeButton is null, so repeated init
	 * calls on the same instance reuse them.
	 */
	private void createButtons() {
		if (closeButton == null) {
			// 关闭按钮
			closeButton = new Button2(context);
			closeButton.setFocusBackground(closePressTexture);
			closeButton.setNormalBackground(closeTexture);
			closeButton.setClickListener(new CloseClickListener(this));

			confirmButton = new Button2(context);
			confirmButton.setFocusBackground(partPressTexture);
			confirmButton.setNormalBackground(partUpTexture);
			confirmButton
					.setClickListener(new RecruitButtonHandler(this));

			helpButton = new HelpButton(context);
			helpButton.setImage(help02Texture);
			helpButton.setTouchable(true);
			helpButton.setClickListener(new SkillInfoHandler(this));

		}
	}

	/**
	 * Disables dragging and scrolls the list to the first group containing the selected hero's
	 * roleId. The offset adds height2 plus spacing for each earlier group with no match, and if no
	 * group matches it covers all groups.
	 */
	final void updateListScroll() {
		recruitList.setEnableDrag(false);

		// 选中的索引
		int column = selected.column;
		int index = selected.row * columnCount + column;
		int offset = 0;
		Partner2 partner2 = selected.heroes != null ? selected.heroes[index]
				: null;
		Iterator<RecruitListView> iterator = recruitList.getChildren()
				.iterator();
		while (iterator.hasNext()) {
			RecruitListView _selected = iterator.next();
			int indexOf = -1;
			Partner2[] roleItems = _selected.heroes;
			if (roleItems != null) {
				for (int i = 0; i < roleItems.length; i++) {
					if (roleItems[i].roleId == partner2.roleId) {
						indexOf = i;
					}
				}
			}

			if (indexOf == -1) {
				offset += (_selected.height2 + recruitList.getSpacing());
			} else {
				break;
			}

		}
		recruitList.setOffset(offset);
	}

	/**
	 * Called every ready frame, but reloads the role animation only after selectSlot has set
	 * heroDirty, then clears the flag.
	 */
	private void updateDetail() {
		if (heroDirty) {
			int row = selected.row;
			int column = selected.column;
			int index = row * columnCount + column;
			recruitAnim = selected.heroes[index].loadRoleAni(getLayerId());
			heroDirty = false;
		}
	}

	/**
	 * Removes the selected hero and its two images from the group's parallel arrays, then picks
	 * the next slot. That is the first slot of the same group if heroes remain, or else the first
	 * group in list order that still has heroes, which the list scrolls to. If none remains,
	 * selected becomes null. The recruit sound plays whenever a selection existed.
	 */
	final void submitRecruit() {
		boolean isLastGroup = false;
		if (selected == null) {
			DebugLog.print(TAG + "dorecruit()中selectRoleItem为空！===");
		} else {
			int row = selected.row;
			int column = selected.column;
			int index = row * columnCount + column;
			Partner2[] roleItems = removeHero(selected.heroes, index);
			selected.setHeroes(roleItems);
			selected.active = false;
			Texture2D[] heroImages = removeTexture(selected.heroImages, index);
			selected.setHeroImages(heroImages);
			Texture2D[] nameImages = removeTexture(selected.nameImages, index);
			selected.setNameImages(nameImages);

			// An emptied group holds null arrays, so offset adds up every empty group before the
			// first non-empty one.
			if (roleItems == null) {
				int offset = 0;
				Iterator<RecruitListView> iterator = recruitList.getChildren()
						.iterator();
				while (iterator.hasNext()) {
					RecruitListView selectedRecruitListView = iterator.next();
					if (selectedRecruitListView.heroes == null) {
						offset += (selectedRecruitListView.height2 + recruitList
								.getSpacing());
						continue;
					}
					isLastGroup = true;
					selectSlot(selectedRecruitListView, 0, 0);
					recruitList.setOffset(offset);
					break;
				}
				if (!isLastGroup) {
					selected = null;
				}
			} else {
				selectSlot(selected, 0, 0);
			}
			App.getInstance().playSound(GameData.soundRecruit, 100, 1);
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The GL context is captured on the init frame because init and drawDetail draw through
		// glContext.
		if (state == stateInit) {
			// 刚开始初始化
			this.glContext = gl;
			init();
		}

		if (state == stateReady) {
			updateDetail();
			if (bgTexture != null)
				bgTexture.draw(gl, originX, originY, 20);

			// The close button sits at the background's top-right corner, or at x 0 if the
			// background is missing.
			int x0 = bgTexture != null ? originX + bgTexture.getWidth()- closeTexture.getWidth() : 0;
			closeButton.setPosition(x0, originY);
			closeButton.draw(gl);
			
			int y0 = originY + 17;
			x0 = originX + 80;
			swIcon.draw(gl, x0, y0, 6);

			// The header runs left to right with 8 px gaps: the first icon, a box with the
			// reputation value, the second icon, and a box with the money value.
			x0 = x0 + swIcon.getWidth() + 8;
			dataBg.drawScaled(gl, x0, y0, 6, 255, 1.0d, 1.0d);

			//绘制声望
			GlDrawer.getInstance(gl).drawText4(gl, "" + CommonUtils.formatShortNumber(GameData.getInstance().getReputation()), 
					x0 + dataBg.getWidth() / 2, y0, 0xFFFFFF00, blackColor, 1, 3, paint);
			
			x0 = x0 + dataBg.getWidth() + 8;
			yellowIcon.draw(gl, x0, y0, 6);

			x0 = x0 + yellowIcon.getWidth() + 8;
			dataBg.draw(gl, x0, y0, 6);
			x0 += (dataBg.getWidth() / 2);

			// 绘制金钱
			GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatShortNumber(GameData.getInstance().getMoney()) + "", x0, y0, whiteColor, blackColor,
					1, 3,
					paint);
			// While groups is null, only a fixed message is drawn instead of the list and detail
			// pane.
			if (groups == null) {
				// 没有可招募的伙伴
				x0 = originX + 217;
				y0 = bgTexture != null ? originY + bgTexture.getHeight() / 2 : 0;
				GlDrawer.getInstance(gl).drawText4(gl, "目前可招募的伙伴已全部被招募", x0, y0, 0xffffff00, blackColor, 1, 3, paint);
			} else {
				if (recruitList != null) {
					recruitList.draw(gl);
				}

				drawDetail(selected);
				drawExpandEffect(gl);
			}
		}
	}

	/**
	 * Touches go first to close and help, then, only if groups exist, to confirm and to the list
	 * when the touch point lies inside the list's rectangle. Any touch left unhandled still
	 * returns true when groups exist. It returns false while hidden, requesting or playing, or
	 * when there are no groups.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown()) {
			return false;
		}
		if (requesting || playing) {
			return false;
		}

		if (closeButton != null && closeButton.onTouchEvent2(event)) {
			return true;
		}
		if (helpButton != null && helpButton.onTouchEvent2(event)) {
			return true;
		}
		if (groups == null) {
			return false;
		}

		if (confirmButton != null && confirmButton.onTouchEvent2(event)) {
			return true;
		}

		if (recruitList != null
				&& Tools.rectIntersects(recruitList.getX(), recruitList.getY(),
						recruitList.getWidth2(), recruitList.getHeight2(),
						(int) event.getX(), (int) event.getY(), 1, 1)) {
			if (recruitList.onTouchEvent2(event)) {
				return true;
			}
		}
		return true;
	}

	/**
	 * Releases both layers' textures, the cached info texture and every group's name images, then
	 * clears the static instance so the next getInstance builds a new screen.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(
				-getLayerId());
		App.getInstance().getGameView().clearGroup(getLayerId());
		App.getInstance().getGameView().releaseTextures(getLayerId());
		App.getInstance().getGameView().releaseTextures((-getLayerId()));
		if (infoTexture != null) {
			App.getInstance().getGameView().releaseTexture(infoTexture);
			infoTexture = null;
		}
		ArrayList<RecruitListView> list = null;
		if (recruitList != null) {
			list = recruitList.getChildren();
		}
		if (list != null) {
			Iterator<RecruitListView> iterator = list.iterator();
			while (iterator.hasNext()) {
				RecruitListView selectedRecruitListView = iterator.next();
				Texture2D[] nameImages = selectedRecruitListView.nameImages;
				if (nameImages != null) {
					for (int i = 0; i < nameImages.length; i++) {
						if (nameImages[i] != null) {
							App.getInstance().getGameView().releaseTexture(
									nameImages[i]);
							nameImages[i] = null;
						}
					}
					selectedRecruitListView.nameImages = null;
				}
			}
		}
		instance = null;
	}

	@Override
	public void close() {
		// Marks the screen removed and stores getGravity in FunctionMenu.sceneId before recycling,
		// then notifies TeachGuide and deselects function 12 in FunctionMenu.
		instance.setRemoved(true);
		FunctionMenu.sceneId = this.getGravity();
		recycle();
		TeachGuide.checkStep(1, 12);
		FunctionMenu.getInstance().setFunctionSelected(
				12, false);
	}

	/**
	 * Only sets the init state; the next draw call then runs init.
	 */
	public void resetState() {
		state = stateInit;
	}

	/**
	 * Fetches the recruit list for the current phase, plus an elite list from phase + 1 when the
	 * phase is at least 2. The distinct reputation requirements are collected and sorted with
	 * sortInts, and each one becomes a group of the unrecruited partners that need it. The elite
	 * list, if present, is added to the view first; nothing is built when the main list is null.
	 */
	public void buildRecruitGroups() {
		// 得到伙伴招募列表
		Partner2[] arrPart = Partner2.getRecruitList(
				GameData.getInstance().recruitPhase, getLayerId(), false);
		Partner2[] onHeroRecruit = null;
		// 精英招募列表
		if (GameData.getInstance().recruitPhase >= 2) {
			onHeroRecruit = Partner2.getRecruitList(
					GameData.getInstance().recruitPhase + 1, getLayerId(), true);
		}
		if (arrPart == null)
			return;

		int[] reputationNeeds = null;
		// 需要多少声望？
		for (int i = 0; arrPart != null && i < arrPart.length; i++) {
			// The indexOfInt check skips duplicates; for example, requirements 0, 0, 100, 50
			// collect as [0, 100, 50] before sorting.
			if (CommonUtils.indexOfInt(reputationNeeds, arrPart[i]
					.getReputationNeed()) < 0) {
				reputationNeeds = Tools.appendInt(reputationNeeds,
						arrPart[i].getReputationNeed());
			}
		}
		/**
		 * 排序
		 */
		int[] arr2 = CommonUtils.sortInts(reputationNeeds, 1);
		if (arr2 != null) {
			groupCount = arr2.length;
		}

		// 招募列表
		if (groupCount > 0) {
			Partner2[][] arr1 = new Partner2[groupCount][];
			for (int i = 0; i < groupCount; i++) {
				for (int j = 0; arrPart != null && j < arrPart.length; j++) {
					if (arr2[i] == arrPart[j].getReputationNeed()
							&& !arrPart[j].isRecruited()) {
						// Each match grows the group by one element through a copy, so a
						// requirement whose partners are all recruited leaves its group null.
						if (arr1[i] == null) {
							arr1[i] = new Partner2[1];
							arr1[i][0] = arrPart[j];
						} else {
							Partner2[] arr_des = new Partner2[arr1[i].length + 1];
							System.arraycopy(arr1[i], 0, arr_des, 0,
									arr1[i].length);
							arr_des[arr_des.length - 1] = arrPart[j];
							arr1[i] = arr_des;
						}
					}
				}
			}
			groups = arr1;
			recruitList = new ItemList(context);

			// 精英伙伴
			if (onHeroRecruit != null) {
				RecruitListView element = new RecruitListView(this, context,
						onHeroRecruit, 0, true);
				recruitList.addChild(element);
			}

			boolean isSelect = false;
			int groupIndex = 0;
			for (int i = 0; i < groups.length; i++) {
				RecruitListView selectedRecruitListView = new RecruitListView(this, context,
						groups[i], arr2[i], false);
				// The first non-null group receives the initial selection.
				if (!isSelect && groups[i] != null) {
					selectSlot(selectedRecruitListView, 0, 0);
					groupIndex = i;
					isSelect = true;
				}
				recruitList.addChild(selectedRecruitListView);
			}

			recruitList.setPosition(originX, originY + 40);
			recruitList.setFriction(10);
			recruitList.setSpacing(8);
			recruitList.setSize(listWidth, listHeight);
			recruitList.setOrientation(0);
			// Scroll by the heights and spacing of the children before the selected group.
			int offset = 0;
			Iterator<RecruitListView> iterator = recruitList.getChildren()
					.iterator();
			// When no group was selected, isSelect stops the loop and the offset stays 0.
			while (isSelect && iterator.hasNext()) {
				RecruitListView child = iterator.next();
				if (child == selected) {
					break;
				}
				offset += (child.height2 + recruitList.getSpacing());
			}
			recruitList.setOffset(offset);
		}

	}
}
