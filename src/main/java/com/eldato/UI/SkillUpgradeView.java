/*
 * Shows a singleton panel that lists the current role's unlocked HeartLawSkill entries in pages of
 * four, with a read value header, page dots, a close button and a help button.
 * getInstance(Context) resets the panel; the next draw then loads textures, builds the widgets and
 * splits the skills into UpgradeListView pages inside an ItemList. Horizontal drags in
 * onTouchEvent2 scroll that list one page at a time, and onScroll updates the dots when the scroll
 * ends. sendUpgradeRequest posts command 322 and sets loading, which blocks touches until
 * UpgradeResponseListener clears it; close and recycle release both texture groups.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.HeartLawSkill;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SkillUpgradeView
  extends Widget
  implements ClickListener, ScrollListener
{
  private Texture2D background;
  private Texture2D moneyBar;
  private Texture2D closeButton;
  private Texture2D closePressedButton;
  Texture2D panelBackground;
  private int originX;
  private int originY;
  private Button2 upgradeButton;
  private int lastPage = -1;
  UpgradeListView pageState;
  private int pageNone = 0;
  
  /**
   * buildPages runs only while pendingState equals pageNone and differs from lastPage (-1). After
   * a build it is set to lastPage, so later initialisations skip the rebuild until reset() puts it
   * back to pageNone.
   */
  private int pendingState = this.pageNone;
  Paint paint;
  int textColor = -1;
  
  private int textShadowColor = -16777216;
  
  /**
   * Skills per page; with 9 unlocked skills buildPages makes 3 pages holding 4, 4 and 1.
   */
  private int itemsPerPage = 4;
  
  /**
   * Number of draw calls the read value text keeps its animated colour once animStep becomes
   * nonzero.
   */
  private int animDuration = 24;
  
  /**
   * A nonzero value starts the colour animation in draw. UpgradeResponseListener sets it to -1
   * after a successful upgrade, and draw zeroes it again after animDuration frames.
   */
  int animStep = 0;
  
  private int animFrame = 0;
  
  /**
   * X of the first move event of the current drag; the horizontal distance from it decides whether
   * a page flip happens.
   */
  private int touchStartX;
  
  /**
   * currentPage changes as soon as a flip starts, before the scroll ends; pageCount is the number
   * of skills divided by itemsPerPage, rounded up.
   */
  private int currentPage;
  private int pageCount;
  /**
   * Set while the page list scrolls; onScroll clears it, and no new flip starts before then.
   */
  boolean scrolling = false;
  
  /**
   * True while an upgrade request is outstanding. onTouchEvent2 returns false for every event
   * meanwhile, and UpgradeResponseListener clears it in each outcome.
   */
  boolean loading;
  
  /**
   * firstTouch, dragging and canStartDrag track one gesture: the first move records touchStartX, a
   * flip clears canStartDrag, and a release or a drag leaving the list resets all three.
   */
  private boolean firstTouch = true;
  
  private boolean dragging = false;
  
  private boolean canStartDrag = true;
  
  /**
   * Shared panel; getInstance(Context) creates it on demand, and close or destroy recycle it and
   * set it back to null.
   */
  public static SkillUpgradeView instance = null;
  
  private boolean hasSkills;
  
  /**
   * 0 means draw must load resources first; initResources sets 1, and reset() sets 0 again.
   */
  private byte initState;
  
  Texture2D upgradeBtn;
  Texture2D upgradeBtnPressed;
  Texture2D optionOn;
  Texture2D optionOff;
  private Texture2D titleIcon;
  Texture2D moneyIcon;
  private Texture2D helpIconOn;
  private Texture2D helpIconOff;
  /**
   * One texture per page, either pointOn or pointOff; it stays null when there is only one page,
   * so no dots are drawn.
   */
  private Texture2D[] pageIndicators;
  Texture2D upgradeBtnDisabledPressed;
  Texture2D upgradeBtnDisabled;
  private Texture2D pointOn;
  private Texture2D pointOff;
  ItemList pageList;
  SpriteAnimation flashAnimation;
  private HelpButton readValueButton;
  private HelpButton helpButton;
  Context context;
  /**
   * Simple class name plus a space, used as the log prefix by UpgradeResponseListener.
   */
  static final String TAG = new StringBuilder(String.valueOf(SkillUpgradeView.class.getSimpleName())).append(" ").toString();
  
  /**
   * Called when a page scroll finishes. The dots are set from currentPage, which onTouchEvent2
   * already moved when it began the scroll, and clearing scrolling allows the next flip.
   */
  @Override
  public void onScroll(ItemList sender, int pageIndex)
  {
    selectPage(currentPage);
    scrolling = false;
  }
  
  /**
   * Marks the dot at pageIndex with pointOn and every other dot with pointOff; nothing happens
   * while pageIndicators is null.
   */
  private void selectPage(int pageIndex) {
    currentPage = pageIndex;
    if (pageIndicators != null)
      for (int i = 0; i < pageIndicators.length; i++)
        if (pageIndex == i) {
          pageIndicators[i] = pointOn;
        } else
          pageIndicators[i] = pointOff;
  }
  
  /**
   * Builds the upgrade packet and sends it through NetManager with an UpgradeResponseListener;
   * loading is set first, so touches are ignored until that listener answers.
   */
  void sendUpgradeRequest(int skillIndex)
  {
    loading = true;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      
      // Payload order is command 322 as a short, then the session key as modified UTF-8 (an empty
      // string when there is none), then the skill index as one byte, so only its low 8 bits are
      // sent.
      dos.writeShort(322);
      dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      dos.writeByte(skillIndex);
      
      DebugLog.print(new StringBuilder("升级心法编号：").append(skillIndex).toString());
      NetManager.send(322, baos.toByteArray(), new UpgradeResponseListener(this), "升级心法", true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Centres a row of dots, 20 pixels apart, near the bottom of the background.
   */
  private void drawPageIndicators(GL10 gl) {
    if (pageIndicators != null) {
      int cornerY = pageIndicators.length;
      
      // Total row width: with 3 dots 10 pixels wide this is 3*10 + 2*20 = 70, and dot i is placed
      // i*30 pixels right of the row's left edge.
      int indicatorRight = cornerY * pointOff.getWidth() + (cornerY - 1) * 20;
      for (int i = 0; i < pageIndicators.length; i++) {
        if (background != null) {
          int x = originX + (background.getWidth() - indicatorRight) / 2 + i * (pointOff.getWidth() + 20);
          
          // 15 pixels above the background's bottom edge.
          int y = originY + background.getHeight() - 15;
          pageIndicators[i].draw(gl, x, y, 6);
        } }
    }
  }
  
  /**
   * Returns the current panel or null, without creating or resetting it.
   */
  public static SkillUpgradeView getInstance() {
    return instance;
  }
  
  public SkillUpgradeView(Context context)
  {
    super(context);
    this.context = context;
  }
  
  /**
   * Creates the panel on first use. On every call it resets the panel and marks it visible and not
   * removed, so the next draw reinitialises it.
   */
  public static SkillUpgradeView getInstance(Context context) {
    if (instance == null) {
      instance = new SkillUpgradeView(context);
    }
    instance.reset();
    instance.setRemoved(false);
    instance.setVisible(true);
    return instance;
  }
  
  /**
   * Texture group id: the positive group holds buttons and icons, the negative one the two large
   * backgrounds, and recycle clears both.
   */
  public static int getResourceId() {
    return 1006;
  }
  
  /**
   * Recycles and drops the shared panel; does nothing if none exists.
   */
  public static void destroy() {
    if (instance != null) {
      instance.recycle();
      instance = null;
    }
  }
  
  /**
   * Textures must load before initWidgets, which hands them to the buttons, and before buildPages,
   * which sizes the list from the backgrounds.
   */
  private void initResources() {
    loadImages();
    initWidgets();
    buildPages();
    initState = 1;
  }
  
  private void loadImages() {
    if ((background == null) || (panelBackground == null)) {
      background = ResourcePool.getTexture("/ui/menu_bg39.png", -getResourceId());
      panelBackground = ResourcePool.getTexture("/ui/menu_bg54.png", -getResourceId());
    }
    // The remaining textures, the paint and the flash animation load together, guarded by
    // closeButton alone.
    if (closeButton == null) {
      closeButton = ResourcePool.getTexture("/btn/menu_close.png", getResourceId());
      
      closePressedButton = ResourcePool.getTexture("/btn/menu_closepress.png", getResourceId());
      
      moneyBar = ResourcePool.getTexture("/ui/menu_databg.png", getResourceId());
      
      moneyIcon = ResourcePool.getTexture("/ui/menu_icon_yuel.png", getResourceId());
      
      upgradeBtn = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceId());
      upgradeBtnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getResourceId());
      
      upgradeBtnDisabled = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceId(), true);
      upgradeBtnDisabledPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getResourceId(), true);
      
      titleIcon = ResourcePool.getTexture("/ui/menu_tt_09.png", getResourceId());
      pointOff = ResourcePool.getTexture("/ui/menu_point02.png", getResourceId());
      pointOn = ResourcePool.getTexture("/ui/menu_point01.png", getResourceId());
      optionOn = ResourcePool.getTexture("/ui/menu_opt01.png", getResourceId());
      optionOff = ResourcePool.getTexture("/ui/menu_opt02.png", getResourceId());
      
      helpIconOn = ResourcePool.getTexture("/ui/menu_help01.png", getResourceId());
      helpIconOff = ResourcePool.getTexture("/ui/menu_help02.png", getResourceId());
      // Centres the background in the GL view; with an 800 pixel wide view and a 600 pixel
      // background, originX is 100.
      if (background != null) {
        originX = ((GlDrawer.getViewWidth() - background.getWidth()) / 2);
        originY = ((GlDrawer.getViewHeight() - background.getHeight()) / 2);
      }
      paint = Tools.createDefaultPaint();
      paint.setAntiAlias(true);
      paint.setTextSize(15.0F);
      paint.setFakeBoldText(true);
      paint.setColor(-1);
      
      // Flash effect that UpgradeResponseListener rewinds to frame 0 after a successful upgrade.
      flashAnimation = CommonUtils.loadAnimation(null, "/sys/flash02.av", getResourceId(), false);
    }
  }
  
  private void initWidgets()
  {
    // upgradeButton carries the close textures and a CloseClickListener7 and is drawn at the
    // top-right corner; helpButton shows help on release through HelpTouchListener.
    if (upgradeButton == null) {
      upgradeButton = new Button2(context);
      
      upgradeButton.setFocusBackground(closePressedButton);
      upgradeButton.setNormalBackground(closeButton);
      upgradeButton.setClickListener(new CloseClickListener7(this));
      
      helpButton = new HelpButton(getContext());
      helpButton.setImage(helpIconOff);
      helpButton.setEnabled(true);
      helpButton.setTouchListener(new HelpTouchListener(this));
      
      // Hit area over the read value bar; draw sizes and places it every frame, and its click
      // reaches handle, which shows the current read value.
      readValueButton = CommonUtils.createImage(getContext(), readValueButton, null);
      readValueButton.setClickListener(this);
    }
  }
  
  /**
   * Splits the current role's unlocked skills into pages and adds one UpgradeListView per page to
   * a new ItemList. With no unlocked skills, hasSkills is cleared and draw shows a message
   * instead.
   */
  private void buildPages() {
    if (pendingState != lastPage)
      if (pendingState == pageNone) {
        HeartLawSkill[] unlockedSkills = HeartLawSkill.getUnlocked(GameData.getInstance().roles[GameData.roleIndex]);
        if (unlockedSkills != null) {
          hasSkills = true;
          int total = unlockedSkills.length;
          
          // Division rounded up: 8 skills give 2 pages, 9 give 3.
          pageCount = (total % itemsPerPage == 0 ? total / itemsPerPage : total / itemsPerPage + 1);
          
          HeartLawSkill[][] arrayOfPages = new HeartLawSkill[pageCount][];
          pageIndicators = null;
          // Dots only appear with two or more pages, starting on page 0.
          if (pageCount > 1) {
            pageIndicators = new Texture2D[pageCount];
            selectPage(0);
          }
          for (byte p = 0; p < pageCount; p = (byte)(p + 1))
            arrayOfPages[p] = splitSkills(unlockedSkills, total, p);
          if ((background != null) && (panelBackground != null)) {
            // Horizontal margin that centres two panel widths plus 10 pixels inside the
            // background. With a 600 wide background and 280 wide panels it is 15, so the list
            // sits 15 pixels in, spaces pages 30 apart and is 570 wide.
            int listOffset = (background.getWidth() - panelBackground.getWidth() * 2 - 10) / 2;
            pageList = new ItemList(context);
            pageList.setPosition(originX + listOffset, originY + 30);
            pageList.setSpacing(listOffset * 2);
            pageList.setMarginTop(10);
            pageList.setSize(background.getWidth() - listOffset * 2, 390);
            // Free scrolling is off; pages change only through the scrollTo calls in
            // onTouchEvent2.
            pageList.setEnableScroll(false);
            pageList.setScrollPolicy(-1);
            pageList.setOrientation(1);
            for (byte q = 0; q < pageCount; q = (byte)(q + 1)) {
              UpgradeListView view = new UpgradeListView(this, context, arrayOfPages[q]);
              
              pageList.addChild(view);
            }
          }
          // Marks the pages as built; see pendingState.
          pendingState = lastPage;
        } else {
          hasSkills = false;
          return;
        }
      } else {
        return;
      }
  }
  
  /**
   * Delegates to HeartLawSkill.upgrade for the current role; UpgradeResponseListener plays its
   * success effects only when this returns true.
   */
  public boolean canUpgrade(HeartLawSkill skill) {
    return skill.upgrade(GameData.getInstance().roles[GameData.roleIndex]);
  }
  
  /**
   * Releases the bitmap of pageState's selected item. It then goes through every page, releasing
   * the bitmaps of skills the role can no longer afford and nulling their array slots.
   */
  final void refreshStates() {
    // pageState must be set before this runs; it is read without a null check.
    if (pageState.itemBitmaps != null) {
      if (pageState.itemBitmaps[pageState.selectedIndex] != null) {
        App.getInstance().getGameView().releaseTexture(pageState.itemBitmaps[pageState.selectedIndex]);
        pageState.itemBitmaps[pageState.selectedIndex] = null;
      }
    }
    ArrayList<UpgradeListView> pages = null;
    if (pageList != null)
      pages = pageList.getChildren();
    if (pages != null) {
      for (UpgradeListView view : pages) {
        Texture2D[] textures = view.itemBitmaps;
        if (textures == null)
          continue;
        for (int i = 0; i < textures.length; i++) {
          // Keep the bitmap only while the skill is still affordable
          if ((GameData.getInstance().roles[GameData.roleIndex].getLevel() >= view.upgradeItems[i].getNextLevel()) && (GameData.getInstance().getReadValue() >= view.upgradeItems[i].getCost()))
          {
            continue;
          }
          if (textures[i] != null) {
            App.getInstance().getGameView().releaseTexture(textures[i]);
            textures[i] = null;
            view.itemBitmaps[i] = null;
          }
        }
      }
    }
  }
  
  /**
   * Returns one page's slice of the skill array. With 9 skills and pageIndex 2 it copies 9 - 8 = 1
   * element starting at index 8, while earlier pages get a full itemsPerPage.
   */
  public HeartLawSkill[] splitSkills(HeartLawSkill[] unlockedSkills, int totalSkills, int pageIndex)
  {
    int startIndex = itemsPerPage * pageIndex;
    HeartLawSkill[] result;
    if (totalSkills - itemsPerPage * pageIndex >= itemsPerPage) {
      result = new HeartLawSkill[itemsPerPage];
      
      System.arraycopy(unlockedSkills, startIndex, result, 0, result.length);
    } else {
      result = new HeartLawSkill[totalSkills - itemsPerPage * pageIndex];
      
      System.arraycopy(unlockedSkills, startIndex, result, 0, result.length);
    }
    return result;
  }
  
  @Override
  public void draw(GL10 gl)
  {
    // Resources load lazily on the first draw after reset().
    if (initState == 0) {
      initResources();
    }
    if ((initState == 1) && (background != null)) {
      background.draw(gl, originX, originY, 20);
      // Header row 17 pixels below the top: the title icon, then the money icon 20 pixels after
      // it, then the money bar 10 pixels after that.
      int row = originY + 17;
      int currentX = originX + 25;
      titleIcon.draw(gl, currentX, row, 6);
      
      currentX += titleIcon.getWidth() + 20;
      moneyIcon.draw(gl, currentX, row, 6);
      
      currentX += 10 + moneyIcon.getWidth();
      moneyBar.draw(gl, currentX, row, 6);
      
      int activeTextColor = textColor;
      // After an upgrade the read value is drawn in a colour from CommonUtils.pickColor for
      // animDuration frames, here 24, then falls back to textColor.
      if (animStep != 0) {
        animFrame += 1;
        activeTextColor = CommonUtils.pickColor(textColor, animStep);
        if (animFrame >= animDuration) {
          animFrame = 0;
          animStep = 0;
        }
      }
      // The read value is centred on the money bar in short number format.
      int textX = currentX + moneyBar.getWidth() / 2;
      GlDrawer.getInstance(gl).drawText4(gl, 
        new StringBuilder().append(CommonUtils.formatShortNumber((long)GameData.getInstance().getReadValue())).toString(), 
        textX, 
        row, 
        activeTextColor, 
        textShadowColor, 
        1, 
        3, 
        paint);
      
      // Hit area is the bar widened by 10 pixels on each side and vertically centred on the header
      // row.
      if (readValueButton != null) {
        readValueButton.setHeight(moneyBar.getHeight());
        readValueButton.setWidth(moneyBar.getWidth() + 20);
        readValueButton.setPosition(currentX - 10, row - moneyBar.getHeight() / 2);
      }
      // With no unlocked skills the centred message takes the place of the list, the dots and both
      // buttons.
      if (!hasSkills) {
        int centerY = 0;
        int centerX = 0;
        if (background != null) {
          centerY = originY + background.getHeight() / 2;
          centerX = originX + background.getWidth() / 2;
        }
        GlDrawer.getInstance(gl).drawText4(gl, "当 前 等  级 没 有 升 级 的 心 法 ！", centerX, centerY, textColor, textShadowColor, 1, 3, paint);

      }
      else
      {
        if (pageList != null) {
          pageList.draw(gl);
        }
        
        drawPageIndicators(gl);
        
        if (background != null) {
          // The close button sits flush with the background's top-right corner, and the help
          // button 50 pixels to its left on the header row.
          currentX = originX + background.getWidth() - closeButton.getWidth();
          
          upgradeButton.setPosition(currentX, originY);
          upgradeButton.draw(gl);
          
          helpButton.setPosition(currentX - 50, row - helpButton.getHeight2() / 2);
          helpButton.draw(gl);
          
          helpIconOn.draw(gl, currentX - 50 + helpIconOn.getWidth() / 2, row, 3);
        }
      }
    }
  }
  
  @Override
  public boolean onTouchEvent2(MotionEvent motion) {
    if (!isShown())
      return false;
    if (loading)
      return false;
    if (initState != 1)
      return true;
    if (((upgradeButton != null) && (upgradeButton.onTouchEvent2(motion))) || ((helpButton != null) && (helpButton.onTouchEvent2(motion))) || ((readValueButton != null) && (readValueButton.onTouchEvent2(motion))))
    {
      return true;
    }if (pageList == null) {
      return false;
    }if (Tools.rectIntersects(pageList.getX(), pageList.getY(), pageList.getWidth2(), pageList.getHeight2(), (int)motion.getX(), (int)motion.getY(), 1, 1))
    {
      // Touches on the list are forwarded to it with its own dragging turned off, so only the flip
      // logic below moves pages.
      pageList.onTouchEvent2(motion);
      pageList.setEnableDrag(false);
      // Action 2 is ACTION_MOVE and action 1 is ACTION_UP.
      if (motion.getAction() == 2) {
        int touchX = (int)motion.getX();
        // A horizontal drag of more than 10 pixels flips to the neighbouring page
        if ((canStartDrag) && (!scrolling)) {
          dragging = true;
          if (firstTouch) {
            touchStartX = touchX;
            firstTouch = false;
          }
          if (Math.abs(touchX - touchStartX) > 10) {
            // A leftward move scrolls forward by one page width plus spacing unless already on the
            // last page; onScroll is called when the scroll ends.
            if ((touchX < touchStartX - 10) && (currentPage != pageCount - 1))
            {
              if (pageState != null) {
                pageState.upgradeButtons[pageState.selectedIndex].setPressed(false);
              }
              pageList.scrollTo(pageList.getScrollOffset() + (pageList.getWidth2() + pageList.getSpacing()), 50.0F, this);
              pageList.setEnableDrag(false);
              clearItemStates();
              currentPage += 1;
              scrolling = true;
              // Clearing canStartDrag stops further flips in the same gesture until the finger
              // lifts.
              canStartDrag = false;
              return true;
            }
            // A rightward move mirrors this, going back one page unless already on the first.
            if ((touchX > touchStartX + 10) && (currentPage != 0))
            {
              if (pageState != null) {
                pageState.upgradeButtons[pageState.selectedIndex].setPressed(false);
              }
              pageList.scrollTo(pageList.getScrollOffset() - (pageList.getWidth2() + pageList.getSpacing()), 50.0F, this);
              
              clearItemStates();
              currentPage -= 1;
              scrolling = true;
              canStartDrag = false;
              return true;
            }
          }
        }
      }
      // Release ends the gesture and allows the next one to flip.
      if (motion.getAction() == 1) {
        dragging = false;
        firstTouch = true;
        canStartDrag = true;
      }
    } else if (dragging) {
      // A drag that leaves the list is ended: the selected item's button is released and the
      // gesture state reset, as on a finger lift.
      if (pageState != null) {
        pageState.upgradeButtons[pageState.selectedIndex].setPressed(false);
      }
      
      firstTouch = true;
      canStartDrag = true;
      dragging = false;
      return true;
    }
    return true;
  }
  
  /**
   * Removes the panel, stores getGravity() in FunctionMenu.sceneId and deselects function 6 in the
   * function menu. It then releases resources and drops the shared instance.
   */
  @Override
  public void close() {
    instance.setRemoved(true);
    
    FunctionMenu.sceneId = getGravity();
    FunctionMenu.getInstance().setFunctionSelected(6, false);
    
    recycle();
    instance = null;
  }
  
  /**
   * Clears and releases both texture groups and every page's item bitmaps; only the two background
   * fields are nulled, so a later loadImages reloads just those two.
   */
  @Override
  public void recycle() {
    App.getInstance().getGameView().clearGroup(getResourceId());
    App.getInstance().getGameView().clearGroup(-getResourceId());
    App.getInstance().getGameView().releaseTextures(getResourceId());
    App.getInstance().getGameView().releaseTextures(-getResourceId());
    
    background = null;
    panelBackground = null;
    
    ArrayList<UpgradeListView> pages = null;
    if (pageList != null) {
      pages = pageList.getChildren();
    }
    if (pages != null)
      for (UpgradeListView view : pages) {
        Texture2D[] textures = view.itemBitmaps;
        if (textures == null)
          continue;
        for (int i = 0; i < textures.length; i++)
          if (textures[i] != null) {
            App.getInstance().getGameView().releaseTexture(textures[i]);
            textures[i] = null;
          }
        view.itemBitmaps = null;
      }
  }
  
  /**
   * Only readValueButton is handled, by showing the read value in a message; the return is always
   * false.
   */
  @Override
  public boolean handle(Widget sender)
  {
    if (sender == readValueButton) {
      DialogUtil.showMessage("提示", "阅历：" + GameData.getInstance().getReadValue(), null);
    }
    return false;
  }
  
  /**
   * Releases the pressed state of every upgrade button on every page; called when a page flip
   * starts.
   */
  public void clearItemStates() {
    ArrayList<UpgradeListView> pages = null;
    if (pageList != null) {
      pages = pageList.getChildren();
    }
    if (pages != null)
      for (UpgradeListView view : pages)
        if (view.upgradeButtons != null)
          for (int i = 0; i < view.upgradeButtons.length; i++) {
            Button2 btn = view.upgradeButtons[i];
            if (btn != null)
              btn.setPressed(false);
          }  }
  
  /**
   * Makes the next draw reinitialise and rebuild the pages, and ends any scroll state.
   */
  public void reset() {
    pendingState = pageNone;
    scrolling = false;
    initState = 0;
  }
}
