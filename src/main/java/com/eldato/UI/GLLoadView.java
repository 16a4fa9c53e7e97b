/*
 * Draws a full-screen OpenGL overlay that stacks loading-bar, connecting-circle, download/unzip
 * and dialog layers above the game, and shows or hides itself as those layers come and go. Callers
 * add or remove layer codes in drawTypes through synchronized show and hide methods. The first
 * layer added posts a request to show the view, and a removal that leaves drawTypes null posts a
 * request to hide it. Each draw method takes a GL10, builds the textures it needs on first use,
 * and reads the percent, progress and hint fields that the public setters write. Touches and keys
 * go to the dialog buttons, and setWait wakes a thread waiting on waitLock.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class GLLoadView extends GLSurfaceView {
    /**
     * Set by showNothing, which requests showing the view without adding any layer code.
     */
    boolean nothingShown;
    private String reloginMessage;
    /**
     * Becomes true each time showAlertReLogin runs.
     */
    public boolean reloginShown;
    private String exitMessage;
    private Button2 exitDialog;
    private Button2 reloginDialog;
    private String tipText;
    /**
     * Minimum time in milliseconds before drawTip swaps in a new random tip; the constructors set
     * it to 8000.
     */
    private long tipIntervalMs;
    /**
     * Zero means no tip has been picked yet, so the first drawTip picks one at once instead of
     * waiting a full interval.
     */
    private long lastTipTime;
    private String[] tips;
    /**
     * Text set by setInfo and drawn under the download bar; null or empty means no hint.
     */
    private String netHint;
    /**
     * Length of the countdown shown before netHint, in the same unit as GameData.getServerTime;
     * zero means the hint is shown with no countdown.
     */
    private long netTimeoutMs;
    private long netStartTime;
    private byte downloadDrawType; // 0 and 2 show the downloaded size, others the unzip percent; 2 also shows a downloading note
    byte resLoadStage; // 0=not started, 1=stage1 done, 2=stage2 done
    private String loadNote;
    /**
     * Frames drawLoading counts down from 15 before it calls loadCallback once.
     */
    private byte callbackDelay;
    /**
     * Frames the bar stays on screen after it reaches 100 percent, before its layer is removed.
     */
    private byte hideDelay;
    /**
     * Percent asked for through setLoadingPercent; loadingPercent climbs toward it a few points
     * per frame.
     */
    private byte loadingTargetPercent;
    private byte loadingPercent;
    /**
     * Current and total amounts for the download or unzip bar; drawDownloadProgress clamps
     * progress to maxProgress.
     */
    private long progress;
    private long maxProgress;
    private LoadingTextAnimator loadCircleView;
    /**
     * Rotation of the spinner in degrees, advanced 10 per frame.
     */
    private int circleAngle;
    private Button2 confirmDialog;
    private Button2 cancelDialog;
    // layers shown: 0 load bar, 1 circle, 2 download, 3 ask exit, 4 relogin alert, 5 exit alert
    byte[] drawTypes;
    private Texture2D dialogBg;
    private Texture2D btnNormal;
    private Texture2D btnPress;
    private Texture2D btnCancelNormal;
    private Texture2D btnCancelPress;
    private ResultCallback loadCallback;
    private Texture2D loadBg1;
    private Texture2D loadBg2;
    private Texture2D loadBg3;
    private Texture2D loadBg4;
    private Texture2D loadBarImg;
    private Texture2D currentBg;
    private Texture2D loadingCircleImg;
    /**
     * Starts true in both constructors; only setWait changes it.
     */
    boolean waitFlag;
    /**
     * Static, so all instances share one lock, and each constructor replaces it with a new object.
     */
    static Object waitLock;
    /**
     * Makes drawLoading log its first frame only once.
     */
    private boolean loggedPaint;
    private String askExitText;
    static final String tag = GLLoadView.class.getSimpleName() + " ";
    private Paint paint;
    Context context;
    private Handler mainHandler;
    private static GLLoadViewRenderer renderer;
    private RenderLoopRunnable loadThread;
    /**
     * Set to true before the loop thread is started.
     */
    boolean loopRunning;
    boolean pendingFlag;
    
    
    /**
     * Runs the same steps as the attribute constructor. The renderer is installed first, then the
     * paint is built from GameData.fontSize. waitLock is created before the loop thread starts,
     * and the handler is bound to the main looper so that visibility changes always run on the UI
     * thread.
     */
    public GLLoadView(Context context) {
        super(context);
        this.loadNote = "";
        this.callbackDelay = 15;
        this.hideDelay = 15;
        this.waitFlag = true;
        this.tipIntervalMs = 8000L;
        this.context = context;
        // Must run here because GLSurfaceView needs its EGL config chooser set before setRenderer,
        // and setRenderer called only once.
        this.initView();
        this.paint = Tools.createPaint(Paint.Style.FILL, GameData.fontSize);
        this.paint.setFakeBoldText(true);
        waitLock = new Object();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.startLoadThread();
    }
    
   
    /**
     * Used when the view is inflated from a layout; it does the same setup as the one-argument
     * constructor.
     */
    public GLLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadNote = "";
        this.callbackDelay = 15;
        this.hideDelay = 15;
        this.waitFlag = true;
        this.tipIntervalMs = 8000L;
        this.context = context;
        this.initView();
        this.paint = Tools.createPaint(Paint.Style.FILL, GameData.fontSize);
        this.paint.setFakeBoldText(true);
        waitLock = new Object();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.startLoadThread();
    }
    
    /**
     * Draws one frame of the loading-bar layer: the background, the bar filled to loadingPercent
     * of its width, the note and a tip. It then counts down the hide and callback delays.
     */
    void drawLoading(GL10 gl) {
        // Each call advances the staged texture load by at most one stage, so only the first
        // background and the bar exist after the first frame.
        this.loadResources(gl);
        if (this.currentBg == null) {
            // Fallback for when showLoadBar ran before all four backgrounds existed, since
            // pickRandomBg leaves currentBg unchanged in that case.
            this.currentBg = this.loadBg1;
        }
        
        if (!this.loggedPaint) {
            DebugLog.logCall(GLLoadView.tag, "paintLoading", "开始画加载" + "img_loadBar=" + this.currentBg + ",img_loadBar=" + this.loadBarImg);
            this.loggedPaint = true;
        }
        
        if (this.currentBg != null && this.loadBarImg != null) {
            this.currentBg.draw(gl, 0, 0, 20);
            // Climbs 5 points per frame and never passes the target. For example, with percent 40
            // and target 60 the frames show 45, 50, 55, 60. A target of exactly 100 is taken at
            // once.
            this.loadingPercent += 5;
            if (this.loadingPercent > this.loadingTargetPercent || this.loadingTargetPercent == 100) {
                this.loadingPercent = this.loadingTargetPercent;
            }
            
            // The multiply comes before the divide so small percents keep their width. For
            // example, a 400-pixel bar at 45 percent fills 400*45/100 = 180 pixels.
            int mum = this.loadBarImg.getWidth() * this.loadingPercent / 100;
            this.loadBarImg.drawPart(gl, 0, 0, mum, this.loadBarImg.getHeight(), 0, 247, 362, 20, 255, 1.0, 1.0);
            GlDrawer.getInstance(gl).drawText4(gl, this.loadNote, GlDrawer.getViewWidth() / 2, this.loadBarImg.getHeight() + 362 + 10, -1, -16777216, 17, this.paint);
            this.drawTip(gl, GlDrawer.getViewWidth() / 2, 347 - Tools.getFontHeight(this.paint));
            // Once full, the bar stays visible for hideDelay more frames (15 after showLoadBar).
            // Then its layer is removed and both percents are reset to zero.
            if (this.loadingPercent >= 100) {
                --this.hideDelay;
                if (this.hideDelay <= 0) {
                    this.hideLoadBar();
                    this.loadingPercent = 0;
                    this.loadingTargetPercent = 0;
                }
            }
            
            // This runs on every frame regardless of percent, so the callback fires once with
            // result 0 and an empty string on the 15th frame after showLoadBar. The counter then
            // stays at zero until showLoadBar resets it.
            if (this.callbackDelay > 0) {
                --this.callbackDelay;
                if (this.callbackDelay <= 0 && this.loadCallback != null) {
                    this.loadCallback.onResult(0, "");
                }
            }
        }
        
    }
    
    
    /**
     * Picks a random tip when none has been chosen yet or when tipIntervalMs has passed since the
     * last pick, and draws the current tip centred on cx at y. Nothing is picked while tips is
     * null, which holds until resource stage 1 has loaded.
     */
    private void drawTip(GL10 gl, int cx, int y) {
        if (this.tips != null && (this.lastTipTime == 0L || System.currentTimeMillis() - this.lastTipTime >= this.tipIntervalMs)) {
            int index = CommonUtils.randomInt(0, this.tips.length - 1);
            this.tipText = this.tips[index];
            this.lastTipTime = System.currentTimeMillis();
        }
        
        if (!CommonUtils.isNullOrEmpty(this.tipText)) {
            GlDrawer.getInstance(gl).drawText4(gl, this.tipText, cx, y, -1, -16777216, 17, this.paint);
        }
        // Builds whose channel id ends in "999" also get two fixed lines, at y 150 and one font
        // height below it.
        if (App.channelId.endsWith("999")) {
            GlDrawer.getInstance(gl).drawText4(gl, "\u62b5\u5236\u4e0d\u826f\u6e38\u620f    \u62d2\u7edd\u76d7\u7248\u6e38\u620f    \u6ce8\u610f\u81ea\u6211\u4fdd\u62a4    \u8c28\u9632\u4e0a\u5f53\u53d7\u9a97", cx, 150, -1, -16777216, 17, this.paint);
            GlDrawer.getInstance(gl).drawText4(gl, "\u9002\u5ea6\u6e38\u620f\u76ca\u8111    \u6c89\u8ff7\u6e38\u620f\u4f24\u8eab    \u5408\u7406\u5b89\u6392\u65f6\u95f4    \u4eab\u53d7\u5065\u5eb7\u751f\u6d3b", cx, 150 + Tools.getFontHeight(this.paint), -1, -16777216, 17, this.paint);
        }
        
    }
    
    /**
     * Draws a spinner in the middle of the screen and, when loadCircleView exists, its animated
     * text beside it. The spinner texture is loaded and bound on the first call.
     */
    void drawLoadCircle(GL10 gl) {
        if (this.loadingCircleImg == null) {
            Bitmap bitmap = Tools.loadBitmap("/ui/loading.png");
            this.loadingCircleImg = new Texture2D(bitmap);
            this.loadingCircleImg.bind(gl);
        }
        
        this.circleAngle += 10;
        // Angles run 350, 360, then 370 is reset to 0, so the spinner keeps turning in 10-degree
        // steps.
        if (this.circleAngle > 360) {
            this.circleAngle = 0;
        }
        
        this.loadingCircleImg.drawScaledRotated(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3, 255, 1.0, 1.0, this.circleAngle);
        if (this.loadCircleView != null) {
            // The text size is changed for this text only and set back to GameData.fontSize
            // afterward, because the same paint is shared by every draw method.
            this.paint.setTextSize(16.0F);
            // The x offset is measured from a fixed reference string rather than from the animated
            // text, so the start of the text does not move as the animated text changes.
            GlDrawer.getInstance(gl).drawText4(gl, this.loadCircleView.getAnimatedText(), GlDrawer.getViewWidth() / 2 - Tools.measureText(this.paint, "\u8054\u7f51\u4e2d...") / 2, GlDrawer.getViewHeight() / 2 - Tools.getFontHeight(this.paint) / 2, -856448, -16777216, 20, this.paint);
            this.paint.setTextSize(GameData.fontSize);
        }
        
    }
    
    /**
     * Loads textures over two calls. The first call loads the first background and the bar, and
     * the second loads the other three backgrounds and the tip lines found between "tip:" and
     * "end" in the tip file. Once resLoadStage is 2, further calls do nothing.
     */
    void loadResources(GL10 gl) {
        if (this.resLoadStage == 0) {
            if (this.loadBarImg == null) {
                DebugLog.logCall(GLLoadView.tag, "loadRes", "加载加载的图片");
                Bitmap bitmap = Tools.loadBitmap("/ui/loadingbg01.jpg");
                this.loadBg1 = new Texture2D(bitmap);
                this.loadBg1.bind(gl);
                bitmap = Tools.loadBitmap("/ui/loadingfill.jpg");
                this.loadBarImg = new Texture2D(bitmap);
                this.loadBarImg.bind(gl);
                this.currentBg = this.loadBg1;
            }
            
            this.resLoadStage = 1;
        } else if (this.resLoadStage == 1) {
            if (this.loadBg2 == null) {
                Bitmap bitmap = Tools.loadBitmap("/ui/loadingbg02.jpg");
                this.loadBg2 = new Texture2D(bitmap);
                this.loadBg2.bind(gl);
                bitmap = Tools.loadBitmap("/ui/loadingbg03.jpg");
                this.loadBg3 = new Texture2D(bitmap);
                this.loadBg3.bind(gl);
                bitmap = Tools.loadBitmap("/ui/loadingbg04.jpg");
                this.loadBg4 = new Texture2D(bitmap);
                this.loadBg4.bind(gl);
                String tipsContent = Tools.readTextResource("/data/tip.txt");
                this.tips = Tools.splitLinesBetween(tipsContent, "tip:", "end");
            }
            
            this.resLoadStage = 2;
        }
        
    }
    
    /**
     * Draws the centred confirm/cancel dialog for the ask-exit layer. The background and
     * confirm-button textures are shared with the other two dialogs, and both buttons are built
     * once and then reused.
     */
    void drawExitDialog(GL10 gl) {
        if (this.dialogBg == null) {
            Bitmap bitmap = Tools.loadBitmap("/ui/menu_bg73.png");
            this.dialogBg = new Texture2D(bitmap);
        }
        
        if (this.btnNormal == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn01.png");
            this.btnNormal = new Texture2D(bitmap);
        }
        
        if (this.btnPress == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn01press.png");
            this.btnPress = new Texture2D(bitmap);
        }
        
        if (this.btnCancelNormal == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn04r.png");
            this.btnCancelNormal = new Texture2D(bitmap);
        }
        
        if (this.btnCancelPress == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn04rpress.png");
            this.btnCancelPress = new Texture2D(bitmap);
        }
        
        // Both buttons are created together, so checking confirmDialog alone is enough to know
        // whether cancelDialog exists.
        if (this.confirmDialog == null) {
            this.confirmDialog = new Button2(this.context);
            this.confirmDialog.setNormalBackground(this.btnNormal);
            this.confirmDialog.setFocusBackground(this.btnPress);
            this.confirmDialog.setText("\u786e\u5b9a");
            this.confirmDialog.setClickListener(new ExitHandler(this));
            this.cancelDialog = new Button2(this.context);
            this.cancelDialog.setNormalBackground(this.btnCancelNormal);
            this.cancelDialog.setFocusBackground(this.btnCancelPress);
            this.cancelDialog.setText("\u53d6\u6d88");
            this.cancelDialog.setClickListener(new ResetHandler2(this));
        }
        
        if (this.dialogBg != null && this.confirmDialog != null && this.cancelDialog != null) {
            this.paint.setTextSize(16.0F);
            int dx = (GlDrawer.getViewWidth() - this.dialogBg.getWidth()) / 2;
            int dy = (GlDrawer.getViewHeight() - this.dialogBg.getHeight()) / 2;
            this.dialogBg.draw(gl, dx, dy, 20);
            GlDrawer.getInstance(gl).drawText4(gl, "\u9000\u51fa\u6e38\u620f", GlDrawer.getViewWidth() / 2, dy + 8, -256, -16777216, 1, 17, this.paint);
            this.paint.setColor(-1);
            int textTop = dy + 33;
            int maxWidth = this.dialogBg.getWidth() - 100;
            // Wraps the message to the dialog width minus 100 pixels, then centres the lines
            // vertically in a 145-pixel band starting 33 below the top. For example, 3 lines at
            // font height 20 give an offset of (145-60)/2 = 42, so the first line sits at dy+75.
            String[] lines = Tools.wrapText(this.paint, this.askExitText, maxWidth);
            if (lines != null) {
                int offsetY = (145 - lines.length * Tools.getFontHeight(this.paint)) / 2;
                int y = textTop + offsetY;
                
                for (int i = 0; i < lines.length; ++i) {
                    GlDrawer.getInstance(gl).drawText5(gl, lines[i], GlDrawer.getViewWidth() / 2, y + Tools.getFontHeight(this.paint) * i, 17, this.paint);
                }
            }
            
            // Both buttons sit 15 pixels above the dialog's bottom edge, each 30 pixels in from
            // its own side.
            int btnY = dy + this.dialogBg.getHeight() - this.confirmDialog.getHeight2() - 15;
            this.confirmDialog.setPosition(dx + 30, btnY);
            this.confirmDialog.draw(gl);
            this.cancelDialog.setPosition(dx + this.dialogBg.getWidth() - this.cancelDialog.getWidth2() - 30, btnY);
            this.cancelDialog.draw(gl);
            this.paint.setTextSize(GameData.fontSize);
        }
        
    }
    
    private void logStatus(String pos) {
    }
    
    /**
     * Draws the download or unzip layer. Types 0 and 2 show a bar and text by byte size, and other
     * types show a bar and a percent. A network hint and either a tip or a fixed note are drawn
     * below.
     */
    void drawDownloadProgress(GL10 gl) {
        this.loadResources(gl);
        if (this.currentBg != null && this.loadBarImg != null) {
            this.currentBg.draw(gl, 0, 0, 20);
            if (this.progress > this.maxProgress) {
                this.progress = this.maxProgress;
            }
            
            // Unzip mode draws nothing for the bar until maxProgress is nonzero, which avoids
            // dividing by zero. The shown percent is at least 1, so for example progress 3 of 1000
            // computes 0 and displays 1.
            if (this.downloadDrawType != 0 && this.downloadDrawType != 2) {
                if (this.maxProgress != 0L) {
                    int mum = (int)((long)this.loadBarImg.getWidth() * this.progress / this.maxProgress);
                    this.loadBarImg.drawPart(gl, 0, 0, mum, this.loadBarImg.getHeight(), 0, 247, 362, 20, 255, 1.0, 1.0);
                    int percent = (int)(this.progress * 100L / this.maxProgress);
                    if (percent <= 0) {
                        percent = 1;
                    }
                    
                    GlDrawer.getInstance(gl).drawText4(gl, "解压   " + percent + "%", GlDrawer.getViewWidth() / 2, this.loadBarImg.getHeight() + 362 + 10, -1, -16777216, 17, this.paint);
                    GlDrawer.getInstance(gl).drawText4(gl, "亲，游戏正在努力解压中，请耐心等候！", GlDrawer.getViewWidth() / 2, this.loadBarImg.getHeight() + 362 + 10 + Tools.getFontHeight(this.paint) + 5, -1, -16777216, 17, this.paint);
                }
            } else if (this.maxProgress >> 10 != 0L) {
                int mum = (int)((long)this.loadBarImg.getWidth() * (this.progress >> 10) / (this.maxProgress >> 10));
                this.loadBarImg.drawPart(gl, 0, 0, mum, this.loadBarImg.getHeight(), 0, 247, 362, 20, 255, 1.0, 1.0);
                GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatFileSize(this.progress) + " / " + CommonUtils.formatFileSize(this.maxProgress), GlDrawer.getViewWidth() / 2, this.loadBarImg.getHeight() + 362 + 10, -1, -16777216, 17, this.paint);
            }
            
            if (!CommonUtils.isNullOrEmpty(this.netHint)) {
                String hint = "";
                // While the timeout window is open, the hint is prefixed with the whole seconds
                // left. For example, start 10,000, timeout 30,000 and time 18,500 give
                // (40,000-18,500)/1000 = 21. Once the window has passed, all three fields are
                // cleared, so that frame and later ones draw no hint.
                if (this.netTimeoutMs > 0L) {
                    if (GameData.getServerTime() - this.netStartTime <= this.netTimeoutMs) {
                        hint = "亲，网络不给力，" + (this.netStartTime + this.netTimeoutMs - GameData.getServerTime()) / 1000L + "秒后";
                    } else {
                        this.netHint = "";
                        this.netTimeoutMs = 0L;
                        this.netStartTime = 0L;
                    }
                }
                
                hint = hint + this.netHint;
                if (!CommonUtils.isNullOrEmpty(hint)) {
                    GlDrawer.getInstance(gl).drawText4(gl, hint, GlDrawer.getViewWidth() / 2, this.loadBarImg.getHeight() + 362 + 10 + Tools.getFontHeight(this.paint) + 5, -1, -16777216, 17, this.paint);
                }
            }
            
            // Type 2 replaces the rotating tip with a fixed downloading note.
            if (this.downloadDrawType != 2) {
                this.drawTip(gl, GlDrawer.getViewWidth() / 2, 347 - Tools.getFontHeight(this.paint));
            } else {
                GlDrawer.getInstance(gl).drawText4(gl, "资源下载中...", GlDrawer.getViewWidth() / 2, 347 - Tools.getFontHeight(this.paint), -1, -16777216, 17, this.paint);
            }
        }
        
    }
    
    /**
     * Draws the relogin dialog with the same layout as drawExitDialog, but shows reloginMessage
     * and one centred button wired to ConfirmHandler.
     */
    final void drawReloginDialog(GL10 gl) {
        if (this.dialogBg == null) {
            Bitmap bitmap = Tools.loadBitmap("/ui/menu_bg73.png");
            this.dialogBg = new Texture2D(bitmap);
        }
        
        if (this.btnNormal == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn01.png");
            this.btnNormal = new Texture2D(bitmap);
        }
        
        if (this.btnPress == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn01press.png");
            this.btnPress = new Texture2D(bitmap);
        }
        
        
        if (this.reloginDialog == null) {
            this.reloginDialog = new Button2(this.context);
            this.reloginDialog.setNormalBackground(this.btnNormal);
            this.reloginDialog.setFocusBackground(this.btnPress);
            this.reloginDialog.setText("\u786e\u5b9a");
            this.reloginDialog.setClickListener(new ConfirmHandler(this));
            
        }
        
        if (this.dialogBg != null && this.reloginDialog != null) {
            this.paint.setTextSize(16.0F);
            int dx = (GlDrawer.getViewWidth() - this.dialogBg.getWidth()) / 2;
            int dy = (GlDrawer.getViewHeight() - this.dialogBg.getHeight()) / 2;
            this.dialogBg.draw(gl, dx, dy, 20);
            GlDrawer.getInstance(gl).drawText4(gl, "提示", GlDrawer.getViewWidth() / 2, dy + 8, -256, -16777216, 1, 17, this.paint);
            this.paint.setColor(-1);
            int textTop = dy + 33;
            int maxWidth = this.dialogBg.getWidth() - 100;
            String[] lines = Tools.wrapText(this.paint, this.reloginMessage, maxWidth);
            if (lines != null) {
                int offsetY = (145 - lines.length * Tools.getFontHeight(this.paint)) / 2;
                int y = textTop + offsetY;
                
                for (int i = 0; i < lines.length; ++i) {
                    GlDrawer.getInstance(gl).drawText5(gl, lines[i], GlDrawer.getViewWidth() / 2, y + Tools.getFontHeight(this.paint) * i, 17, this.paint);
                }
            }
            
            int btnY = dy + this.dialogBg.getHeight() - this.reloginDialog.getHeight2() - 15;
            this.reloginDialog.setPosition(GlDrawer.getViewWidth() / 2 - this.reloginDialog.getWidth2() / 2, btnY);
            this.reloginDialog.draw(gl);
            
            this.paint.setTextSize(GameData.fontSize);
        }
        
    }
    
    /**
     * Draws the exit alert with the same layout, showing exitMessage and one centred button wired
     * to BackHandler.
     */
    final void drawAlertExitDialog(GL10 gl) {
        if (this.dialogBg == null) {
            Bitmap bitmap = Tools.loadBitmap("/ui/menu_bg73.png");
            this.dialogBg = new Texture2D(bitmap);
        }
        
        if (this.btnNormal == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn01.png");
            this.btnNormal = new Texture2D(bitmap);
        }
        
        if (this.btnPress == null) {
            Bitmap bitmap = Tools.loadBitmap("/btn/menu_btn01press.png");
            this.btnPress = new Texture2D(bitmap);
        }
        
        
        if (this.exitDialog == null) {
            this.exitDialog = new Button2(this.context);
            this.exitDialog.setNormalBackground(this.btnNormal);
            this.exitDialog.setFocusBackground(this.btnPress);
            this.exitDialog.setText("\u786e\u5b9a");
            this.exitDialog.setClickListener(new BackHandler(this));
        }
        
        if (this.dialogBg != null && this.exitDialog != null) {
            this.paint.setTextSize(16.0F);
            int dx = (GlDrawer.getViewWidth() - this.dialogBg.getWidth()) / 2;
            int dy = (GlDrawer.getViewHeight() - this.dialogBg.getHeight()) / 2;
            this.dialogBg.draw(gl, dx, dy, 20);
            GlDrawer.getInstance(gl).drawText4(gl, "提示", GlDrawer.getViewWidth() / 2, dy + 8, -256, -16777216, 1, 17, this.paint);
            this.paint.setColor(-1);
            int textTop = dy + 33;
            int maxWidth = this.dialogBg.getWidth() - 100;
            String[] lines = Tools.wrapText(this.paint, this.exitMessage, maxWidth);
            if (lines != null) {
                int offsetY = (145 - lines.length * Tools.getFontHeight(this.paint)) / 2;
                int y = textTop + offsetY;
                
                for (int i = 0; i < lines.length; ++i) {
                    GlDrawer.getInstance(gl).drawText5(gl, lines[i], GlDrawer.getViewWidth() / 2, y + Tools.getFontHeight(this.paint) * i, 17, this.paint);
                }
            }
            
            int btnY = dy + this.dialogBg.getHeight() - this.exitDialog.getHeight2() - 15;
            this.exitDialog.setPosition(GlDrawer.getViewWidth() / 2 - this.exitDialog.getWidth2() / 2, btnY);
            this.exitDialog.draw(gl);
            this.paint.setTextSize(GameData.fontSize);
        }
        
    }
    
    private void initView() {
        // Puts this surface above other surfaces in the window, and asks for 8 bits per colour
        // channel plus alpha, a 16-bit depth buffer and no stencil.
        this.setZOrderOnTop(true);
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(1);
        // The renderer is kept in a static field, so the most recently built view's renderer
        // replaces any earlier one.
        renderer = new GLLoadViewRenderer(this);
        this.setRenderer(renderer);
    }
    
    private void startLoadThread() {
        // Set before start so the flag is already true when the new thread begins running.
        this.loopRunning = true;
        this.loadThread = new RenderLoopRunnable(this);
        (new Thread(this.loadThread)).start();
        DebugLog.logCall(GLLoadView.tag, "start", "start");
    }
    
    
    
    /**
     * Removes the loading-bar code. The code treats a null result as meaning the last layer is
     * gone, and posts a hide in that case.
     */
    private synchronized void hideLoadBar() {
        DebugLog.logBytes(GLLoadView.tag, "hideDownload", this.drawTypes, "隐藏加载条,drawTypeArr");
        this.drawTypes = Tools.removeByte(this.drawTypes, 0);
        if (this.drawTypes == null) {
            this.setViewVisible(false);
        }
        
        this.logStatus("隐藏加载条后有");
    }
    
    /**
     * Switches currentBg only once all four backgrounds are loaded; before that the current one is
     * kept. Values 1 to 3 pick the matching background, and any other value picks the fourth.
     */
    private void pickRandomBg() {
        if (this.loadBg1 != null && this.loadBg2 != null && this.loadBg3 != null && this.loadBg4 != null) {
            int randNo = CommonUtils.randomInt(1, 4);
            if (randNo == 1) {
                this.currentBg = this.loadBg1;
            } else if (randNo == 2) {
                this.currentBg = this.loadBg2;
            } else if (randNo == 3) {
                this.currentBg = this.loadBg3;
            } else {
                this.currentBg = this.loadBg4;
            }
        }
        
    }
    
    /**
     * Removes the ask-exit code and hides the view if no layer remains.
     */
    final synchronized void hideAskExit() {
        DebugLog.logBytes(GLLoadView.tag, "hideAskExit", this.drawTypes, "隐藏询问退出,drawTypeArr");
        this.drawTypes = Tools.removeByte(this.drawTypes, 3);
        if (this.drawTypes == null) {
            this.setViewVisible(false);
        }
        
        this.logStatus("隐藏询问退出后有");
    }
    
    /**
     * Removes the relogin code and hides the view if no layer remains. reloginShown is left as it
     * is.
     */
    final synchronized void hideAlertReLogin() {
        DebugLog.logBytes(GLLoadView.tag, "hideAlertReLogin", this.drawTypes, "隐藏提示重新登录,drawTypeArr");
        this.drawTypes = Tools.removeByte(this.drawTypes, 4);
        if (this.drawTypes == null) {
            this.setViewVisible(false);
        }
        
        this.logStatus("隐藏提示重新登录后有");
    }
    
    /**
     * Applies the change through the main-thread handler rather than directly, so callers on other
     * threads never touch the view's visibility themselves. A show while the view is GONE also
     * does not post.
     */
    final void setViewVisible(boolean visible) {
        // hiding always posts; showing only posts while the view is INVISIBLE
        boolean post = true;
        if (visible && this.getVisibility() != 4) {
            post = false;
        }

        DebugLog.logCall(GLLoadView.tag, "setViewVisible", "设置是否可见=" + visible + ",当前可见状态=" + this.getVisibility() + ",是否post=" + post);
        if (post) {
            this.mainHandler.post(new VisibilityRunnable(this, visible));
        }
        
    }
    
    /**
     * Shows the spinner layer with a fixed connecting text.
     */
    public void showConnecting() {
        this.showLoadCircle("联网中");
    }
    
 
    /**
     * Restarts the loading bar from zero, with fresh 15-frame delays, a new random background and
     * the given callback. Calling it while the bar is already shown restarts these values and
     * replaces the callback without adding a second code 0.
     */
    public synchronized void showLoadBar(ResultCallback callback) {
        DebugLog.logBytes(GLLoadView.tag, "showLoadBar", this.drawTypes, "显示加载条,drawTypeArr");
        this.loadingTargetPercent = 0;
        this.loadingPercent = 0;
        this.loadNote = "";
        this.hideDelay = 15;
        this.callbackDelay = 15;
        this.pickRandomBg();
        this.loadCallback = callback;
        // The view is requested visible only when this is the first layer; later layers join a
        // view that is already shown or about to be.
        if (this.drawTypes == null) {
            this.setViewVisible(true);
        }
        
        if (!Tools.containsByte(this.drawTypes, 0)) {
            this.drawTypes = Tools.appendByte(this.drawTypes, 0);
        }
        
        this.logStatus("显示加载条后有");
    }
    

    public synchronized void showLoadCircle(String str) {
        DebugLog.logBytes(GLLoadView.tag, "showLoadCircle", this.drawTypes, "显示圈圈,drawTypeArr");
        if (this.drawTypes == null) {
            this.setViewVisible(true);
        }
        
        // The spinner is skipped while the loading bar is visibly shown. Because isTypeShown also
        // requires the view to be VISIBLE, a spinner requested while a posted show is still
        // pending is added even if code 0 is listed.
        if (!this.isTypeShown(0)) {
            if (this.loadCircleView == null) {
                this.loadCircleView = new LoadingTextAnimator(this);
                this.loadCircleView.setText(str);
            } else {
                this.loadCircleView.setText(str);
            }
            
            if (!Tools.containsByte(this.drawTypes, 1)) {
                this.drawTypes = Tools.appendByte(this.drawTypes, 1);
            }
        }
        
        this.logStatus("显示圈圈后有");
    }
    
    /**
     * True only when the view is currently VISIBLE and the code is in drawTypes; a hidden view
     * reports false for every code.
     */
    public boolean isTypeShown(int type) {
        return this.getVisibility() == 0 && Tools.containsByte(this.drawTypes, type);
    }
    
    /**
     * Removes only the spinner layer, leaving any bar or dialog in place.
     */
    public synchronized void hide() {
        DebugLog.logBytes(GLLoadView.tag, "hideLoadCircle", this.drawTypes, "隐藏圈圈,drawTypeArr");
        this.drawTypes = Tools.removeByte(this.drawTypes, 1);
        if (this.drawTypes == null) {
            this.setViewVisible(false);
        }
        
        this.logStatus("隐藏圈圈后有");
    }
    
  
    public synchronized void showAskExit(String message) {
        DebugLog.logBytes(GLLoadView.tag, "showAskExit", this.drawTypes, "显示询问退出,drawTypeArr");
        if (this.drawTypes == null) {
            this.setViewVisible(true);
        }
        
        // The message is stored only when the dialog is not already listed, so a second call while
        // it is open keeps the first text.
        if (!Tools.containsByte(this.drawTypes, 3)) {
            this.askExitText = message;
            this.drawTypes = Tools.appendByte(this.drawTypes, 3);
        }
        
        this.logStatus("显示询问退出后有");
    }
    
    /**
     * Clears the progress and network-hint state for a new download. A new background is picked
     * only when the download layer is not already shown, so repeated calls keep the same
     * background.
     */
    public synchronized void showDownload() {
        DebugLog.logBytes(GLLoadView.tag, "showDownload", this.drawTypes, "显示下载解压进度条,drawTypeArr");
        this.maxProgress = 0L;
        this.progress = 0L;
        this.netHint = null;
        this.netTimeoutMs = 0L;
        this.netStartTime = 0L;
        if (!Tools.containsByte(this.drawTypes, 2)) {
            this.pickRandomBg();
        }
        
        if (this.drawTypes == null) {
            this.setViewVisible(true);
        }
        
        if (!Tools.containsByte(this.drawTypes, 2)) {
            this.drawTypes = Tools.appendByte(this.drawTypes, 2);
        }
        
        this.logStatus("显示下载解压进度条后有");
    }
    
    
    public synchronized void showAlertReLogin(String message) {
        DebugLog.logBytes(GLLoadView.tag, "showAlertReLogin", this.drawTypes, "显示提示重新登录,drawTypeArr");
        if (this.drawTypes == null) {
            this.setViewVisible(true);
        }
        
        // As with ask-exit, a message sent while this dialog is already listed is ignored, but
        // reloginShown is still set.
        if (!Tools.containsByte(this.drawTypes, 4)) {
            this.reloginMessage = message;
            this.drawTypes = Tools.appendByte(this.drawTypes, 4);
        }
        
        this.reloginShown = true;
        this.logStatus("显示提示重新登录后有");
    }
    
    
    public synchronized void hideDownloadProgress() {
        DebugLog.logBytes(GLLoadView.tag, "hideDownload", this.drawTypes, "隐藏下载解压进度条,drawTypeArr");
        this.drawTypes = Tools.removeByte(this.drawTypes, 2);
        if (this.drawTypes == null) {
            this.setViewVisible(false);
        }
        
        this.logStatus("隐藏下载解压进度条后有");
    }
    
    /**
     * Adds the exit alert with its message. A message sent while the alert is already listed is
     * ignored.
     */
    public synchronized void showAlertExit(String message) {
        DebugLog.logBytes(GLLoadView.tag, "showAlertExit", this.drawTypes, "显示提示退出游戏,drawTypeArr");
        if (this.drawTypes == null) {
            this.setViewVisible(true);
        }
        
        if (!Tools.containsByte(this.drawTypes, 5)) {
            this.exitMessage = message;
            this.drawTypes = Tools.appendByte(this.drawTypes, 5);
        }
        
        this.logStatus("显示提示退出游戏后有");
    }
    
    /**
     * Drops every layer at once and always requests hiding, whatever was shown.
     */
    public synchronized void hideGLLoadView() {
        DebugLog.logCall(GLLoadView.tag, "hideGLLoadView", "隐藏GLLoadView");
        this.drawTypes = null;
        this.setViewVisible(false);
        this.logStatus("隐藏GLLoadView后有");
    }
    
    /**
     * Requests showing the view while drawTypes stays null, so no layer code is added.
     */
    public void showNothing() {
        DebugLog.logCall(GLLoadView.tag, "showNothing", "显示什么都没有，目的是预先将GLLoadView载入，仅在游戏logo时使用");
        this.setViewVisible(true);
        this.nothingShown = true;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the ask-exit layer. Every key returns true, so no key event passes on from
        // this view.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.showAskExit("是否退出游戏？");
                return true;
            default:
                return true;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        DebugLog.logCall(GLLoadView.tag, "onTouchEvent", "onTouchEvent");
        // Touch points are divided by the drawer's scale to match drawing coordinates. For
        // example, at scale 2.0 a touch at x 800 becomes 400.
        e.setLocation(e.getX() / GlDrawer.getScaleX(), e.getY() / GlDrawer.getScaleY());
        // the dialog buttons are offered the touch in turn until one takes it
        if (Tools.containsByte(this.drawTypes, 3) && (this.confirmDialog != null && this.confirmDialog.onTouchEvent2(e) || this.cancelDialog != null && this.cancelDialog.onTouchEvent2(e))) {
            
        } else if (Tools.containsByte(this.drawTypes, 4) && this.reloginDialog != null && this.reloginDialog.onTouchEvent2(e)) {
            
        } else if (Tools.containsByte(this.drawTypes, 5) && this.exitDialog != null) {
            // This is the last in the chain, so the exit-alert button sees the touch only when no
            // ask-exit or relogin button took it.
            this.exitDialog.onTouchEvent2(e);
        }
        
        // Every touch is consumed, so nothing beneath the overlay receives touches while this view
        // handles them.
        return true;
    }
    
    /**
     * Expects "hint,timeout" split on a comma; for example "retry,5000" sets the hint to "retry",
     * a 5000 timeout, and a start at the current server time. A single part changes only the hint
     * and keeps any earlier timeout. A null split result changes nothing.
     */
    public void setInfo(String str) {
        DebugLog.logCall(GLLoadView.tag, "setInfo", "str=" + str);
        String[] strs = Tools.split2(str, ",");
        DebugLog.logStrings(GLLoadView.tag, "setInfo", strs, "strings");
        if (strs != null) {
            if (strs.length >= 1) {
                this.netHint = strs[0];
            }
            
            if (strs.length >= 2) {
                this.netTimeoutMs = Tools.parseLong(strs[1]);
                this.netStartTime = GameData.getServerTime();
            }
        }
        
    }
    
    public void setLoadNote(String note) {
        this.loadNote = note;
    }
    
    public void setLoadingPercent(int percent) {
        // Stored as a byte, so callers should pass 0 to 100; a byte holds at most 127.
        this.loadingTargetPercent = (byte)percent;
    }
    
   
    public void setMax(long progress) {
        this.maxProgress = progress;
    }
    
    /**
     * Any progress update clears the network hint and countdown, so they show only while progress
     * stalls.
     */
    public void setProgress(long progress) {
        this.progress = progress;
        this.netHint = null;
        this.netTimeoutMs = 0L;
        this.netStartTime = 0L;
    }
    
    /**
     * Also zeroes progress and total, so the new mode's bar starts empty; set the mode before
     * setMax.
     */
    public void setType_DrawDownload(int type) {
        this.downloadDrawType = (byte)type;
        this.progress = 0L;
        this.maxProgress = 0L;
    }
    
    public void setWait(boolean wait) {
        // The flag is written before notify, so a thread woken from waitLock already sees false.
        // Setting it true notifies no one.
        this.waitFlag = wait;
        if (!this.waitFlag) {
            synchronized (waitLock) {
                // notify wakes a single thread waiting on waitLock, and only when the flag is
                // cleared.
                waitLock.notify();
            }
        }
        
    }
}
