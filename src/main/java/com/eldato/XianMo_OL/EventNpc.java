/*
 * A script-driven scene character whose name, body animation and head image come from a
 * tab-separated role table that is loaded on first lookup and searched by id. Start methods such
 * as walkTo, setMoveTo, startAttack, startVanish, syncFrame and startFadeOut only set targets and
 * flags. The per-frame update and draw methods then use those targets and flags, and each one
 * calls the scene script runner's onStepDone when its action ends, which lets the script continue.
 * The alpha value is shared by the fade helpers, draw and drawAppear.
 */
package com.eldato.XianMo_OL;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.PathFinder;
import com.eldato.util.Tools;

public class EventNpc extends PathMover {
	private static final String LOG_TAG = EventNpc.class.getSimpleName() + " ";
	/**
	 * One-shot effect animation drawn by draw; it is dropped after its last frame.
	 */
	SpriteAnimation effect;
	/**
	 * Number of plays left for the current act; updateAct restarts the animation until this
	 * reaches 1 or less.
	 */
	int actRepeats;
	/**
	 * When true, the act returns to actRestoreId after it ends; when false, the last frame is
	 * held.
	 */
	boolean restoreAct = true;
	boolean visible2;
	boolean moving2;
	/**
	 * Slide axis used by setMoveTo and updateMove: 0 adds to y, 1 subtracts from y, 2 subtracts
	 * from x, 3 adds to x.
	 */
	byte moveDir;
	boolean appearing;
	boolean vanishing;
	int appearX;
	int appearY;
	/**
	 * 0 shows the character at once, 1 and 2 play an animation at the appear point, and 3 fades
	 * in; any other value never finishes.
	 */
	byte appearMode;
	private SpriteAnimation appearAnim;
	private SpriteAnimation vanishAnim;
	private boolean fadingIn;
	private boolean fadingOut;
	public int alpha;
	/**
	 * Set by startVanish: 1 plays the disappear animation, 2 removes the character at once, 3
	 * fades out; any other value never finishes.
	 */
	private byte vanishState;
	/**
	 * Alpha change per call; a fade from 0 reaches 255 after 17 calls, because 15 × 17 = 255.
	 */
	private int fadeSpeed = 15;
	boolean walking;
	boolean pending;
	boolean actRunning;
	byte actId;
	byte actRestoreId;
	boolean flipped;
	/**
	 * Returns "" for an unknown id, but can return null for a known id whose table row had fewer
	 * than three columns.
	 */
	public static String getBody(int id) {
		int idx = indexOf(id);
		if (idx >= 0) {
			return bodies[idx];
		}
		return "";
	}

	/**
	 * Nulling ids makes the next lookup reload the table from the resource.
	 */
	public static void clearTables() {
		ids = null;
		names = null;
		bodies = null;
		heads = null;
	}

	/**
	 * The role fields are only filled when the id is in the table, but kind and status are set in
	 * every case.
	 */
	public EventNpc(int campId, int resLoaderFlags) {
		serial = CityScene.nextFrame();
		setCampId(campId);
		int i = indexOf(campId);
		DebugLog.logCall(LOG_TAG, "EventNpc", "index=" + i);
		if (i >= 0) {
			label = names[i];
			label2 = bodies[i];
			caption = heads[i];
			DebugLog.logCall(LOG_TAG, "EventNpc", "body=" + label2);
			// Only names ending in .av (any case) build a body; a bare name such as npc.av becomes
			// /role/npc.av, while a name containing a slash is used as given.
			if (label2 != null && !label2.equals("") && label2.toLowerCase().endsWith(".av")) {
				SpriteAnimation bodyAni = new SpriteAnimation();
				if (label2 != null && label2.indexOf("/") < 0) {
					bodyAni.loadData("/role/" + label2, "pics", resLoaderFlags);
				} else {
					bodyAni.loadData(label2, "pics", resLoaderFlags);
				}
				setBody(bodyAni);
				setAction(0);
			}
		}
		kind = 1;
		setStatus((byte) 4);
	}

	/**
	 * Linear search that loads the table first and returns -1 when the id is absent or the table
	 * failed to load; ids are stored as shorts, so an id outside the short range never matches.
	 */
	private static int indexOf(int id) {
		loadTable();
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private void stopFadeIn() {
		fadingIn = false;
	}

	/**
	 * Returns true only on the call that reaches 255. That call also pushes the final alpha to the
	 * owner, because draw stops setting alpha once fadingIn is cleared.
	 */
	private boolean fadeIn(int speed) {
		boolean finished = false;
		if (fadingIn) {
			alpha += speed;
			if (alpha >= 255) {
				alpha = 255;
				if (owner != null) {
					owner.setAlpha(alpha);
				}
				stopFadeIn();
				finished = true;
			}
		}
		return finished;
	}

	private void stopFadeOut() {
		fadingOut = false;
	}

	public void startFadeOut() {
		alpha = 255;
		fadingOut = true;
	}

	private boolean fadeOut(int speed) {
		boolean finished = false;
		if (fadingOut) {
			alpha -= speed;
			if (alpha <= 0) {
				alpha = 0;
				stopFadeOut();
				finished = true;
			}
		}
		return finished;
	}

	/**
	 * Runs only while ids is null. It reads the rows between role: and roleEnd, where column 0 is
	 * the id, 1 the name, 2 the body and 3 the head. A head of "0" stays null, and a null row
	 * leaves id 0.
	 */
	private static void loadTable() {
		if (ids == null) {
			String[][] table = Tools.parseStringTable(Tools.readTextResource("/bin/role.txt"), "role:", "roleEnd", null, "\t");
			if (table != null) {
				clearTables();
				ids = new short[table.length];
				names = new String[table.length];
				bodies = new String[table.length];
				heads = new String[table.length];
				for (int i = 0; i < table.length; i++) {
					if (table[i] != null) {
						ids[i] = Tools.parseShort(table[i][0]);
						if (table[i].length > 1) {
							names[i] = table[i][1];
						}
						if (table[i].length > 2) {
							bodies[i] = table[i][2];
						}
						if (table[i].length > 3 && !table[i][3].equals("0")) {
							heads[i] = table[i][3];
						}
					}
				}
			}
		}
	}
	private static short[] ids;
	private static String[] names;
	private static String[] bodies;
	private static String[] heads;

	/**
	 * The texture is loaded at most once and cached in altIconV; the result is null when there is
	 * no head name.
	 */
	public Texture2D getHead(int flags) {
		if (altIconV == null && caption != null && !caption.equals("")) {
			altIconV = ResourcePool.getTexture("/head/" + caption, flags);
		}
		return altIconV;
	}

	/**
	 * Resets alpha to 0 and turns on fading; fade mode 3 in drawAppear cannot finish until this
	 * has been called, because fadeIn returns false while fadingIn is off.
	 */
	public void syncFrame() {
		alpha = 0;
		fadingIn = true;
	}

	/**
	 * fromX is a distance along the facing direction: with posX 100 and fromX 30, facing 0 gives a
	 * target of 130 and facing 1 gives 70. Any other facing leaves targetX as it was.
	 */
	public void walkTo(int fromX, byte speed) {
		if (facing == 0) {
			this.targetX = this.posX + fromX;
		} else if (facing == 1) {
			this.targetX = this.posX - fromX;
		}
		this.targetY = this.posY;
		this.setStep(speed);
		walking = true;
	}

	/**
	 * The path search runs from the current position within bounds of 0,0 to the background size.
	 * Only a found path sets pending and moving, and resumePending then walks that path.
	 */
	public void startAttack(int targetX, int targetY, int action, byte speed) {
		this.path = null;
		this.targetX = targetX;
		this.targetY = targetY;
		this.finalAction = (byte) action;
		setStep(speed);
		short[] quads = this.owner.getQuadsOffset(0, 1, 0, 0);
		short plusX = posX;
		short plusY = posY;
		int toX = this.targetX;
		int toY = this.targetY;
		byte step = getStep();
		// map bounds for the path search
		short[] stepArray = new short[4];
		stepArray[2] = CityScene.getInstance().background.getWidth();
		stepArray[3] = CityScene.getInstance().background.getHeight();
		this.path = PathFinder.findPathWithOptions(plusX, plusY, toX, toY, step, quads, null, stepArray, true, 200, true);
		this.pathStep = 0;
		if (this.path != null) {
			pending = true;
			moving = true;
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (owner != null) {
			owner.setPosition(posX, posY);
			if (fadingIn || fadingOut) {
				owner.setAlpha(alpha);
			}
			owner.draw(gl);
		}

		// The effect is anchored 6 to the right and 3 below the point lifted by zOrder. It
		// advances every second scene frame and reports completion once its last frame has been
		// shown.
		if (effect != null) {
			short ax = (short) (posX + 6);
			short ay = (short) (posY - zOrder + 3);
			effect.setPosition(ax, ay);
			effect.draw(gl);
			if (CityScene.frameCounter % 2 == 0) {
				if (effect.getFrame() < effect.getCurrentFrameCount() - 1) {
					effect.advance(false);
				} else {
					effect = null;
					CityScene.getInstance().scriptRunner.onStepDone(2, 18);
				}
			}
		}

	}

	/**
	 * Acts only when flags is 1 and the animation is on its last frame. With actRepeats 3, the
	 * first two passes count down to 1 and restart at frame 0, and the third pass ends the act.
	 */
	public void updateAct() {
		if (flags == 1 && this.owner.getFrame() >= this.owner.getFrameCount(this.owner.getAnimIndex()) - 1) {
			if (actRepeats <= 1) {
				actRunning = false;
				DebugLog.logCall(LOG_TAG, "commandActPlay", "isActRestore=" + restoreAct);
				if (restoreAct) {
					DebugLog.logCall(LOG_TAG, "commandActPlay", "srcActId=" + actRestoreId);
					setAction(actRestoreId);
				} else {
					owner.setFrame(owner.getCurrentFrameCount() - 1);
				}
				CityScene.getInstance().scriptRunner.onStepDone(2, 14);
			}else{
				actRepeats--;
				this.owner.setFrame(0);
				
			}
		}
	}

	/**
	 * Stores the mode only; drawVanish does the work on later frames.
	 */
	public void startVanish(int mode) {
		vanishing = true;
		vanishState = (byte) mode;
	}

	/**
	 * Only the axis named by dir gets a new target. An unknown dir still sets moving2, and
	 * updateMove then finishes on its next call.
	 */
	public void setMoveTo(int distance, byte dir) {
		moveDir = dir;
		if (moveDir == 1) {
			targetY = posY - distance;
		} else if (moveDir == 0) {
			targetY = posY + distance;
		} else if (moveDir == 2) {
			targetX = posX - distance;
		} else if (moveDir == 3) {
			targetX = posX + distance;
		}
		moving2 = true;
		DebugLog.logCall(LOG_TAG, "setMoveTo", "平移方向" + moveDir);
	}

	@Override
	public void drawOverlay(GL10 gl) {
		if (owner != null) {
			owner.drawOverlay(gl);
		}
	}

	/**
	 * Moves by whole steps and stops only when the target is reached or passed, so it can
	 * overshoot: from 100 toward 125 with a step of 10, it moves to 110, 120 and 130, then stops.
	 */
	public void updateWalk() {
		if (walking) {
			if (facing == 0 && posX < targetX) {
				posX += getStep();
			} else if (facing == 1 && posX > targetX) {
				posX -= getStep();
			} else {
				DebugLog.logCall(LOG_TAG, "commandWalkBack", "后退停止");
				owner.setFrame(0);
				walking = false;
				CityScene.getInstance().scriptRunner.onStepDone(2, 11);
			}
		}
	}

	/**
	 * Animations are drawn at the appear point, flipped as set, and advance every third scene
	 * frame. When the appearance finishes, the character moves to that point and becomes visible.
	 */
	public void drawAppear(GL10 gl) {
		if (appearing) {
			boolean finished = false;
			if (this.appearMode == 1) {
				if (this.appearAnim == null) {
					this.appearAnim = new SpriteAnimation();
					this.appearAnim.loadData("/sys/appear.av", "pics", 18);
				}
			} else if (this.appearMode == 2) {
				if (this.appearAnim == null) {
					this.appearAnim = new SpriteAnimation();
					this.appearAnim.loadData("/pub/pea_teleport.av", "pics", 18);
				}
			} else if (this.appearMode == 3) {
				finished = fadeIn(this.fadeSpeed);
			} else if (this.appearMode == 0) {
				finished = true;
			}
			if (this.appearAnim != null) {
				this.appearAnim.drawAtFlipped(gl, this.appearX, this.appearY, this.flipped, false, 1.0D, 1.0D);
				if (this.appearAnim.getFrame() < this.appearAnim.getFrameCount(this.appearAnim.getAnimIndex()) - 1) {
					if (CityScene.frameCounter % 3 == 0) {
						this.appearAnim.advance(false);
					}
				} else {
					finished = true;
				}
			}
			if (finished) {
				this.appearing = false;
				setPosition(this.appearX, this.appearY);
				setVisible(true);
				if (this.appearAnim != null) {
					this.appearAnim.setFrame(0);
				}
				this.appearAnim = null;
				CityScene.getInstance().scriptRunner.onStepDone(2, 14);
			}
		}
	}

	/**
	 * Like updateWalk, this moves by whole steps and can overshoot the target by up to one step
	 * before it stops and reports.
	 */
	public void updateMove() {
		if (moving2) {
			DebugLog.logCall(LOG_TAG, "commandMove", "平移方向" + moveDir);
			if (moveDir == 1 && posY > targetY) {
				posY -= getStep();
			} else if (moveDir == 0 && posY < targetY) {
				posY += getStep();
			} else if (moveDir == 2 && posX > targetX) {
				posX -= getStep();
			} else if (moveDir == 3 && posX < targetX) {
				posX += getStep();
			} else {
				DebugLog.logCall(LOG_TAG, "commandMove", "平移停止");
				moving2 = false;
				CityScene.getInstance().scriptRunner.onStepDone(2, 11);
			}
		}
	}

	/**
	 * Animations are drawn at the current position. When the vanish finishes, the character is
	 * removed from the enemy manager's sprite and overlay lists, which are then re-sorted and
	 * compacted before the script is told.
	 */
	public void drawVanish(GL10 gl) {
		if (vanishing) {
			boolean finished = false;
			if (vanishState == 2) {
				finished = true;
			} else if (vanishState == 1) {
				if (vanishAnim == null) {
					vanishAnim = new SpriteAnimation();
					vanishAnim.loadData("/sys/disappear.av", "pics", 18);
				}
			} else if (vanishState == 3) {
				finished = fadeOut(fadeSpeed);
			}
			if (vanishAnim != null) {
				vanishAnim.drawAt(gl, posX, posY);
				if (vanishAnim.getFrame() < vanishAnim.getFrameCount(vanishAnim.getAnimIndex()) - 1) {
					if (CityScene.frameCounter % 3 == 0) {
						vanishAnim.advance(false);
					}
				} else {
					finished = true;
				}
			}
			if (finished) {
				vanishing = false;
				vanishAnim = null;
				CityScene.getInstance().enemyManager.removeSprite(this);
				CityScene.getInstance().enemyManager.removeOverlay(this);
				CityScene.getInstance().enemyManager.sortSpriteArray(CityScene.getInstance().enemyManager.sprites);
				CityScene.getInstance().enemyManager.compactSprites();
				CityScene.getInstance().scriptRunner.onStepDone(2, 14);
			}
		}
	}

	/**
	 * When updateMovement returns true, the final action and the default step are restored.
	 * pending is cleared only when the scene and its script runner exist, so otherwise the
	 * completion is retried on the next call.
	 */
	public void resumePending() {
		if (pending && updateMovement()) {
			setAction(finalAction);
			setStep(defaultStep);
			if (CityScene.getInstance() != null && CityScene.getInstance().scriptRunner != null) {
				this.pending = false;
				CityScene.getInstance().scriptRunner.onStepDone(2, 11);
			}
		}
	}

}
