/*
 * Builds and drives the screen for writing a new forum thread: a subject and content editor, a
 * bottom bar with image-picker, camera and send controls, and a horizontal strip of up to five
 * selected photo thumbnails, each with a delete mark. Thumbnails for the selection held by
 * DYImageSelectManager are decoded on a GetThumbImageThread worker and handed to the UI thread
 * through mHandler. The same handler also receives keyboard-driven layout changes, new-photo
 * notices and HTTP results. Sending either posts the text at once, or first uploads every selected
 * image through UploadImgHandler and posts once all uploads have reported back. createModuleView
 * must run before any other method, because every view field is filled there.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYTmpAttaAbbrInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYImageSelectManager;
import com.soldafen.dayuan.envi.DYStorageFactory;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DYScanSDHandler;
import com.soldafen.dayuan.handler.UploadImgHandler;
import com.soldafen.dayuan.handler.UploadImgHandler.DYUploadImgMissionItem;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomClickImageView;
import com.cyrovan.generalview.SGCustomClickImageView.CustomClickImageViewEventListener;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGNewTipsView;
import com.cyrovan.generalview.SGRelativeLayout;
import com.cyrovan.generalview.SGRelativeLayout.RelativeLayoutSizeChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 去发表新帖界面
 */
public class DYPostNewForumThreadView extends DYBaseModuleView {
	
	/**
	 * Identifier this view is known by in DYSwitchViewManager and DYImageSelectManager; it comes
	 * from the class object's hash, so it stays fixed for the life of the process.
	 */
	public static final int ID_MODULE_VIEW = DYPostNewForumThreadView.class.hashCode();
	
	private SGRelativeLayout m_newThreadRoot = null;
	
	// 底部条的高度和整个屏幕高度的比例，因为其上方为选图片的面板，这里以下方的条的高度来算
	private final float m_fBottomBarHeightScale = 0.068f;
	// 选图片的提示窗口宽度占整个屏幕宽度的比例
	private final float m_fSelImageTipsWidthScale = 0.04f;
	// 发送按钮的宽度占整个屏幕宽度的比例
	private final float m_fSendBtnWidthScale = 0.1667f;
	// 发送按钮的高度占整个屏幕宽度的比例
	private final float m_fSendBtnHeightScale = 0.0889f;
	// 选图片时的布局的高度占整个屏幕高度的比例
	private final float m_fSelectLayoutHeightScale = 0.368f;
	// 缩略图滚动区域的高度占整体屏幕高度的比例
	private final float m_fSelImageScrollHieghtScale = 0.256f;
	// 选中、拍照的缩略图的尺寸占屏幕宽度的比例
	private final float m_fSelImageViewWidthScale = 0.2222f;
	// 选中、拍照的缩略图的尺寸占屏幕高度的比例
	private final float m_fSelImageViewHeightScale = 0.196f;
	// 缩略图之间的水平间隔占屏幕宽度的比例
	private final float m_fSelImageViewHorDiffScale = 0.0556f;
	// X标志的宽度占屏幕宽度的比例
	private final float m_fSelImageCloseSignWidthScale = 0.0763f;
	
	/**
	 * Pixel sizes derived from the scale fields in createModuleView; thumbnails, delete marks and
	 * the add tile are all placed from these four values.
	 */
	private int m_nSelImageViewWidth = 0;
	private int m_nSelImageViewHeight = 0;
	private int m_nSelImageViewHorDiff = 0;
	private int m_nSelImageCloseSignWidth = 0;
	
	/**
	 * Thumbnail views in strip order, kept index-aligned with m_listSeledImgMarkView and with the
	 * selection list in DYImageSelectManager, so one index names the same photo in all three.
	 */
	private List<ImageView> m_listSeledImageView = new LinkedList<ImageView>();
	// 记录那些X的标志按钮
	private List<ImageView> m_listSeledImgMarkView = new LinkedList<ImageView>();
	
	/**
	 * Bitmaps attached by the worker's results, keyed by view, so they can be recycled when a
	 * photo is deleted, the strip is rebuilt or the post succeeds.
	 */
	private Map<ImageView, Bitmap> m_mapSeledImageBitmap = new HashMap<ImageView, Bitmap>();
	
	/**
	 * Worker that decodes gallery thumbnails for every pending ID in m_mapNeedGetThumbImage and
	 * posts each bitmap to mHandler, which attaches it on the UI thread.
	 */
	public class GetThumbImageThread extends Thread {
		
		@Override
		public void run() {
			try {
				// Snapshot of the IDs taken under the lock, so the slow decoding below runs
				// without holding it; IDs of zero or less are skipped.
				List<Long> listIDs = new ArrayList<Long>();
				m_lockGetThumbImage.lock();
				for(Long lImageID : m_mapNeedGetThumbImage.keySet()) {
					if(lImageID > 0) {
						listIDs.add(lImageID);
					}
				}
				m_lockGetThumbImage.unlock();
				for(Long lImageID : listIDs) {
					Bitmap bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID);
					if(bitmap != null) {
						// 图片ID拆成高、低32位通过arg1、arg2传递
						mHandler.obtainMessage(DYPostNewForumThreadView.this.MSG_POSTNEWTHREAD_SHOWIMAGE, (int)((lImageID & 0xFFFFFFFF00000000L) >> 32), (int)(lImageID & 0x00000000FFFFFFFFL), bitmap).sendToTarget();
						// Pauses 10 ms between images and gives an interruption point: after
						// StopGetThumbImageThread interrupts, this sleep throws and run ends
						// through the catch below.
						Thread.sleep(10);
						if(Thread.State.TERMINATED == m_hGetThumbImageThread.getState()) {
							break;
						}
					}
				}
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private GetThumbImageThread m_hGetThumbImageThread = null;
	/**
	 * Pending thumbnails: gallery image ID to the placeholder view waiting for its bitmap. Guarded
	 * by m_lockGetThumbImage because the worker reads it while the UI thread fills, trims or
	 * clears it.
	 */
	private Map<Long, ImageView> m_mapNeedGetThumbImage = new HashMap<Long, ImageView>();
	private ReentrantLock m_lockGetThumbImage = new ReentrantLock();
	
	/**
	 * Finished upload missions keyed by attachment index (the mission's user data); its size is
	 * compared to the selection count to know when every upload is done.
	 */
	private SparseArray<DYUploadImgMissionItem> m_mapFinishedUploadMission = new SparseArray<DYUploadImgMissionItem>();
	private ReentrantLock m_lockFinishedMission = new ReentrantLock();
	
	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	
	private LinearLayout m_bottomBar = null;
	private RelativeLayout m_layoutSelectImg = null;
	private SGCustomClickImageView m_imgSelectImg = null;
	private SGNewTipsView m_imgSelectTip = null;
	private SGCustomClickImageView m_imgCamera = null;
	private Button m_btnSend = null;
	
	// 底部条上部显示选择照片或拍照的区域
	private RelativeLayout m_selectLayout = null;
	private LinearLayout m_selPhotoLayout = null;
	private HorizontalScrollView m_selPhotoScrollView = null;
	private RelativeLayout m_selPhotoImageViewLayout = null;
	private SGCustomLoadImageView m_selPhotoNewImageView = null;
	private TextView m_selPhotoDescText = null;
	
	private LinearLayout m_editLayout = null;
	private SGBackgroundEditText m_subjectEditText = null;
	private SGBackgroundEditText m_contentEditText = null;
	
	/**
	 * True from dispatching a post until its result or failure arrives; read and written only
	 * through setSendState and IsSending under m_lockSendState.
	 */
	private boolean m_bIsSending = false;
	private ReentrantLock m_lockSendState = new ReentrantLock();
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	// 真正需要弹出键盘时焦点所在的那个编辑框，因为弹出模块对话框时隐藏软键盘后，再次显示时应该让焦点进入同样的编辑框
	private View m_lastviewFocus = null;
	
	/**
	 * Message codes for mHandler: send result, send failure, layout height change, scroll strip to
	 * end, worker thumbnail ready, and photo added from outside.
	 */
	private final int MSG_POSTNEWTHREAD_FINISHED = 1;
	private final int MSG_POSTNEWTHREAD_FAILED = 2;
	private final int MSG_POSTNEWTHREAD_CHANGELAYOUT = 3;
	private final int MSG_POSTNEWTHREAD_MOVETOEND = 4;
	private final int MSG_POSTNEWTHREAD_SHOWIMAGE = 5;
	private final int MSG_POSTNEWTHREAD_NEWPHOTO = 6;
	
	/**
	 * Pixels of top and bottom padding in the content editor; the bottom padding grows by the bar
	 * height while the keyboard is up.
	 */
	private final int POSTNEWTHREAD_PADDING_GAP = 10;
	
	/**
	 * Runs on the thread that created the view, so every branch here may touch views; the worker,
	 * upload and HTTP callbacks reach the UI only through this handler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
		public boolean handleMessage(Message msg) {
        	switch(msg.what) {
        	case MSG_POSTNEWTHREAD_FINISHED:
        		// A result, good or bad, ends the sending state so the send button works again.
        		DoLoadLogoHide();
        		setSendState(false);
        		// The reply body is parsed as the common JSON envelope; null means it could not be
        		// parsed and the post is reported as failed.
        		SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String) msg.obj);
        		if(retData == null) {
        			ToastUtil.shortShow(R.string.str_failed_post_newforumthread);
        			return false;
        		}
        		if(retData.isSuccessfulReturn()) {
            		// 到此表示已经发送成功
            		DYImageSelectManager.get().clearSeledImageList();
            		m_subjectEditText.setText("");
            		m_contentEditText.setText("");
            		// The worker is stopped and the pending map cleared before the views are torn
            		// down, so thumbnail messages still in the queue find no view and are dropped.
            		StopGetThumbImageThread();
        			ClearNeedGetThumbImage();
        			m_selPhotoImageViewLayout.removeAllViews();
        			m_imgSelectImg.setChecked(true);
        			// Each bitmap is detached from its view before recycling so the view never
        			// draws a recycled bitmap.
        			for(ImageView imageView : m_mapSeledImageBitmap.keySet()) {
        				Bitmap bitmap = m_mapSeledImageBitmap.get(imageView);
        				imageView.setImageBitmap(null);
        				bitmap.recycle();
        			}
        			m_mapSeledImageBitmap.clear();
        			m_listSeledImageView.clear();
        			m_listSeledImgMarkView.clear();
        			m_imgSelectTip.setTipCount(0);
        			m_bottomBar.invalidate();
        			HideSelectLayout();
                	ToastUtil.longShow(R.string.str_finished_post_newforumthread);
                	DYUtils.collapseSoftInputMethod(null);
                	DYSwitchViewManager.get().DoBackBtnPressed(true);
        		} else {
        			// The low three bytes carry the error and the top byte the attachment number;
        			// OR-ing the top byte to 0xFF lets both error codes match whatever attachment
        			// number is set. Example: 0x02FFFFE7 becomes 0xFFFFFFE7, which is -25.
        			int nErrorCode = retData.getRetCode() | 0xFF000000;
        			switch(nErrorCode) {
        			case -25:
        			case -26:
        				// 发送时上传照片失败
        				int nAttaIndex = (retData.getRetCode().intValue() & 0xFF000000) >> 24;
        				if(0 == nAttaIndex) {
        					ToastUtil.shortShow(R.string.str_failed_post_newforumthread);
        				} else {
        					ToastUtil.longShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), nAttaIndex));
        				}
        				break;
        			default:
        				ToastUtil.shortShow(R.string.str_failed_post_newforumthread);
        				break;
        			}
        		}
        		break;
        	case MSG_POSTNEWTHREAD_FAILED:
        		DoLoadLogoHide();
        		setSendState(false);
        		ToastUtil.shortShow(R.string.str_failed_post_newforumthread);
        		break;
        	case MSG_POSTNEWTHREAD_CHANGELAYOUT:
        		// arg1 is the usable height chosen by m_layoutSizeChangeListener; the bottom bar
        		// is rounded to 6.8% of screen height, e.g. 0.068 x 1920 + 0.5 gives 131.
        		int nViewHeight = msg.arg1;
        		int nBarHeight = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
        		// The bar is moved to sit on the new bottom edge unless the picker button is
        		// checked at full height, where ShowSelectImageLayout has already placed it above
        		// the photo panel.
        		if((!m_imgSelectImg.isChecked() || (nViewHeight != (int)SGContextFactory.getScreenHeight())) && null != m_bottomBar) {
        			LayoutParams layoutParams = (LayoutParams)m_bottomBar.getLayoutParams();
            		// With a 1920-pixel screen and the keyboard leaving 1100 pixels, the bar's top
            		// margin becomes 1100 - 131 = 969.
            		layoutParams.topMargin = nViewHeight - nBarHeight;
            		layoutParams.height = nBarHeight;
            		m_bottomBar.setLayoutParams(layoutParams);
        		}
        		// Full height means the keyboard is gone, so the editor needs only the normal gap;
        		// otherwise the bar covers the editor's bottom, so its bottom padding grows by the
        		// bar height and the photo panel is closed.
        		if(nViewHeight == (int)SGContextFactory.getScreenHeight()) {
        			m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
        		} else {
        			m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, m_contentEditText.getPaddingRight(), nBarHeight + POSTNEWTHREAD_PADDING_GAP);
            		m_selectLayout.setVisibility(View.GONE);
            		m_imgSelectImg.setChecked(false);
        		}
        		break;
        	case MSG_POSTNEWTHREAD_MOVETOEND:
        		// Scrolls by the strip's full width; HorizontalScrollView clamps the position, so
        		// the view ends at the right end where the newest item sits.
        		int nWidth = m_selPhotoImageViewLayout.getWidth();
    			m_selPhotoScrollView.scrollTo(nWidth, 0);
        		break;
        	case MSG_POSTNEWTHREAD_SHOWIMAGE:
        		Bitmap bitmap = (Bitmap)msg.obj;
        		// Rebuilds the image ID from the high half in arg1 and the low half in arg2, the
        		// key the worker split it into.
        		long lImageID = msg.arg1;
        		lImageID = (lImageID << 32);
        		lImageID |= msg.arg2;
        		// The lookup is done under the lock because a deletion may have removed this ID; a
        		// missing view means the bitmap is not attached.
        		m_lockGetThumbImage.lock();
        		ImageView imageView = m_mapNeedGetThumbImage.get(lImageID);
        		if(imageView != null) {
        			imageView.setImageBitmap(bitmap);
        			m_mapSeledImageBitmap.put(imageView, bitmap);
        		}
        		m_lockGetThumbImage.unlock();
        		break;
        	case MSG_POSTNEWTHREAD_NEWPHOTO:
        		// obj is the boxed Long posted by AddNewPhoto.
        		long lPhotoID = (Long)msg.obj;
        		DoAddNewPhoto(lPhotoID);
        		break;
        	default:
        		break;
        	}
            return true;
        }
    });
	
	/**
	 * Turns root size changes, which come from the soft keyboard showing or hiding, into a
	 * MSG_POSTNEWTHREAD_CHANGELAYOUT message carrying the height the layout should use.
	 */
	private RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = new RelativeLayoutSizeChangeListener() {
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if(oldh == 0) {
				// 到此表示是初次进行SetContentView动作，不用处理
				return;
			}
			Message msg = new Message();
			msg.what = MSG_POSTNEWTHREAD_CHANGELAYOUT;
			if(h > oldh) {
				// 到此表示是由软键盘消失引起的
				float pro = (float)h/(int)SGContextFactory.getScreenHeight();
				// When growing, full screen height is used if the picker is checked or the view
				// covers more than 80% of the screen; e.g. 1600 of 1920 is 0.83, so 1920 is sent,
				// while 1400 of 1920 sends 1400.
				if(m_imgSelectImg.isChecked() || pro > 0.8f) {
					msg.arg1 = (int)SGContextFactory.getScreenHeight();
				} else {
					msg.arg1 = h;
				}
			} else {
				// A shrinking height means the keyboard rose, and the new height is used as is.
				msg.arg1 = h;
			}
			mHandler.sendMessage(msg);
		}
	};
	
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
		
		@Override
		public void onBarTitleTouched() {
		}
		
		@Override
		public void onBarItemTouchOut(SGBarItem item) {
		}
		
		@Override
		public void onBarItemTouchIn(SGBarItem item) {
		}
		
		@Override
		public void onBarItemTouched(SGBarItem item) {
			// Only the back item reacts; the keyboard is collapsed before switching views so it
			// does not stay over the previous screen.
			if(item == m_backItem) {
				// 点击返回按钮
            	DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
	};
	
	/**
     * 显示提示
     * 
     * @param
     * 		infoID:	提示内容字串ID
     */
    private void DoLoadLogoShow(int infoID) {
    	// An ID of 0 selects the generic loading text instead of a caller string.
    	if (0 == infoID) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
    }
    
    /**
     * 关闭提示
     */
    private void DoLoadLogoHide() {
    	m_waitingDlg.stop();
    }
    
	@Override
	public void createModuleView(Context context) {
		// Inflates the layout, sizes each part from screen proportions and wires listeners; every
		// other method depends on the fields set here.
		m_newThreadRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_newforumthread, null);
		
		// Example for a 1080-wide screen: thumbnail width 0.2222 x 1080 + 0.5 gives 240, the gap
		// 60, and the delete mark 82, all truncated after adding 0.5 to round.
		m_nSelImageViewWidth = (int) (m_fSelImageViewWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageViewHeight = (int) (m_fSelImageViewHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_nSelImageViewHorDiff = (int) (m_fSelImageViewHorDiffScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageCloseSignWidth = (int) (m_fSelImageCloseSignWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		m_titleBar = (SGBarView)m_newThreadRoot.findViewById(R.id.newforumthreadview_titlebar);
		LayoutParams layoutParams = (LayoutParams)m_titleBar.getLayoutParams();
		// The title bar takes 8.33% of screen height, the same value used for the editor's top
		// margin below, so the editor starts just under it.
		layoutParams.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_post_forumthread));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_bottomBar = (LinearLayout)m_newThreadRoot.findViewById(R.id.newforumthreadview_bottombar);
		LayoutParams layoutParams1 = (LayoutParams)m_bottomBar.getLayoutParams();
		// The bar starts at 93.2% and is 6.8% tall, so its bottom lands on the screen's bottom
		// edge.
		layoutParams1.topMargin = (int) (0.9320f*SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int) (m_fBottomBarHeightScale*SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(layoutParams1);
		// Consuming every touch keeps taps on the bar from reaching views underneath.
		m_bottomBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里为设为true的目的是为了阻止下层的模块对话框响应点击
				return true;
			}
		});
		m_layoutSelectImg= (RelativeLayout)m_newThreadRoot.findViewById(R.id.newforumthreadview_bottom_imgselect_layout);
		// The picker area is sized to the icon bitmap's own pixel size so the icon is not scaled.
		Point ptSelectImg = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_selimage);
		LayoutParams selImgParams = (LayoutParams)m_layoutSelectImg.getLayoutParams();
		selImgParams.width = ptSelectImg.x;
		selImgParams.height = ptSelectImg.y;
		m_layoutSelectImg.setLayoutParams(selImgParams);
		m_imgSelectImg = (SGCustomClickImageView) m_newThreadRoot.findViewById(R.id.newforumthreadview_bottom_imgselect_image);
		m_imgSelectImg.SetCustomImageID(R.drawable.sc_icon_selimage, 3);
		m_imgSelectImg.SetPressedImageID(R.drawable.sc_icon_selimage_pressed);
		m_imgSelectImg.setCheckView(true);
		m_imgSelectImg.setEventListener(new CustomClickImageViewEventListener() {
			
			@Override
			public void onClicked() {
				// Checked with nothing selected opens the image path picker; checked with a
				// selection shows the existing strip after hiding the keyboard; unchecked closes
				// the strip.
				if(m_imgSelectImg.isChecked()) {
					if(DYImageSelectManager.get().getCurSeledImageCount() <= 0) {
						// 显示选择照片窗口
						DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
					} else {
						// 显示之前选择的照片
						DYUtils.collapseSoftInputMethod(null);
						ShowSelectImageLayout();
					}
				} else {
					HideSelectImageLayout();
				}
			}
		});
		m_imgSelectTip = (SGNewTipsView)m_newThreadRoot.findViewById(R.id.newforumthreadview_bottom_imgselect_tipsview);
		LayoutParams tipsParam = (LayoutParams)m_imgSelectTip.getLayoutParams();
		// The count badge is a square 4% of screen width on each side.
		tipsParam.width = (int) (m_fSelImageTipsWidthScale*SGContextFactory.getScreenWidth() + 0.5f);
		tipsParam.height = tipsParam.width;
		m_imgSelectTip.setLayoutParams(tipsParam);
		
		m_imgCamera = (SGCustomClickImageView) m_newThreadRoot.findViewById(R.id.newforumthreadview_bottom_camera_image);
		Point ptCamera = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_take_photo);
		LayoutParams cameraParams = (LayoutParams)m_imgCamera.getLayoutParams();
		cameraParams.width = ptCamera.x;
		cameraParams.height = ptCamera.y;
		m_imgCamera.setLayoutParams(cameraParams);
		m_imgCamera.SetCustomImageID(R.drawable.sc_icon_take_photo, 3);
		m_imgCamera.SetPressedImageID(R.drawable.sc_icon_take_photo_pressed);
		m_imgCamera.setEventListener(new CustomClickImageViewEventListener() {
			
			@Override
			public void onClicked() {
				DYUtils.collapseSoftInputMethod(null);
				// Five is the photo limit, shared with the strip and the add tile.
				if(m_listSeledImageView.size() >= 5) {
					// 达到最大的照片数了
					ToastUtil.shortShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choose_max_count), 5));
				} else {
					// The camera writes its file under the photo cache root, so capture is refused
					// when external storage is not mounted.
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						ToastUtil.shortShow(R.string.str_sdcard_error_savephoto);
	                } else {
	                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                    // The file name takes the current time in milliseconds, giving each
	                    // capture its own file.
	                    String path = String.format("%s/dayuan%d.jpg", DYCacheFactory.get().getPhotoImageCacheRoot(), new Date().getTime());
	                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
	                    // The same path goes to the camera as EXTRA_OUTPUT and to
	                    // DYImageSelectManager; the result returns to DYMainActivity under request
	                    // code 1001.
	                    DYImageSelectManager.get().setCurTakePhotoImagePath(path);
	                    DYMainActivity.m_mainActivity.startActivityForResult(intent, 1001);
	                }
				}
			}
		});
		m_btnSend = (Button) m_newThreadRoot.findViewById(R.id.newforumthreadview_bottom_send_btn);
		LayoutParams btnParam = (LayoutParams)m_btnSend.getLayoutParams();
		// Width is 16.67% of screen width less 2 pixels; height is taken from screen width too,
		// not height, so the button keeps its shape across aspect ratios.
		btnParam.width = (int) (m_fSendBtnWidthScale*SGContextFactory.getScreenWidth() + 0.5f) - 2;
		btnParam.height = (int) (m_fSendBtnHeightScale*SGContextFactory.getScreenWidth() + 0.5f);
		m_btnSend.setLayoutParams(btnParam);
		// Send starts disabled and is enabled by the text watchers once either field has text.
		m_btnSend.setEnabled(false);
		m_btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoPost();
			}
		});
		
		m_editLayout = (LinearLayout)m_newThreadRoot.findViewById(R.id.newforumthreadview_edit_layout);
		LayoutParams layoutParam = (LayoutParams)m_editLayout.getLayoutParams();
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight()*0.0833f + 0.5f);
		layoutParam.height = (int) (0.8487f*SGContextFactory.getScreenHeight() + 0.5f);
		m_editLayout.setLayoutParams(layoutParam);
		m_subjectEditText = (SGBackgroundEditText) m_newThreadRoot.findViewById(R.id.newforumthreadview_subject_edit);
		m_subjectEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_subject_bk_text));
		m_subjectEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strSubject = m_subjectEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				// Send stays disabled only when both subject and content are empty as judged by
				// GeneralUtil.IsEmptyString; either field alone is enough to post.
				if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent)) {
					m_btnSend.setEnabled(false);
				} else {
					m_btnSend.setEnabled(true);
				}
			}
		});
		m_contentEditText = (SGBackgroundEditText) m_newThreadRoot.findViewById(R.id.newforumthreadview_content_edit);
		m_contentEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_forumthread_content));
		// The picker and camera buttons are usable only while the content editor has focus, so
		// attachments cannot be added while typing the subject.
		m_contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				m_imgSelectImg.setEnabled(hasFocus);
				m_imgCamera.setEnabled(hasFocus);
			}
		});
		m_contentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strSubject = m_subjectEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent)) {
					m_btnSend.setEnabled(false);
				} else {
					m_btnSend.setEnabled(true);
				}
			}
		});
		// Registers the resize listener that reacts to the soft keyboard.
		m_newThreadRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		m_selectLayout = (RelativeLayout)m_newThreadRoot.findViewById(R.id.newforumthreadview_select_layout);
		LayoutParams layoutParams2 = (LayoutParams)m_selectLayout.getLayoutParams();
		// The photo panel is 36.8% of screen height, matching the height ShowSelectImageLayout
		// sets again before showing it.
		layoutParams2.height = (int) (m_fSelectLayoutHeightScale*SGContextFactory.getScreenHeight() + 0.5f);
		m_selectLayout.setLayoutParams(layoutParams2);
		// Like the bottom bar, the panel swallows touches so they do not fall through.
		m_selectLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里为设为true的目的是为了阻止下层的模块对话框响应点击
				return true;
			}
		});
		m_selPhotoLayout = (LinearLayout)m_newThreadRoot.findViewById(R.id.newforumthreadview_photo_select_layout);
		m_selPhotoLayout.setVisibility(View.GONE);
		m_selPhotoScrollView = (HorizontalScrollView)m_newThreadRoot.findViewById(R.id.newforumthreadview_photo_select_scroll);
		LinearLayout.LayoutParams layoutParams3 = (android.widget.LinearLayout.LayoutParams) m_selPhotoScrollView.getLayoutParams();
		layoutParams3.height = (int) (m_fSelImageScrollHieghtScale*SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams3.topMargin = 0;
		m_selPhotoScrollView.setLayoutParams(layoutParams3);
		m_selPhotoScrollView.setVerticalScrollBarEnabled(false);
    	m_selPhotoScrollView.setHorizontalScrollBarEnabled(false);
    	m_selPhotoImageViewLayout = (RelativeLayout) m_newThreadRoot.findViewById(R.id.newforumthreadview_photo_select_image_layout);
		m_selPhotoNewImageView = (SGCustomLoadImageView)m_newThreadRoot.findViewById(R.id.newforumthreadview_photo_select_imageview_new);
		m_selPhotoDescText = (TextView) m_newThreadRoot.findViewById(R.id.newforumthreadview_photo_select_text);
		m_selPhotoNewImageView.SetCustomImage(R.drawable.sc_icon_add_atta, null, 3);
		m_selPhotoNewImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
			}
		});
		
		// The panel starts hidden; it opens from the picker button or when photos arrive.
		m_selectLayout.setVisibility(View.GONE);
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_newThreadRoot;
	}

	@Override
	public void afterShowModuleView() {
		// Prepares DYImageSelectManager for picks made on behalf of this view and disables the
		// shared bottom area while this screen is shown.
		DYImageSelectManager.get().setMinImageWidthHeight(0, 0);
		DYImageSelectManager.get().setCurSelectImgType(ID_MODULE_VIEW);
		DYSwitchViewManager.get().setBottomValid(false);
		
		m_newThreadRoot.setShowing(true);
		m_titleBar.AfterShow();
		m_imgSelectImg.AfterShow();
		m_imgCamera.AfterShow();
		m_selPhotoNewImageView.AfterShow();
	}

	@Override
	public void afterHideModuleView() {
		m_newThreadRoot.setShowing(false);
		m_titleBar.AfterHide();
		m_imgSelectImg.AfterHide();
		m_imgCamera.AfterHide();
		m_selPhotoNewImageView.AfterHide();
		// 到此强制将焦点转移，以免下次在显示再点击编辑框的字不显示
    	DYUtils.collapseSoftInputMethod(null);
    	m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus();
    	if(m_lastviewFocus != null && m_lastviewFocus == m_contentEditText) {
    		m_contentEditText.requestFocus();
    	}
	}

	@Override
	public void afterShowAnimation() {
		// Subject focus gets its caret back and keeps picker and camera disabled, matching the
		// content editor's focus listener.
		if(m_lastviewFocus != null && m_lastviewFocus == m_subjectEditText) {
			DYUtils.SelectAndMoveToEndInEdit(m_subjectEditText);
			m_imgSelectImg.setEnabled(false);
			m_imgCamera.setEnabled(false);
		} else if(m_lastviewFocus == null || m_lastviewFocus == m_contentEditText){
			if(DYImageSelectManager.get().getCurSeledImageCount() <= 0) {
				DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			}
			m_contentEditText.requestFocus();
			m_imgSelectImg.setEnabled(true);
			m_imgCamera.setEnabled(true);
		}
	}

	@Override
	public boolean backBtnPressed() {
		// Stops thumbnail loading and drops pending thumbnails before the view is left.
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		return false;
	}

	private void ClearNeedGetThumbImage() {
		m_lockGetThumbImage.lock();
		m_mapNeedGetThumbImage.clear();
		m_lockGetThumbImage.unlock();
	}
	
	private void setSendState(boolean bIsSending) {
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	
	private boolean IsSending() {
		m_lockSendState.lock();
		boolean bIsRefreshing = m_bIsSending;
		m_lockSendState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * Every send goes through DoRealPost.
	 */
	private void DoPost() {
		DoRealPost();
	}
	
	/**
	 * Collects upload results; the post request is sent only after every selected image has a
	 * finished mission, and any single failure ends the send.
	 */
	private UploadImgHandler.ImageUploadHandleListener m_uploadAttachListener = new UploadImgHandler.ImageUploadHandleListener() {
		
		@Override
		public void onFinished(DYUploadImgMissionItem mission) {
			m_lockFinishedMission.lock();
			// User data is the attachment index set in DoRealPost, so missions are stored by index
			// whatever order they finish in.
			m_mapFinishedUploadMission.put((Integer)mission.getUserData(), mission);
			int nFinishedCount = m_mapFinishedUploadMission.size();
			m_lockFinishedMission.unlock();
			
			int nAttaCount = DYImageSelectManager.get().getCurSeledImageCount();
			// With three images the post is sent on the third onFinished; earlier calls only
			// record their mission.
			if(nFinishedCount == nAttaCount) {
				// 到此表示全部的上传都成功了
				String strNumber = m_subjectEditText.getText().toString();
        		String strContent = m_contentEditText.getText().toString();
        		// 转成DB中存储的字串形式
        		strContent = GeneralUtil.TransDisplayStringToDB(strContent);
        		m_lockFinishedMission.lock();
        		
        		List<DYTmpAttaAbbrInfo> listAtta = new ArrayList<DYTmpAttaAbbrInfo>();
        		// Attachments are read back by index 0..n-1 so the posted order matches the
        		// selection order, not the finish order.
        		for(int nAttaIndex = 0; nAttaIndex < nAttaCount; nAttaIndex++) {
        			DYUploadImgMissionItem tmpMission = m_mapFinishedUploadMission.get(nAttaIndex);
        			DYTmpAttaAbbrInfo atta = new DYTmpAttaAbbrInfo();
        			atta.setHttpFileName(tmpMission.getHttpFileName());
        			atta.setImageWidth(tmpMission.getImageWidth());
        			atta.setImageHeight(tmpMission.getImageHeight());
        			listAtta.add(atta);
        		}
        		
        		m_lockFinishedMission.unlock();
        		
        		// A false result means the request was not queued, so the sending state and dialog
        		// are reset here since no HTTP callback will come.
        		if(!DoRequestPostNewForumThread(strNumber, strContent, listAtta)) {
                	setSendState(false);
                	DoLoadLogoHide();
            		ToastUtil.shortShow(R.string.str_failed_post_newforumthread);
            	}
			}
		}
		
		@Override
		public void onFailed(DYUploadImgMissionItem mission) {
			// The failing attachment is named with a 1-based number.
			String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), (Integer)mission.getUserData() + 1);
			ToastUtil.shortShow(strError);
			setSendState(false);
	    	DoLoadLogoHide();
		}
	};
	
	private void ClearUploadMissionItem() {
		m_lockFinishedMission.lock();
		m_mapFinishedUploadMission.clear();
		m_lockFinishedMission.unlock();
	}
	
	/**
	 * Checks the text, then either uploads the selected images and lets m_uploadAttachListener
	 * post afterwards, or posts the text directly.
	 */
	private void DoRealPost() {
		String strSubject = m_subjectEditText.getText().toString();
		String strContent = m_contentEditText.getText().toString();
		if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent)) {
			ToastUtil.shortShow(R.string.str_forumthread_content_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			return ;
		}
		// While a send is in progress another press only brings the waiting dialog back.
		if(IsSending()) {
			DoLoadLogoShow(R.string.str_sending_data);
			return ;
		}
		
		if(DYImageSelectManager.get().getCurSeledImageCount() > 0) {
			List<String> listAttach = DYImageSelectManager.get().getCurSeledImagePath();
			if(listAttach.size() > 0) {
				for(int nAttaIndex = 0; nAttaIndex < listAttach.size(); nAttaIndex++) {
					// Every file is checked before any upload starts; the first missing one stops
					// the send and is named by its 1-based number.
					if(!DYStorageFactory.isFileExisted(listAttach.get(nAttaIndex))) {
						// 到此表示该附件不存在
						String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_atta_not_exist), nAttaIndex + 1);
						ToastUtil.shortShow(strError);
						return ;
					}
				}
				// Old finished missions are dropped so the count in onFinished starts from zero
				// for this send.
				ClearUploadMissionItem();
				for(int nAttaIndex = 0; nAttaIndex < listAttach.size(); nAttaIndex++) {
					String strImagePath = listAttach.get(nAttaIndex);
					DYUploadImgMissionItem mission = new DYUploadImgMissionItem();
					mission.setMissionID(strImagePath.hashCode());
					mission.setLocalFile(strImagePath);
					String strExt = "";
					// The extension is taken from the last dot in the path, e.g. "/sd/img01.jpg"
					// gives "atta.jpg"; a path with no dot gives plain "atta".
					int nPos = strImagePath.lastIndexOf(".");
					if(nPos >= 0) {
						strExt = strImagePath.substring(nPos);
					}
					mission.setHttpFileName(String.format("atta%s", strExt));
					mission.setUserData(nAttaIndex);
					mission.setListener(m_uploadAttachListener);
					UploadImgHandler.get().AddMissionToList(mission);
				}
				// This branch returns without posting; the request is sent from
				// m_uploadAttachListener once all uploads finish.
				DoLoadLogoShow(R.string.str_sending_data);
				setSendState(true);
				return ;
			}
		}
		
		// Text is converted to the DB form only when present; empty strings are sent as they are.
		if(!strSubject.isEmpty()) {
			strSubject = GeneralUtil.TransDisplayStringToDB(strSubject);
		}
		if(!strContent.isEmpty()) {
			strContent = GeneralUtil.TransDisplayStringToDB(strContent);
		}
		
		DoLoadLogoShow(R.string.str_sending_data);
		setSendState(true);
    	if(!DoRequestPostNewForumThread(strSubject, strContent, null)) {
        	setSendState(false);
        	DoLoadLogoHide();
    		ToastUtil.shortShow(R.string.str_failed_post_newforumthread);
    	}
	}
	
	/**
	 * Builds the form parameters and queues an asynchronous HTTP mission; the return value reports
	 * only whether queuing succeeded, and the server result arrives later through mHandler.
	 */
	private boolean DoRequestPostNewForumThread(String strSubject, String strContent, List<DYTmpAttaAbbrInfo> listAtta) {
		String strHttpAddr = SysConfigInfo.GetURLOfNewForumThread();
    	boolean bRet = false;
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Community and user IDs come from the current config and go first, followed by subject
		// and content.
		params.add(new BasicNameValuePair(SysConfigInfo.GetCommuIDParamName(), String.valueOf(SysConfigInfo.get().getCurCommuID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetSubjectParamName(), strSubject));
		params.add(new BasicNameValuePair(SysConfigInfo.GetContentParamName(), strContent));
		if(listAtta != null) {
			for(int nAttaIndex = 0; nAttaIndex < listAtta.size(); nAttaIndex++) {
				DYTmpAttaAbbrInfo atta = listAtta.get(nAttaIndex);
				// Each attachment adds three parameters whose names are formatted with a 1-based
				// number: file name, width and height.
				String strParam = String.format(SysConfigInfo.getAttaAddrParamName(), nAttaIndex + 1);
				params.add(new BasicNameValuePair(strParam, atta.getHttpFileName()));
				strParam = String.format(SysConfigInfo.getAttaWidthParamName(), nAttaIndex + 1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageWidth())));
				strParam = String.format(SysConfigInfo.getAttaHeightParamName(), nAttaIndex + 1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageHeight())));
			}
		}
		
		SCHttpMission mission = new SCHttpMission();
    	// Parameters are URL-encoded as UTF-8 into one string handed to the mission.
    	String urlparam = URLEncodedUtils.format(params, HTTP.UTF_8);
        try {
        	mission.setRequestType(3);
            mission.setHttpAddr(strHttpAddr);
            mission.setHttpParams(urlparam);
            mission.setMissionListener(new SCMissionListener() {
                @Override
                public void onHttpMissionStart(SCHttpMission mission){
                }

                @Override
                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize){
                }

                @Override
                public void onHttpMissionDone(SCHttpMission mission, boolean succesed){
                	// Both outcomes go to mHandler so the result is handled on the UI thread; a
                	// successful body is decoded with the platform's default charset.
                	if(succesed) {
    	        		String strInfo = new String(mission.getHttpData());
    	        		mHandler.obtainMessage(MSG_POSTNEWTHREAD_FINISHED, strInfo).sendToTarget();
                	} else {
        	        	mHandler.obtainMessage(MSG_POSTNEWTHREAD_FAILED, null).sendToTarget();
                	}
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission){
                	// A cancelled mission is reported like a failed one.
                	mHandler.obtainMessage(MSG_POSTNEWTHREAD_FAILED, null).sendToTarget();
                }
            });
            // Any exception while setting up or queuing leaves bRet false, which callers treat as
            // a failed post.
            bRet = SCHttpWorker.get().addMission(mission, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return bRet;
	}
	
	/**
	 * Unlike HideSelectImageLayout, this leaves m_selPhotoLayout's visibility as it is.
	 */
	private void HideSelectLayout() {
		m_selectLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}
	
	private void ShowSelectImageLayout() {
		if(m_selectLayout.getVisibility() != View.VISIBLE) {
			// Layout is only reset when the panel is not already visible, so repeated calls do not
			// move it.
			LayoutParams layoutParams = (LayoutParams)m_selectLayout.getLayoutParams();
	    	layoutParams.height = (int) (m_fSelectLayoutHeightScale*SGContextFactory.getScreenHeight() + 0.5f);
			// The panel starts at 63.2% and is 36.8% tall, filling to the bottom; e.g. on 1920
			// pixels it starts at 1213 and is 707 tall.
			layoutParams.topMargin = (int) (0.6320f*SGContextFactory.getScreenHeight() + 0.5f);
			m_selectLayout.setLayoutParams(layoutParams);
			m_selectLayout.setVisibility(View.VISIBLE);
			
			LayoutParams bottomBarLayoutParams = (LayoutParams)m_bottomBar.getLayoutParams();
			bottomBarLayoutParams.height = (int) (m_fBottomBarHeightScale*SGContextFactory.getScreenHeight() + 0.5f);
			// The bar is moved above the panel, e.g. 1213 - 131 = 1082 on a 1920-pixel screen.
			bottomBarLayoutParams.topMargin = layoutParams.topMargin - bottomBarLayoutParams.height;
			m_bottomBar.setLayoutParams(bottomBarLayoutParams);
		}
		m_selPhotoLayout.setVisibility(View.VISIBLE);
	}
	
	private void HideSelectImageLayout() {
		m_selectLayout.setVisibility(View.GONE);
		m_selPhotoLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}

	@Override
	public void forceRefresh() {
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		DYUtils.collapseSoftInputMethod(null);
		m_imgSelectImg.setChecked(true);
		for(ImageView imageView : m_mapSeledImageBitmap.keySet()) {
			Bitmap bitmap = m_mapSeledImageBitmap.get(imageView);
			imageView.setImageBitmap(null);
			bitmap.recycle();
		}
		m_mapSeledImageBitmap.clear();
		m_listSeledImageView.clear();
		m_listSeledImgMarkView.clear();
    	LinearLayout.LayoutParams scrollLayoutParams = (android.widget.LinearLayout.LayoutParams)m_selPhotoScrollView.getLayoutParams();
    	scrollLayoutParams.height = (int) (m_fSelImageScrollHieghtScale*SGContextFactory.getScreenHeight() + 0.5f);
    	m_selPhotoScrollView.setLayoutParams(scrollLayoutParams);
    	// Removing all children also removes the add tile, which is added back below when there is
    	// room.
    	m_selPhotoImageViewLayout.removeAllViews();
    	List<Long> listSeledImage = DYImageSelectManager.get().getCurSeledImageList();
		int nIndex = 0;
		for(; nIndex < listSeledImage.size(); nIndex++) {
			ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			// Thumbnails are laid side by side; with width 240 and gap 60, the third (index 2)
			// starts at 600.
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// The worker was stopped above, so this map is filled before any new worker reads it.
			m_mapNeedGetThumbImage.put(listSeledImage.get(nIndex), imageView);
			// The logo bitmap stands in until the worker posts the real thumbnail.
			imageView.setImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
			m_selPhotoImageViewLayout.addView(imageView);
			m_listSeledImageView.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 点击查看原图
					for(int nIndex = 0; nIndex < m_listSeledImageView.size(); nIndex++) {
	    				if(v == m_listSeledImageView.get(nIndex)) {
	    					DoShowSeledImageByIndex(nIndex);
	    				}
					}
				}
			});
			ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
			// The mark is centred on the thumbnail's top-right corner: with top 82 and mark width
			// 82 its top is 41, and for the thumbnail at 600 its left is 600 + 240 - 41 = 799.
			markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
			markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
			markView.setLayoutParams(markLayoutParams);
			markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
			m_selPhotoImageViewLayout.addView(markView);
			m_listSeledImgMarkView.add(markView);
			
			markView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DoDelSeledImageByIndex((ImageView)v);
				}
			});
		}
		// A worker is started only if there is something to load.
		if(m_mapNeedGetThumbImage.size() > 0) {
			StartGetThumbImageThread();
		}
		// With fewer than five photos the add tile takes the next free slot; at five it is not
		// added back and is hidden instead.
		if(nIndex < 5) {
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
		} else {
			m_selPhotoNewImageView.AfterHide();
		}
		// The description shows how many are chosen and how many more fit, e.g. 2 chosen and 3
		// more.
		String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
    	String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
    	m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
    	m_imgSelectTip.setTipCount(m_listSeledImageView.size());
    	m_bottomBar.invalidate();
		
		ShowSelectImageLayout();
		// The scroll is queued rather than done now, so it runs after this call returns, once the
		// new children can be laid out.
		mHandler.sendEmptyMessage(MSG_POSTNEWTHREAD_MOVETOEND);
	}
	
	private void DoShowSeledImageByIndex(int nIndex) {
	}

	/**
	 * Deletes the photo whose delete mark was clicked, shifts the later photos one slot left,
	 * moves the add tile to the freed end, and removes the same index from DYImageSelectManager.
	 */
	private void DoDelSeledImageByIndex(ImageView markView) {
		// The mark's position in m_listSeledImgMarkView is the photo's index in every parallel
		// list; -1 means it is no longer in the strip and nothing happens.
		int nCurIndex = m_listSeledImgMarkView.indexOf(markView);
		if(nCurIndex >= 0) {
			// 到此表示找到对应的索引了，删除对应该索引的项
			ImageView selImageView = m_listSeledImageView.get(nCurIndex);
			m_lockGetThumbImage.lock();
			// The pending entry is removed under the lock so a thumbnail the worker posts later is
			// not attached; the loop stops right after removing to avoid iterating a changed key
			// set.
			for(Long lTmpImageID : m_mapNeedGetThumbImage.keySet()) {
				ImageView tmpImageView = m_mapNeedGetThumbImage.get(lTmpImageID);
				if(tmpImageView == selImageView) {
					m_mapNeedGetThumbImage.remove(lTmpImageID);
					break;
				}
			}
			m_lockGetThumbImage.unlock();
			// The bitmap may be absent if the worker had not delivered it yet, hence the null
			// check.
			Bitmap bitmap = m_mapSeledImageBitmap.get(selImageView);
			selImageView.setImageBitmap(null);
			if(bitmap != null) {
				bitmap.recycle();
			}
			m_mapSeledImageBitmap.remove(selImageView);
			m_listSeledImageView.remove(nCurIndex);
			m_listSeledImgMarkView.remove(nCurIndex);
			m_selPhotoImageViewLayout.removeView(selImageView);
			m_selPhotoImageViewLayout.removeView(markView);
			
			// Only photos after the removed one move; each is placed at its new index, e.g. the
			// one that was at index 3 moves to index 2's position.
			int nIndex = nCurIndex;
			for(; nIndex < m_listSeledImageView.size(); nIndex++) {
				ImageView tmpImageView = m_listSeledImageView.get(nIndex);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				tmpImageView.setLayoutParams(imageLayoutParams);
				
				ImageView tmpMarkView = m_listSeledImgMarkView.get(nIndex);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
				tmpMarkView.setLayoutParams(markLayoutParams);
			}
			// After the loop nIndex equals the new photo count, so the add tile takes the first
			// free slot; it is removed first so it is not added twice.
			m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
			// nIndex已经自增过了，所以选中的区域就是该索引对应的位置
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
			m_selPhotoNewImageView.AfterShow();
			
	    	String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
	    	String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
	    	m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
	    	m_imgSelectTip.setTipCount(m_listSeledImageView.size());
	    	m_bottomBar.invalidate();
			
	    	// Removing from the manager by the same index keeps its list aligned with the strip.
	    	DYImageSelectManager.get().removeSeledImageByIndex(nCurIndex);
		}
	}
	
	/**
	 * Callable from any thread: the ID is posted to mHandler so the views are changed on the UI
	 * thread; IDs of zero or less are ignored.
	 */
	public void AddNewPhoto(long lImageID) {
		if(lImageID > 0) {
			mHandler.obtainMessage(MSG_POSTNEWTHREAD_NEWPHOTO, lImageID).sendToTarget();
		}
	}
	
	/**
	 * Appends one photo to the strip when there is room, refreshes the count texts, opens the
	 * panel if it is closed and scrolls to the new end.
	 */
	private void DoAddNewPhoto(long lImageID) {
		if(lImageID > 0) {
			// 到此表示新增加了一个照片
			int nIndex = m_listSeledImageView.size();
			// At five photos the call does nothing.
			if(nIndex < 5) {
				// 到此表示还能再增加一个照片
				ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				imageView.setLayoutParams(imageLayoutParams);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				// This thumbnail is decoded right here on the UI thread instead of through the
				// worker, and the view is not recorded in m_mapNeedGetThumbImage or
				// m_mapSeledImageBitmap.
				imageView.setImageBitmap(DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID));
				m_selPhotoImageViewLayout.addView(imageView);
				m_listSeledImageView.add(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 点击查看原图
						for(int nIndex = 0; nIndex < m_listSeledImageView.size(); nIndex++) {
		    				if(v == m_listSeledImageView.get(nIndex)) {
		    					DoShowSeledImageByIndex(nIndex);
		    				}
						}
					}
				});
				
				ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
				markView.setLayoutParams(markLayoutParams);
				markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
				m_selPhotoImageViewLayout.addView(markView);
				m_listSeledImgMarkView.add(markView);
				
				markView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DoDelSeledImageByIndex((ImageView)v);
					}
				});
				// With the new photo counted, the add tile moves one slot right if there is still
				// room; on reaching five it is taken out of the strip and hidden.
				nIndex = m_listSeledImageView.size();
				if(nIndex < 5) {
					RelativeLayout.LayoutParams imageLayoutParams1 = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
					imageLayoutParams1.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
					imageLayoutParams1.topMargin = m_nSelImageCloseSignWidth;
					m_selPhotoNewImageView.setLayoutParams(imageLayoutParams1);
				} else {
					m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
					m_selPhotoNewImageView.AfterHide();
				}
				
				String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
				String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
				m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
				m_imgSelectTip.setTipCount(m_listSeledImageView.size());
				m_bottomBar.invalidate();
				
				// A new photo opens the panel if the picker button was off, so the user sees it
				// was added.
				if(!m_imgSelectImg.isChecked()) {
					// 到此表示选中照片的按钮没有被选中，那么这时应该显示照片选择窗口
					m_imgSelectImg.setChecked(true);
					ShowSelectImageLayout();
				}
				mHandler.sendEmptyMessage(MSG_POSTNEWTHREAD_MOVETOEND);
			}
		}
	}
	
	/**
	 * Starts a worker only when none is recorded; the field keeps its value after the worker
	 * finishes until StopGetThumbImageThread resets it.
	 */
	public void StartGetThumbImageThread() {
		if(m_hGetThumbImageThread == null) {
			m_hGetThumbImageThread = new GetThumbImageThread();
			m_hGetThumbImageThread.start();
		}
	}
	
	public void StopGetThumbImageThread() {
		if(m_hGetThumbImageThread != null) {
			// Interrupts the worker and then blocks the calling thread, polling every 10 ms, until
			// the worker has fully terminated, so no new thumbnail messages are posted after this
			// returns.
			m_hGetThumbImageThread.interrupt();
			while(Thread.State.TERMINATED != m_hGetThumbImageThread.getState()) {
				try {
					Thread.sleep(10);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clearing the field lets StartGetThumbImageThread create a fresh worker next time.
			m_hGetThumbImageThread = null;
		}
	}
}
