/*
 * Shows a scrollable world-map page with city buttons and a walking cursor. loadData() fills the
 * static tables and unlock lists, which must exist before construction, and reset() clears them.
 * The constructor picks the current city's page, builds buttons for its unlocked cities and aims
 * the cursor at the current city. update() steps the cursor in fixed point and reports the city on
 * arrival, touches on city buttons retarget it, and pending reveal effects pause both update() and
 * onTouch().
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.UI.GLViewGroup;
import com.eldato.UI.Button2;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.FixedMath;
import com.eldato.util.Tools;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class WorldMap {
	private static String[][] cityTable;
	public static String[][] mapData;
	int scrollX;
	int scrollY;
	private int lastX;
	private int lastY;
	private long targetX;//城市x坐标
	private long targetY;//城市y坐标
	private long currentX;//当前箭头x坐标
	private long currentY;//当前箭头y坐标
	private long velocityX;//箭头x方向速度
	private long velocityY;//箭头y方向速度
	private final byte snapUnit = 5;
	/**
	 * Within this fixed-point distance of the target, update() stops stepping an axis and snaps it
	 * onto the target.
	 */
	private final long snapDistance = FixedMath.fromInt(5);

	/**
	 * Pending MapEffect objects; each removes itself from this list when done.
	 */
	ArrayList markers = new ArrayList();

	private int viewWidth;
	private int viewHeight;
	int homeCityId;
	private int currentCityId;
	private static int[] unlockedCityIds;//已经解锁的城池
	private static int[] newCityIds;//永远显示
	ResultCallback listener;
	private Texture2D background;
	/**
	 * offsetX and offsetY center a background smaller than the view; mapViewWidth and
	 * mapViewHeight bound scrolling.
	 */
	int offsetX;
	private int mapViewWidth;
	int offsetY;
	private int mapViewHeight;
	private SpriteAnimation cursor;
	GLViewGroup cityLayer;
	Button2 backButton;
	private GLViewGroup uiLayer;

	public WorldMap(Context context, int width, int height, int homeCity,
			int current, ResultCallback callback) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.homeCityId = homeCity;
		this.currentCityId = homeCity;
		this.listener = callback;

		// Column 8 of a city row is the page index that links it to a mapData row.
		int homeTabIdx = Tools.parseInt(cityTable[CommonUtils.indexOfParsedColumn(cityTable, 0, homeCity)][8]);
		int currentTabIdx = Tools.parseInt(cityTable[CommonUtils.indexOfParsedColumn(cityTable, 0, current)][8]);
		int mapIdx = CommonUtils.indexOfParsedColumn(mapData, 0, currentTabIdx);
		this.background = CommonUtils.loadImage((Texture2D) null,
				"/bigmap/" + mapData[mapIdx][2], 15, false);
		// An 800-pixel view over a 600-pixel background gives offset 100 and a 600-pixel visible
		// width, so no horizontal scrolling.
		if (this.background.getWidth() < this.viewWidth) {
			this.offsetX = ((this.viewWidth - this.background.getWidth()) / 2);
			this.mapViewWidth = this.background.getWidth();
		} else {
			this.offsetX = 0;
			this.mapViewWidth = this.viewWidth;
		}
		if (this.background.getHeight() < this.viewHeight) {
			this.offsetY = ((this.viewHeight - this.background.getHeight()) / 2);
			this.mapViewHeight = this.background.getHeight();
		} else {
			this.offsetY = 0;
			this.mapViewHeight = this.viewHeight;
		}
		this.cursor = GameData.getInstance().getMainRoleAnimation();
		this.cityLayer = new GLViewGroup(context);
		MapTouchListener l = new MapTouchListener(this);
		// With unlocked cities on two or more pages, a node at mapData column 4 is added, and the
		// cursor starts there when home lies on another page.
		if (buildCityList().length() >= 2) {
			int[] coor = Tools.splitToInts(
					mapData[mapIdx][4], ",");
			StageSprite pngPoint = new StageSprite(this, context, coor[0], coor[1]);
			pngPoint.setTouchListener(l);
			if (homeTabIdx != currentTabIdx) {
				this.cursor.setPosition(pngPoint.pixelX,
						pngPoint.pixelY);
				clampScroll(pngPoint.pixelX, pngPoint.pixelY);
			}
			this.cityLayer.addView(pngPoint);
		}
		if (cityTable != null)
		{
			int currentY = 0;
			int currentX = 0;
			for (int i = 0; i < cityTable.length; i++) {
				int cityId = Tools.parseInt(cityTable[i][0]);
				if (Tools.parseInt(cityTable[i][8]) != currentTabIdx) {
					continue;
				}
				if ((Tools.containsInt(unlockedCityIds, cityId))) {
					int[] pos = Tools.splitToInts(cityTable[i][1], ",");
					int[] size = Tools.splitToInts(cityTable[i][6], ",");
					int[] offsetX = Tools.splitToInts(cityTable[i][7], ",");

					Texture2D texture = CommonUtils.loadImage((Texture2D) null, "/bigmap/"
							+ cityTable[i][2], 15, false);
					int picWidth = texture.getWidth();
					int picHeight = texture.getHeight();
					TextButton textPoint = new TextButton(this, context, cityId, cityTable[i][4], pos[0], pos[1], size[0], size[1],
							picWidth, picHeight, offsetX, texture);
					textPoint.setTouchListener(l);
					// Cities already in newCityIds get their button at once; any other city gets a
					// reveal effect and joins newCityIds, so later maps add its button directly.
					if (Tools.containsInt(newCityIds, cityId))
						this.cityLayer.addView(textPoint);
					else {
						// newly revealed city: show the effect first, add the button once it finishes
						MapEffect effect = new MapEffect(this, cityTable[i][5], pos[0], pos[1], textPoint);
						this.markers.add(effect);
						newCityIds = Tools.appendInt(newCityIds, cityId);
					}
					if (homeTabIdx == currentTabIdx
							&& cityId == homeCity) {
						this.cursor.setPosition(textPoint.pixelX, textPoint.pixelY);
						clampScroll(textPoint.pixelX, textPoint.pixelY);
					}
					if (cityId == current) {
						currentX = textPoint.pixelX;
						currentY = textPoint.pixelY;
					}
				}
			}
			// If the current city is not an unlocked city on this page, the target stays at 0,0.
			setTarget(current, currentX, currentY);
		}
		BackButtonListener cl = new BackButtonListener(this);
		Texture2D texture1 = ResourcePool.getTexture(
				"/btn/menu_btn01.png", 15);
		Texture2D texture2 = ResourcePool.getTexture(
				"/btn/menu_btn01press.png", 15);
		this.backButton = CommonUtils.createLabelAt(context, this.backButton,
				"返回", texture1, texture2);
		this.backButton.setTouchListener(cl);
		this.backButton.setPosition(width - this.backButton.getWidth2() - 10,
				height - this.backButton.getHeight2() - 10);
		this.uiLayer = new GLViewGroup(context);
		this.uiLayer.addView(this.backButton);
	}

	public WorldMap(Context context, int width, int height,
			int home, ResultCallback callback) {
		this(context, width, height, home, home, callback);
	}

	/**
	 * Walks city rows in order: rows up to and including allownewcitynum are unlocked, and rows up
	 * to newcitynum also become new. With ids 1,2,3,4, newcitynum 2 and allownewcitynum 3, cities
	 * 1 to 3 are unlocked and 1 and 2 are new, so city 3 shows a reveal effect. Both arrays grow
	 * by appending, so reset() must clear them before loading again.
	 */
	public static void loadData(int allownewcitynum, int newcitynum) {
		String content = Tools.readTextResource("/data/bigmap.txt");
		String[][] maptable = Tools.parseStringTable(content, "map:",
				"mapEnd", null, "\t");
		if (maptable != null) {
			mapData = maptable;
		}
		String[][] citytable = Tools.parseStringTable(content, "city:",
				"cityEnd", null, "\t");
		if (citytable != null) {
			cityTable = citytable;
			int[] citypickds = new int[cityTable.length];
			for (int i = 0; i < cityTable.length; i++) {
				citypickds[i] = Tools.parseInt(cityTable[i][0]);
			}
			// An id missing from the table falls back to the first city's id.
			if (!Tools.containsInt(citypickds, allownewcitynum)) {
				System.out.println("!!!初始化大地图数据有误 allownewcitynum="
						+ allownewcitynum);
				allownewcitynum = citypickds[0];
			}
			if (!Tools.containsInt(citypickds, newcitynum)) {
				System.out.println("!!!初始化大地图数据有误 newcitynum=" + newcitynum);
				newcitynum = citypickds[0];
			}
			boolean unlock = true;
			for (int j = 0; j < cityTable.length; j++) {
				int cityId = Tools.parseInt(cityTable[j][0]);
				unlockedCityIds = Tools.appendInt(unlockedCityIds, cityId);
				if (unlock) {
					newCityIds = Tools.appendInt(newCityIds, cityId);
				}
				if (cityId == newcitynum) {
					unlock = false;
				}
				if (cityId == allownewcitynum) {
					return;
				}
			}
		} else {
			TextLog.print("读取大地图数据失败，数据为空。");
		}
	}

	/**
	 * Restarts movement from the cursor's position; velocity is recomputed only when the city
	 * changes, and after an arrival it stays zero, so update() snaps straight to the target.
	 */
	final void setTarget(int cityId, int x, int y) {
		boolean same = this.currentCityId == cityId ? true : false;
		this.currentCityId = cityId;
		this.targetX = FixedMath.fromInt(x);
		this.targetY = FixedMath.fromInt(y);
		this.currentX = FixedMath.fromInt(this.cursor.posX);
		this.currentY = FixedMath.fromInt(this.cursor.posY);
		if (!same) {
			long[] angle = CommonUtils.computeOrbitPoints(Tools.computeAngle(
					this.cursor.posX, this.cursor.posY, x, y), (byte) 5);
			this.velocityX = angle[0];
			this.velocityY = angle[1];
		}
	}

	/**
	 * Unlocks each city whose column 3 equals the task's id once the task's state is 2, without
	 * duplicates; cityTable must be loaded first.
	 */
	public static void unlockCities(TaskItem task) {
		if (task != null) {
			for (int i = 0; i < cityTable.length; i++) {
				if (Tools.parseInt(cityTable[i][3]) == task
						.getId()
						&& task.getState() == 2) {
					int cityId = Tools.parseInt(cityTable[i][0]);
					if (!Tools.containsInt(unlockedCityIds, cityId)) {
						unlockedCityIds = Tools.appendInt(unlockedCityIds,
								cityId);
					}
				}
			}
		}
	}

	/**
	 * Collects the distinct pages of unlocked cities, then lists each matching mapData row as id,
	 * column 1, image path and coordinate. The constructor checks whether this holds at least two
	 * pages.
	 */
	public static JSONArray buildCityList() {
		int[] picfds = (int[]) null;
		for (int i = 0; (cityTable != null) && (i < cityTable.length); i++) {
			if (!Tools.containsInt(unlockedCityIds,
					Tools.parseInt(cityTable[i][0])))
				continue;
			if (!Tools.containsInt(picfds,
					Tools.parseInt(cityTable[i][8]))) {
				picfds = Tools.appendInt(picfds, Tools
						.parseInt(cityTable[i][8]));
			}
		}
		JSONArray cities = new JSONArray();
		for (int k = 0; (mapData != null) && (k < mapData.length); k++) {
			if (Tools.containsInt(picfds, Tools
					.parseInt(mapData[k][0]))) {
				JSONArray map = new JSONArray();
				map.put(mapData[k][0]);
				map.put(mapData[k][1]);
				map.put("/bigmap/" + mapData[k][3]);
				map.put(mapData[k][4]);
				cities.put(map);
			}
		}
		return cities;
	}

	/**
	 * Called with a drag delta; the half-view terms cancel inside clampScroll(), so dragging 10
	 * pixels right lowers scrollX by 10 and the map follows the finger.
	 */
	private void centerOn(int x, int y) {
		clampScroll(this.scrollX + this.viewWidth / 2 - x, this.scrollY
				+ this.viewHeight / 2 - y);
	}

	/**
	 * Frees texture group 15, which this class loads its map images under.
	 */
	public static void releaseTextures() {
		ResourcePool.clearGroup((byte) 15);
	}

	/**
	 * Puts map point x,y at the view center, clamped between 0 and background size minus visible
	 * size: an 800-pixel view over a 1600-pixel background with x 1500 gives 1100, clamped to 800.
	 */
	private void clampScroll(int x, int y) {
		this.scrollX = (x - this.viewWidth / 2);
		this.scrollY = (y - this.viewHeight / 2);
		if (this.scrollX < 0) {
			this.scrollX = 0;
		} else if (this.scrollX > this.background.getWidth()
				- this.mapViewWidth) {
			this.scrollX = (this.background.getWidth() - this.mapViewWidth);
			if (this.scrollX < 0) {
				this.scrollX = 0;
			}
		}
		if (this.scrollY < 0) {
			this.scrollY = 0;
		} else if (this.scrollY > this.background.getHeight()
				- this.mapViewHeight) {
			this.scrollY = (this.background.getHeight() - this.mapViewHeight);
			if (this.scrollY < 0)
				this.scrollY = 0;
		}
	}

	public static void reset() {
		cityTable = null;
		unlockedCityIds = null;
		newCityIds = null;
		releaseTextures();
	}

	/**
	 * Cursor animation follows the sign of velocityX: 3 when positive, 2 when negative, and on
	 * stopping 2 becomes 0 and 3 becomes 1.
	 */
	public void update() {
		if (this.markers.size() <= 0) {
			if (this.velocityX > 0L)
				this.cursor.setAnim(3);
			else if (this.velocityX == 0L) {
				if (this.cursor.getAnimIndex() == 2){
					this.cursor.setAnim(0);
				}
				else if (this.cursor.getAnimIndex() == 3) {
					this.cursor.setAnim(1);
				}
			} else if (this.velocityX < 0L) {
				this.cursor.setAnim(2);
			}
			// Each axis steps until within snapDistance or with zero velocity, then lands exactly
			// on the target, so overshooting steps cannot loop forever.
			if ((this.currentX != this.targetX)
					|| (this.currentY != this.targetY)) {
				if (this.currentX != this.targetX) {
					if ((this.velocityX != 0L)
							&& (Math.abs(this.currentX - this.targetX) > this.snapDistance))
						this.currentX += this.velocityX;
					else {
						this.currentX = this.targetX;
					}
				}
				if (this.currentY != this.targetY) {
					if ((this.velocityY != 0L)
							&& (Math.abs(this.currentY - this.targetY) > this.snapDistance))
						this.currentY += this.velocityY;
					else {
						this.currentY = this.targetY;
					}
				}
				this.cursor.setPosition(FixedMath.toInt(this.currentX),
						FixedMath.toInt(this.currentY));
				// The callback fires once per arrival, since later updates find cursor and target
				// equal.
				if ((this.currentX == this.targetX)
						&& (this.currentY == this.targetY)) {
					this.velocityX = 0L;
					this.velocityY = 0L;
					this.listener.onResult(this.currentCityId, null);
				}
			}
		}
	}

	public void draw(GL10 gl) {
		gl.glTranslatef(this.offsetX - this.scrollX, this.offsetY
				- this.scrollY, 0.0F);
		this.background.draw(gl, 0, 0, 20);
		this.cityLayer.draw(gl);
		for (int i = 0; i < this.markers.size(); i++) {
			MapEffect marker = (MapEffect) this.markers.get(i);
			marker.draw(gl);
		}
		this.cursor.drawScaled(gl, 0.5D, 0.5D);
		if (CityScene.frameCounter % 2 == 0) {
			this.cursor.advance(true);
		}
		// Undoing the shift before the UI layer keeps the back button fixed on screen.
		gl.glTranslatef(-(this.offsetX - this.scrollX), -(this.offsetY - this.scrollY), 0.0F);
		this.uiLayer.draw(gl);
	}

	public boolean onTouch(MotionEvent event) {
		// The UI layer gets first chance, then city buttons; only unclaimed events scroll.
		if (this.markers.size() <= 0) {
			if (!this.uiLayer.onTouchEvent2(event))
				if (!this.cityLayer.onTouchEvent2(event)) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					// Action 2 is a move; lastX and lastY update on every unclaimed event, so the
					// first move measures from the touch-down point.
					if (event.getAction() == 2) {
						centerOn(x - this.lastX, y - this.lastY);
					}
					this.lastX = x;
					this.lastY = y;
				}
		}
		return true;
	}
}
