/*
 * Draws a bitmap into the view's padded area in one of four layouts, can clip it to a rounded
 * rectangle or an ellipse, and can outline it. onDraw recomputes rectScreen from the size and
 * padding on every pass, then dispatches on drawMode to one of the onDraw* methods. Those methods
 * compute and cache the bitmap bounds (rectImage) and a source or destination rectangle
 * (rectImgDraw). setImage and setDrawMode null those caches so the next draw recomputes them,
 * while the clip path m_roundPath is built once and kept. The border, and for head mode with no
 * bitmap a filled placeholder, is drawn last so it sits over the picture.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyrovan.generalutils.SeanUtil;

public class SGImageView extends View {
	/** 按比例缩放，完整显示并居中*/
	public static final int DRAW_IMAGE_MODE_FITCENTER = 1;
	/** 拉扯（图形可能扭曲）*/
	public static final int DRAW_IMAGE_MODE_TWIST = 2;
	/** 切出最中间*/
	public static final int DRAW_IMAGE_MODE_CUTOUT = 3;
	/** 显示正中央*/
	public static final int DRAW_IMAGE_MODE_CENTER = 4;
	/**
	 * Set by setDrawMode; a value matching none of the four constants makes onDraw skip the bitmap
	 * and draw only the border.
	 */
	protected int drawMode = DRAW_IMAGE_MODE_FITCENTER;
	protected Bitmap image = null;
	
	protected Paint mViewPaint = new Paint();// 画笔
	protected Paint mBorderPaint = new Paint();// 画笔
	protected Paint mFillPaint = new Paint();// 画笔
	/**
	 * Transparent by default; onDraw fills the whole canvas with it only when it is nonzero.
	 */
	protected int backColor = 0x00000000;
	protected int borderColor = 0x00000000;// 边框颜色
	/**
	 * Used only for the ellipse that onDraw fills when head mode is on and no bitmap is set.
	 */
	protected int headFillColor = 0xA0FFFFFF;// 头像填充颜色
	protected int borderWidth = 2;// 边框宽
	/**
	 * Corner radius in pixels for rounded mode, used by both the clip path and the border.
	 */
	protected float m_fRoundRectAngle = 10f;// 圆角
	/**
	 * Inverse-filled outline that m_roundPaint erases; built on the first clipped draw and reused
	 * on later draws.
	 */
	protected Path m_roundPath = new Path();
	/**
	 * Gets the CLEAR transfer mode from setRoundedImage or setHeadImage, so drawing with it erases
	 * pixels instead of painting them.
	 */
	protected Paint m_roundPaint = new Paint();
	
	protected RectF rectScreen = null;// 确定显示区
	protected RectF rectBorder = null;// 确定边框区
	protected Rect rectImage = null;// 确定图像区
	/**
	 * Source window inside the bitmap for fit-center and cutout, but a destination rectangle on
	 * the canvas for center mode; twist mode does not set it.
	 */
	protected Rect rectImgDraw = null;// 确定显示图像区
	
	/**
	 * If both this flag and m_bHeadImage are set, the draw methods clip with the rounded rectangle
	 * while the border is drawn as an ellipse.
	 */
	protected boolean m_bRoundedImage = false;
	protected boolean m_bHeadImage = false;
	
	protected PaintFlagsDrawFilter m_filter = null;

	public SGImageView(Context context) {
		super(context);

		init();
	}
	
	public SGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public SGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	
	private void init() {
		// 先用默认数据，暂时不用自定义属性
		mViewPaint.setAntiAlias(true);
		// 画图滤镜，平滑画出图形
		m_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
	}
	
	public void setRoundedImage() {
		m_bRoundedImage = true;
		
		m_roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		m_roundPaint.setAntiAlias(true);
	}
	
	/**
	 * Stores the corner radius after passing nAngle through SeanUtil.dip2px. Call it before the
	 * first rounded draw, because the clip path is built once and keeps the radius it was built
	 * with.
	 */
	public void setRoundRectAngle(Context context, int nAngle) {
		m_fRoundRectAngle = SeanUtil.dip2px(context, nAngle);
	}
	
	/**
	 * Turns on elliptical clipping and gives the border a grey 1-pixel stroke, so the border
	 * branch of onDraw runs by default in this mode.
	 */
	public void setHeadImage() {
		m_bHeadImage = true;
		
		m_roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		m_roundPaint.setAntiAlias(true);
		
		borderColor = Color.argb(0xFF, 0xBE, 0xBE, 0xBE);
		borderWidth = 1;
	}
	
	/**
	 * Fits the whole bitmap inside rectScreen, keeping its aspect ratio, by choosing a source
	 * window around the bitmap whose aspect matches the screen. imageScale is the smaller of the
	 * two screen-to-image ratios, so the window is at least as large as the bitmap on both axes
	 * and is centred on it. Example: a 200x100 screen and a 100x100 bitmap give scales 2 and 1,
	 * imageScale 1, and a 200x100 window, so rectImgDraw is (-50, 0, 150, 100).
	 */
	protected void onDrawFitCenter(Canvas canvas, Bitmap bitmap) {
		if (null == rectImage) {
			rectImage = new Rect();
			rectImage.left = 0;
			rectImage.top = 0;
			rectImage.right = bitmap.getWidth();
			rectImage.bottom = bitmap.getHeight();
		}
		
		if (null == rectImgDraw) {
			rectImgDraw = new Rect();

			// rectScreen is a RectF, so these divisions are done in float, not integer arithmetic.
			float imageScaleW = rectScreen.width() / rectImage.width();
			float imageScaleH = rectScreen.height() / rectImage.height();
			float imageScale = (float) Math.min(imageScaleW, imageScaleH);
			float virScWidth = (rectScreen.width() / imageScale);
			float virScHeight = (rectScreen.height() / imageScale);

			// Left and top are negative whenever the window is wider or taller than the bitmap;
			// right and bottom mirror them so the window stays centred.
			rectImgDraw.left = ((int) (rectImage.width() - virScWidth)) / 2;
			rectImgDraw.top = ((int) (rectImage.height() - virScHeight)) / 2;

			rectImgDraw.right = rectImage.width() - rectImgDraw.left;
			rectImgDraw.bottom = rectImage.height() - rectImgDraw.top;
		}
		
		// 配置方框，带透明通道的图层
		int nFlag = 4;
		// Drawing into a separate layer confines the CLEAR erase to this bitmap. On the view's own
		// canvas the erase would also wipe what was drawn earlier, such as backColor.
		// restoreToCount then composites the clipped result back.
		if (m_bRoundedImage) {
			int saveCount = canvas.saveLayerAlpha(rectScreen.left, rectScreen.top,
					rectScreen.right, rectScreen.bottom, 0xFF, nFlag);
			if (m_roundPath.isEmpty()) {
				m_roundPath.addRoundRect(rectScreen, m_fRoundRectAngle, m_fRoundRectAngle, Path.Direction.CW);
				// The inverse fill makes the path cover everything outside the rounded rectangle,
				// which is exactly the area the CLEAR paint erases.
				m_roundPath.setFillType(Path.FillType.INVERSE_WINDING);
			}
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
			canvas.drawPath(m_roundPath, m_roundPaint);

			canvas.restoreToCount(saveCount);
		}else if (m_bHeadImage) {
			int saveCount = canvas.saveLayerAlpha(rectScreen.left, rectScreen.top,
					rectScreen.right, rectScreen.bottom, 0xFF, nFlag);
			if (m_roundPath.isEmpty()) {
				// 计算圆角半径大小。特别处理
				float fXRadius = rectScreen.width() / 2f;
				float fYRadius = rectScreen.height() / 2f;
				m_roundPath.addRoundRect(rectScreen, fXRadius, fYRadius, Path.Direction.CW);
				m_roundPath.setFillType(Path.FillType.INVERSE_WINDING);
			}
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
			canvas.drawPath(m_roundPath, m_roundPaint);

			canvas.restoreToCount(saveCount);
		} else {
			canvas.setDrawFilter(m_filter);
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
		}
	}
	
	/**
	 * Stretches the whole bitmap over rectScreen, ignoring its aspect ratio. rectImgDraw is not
	 * computed here, so after setImage or setDrawMode it is null, and drawBitmap then takes the
	 * entire bitmap as its source.
	 */
	protected void onDrawTwist(Canvas canvas, Bitmap bitmap) {
		if (null == rectImage) {
			rectImage = new Rect();
			rectImage.left = 0;
			rectImage.top = 0;
			rectImage.right = bitmap.getWidth();
			rectImage.bottom = bitmap.getHeight();
		}
		
		// 配置方框，带透明通道的图层
		int nFlag = 4;
		if (m_bRoundedImage) {
			int saveCount = canvas.saveLayerAlpha(rectScreen.left, rectScreen.top,
					rectScreen.right, rectScreen.bottom, 0xFF, nFlag);
			if (m_roundPath.isEmpty()) {
				m_roundPath.addRoundRect(rectScreen, m_fRoundRectAngle, m_fRoundRectAngle, Path.Direction.CW);
				m_roundPath.setFillType(Path.FillType.INVERSE_WINDING);
			}
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
			canvas.drawPath(m_roundPath, m_roundPaint);

			canvas.restoreToCount(saveCount);
		} 
		else if (m_bHeadImage) {
			int saveCount = canvas.saveLayerAlpha(rectScreen.left, rectScreen.top,
					rectScreen.right, rectScreen.bottom, 0xFF, nFlag);
			if (m_roundPath.isEmpty()) {
				// 计算圆角半径大小。特别处理
				float fXRadius = rectScreen.width() / 2f;
				float fYRadius = rectScreen.height() / 2f;
				m_roundPath.addRoundRect(rectScreen, fXRadius, fYRadius, Path.Direction.CW);
				m_roundPath.setFillType(Path.FillType.INVERSE_WINDING);
			}
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
			canvas.drawPath(m_roundPath, m_roundPaint);

			canvas.restoreToCount(saveCount);
		} 
		else {
			canvas.setDrawFilter(m_filter);
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
		}
	}
	
	/**
	 * Fills rectScreen completely and crops the overflow. imageScale is the larger ratio, so the
	 * source window is no larger than the bitmap on either axis and is centred in it. Example: a
	 * 200x100 screen and a 100x100 bitmap give imageScale 2 and a 100x50 window, so rectImgDraw is
	 * (0, 25, 100, 75), the middle band of the bitmap.
	 */
	protected void onDrawCutout(Canvas canvas, Bitmap bitmap) {
		if (null == rectImage) {
			rectImage = new Rect();
			rectImage.left = 0;
			rectImage.top = 0;
			rectImage.right = bitmap.getWidth();
			rectImage.bottom = bitmap.getHeight();
		}
		
		if (null == rectImgDraw) {
			rectImgDraw = new Rect();

			float imageScaleW = rectScreen.width() / rectImage.width();
			float imageScaleH = rectScreen.height() / rectImage.height();
			float imageScale = (float) Math.max(imageScaleW, imageScaleH);
			float virScWidth = (rectScreen.width() / imageScale);
			float virScHeight = (rectScreen.height() / imageScale);

			// Adding 0.5 before the int cast rounds to the nearest value, which works because the
			// window fits inside the bitmap and the values are not negative.
			rectImgDraw.left = (int) ((rectImage.width() - virScWidth) / 2.0f + 0.5f);
			rectImgDraw.top = (int) ((rectImage.height() - virScHeight) / 2.0f + 0.5f);

			rectImgDraw.right = (int) (rectImage.width() - rectImgDraw.left + 0.5f);
			rectImgDraw.bottom = (int) (rectImage.height() - rectImgDraw.top + 0.5f);
		}
		
		// 配置方框，带透明通道的图层
		int nFlag = 4;
		if (m_bRoundedImage) {
			int saveCount = canvas.saveLayerAlpha(rectScreen.left, rectScreen.top,
					rectScreen.right, rectScreen.bottom, 0xFF, nFlag);
			if (m_roundPath.isEmpty()) {
				m_roundPath.addRoundRect(rectScreen, m_fRoundRectAngle, m_fRoundRectAngle, Path.Direction.CW);
				m_roundPath.setFillType(Path.FillType.INVERSE_WINDING);
			}
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
			canvas.drawPath(m_roundPath, m_roundPaint);

			canvas.restoreToCount(saveCount);
		} 
		else if (m_bHeadImage) {
			int saveCount = canvas.saveLayerAlpha(rectScreen.left, rectScreen.top,
					rectScreen.right, rectScreen.bottom, 0xFF, nFlag);
			if (m_roundPath.isEmpty()) {
				// 计算圆角半径大小。特别处理
				float fXRadius = rectScreen.width() / 2f;
				float fYRadius = rectScreen.height() / 2f;
				m_roundPath.addRoundRect(rectScreen, fXRadius, fYRadius, Path.Direction.CW);
				m_roundPath.setFillType(Path.FillType.INVERSE_WINDING);
			}
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
			canvas.drawPath(m_roundPath, m_roundPaint);

			canvas.restoreToCount(saveCount);
		} 
		else {
			canvas.setDrawFilter(m_filter);
			canvas.drawBitmap(bitmap, rectImgDraw, rectScreen, mViewPaint);
		}
	}
	
	/**
	 * Draws the bitmap at its own pixel size, centred in rectScreen, and ignores the rounded and
	 * head flags; here rectImgDraw is a canvas destination. Example: rectScreen (0, 0, 200, 100)
	 * and a 100x100 bitmap give offsets 50 and 0, so rectImgDraw is (50, 0, 150, 100). A bitmap
	 * larger than the screen gets negative offsets and runs past the edges.
	 */
	protected void onDrawCenter(Canvas canvas, Bitmap bitmap) {
		if (null == rectImage) {
			rectImage = new Rect();
			rectImage.left = 0;
			rectImage.top = 0;
			rectImage.right = bitmap.getWidth();
			rectImage.bottom = bitmap.getHeight();
		}
		
		if (null == rectImgDraw) {
			rectImgDraw = new Rect();

			int nXOffset = (int) (rectScreen.left + (rectScreen.width() - rectImage.width()) / 2f);
			int nYOffset = (int) (rectScreen.top + (rectScreen.height() - rectImage.height()) / 2f);
			rectImgDraw.top = nYOffset;
			rectImgDraw.bottom = rectImgDraw.top + rectImage.height();
			rectImgDraw.left = nXOffset;
			rectImgDraw.right = rectImgDraw.left + rectImage.width();
		}
		canvas.setDrawFilter(m_filter);
		canvas.drawBitmap(bitmap, rectImage, rectImgDraw, mViewPaint);
	}

	/**
	 * rectScreen is rebuilt on every pass, but rectImage, rectImgDraw and m_roundPath keep their
	 * values from earlier draws until setImage or setDrawMode clears the two rectangles.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 背景
		if (backColor != 0x00000000) {
			canvas.drawColor(backColor);
		}
		
		if (null == rectScreen) {
			rectScreen = new RectF();
		}
		rectScreen.left = getPaddingLeft();
		rectScreen.top = getPaddingTop();
		ViewGroup.LayoutParams imageLayoutParam = getLayoutParams();
		// Before layout getWidth() returns 0, so the width from the layout params is used instead;
		// the height is handled the same way.
		if (getWidth() == 0) {
			rectScreen.right = imageLayoutParam.width - getPaddingRight();
		} else {
			rectScreen.right = getWidth() - getPaddingRight();	
		}
		if (getHeight() == 0) {
			rectScreen.bottom = imageLayoutParam.height - getPaddingBottom();
		} else {
			rectScreen.bottom = getHeight() - getPaddingBottom();	
		}

		// A null or recycled bitmap skips the image, but the border can still be drawn.
		if (!(null == image || image.isRecycled())) {
			switch (drawMode) {
			case DRAW_IMAGE_MODE_FITCENTER:
				onDrawFitCenter(canvas, image);
				break;
			case DRAW_IMAGE_MODE_TWIST:
				onDrawTwist(canvas, image);
				break;
			case DRAW_IMAGE_MODE_CUTOUT:
				onDrawCutout(canvas, image);
				break;
			case DRAW_IMAGE_MODE_CENTER:
				onDrawCenter(canvas, image);
				break;
			}
		}
		// 一般默认执行最后一个操作，所以边框最后画
		// 边框
		if (borderColor != 0x00000000 && borderWidth > 0) {
			if (null == rectScreen) {
				rectScreen = new RectF();
				rectScreen.left = getPaddingLeft();
				rectScreen.top = getPaddingTop();
				ViewGroup.LayoutParams imageLayoutParams = getLayoutParams();
				if (getWidth() == 0) {
					rectScreen.right = imageLayoutParams.width - getPaddingRight();
				} else {
					rectScreen.right = getWidth() - getPaddingRight();	
				}
				if (getHeight() == 0) {
					rectScreen.bottom = imageLayoutParams.height - getPaddingBottom();
				} else {
					rectScreen.bottom = getHeight() - getPaddingBottom();	
				}
			}
			
			if (null == rectBorder) {
				rectBorder = new RectF();
			}
			rectBorder.set(rectScreen);
			// The stroke is centred on the outline, so insetting by half its width keeps it inside
			// rectScreen. Example: width 2 on (0, 0, 100, 100) outlines (1, 1, 99, 99) and covers
			// 0 to 2 on each edge.
			rectBorder.inset(borderWidth/2f, borderWidth/2f);// 为了边宽能足够显示
			mBorderPaint.setStrokeWidth(borderWidth);
			// A placeholder ellipse for head mode with no bitmap; it is filled before the outline
			// so the outline stays on top.
			if (null == image && m_bHeadImage) {
				mFillPaint.setColor(headFillColor);// 画笔颜色为头像填充色
				mFillPaint.setStyle(Paint.Style.FILL);// 设置填充样式
				mFillPaint.setAntiAlias(true); // 抗锯齿
				float fXRadius = rectBorder.width() / 2f;
				float fYRadius = rectBorder.height() / 2f;
				canvas.drawRoundRect(rectBorder, fXRadius, fYRadius, mFillPaint);
			}
			mBorderPaint.setColor(borderColor);// 画笔颜色为边框色
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setAntiAlias(true); // 抗锯齿
			// Head mode is checked before rounded mode, so with both flags set the outline is an
			// ellipse.
			if (m_bHeadImage) {
				float fXRadius = rectBorder.width() / 2f;
				float fYRadius = rectBorder.height() / 2f;
				canvas.drawRoundRect(rectBorder, fXRadius, fYRadius, mBorderPaint);
			}
			else if (m_bRoundedImage) {
				canvas.drawRoundRect(rectBorder, m_fRoundRectAngle, m_fRoundRectAngle, mBorderPaint);
			}
			else {
				canvas.drawRect(rectBorder.left, rectBorder.top, rectBorder.right, rectBorder.bottom, mBorderPaint);
			}
		}
	}
	
	public Bitmap getImage() {
		return image;
	}

	/**
	 * Clears the cached rectangles so the next draw derives them from the new bitmap's size. It
	 * does not call invalidate, so the new bitmap appears on the next redraw.
	 */
	public void setImage(Bitmap image) {
		rectScreen = null;
		rectImage = null;
		rectImgDraw = null;
		
		this.image = null;
		this.image = image;
	}
	
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * This setter, like the others below, only stores its value; the change shows on the next
	 * redraw.
	 */
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
	
	public int getBackColor() {
		return backColor;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	
	public int getHeadFillColor() {
		return headFillColor;
	}

	public void setHeadFillColor(int fillColor) {
		this.headFillColor = fillColor;
	}
	
	public int getDrawMode() {
		return drawMode;
	}

	/**
	 * Clears the cached rectangles because each mode gives rectImgDraw a different meaning (source
	 * window, destination rectangle, or unused in twist mode).
	 */
	public void setDrawMode(int drawMode) {
		rectScreen = null;
		rectImage = null;
		rectImgDraw = null;
		
		this.drawMode = drawMode;
	}
	
}
