/*
 * Shows an NPC conversation as a background panel that slides in, with an optional portrait and
 * text revealed typewriter-style. load parses the current entry of texts into speaker, portrait
 * side and body, lays the body out into rows and resets the reveal cursor. draw, called each
 * frame, advances the reveal and clips the current row to the revealed width. handleTouch either
 * completes the page, moves on a page or entry, or closes. Drawing and touches do nothing until
 * visible is true, and close resets the index and reports the finished step to the scene's script
 * runner.
 */
package com.eldato.XianMo_OL;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.AppConfig;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public final class DialogBox {
	private static final String TAG = DialogBox.class.getSimpleName() + " ";
	/**
	 * A 600-pixel-wide background therefore needs 10 frames to fully slide in.
	 */
	private int typeSpeed = 60; // 背景每帧滑入的像素

	String[] texts; // 对话文本
	int npcId; // 对话框对应的NPC ID
	byte textIndex; // 当前需要读取的文本索引
	private int scrollX = 0; // 背景入场时的横向滚动效果

	/**
	 * load and close put the box back in this state, and draw and handleTouch act only while it
	 * holds.
	 */
	static byte STATE_IDLE = 0;
	byte state;
	boolean visible;
	
	PathMover menu;
	private boolean nameOnLeft = true; // 头像的位置是否在左边
	private byte textOffset = 0;

	private static Paint titlePaint;

	private String speakerName; // 说话者名字
	private Texture2D nameImage; // 头像
	private Texture2D bgImage; // 背景

	private TextLayout layout;
	private boolean typing; // 是否打字机文字效果正在输出中
	private byte firstLine; // 页面第一行的索引
	private byte linesPerPage; // 每页最大显示行数
	private byte currentLine; // 当前正在输出的行
	private short charPos; // 当前行已输出的宽度
	private byte pageCount; // 总共有多少行

	public DialogBox() {
		this.setLines(2);

		if (titlePaint == null) {
			titlePaint = Tools.createPaint(Paint.Style.FILL, 25.0F);
		}
	}

	private void setLines(int lines) {
		this.linesPerPage = (byte) lines;
	}

	/**
	 * If the page is fully revealed (its last visible row, or the final row, is shown at full
	 * width), firstLine moves down one page and is clamped to the last row. Otherwise the reveal
	 * jumps to the end of the page's last visible row, so one tap completes the page. With 2 lines
	 * per page and 5 rows, firstLine goes 0, 2, 4 and then stays at 4, because 4+1 < 4 fails.
	 */
	private void advancePage() {
		if (this.layout == null || ((this.currentLine >= this.firstLine + this.linesPerPage - 1 || this.currentLine >= this.pageCount - 1) && this.charPos >= this.layout.getRowWidth(this.currentLine))) {
			if (this.firstLine + this.linesPerPage - 1 < this.pageCount - 1) {
				this.firstLine += this.linesPerPage;
			}

			if (this.firstLine > this.pageCount - 1) {
				this.firstLine = (byte) (this.pageCount - 1);
			}

		} else {
			this.currentLine = (byte) (this.firstLine + this.linesPerPage - 1);

			if (this.currentLine > this.pageCount - 1) {
				this.currentLine = (byte) (this.pageCount - 1);
			}
			this.charPos = this.layout.getRowWidth(this.currentLine);
		}
	}

	/**
	 * With 2 lines per page and 3 rows, firstLine 2 counts as the last page because 2+1 >= 2, but
	 * only once the current row is shown at full width.
	 */
	private boolean isLastPage() {
		return this.layout != null && this.firstLine + this.linesPerPage - 1 >= this.pageCount - 1 && this.charPos >= this.layout.getRowWidth(this.currentLine);
	}

	/**
	 * Each step widens the current row's reveal by the width of one full-width character measured
	 * with the scene paint. A completed row moves the cursor to the next row within the page,
	 * starting at width 1. At a page end it idles until a tap moves firstLine, and typing stops
	 * only after the final row of the whole text is complete.
	 */
	private void typeNext() {
		if (this.typing) {
			if (this.charPos < this.layout.getRowWidth(this.currentLine)) {
				this.charPos = (short) (this.charPos + Tools.measureText(CityScene.getInstance().paint, "我"));
			} else {
				if (this.currentLine < this.firstLine + this.linesPerPage - 1 && this.currentLine < this.pageCount - 1) {
					this.currentLine = (byte) (this.currentLine + 1);
					this.charPos = 1;
				}
			}
			if (this.currentLine >= this.pageCount - 1 && this.charPos >= this.layout.getRowWidth(this.currentLine))
				this.typing = false;
		}
	}

	/**
	 * Reached from handleTouch on the last page. If that page is complete, it moves to the next
	 * text entry, resets firstLine and reloads. Otherwise it reveals the rest of the page at once
	 * and stops typing.
	 */
	private void nextPage() {
		if ((this.currentLine >= this.firstLine + this.linesPerPage - 1 || this.currentLine >= this.pageCount - 1) && this.charPos >= this.layout.getRowWidth(this.currentLine)) {
			if (this.textIndex < this.texts.length - 1) {
				this.textIndex = (byte) (this.textIndex + 1);

				if (this.textIndex > this.texts.length - 1) {
					this.textIndex = (byte) (this.texts.length - 1);
				}
				this.firstLine = (byte) 0;
				load();
			}

		} else {
			this.currentLine = (byte) (this.firstLine + this.linesPerPage - 1);

			if (this.currentLine > this.pageCount - 1) {
				this.currentLine = (byte) (this.pageCount - 1);
			}
			this.charPos = this.layout.getRowWidth(this.currentLine);
			this.typing = false;
		}
	}

	public void load() {
		try {
			String text = null;

			if (AppConfig.showHints) {
				ResourcePool.clearGroup((byte) 1);
			}

			// An out-of-range index or null texts leaves text null.
			if ((this.textIndex >= 0) && (this.texts != null) && (this.textIndex < this.texts.length)) {
				text = this.texts[this.textIndex];
			}

			this.speakerName = null;
			this.nameImage = null;

			// The background texture is fetched once and kept for every later entry.
			if (this.bgImage == null) {
				this.bgImage = ResourcePool.getTexture("/ui/menu_bg09new.png", (byte)18);
			}

			// 文本格式：NPC编号[-头像是否在左].内容
			int i = text.indexOf(".");

			// For example, "12-0.Hello" gives npcId 12 and nameOnLeft false (only the single digit
			// after '-' being 1 makes it true), with body "Hello". "12.Hello" keeps whatever
			// nameOnLeft was before. Text without '.' is shown whole, with no speaker.
			if (i != -1) {
				int j = text.substring(0, i).indexOf("-");

				if (j != -1) {
					this.nameOnLeft = Tools.parseShort(text.substring(j + 1, j + 2)) == 1;
					this.npcId = Tools.parseShort(text.substring(0, j));
				} else {
					this.npcId = Tools.parseShort(text.substring(0, i));
				}
				String body = text.substring(i + 1);

				EventNpc npc = (EventNpc) CityScene.getInstance().findEntity(this.npcId, (byte) 4);
				// When no entity is found, portrait and name both stay null and the body is shown
				// without a prefix.
				if (npc != null) {
					if ((npc instanceof EventNpc)) {
						this.nameImage = npc.getHead((byte) 18);
					}
					this.speakerName = npc.label;
				}
				// Speaker name is prefixed in red markup. This prefixed form is used only when
				// there is no portrait and the speaker is known.
				String titled = "<0xffff0000>" + this.speakerName + "：</>" + body;
				// 有头像时名字画在头像下，不再加到文本前
				text = this.nameImage != null || this.speakerName == null ? body : titled;
			}

			int x = 0;
			int dialogWidth = 0;
			int y = 0;
			int dialogHeight = 0;

			// The text box height is linesPerPage font heights, centred vertically inside the
			// background at the bottom of the view. For example, with a 200-pixel-tall background,
			// 30-pixel font and 2 lines, the height is 60 and y = viewHeight - 60 - 70. With a
			// portrait, the width is the background width minus the portrait width minus 50. The
			// box sits right of a left portrait, or ends one portrait width from the right edge.
			if (this.nameImage != null) {
				if (this.nameOnLeft) {
					x = 0 + this.nameImage.getWidth();
					dialogWidth = bgImage.getWidth() - (50 + (0 + this.nameImage.getWidth()));

					dialogHeight = this.linesPerPage * Tools.getFontHeight(CityScene.getInstance().paint);
					y = GlDrawer.getViewHeight() - dialogHeight - (bgImage.getHeight() - dialogHeight) / 2;

				} else {
					dialogWidth = bgImage.getWidth() - (50 + (0 + this.nameImage.getWidth()));
					x = GlDrawer.getViewWidth() - (0 + this.nameImage.getWidth() + dialogWidth);
					dialogHeight = this.linesPerPage * Tools.getFontHeight(CityScene.getInstance().paint);
					y = GlDrawer.getViewHeight() - dialogHeight - (bgImage.getHeight() - dialogHeight) / 2;
				}

			} else if (this.nameOnLeft) {
				x = 10 + 0;
				dialogWidth = bgImage.getWidth() - (20 + 40);

				dialogHeight = this.linesPerPage * Tools.getFontHeight(CityScene.getInstance().paint);
				y = GlDrawer.getViewHeight() - dialogHeight - (bgImage.getHeight() - dialogHeight) / 2;

			} else {
				dialogWidth = bgImage.getWidth() - (20 + 40);
				x = GlDrawer.getViewWidth() - (10 + 0 + dialogWidth);

				dialogHeight = this.linesPerPage * Tools.getFontHeight(CityScene.getInstance().paint);
				y = GlDrawer.getViewHeight() - dialogHeight - (bgImage.getHeight() - dialogHeight) / 2;
			}

			if (text != null) {
				DebugLog.logCall(TAG, "init", "x_text=" + x);
				DebugLog.logCall(TAG, "init", "y_text=" + y);
				DebugLog.logCall(TAG, "init", "w_text=" + dialogWidth);
				DebugLog.logCall(TAG, "init", "h_text=" + dialogHeight);

				// A fresh layout is built for each entry. pageCount takes its row count, cut to a
				// byte.
				this.layout = new TextLayout(App.getInstance().getAppContext(), CityScene.getInstance().paint, 18);

				this.layout.setPosition2(x, y);
				this.layout.setSize(dialogWidth, dialogHeight);
				this.layout.addText(text, "\r\n", -1);

				this.pageCount = ((byte) this.layout.getRowCount());
			}

			// Reset to row 0 at width 0 and restart typing, so each entry reveals from its start.
			this.state = STATE_IDLE;
			this.firstLine = (byte) 0;
			this.currentLine = this.firstLine;
			this.charPos = 0;
			this.typing = true;

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void draw(GL10 gl) {
		if (this.visible) {
			// The reveal advances only on even frames, so typing runs at half the frame rate.
			if (CityScene.frameCounter % 2 == 0) {
				typeNext();
			}

			if (AppConfig.debugLog && this.layout != null) {
				GlDrawer.getInstance(gl).drawRect(gl, this.layout.posX, this.layout.posY, this.layout.boxWidth, this.layout.boxHeight, -65536, false);
			}

			if (this.state == STATE_IDLE) {
				// scrollX grows toward the background width and is clamped there. On the left
				// layout the background is drawn at scrollX - width, so it slides in from the left
				// edge; otherwise it is drawn at viewWidth - scrollX and enters from the right.
				if (this.scrollX < this.bgImage.getWidth()) {
					this.scrollX = (this.scrollX + this.typeSpeed);
				}

				if (this.scrollX > this.bgImage.getWidth()) {
					this.scrollX = (this.bgImage.getWidth());
				}

				if (this.nameOnLeft) {
					this.bgImage.drawPart(gl, 0, 0, this.bgImage.getWidth(), this.bgImage.getHeight(), 2, 0 + (this.scrollX - this.bgImage.getWidth()), GlDrawer.getViewHeight() - this.bgImage.getHeight(), 20, 255, 1.0D, 1.0D);

					if (this.nameImage != null) {
						this.nameImage.draw(gl, 0, GlDrawer.getViewHeight(), 36);

						if (!CommonUtils.isNullOrEmpty(this.speakerName))
							GlDrawer.getInstance(gl).drawText4(gl, this.speakerName, this.nameImage.getWidth() / 2, GlDrawer.getViewHeight() - 10, -395687, -12447728, 33, titlePaint);
					}

				} else {
					this.bgImage.draw(gl, GlDrawer.getViewWidth() - this.scrollX, GlDrawer.getViewHeight() - this.bgImage.getHeight(), 20);

					if (this.nameImage != null) {
						this.nameImage.drawPart(gl, 0, 0, this.nameImage.getWidth(), this.nameImage.getHeight(), 2, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 40, 255, 1.0D, 1.0D);

						if (!CommonUtils.isNullOrEmpty(this.speakerName)) {
							GlDrawer.getInstance(gl).drawText4(gl, this.speakerName, GlDrawer.getViewWidth() - this.nameImage.getWidth() / 2, GlDrawer.getViewHeight() - 10, -395687, -12447728, 33, titlePaint);
						}
					}

				}

				short y = 0;

				// Rows above currentLine are drawn whole, and the current row is drawn through a
				// clip charPos wide. Rows after it are not drawn, though their heights still move
				// y down.
				for (byte j = this.firstLine; j < this.firstLine + this.linesPerPage; j = (byte) (j + 1)) {
					if ((this.layout != null) && (j < this.layout.getRowCount())) {
						if (j < this.currentLine) {
							this.layout.drawRow(gl, j, this.layout.posX + 0, this.layout.posY + y, 0, 255);
						} else if (j == this.currentLine) {
							short h = this.layout.getRowHeight(j);

							if (AppConfig.debugLog) {
								GlDrawer.getInstance(gl).drawRect(gl, this.layout.posX + 0, this.layout.posY + y, this.charPos, h + 3, -65536, false);
							}

							// The clip starts 4 pixels above the row and is 3 pixels taller than
							// the row height.
							GlDrawer.getInstance(gl).setClip(gl, this.layout.posX + 0, this.layout.posY + y - 4, this.charPos, h + 3);

							this.layout.drawRow(gl, j, this.layout.posX + 0, this.layout.posY + y, 0, 255);

							GlDrawer.getInstance(gl).restoreClip(gl);
						}

						y = (short) (y + this.layout.getRowHeight(j));
					}
				}
			}
		}
	}

	/**
	 * Only ACTION_DOWN (0) is handled. Every such event while visible is reported as consumed,
	 * even when the state is not idle.
	 */
	public boolean handleTouch(MotionEvent event) {
		boolean handled = false;

		if (visible && event.getAction() == 0) {
			if (state == STATE_IDLE) {
				if (isLastPage()) {
					if (textIndex >= texts.length - 1) {
						close();
					} else {
						nextPage();
					}

				} else {
					advancePage();
				}
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Because textIndex returns to 0, reopening starts from the first entry. The scene's chat
	 * dialog reference and open flag are cleared so the scene stops routing to this box.
	 */
	public void close() {
		this.menu = null;
		this.visible = false;
		this.textIndex = 0;
		this.state = 0;
		CityScene.getInstance().scriptRunner.onStepDone(3, 24);
		CityScene.getInstance().chatDialog = null;
		CityScene.getInstance().dialogOpen = false;
	}
}
