/*
 * Drives one text field of the account settings panel. The field is built lazily on the first
 * draw. After that, each frame compares the field's text with the cached copy and validates only
 * when it has changed. The step chosen at construction fixes the field's position, background,
 * placeholder, password masking, error hint and validation rule. Validation sets validState to
 * empty, ok or bad, and draw writes a message below the field only for ok or bad. The new-password
 * and repeat-password steps are linked through host.passwordItem, so a change to the new password
 * revalidates the confirmation field.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * Single input field of the account settings panel, validated according to its step.
 */
class AccountInputPanel extends Widget {
    final AccountInfoPanel host; // owning panel
    /**
     * Which field this is, compared against the step values below; it is set once in the
     * constructor.
     */
    private int step;
    /**
     * Starts at modeInit; draw calls setup once and setup moves it to modeReady, after which input
     * is non-null.
     */
    private int mode;
    /**
     * Step identifiers 1 to 10; a step outside these leaves panelX, panelY and both messages unset
     * in buildLayout.
     */
    private int stepName = 1;
    private int stepId = 2;
    private int stepPhone = 3;
    private int stepCode = 4;
    private int stepEmail = 5;
    private int stepOldPassword = 6;
    private int stepNewPassword = 7;
    private int stepPasswordAgain = 8;
    private int stepIdCard = 9;
    private int stepIdCardBack = 10;
    private int modeInit = 1;
    private int modeReady = 2;
    /**
     * Last text copied from input; draw revalidates only when the input's text differs from this.
     */
    String text = "";
    /**
     * Holds stateEmpty, stateOk or stateBad; an int field starts at 0, which is stateEmpty until
     * the first validation.
     */
    int validState;
    int stateEmpty = 0;
    int stateOk = 1;
    int stateBad = 2;
    GLEditText input;
    private int yOffset = 10;
    /**
     * Error message drawn under the field when validState is stateBad; separate from the
     * placeholder passed to setHint.
     */
    private String hint;
    /**
     * Screen position of input, offset from host.owner.offsetX and offsetY by a per-step amount.
     */
    int panelX;
    int panelY;

    public AccountInputPanel(AccountInfoPanel host, Context context, int step) {
        super(context);
        this.host = host;
        this.step = step;
        this.mode = modeInit;
    }

    /**
     * Returns false for a null or empty pattern or input, so a step with no pattern ends up bad
     * rather than ok; find() accepts a match anywhere in the text unless the pattern anchors
     * itself.
     */
    private boolean matchesPattern(String pattern, String input) {
        if (pattern == null || input == null || input.equals("") || pattern.equals("")) {
            return false;
        }
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * Must run before input is used; it leaves mode at modeReady, so draw never calls it again.
     */
    private void setup() {
        reset();
        buildLayout();
        mode = modeReady;
    }

    private void reset() {
    }

    private void buildLayout() {
        input = new GLEditText(getContext());
        input.setMarginLeft(20);
        String defaultText = "";
        // Only the code field gets the alternate menu background.
        if (step == stepCode) {
            input.setBackground(host.owner.menuBgAlt);
        } else {
            input.setBackground(host.owner.menuBg);
        }

        if (step == stepName) {
            panelX = host.owner.offsetX + 235;
            panelY = host.owner.offsetY + 70;
            hint = "您的名字含有非法字符！";
        } else if (step == stepId || step == stepIdCard || step == stepIdCardBack) {
            panelX = host.owner.offsetX + 235;
            if (step == stepId) {
                panelY = host.owner.offsetY + 145;
            } else if (step == stepIdCard || step == stepIdCardBack) {
                panelY = host.owner.offsetY + 46;
            }
            hint = "不是有效的身份证号！";
        } else if (step == stepPhone) {
            panelX = host.owner.offsetX + 230;
            panelY = host.owner.offsetY + 116;
            hint = "不是有效的手机号！";
            defaultText = "请输入手机号！";
        } else if (step == stepCode) {
            panelX = host.owner.offsetX + 170;
            panelY = host.owner.offsetY + 246;
            hint = "验证码输入有误！";
        } else if (step == stepEmail) {
            panelX = host.owner.offsetX + 230;
            panelY = host.owner.offsetY + 116;
            hint = "邮箱格式不正确！";
            defaultText = "请输入您的邮箱！";
        } else if (step == stepOldPassword) {
            panelX = host.owner.offsetX + 230;
            panelY = host.owner.offsetY + 50;
            hint = "";
            defaultText = "请输入当前的密码！";
        } else if (step == stepNewPassword) {
            panelX = host.owner.offsetX + 230;
            panelY = host.owner.offsetY + 120;
            // Input type 128 is Android's text password variation, which masks typed characters;
            // only this step and the repeat step set it.
            input.setInputType(128);
            hint = "请使用包含数字和字母的密码！";
            defaultText = "请输入新的密码！";
        } else if (step == stepPasswordAgain) {
            panelX = host.owner.offsetX + 230;
            panelY = host.owner.offsetY + 190;
            input.setInputType(128);
            hint = "两次密码不一致！";
        }
        // Steps that never assign defaultText get an empty placeholder.
        input.setHint(defaultText);
        input.setPosition(panelX, panelY);
    }

    /**
     * Sets validState from text by the step's rule; draw does not read the boolean result.
     */
    private boolean validateInput() {
        if (step == stepName) {
            if (text != null && !text.equals("")) {
                // Names must be 2 to 5 characters long; a 6-character name becomes stateBad before
                // any character check.
                if (2 <= text.length() && text.length() <= 5) {
                    if (isValidText(text)) {
                        String[] fixNumDot = com.eldato.XianMo_OL.GameData.replaceMaskWord(text, false);
                        // An empty second element from replaceMaskWord means ok and a non-empty
                        // one means bad; a null or shorter result leaves validState at its
                        // previous value.
                        if (fixNumDot != null && fixNumDot.length >= 2) {
                            if (com.eldato.XianMo_OL.CommonUtils.isNullOrEmpty(fixNumDot[1])) {
                                validState = stateOk;
                            } else {
                                validState = stateBad;
                            }
                        }
                    } else {
                        validState = stateBad;
                    }
                } else {
                    validState = stateBad;
                }
            } else {
                validState = stateEmpty;
            }
        } else if (step == stepCode) {
            if (text != null && !text.equals("")) {
                // Codes must be exactly 4 characters; their content is not checked.
                if (text.length() == 4) {
                    validState = stateOk;
                } else {
                    validState = stateBad;
                }
            } else {
                validState = stateEmpty;
            }
        } else if (step == stepOldPassword) {
            if (text != null && !text.equals("")) {
                // Compared with GameData.savedPassword, which BindResponseHandler updates after a
                // successful password change.
                if (text.equals(com.eldato.XianMo_OL.GameData.savedPassword)) {
                    validState = stateOk;
                } else {
                    validState = stateBad;
                }
            } else {
                validState = stateEmpty;
            }
        } else if (step == stepNewPassword) {
            if (text != null && !text.equals("")) {
                // The bounds 16 and 6 go to LoginScreen.checkLengthRange; the step becomes ok when
                // that call accepts the text.
                if (LoginScreen.checkLengthRange("", text, 16, 6)) {
                    validState = stateOk;
                    // re-check the confirmation field against the new password
                    host.passwordItem.confirmPasswordField.validateInput();
                } else {
                    validState = stateBad;
                }
            } else {
                validState = stateEmpty;
            }
        } else if (step == stepPasswordAgain) {
            if (text != null && !text.equals("")) {
                // Ok only when the new-password field exists, is non-empty and equals this text;
                // because draw stores text before validating, the new field's latest text is what
                // gets compared.
                if (host.passwordItem != null && host.passwordItem.newPasswordField != null && host.passwordItem.newPasswordField.text != null && !host.passwordItem.newPasswordField.text.equals("") && host.passwordItem.newPasswordField.text.equals(text)) {
                    validState = stateOk;
                } else {
                    validState = stateBad;
                }
            } else {
                validState = stateEmpty;
            }
        } else {
            String pattern = null;
            if (step == stepEmail) {
                pattern = FeedbackMenu.EMAIL_PATTERN;
            } else if (step == stepPhone) {
                pattern = FeedbackMenu.PHONE_PATTERN;
            } else if (step == stepId || step == stepIdCard || step == stepIdCardBack) {
                // ID numbers pick a pattern by length, 18 or 15 characters; any other length
                // leaves pattern null, so a 16-character entry ends as stateBad.
                if (text != null && !text.equals("")) {
                    if (text.length() == 18) {
                        pattern = FeedbackMenu.ID_CARD_18_PATTERN;
                    } else if (text.length() == 15) {
                        pattern = FeedbackMenu.ID_CARD_15_PATTERN;
                    }
                }
            }

            // Empty text is stateEmpty for every step that reaches here; otherwise the pattern
            // result decides between ok and bad.
            if (text != null && !text.equals("")) {
                if (matchesPattern(pattern, text)) {
                    validState = stateOk;
                } else {
                    validState = stateBad;
                }
            } else {
                validState = stateEmpty;
            }
        }

        return false;
    }

    @Override
    public void draw(GL10 gl) {
        // The first draw builds the field, and the same call then goes on to draw it.
        if (mode == modeInit) {
            setup(); //init
        }
        if (mode == modeReady) {
            input.draw(gl);
            String currentContent = input.getText();
            // Validating only on change keeps regex and mask-word work out of frames where nothing
            // was typed.
            if (currentContent != null && !currentContent.equals(text)) {
                text = currentContent;
                validateInput();
            }
            // The message is centered on the field horizontally and placed yOffset below its
            // bottom; with x 230, getWidth2() 200, y 116 and getHeight2() 40, it lands at (330,
            // 166).
            int hintX = input.getX() + input.getWidth2() / 2;
            int hintY = input.getY() + input.getHeight2() + yOffset;
            // stateEmpty draws nothing; ok draws an empty string in the ok color.
            if (validState == stateOk) {
                com.eldato.graphics.GlDrawer.getInstance(gl).drawText4(gl, "", hintX, hintY , 0xFF3AAD0C, host.owner.shadowColor, 1, 17, host.owner.owner.paint);
            } else if (validState == stateBad) {
                com.eldato.graphics.GlDrawer.getInstance(gl).drawText4(gl, hint, hintX, hintY , 0xFFAD220D, host.owner.shadowColor, 1, 17, host.owner.owner.paint);
            }
        }
    }

    /**
     * Wraps the single character in a String, trims it and reports whether the compiled pattern
     * finds a match.
     */
    public boolean isValidChar(char charVal) {
        char[] symbol = new char[1];
        symbol[0] = charVal;
        String currentContent = new String(symbol);
        if (currentContent != null) {
            Pattern p = Pattern.compile("");
            Matcher m = p.matcher(currentContent.trim());
            return m.find();
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Before the first draw input is null, so touches are not consumed.
        if (input != null) {
            return input.onTouchEvent2(event);
        } else {
            return false;
        }
    }

    /**
     * Rejects at the first character that isValidChar refuses; an empty string skips the loop and
     * returns true.
     */
    public boolean isValidText(String src) {
        char[] name = src.toCharArray();
        for (int c = 0; c < name.length; c++) {
            if (!isValidChar(name[c])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
