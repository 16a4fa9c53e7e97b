/*
 * Scrolling list entry that draws one group of heroes as a grid of framed portraits with name,
 * profession and stars, under a header showing the reputation needed. A release on a slot selects
 * it through screen.selectSlot. The active entry also draws the cursor, or the recruit effect
 * while screen.playing is set, and when that effect ends it applies the stored server reply. Slot
 * positions come from shared RecruitScreen textures, so draw, playAnimation and onTouchEvent2 must
 * keep the same slot formula.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.Task;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

class RecruitListView extends Widget {
	/**
	 * Only an entry with active set draws the cursor or effect; column and row place it and pick
	 * the hero when this entry is the screen's selection.
	 */
	boolean active;
	int column;
	int row;
	private boolean forAlly;
	Partner2[] heroes;
	/**
	 * Full pixel height: header, slot rows and the gaps between them.
	 */
	int height2;
	Texture2D heroImages[];
	private int reputation;
	private int width2;

	Texture2D nameImages[];
	/**
	 * Pixel spacing: rowGap above and below slot rows, colGap between columns, leftMargin before
	 * the first column.
	 */
	private int rowGap;
	private int colGap;
	private int leftMargin;
	final RecruitScreen screen;

	/**
	 * Loads one portrait per hero up front and sizes the view; a null hero array gives a
	 * header-only view one rowHeight tall. nameImages starts as nulls and is filled by draw.
	 */
	public RecruitListView(RecruitScreen screen, Context context,
			Partner2[] heroes, int reputation, boolean forAlly) {
		super(context);
		this.screen = screen;
		rowGap = 10;
		colGap = 7;
		leftMargin = 30;
		height2 = 0;
		width2 = 400;
		if (heroes != null) {
			this.heroes = heroes;
			Texture2D[] herosImages = new Texture2D[heroes.length];
			// Ally (preview) lists load gray head images with loadAltIcon; other lists use loadHeadImage.
			for (int i = 0; i < heroes.length; i++) {
				if (!forAlly) {
					herosImages[i] = heroes[i].loadHeadImage(RecruitScreen.getLayerId());
				} else {
					herosImages[i] = heroes[i].loadAltIcon(RecruitScreen.getLayerId());
				}
			}
			this.heroImages = herosImages;
			this.nameImages = new Texture2D[heroes.length];
			int rowCount;
			// Ceiling division: 7 heroes in 4 columns need 2 rows.
			rowCount = heroes.length % screen.columnCount == 0 ? heroes.length
					/ screen.columnCount : heroes.length / screen.columnCount
					+ 1;

			int height = screen.panelBg.getHeight() + screen.slotFrame.getHeight() * rowCount;

			// rowCount + 2 gaps are added: 2 rows with rowGap 10 add 40 pixels.
			this.height2 = (height + (1 + rowCount + 1) * rowGap);
			setSize(width2, height2);
		} else {
			setSize(width2, screen.rowHeight);
			this.height2 = screen.rowHeight;
		}
		this.reputation = reputation;
		this.forAlly = forAlly;
	}

	/**
	 * 绘制左边人物头像动画
	 */
	private void playAnimation(GL10 gl) {
		// Draws at the centre of this entry's selected slot, and only when it is active and the
		// screen has a selection.
		if (!active)
			return;

		if (screen.selected == null) {
			DebugLog
					.print(new StringBuilder(
							String.valueOf(RecruitScreen.TAG))
							.append("paintLeftAni()中selectRoleItem 为空！")
							.toString());
			return;
		}


		// Slot centre x = originX + 30 + column*(7 + frame width) + half a frame; with an 80-px
		// frame, column 2 is originX + 30 + 174 + 40 = originX + 244.
		int cx = screen.originX + leftMargin + colGap * column + screen.slotFrame.getWidth()
				* column + screen.slotFrame.getWidth() / 2;
		int cy = getY()
				+ screen.panelBg.getHeight() + screen.slotFrame.getHeight() * row
				+ (row + 1) * rowGap + screen.slotFrame.getHeight() / 2;

		if (!screen.playing) {
			if (screen.cursorSprite != null) {
				screen.cursorSprite.setPosition(cx, cy);
				screen.cursorSprite.draw(gl);
				// 光标隔帧绘制
				if (CityScene.frameCounter % 2 == 0) {
					// The cursor advances on every second frame, so it animates at half the render
					// rate.
					screen.cursorSprite.advance(true);
				}
			}

		}

		if (screen.playing) {
			if (screen.effectSprite != null) {
				screen.effectSprite.setPosition(cx, cy);
				screen.effectSprite.draw(gl);
				if (CityScene.frameCounter % 2 == 0) {
					screen.effectSprite.advance(false);
				}
			}

			// animTick counts draws while playing. The effect advances every other frame, so
			// (frameCount - 1) * 2 ticks covers its run: 8 frames end at tick 14.
			screen.animTick += 1;
			if (screen.animTick == (screen.effectSprite.getFrameCount() - 1) * 2) {
				screen.animTick = 0;
				submitRecruit();
				// After the reply is applied, playing is cleared so the cursor returns and the
				// recruit button accepts clicks again.
				screen.playing = false;
				TeachGuide.checkTrigger(6, 0, 0);
			
			}
		}
	}

	private void submitRecruit() {
		// With no stored reply, nothing is added or charged, but the effect still ends normally.
		if ((screen.pendingResponse == null) || (screen.pendingResponse.equals(""))){
			return;
		}
				
		DebugLog.logVerbose(RecruitScreen.TAG, new StringBuilder("招募服务器返回的数据：")
				.append(screen.pendingResponse).toString());
		// The camp id for the new partner is copied from the selected hero, not read from the
		// reply.
		int index = screen.selected.column + screen.selected.row * screen.columnCount;
		Partner2 hero = screen.selected.heroes[index];

		JSONObject obj = null;
		try {
			obj = new JSONObject(screen.pendingResponse);
		} catch (JSONException ex) {
			ex.printStackTrace();
			// Malformed JSON leaves the team and money untouched.
			return;
		}
		Partner2 partner = new Partner2(obj, 2, 10);
		partner.setCampId(hero.getCampId());

		partner.leader = GameData.getInstance().roles[GameData.roleIndex];
		GameData.getInstance().addTeamMember(partner);
		GameContext2.update();
		ExchangeActivityPanel.checkEventTrigger(partner);
		int carderPrice = partner.getMoneyNeed();
		// The price is subtracted as a negative amount, taken from the new partner's own money
		// requirement.
		GameData.getInstance().addMoney(401, 1, -carderPrice);
		TaskData.manager.refreshTaskStates();
		Task.updateProgress(3, 0);
		screen.submitRecruit();
	}

	@Override
	public void draw(GL10 gl) {
		// Header: two panelBg pieces with a 112-px gap between them, and the requirement text
		// centred 56 px into that gap.
		int screenX = screen.originX;
		int screenY = getY();

		// Left copy of panelBg
		screen.panelBg.drawPart(gl, 
				0, 0, screen.panelBg.getWidth(), screen.panelBg.getHeight(), 0,
				screenX + 90, screenY, 20, 255, 1.0, 1.0);

		// Right copy of panelBg
		screen.panelBg.drawPart(gl, 
				0, 0, screen.panelBg.getWidth(), screen.panelBg.getHeight(), 2,
				screenX + 90 + screen.panelBg.getWidth() + 112, screenY, 20, 255, 1.0, 1.0);

		// 显示声望
		int cx = screenX + 90 + screen.panelBg.getWidth() + 56;
		int cy = screenY + screen.panelBg.getHeight() / 2;
		// Ally lists show a preview label, reputation 0 shows a no-reputation label, and any other
		// value shows the number.
		String reqText = forAlly ? "伙伴预告" : reputation == 0 ? "无需声望"
				: new StringBuilder("声望  ").append(reputation).toString();
		GlDrawer.getInstance(gl).drawText4(gl, reqText, cx, cy, -256,
				screen.blackColor, 1, 3, screen.paint);

		// With no heroes only the header and an all-recruited message are drawn, and playAnimation
		// still runs.
		if (heroes == null) {
			GlDrawer.getInstance(gl).drawText4(gl, "该阶段的伙伴已全部被招募", 
					screenX + 200, screenY + 60, -256, screen.blackColor, 
					1, 3, screen.paint);
			playAnimation(gl);
			return;
		}

		for (int i = 0; i < heroes.length; i++) {
			int row = i / screen.columnCount;
			int column = i % screen.columnCount;

			// Same slot-centre formula as playAnimation; a slot's top is header height + row*frame
			// height + (row+1)*rowGap.
			int dx = screenX + leftMargin + colGap * column + column
					* screen.slotFrame.getWidth() + screen.slotFrame.getWidth() / 2;
			int dy = screenY + screen.panelBg.getHeight() + row * screen.slotFrame.getHeight()
					+ (row + 1) * rowGap + screen.slotFrame.getHeight() / 2;
			// 绘制单个的头像框
			screen.slotFrame.draw(gl, dx, dy, 3);

			// 绘制头像
			dy = dy - screen.slotFrame.getHeight() / 2 + 5 + heroImages[i].getHeight()
					/ 2;
			// The portrait's top sits 5 px below the frame's top, and dy has been moved to the
			// portrait centre for drawing.
			heroImages[i].draw(gl, dx, dy, 3);

			// 绘制名字等
			int dx2 = dx - heroImages[i].getWidth() / 2;
			int dy2 = dy + heroImages[i].getHeight() / 2 + 5 - 3;
			// Each label is rendered once into a bitmap sized to the frame area below the portrait
			// and kept as a texture that later frames reuse.
			if ((nameImages != null) && (nameImages[i] == null))
			{

				Bitmap nameImage = Bitmap.createBitmap(screen.slotFrame.getWidth(),
						screen.slotFrame.getHeight() - (5 + heroImages[i].getHeight()),
						Bitmap.Config.ARGB_4444);
				Canvas g = new Canvas(nameImage);
				int howY = screen.lineHeight;
				int howX = 0;

				// The name uses the colour for the hero's kind; the profession is drawn in white
				// (-1), right-aligned to the portrait width.
				screen.paint.setColor(
						(int) Partner2.qualityColor(heroes[i].getKind()));
				g.drawText(heroes[i].name, howX, howY, screen.paint);// 先画名字

				screen.paint.setColor(-1);
				howX = heroImages[i].getWidth()
						- Tools.measureText(screen.paint, heroes[i].getProfName());
				g.drawText(heroes[i].getProfName(), howX, howY, screen.paint);// 再画职业
				nameImages[i] = GlDrawer.newTexture(nameImage);
			}

			if ((nameImages != null) && (nameImages[i] != null))
			{
				nameImages[i].draw(gl, dx2, dy2, 20);
			}
			// Stars sit one lineHeight plus 3 px below the label's top.
			dy2 = dy2 + screen.lineHeight;
			dy2 += 3;
			int starCount = heroes[i].getKind();
			// Stars are centred on the slot: kind stars of width w with 3-px gaps span kind*w +
			// (kind-1)*3, so 3 stars of 16 px span 54 and start 27 px left of centre.
			int startX = dx - (screen.starTexture.getWidth() * starCount + (starCount - 1) * 3) / 2;
			for (int j = 0; j < starCount; j++) {
				int offsetX = startX + j * (screen.starTexture.getWidth() + 3);
				screen.starTexture.draw(gl, offsetX, dy2, 20);
			}
		}
		playAnimation(gl);
	}

	@Override
	public void close() {
		
	}

	@Override
	public void recycle() {
		
	}

	/**
	 * These setters swap arrays only; height2 and cached labels stay as computed for the earlier
	 * arrays.
	 */
	public void setHeroes(Partner2[] heroes) {
		this.heroes = heroes;
	}

	public void setHeroImages(Texture2D[] heroImages) {
		this.heroImages = heroImages;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent e) {
		if (heroes == null) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP: {
			// A release after dragging the list 5 px or more only scrolls, it selects nothing.
			if (screen.recruitList.getPressDistance() >= 5) {
				return true;
			}
			int x = (int) e.getX();
			int y = (int) e.getY();

			// A release outside the view's bounds returns false.
			if (Tools.rectIntersects(getX(), getY(), getWidth2(),
					getHeight2(), (int) e.getX(), (int) e.getY(), 1, 1)) {// 触笔在界面范围内

				for (int i = 0; i < heroes.length; i++) {
					// rows是行数,cols是列数
					int row = i / screen.columnCount;
					int column = i % screen.columnCount;

					// 这个x,y是方格的左上角坐标.
					int x2 = screen.originX + leftMargin + colGap * column + column
							* screen.slotFrame.getWidth();
					// The hit test uses the slot's top-left corner (the centre offsets without the
					// half frame). Edges are exclusive, so a touch on a border selects nothing.
					int y2 = getY() + screen.panelBg.getHeight()
							+ row * screen.slotFrame.getHeight() + (row + 1) * rowGap;
					// 判断是否点在
					if ((x > x2) && (x < x2 + screen.slotFrame.getWidth())
							&& ((y > y2) && (y < y2 + screen.slotFrame.getHeight()))) {// 点在这个方格未内
						// The first slot hit wins.
						screen.selectSlot(this, row, column);
						break;
					}
				}

			} else {
				return false;
			}
		}
		// ACTION_UP falls through here. Every other action, and every release inside the bounds,
		// returns true.
		default:
			break;
		}
		return true;
	}

	public void setNameImages(Texture2D[] nameImages) {
		this.nameImages = nameImages;
	}
}
