/*
 * Interprets a scripted event one row at a time, where each row of the script's options is an
 * array of string tokens whose first token selects a command that drives the CityScene singleton,
 * dialogs, sprites, music and camera. start resets the runner's state, and update is then called
 * repeatedly: it runs the row at step, and keeps running following rows within the same call for
 * as long as each command advances step at once. Commands report back through onStepDone, whose
 * mode decides whether step moves on now or the row waits, optionally counted down by waitCount
 * and waitStep. Brace rows open and close blocks whose enabled flag comes from autoFlag, which
 * battle-result rows set through pendingAction. The script ends through endScript when step passes
 * the last row or on an explicit end command.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.DialogUtil;
import com.eldato.UI.FunctionMenu;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;

public final class ScriptRunner
{
  /**
   * Class-name prefix passed as the tag to every DebugLog.logCall in this class.
   */
  static final String logTag = ScriptRunner.class.getSimpleName() + " ";
  /**
   * Guards start against re-entry; endScript clears it, and so does the battle command, which
   * stops the script without calling endScript.
   */
  boolean running;
  EscortEventData script;
  /**
   * Compared with the first argument of a battle-result row to choose which branch the following
   * brace block takes; start resets it to 0.
   */
  byte battleKey;
  /**
   * Gates update; while false no row runs and no timer is checked.
   */
  boolean playing;
  /**
   * Index into script.options of the row to run next; the script ends once it exceeds the last
   * index.
   */
  short step;
  /**
   * Set by the chained-run command and decremented by update before each row runs; while it is
   * above zero, mode 1 completions advance step at once instead of waiting.
   */
  private short waitCount;
  /**
   * Set together with waitCount and decremented by each mode 0 or mode 2 completion; a mode 2
   * completion advances step only once it reaches zero.
   */
  private short waitStep;
  /**
   * Enabled flag recorded for the next block opened by a "{" row.
   */
  private boolean autoFlag;
  /**
   * 0 means no change; 1 or 2 is turned into autoFlag true or false by the next onStepDone call,
   * which then resets it to 0.
   */
  private byte pendingAction;
  /**
   * Pause state: while timerActive is set, update returns until more than timerDuration
   * milliseconds have passed since timerStart.
   */
  private boolean timerActive;
  private long timerStart;
  private short timerDuration;
  private boolean inComment;
  // pairs of (block depth, enabled flag)
  private short[] blockLevels;
  /**
   * Current brace nesting level, raised by "{" and lowered by "}" but never below 0.
   */
  private short depth;
  /**
   * Flat array read as pairs whose even entries are parsed as depth numbers; trimCallStack
   * truncates it when a block closes, and start clears it.
   */
  private String[] callStack;
  /**
   * Highest step already run; update executes a row only when step is above it, so a row that
   * leaves step unchanged is not executed again.
   */
  private short lastStep = -1;

  /**
   * args[index] to args[index + 2] are parsed as the three integers passed to startAttack, and
   * args[index + 3], when present, is the step size, otherwise PathMover.defaultStep. A null npc
   * does nothing.
   */
  private void moveRoleCommand(EventNpc npc, String[] args, int index)
  {
    if (npc != null)
    {
      byte b = PathMover.defaultStep;
      if (index + 3 < args.length)
        b = Tools.parseByte(args[(index + 3)]);
      npc.startAttack(Tools.parseInt(args[index]), Tools.parseInt(args[(index + 1)]), Tools.parseInt(args[(index + 2)]), b);
    }
  }

  /**
   * Records the flag for the current depth, overwriting the existing pair for that depth or
   * appending a new pair; for example, with blockLevels {1,1} at depth 2 and enabled false, the
   * array grows to {1,1,2,0}.
   */
  private void setBranchFlag(boolean enabled)
  {
    if (this.blockLevels != null)
    {
      for (int k = 0; k < this.blockLevels.length; k = (short)(k + 2))
        if (this.blockLevels[k] == this.depth)
        {
          this.blockLevels[(k + 1)] = (short)(enabled ? 1 : 0);
          return;
        }
      short[] grown = new short[2 + this.blockLevels.length];
      System.arraycopy(this.blockLevels, 0, grown, 0, this.blockLevels.length);
      this.blockLevels = grown;
      grown[(-2 + grown.length)] = this.depth;
      grown[(-1 + grown.length)] = (short)(enabled ? 1 : 0);
    }
    else
    {
      this.blockLevels = new short[2];
      this.blockLevels[0] = this.depth;
      this.blockLevels[1] = (short)(enabled ? 1 : 0);
    }
  }

  /**
   * Dispatches one row starting at args[index]; the battle-result command calls it again with a
   * later index to run a trailing command on the same row. Most branches read required arguments
   * by fixed offset and read optional ones only when index + n < args.length. Each branch either
   * calls onStepDone or leaves step for a dialog callback, animation or timer to move on later.
   */
  private void executeCommand(String[] args, int index)
  {
    // Trimming happens before depth is lowered, so the pairs recorded at the closing block's depth
    // and any deeper ones are removed.
    if (args[index].equals("}"))
    {
      trimBlockLevels();
      trimCallStack();
      if (this.depth > 0)
        this.depth = (short)(-1 + this.depth);
      onStepDone(0, 28);
      return;
    }
    // Braces are handled before the isBlockActive check, so depth stays balanced even while rows
    // inside a disabled block are skipped.
    if (args[index].equals("{"))
    {
      this.depth = (short)(1 + this.depth);
      setBranchFlag(this.autoFlag);
      onStepDone(0, 29);
      return;
    }
    // Inside a disabled block every non-brace row is passed over with a mode 0 completion.
    if (!isBlockActive())
    {
      onStepDone(0, 30);
      return;
    }
    DebugLog.logCall(logTag, "doCommonEvent", "执行事件:,step=" + this.step + ",层=" + this.depth + "," + args[index]);
    if (args[index].equals("对话"))
    {
      CityScene.getInstance().processChatScript(args, index + 1);
      // Mode 1 leaves step unchanged unless a chained run is counting down, so the row waits for
      // the dialog to move it on.
      onStepDone(1, 31);
      return;
    }
    if (args[index].equals("战斗"))
    {
      // Stops both running and playing without clearing script or advancing step, and switches the
      // camera flags.
      CityScene.getInstance().findEnemyBoss();
      this.running = false;
      this.playing = false;
      CityScene.getInstance().autoMove = false;
      CityScene.getInstance().autoMove2 = true;
      CityScene.getInstance().bigMapMode = false;
      return;
    }
    if (args[index].equals("去除事件"))
    {
      GameData.getInstance().removeEvent(Tools.parseInt(args[(index + 1)]));
      onStepDone(0, 33);
      return;
    }
    if (args[index].equals("提示信息"))
    {
      // Optional third field picks the dialog: 0 or absent shows a message, 1 a two-button
      // confirm, 2 an alert. None of these branches calls onStepDone; each callback receives this
      // runner.
      byte type;
      if (index + 2 < args.length)
        type = Tools.parseByte(args[(index + 2)]);
      else
        type = 0;
      String message = args[(index + 1)];
      DebugLog.logCall(logTag, "doCommonEvent", "提示信息=" + message + ",type=" + type);
      if (type == 0)
        DialogUtil.showMessage("", message, new ShowInfoCallback(this));
      else if (type == 1)
        DialogUtil.showConfirm("", message, new ShowOperate1Callback(this), new ShowOperate2Callback(this));
      else if (type == 2)
        DialogUtil.showMessage("", message, new ShowAlertCallback(this));
      return;
    }
    if (args[index].equals("转向"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      PathMover mover = CityScene.getInstance().findEntity(id, 4);
      if (mover != null)
      {
        mover.setAction(Tools.parseByte(args[(index + 2)]));
        mover.owner.setFrame(0);
      }
      onStepDone(0, 41);
      return;
    }
    // Fields after the id are the x, y and third integer, plus an optional step size, for
    // moveRoleCommand. A missing NPC completes with mode 2.
    if (args[index].equals("走动"))
    {
      try
      {
        short id = Tools.parseShort(args[(index + 1)]);
        EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
        DebugLog.logCall(logTag, "doCommonEvent", id + "走动，role=" + npc);
        if (npc != null)
        {
          moveRoleCommand(npc, args, index + 2);
          onStepDone(1, 43);
        }
        else
        {
          onStepDone(2, 44);
        }
      }
      catch (Exception e)
      {
        onStepDone(0, 45);
      }
      return;
    }
    if (args[index].equals("战斗结果"))
    {
      // On a key match pendingAction becomes 1 unless it is already set, and any command after the
      // key runs on this same row, whose completion then applies the flag. On a mismatch the
      // immediate mode 0 completion sets autoFlag false, so the next "{" opens a disabled block.
      if (Tools.parseInt(args[(index + 1)]) == this.battleKey)
      {
        if (this.pendingAction == 0)
          this.pendingAction = 1;
        if (index + 2 < args.length)
          executeCommand(args, index + 2);
        else
          onStepDone(0, 46);
      }
      else
      {
        this.pendingAction = 2;
        onStepDone(0, 47);
      }
      return;
    }
    if (args[index].equals("结束脚本"))
    {
      endScript();
      return;
    }
    if ((args[index].equals("场景抖动")) || (args[index].equals("抖动")))
    {
      CityScene.getInstance().shaking = true;
      onStepDone(0, 72);
      return;
    }
    if ((args[index].equals("场景抖动停")) || (args[index].equals("抖动停")))
    {
      CityScene.getInstance().shaking = false;
      onStepDone(0, 73);
      return;
    }
    if (args[index].equals("持续黑屏"))
    {
      CityScene.getInstance().fadeOut = true;
      onStepDone(0, 72);
      return;
    }
    if (args[index].equals("持续黑屏停"))
    {
      CityScene.getInstance().fadeOut = false;
      onStepDone(0, 73);
      return;
    }
    // Optional mode defaults to 1; mode 3 also starts a fade-out before the vanish. When the NPC
    // is not found, step is not changed here.
    if ((args[index].equals("移除NPC")) || (args[index].equals("移除人物")))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
      DebugLog.logCall(logTag, "doCommonEvent", "移除人物:" + id + ",role=" + npc);
      if (npc != null)
      {
        int mode;
        if (index + 2 < args.length)
        {
          mode = Tools.parseInt(args[(index + 2)]);
          if (mode == 3)
            npc.startFadeOut();
        }
        else
        {
          mode = 1;
        }
        npc.startVanish(mode);
        onStepDone(1, 135);
      }
      return;
    }
    if (args[index].equals("播放动作"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      int action = Tools.parseInt(args[(index + 2)]);
      // Repeat count defaults to 1; the optional fifth field sets restoreAct.
      int repeats = index + 3 < args.length ? Tools.parseInt(args[(index + 3)]) : 1;
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
      if (npc != null)
      {
        // The current animation index is saved to actRestoreId before the new action replaces it.
        npc.actRestoreId = (byte)npc.owner.getAnimIndex();
        npc.setAction(action);
        npc.actRepeats = repeats;
        npc.actRunning = true;
        if (index + 4 < args.length)
          npc.restoreAct = Tools.isOneString(args[(index + 4)]);

      }
      onStepDone(1, 135);
      return;
    }
    if (args[index].equals("载入人物"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      int x = Tools.parseInt(args[(index + 2)]);
      int y = Tools.parseInt(args[(index + 3)]);
      int action = Tools.parseInt(args[(index + 4)]);
      byte extra;
      // Optional fields are extra (default 0) and an appear flag (default 1). With the flag at 1
      // the appear animation is placed at x, y and bossPos stores id, x, y, action and extra, and
      // step is left unchanged. Otherwise the sprite is placed at once and the row completes.
      if (index + 5 < args.length)
        extra = Tools.parseByte(args[(index + 5)]);
      else
        extra = 0;
      // optional flag: play the appear animation before the sprite is added
      if ((index + 6 < args.length ? Tools.parseByte(args[(index + 6)]) : (byte)1) == 1)
      {
        CityScene.getInstance().animation = new SpriteAnimation();
        CityScene.getInstance().animation.loadData("/sys/appear.av", "pics", 18);
        CityScene.getInstance().animation.setPosition(x, y);
        CityScene.getInstance().bossPos = new short[] { id, (short)x, (short)y, (short)action, extra };
      }
      else
      {
        loadSpriteByOrder(id, x, y, action, extra);
        onStepDone(0, 94);
      }
      return;
    }
    // step advances first, and only then are both counters set, so that completion does not
    // consume the new waitStep. For example, with a count of 3, update lowers waitCount to 2 and
    // then 1 before the next two rows, so both advance even on mode 1; the third row sees 0 and
    // waits.
    if (args[index].equals("连续执行"))
    {
      onStepDone(0, 105);
      this.waitCount = Tools.parseShort(args[(index + 1)]);
      this.waitStep = this.waitCount;
      return;
    }
    // Mode 0 aims the camera at a fixed appearX, appearY and mode 1 at an NPC, each with an
    // optional appearStep. Neither branch advances step; only a missing NPC in mode 1 completes
    // the row, and other modes do nothing.
    if (args[index].equals("切换焦点"))
    {
      byte mode = Tools.parseByte(args[(index + 1)]);
      CityScene.getInstance().autoMove = false;
      if (mode == 0)
      {
        CityScene.getInstance().appearX = Tools.parseShort(args[(index + 2)]);
        CityScene.getInstance().appearY = Tools.parseShort(args[(index + 3)]);
        if (index + 4 < args.length)
          CityScene.getInstance().appearStep = Tools.parseInt(args[(index + 4)]);
        CityScene.getInstance().appearDirection = 0;
        CityScene.getInstance().autoMove2 = false;
        CityScene.getInstance().bigMapMode = true;
      }
      else if (mode == 1)
      {
        short id = Tools.parseShort(args[(index + 2)]);
        EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
        CityScene.getInstance().activeNpc = npc;
        if (CityScene.getInstance().activeNpc != null)
        {
          if (index + 3 < args.length)
            CityScene.getInstance().appearStep = Tools.parseInt(args[(index + 3)]);
          CityScene.getInstance().appearDirection = 1;
          CityScene.getInstance().autoMove2 = false;
          CityScene.getInstance().bigMapMode = true;
        }
        else
        {
          onStepDone(0, 111);
        }
      }
      return;
    }
    // Clears the camera flags and followed NPC without calling onStepDone.
    if (args[index].equals("恢复焦点"))
    {
      if (index + 1 < args.length)
        CityScene.getInstance().appearStep = Tools.parseInt(args[(index + 1)]);
      CityScene.getInstance().autoMove = false;
      CityScene.getInstance().autoMove2 = false;
      CityScene.getInstance().bigMapMode = false;
      CityScene.getInstance().activeNpc = null;
      return;
    }
    if (args[index].equals("暂停"))
    {
      // A positive duration starts the timer that update polls; zero or less completes at once.
      // timerDuration is a short, so the longest pause is 32767 ms.
      this.timerDuration = Tools.parseShort(args[(index + 1)]);
      if (this.timerDuration > 0)
      {
        this.timerStart = System.currentTimeMillis();
        this.timerActive = true;
        return;
      }
      onStepDone(0, 115);
      return;
    }
    if ((args[index].equals("播放动画")) || (args[index].equals("动画")))
    {
      String path = args[(index + 1)];
      int x = Tools.parseInt(args[(index + 2)]);
      int y = Tools.parseInt(args[(index + 3)]);
      // Flip defaults to 0 and layer to 1.
      byte flip = index + 4 < args.length ? Tools.parseByte(args[(index + 4)]) : 0;
      byte layer = index + 5 < args.length ? Tools.parseByte(args[(index + 5)]) : (byte)1;
      SpriteAnimation anim = new SpriteAnimation();
      if (flip == 1)
        anim.setFlipX(true);
      anim.loadData(path, "pics", 18);
      anim.setPosition(x, y);
      // The layer byte and the animation are appended together, keeping the scene's buffer and
      // effectAnims index-aligned.
      CityScene.getInstance().buffer = Tools.appendByte(CityScene.getInstance().buffer, layer);
      CityScene.getInstance().effectAnims = CommonUtils.append8(CityScene.getInstance().effectAnims, anim);
      onStepDone(1, 135);
      return;
    }
    if (args[index].equals("黑屏"))
    {
      CityScene.getInstance().copyMapName = args[(index + 1)];
      // Each "&" in the text is replaced by the current role's label.
      if (CityScene.getInstance().copyMapName.indexOf("&") != -1)
        CityScene.getInstance().copyMapName = CommonUtils.replaceAllLiteral(CityScene.getInstance().copyMapName, "&", GameData.getInstance().roles[GameData.roleIndex].label);
      CityScene.getInstance().lastTick = System.currentTimeMillis();
      if (index + 2 < args.length)
        CityScene.getInstance().messageDuration = Tools.parseInt(args[(index + 2)]);
      CityScene.getInstance().blackScreen = true;
      onStepDone(1, 135);
      return;
    }
    if (args[index].equals("上下拉屏"))
    {
      CityScene.getInstance().curtainShown = true;
      CityScene.getInstance().fadeIn = true;
      if (index + 3 < args.length)
      {
        // With three fields, height is a fraction of the view: 1 and 4 on a 480-pixel view gives
        // 1*480/4 = 120, with the multiply done first. With two fields the height is taken as
        // given.
        CityScene.getInstance().curtainHeight = (Tools.parseShort(args[(index + 1)]) * GlDrawer.getViewHeight() / Tools.parseShort(args[(index + 2)]));
        CityScene.getInstance().curtainSpeed = Tools.parseShort(args[(index + 3)]);
        return;
      }
      CityScene.getInstance().curtainHeight = Tools.parseShort(args[(index + 1)]);
      CityScene.getInstance().curtainSpeed = Tools.parseShort(args[(index + 2)]);
      return;
    }
    if (args[index].equals("恢复拉屏"))
    {
      if (index + 1 < args.length)
        CityScene.getInstance().curtainSpeed = Tools.parseShort(args[(index + 1)]);
      // Sets fadeOut, with an optional new speed, and leaves step unchanged.
      CityScene.getInstance().fadeOut = true;
      return;
    }
    if (args[index].equals("换地图"))
    {
      // Map changes are queued on the game view with post instead of running inside this call.
      App.getInstance().getGameView().post(new CommonEventRunnable(this, args, index));
      return;
    }
    if (args[index].equals("恢复地图"))
    {
      CityScene.getInstance().recoverMap();
      return;
    }
    if (args[index].equals("显示人物"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
      if (npc != null)
      {
        // appearMode 3 syncs the frame and shows the NPC immediately. Missing x and y default to
        // the NPC's current position.
        if (index + 2 < args.length)
        {
          npc.appearMode = Tools.parseByte(args[(index + 2)]);
          if (npc.appearMode == 3)
          {
            npc.syncFrame();
            npc.setVisible(true);
          }
        }
        if (index + 3 < args.length)
          npc.flipped = Tools.isOneString(args[(index + 3)]);
        if (index + 4 < args.length)
          npc.appearX = Tools.parseShort(args[(index + 4)]);
        else
          npc.appearX = npc.posX;
        if (index + 5 < args.length)
          npc.appearY = Tools.parseShort(args[(index + 5)]);
        else
          npc.appearY = npc.posY;
        npc.appearing = true;
        onStepDone(1, 134);
      }
      return;
    }
    if (args[index].equals("隐藏人物"))
    {
      int show = args[index].equals("显示人物") ? 1 : 0;
      // Every field after the command is an id, and each one found is hidden.
      byte count = (byte)(args.length - (index + 1));
      for (int k = 0; k < count; k++)
      {
        short id = Tools.parseShort(args[(k + index + 1)]);
        PathMover mover = CityScene.getInstance().findEntity(id, 4);
        if (mover != null)
        {
          if (show == 0)
          {
            mover.setVisible(false);
            DebugLog.logCall(logTag, "doCommonEvent", "隐藏人物=" + id);
          }
          else
          {
            mover.setVisible(true);
            DebugLog.logCall(logTag, "doCommonEvent", "显示人物=" + id);
          }
        }
        else
          DebugLog.logCall(logTag, "doCommonEvent", "显示/隐藏人物=" + id + "，不存在");
      }
      onStepDone(0, 137);
      return;
    }
    if (args[index].equals("主角换战斗动画"))
    {
      // Entity id 1 is used as the lead character here. Its animation index is saved so that the
      // restore command can set it back.
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(1, 4);
      if (npc != null)
      {
        npc.actRestoreId = (byte)npc.owner.getAnimIndex();
        SpriteAnimation anim = new SpriteAnimation();
        anim.loadData("/battle/" + GameData.getInstance().roles[GameData.roleIndex].getBattleSprite(), "pics", 18);
        npc.setBody(anim);
        if (index + 1 < args.length)
          npc.setAction(Tools.parseByte(args[(index + 1)]));
        npc.visible2 = true;
      }
      onStepDone(0, 137);
      return;
    }
    if (args[index].equals("主角恢复动画"))
    {
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(1, 4);
      if (npc != null)
      {
        SpriteAnimation anim = new SpriteAnimation();
        anim.loadData("/role/" + npc.label2, "pics", 10);
        npc.setBody(anim);
        // Restores the action saved by the battle-animation swap; the reloaded body uses 10 where
        // the other loads use 18.
        npc.setAction(npc.actRestoreId);
        npc.visible2 = false;
      }
      onStepDone(0, 137);
      return;
    }
    if (args[index].equals("自然效果"))
    {
      short type = Tools.parseShort(args[(index + 1)]);
      // The Weather object is created once, sized to the background, and later rows only change
      // its type.
      if (CityScene.getInstance().backdrop == null)
      {
        CityScene.getInstance().backdrop = new Weather();
        CityScene.getInstance().backdrop.setScreenSize(CityScene.getInstance().background.getWidth(), CityScene.getInstance().background.getHeight());
      }
      CityScene.getInstance().backdrop.setWeatherType(type);
      onStepDone(0, 38);
      return;
    }
    if (args[index].equals("停止自然效果"))
    {
      CityScene.getInstance().backdrop = null;
      // Dropping the weather also clears resource group 1.
      ResourcePool.clearGroup(1);
      onStepDone(0, 38);
      return;
    }
    if (args[index].equals("瞬移"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      PathMover mover = CityScene.getInstance().findEntity(id, 4);
      if (mover != null)
      {
        short x = Tools.parseShort(args[(index + 2)]);
        short y = Tools.parseShort(args[(index + 3)]);
        // Action defaults to the mover's layer, and an optional fifth field sets appearStep.
        byte action = mover.layer;
        if (index + 4 < args.length)
          action = Tools.parseByte(args[(index + 4)]);
        if (index + 5 < args.length)
          CityScene.getInstance().appearStep = Tools.parseInt(args[(index + 5)]);
        mover.setVisible(false);
        // Moving the current role hides every party role as well.
        if (mover == GameData.getInstance().roles[GameData.roleIndex])
          for (int k = 0; (GameData.getInstance().roles != null) && (k < GameData.getInstance().roles.length); k = (byte)(k + 1))
            GameData.getInstance().roles[k].setVisible(false);
        // The disappear animation is created on first use and then reused from frame 0 at the old
        // position.
        if ((CityScene.getInstance().animSprite == null) && ("/sys/disappear.av" != null))
        {
          CityScene.getInstance().animSprite = new SpriteAnimation();
          CityScene.getInstance().animSprite.loadData("/sys/disappear.av", "pics", 18);
        }
        CityScene.getInstance().animSprite.setPosition(mover.posX, mover.posY);
        CityScene.getInstance().animSprite.setFrame(0);
        CityScene.getInstance().disappearPlaying = true;
        mover.setPosition(x, y);
        mover.setAction(action);
        // The moved entity is handed to the scene as battleData with appearPlaying set, and step
        // is left unchanged.
        CityScene.getInstance().battleData = mover;
        CityScene.getInstance().appearPlaying = true;
        return;
      }
      onStepDone(0, 40);
      return;
    }
    if (args[index].equals("平移"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
      if (npc != null)
      {
        byte speed = Tools.parseByte(args[(index + 2)]);
        // The third field is the target passed to walkTo together with the speed.
        npc.walkTo(Tools.parseInt(args[(index + 3)]), speed);
      }
      onStepDone(1, 112);
      return;
    }
    if ((args[index].equals("显示表情")) || (args[index].equals("表情")))
    {
      GameData.loadEmotions();
      // Emotion numbers are 1-based: emotion 1 reads row 0, whose first column is the file under
      // /emotion/ and whose second is the animation index. A missing table still completes with
      // mode 1.
      if (GameData.emotionTable != null)
      {
        short id = (short)Tools.parseInt(args[(index + 1)]);
        EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
        if (npc == null)
        {
          onStepDone(0, 1);
          return;
        }
        byte emotion = (byte)Tools.parseInt(args[(index + 2)]);
        String path = "/emotion/" + GameData.emotionTable[(emotion - 1)][0];
        short animIndex = (short)Tools.parseInt(GameData.emotionTable[(emotion - 1)][1]);
        SpriteAnimation anim = new SpriteAnimation();
        anim.loadData(path, "pics", 18);
        anim.setAnim(animIndex);
        npc.effect = anim;
      }
      onStepDone(1, 112);
      return;
    }
    if (args[index].equals("后退"))
    {
      try
      {
        short id = Tools.parseShort(args[(index + 1)]);
        EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
        if (npc != null)
        {
          byte direction = Tools.parseByte(args[(index + 2)]);
          // Direction 0 sets action 1 and direction 1 sets action 0 before walking; other values
          // keep the current action.
          if (direction == 0)
            npc.setAction(1);
          else if (direction == 1)
            npc.setAction(0);
          byte defaultStep = PathMover.defaultStep;
          npc.walkTo(Tools.parseInt(args[(index + 3)]), index + 4 < args.length ? Tools.parseByte(args[(index + 4)]) : defaultStep);
          onStepDone(1, 43);
        }
        else
        {
          onStepDone(2, 44);
        }
      }
      catch (Exception e)
      {
        onStepDone(0, 45);
      }
      return;
    }
    if (args[index].equals("换战斗动画"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
      if (npc != null)
      {
        npc.actRestoreId = (byte)npc.owner.getAnimIndex();
        String name = args[(index + 2)];
        SpriteAnimation anim = new SpriteAnimation();
        anim.loadData("/battle/" + name, "pics", 18);
        npc.setBody(anim);
        if (index + 3 < args.length)
        {
          // Optional flip field 1 mirrors the owner sprite; another optional field sets the
          // action.
          byte flip = Tools.parseByte(args[(index + 3)]);
          npc.owner.setFlipX(flip == 1);
        }
        if (index + 4 < args.length)
          npc.setAction(Tools.parseByte(args[(index + 4)]));
        npc.visible2 = true;
      }
      onStepDone(0, 137);
      return;
    }
    if (args[index].equals("恢复动画"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      EventNpc npc = (EventNpc)CityScene.getInstance().findEntity(id, 4);
      if (npc != null)
      {
        String name = args[(index + 2)];
        SpriteAnimation anim = new SpriteAnimation();
        anim.loadData("/role/" + name, "pics", 18);
        npc.setBody(anim);
        if (index + 3 < args.length)
        {
          byte flip = Tools.parseByte(args[(index + 3)]);
          npc.owner.setFlipX(flip == 1);
        }
        npc.setAction(npc.actRestoreId);
        npc.visible2 = false;
      }
      onStepDone(0, 137);
      return;
    }
    if (args[index].equals("改名"))
    {
      short id = Tools.parseShort(args[(index + 1)]);
      PathMover mover = CityScene.getInstance().findEntity(id, 4);
      if (mover != null)
        mover.label = args[(index + 2)];
      onStepDone(0, 133);
      return;
    }
    if (args[index].equals("淡入淡出文字"))
    {
      // Fields 1 to 6 are required. Field 7 sets infoTextFlag only when flag is set, and field 8,
      // when present, is the outline colour and turns outlining on.

      String text = args[(index + 1)];
      if (text.indexOf("&") != -1)
        text = CommonUtils.replaceAllLiteral(text, "&", GameData.getInstance().roles[GameData.roleIndex].label);
      long inTime = Tools.parseLong(args[(index + 2)]);
      int textValue = Tools.parseInt(args[(index + 3)]);
      long outTime = Tools.parseLong(args[(index + 4)]);
      byte textType = Tools.parseByte(args[(index + 5)]);
      boolean flag = Tools.isOneString(args[(index + 6)]);
      // The first seven fields are required. With flag set, an eighth field sets
      // keepBlackBackground. A ninth field is parsed as the delay passed to startScrollInfo and
      // turns outlineText on; without it the delay is 0 and outlining is off.
      if ((flag) && (index + 7 < args.length))
        CityScene.getInstance().keepBlackBackground = Tools.isOneString(args[(index + 7)]);
      CityScene.getInstance().outlineText = false;
      long delay = 0L;
      if (index + 8 < args.length)
      {
        delay = Tools.parseLong(args[(index + 8)]);
        CityScene.getInstance().outlineText = true;
      }
      CityScene.getInstance().startScrollInfo(text, inTime, delay, textValue, outTime, textType, flag);
      onStepDone(1, 135);
      return;
    }
    if (args[index].equals("换音乐"))
    {
      String music = args[(index + 1)];
      boolean loop = Tools.isOneString(args[(index + 2)]);
      // Music plays at 100 with looping taken from the second field.
      App.getInstance().playMusic(music, 100, loop);
      onStepDone(0, 133);
      return;
    }
    if (args[index].equals("换天气"))
    {
      int weather = Tools.parseInt(args[(index + 1)]);
      CityScene.getInstance().showLoadingView(weather);
      onStepDone(0, 133);
      return;
    }
    if (args[index].equals("撤销事件背景色"))
    {
      CityScene.getInstance().hasExpandTime = false;
      onStepDone(0, 133);
      return;
    }
    // Unknown commands are skipped with a mode 0 completion.
    onStepDone(0, 150);
  }

  /**
   * Same truncation rule as trimBlockLevels, applied to callStack pairs whose first entry is
   * parsed as a depth.
   */
  private void trimCallStack()
  {
    if (this.callStack != null)
    {
      short found = -1;
      for (int j = -1 + this.callStack.length; j > 0; j -= 2)
        if (Tools.parseInt(this.callStack[(j - 1)]) == this.depth)
          found = (short)(j - 1);
      if (found > 0)
      {
        String[] trimmed = new String[found];
        System.arraycopy(this.callStack, 0, trimmed, 0, trimmed.length);
        this.callStack = trimmed;
      }
      else if (found == 0)
      {
        this.callStack = null;
      }
    }
  }

  /**
   * Scans pairs from the end and keeps the lowest index whose depth equals the current depth, then
   * cuts the array there. For example, {1,1,2,0} at depth 2 becomes {1,1}. An index of 0 empties
   * it to null, and no match leaves it unchanged.
   */
  private void trimBlockLevels()
  {
    if (this.blockLevels != null)
    {
      short found = -1;
      for (int j = -1 + this.blockLevels.length; j > 0; j -= 2)
        if (this.blockLevels[(j - 1)] == this.depth)
          found = (short)(j - 1);
      if (found > 0)
      {
        short[] trimmed = new short[found];
        System.arraycopy(this.blockLevels, 0, trimmed, 0, trimmed.length);
        this.blockLevels = trimmed;
      }
      else if (found == 0)
      {
        this.blockLevels = null;
      }
    }
  }

  // false while any enclosing block is disabled
  private boolean isBlockActive()
  {
    // For example, {1,0,2,1} at depth 2 is inactive because level 1 is disabled, while pairs
    // deeper than the current depth are ignored.
    for (int s = 0; (this.blockLevels != null) && (s < -1 + this.blockLevels.length); s = (short)(s + 2))
      if ((this.blockLevels[s] <= this.depth) && (this.blockLevels[(s + 1)] == 0))
        return false;
    return true;
  }

  /**
   * With a copy map, a script that is the map's start event clears startEvent and sets refreshType
   * 1, and any other script clears endEvent and sets 3. Without one, the auto-fight handler and
   * the new-game flag are cleared and refreshType becomes 4. The scene is then suspended and the
   * runner reset.
   */
  private void endScript()
  {
    this.playing = false;
    if (CityScene.getInstance().copyMap != null)
    {
      if (CityScene.getInstance().copyMap.startEvent != this.script)
      {
        CityScene.getInstance().copyMap.endEvent = null;
        CityScene.getInstance().refreshType = 3;
      }
      else
      {
        CityScene.getInstance().copyMap.startEvent = null;
        CityScene.getInstance().refreshType = 1;
      }
    }
    else
    {
      CityScene.getInstance().autoFightHandler = null;
      CityScene.getInstance().refreshType = 4;
      if (CityScene.isNewGame)
        CityScene.isNewGame = false;
    }
    CityScene.getInstance().suspend();
    this.script = null;
    this.running = false;
  }

  /**
   * An invisible script with a positive talkerId removes that event from GameData when it finishes
   * normally.
   */
  private void startLinkedEvent()
  {
    if ((this.script != null) && (!this.script.visible) && (this.script.talkerId > 0))
      GameData.getInstance().removeEvent(this.script.talkerId);
  }

  /**
   * Call order: the pause timer is checked first, then rows run, then the end test runs, so a
   * script whose last row completes synchronously ends in this same call.
   */
  public void update()
  {
    if (!this.playing)
      return;
    if (this.timerActive)
    {
      if (System.currentTimeMillis() - this.timerStart <= this.timerDuration)
        return;
      this.timerActive = false;
      onStepDone(0, 27);
    }
    // The loop walks every index but acts only where i equals step. A command that advances step
    // makes the next index match, so consecutive synchronous rows run in one call.
    for (int i = 0; (this.script != null) && (this.script.options != null) && (i < this.script.options.length); i++)
    {
      if ((i == this.step) && (this.step > this.lastStep))
      {
        this.lastStep = this.step;
        // waitCount is lowered for each row reached, comment rows included, before the row runs.
        if (this.waitCount > 0)
          this.waitCount = (short)(-1 + this.waitCount);
        if (!this.inComment)
        {
          if (this.script.options[i][0].startsWith("/*"))
          {
            this.inComment = true;
            this.step = (short)(1 + this.step);
          }
          else
          {
            executeCommand(this.script.options[i], 0);
          }
        }
        else if (this.script.options[i][0].startsWith("*/"))
        {
          this.inComment = false;
          this.step = (short)(1 + this.step);
        }
        else
        {
          this.step = (short)(1 + this.step);
        }
      }
    }
    if ((this.script != null) && (this.script.options != null) && (this.step > -1 + this.script.options.length))
    {
      startLinkedEvent();
      endScript();
    }
  }

  /**
   * Only mode is read here; code is not used by this method. Mode 0 advances step, mode 1 advances
   * it only during a chained run, and mode 2 or higher advances it once waitStep reaches 0. For
   * example, with waitStep 2, the first mode 2 call lowers it to 1 and waits, and the second
   * lowers it to 0 and advances.
   */
  public void onStepDone(int mode, int code)
  {
    if (mode == 0)
    {
      this.step = (short)(1 + this.step);
      if (this.waitStep > 0)
        this.waitStep = (short)(-1 + this.waitStep);
    }
    else if (mode == 1)
    {
      if (this.waitCount > 0)
        this.step = (short)(1 + this.step);
    }
    else if (mode >= 2)
    {
      if (this.waitStep > 0)
        this.waitStep = (short)(-1 + this.waitStep);
      if (this.waitStep == 0)
        this.step = (short)(1 + this.step);
    }
    // Every completion applies the pending flag and clears it, so a battle-result outcome affects
    // only the next block opened.
    if (this.pendingAction == 1)
      this.autoFlag = true;
    else if (this.pendingAction == 2)
      this.autoFlag = false;
    this.pendingAction = 0;
  }

  /**
   * Ignored while a script is running; otherwise resets every counter and block state, starts from
   * row 0 with autoFlag true, and pauses the function menu.
   */
  public void start(EscortEventData event)
  {
    if (!this.running)
    {
      this.running = true;
      this.script = event;
      this.step = 0;
      this.lastStep = -1;
      this.battleKey = 0;
      this.depth = 0;
      this.callStack = null;
      this.blockLevels = null;
      this.autoFlag = true;
      this.pendingAction = 0;
      this.waitCount = 0;
      this.waitStep = 0;
      this.playing = true;
      FunctionMenu.getInstance().setModeHidden();
      FunctionMenu.getInstance().paused = true;
    }
  }

  /**
   * Reuses an existing entity with this id by moving it, setting its action and showing it.
   * Otherwise a new EventNpc is built and handed to the scene's enemyManager.
   */
  public void loadSpriteByOrder(short id, int x, int y, int action, int extra)
  {
    DebugLog.logCall(logTag, "loadSpriteByOrder", "loadSpriteByOrder()");
    PathMover mover = CityScene.getInstance().findEntity(id, 4);
    if (mover != null)
    {
      mover.posX = (short)x;
      mover.posY = (short)y;
      mover.setAction(action);
      mover.setVisible(true);
      return;
    }
    EventNpc npc = new EventNpc(id, 18);
    npc.posX = (short)x;
    npc.posY = (short)y;
    npc.setAction(action);
    CityScene.getInstance().enemyManager.addSprite(npc);
  }
}
