/*
 * A carousel entry that adds an ellipse angle, radii and selection flags, set by RoleSelectView,
 * to a SpriteAnimation. While selected and highlighted, it shows its own animation for 30 draws,
 * then loops the battle sprite and restarts the count after that sprite's last frame. Otherwise it
 * resets both animations to frame 0.
 */
package com.eldato.UI;

import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Sized;

import javax.microedition.khronos.opengles.GL10;

/** Role entry on the role-selection carousel. */
public class RoleSprite extends SpriteAnimation implements Sized {
	public Texture2D avatar, previewImage;
	public String cardPath;
	public String cardPicPath;
	public String roleName;
	public byte roleType;
	int xRadius;
	int yRadius;
	boolean selected;
	int angle;
	boolean highlighted;
	int roleId;
	private int frameCount;
	SpriteAnimation battleSprite;

	// the selected role shows its own animation first, then its battle sprite
	@Override
	public void drawAtScaled(GL10 gl, int x, int y, double scaleX, double scaleY) {
		if (selected && highlighted) {
			if (frameCount < 30) {
				setAnim(1);
				super.drawAtScaled(gl, x, y, scaleX, scaleY);
			}
			else {
				battleSprite.setAnim(1);
				battleSprite.drawAtScaled(gl, x, y, scaleX, scaleY);
			}

			// frameCount counts draws rather than advanced frames, so the 30-draw phase doesn't
			// depend on the every-third-frame advance in RoleSelectView.
			++frameCount;
		}
		else {
			frameCount = 0;
			battleSprite.setFrame(0);
			setAnim(1);
			setFrame(0);
			super.drawAtScaled(gl, x, y, scaleX, scaleY);
		}
	}

	public void advanceFrame() {
		if (selected && highlighted) {
			if (frameCount < 30) {
				advance(true);
			}
			else {
				battleSprite.advance(false);
				// restart after the last frame
				if (battleSprite.getFrame() == battleSprite.getCurrentFrameCount() - 1) {
					frameCount = 0;
					battleSprite.setFrame(0);
				}
			}
		}
	}

	@Override
	public int size() {
		// Depth on the ellipse. For example, with yRadius 45, angle 90 gives 45 (front) and angle
		// 270 gives -45 (back).
		return (int) ((double) yRadius * Math.sin(3.141592653589793D * (double) angle / 180.0D));
	}
}
