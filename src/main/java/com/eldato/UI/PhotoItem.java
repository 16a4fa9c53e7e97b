/*
 * Shows one photo slot of SocialPhotoScreen as a GL widget: it holds the photo bitmap, an optional
 * cut bitmap with its copy, and two textures, a thumbnail and a main texture built from the cut
 * bitmap. Bitmap changes only set pending flags. draw, which has the GL10 context, turns these
 * flags into textures before it draws whichever texture exists, centred and scaled to fit, or a
 * status text. Rotation is kept as quarter-turn indices that draw uses on screen and that
 * uploadPhoto, prepareMinTexture and getBitmap apply to bitmap copies.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements ClickListener so the menu button created in ensureMenu reports its clicks back to
 * handle.
 */
class PhotoItem extends Widget implements ClickListener {

	/**
	 * Frame rectangle in screen coordinates, recomputed by layoutTexture whenever draw lays out a
	 * texture and then used for the frame, border and menu size.
	 */
	float drawX = 0;
	float drawY = 0;
	float drawWidth = 0;
	float drawHeight = 0;
	/**
	 * Full photo, owned by this item: it is recycled when replaced in setBitmap2,
	 * prepareMinTexture and uploadPhoto, and when freed in resetBitmaps and clearAll.
	 */
	Bitmap photoBitmap;
	// 显示缩放和旋转
	private int textureIndex;
	/**
	 * Built in draw from cutBitmap when mainTexturePending is set; while the widget is shown and
	 * this exists, draw prefers it over minTexture and orients it with textureIndex.
	 */
	Texture2D mainTexture;
	/**
	 * Thumbnail texture, drawn with rotationIndex when there is no main texture or the widget is
	 * not shown.
	 */
	Texture2D minTexture;
	/**
	 * Rotated copy made by prepareMinTexture; uploadMinTexture turns it into minTexture on the
	 * next draw.
	 */
	Bitmap minBitmap ;
	boolean minPending;// 是否延期生成缩略图
	/**
	 * Bitmap passed to setCutBitmap, kept as given and used as the source of mainTexture.
	 */
	Bitmap cutBitmap;
	/**
	 * RGB_565 copy of the cut bitmap; when present, uploadPhoto sends it and prepareMinTexture
	 * builds the new thumbnail from it.
	 */
	private Bitmap cutBitmapCopy;
	/**
	 * Entries passed to drawPart, picked by textureIndex or rotationIndex; the length of four sets
	 * where both indices wrap.
	 */
	private int[] angles = { 0, 5, 3, 6 };
	Button2 menu;
	boolean noPhotoUploaded ;
	boolean loadSucceeded ;
	/**
	 * Pixels taken off the widget width and height before computeScale compares them with the
	 * texture size.
	 */
	int padding = 20;
	/**
	 * Gates the frame and border around a drawn texture and, while hidden, whether the status text
	 * is drawn.
	 */
	boolean isEmpty;// 用来表示是否有图片
	String photoInfo = "";
	// 是否在上传列表中
	boolean uploadMode;
	private String tag;
	String fileName;
	/**
	 * Quarter-turn count from 0 to 3, used for the thumbnail and multiplied by 90 to rotate
	 * outgoing bitmaps.
	 */
	int rotationIndex;
	boolean selected;
	/**
	 * Set to this on each draw; handle reads it, so it stays null until the item has been drawn
	 * once.
	 */
	private PhotoItem selfRef;
	final SocialPhotoScreen owner;
	boolean releaseMinPending;// 是否延期释放缩略图
	/**
	 * Set by setCutBitmap and cleared once uploadMainTexture has rebuilt mainTexture during draw.
	 */
	boolean mainTexturePending;

	/**
	 * A null bitmap leaves the slot empty. Otherwise the bitmap is kept as an RGB_565 copy and is
	 * also turned straight into a thumbnail texture, registered with ResourcePool under the
	 * negated group id.
	 */
	public PhotoItem(SocialPhotoScreen owner, Context context,
			Bitmap bitmap, String photoInfo, String fileName,
			boolean noPhotoUploaded, boolean uploadMode) {
		super(context);
		this.owner = owner;
		rotationIndex = 0;
		textureIndex = 0;
		angles = new int[] { 0, 5, 3, 6 };
		// This reset is overwritten below by the argument.
		this.noPhotoUploaded = false;
		loadSucceeded = true;
		if (bitmap == null) {
			isEmpty = true;
		} else {
			this.photoBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
			minTexture = new Texture2D(bitmap);
			ResourcePool.addTexture(minTexture,
					-SocialPhotoScreen.getGroupId());
		}

		// The literal text "null" is treated like a missing description, so it is stored as an
		// empty string.
		if (photoInfo == null || photoInfo.equals("null")) {
			photoInfo = "";
		}
		this.fileName = fileName;
		this.photoInfo = photoInfo;
		this.noPhotoUploaded = noPhotoUploaded;
		this.uploadMode = uploadMode;
		this.setSize(SocialPhotoScreen.photoWidth, SocialPhotoScreen.photoHeight);
	}// 初始化结束

	/**
	 * Step 2 advances both indices and step 1 moves them back, wrapping over the four entries of
	 * angles: 3 goes to 0 and 0 goes to 3. Any other step changes nothing. The two indices move
	 * together, but setCutBitmap resets textureIndex alone.
	 */
	void stepIndex(int step) {
		if (step == 2) {
			textureIndex++;
			if (textureIndex >= angles.length) {
				textureIndex = 0;
			}

			rotationIndex++;
			if (rotationIndex >= angles.length) {
				rotationIndex = 0;
			}
			DebugLog.print(SocialPhotoScreen.logTag+ "num_index++num_index++num_index++:" + rotationIndex);
		}

		else if (step == 1) {
			textureIndex--;
			if (textureIndex < 0) {
				textureIndex = angles.length - 1;
			}

			rotationIndex--;
			if (rotationIndex < 0) {
				rotationIndex = angles.length - 1;
			}
			DebugLog.print(SocialPhotoScreen.logTag+"num_index--;num_index--;num_index--;num_index--;num_index--;:" + rotationIndex
					);
		}
	}// 旋转角度改变结束

	/**
	 * Sizes the frame as the texture scaled by scale, swapping width and height for odd indices,
	 * and centres it in the widget. Example: a 200x100 texture at scale 0.5 with index 1 gives a
	 * 50x100 frame with drawX = x + width/2 - 25.
	 */
	private void layoutTexture(Texture2D texture, int index, float scale) {

		if (index % 2 != 0) {

			drawWidth = texture.getHeight() * scale;
			drawHeight = texture.getWidth() * scale;

			drawX = (getX() + getWidth2() / 2 - (drawWidth + 0)
					/ 2);
			drawY = (getY() + getHeight2() / 2 - (drawHeight + 0)
					/ 2);

		} else {

			drawWidth = texture.getWidth() * scale;
			drawHeight = texture.getHeight() * scale;
			drawX = (getX() + getWidth2() / 2 - (drawWidth + 0)
					/ 2);
			drawY = (getY() + getHeight2() / 2 - (drawHeight + 0)
					/ 2);

		}

	}// 纹理布局结束

	/**
	 * Returns the factor that fits the texture into the widget minus padding without enlarging it.
	 * Example: widget 220x170 and texture 400x100 give ratios 400/200 = 2 and 100/150 ≈ 0.67, so
	 * scale = 0.5. When both ratios exceed 1 the larger one decides; when neither does, and also
	 * for a null texture, scale stays 1.
	 */
	private float computeScale(Texture2D texture) {

		float scale_width = 0.0f;
		float scale_height = 0.0f;
		float scale = 1.0f;// 屏幕/纹理
		if (texture != null) {
			if (texture != null) {
				scale_width = texture.getWidth() / (float) (getWidth2() - padding);
				scale_height = texture.getHeight() / (float) (getHeight2() - padding);
			}

			if (scale_width > 1 && scale_height > 1) {

				if (scale_width > scale_height) {
					scale = 1 / scale_width;
				} else
					scale = 1 / scale_height;
				
			} else {
				if (scale_width > 1)
					scale = 1 / scale_width;
				else if (scale_height > 1)
					scale = 1 / scale_height;
			}

		}

		return scale;
	}// 计算纹理缩放的比例结束

	/**
	 * Created on the first draw, so menu is null before then; onTouchEvent2 checks for that.
	 */
	private void ensureMenu() {
		if (menu == null) {
			menu = new Button2(getContext());
			menu.setClickListener(this);
		}
	}// 延迟创建菜单按钮

	/**
	 * Runs inside draw: it releases any previous main texture through the game view, then builds
	 * and registers a new one from cutBitmap.
	 */
	private void uploadMainTexture() {
		if (mainTexturePending) {
			if (mainTexture != null) {
				App.getInstance().getGameView().releaseTexture(mainTexture);
				mainTexture = null;
			}
			mainTexture = new Texture2D(cutBitmap);
			ResourcePool.addTexture(mainTexture,
					-SocialPhotoScreen.getGroupId());
			mainTexturePending = false;
		}
	}// 主纹理制作

	/**
	 * This sends the cut copy if there is one, otherwise photoBitmap, rotated by rotationIndex
	 * quarter turns and encoded as JPEG at quality 80. When the cut copy exists, a separate
	 * photoBitmap is recycled.
	 */
	final void uploadPhoto() {
		int degree;
		degree = rotationIndex * 90;
		Bitmap bitmap_temp = null;
		if (cutBitmapCopy != null && !cutBitmapCopy.isRecycled()) {
			if (photoBitmap != null && photoBitmap != cutBitmapCopy && !photoBitmap.isRecycled()) {
				photoBitmap.recycle();
				photoBitmap = null;
			}
			// Works on a copy, so the rotation and the recycles below never touch the held cut
			// copy.
			bitmap_temp = cutBitmapCopy.copy(Bitmap.Config.RGB_565, false);
		} else if (photoBitmap != null && !photoBitmap.isRecycled()) {
			bitmap_temp = photoBitmap.copy(Bitmap.Config.RGB_565, false);
		}

		// 最后释放发送用的拷贝
		Bitmap bitmap_recycle = bitmap_temp;
		// With nothing to send, the method only logs before the final recycle check.
		if (bitmap_temp == null || bitmap_temp.isRecycled()) {
			DebugLog.print(SocialPhotoScreen.logTag+"bitmap_temp==nullbitmap_temp==nullbitmap_temp==nullbitmap_temp==null发送的bitmap为空!");
		} else {
			if (degree > 0) {
				// 根据角度矫正
				System.gc();
				Bitmap bitTemp2 = Tools.rotateBitmapKeepAlpha(bitmap_temp,
						degree);
				

				if (bitmap_temp != null) {
					bitmap_temp.recycle();
					bitmap_temp = null;
				}
				DebugLog.print(SocialPhotoScreen.logTag+"sendNetupdateBitmap()======angle > 0angle > 0angle > 0");
				// The unrotated copy is already recycled, so the final recycle frees the rotated
				// bitmap.
				bitmap_recycle = bitTemp2;
				bitmap_temp = bitTemp2;
			}

			// Both sides, checked after rotation, must reach SocialPhotoScreen.minPhotoSize. An
			// image that is too small shows a dialog and returns after recycling its copy, and
			// nothing is sent.
			if ((bitmap_temp.getHeight() >= SocialPhotoScreen.minPhotoSize)
					&& (bitmap_temp.getWidth() >= SocialPhotoScreen.minPhotoSize)) {

				// 发送图片
				DebugLog.print(SocialPhotoScreen.logTag+"sendNetupdateBitmap()======angleangleangleangle:"
						+ degree);
				byte[] byte_photoBitmap = Tools.compressJpeg(bitmap_temp, 80);
				// Upload mode sends the new photo and its description in one call. Update mode
				// replaces the photo at myPhotoList.pageIndex and then sends the description
				// separately; it sends nothing if myPhotoList is null.
				if (uploadMode) {// 上传模式
					DebugLog.print(SocialPhotoScreen.logTag+"====str_photoInfor:" + photoInfo);
					owner.sendUploadPhoto(byte_photoBitmap.length,
							byte_photoBitmap, photoInfo);
					DebugLog.print(SocialPhotoScreen.logTag+"上传相片上传相片上传相片上传相片上传相片");
				}
				else {// 更新模式
					if (owner.myPhotoList != null) {
						DebugLog.print(SocialPhotoScreen.logTag+"====str_photoInfor:" + photoInfo);
						int photoId = owner.myPhotoList.pageIndex;
						owner.sendUpdatePhoto(photoId,
								byte_photoBitmap.length, byte_photoBitmap);
						owner.sendPhotoDescription(photoId, photoInfo);
						DebugLog.print(SocialPhotoScreen.logTag+"更新图片更新图片更新图片更新图片");
					}
				}// else结束

			}// 照片最小宽度和高度判断结束
			else {
				DialogUtil.showMessage("提示", "上传照片不能小于" + SocialPhotoScreen.minPhotoSize
						+ "*" + SocialPhotoScreen.minPhotoSize, null);
				if (bitmap_recycle != null) {
					bitmap_recycle.recycle();
				}
				return;
			}
		}// else 结束

		if (bitmap_recycle != null) {
			bitmap_recycle.recycle();
		}
	}// uploadphoto结束

	/**
	 * Makes a new thumbnail from the current image and leaves upload mode. If a cut copy exists,
	 * it becomes photoBitmap, so both fields then refer to one object, and textureIndex sets the
	 * angle, matching how the main texture was shown; otherwise rotationIndex sets it. The texture
	 * itself is built later in draw through minPending.
	 */
	final void prepareMinTexture() {
		uploadMode = false;// 退出上传模式
		int degree = rotationIndex * 90;
		if (cutBitmapCopy == null || cutBitmapCopy.isRecycled()) {

		} else {
			degree = textureIndex * 90;
			if (photoBitmap != null && photoBitmap != cutBitmapCopy) {
				photoBitmap.recycle();
				photoBitmap = null;
			}
			photoBitmap = cutBitmapCopy;
		}

		if (photoBitmap == null || photoBitmap.isRecycled()) {
			DebugLog.print(SocialPhotoScreen.logTag+"00000000000000000000000bitmapData_temp == nullbitmapData_temp == null");

		} else {
			Bitmap bitmap_temp = photoBitmap
					.copy(Bitmap.Config.RGB_565, false);
			// At 0 degrees the copy itself becomes minBitmap and is kept, not recycled.
			if (degree > 0) {
				minBitmap = Tools.rotateBitmapKeepAlpha(bitmap_temp,
						degree);
				if (bitmap_temp != null) {
					bitmap_temp.recycle();
				}
			} else {
				minBitmap = bitmap_temp;
			}
			
			if (minBitmap == null || minBitmap.isRecycled()) {
				DebugLog.print(SocialPhotoScreen.logTag+"00000000000000000000000bitmap_min_temp==null||bitmap_min_temp.isRecycled()");
			}
			minPending = true;
			DebugLog.print(SocialPhotoScreen.logTag+"000000000000000000000000000000000 texture_min = new Texture2D(bitmap_min_temp);");
		}// 缩略图else结束

	}// prepareMinTexture结束

	/**
	 * Runs inside draw to turn minBitmap into a thumbnail texture registered with ResourcePool.
	 */
	private void uploadMinTexture() {
		if (minPending) {
			minTexture = new Texture2D(minBitmap);
			ResourcePool.addTexture(minTexture,
					-SocialPhotoScreen.getGroupId());
			minPending = false;
		}
	}// 缩略图制作

	/**
	 * Runs inside draw, before both upload steps, whenever releaseMinPending is set.
	 */
	private void releaseMinTexture() {
		if (releaseMinPending) {
			if (minTexture != null) {
				App.getInstance().getGameView().releaseTexture(minTexture);
				minTexture = null;
			}
			releaseMinPending = false;
		}

	}// 释放缩略图

	/**
	 * A null bitmap is only logged. Otherwise the earlier copy is recycled, the caller's bitmap is
	 * kept as cutBitmap for the main texture, and a fresh RGB_565 copy is kept for uploading.
	 * textureIndex returns to 0 while rotationIndex keeps its value, and the main texture is
	 * rebuilt on the next draw.
	 */
	public void setCutBitmap(Bitmap bitmapData_cutt) {

		if (bitmapData_cutt == null) {
			DebugLog.print(SocialPhotoScreen.logTag+"0000000setBitmapData_cutt(Bitmap bitmapData_cutt)bitmapData_cutt == nullbitmapData_cutt == null");
		}// cutBitmap对象为空结束
		else {
			DebugLog.logVerbose("社交", "bitmapData_cutt != nullbitmapData_cutt != nullbitmapData_cutt != null");
			DebugLog.print(SocialPhotoScreen.logTag+"==bitmapData_cutt.getWidth():"
					+bitmapData_cutt.getWidth()
					+"==bitmapData_cutt.getHeight():"
					+bitmapData_cutt.getHeight()
					);
			if (cutBitmapCopy != null) {
				cutBitmapCopy.recycle();
				cutBitmapCopy = null;
			}
			textureIndex = 0;
			cutBitmapCopy = bitmapData_cutt.copy(Bitmap.Config.RGB_565,false);

			cutBitmap = bitmapData_cutt;
			mainTexturePending = true;
			DebugLog.print(SocialPhotoScreen.logTag+"0000000setBitmapData_cutt(Bitmap bitmapData_cutt)完成");
		}// 把新的bitmapdata_cutt暂存start

	}// setBitmapData_cutt结束

	/**
	 * Takes ownership of bitmap_photo, recycling any earlier photoBitmap, and marks the slot
	 * filled; a null bitmap changes nothing, not even the file name.
	 */
	public void setBitmap2(Bitmap bitmap_photo, String str_fileName) {
		DebugLog.print(SocialPhotoScreen.logTag+"setBitmap(Bitmap bitmap_photo, String str_fileName) 开始");
		if (bitmap_photo == null) {

			DebugLog.print(SocialPhotoScreen.logTag+"setBitmap(Bitmap bitmap_photo, String str_fileName),bimap_photo==null");
		} else {

			if (photoBitmap != null) {
				photoBitmap.recycle();
				photoBitmap = null;
			}
			photoBitmap = bitmap_photo;

			isEmpty = false;

			fileName = str_fileName;
		}
	}// setBitmap函数结束

	/**
	 * A null texture is ignored; otherwise it becomes the thumbnail and the slot counts as filled.
	 */
	public void setMinTexture(Texture2D texture_min) {

		DebugLog.print(SocialPhotoScreen.logTag+"setTexture_min(Texture2D texture_min)" + "setTexture_min(Texture2D texture_min) 开始");
		if (texture_min == null) {
			DebugLog.print(SocialPhotoScreen.logTag+"设置缩略图的时候 texture_min == nulltexture_min == null");
		} else {
			minTexture = texture_min;
			isEmpty = false;
			DebugLog.print(SocialPhotoScreen.logTag+"boolean_null = false;boolean_null = false;");

			DebugLog.print(SocialPhotoScreen.logTag+"photoItem " + "setTexture_min(Texture2D texture_min) 结束");
		}

	}// setMinTexture结束

	public void setFileName(String str_fileName) {
		fileName = str_fileName;
	}// setFileName

	/**
	 * Pending texture work runs first, in this order: a pending thumbnail release, the main
	 * texture rebuild, then the thumbnail upload, so the textures drawn below are current. When
	 * shown, the main texture wins over the thumbnail; when hidden, only the thumbnail is drawn.
	 */
	@Override
	public void draw(GL10 gl) {
		selfRef = this;
		ensureMenu();
		releaseMinTexture();// 把延迟释放的释放掉
		uploadMainTexture();// 延迟生成
		uploadMinTexture();
		if (isShown()) {

			if (mainTexture != null) {
				float scale_temp = computeScale(mainTexture);
				layoutTexture(mainTexture, textureIndex, scale_temp);

				// The nine-patch frame and white border are drawn only for a filled slot, but the
				// menu is sized to the frame either way.
				if (!isEmpty) {
					GlDrawer.getInstance(gl).drawNinePatch(gl,
							owner.bgFrame, Math.round(drawX),
							Math.round(drawY), Math.round(drawWidth),
							Math.round(drawHeight), 5);
					GlDrawer.getInstance(gl).drawRect(gl,
							Math.round(drawX - 1), Math.round(drawY - 1),
							Math.round(drawWidth + 2),
							Math.round(drawHeight + 2), Color.WHITE,
							true);

				}
				menu.setHeight(Math.round(drawHeight));
				menu.setWidth(Math.round(drawWidth));
				// Same centring as layoutTexture, rounded to whole pixels for the menu and the
				// draw call.
				int left = Math.round(getX()
						+ getWidth2() / 2 - drawWidth / 2);
				int top = Math.round(getY() + getHeight2() / 2
						- drawHeight / 2);

				menu.setPosition(left, top);
				// The source rectangle covers the whole texture. The angles entry follows
				// textureIndex here and rotationIndex for the thumbnail.
				mainTexture.drawPart(gl, 0, 0, mainTexture.getWidth() - 1,
						mainTexture.getHeight() - 1, angles[textureIndex],
						left, top, 20, 255, scale_temp, scale_temp);
			} else {

				if (minTexture != null) {

					float scale = computeScale(minTexture);
					layoutTexture(minTexture, rotationIndex, scale);
					if (!isEmpty) {
						GlDrawer.getInstance(gl).drawNinePatch(gl,
								owner.bgFrame, Math.round(drawX),
								Math.round(drawY), Math.round(drawWidth),
								Math.round(drawHeight), 5);
						GlDrawer.getInstance(gl).drawRect(
								gl,
								Math.round(drawX - 1),
								Math.round(drawY - 1),
								Math.round(drawWidth + 2),
								Math.round(drawHeight + 2), Color.WHITE,
								true);
					}
					menu.setHeight((int) drawHeight);
					menu.setWidth((int) drawWidth);
					int left = Math.round(getX() + getWidth2() / 2
							- drawWidth / 2);
					int top = Math.round(getY() + getHeight2() / 2
							- drawHeight / 2);

					menu.setPosition(left, top);

					minTexture.drawPart(gl, 0, 0,
							minTexture.getWidth() - 1,
							minTexture.getHeight() - 1,
							angles[rotationIndex], left, top, 20, 255, scale,
							scale);

				} else {
					// 空箱子状态
					String msg = "怎么还没有上传相片呢@……@";
					// noPhotoUploaded selects the no-photo text. Otherwise a failed load gives the
					// failure text, and anything else gives the waiting text.
					if (!noPhotoUploaded) {
						msg = "联网中请稍等！";
						if (!loadSucceeded)
							msg = "获得图片失败！";
					}

					GlDrawer.getInstance(gl).drawText5(gl, msg,
							getX() + getWidth2() / 2, getY()
									+ getHeight2() / 2, 3, owner.textPaint);
				}
			}

		} else {
			// Computed before the null check; computeScale returns 1 for a null texture.
			float scale_temp = computeScale(minTexture);
			if (minTexture != null) {
				layoutTexture(minTexture, rotationIndex, scale_temp);

				if (!isEmpty) {
					GlDrawer.getInstance(gl).drawNinePatch(gl,
							owner.bgFrame, Math.round(drawX),
							Math.round(drawY), Math.round(drawWidth),
							Math.round(drawHeight), 5);
					GlDrawer.getInstance(gl).drawRect(gl,
							Math.round(drawX - 1), Math.round(drawY - 1),
							Math.round(drawWidth + 2),
							Math.round(drawHeight + 2), Color.WHITE,
							true);
				}
				menu.setHeight((int) drawHeight);
				menu.setWidth((int) drawWidth);
				int left = Math
						.round(getX() + getWidth2() / 2 - drawWidth / 2);
				int top = Math.round(getY() + getHeight2() / 2 - drawHeight
						/ 2);

				menu.setPosition(left, top);

				minTexture.drawPart(gl, 0, 0, minTexture.getWidth() - 1,
						minTexture.getHeight() - 1, angles[rotationIndex],
						left, top, 20, 255, scale_temp, scale_temp);
			}

			else {
				// 空箱子状态
				if (!isEmpty)
					return;
				// Reached only for an empty slot; a filled slot with no thumbnail draws nothing
				// while hidden.
				String msg = "怎么还没有上传相片呢@……@";
				if (!noPhotoUploaded) {
					msg = "联网中请稍等！";
					if (!loadSucceeded)
						msg = "获得图片失败！";
				}

				GlDrawer.getInstance(gl).drawText5(gl, msg,
						getX() + getWidth2() / 2, getY() + getHeight2()
								/ 2, 3,
						owner.textPaint);
			}

		}

	}// 绘图函数结束

	public void setLoadSucceeded(boolean load_succeeded) {
		loadSucceeded = load_succeeded;
	}// 设置是否加载图片成功

	/**
	 * Any touch inside the widget bounds is consumed, whether or not the menu handles it, and the
	 * menu, once created, gets the event first. The touch point is tested as a 1x1 rectangle.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
				(int) event.getX(), (int) event.getY(), 1, 1)) {

			if (menu != null) {
				if (menu.onTouchEvent2(event)) {
					return true;
				}// if结束
			}// menu结束
			return true;
		}// 整个item点击区域判断
		return false;

	}// 事件响应结束

	/**
	 * Only a click from the menu selects this item. It stores selfRef on the owner, shows a
	 * loading circle and loads the large photo from the list that matches the screen state. States
	 * are checked in this order: photo view, photo detail, friend or nearby, flower, then own
	 * photos. Any other widget is ignored, and the method returns true either way.
	 */
	@Override
	public boolean handle(Widget widget) {
		if (widget == menu) {
			owner.selectedPhotoItem = selfRef;// 把自己放入selectedphotoitem中
			DebugLog.print(SocialPhotoScreen.logTag+"photoItem_select = self;photoItem_select = self;photoItem_select = self;+state_part:"
					+ owner.statePart);
			if (selfRef == null) {

				DebugLog.print(SocialPhotoScreen.logTag+"self==nullself==nullself==nullself==nullself==null");
			} else if (selfRef != null) {
				selected = true;
				if (owner.screenState == owner.statePhotoView) {
					App.getInstance().getLoadView().showLoadCircle("加载中");
					owner.loadLargePhoto(owner.otherPhotoDir,
							owner.otherPhotoList.pageIndex,
							owner.otherPhotoList);

				}// 其他玩家列表
				else if (owner.screenState == owner.statePhotoDetail) {
					App.getInstance().getLoadView().showLoadCircle("加载中");
					owner.loadLargePhoto(owner.otherPhotoDir,
							owner.otherPhotoList.pageIndex,
							owner.otherPhotoList);

				} else if (owner.statePart == owner.STATE_FRIEND
						|| owner.statePart == owner.STATE_NEARBY) {
					App.getInstance().getLoadView().showLoadCircle("加载中");
					owner.loadLargePhoto(owner.otherPhotoDir,
							owner.otherPhotoList.pageIndex,
							owner.otherPhotoList);

					DebugLog.print(SocialPhotoScreen.logTag+"state_part == STATE_FRIEND || state_part == STATE_NEARBY");
				} else if (owner.statePart == owner.STATE_FLOWER) {
					App.getInstance().getLoadView().showLoadCircle("加载中");
					owner.loadLargePhoto(owner.otherPhotoDir,
							owner.flowerPhotoList.pageIndex,
							owner.flowerPhotoList);
				} else if (owner.statePart == owner.STATE_MYPHOTO) {
					App.getInstance().getLoadView().showLoadCircle("加载中");
					owner.loadLargePhoto(owner.myPhotoDir,
							owner.myPhotoList.pageIndex,
							owner.myPhotoList);
				}// mine相片下载

				DebugLog.print(SocialPhotoScreen.logTag+"点击了glimageview_expend！结束");
			}
			return true;
		}
		return true;
	}// handle

	@Override
	public void close() {
		
	}

	public void setTag(String str_tag) {
		tag = str_tag;
	}

	/**
	 * Releases both textures at once, unlike resetBitmaps and clearAll, which queue the release on
	 * the game view.
	 */
	@Override
	public void recycle() {
		if (mainTexture != null) {
			App.getInstance().getGameView().releaseTexture(mainTexture);
			mainTexture = null;
		}

		if (minTexture != null) {
			App.getInstance().getGameView().releaseTexture(minTexture);
			minTexture = null;
		}
	}// recycle结束

	public void setPhotoInfo(String str_photoinfo) {
		photoInfo = str_photoinfo;
	}// set相片说明

	public String getFileName() {
		return fileName;
	}// 文件名字

	public String getTag() {
		return tag;
	}

	/**
	 * Returns a new RGB_565 copy of photoBitmap rotated by rotationIndex quarter turns (index 1
	 * gives 90 degrees), or null when there is no usable photo; the caller owns the result.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmapData_forsend = null;// 所需要发送的bitmap
		int degree = rotationIndex * 90;
		DebugLog.print(SocialPhotoScreen.logTag+"得到的getBitmapData()：+num_index:"
				+rotationIndex );

		if (photoBitmap == null || photoBitmap.isRecycled()) {
			DebugLog.print(SocialPhotoScreen.logTag+" getBitmapData() 中bitmapData==null||bitmapData.isRecycle");
		} else {
			Bitmap bitmapData_forrotate = photoBitmap.copy(
					Bitmap.Config.RGB_565, false);
			if (degree != 0) {
				bitmapData_forsend = Tools.rotateBitmapKeepAlpha(
						bitmapData_forrotate, degree);
				if (bitmapData_forrotate != null) {
					bitmapData_forrotate.recycle();
				}

			} else {
				bitmapData_forsend = bitmapData_forrotate;
			}
		}
		return bitmapData_forsend;
	}// getBitmap得到旋转后的bitmap

	/**
	 * Resets both rotation indices and frees the bitmaps. The main texture release is queued only
	 * when a cut copy existed, and the thumbnail release only in upload mode. The queued runnables
	 * clear the texture fields when they run, not now.
	 */
	public void resetBitmaps() {
		textureIndex = 0;
		rotationIndex = 0;

		if (cutBitmapCopy != null) {
			cutBitmapCopy.recycle();
			cutBitmapCopy = null;
			App.getInstance().getGameView().queueRunnable(
					new PhotoItemReleaseMain(this));
		}// 释放cutBitmap

		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
		}// 释放photoBitmap

		if (uploadMode) {
			App.getInstance().getGameView().queueRunnable(
					new PhotoItemReleaseMin(this));
		}

	}// 重置变量

	public String getPhotoInfo() {
		return photoInfo;
	}// 得到图片说明

	/**
	 * Builds on resetBitmaps, then queues a release for each texture field that is still non-null
	 * at call time.
	 */
	public void clearAll() {
		// 将数据置空
		rotationIndex = 0;
		// Clearing a held photo sets noPhotoUploaded to false, so an empty slot then shows the
		// waiting text rather than the no-photo text.
		if (photoBitmap != null) {
			photoBitmap.recycle();
			photoBitmap = null;
			noPhotoUploaded = false;
		}
		resetBitmaps();
		if (minTexture != null) {
			App.getInstance().getGameView().queueRunnable(
					new PhotoItemReleaseMinAlt(this));
		}// 释放texture_min

		if (mainTexture != null) {
			App.getInstance().getGameView().queueRunnable(
					new PhotoItemReleaseMainAlt(this));
		}
	}// clearall清空所有内容

	// 清空返回空箱子状态
	public void cleanToNull() {
		clearAll();
		isEmpty = true;
		DebugLog.print(SocialPhotoScreen.logTag+"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<cleanToNull  boolean_null = true;<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		photoInfo = "";
		// Set after clearAll, overriding the false it may have set, so draw shows the no-photo
		// text for this empty slot.
		noPhotoUploaded = true;
	}// cleanto空箱子状态

}
