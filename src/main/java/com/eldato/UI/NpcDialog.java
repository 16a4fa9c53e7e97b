/*
 * Runs one shared NPC conversation panel. open() reuses or creates the instance, points it at an
 * NPC and builds its option rows, while draw() loads textures on first paint and lays out the
 * portrait, body text and option list. Rows come from the NPC's tasks (finished first, then state
 * 1, then the rest) and its plain function entries, or, for the reward-task NPC, a single bounty
 * row. Touching a row reaches selectOption through OptionTouchListener, and the row's action code
 * either swaps in a one-row talk step, sends an accept or complete request, opens a shop or
 * function, or shows a message. close() and release() null the static instance, so open() must run
 * again afterwards.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityNpc;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.TaskItem;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.AppConfig;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class NpcDialog extends Widget {
	/**
	 * The live dialog, set by the constructor and open(), read by CloseListener8 and
	 * OptionTouchListener, and nulled by close() and release().
	 */
	static NpcDialog instance;
	private static final String TAG = NpcDialog.class.getSimpleName() + " ";
	/**
	 * Body text for the frame; draw() splits it on ',' when it contains 奖励, otherwise on '|'.
	 */
	private String text;

	public CityNpc npc;
	/**
	 * Load state: 0 means textures are still to load and -1 means they are loaded and the full
	 * layout is drawn; open() resets it to 0 so each opening reloads.
	 */
	private byte state;
	private Texture2D bgImage, frameImage, bottomImage;
	private TextLayout textLabel;

	Texture2D panelImage;
	private ItemList optionList;
	/**
	 * Rows in display order; row i is paired with the OptionTouchListener built for index i in
	 * refreshOptionView().
	 */
	public NpcOption[] options;
	/**
	 * Row budget: task rows only fill what the NPC's plain options leave, and the list height is
	 * sized for this many rows.
	 */
	private byte maxOptions = 4;

	/**
	 * Number of hand-over talk lines, taken from the selected task's rewardNames length.
	 */
	private byte talkCount;
	/**
	 * Current hand-over line; showNpcTalk(1) advances it and wraps it back to 0 on the last line.
	 */
	private byte talkIndex;
	/**
	 * Task of the last chosen row; every talk step reads it, and it is null when that row carried
	 * no task.
	 */
	private TaskData selectedTask;

	private Texture2D closeImage, closePressImage;
	private Button2 closeButton;

	private NpcDialog(Context context) {
		super(context);
		instance = this;
	}

	public static NpcDialog open(Context context, CityNpc npc2) {
		if (instance == null) {
			instance = new NpcDialog(context);
		}
		instance.state = 0;
		instance.setNpc(npc2);
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.talkCount = 0;
		instance.talkIndex = 0;
		return instance;
	}

	/**
	 * Maps the chosen row's action code to behaviour. Negative codes are dialog steps: -1 advances
	 * the talk by task state, -2 shows details, -5 accepts, -4 completes, -3 closes, -6 reports
	 * the level, and -7 handles the daily bounty. Any other code is a function id that is checked
	 * against FunctionMenu before it is opened.
	 */
	void selectOption(int index) {
		// An index past the current array, or an empty slot, is ignored, so a listener left from a
		// longer list does nothing.
		if (options != null && index < options.length && options[index] != null) {
			selectedTask = options[index].task;
			// talkCount is refreshed from each chosen task so the hand-over knows its last line;
			// it keeps its old value when the row has no task or no talk lines.
			if (selectedTask != null && selectedTask.rewardNames != null) {
				talkCount = (byte) selectedTask.rewardNames.length;
			}
			DebugLog.logCall(TAG, "select", "options[" + index + "].nextACT=" + options[index].action);

			if (options[index].action == -1) {
				// state->npc对话
				if (selectedTask.getState() == 1) {
					showNpcTalk(1);
				} else if (selectedTask.getState() == 2 && !selectedTask.isDone()) {
					showNpcTalk(3);
				}

				// This is checked apart from the state branch, so a finished task always ends on
				// the completion row and replaces any step just built above.
				if (selectedTask.isDone()) {
					showNpcTalk(4);
				}
			} else if (options[index].action == -5) {
				// 接受任务
				CityScene.getInstance().sendAcceptTask(selectedTask);
				// Closing right after sending frees the dialog's layer and nulls instance.
				instance.close();
			} else if (options[index].action == -2) {
				showNpcTalk(2);
			} else if (options[index].action == -3) {
				instance.close();
			} else if (options[index].action == -4) {
				CityScene.getInstance().sendCompleteTask(selectedTask, npc);
				instance.close();
			} else if (options[index].action == -6) {
				DialogUtil.showMessage("", "等级不足", null);
			} else if (options[index].action == -7) {
				// With attempts left, an existing type-4 task is shown as a row, and a new bounty
				// is requested only when there is none.
				if (GameData.getInstance().rewardTaskTimes > 0) {
					if (!showCurrentTask()) {
						CityScene.getInstance().requestReward(true);
					}
				} else {
					DialogUtil.showMessage("提示", "次数增加倒计时中", null);
				}
			} else if (options[index].action == 10
					|| options[index].action == 9) {
				// Codes 9 and 10 open the shop when FunctionMenu has no sub ids for them.
				// Otherwise the first entry picks the message: {{1, 20}} shows "20级开启", and any
				// other shape shows not yet open.
				int[][] ints = FunctionMenu.getInstance().getFunctionSubIds(options[index].action);
				if (ints == null) {
					instance.close();
					CityScene.getInstance().openShop(options[index].action, npc);
				} else {
					if (ints.length > 0 && ints[0].length >= 2 && ints[0][0] == 1) {
						DialogUtil.showMessage("提示", ints[0][1] + "级开启", null);
					} else {
						DialogUtil.showMessage("提示", "暂未开启", null);
					}
				}
			} else {
				// Same unlock check for other codes; the dialog closes before CityScene opens the
				// function.
				int[][] ints = FunctionMenu.getInstance().getFunctionSubIds(options[index].action);
				if (ints == null) {
					instance.close();
					CityScene.getInstance().isAvailable(options[index].action, 0);
				} else {
					if (ints.length > 0 && ints[0].length >= 2 && ints[0][0] == 1) {
						DialogUtil.showMessage("提示", ints[0][1] + "级开启", null);
					} else {
						DialogUtil.showMessage("提示", "暂未开启", null);
					}
				}
			}
		}
	}

	/**
	 * Returns a new array one element longer with opt last, or a one-element array when opts is
	 * null, so callers must store the result back into options.
	 */
	private NpcOption[] appendOption(NpcOption[] opts, NpcOption opt) {
		NpcOption[] newOpts;
		if (opts == null) {
			newOpts = new NpcOption[] { opt };
		} else {
			newOpts = new NpcOption[opts.length + 1];
			System.arraycopy(opts, 0, newOpts, 0, opts.length);
			newOpts[newOpts.length - 1] = opt;
		}
		return newOpts;
	}

	/**
	 * A null NPC leaves the previous npc, text and rows unchanged.
	 */
	private void setNpc(CityNpc npc2) {
		if (npc2 != null) {
			this.npc = npc2;

			text = npc.getDialogText();
			// The reward-task NPC, while FunctionMenu has no sub ids for id 66, gets the bounty
			// view instead of the normal row list.
			if (npc.getCampId() == GameData.rewardTaskNpc) {
				if (FunctionMenu.getInstance().getFunctionSubIds(66) == null) {
					// 接悬赏任务
					TaskData task = getCurrentTask();
					// With no current bounty task, or one still in state 1, a single -7 row shows
					// the remaining attempts; a task in any other state is shown as its own row.
					if (task == null || task.state == 1) {
						options = null;

						NpcOption opt = new NpcOption(this, instance.getContext());
						opt.action = -7;
						opt.text = "每日悬赏<0xff00ff00>(剩余" + GameData.getInstance().rewardTaskTimes + "次)</>";

						options = appendOption(options, opt);
						refreshOptionView();
					} else {
						showCurrentTask();
					}
				} else {
					buildOptions();
				}
			} else {
				buildOptions();
			}
		}
	}

	/**
	 * Replaces all rows with one row for a talk step: 1 walks the hand-over lines, 2 shows details
	 * with an accept row (-5), 3 shows the accepted text with a close row (-3), and 4 shows
	 * completion with a complete row (-4).
	 */
	private void showNpcTalk(int action) {
		options = null;
		options = new NpcOption[1];
		if (action == 1) {
			// 显示任务交接对话
			text = selectedTask.rewardNames[talkIndex];
			options[0] = new NpcOption(this, instance.getContext());
			options[0].text = selectedTask.tags[talkIndex];
			DebugLog.logCall(TAG, "upNpcTalk", "count_allowAcceptChat=" + talkCount);
			DebugLog.logCall(TAG, "upNpcTalk", "index_allowAcceptChat=" + talkIndex);
			if (talkIndex < talkCount - 1) {
				talkIndex++;
				options[0].action = -1;
			} else {
				options[0].action = -2;
				talkIndex = 0;
			}
		} else if (action == 2) {
			// 显示任务详情
			text = "详情：" + selectedTask.getDescriptionText() + ",<0xffff0000>奖励：</>," + selectedTask.getRewardText();
			options[0] = new NpcOption(this, instance.getContext());
			options[0].action = -5;
			options[0].text = "接受任务";
		} else if (action == 3) {
			text = selectedTask.description;// 已接
			options[0] = new NpcOption(this, instance.getContext());
			options[0].action = -3;
			options[0].text = selectedTask.iconPath;
		} else if (action == 4) {
			// 完成
			text = selectedTask.targetName;
			options[0] = new NpcOption(this, instance.getContext());
			options[0].action = -4;
			options[0].text = selectedTask.extra;
		}

		// The step row carries the task so the next selectOption restores selectedTask from it.
		options[0].task = selectedTask;
		refreshOptionView();
	}

	public static NpcDialog getInstance() {
		return instance;
	}

	public static void reset() {

	}

	/**
	 * Returns the first type-4 task from the task manager, or null when the filter yields nothing;
	 * the bounty view depends on it.
	 */
	public static TaskData getCurrentTask() {
		TaskData task = null;
		TaskItem[] tasks = TaskData.manager.filterByType((byte) 4);
		if (tasks != null && tasks.length >= 1 && tasks[0] != null) {
			task = (TaskData) tasks[0];
		}
		return task;
	}

	/**
	 * Rewrites the first -7 row's remaining-count text and drops its cached label, so the next
	 * draw lays it out again with the new count.
	 */
	public static void refreshGoldCount() {
		if (instance != null && instance.optionList != null) {
			for (byte i = 0; i < instance.optionList.getChildCount(); i++) {
				NpcOption option = (NpcOption) instance.optionList.getChild(i);
				if (option.action == -7) {
					option.text = "每日悬赏<0xff00ff00>(剩余" + GameData.getInstance().rewardTaskTimes + "次)</>";
					option.labelView = null;
					break;
				}
			}
		}
	}

	/**
	 * Clears and frees both the layer id and its negation before forgetting the instance, whereas
	 * close() only frees the positive id.
	 */
	public static void release() {
		App.getInstance().getGameView().clearGroup(getLayer6());
		App.getInstance().getGameView().clearGroup(-getLayer6());

		App.getInstance().getGameView().releaseTextures(getLayer6());
		App.getInstance().getGameView().releaseTextures(-getLayer6());
		instance = null;
	}

	/** 所有图片对应的层 */
	static int getLayer6() {
		return 1037;
	}

	/**
	 * The body runs only while state is 0, so textures load once per open(). It centres the widget
	 * from the background size (a 600px background in an 800px view gives x = 100) and needs npc
	 * set for the portrait. It ends at state -1, which draw() requires.
	 */
	private void initResources() {
		if (state >= 0 && state == 0) {
			// 加载背景图片
			bgImage = ResourcePool.getTexture("/ui/menu_bg51.png", getLayer6());
			int x = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2;
			int y = (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2;
			instance.setPosition(x, y);
			instance.setSize(bgImage.getWidth(), bgImage.getHeight());
			state = 1;
			frameImage = ResourcePool.getTexture("/ui/menu_bg18new.png", getLayer6());

			// 右上角关闭按钮
			closeImage = ResourcePool.getTexture("/btn/menu_close.png", getLayer6());
			closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getLayer6());
			closeButton = new Button2(CityScene.getInstance().context);
			closeButton.setText("");
			closeButton.setFocusBackground(closePressImage);
			closeButton.setNormalBackground(closeImage);
			closeButton.setClickListener(new CloseListener8(this));

			panelImage = ResourcePool.getTexture("/ui/menu_bg50.png", getLayer6());

			bottomImage = instance.npc.loadHeadImage(getLayer6());

			state = -1;
		}
	}

	/**
	 * Builds task rows first and then the plain options. Task rows only use the slots the plain
	 * options leave: 3 plain options leave 1 task row, and 5 leave a negative count, so no task
	 * rows. Plain options are never capped.
	 */
	private void buildOptions() {
		options = null;
		// NPC对话
		String[] strs = npc.getOptions();
		int[] opActs = npc.getItemIds();

		// NPC身上的任务
		TaskItem[] tasks = TaskData.manager.findTasks(npc.getLevel(), npc.getCampId());

		int unusedOptionCount = maxOptions;
		if (strs != null) {
			DebugLog.logStrings(TAG, "setOption", strs, "DialogWithNpcUI getOption() NPC普通选项strs");
			DebugLog.logInts(TAG, "setOption", opActs, "DialogWithNpcUI getOption() opActs");
			unusedOptionCount = maxOptions - strs.length;
		} else {
			DebugLog.logCall(TAG, "setOption", "DialogWithNpcUI getOption() NPC普通选项=null");
		}
		DebugLog.logCall(TAG, "setOption", "DialogWithNpcUI getOption() 可加的任务选项个数=" + unusedOptionCount);
		if (tasks != null) {
			DebugLog.logCall(TAG, "setOption", "DialogWithNpcUI getOption() 当前城市" + npc.getLevel() + "NPC"
					+ npc.getCampId() + "的任务个数=" + tasks.length);
			TaskItem[] tasks1 = null;
			TaskItem[] tasks2 = null;
			TaskItem[] tasks3 = null;
			TaskData task;
			// 按任务状态排序
			for (int i = 0; i < tasks.length; i++) {
				task = (TaskData) tasks[i];
				DebugLog.logCall(TAG, "setOption", "tasks" + i + "=" + task.name + "，编号=" + task.id + ",isFinished()="
						+ task.isDone() + ",getState()=" + task.getState());
				if (task == null)
					continue;
				if (task.isDone()) {
					tasks1 = GameData.appendQuest(tasks1, task);
				} else {
					if (task.getState() == 1) {
						tasks2 = GameData.appendQuest(tasks2, task);
					} else {
						tasks3 = GameData.appendQuest(tasks3, task);
					}
				}
			}
			// Rebuilds tasks in grouped order at the old length; slots left by skipped entries
			// stay null at the end and are filtered below.
			tasks = new TaskItem[tasks.length];
			int index = 0;
			if (tasks1 != null) {
				System.arraycopy(tasks1, 0, tasks, index, tasks1.length);
				index += tasks1.length;
			}
			if (tasks2 != null) {
				System.arraycopy(tasks2, 0, tasks, index, tasks2.length);
				index += tasks2.length;
			}
			if (tasks3 != null) {
				System.arraycopy(tasks3, 0, tasks, index, tasks3.length);
			}
		} else {
			DebugLog.logCall(TAG, "setOption", "DialogWithNpcUI getOption() 当前城市" + npc.getLevel() + "NPC"
					+ npc.getCampId() + "的任务个数=0");
		}
		// NPC身上的任务选项
		NpcOption opt;
		for (int i = 0; i < unusedOptionCount; i++) {
			// Only tasks that exist and fit in the free slots become rows.
			if (tasks != null && i < tasks.length && tasks[i] != null) {
				opt = new NpcOption(this, instance.getContext());
				TaskData task = (TaskData) tasks[i];
				StringBuffer sb = new StringBuffer();
				// A task whose level requirement is unmet becomes a -6 row that only shows a
				// message; every other task gets -1 and a state tag.
				if (!task.isLevelMet()) {
					opt.action = -6;
					sb.append(task.getDisplayTitle()).append("<0xffff0000>(需要" + task.limit + "级)</>");
				} else {
					opt.action = -1;
					sb.append(task.getDisplayTitle());
					if (task.isDone()) {
						sb.append("<0xff00ff00>(已完成)</>");
					} else if (task.getState() == 2) {
						sb.append("<0xfff0ff00>(已接)</>");
					} else if (task.getState() == 1) {
						sb.append("<0xff4f9aff>(可接)</>");
					}
				}
				opt.text = sb.toString();
				opt.task = task;
				options = appendOption(options, opt);
			}
		}
		// NPC的普通对话选项
		for (int i = 0; strs != null && opActs != null && i < strs.length; i++) {
			opt = new NpcOption(this, instance.getContext());
			opt.action = opActs[i];

			// Locked functions are still listed with their unlock note, and selectOption repeats
			// the same check on selection.
			int[][] ints = FunctionMenu.getInstance().getFunctionSubIds(opt.action);
			if (ints == null) {
				opt.text = strs[i];
			} else {
				if (ints.length > 0 && ints[0].length >= 2 && ints[0][0] == 1) {
					opt.text = strs[i] + "<" + "0xffff0000" + ">(" + ints[0][1] + "级开启)</>";
				} else {
					opt.text = strs[i] + "<" + "0xffff0000" + ">(暂未开启)</>";
				}
			}
			// Code 70 is listed only when npcSpecialCount is from 1 to 500, and code 73 only when
			// hasSpecialNpc is set.
			if (opt.action == 70) {
				if (GameData.getInstance().npcSpecialCount <= 0 || GameData.getInstance().npcSpecialCount > 500)
					continue;
				options = appendOption(options, opt);
			} else if (opt.action == 73) {
				if (GameData.getInstance().hasSpecialNpc) {
					options = appendOption(options, opt);
				}
			} else {
				options = appendOption(options, opt);
			}
		}
		refreshOptionView();
	}

	/**
	 * Rebuilds the ItemList from options, giving each row a listener bound to its index; a null
	 * array just empties the list. Nulling textLabel makes draw() lay out the new body text.
	 */
	private void refreshOptionView() {
		if (options != null) {
			DebugLog.logCall(TAG, "setOptionView", "DialogWithNpcUI setOptionView() 当前城市" + npc.getLevel() + "NPC"
					+ npc.getCampId() + "的最终选项个数=" + options.length);
			if (optionList == null) {
				optionList = new ItemList(instance.getContext());
			} else {
				optionList.clearChildren();
			}
			for (byte i = 0; i < options.length; i++) {
				options[i].setTouchListener(new OptionTouchListener(this, i));
				optionList.addChild(options[i]);
			}
		} else {
			if (optionList != null) {
				optionList.clearChildren();
			}
		}
		this.textLabel = null;
	}

	/**
	 * Draws the background, then waits for state -1 before drawing the rest: the portrait at an
	 * 8px margin with the NPC name under it, the text frame 25px in from the top right, the option
	 * list below the frame, and the close button at the top-right corner.
	 */
	@Override
	public void draw(GL10 g) {
		if (!isShown())
			return;

		initResources();
		if (bgImage != null) {
			bgImage.draw(g, getX(), getY(), 20);
		}
		if (state == -1) {
			int margin = 8, x = getX() + margin, y = getY() + margin;
			if (bottomImage != null && frameImage != null) {
				bottomImage.draw(g, x, y, 20);
				// 显示NPC名字
				CityScene.getInstance().paint.setColor(0xFFF6F76B);
				GlDrawer.getInstance(g).drawText5(g,npc.label, bottomImage.getWidth() / 2 + x, bottomImage.getHeight() + y + 5, 17,
						CityScene.getInstance().paint);
				// 显示文字框
				x = getX() + bgImage.getWidth() - 25;
				y = 25 + getY();
				frameImage.draw(g, x, y, 24);
				// Built once per text change: the width is the frame width minus 68, so a 400px
				// frame gives 332px, and the height is four font rows. The comma split suits the
				// details text from showNpcTalk(2).
				if (textLabel == null) {
					int w = frameImage.getWidth() - 52 - 16;
					int h = Tools.getFontHeight(CityScene.getInstance().paint) * 4;
					int textX = x - 16 - w;
					textLabel = new TextLayout(getContext(), CityScene.getInstance().paint, getLayer6());
					textLabel.setSize(w, h);
					if (text.indexOf("奖励") >= 0) {
						textLabel.addText(text, ",", 0xFF030000);
					} else {
						textLabel.addText(text, "|", 0xFF030000);
					}
					// Centres the laid-out text vertically inside the frame.
					int textY = y
							+ (frameImage.getHeight() - textLabel.getTotalHeight())
							/ 2;
					textLabel.setPosition2(textX, textY);
				}

				if (textLabel != null) {
					textLabel.drawPart(g, 0);
				}
				// Shifting left by one panel width lines the rows' right edge up with the frame's
				// right side, 10px below the frame.
				x = x - panelImage.getWidth();
				y = y + frameImage.getHeight() + 10;

				// 显示NPC身上的任务和功能
				if (optionList != null && optionList.getChildCount() > 0) {
					optionList.setPosition(x, y);
					optionList.setSpacing(4);
					// Fixed height for maxOptions rows plus gaps: with 37px rows and spacing 4,
					// that is 37*4 + 4*3 = 160.
					optionList.setSize(-1, options[0].getHeight2() * maxOptions + optionList.getSpacing()
							* (maxOptions - 1));
					optionList.setOrientation(0);
					optionList.setScrollPolicy(-1);
					optionList.draw(g);
					// The bounty NPC adds a line with the maximum stored attempts below the panel;
					// debug builds also show the current count and the refill countdown.
					if (npc.getCampId() == GameData.rewardTaskNpc
							&& FunctionMenu.getInstance().getFunctionSubIds(66) == null) {
						CityScene.getInstance().paint.setColor(0xFFF6F76B);
						String times = "最大累计悬赏次数：" + GameData.getInstance().getRewardTaskMaxTimes() + "次";
						if (AppConfig.debugLog)
							times += "，当前次数" + GameData.getInstance().rewardTaskTimes;
						GlDrawer.getInstance(g).drawText5(g,times, x, panelImage.getHeight() + y + 8,
								20,CityScene.getInstance().paint);

						if (AppConfig.debugLog) {
							if (GameData.getInstance().rewardTaskTimer != null
									&& !GameData.getInstance().rewardTaskTimer.isFinished()) {
								CityScene.getInstance().paint.setColor(0xFFF6F76B);
								times = GameData.getInstance().rewardTaskTimer.getTimeText(0) + "后增加1次";
								GlDrawer.getInstance(g).drawText5(g,times, x, y + panelImage.getHeight() * 2, 20,
										CityScene.getInstance().paint);
							}
						}
					}

				}
			}

			// Placed against the current widget position on every frame, after resources have
			// loaded.
			if (closeButton != null) {
				closeButton.setPosition(getX() + bgImage.getWidth() - closeButton.getWidth2(), getY());
				closeButton.draw(g);
			}
		}
	}

	/**
	 * Once shown, the dialog consumes every touch so nothing behind it reacts. The close button is
	 * tested before the animation and busy guards, so it still works during those states, but not
	 * while waitingResponse is set.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown())
			return false;

		if (CityScene.getInstance().waitingResponse) {
			// 拷日志中
			return true;
		}
		// 对白框按钮
		if (closeButton != null && closeButton.onTouchEvent2(event))
			return true;
		// 接受任务、完成任务动画播放中
		if (CityScene.getInstance().acceptTaskAnimPlaying || CityScene.getInstance().completeTaskAnimPlaying) {
			return true;
		}
		if (CityScene.getInstance().busy) {
			// 等待响应中
			return true;
		}
		if (optionList != null) {
			optionList.onTouchEvent2(event);
		}
		// 对话框显示时总是消费触摸事件
		return true;
	}

	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getLayer6());
		App.getInstance().getGameView().clearGroup(getLayer6());
	}

	/**
	 * Stores getGravity() into FunctionMenu.sceneId, marks the widget removed and frees its layer;
	 * getInstance() returns null until open() runs again.
	 */
	@Override
	public void close() {
		FunctionMenu.sceneId = getGravity();
		instance.setRemoved(true);
		recycle();
		instance = null;
	}

	/**
	 * Replaces the rows with one -1 row for the current type-4 task, tagged by its state, and
	 * returns true. When there is no such task it returns false and leaves options alone, and
	 * selectOption then requests a new bounty.
	 */
	public boolean showCurrentTask() {
		TaskData task = NpcDialog.getCurrentTask();
		if (task != null) {
			options = null;

			NpcOption opt = new NpcOption(this, instance.getContext());

			StringBuffer sb = new StringBuffer();
			opt.action = -1;
			sb.append(task.getDisplayTitle());
			if (task.isDone()) {
				sb.append("<0xff00ff00>(已完成)</>");
			} else if (task.getState() == 2) {
				sb.append("<0xfff0ff00>(已接)</>");
			} else if (task.getState() == 1) {
				sb.append("<0xff4f9aff>(可接)</>");
			}
			opt.text = sb.toString();
			opt.task = task;

			options = appendOption(options, opt);
			refreshOptionView();
			return true;
		} else {
			return false;
		}
	}
}
