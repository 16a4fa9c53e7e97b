/*
 * Detail page for one character in a PlayerPhotoPanel, chosen by index into the owner's players
 * array. The page draws a cached stats card and a scrollable DetailTextList of tabs: detail
 * attributes, spirits, then one tab per non-null equipment. It also draws a cached texture for the
 * selected tab's content and, for equipment tabs, that item's icon. Textures are built lazily in
 * draw and cleared by recycle; DetailTextList clears spiritTexture on a tab change so the next
 * draw rebuilds it. Touch handling separates vertical scrolling of the tab list, taps that pick a
 * tab, and horizontal swipes that move the owner to an adjacent page.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PartnerUpTable;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class TechniqueDetailPanel extends Widget implements ScrollListener {
    /**
     * Touch-down coordinates, or -1 when no gesture is tracked. touchDownX is also reset to -1
     * after a page switch, so one swipe moves at most one page.
     */
    int touchDownY = -1;

    /**
     * Labels handed to the tab list: two fixed labels followed by the name of each non-null
     * equipment, in slot order.
     */
    String[] tabLabels;

    private DetailTextList listPanel;

    private ItemList scrollPanel;

    /**
     * Tab-list area as x, y, width and height, derived from the owner's layout in setupTabs. It is
     * also the hit rectangle used to tell scrolling and tapping from swiping.
     */
    int[] bounds;
    /**
     * Selected tab: 0 shows detail attributes, 1 shows spirits, and 2 or more shows the (tabIndex
     * - 2)th non-null equipment. DetailTextList writes it on a tap.
     */
    int tabIndex;
    /**
     * Position of the shown character in owner.players and owner.itemImages.
     */
    private int index;
    Texture2D spiritTexture; // package-private for DetailTextList
    private boolean touchPending; // set when a touch starts inside the tab list area
    private Texture2D statsTexture;
    final PlayerPhotoPanel owner;
    int touchDownX = -1;

    private int scrollStartY = -1; // Scroll position when touch started (for detecting scroll vs tap)

    public TechniqueDetailPanel(PlayerPhotoPanel panel, Context context, int index) {
        super(context);
        this.tabIndex = 0;

        this.owner = panel;
        this.index = index;

        // setupTabs must run after owner is assigned, because it reads the owner's bounds and
        // background image.
        setupTabs(panel.players[index].equips);
    }

    /**
     * Builds tab labels from equipment list and sets up the scroll container.
     *
     * @param equips equipment array to create tabs for
     */
    private void setupTabs(Equip[] equips) {
        tabIndex = 0;
        // Clearing before appending rebuilds the label list from scratch on each call.
        tabLabels = null;
        tabLabels = Tools.appendString(tabLabels, "\u8be6\u7ec6\u4fe1\u606f"); // 详细信息
        tabLabels = Tools.appendString(tabLabels, "\u7cbe\u9b44"); // 精魄
        // One more tab for each equipped item
        for (int i = 0; equips != null && i < equips.length; i++) {
            // Null slots get no tab, so tab numbers skip empty slots. draw maps tabIndex back to a
            // slot by counting non-null entries the same way.
            if (equips[i] != null) {
                tabLabels = Tools.appendString(tabLabels, equips[i].getName());
            }
        }
        bounds = new int[4];
        bounds[0] = owner.bounds[0] - 15; // x - 15
        bounds[1] = owner.originY + owner.contentHeight + 7; // y + contentHeight + 7
        bounds[2] = owner.sysBgImage.getWidth() + 15;
        // Height is the owner's contentWidth minus 10; DetailTextList divides it by four to get
        // its row height.
        bounds[3] = owner.contentWidth - 10;

        scrollPanel = new ItemList(getContext());
        // The list keeps a back-reference to this panel so it can read bounds and tabIndex and
        // write tabIndex.
        listPanel = new DetailTextList(this, getContext(), tabLabels);
        scrollPanel.addChild(listPanel);
        scrollPanel.setPosition(bounds[0], bounds[1]);
        scrollPanel.setSize(bounds[2], bounds[3]);
        scrollPanel.setOrientation(0);
    }


    @Override
    public void onScroll(ItemList container, int axis) {
        this.owner.refreshing = false;
        owner.selectDot(owner.selectedIndex);
    }

    @Override
    public void draw(GL10 gl) {
        Bitmap bitmap;
        Canvas canvas;
        // Card bitmaps live on the owner, so whichever page draws first loads them for all pages.
        // Only the first two are checked, so all four must be loaded together.
        if (owner.cardBitmap == null || owner.cardShadowBitmap == null) {
            owner.cardBitmap = ResourcePool.getBitmap("/ui/menu_hygl04.png", 2);
            owner.cardShadowBitmap = ResourcePool.getBitmap("/ui/menu_hygl05.png", 2);
            owner.headerBitmap = ResourcePool.getBitmap("/ui/menu_hygl06.png", 2);
            owner.footerBitmap = ResourcePool.getBitmap("/ui/menu_hygl07.png", 2);
        }
        int x = this.getX() + 20;
        int y = this.getY() + 18;
        // focusIndex serves as the default text color throughout draw.
        owner.textPaint.setColor(owner.focusIndex);
        if (owner.itemImages[index] != null) {
            owner.itemImages[index].draw(gl, x, y, 20);
        }
        // The stats card is drawn once into a 245x110 bitmap and uploaded as a texture; it does
        // not change until recycle clears it.
        if (statsTexture == null) {
            bitmap = Bitmap.createBitmap(245, 110, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);

            // Check if this panel shows the main player
            if (owner.players[0].getRoleId() == owner.players[index].getRoleId()) {
                // Main player card background (gender-based)
                if (owner.players[index].getSex() == 1) {
                    canvas.drawBitmap(owner.cardBitmap, 0, 1, owner.textPaint);
                } else {
                    canvas.drawBitmap(owner.cardShadowBitmap, 0, 1, owner.textPaint);
                }
                // The header lines start 10 pixels right of the card image; the faction, stats and
                // power lines start at x 0.
                int iconRight = owner.cardBitmap.getWidth() + 10;

                // Line 1: Name + Level + Profession
                Tools.drawAnchoredText(canvas, owner.textPaint,
                    owner.players[index].name + "   " + owner.players[index].getLevel() + "\u7ea7"
                        + Partner2.profNameById(owner.players[index].getProfession()), iconRight, 1, 20);
                // lineY advances by the font height after each line; for example, a 20-pixel font
                // puts the star row at y 21.
                int lineY = 1 + Tools.getFontHeight(owner.textPaint);

                // Star rating (5 star icons)
                if (owner.avatar != null) {
                    // Five star slots: the first getStars() use headerBitmap and the rest use
                    // footerBitmap, each spaced by the icon width plus 5.
                    for (int s = 0; s < 5; s++) {
                        if (s < owner.avatar.getStars()) {
                            canvas.drawBitmap(owner.headerBitmap, iconRight + (owner.headerBitmap.getWidth() + 5) * s, lineY, owner.textPaint);
                        } else {
                            canvas.drawBitmap(owner.footerBitmap, iconRight + (owner.footerBitmap.getWidth() + 5) * s, lineY, owner.textPaint);
                        }
                    }
                }
                // headerBitmap's height is added even when avatar is null and no stars were drawn,
                // so the lines below keep the same positions.
                lineY += owner.headerBitmap.getHeight() + 5;

                // Faction, Force/Skill/Magic stats, Power
                Tools.drawAnchoredText(canvas, owner.textPaint, "\u5e2e\u6d3e  " + owner.players[0].factionName, 0, lineY, 20); // 帮派
                // The assignment inside the argument moves lineY down one line before this text is
                // drawn.
                Tools.drawAnchoredText(canvas, owner.textPaint, "\u6b66\u529b  " + owner.players[index].calcForce2() + "  \u7edd\u6280  " + owner.players[index].getSkill() + "  \u6cd5\u672f  " + owner.players[index].getMagic(), 0, lineY += Tools.getFontHeight(owner.textPaint), 20); // 武力/绝技/法术
                lineY += Tools.getFontHeight(owner.textPaint);
                // Battle power is computed over the whole players array, not just this character.
                int teamPower = GameData.getInstance().getBattlePower(owner.players);
                Tools.drawAnchoredText(canvas, owner.textPaint, "\u6218\u529b  " + teamPower, 0, lineY, 20); // 战力

                // Update ArenaScene battle value if highlighted
                if (owner.highlighted) {
                    // highlighted is a one-shot flag: clearing it here means the battle value is
                    // pushed to the active MapEvent once per request.
                    owner.highlighted = false;
                    if (MapEvent.getActiveInstance() != null) MapEvent.getActiveInstance().setBattleValue(teamPower);
                }

                // Ranking display on same line as power
                String rankText;
                // A ranking of zero or less shows the no-ranking text instead of a number.
                if (owner.players[0].jjcRanking <= 0) {
                    rankText = "\u7ade\u6280\u6392\u540d  \u65e0"; // 竞技排名 无
                } else {
                    rankText = "\u7ade\u6280\u6392\u540d  " + owner.players[0].jjcRanking; // 竞技排名
                }
                // The ranking's x is the width of the power label with a seven-digit sample value,
                // plus 8, so it stays clear of power values up to seven digits.
                Tools.drawAnchoredText(canvas, owner.textPaint, rankText,
                    CommonUtils.measureText(owner.textPaint, "\u6218\u529b  9999999") + 0 + 5 + 3, lineY, 20); // 战力
            } else {
            // Partner card layout
                owner.dotAnchor = PartnerUpTable.countLevels(owner.players[index].getTypeId());

                // Line 1: Name + Stage (or max if at cap) + Level + Profession
                Tools.drawAnchoredText(canvas, owner.textPaint,
                    owner.players[index].name + (owner.players[index].phase >= owner.dotAnchor ? "\u9876" : Byte.valueOf(owner.players[index].phase)) + "\u9636        " // 阶
                        + owner.players[index].getLevel() + "\u7ea7" // 级
                        + owner.players[index].getProfName(), 0, 1, 20);

                // Ultimate skill name and its description
                int lineY = 1 + Tools.getFontHeight(owner.textPaint);
                // lineY already points below the header line, so the skill name is drawn one line
                // down.
                Tools.drawAnchoredText(canvas, owner.textPaint,
                    "\u7edd\u62db  " + BattleManager2.getSkillName(owner.players[index].skillNum), 0, lineY, 20); // 绝招
                // The description is looked up by the skill number for the type id, while the name
                // above uses the skillNum field.
                String skillDesc = BattleManager2.getSkillField5(owner.players[index].getSkillNumById(
                    owner.players[index].getTypeId()));
                // The description is split on '|' and wrapped to 225 pixels, one piece per line; a
                // null result draws no description.
                String[] wrappedDesc = Tools.wrapTextSegments(owner.textPaint, skillDesc, "|", 225);
                for (int i = 0; wrappedDesc != null && i < wrappedDesc.length; i++) {
                    Tools.drawAnchoredText(canvas, owner.textPaint,
                        wrappedDesc[i], 0, lineY += Tools.getFontHeight(owner.textPaint), 20);
                }
                // The loop advanced lineY before each description line, so this places the stats
                // one line below the last description line.
                lineY += Tools.getFontHeight(owner.textPaint);
                Tools.drawAnchoredText(canvas, owner.textPaint,
                    "\u6b66\u529b  " + owner.players[index].calcForce2() + "  \u7edd\u6280  " + owner.players[index].getSkill() + "  \u6cd5\u672f  " + owner.players[index].getMagic(), 0, lineY, 20); // 武力/绝技/法术
            }
            // The finished bitmap becomes the cached stats texture.
            statsTexture = GlDrawer.newTexture(bitmap);
        }
        if (statsTexture != null) {
            // The card sits right of the portrait; with no portrait it starts at x + 12.
            int imageWidth = owner.itemImages[index] != null ? owner.itemImages[index].getWidth() : 0;
            statsTexture.draw(gl, imageWidth + x + 15 - 3, y, 20);
        }
        // Position the scroll panel relative to this panel's X position
        int scrollAreaX = x - 10;
        // The tab list is repositioned every frame so it follows this panel's x as it changes; y
        // stays at bounds[1].
        if (scrollPanel != null) {
            scrollPanel.setPosition(scrollAreaX, bounds[1]);
            scrollPanel.draw(gl);
        }
        // Tab content is rebuilt whenever spiritTexture is null, which happens after recycle or
        // after a tab change in DetailTextList. The bitmap is 300 by 12*110/8 = 165 pixels.
        if (spiritTexture == null) {
            bitmap = Bitmap.createBitmap(300, 12 * 110 / 8, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
            int detailHeight = 20;
            int startY = 1;
            // Detail tab: 16 values laid out in two columns 150 pixels apart, giving eight rows of
            // detailHeight.
            if (this.tabIndex == 0) {
                int[] detailAttrs = new int[]{owner.players[index].getMaxHp(),
                    owner.players[index].getSoulPower(), owner.players[index].getCommonAtk(), owner.players[index].getCommonDef(),
                    owner.players[index].getSkillAtk(), owner.players[index].getSkillDef(),
                    owner.players[index].getMagicAtk(), owner.players[index].getMagicDef(),
                    owner.players[index].getCrit(), owner.players[index].getTough(),
                    owner.players[index].getHit(), owner.players[index].getDodge(),
                    owner.players[index].getDestroy(), owner.players[index].getBlocking(),
                    owner.players[index].getKill(), owner.players[index].getSpeed()};
                for (int i = 0; i < detailAttrs.length; i++) {
                    int colX = 0;
                    // Each even index after 0 starts a new row; for example, i = 2 and 3 share y
                    // 21, and i = 4 and 5 share y 41.
                    if (i % 2 == 0 && i != 0) {
                        startY += detailHeight;
                    }
                    String attrName;
                    // Index 1 has its own label. Later indexes read attrNames shifted back by one,
                    // so i = 2 reads attrNames[1] while i = 0 reads attrNames[0].
                    if (i == 1) {
                        attrName = "\u9b44\u529b"; // 魄力
                    } else {
                        attrName = Partner2.attrNames[i > 1 ? i - 1 : i];
                    }
                    String attrValue = detailAttrs[i] + "";
                    // The name is split in half: the first half at the column start, the second
                    // half at the reference string's width.
                    String attrHalf1 = attrName.substring(0, attrName.length() * 1 / 2);
                    String attrHalf2 = attrName.substring(attrName.length() * 1 / 2, attrName.length());
                    if (i % 2 == 1) {
                        colX = 150;
                    }
                    owner.textPaint.setColor(owner.focusIndex);
                    Tools.drawAnchoredText(canvas, owner.textPaint, attrHalf1, colX, startY, 20);
                    Tools.drawAnchoredText(canvas, owner.textPaint, attrHalf2, colX + Tools.measureText(owner.textPaint, "\u4eba\u7269\u5c5e\u6027"), startY, 24); // 人物属性
                    // Values are drawn in a separate fixed color, 5 pixels past the reference
                    // string's width.
                    owner.textPaint.setColor(-12936711);
                    Tools.drawAnchoredText(canvas, owner.textPaint, attrValue, Tools.measureText(owner.textPaint, "\u4eba\u7269\u5c5e\u6027") + colX + 5, startY, 20); // 人物属性
                }
            } else if (this.tabIndex == 1) {
                // The spirit tab draws only when the tab list holds more than one label.
                if (listPanel != null && listPanel != null && listPanel.lines != null && listPanel.lines.length > 1) {
                    Spirit[] spirits = owner.players[index].spirits;
                boolean hasSpirit = false;
                // Each non-null spirit gets one row: its title and star level, then its attributes
                // spaced 110 pixels apart, starting after the width of a sample title.
                for (int si = 0; spirits != null && si < spirits.length; si++) {
                    if (spirits[si] != null) {
                        hasSpirit = true;
                        int yOffset = 0;
                        owner.textPaint.setColor((int)spirits[si].getTimeStamp());
                        Tools.drawAnchoredText(canvas, owner.textPaint, String.valueOf(spirits[si].getTitle()) + spirits[si].getStar() + "\u7ea7", yOffset, startY, 20); // 级
                        int[][] sattrs = spirits[si].getAttrs();
                        int px = Tools.measureText(owner.textPaint, "\u5723\u5929\u5bff10\u7ea7") + yOffset + 20; // 圣天寿10级
                        for (int ai = 0; sattrs != null && ai < sattrs.length; ai++) {
                            String spiritName = Partner2.attrNames[sattrs[ai][0]];
                            String spiritHalf1 = spiritName.substring(0, spiritName.length() * 1 / 2);
                            String spiritHalf2 = spiritName.substring(spiritName.length() * 1 / 2, spiritName.length());
                            // Names of four or more characters show only the first-quarter and
                            // third-quarter slices; for example, a four-character name shows
                            // characters 0 and 2.
                            if (spiritName.length() >= 4) {
                                spiritHalf1 = spiritName.substring(0, spiritName.length() * 1 / 4);
                                spiritHalf2 = spiritName.substring(spiritName.length() * 1 / 2, spiritName.length() * 3 / 4);
                            }
                            owner.textPaint.setColor(owner.focusIndex);
                            Tools.drawAnchoredText(canvas, owner.textPaint, spiritHalf1, px, startY, 20);
                            Tools.drawAnchoredText(canvas, owner.textPaint, spiritHalf2, px + Tools.measureText(owner.textPaint, "\u7cbe\u5c5e"), startY, 24); // 精属
                            owner.textPaint.setColor(-12221207);
                            Tools.drawAnchoredText(canvas, owner.textPaint, "+" + sattrs[ai][1], Tools.measureText(owner.textPaint, "\u7cbe\u5c5e") + px + 5, startY, 20); // 精属
                            px += 110;
                        }
                        startY += detailHeight;
                    }
                }
                // When no spirit was drawn, the empty message goes one row below the start.
                if (!hasSpirit) {
                    owner.textPaint.setColor(owner.focusIndex);
                    Tools.drawAnchoredText(canvas, owner.textPaint, "\u6ca1\u6709\u88c5\u5907\u7684\u7cbe\u9b44", 0, startY + detailHeight, 20); // 没有装备的精魄
                }
                }
            }
            else {
            // Equipment tab: finds the (tabIndex - 2)th non-null slot, the same count setupTabs
            // used to build the labels. For example, slots [A, null, B] with tabIndex 3 select B.
            int equipIndex = 0;
            Equip selectedEquip = null;
            for (int ei = 0; owner.players[index].equips != null && ei < owner.players[index].equips.length; ei++) {
                if (owner.players[index].equips[ei] != null) {
                    if (equipIndex == this.tabIndex - 2) {
                        selectedEquip = owner.players[index].equips[ei];
                        break;
                    }
                    equipIndex++;
                }
            }
            if (selectedEquip != null) {
            // Equipment name + level
                owner.textPaint.setColor(owner.focusIndex);
                Tools.drawAnchoredText(canvas, owner.textPaint, selectedEquip.getName() + "   " + selectedEquip.getLevelString(), 0, startY, 20);

            // Equipment primary attributes
                int yPos = detailHeight + 1;
                int[][] equipAttrs = selectedEquip.getLevelledAttrs();
                if (equipAttrs != null) {
                    for (int ai = 0; ai < equipAttrs.length; ai++) {
                        String attrName = Partner2.attrNames[equipAttrs[ai][0]];
                        String attrHalf1 = attrName.substring(0, attrName.length() * 1 / 2);
                        String attrHalf2 = attrName.substring(attrName.length() * 1 / 2, attrName.length());
                        owner.textPaint.setColor(owner.focusIndex);
                        Tools.drawAnchoredText(canvas, owner.textPaint, attrHalf1, 0, yPos, 20);
                        Tools.drawAnchoredText(canvas, owner.textPaint, attrHalf2, 0 + Tools.measureText(owner.textPaint, "\u88c5\u5907\u5c5e\u6027"), yPos, 24); // 装备属性
                        owner.textPaint.setColor(-12936711);
                        Tools.drawAnchoredText(canvas, owner.textPaint, equipAttrs[ai][1] + "", Tools.measureText(owner.textPaint, "\u88c5\u5907\u5c5e\u6027") + 0 + 15, yPos, 20); // 装备属性
                        yPos += detailHeight;
                    }
                }

                // Only show soul attributes if function 4 is unlocked and the level requirement for the slot is met
                if (FunctionMenu.getInstance().containsInt(owner.players[0].extraCounts, 4)
                        && owner.players[0].getLevel() >= Equip.getSoulOpenLevel(selectedEquip.getPosition())) {
                    int[][] soulAttrs = selectedEquip.getSoulAttrs(1, owner.players[0].extraCounts);
                    if (soulAttrs != null) {
                        owner.textPaint.setColor(owner.focusIndex);
                        // The soul section uses fixed positions, 81 for its heading and 101 for
                        // its first row, regardless of how many attribute rows came before.
                        Tools.drawAnchoredText(canvas, owner.textPaint, "\u5370\u9b42\u5c5e\u6027", 0, 21 * 3 + 18, 20); // 印魂属性
                        int soulYOffset = 21 * 3 + 38;
                        int[][] soulLevels = selectedEquip.getSoulAttrsList();
                        for (int ai = 0; ai < soulAttrs.length; ai++) {
                            if (soulAttrs[ai] != null) {
                                String attrName = Partner2.attrNames[soulAttrs[ai][0]];
                                String attrHalf1 = attrName.substring(0, attrName.length() * 1 / 2);
                                String attrHalf2 = attrName.substring(attrName.length() * 1 / 2, attrName.length());
                                owner.textPaint.setColor(owner.focusIndex);
                                Tools.drawAnchoredText(canvas, owner.textPaint, attrHalf1, 0, soulYOffset, 20);
                                Tools.drawAnchoredText(canvas, owner.textPaint, attrHalf2, 0 + Tools.measureText(owner.textPaint, "\u88c5\u5907\u5c5e\u6027"), soulYOffset, 24); // 装备属性
                                owner.textPaint.setColor(-12936711);
                                Tools.drawAnchoredText(canvas, owner.textPaint, soulAttrs[ai][1] + "", Tools.measureText(owner.textPaint, "\u88c5\u5907\u5c5e\u6027") + 0 + 15, soulYOffset, 20); // 装备属性
                                // The level comes from the first getSoulAttrsList entry with the
                                // same attribute id, or 0 if there is none.
                                int soulLevel = 0;
                                for (int li = 0; soulLevels != null && li < soulLevels.length; li++) {
                                    if (soulAttrs[ai][0] == soulLevels[li][0]) {
                                        soulLevel = soulLevels[li][1];
                                        break;
                                    }
                                }
                                // The level suffix starts after the width of the reference string
                                // plus the value text, plus 15.
                                Tools.drawAnchoredText(canvas, owner.textPaint, "\uff08" + soulLevel + "\u7ea7\uff09", Tools.measureText(owner.textPaint, "\u88c5\u5907\u5c5e\u6027" + soulAttrs[ai][1]) + 0 + 15, soulYOffset, 20); // 装备属性
                                soulYOffset += detailHeight;
                            }
                        }
                    }
                }
            }
        }
            // The finished bitmap becomes the cached tab-content texture, reused until a tab
            // change or recycle clears it.
            spiritTexture = GlDrawer.newTexture(bitmap);
        }
        if (spiritTexture != null) {
            // The content texture sits 10 pixels to the right of the tab list area.
            spiritTexture.draw(gl, scrollAreaX + bounds[2] + 10, bounds[1] + 5, 20);
        }
        // On equipment tabs, the same non-null count finds the slot again so its icon can be
        // drawn, animated or static.
        if (this.tabIndex > 1) {
            int equipSlotIndex = -1;
            int drawIndex = 0;
            for (int ei = 0; owner.players[index].equips != null && ei < owner.players[index].equips.length; ei++) {
                if (owner.players[index].equips[ei] != null) {
                    if (drawIndex == this.tabIndex - 2) {
                        equipSlotIndex = ei;
                        break;
                    }
                    drawIndex++;
                }
            }
            if (equipSlotIndex >= 0 && owner.players[index].equips[equipSlotIndex] != null) {
                // The icon is placed from the owner's page width, 40 pixels in from the page's
                // right side relative to the tab list.
                int equipX = owner.bounds[2] + scrollAreaX - 40;
                int equipY = bounds[1] + 15;
                if (owner.players[index].equips[equipSlotIndex].getIconType() == 1) {
                    SpriteAnimation anim = owner.players[index].equips[equipSlotIndex].getIconAni(PlayerPhotoPanel.getPanelId(), false);
                    if (anim != null) {
                        anim.drawAt(gl, equipX - anim.getCurrentQuads()[2] / 2, equipY + anim.getCurrentQuads()[3] / 2);
                        // The animation advances only on even values of the city scene's frame
                        // counter, so it runs at half the frame rate.
                        if (CityScene.frameCounter % 2 == 0) {
                            anim.advance(true);
                        }
                    }
                } else {
                    Texture2D iconTex = owner.players[index].equips[equipSlotIndex].getIcon(PlayerPhotoPanel.getPanelId(), false);
                    if (iconTex != null) iconTex.draw(gl, equipX, equipY, 24);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent ev) {
        // Coordinates are truncated to short and then compared with int fields below.
        short evX = (short)ev.getX();
        short evY = (short)ev.getY();
        // Down (action 0) records the start point and scroll offset and forwards the event to the
        // tab list. It arms a tap only when the touch lands inside the tab-list rectangle.
        if (ev.getAction() == 0) {
            // Touch down
            touchDownY = evY;
            touchDownX = evX;
            scrollStartY = scrollPanel.getScrollOffset();
            if (scrollPanel != null) {
                scrollPanel.onTouchEvent2(ev);
            }
            touchPending = false;
            if (!Tools.rectIntersects(bounds[0], bounds[1], bounds[2], bounds[3], (int)ev.getX(), (int)ev.getY(), 0, 0)) return true;
            touchPending = true;
            return true;
        } else if (ev.getAction() == 2 && touchDownX >= 0) {
            // Touch move - horizontal swipe inside the panel but outside the scrollable area switches pages
            if (Tools.rectIntersects(
                    owner.bounds[0], owner.bounds[1],
                    owner.bounds[2], owner.bounds[3],
                    (int) ev.getX(), (int) ev.getY(), 0, 0)
                    && !Tools.rectIntersects(bounds[0], bounds[1], bounds[2], bounds[3], (int)ev.getX(), (int)ev.getY(), 0, 0)
                    && Math.abs(scrollPanel.getScrollOffset() - scrollStartY) < 15) {
                // Horizontal swipe detection for page switching
                if (Math.abs(touchDownX - evX) > 15 && !owner.refreshing) {
                    // A move (action 2) in the owner's page but outside the tab list, with the
                    // list scrolled less than 15 pixels, counts as a swipe past 15 pixels
                    // sideways. Left goes forward, right goes back, and the first or last page
                    // ignores it.
                    if (evX < touchDownX) {
                        // Swipe left -> next page
                        if (owner.selectedIndex < owner.players.length - 1) {
                            // Clearing touchDownX ends swipe handling for this gesture, and
                            // refreshing blocks new swipes until onScroll clears it. The owner
                            // scrolls to selectedIndex times the page width; for example, page 2
                            // at width 480 scrolls to 960.
                            touchDownX = -1;
                            owner.refreshing = true;
                            owner.selectedIndex++;
                            owner.itemList.scrollTo(owner.bounds[2] * owner.selectedIndex, 30.0f, this);
                        }
                        return true;
                    }
                    // Swipe right -> previous page
                    if (owner.selectedIndex > 0) {
                        touchDownX = -1;
                        owner.refreshing = true;
                        owner.selectedIndex--;
                        owner.itemList.scrollTo(owner.bounds[2] * owner.selectedIndex, 30.0f, this);
                    }
                    return true;
                }
                // Moves in the swipe zone that are too short, or that arrive while refreshing, are
                // consumed with no effect.
                return true;
            }
            // Within scrollable area - allow internal scroll
            if (Tools.rectIntersects(bounds[0], bounds[1], bounds[2], bounds[3], (int)ev.getX(), (int)ev.getY(), 0, 0)
                    && Math.abs(touchDownY - evY) > 10) {
                // Inside the tab list, moves are forwarded only after more than 10 pixels of
                // vertical travel, so small jitter does not scroll it.
                if (scrollPanel != null) {
                    scrollPanel.onTouchEvent2(ev);
                }
                return true;
            }
            return true;
        } else if (ev.getAction() == 1) {
            // Touch up - send scroll event if scrolled, otherwise handle tap
            if (Math.abs(touchDownY - evY) > 10) {
                // Up (action 1) after more than 10 pixels of vertical travel ends a scroll and is
                // passed to the list; otherwise it is a tap candidate.
                if (scrollPanel != null) {
                    scrollPanel.onTouchEvent2(ev);
                }
                return true;
            }
            // A tap counts only if the touch began in the tab list and also ends there; clearing
            // touchPending makes one gesture select at most once.
            if (!touchPending || bounds == null) return true;
            if (!Tools.rectIntersects(bounds[0], bounds[1], bounds[2], bounds[3], (int)ev.getX(), (int)ev.getY(), 0, 0)) return true;
            touchPending = false;
            if (listPanel != null) {
                // DetailTextList performs the row hit test and the tab change.
                listPanel.handleTap(ev);
            }
            return true;
        } else {
            // Other actions are consumed without effect.
            return true;
        }
    }

    @Override
    public int getWidth2() {
        // The page is as large as the owner's page bounds, so each character fills one page.
        return owner.bounds[2];
    }

    @Override
    public int getHeight2() {
        return owner.bounds[3];
    }

    @Override
    public void close() {
        // The list's text texture is released here along with this panel's own textures.
        listPanel.close();
        recycle();
    }

    @Override
    public void recycle() {
        // Releases both cached textures so the next draw rebuilds them; the tab list's texture is
        // released only in close.
        if (statsTexture != null) {
            App.getInstance().getGameView().releaseTexture(statsTexture);
            statsTexture = null;
        }
        if (spiritTexture != null) {
            App.getInstance().getGameView().releaseTexture(spiritTexture);
            spiritTexture = null;
        }
    }
}
