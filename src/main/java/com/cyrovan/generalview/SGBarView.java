/*
 * Draws a horizontal bar with a background, an optional border, bitmap items and a centered title
 * that is shortened with an ellipsis to fit, plus an optional down arrow beside it. Items are laid
 * out in left, center and right runs, or spread evenly. SGBarItem holds each item's bitmaps,
 * sizes, draw rects, pressed and selected state and a count badge; the view lays items out lazily
 * in onDraw while m_bNeedUpdateItemsPos is set, then has each item draw itself. Touch events press
 * the item under the finger, report touch-in, touch-out and taps to an OnBarItemListener, and
 * toggle selectable items. Bitmaps are decoded through SGImageFactory in AfterShow and released in
 * AfterHide, so items only get a size and draw after AfterShow.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;

import java.util.ArrayList;
import java.util.List;

public class SGBarView extends View {
	/**
	 * Callbacks fired from onTouchEvent: touch-in when a finger goes down on an item, touch-out
	 * when it slides off, lifts or the gesture is cancelled, touched on lift, and title touched
	 * when a gesture starts and ends inside the title area.
	 */
	public static interface OnBarItemListener {
		public void onBarTitleTouched();

		public void onBarItemTouchIn(SGBarItem item);

		public void onBarItemTouchOut(SGBarItem item);

		public void onBarItemTouched(SGBarItem item);
	}

	/**
	 * One bar button, holding its normal and pressed bitmaps, its size scaled to the bar, the
	 * rects used to draw it, and a round count badge near its top-right corner. The sizes stay
	 * zero until a bitmap is present and the view lays the item out, and while they are zero the
	 * item neither draws nor takes touches.
	 */
	public static class SGBarItem {
		private int m_nItemWidth = 0;
		private int m_nItemHeight = 0;

		private int m_nBmpWidth = 0;
		private int m_nBmpHeight = 0;
		private Bitmap m_normalBmp = null;
		private Bitmap m_pressedBmp = null;

		/**
		 * The source rect covers the whole bitmap; the destination rect is where the bitmap lands
		 * in the view and is also the touch area; the tip rect is the square badge area inside the
		 * destination.
		 */
		private Rect m_rcDrawSrc = new Rect();
		private Rect m_rcDrawDst = new Rect();
		private Rect m_rcDrawTip = new Rect();

		/**
		 * Center and radius of the badge circle, derived from m_rcDrawTip in UpdateHorPos.
		 */
		private int m_nCoordinateX = 0;
		private int m_nCoordinateY = 0;
		private int m_nRadius = 0;

		private boolean m_statePressed = false;

		// 图片相关
		private int m_nImageID = 0;
		private int m_nPressedImgID = 0;

		/**
		 * Level passed to SGImageFactory when decoding; recycleImage is called with the same ID
		 * and level, so it must stay the same between load and release.
		 */
		private int m_nImageLevel = 0;
		// 使用Center模式
		private boolean m_bFitCenter = false;
		// 隐藏
		private boolean m_bHide = false;

		// 选中Item
		private boolean m_bSelItem = false;
		// 选中状态
		private boolean m_bSeledState = false;

		// 计数标签Tip
		private int m_nTipCount = 0;

		private Paint m_paintTipBK = new Paint();
		private Paint m_paintTip = new Paint();

		protected Paint m_paintView = new Paint();

		private Paint.FontMetrics m_TipFontMetrics = new Paint.FontMetrics();
		private boolean m_bEnabled = true;

		private int m_clrCountTipBkColor = 0;
		private int m_clrCountTipTextColor = 0;

		private Context m_context = null;

		private Rect m_rcTipTextRect = new Rect();
		private PaintFlagsDrawFilter m_filter = null;

		public SGBarItem(Context context) {
			init(context, BAR_TIP_BK_COLOR, BAR_TIP_TEXT_COLOR);
		}

		public SGBarItem(Context context, int nBkColor, int nTextColor) {
			init(context, nBkColor, nTextColor);
		}

		private void init(Context context, int nBkColor, int nTextColor) {
			m_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); // 抗锯齿
			m_paintView.setAntiAlias(true);

			m_context = context;
			m_clrCountTipBkColor = nBkColor;
			m_clrCountTipTextColor = nTextColor;

			m_paintTipBK.setColor(m_clrCountTipBkColor);

			m_paintTip.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			m_paintTip.setColor(m_clrCountTipTextColor);
			m_paintTip.setTypeface(Typeface.DEFAULT);
			m_paintTip.setTextAlign(Paint.Align.LEFT);

			// The badge text size is 9 dp converted by SeanUtil.dip2px and then passed through
			// SeanUtil's per-device text scale.
			float fTextSize = SeanUtil.GetScaleTextSizeOfThisMobile(SeanUtil.dip2px(context, 9.0f));
			m_paintTip.setTextSize(fTextSize);
		}

		public int GetImageID() {
			return m_nImageID;
		}

		public Rect GetItemRect() {
			return m_rcDrawDst;
		}

		public void HideItem() {
			m_bHide = true;
		}

		public void ShowItem() {
			m_bHide = false;
		}

		public boolean IsHide() {
			return m_bHide;
		}

		public boolean isEnabled() {
			return m_bEnabled;
		}

		public void setEnableState(boolean bEnabled) {
			this.m_bEnabled = bEnabled;
		}

		/***
		 * 设置 标签绘制 使用 中心自适应的 方式
		 */
		public void SetFitCenter(boolean bFitCenter) {
			m_bFitCenter = bFitCenter;
		}

		/***
		 * 判断标签绘制 是否为 中心自适应的方式 绘制
		 */
		public boolean isFitCenter() {
			return m_bFitCenter;
		}

		public boolean isSelItem() {
			return m_bSelItem;
		}

		public void SetSelItem() {
			m_bSelItem = true;
		}

		public void setItemSeledState(boolean bSeled) {
			m_bSeledState = bSeled;
		}

		public boolean isItemSeledState() {
			return m_bSeledState;
		}

		/**
		 * Decodes the bitmaps for the stored IDs at the given level; an ID of zero skips that
		 * bitmap. The item's bitmap size comes only from the normal image and keeps its old value
		 * if decoding returns null.
		 */
		public void AfterShow(int nImageLevel) {
			if (0 != m_nImageID) {
				// 加载普通图片资源
				m_nImageLevel = nImageLevel;
				m_normalBmp = SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nImageID, m_nImageLevel);
				if (null != m_normalBmp) {
					m_nBmpWidth = m_normalBmp.getWidth();
					m_nBmpHeight = m_normalBmp.getHeight();
				}
			}

			if (0 != m_nPressedImgID) {
				// 加载按下资源
				m_pressedBmp = SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nPressedImgID, m_nImageLevel);
			}
		}

		/**
		 * Drops both bitmaps and releases them through the factory by ID and level; each release
		 * needs a non-null bitmap, so a second call does nothing.
		 */
		public void AfterHide() {
			if (0 != m_nImageID && null != m_normalBmp) {
				m_normalBmp = null;
				SGImageFactory.get().recycleImage(m_nImageID, m_nImageLevel);
			}

			if (0 != m_nPressedImgID && null != m_pressedBmp) {
				m_pressedBmp = null;
				SGImageFactory.get().recycleImage(m_nPressedImgID, m_nImageLevel);
			}
		}

		public void ReloadImageID(int nImageID) {
			ReloadImageID(nImageID, 0);
		}

		/**
		 * Unlike SetImageID, decodes the new images at once at the current level. The old bitmap
		 * is released first even when the new ID is zero; then the previous ID is kept but no
		 * bitmap is loaded.
		 */
		public void ReloadImageID(int nImageID, int nPressedImageID) {
			if (null != m_normalBmp) {
				SGImageFactory.get().recycleImage(m_nImageID, m_nImageLevel);
				m_normalBmp = null;
				m_nBmpWidth = 0;
				m_nBmpHeight = 0;
			}

			if (0 != nImageID) {
				m_nImageID = nImageID;
				m_normalBmp = SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), nImageID, m_nImageLevel);
				if (null != m_normalBmp) {
					m_nBmpWidth = m_normalBmp.getWidth();
					m_nBmpHeight = m_normalBmp.getHeight();
				}
			}

			if (null != m_pressedBmp) {
				SGImageFactory.get().recycleImage(m_nPressedImgID, m_nImageLevel);
				m_pressedBmp = null;
			}

			if (0 != nPressedImageID) {
				m_nPressedImgID = nPressedImageID;
				m_pressedBmp = SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), nPressedImageID, m_nImageLevel);
			}
		}

		/**
		 * Releases the current normal bitmap and only records the new ID; the image is decoded on
		 * the next AfterShow. Zero keeps the old ID.
		 */
		public void SetImageID(int nImageID) {
			if (null != m_normalBmp) {
				SGImageFactory.get().recycleImage(m_nImageID, m_nImageLevel);
				m_normalBmp = null;
				m_nBmpWidth = 0;
				m_nBmpHeight = 0;
			}

			if (0 != nImageID) {
				m_nImageID = nImageID;
			}
		}

		public void SetImageID(int nImageID, int nPressedImageID) {
			if (null != m_normalBmp) {
				SGImageFactory.get().recycleImage(m_nImageID, m_nImageLevel);
				m_normalBmp = null;
				m_nBmpWidth = 0;
				m_nBmpHeight = 0;
			}

			if (0 != nImageID) {
				m_nImageID = nImageID;
			}

			if (null != m_pressedBmp) {
				SGImageFactory.get().recycleImage(m_nPressedImgID, m_nImageLevel);
				m_pressedBmp = null;
			}

			if (0 != nPressedImageID) {
				m_nPressedImgID = nPressedImageID;
			}
		}

		/**
		 * Skips the factory and uses the bitmaps as given; the size is read from the normal
		 * bitmap, so that one must be non-null.
		 */
		public void SetImageBitmap(Bitmap bitmap, Bitmap pressedBitmap) {
			this.m_normalBmp = bitmap;
			this.m_pressedBmp = pressedBitmap;
			m_nBmpWidth = m_normalBmp.getWidth();
			m_nBmpHeight = m_normalBmp.getHeight();
		}

		/**
		 * Scales the item to fill the view height while keeping its aspect: a 60x40 bitmap in a
		 * 100 px bar gives scale 2.5, width 150 and height 100. Does nothing while the bitmap size
		 * or the height is zero.
		 */
		public void UpdateItemWidthHeight(float fViewHeight) {
			if (0 != m_nBmpWidth && 0 != m_nBmpHeight && 0 != fViewHeight) {
				float fScale = fViewHeight / m_nBmpHeight;
				m_nItemWidth = (int) (m_nBmpWidth * fScale + 0.5f);
				m_nItemHeight = (int) (fViewHeight + 0.5f);
			}
		}

		public boolean IsItemScaleOK() {
			return 0 != m_nItemWidth && 0 != m_nItemHeight;
		}

		/**
		 * nXOffset is the item's left edge, or its right edge when bRightAlign is set, so a
		 * right-aligned run can be laid out leftward.
		 */
		public void UpdateHorPos(float fViewHeight, int nXOffset, boolean bRightAlign) {
			if (0 != m_nBmpWidth && 0 != m_nBmpHeight && 0 != fViewHeight) {
				int nYOffset = 0;
				if (!m_bFitCenter) {
					float fScale = fViewHeight / m_nBmpHeight;
					m_nItemWidth = (int) (m_nBmpWidth * fScale + 0.5f);
					m_nItemHeight = (int) (fViewHeight + 0.5f);
				} else {
					// 等比例 图片尺寸，以中心绘制
					m_nItemWidth = SeanUtil.GetScaleSizeOfThisMobile(m_nBmpWidth);
					m_nItemHeight = SeanUtil.GetScaleSizeOfThisMobile(m_nBmpHeight);

					nYOffset = (int) ((fViewHeight - m_nItemHeight) / 2.0f + 0.5f);
				}

				m_rcDrawSrc.set(0, 0, m_nBmpWidth, m_nBmpHeight);
				if (!bRightAlign) {
					m_rcDrawDst.set(nXOffset, nYOffset, m_nItemWidth + nXOffset, m_nItemHeight + nYOffset);
				} else {
					m_rcDrawDst.set(nXOffset - m_nItemWidth, nYOffset, nXOffset, m_nItemHeight + nYOffset);
				}

				// The badge is a square 30% of the item width, inset 20 px from the top-right
				// corner. For a destination 150 wide ending at x=250: right 230, left 230-45=185,
				// height 45, center x 185+23=208, radius 23.
				m_rcDrawTip.right = m_rcDrawDst.right - 20;
				m_rcDrawTip.left = m_rcDrawTip.right - (int) (m_rcDrawDst.width() * 0.3f + 0.5f);
				m_rcDrawTip.top = m_rcDrawDst.top + 20;
				m_rcDrawTip.bottom = m_rcDrawTip.top + m_rcDrawTip.width();

				// tip's coordinate
				m_nCoordinateX = m_rcDrawTip.left + (int) (m_rcDrawTip.width() / 2.0f + 0.5f);
				m_nCoordinateY = m_rcDrawTip.top + (int) (m_rcDrawTip.height() / 2.0f + 0.5f);

				m_nRadius = (int) (m_rcDrawTip.width() / 2.0f + 0.5f);
			}
		}

		public int GetItemWidth() {
			return m_nItemWidth;
		}

		public int GetItemHeight() {
			return m_nItemHeight;
		}

		public void SetItemPressed(boolean bPressed) {
			m_statePressed = bPressed;
		}

		public boolean IsItemPressed() {
			return m_statePressed;
		}

		/**
		 * Edges count as inside. Hidden, disabled or unsized items never report a hit, so they
		 * can't be pressed.
		 */
		public boolean IsInItem(float fPtX, float fPtY) {
			return IsItemScaleOK() && !IsHide() && isEnabled() && (fPtX >= m_rcDrawDst.left && fPtX <= m_rcDrawDst.right && fPtY >= m_rcDrawDst.top && fPtY <= m_rcDrawDst.bottom);
		}

		/**
		 * Returns true only when the count changed, telling the caller whether to invalidate; the
		 * item never invalidates by itself.
		 */
		public boolean SetTipCount(int nTipCount) {
			boolean bNeedInvalidate = false;
			if (nTipCount != m_nTipCount) {
				bNeedInvalidate = true;
				m_nTipCount = nTipCount;
			}

			return bNeedInvalidate;
		}

		public void DrawMySelf(Canvas canvas) {
			if (!IsItemScaleOK() || IsHide()) {
				return; // 项尺寸没有计算好 或者 隐藏，直接不画
			}

			Bitmap bmpTmp = null;
			// The pressed bitmap shows while the finger is down, or for as long as a selectable
			// item is toggled on; with no pressed bitmap the normal one is drawn.
			if (IsItemPressed() || (isSelItem() && isItemSeledState())) {
				if (null == m_pressedBmp) {
					bmpTmp = m_normalBmp;
				} else {
					bmpTmp = m_pressedBmp;
				}
			} else {
				bmpTmp = m_normalBmp;
			}

			// The badge is drawn only when a bitmap was drawn and the count is non-zero.
			if (null != bmpTmp) {
				canvas.setDrawFilter(m_filter);
				canvas.drawBitmap(bmpTmp, m_rcDrawSrc, m_rcDrawDst, m_paintView);

				// 绘制数字
				if (0 != m_nTipCount) {
					canvas.drawCircle(m_nCoordinateX, m_nCoordinateY, m_nRadius, m_paintTipBK);
					String tipString = String.valueOf(m_nTipCount);
					m_paintTip.getTextBounds(tipString, 0, tipString.length(), m_rcTipTextRect);
					Paint.FontMetricsInt fontMetrics = m_paintTip.getFontMetricsInt();
					// Baseline that centers the text vertically in the badge: with height 45, top
					// -20 and bottom 5 it is (45-25)/2+20 = 30. The x position centers the
					// measured text bounds horizontally.
					int baseline = (m_rcDrawTip.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
					canvas.drawText(tipString, m_rcDrawTip.width() / 2 - m_rcTipTextRect.width() / 2 + m_rcDrawTip.left, m_rcDrawTip.top + baseline, m_paintTip);
				}
			}
		}
	};

	/**
	 * Alignment modes for AddBarItem; with any other value the item is ignored.
	 */
	public static final int LIBAR_ITEM_ALIGNTOLEFT = 1; // 左对齐
	public static final int LIBAR_ITEM_ALIGNTOCENTER = 2; // 居中对齐
	public static final int LIBAR_ITEM_ALIGNTORIGHT = 3; // 右对齐

	/**
	 * Arrow height as a fraction of the view height, and its gap in pixels after the title text.
	 */
	private static final float m_downArrowHeightScale = 0.1305f;
	private static final float m_downArrowLeftMargin = 8.0f;
	/**
	 * Default badge colors used by the one-argument SGBarItem constructor.
	 */
	public final static int BAR_TIP_BK_COLOR = 0xFFFEF4EB;
	public final static int BAR_TIP_TEXT_COLOR = 0xFFEA7F27;

	private int m_clrDefaultBkColor = 0xFFF99E09;
	private int m_clrDefaultTextColor = 0xFFFFFFFF;

	private int m_clrArrowColor = 0xFFFFFFFF;

	private boolean m_bShowTitleArrow = false;
	private boolean m_bTouchedDownTitle = false; // 是否点击了标题

	/**
	 * All items in insertion order, used for drawing, touch tests, the average layout and
	 * show/hide; the three alignment lists hold the same items split by mode for the aligned
	 * layout.
	 */
	private List<SGBarItem> m_listBarItems = new ArrayList<SGBarItem>();
	private List<SGBarItem> m_listLeftAlignBarItems = new ArrayList<SGBarItem>();
	private List<SGBarItem> m_listCenterAlignBarItems = new ArrayList<SGBarItem>();
	private List<SGBarItem> m_listRightAlignBarItems = new ArrayList<SGBarItem>();

	/**
	 * Set by every change that affects layout; onDraw lays the items out only while it is true.
	 */
	private boolean m_bNeedUpdateItemsPos = true;

	private OnBarItemListener m_barItemListener = null;
	private int m_nImageLevel = 8;

	// 绘制成员
	private Rect m_rcView = new Rect();
	private Rect m_rcText = new Rect(); // 标题绘制区域，水平居中
	/**
	 * Title hit area. It is set only when the arrow path is built, so it stays empty and title
	 * taps are ignored unless showTitleArrow was called.
	 */
	private RectF m_rcTitle = new RectF();
	private Rect m_rcTitleText = new Rect();
	private Path m_arrowPath = null;
	private String m_strTitle = null;

	/**
	 * Fractions of the view width: 0.05 on a 480 px view gives a 24 px margin.
	 */
	private float m_fPaddingLeft = 0.0f; // [0,1]
	private float m_fPaddingRight = 0.0f;

	/**
	 * The title is clipped to the middle 60%; on a 480 px view, 96 px on each side are excluded.
	 */
	private float m_fTitleWidthScale = 0.6f; // 标题区域占据比例

	private Paint m_arrowPaint = null;
	private TextPaint m_bkTxtPaint = null;
	private Paint m_bkPaint; // 背景色
	private Paint m_borderPaint; // 边框色

	private float m_fTextSize = 20.0f;

	private boolean m_bAverageLayout = false; // 默认为 单个对齐方式

	public SGBarView(Context context) {
		super(context);
		init(context);
	}

	public SGBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SGBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The default of 20 is in dp and is converted to pixels once, here.
		m_fTextSize = SeanUtil.dip2px(context, m_fTextSize);

		m_bkPaint = new Paint();
		m_bkPaint.setColor(m_clrDefaultBkColor);

		if (null == m_arrowPaint) {
			m_arrowPaint = new Paint();
			m_arrowPaint.setStyle(Paint.Style.FILL);
			m_arrowPaint.setAntiAlias(true);
			m_arrowPaint.setColor(m_clrArrowColor);
		}
	}

	public void setBKColor(int nColor) {
		m_bkPaint.setColor(nColor);
	}

	public void setBorder(int nBorderColor, int nBorderWidth) {
		if (null == m_borderPaint) {
			m_borderPaint = new Paint();
			m_borderPaint.setStyle(Paint.Style.STROKE);
			m_borderPaint.setAntiAlias(true);
		}

		m_borderPaint.setStrokeWidth(nBorderWidth);
		m_borderPaint.setColor(nBorderColor);
	}

	/**
	 * Clearing the path makes the arrow and the title hit area be rebuilt for the new text width
	 * on the next draw; no redraw is requested here.
	 */
	public void SetTitle(String strTitle) {
		m_strTitle = strTitle;
		m_arrowPath = null; // 要重新弄
	}

	public void showTitleArrow() {
		m_bShowTitleArrow = true;
	}

	public void SetPaddingLeft(float fPaddingLeft) {
		m_fPaddingLeft = fPaddingLeft;
	}

	public void SetPaddingRight(float fPaddingRight) {
		m_fPaddingRight = fPaddingRight;
	}

	public void SetAverageLayout(boolean bAverage) { // 默认为 false
		m_bAverageLayout = bAverage;
		m_bNeedUpdateItemsPos = true;
	}

	/**
	 * Level used to decode item bitmaps in AfterShow, so it has to be set before AfterShow to take
	 * effect.
	 */
	public void InitParams(int nImageLevel) {
		InitParams(nImageLevel, null);
	}

	public void InitParams(int nImageLevel, OnBarItemListener listener) {
		m_nImageLevel = nImageLevel;
		m_barItemListener = listener;
	}

	public void InitParams(OnBarItemListener listener) {
		m_barItemListener = listener;
	}

	/**
	 * An unknown mode returns before anything is added. Adding the same item twice puts it in the
	 * lists twice, and RemoveItem takes out only one occurrence from each list.
	 */
	public void AddBarItem(SGBarItem item, int nAlignMode) {
		switch (nAlignMode) {
		case LIBAR_ITEM_ALIGNTOLEFT:
			m_listLeftAlignBarItems.add(item);
			break;

		case LIBAR_ITEM_ALIGNTOCENTER:
			m_listCenterAlignBarItems.add(item);
			break;

		case LIBAR_ITEM_ALIGNTORIGHT:
			m_listRightAlignBarItems.add(item);
			break;

		default:
			return;
		}

		m_listBarItems.add(item);

		m_bNeedUpdateItemsPos = true;
	}

	public void AddBarItem(SGBarItem item) {
		AddBarItem(item, LIBAR_ITEM_ALIGNTOLEFT);
	}

	public void RemoveItem(SGBarItem item) {
		m_listBarItems.remove(item);
		m_listLeftAlignBarItems.remove(item);
		m_listCenterAlignBarItems.remove(item);
		m_listRightAlignBarItems.remove(item);

		m_bNeedUpdateItemsPos = true;
	}

	/**
	 * Reads the current view size, so it only gives useful positions once the view is measured; it
	 * runs from onDraw.
	 */
	private void UpdateItemsPos() {
		float fViewWidth = getWidth();
		float fViewHeight = getHeight();

		// The average layout spreads all items with equal gaps, the ends included: widths 100, 80
		// and 100 in 480 px leave 200, the gap is 200/4=50, and the items start at 50, 200 and
		// 330.
		if (m_bAverageLayout) {
			// 平均（左对齐）尺寸
			int nTotalWidth = 0;
			for (SGBarItem item : m_listBarItems) {
				if (null != item) {
					if (!item.IsItemScaleOK()) {
						item.UpdateItemWidthHeight(fViewHeight);
					}

					nTotalWidth += item.GetItemWidth();
				}
			}

			int nAverageInterval = (int) ((fViewWidth - nTotalWidth) / (m_listBarItems.size() + 1) + 0.5f);
			int nXOffset = nAverageInterval;
			// This branch returns before the flag is cleared, so it runs again on every draw.
			for (SGBarItem item : m_listBarItems) {
				if (null != item) {
					item.UpdateHorPos(fViewHeight, nXOffset, false);

					nXOffset += item.GetItemWidth() + nAverageInterval;
				}
			}

			// 平均布局每次绘制都重新计算位置
			return;
		} else {
			// 区域对齐
			int nXOffset = (int) (m_fPaddingLeft * fViewWidth + 0.5f);
			// The left run starts at the left padding and grows rightward by each item's width,
			// with no gap between items.
			for (SGBarItem item : m_listLeftAlignBarItems) {
				if (null != item) {
					if (!item.IsItemScaleOK()) {
						item.UpdateItemWidthHeight(fViewHeight);
					}

					item.UpdateHorPos(fViewHeight, nXOffset, false);

					nXOffset += item.GetItemWidth();
				}
			}

			int nTotalWidth = 0;
			for (SGBarItem item : m_listCenterAlignBarItems) {
				if (null != item) {
					if (!item.IsItemScaleOK()) {
						item.UpdateItemWidthHeight(fViewHeight);
					}

					nTotalWidth += item.GetItemWidth();
				}
			}

			// The center run is centered as one block: a total of 200 in 480 px starts at 140.
			nXOffset = (int) ((fViewWidth - nTotalWidth) / 2.0f + 0.5f);
			for (SGBarItem item : m_listCenterAlignBarItems) {
				if (null != item) {
					item.UpdateHorPos(fViewHeight, nXOffset, false);

					nXOffset += item.GetItemWidth();
				}
			}

			// The right run starts at the right padding edge and grows leftward, so the first item
			// added is the rightmost; with padding 0.05 on 480 px it ends at 456.
			nXOffset = (int) ((1.0f - m_fPaddingRight) * fViewWidth + 0.5f);
			for (SGBarItem item : m_listRightAlignBarItems) {
				if (null != item) {
					if (!item.IsItemScaleOK()) {
						item.UpdateItemWidthHeight(fViewHeight);
					}

					item.UpdateHorPos(fViewHeight, nXOffset, true);

					nXOffset -= item.GetItemWidth();
				}
			}
		}

		// Reached only in the aligned mode.
		m_bNeedUpdateItemsPos = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Drawing order is background, border, items, then the title on top.
		m_rcView.set(0, 0, getWidth(), getHeight());
		canvas.drawRect(m_rcView, m_bkPaint);

		int nHorDiff = (int) ((1.0f - m_fTitleWidthScale) * m_rcView.width() / 2.0f);
		m_rcText.set(nHorDiff, 0, m_rcView.width() - nHorDiff, m_rcView.height());

		if (null != m_borderPaint) {
			canvas.drawRect(m_rcView.left, m_rcView.top, m_rcView.right, m_rcView.bottom, m_borderPaint); // 绘制边框
		}

		if (m_bNeedUpdateItemsPos) {
			UpdateItemsPos();
		}

		for (SGBarItem item : m_listBarItems) {
			if (null != item) {
				item.DrawMySelf(canvas);
			}
		}

		if (null != m_strTitle && !m_strTitle.isEmpty()) {
			if (null == m_bkTxtPaint) {
				m_bkTxtPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
				m_bkTxtPaint.setTextSize(m_fTextSize);
				m_bkTxtPaint.setTypeface(Typeface.DEFAULT);
				m_bkTxtPaint.setTextAlign(Paint.Align.LEFT);
				m_bkTxtPaint.setColor(m_clrDefaultTextColor);
			}

			canvas.save();
			canvas.clipRect(m_rcText); // 对Canvas截断 仅在此区域进行绘制

			// The title is shortened with an ellipsis to the clip width and then centered across
			// the whole view; the clip keeps it inside m_rcText.
			String title = TextUtils.ellipsize(m_strTitle, m_bkTxtPaint, m_rcText.width(), TextUtils.TruncateAt.END).toString();
			m_bkTxtPaint.getTextBounds(title, 0, title.length(), m_rcTitleText); // 当前标题文字区域
			Paint.FontMetricsInt fontMetrics = m_bkTxtPaint.getFontMetricsInt();
			// Baseline that centers the text vertically: with height 100, top -20 and bottom 5 it
			// is (100-25)/2+20 = 57.
			int baseline = (m_rcView.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top; // 基线

			// 居中绘制
			canvas.drawText(title, m_rcView.width() / 2 - m_rcTitleText.width() / 2 + m_rcView.left, m_rcView.top + baseline, m_bkTxtPaint);

			if (m_bShowTitleArrow) {
				float textLength = m_bkTxtPaint.measureText(title);

				// In a 100 px bar the arrow is 13.05 high and 26.1 wide, with its top edge at
				// (100-13.05)*0.53 ≈ 46.1.
				float fArrowHeight = m_downArrowHeightScale * getHeight();
				float fArrowWidth = fArrowHeight * 2.0f;
				// The path is built once and reused until SetTitle clears it, so it keeps the
				// position measured from the text when it was built.
				if (null == m_arrowPath) {

					// 标题右侧的下拉箭头
					float fArrowLeftX = (m_rcView.centerX() + textLength / 2.0f + m_downArrowLeftMargin);
					float fArrowLeftY = (m_rcView.height() - fArrowHeight) * 0.53f;

					float fArrowCenterX = (fArrowLeftX + fArrowWidth / 2.0f);
					float fArrowCenterY = fArrowLeftY + +fArrowHeight;
					float fArrowRightX = fArrowLeftX + fArrowWidth;
					float fArrowRightY = fArrowLeftY;

					m_arrowPath = new Path();
					m_arrowPath.moveTo(fArrowLeftX, fArrowLeftY);
					m_arrowPath.lineTo(fArrowCenterX, fArrowCenterY);
					m_arrowPath.lineTo(fArrowRightX, fArrowRightY); // 右上角点
					m_arrowPath.lineTo(fArrowLeftX, fArrowLeftY);
					m_arrowPath.close();

					// The hit area spans from the start of the text to the arrow's right tip, over
					// the full height.
					m_rcTitle.set(m_rcView.centerX() - textLength / 2.0f, 0, fArrowRightX, m_rcView.height());
				}

				canvas.drawPath(m_arrowPath, m_arrowPaint);
			}

			// restore removes the title clip before onDraw returns.
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only single-finger events are handled, and only when items exist; the view then consumes
		// every such event. With no items it returns false, so even title taps go unhandled.
		if (1 == event.getPointerCount() && m_listBarItems != null && m_listBarItems.size() > 0) {
			float px = event.getX();
			float py = event.getY();
			boolean bNeedRedraw = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Only the first hit item in list order is pressed.
				for (SGBarItem item : m_listBarItems) {
					if (item.IsInItem(px, py)) {
						bNeedRedraw = true;
						item.SetItemPressed(true);
						if (null != m_barItemListener) {
							m_barItemListener.onBarItemTouchIn(item);
						}

						break;
					}
				}

				// Remembers whether the gesture began on the title, so a tap counts only if it
				// both starts and ends there.
				if (!m_rcTitle.isEmpty() && m_rcTitle.contains(px, py)) {
					m_bTouchedDownTitle = true;
				} else {
					m_bTouchedDownTitle = false;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				for (SGBarItem item : m_listBarItems) {
					// Sliding off an item releases it without a tap; sliding back on does not
					// press it again.
					if (item.IsItemPressed() && !item.IsInItem(px, py)) {
						bNeedRedraw = true;
						item.SetItemPressed(false);
						if (null != m_barItemListener) {
							m_barItemListener.onBarItemTouchOut(item);
						}

						break;
					}
				}

				break;
			}

			case MotionEvent.ACTION_UP: {
				// On lift, the first pressed item gets touch-out then touched, and then its
				// selection is toggled.
				for (SGBarItem item : m_listBarItems) {
					if (item.IsItemPressed()) {
						bNeedRedraw = true;
						item.SetItemPressed(false);
						if (null != m_barItemListener) {
							m_barItemListener.onBarItemTouchOut(item);
							m_barItemListener.onBarItemTouched(item);
						}
						DoTouchedItem(item);
						break;
					} // item.IsItemPressed()
				}

				if (m_bTouchedDownTitle) {
					if (m_rcTitle.contains(px, py) && null != m_barItemListener) {
						m_barItemListener.onBarTitleTouched();
					}
					m_bTouchedDownTitle = false;
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				// Cancel clears every pressed item and fires touch-out without touched.
				for (SGBarItem item : m_listBarItems) {
					if (item.IsItemPressed()) {
						bNeedRedraw = true;
						item.SetItemPressed(false);
						if (null != m_barItemListener) {
							m_barItemListener.onBarItemTouchOut(item);
						}
					}
				}

				m_bTouchedDownTitle = false;
				break;
			}

			default:
				break;
			} // switch

			if (bNeedRedraw) {
				invalidate();
			}

			return true;
		}

		return false;
	}

	/**
	 * Toggles the selected state only for items marked with SetSelItem; DrawMySelf then shows the
	 * pressed bitmap while an item is selected.
	 */
	public void DoTouchedItem(SGBarItem itemSel) {
		if (itemSel != null && itemSel.isSelItem()) {
			itemSel.setItemSeledState(!itemSel.isItemSeledState());
		}
	}

	/**
	 * Loads every item's bitmaps and marks the layout dirty, since item sizes depend on the newly
	 * decoded bitmaps.
	 */
	public void AfterShow() {
		for (SGBarItem item : m_listBarItems) {
			if (null != item) {
				item.AfterShow(m_nImageLevel);
			}
		}

		m_bNeedUpdateItemsPos = true;
		invalidate();
	}

	/**
	 * Clears the pressed state first so no item still looks pressed after a later AfterShow, then
	 * releases the bitmaps; the layout is not marked and no redraw is requested.
	 */
	public void AfterHide() {
		for (SGBarItem item : m_listBarItems) {
			if (null != item) {
				item.SetItemPressed(false);
				item.AfterHide();
			}
		}
	}
}
