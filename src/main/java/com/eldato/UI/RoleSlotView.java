/*
 * A list row drawn with GL that shows either a Partner2 role or a CardItem, with a 1-based index,
 * avatar, name, level, power and an action button. Both constructors call reset, which sizes the
 * row to the owner's slot background and puts it in the pending state. The first draw after that
 * lazily loads the avatar and builds the button through initialize, then switches state to mode.
 * Touches are routed to the button and the avatar, whose clicks return to handle, which opens a
 * photo panel, joins a team or sends an invite.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class RoleSlotView extends Widget implements ClickListener {
    private Button2 actionButton;
    private HelpButton avatarView;
    private Texture2D avatarImage;
    /**
     * Passed to GameContext2.joinTeam on a join click; only the role constructor sets it, so the
     * item constructor leaves it at 0.
     */
    int teamIndex;
    final GameContext2 owner;
    private CardItem item;
    /**
     * 0 pending, 1 join mode, 2 select mode
     */
    byte state;
    /**
     * Value state holds before initialize runs; draw compares against it to trigger the lazy
     * setup.
     */
    private byte statePending = 0;
    /**
     * Stays -1 when a constructor gets a null role or item, and then draw neither initializes nor
     * paints anything.
     */
    private byte mode = -1;
    byte modeJoin = 1;
    private byte modeSelect = 2;
    private Partner2 role;
    private int index;
    /**
     * In join mode this picks the normal or alternate button backgrounds and decides whether a
     * click joins or shows the full-team message.
     */
    private boolean joinable = true;

    /**
     * Row for a Partner2 role; with a null role the constructor returns before reset, so the row
     * keeps mode -1 and gets no size from slotBg.
     */
    RoleSlotView(GameContext2 gc, Context context, byte mode, Partner2 role, int index, int teamIndex) {
        super(context);
        this.owner = gc;
        if (role == null) {
            DebugLog.logVerbose(GameContext2.logTag, "RoleItem role_item为空");
            return;
        }
        this.mode = mode;
        this.role = role;
        this.index = index;
        this.teamIndex = teamIndex;
        reset();
    }

    /**
     * Row for a CardItem; a null item returns early in the same way as the role constructor.
     */
    RoleSlotView(GameContext2 gc, Context ctx, byte mode, CardItem itm, int index) {
        super(ctx);
        this.owner = gc;
        if (itm == null) {
            DebugLog.logVerbose(GameContext2.logTag, "RoleItem role_item为空");
            return;
        }
        this.mode = mode;
        this.item = itm;
        this.index = index;
        reset();
    }

    /**
     * Called only from draw; setting state to mode afterwards stops it from running again until
     * reset.
     */
    private void initialize() {
        loadAvatar();
        buildButton();
        state = mode;
    }

    /**
     * modeJoin reads the role's head image and every other mode reads the item's texture.
     */
    private void loadAvatar() {

        if (mode == modeJoin) {

            avatarImage = role.loadHeadImage(GameContext2.getScale());

        } else {

            avatarImage = item.loadTexture();
        }

        /**
         * Load avatar view.
         */
        if (null != avatarImage) {
            // The avatar widget is created only when an image loaded, and it takes the image's
            // size so its hit area matches what draw paints.
            avatarView = CommonUtils.createImage(this.getContext(),
                    avatarView, null);
            avatarView.setHeight(avatarImage.getHeight());
            avatarView.setWidth(avatarImage.getWidth());
            avatarView.setClickListener(this);
        }
    }

    /**
     * The label depends on mode; a mode other than join or select leaves the button without text.
     */
    private void buildButton() {
        this.actionButton = new Button2(getContext());
        if (mode == modeJoin) {
            actionButton.setText("加入");
        } else if (mode == modeSelect) {
            actionButton.setText("选择");
        }
        // These are only the first backgrounds; draw picks them again each frame from the invite
        // or joinable state.
        actionButton.setFocusBackground(owner.focusBtnBg);
        actionButton.setNormalBackground(owner.normalBtnBg);
        actionButton.setClickListener(this);
    }

    /**
     * Sends the row back to pending so the next draw reloads the avatar and button; the size
     * follows slotBg only when it is loaded.
     */
    public void reset() {
        if (null != owner.slotBg)
            setSize(owner.slotBg.getWidth(), owner.slotBg.getHeight());
        state = statePending;
    }

    @Override
    public void draw(GL10 gl) {
        int xOfset = 0;
        int yOfset = 0;

        // Setup happens here inside draw, on the first frame after construction or reset.
        if (state == statePending && (mode == modeJoin || mode == modeSelect))
            initialize();
        // Nothing is painted until initialize has run, or at all while mode is -1.
        if (state != mode)
            return;

        // Draw background for role.
        {

            if (owner.slotBg != null)
                owner.slotBg.draw(gl, this.getX() + xOfset + 0, getY()
                        + yOfset + 0, 20);
        }

        /*
         * Draw avatar, position number, name, level and combat power.
         */
        if (null != avatarImage) {
            // Draw index
            xOfset = 11 + getX() + 23;
            // The index is drawn 1-based at x = getX() + 11 + 23 = getX() + 34, at the vertical
            // middle of the slot background.
            GlDrawer.getInstance(gl).drawText4(gl, (index + 1) + "",
                    xOfset, getY() + owner.slotBg.getHeight()
                            / 2, owner.textColor, owner.outlineColor,
                    3,
                    owner.textPaint);

            // Draw head image.
            xOfset += owner.columnGap + 10;
            // Centers the avatar vertically; for example, a 100-high background and a 60-high
            // image give getY() + 20.
            yOfset = getY() + (owner.slotBg.getHeight() - avatarImage.getHeight()) / 2;
            // Moves the avatar's hit area onto the painted image every frame.
            avatarView.setPosition(xOfset, yOfset);
            avatarImage.draw(gl, xOfset, yOfset, 20);

            // Draw role name.
            xOfset += avatarImage.getWidth() + 20;
            yOfset += 5;
            // The name stays empty if the field for this mode is null.
            String str = "";

            if (mode == modeJoin) {
                if (role != null) {
                    str = role.name;
                }
            } else if (mode == modeSelect) {
                if (item != null) {
                    str = item.getName();
                }
            }

            GlDrawer.getInstance(gl).drawText4(gl, str, xOfset, yOfset,
                    -14509832, owner.outlineColor,
                    20,
                    owner.textPaint);

            // Draw level.
            yOfset += 5 + owner.fontHeight;
            GlDrawer.getInstance(gl).drawText4(gl, "等级", xOfset, yOfset,
                    -5992435, owner.outlineColor,
                    20,
                    owner.textPaint);
            // The value column sits 5 + 2 * columnGap right of the label; the matching subtraction
            // before the power label moves x back to the label column.
            xOfset += 5 + owner.columnGap * 2;

            int level = 0;
            if (mode == modeJoin) {
                if (role != null) {
                    level = role.getLevel();
                }
            } else if (mode == modeSelect) {
                if (item != null) {
                    level = item.getLevel();
                }
            }
            GlDrawer.getInstance(gl).drawText4(gl, level + "", xOfset,
                    yOfset, -5992435, owner.outlineColor,
                    20,
                    owner.textPaint);

            // Draw field "Combat Power"
            xOfset -= 5 + owner.columnGap * 2;
            // Each text row sits fontHeight + 5 below the previous one.
            yOfset += 5 + owner.fontHeight;
            GlDrawer.getInstance(gl).drawText4(gl, "战力", xOfset, yOfset,
                    -5992435, owner.outlineColor,
                    20,
                    owner.textPaint);

            xOfset += 5 + owner.columnGap * 2;
            int power = 0;
            if (mode == modeJoin) {
                if (role != null) {
                    power = role.getPower();
                }
            } else if (mode == modeSelect) {
                if (item != null) {
                    power = item.getPower();
                }
            }

            GlDrawer.getInstance(gl).drawText4(gl, power + "", xOfset, yOfset,
                    -5992435, owner.outlineColor,
                    20,
                    owner.textPaint);
        }

        /*
         * Draw action button for role. Each slot has an action button position
         * 15 pixels from right of the background bitmap. Vertically align with
         * the background.
         */
        if (null != actionButton) {
        	xOfset = getX()
                    + owner.slotBg.getWidth()
                    - 15
                    - actionButton.getWidth2();
            yOfset = getY()
                    + (owner.slotBg.getHeight() - actionButton.getHeight2())
                    / 2;

            // Select rows use the alternate backgrounds while an invite request is outstanding,
            // which is the same test handle uses to refuse a second invite.
            if (mode == modeSelect) {
                if (owner.noTeamInfo == null
                        || owner.noTeamInfo.inviteRequest == null) {
                    actionButton.setFocusBackground(owner.focusBtnBg);
                    actionButton.setNormalBackground(owner.normalBtnBg);
                } else {
                    actionButton.setFocusBackground(owner.focusBtnBgAlt);
                    actionButton.setNormalBackground(owner.normalBtnBgAlt);
                }
            } else if (mode == modeJoin) {
                if (joinable) {
                    actionButton.setFocusBackground(owner.focusBtnBg);
                    actionButton.setNormalBackground(owner.normalBtnBg);
                } else {
                    actionButton.setFocusBackground(owner.focusBtnBgAlt);
                    actionButton.setNormalBackground(owner.normalBtnBgAlt);
                }
            }
            // The position is set again every frame because it follows the row's current position.
            actionButton.setPosition(xOfset, yOfset);
            actionButton.draw(gl);
        }

    }

    @Override
    public void close() {
    }

    @Override
    public void recycle() {

    }

    public void setJoinable(boolean b) {
        this.joinable = b;
    }

    /**
     * While input is not locked, a touch outside the row returns false so other widgets can take
     * it; inside the row, the button and then the avatar get a chance. Every other touch,
     * including all touches while inputLocked is set, is reported as consumed.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (!owner.inputLocked) {

            // Hit test of the touch point, treated as a 1 by 1 rectangle, against the row's
            // bounds.
            if (!Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
                    (int) event.getX(), (int) event.getY(), 1, 1)) {
                return false;
            } else {
                if (actionButton != null) {
                    if (actionButton.onTouchEvent2(event)) {
                        return true;
                    }
                }

                if (avatarView != null) {
                    if (avatarView.onTouchEvent2(event)) {
                        return true;

                    }
                }

            }
        }
        return true;
    }

    @Override
    public boolean handle(Widget view) {
        // Returns false for every click, including avatar and button clicks.
        if (view == avatarView) {
            DebugLog.logVerbose(GameContext2.logTag,
                    "view == giv_headPh_one");
            {
                // The id stays 0 when the source for this mode is null.
                int id = 0;
                if (mode == modeJoin) {
                    if (role != null)
                        id = role.getRoleId();
                } else if (mode == modeSelect) {
                    if (item != null)
                        id = item.getId();
                }
                // Opens the photo panel centered on screen and keeps it on the owner.
                owner.photoPanel = PlayerPhotoPanel.show(this.getContext(), id,
                        null, 0, 0);
                owner.photoPanel.setPosition(GlDrawer.getViewWidth() / 2
                        - owner.photoPanel.getWidth2() / 2, GlDrawer
                        .getViewHeight()
                        / 2 - owner.photoPanel.getHeight2() / 2);
                final int tipX = GlDrawer.getViewWidth() / 2
                        - owner.footer.getWidth2() / 2;
                // Puts the footer's center 30 px above the panel's bottom edge; for example, with
                // a 480-high view, a 200-high panel and a 40-high footer, tipY = 240 + 100 - 20 -
                // 30 = 290.
                final int tipY = GlDrawer.getViewHeight() / 2
                        + owner.photoPanel.getHeight2() / 2
                        - owner.footer.getHeight2() / 2 - 30;
                owner.footer.setPosition(tipX, tipY);
            }

        } else if (view == actionButton) {
            if (mode == modeJoin) {
                if (joinable) {
                    GameContext2.joinTeam(owner, teamIndex);
                } else {
                    DialogUtil.showMessage("提示", "队伍已满或已经解散！", null);
                }

            } else if (mode == modeSelect) {
                // An invite already pending blocks a second one.
                if (owner.noTeamInfo != null
                        && owner.noTeamInfo.inviteRequest != null) {
                    DialogUtil.showMessage("提示", "邀请已经发出，请稍等！", null);

                } else {
                    // With no noTeamInfo, nothing is sent and no message is shown.
                    if (owner.noTeamInfo != null) {
                        owner.sendInvite(
                                item.getId());
                    }
                }
            }
        }
        return false;
    }

}
