/*
 * A full-view image pager that draws one bitmap from an index-keyed map of DYBitmapInfo entries
 * and, while a horizontal drag or page change is under way, the previous and next bitmaps on
 * either side of it. The caller fills the map with addImage, sets the page count and current
 * index, and calls InitBitmap after layout; InitBitmap fits each of the up-to-three images to the
 * view, stores their draw rects and clears the refreshing flag. Touch input goes first to a
 * GestureDetector (drags to moveImage, flings to showNext/showPrevious) and then to pinch-zoom and
 * finger-up handling. Every page change moves the index, sets the refreshing flag so input is
 * ignored, runs the MyAnimation slide, and after a delay reports the new index through the
 * handler. An optional AutoScrollThread advances pages after idle time; the flags it shares with
 * the UI thread are guarded by ReentrantLocks.
 */
package com.soldafen.dayuan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYBitmapInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DYScanSDHandler;
import com.soldafen.dayuan.utils.ToastUtil;
import com.brasarel.util.GeneralUtil;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements OnGestureListener so the GestureDetector made in init calls back into onScroll,
 * onFling and onSingleTapUp of this same view.
 */
public class DYMulImgGallery extends View implements GestureDetector.OnGestureListener {
    private Context context = null;

    private GestureDetector m_gestureDetector = null;
    /**
     * Non-null only from StartAutoScroll until StopAutoScroll finishes; StartAutoScroll uses it to
     * avoid starting a second thread.
     */
    private AutoScrollThread m_hScrollThread = null;
    /**
     * Read by AutoScrollThread and written on the touch path, so both this flag and
     * m_lPrevScrollTime are only touched under m_lockScroll.
     */
    private boolean m_bMayScroll = false;
    private long m_lPrevScrollTime = 0;
    private ReentrantLock m_lockScroll = new ReentrantLock();
    private ReentrantLock m_lockAutoEnd = new ReentrantLock();
    private ReentrantLock m_lockTouchState = new ReentrantLock();
    /**
     * Bitmaps taken from map entries by calculate, calculatePre and calculateNext; null means
     * nothing is drawn on that side, and moveImage reads null neighbours to decide whether an edge
     * drag is blocked.
     */
    private Bitmap bitmap = null;
    private Bitmap preBitmap = null;
    private Bitmap nextBitmap = null;
    private Paint mViewPaint = new Paint();
    /**
     * Opaque black, painted over the whole view before any bitmap is drawn.
     */
    private int backColor = 0xFF000000;

    /**
     * Running zoom factor, multiplied by each pinch step and clamped to [minscale, maxscale];
     * moveImage does nothing while it is below 1.
     */
    private float scale = 1F; // 比例
    private float minscale = 1F; // 最小比例
    private float maxscale = 4F; // 最大比例

    /**
     * Finger distance at the last applied zoom step; reset to 0 by reset and onAnimationEnd, and
     * set again by DoZoomStart when a second finger lands.
     */
    private float lastL = 0; // 记录上一次两手指构成的直线的长度

    /**
     * rectImage is the source rectangle passed to drawBitmap and can be cropped by onDrawCutout;
     * rectImgDraw is the destination in view coordinates without offsetX; rectInitialImgDraw is
     * its copy taken in calculate and is the fixed base scaleImage grows from.
     */
    private Rect rectImage = null; // 根据图片大小与原图相同
    private Rect rectScreen = null; // 屏幕大小
    private Rect rectImgDraw = null; // 图片绘制在屏幕上的大小
    private Rect rectInitialImgDraw = null; // 图片原始绘制大小，作为Scroll等的计算标准

    /**
     * Same three roles for the neighbour images; calculatePre shifts the previous draw rect one
     * view width to the left, and calculateNext shifts the next one a width to the right.
     */
    private Rect rectPreImage = null;
    private Rect rectPreImgDraw = null;
    private Rect rectPreInitialImgDraw = null;

    private Rect rectNextImage = null;
    private Rect rectNextImgDraw = null;
    private Rect rectNextInitialImgDraw = null;

    private static final int STATUS_ZOOM_OUT = 1; // 两指距离变大
    private static final int STATUS_ZOOM_IN = 2; // 两指距离变小

    /**
     * Fit factor of the most recently measured image (view height or width over image height or
     * width). calculate, calculatePre and calculateNext all write it, so after InitBitmap it holds
     * the value of whichever ran last, and onDrawCutout reads this field rather than its own
     * parameter.
     */
    private float preImageScale = 0F;

    // 显示图片的相关容器
    private Map<Integer, DYBitmapInfo> m_ImageShowMap = new HashMap<Integer, DYBitmapInfo>();

    private OnMulImgGalleryEventListener m_eventListener = null;
    /**
     * Total page count; valid indices run from 0 to m_nLoadImageCount - 1, and the paging code
     * compares against that bound.
     */
    public int m_nLoadImageCount = 0;
    /**
     * -1 means no page is selected, in which case draw paints only the background.
     */
    private int m_nCurShowIdx = -1;
    private ReentrantLock m_lockSeledMap = new ReentrantLock();
    /**
     * Starts true, so touches and gestures are ignored until InitBitmap (or RefreshState(false))
     * clears it; every page change sets it again.
     */
    private boolean m_bRefresh = true; // true刷新中，false完成
    private ReentrantLock m_lockFresh = new ReentrantLock();

    // 和判断相关
    public boolean isFling = false;
    public boolean isFlingRight = false;
    public boolean isFlingLeft = false;
    public int offsetX = 0;

    /**
     * Set true when the image is relatively wider than the view, so fitting is by width;
     * onDrawFitCenter reads it to pick which axis fills the view.
     */
    public boolean m_bProperWidth = false; // 仅用于计算Image的曲线大小，scale,以方便计算moveDraw曲线大小。
    /**
     * Ban flags: m_bBanScale makes DoZoomStart and DoZooming return at once, m_bBanMoveY stops
     * vertical panning in moveImage, and m_bBanPadX undoes any drag step toward a side that has no
     * neighbour bitmap.
     */
    public boolean m_bBanScale = false; // 是否禁止缩放
    public boolean m_bBanMoveY = false; // 是否禁止Y轴的移动
    public boolean m_bBanPadX = false; // 是否禁止在最前后拖动时候禁止所有滑动
    /**
     * Half the extra width added by zooming; draw pushes the previous and next images outward by
     * this much so they stay next to the enlarged current one, and MyAnimation adds it to the
     * slide distance.
     */
    public float scaleOffset = 0F;
    /**
     * True when the current image's edge on the dragged side has already come inside the view; it
     * blocks vertical panning and, when the finger lifts, is the condition for calling AutoScoll.
     */
    public boolean m_bBanYFling = false; // 是否开始Y轴的scroll

    public boolean m_bScaling = false;
    public boolean m_bMoving = false; // 正在移动控件中
    public boolean m_bButtonDown = false; // Touch Down是否触发

    /**
     * Starts as DRAW_IMAGE_MODE_FITCENTER; with DRAW_IMAGE_MODE_DEFAULT each calculate method uses
     * the entry's own getDrawMode instead, and a mode matching no case leaves the draw rect
     * unchanged.
     */
    public int m_drawMode = 1;
    public static final int DRAW_IMAGE_MODE_DEFAULT = 10; // 使用每张图自己设置的模式
    public static final int DRAW_IMAGE_MODE_FITCENTER = 1; // 与FitCenter类似
    public static final int DRAW_IMAGE_MODE_TWIST = 2; // 图片完全拉伸

    public static final int DRAW_IMAGE_MODE_CUTOUT = 3; // 与CenterCrop类似
    public static final int DRAW_IMAGE_MODE_CENTER = 4; // 图片居中，原图大小显示

    /**
     * Delay in ms between a page change and the listener being told the new index;
     * TIMEINTERVAL_ANIMATION is the slide length in ms.
     */
    private final int TIMEINTERVAL_BITMAPMANAGER = 220;
    private final int TIMEINTERVAL_ANIMATION = 100;
    public static final int AUTO_SCOLL_NORMAL = 0;
    public static final int AUTO_SCOLL_END = 1;
    /**
     * Set to AUTO_SCOLL_END by AutoScrollThread when it wraps from the last page back to 0, and
     * back to AUTO_SCOLL_NORMAL by InitBitmap; guarded by m_lockAutoEnd in the accessors.
     */
    public int m_nAutoEnd = AUTO_SCOLL_NORMAL; // 0正常，1到底了

    public boolean isbButtonDown() {
        m_lockTouchState.lock();
        boolean bButtonDown = m_bButtonDown;
        m_lockTouchState.unlock();
        return bButtonDown;
    }

    public void setButtonDown(boolean isbButtonDown) {
        m_lockTouchState.lock();
        this.m_bButtonDown = isbButtonDown;
        m_lockTouchState.unlock();
    }

    public void setBanScale(boolean bBanScale) {
        m_bBanScale = bBanScale;
    }

    public void setBanMoveY(boolean bBanMoveY) {
        m_bBanMoveY = bBanMoveY;
    }

    public void setBanPadX(boolean bBanScale) {
        m_bBanPadX = bBanScale;
    }

    public void setDrawMode(int nDrawMode) {
        m_drawMode = nDrawMode;
    }

    /**
     * rectScreen.right is the view width once InitBitmap has run, so these accessors read and
     * write the width and height used by every layout method.
     */
    public int getItemWidth() {
        return rectScreen.right;
    }

    public void setItemWidth(int itemWidth) {
        rectScreen.right = itemWidth;
    }

    public int getItemHeight() {
        return rectScreen.bottom;
    }

    public void setItemHeight(int itemHeight) {
        rectScreen.bottom = itemHeight;
    }

    /**
     * Idle time in ms, counted from the last touch release or the last automatic advance, before
     * AutoScrollThread moves to the next page.
     */
    private final int TIMEINTERVAL_AUTOSCROLL = 6000;

    private boolean isMayScroll() {
        m_lockScroll.lock();
        boolean bMayScroll = m_bMayScroll;
        m_lockScroll.unlock();
        return bMayScroll;
    }

    /**
     * Turning scrolling on also restarts the idle clock, so an automatic advance waits the full
     * interval after the finger lifts.
     */
    private void setMayScroll(boolean bMayScroll) {
        m_lockScroll.lock();
        this.m_bMayScroll = bMayScroll;
        if (this.m_bMayScroll)
            m_lPrevScrollTime = SystemClock.uptimeMillis();
        m_lockScroll.unlock();
    }

    /**
     * Called by AutoScrollThread after each advance so the next one waits another full interval.
     */
    private void refreshScrollTime() {
        m_lockScroll.lock();
        m_lPrevScrollTime = SystemClock.uptimeMillis();
        m_lockScroll.unlock();
    }

    public int getAutoEndType() {
        m_lockAutoEnd.lock();
        int nAutoEnd = m_nAutoEnd;
        m_lockAutoEnd.unlock();
        return nAutoEnd;
    }

    public void setAutoEndType(int nAutoEnd) {
        m_lockAutoEnd.lock();
        m_nAutoEnd = nAutoEnd;
        m_lockAutoEnd.unlock();
    }

    private long getPrevScrollTime() {
        long lRet;
        m_lockScroll.lock();
        lRet = m_lPrevScrollTime;
        m_lockScroll.unlock();
        return lRet;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (IsRefreshing() || m_bScaling)
            return true;
        m_bMoving = true;
        moveImage(distanceX, distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap goes to DYSwitchViewManager's back-button handling.
        DYSwitchViewManager.get().DoBackBtnPressed();
        return true;
    }

    /**
     * Called on the handler's looper after a page change, but from the AutoScrollThread itself
     * when it wraps to page 0.
     */
    public interface OnMulImgGalleryEventListener {
        public void onShowImageIndexChanged(int nCurIdx, int nAutoEnd);
    }

    public DYMulImgGallery(Context context) {
        super(context);
        init(context);
    }

    public DYMulImgGallery(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public DYMulImgGallery(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    public void SetEventListener(OnMulImgGalleryEventListener listener) {
        m_eventListener = listener;
    }

    public void SetLoadImgCount(int nCount) {
        m_nLoadImageCount = nCount;
    }

    /**
     * Only stores the index; the bitmaps and rects follow it once InitBitmap or operate runs.
     */
    public void SetCurImgIndex(int nCount) {
        m_nCurShowIdx = nCount;
    }

    // 翻页动画消息，或延时通知当前显示序号变化
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The two arg1 tags are set by showNext and showPrevious and both start the slide
            // animation on the looper of the thread that built the view; every other message, such
            // as the delayed empty ones sent on page change, reports m_nCurShowIdx and m_nAutoEnd
            // to the listener.
            if (msg.arg1 == 0x12345678) {
                startAnimation(new MyAnimation());
            } else if (msg.arg1 == 0x87654321) {
                startAnimation(new MyAnimation());
            } else {
                if (m_eventListener != null)
                    m_eventListener.onShowImageIndexChanged(m_nCurShowIdx, m_nAutoEnd);
            }
            return true;
        }
    });

    /**
     * Called from every constructor, before layout, so getWidth and getHeight are 0 here and
     * rectScreen.right and bottom start at minus the padding; InitBitmap later overwrites them
     * with the view size while left and top keep the padding.
     */
    protected void init(Context cext) {
        context = cext;

        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        m_gestureDetector = new GestureDetector(cext, this);

        // 图片还原为初始状态
        rectImage = null;
        // The image rects are left null here and are created lazily by InitBitmap.
        rectScreen = null;
        rectImgDraw = null;
        rectInitialImgDraw = null;

        int padTop = getPaddingTop();
        int padBot = getPaddingBottom();
        int padLft = getPaddingLeft();
        int padRgt = getPaddingRight();
        if (rectScreen == null) {
            rectScreen = new Rect();
            rectScreen.left = padLft;
            rectScreen.top = padTop;
            rectScreen.right = getWidth() - padRgt;
            rectScreen.bottom = getHeight() - padBot;
        }
    }

    public void RefreshState(boolean bFresh) {
        m_lockFresh.lock();
        m_bRefresh = bFresh;
        m_lockFresh.unlock();
    }

    public boolean IsRefreshing() {
        boolean bIsRefreshing = true;
        m_lockFresh.lock();
        bIsRefreshing = m_bRefresh;
        m_lockFresh.unlock();
        return bIsRefreshing;
    }

    /**
     * Replaces any entry already stored at that index without recycling it and without recomputing
     * the display.
     */
    public void addImage(Integer nIndex, DYBitmapInfo ImgView) {
        m_lockSeledMap.lock();
        m_ImageShowMap.put(nIndex, ImgView);
        m_lockSeledMap.unlock();
    }

    /**
     * Releases every entry's image through SGImageFactory (path-based entries by path with the
     * constant level 8, resource entries by id and their own level), empties the map, deselects
     * the page and then calls reset to drop the bitmap and rect references.
     */
    public void clearImageView() {
        m_lockSeledMap.lock();
        Iterator<Integer> itor = m_ImageShowMap.keySet().iterator();
        while (itor.hasNext()) {
            Integer key = itor.next();
            DYBitmapInfo view = m_ImageShowMap.get(key);
            if (!view.IsResImageType()) {
                SGImageFactory.get().recycleImage(view.getstrPath(), 8);
            } else {
                SGImageFactory.get().recycleImage(view.getId(), view.getLevel());
            }
        }
        m_ImageShowMap.clear();

        m_nCurShowIdx = -1;
        m_lockSeledMap.unlock();

        reset();
    }

    /**
     * Releases and removes a single entry; the bitmap fields keep pointing at whatever they held
     * until the next calculate run.
     */
    public void removeImageViewByIndex(int nIndex) {
        m_lockSeledMap.lock();
        DYBitmapInfo view = m_ImageShowMap.get(nIndex);
        if (view != null) {
            if (!view.IsResImageType()) {
                SGImageFactory.get().recycleImage(view.getstrPath(), 8);
            } else {
                SGImageFactory.get().recycleImage(view.getId(), view.getLevel());
            }
        }
        m_ImageShowMap.remove(nIndex);
        m_lockSeledMap.unlock();
    }

    /**
     * Returns null when nothing is stored at that index, which the calculate methods treat as
     * nothing to show.
     */
    public DYBitmapInfo GetShowCurView(int nIndex) {
        m_lockSeledMap.lock();
        DYBitmapInfo view = m_ImageShowMap.get(nIndex);
        m_lockSeledMap.unlock();
        return view;
    }

    /**
     * Used as a frame timer rather than a view transform: each frame it rewrites offsetX and
     * invalidates, and when it ends the view's onAnimationEnd clears the slide flags.
     */
    class MyAnimation extends Animation {
        private int tmpOffsetX;

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            // Takes offsetX at start so every frame interpolates from the same starting point.
            tmpOffsetX = offsetX;
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(TIMEINTERVAL_ANIMATION);
            setFillAfter(true);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Page change: slide from the start offset to a full view width plus scaleOffset so
            // the neighbour ends where the current image was. With width 1080, start -50 and
            // scaleOffset 0: halfway gives (-1080 + 50) * 0.5 - 50 = -565, and the end gives
            // -1080.
            if (isFling) {
                if (tmpOffsetX > 0)
                    offsetX = (int) ((rectScreen.right + scaleOffset - tmpOffsetX) * interpolatedTime + tmpOffsetX);
                else
                    offsetX = (int) ((-rectScreen.right - scaleOffset - tmpOffsetX) * interpolatedTime + tmpOffsetX);
            } else {
                // Spring back: for a rightward drag the target is how far a zoomed image's right
                // edge extends past the view (0 if it does not). With right edge 1300, view 1080
                // and start 400 the target is 220, reached via 310 at the halfway point; a start
                // of 0 leaves offsetX untouched.
                if (tmpOffsetX > 0) {
                    int off = rectImgDraw.right - rectScreen.right;
                    if (off < 0)
                        off = 0;
                    offsetX = (int) (tmpOffsetX * (1 - interpolatedTime) + off * interpolatedTime);
                } else if (tmpOffsetX < 0) {
                    // Mirror case for a leftward drag: the target is the negative overhang of the
                    // left edge, or 0 when the image does not reach past the left side.
                    int off = rectImgDraw.left - rectScreen.left;
                    if (off > 0)
                        off = 0;

                    offsetX = (int) (tmpOffsetX * (1 - interpolatedTime) + off * interpolatedTime);
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean boolFling = false;

        // While refreshing nothing is processed and false is returned.
        if (!IsRefreshing()) {
            // A first finger down halts auto-scroll and hides toasts; raw actions 3 and 1
            // (ACTION_CANCEL and ACTION_UP) re-enable it, which restarts the idle clock.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setMayScroll(false);
                ToastUtil.cancelAllToast();
            } else if (3 == event.getAction() || 1 == event.getAction()) {
                setMayScroll(true);
            }

            // Outside a pinch, when the detector reports the event handled (a scroll, a fling or a
            // single tap returning true), the method returns false at once and the switch below is
            // skipped for that event.
            if (!m_bScaling && m_gestureDetector.onTouchEvent(event)) {
                return false;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    m_bMoving = false;
                    break;
                // 手指移动
                case MotionEvent.ACTION_MOVE:
                    // Zoom only with exactly two pointers and no one-finger drag already in
                    // progress.
                    if (!m_bMoving && event.getPointerCount() == 2) {
                        DoZooming(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release of the last finger, check whether the drag pulled the image edge
                    // inside the view. Example: draw rect 0..1080, offsetX -300, view right 1080:
                    // the shifted right edge 780 is inside, so m_bBanYFling is set and AutoScoll
                    // pages or springs back.
                    if (event.getPointerCount() == 1) {
                        if (rectImgDraw == null)
                            break;
                        int nleft = rectImgDraw.left;
                        int nright = rectImgDraw.right;
                        nleft += offsetX;
                        nright += offsetX;
                        if ((offsetX < 0 && rectScreen.right >= nright) // 图片太小不滑动
                                || (offsetX > 0 && rectScreen.left <= nleft)) { // 图片太小不滑动
                            m_bBanYFling = true;
                        } else if (offsetX != 0)
                            m_bBanYFling = false;

                        // AutoScoll runs only after a real horizontal drag, only when no slide is
                        // already running, and only when the edge came inside the view.
                        if (offsetX != 0 && !isFling && m_bBanYFling)
                            AutoScoll();
                    }

                    m_bScaling = false;
                    m_bMoving = false;
                    ToastUtil.cancelAllToast();
                    break;
                // A second finger begins a pinch from the current finger distance and drops any
                // horizontal drag offset; any pointer-down also pauses auto-scroll.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (event.getPointerCount() == 2) {
                        if (!m_bMoving) {
                            DoZoomStart(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            m_bScaling = true;
                            offsetX = 0;
                        }
                        ToastUtil.cancelAllToast();
                    }
                    setMayScroll(false);
                }
                break;
                default:
                    break;
            }
            // True whenever the view was not refreshing, so it keeps receiving the rest of the
            // gesture.
            boolFling = true;
        }
        return boolFling;
    }

    public void DoZoomStart(float x1, float y1, float x2, float y2) {
        if (m_bBanScale)
            return;
        // Euclidean distance between the two fingers, the baseline for the first DoZooming step.
        lastL = (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Each step multiplies scale by curL / lastL. Example: lastL 200, curL 220, scale 1 gives a
     * rate of 1.1 and scale 1.1. The baseline moves only when a step is applied, so spreading
     * further once scale is at maxscale is not counted.
     */
    public void DoZooming(float x1, float y1, float x2, float y2) {
        if (m_bBanScale)
            return;
        // 计算两指间的距离
        float curL = (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
        // 表示两个点在放大
        int nCurZoomStatus = 0;
        if (curL > lastL) {
            nCurZoomStatus = STATUS_ZOOM_OUT;
        } else { // 表示在缩小
            nCurZoomStatus = STATUS_ZOOM_IN;
        }

        // 控制放大缩小的范围
        if ((nCurZoomStatus == STATUS_ZOOM_OUT && scale < maxscale) || (nCurZoomStatus == STATUS_ZOOM_IN && scale > minscale)) {
            float rate = curL / lastL;
            scaleImage(rate);
            lastL = curL; // 记录上一次的长度
        }

        m_bScaling = true;
    }

    /**
     * Pages when the drag moved the image past a threshold, otherwise only springs back. With
     * width 1000, dragging left must bring the right edge below 800, and dragging right must push
     * the left edge past 200. Paging needs a page in that direction.
     */
    private void AutoScoll() {
        if (offsetX < 0) {
            if (offsetX + rectImgDraw.right < (int) (rectScreen.right * 0.8f)) { // 向左翻
                if (m_nCurShowIdx < m_nLoadImageCount - 1) {
                    isFling = true;
                    m_nCurShowIdx++;
                    // The index moves before the slide; the refreshing flag blocks input until the
                    // page is set up again, and the delayed message tells the listener after 220
                    // ms.
                    RefreshState(true); // 先进来加载，以免显示到卡
                    handler.sendEmptyMessageDelayed(0, TIMEINTERVAL_BITMAPMANAGER); // 等要进来的刷新好
                }
            }
        } else if (offsetX > 0) {
            if (offsetX + rectImgDraw.left > (int) (rectScreen.right * 0.2f)) { // 向右翻
                if (m_nCurShowIdx > 0) {
                    isFling = true;
                    m_nCurShowIdx--;
                    RefreshState(true);
                    handler.sendEmptyMessageDelayed(0, TIMEINTERVAL_BITMAPMANAGER);
                }
            }
        }
        // Started in both cases: with isFling set it slides a full width, otherwise it eases
        // offsetX back.
        startAnimation(new MyAnimation());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float line;
        boolean boolFling = false;
        // Gesture length in ms from the first down, used as the divisor for speed.
        long time = e2.getEventTime() - e2.getDownTime();
        line = Math.abs(e1.getX() - e2.getX());
        if (e1.getX() > e2.getX()) {//向左
            // A fling must be longer than 10 px, faster than 1.1 px per ms, and more than twice as
            // wide as it is tall. Example: 300 px over 200 ms is 1.5 px/ms and qualifies if the
            // vertical move is under 150 px.
            if (line > 10
                    && line / time > 1.1
                    && line > 2 * Math.abs(e1.getY() - e2.getY())) {
                boolFling = true;
                if (m_nCurShowIdx < m_nLoadImageCount - 1) {
                    // The one-pixel nudge makes offsetX non-zero with the right sign, since
                    // MyAnimation picks the slide direction from whether its start offset is above
                    // zero.
                    offsetX--;
                    showNext();
                } else if (offsetX != 0) {
                    startAnimation(new MyAnimation());
                }
                ToastUtil.cancelAllToast();
            }
        } else if (e1.getX() < e2.getX()) {//向右
            if (line > 10
                    && line / time > 1.1
                    && line > 2 * Math.abs(e1.getY() - e2.getY())) {
                boolFling = true;
                if (m_nCurShowIdx > 0) {
                    offsetX++;
                    showPrevious();
                } else if (offsetX != 0) {
                    startAnimation(new MyAnimation());
                }
                ToastUtil.cancelAllToast();
            }
        }
        return boolFling;
    }

    /**
     * Runs the same pre, current and next layout as InitBitmap and also resets zoom, but it does
     * not allocate rects or clear the refreshing flag; until InitBitmap has created the rects the
     * rect work inside is skipped.
     */
    public void operate(boolean bDirect) {
        if (m_nCurShowIdx > 0) { // 计算前一张图片的数据
            calculatePre();
        } else {
            preBitmap = null;
        }

        calculate();

        if (m_nCurShowIdx < m_nLoadImageCount - 1) { // 计算后一张图片的数据
            calculateNext();
        } else {
            nextBitmap = null;
        }

        scaleOffset = 0F;
        scale = 1F; // 比例
        m_bBanYFling = false;
        offsetX = 0;
        invalidate();
    }

    /**
     * Does nothing while a page change is still loading. Because the animation is started through
     * the handler, it runs on the handler's looper even when the caller is AutoScrollThread.
     */
    private void showNext() {
        if (!IsRefreshing()) {
            isFling = true;
            isFlingLeft = true;
            RefreshState(true);
            Message endMsg = new Message();
            endMsg.arg1 = 0x12345678;
            handler.sendMessage(endMsg);
            m_nCurShowIdx++;
            handler.sendEmptyMessageDelayed(0, TIMEINTERVAL_BITMAPMANAGER);
        }
    }

    private void showPrevious() {
        if (!IsRefreshing()) {
            RefreshState(true);
            isFling = true;
            isFlingRight = true;
            Message endMsg = new Message();
            endMsg.arg1 = 0x87654321;
            handler.sendMessage(endMsg);
            m_nCurShowIdx--;
            handler.sendEmptyMessageDelayed(0, TIMEINTERVAL_BITMAPMANAGER);
        }
    }

    /**
     * Fits the previous image to the view, then moves its draw rect one view width to the left so
     * it lies just off the left edge. Example: view 1080x1920 (ratio 0.5625) and image 2000x1000
     * (ratio 2): the view is not relatively wider, so fitting is by width with scale 1080 / 2000 =
     * 0.54.
     */
    public void calculatePre() {
        DYBitmapInfo view = GetShowCurView(m_nCurShowIdx - 1);
        if (view != null) {
            preBitmap = view.getBitmap();
            if (preBitmap != null) {
                // 初始化rectImage,即原图大小
                if (rectPreImage != null) {
                    rectPreImage.left = 0;
                    rectPreImage.top = 0;
                    rectPreImage.right = preBitmap.getWidth();
                    rectPreImage.bottom = preBitmap.getHeight();
                }
                if (rectPreImgDraw != null) {
                    // 图要比屏幕高,这样才显示全
                    if (((float) (rectScreen.width())) / rectScreen.height() > ((float) rectPreImage.width()) / rectPreImage.height()) {
                        m_bProperWidth = false;
                        preImageScale = (rectScreen.height()) / ((float) rectPreImage.height());
                    }
                    else {
                        m_bProperWidth = true;
                        preImageScale = (rectScreen.width()) / ((float) rectPreImage.width());
                    }

                    if (m_drawMode == DRAW_IMAGE_MODE_DEFAULT) { // 独立设置
                        switch (view.getDrawMode()) {
                            case DRAW_IMAGE_MODE_FITCENTER:
                                onDrawFitCenter(rectPreImage, rectPreImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_TWIST:
                                onDrawTwist(rectPreImgDraw);
                                break;
                            case DRAW_IMAGE_MODE_CUTOUT:
                                onDrawCutout(rectPreImage, rectPreImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_CENTER:
                                onDrawCenter(rectPreImage, rectPreImgDraw, preImageScale);
                                break;
                        }
                    } else { // 统一设置
                        switch (m_drawMode) {
                            case DRAW_IMAGE_MODE_FITCENTER:
                                onDrawFitCenter(rectPreImage, rectPreImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_TWIST:
                                onDrawTwist(rectPreImgDraw);
                                break;
                            case DRAW_IMAGE_MODE_CUTOUT:
                                onDrawCutout(rectPreImage, rectPreImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_CENTER:
                                onDrawCenter(rectPreImage, rectPreImgDraw, preImageScale);
                                break;
                        }
                    }

                    // Shifted by rectScreen.right, the view width, so when draw adds a full-width
                    // offsetX during a slide the previous image lands exactly in view.
                    rectPreImgDraw.left -= rectScreen.right;
                    rectPreImgDraw.right -= rectScreen.right;
                }
            }
        }
    }

    /**
     * Same layout as calculatePre for the next page, shifted one view width to the right instead.
     */
    public void calculateNext() {
        DYBitmapInfo view = GetShowCurView(m_nCurShowIdx + 1);
        if (view != null) {
            nextBitmap = view.getBitmap();
            if (nextBitmap != null) {
                // 初始化rectImage,即原图大小
                if (rectNextImage != null) {
                    rectNextImage.left = 0;
                    rectNextImage.top = 0;
                    rectNextImage.right = nextBitmap.getWidth();
                    rectNextImage.bottom = nextBitmap.getHeight();
                }
                if (rectNextImgDraw != null) {
                    // 图要比屏幕高,这样才显示全
                    if (((float) (rectScreen.width())) / rectScreen.height() > ((float) rectNextImage.width()) / rectNextImage.height()) {
                        m_bProperWidth = false;
                        preImageScale = (rectScreen.height()) / ((float) rectNextImage.height());
                    }
                    else {
                        m_bProperWidth = true;
                        preImageScale = (rectScreen.width()) / ((float) rectNextImage.width());
                    }
                    if (m_drawMode == DRAW_IMAGE_MODE_DEFAULT) { // 独立设置
                        switch (view.getDrawMode()) {
                            case DRAW_IMAGE_MODE_FITCENTER:
                                onDrawFitCenter(rectNextImage, rectNextImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_TWIST:
                                onDrawTwist(rectNextImgDraw);
                                break;
                            case DRAW_IMAGE_MODE_CUTOUT:
                                onDrawCutout(rectNextImage, rectNextImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_CENTER:
                                onDrawCenter(rectNextImage, rectNextImgDraw, preImageScale);
                                break;
                        }
                    } else { // 统一设置
                        switch (m_drawMode) {
                            case DRAW_IMAGE_MODE_FITCENTER:
                                onDrawFitCenter(rectNextImage, rectNextImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_TWIST:
                                onDrawTwist(rectNextImgDraw);
                                break;
                            case DRAW_IMAGE_MODE_CUTOUT:
                                onDrawCutout(rectNextImage, rectNextImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_CENTER:
                                onDrawCenter(rectNextImage, rectNextImgDraw, preImageScale);
                                break;
                        }
                    }

                    rectNextImgDraw.left += rectScreen.right;
                    rectNextImgDraw.right += rectScreen.right;
                }
            }
        }
    }

    // 定位图片资源文件，并计算rectImageDraw的位置
    public void calculate() {
        DYBitmapInfo view = GetShowCurView(m_nCurShowIdx);
        if (view != null) {
            bitmap = view.getBitmap();
            if (bitmap != null) {
                // 初始化rectImage,即原图大小
                if (rectImage != null) {
                    rectImage.left = 0;
                    rectImage.top = 0;
                    rectImage.right = bitmap.getWidth();
                    rectImage.bottom = bitmap.getHeight();
                }
                if (rectImgDraw != null) {
                    // 图要比屏幕高,这样才显示全
                    if (((float) (rectScreen.width())) / rectScreen.height() > ((float) rectImage.width()) / rectImage.height()) {
                        m_bProperWidth = false;
                        preImageScale = (rectScreen.height()) / ((float) rectImage.height());
                    }
                    else {
                        m_bProperWidth = true;
                        preImageScale = (rectScreen.width()) / ((float) rectImage.width());
                    }
                    if (m_drawMode == DRAW_IMAGE_MODE_DEFAULT) { // 独立设置
                        switch (view.getDrawMode()) {
                            case DRAW_IMAGE_MODE_FITCENTER:
                                onDrawFitCenter(rectImage, rectImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_TWIST:
                                onDrawTwist(rectImgDraw);
                                break;
                            case DRAW_IMAGE_MODE_CUTOUT:
                                onDrawCutout(rectImage, rectImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_CENTER:
                                onDrawCenter(rectImage, rectImgDraw, preImageScale);
                                break;
                        }
                    } else { // 统一设置
                        switch (m_drawMode) {
                            case DRAW_IMAGE_MODE_FITCENTER:
                                onDrawFitCenter(rectImage, rectImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_TWIST:
                                onDrawTwist(rectImgDraw);
                                break;
                            case DRAW_IMAGE_MODE_CUTOUT:
                                onDrawCutout(rectImage, rectImgDraw, preImageScale);
                                break;
                            case DRAW_IMAGE_MODE_CENTER:
                                onDrawCenter(rectImage, rectImgDraw, preImageScale);
                                break;
                        }
                    }
                    rectInitialImgDraw.left = rectImgDraw.left;
                    rectInitialImgDraw.right = rectImgDraw.right;
                    rectInitialImgDraw.top = rectImgDraw.top;
                    rectInitialImgDraw.bottom = rectImgDraw.bottom;
                }
            }
        }
    }

    // 图片还原为初始状态
    public void reset() {
        scale = 1F;

        lastL = 0;

        rectImage = null;

        rectImgDraw = null;

        rectInitialImgDraw = null;

        bitmap = null;
        preBitmap = null;
        nextBitmap = null;
    }

    protected void moveRect(Rect rect, int x, int y) {
        rect.left += x;
        rect.right += x;
        rect.top += y;
        rect.bottom += y;
    }

    /**
     * Compound assignment adds the float and truncates toward zero, so left 10 moved by -2.7
     * becomes 7.
     */
    protected void moveRect(Rect rect, float x, float y) {
        rect.left += x;
        rect.right += x;
        rect.top += y;
        rect.bottom += y;
    }

    // 移动图片
    protected void moveImage(float ofx, float ofy) {
        float rectDrawOfX = ofx;
        float rectDrawOfY = ofy;
        if (rectImage != null && rectImgDraw != null) {
            if (scale < 1F)
                return;

            offsetX += (int) -rectDrawOfX;
            // With m_bBanPadX and no neighbour on the side being revealed, the step just added is
            // taken back, so the image cannot be pulled away from that edge.
            if (preBitmap == null && m_bBanPadX && offsetX > 0) {
                offsetX -= (int) -rectDrawOfX;
                return;
            }
            if (nextBitmap == null && m_bBanPadX && offsetX < 0) {
                offsetX -= (int) -rectDrawOfX;
                return;
            }
            // Either neighbour present turns on its drawing for the rest of this drag;
            // onAnimationEnd turns it off again.
            if (nextBitmap != null) {
                isFlingLeft = true;
            }
            if (preBitmap != null) {
                isFlingRight = true;
            }
            // maxOfTop is how far the image top sits above the view top (0 or negative);
            // maxOfBottom is how far its bottom sits below the view bottom (0 or positive).
            // Example: top at -200 with a drag step of -50 moves the rect down 50, to -150.
            int maxOfTop = -rectScreen.top + rectImgDraw.top;
            if (maxOfTop > 0)
                maxOfTop = 0;
            int maxOfBottom = -rectScreen.bottom + rectImgDraw.bottom;
            if (maxOfBottom < 0)
                maxOfBottom = 0;
            int nleft = rectImgDraw.left;
            int nright = rectImgDraw.right;
            nleft += offsetX;
            nright += offsetX;
            if ((offsetX < 0 && rectScreen.right >= nright) // 图片太小不滑动
                    || (offsetX > 0 && rectScreen.left <= nleft)) { // 图片太小不滑动
                m_bBanYFling = true;
            } else if (offsetX != 0) {
                m_bBanYFling = false;
            }
            if (rectDrawOfY < 0 && !m_bBanMoveY && !m_bBanYFling) {// 往上拉
                // Whichever of the step and the remaining room is smaller in size; with no room
                // left the result is 0 and the rect does not move.
                float f = Math.abs(rectDrawOfY) < Math.abs(maxOfTop) ? rectDrawOfY : maxOfTop;
                moveRect(rectImgDraw, 0f, -f);
            }
            if (rectDrawOfY > 0 && !m_bBanMoveY && !m_bBanYFling) {// 往下拉
                float f = Math.abs(rectDrawOfY) < Math.abs(maxOfBottom) ? rectDrawOfY : maxOfBottom;
                moveRect(rectImgDraw, 0f, -f);
            }
            invalidate();
        }
    }

    // 缩放图片
    protected void scaleImage(float rate) {
        if (rectInitialImgDraw != null && rectImgDraw != null) {
            scale *= rate;

            if (scale > maxscale) {
                scale = maxscale;
            }

            if (scale < minscale) {
                scale = minscale;
            }

            float offsetW = rectInitialImgDraw.width() * (scale - 1F);
            float offsetH = rectInitialImgDraw.height() * (scale - 1F);
            rectImgDraw.left = (int) (rectInitialImgDraw.left - offsetW * 0.5);
            rectImgDraw.top = (int) (rectInitialImgDraw.top - offsetH * 0.5);
            rectImgDraw.right = (int) (rectInitialImgDraw.right + offsetW * 0.5);
            rectImgDraw.bottom = (int) (rectInitialImgDraw.bottom + offsetH * 0.5);

            scaleOffset = offsetW * 0.5F;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        mViewPaint.setColor(backColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mViewPaint);
        if (m_nCurShowIdx != -1) {
            if (bitmap != null) { // 中间
                int nleft = rectImgDraw.left;
                int nright = rectImgDraw.right;
                rectImgDraw.left += offsetX;
                rectImgDraw.right += offsetX;
                canvas.drawBitmap(bitmap, rectImage, rectImgDraw, mViewPaint);
                rectImgDraw.left = nleft;
                rectImgDraw.right = nright;
            }
            if (isFlingRight && m_nCurShowIdx >= 0) { // 上一张
                if (preBitmap != null) {
                    int nleft = rectPreImgDraw.left;
                    int nright = rectPreImgDraw.right;
                    rectPreImgDraw.left += offsetX;
                    rectPreImgDraw.right += offsetX;
                    // Also shifted by scaleOffset so the previous image stays against a zoomed
                    // current image.
                    rectPreImgDraw.left -= scaleOffset;
                    rectPreImgDraw.right -= scaleOffset;
                    canvas.drawBitmap(preBitmap, rectPreImage, rectPreImgDraw, mViewPaint);
                    rectPreImgDraw.left = nleft;
                    rectPreImgDraw.right = nright;
                }
            }
            if (isFlingLeft && m_nCurShowIdx <= m_nLoadImageCount - 1) { // 下一张
                if (nextBitmap != null) {
                    int nleft = rectNextImgDraw.left;
                    int nright = rectNextImgDraw.right;
                    rectNextImgDraw.left += offsetX;
                    rectNextImgDraw.right += offsetX;
                    rectNextImgDraw.left += scaleOffset;
                    rectNextImgDraw.right += scaleOffset;
                    canvas.drawBitmap(nextBitmap, rectNextImage, rectNextImgDraw, mViewPaint);
                    rectNextImgDraw.left = nleft;
                    rectNextImgDraw.right = nright;
                }
            }
        }
    }

    /**
     * After a page-changing slide offsetX goes back to 0 for the newly selected page; after a
     * spring-back it already holds its target, so it is kept.
     */
    @Override
    protected void onAnimationEnd() {
        isFlingRight = false;
        isFlingLeft = false;
        if (isFling) {
            offsetX = 0;
        }

        isFling = false;

        lastL = 0;
        // Removes the finished animation, whose fill-after setting would otherwise keep it
        // attached.
        clearAnimation();
    }

    /**
     * Scale below 1 shrinks the image and centres it on both axes, clamped to the view. Otherwise
     * the fitted side fills the view and the other is centred. Example: view 1080x1920, image
     * 540x300, scale 2 by width: full width, height 600, top (1920 - 600) / 2 = 660.
     */
    public void onDrawFitCenter(Rect rectImage, Rect rectImageDraw, float scale) {
        if (scale < 1F) {
            rectImageDraw.left = (rectScreen.right - (int) (rectImage.width() * scale)) / 2;
            if (rectImageDraw.left < 0)
                rectImageDraw.left = 0;

            rectImageDraw.top = (rectScreen.bottom - (int) (rectImage.height() * scale)) / 2;
            if (rectImageDraw.top < 0)
                rectImageDraw.top = 0;

            rectImageDraw.right = (int) (rectImage.width() * scale) + rectImageDraw.left;
            if (rectImageDraw.right > rectScreen.right)
                rectImageDraw.right = rectScreen.right;

            rectImageDraw.bottom = (int) (rectImage.height() * scale) + rectImageDraw.top;
            if (rectImageDraw.bottom > rectScreen.bottom)
                rectImageDraw.bottom = rectScreen.bottom;
        } else {
            if (m_bProperWidth) {
                rectImageDraw.left = rectScreen.left;
                rectImageDraw.right = rectScreen.right;

                rectImageDraw.top = (rectScreen.bottom - (int) (rectImage.height() * scale)) / 2; //居中
                if (rectImageDraw.top < 0)
                    rectImageDraw.top = 0;
                rectImageDraw.bottom = rectImageDraw.top + (int) (rectImage.height() * scale);
                if (rectImageDraw.bottom > rectScreen.bottom)
                    rectImageDraw.bottom = rectScreen.bottom;
            } else {
                rectImageDraw.top = rectScreen.top;
                rectImageDraw.bottom = rectScreen.bottom;

                rectImageDraw.left = (rectScreen.right - (int) (rectImage.width() * scale)) / 2; //居中
                if (rectImageDraw.left < 0)
                    rectImageDraw.left = 0;
                rectImageDraw.right = rectImageDraw.left + (int) (rectImage.width() * scale);
                if (rectImageDraw.right > rectScreen.right)
                    rectImageDraw.right = rectScreen.right;
            }
        }
    }

    /**
     * Stretches to the full view regardless of the image's aspect ratio.
     */
    public void onDrawTwist(Rect rectImageDraw) {
        rectImageDraw.left = rectScreen.left;
        rectImageDraw.top = rectScreen.top;
        rectImageDraw.right = rectScreen.right;
        rectImageDraw.bottom = rectScreen.bottom;
    }

    /**
     * Below 1 the view is filled and the source rect is cut to a view-sized window in the image
     * centre, shown at one image pixel per view pixel. Example: image 2000x3000, view 1080x1920:
     * source x 460..1540, y 540..2460. Otherwise it falls back to fit-center using the
     * preImageScale field.
     */
    public void onDrawCutout(Rect rectImage, Rect rectImageDraw, float scale) {
        if (scale < 1F) {
            rectImageDraw.left = rectScreen.left;
            rectImageDraw.top = rectScreen.top;
            rectImageDraw.right = rectScreen.right;
            rectImageDraw.bottom = rectScreen.bottom;
            rectImage.left = (rectImage.right - rectImageDraw.width()) / 2;
            rectImage.right = rectImage.left + rectImageDraw.width();
            rectImage.top = (rectImage.bottom - rectImageDraw.height()) / 2;
            rectImage.bottom = rectImage.top + rectImageDraw.height();
        } else {
            onDrawFitCenter(rectImage, rectImageDraw, preImageScale);
        }
    }

    /**
     * Below 1 it matches fit-center's shrink branch; otherwise the image keeps its own size,
     * centred, with no clamping.
     */
    public void onDrawCenter(Rect rectImage, Rect rectImageDraw, float scale) {
        if (scale < 1F) {
            rectImageDraw.left = (rectScreen.right - (int) (rectImage.width() * scale)) / 2;
            if (rectImageDraw.left < 0)
                rectImageDraw.left = 0;

            rectImageDraw.top = (rectScreen.bottom - (int) (rectImage.height() * scale)) / 2;
            if (rectImageDraw.top < 0)
                rectImageDraw.top = 0;

            rectImageDraw.right = (int) (rectImage.width() * scale) + rectImageDraw.left;
            if (rectImageDraw.right > rectScreen.right)
                rectImageDraw.right = rectScreen.right;

            rectImageDraw.bottom = (int) (rectImage.height() * scale) + rectImageDraw.top;
            if (rectImageDraw.bottom > rectScreen.bottom)
                rectImageDraw.bottom = rectScreen.bottom;
        } else {
            rectImageDraw.left = (rectScreen.right - rectImage.width()) / 2;
            rectImageDraw.top = (rectScreen.bottom - rectImage.height()) / 2;
            rectImageDraw.right = rectImage.width() + rectImageDraw.left;
            rectImageDraw.bottom = rectImage.height() + rectImageDraw.top;
        }
    }

    /**
     * Polls every 10 ms. When scrolling is allowed and the idle interval has passed, it advances a
     * page, or at the last page sets the index to 0 and reports AUTO_SCOLL_END; that wrap happens
     * only when a listener is set and runs no animation.
     */
    public class AutoScrollThread extends Thread {
        @Override
        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    if (isMayScroll()) {
                        if (SystemClock.uptimeMillis() - getPrevScrollTime() >= TIMEINTERVAL_AUTOSCROLL) {
                            // With no pages the thread ends, but m_hScrollThread stays set, so
                            // StartAutoScroll will not start another until StopAutoScroll clears
                            // it.
                            if (m_nLoadImageCount <= 0)
                                return;
                            if (m_nCurShowIdx < m_nLoadImageCount - 1) {
                                // Same one-pixel nudge as onFling, so the slide goes left.
                                offsetX--;
                                showNext();
                            } else {
                                m_nCurShowIdx = 0;
                                if (m_eventListener != null) {
                                    setAutoEndType(AUTO_SCOLL_END);
                                    m_eventListener.onShowImageIndexChanged(m_nCurShowIdx, AUTO_SCOLL_END);
                                }
                            }

                            refreshScrollTime();
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs the view's laid-out size and a filled map, count and index. It allocates rects only
     * once, lays out the previous, current and next images, clears drag and zoom offsets, and
     * finally clears the refreshing flag, which is what lets touch input through again.
     */
    public void InitBitmap() {
        rectScreen.right = getWidth();
        rectScreen.bottom = getHeight();

        if (rectImage == null)
            rectImage = new Rect();
        if (rectImgDraw == null)
            rectImgDraw = new Rect();
        if (rectInitialImgDraw == null)
            rectInitialImgDraw = new Rect();

        if (rectPreImage == null)
            rectPreImage = new Rect();
        if (rectPreImgDraw == null)
            rectPreImgDraw = new Rect();
        if (rectPreInitialImgDraw == null)
            rectPreInitialImgDraw = new Rect();


        if (rectNextImage == null)
            rectNextImage = new Rect();
        if (rectNextImgDraw == null)
            rectNextImgDraw = new Rect();
        if (rectNextInitialImgDraw == null)
            rectNextInitialImgDraw = new Rect();

        if (m_nCurShowIdx > 0) { // 计算前一张图片的数据
            calculatePre();
        } else {
            preBitmap = null;
        }

        calculate();

        if (m_nCurShowIdx < m_nLoadImageCount - 1) { // 计算后一张图片的数据
            calculateNext();
        } else {
            nextBitmap = null;
        }

        offsetX = 0;
        scaleOffset = 0F;
        m_bBanYFling = false;
        // A new page starts in the normal state, undoing any end mark set by a wrap.
        setAutoEndType(AUTO_SCOLL_NORMAL);

        RefreshState(false);
    }

    /**
     * Does nothing if a thread already exists; enabling scrolling first starts the idle clock.
     */
    public void StartAutoScroll() {
        if (m_hScrollThread == null) {
            setMayScroll(true);
            m_hScrollThread = new AutoScrollThread();
            m_hScrollThread.start();
        }
    }

    /**
     * Interrupts the worker and then sleeps in 10 ms steps until it has terminated, so the caller
     * blocks until the thread has exited.
     */
    public void StopAutoScroll() {
        if (m_hScrollThread != null) {
            m_hScrollThread.interrupt();
            while (Thread.State.TERMINATED != m_hScrollThread.getState()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            m_hScrollThread = null;
        }
    }

    /**
     * When no page change is pending and the current entry reports it has finished loading, its
     * file is copied into the save cache root under the name "<uptime>_<converted file name>", and
     * a success or failure toast follows. Otherwise only a toast is shown, chosen by whether any
     * network is available.
     */
    public void saveImage() {
        if (!IsRefreshing()) {
            DYBitmapInfo bitmapInfo = m_ImageShowMap.get(m_nCurShowIdx);
            if (!bitmapInfo.IsRefreshing()) { // 图片已下载好
                String strBmpFile = bitmapInfo.getstrPath();
                if (strBmpFile != null) {
                    int nFileNameIndex = strBmpFile.lastIndexOf("/");
                    // Paths with no "/" are skipped without any message.
                    if (nFileNameIndex >= 0) {
                        String strFileName = strBmpFile.substring(nFileNameIndex + 1);
                        strFileName = GeneralUtil.ConvertLIFormatExtToPic(strFileName);
                        String strDstFile = String.format("%s/%d_%s", DYCacheFactory.get().getSaveImageCacheRoot(), SystemClock.uptimeMillis(), strFileName);
                        if (!SeanUtil.copyfile(new File(strBmpFile), new File(strDstFile), false)) {
                            ToastUtil.shortShow(R.string.str_fail_save_attach);
                        } else {
                            // After a successful copy the new file is handed to DYScanSDHandler's
                            // gallery update before the saved toast.
                            DYScanSDHandler.get().updateGallery(DYMainActivity.m_mainActivity, strDstFile);
                            ToastUtil.shortShow(R.string.str_attach_saved);
                        }
                    }
                }
            } else {
                boolean success = false;
                // Network counts as available if the active network, Wi-Fi or mobile reports
                // isAvailable; any one is enough.
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
                if (mNetworkInfo != null)
                    if (mNetworkInfo.isAvailable()) {
                        success = true;
                    }

                NetworkInfo mWiFiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWiFiNetworkInfo != null)
                    if (mWiFiNetworkInfo.isAvailable()) {
                        success = true;
                    }

                NetworkInfo mMobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mMobileNetworkInfo != null)
                    if (mMobileNetworkInfo.isAvailable()) {
                        success = true;
                    }
                if (!success)
                    ToastUtil.shortShow(R.string.str_fail_connnect);
                else
                    ToastUtil.shortShow(R.string.str_attach_loading);
            }
        } else {
            // Same availability check while a page change is pending; only the toast shown on
            // success differs.
            boolean success = false;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
            if (mNetworkInfo != null)
                if (mNetworkInfo.isAvailable()) {
                    success = true;
                }

            NetworkInfo mWiFiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null)
                if (mWiFiNetworkInfo.isAvailable()) {
                    success = true;
                }

            NetworkInfo mMobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null)
                if (mMobileNetworkInfo.isAvailable()) {
                    success = true;
                }

            if (!success)
                ToastUtil.shortShow(R.string.str_fail_connnect);
            else
                ToastUtil.shortShow(R.string.str_attach_refreshing);
        }
    }
}
