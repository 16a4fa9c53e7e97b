/*
 * Shows a picture for cropping on a GL canvas: the constructor or reloadBitmap shrinks the picture
 * to fit the area left of two buttons, uploads it as a texture and puts four corner handles on its
 * edges. A touch on a handle resizes the box, and a touch inside the box drags the whole box.
 * Before painting the mask, box, handles and buttons, draw pushes the box back inside the texture
 * on every frame. The crop button divides the box by scale to map it from texture pixels to the
 * full-size copy, then hands the cut to the host. Both buttons call refreshFrameRect, which stores
 * the box in full-size coordinates so rotateFrame can turn it by quarter turns when reloadBitmap
 * brings a new picture.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own click listener, so both buttons created in initButtons report to handle.
 */
class PhotoCropView extends Widget implements ClickListener {

	/**
	 * Factor from full-size pixels to shown pixels, written by shrinkToScreen. Screen lengths are
	 * divided by it to reach copyBitmap pixels: at 0.5 a 100 px box becomes 200 source pixels.
	 */
	float scale = 1; // 原图片的缩放比例
	private float savedScale; // 记录原图片的缩放比例
	/**
	 * Set equal to the texture size on each load; clampToEdge uses them as the default box size
	 * and draw uses them as mask extents.
	 */
	int cropWidth = 0;
	int cropHeight = 0;
	int areaWidth = 0; // 图片要显示的最大的区域的width
	int areaHeight = 0; // 图片要显示的最大的区域的height
	/**
	 * Top-left of the shown texture in screen pixels; hitTestState treats the texture rectangle
	 * that starts here as the allowed area for handles.
	 */
	int textureX = 0;
	int textureY = 0;

	CropHandleView handleTopLeft, handleTopRight, handleBottomLeft, handleBottomRight;
	private CropHandleView centerHandle;
	private CropBox frameRect, sourceRect;
	float bitmapOriginX, bitmapOriginY; // 刚刚进入裁剪时的图片的坐标
	/**
	 * Same kind of origin as bitmapOriginX/Y, but for the picture given to reloadBitmap;
	 * rotateFrame and later refreshFrameRect calls measure from it.
	 */
	float bitmapStartX, bitmapStartY;

	/**
	 * Full-size RGB_565 copy of the current picture; crops are cut from it, not from the shrunk
	 * texture.
	 */
	Bitmap copyBitmap;
	final SocialPhotoScreen host;
	int bitmapWidth = 0;
	int bitmapHeight = 0;

	Texture2D texture;

	/**
	 * 按下时截取框的宽高
	 */
	float handleGapX = -1, handleGapY = -1;
	/**
	 * Return codes of hitTestState; STATE_INSIDE means the point needs no clamping.
	 */
	int STATE_TOP = 1, STATE_LEFT = 2, STATE_BOTTOM = 3, STATE_RIGHT = 4, STATE_INSIDE = 5; // 用来记录裁剪画面是否越界

	/**
	 * 记录裁剪框时的旋转步数
	 */
	private int firstIndex;
	/**
	 * 判断是否有新的图片
	 */
	boolean hasNewBitmap;

	/**
	 * 旋转步数
	 */
	int rotation;
	/**
	 * 触摸坐标X ,Y
	 */
	float touchDownX, touchDownY;

	/**
	 * 句柄坐标X , Y
	 */
	float handleStartX, handleStartY;

	/**
	 * Corners in clockwise order: top-left, top-right, bottom-right, bottom-left. Index plus two,
	 * modulo four, is therefore the diagonal corner, which adjustHandle relies on.
	 */
	CropHandleView[] handles;

	public PhotoCropView(SocialPhotoScreen host, Context context, Bitmap bitmap, int num_temp) {
		super(context);

		this.host = host;

		// A null or recycled picture is only logged, and the constructor returns without setting
		// up texture, handles or size.
		if (bitmap == null || bitmap.isRecycled()) {
			DebugLog.print(SocialPhotoScreen.logTag + "CutPhoto 中 bitmap_cut==null||bitmap_cut.isRecycled()");
			return;
		} else {

			firstIndex = num_temp;

			copyBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

			// Free width is the view minus the red button, a 1/40 margin and the frame width. For
			// example, view 1280, button 160 and frame 40 give 1280 - 160 - 32 - 40 = 1048.
			areaWidth = GlDrawer.getViewWidth() - host.btnRedNormal.getWidth() - GlDrawer.getViewWidth() / 40;
		
			areaWidth -= host.bgFrame.getWidth();
			
			// The height margin is taken from the frame's width, not its height.
			areaHeight = GlDrawer.getViewHeight() - host.bgFrame.getWidth();
			Bitmap bitmap2 = shrinkToScreen(bitmap, areaWidth, areaHeight);
			savedScale = scale;
			bitmapWidth = bitmap2.getWidth();
			bitmapHeight = bitmap2.getHeight();

			texture = new Texture2D(bitmap2);
			ResourcePool.addTexture(texture, -SocialPhotoScreen.getGroupId());
			cropWidth = texture.getWidth();
			cropHeight = texture.getHeight();

			// Centers the texture in areaWidth plus the frame width. With areaWidth 1048, frame 40
			// and texture 1000, textureX is (1048 + 40 - 1000) / 2 = 44.
			textureX = (areaWidth + host.bgFrame.getWidth() - texture.getWidth()) / 2;

			textureY = (GlDrawer.getViewHeight() - texture.getHeight()) / 2;

			// Handles start on the texture corners, so the first box covers the whole picture.
			handleTopLeft = new CropHandleView(this, context, textureX, textureY, 0);
			handleTopRight = new CropHandleView(this, context, textureX + texture.getWidth(), textureY, 1);
			handleBottomLeft = new CropHandleView(this, context, textureX, textureY + texture.getHeight(), 3);
			handleBottomRight = new CropHandleView(this, context, textureX + texture.getWidth(), textureY + texture.getHeight(), 2);

			handles = new CropHandleView[4];
			handles[0] = handleTopLeft;
			handles[1] = handleTopRight;
			handles[2] = handleBottomRight;
			handles[3] = handleBottomLeft;

			// Center of the drawing area; draw paints the texture at this same point, and the
			// full-size origins below are measured from it.
			centerHandle = new CropHandleView(this, context, (GlDrawer.getViewWidth() - host.btnRedNormal.getWidth() - GlDrawer.getViewWidth() / 40)
					/ 2, GlDrawer.getViewHeight() / 2, -1);

			// Where the full-size picture's top-left would be if it were centred on centerHandle;
			// the first refreshFrameRect call records the box relative to this.
			bitmapOriginX = centerHandle.getPosX() - copyBitmap.getWidth() / 2;
			bitmapOriginY = centerHandle.getPosY() - copyBitmap.getHeight() / 2;

			DebugLog.print(SocialPhotoScreen.logTag + "旧的bitmap的宽bitmap_copy.getWidth():" + copyBitmap.getWidth()
					+ "旧的bitmap的高bitmap_copy.getHeight():" + copyBitmap.getHeight());

			setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());

		}
	}

	/** 判断向哪个方向移动超出边界 */
	private int hitTestState(float page_xpos, float page_ypos) {
		// X is tested before y, so a point past both the left and top edges reports STATE_LEFT. A
		// point exactly on an edge counts as inside.
		if (page_xpos < textureX) {
			return STATE_LEFT;
		} else if (page_xpos > textureX + texture.getWidth()) {
			return STATE_RIGHT;
		} else if (page_ypos < textureY) {
			return STATE_TOP;
		} else if (page_ypos > textureY + texture.getHeight()) {
			return STATE_BOTTOM;
		} else {
			return STATE_INSIDE;
		}
	}

	/**
	 * 按比例压缩图片，使其不超过指定的宽高
	 * 
	 * @param bitmap_dst
	 * @param size_width
	 * @param size_height
	 * @return 压缩后的图片，bitmap_dst为空时返回null
	 */
	private Bitmap shrinkToScreen(Bitmap bitmap_dst, int size_width, int size_height) {

		DebugLog.print(SocialPhotoScreen.logTag + "getMinBitmap(Bitmap bitmap_dst, int size_width, int size_height) 压缩在屏幕中 开始");

		float xscale = 1, yscale = 1;
		float width_rate = 1, height_rate = 1;
		Bitmap bitmap_min;
		if (bitmap_dst == null) {
			DebugLog.print(SocialPhotoScreen.logTag + "待压缩的bitmap为空!");
			return null;
		}

		// 1.如果宽高都大于指定的大小，则按超出较多的一边等比压缩
		// 2.如果宽高中有一个超出，则按这一边等比压缩
		// 3.如果宽高均不超出则不做压缩
		// 计算宽高缩放率
		width_rate = (float) bitmap_dst.getWidth() / (float) size_width;
		// Example: a 2000x1000 picture in a 1048x800 area gives rates of about 1.91 and 1.25. Both
		// exceed 1 and width is larger, so the factor is about 0.52 and the result is about
		// 1048x524.
		height_rate = (float) bitmap_dst.getHeight() / (float) size_height;
		// A rate of 1 or less means that side already fits; when neither side exceeds, both
		// factors stay 1.
		if (width_rate > 1 && height_rate > 1) {
			if (width_rate > height_rate) {
				yscale = xscale = (float) (1.0 / width_rate);
			} else {
				yscale = xscale = (float) (1.0 / height_rate);
			}
		} else if (width_rate > 1) {
			yscale = xscale = (float) (1.0 / width_rate);
		} else if (height_rate > 1) {
			yscale = xscale = (float) (1.0 / height_rate);
		}
		// Side effect: the shared scale becomes the chosen factor, and every later mapping between
		// screen and source pixels uses it.
		scale = xscale;

		DebugLog.print(SocialPhotoScreen.logTag + "==bitmap_dst.getWidth():" + bitmap_dst.getWidth() + "==size_width:" + size_width
				+ "==bitmap_dst.getHeight():" + bitmap_dst.getHeight() + "==size_height" + size_height);
		DebugLog.print(SocialPhotoScreen.logTag + "==xscale:" + xscale + "==yscale" + yscale);

		// Scaling runs even at factor 1, and the int casts truncate the target size.
		bitmap_min = Tools.scaleBitmap(bitmap_dst, (int) (bitmap_dst.getWidth() * xscale), (int) (yscale * bitmap_dst.getHeight()));
		DebugLog.print(SocialPhotoScreen.logTag + "getMinBitmap(Bitmap bitmap_dst, int size_width, int size_height) 压缩在屏幕中 结束");
		return bitmap_min;
	}

	/**
	 * 根据旋转步数重新计算矩形框的位置
	 */
	private void rotateFrame(int num_index) {
		DebugLog.print(SocialPhotoScreen.logTag + "000000000000旧的矩形框的宽with:" + frameRect.getWidth());
		DebugLog.print(SocialPhotoScreen.logTag + "000000000000旧的矩形框的高height:" + frameRect.getHeight());
		DebugLog.print(SocialPhotoScreen.logTag + "000000000000旧的矩形框的中心点x坐标:" + frameRect.getX());
		DebugLog.print(SocialPhotoScreen.logTag + "000000000000旧的矩形框的中心点y坐标:" + frameRect.getY());
		DebugLog.print(SocialPhotoScreen.logTag + "7777777777777图片中心点的x坐标：" + centerHandle.getPosX());
		DebugLog.print(SocialPhotoScreen.logTag + "7777777777777图片中心点的y坐标:" + centerHandle.getPosY());

		// 相对于记录裁剪框时旋转的步数
		int num_temp = num_index - firstIndex;
		DebugLog.print(SocialPhotoScreen.logTag + "旧的num_firIndexnum_firIndex:" + firstIndex + "新的num_index：" + num_index + "新的num_temp:" + num_temp);
		if (num_temp < 0) {
			num_temp += 4;
		}

		// 上一次的点距离中心点的水平距离.
		float width = centerHandle.getPosX() - frameRect.getX();
		// 上一次的点距离中心点的竖直距离.
		float height = centerHandle.getPosY() - frameRect.getY();
		DebugLog.print(SocialPhotoScreen.logTag + "图片中心与矩形线框水平距离 num_with：" + width + "图片中心与矩形线框竖直距离 num_height:" + height);

		// 将框的中心点绕图片中心旋转
		double[] point_arc = Tools.arcPoint(centerHandle.getPosX(), centerHandle.getPosY(), frameRect.getX(), frameRect.getY(), num_temp * 90);

		float x_center = (float) point_arc[0];
		float y_center = (float) point_arc[1];

		float width_temp;
		float height_temp;

		// Odd quarter turns swap width and height.
		float[] num_size = orientedSize(frameRect.getWidth(), frameRect.getHeight(), num_temp);
		width_temp = num_size[0];
		height_temp = num_size[1];

		// 刷新旋转后的框
		sourceRect = new CropBox(this, x_center, y_center, width_temp, height_temp);

		// 压缩后的宽高
		width = sourceRect.getWidth() * scale;
		height = sourceRect.getHeight() * scale;

		DebugLog.print(SocialPhotoScreen.logTag + "x_bitmap_s:" + bitmapStartX + "rec_recS_center.getX_center():" + sourceRect.getX() + "x_texture:" + textureX
				+ "xscale:" + scale);
		DebugLog.print(SocialPhotoScreen.logTag + "y_bitmap_s:" + bitmapStartY + "rec_recS_center.getY_center():" + sourceRect.getY() + "y_texture:" + textureY
				+ "yscale:" + scale);
		DebugLog.print(SocialPhotoScreen.logTag + "旧的缩放比例scale_f：" + savedScale);

		// 新的框的中心点X,Y坐标
		float x_center_frame = textureX + (sourceRect.getX() - bitmapStartX) * scale;
		float y_center_frame = textureY + (sourceRect.getY() - bitmapStartY) * scale;
		DebugLog.print(SocialPhotoScreen.logTag + "新的中心点x_new_center" + x_center_frame + "新的中心点y_new_center:" + y_center_frame);

		// 左上角XY的坐标
		float x_start = x_center_frame - width / 2.0f;
		float y_start = y_center_frame - height / 2.0f;
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形框的压缩宽with:" + width);
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形框的压缩高height:" + height);
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形框的中心点x坐标:" + sourceRect.getX());
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形框的中心点y坐标:" + sourceRect.getY());
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形的左上角X坐标：" + x_start + "Y:" + y_start);
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形框的宽rec_recS_center.getWith():" + sourceRect.getWidth());
		DebugLog.print(SocialPhotoScreen.logTag + "=======新的矩形框的高rec_recS_center.getHeight():" + sourceRect.getHeight());
		
		// 调整点位置
		handleTopLeft = new CropHandleView(this, getContext(), x_start, y_start, 0);
		handleTopRight = new CropHandleView(this, getContext(), x_start + width, y_start, 1);
		handleBottomLeft = new CropHandleView(this, getContext(), x_start, y_start + height, 3);
		handleBottomRight = new CropHandleView(this, getContext(), x_start + width, y_start + height, 2);

		handles = new CropHandleView[4];
		handles[0] = handleTopLeft;
		handles[1] = handleTopRight;
		handles[2] = handleBottomRight;
		handles[3] = handleBottomLeft;

	}

	/**
	 * 换一张图 重新压缩(适应屏幕)，再按旋转步数调整裁剪框
	 * 
	 * @param bitmap_new
	 *            新的图片
	 * @param num_rotate
	 *            旋转步数
	 */
	void reloadBitmap(Bitmap bitmap_new, int num_rotate) {

		// The copy is taken before shrinking, so copyBitmap keeps the full size for cropping.
		copyBitmap = bitmap_new.copy(Bitmap.Config.RGB_565, true);
		rotation = num_rotate;

		// 适应大小
		bitmap_new = shrinkToScreen(bitmap_new, areaWidth, areaHeight);

		bitmapWidth = bitmap_new.getWidth();
		bitmapHeight = bitmap_new.getHeight();

		texture = new Texture2D(bitmap_new);
		ResourcePool.addTexture(texture, -SocialPhotoScreen.getGroupId());
		cropWidth = texture.getWidth();
		cropHeight = texture.getHeight();

		textureX = (areaWidth + host.bgFrame.getWidth() - texture.getWidth()) / 2;
		textureY = (GlDrawer.getViewHeight() - texture.getHeight()) / 2;

		// Must use the new copy's size, because rotateFrame converts from this origin with the new
		// scale.
		bitmapStartX = centerHandle.getPosX() - copyBitmap.getWidth() / 2;
		bitmapStartY = centerHandle.getPosY() - copyBitmap.getHeight() / 2;
		hasNewBitmap = true;
		DebugLog.print(SocialPhotoScreen.logTag + "新的bitmap的宽bitmap_copy.getWidth():" + copyBitmap.getWidth() + "新的bitmap的高bitmap_copy.getHeight():"
				+ copyBitmap.getHeight());
		DebugLog.print(SocialPhotoScreen.logTag + "===x_bitmap_s:" + bitmapStartX + "===y_bitmap_s" + bitmapStartY);

		// rotateFrame reads frameRect, so refreshFrameRect must already have run; both buttons
		// call it before leaving.
		rotateFrame(num_rotate);

	}

	/**
	 * 根据旋转步数得到旋转后的宽高
	 * 
	 * @param width
	 *            传递过来的宽度
	 * @param height
	 *            传递过来的高度
	 * @param step
	 *            旋转步数
	 * @return 新宽高size
	 */
	private float[] orientedSize(float width, float height, int step) {
		// 旋转奇数步时宽高互换
		float[] ratio = new float[2];
		float tem;
		// Negative odd steps swap too, since -1 % 2 is -1.
		tem = step % 2;
		if (tem != 0) {
			// 转90度
			ratio[0] = height;
			ratio[1] = width;
		} else {
			ratio[1] = height;
			ratio[0] = width;
		}
		return ratio;
	}

	/**
	 * 查找与指定句柄x坐标相同(num_way为0)或y坐标相同(num_way为1)的另一个句柄，返回其索引，找不到则返回-1
	 * 
	 * @param index
	 *            点击的句柄索引
	 * @param num_way
	 *            0为x坐标相同，1为y坐标相同
	 * @return
	 */
	private int findAlignedHandle(int index, int num_way) {
		int num_index = -1;
		// Runs only when index is valid. Positions are compared by exact float equality and the
		// first other match wins. With the clockwise order, top-left matches bottom-left on x and
		// top-right on y.
		for (int i = 0; handles != null && index < handles.length && i < handles.length; i++) {

			if (num_way == 0 && i != index) {
				if (handles[i].posX == handles[index].posX) {
					num_index = i;
					break;
				}
			} else if (num_way == 1 && i != index) {
				if (handles[i].posY == handles[index].posY) {
					num_index = i;
					break;
				}
			}

		}
		// Stays -1 when no other handle shares the coordinate.
		return num_index;

	}

	/**
	 * 限制句柄边界
	 * 
	 * @param step
	 *            越界的方向
	 */
	private void clampToEdge(int step) {

		// Pushes the whole box back against one edge while keeping its size. handleGapX/Y hold the
		// size at the last interior press. -1 means no such press yet, and then the full texture
		// size is used. While a corner is being dragged, the opposite edge stays where it is.
		boolean resizing = false;
		// Any pressed handle means a corner is being dragged rather than the whole box.
		for (int i = 0; handles != null && i < handles.length; i++) {
			if (handles[i] != null && handles[i].pressed) {
				resizing = true;
				break;
			}
		}
		if (step == STATE_LEFT) {
			// During a corner drag the right edge stays put. With textureX 44 and a bottom-right x
			// of 300, the gap is 256: the left edge goes to 44 and the right stays at 300.
			float gapX = resizing ? handleBottomRight.posX - textureX : (handleGapX == -1 ? cropWidth : handleGapX);

			handleBottomLeft.posX = handleTopLeft.posX = textureX;

			handleTopRight.posX = handleTopLeft.posX + gapX;

			handleBottomRight.posX = handleTopLeft.posX + gapX;

		} else if (step == STATE_RIGHT) {
			// Mirror of the left case: during a corner drag the left edge stays where it is.
			float gapX = resizing ? textureX + texture.getWidth() - handleTopLeft.posX : (handleGapX == -1 ? cropWidth : handleGapX);
			handleBottomRight.posX = handleTopRight.posX = textureX + texture.getWidth();

			handleBottomLeft.posX = handleBottomRight.posX - gapX;

			handleTopLeft.posX = handleBottomRight.posX - gapX;

		} else if (step == STATE_TOP) {
			// Same rule for the vertical axis: during a corner drag the bottom edge is kept.
			float gapY = resizing ? handleBottomLeft.posY - textureY : (handleGapY == -1 ? cropHeight : handleGapY);
			handleTopLeft.posY = textureY;

			handleTopRight.posY = handleTopLeft.posY;

			handleBottomLeft.posY = handleTopLeft.posY + gapY;

			handleBottomRight.posY = handleTopLeft.posY + gapY;

		} else if (step == STATE_BOTTOM) {
			// During a corner drag the top edge is kept while the bottom snaps to the texture's
			// bottom.
			float gapY = resizing ? textureY + texture.getHeight() - handleTopLeft.posY : (handleGapY == -1 ? cropHeight : handleGapY);
			handleBottomLeft.posY = textureY + texture.getHeight();

			handleBottomRight.posY = handleBottomLeft.posY;

			handleTopLeft.posY = handleBottomLeft.posY - gapY;

			handleTopRight.posY = handleBottomLeft.posY - gapY;
		}
	}

	/**
	 * 移动坐标X
	 * 
	 * @param posx
	 *            点击的X
	 */
	private void moveHandlesX(int posx) {
		// Shifts the box by the drag distance and keeps the width recorded on press. Down at x 200
		// with the top-left at 100, then a move to 230, puts the top-left at 130 and the right
		// side at 130 plus handleGapX.
		handleTopLeft.posX = handleStartX + posx - touchDownX;
		handleTopRight.posX = handleTopLeft.posX + handleGapX;
		handleBottomRight.posX = handleTopLeft.posX + handleGapX;
		handleBottomLeft.posX = handleTopLeft.posX;
	}

	private Button2 cropButton, cancelButton;

	/**
	 * Creates each button once. draw calls this every frame before placing the buttons.
	 */
	private void initButtons() {
		if (cropButton == null) {
			cropButton = new Button2(getContext());

			cropButton.setFocusBackground(host.btnPressed);
			cropButton.setNormalBackground(host.btnNormal);

			cropButton.setText("裁剪");

			cropButton.setClickListener(this);
		}
		if (cancelButton == null) {
			cancelButton = new Button2(getContext());

			cancelButton.setFocusBackground(host.btnRedPressed);
			cancelButton.setNormalBackground(host.btnRedNormal);

			cancelButton.setText("取消");

			cancelButton.setClickListener(this);
		}
	}

	/**
	 * 移动坐标Y
	 * 
	 * @param posy
	 *            点击的Y
	 */
	private void moveHandlesY(int posy) {
		// Vertical twin of moveHandlesX, using the height recorded on press.
		handleTopLeft.posY = handleStartY + posy - touchDownY;

		handleTopRight.posY = handleTopLeft.posY;

		handleBottomRight.posY = handleTopLeft.posY + handleGapY;
		handleBottomLeft.posY = handleTopLeft.posY + handleGapY;
	}

	/**
	 * 记录当前裁剪框在原图上的中心点和大小
	 */
	private void refreshFrameRect() {
		DebugLog.print(SocialPhotoScreen.logTag + "refleshRecFCenter()refleshRecFCenter()refleshRecFCenter()refleshRecFCenter()");
		// First call: stores the box centre and size at full-size scale, measured from
		// bitmapOriginX/Y. A centre 50 px right of textureX at scale 0.5 is stored 100 px right of
		// that origin, and a 100 px width is stored as 200.
		if (frameRect == null) {
			DebugLog.print(SocialPhotoScreen.logTag + "rec_recF_center == null || num_temp == 0rec_recF_center == null || num_temp == 0");
			float width = handleBottomRight.getPosX() - handleTopLeft.getPosX();
			float height = handleBottomRight.getPosY() - handleTopLeft.getPosY();
			DebugLog.print(SocialPhotoScreen.logTag + "==width:" + width + "==height:" + height);
			// centerX中心坐标的X,Y坐标
			float x_center = handleTopLeft.getPosX() + width / 2.0f;
			float y_center = handleTopLeft.getPosY() + height / 2.0f;
			// 原始图片的坐标X.Y
			float x_start_s = bitmapOriginX + (x_center - (textureX)) / scale;
			float y_start_s = bitmapOriginY + (y_center - (textureY)) / scale;
			frameRect = new CropBox(this, x_start_s, y_start_s, width / scale, height / scale);

			DebugLog.print(SocialPhotoScreen.logTag + "point_lefttop.getX_start():" + handleTopLeft.getPosX() + "point_lefttop.getY_start()" + handleTopLeft.getPosY());
			DebugLog.print(SocialPhotoScreen.logTag + " point_rightbottom.getX_start():" + handleBottomRight.getPosX() + "point_rightbottom.getY_start()"
					+ handleBottomRight.getPosY());
			DebugLog.print(SocialPhotoScreen.logTag + "第一个rec_recF_center：x_start_s：" + x_start_s + "==x_start:" + x_center + "==y_start:" + y_center + "==y_start_s："
					+ y_start_s + "== (width / xscale):" + width / scale + "scale:" + scale + "== (height / scale):" + height / scale);
		} else {
			// sourceRect is null when a touch has changed the box since the last rotation, so the
			// box is read again from the handles and measured from bitmapStartX/Y.
			if (sourceRect == null) {
				float width = handleBottomRight.getPosX() - handleTopLeft.getPosX();
				float height = handleBottomRight.getPosY() - handleTopLeft.getPosY();
				DebugLog.print(SocialPhotoScreen.logTag + "==width:" + width + "==height:" + height);
				// centerX中心坐标的X,Y坐标
				float x_center = handleTopLeft.getPosX() + width / 2.0f;
				float y_center = handleTopLeft.getPosY() + height / 2.0f;
				float x_start_s = bitmapStartX + (x_center - (textureX)) / scale;
				float y_start_s = bitmapStartY + (y_center - (textureY)) / scale;
				sourceRect = new CropBox(this, x_start_s, y_start_s, width / scale, height / scale);
				DebugLog.print(SocialPhotoScreen.logTag + "point_lefttop.getX_start():" + handleTopLeft.getPosX() + "point_lefttop.getY_start()"
						+ handleTopLeft.getPosY());
				DebugLog.print(SocialPhotoScreen.logTag + " point_rightbottom.getX_start():" + handleBottomRight.getPosX() + "point_rightbottom.getY_start()"
						+ handleBottomRight.getPosY());
				DebugLog.print(SocialPhotoScreen.logTag + "第一个rec_recS_center：x_start_s：" + x_start_s + "==x_start:" + x_center + "==y_start:" + y_center
						+ "==y_start_s：" + y_start_s + "== (width / xscale):" + width / scale + "scale:" + scale + "== (height / scale):"
						+ height / scale);
			}
			// Always true at this point, because the branch above fills sourceRect when it was
			// null.
			if (sourceRect != null) {
				DebugLog.print(SocialPhotoScreen.logTag + "rec_recF_center!=null&&rec_recS_center != null");
				// 如果新旧两个裁剪范围都已拉出 那之后操作就以新的范围
				frameRect.setX(sourceRect.getX());
				frameRect.setY(sourceRect.getY());
				frameRect.setWidth(sourceRect.getWidth());
				frameRect.setHeight(sourceRect.getHeight());
				savedScale = scale;
				// Makes the next rotateFrame turn only by the steps taken after this point.
				firstIndex = rotation;
				DebugLog.print(SocialPhotoScreen.logTag + "更新后的scale_f：" + savedScale);
				DebugLog.print(SocialPhotoScreen.logTag + "矩形框中心点x：" + sourceRect.getX() + "中心点y：" + sourceRect.getY());
				DebugLog.print(SocialPhotoScreen.logTag + "宽with：" + sourceRect.getWidth() + "高 height:" + sourceRect.getHeight());
			}
		}
	}

	/*
	 * 调整点的位置
	 */
	void adjustHandle(int index) {
		int num_index;
		// Diagonal index: 0 and 2 pair, and 1 and 3 pair.
		num_index = index + 2;
		if (num_index > 3) {
			num_index -= 4;
			num_index = Math.abs(num_index);
		} // 就是对角线点的索引。
		if (handles != null && index < handles.length && handles[index] != null && num_index < handles.length && handles[num_index] != null) {
			DebugLog.logVerbose(SocialPhotoScreen.logTag, "OperateopintToOther(int index)点击的index:" + index + "对角线num_index" + num_index);
			CropHandleView handle = handles[index];
			// handle_horizonal is the corner that shares this one's x, and handle_vertical the one
			// that shares its y. Each moves with it so the box stays rectangular.
			CropHandleView handle_horizonal = handles[findAlignedHandle(index, 0)];
			CropHandleView handle_vertical = handles[findAlignedHandle(index, 1)];
			CropHandleView oppite = handles[num_index];
			// 水平矩形边按照对角线变化
			float width = oppite.posX - handle.posX;
			// Keeps each side at least minPhotoSize + 5 on the side it was on. With minPhotoSize
			// 100 and the opposite x at 400, a handle at 350 is pushed to 295.
			if (Math.abs(width) < SocialPhotoScreen.minPhotoSize + 5) {
				// Only the horizontal limit releases the press; the vertical limit below leaves it
				// set.
				handle.pressed = false;// 重置按钮状态
				if (width > 0) {
					handle.posX = oppite.posX - SocialPhotoScreen.minPhotoSize - 5;
					handle_horizonal.posX = oppite.posX - SocialPhotoScreen.minPhotoSize - 5;
				} else {
					handle.posX = oppite.posX + SocialPhotoScreen.minPhotoSize + 5;
					handle_horizonal.posX = oppite.posX + SocialPhotoScreen.minPhotoSize + 5;
				}
				DialogUtil.showMessage("提示", "照片不能小于" + SocialPhotoScreen.minPhotoSize + "*"
						+ SocialPhotoScreen.minPhotoSize, null);
			}

			// 竖直边按照对角线变化
			float height = oppite.posY - handle.posY;
			// Same minimum applied to height, moving the corner that shares this one's y.
			if (Math.abs(height) < SocialPhotoScreen.minPhotoSize + 5) {

				if (height > 0) {
					handle.posY = oppite.posY - SocialPhotoScreen.minPhotoSize - 5;
					handle_vertical.posY = oppite.posY - SocialPhotoScreen.minPhotoSize - 5;
				} else {
					handle.posY = oppite.posY + SocialPhotoScreen.minPhotoSize + 5;
					handle_vertical.posY = oppite.posY + SocialPhotoScreen.minPhotoSize + 5;
				}
				DialogUtil.showMessage("提示", "照片不能小于" + SocialPhotoScreen.minPhotoSize + "*"
						+ SocialPhotoScreen.minPhotoSize, null);
			}

		} else {
			DebugLog.logVerbose(SocialPhotoScreen.logTag,
					"OperateopintToOther(int index)" + "arr_point == null || index >= arr_point.length || arr_point[index] == null || num_index >= arr_point.length || arr_point[num_index] == null");
		}
	}

	@Override
	public void draw(GL10 gl) {

		// Clamps before painting. A clamp can move several handles, so handles later in the loop
		// are tested at their new positions.
		for (int i = 0; handles != null && i < handles.length; i++) {
			if (hitTestState(handles[i].posX, handles[i].posY) == STATE_RIGHT) {
				clampToEdge(STATE_RIGHT);
				DebugLog.print(SocialPhotoScreen.logTag + "出界了STATE_RIGHT");
			} else if (hitTestState(handles[i].posX, handles[i].posY) == STATE_LEFT) {
				clampToEdge(STATE_LEFT);
				DebugLog.print(SocialPhotoScreen.logTag + "出界了STATE_LEFT");
			} else if (hitTestState(handles[i].posX, handles[i].posY) == STATE_TOP) {
				clampToEdge(STATE_TOP);
				DebugLog.print(SocialPhotoScreen.logTag + "上边界出界了STATE_TOP");
			} else if (hitTestState(handles[i].posX, handles[i].posY) == STATE_BOTTOM) {
				clampToEdge(STATE_BOTTOM);
				DebugLog.print(SocialPhotoScreen.logTag + "出界了STATE_BOTTOM");
			}
		}
		// Buttons are created lazily here, because their positions depend on their drawn size.
		initButtons();

		// Backdrop over the whole widget, drawn first so the texture and box paint over it.
		GlDrawer.getInstance(gl).drawRect(gl, getX(), getY(), getWidth2(), getHeight2(), 0xCC000000, true);

		// 计算画布中心点

		int texturePosX = (GlDrawer.getViewWidth() - host.btnRedNormal.getWidth() - GlDrawer.getViewWidth() / 40) / 2;
		int texturePosY = GlDrawer.getViewHeight() / 2;

		/** 画图 texture为被剪裁的图片 */
		texture.draw(gl, (texturePosX), (texturePosY), 3);

		// 矩形框宽度height
		float with = handleBottomRight.posX - handleTopLeft.posX;
		float height = handleBottomRight.posY - handleTopLeft.posY;

		boolean isPressed = false;
		for (int i = 0; handles != null && i < handles.length; i++) {
			if (handles[i].pressed) {
				isPressed = true;
				break;
			}
		}
		int color;

		/** 得到 选中切割框的颜色 */
		color = isPressed ? 0xFFBBA31D : 0xFF2493C1;
		{
			cropButton.setPosition(GlDrawer.getViewWidth() - cropButton.getWidth2(), GlDrawer.getViewHeight() / 2 - cropButton.getHeight2() - GlDrawer.getViewHeight() /20);
			cropButton.draw(gl);

			cancelButton.setPosition(GlDrawer.getViewWidth() - cancelButton.getWidth2(), GlDrawer.getViewHeight() / 2 + GlDrawer.getViewHeight() /20);
			cancelButton.draw(gl);
		}

		// 画出选择框
		GlDrawer.getInstance(gl).drawRect(gl, (int) handleTopLeft.posX, (int) handleTopLeft.posY, (int) with, (int) height, color, false);

		// 选择框以外的半透明遮罩
		int half_alpha = 0xAA000000;

		// Four mask strips: above the box, below it, then left and right of it between its top and
		// bottom. The +20 stretches the strips past the texture edge.
		GlDrawer.getInstance(gl).drawRect(gl, textureX, textureY, cropWidth + 20, (int) handleTopLeft.posY - textureY, half_alpha, true);

		GlDrawer.getInstance(gl).drawRect(gl, textureX, (int) handleBottomLeft.posY, cropWidth + 20,
				(int) (textureY + cropHeight - handleBottomLeft.posY) + 20, half_alpha, true);

		GlDrawer.getInstance(gl).drawRect(gl, textureX, (int) handleTopLeft.posY, (int) handleTopLeft.posX - textureX,
				(int) handleBottomLeft.posY - (int) handleTopLeft.posY, half_alpha, true);

		GlDrawer.getInstance(gl).drawRect(gl, (int) handleTopRight.posX, (int) handleTopRight.posY,
				(int) (textureX + cropWidth - handleTopRight.posX) + 20, (int) handleBottomLeft.posY - (int) handleTopLeft.posY, half_alpha, true);


		// Handles are drawn last so they sit on top of the mask.
		for (int i = 0; handles != null && i < handles.length; i++) {
			if (handles[i] != null) {
				handles[i].draw(gl);
			} else {
				DebugLog.print(SocialPhotoScreen.logTag + "arr_point[i]为空!");
			}

		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {

		float with = handleBottomRight.posX - handleTopLeft.posX;
		float height = handleBottomRight.posY - handleTopLeft.posY;

		boolean atAnyHandle = false;

		// Handles get the event in order. The first one that takes it stops the loop, and every
		// handle before it is marked not pressed.
		for (int i = 0; handles != null && i < handles.length; i++) {
			if (handles[i].onTouchEvent2(event)) {
				atAnyHandle = true;
				break;
			}
			handles[i].pressed = false;
		}
		if (atAnyHandle == true) {
			// Clearing sourceRect makes the next refreshFrameRect read the box again from the
			// handles.
			sourceRect = null;
			return true;
		}

		if (cancelButton != null && cancelButton.onTouchEvent2(event)) {
			return true;
		}
		if (cropButton != null && cropButton.onTouchEvent2(event)) {
			return true;

		}
		// Tests the touch as a 1x1 rect against the box inset by half a handle on each side.
		if (Tools.rectIntersects((int) (handleTopLeft.posX + handleTopLeft.handleSize / 2),
				(int) (handleTopLeft.posY + handleTopLeft.handleSize / 2), (int) (with - handleTopLeft.handleSize),
				(int) (height - handleTopLeft.handleSize), (int) event.getX(), (int) event.getY(), 1, 1) == true) {

			sourceRect = null;
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();

				handleStartX = handleTopLeft.posX;
				handleStartY = handleTopLeft.posY;

				// 这些一系列的变量都是为了求在移动过程中移动距离为 当前点坐标-上一次点位置坐标.
				handleGapX = handleBottomRight.posX - handleTopLeft.posX;
				handleGapY = handleBottomRight.posY - handleTopLeft.posY;

				break;
			case MotionEvent.ACTION_MOVE:
				// Any action other than down or move zeroes touchDownX. Moves with no interior
				// down before them are ignored, and so is a down at x 0.
				if (touchDownX > 0) {
					int touchMoveX = (int) event.getX();
					int touchMoveY = (int) event.getY();
					moveHandlesX(touchMoveX);
					moveHandlesY(touchMoveY);
				}
				break;
			default:
				touchDownX = 0;
				break;
			}
		}
		// Every event is consumed, even one outside the box.
		return true;
	}

	@Override
	public boolean handle(Widget child) {

		if (child == cropButton) {
			DebugLog.print(SocialPhotoScreen.logTag + "保存裁剪 glimageview_saveglimageview_saveglimageview_save");

			// 提供新的裁剪图片
			float with_total = handleBottomRight.posX - handleTopLeft.posX;
			float height_total = handleBottomRight.posY - handleTopLeft.posY;

			// The crop is refused while any corner lies outside the texture.
			for (int i = 0; handles != null && i < handles.length; i++) {

				if (hitTestState(handles[i].posX, handles[i].posY) != STATE_INSIDE) {
					DialogUtil.showMessage("提示", "不能超过图片的范围！", null);
					return true;
				}
			}

			// 缩放之后的矩形坐标是在压缩后的Bitmap上 需要找到原图中的坐标进行裁切
			float width_prim = with_total / scale;
			float height_prim = height_total / scale;

			// 得到原图的坐标
			float x_start_s = (handleTopLeft.posX - textureX) / scale;
			float y_start_s = (handleTopLeft.posY - textureY) / scale;

			DebugLog.print(SocialPhotoScreen.logTag + "坐标点point_lefttop.x_start:" + handleTopLeft.posX + "==point_lefttop.y_start:" + handleTopLeft.posY);
			DebugLog.print(SocialPhotoScreen.logTag + "==x_texture:" + textureX + "==y_texture" + textureY);
			DebugLog.print(SocialPhotoScreen.logTag + "裁剪后的" + "==x_start:" + x_start_s + "==y_start:" + y_start_s + "==width_prim:" + width_prim + "==height_prim"
					+ height_prim);
			DebugLog.print(SocialPhotoScreen.logTag + "原图的" + "==width_bit:" + bitmapWidth + "==height_bit:" + bitmapHeight);

			// 截取bitmap
			Bitmap bitmap_temp = Bitmap.createBitmap(copyBitmap, (int) x_start_s, (int) y_start_s, (int) width_prim, (int) height_prim);
			DebugLog.print(SocialPhotoScreen.logTag + "裁剪后的bitmap的宽 高" + "==宽bitmap_temp.getWidth():" + bitmap_temp.getWidth() + "==高bitmap_temp.getHeight()"
					+ bitmap_temp.getHeight());
			// 将裁剪后的Bitmap放入照片预览窗口
			host.setSelectedBitmap(bitmap_temp);
			host.screenState = 1;
			// recycle only queues a runnable, so refreshFrameRect can still read the handles after
			// it.
			recycle();

			refreshFrameRect();
			return true;

		} else if (child == cancelButton) {
			DebugLog.print(SocialPhotoScreen.logTag + "取消裁剪相片glimageview_cancleglimageview_cancle");
			// Records the box before leaving so that a later reloadBitmap has a frameRect to
			// rotate.
			refreshFrameRect();
			if (copyBitmap != null) {

				// Cancel frees the full-size copy here; the crop path leaves it alone.
				copyBitmap.recycle();
				copyBitmap = null;
			}

			host.screenState = 1;
			recycle();

		}

		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public void recycle() {
		// Nothing is queued when no texture was made, as after a rejected bitmap in the
		// constructor.
		if (texture != null) {
			App.getInstance().getGameView().queueRunnable(new ClearTaskRunnable(this));
		}

	}

}
