/*
 * Shows one or two text lines for a reward material inside a PopupPanel. setupRequirements builds
 * the lines from a TreasureRewardView and lowers the shown amount by usedNumber. When the material
 * maps to an equipment, it also checks the inventory against that equipment's first two
 * level-attribute requirements. draw moves the widget from its init state to ready on first use,
 * then draws each line, adding a sold-count suffix after the first line when needed. While the
 * owner has a request in flight, touches are swallowed; otherwise they are hit-tested against the
 * widget bounds.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

public class MaterialListView extends Widget {
    /**
     * stateInit and stateReady hold fixed values; state is reset to stateInit by setupRequirements
     * and moved to stateReady on the next draw.
     */
    private byte stateInit;
    private byte stateReady;
    private byte state;
    private String lines[];
    /**
     * Stays -1 unless both level-attribute requirements are met, in which case a different text
     * colour is used.
     */
    private int highlightColor;
    final PopupPanel owner;
    /**
     * type and count are copied from the reward and usedNumber; draw uses them to decide whether
     * to append the sold-count suffix.
     */
    private int type;
    private int count;

    MaterialListView(PopupPanel popupPanel, Context context, TreasureRewardView reward, int usedNumber) {
        super(context);
        stateInit = 0;
        stateReady = 1;
        highlightColor = -1;
        owner = popupPanel;
        if (reward == null)
            DebugLog.logVerbose(owner.LOG_TAG, "\u8f6c\u5230\u7684\u5b9d\u8d1d\u4e3a\u7a7a\uff0c\u7838\u5b9d\u8bb0\u5f55\u4e0d\u7b26\u5408\u6784\u9020\u8981\u6c42\uff01");
        type = reward.type;
        count = usedNumber;
        setupRequirements(reward, usedNumber);
    }

    private void initState() {
        prepareHeader();
        prepareFooter();
        state = stateReady;
    }

    private void prepareHeader() {
    }

    private void prepareFooter() {
    }

    public void setupRequirements(TreasureRewardView reward, int usedNumber) {
        // Default size is 190 wide by one owner line height; only the two-line case below changes
        // it.
        setSize(190, owner.lineHeight);
        // Non-type-1 rewards, and type 1 with itemId 77, get a single line with no equipment
        // lookup.
        if (reward.type != 1 || reward.itemId == 77) {
            lines = new String[1];
            lines[0] = reward.getText();
            if (reward.type == 1) {
                int number = reward.amount;
                // Non-positive usedNumber leaves the amount as is; e.g. amount 10 with usedNumber
                // 3 shows "x7", with usedNumber 0 shows "x10".
                if (usedNumber > 0)
                    number -= usedNumber;
                String pieces[] = lines;
                pieces[0] = (new StringBuilder(String.valueOf(pieces[0])))
                        .append("x").append(number).toString();
            }
        } else {
            // -1 means no equipment matches this material; in that case the plain name-and-amount
            // line below is used.
            int id = Equip.getEquipIdByStrengthen(reward.itemId);
            DebugLog.logVerbose(owner.LOG_TAG, "\u6750\u6599\u7684\u7f16\u53f7\uff1a" + reward.itemId + "==\u641c\u7d22\u7684\u7d22\u5f15\uff1a" + id);
            int number = reward.amount;
            if (usedNumber > 0)
                number -= usedNumber;
            if (id != -1) {
                Equip item = new Equip(id, Equip.typeNormal);
                // If this check fails, lines shows only the name and amount.
                if (item != null && item.getLevelAttrs() != null
                        && item.isGrayed() && item.getLevelAttrs().length > 1) {
                    // Each levelAttrs row holds an item id in column 0 and a required count in
                    // column 1. Column 0 is passed to totalAmount, with kind 2, to count how many
                    // are held.
                    int mNumber = InventoryItem.totalAmount(2, item.getLevelAttrs()[0][0]);
                    DebugLog.logVerbose(owner.LOG_TAG, "\u8be5\u88c5\u5907\u9700\u8981\u7684\u89c9\u9192\u6750\u6599\u7684\u7f16\u53f7\uff1a"
                            + item.getLevelAttrs()[0][0] + "==\u89c9\u9192\u6750\u6599\u7684\u6570\u91cf\uff1a" + mNumber);
                    int mNumber2 = InventoryItem.totalAmount(2, item.getLevelAttrs()[1][0]);
                    // Both rows must be met. E.g. rows {{501,3},{502,2}} with 4 and 2 held gives
                    // two lines, the highlight colour and size 166x42. Holding 4 and 1 gives a
                    // single line.
                    if (item.getLevelAttrs()[0][1] <= mNumber
                            && item.getLevelAttrs()[1][1] <= mNumber2) {
                        lines = new String[2];
                        highlightColor = -478208;
                        lines[1] = "\u6ee1\u8db3" + item.getName() + "\u89c9\u9192\u6240\u9700\uff01";
                        setSize(166, 42);
                    } else {
                        lines = new String[1];
                    }

                    // The first row's progress is appended whatever the check's outcome; with
                    // amount 7 and the numbers above, the line ends "x7(4/3)".
                    lines[0] = reward.getText();
                    lines[0] += "x" + number + "(" + mNumber + "/"
                            + item.getLevelAttrs()[0][1] + ")";
                } else {
                    lines = new String[1];
                    lines[0] = reward.getText() + "x" + number;
                }
            } else {
                lines = (new String[1]);
                lines[0] = (new StringBuilder(String.valueOf(reward.getText())))
                        .append("x").append(number).toString();
            }
        }
        // Resetting to stateInit makes the next draw call initState before drawing the new lines.
        state = stateInit;
    }

    @Override
    public void close() {
    }

    @Override
    public void draw(GL10 gl) {
        if (state == stateInit)
            initState();
        if (state == stateReady) {
            for (int i = 0; lines != null && i < lines.length; i++) {
                int x = getX();
                // Lines are stacked one line height plus 10 px apart.
                int y = getY() + i * (owner.lineHeight + 10);
                GlDrawer.getInstance(gl).drawText4(gl, lines[i], x, y, highlightColor, owner.shadowColor, 20, owner.paint);
                // The suffix only applies to type-1 rewards with a positive sold count.
                if (type != 1 || count <= 0)
                    continue;
                String text = (new StringBuilder("\uff08\u552e\u51fa")).append(count).append("\u4e2a\uff09").toString();
                if (i == 0) {
                    // The suffix is drawn only on the first line, starting right where that line's
                    // measured text ends.
                    x = getX() + CommonUtils.measureText(owner.paint, lines[i]);
                    GlDrawer.getInstance(gl).drawText4(gl, text, x, y, -913874, owner.shadowColor, 20, owner.paint);
                }
            }

        }
    }

    @Override
    public void recycle() {
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Consumes every touch while a request is pending; otherwise tests a 1x1 rect at the touch
        // point against the widget bounds.
        if (owner.requesting)
            return true;
        else
            return Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
                    (int) event.getX(), (int) event.getY(), 1, 1);
    }
}
