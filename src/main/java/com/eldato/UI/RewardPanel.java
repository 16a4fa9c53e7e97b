/*
 * Shows a full-screen reward panel built on a single shared instance, with four tabs for login,
 * activity, challenge and achievement rewards. Each call to getInstance sets currentTab to 0. The
 * next draw then loads textures, fetches reward ids and data from LiveAndChallengeData, builds the
 * widgets and lists, and picks an opening tab. Later frames draw only the selected tab. Claim
 * requests go out through NetManager as a short code, the session key and sometimes an id, and set
 * requestPending, which makes onTouchEvent2 swallow every touch. setRefreshFlags marks lists dirty
 * so the next draw of that tab rebuilds them, and recycle drops the instance and releases
 * everything held under layer 1026 and its negative.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class RewardPanel extends Widget {
	static final String logTag = RewardPanel.class.getSimpleName() + " ";
	/**
	 * The one shared panel. getInstance creates it, and reset and recycle set it back to null.
	 */
	static RewardPanel instance;
	Context context6;
	/**
	 * All textures are fetched in loadImages under getLayerId(), so recycle releases them
	 * together.
	 */
	private Texture2D helpImage01, panelBg, helpImage02, returnImage, returnPressImage;
	private Texture2D closeImage, closePressImage;
	Texture2D buttonScaledImage, buttonPressScaledImage, buttonPressImage, buttonImage;
	HelpButton challengeRewardButton, activityRewardButton,
			loginRewardButton, achievementRewardButton;
	private HelpButton helpButton;
	Texture2D hydraTexture, hydraFrame, itemFrame,
			tabBg, listBackground, ybIcon,
			swIcon, pcIcon, ylIcon, yuelIcon, tlIcon, cardBg02, cardBg03,
			cardBg04, panelBackground, claimedLabel;
	private Texture2D hydraBackground, dotSelected, dotNormal, cardBg05, expiredLabel;
	GlDrawer textRenderer;
	Paint paint;
	ItemList rewardList, challengePager, progressList;
	private Button2[] claimButtons;
	/**
	 * Login reward ids. Index i lines up with claimButtons[i] and rewardDetails[i], and
	 * claimButtons is sized from this array.
	 */
	byte[] loginWealIds;
	private byte[] rewardItemIds, achievementIds, activityThresholds, achievementLevels;
	private String[] achievementNames, activityNames, achievementDescs;
	private int[] achievementValues;
	/**
	 * For each id, a list of [type, amount] pairs. Types 1 to 6 select both the icon in
	 * getIconByType and the GameData call in grantRewards.
	 */
	int[][][] rewardDetails, challengeDetails, progressDetails;
	/**
	 * activityLevel is the parent id whose achievements initAchievementList shows, and currentPage
	 * is the challenge page in view. totalAchievements stays -1 until loadImages reads it for the
	 * player's rewardLevel.
	 */
	int activityLevel, currentPage, itemIndex,
			totalAchievements = -1;
	private int pageCount;
	private int[][] activityRewards;
	private ItemList activityList, achievementList;
	private Button2 backButton, claimAllButton;
	private Texture2D[] pageDots;
	/**
	 * The dirty flags make the next draw of their tab rebuild its lists. requestPending is set by
	 * each send method, and while it is true every touch on the shown panel is consumed.
	 */
	boolean achievementListDirty,
			requestPending, rewardListDirty = false;
	/**
	 * achievementsDirty triggers the challenge page rebuild. While inputBlocked is true, touches
	 * skip all buttons and lists but are still consumed.
	 */
	private boolean achievementsDirty, inputBlocked;
	/**
	 * progressStates holds the live award ids, not states. challengeStates holds the challenge ids
	 * in the order produced by sortByPriority.
	 */
	byte[] progressStates, challengeStates;
	/**
	 * originX and originY are captured once, when the instance is created. A touchStartX of -1
	 * means no swipe start is recorded, so a move cannot turn the page.
	 */
	private int originX, originY, touchStartX = -1;
	/**
	 * Set when a page-turn scroll starts. No other turn can begin while it is true.
	 */
	boolean swipeInProgress = false;

	/**当前选中的页签*/
	byte currentTab;
	
	/**
	 * Private so that getInstance is the only way to build the panel. The context is kept for
	 * creating child widgets.
	 */
	private RewardPanel(Context context) {
		super(context);
		context6 = context;
	}

	/**
	 * The panel is created and sized to the GL view only once. Every call unhides it and calls
	 * resetState, so currentTab returns to 0 and the next draw reloads textures and rebuilds the
	 * lists.
	 */
	public static RewardPanel getInstance(Context context) {
		if (instance == null) {
			instance = new RewardPanel(context);
			instance.setSize(GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
			instance.originX = instance.getX();
			instance.originY = instance.getY();
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.resetState();
		return instance;
	}

	/**
	 * Gives the dot at index the selected texture and every other dot the normal one. An index
	 * outside the range leaves all dots normal.
	 */
	void updateDots(int index) {
		for (int i = 0; pageDots != null && i < pageDots.length; i++) {
			if (index == i) {
				pageDots[i] = dotSelected;
			} else {
				pageDots[i] = dotNormal;
			}
		}
	}

	/**
	 * Applies row min of rewardArr, whose entries are [type, amount], and only amounts above zero
	 * count. Types 1 to 6 add money, battle-role experience, gold ingots, read value, power and
	 * reputation. Each applied entry adds a label like "铜钱 +100" to the message. A null rewardArr
	 * shows nothing. A null row or no positive amounts shows the generic success text.
	 */
	final void grantRewards(int gridX, int gridY, int[][][] rewardArr,
			int min) {
		StringBuffer buffer = new StringBuffer("");
		if (rewardArr != null) {
			if (rewardArr[min] != null) {
				for (int i = 0; i < rewardArr[min].length; i++) {
					if (rewardArr[min][i][1] > 0) {
						if (rewardArr[min][i][0] == 1) {
							GameData.getInstance().addMoney(gridX, gridY, rewardArr[min][i][1]);
							buffer.append("铜钱 +" + rewardArr[min][i][1]);
						} else if (rewardArr[min][i][0] == 2) {
							GameData.getInstance().addExpToBattleRoles(rewardArr[min][i][1], 7);
							buffer.append("经验 +" + rewardArr[min][i][1]);
						} else if (rewardArr[min][i][0] == 3) {
							 buffer.append("金锭 +" + rewardArr[min][i][1]);
							 GameData.getInstance().addGoldIngot(gridX, gridY,
							 rewardArr[min][i][1]);
						} else if (rewardArr[min][i][0] == 4) {
							buffer.append("阅历 +" + rewardArr[min][i][1]);
							GameData.getInstance().addReadValue(gridX, gridY,
									rewardArr[min][i][1]);
						} else if (rewardArr[min][i][0] == 5) {
							buffer.append("体力 +" + rewardArr[min][i][1]);
							GameData.getInstance().addPower(gridX, gridY,
									rewardArr[min][i][1]);
						} else if (rewardArr[min][i][0] == 6) {
							buffer.append("声望 +" + rewardArr[min][i][1]);
							GameData.getInstance().addReputation(gridX, gridY,
									rewardArr[min][i][1]);
						} 
						// A separator follows each positive entry unless it is at the last index.
						// Example: [[1,100],[5,0]] gives "铜钱 +100，", because the zero-amount entry
						// at the end is skipped, and the loop below removes the trailing "，".
						if ( i < rewardArr[min].length - 1) {
							buffer.append("，");
						}
					}
				}
				while (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '，') {
					buffer.setLength(buffer.length() - 1);
				}
			}
			// The buffer is empty when the row was null or every amount was zero or negative.
			if (buffer.length() == 0) {
				DialogUtil.showMessage("福利", "已成功领取奖励", null);
			} else {
				DialogUtil.showMessage("福利", buffer + "", null);
			}
			
		}
	}

	/**
	 * Returns true as soon as any id in targetArr has state 1 under the lookup chosen by num:
	 * login (1), live award (2) or challenge (3). A null array or any other num gives false. draw
	 * uses this to choose the opening tab.
	 */
	private boolean hasState(byte[] targetArr, int num) {
		boolean result = false;
		if (targetArr != null) {
			for (int i = 0; i < targetArr.length; i++) {
				if (num == 1) {
					if (LiveAndChallengeData.getLoginWealState(targetArr[i]) == 1) {
						return true;
					}
				} else if (num == 2) {
					if (LiveAndChallengeData.getLiveAwardState(targetArr[i]) == 1) {
						return true;
					}
				} else if (num == 3) {
					if (LiveAndChallengeData.getChallengeState(targetArr[i]) == 1) {
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Splits the live module ids into two groups by their condition: ids with awardArr[2] -
	 * awardArr[1] >= 0, and ids with a negative difference. Each group is sorted ascending, and
	 * the negative group goes first. Ids whose condition is null are dropped. Example: 4 has diff
	 * -2, and 2 and 7 have diff >= 0, which gives [4, 2, 7].
	 */
	private byte[] mergeRewards(byte[] targetArr) {
		byte[] byte8 = null;
		byte[] byteNum = null;
		int index = 0;
		int index2 = 0;
		for (int i = 0; targetArr != null && i < targetArr.length; i++) {
			int[] awardArr = LiveAndChallengeData.getLiveModuleCondition(targetArr[i]);
			if (awardArr != null) {
				if (awardArr[2] - awardArr[1] >= 0) {
					byte8 = Tools.appendByte(byte8, targetArr[i]);
				} else {
					byteNum = Tools.appendByte(byteNum, targetArr[i]);
				}
			}
		}
		if (byte8 != null) {
			byte8 = bubbleSort(byte8);
			index = byte8.length;
		}
		if (byteNum != null) {
			byteNum = bubbleSort(byteNum);
			index2 = byteNum.length;
		}
		// The result holds only the ids that were kept. A null or empty input gives an empty
		// array, which initRewardLists turns into zero rows.
		byte[] result = new byte[index + index2];
		if (byteNum != null) {
			System.arraycopy(byteNum, 0, result, 0, index2);
		}
		if (byte8 != null) {
			if (byteNum == null) {
				System.arraycopy(byte8, 0, result, 0, byte8.length);
			} else {
				System.arraycopy(byte8, 0, result, index2, byte8.length);
			}
		}
		return result;
	}

	/**
	 * Maps a reward type code to its icon, using the same codes as grantRewards. An unknown code
	 * returns null, and drawAchievement then skips that slot.
	 */
	Texture2D getIconByType(int num) {
		Texture2D result = null;
		if (num == 2) {
			result = pcIcon;
		} else if (num == 1) {
			result = ylIcon;
		} else if (num == 5) {
			result = tlIcon;
		} else if (num == 6) {
			result = swIcon;
		} else if (num == 3) {
			result = ybIcon;
		} else if (num == 4) {
			result = yuelIcon;
		}
		return result;
	}

	/**
	 * Loads its background on demand and rebuilds both lists when achievementListDirty is set. It
	 * then draws the claim-all button and the "achievementCount / totalAchievements" text. Next
	 * comes a row of activityRewards icons with their amounts, 110 px apart starting 30 px in.
	 * Last, the activity list is drawn at x+12 and the achievement list at x+186.
	 */
	private void drawAchievement(GL10 gl) {
		if (panelBackground == null) {
			panelBackground = ResourcePool.getTexture("/ui/cjbg.jpg", getLayerId());
		}
		if (achievementListDirty) {
			initAchievementList();
			achievementListDirty = false;
		}
		if (claimAllButton != null) {
			claimAllButton.setPosition(getX() + 430, getY() + 52);
			claimAllButton.draw(gl);
		}
		paint.setTextSize(15);
		paint.setColor(-405225);
		textRenderer.drawText5(gl,
				"当前成就/领奖成就：" + GameData.getInstance().achievementCount + " / "
						+ totalAchievements, getX() + 30, getY() + 54,
				20, paint);
		int playerX = getX() + 30;
		int playerY = getY() + 85;
		paint.setColor(-1);
		int index = 0;
		while (activityRewards != null && index < activityRewards.length) {
			if (activityRewards[index] != null) {
				Texture2D icon = getIconByType(activityRewards[index][0]);
				if (icon != null) {
					icon.draw(gl, playerX, playerY, 6);
					textRenderer.drawText5(gl, activityRewards[index][1] + "",
							playerX + icon.getWidth() + 20, playerY, 6, paint);
				}
			}
			index++;
			playerX += 110;
		}
		if (activityList != null) {
			activityList.setPosition(getX() + 12, getY() + 108);
			activityList.draw(gl);
		}
		if (achievementList != null) {
			achievementList.setPosition(getX() + 186, getY() + 108);
			achievementList.draw(gl);
		}
	}

	/**
	 * Static so other code can flag a refresh without holding the panel. It has no effect when no
	 * instance exists. rewardListDirty is used by drawActivityView and achievementsDirty by
	 * drawChallengeView.
	 */
	public static void setRefreshFlags(boolean refreshFlag) {
		if (instance != null) {
			instance.rewardListDirty = refreshFlag;
			instance.achievementsDirty = refreshFlag;
		}
	}

	/**
	 * Orders challenge ids into three groups, each sorted ascending: state 1 first, then any state
	 * other than 1 or 2, then state 2. targetArr must not be null, because its length is read
	 * before the loop's null check. Example: 5 (state 2), 3 (state 1), 8 (state 0), 1 (state 1)
	 * gives [1, 3, 8, 5].
	 */
	private byte[] sortByPriority(byte[] targetArr) {
		byte[] byteNum = new byte[targetArr.length];
		byte[] byte8 = null;
		byte[] byteNum2 = null;
		byte[] byteNum3 = null;
		for (int i = 0; targetArr != null && i < targetArr.length; i++) {
			if (LiveAndChallengeData.getChallengeState(targetArr[i]) == 1) {
				byte8 = Tools.appendByte(byte8, targetArr[i]);
			} else if (LiveAndChallengeData.getChallengeState(targetArr[i]) == 2) {
				byteNum2 = Tools.appendByte(byteNum2, targetArr[i]);
			} else {
				byteNum3 = Tools.appendByte(byteNum3, targetArr[i]);
			}
		}
		if (byte8 != null) {
			byte8 = bubbleSort(byte8);
			System.arraycopy(byte8, 0, byteNum, 0, byte8.length);
		}
		if (byteNum3 != null) {
			byteNum3 = bubbleSort(byteNum3);
			if (byte8 != null) {
				System.arraycopy(byteNum3, 0, byteNum, byte8.length, byteNum3.length);
			} else {
				System.arraycopy(byteNum3, 0, byteNum, 0, byteNum3.length);
			}
		}
		if (byteNum2 != null) {
			byteNum2 = bubbleSort(byteNum2);
			// The state-2 group starts after whichever earlier groups exist. Its offset is the sum
			// of their lengths.
			if (byte8 != null && byteNum3 != null) {
				System.arraycopy(byteNum2, 0, byteNum, byte8.length + byteNum3.length, byteNum2.length);
			} else if (byte8 != null && byteNum3 == null) {
				System.arraycopy(byteNum2, 0, byteNum, byte8.length, byteNum2.length);
			} else if (byte8 == null && byteNum3 != null) {
				System.arraycopy(byteNum2, 0, byteNum, byteNum3.length, byteNum2.length);
			} else {
				System.arraycopy(byteNum2, 0, byteNum, 0, byteNum2.length);
			}
		}
		return byteNum;
	}

	/**
	 * Builds request 330 as a short code, the session key as UTF (an empty string when null), then
	 * the reward id as a byte. requestPending is set first, so input is locked while the request
	 * is out. The reply goes to a NetworkResponseListener2 bound to this panel. An exception while
	 * building or sending is only printed.
	 */
	void sendActivityClaim(int parentId) {
		try {
			requestPending = true;
			ByteArrayOutputStream outputStream6 = new ByteArrayOutputStream();
			DataOutputStream stream6 = new DataOutputStream(outputStream6);
			stream6.writeShort(330);
			stream6.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			stream6.writeByte(parentId);
			String log = "发送领取活跃度奖励, 活跃度奖励编号  num = " + parentId;
			DebugLog.logVerbose("联网", log);
			NetManager.send(330, outputStream6.toByteArray(), new NetworkResponseListener2(this), log, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the pages when achievementsDirty is set, then draws the pager at origin + (10, 70)
	 * with the page dots centred below it.
	 */
	private void drawChallengeView(GL10 gl) {
		if (achievementsDirty) {
			initChallengePages();
			achievementsDirty = false;
		}
		if (challengePager != null) {
			challengePager.setPosition(originX + 10, originY + 70);
			challengePager.draw(gl); 
		}
		if (pageDots != null) {
			// The row width is n dots plus 20 px gaps between them. Example: 3 dots 10 px wide
			// give 30 + 40 = 70, centred at originX + (width - 70) / 2 and drawn 15 px above the
			// bottom edge.
			int index = dotSelected.getWidth() * pageDots.length + (pageDots.length - 1) * 20;
			int playerX = originX + (getWidth2() - index) / 2;
			int playerY = originY + getHeight2() - 15 - dotSelected.getHeight();
			for (int i = 0; i < pageDots.length; i++) {
				if (pageDots[i] != null) {
					pageDots[i].draw(gl, playerX, playerY, 20);
					if (i != pageDots.length - 1) {
						playerX += dotSelected.getWidth() + 20;
					}
				}
			}
		}
	}

	/**
	 * Sorts in place, ascending as signed bytes, and returns the same array. Equal neighbours are
	 * swapped too, which does not change the order of values. A null array is returned as null.
	 */
	private byte[] bubbleSort(byte[] sortArr) {
		for (int i = 0; sortArr != null && i < sortArr.length - 1; i++) {
			for (int j = 0; j < sortArr.length - i - 1; j++) {
				if (sortArr[j] >= sortArr[j + 1]) {
					byte temp = sortArr[j];
					sortArr[j] = sortArr[j + 1];
					sortArr[j + 1] = temp;
				}
			}
		}
		return sortArr;
	}

	/**
	 * Returns the current panel, or null, without creating it or resetting its tab.
	 */
	public static RewardPanel peekInstance() {
		return instance;
	}

	/**
	 * Same layout as sendActivityClaim but with code 331: short code, session key, challenge id
	 * byte. It sets requestPending before sending.
	 */
	void sendChallengeClaim(int parentId) {
		try {
			requestPending = true;
			ByteArrayOutputStream outputStream6 = new ByteArrayOutputStream();
			DataOutputStream stream6 = new DataOutputStream(outputStream6);
			stream6.writeShort(331);
			stream6.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			stream6.writeByte(parentId);
			String log = "发送领取挑战奖励, 挑战奖励编号  num = " + parentId;
			DebugLog.logVerbose("联网", log);
			NetManager.send(331, outputStream6.toByteArray(), new NetworkResponseListener2(this), log, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the background against the right edge, then the player's liveness number at origin +
	 * (675, 89). It rebuilds both lists if rewardListDirty is set. progressList keeps the position
	 * set when it was built, while rewardList is placed again each frame.
	 */
	private void drawActivityView(GL10 gl) {
		if (hydraBackground != null) {
			hydraBackground.draw(gl, getX() + getWidth2() - 11, getY() + 73, 24);
		}
		paint.setColor(-1);
		textRenderer.drawText5(gl, GameData.getInstance().liveness + "", originX + 675,
				originY + 89, 3, paint);
		if (rewardListDirty) {
			initRewardLists();
			rewardListDirty = false;
		}
		if (rewardList != null) {
			rewardList.setPosition(originX + 11, originY + 76);
			rewardList.draw(gl);
		}
		if (progressList != null) {
			progressList.draw(gl);
		}
	}

	/**
	 * Draws one row per login reward id, starting 77 px below the origin and 56 px apart. The
	 * state of each id decides whether the row shows a claim button, the claimed label or the
	 * expired label. The reward icons and amounts are laid out from originX + 78 to the right.
	 */
	private void drawLoginRewards(GL10 gl) {
		int playerX = originX + 11;
		int playerY = originY + 11;
		int currentY = originY + 77;
		int deltaY = 56;
		int baseX = originX + 78;
		int index = 0;
		while (claimButtons != null && index < claimButtons.length) {
			int lastX = originX + 78;
			// States 0 and 1 both show the button: 0 uses the scaled textures and 1 the normal
			// ones. States 2 and 3 hide the button and draw the claimed or expired label in its
			// place.
			if (LiveAndChallengeData.getLoginWealState(loginWealIds[index]) == 0 || LiveAndChallengeData.getLoginWealState(loginWealIds[index]) == 1) {
				if (claimButtons[index] != null) {
					claimButtons[index].setVisible(true);
					if (LiveAndChallengeData.getLoginWealState(loginWealIds[index]) == 0) {
						claimButtons[index].setNormalBackground(buttonScaledImage);
						claimButtons[index].setFocusBackground(buttonPressScaledImage);
					} else {
						claimButtons[index].setNormalBackground(buttonImage);
						claimButtons[index].setFocusBackground(buttonPressImage);
					}
					// Right-aligned 30 px from the panel edge and vertically centred on the row's
					// middle line, currentY + 28.
					claimButtons[index].setPosition(originX + getWidth2() - 30 - buttonImage.getWidth(), currentY + 28 - buttonImage.getHeight() / 2);
					claimButtons[index].draw(gl);
				}
			} else if (LiveAndChallengeData.getLoginWealState(loginWealIds[index]) == 2) {
				if (claimButtons[index] != null) {
					claimButtons[index].setVisible(false);
				}
				claimedLabel.draw(gl, originX + getWidth2() - 30 - buttonImage.getWidth() / 2, currentY + 28, 3);
			} else if (LiveAndChallengeData.getLoginWealState(loginWealIds[index]) == 3) {
				if (claimButtons[index] != null) {
					claimButtons[index].setVisible(false);
				}
				expiredLabel.draw(gl, originX + getWidth2() - 30 - buttonImage.getWidth() / 2, currentY + 28, 3);
			}
			// Each positive-amount pair takes a slot of ylIcon width + 75 px. The text offset uses
			// ylIcon's width for every type, so all types line up on the same grid.
			for (int j = 0; rewardDetails[index] != null && j < rewardDetails[index].length; j++) {
				if (rewardDetails[index][j][1] > 0) {
					if (rewardDetails[index][j][0] == 1) {
						ylIcon.draw(gl, lastX, currentY + 28, 6);
						textRenderer.drawText5(gl, rewardDetails[index][j][1] + "", lastX + ylIcon.getWidth() + 8, currentY + 28, 6, paint);
						lastX += ylIcon.getWidth() + 75;
					} else if (rewardDetails[index][j][0] == 2) {
						pcIcon.draw(gl, lastX, currentY + 28, 6);
						textRenderer.drawText5(gl, rewardDetails[index][j][1] + "", lastX + ylIcon.getWidth() + 8, currentY + 28, 6, paint);
						lastX += ylIcon.getWidth() + 75;
					} else if (rewardDetails[index][j][0] == 3) {
						ybIcon.draw(gl, lastX, currentY + 28, 6);
						textRenderer.drawText5(gl, rewardDetails[index][j][1] + "", lastX + ylIcon.getWidth() + 8, currentY + 28, 6, paint);
						lastX += ylIcon.getWidth() + 75;
					} else if (rewardDetails[index][j][0] == 4) {
						yuelIcon.draw(gl, lastX, currentY + 28, 6);
						textRenderer.drawText5(gl, rewardDetails[index][j][1] + "", lastX + ylIcon.getWidth() + 8, currentY + 28, 6, paint);
						lastX += ylIcon.getWidth() + 75;
					} else if (rewardDetails[index][j][0] == 5) {
						tlIcon.draw(gl, lastX, currentY + 28, 6);
						textRenderer.drawText5(gl, rewardDetails[index][j][1] + "", lastX + ylIcon.getWidth() + 8, currentY + 28, 6, paint);
						lastX += ylIcon.getWidth() + 75;
					} else if (rewardDetails[index][j][0] == 6) {
						swIcon.draw(gl, lastX, currentY + 28, 6);
						textRenderer.drawText5(gl, rewardDetails[index][j][1] + "", lastX + ylIcon.getWidth() + 8, currentY + 28, 6, paint);
						lastX += ylIcon.getWidth() + 75;
					}
				}
			}
			index++;
			currentY += deltaY;
		}
	}


	/**
	 * Only drops the singleton. Unlike recycle, it releases no textures.
	 */
	public static void reset() {
		instance = null;
	}
	
	/**
	 * Creates each widget only while it is null, so later setup passes reuse them. The challenge,
	 * activity and achievement tab buttons are hidden when FunctionMenu returns sub ids for 40, 39
	 * and 58. claimButtons is sized from loginWealIds, so loadImages must run first. Buttons for
	 * ids in state 0 and the claim-all button (while achievementCount < totalAchievements) get the
	 * scaled textures.
	 */
	private void initWidgets(){
		if (helpButton == null && helpImage02 != null) {
			helpButton = new HelpButton(context6);
			helpButton.setImage(helpImage02);
			helpButton.setImageOnly(true);
		}
		if (challengeRewardButton == null) {
			challengeRewardButton = CommonUtils.createImage(context6,
					challengeRewardButton, listBackground);
			if (FunctionMenu.getInstance().getFunctionSubIds(40) != null) {
				challengeRewardButton.setVisible(false);
			}
		}
		if (activityRewardButton == null) {
			activityRewardButton = CommonUtils.createImage(context6,
					activityRewardButton, listBackground);
			if (FunctionMenu.getInstance().getFunctionSubIds(39) != null) {
				activityRewardButton.setVisible(false);
			}
		}
		if (achievementRewardButton == null) {
			achievementRewardButton = CommonUtils.createImage(context6,
					achievementRewardButton, listBackground);
			if (FunctionMenu.getInstance().getFunctionSubIds(58) != null) {
				achievementRewardButton.setVisible(false);
			}
		}
		if (loginRewardButton == null) {
			loginRewardButton = CommonUtils.createImage(context6,
					loginRewardButton, listBackground);
		}
		if (claimButtons == null) {
			claimButtons = new Button2[loginWealIds.length];
			for (int i = 0; i < claimButtons.length; i++) {
				claimButtons[i] = CommonUtils.createLabel(context6,
						claimButtons[i], "领取", buttonImage, buttonPressImage);
				claimButtons[i].setDisabledBackground(buttonScaledImage);
				if (LiveAndChallengeData.getLoginWealState(loginWealIds[i]) == 0) {
					claimButtons[i].setFocusBackground(buttonPressScaledImage);
					claimButtons[i].setNormalBackground(buttonScaledImage);
				}
			}
		}
		if (backButton == null) {
			backButton = CommonUtils.createLabel(context6, backButton, "",
					returnImage, returnPressImage);
		}
		if (claimAllButton == null) {
			claimAllButton = CommonUtils.createLabel(context6, claimAllButton,
					"领取", buttonImage, buttonPressImage);
			if (GameData.getInstance().achievementCount < totalAchievements) {
				claimAllButton.setFocusBackground(buttonPressScaledImage);
				claimAllButton.setNormalBackground(buttonScaledImage);
			}
		}
	}
	
	/**
	 * Attaches fresh listener objects on every setup pass. The challenge and activity tabs get
	 * theirs only while they are shown. Each claim button's listener is given its row index i,
	 * which matches loginWealIds[i].
	 */
	private void bindListeners(){
		if (challengeRewardButton != null && challengeRewardButton.isShown()) {
			challengeRewardButton
					.setClickListener(new ModeSwitchHandler(this));
		}
		if (activityRewardButton != null && activityRewardButton.isShown()) {
			activityRewardButton
					.setClickListener(new SelectModeTwoListener(this));
		}
		if (loginRewardButton != null) {
			loginRewardButton.setClickListener(new SelectModeOneListener(this));
		}
		if (achievementRewardButton != null) {
			achievementRewardButton
					.setClickListener(new SelectModeFourListener(this));
		}
		if (backButton != null) {
			backButton.setClickListener(new CloseListener6(this));
		}
		if (claimButtons != null) {
			for (int i = 0; i < claimButtons.length; i++) {
				if (claimButtons[i] != null) {
					claimButtons[i]
							.setClickListener(new RewardClaimListener(this, i));
				}
			}
		}
		if (helpButton != null) {
			helpButton.setClickListener(new ModeHintListener(this));
		}
		if (claimAllButton != null) {
			claimAllButton
					.setClickListener(new AchievementLockedListener(this));
		}
	}
	
	/**
	 * Fetches every texture under this panel's layer. The getTexture variant with a true flag
	 * fills the scaled button textures. After the textures it reads the login, live award and
	 * achievement-condition data for the player's rewardLevel and builds the activity and
	 * challenge lists. initWidgets depends on loginWealIds being set here.
	 */
	private void loadImages(){
		closeImage = ResourcePool.getTexture("/btn/menu_close.png", getLayerId());
		closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getLayerId());
		buttonImage = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId());
		buttonScaledImage = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId(), true);
		buttonPressScaledImage = ResourcePool.getTexture("/btn/menu_btn01press.png", getLayerId(), true);
		buttonPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", getLayerId());
		returnImage = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getLayerId());
		returnPressImage = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getLayerId());
		panelBg = ResourcePool.getTexture("/ui/menu_bg33.png", getLayerId());
		helpImage02 = ResourcePool.getTexture("/ui/menu_help02.png", getLayerId());
		helpImage01 = ResourcePool.getTexture("/ui/menu_help01.png", getLayerId());
		tabBg = ResourcePool.getTexture("/ui/menu_bg31.png", getLayerId());
		listBackground = ResourcePool.getTexture("/ui/menu_bg30.png", getLayerId());
		hydraTexture = ResourcePool.getTexture("/ui/menu_hyd01.png", getLayerId());
		ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getLayerId());
		ylIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getLayerId());
		swIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png", getLayerId());
		yuelIcon = ResourcePool.getTexture("/ui/menu_icon_yuel.png", getLayerId());
		pcIcon = ResourcePool.getTexture("/ui/menu_icon_pc.png", getLayerId());
		tlIcon = ResourcePool.getTexture("/ui/menu_icon_tl.png", getLayerId());
		hydraFrame = ResourcePool.getTexture("/ui/menu_hyd02.png", getLayerId());
		hydraBackground = ResourcePool.getTexture("/ui/hydbg02.png", getLayerId());
		itemFrame = ResourcePool.getTexture("/ui/menu_tzjl01.png", getLayerId());
		dotSelected = ResourcePool.getTexture("/ui/menu_point01.png", getLayerId());
		dotNormal = ResourcePool.getTexture("/ui/menu_point02.png", getLayerId());
		cardBg02 = ResourcePool.getTexture("/ui/cjbg02.png", getLayerId());
		cardBg03 = ResourcePool.getTexture("/ui/cjbg03.png", getLayerId());
		cardBg04 = ResourcePool.getTexture("/ui/cjbg04.png", getLayerId());
		cardBg05 = ResourcePool.getTexture("/ui/cjbg05.png", getLayerId());
		// The stroked labels are made only once, because they survive later setup passes.
		if (claimedLabel == null) {
			paint.setColor(-65536);
			claimedLabel = GlDrawer.createStrokedText("已领取", -65536,
					-16777216, 1, 255, paint, getLayerId());
		}
		if (expiredLabel == null) {
			paint.setColor(-65536);
			expiredLabel = GlDrawer.createStrokedText("已过期", -65536,
					-16777216, 1, 255, paint, getLayerId());
		}
		loginWealIds = LiveAndChallengeData.getLoginWealIds();
		rewardDetails = new int[loginWealIds.length][][];
		for (int i = 0; i < loginWealIds.length; i++) {
			rewardDetails[i] = LiveAndChallengeData
					.getLoginWealRewards(loginWealIds[i]);
		}
		progressStates = LiveAndChallengeData.getLiveAwardIds();
		// progressDetails is built only when live award ids exist. initRewardLists later divides
		// by progressStates.length, so it needs a non-empty array.
		if (progressStates != null) {
			progressDetails = new int[progressStates.length][][];
			int index = 0;
			while (progressDetails != null && index < progressDetails.length) {
				progressDetails[index] = LiveAndChallengeData
						.getLiveAwardRewards(progressStates[index]);
				index++;
			}
		}
		activityRewards = LiveAndChallengeData
				.getAwardConditions(GameData.getInstance().rewardLevel);
		totalAchievements = LiveAndChallengeData
				.getAwardConditionValue(GameData.getInstance().rewardLevel);
		initRewardLists();
		initChallengePages();
	}

	/**
	 * Recycles the old page views, reloads and sorts the challenge ids, then builds one
	 * RewardPanelView per group of three ids. Slots past the end get id -1 and null awards.
	 * Example: 7 ids give 3 pages, and the third page holds the last id plus two -1 slots.
	 */
	private void initChallengePages() {
		for (int i = 0; challengePager != null && i < challengePager.getChildCount(); i++) {
			RewardPanelView child = (RewardPanelView) challengePager
					.getChildren().get(i);
			if (child != null) {
				child.recycle();
			}
		}

		challengeStates = LiveAndChallengeData.getChallengeIds();

		// Debug output of the challenge ids and their states, before and after sorting.
		DebugLog.printBytes(LiveAndChallengeData.challengeIds,
				"----------------------111Weal.numArr_challenge");
		for (int i = 0; i < challengeStates.length; i++) {
			DebugLog.print(LiveAndChallengeData
					.getChallengeState(challengeStates[i]) + "状态");
		}
		DebugLog.printBytes(challengeStates,
				"----------------------111numArr_challenge");

		challengeStates = sortByPriority(challengeStates);
		DebugLog.printBytes(LiveAndChallengeData.challengeIds,
				"----------------------222Weal.numArr_challenge");
		DebugLog.printBytes(challengeStates,
				"----------------------222numArr_challenge");

		challengeDetails = new int[challengeStates.length][][];
		for (int i = 0; i < challengeStates.length; i++) {
			challengeDetails[i] = LiveAndChallengeData
					.getChallengeAwards(challengeStates[i]);
		}

		// three challenges per page
		int offset = 0;
		if (challengeStates != null) {
			if (challengeStates.length % 3 == 0) {
				offset = challengeStates.length / 3;
			} else {
				offset = challengeStates.length / 3 + 1;
			}
		}

		challengePager = new ItemList(context6);
		// Wide enough for three item frames plus 10 px, which is one page.
		challengePager.setSize(itemFrame.getWidth() * 3 + 2 * 5, itemFrame.getHeight());

		for (int i = 0; i < offset; i++) {
			RewardPanelView child = new RewardPanelView(this, context6, 
					challengeStates[i * 3], 
					i * 3 + 1 < challengeStates.length?challengeStates[i * 3 + 1]:-1,
					i * 3 + 2 < challengeStates.length?challengeStates[i * 3 + 2]:-1,
					challengeDetails[i * 3],
					i * 3 + 1 < challengeStates.length?challengeDetails[i * 3 + 1]:null,
					i * 3 + 2 < challengeStates.length?challengeDetails[i * 3 + 2]:null);

			challengePager.addChild(child);
		}
		
		challengePager.setSpacing(4);
		challengePager.setScrollPolicy(-1);
		challengePager.setOrientation(1);
		currentPage = 0;
		// the dots are recreated when the page count changes; pageCount and the selected dot
		// follow every rebuild while currentPage goes back to 0.
		if (pageDots == null || pageDots.length != offset) {
			pageDots = new Texture2D[offset];
		}
		pageCount = pageDots.length;
		updateDots(currentPage);
	}

	/**
	 * Recycles the old rows and loads the live module ids in mergeRewards order, two per row. With
	 * an odd count, the last row gets -1 on the right: 5 ids give 3 rows, the last being (id 4,
	 * -1). The width comes from the first row + 10, and the height is fixed at 390.
	 */
	private void initRewardLists() {
		if (rewardList != null) {
			for (int i = 0; i < rewardList.getChildCount(); i++) {
				RewardEntryRow child = (RewardEntryRow) rewardList.getChildren().get(i);
				if (child != null) {
					child.recycle();
				}
			}
		}
		rewardItemIds = LiveAndChallengeData.getLiveModuleIds();
		rewardItemIds = mergeRewards(rewardItemIds);
		rewardList = new ItemList(context6);
		rewardList.setPosition(originX + 11, originY + 76);
		int rowCount = rewardItemIds.length / 2;
		if (rewardItemIds.length % 2 != 0) {
			rowCount++;
		}
		for (int i = 0; i < rowCount; i++) {
			byte leftId = rewardItemIds[i * 2];
			byte rightId = -1;
			if (i * 2 + 1 < rewardItemIds.length) {
				rightId = rewardItemIds[i * 2 + 1];
			}
			RewardEntryRow child = new RewardEntryRow(this, context6, leftId,
					rightId);
			if (rewardList.getWidth2() < 10) {
				rewardList.setSize(child.getWidth2() + 10, 390);
			}
			rewardList.addChild(child);
		}
		rewardList.setSpacing(3);
		rewardList.setScrollPolicy(0);
		rewardList.setOrientation(0);

		progressList = new ItemList(context6);
		progressList.setPosition(originX + 545, originY + 115);
		RewardView rewardView = new RewardView(this,
				context6, progressStates, hydraTexture, paint);
		progressList.addChild(rewardView);
		int rewardViewHeight = rewardView.getHeight2();
		progressList.setSize(rewardView.getWidth2() + 10,
				rewardView.getHeight2() / progressStates.length * 2);
		progressList.setScrollPolicy(0);
		progressList.setOrientation(0);
		// scroll to the first entry where the award state changes
		int i = 0;
		while (progressStates != null
				&& i < progressStates.length - 1) {
			// Matches when entry i is not in state 1 but the next one is, or when entry i is in
			// state 2 and the next is not. Example: states [2,2,1,0] over 400 px first match at i
			// = 1, giving an offset of 100 × 2 = 200.
			if (LiveAndChallengeData.getLiveAwardState(progressStates[i]) != 1
					&& LiveAndChallengeData.getLiveAwardState(
							progressStates[i + 1]) == 1
					|| LiveAndChallengeData.getLiveAwardState(
							progressStates[i]) == 2
					&& LiveAndChallengeData.getLiveAwardState(
							progressStates[i + 1]) != 2) {
				progressList.setOffset(rewardViewHeight / progressStates.length
						* (i + 1));
				break;
			}
			i++;
		}
	}

	/**
	 * Parent ids and names are fetched only once. activityLevel is reset to the first parent id on
	 * every build, so the achievement list starts at that group. There is one TabButtonView per
	 * parent, and the list is sized for nine rows.
	 */
	private void initActivityList() {
		activityList = new ItemList(getContext());
		if (activityThresholds == null) {
			activityThresholds = LiveAndChallengeData.getAchievementParentIds();
			activityNames = LiveAndChallengeData.getAchievementParentNames();
		}
		if (activityThresholds != null) {
			activityLevel = activityThresholds[0];
		}
		for (int i = 0; activityNames != null && activityThresholds != null
				&& i < activityThresholds.length; i++) {
			TabButtonView child = new TabButtonView(this, getContext(),
					activityNames[i], activityThresholds[i]);
			activityList.addChild(child);
			if (child != null) {
				activityList.setSize(10 + child.getWidth2(),
						9 * child.getHeight2() + 9 * 2);
			}
		}
		activityList.setSpacing(3);
		activityList.setScrollPolicy(0);
		activityList.setOrientation(0);
	}

	/**
	 * The achievement arrays are fetched once and read by index together. Only entries whose flag
	 * equals activityLevel are added, so changing activityLevel and rebuilding switches the group.
	 * The list is sized for six rows plus 10 px.
	 */
	private void initAchievementList() {
		if (achievementIds == null) {
			achievementIds = LiveAndChallengeData.getAchievementIds();
			achievementValues = LiveAndChallengeData.getAchievementTargets();
			achievementNames = LiveAndChallengeData.getAchievementNames();
			achievementDescs = LiveAndChallengeData.getAchievementDescs();
			achievementLevels = LiveAndChallengeData.getAchievementFlags();
		}

		achievementList = new ItemList(getContext());

		for (int i = 0; achievementIds != null && i < achievementIds.length; i++) {
			
			if (achievementLevels[i] == activityLevel) {
				RewardEntryView child = new RewardEntryView(this, getContext(),
						achievementNames[i], achievementDescs[i],
						achievementIds[i], achievementValues[i]);
				achievementList.addChild(child);
				if (child != null) {
					achievementList.setSize(10 + child.getWidth2(),
							6 * child.getHeight2() + 5 * 2);
				}
			}
		}

		achievementList.setSpacing(2);
		achievementList.setScrollPolicy(0);
		achievementList.setOrientation(0);
	}

	/**
	 * Request 329 carries only the short code and the session key, with no reward id. It sets
	 * requestPending before sending.
	 */
	final void sendLoginRewardRequest() {
		try {
			requestPending = true;
			ByteArrayOutputStream outputStream6 = new ByteArrayOutputStream();
			DataOutputStream stream6 = new DataOutputStream(outputStream6);
			stream6.writeShort(329);
			stream6.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			String log = "发送领取连续登陆奖励";
			DebugLog.logVerbose("联网", log);
			NetManager.send(329, outputStream6.toByteArray(), new NetworkResponseListener2(this), log, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With currentTab 0 it runs setup in a fixed order: text renderer, loadImages, initWidgets,
	 * bindListeners, then the activity and achievement lists. It then opens the first of the
	 * login, activity and challenge tabs that has an item in state 1 and gets null from
	 * FunctionMenu for 35, 39 or 40. Otherwise it opens activity if 39 gives null, and login if
	 * not.
	 */
	@Override
	public void draw(GL10 gl) {
		// initialization
		if (currentTab == 0) {
			if (textRenderer == null) {
				textRenderer = GlDrawer.getInstance(gl);
			}
			loadImages();
			initWidgets();
			bindListeners();
			initActivityList();
			initAchievementList();
			currentTab = 1;
			boolean show = false;
			// Checks i = 0, 1, 2 in priority order and stops at the first match, whose tab button
			// also gets the highlighted tabBg image.
			for (int i = 0;;i++) {
				if (i >= 3) {
					break;
				}
				if (i == 0) {
					if (hasState(loginWealIds, 1)
							&& FunctionMenu.getInstance().getFunctionSubIds(35) == null) {
						show = true;
						currentTab = 1;
						if (loginRewardButton != null) {
							loginRewardButton.setImage(tabBg);
						}
						break;
					}
				} else if (i == 1) {
					if (hasState(progressStates, 2)
							&& FunctionMenu.getInstance().getFunctionSubIds(39) == null) {
						show = true;
						currentTab = 2;
						if (activityRewardButton != null) {
							activityRewardButton.setImage(tabBg);
						}
						break;
					}
				} else if (i == 2) {
					if (hasState(challengeStates, 3)
							&& FunctionMenu.getInstance().getFunctionSubIds(40) == null) {
						show = true;
						currentTab = 3;
						if (challengeRewardButton != null) {
							challengeRewardButton.setImage(tabBg);
						}
						break;
					}
				}
			}
			if (!show) {
				if (FunctionMenu.getInstance().getFunctionSubIds(39) == null) {
					currentTab = 2;
					if (activityRewardButton != null) {
						activityRewardButton.setImage(tabBg);
					}
				} else {
					currentTab = 1;
					if (loginRewardButton != null) {
						loginRewardButton.setImage(tabBg);
					}
				}
			}
		}
		
		// drawing
		if (currentTab != 0) {
			
			// background
			if (panelBackground == null) {
				// The background is chosen only while it is null, by the tab open at that time.
				// Login uses dljlbg, activity and challenge share tzjlbg, and achievement uses
				// cjbg.
				if (currentTab == 1) {
					if (panelBackground == null) {
						panelBackground = ResourcePool.getTexture(
								"/ui/dljlbg.jpg", getLayerId());
					}
				} else if (currentTab == 3 || currentTab == 2) {
					if (panelBackground == null) {
						panelBackground = ResourcePool.getTexture(
								"/ui/tzjlbg.jpg", getLayerId());
					}
				} else if (currentTab == 4) {
					if (panelBackground == null) {
						panelBackground = ResourcePool.getTexture(
								"/ui/cjbg.jpg", getLayerId());
					}
				}
			}
			if (panelBackground != null) {
				panelBackground.draw(gl, originX, originY, 20);
			}
			// Tab buttons are laid out from originX + 11 in the order activity, challenge,
			// achievement, login. Each advances by its width + 10 px, so hidden tabs take no
			// space.
			int currentX = originX + 11;
			int currentY = originY + 12;
			paint.setColor(-1);
			paint.setTextSize(15);
			if (activityRewardButton != null && activityRewardButton.isShown()) {
				activityRewardButton.setPosition(currentX, currentY);
				activityRewardButton.draw(gl);
				textRenderer.drawText5(gl, "活跃度", 
						currentX + tabBg.getWidth() / 2, 
						currentY + tabBg.getHeight() / 2,
						3,
						paint);
				currentX += activityRewardButton.getWidth2() + 10;
				
			}
			if (challengeRewardButton != null
					&& challengeRewardButton.isShown()) {
				challengeRewardButton.setPosition(currentX, currentY);
				challengeRewardButton.draw(gl);
				textRenderer.drawText5(gl, "挑战奖励", currentX + tabBg.getWidth() / 2,
						currentY + tabBg.getHeight() / 2, 3, paint);
				currentX += challengeRewardButton.getWidth2() + 10;
			}
			if (achievementRewardButton != null
					&& achievementRewardButton.isShown()) {
				achievementRewardButton.setPosition(currentX, currentY);
				achievementRewardButton.draw(gl);
				textRenderer.drawText5(gl, "成就奖励", 
						currentX + tabBg.getWidth() / 2, 
						currentY + tabBg.getHeight() / 2, 
						3, 
						paint);
				currentX += achievementRewardButton.getWidth2() + 10;
			}
			if (loginRewardButton != null) {
				loginRewardButton.setPosition(currentX, currentY);
				loginRewardButton.draw(gl);
				textRenderer.drawText5(gl, "登陆奖励", 
						currentX + tabBg.getWidth() / 2, 
						currentY + tabBg.getHeight() / 2, 
						3, 
						paint);
				currentX += loginRewardButton.getWidth2() + 10;
			}
			paint.setTextSize(14);
			if (backButton != null) {
				// The back button sits 19 px in from the top-right corner.
				backButton.setPosition(originX + getWidth2() - 19 - returnImage.getWidth(), originY + 19);
				backButton.draw(gl);
			}
			if (helpButton != null) {
				helpButton.setPosition(originX + getWidth2() - 19 - returnImage.getWidth() - 130, 
						originY + 19 + (buttonImage.getHeight() - panelBg.getWidth()) / 2);
				helpButton.draw(gl);
			}
			if (helpButton != null) {
				helpButton.setPosition(getX() + 570, getY() + 23);
				helpButton.draw(gl);
			}
			if (helpImage01 != null) {
				// The help icon is centred on the help button. This reads helpButton directly,
				// which initWidgets creates only when helpImage02 loaded.
				helpImage01.draw(gl, helpButton.getX() + helpButton.getWidth2() / 2, helpButton.getHeight2() / 2 + helpButton.getY(), 3);
			}
			// Dispatches the body drawing to the selected tab, drawn after the shared frame.
			if (currentTab == 1) {
				drawLoginRewards(gl);
			} else if (currentTab == 2) {
				drawActivityView(gl);
			} else if (currentTab == 3) {
				drawChallengeView(gl);
			} else if (currentTab == 4) {
				drawAchievement(gl);
			}
		}
	}

	/**
	 * Returns false only while hidden. While a request is pending, every touch is consumed.
	 * Otherwise the back, tab and help buttons are tried first, then the open tab's content. Most
	 * paths consume the touch. The activity and achievement list branches return false for touches
	 * outside their lists.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent touchEvent) {
		boolean result = false;

		if (isShown()) {
			
			if (requestPending) {
				result = true;
			} else {
				if (!inputBlocked) {
					if (backButton != null
							&& backButton.onTouchEvent2(touchEvent)) {
						return true;
					}
					if (challengeRewardButton != null
							&& challengeRewardButton.isShown()
							&& challengeRewardButton.onTouchEvent2(touchEvent)) {
						return true;
					}
					if (activityRewardButton != null
							&& activityRewardButton.isShown()
							&& activityRewardButton.onTouchEvent2(touchEvent)) {
						return true;
					}
					if (loginRewardButton != null
							&& loginRewardButton.onTouchEvent2(touchEvent)) {
						return true;
					}
					if (achievementRewardButton != null
							&& achievementRewardButton
									.onTouchEvent2(touchEvent)) {
						return true;
					}
					if (helpButton != null
							&& helpButton.onTouchEvent2(touchEvent)) {
						return true;
					}

					if (currentTab == 1) {
						if (claimButtons != null) {
							for (int i = 0; i < claimButtons.length; i++) {
								if (claimButtons[i] != null
										&& claimButtons[i].isShown()
										&& claimButtons[i]
												.onTouchEvent2(touchEvent)) {
									return true;
								}
							}
						}
					} else if (currentTab == 2) {
						// Inside the reward list, dragging is enabled and the event goes to the
						// list. Outside it, dragging is disabled and every row's buttons are reset
						// through hideButtons(false).
						if (rewardList != null) {
							if (Tools.rectIntersects((int) touchEvent.getX(),(int) touchEvent.getY(), 0, 0, 
									rewardList.getX(),rewardList.getY(),
									rewardList.getWidth2(), rewardList.getHeight2())) {
								rewardList.setEnableDrag(true);
								return rewardList.onTouchEvent2(touchEvent);
							}
							rewardList.setEnableDrag(false);
							for (int index = 0; index < rewardList.getChildCount(); index++) {
								RewardEntryRow child = 
										(RewardEntryRow) rewardList.getChildren().get(index);
								child.hideButtons(false);
							}
						}
						if (progressList != null) {
							if (Tools.rectIntersects(
									(int) touchEvent.getX(),
									(int) touchEvent.getY(), 0, 0, progressList.getX(), 
									progressList.getY(), progressList.getWidth2(),
									progressList.getHeight2())) {
								progressList.onTouchEvent2(touchEvent);
								result = true;
							}
							return result;
						} 
					} else if (currentTab == 3) {
						// challengePager is read here before its null check. It relies on
						// loadImages having built the pages.
						if (Tools.rectIntersects((int) touchEvent.getX(),
								(int) touchEvent.getY(), 0, 0,
								challengePager.getX(),
								challengePager.getY(), challengePager.getWidth2(),
								challengePager.getHeight2())) {
							
							int x = (int) touchEvent.getX();
							if (challengePager != null && challengePager.onTouchEvent2(touchEvent)) {
								challengePager.setEnableDrag(false);
							}
							
							// a horizontal swipe of more than 50 pixels turns the page
							if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
								touchStartX = x;
							}else if (touchEvent.getAction() == MotionEvent.ACTION_MOVE && touchStartX != -1) {
								// Once the finger has moved more than 50 px, a leftward swipe goes
								// to the next page and a rightward swipe to the previous one. The
								// page stride is 6 + 3 frame widths: with 200 px frames, moving
								// from page 1 to page 2 scrolls to 1212. touchStartX is reset so
								// one gesture turns at most one page.
								if (Math.abs(touchStartX - x) > 50 && !swipeInProgress) {
									if (touchStartX > x) {
										if (currentPage < pageCount - 1) {
											touchStartX = -1;
											swipeInProgress = true;
											challengePager.scrollTo((currentPage + 1) * (6 + itemFrame.getWidth() * 3), 40,
													new NextPageListener(this));
										}
									} else if(touchStartX < x){
										if (currentPage > 0) {
											touchStartX = -1;
											swipeInProgress = true;
											challengePager.scrollTo((currentPage - 1) * (6 + itemFrame.getWidth() * 3), 40, 
													new PageBackListener(this));
										}
									}
								}
							}
							return true;
						}else {
							// A touch outside the pager still goes to it with dragging disabled,
							// and is consumed.
							if (challengePager != null) {
								challengePager.onTouchEvent2(touchEvent);
								challengePager.setEnableDrag(false);
							}
							return true;
						}
						
					} else if (currentTab == 4) {
						// The achievement tab tries the claim-all button, then the activity list,
						// then the achievement list.
						if (claimAllButton != null
								&& claimAllButton.isShown()
								&& claimAllButton.onTouchEvent2(touchEvent)) {
							return true;
						}
						if (activityList != null
								&& Tools.rectIntersects(
										(int) touchEvent.getX(),
										(int) touchEvent.getY(), 0, 0,
										activityList.getX(),
										activityList.getY(),
										activityList.getWidth2(),
										activityList.getHeight2())) {
							activityList.onTouchEvent2(touchEvent);
							return true;
						}
						if (achievementList != null) {
							if (Tools.rectIntersects(
									(int) touchEvent.getX(),
									(int) touchEvent.getY(), 0, 0,
									achievementList.getX(),
									achievementList.getY(),
									achievementList.getWidth2(),
									achievementList.getHeight2())) {
								achievementList.onTouchEvent2(touchEvent);
								result = true;
							}
							return result;
						}
					}
				}
				result = true;
			}
			
		}
		
		return result;
	}

	/**
	 * Clears the singleton so the next getInstance builds a fresh panel. It also clears the draw
	 * groups and releases the textures for layer 1026 and -1026.
	 */
	@Override
	public void recycle() {
		instance = null;
		App.getInstance().getGameView().clearGroup(getLayerId());
		App.getInstance().getGameView().releaseTextures(getLayerId());
		App.getInstance().getGameView().clearGroup(-getLayerId());
		App.getInstance().getGameView().releaseTextures(-getLayerId());
	}

	/**
	 * Stores getGravity() into CityScene's state, releases the panel and marks menu function 26 as
	 * not selected.
	 */
	@Override
	public void close() {
		CityScene.getInstance().state = getGravity();
		recycle();
		FunctionMenu.getInstance().setFunctionSelected(26, false);
	}

	/**
	 * Used for every texture fetched by this panel and released in recycle.
	 */
	public int getLayerId() {
		return 1026;
	}

	/**
	 * Creates the shared paint once and resets its size 14 anti-aliased bold style. Setting
	 * currentTab to 0 makes the next draw run the full setup again.
	 */
	public void resetState() {
		if (paint == null) {
			paint = CommonUtils.createDefaultPaint();
		}
		if (paint != null) {
			paint.setTextSize(14);
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
		}
		currentTab = 0;
	}
}
