/*
 * Draws in-game message dialogs on the GL view and handles their input, in three modes: 0 is a
 * centred panel with an OK button, 1 adds a cancel button and an optional checkable option, and 2
 * is a borderless message that can slide up, waits, fades out and closes itself. The static show
 * methods fill a dialog's fields, reusing one found by mode and id or creating one, and add it to
 * the game view. Each draw call first loads the shared textures and builds the buttons for the
 * mode, then lays out the text lazily. Touches go to the buttons, whose listeners call the stored
 * callbacks.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.MainActivity;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class DialogUtil extends Widget
{
    private String title;
    private String message;
    /**
     * Alignment passed to drawLayout for the message in modes 0 and 1; mode 2 always draws with 2.
     */
    private byte align = 2;
    private String optionText;
    /**
     * Called with (0, null) by the OK button, or in mode 2 once the fade reaches zero.
     */
    ResultCallback okCallback;
    ResultCallback cancelCallback;
    ResultCallback optionCallback;
    private Button2 okButton;
    private Button2 cancelButton;
    /**
     * Package-visible so the option listener can read its checked state; it stays null unless an
     * option callback and non-empty option text are set.
     */
    TextButton optionButton;
    /**
     * Pixels the mode-2 message moves up per frame; 0 or less skips the slide.
     */
    private int slideStep;
    /**
     * Distance slid so far; draw stops it at slideMax.
     */
    private int slideOffset;
    private int slideMax = 150;
    /**
     * Milliseconds a mode-2 message stays fully visible after its slide ends, before the fade
     * starts.
     */
    private long delayMs = 1000L;
    /**
     * 0 means the wait has not started; draw sets it on the first frame after the slide ends.
     */
    private long startTime;
    /**
     * Alpha removed per frame while fading: from 255 at the default 15, it takes 17 frames to
     * reach 0.
     */
    private int fadeStep = 15;
    private int alpha = 255;
    /**
     * Chosen by the show methods and read by buildButtons and draw to pick textures, buttons and
     * layout.
     */
    public byte mode;
    /**
     * Fake-bold fill paint for the title and message at size 16 unless a show method passes a
     * larger text size; the constructor makes it opaque.
     */
    private Paint paint = Tools.createPaint(Paint.Style.FILL,
            16.0F);
    /**
     * Built on the first draw after the content changes; the show methods reset it to null so that
     * new text is laid out again.
     */
    private TextLayout textLayout;
    /**
     * Caller's key that, together with the mode, lets a show method find a dialog to reuse.
     */
    public int id;
    /**
     * Group key handed to TextLayout for this dialog's text and cleared again in close.
     */
    private int messageId;
    /**
     * When negative, its negation is the id of a task in TaskData.manager to mark done once the
     * mode-2 wait ends.
     */
    private int slot;
    /**
     * Static textures shared by every dialog and loaded on demand in buildButtons.
     */
    private static Texture2D timedBgImage;
    private static Texture2D panelImage;
    private static Texture2D okImage;
    private static Texture2D okPressImage;
    private static Texture2D cancelImage;
    private static Texture2D cancelPressImage;
    private static Texture2D optionImage;
    private static Texture2D optionPressImage;
    /**
     * Source of messageId; the constructor wraps it back to 0 at 1000.
     */
    private static int idCounter = 0;

    public DialogUtil(Context context) {
        super(context);
        this.paint.setFakeBoldText(true);
        this.paint.setAlpha(255);
        // -1 as an Android ARGB colour int is opaque white.
        this.paint.setColor(-1);
        // Keeps messageId within 19000 to 19999: the first dialog gets 19000, the 1000th gets
        // 19999, and the 1001st wraps back to 19000.
        if (idCounter >= 1000) {
            idCounter = 0;
        }
        this.messageId = (19000 + idCounter);
        idCounter += 1;
    }

    /**
     * Plain mode-0 message with id 0, so it never reuses a dialog; it keeps the paint size and
     * uses align 2.
     */
    public static void showMessage(String title, String msg,
            ResultCallback callback) {
        showOrUpdate(title, msg, callback, 0, 0, 2);
    }

    /** The timed forms under the name showMessage (call sites name both): showSized and showTimed. */
    public static void showMessage(String title, String msg,
            ResultCallback callback, int slideStep) {
        showSized(title, msg, callback, slideStep);
    }

    public static void showMessage(String title, String msg,
            ResultCallback callback, int slideStep, long delayMs,
            int fadeStep, int textSize) {
        showTimed(title, msg, callback, slideStep, delayMs, fadeStep, textSize);
    }

    /**
     * Passes 0 for delay, fade and text size, so each of those keeps its field default.
     */
    public static void showSized(String title, String msg,
            ResultCallback callback, int slideStep) {
        showTimed(title, msg, callback, slideStep, 0L, 0, 0);
    }

    /**
     * A null msg shows nothing. With id > 0, an existing mode-0 dialog with that id is reused: it
     * is brought to the front, and its fields are replaced in place. A textSize of 0 or less keeps the
     * current paint size.
     */
    public static void showOrUpdate(String title, String msg,
            ResultCallback callback, int id, int textSize,
            int align) {
        if (msg == null) {
            return;
        }
        DialogUtil dialog = App.getInstance().getGameView()
                .getMessageAt(0, id);
        // Reuse happens only for a positive id; id 0 always creates a new dialog, so plain
        // messages stack.
        if ((dialog != null) && (id > 0)) {
            // The reorder is queued on the game view rather than done here, while the fields below
            // are replaced at once.
            App.getInstance()
                    .getGameView()
                    .queueRunnable(
                            new RemoveDialogRunnable(dialog));
            dialog.mode = 0;
            dialog.title = title;
            dialog.message = msg;
            dialog.align = (byte) align;
            // Clearing the layout makes the next draw lay out the new message.
            dialog.textLayout = null;
            dialog.okCallback = callback;
            dialog.id = id;
            if (textSize > 0) {
                dialog.paint.setTextSize(textSize);
            }
        } else {
            dialog = new DialogUtil(App.getInstance()
                    .getAppContext());
            dialog.mode = 0;
            dialog.title = title;
            dialog.message = msg;
            dialog.align = (byte) align;
            dialog.textLayout = null;
            dialog.okCallback = callback;
            dialog.id = id;
            if (textSize > 0) {
                dialog.paint.setTextSize(textSize);
            }
            App.getInstance().getGameView().addMessageViewV(dialog);
        }
    }

    public static void showTimed(String title, String msg,
            ResultCallback callback, int slideStep, long delayMs,
            int fadeStep, int textSize) {
        showTimedFull(title, msg, callback, slideStep, delayMs,
                fadeStep, textSize, 0);
    }

    public static void showTimedFull(String title, String msg,
            ResultCallback callback, int slideStep, long delayMs,
            int fadeStep, int textSize, int slide) {
        // Timed messages are dropped when MainActivity is not on top, as well as when msg is null.
        if (!App.getInstance().isActivityOnTop(MainActivity.class.getSimpleName())
                || msg == null) {
            return;
        }
        DialogUtil dialog = new DialogUtil(App.getInstance()
                .getAppContext());
        dialog.mode = 2;
        dialog.title = title;
        dialog.message = msg;
        dialog.textLayout = null;
        dialog.okCallback = callback;
        dialog.slideStep = slideStep;
        dialog.slideStep = 0;
        dialog.slideOffset = 0;
        // A delay or fade step of 0 or less keeps the defaults of 1000 ms and 15 per frame.
        if (delayMs > 0L) {
            dialog.delayMs = delayMs;
        }
        dialog.startTime = 0L;
        if (fadeStep > 0) {
            dialog.fadeStep = fadeStep;
        }
        // The last argument has two uses: a positive value becomes the slide distance, while 0 or
        // a negative value goes into slot, e.g. -7 later marks the task with id 7 as done.
        if (slide > 0) {
            dialog.slideMax = slide;
        } else {
            dialog.slot = slide;
        }
        // Starts fully opaque; draw lowers alpha only after the wait has passed.
        dialog.alpha = 255;
        dialog.paint.setAlpha(255);
        if (textSize > 0) {
            dialog.paint.setTextSize(textSize);
        }
        App.getInstance().getGameView().addMessageViewV(dialog);
        GLViewGroup viewGroup = App.getInstance().getGameView()
                .getMessageViewGroup();
        // Too many queued messages: close the oldest ones.
        if ((viewGroup != null)
                && (viewGroup.getChildCount() > 10)) {
            // With 11 or more children in the group, close is called on the widgets at indices 0
            // to 9.
            for (int i = 0; i < 10; i++) {
                Widget widget = viewGroup.getChild(i);
                if (widget != null)
                    widget.close();
            }
        }
    }

    public static void showConfirm(String title, String msg,
            ResultCallback okCallback, ResultCallback cancelCallback) {
        showOptions(title, msg, null, okCallback,
                cancelCallback, null, 0, 0);
    }

    /** The other forms under the name showConfirm: one callback is a plain message (OK only). */
    public static void showConfirm(String title, String msg,
            ResultCallback okCallback) {
        showMessage(title, msg, okCallback);
    }

    public static void showConfirm(String title, String msg,
            ResultCallback okCallback, ResultCallback cancelCallback,
            int id) {
        showConfirmSized(title, msg, okCallback, cancelCallback, id);
    }

    public static void showConfirm(String title, String msg,
            String messageHint, ResultCallback okCallback,
            ResultCallback cancelCallback, ResultCallback optionCallback, int id,
            int textSize) {
        showOptions(title, msg, messageHint, okCallback, cancelCallback,
                optionCallback, id, textSize);
    }

    public static void showConfirmSized(String title, String msg,
            ResultCallback okCallback, ResultCallback cancelCallback,
            int id) {
        showOptions(title, msg, null, okCallback,
                cancelCallback, null, id, 0);
    }

    public static void showOptions(String title, String msg,
            String messageHint, ResultCallback okCallback,
            ResultCallback cancelCallback, ResultCallback optionCallback, int id,
            int textSize) {
        if (msg == null) {
            return;
        }
        DialogUtil dialog = App.getInstance().getGameView()
                .getMessageAt(1, id);
        // Unlike showOrUpdate, any dialog found is reused, including when id is 0.
        if (dialog != null) {
            App.getInstance()
                    .getGameView()
                    .queueRunnable(
                            new RemoveOptionDialogRunnable(dialog));
            dialog.mode = 1;
            dialog.title = title;
            dialog.message = msg;
            dialog.textLayout = null;
            // The option button is built only when this text is non-empty and an option callback
            // is set.
            dialog.optionText = messageHint;
            dialog.okCallback = okCallback;
            dialog.cancelCallback = cancelCallback;
            dialog.optionCallback = optionCallback;
            dialog.id = id;
            if (textSize > 0) {
                dialog.paint.setTextSize(textSize);
            }
        } else {
            dialog = new DialogUtil(App.getInstance()
                    .getAppContext());
            dialog.mode = 1;
            dialog.title = title;
            dialog.message = msg;
            dialog.textLayout = null;
            dialog.optionText = messageHint;
            dialog.okCallback = okCallback;
            dialog.cancelCallback = cancelCallback;
            dialog.optionCallback = optionCallback;
            dialog.id = id;
            if (textSize > 0) {
                dialog.paint.setTextSize(textSize);
            }
            App.getInstance().getGameView().addMessageViewV(dialog);
        }
    }

    /**
     * Timed mode-2 message with every timing at its default: 1000 ms wait and a fade of 15 per
     * frame.
     */
    public static void showSimple(String title,
            String msg, ResultCallback callback) {
        showTimed(title, msg, callback, 0, 0L, 0, 0);
    }

    private int getMessageId() {
        return this.messageId;
    }

    private void buildButtons() {
        // Loads the shared textures on first use and creates the buttons
        // needed by the current mode.
        if ((this.mode == 0) || (this.mode == 1)) {
            // panelImage also acts as the load flag for the two OK textures, so a failed panel
            // load retries all three on the next draw.
            if (panelImage == null) {
                panelImage = ResourcePool.getTexture("/ui/menu_bg73.png", -19);
                okImage = ResourcePool.getTexture("/btn/menu_btn01.png", -19);
                okPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png",
                        -19);
            }
            // Size comes from the panel texture and the dialog is centred in the view; e.g. a
            // 400x300 panel in an 800x480 view sits at (200, 90).
            if (panelImage != null) {
                setSize(panelImage.getWidth(), panelImage.getHeight());
                setPosition((GlDrawer.getViewWidth() - getWidth2()) >> 1,
                        (GlDrawer.getViewHeight() - getHeight2()) >> 1);
            }
            // Each button is built once per dialog, and its listener reads the callbacks from the
            // dialog at click time, so a reused dialog calls its new callbacks.
            if (this.okButton == null) {
                this.okButton = new Button2(getContext());
                this.okButton.setNormalBackground(okImage);
                this.okButton.setFocusBackground(okPressImage);
                this.okButton.setText("确定");
                this.okButton.setClickListener(new DialogOkListener(this));
            }
            // Only mode 1 gets a cancel button.
            if (this.mode == 1) {
                if (cancelImage == null) {
                    cancelImage = ResourcePool.getTexture(
                            "/btn/menu_btn04r.png", -19);
                    cancelPressImage = ResourcePool
                            .getTexture("/btn/menu_btn04rpress.png",
                                    -19);
                }
                if (this.cancelButton == null) {
                    this.cancelButton = new Button2(getContext());
                    this.cancelButton
                            .setNormalBackground(cancelImage);
                    this.cancelButton
                            .setFocusBackground(cancelPressImage);
                    this.cancelButton.setText("取消");
                    this.cancelButton.setClickListener(new DialogCancelListener(
                            this));
                }
            }
            // The option button needs both a callback and non-empty text.
            if ((this.optionCallback != null)
                    && (!CommonUtils.isNullOrEmpty(this.optionText))) {
                if (optionImage == null) {
                    optionImage = ResourcePool.getTexture("/ui/menu_opt01.png",
                            -19);
                    optionPressImage = ResourcePool.getTexture(
                            "/ui/menu_opt02.png", -19);
                }
                if (this.optionButton == null) {
                    this.optionButton = new TextButton(getContext());
                    this.optionButton.setIcon(optionImage);
                    this.optionButton.setBackground(optionPressImage);
                    this.optionButton.setText(this.optionText);
                    this.optionButton.setClickListener(new DialogOptionListener(
                            this));
                }
            }
        } else if (this.mode == 2) {
            // Mode 2 fetches its background on each call and sets no widget size; draw centres it
            // from the texture's own size.
            timedBgImage = ResourcePool.getTexture("/ui/menu_bg69.png", -19);
        }
    }

    @Override
    public void draw(GL10 gl) {
        // A hidden dialog neither draws nor advances its slide or fade, so the timing runs only
        // while it is shown.
        if (!isShown()) {
            return;
        }
        // Runs on every frame, so the textures and buttons exist before the layout below uses
        // them.
        buildButtons();
        if ((this.mode == 0) || (this.mode == 1)) {
            int x = getX();
            int y = getY();
            int width = getWidth2();
            int height = getHeight2();
            panelImage.draw(gl, x, y, 20);
            // Title is centred horizontally, 16 pixels below the panel top.
            GlDrawer.getInstance(gl).drawText4(gl, this.title,
                    x + width / 2, y + 16, -256, -16777216, 1, 3, this.paint);
            // Text area is inset 15 pixels at each side, starts 40 below the top and leaves 90 at
            // the bottom: a 400x300 panel gives 370x170 at (x+15, y+40).
            int textX = x + 15;
            int textWidth = width - 30;
            int textTop = y + 30 + 10;
            int textHeight = height - 30 - 80 - 20;
            if (this.textLayout == null) {
                this.textLayout = new TextLayout(getContext(), this.paint,
                        getMessageId());
                this.textLayout.setSize(textWidth, textHeight);
                this.textLayout.addText(this.message, "|", -1);
            }
            if (this.textLayout != null) {
                // Centres the text block in its area; with an option button, the block, a 10-pixel
                // gap and the button are centred together, e.g. area 170, text 60, button 40 gives
                // textY = textTop + (170-60-50)/2 = textTop + 30.
                int usedHeight = this.textLayout.getTotalHeight();
                int textY;
                if (this.optionButton != null)
                    textY = textTop + (textHeight - usedHeight - (10 + this.optionButton.getHeight2())) / 2;
                else
                    textY = textTop + (textHeight - usedHeight) / 2;

                this.textLayout.setPosition2(textX, textY);
                this.textLayout.drawLayout(gl, 0, this.align, 255);
                if (this.optionButton != null) {
                    // Option button is centred horizontally, 10 pixels below the text.
                    this.optionButton.setPosition(x + width / 2
                            - this.optionButton.getWidth2() / 2, textY + usedHeight + 10);
                    this.optionButton.draw(gl);
                }
            }
            // Bottom row 62 pixels above the panel's lower edge, used by the centred mode-0 OK
            // button and by the cancel button.
            int buttonY = y + height - 62;
            if (this.okButton != null) {
                // In mode 1, OK sits 40 pixels from the left edge and is centred vertically on y +
                // height - 36, which lines up with buttonY for a 52-pixel-high button.
                if (this.mode == 0)
                    this.okButton.setPosition(x + width / 2
                            - this.okButton.getWidth2() / 2, buttonY);
                else if (this.mode == 1)
                    this.okButton.setPosition(x + 40, y + height - 36
                            - this.okButton.getHeight2() / 2);

                this.okButton.draw(gl);
            }
            if (this.cancelButton != null) {
                // Cancel is right-aligned 40 pixels from the panel's right edge.
                this.cancelButton.setPosition(x + width - 40
                        - this.cancelButton.getWidth2(), buttonY);
                this.cancelButton.draw(gl);
            }
        } else if ((this.mode == 2) && (timedBgImage != null)) {
            // Mode 2 centres the background texture in the view.
            int x = (GlDrawer.getViewWidth() - timedBgImage.getWidth()) / 2;
            int y = (GlDrawer.getViewHeight() - timedBgImage.getHeight())
                    / 2;
            int slideDone = 0;
            // Sliding starts 50 pixels below centre and moves up slideStep per frame until
            // slideOffset reaches slideMax; with the default 150 it ends 100 pixels above centre.
            if (this.slideStep > 0) {
                y = (GlDrawer.getViewHeight() - timedBgImage.getHeight())
                        / 2 + 50;
                y -= this.slideOffset;
                this.slideOffset += this.slideStep;
                // Reaching the limit clamps the offset and lets the wait begin on this frame.
                if (this.slideOffset >= this.slideMax) {
                    this.slideOffset = this.slideMax;
                    slideDone = 1;
                }
            } else
                slideDone = 1;

            if (slideDone != 0) {
                // The wait starts on the first frame after the slide ends, not when the dialog was
                // created.
                if (this.startTime == 0L)
                    this.startTime = System.currentTimeMillis();

                if (System.currentTimeMillis() - this.startTime >= this.delayMs) {
                    // A negative slot names the entry to mark as done once the delay has passed.
                    if (this.slot < 0) {
                        // Looks for the task whose id equals -slot, marks it done and zeroes slot
                        // so that it is marked only once; a null task array or no match leaves
                        // slot as it is, and the scan repeats on later frames.
                        for (int index = 0; (TaskData.manager.tasks != null)
                                && (index < TaskData.manager.tasks.length); index++) {
                            if ((TaskData.manager.tasks[index] == null)
                                    || (TaskData.manager.tasks[index].id != -this.slot))
                                continue;
                            this.slot = 0;
                            TaskData.manager.tasks[index].done = true;
                            break;
                        }
                    }
                    // Alpha falls by fadeStep each frame; at 0 the OK callback runs, then close
                    // removes the dialog.
                    this.alpha -= this.fadeStep;
                    if (this.alpha <= 0) {
                        this.alpha = 0;
                        if (this.okCallback != null)
                            this.okCallback.onResult(0, null);

                        close();
                    }
                }
            }
            int drawY = y;
            // Background is drawn whole at the current alpha, and the text below uses the same
            // alpha, so both fade together.
            timedBgImage.drawPart(gl, 0, 0,
                    timedBgImage.getWidth(), timedBgImage.getHeight(), 0, x,
                    drawY, 20, this.alpha, 1.0D, 1.0D);
            int bgWidth = timedBgImage.getWidth();
            int bgHeight = timedBgImage.getHeight();
            // The layout spans the whole background and uses colour -256, opaque yellow as an ARGB
            // int.
            if (this.textLayout == null) {
                this.textLayout = new TextLayout(getContext(), this.paint,
                        getMessageId());
                this.textLayout.setSize(bgWidth, bgHeight);
                this.textLayout.addText(this.message, "|", -256);
            }
            if (this.textLayout != null) {
                // Text block is centred vertically on the background, which moves with the slide.
                int textY = drawY + (bgHeight - this.textLayout.getTotalHeight()) / 2;
                this.textLayout.setPosition2(x, textY);
                this.textLayout.drawLayout(gl, 0, 2,
                        this.alpha);
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean ret = false;
        if (!isShown()) {
            return ret;
        }
        // The event is offered to OK, then cancel, then option, stopping at the first button that
        // consumes it; mode 2 has no buttons and returns false.
        if ((this.okButton != null)
                && (this.okButton.onTouchEvent2(event))) {
            ret = true;
        } else if ((this.cancelButton != null)
                && (this.cancelButton.onTouchEvent2(event))) {
            ret = true;
        } else if ((this.optionButton != null)
                && (this.optionButton.onTouchEvent2(event))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing; the static textures remain shared by all dialogs.
     */
    @Override
    public void recycle() {
    }

    /**
     * Releases the text textures of this dialog (group messageId) and removes it, then clears the
     * pressed state of the buttons in the message group. Every child of that group must be a DialogUtil, or the cast throws.
     */
    @Override
    public void close() {
        App.getInstance().getGameView().clearGroup(
                getMessageId());
        // Removed before the loop, so the loop visits only the dialogs that remain.
        App.getInstance().getGameView().removeMessageView(this);
        GLViewGroup viewGroup = App.getInstance().getGameView()
                .getMessageViewGroup();
        if (viewGroup == null) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int j = 0; j < count; j++) {
            Widget widget = viewGroup.getChild(j);
            if (widget == null) {
                continue;
            }
            // Only the OK and cancel buttons are reset; option buttons keep their state.
            if (((DialogUtil) widget).okButton != null) {
                ((DialogUtil) widget).okButton.setPressed(false);
            }
            if (((DialogUtil) widget).cancelButton != null)
                ((DialogUtil) widget).cancelButton.setPressed(false);
        }
    }
}
