/*
 * Role-selection carousel drawn with OpenGL. The first draw in stateIdle loads the backgrounds, a
 * weather effect and the first six Partner2 roles, reports progress to the load view, then
 * switches to stateActive. Each active frame spins the roles, sorts them, draws the scrolling
 * background, the selected role's preview, the roles placed on an ellipse and scaled and faded by
 * depth, the frame and the effect overlay. A swipe of more than 15 pixels sets spinDirection.
 * spin() stops when a role reaches angle 90 and copies its name, type and id into this view and
 * LoginScreen.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.Weather;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

/** Role selection screen -- rotating carousel of selectable roles. */
public class RoleSelectView extends Widget {
	private static Texture2D backgroundBase;
	private static Texture2D scrollLayer;
	private static Texture2D floatLayer;
	/**
	 * Position of the drifting layer. It moves left 0.5 pixel per frame and jumps to the right
	 * edge of the view once it is more than twice its width off-screen.
	 */
	private static float floatX;
	private static float floatY;
	/**
	 * Offset of the tiled layer. It drops 0.2 per frame and is taken modulo the layer width, so it
	 * stays within (-width, 0].
	 */
	private static float scrollX;

	public static void drawBackground(GL10 gl) {
		// draw scrolling background behind roles
		if (scrollLayer != null) {
			scrollLayer.draw(gl, (int) scrollX, 0, 20);
			// When the tile's right edge falls short of the view, a second copy fills the gap. For
			// example, with a layer 1000 wide, scrollX -300 and a view 854 wide, 700 < 854, so a
			// copy is drawn at x 700.
			if (scrollX + (float) scrollLayer.getWidth() < (float) GlDrawer.getViewWidth()) {
				scrollLayer.draw(gl, (int) (scrollX + (float) scrollLayer.getWidth()), 0, 20);
			}
		}
		if (floatLayer != null) {
			floatLayer.draw(gl, (int) floatX, (int) floatY, 20);
		}
		if (backgroundBase != null) {
			backgroundBase.draw(gl, 0, 0, 20);
		}
		// Offsets move only after the layers are drawn. floatLayer and scrollLayer are read
		// without a null check here, so loadResources must have run first.
		floatX = (float) ((double) floatX - 0.5D);
		if ((double) floatX < (double) (-(floatLayer.getWidth() * 2))) {
			floatX = (float) GlDrawer.getViewWidth();
		}
		scrollX = (float) ((double) scrollX - 0.2D);
		scrollX = scrollX % (float) scrollLayer.getWidth();
	}

	public static void loadResources() {
		// load texture parts
		if (backgroundBase == null) {
			backgroundBase = ResourcePool.getTexture("/reg/rolesltbg01.png", LoginScreen.getVersionCode());
			scrollLayer = ResourcePool.getTexture("/reg/rolesltbg02.jpg", LoginScreen.getVersionCode());
			floatLayer = ResourcePool.getTexture("/reg/rolesltbg03.png", LoginScreen.getVersionCode());
			floatX = 477.0F;
			floatY = 158.0F;
		}
	}

	public static void releaseResources() {
		backgroundBase = null;
		scrollLayer = null;
		floatLayer = null;
		floatX = 477.0F;
		floatY = 158.0F;
		// scrollX is reset only here; loadResources leaves it as it is.
		scrollX = 0.0F;
	}

	/**
	 * Starts at 0, stateIdle, so the first draw call runs the loading block.
	 */
	public int state;

	public final byte stateIdle = 0;
	public final byte stateActive = 1;
	
	
	private RoleSprite[] roles;
	private SpriteAnimation roleBackground;
	private SpriteAnimation roleFrame;
	private String selectedRoleName;
	private byte selectedRoleType;
	private RoleSprite selectedRole;
	private int selectedRoleId;
	/**
	 * Holds -1, 0 or 1. It multiplies spinStep each frame and goes back to 0 when a role reaches
	 * the front.
	 */
	private int spinDirection;
	private int centerX = 230;
	private int centerY = 300;
	private int radiusX = 150;
	private int radiusY = 45;
	private Paint paint;
	/**
	 * Scale and alpha are mapped linearly from the back of the ellipse, offsetY = -radiusY, to the
	 * front, offsetY = +radiusY.
	 */
	private double maxScale = 1.2D;
	private double minScale = 1.0D;

	private double maxAlpha = 255.0D;
	private double minAlpha = 120.0D;
	private int spinStep = 5;
	private float touchDownX = 0.0F;
	/**
	 * Set from the last frame's draw time. While it is 0, the frame and background animations
	 * don't advance.
	 */
	private long fps;
	/**
	 * Fade counter for the selected role's avatar. It resets to 255 on selection and drops by 20
	 * per frame, clamped at 0, so the 255 - alpha passed to drawScaled climbs from 0 to 255 over
	 * 14 frames.
	 */
	private int alpha = 255;
	private long frameTimeMs;
	private Weather effectLayer;

	public RoleSelectView(Context context) {
		super(context);
	}

	/**
	 * While spinning, moves every angle one step and makes the first unselected role that lands
	 * within a step of 90 degrees the only selection. When not spinning, it marks the selected
	 * role highlighted so RoleSprite plays its showcase animation.
	 */
	private void spin() {
		if (spinDirection != 0) {
			// rotate carousel
			for (int index = 0; roles != null && index < roles.length; ++index) {
				// Angles are kept in 0..359. For example, angle 2 with step 5 and direction -1
				// gives (2-5)%360 = -3, then 357.
				roles[index].angle = (roles[index].angle + spinStep * spinDirection) % 360;
				if (roles[index].angle < 0) {
					roles[index].angle += 360;
				}
			}

			// check if any role reaches front -- stop spinning
			for (int index = 0; roles != null && index < roles.length; ++index) {
				roles[index].highlighted = false;
				if (!roles[index].selected) {
					// A -1 spin lowers angles, so a role lands in 86..90; a +1 spin lands it in
					// 90..94. Each window holds exactly spinStep integer angles, so a role moving
					// 5 per frame cannot step past 90.
					if (spinDirection < 0 && roles[index].angle <= 90 && Math.abs(roles[index].angle - 90) < spinStep
							|| spinDirection > 0 && roles[index].angle >= 90 && Math.abs(roles[index].angle - 90) < spinStep) {
						for (int other = 0; other < roles.length; ++other) {
							roles[other].selected = false;
						}
						roles[index].selected = true;
						spinDirection = 0;
						selectedRoleName = roles[index].roleName;
						selectedRoleType = roles[index].roleType;
						selectedRoleId = roles[index].roleId;
						alpha = 255;
						selectedRole = roles[index];
						// Pushes the new name to LoginScreen and clears its cachedInput, the same
						// as the initial selection in draw.
						LoginScreen.getInstance().statsString = getSelectedRoleName();
						LoginScreen.getInstance().cachedInput = null;
					}
				}
			}
		}
		else {
			for (int index = 0; roles != null && index < roles.length; ++index) {
				if (roles[index] != null && roles[index].selected) {
					roles[index].highlighted = true;
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		long startTime = System.currentTimeMillis();
		if (state == stateIdle) {
			App.getInstance().getLoadView().setLoadNote("加载角色资源");
			App.getInstance().getLoadView().setLoadingPercent(0);
			loadResources();
			
			GameData.loadMaskWords();
			App.getInstance().getLoadView().setLoadingPercent(20);
			effectLayer = new Weather();
			effectLayer.setFlashSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
			effectLayer.setScreenSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
			effectLayer.setWeatherType(2);
			App.getInstance().getLoadView().setLoadingPercent(40);
			Partner2.loadData();
			int[] ids = (int[]) null;
			String[] spritePaths = (String[]) null;
			String[] animPaths = (String[]) null;
			String[] cardFiles = (String[]) null;
			String[] cardPicFiles = (String[]) null;
			String[] roleNames = (String[]) null;
			byte[] roleTypes = (byte[]) null;

			// Builds parallel arrays for entries 0..5. Card images are named by position
			// (cs_role01..06), while preview images are named by the role's profession.
			for (byte role = 0; Partner2.ids != null && role < 6; ++role) {
				ids = Tools.appendInt(ids, Partner2.ids[role]);
				spritePaths = Tools.appendString(spritePaths, Partner2.spriteFiles[role]);
				animPaths = Tools.appendString(animPaths, Partner2.animPaths[role]);
				cardFiles = Tools.appendString(cardFiles, "cs_role0" + (role + 1) + ".png");
				cardPicFiles = Tools.appendString(cardPicFiles, "480role_select_j0" + (int) Partner2.profs[role] + ".png");
				roleNames = Tools.appendString(roleNames, Partner2.profDescById(Partner2.profs[role]));
				roleTypes = Tools.appendByte(roleTypes, Partner2.sexes[role]);
			}
			App.getInstance().getLoadView().setLoadingPercent(60);
			roles = new RoleSprite[spritePaths.length];
			roleBackground = new SpriteAnimation();
			roleBackground.loadData("/reg/role_select_fr01.av", "pics", LoginScreen.getVersionCode());
			roleFrame = new SpriteAnimation();
			roleFrame.loadData("/reg/role_select_fr02.av", "pics", LoginScreen.getVersionCode());
			App.getInstance().getLoadView().setLoadingPercent(80);

			for (int index = 0; index < spritePaths.length; ++index) {
				roles[index] = new RoleSprite();
				roles[index].loadData("/role/" + spritePaths[index], "pics", 2);
				roles[index].avatar = ResourcePool.getTexture("/reg/" + cardFiles[index], LoginScreen.getVersionCode());
				// Spreads the roles evenly from 90 degrees, the front of the ellipse. With 6 roles
				// this gives 90, 150, 210, 270, 330 and 30, so role 0 starts in front and is
				// preselected below.
				roles[index].angle = (360 / spritePaths.length * index + 90) % 360;
				roles[index].yRadius = radiusY;
				roles[index].xRadius = radiusX;
				
				roles[index].battleSprite = new SpriteAnimation();
				roles[index].battleSprite.loadData("/battlesprite/" + animPaths[index], "pics", 2);
				roles[index].cardPath = "/reg/" + cardFiles[index];
				roles[index].cardPicPath = "/reg/" + cardPicFiles[index];
				roles[index].roleName = roleNames[index];
				roles[index].roleType = roleTypes[index];
				roles[index].roleId = ids[index];
				roles[index].previewImage = ResourcePool.getTexture(roles[index].cardPicPath, LoginScreen.getVersionCode());
				if (index == 0) {
					selectedRole = roles[index];
					roles[index].selected = true;
					selectedRoleName = roles[index].roleName;
					selectedRoleType = roles[index].roleType;
					selectedRoleId = roles[index].roleId;
					LoginScreen.getInstance().statsString = getSelectedRoleName();
					LoginScreen.getInstance().cachedInput = null;
				}
			}
			App.getInstance().getLoadView().setLoadingPercent(100);
			state = stateActive;
			App.getInstance().playMusic(GameData.regMusic, 100, true);
		}
		if (state == stateActive) {
			spin();
			if (roles != null) {
				Tools.shellSort(roles, 0);
			}
			if (paint == null) {
				paint = Tools.createDefaultPaint();
			}
			drawBackground(gl);
			// The preview and the base animation are drawn only when the selected role has a
			// preview texture; that animation advances every third frame once fps is non-zero.
			if (selectedRole.previewImage != null) {
				selectedRole.previewImage.draw(gl, 216, 79, 3);
				Texture2D.setSmooth(false);
				roleBackground.drawAt(gl, centerX, centerY + radiusY);
				Texture2D.setSmooth(true);
				if (fps != 0L && CityScene.frameCounter % 3 == 0) {
					roleBackground.advance(true);
				}
			}

			for (byte index = 0; roles != null && index < roles.length; ++index) {
				// Ellipse placement, e.g. with radii 150 and 45. Angle 90 gives offset (0, 45),
				// drawn at (230, 345) with scale 1.2 and alpha 255. Angle 270 gives offsetY -45,
				// scale 1.0 and alpha 120.
				double offsetX = (double) roles[index].xRadius * Math.cos((double) roles[index].angle * 3.141592653589793D / 180.0D);
				double offsetY = (double) roles[index].yRadius * Math.sin((double) roles[index].angle * 3.141592653589793D / 180.0D);
				double scale = (offsetY - (double) (-roles[index].yRadius)) * (maxScale - minScale) / (double) (roles[index].yRadius * 2) + minScale;
				int roleAlpha = (int) ((offsetY - (double) (-roles[index].yRadius)) * (maxAlpha - minAlpha) / (double) (roles[index].yRadius * 2) + minAlpha);
				roles[index].setAlpha(roleAlpha);
				if (spinDirection == 0 && roles[index].selected) {
					roles[index].drawAtScaled(gl, centerX + (int) offsetX, (int) offsetY + centerY, scale, scale);
				}
				else {
					roles[index].drawAtScaled(gl, centerX + (int) offsetX, (int) offsetY + centerY, scale, scale);
				}

				// Only the selected, highlighted role animates, one frame every third frame.
				if (roles[index].selected && roles[index].highlighted && CityScene.frameCounter % 3 == 0) {
					roles[index].advanceFrame();
				}
			}
			roleFrame.drawAt(gl, centerX, centerY + radiusY);
			if (fps != 0L && CityScene.frameCounter % 3 == 0) {
				roleFrame.advance(true);
			}
			if (effectLayer != null) {
				effectLayer.drawWeather(gl);
			}
			if (selectedRole.avatar != null) {
				selectedRole.avatar.drawScaled(gl, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 40, 255 - alpha, 1.0D, 1.0D);
				alpha -= 20;
				if (alpha < 0) {
					alpha = 0;
				}
			}
			// For example, a 20 ms frame gives fps 50. A frame under 1 ms leaves fps as it was.
			frameTimeMs = (int) (System.currentTimeMillis() - startTime);
			if (frameTimeMs > 0L) {
				fps = 1000L / frameTimeMs;
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release more than 15 pixels right of the press sets -1, so angles decrease; more
			// than 15 left sets +1. Smaller moves change nothing, and every event is consumed.
			if (event.getX() > touchDownX + 15.0F) {
				spinDirection = -1;
			}
			else if (event.getX() < touchDownX - 15.0F) {
				spinDirection = 1;
			}
			touchDownX = event.getX();
		}
		return true;
	}
	

	@Override
	public void recycle() {
		ResourcePool.clearTextureGroup(LoginScreen.getVersionCode());
	}

	@Override
	public void close() {
	}

	public String getSelectedRoleName() {
		return selectedRoleName;
	}

	/**
	 * Returns the type copied from Partner2.sexes for the selected role.
	 */
	public byte getGender() {
		return selectedRoleType;
	}

	public int getSelectedRoleId() {
		return selectedRoleId;
	}
}
