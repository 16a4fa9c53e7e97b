/*
 * Draws one page of pill slots for HeroMenu and handles touches on it. Swiping across panelRect
 * moves HeroMenu.tabIndex (0 to 2) and scrolls pointPanel. Tapping a filled-frame box or a slot
 * icon takes a pill. Tapping an icon with no matching item offers to buy a scroll or opens an
 * owned one. State is shared through the owner: draw fills owner.iconRects and owner.pillRects,
 * and onTouchEvent2 hit-tests those boxes, so touches can only land on slots already drawn.
 * onScroll is passed as the listener of each swipe scroll and clears busy.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.SceneData;
import com.eldato.XianMo_OL.Shop;

import javax.microedition.khronos.opengles.GL10;

class DanyaoPanel extends Widget implements ScrollListener {
    final HeroMenu owner;
    /**
     * Copied from owner.slotCount when the panel is built; it sizes the shared hit arrays and
     * bounds the row loop in draw.
     */
    private int slotCount;
    /**
     * Alpha of the pulsing glow and marker, clamped to 0..255 and moved by alphaStep on every
     * draw.
     */
    private int alpha;
    private int alphaStep;
    /**
     * Type 0 selects strength, 1 intellect and 2 agility, with strength as the fallback for other
     * values. It also offsets pillIcons by slotType * 6 and picks pillLabels[slotType].
     */
    private int slotType;
    /**
     * Pulse direction, flipped when alpha reaches 255 or falls to 20 or below.
     */
    private boolean fadingIn;

    /**
     * Replaces owner.pillRects and owner.iconRects with fresh arrays sized by slotCount, so any
     * hit boxes from an earlier panel are dropped. The iconRects rows stay null until draw fills
     * them.
     */
    public DanyaoPanel(HeroMenu owner, Context context, int type) {
        super(context);
        this.owner = owner;
        slotCount = owner.slotCount;
        alpha = 255;
        alphaStep = 10;
        slotType = type;
        setSize(owner.itemWidth, 358);
        owner.pillRects = new int[slotCount][4];
        owner.iconRects = new int[slotCount][];
    }

    @Override
    public void onScroll(ItemList panel, int offset) {
        owner.busy = false;
        owner.slotHighlight = new int[owner.slotCount];
    }

    @Override
    public void draw(GL10 gl) {
        int x = getX();
        int y = getY();
        // pulse the highlight alpha between 20 and 255
        if (alpha >= 255) {
            fadingIn = false;
        }
        if (alpha <= 20) {
            fadingIn = true;
        }
        // Example with alphaStep 10, starting at 255: the first frame sees 255, so fadingIn
        // becomes false and alpha drops to 245. It keeps falling to 25 and then 15. At 15 (20 or
        // below) fadingIn turns true and alpha climbs back, clamped at 255.
        if (fadingIn) {
            alpha += alphaStep;
            if (alpha > 255) {
                alpha = 255;
            }
        } else {
            alpha -= alphaStep;
            if (alpha < 0) {
                alpha = 0;
            }
        }
        // The 10-pixel inset is applied before the overlap test, so both the test and every drawn
        // element use the shifted x.
        x += 10;
        // Nothing is drawn unless this rectangle overlaps owner.panelRect. In that case the frame
        // also leaves iconRects and pillRects unchanged.
        if (com.eldato.util.Tools.rectIntersects(x, owner.panelRect[1], owner.panelRect[2], owner.panelRect[3], owner.panelRect[0], owner.panelRect[1], owner.panelRect[2], owner.panelRect[3])) {
            int[] pills = owner.currentRole.strengthBonuses;
            if (slotType == 1) {
                pills = owner.currentRole.intellectBonuses;
            } else if (slotType == 2) {
                pills = owner.currentRole.agilityBonuses;
            }

            int i;
            for (i = 0; i < slotCount; i++) {
                // Rows are spaced by icon height plus 17, and row i's icon is drawn
                // slotHighlight[i] higher while a finger rests on it.
                int top = y + 20 + (17 + owner.pillIcons[i].getHeight()) * i;
                owner.pillIcons[slotType * 6 + i].draw(gl, x, top - owner.slotHighlight[i], 20);
                // An icon box is stored only while its entry is still null, so the first drawn
                // position is the one touches are tested against.
                if (owner.iconRects[i] == null) {
                    owner.iconRects[i] = new int[]{x, top, owner.pillIcons[i].getWidth(), owner.pillIcons[i].getHeight()};
                }
                int gapX = owner.pillIcons[i].getWidth() + x + 10;
                int attrValue = 0;
                boolean firstMatched = true;
                // slot i shows i + 2 pill frames
                for (int j = 0; j < i + 2; j++) {
                    // Example for slot 0 with pills[0] == 1: two frames are drawn. Frame 0 gets
                    // the filled marker and glow, and frame 1 (j == pills[i]) is the next unfilled
                    // one.
                    int pillX = gapX + (16 + owner.pillFrame.getWidth()) * j;
                    owner.pillFrame.draw(gl, pillX, top, 20);
                    // Frames with index below pills[i] count as taken and get the marker plus a
                    // glow at the pulsing alpha.
                    if (j <= pills[i] - 1) {
                        owner.option05.draw(gl, pillX + owner.pillFrame.getWidth() / 2, top + owner.pillFrame.getHeight() / 2, 3);
                        owner.pillGlow.drawPart(gl, 0, 0, owner.pillGlow.getWidth(), owner.pillGlow.getHeight(), 0, pillX + owner.pillFrame.getWidth() / 2, top + owner.pillFrame.getHeight() / 2, 3, alpha, 1.0, 1.0);
                    }
                    // Marks the first unfilled frame: frame 0 when pills[i] is 0 or less,
                    // otherwise frame pills[i]. If pills[i] is i + 2 or more, no frame is marked.
                    boolean showEmpty = false;
                    if (pills[i] <= 0 && j == 0) {
                        showEmpty = true;
                    } else if (j == pills[i]) {
                        showEmpty = true;
                    }
                    // Applies only when InventoryItem.findEquipment finds an item for type
                    // slotType + 1 and slot i + 1. attrValue is the slot's table value minus 5 per
                    // taken pill; for example, valueByType[i] of 30 at j 2 gives 20.
                    if (showEmpty && InventoryItem.findEquipment(slotType + 1, i + 1) != null) {
                        attrValue = InventoryItem.valueByType[i] - j * 5;
                        // firstMatched stays true only when the marked frame is frame 0; otherwise
                        // pillLabels[4] is drawn before the value.
                        if (firstMatched && j != 0) {
                            firstMatched = false;
                        }
                        // The marker is hidden while a swipe scroll is running.
                        if (!owner.busy) {
                            owner.option07.drawScaled(gl, pillX + owner.pillFrame.getWidth() / 2, top + owner.pillFrame.getHeight() / 2, 3, alpha, 1.0, 1.0);
                        }
                        // The tap box pads the frame by 7 on each side horizontally and 10 on each
                        // side vertically.
                        owner.pillRects[i] = new int[]{pillX - 7, top - 10, 14 + owner.pillFrame.getWidth(), 20 + owner.pillFrame.getHeight()};
                    }
                }

                // The text row sits under the icon. pillLabels[i + 6] is always drawn. Only when
                // attrValue is positive do labels 4 (when not the first frame), 5 and slotType
                // follow, then the number as text.
                int lineY = top + owner.pillIcons[i].getHeight();
                owner.pillLabels[i + 6].draw(gl, gapX, lineY, 36);
                int textX = gapX + 10 + owner.pillLabels[i + 6].getWidth();
                if (attrValue > 0) {
                    if (!firstMatched) {
                        owner.pillLabels[4].draw(gl, textX, lineY, 36);
                        textX += owner.pillLabels[4].getWidth();
                    }
                    owner.pillLabels[5].draw(gl, textX, lineY, 36);
                    textX += owner.pillLabels[5].getWidth();
                    owner.pillLabels[slotType].draw(gl, textX, lineY, 36);
                    textX += owner.pillLabels[slotType].getWidth();
                    com.eldato.graphics.GlDrawer.getInstance(gl).drawText4(gl, new StringBuilder().append(attrValue).toString(), textX, lineY - 1, -2574799, owner.shadowColor, 36, owner.textPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent e) {
        // While owner.requesting is set, every touch is swallowed.
        if (owner.requesting) {
            return true;
        }
        short x = (short) e.getX();
        short y = (short) e.getY();
        // Actions 0 and 2 are MotionEvent down and move. The icon under the finger gets
        // slotHighlight 1 and the others 0, which lifts it in draw.
        if (e.getAction() == 0 || e.getAction() == 2) {
            int i = 0;
            while (owner.iconRects != null && i < owner.iconRects.length) {
                if (owner.iconRects[i] != null) {
                    if (com.eldato.util.Tools.rectIntersects(owner.iconRects[i][0], owner.iconRects[i][1], owner.iconRects[i][2], owner.iconRects[i][3], (int) e.getX(), (int) e.getY(), 0, 0)) {
                        if (owner.slotHighlight != null && i < owner.slotHighlight.length) {
                            owner.slotHighlight[i] = 1;
                        }
                    } else if (owner.slotHighlight != null && i < owner.slotHighlight.length) {
                        owner.slotHighlight[i] = 0;
                    }
                }
                i++;
            }
        }
        if (e.getAction() == 0) {
            owner.touchStartX = x;
        } else if (e.getAction() == 2) {
            // A move of more than 10 pixels inside panelRect is a swipe, and only one is taken per
            // gesture because touchStartX becomes -1. For example, a start at 200 and a move to
            // 185 advances tabIndex from 0 to 1 and scrolls to itemWidth. busy then blocks further
            // swipes until onScroll.
            if (owner.touchStartX >= 0 && com.eldato.util.Tools.rectIntersects(owner.panelRect[0], owner.panelRect[1], owner.panelRect[2], owner.panelRect[3], (int) e.getX(), (int) e.getY(), 0, 0)) {
                if (Math.abs(owner.touchStartX - x) > 10 && !owner.busy) {
                    if (x < owner.touchStartX) {
                        if (owner.tabIndex < 2) {
                            owner.fadingOut = true;
                            owner.touchStartX = -1;
                            owner.busy = true;
                            owner.tabIndex++;
                            owner.pointPanel.scrollTo(owner.itemWidth * owner.tabIndex, 25.0F, this);
                        }
                    } else if (owner.tabIndex > 0) {
                        owner.fadingOut = true;
                        owner.touchStartX = -1;
                        owner.busy = true;
                        owner.tabIndex--;
                        owner.pointPanel.scrollTo(owner.itemWidth * owner.tabIndex, 25.0F, this);
                    }
                }
            }
        } else if (e.getAction() == 1 && Math.abs(x - owner.touchStartX) <= 10) {
            for (int i = 0; owner.pillRects != null && i < owner.pillRects.length; i++) {
                // Title of the current tab, reused in the confirm text and in the full-slot
                // message.
                String str = owner.attrTitles[owner.tabIndex];
                if (owner.pillRects[i] != null && com.eldato.util.Tools.rectIntersects(owner.pillRects[i][0], owner.pillRects[i][1], owner.pillRects[i][2], owner.pillRects[i][3], (int) e.getX(), (int) e.getY(), 0, 0)) {
                    int level = 0;
                    // Acts only when level equals i, so slotIndex becomes i + 1 for slots 0 to 5,
                    // and higher slots are ignored.
                    for (; level < 6; level = (byte) (level + 1)) {
                        if (i == level) {
                            owner.slotIndex = level + 1;
                            owner.selectedItem = InventoryItem.findEquipment(owner.tabIndex + 1, owner.slotIndex);
                            if (owner.selectedItem != null) {
                                // With askBeforeUse set, a confirm dialog with two callbacks is
                                // shown. Otherwise the pill is sent at once, with the main role
                                // sent as id 0.
                                if (HeroMenu.askBeforeUse) {
                                    String message = new StringBuilder().append(str).append("\u4e39").append("|\u63d0\u5347").append(GameData.getInstance().roles[HeroMenu.selectedIndex].getSkillEffectIds((InventoryItem) owner.selectedItem)).append("\u70b9").append(str).append("|\u662f\u5426\u786e\u5b9a\uff1f").toString();
                                    DialogUtil.showOptions("\u670d\u7528\u4e39\u836f", new StringBuilder().append("<0xffff0000>").append(GameData.getInstance().roles[HeroMenu.selectedIndex].name).toString() + "</>\u670d\u7528" + owner.levelNames[owner.slotIndex - 1] + "\u9636" + message, "\u4e0d\u518d\u63d0\u793a", new ShipOuterTargetReset(this), null, new FlagOffOnToggle(this), HeroMenu.resourceId(), 0);
                                } else {
                                    int selfId = owner.currentRole.getRoleId();
                                    if (selfId == owner.mainRole.getRoleId()) {
                                        selfId = 0;
                                    }
                                    owner.sendTakePill(selfId, owner.selectedItem.getId());
                                }
                            }
                            break;
                        }
                    }
                }

                // Unlike the frame path, the icon path first refuses a slot whose bonus count has
                // reached Partner2.danyaoLimits[j], showing a message and ending the touch.
                if (owner.iconRects[i] != null && com.eldato.util.Tools.rectIntersects(owner.iconRects[i][0], owner.iconRects[i][1], owner.iconRects[i][2], owner.iconRects[i][3], (int) e.getX(), (int) e.getY(), 0, 0)) {
                    for (int j = 0; j < 6; j = (byte) (j + 1)) {
                        if (i == j) {
                            // The tapped icon drops back from its raised position.
                            if (owner.slotHighlight != null && j < owner.slotHighlight.length && owner.slotHighlight[i] > 0) {
                                owner.slotHighlight[i] = 0;
                            }

                            // tab is 1-based here: 2 selects intellect, 3 agility, and anything
                            // else strength, matching slotType 1 and 2 in draw.
                            int tab = owner.tabIndex + 1;
                            owner.slotIndex = j + 1;
                            owner.selectedItem = InventoryItem.findEquipment(tab, owner.slotIndex);

                            int[] arr = owner.currentRole.strengthBonuses;
                            if (tab == 2) {
                                arr = owner.currentRole.intellectBonuses;
                            } else if (tab == 3) {
                                arr = owner.currentRole.agilityBonuses;
                            }
                            if (arr != null && j < arr.length) {
                                int x4 = arr[j];
                                if (x4 >= com.eldato.XianMo_OL.Partner2.danyaoLimits[j]) {
                                    DialogUtil.showMessage("\u63d0\u793a", new StringBuilder().append(owner.levelNames[owner.slotIndex - 1]).append("\u9636").append(str).append("\u4e39\u5df2\u5403\u6ee1\uff01").toString(), null);
                                    return true;
                                }
                            }

                            if (owner.selectedItem != null) {
                                if (HeroMenu.askBeforeUse) {
                                    String t = new StringBuilder().append(str).append("\u4e39").append("|\u63d0\u5347").append(GameData.getInstance().roles[HeroMenu.selectedIndex].getSkillEffectIds((InventoryItem) owner.selectedItem)).append("\u70b9").append(str).append("|\u662f\u5426\u786e\u5b9a\uff1f").toString();
                                    DialogUtil.showOptions("\u670d\u7528\u4e39\u836f", new StringBuilder().append(GameData.getInstance().roles[HeroMenu.selectedIndex].name).append("\u670d\u7528").append(owner.levelNames[owner.slotIndex - 1]).append("\u9636").append(t).toString(), "\u4e0d\u518d\u63d0\u793a", new SelectionReset(this), null, new FlagOnOffToggle(this), HeroMenu.resourceId(), 0);
                                } else {
                                    int temp = owner.currentRole.getRoleId();
                                    if (temp == owner.mainRole.getRoleId()) {
                                        temp = 0;
                                    }
                                    owner.sendTakePill(temp, owner.selectedItem.getId());
                                }
                            } else {
                                // No item was found for this slot, so look up the scroll number.
                                // The first id from SceneData.openExits() whose shop has it under
                                // type 4 becomes bookId.
                                int[] sceneId = SceneData.openExits();
                                int bookId = -1;
                                int bookArr = InventoryItem.findMedicineIndex(tab, owner.slotIndex);
                                int[] values = InventoryItem.getScrollValues(bookArr);
                                // When no scroll values are found, bookNum is set to -1 and
                                // no scroll is offered.
                                if (values != null) {
                                    owner.bookNum = values[0];
                                } else {
                                    owner.bookNum = -1;
                                }
                                DebugLog.logVerbose(HeroMenu.TAG, new StringBuilder().append("danyaoBookNum =>").append(owner.bookNum).toString());

                                int idx = -1;
                                int fm = 0;
                                // Example: for ids {3, 7} where only 7 lists the scroll, bookId is
                                // 7 and idx is its slot. If no id lists it, idx keeps a negative
                                // result.
                                while (sceneId != null && fm < sceneId.length) {
                                    idx = Shop.findItemSlot(sceneId[fm], owner.bookNum, 4);
                                    if (idx >= 0) {
                                        bookId = sceneId[fm];
                                        break;
                                    }
                                    fm = (byte) (fm + 1);
                                }
                                // A negative bookNum leaves the tap with no dialog at all.
                                if (owner.bookNum >= 0) {
                                    InventoryItem iitem = new InventoryItem(4, owner.bookNum, 1);
                                    InventoryItem[] array = InventoryItem.findItems(4, owner.bookNum);
                                    // When findItems returns null, buying is offered only if a
                                    // shop lists the scroll, its price fits the money and at least
                                    // one bag slot is free. ParamDispatch receives bookId and idx.
                                    if (array == null) {
                                        if (idx >= 0) {
                                            if (iitem.getPrice() > GameData.getInstance().getMoney()) {
                                                DialogUtil.showMessage("\u63d0\u793a", "\u94dc\u94b1\u4e0d\u8db3\uff01", null);
                                                return true;
                                            } else if (GameData.getInstance().getBagFreeSlots() >= 1) {
                                                String p = new StringBuilder().append("\u8d2d\u4e70").append(iitem.getName()).append("|").append("\u5c06\u6d88\u8017<img>/ui/menu_icon_yl.png</>").append(iitem.getPrice()).append("|").append("\u662f\u5426\u786e\u5b9a\uff1f").toString();
                                                DialogUtil.showConfirm("\u8d2d\u4e70\u4e39\u836f\u5377\u8f74", p, new ParamDispatch(this, bookId, idx), null);
                                            } else {
                                                DialogUtil.showMessage("\u63d0\u793a", "\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff01", null);
                                                return true;
                                            }
                                        } else {
                                            DialogUtil.showMessage("\u63d0\u793a", "\u60a8\u8fd8\u4e0d\u80fd\u5728\u5546\u5e97\u4e2d\u8d2d\u4e70\uff01", null);
                                        }
                                    } else if (HeroCompareDialog.getInstance() != null && !HeroCompareDialog.getInstance().isRemoved()) {
                                        DialogUtil.showMessage("\u63d0\u793a", "\u5bf9\u6bd4\u4e2d\uff0c\u4e0d\u5141\u8bb8\u6253\u5f00\u70bc\u4e39\u754c\u9762\uff01", null);
                                        return true;
                                    } else {
                                        FunctionMenu.getInstance().openPanelFor(array[0]);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Tab header taps are tested only when no swipe scroll runs. The bounds test is
            // strict, so edge pixels miss. Tapping the current tab does nothing.
            if (!owner.busy) {
                int j = 0;
                while (owner.tabRects != null && j < owner.tabRects.length) {
                    if (owner.tabRects[j] != null && owner.tabRects[j][0] < x && x < owner.tabRects[j][0] + owner.tabRects[j][2] && owner.tabRects[j][1] < y && y < owner.tabRects[j][1] + owner.tabRects[j][3]) {
                        int delta = j - owner.tabIndex;
                        if (delta == 0) {
                            return true;
                        }
                        if (delta > 0) {
                            owner.tabIndex = j;
                            // Example: from tab 0, tapping tab 2 gives delta 2 and scrolls by 2 *
                            // itemWidth, with the same amount as the second argument.
                            owner.pointPanel.scrollTo(owner.pointPanel.getScrollOffset() + owner.itemWidth * delta, owner.itemWidth * delta);
                        } else {
                            owner.tabIndex = j;
                            // For a negative delta the second argument is negated, so it stays
                            // positive.
                            owner.pointPanel.scrollTo(owner.pointPanel.getScrollOffset() + owner.itemWidth * delta, -owner.itemWidth * delta);
                        }
                        return true;
                    }
                    j = (byte) (j + 1);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Left empty, like recycle; the hit arrays and images this panel uses are fields of owner.
     */
    @Override
    public void close() {
    }

    @Override
    public void recycle() {
    }
}
