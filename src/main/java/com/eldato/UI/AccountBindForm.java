/*
 * One account-management form per binding type (identity card, phone, mail, password change),
 * created by AccountInfoPanel with a type number. The form draws its own tab and, only while that
 * type is the panel's selectedType, the inputs and buttons for that type. It builds its widgets
 * lazily on the first draw, which is why touch and click handling guard every widget against null.
 * Clicks come back through handle(): the tab switches selectedType, and submit checks each field's
 * validState and either sends a request through owner.owner.owner or shows a tip for the first
 * failing field. Textures, offsets, colors and status strings come from the shared AccountScreen
 * reached as owner.owner.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;

import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

class AccountBindForm extends Widget implements ClickListener {
	/**
	 * Starts as stateInit in the constructor and becomes stateReady once the first draw has built
	 * the widgets.
	 */
	private int state;
	private int stateInit = 1;
	private int stateReady = 2;
	/**
	 * One of the owner's typeIdentity to typePassword values (1 to 4); it also sets this tab's
	 * vertical position. It stays -1 only until the constructor assigns it.
	 */
	private int type = -1;
	/**
	 * Chain of owners: this AccountInfoPanel, then owner.owner is the AccountScreen with the
	 * shared look and strings, then owner.owner.owner is the FeedbackMenu that provides the paint
	 * and the send calls.
	 */
	final AccountInfoPanel owner;
	private HelpButton selectButton;
	private AccountInputPanel nameField;
	AccountInputPanel identityField;
	AccountInputPanel phoneField;
	private AccountInputPanel codeField;
	private AccountInputPanel emailField;
	private AccountInputPanel oldPasswordField;
	AccountInputPanel newPasswordField;
	AccountInputPanel confirmPasswordField;
	/**
	 * Identity-card entries for the phone and mail forms; these are separate from identityField,
	 * which belongs to the identity form.
	 */
	private AccountInputPanel phoneIdentityField;
	private AccountInputPanel mailIdentityField;
	private Button2 submitButton;
	private Button2 codeButton;
	/**
	 * Values for sendStatus. Because sendStatus defaults to 0, a new form starts out idle.
	 */
	int statusReady = 1;
	int statusIdle = 0;

	/**
	 * While this is not statusIdle, the mail form blocks submits and shows the remaining countdown
	 * on its button.
	 */
	int sendStatus;
	/**
	 * 60000 milliseconds, which is 60 seconds.
	 */
	int countdownMillis = 60000;
	CountdownTimer countdownTimer = null;

	/**
	 * Creates and registers a timer only when none exists, so a second call during a running
	 * countdown is ignored. VerifyCodeCallback, when called, resets sendStatus to idle, cancels
	 * the timer and sets countdownTimer back to null, which lets a later call start a fresh
	 * countdown.
	 */
	void startCountdown(long millis) {
		if (countdownTimer == null) {
			// requireNonNull throws if TimerManager has no instance, before anything is
			// registered.
			countdownTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), millis,
					new VerifyCodeCallback(this));

			TimerManager.getInstance().addTimer(countdownTimer);
		}
	}

	/**
	 * Tab caption, chosen in buildFields for this type. It stays empty for a type outside 1 to 4.
	 */
	String label = "";
	/**
	 * Vertical gap in pixels between stacked tabs.
	 */
	int spacing = 10;

	/**
	 * Runs on the first draw. The state changes to ready only after buildFields, so the ready
	 * branch of draw never sees the widgets of this type unbuilt.
	 */
	private void initialize() {
		prepare();
		buildFields();
		state = stateReady;
	}

	private void prepare() {
	}

	/**
	 * Empties only the inputs of this form's type, and does nothing for an unknown type. It needs
	 * the fields that the first draw creates, so calling it before that point would dereference
	 * null fields.
	 */
	final void clearInputs() {
		if (type == owner.typeIdentity) {
			nameField.input.setText("");
			identityField.input.setText("");
		} else if (type == owner.typePhone) {
			phoneIdentityField.input.setText("");
			phoneField.input.setText("");
			codeField.input.setText("");
		} else if (type == owner.typeMail) {
			mailIdentityField.input.setText("");
			emailField.input.setText("");
		} else if (type == owner.typePassword) {
			oldPasswordField.input.setText("");
			newPasswordField.input.setText("");
			confirmPasswordField.input.setText("");
		}
	}

	private void buildFields() {
		// On the first call selectButton is still null. footerBg is the look of an unselected tab.
		selectButton = CommonUtils.createImage(getContext(), selectButton, owner.owner.footerBg);
		selectButton.setClickListener(this);

		// tabs are stacked vertically by their type
		int selectButtonX = owner.owner.offsetX + 13;
		// Example: with a tab height of 40, type 3 gives offsetY + 53 + (40 + 10) * 2 = offsetY +
		// 153, so tab 1 sits at offsetY + 53.
		int selectButtonY = owner.owner.offsetY + 53 + ((selectButton.getHeight2() + spacing) * (type - 1));
		selectButton.setPosition(selectButtonX, selectButtonY);

		// One submit button serves every type; draw gives it a different position for each type.
		submitButton = CommonUtils.createLabelAt(getContext(), submitButton, "提交", owner.owner.actionButton,
				owner.owner.actionButtonPressed);
		submitButton.setClickListener(this);

		if (type == owner.typeIdentity) {
			label = "绑定身份证";
			// The last constructor argument is a per-field kind number. Each of the ten fields
			// below gets a different one.
			nameField = new AccountInputPanel(owner, getContext(), 1);
			identityField = new AccountInputPanel(owner, getContext(), 2);
		} else if (type == owner.typePhone) {
			label = "绑定手机号";

			// The code button exists only in the phone form. In the other forms it stays null,
			// which the null checks in touch and click handling rely on.
			codeButton = CommonUtils.createLabelAt(getContext(), codeButton, "获取验证码", owner.owner.menuButton,
					owner.owner.menuButtonPressed);
			codeButton.setClickListener(this);
			phoneIdentityField = new AccountInputPanel(owner, getContext(), 9);
			phoneField = new AccountInputPanel(owner, getContext(), 3);
			codeField = new AccountInputPanel(owner, getContext(), 4);
		} else if (type == owner.typeMail) {
			label = "绑定邮箱";
			mailIdentityField = new AccountInputPanel(owner, getContext(), 10);
			emailField = new AccountInputPanel(owner, getContext(), 5);
		} else if (type == owner.typePassword) {
			label = "修改密码";
			oldPasswordField = new AccountInputPanel(owner, getContext(), 6);
			newPasswordField = new AccountInputPanel(owner, getContext(), 7);
			confirmPasswordField = new AccountInputPanel(owner, getContext(), 8);
		}
	}

	/**
	 * Writes to the AccountScreen shared by all four forms. The identity form shows this text once
	 * GameData.identityBound is set.
	 */
	public void setTitle(String title) {
		owner.owner.title = title;
	}

	/**
	 * Only records the owner and type. No widgets exist until draw calls initialize.
	 */
	public AccountBindForm(AccountInfoPanel owner, Context ctx, int type) {
		super(ctx);
		this.owner = owner;
		this.type = type;
		state = stateInit;
	}

	@Override
	public void draw(GL10 gl) {
		if (state == stateInit) {
			initialize();
		}

		if (state == stateReady) {
			// The tab image is reassigned every frame, so a change of selectedType shows on the
			// next frame: bodyBg for the selected tab, footerBg for the others.
			if (owner.selectedType == type) {
				selectButton.setImage(owner.owner.bodyBg);
			} else {
				selectButton.setImage(owner.owner.footerBg);
			}
			selectButton.draw(gl);

			// Centers the caption on the tab. For example, a tab at x = 100 with width 150 gives a
			// text x of 175.
			int buttonTextX = selectButton.getX() + selectButton.getWidth2() / 2;
			int buttonTextY = selectButton.getY() + selectButton.getHeight2() / 2;
			GlDrawer.getInstance(gl).drawText4(gl, label, buttonTextX, buttonTextY,
					owner.owner.textColor, owner.owner.shadowColor, 1, 3, owner.owner.owner.paint);

			final int warningColor = 0xFFF80734;
			final int titleColor = 0xFFE7CA4C;
			// Shared left column for every field label in the content area.
			final int labelX = owner.owner.offsetX + 173;

			if (owner.selectedType == type) {
				if (type == owner.typeIdentity) {
					// Once the identity card is bound, the fields are replaced by the shared title
					// text in the warning color.
					if (!GameData.identityBound) {
						nameField.draw(gl);
						identityField.draw(gl);

						// Aligns the label with the middle of its input. For example, panelY 120
						// and an input height of 30 give 135.
						int nameLabelY = nameField.panelY + nameField.input.getHeight2() / 2;

						GlDrawer.getInstance(gl).drawText4(gl, "姓名", labelX, nameLabelY,
								owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

						int identityLabelY = identityField.panelY + identityField.input.getHeight2() / 2;

						GlDrawer.getInstance(gl).drawText4(gl, "身份证", labelX, identityLabelY,
								owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

						int submitX = owner.owner.offsetX + 265;
						int submitY = owner.owner.offsetY + 234;
						submitButton.setPosition(submitX, submitY);
						submitButton.draw(gl);
					} else {
						int tipY = owner.owner.offsetY + 163;
						int tipX = owner.owner.offsetX + 319;
						GlDrawer.getInstance(gl).drawText4(gl, this.owner.owner.title, tipX, tipY,
								warningColor, owner.owner.shadowColor, 1, 3, owner.owner.owner.paint);
					}
				} else if (type == owner.typePhone) {
					if (!GameData.phoneBound) {
						phoneIdentityField.draw(gl);
						phoneField.draw(gl);
						codeField.draw(gl);

						int identityLabelY = phoneIdentityField.panelY + phoneIdentityField.input.getHeight2() / 2;

						GlDrawer.getInstance(gl).drawText4(gl, "身份证", labelX, identityLabelY,
								owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

						int phoneLabelY = phoneField.panelY + phoneField.input.getHeight2() / 2;

						GlDrawer.getInstance(gl).drawText4(gl, "手机号", labelX, phoneLabelY,
								owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

						int codeButtonY = owner.owner.offsetY + 186;
						// Centers the code button on offsetX + 310. For example, a width of 100
						// puts its left edge at offsetX + 260.
						int codeButtonX = owner.owner.offsetX + 310 - codeButton.getWidth2() / 2;
						codeButton.setPosition(codeButtonX, codeButtonY);
						codeButton.draw(gl);

						// Places submit 20 px right of the code input and centers it vertically on
						// that input. For example, panelX 200 and width 150 give x = 370; panelY
						// 180, input height 30 and button height 40 give y = 195 - 20 = 175.
						int submitX = 20 + (codeField.panelX + codeField.input.getWidth2());
						int submitY = (codeField.panelY + codeField.input.getHeight2() / 2)
								- (submitButton.getHeight2() / 2);
						submitButton.setPosition(submitX, submitY);
						submitButton.draw(gl);
					} else {
						int tipY = owner.owner.offsetY + 163;
						int tipX = owner.owner.offsetX + 319;

						GlDrawer.getInstance(gl).drawText4(gl, owner.owner.subtitle, tipX, tipY,
								warningColor, owner.owner.shadowColor, 1, 3, owner.owner.owner.paint);
					}
				} else if (type == owner.typeMail) {
					if (!GameData.mailBound) {
						mailIdentityField.draw(gl);
						emailField.draw(gl);

						int identityLabelY = mailIdentityField.panelY + mailIdentityField.input.getHeight2() / 2;

						GlDrawer.getInstance(gl).drawText4(gl, "身份证", labelX, identityLabelY,
								owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

						int emailLabelY = emailField.panelY + emailField.input.getHeight2() / 2;

						GlDrawer.getInstance(gl).drawText4(gl, "Email", labelX, emailLabelY,
								owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

						// Look and text are set again every frame, so when sendStatus returns to
						// idle the normal button comes back on the next frame.
						if (sendStatus == statusIdle) {
							submitButton.setFocusBackground(owner.owner.actionButtonPressed);
							submitButton.setNormalBackground(owner.owner.actionButton);
							submitButton.setText("提交");
						} else {
							// while waiting, the remaining countdown is shown on the button
							String submitText = "提交";
							if (countdownTimer != null) {
								// Without a timer the button shows the plain text, but still with
								// the alternate background.
								submitText = submitText + countdownTimer.getTimeText(2);
							}

							submitButton.setFocusBackground(owner.owner.actionButtonPressedMirrored);
							submitButton.setNormalBackground(owner.owner.actionButtonMirrored);
							submitButton.setText(submitText);
						}

						int submitX = owner.owner.offsetX + 265;
						int submitY = owner.owner.offsetY + 188;
						submitButton.setPosition(submitX, submitY);
						submitButton.draw(gl);

						// This notice is drawn below the mail inputs whatever the value of
						// sendStatus.
						CommonUtils.drawGlTextLines(gl, "激活邮件已发送到你的邮箱中，请在72小时内点击激活链接", labelX,
								owner.owner.offsetY + 253, null, 10, 280, titleColor, owner.owner.owner.paint);
					} else {
						int tipY = owner.owner.offsetY + 163;
						int tipX = owner.owner.offsetX + 319;

						GlDrawer.getInstance(gl).drawText4(gl, owner.owner.footer, tipX, tipY,
								warningColor, owner.owner.shadowColor, 1, 3, owner.owner.owner.paint);
					}
				} else if (type == owner.typePassword) {
					// The password form has no bound flag, so its fields show whenever its tab is
					// selected.
					oldPasswordField.draw(gl);
					newPasswordField.draw(gl);
					confirmPasswordField.draw(gl);

					int oldPasswordLabelY = oldPasswordField.panelY + oldPasswordField.input.getHeight2() / 2;

					GlDrawer.getInstance(gl).drawText4(gl, "旧密码", labelX, oldPasswordLabelY,
							owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

					int newPasswordLabelY = newPasswordField.panelY + newPasswordField.input.getHeight2() / 2;

					GlDrawer.getInstance(gl).drawText4(gl, "新密码", labelX, newPasswordLabelY,
							owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

					int confirmPasswordLabelY = confirmPasswordField.panelY + confirmPasswordField.input.getHeight2()
							/ 2;

					GlDrawer.getInstance(gl).drawText4(gl, "确认", labelX, confirmPasswordLabelY,
							owner.owner.textColor, owner.owner.shadowColor, 1, 6, owner.owner.owner.paint);

					int submitX = owner.owner.offsetX + 266;
					int submitY = owner.owner.offsetY + 262;
					submitButton.setPosition(submitX, submitY);
					submitButton.draw(gl);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// The tab gets the touch first, so a touch it consumes never reaches the content widgets.
		if ((selectButton != null) && (selectButton.onTouchEvent2(event))) {
			return true;
		}
		// Only the selected form's widgets, and only those the bound flags leave visible, receive
		// touches, which matches what draw shows. Because of short-circuit ||, the first widget
		// that consumes the event stops the rest.
		if (owner.selectedType == type) {
			if (type == owner.typeIdentity) {
				if ((!GameData.identityBound)
						&& (((nameField != null) && (nameField.onTouchEvent2(event)))
								|| ((identityField != null) && (identityField.onTouchEvent2(event)))
								|| ((submitButton != null) && (submitButton.onTouchEvent2(event)))))
					return true;
			} else if (type == owner.typePhone) {
				if ((!GameData.phoneBound)
						&& (((phoneField != null) && (phoneField.onTouchEvent2(event)))
								|| ((codeField != null) && (codeField.onTouchEvent2(event)))
								|| ((submitButton != null) && (submitButton.onTouchEvent2(event)))
								|| ((codeButton != null) && (codeButton.onTouchEvent2(event)))
								|| ((phoneIdentityField != null) && (phoneIdentityField.onTouchEvent2(event))))) {
					return true;
				}
			} else if (type == owner.typeMail) {
				if ((!GameData.mailBound)
						&& (((emailField != null) && (emailField.onTouchEvent2(event)))
								|| ((submitButton != null) && (submitButton.onTouchEvent2(event)))
								|| ((mailIdentityField != null) && (mailIdentityField.onTouchEvent2(event))))) {
					return true;
				}
			} else if ((type == owner.typePassword)
					&& (((oldPasswordField != null) && (oldPasswordField.onTouchEvent2(event)))
							|| ((newPasswordField != null) && (newPasswordField.onTouchEvent2(event)))
							|| ((confirmPasswordField != null) && (confirmPasswordField.onTouchEvent2(event)))
							|| ((submitButton != null) && (submitButton.onTouchEvent2(event))))) {
				return true;
			}
		}

		// Returning false lets AccountInfoPanel offer the event to the next form.
		return false;
	}

	@Override
	public boolean handle(Widget source) {
		String tip;
		if (source == selectButton) {
			// phone and mail binding require a bound identity card first
			if ((type == owner.typePhone) || (type == owner.typeMail)) {
				if (GameData.identityBound) {
					// selectedType lives on the panel, so this one write changes which form draws
					// its content for all four forms.
					owner.selectedType = type;
				} else {
					DialogUtil.showMessage("提示", "请先绑定身份证！", null);
				}
			} else {
				owner.selectedType = type;
			}
		} else if (source == submitButton) {
			if (type == owner.typeIdentity) {
				// Both fields must be stateOk; any other state falls through to the tip chain.
				if ((nameField != null) && (nameField.validState == nameField.stateOk)
						&& (identityField != null) && (identityField.validState == identityField.stateOk)) {
					// The identity number goes first and the name second, and the form passes
					// itself along.
					owner.owner.owner.sendBindInfo((short) 2601, identityField.input.getText(),
							nameField.input.getText(), this);
				} else {
					// The tip names the first failing field in the order name, then identity. If
					// no branch matches, an empty tip is shown.
					tip = "";
					if ((nameField != null) && (nameField.validState == nameField.stateEmpty)) {
						tip = "请填写名字！";
					} else if ((nameField != null) && (nameField.validState == nameField.stateBad)) {
						tip = "请正确填写名字！";
					} else if ((identityField != null)
							&& (identityField.validState == identityField.stateEmpty)) {
						tip = "请填写身份证号！";
					} else if ((identityField != null)
							&& (identityField.validState == identityField.stateBad)) {
						tip = "请正确填写身份证号码！";
					}

					DialogUtil.showMessage("提示", tip, null);
				}
			} else if (type == owner.typePhone) {
				// All three of phone, code and identity must be stateOk before the request is
				// sent.
				if ((phoneField != null) && (phoneField.validState == phoneField.stateOk)
						&& (codeField != null) && (codeField.validState == codeField.stateOk)
						&& (phoneIdentityField.validState == phoneIdentityField.stateOk)) {
					// Argument order is phone, then code, then identity number.
					owner.owner.owner.sendBindInfoFull((short) 2603, phoneField.input.getText(),
							codeField.input.getText(), phoneIdentityField.input.getText(), this);
				} else {
					// Tips are checked in on-screen order: identity, then phone, then code.
					tip = "";
					if ((phoneIdentityField != null)
							&& (phoneIdentityField.validState == phoneIdentityField.stateEmpty)) {
						tip = "请填写身份证号码！";
					} else if ((phoneIdentityField != null)
							&& (phoneIdentityField.validState == phoneIdentityField.stateBad)) {
						tip = "请正确填写身份证号码！";
					} else if ((phoneField != null)
							&& (phoneField.validState == phoneField.stateEmpty)) {
						tip = "请填写手机号码！";
					} else if ((phoneField != null)
							&& (phoneField.validState == phoneField.stateBad)) {
						tip = "请正确填写手机号码！";
					} else if ((codeField != null)
							&& (codeField.validState == codeField.stateEmpty)) {
						tip = "请填写验证码！";
					} else if ((codeField != null)
							&& (codeField.validState == codeField.stateBad)) {
						tip = "请正确填写验证码！";
					}

					DialogUtil.showMessage("提示", tip, null);
				}
				DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "22222222222222");
			} else if (type == owner.typeMail) {
				// A mail request can go out only while idle. Otherwise a wait message with the
				// remaining time is shown, and nothing is shown if there is no timer.
				if (sendStatus == statusIdle) {
					if ((emailField != null) && (emailField.validState == emailField.stateOk)
							&& (mailIdentityField != null)
							&& (mailIdentityField.validState == mailIdentityField.stateOk)) {
						// The email goes first and the identity number second.
						owner.owner.owner.sendBindInfo((short) 2604, emailField.input.getText(),
								mailIdentityField.input.getText(), this);
					} else {
						tip = "";
						if ((mailIdentityField != null)
								&& (mailIdentityField.validState == mailIdentityField.stateEmpty)) {
							tip = "请填写您绑定的身份证号！";
						} else if ((mailIdentityField != null)
								&& (mailIdentityField.validState == mailIdentityField.stateBad)) {
							tip = "请保证和您绑定的身份证号相同！";
						} else if ((emailField != null)
								&& (emailField.validState == emailField.stateEmpty)) {
							tip = "请填写您的邮箱！";
						} else if ((emailField != null)
								&& (emailField.validState == emailField.stateBad)) {
							tip = "请正确填写您的邮箱！";
						}

						DialogUtil.showMessage("提示", tip, null);
					}
				} else if (countdownTimer != null) {
					DialogUtil.showMessage("提示", "请等待" + countdownTimer.getTimeText(2) + "秒！ 再提交！", null);
				}
				DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "3333333333333");
			} else if (type == owner.typePassword) {
				// All three password fields must be stateOk.
				if ((oldPasswordField != null) && (oldPasswordField.validState == oldPasswordField.stateOk)
						&& (newPasswordField != null)
						&& (newPasswordField.validState == newPasswordField.stateOk)
						&& (confirmPasswordField != null)
						&& (confirmPasswordField.validState == confirmPasswordField.stateOk)) {
					owner.owner.owner.sendBindInfo((short) 2605, oldPasswordField.input.getText(),
							newPasswordField.input.getText(), this);
				} else {
					tip = "";
					if ((oldPasswordField != null)
							&& (oldPasswordField.validState == oldPasswordField.stateEmpty)) {
						tip = "请填写旧的密码！";
					} else if ((oldPasswordField != null)
							&& (oldPasswordField.validState == oldPasswordField.stateBad)) {
						tip = "请正确填旧的密码！";
					} else if ((newPasswordField != null)
							&& (newPasswordField.validState == newPasswordField.stateEmpty)) {
						tip = "请填写新的密码！";
					} else if ((newPasswordField != null)
							&& (newPasswordField.validState == newPasswordField.stateBad)) {
						tip = "请正确填写新的密码！";
					} else if ((confirmPasswordField != null)
							&& (confirmPasswordField.validState == confirmPasswordField.stateEmpty)) {
						// A confirm field in stateBad is reported with the mismatch message, not a
						// format message.
						tip = "请填写确认密码！";
					} else if ((confirmPasswordField != null)
							&& (confirmPasswordField.validState == confirmPasswordField.stateBad)) {
						tip = "两次密码不一致！";
					}
					DialogUtil.showMessage("提示", tip, null);
				}

				DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "444444444444444");
			}
		} else if (source == codeButton) {
			// Asking for a code needs only a valid phone number; the identity and code fields are
			// not checked.
			if ((phoneField != null) && (phoneField.validState == phoneField.stateOk))
				owner.owner.owner.sendBindInfo((short) 2602, phoneField.input.getText(),
						phoneField.input.getText(), this);
			else {
				tip = "";
				if ((phoneField != null)
						&& (phoneField.validState == phoneField.stateEmpty))
					tip = "请填写手机号码！";
				else if ((phoneField != null)
						&& (phoneField.validState == phoneField.stateBad)) {
					tip = "请正确填写手机号码！";
				}

				DialogUtil.showMessage("提示", tip, null);
			}
			DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "55555555555555");
		}
		return true;
	}

	/**
	 * Writes to the shared AccountScreen. The phone form shows this text once GameData.phoneBound
	 * is set.
	 */
	public void setSubtitle(String subtitle) {
		owner.owner.subtitle = subtitle;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
