/*
 * Holds the four account forms (identity, phone, mail, password) and the panel-wide selectedType
 * that decides which form shows its content. Forms are created on the first draw. Each frame every
 * form draws its tab, and each form checks selectedType to decide whether to draw its fields.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

import javax.microedition.khronos.opengles.GL10;

class AccountInfoPanel extends Widget {
	final AccountScreen owner;
	/**
	 * Starts at 1, which is typeIdentity, so the identity tab is open first.
	 */
	int selectedType = 1;
	private int stateLoading = 1;
	private int stateReady = 2;
	private int state = stateLoading;
	/**
	 * These type numbers also give each form's tab its slot from top to bottom.
	 */
	int typeIdentity = 1;
	int typePhone = 2;
	int typeMail = 3;
	int typePassword = 4;
	private AccountBindForm identityItem;
	private AccountBindForm phoneItem;
	private AccountBindForm mailItem;
	AccountBindForm passwordItem;

	public AccountInfoPanel(AccountScreen owner, Context ctx) {
		super(ctx);
		this.owner = owner;
	}

	private void initialize() {
		prepare();
		createItems();
		state = stateReady;
	}

	private void prepare() {
	}

	private void createItems() {
		identityItem = new AccountBindForm(this, getContext(), typeIdentity);
		phoneItem = new AccountBindForm(this, getContext(), typePhone);
		mailItem = new AccountBindForm(this, getContext(), typeMail);
		passwordItem = new AccountBindForm(this, getContext(), typePassword);
	}

	@Override
	public void draw(GL10 gl) {
		if (state == stateLoading) {
			initialize();
		}
		if (state == stateReady) {
			if (identityItem != null) {
				identityItem.draw(gl);
			}
			if (phoneItem != null) {
				phoneItem.draw(gl);
			}
			if (mailItem != null) {
				mailItem.draw(gl);
			}
			if (passwordItem != null) {
				passwordItem.draw(gl);
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Forms are tried in tab order, and the first one that consumes the touch stops the
		// search.
		if ((identityItem != null) && (identityItem.onTouchEvent2(event))) {
			DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "manInfor_identitymanInfor_identitymanInfor_identity");
		} else if ((phoneItem != null) && (phoneItem.onTouchEvent2(event))) {
			DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "manInfor_phonemanInfor_phone");
		} else if ((mailItem != null) && (mailItem.onTouchEvent2(event))) {
			DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "manInfor_mailBoxmanInfor_mailBox");
		} else if ((passwordItem != null) && (passwordItem.onTouchEvent2(event))) {
			DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "manInfor_passWordmanInfor_passWord");
		}

		// Returns true whatever happened, so touches never pass through to widgets behind the
		// panel.
		return true;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
