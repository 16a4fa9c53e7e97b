/*
 * Runs a popup for opening a treasure box whose eight reward slots sit in a ring, each level
 * opened costing copper or gold. draw builds textures and slots on its first call, then paints the
 * header, buttons, slots, reward list and the two reveal animations every frame. Clicks reach
 * handle, which checks balances and bag space and shows confirm dialogs. sendSmashBox and
 * sendCloseBox post binary requests, and applyResult applies the server's JSON: several results
 * are applied at once, while a single one waits for a rolling selector or confirm animation that
 * ends in applyPendingResult. openedCount, the slots' borderFlag values and the running, stopping
 * and requesting flags are shared by all of these, and input is ignored while an animation runs.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;

public class PopupPanel extends Widget implements ClickListener {
	/**
	 * Static handle to the most recently constructed panel. Both constructors set it, and the
	 * static sellItemsOverflow uses it to flag the copper readout.
	 */
	private static PopupPanel instance;
	static final String LOG_TAG = PopupPanel.class.getSimpleName() + " ";
	private Texture2D background, openImage, openPressImage, openScaledImage,
			openScaledPressImage, closeImage, closePressImage, actionImage,
			actionPressImage, goldIcon, copperIcon, dataBackground,
			copperIconAlt, itemIcon;
	private Button2 closeButton, openButton, clearButton, allButton;

	/**
	 * Font height of paint, measured in loadImages and used to align the cost text vertically with
	 * the icon beside the open button.
	 */
	int lineHeight;
	private int charWidth, originX, originY, openedCount, gainFrame,
			costFrame;
	/**
	 * A non-zero value starts a colour flash on the copper readout. draw counts gainFrame up to
	 * frameCount (24 frames) and then clears both. payCost and sellItemsOverflow set it to -1.
	 */
	int gainFlag = 0;
	Paint paint;
	/**
	 * Each slot cell is 74 by 74, and initSlots derives the ring of positions from these sizes.
	 * moveSoundId and stopSoundId are only loaded when music is enabled at load time.
	 */
	int cellWidth = 74, cellHeight = 74, boxIndex, displayId, copyNumber, source,
			moveSoundId, stopSoundId;
	/**
	 * costFlag works like gainFlag but for the gold readout; payCost sets it to -2 after deducting
	 * gold.
	 */
	private int frameCount = 24, costFlag = 0;
	private boolean enabled2 = false, pressed3;
	/**
	 * 0 until the first draw runs init, 1 afterwards. resetState puts it back to 0, so the next
	 * draw reloads textures and rebuilds the slots.
	 */
	private byte state;
	/** 提示文字 */
	private String hintText = "点击进入觉醒";
	/** 历时标记，用来标记文字变化的周期 */
	private int hintTick = 0, hintMaxTicks = 5;
	/** 待显示结果的卖出数量 */
	private int selectedIndex = -1;
	/**
	 * -1 is passed as the colour of the bag-count text.
	 */
	private int countColor = -1;
	int shadowColor = 0xff000000;
	/** 八个位置的宝物数据 */
	private JSONArray slotData;
	/** 用于保存八个位置 */
	private int[][] slotPositions;
	/** 由子部件构成的数组 */
	private TreasureRewardView[] slots;
	/**
	 * Created by showTreasureResult on the first reward and only appended to after that.
	 */
	private ItemList itemList;
	/** 宝箱物品 */
	InventoryItem item;
	/**
	 * slotAnimation marks the current slot while rolling. confirmAnimation plays over
	 * pendingTreasure once the roll stops, and its last frame triggers the deferred result.
	 */
	private SpriteAnimation slotAnimation, confirmAnimation;
	/**
	 * pendingTreasure is the slot the server chose, revealed after the animation; seqTreasure is
	 * the random path of slots the selector visits before that.
	 */
	private TreasureRewardView pendingTreasure, seqTreasure[];
	private ExpeditionRewardView parentPage;
	/**
	 * requesting is set when a request is sent. stopping together with playStart drives the direct
	 * confirm animation in drawPending, and running drives the rolling selector in drawSequence.
	 * While stopping or running, touches and clicks are ignored.
	 */
	boolean requesting, stopping, playStart, running;
	/**
	 * Set once the selector has rested on its last step for over 500 ms, so that the border clear
	 * and stop sound run only once before the confirm animation.
	 */
	private boolean finishing;
	/**
	 * {x, y, width, height} of the hint link, captured on the first drawHint call; until then the
	 * hint cannot be touched.
	 */
	private int[] hintBounds;
	private SoundPlayer2 soundPlayer;
	/**
	 * JSON and act of a single-slot result, kept by applyResult until the animation finishes and
	 * applyPendingResult consumes them.
	 */
	private String pendingJson;
	private int pendingAct;

	/**
	 * Takes the box item, the box index and the copy number, which sendCloseBox forwards, plus the
	 * parent page that close updates. It only sets fields; because resetState sets state to 0,
	 * textures and slots are built on the first draw.
	 */
	public PopupPanel(Context context, InventoryItem item, int displayId,
			int source, int boxIndex, JSONArray jsa_list, int copyNumber,
			ExpeditionRewardView parentPage) {
		super(context);
		this.displayId = displayId;
		this.item = item;
		this.boxIndex = boxIndex;
		this.slotData = jsa_list;
		this.copyNumber = copyNumber;
		this.source = source;
		this.parentPage = parentPage;
		// 重置状态
		resetState();
		this.setRemoved(false);
		this.setVisible(true);
		instance = this;
	}

	/**
	 * Variant without box index, copy number or parent page. Those stay 0 and null, so close skips
	 * the parent-page updates when source is 0.
	 */
	public PopupPanel(Context context, InventoryItem item, int displayId,
			int source, JSONArray jsa_list) {
		super(context);
		this.displayId = displayId;
		this.item = item;
		this.slotData = jsa_list;
		this.source = source;

		// 重置状态
		resetState();
		this.setRemoved(false);
		this.setVisible(true);
		instance = this;
	}

	/** 根据服务器返回的物品数据更新背包，空间不足的物品被卖出，返回卖出的数量 */
	private static int sellItemsOverflow(int act, JSONArray jsonArray) {
		// Stays -1 when no entry has add 2. Otherwise it holds the surplus of the last such entry;
		// for example, 3 held and a server amount of 5 gives 2.
		int int_sellCount = -1;
		if (null != jsonArray) {
			DebugLog.logVerbose(LOG_TAG,
					"======服务器的到的东西的数据：" + jsonArray.toString());
			// str_parent collects one line per change. It is logged with the free-slot count
			// before and after, also when an exception interrupts the loop.
			StringBuffer str_parent = new StringBuffer();
			String str_information = "背包剩余格子：" + GameData.getInstance().getBagFreeSlots();
			try {
				if (null != jsonArray) {
					JSONArray jsonArr;
					// 背包数据
					for (int i = 1; i < jsonArray.length(); i++) {
						// Index 0 of the group is the slot id used by the caller, so bag data
						// starts at index 1. Each later element is an array of item objects.
						jsonArr = jsonArray.optJSONArray(i);

						if (null != jsonArr && !(null != jsonArr && jsonArr.length() <= 0)) {
							for (int j = 0; null != jsonArr && j < jsonArr.length(); j++) {
								JSONObject jso = jsonArr.optJSONObject(j);
								if (null != jso) {
									// Each object carries type, id, num, amount and add. add 0
									// puts or updates the item in the bag, add 2 turns the part
									// that did not fit into copper, and other add values are
									// ignored.
									int type = jso.optInt("type");
									int id = jso.optInt("id");
									int num = jso.optInt("num");
									int amount = jso.optInt("amount");
									int add = jso.optInt("add");
									if (add == 0) {
										// Type 6 entries change no inventory; under add 2 they
										// still credit zero copper and set the flash.
										if (type != 6) {
											InventoryItem find = InventoryItem
													.findItemById(id);
											if (find != null) {
												int count = find.getCount();
												// A non-positive amount for an item already held
												// stops this group's inner loop, so later objects in
												// the group are not processed.
												if (amount <= 0) {
													break;
												}
												// amount is the server's total, not a delta, so the
												// count is only raised; for example, 4 held and an
												// amount of 6 sets 6.
												if (amount > count) {
													// 修改数量
													find.setCount(amount);
												}
												str_parent.append("物品" + find.getName() + "数量：" + count
														+ "->" + amount + "\r\n");
											} else {
												// For an unknown id, a new item is built from type,
												// num and amount, given the server id and added to
												// the inventory.
												InventoryItem item1 = new InventoryItem(
														type, num, amount);
												item1.setId(id);
												InventoryItem.addItem(item1);
												str_parent.append("获得新物品" + item1.getName() + "数量：" + amount + "\r\n");
											}
										}
									} else if (add == 2) {
										int cost = 0;
										if (type != 6) {
											InventoryItem find = InventoryItem
													.findItemById(id);
											// The surplus is the server total minus what is held:
											// 4 held and an amount of 7 gives 3. A held count at
											// or above amount gives 0, and an unknown item counts
											// its whole amount.
											int addCount;
											if (find != null) {
												int count = find.getCount();
												if (amount <= 0) {
													break;
												}
												if (amount > count) {
													// 修改数量
													addCount = amount - count;
													DebugLog.logVerbose(LOG_TAG, "addCount += amount - curCount; amount:" + amount);
												} else {
													addCount = 0;
												}
											} else {
												addCount = amount;
											}
											// This item is built only to read its unit price and
											// is not added to the bag. cost = price * surplus, so
											// a price of 20 and a surplus of 3 gives 60 copper.
											InventoryItem item1 = new InventoryItem(
													type, num, amount);
											cost = item1.getPrice() * addCount;
											int_sellCount = addCount;
											str_parent.append("获得物品" + item1.getName() + "，包空间不足，被迫卖出得铜钱" + cost + "\r\n");
										}
										// Credits the copper through GameData with the caller's
										// act and marks the copper readout of the static instance
										// to flash.
										GameData.getInstance().addMoney(act, 1, cost);
										instance.gainFlag = -1;
									}
								}
							}
						} else {
							DebugLog.logVerbose(LOG_TAG, "jsoArr == null || jsoArr != null && jsoArr.length() <= 0");
						}
					}
				}
				str_information += ("->" + GameData.getInstance().getBagFreeSlots());
				str_parent.append(str_information);
				ActLogger.logEvent(act, 1, str_parent.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				str_information += "出现异常";
				str_information += ("->" + GameData.getInstance().getBagFreeSlots());
				str_parent.append(str_information);
				ActLogger.logEvent(act, 1, str_parent.toString());
			}
			DebugLog.logVerbose(LOG_TAG, "卖出的数量==》int_sellCount:" + int_sellCount + "结束");
		} else {
			DebugLog.logVerbose(LOG_TAG, "======jsonArray==null");
		}
		return int_sellCount;
	}

	/**
	 * Sets requesting, then writes request code 2557, the session key (empty if none), source, box
	 * index, box id and copy number as a binary payload, and sends it with the same code. The
	 * response goes to a NetworkResponseListener wrapping this panel. An IOException while writing
	 * only prints the stack trace.
	 */
	final void sendCloseBox(int source, int indexOfFile, final int boxId,
			int copyNumber) {
		requesting = true;

		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(
					byteArrayOutputStream);
			outputStream.writeShort(2557);
			outputStream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			outputStream.writeInt(source);
			outputStream.writeInt(indexOfFile);
			outputStream.writeInt(boxId);
			outputStream.writeInt(copyNumber);
			NetManager.sendRequest(
					2557,
					byteArrayOutputStream.toByteArray(),
					new NetworkResponseListener(this), "发送关闭宝箱==》宝箱的id"+boxId+
					"==》方式"+source+"==》探险中的第几个:"+indexOfFile+"副本编号："+copyNumber, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the JSON and act that applyPendingResult parses once the reveal animation ends.
	 */
	private void setPendingResult(String pendingJson, int pendingAct) {
		this.pendingJson = null;
		this.pendingAct = 0;
		this.pendingJson = pendingJson;
		this.pendingAct = pendingAct;
	}

	/**
	 * On every fourth frame of CityScene.frameCounter one '>' is appended. After five appends
	 * (hintMaxTicks) the text returns to its base, so the link animates in a loop. It is red while
	 * pressed and blue otherwise.
	 */
	private void drawHint(GL10 gl, int x, int y) {
		// 后续的字符
		if (CityScene.frameCounter % 4 == 0) {
			hintText += ">";
			hintTick++;
			if (hintTick >= hintMaxTicks) {
				hintText = "点击进入觉醒";
				hintTick = 0;
			}
		}
		// 字的颜色
		int color = pressed3 ? 0xffff0000 : 0xff0b84ec;
		// 画字
		paint.setColor(color);
		GlDrawer.getInstance(gl).drawText5(gl, hintText, x, y,
				6, paint);
		// 下划线
		GlDrawer.getInstance(gl).drawLine(
				gl,
				x,
				y + Tools.getFontHeight(paint) / 2 + 1,
				x
						+ Tools.measureText(paint,
								"点击进入觉醒"), y
						+ Tools.getFontHeight(paint) / 2 + 1, color);

		// Restores white because paint is shared with all other text drawn in draw.
		paint.setColor(-1);
		// 初次
		if (null == hintBounds) {
			// Bounds are taken only once. They start a font height plus 2 above y and are two font
			// heights tall, which enlarges the touch area; later growth of the text does not
			// change them.
			hintBounds = new int[] {
					x,
					y - Tools.getFontHeight(paint) - 2,
					Tools.measureText(paint,
							hintText),
					Tools.getFontHeight(paint) * 2 };
		}

	}

	/**
	 * Builds seqTreasure, the random path the selector walks, and sets running so drawSequence
	 * starts. With one slot or none it only sets running.
	 */
	private void buildSequence(TreasureRewardView[] itemInstance_src) {
		if (null != itemInstance_src && null != itemInstance_src) {
			// 只有一个，不需要随机了
			if (itemInstance_src.length <= 1) {
				DebugLog.logVerbose(LOG_TAG,
						"setRamTreasure(Treasure[] treaArr_src) 随机跳宝箱中随机数量过少");
				running = true;
				return;
			}
			// Resets the walk so that a new roll starts at the first step with no delay.
			sequenceIndex = 0;
			pendingTreasure = null;
			seqTreasure = null;
			lastStepTime = 0;
			// The path length is the slot count plus a random extra: 5 unopened slots and a draw
			// of 2 give a limit of 7 steps.
			int cnt = itemInstance_src.length,
					limit = cnt
							+ CommonUtils.randomInt(0,
									itemInstance_src.length);
			boolean precondition = true;
			// Picks random slots until the limit is reached, skipping any pick equal to the
			// previous one so the selector never stays on a cell two steps in a row. A null pick
			// ends the loop without setting running.
			while (precondition && null != itemInstance_src
					&& itemInstance_src.length > 0) {
				TreasureRewardView candidate = itemInstance_src[CommonUtils
						.randomInt(0, itemInstance_src.length - 1)];

				if (null == candidate) {
					DebugLog.logVerbose(LOG_TAG,
							"setRamTreasure(Treasure[] treaArr_src) 随机到宝贝的对象为空!");
					precondition = false;
				}
				// 序列为空，或者上一个随机数并非当前的
				else if (null == seqTreasure
						|| null != seqTreasure
						&& seqTreasure[seqTreasure.length - 1] != candidate) {
					seqTreasure = appendSlot(seqTreasure, candidate);
				}
				// 达成条件
				if (null != seqTreasure && seqTreasure.length >= limit) {
					running = true;
					precondition = false;
				}
			}
		} else {
			DebugLog.logVerbose(LOG_TAG,
					"setRamTreasure(Treasure[] treaArr_src) "
							+ "treaArr_src == null || treaArr_src == null");
		}

	}

	/** 收集尚未打开的宝贝 */
	private TreasureRewardView[] collectUnopened(TreasureRewardView borderTreasure) {
		// The result holds the unopened slots (borderFlag 0) in slot order. borderTreasure is only
		// checked for null; when it is null, or no slot is unopened, the result is null.
		TreasureRewardView[] treaArr_reslut = (TreasureRewardView[]) null;
		for (int i = 0; null != slots && null != borderTreasure
				&& i < slots.length; i++) {
			// 只保留未打开的项目
			if (null != slots[i] && slots[i].borderFlag == 0) {
				treaArr_reslut = appendSlot(treaArr_reslut, slots[i]);
			}
		}
		return treaArr_reslut;
	}

	/** 增加一个数据项目到数组末尾 */
	private TreasureRewardView[] appendSlot(TreasureRewardView[] src,
			TreasureRewardView slot) {
		// Each call copies into a new array one element longer, so a path of n steps allocates n
		// arrays. A null src starts a one-element array.
		TreasureRewardView[] result;
		if (null == src) {
			result = new TreasureRewardView[] { slot };
		} else {
			result = new TreasureRewardView[src.length + 1];
			System.arraycopy(src, 0, result, 0, src.length);
			result[result.length - 1] = slot;
		}
		return result;
	}

	/**
	 * 遍历所有未开启宝箱的分支，可能不只一次消耗。
	 * <p>
	 * 因此需要逐级累计各个类型的累计消耗
	 */
	private int[][] collectCost(InventoryItem item) {
		// The result has at most two rows, copper {1, total} before gold {2, total}, summed over
		// levels openedCount to 7. For example, openedCount 6 with level 6 costing {1,100} and
		// level 7 costing {2,5} gives {{1,100},{2,5}}. Other currencies are ignored, and the
		// result is null when nothing applies.
		int[][] result2d = (int[][]) null;
		if (null != item && openedCount < 8) {
			int[] result = (int[]) null, result1 = (int[]) null;
			for (int i = openedCount; i < 8; i++) {
				int[] arr = item.getLevelEntry(i);
				// 消耗对象不为空
				if (null != arr && arr.length == 2) {
					// 铜钱
					if (arr[0] == 1) {
						if (null == result) {
							// 创建项目
							(result = new int[2])[0] = 1;
						}
						// 累计数量
						result[1] += arr[1];
					}
					// 金锭
					else if (arr[0] == 2) {
						if (null == result1) {
							// 创建项目
							(result1 = new int[2])[0] = 2;
						}
						// 累计数量
						result1[1] += arr[1];
					}
				}
			}
			if (null != result) {
				result2d = CommonUtils.appendIntRow(result2d, result);
			}
			if (null != result1) {
				result2d = CommonUtils.appendIntRow(result2d, result1);
			}
		}
		return result2d;
	}

	/** 根据标志找到显示的物件 */
	private TreasureRewardView findSlotById(int id) {
		// Matches the server's slot id against getLevel, and only among unopened slots (borderFlag
		// 0). Callers must therefore look a slot up before setting its border to 1.
		TreasureRewardView result = null;
		for (int i = 0; null != slots && i < slots.length; i++) {
			if (null != slots[i] && slots[i].borderFlag == 0
					&& slots[i].getLevel() == id) {
				result = slots[i];
				break;
			}
		}
		return result;
	}

	final void sendSmashBox(int source, int indexOfTreasure,
			final int boxId, int copyNumber) {
		// Uses the same payload layout as sendCloseBox with request code 2558, and sets requesting
		// before writing.
		requesting = true;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(
					byteArrayOutputStream);
			outputStream.writeShort(2558);
			outputStream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			outputStream.writeInt(source);
			outputStream.writeInt(indexOfTreasure);
			// 宝箱id
			outputStream.writeInt(boxId);
			outputStream.writeInt(copyNumber);

			NetManager.sendRequest(2558,
					byteArrayOutputStream.toByteArray(),
					new NetworkResponseListener(this), "宝箱砸宝==》宝箱的id："+boxId+"==》打开宝箱的方式："
							+ source + "在探险中打开对应的宝箱索引：" + indexOfTreasure, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** 按顺序在宝贝间移动选框，越往后间隔越长 */
	private void drawSequence(GL10 gl) {
		// 是否在滚动，而且队伍有处理的意义
		if (running) {
			// 移动标志
			boolean move = seqTreasure != null && sequenceIndex < seqTreasure.length
					&& seqTreasure[sequenceIndex] != null;
			if (move) {
				// 间隔短的时候
				long interval = sequenceIndex == 0 ? 0
						: sequenceIndex >= seqTreasure.length * 2 / 3 ? 300
								: sequenceIndex >= seqTreasure.length / 2 ? 200
										: 100;
				if (System.currentTimeMillis() - lastStepTime > interval) {
					// 时间记录生效值
					lastStepTime = System.currentTimeMillis();
					// borderFlag 1 also marks a slot as opened, so the previous step's highlight
					// must return to 0 or that slot would be counted and skipped as opened.
					int lastIndex = sequenceIndex - 1;
					// 上一个存在
					if (lastIndex > -1 && null != seqTreasure[lastIndex]) {
						// 移除边框
						seqTreasure[lastIndex].setBorderFlag(0);
					}
					// 增加当前
					seqTreasure[sequenceIndex].setBorderFlag(1);
					// 动画移动
					if (null != slotAnimation) {
						slotAnimation.setPosition(seqTreasure[sequenceIndex].posX,
								seqTreasure[sequenceIndex].posY);
					}
					// 移动到下一项
					sequenceIndex++;
					// Restarts the highlight animation at each step.
					slotAnimation.setFrame(0);
					if (CityScene.cfgMusicEnabled) {
						soundPlayer.playWithLoop(moveSoundId, 500, 1);
					}
				}

				// The animation advances on every second frame, half the rate of the draw loop.
				if (CityScene.frameCounter % 2 == 0 && null != slotAnimation)
					slotAnimation.advance(true);

				if (null != slotAnimation) {
					slotAnimation.draw(gl);
				}
			}
			// 序列走完且有待展示的对象
			if (null != seqTreasure
					&& seqTreasure.length > 0
					&& (sequenceIndex == seqTreasure.length && null != pendingTreasure)) {
				// 超过 500 ms
				if (System.currentTimeMillis() - lastStepTime > 500
						&& !finishing) {
					int lastIndex = sequenceIndex - 1;
					// 上一个存在
					if (lastIndex > -1 && null != seqTreasure
							&& lastIndex < seqTreasure.length
							&& null != seqTreasure[lastIndex]) {
						// 移除边框
						seqTreasure[lastIndex].setBorderFlag(0);
					}
					if (CityScene.cfgMusicEnabled) {
						soundPlayer.playWithLoop(stopSoundId, 500, 1);
					}
					finishing = true;
				}
				// 结束环节
				if (finishing) {
					if (null != confirmAnimation) {
						confirmAnimation.setPosition(pendingTreasure.posX,
								pendingTreasure.posY);
						if (CityScene.frameCounter % 2 == 0) {
							confirmAnimation.advance(true);
						}
						confirmAnimation.draw(gl);
						// On the confirm animation's last frame, the deferred result is applied
						// before the border is set, because findSlotById inside applyPendingResult
						// only finds slots still at borderFlag 0.
						if (confirmAnimation.getFrame() == confirmAnimation.getCurrentFrameCount() - 1) {
							applyPendingResult();
							pendingTreasure.setBorderFlag(1);
							// 显示结果
							showTreasureResult(pendingTreasure, selectedIndex);
							// 重置动画帧位置
							confirmAnimation.setFrame(0);
							// 停止滚动
							running = false;
							finishing = false;
						}
					} else {
						running = false;
						finishing = false;
					}
				}
			}
		}
	}

	/** 显示待确认的数据 */
	private void drawPending(GL10 gl) {
		// This reveal path is used when only one unopened slot remains, so no roll is built.
		// playStart lets the stop sound play on the first frame only.
		if (stopping) {
			if (playStart) {
				if (CityScene.cfgMusicEnabled) {
					soundPlayer.playWithLoop(stopSoundId, 500, 1);
				}
			}
			playStart = false;

			if (null != confirmAnimation) {
				confirmAnimation.setPosition(pendingTreasure.posX, pendingTreasure.posY);
				if (CityScene.frameCounter % 2 == 0) {
					confirmAnimation.advance(true);
				}
				confirmAnimation.draw(gl);
				// Completes in the same order as drawSequence: apply the result, mark the border,
				// list the reward, then reset the frame.
				if (confirmAnimation.getFrame() == confirmAnimation.getCurrentFrameCount() - 1) {
					applyPendingResult();
					pendingTreasure.setBorderFlag(1);
					// 显示结果
					showTreasureResult(pendingTreasure, selectedIndex);
					// 重置动画帧位置
					confirmAnimation.setFrame(0);
					// 停止滚动
					stopping = false;
				}
			} else {
				stopping = false;
			}
		}
	}

	/**
	 * Runs on the first draw. Textures come first because initSlots places the slots from the
	 * originX and originY that loadImages computes at its end.
	 */
	private void init() {
		loadImages();
		initSlots();
		state = 1;
	}

	private void loadImages() {
		closeImage = ResourcePool.getTexture("/btn/menu_close.png",
				getDisplayId());
		closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png",
				getDisplayId());

		openImage = ResourcePool.getTexture("/btn/menu_btn_zb.png",
				getDisplayId());
		openPressImage = ResourcePool.getTexture("/btn/menu_btn_zbpress.png",
				getDisplayId());
		
		// The same button images loaded with the extra true flag; draw switches to these while
		// rolling.
		openScaledImage = ResourcePool.getTexture("/btn/menu_btn_zb.png",
				getDisplayId(), true);
		openScaledPressImage = ResourcePool.getTexture(
				"/btn/menu_btn_zbpress.png", getDisplayId(), true);

		background = ResourcePool.getTexture("/ui/txbg04.png", getDisplayId());

		actionImage = ResourcePool.getTexture("/btn/menu_btn02.png",
				getDisplayId());
		actionPressImage = ResourcePool.getTexture("/btn/menu_btn02press.png",
				getDisplayId());

		goldIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png",
				getDisplayId());
		copperIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png",
				getDisplayId());
		dataBackground = ResourcePool.getTexture("/ui/menu_databg.png",
				getDisplayId());
		itemIcon = ResourcePool.getTexture("/ui/menu_icon_it.png",
				getDisplayId());
		copperIconAlt = ResourcePool.getTexture("/ui/menu_icon_yl.png",
				getDisplayId());

		slotAnimation = new SpriteAnimation();
		slotAnimation.loadData("/sys/eqpslt.av", "pics", getDisplayId());

		confirmAnimation = new SpriteAnimation();
		confirmAnimation.loadData("/sys/menu_jbp_con.av", "pics",
				getDisplayId());

		// The sound player exists only if music was enabled at load time, and every play call is
		// guarded by the same flag.
		if (CityScene.cfgMusicEnabled) {
			soundPlayer = new SoundPlayer2(10);
			moveSoundId = soundPlayer.load("/music/quality_move.mp3");
			stopSoundId = soundPlayer.load("/music/quality4.mp3");
		}

		// Centres the background in the view; for example, a view 800 wide and a background 640
		// wide give originX 80.
		if (null != background) {
			originX = (GlDrawer.getViewWidth() - background.getWidth()) / 2;
			originY = (GlDrawer.getViewHeight() - background.getHeight()) / 2;
		}
		paint = Tools.createDefaultPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		paint.setFakeBoldText(true);
		paint.setColor(-1);
		// lineHeight and charWidth come from the 15 px bold paint set just above.
		lineHeight = Tools.getFontHeight(paint);
		charWidth = Tools.measureText(paint, "日");

	}

	private void initSlots() {
		// The first cell centre is 78 px inside the background plus half a cell, and neighbouring
		// cells are 91 px apart (74 + 17).
		int x = originX + 78 + cellWidth / 2, y = originY + 78 + cellHeight / 2, offsetX = cellWidth + 17, offsetY = cellHeight
				+ 17;

		// The eight positions run clockwise around a 3 by 3 grid starting top-left: the top row
		// left to right, down the right side, the bottom row right to left, then the left middle,
		// leaving the centre free.
		slotPositions = new int[][] { { x, y }, { x + offsetX, y },
				{ x + (offsetX * 2), y }, { x + (offsetX * 2), y + offsetY },
				{ x + (offsetX * 2), y + (offsetY * 2) },
				{ x + offsetX, y + (offsetY * 2) },
				{ x, y + (offsetY * 2) }, { x, y + offsetY }, };
		slots = new TreasureRewardView[8];

		// Slots are built only when the data has exactly eight entries, and each slot only when
		// its entry has four fields. Otherwise that slot stays null and is skipped everywhere.
		for (int i = 0; null != slots && null != slotData
				&& slotData.length() == 8 && i < slots.length
				&& i < slotData.length(); i++) {
			JSONArray jsonArr = slotData.optJSONArray(i);
			if (null != jsonArr && jsonArr.length() == 4) {
				slots[i] = new TreasureRewardView(this, getContext(), jsonArr,
						slotPositions[i], i);
			}
		}
		// openedCount is recomputed from the border flags, so cost lookups by openedCount start
		// past any slots the data already marks as opened.
		openedCount = countOpened();

		// 关闭按钮
		closeButton = CommonUtils.createLabelAt(getContext(), closeButton,
						"",
						closeImage, closePressImage);
		closeButton.setClickListener(this);
		// 打开按钮
		openButton = new Button2(getContext());
		openButton.setFocusBackground(openPressImage);
		openButton.setNormalBackground(openImage);
		openButton.setClickListener(this);

		// clearButton and allButton are created relative to openButton and share the same action
		// images.
		clearButton = CommonUtils.createLabelAt(getContext(), openButton,
				"清理背包", actionImage, actionPressImage);
		clearButton.setClickListener(this);
		allButton = CommonUtils.createLabelAt(getContext(), openButton,
				"全部砸宝", actionImage, actionPressImage);
		allButton.setClickListener(this);
	}

	/**
	 * Counts the slots whose borderFlag is 1.
	 */
	private int countOpened() {
		int count = 0;
		for (int i = 0; null != slots
				&& i < slots.length; i++) {
			if (null != slots[i] && slots[i].borderFlag == 1)
				count++;
		}
		return count;
	}

	private void applyPendingResult() {
		try {
			// Re-parses pendingJson and acts only when it holds a single group, matching the
			// single-result branch of applyResult that stored it.
			JSONArray jsonArr = new JSONArray(pendingJson);
			boolean replica = null != jsonArr && jsonArr.length() > 1;
			// 有内容，不为空
			if (null != jsonArr && !replica) {
				for (int i = 0; i < jsonArr.length(); i++) {
					// 解析数据
					JSONArray jsonArr2 = jsonArr.optJSONArray(i);
					// 清空sellCount
					selectedIndex = -1;
					if (null != jsonArr2 && jsonArr2.length() > 0) {
						if (jsonArr2.length() > 1) {
							// Bag updates run only when the group holds more than its slot id; the
							// sell count is kept in selectedIndex for the result row.
							int sellCount = sellItemsOverflow(pendingAct, jsonArr2);
							selectedIndex = sellCount;
						}
						// 执行代币消耗
						payCost(pendingAct);
						// 增加开孔数量
						openedCount++;
						int index = jsonArr2.optInt(0);
						DebugLog.logVerbose(LOG_TAG, "转到的索引：" + index);
						TreasureRewardView treasure2 = findSlotById(index);
						if (null != treasure2) {
							DebugLog.logVerbose(LOG_TAG,"转到的索引：" + index+ "宝物的名字：" + treasure2.getText());
							treasure2.addGoldReward(pendingAct);
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final int getDisplayId() {
		return displayId;
	}

	private int countGridNeeded() {
		// Estimates the bag cells that the unopened rewards need. Type 2 items need their count
		// divided by getCost, rounded up, so 25 with 10 gives 3. Type 1 items need one cell each,
		// and a non-positive getCost adds nothing.
		int total = 0;
		InventoryItem[] itemInstance = collectNeededItems();
		if (null != itemInstance) {
			for (InventoryItem item : itemInstance) {
				if (null != item) {
					if (item.getType() == 2) {
						if (item.getCost() > 0) {
							total += (item.getCount() % item.getCost() > 0 ? item
									.getCount() / item.getCost() + 1 : item
									.getCount() / item.getCost());
						}
					} else if (item.getType() == 1) {
						total++;
					}
				}
			}
		}
		return total;
	}

	private InventoryItem[] collectNeededItems() {
		// Converts unopened slots into items. Slot type 1 is merged by item id through addCost and
		// becomes item type 2. Slot type 3 is appended once per slot and becomes item type 1. Slot
		// type 2 is skipped, and equipment rows come before material rows.
		InventoryItem[] itemInstance = (InventoryItem[]) null;
		int[][] intsArr_equipments = (int[][]) null;
		int[][] intsArr_materials = (int[][]) null;
		for (int i = 0; null != slots && i < slots.length; i++) {
			// 只保留未打开的项目
			if (null != slots[i] && slots[i].borderFlag == 0
					&& slots[i].type != 2) {
				if (slots[i].type == 1) {
					// 添加到数组，计算数量
					intsArr_equipments = addCost(intsArr_equipments, new int[] {
							slots[i].itemId, slots[i].amount });

				}
				else if (slots[i].type == 3) {
					intsArr_materials = CommonUtils.appendIntRow(
							intsArr_materials, new int[] { slots[i].itemId,
									slots[i].amount });
				}
			}
		}
		for (int i = 0; null != intsArr_equipments && i < intsArr_equipments.length; i++) {
			int[] arr = intsArr_equipments[i];
			// 数组过滤
			if (null != arr && arr.length == 2) {
				InventoryItem item = new InventoryItem(2, arr[0], arr[1]);
				if (null != item) {
					itemInstance = CommonUtils.append6(itemInstance, item);
				}
			}
		}
		for (int i = 0; null != intsArr_materials && i < intsArr_materials.length; i++) {
			int[] arr = intsArr_materials[i];
			// 数组过滤
			if (null != arr && arr.length == 2) {
				InventoryItem item = new InventoryItem(1,
						arr[0], arr[1]);
				if (null != item) {
					itemInstance = CommonUtils.append6(itemInstance, item);
				}
			}
		}

		return itemInstance;
	}

	void applyResult(int act, String json) {
		try {
			JSONArray jsonArr = new JSONArray(json);
			if (null != jsonArr) {
				// More than one group is applied at once: each group is charged, counted, marked
				// and listed right away. A single group starts a reveal instead, with the charge
				// deferred to applyPendingResult.
				boolean replica = jsonArr.length() > 1;
				for (int i = 0; i < jsonArr.length(); i++) {
					// 解析数据
					JSONArray jsonArr2 = jsonArr.optJSONArray(i);
					// 清空sellCount
					selectedIndex = -1;
					if (null != jsonArr2 && jsonArr2.length() > 0) {
						int sellCount=-1;
						if (jsonArr2.length() > 1&&replica) {
							sellCount = sellItemsOverflow(act, jsonArr2);
						}
						if (replica) {
							// 执行代币消耗
							payCost(act);
							// 增加开孔数量
							openedCount++;
						}
						// Index 0 of each group is the id of the slot the server picked, matched
						// against the slots' levels.
						int index = jsonArr2.optInt(0);
						DebugLog.logVerbose(LOG_TAG, "转到的索引：" + index);
						TreasureRewardView treasure2 = findSlotById(index);
						if (null != treasure2) {
							if (!replica) {
								// 组成移动的数组
								TreasureRewardView[] treaArr_ramSrc = collectUnopened(treasure2);
								// With more than one unopened slot a rolling path is built;
								// otherwise stopping and playStart start the direct confirm
								// animation.
								if (null != treaArr_ramSrc
										&& treaArr_ramSrc.length > 1) {
									buildSequence(treaArr_ramSrc);
								} else {
									stopping = true;
									playStart = true;

								}
								// 设置无序停止后需要执行的动画展示对象
								pendingTreasure = treasure2;
								// 设置执行动画时的数据，前面为服务器返回的 Index
								setPendingResult(json, act);
							} else {
								treasure2.addGoldReward(act);
								treasure2.setBorderFlag(1);
								// 显示结果
								showTreasureResult(treasure2, sellCount);
							}
						} else {
							DebugLog.logVerbose(LOG_TAG, "没有找到指定的宝贝！");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showTreasureResult(TreasureRewardView treasure, int int_sellCount) {
		if (null == treasure) {
			DebugLog.logVerbose(LOG_TAG, "砸到的财宝为空");
		} else {
			// Adds one MaterialListView row per reward, passing the sell count (-1 for none), and
			// keeps the new row in view.
			if (null == itemList) {
				itemList = new ItemList(getContext());
				int x = originX + 390, y = originY + 105;
				itemList.setPosition(x, y);
				itemList.setSpacing(10);
				itemList.setSize(225, 191);
				itemList.setOrientation(0);
			}
			MaterialListView listItem = new MaterialListView(this, getContext(), treasure, int_sellCount);
			itemList.addChild(listItem);
			itemList.keepContentInView();
		}
	}

	/** 执行代币的消耗，代币可以是金锭或者铜钱 */
	public void payCost(int act) {
		// Charges the cost of level openedCount. {1, n} removes n copper and flashes the copper
		// readout; {2, n} removes n gold and flashes the gold readout. Callers must call it before
		// incrementing openedCount.
		DebugLog.logVerbose(LOG_TAG, "doCostLogic(int act)开始");
		int[] intArr_arr = item
				.getLevelEntry(openedCount);
		// 消耗对象不为空
		if (null != intArr_arr && intArr_arr.length == 2) {
			DebugLog.logVerbose(LOG_TAG, "doCostLogic(int act)1111");
			// 铜钱
			if (intArr_arr[0] == 1) {
				// 减少铜钱
				DebugLog.logVerbose(LOG_TAG, "doCostLogic(int act)2222"
						+ "减去铜钱的数额：" + (-intArr_arr[1]));
				GameData.getInstance().addMoney(act, 1,
						-intArr_arr[1]);
				gainFlag = -1;
			}
			// 金锭
			else if (intArr_arr[0] == 2) {
				DebugLog.logVerbose(LOG_TAG, "doCostLogic(int act)2222"
						+ "减去金锭的数额：" + (-intArr_arr[1]));
				// 减少金锭
				GameData.getInstance().addGoldIngot(act, 1,
						-intArr_arr[1]);
				costFlag = -2;
			}
		} else {
			DebugLog.logVerbose(LOG_TAG, "onClick(GLView view) "
					+ "砸宝所需要的东西为空");
		}
		DebugLog.logVerbose(LOG_TAG, "doCostLogic(int act)" + "结束");
	}

	@Override
	public void draw(GL10 gl) {
		// The first call initializes the panel and then draws in the same frame.
		if (state == 0) {
			init();
		}
		if (state == 1) {
			if (null == background) {
				DebugLog.logVerbose(LOG_TAG, "主界面空了");
			} else {

				int divisionWidth = dataBackground.getWidth();
				int copperColor = -1;
				// The flash lasts frameCount frames: gainFrame counts from 1 to 24, and at 24 both
				// the flag and the counter reset.
				if (gainFlag != 0) {
					gainFrame++;
					copperColor = CommonUtils.pickColor(-1, gainFlag);
					if (gainFrame >= frameCount) {
						gainFrame = 0;
						gainFlag = 0;
					}
				}

				int hammerColor = 0xffffff00;
				if (costFlag != 0) {
					costFrame++;
					hammerColor = CommonUtils.pickColor(
							0xffffff00, costFlag);
					if (costFrame >= frameCount) {
						costFrame = 0;
						costFlag = 0;
					}
				}

				// 背景
				background.draw(gl, originX, originY,
						20);
				// x 和 y 的基准值
				int x, y;

				// 显示道具名字
				y = originY + 16;
				x = originX + 30;
				if (null != background && null != item) {
					GlDrawer.getInstance(gl)
							.drawText4(
									gl,
									item.getName(),
									x,
									y,
									0xffdebd0c, shadowColor,
									6, paint);
					// 新 x 的值为该值
					x += (CommonUtils.measureText(paint,
							item.getName()) + 15);

					itemIcon.draw(gl, x, y, 6);
					x += (itemIcon.getWidth() + 5);
					// 背包的数量
					// 前景
					dataBackground.draw(gl, x, y, 6);
					// Shows used cells as the total minus the free cells, over the total; 40 total
					// with 12 free reads 28/40. Without a bag list it reads 0/total.
					String text = GameData.getInstance().bagItems != null ? ""+(GoodsItem.slotHeightBase - GameData.getInstance().getBagFreeSlots())+"/"+ GoodsItem.slotHeightBase : "0/" + GoodsItem.slotHeightBase;
					GlDrawer.getInstance(gl)
							.drawText4(gl, text, x + divisionWidth / 2, y, countColor, shadowColor,
									1,
									3, paint);

					x += dataBackground.getWidth() + 15;

					copperIconAlt.draw(gl, x, y, 6);
					x += (copperIconAlt.getWidth() + 5);
					// 前景
					dataBackground.draw(gl, x, y, 6);
					GlDrawer.getInstance(gl)
							.drawText4(
									gl,
									""
											+ CommonUtils
													.formatShortNumber(GameData
															.getInstance()
															.getMoney()),
									x + divisionWidth / 2, y, copperColor, shadowColor,
									1,
									3, paint);

					x += divisionWidth + 15;

					goldIcon.draw(gl, x, y, 6);

					x += (goldIcon.getWidth() + 5);
					// 前景
					dataBackground.drawScaled(gl, x, y, 6,
							255, 1, 1);
					x += divisionWidth / 2;
					GlDrawer.getInstance(gl)
							.drawText4(
									gl,
									""
											+ CommonUtils
													.formatShortNumber(GameData
															.getInstance()
															.getGoldHammer()),
									x, y, hammerColor, shadowColor,
									1,
									3, paint);

					x = originX + 81;
					y = originY + 50;
					GlDrawer.getInstance(gl)
							.drawText4(
									gl,
									"点击宝贝获得详细信息",
									x,
									y, 0xff9afc00, shadowColor,
									1,
									20, paint);

				}
				// 关闭按钮
				if (null != closeButton) {
					x = originX + background.getWidth()
							- closeButton.getWidth2();
					y = originY;
					closeButton.setPosition(x, y);
					closeButton.draw(gl);
				}
				// 清理背包按钮
				if (null != clearButton) {
					y = originY + 373 - clearButton.getHeight2() / 2;
					x = originX + 440 - clearButton.getWidth2() / 2;
					clearButton.setPosition(x, y);
					clearButton.draw(gl);
					// The hint link sits 10 px to the right of the clear-bag button, centred on it
					// vertically.
					drawHint(gl, x + clearButton.getWidth2() + 10, y
							+ clearButton.getHeight2() / 2);
				}
				// 一次性开孔按钮
				if (null != allButton) {
					y = originY + 373 - allButton.getHeight2() / 2;
					x = originX + 218 - allButton.getWidth2() / 2;
					allButton.setPosition(x, y);
					allButton.draw(gl);
				}
				// 显示所有
				for (int i = 0; null != slots && i < slots.length; i++) {
					if (null != slots[i]) {
						slots[i].draw(gl);
					}
				}

				if (null != slots && slots.length == 8) {
					// 只有开孔总数没有达成时才显示
					if (openedCount < 8) {
						// 滚动时使用另一组按钮图片
						if (running) {
							openButton.setFocusBackground(openScaledPressImage);
							openButton.setNormalBackground(openScaledImage);
						} else {
							openButton.setFocusBackground(openPressImage);
							openButton.setNormalBackground(openImage);
						}
						// 定位
						x = originX + 158;
						y = originY + 166;
						openButton.setPosition(x, y);
						openButton.draw(gl);
						// 显示花费
						if (null != item) {
							// 类型，数量
							int[] intArr_arr = item
									.getLevelEntry(openedCount);
							// 消耗对象不为空
							if (null != intArr_arr && intArr_arr.length == 2) {
								// 图标
								Texture2D img = null;
								// 文字
								String text = null;
								// 金锭
								if (intArr_arr[0] == 2) {
									img = goldIcon;
								}
								// 铜钱
								else if (intArr_arr[0] == 1) {
									img = copperIcon;
								}
								text = "" + intArr_arr[1];
								if (null != img && null != text
										&& !text.equals("")) {
									// Centres the icon and text as a pair: a 120 px button with a
									// 30 px icon and 40 px text starts the icon 25 px in.
									int child_x = x
											+ (openButton.getWidth2()
													- img.getWidth() - CommonUtils
													.measureText(
															paint,
															text)) / 2;
									int child_y = y + openButton.getHeight2() / 2;
									child_y += +25;
									img.draw(gl, child_x, child_y,
											36);
									x = child_x + img.getWidth();
									// The text position is derived from the copper icon's height
									// and lineHeight, so the text lines up beside the icon.
									y = child_y - copperIcon.getHeight() / 2
											- (copperIcon.getHeight() - lineHeight)
											/ 2;
									paint.setColor(0xff171612);
									GlDrawer.getInstance(gl).drawText5(gl, text,
											x, y, 6, paint);
									paint.setColor(-1);
								}
							}
						}
					}
					// 若已经完成
					else {
						x = originX + 207;
						y = originY + 202;
						paint.setColor(0xffffff00);
						paint.setTextSize(20);
						GlDrawer.getInstance(gl).drawText5(gl, "已全得", x, y,
								3, paint);
						// Size and colour are restored because paint is shared.
						paint.setTextSize(15);
						paint.setColor(-1);
					}
				}

				if (null != itemList) {
					itemList.draw(gl);
				}

				// 流水动画
				drawSequence(gl);
				// 给定的待滚动对象
				drawPending(gl);
			}

		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// All input is ignored while a request is out or an animation runs. The method always
		// returns true.
		if (!requesting && !stopping && !running) {
			if (null != hintBounds
					&& Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, hintBounds[0],
							hintBounds[1], hintBounds[2], hintBounds[3])) {
				pressed3 = true;

				// The hint acts on ACTION_UP by calling CityScene.isAvailable(68, 2); any earlier
				// action only shows the pressed colour.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CityScene.getInstance().isAvailable(
							68, 2);
					pressed3 = false;
				}
			} else {
				pressed3 = false;
				// 显示所有
				if (null != slots && slots.length == 8) {
					// Slots get the touch first, and the first slot that consumes it ends
					// handling.
					for (int i = 0; i < slots.length; i++) {
						if (null != slots[i]) {
							if (slots[i].onTouchEvent2(event))
								return true;
						}
					}
				}
				// 依次交给各个按钮处理，处理后即停止
				if (null != slots && slots.length == 8
						&& openedCount < 8
						&& null != openButton && openButton.onTouchEvent2(event)) {
				} else {
					if (null != itemList
							&& Tools.rectIntersects(itemList.getX(),
									itemList.getY(), itemList.getWidth2(),
									itemList.getHeight2(), (int) event.getX(),
									(int) event.getY(), 1, 1)
							&& itemList.onTouchEvent2(event)) {
					} else if (null != closeButton && closeButton.onTouchEvent2(event)) {
					} else if (null != clearButton
							&& clearButton.onTouchEvent2(event)) {
					} else if (null != allButton) {
						allButton.onTouchEvent2(event);
					}
				}
			}
		}

		return true;
	}

	@Override
	public boolean handle(Widget view) {
		// Clicks are refused and true is returned while stopping or running; otherwise the click
		// is handled and false is returned.
		if (!stopping&& !running) {
			if (view == closeButton) {
				// 还没砸完，警告
				if (8 > openedCount && openedCount > 0) {
					DialogUtil.showConfirm("宝箱", "关闭宝箱会消失！|是否确定？",
							new RefreshClickListener2(this), null);
				}
				// 一次没砸
				else {
					// 关闭宝箱
					sendCloseBox(source, boxIndex, item.getId(),
							copyNumber);
				}
			} else if (view == allButton) {
				if (openedCount < 8) {
					// All remaining costs are checked before any dialog, and the first currency
					// found short ends with a message.
					int arr[][] = collectCost(item);
					DebugLog.printInts2D(arr, "====需要花费的数组===");
					// 各个字符串
					String[] arr1 = null;
					boolean pass = true;
					String msg = "";
					// 是否有花费
					if (null != arr) {
						for (int i = 0; i < arr.length; i++) {
							int[] arr2 = arr[i];
							if (null != arr2 && arr2.length == 2) {
								// 铜钱
								if (arr2[0] == 1) {
									// 不足
									if (GameData.getInstance().getMoney() < arr2[1]) {
										pass = false;
										msg = "铜钱不足！";
										break;
									}
									// 添加描述
									arr1 = CommonUtils
											.appendString(
													arr1,
													"<img>/ui/menu_icon_yl.png</>"
															+ "<0xffffff00>" + arr2[1]
															+ "</>");
								}
								// 金锭
								else if (arr2[0] == 2) {
									// 不足
									if (GameData.getInstance().getGoldHammer() < arr2[1]) {
										pass = false;
										msg = "金锭不足！";
										break;
									}
									// 添加描述
									arr1 = CommonUtils
											.appendString(
													arr1,
													"<img>/ui/menu_icon_yb.png</>"
															+ "<0xffffff00>" + arr2[1]
															+ "</>");
								}
							}
						}

						if (pass) {
							String text = "花费";
							// Joins the parts with 和, so a copper part and a gold part read as 花费
							// followed by both.
							for (int i = 0; null != arr1 && i < arr1.length; i++) {
								if (i != 0) {
									text += "和" + arr1[i];
								} else {
									text += arr1[i];
								}
							}
							DebugLog.logVerbose(LOG_TAG, "提示语：" + text);
							// 数量是否够
							int curr = GameData.getInstance().getBagSpace(
									collectNeededItems());
							int need = countGridNeeded();
							DebugLog.logVerbose(LOG_TAG,"需要的格子数："+ need
											+ "背包剩余的格子数:" + curr);
							if (curr >= need) {
								DialogUtil
										.showConfirm(
												"砸宝",
												text + "，砸宝|是否确定？",
												new BoxOpenTypeOneListener(this),
												null);

							} else {
								DialogUtil
										.showConfirm(
												"砸宝",
												text
														+ "|"
														+ "背包还需额外的<0xffffff00>"
														+ (need - curr)
														+ "</>"
														+ "格空间|如确定砸宝，超出的材料将自动出售 |是否确定？",
												new BoxOpenTypeOneAltListener(this),
												null);
							}
						} else {
							DialogUtil.showMessage("提示", msg, null);
						}
					} else {
						DialogUtil.showMessage("提示", "宝箱的数据异常！", null);
					}
				}
				// 已经全部开孔了
				else {
					DialogUtil.showMessage("提示", "宝贝已经全部获得！", null);
				}
			} else if (view == clearButton) {
				// Source 0 goes to CityScene. Otherwise the bag screen, if present, is refreshed
				// and enabled2 is set.
				if(source==0){
					CityScene.getInstance().isAvailable(2, 67);
				}
				else {
					if(null!=BagScreen.getInstance()){
						BagScreen.getInstance().needRefresh = true;
						BagScreen.getInstance().refreshBagItems();
						BagScreen.getInstance().refreshWarehouseItems();
						BagScreen.getInstance()
								.moveBagSelection();
					}
					
					setEnabled2(true);
				}				
			} else if (view == openButton) {
				// 只有开孔总数没有达成时才显示
				if (openedCount < 8) {
					// 类型，数量
					int[] intArr_arr = item
							.getLevelEntry(openedCount);
					// 消耗对象不为空
					if (null != intArr_arr && intArr_arr.length == 2) {
						DebugLog.logVerbose(LOG_TAG, "花费的类型："
										+ intArr_arr[0] + "==》数量："
										+ intArr_arr[1] + "==》铜钱："
										+ GameData.getInstance().getMoney() + "==》金锭："
										+ GameData.getInstance().getGoldHammer());
						// Only the current level's cost is checked. Any free bag cell selects the
						// normal listener; with none, the alternate one warns that extra materials
						// are sold automatically.
						boolean pass = false;
						String messageString = "", textString = "";
						// 铜钱
						if (intArr_arr[0] == 1) {
							// 数量足时
							if (GameData.getInstance().getMoney() >= intArr_arr[1]) {
								pass = true;
								messageString = "花费<img>/ui/menu_icon_yl.png</>"
										+ "<0xffffff00>"+ intArr_arr[1]+ "</>，砸宝|是否确定？";
							}
							// 数量不足
							else {
								// 添加描述
								textString = "铜钱不足！";
							}

						}
						// 金锭
						else if (intArr_arr[0] == 2) {
							// 数量足时
							if (GameData.getInstance().getGoldHammer() >= intArr_arr[1]) {
								pass = true;
								messageString = "花费<img>/ui/menu_icon_yb.png</>"
										+ "<0xffffff00>"
										+ intArr_arr[1]
										+ "</>，砸宝|是否确定？";
							}
							// 数量不足
							else {
								// 添加描述
								textString = "金锭不足！";
							}
						}
						if (pass) {
							if (GameData.getInstance().getBagFreeSlots() > 0) {
								DialogUtil
										.showConfirm(
												"砸宝",
												messageString,
												new BoxOpenTypeZeroListener(this),
												null);
							} else {
								DialogUtil
										.showConfirm(
												"砸宝",
												"背包空间不足|"
														+ "您可以前往背包清理出剩余空间|"
														+ "如确定砸宝，超出的材料将会自动出售！|"
														+ " |是否确定？",
												new BoxOpenTypeZeroAltListener(this),
												null);
							}
						} else {
							DialogUtil.showMessage("提示", textString, null);
						}
					} else {
						DebugLog.logVerbose(LOG_TAG,
								"onClick(GLView view) " + "砸宝所需要的东西为空");
					}
				}
				// 已经全部开孔了
				else {
					DialogUtil.showMessage("提示", "宝箱的宝物已全部获得！", null);
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 按首元素合并：首元素相同则累加第二个元素，否则追加为新的一项
	 * <p>
	 * 参数格式：int[]{ 键, 数量 }
	 * 
	 * @param intsArr_dst
	 *            - 累计的容器
	 * @param intArr_src
	 *            - 新增的容器
	 * */
	public int[][] addCost(int[][] intsArr_dst, int[] intArr_src) {
		// Merges in place when the key already exists: {{5,2}} plus {5,3} gives {{5,5}} and
		// returns the same array. A new key appends a row through appendIntRow, and a null or
		// wrong-length src leaves dst unchanged.
		if (null != intArr_src
				&& (null == intArr_src || intArr_src.length == 2)) { // 当前目标为空
			if (null == intsArr_dst) {
				intsArr_dst = CommonUtils.appendIntRow(intsArr_dst,
						intArr_src);
			} // 目标不为空
			else {
				// 遍历数组
				for (int i = 0; null != intsArr_dst && i < intsArr_dst.length; i++) {
					int[] intArr_dstItem = intsArr_dst[i];
					if (null != intArr_dstItem && intArr_dstItem.length == 2) {
						if (intArr_dstItem[0] == intArr_src[0]) {
							// 直接累计
							intsArr_dst[i][1] += intArr_src[1];
							// 发生变化，结束循环
							return intsArr_dst;
						}
					}
				}
				// 到这里，需要扩展已存在的数组
				intsArr_dst = CommonUtils.appendIntRow(intsArr_dst,
						intArr_src);
			}
		} else {
			DebugLog.logVerbose(LOG_TAG,
					"intArr_src == null || intArr_src != null && intArr_src.length != 2");
		}

		return intsArr_dst;
	}

	public void setEnabled2(boolean valid) {
		// Set to true by the clear-bag click when source is not 0.
		enabled2 = valid;
	}

	/** Levels of the box opened so far (0 to 8). */
	int getCount() {
		return openedCount;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
		// Outside state changes only when at least one level was opened. Source 0 gives the parent
		// page status 1 and records its slot in GameData2; source 1 removes the box item from the
		// bag and refreshes the bag screen.
		if (source == 0 && openedCount >= 1) {
			if (parentPage != null) {
				parentPage.setStatus(1);
				GameData2.addSelectedId(parentPage.getSlot());
			}
		} else if (source == 1 && openedCount >= 1) {
			GameData.getInstance().bagItems = GoodsItem.remove(GameData.getInstance().bagItems, item);
			BagScreen.getInstance().needRefresh = true;
			BagScreen.getInstance().refreshBagItems();
			BagScreen.getInstance().refreshWarehouseItems();
			BagScreen.getInstance().moveBagSelection();
		}

		setRemoved(true);
		setVisible(false);
		// After hiding, an expedition group with nothing remaining is reset.
		if (source == 0 && parentPage != null
				&& parentPage.getGroup() != null
				&& parentPage.getGroup().countRemaining() == 0) {
			parentPage.getGroup().reset();
		}
	}

	public void resetState() {
		// State 0 makes the next draw reload textures and rebuild the slots from slotData.
		state = 0;
	}

	public int getCopyNumber() {
		return copyNumber;
	}

	public boolean isEnabled2() {
		return enabled2;
	}

	public InventoryItem getItem() {
		return item;
	}
	
	
	/** 记录顺序的计数器 */
	private int sequenceIndex;
	/** 记录上一次步进时的时间 */
	private long lastStepTime;
}
