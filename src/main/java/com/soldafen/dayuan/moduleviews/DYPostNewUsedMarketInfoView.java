/*
 * Provides the screen for composing and sending a post made of a chosen goods type, a price, a
 * phone number, free text and up to five photos, with every widget sized as a fraction of the
 * screen. Sending validates the phone and text first. With no photos it queues one HTTP request.
 * Otherwise it queues one upload per photo, collects the finished uploads by index, and sends the
 * request with their file names once all have arrived. HTTP results, size changes, new photos and
 * thumbnails loaded by a background thread all reach the UI through the message handler. The
 * thumbnail map, the finished-upload map and the sending flag are each guarded by their own lock,
 * because other threads touch them.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYSingleSelDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomClickImageView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGNewTipsView;
import com.cyrovan.generalview.SGRelativeLayout;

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

public class DYPostNewUsedMarketInfoView extends DYBaseModuleView {
	/**
	 * Taken from the class object's identity hash, so it is not a fixed constant and may differ
	 * between runs. It is what getModuleViewID reports and what the image selector is told in
	 * afterShowModuleView.
	 */
	public final static int ID_MODULE_VIEW	= DYPostNewUsedMarketInfoView.class.hashCode(); 
	private SGRelativeLayout	m_newInfoRoot = null;
	
	// 宽、高位比例缩放
	private final float m_fInfoTypeHeightScale	= 0.064f;
	private final float m_fRightArrowImageWidthScale	= 0.0533f;
	private final float m_fContentHeightScale	= 0.5f;
	private final float m_fBottomBarHeightScale	= 0.068f;
	private final float m_fSelImageTipsWidthScale	= 0.04f;
	private final float m_fSendBtnWidthScale = 0.1667f;
	private final float m_fSendBtnHeightScale = 0.0889f;
	/**
	 * Used twice: as the photo panel's height, and in ShowSelectImageLayout as (1 - 0.368) of the
	 * screen height for the panel's top. On a 1280-pixel-high screen that gives height 471 and top
	 * 809, so the panel ends at the screen bottom.
	 */
	private final float m_fSelectLayoutHeightScale = 0.368f;
	private final float m_fSelImageScrollHieghtScale = 0.256f;
	private final float m_fSelImageViewWidthScale = 0.2222f;
	private final float m_fSelImageViewHeightScale = 0.196f;
	private final float m_fSelImageViewHorDiffScale = 0.0556f;
	private final float m_fSelImageCloseSignWidthScale = 0.0763f;
	
	
	/**
	 * Pixel sizes of one photo slot, filled in by createModuleView and valid only after it runs.
	 * On a 720-pixel-wide screen the width is 160, the gap is 40 and the delete mark is 55, so
	 * each slot starts 200 pixels after the previous one.
	 */
	private int	m_nSelImageViewWidth = 0;
	private int m_nSelImageViewHeight = 0;
	private int	m_nSelImageViewHorDiff = 0;
	private int m_nSelImageCloseSignWidth = 0;
	
	/**
	 * Parallel lists: entry i of the photo views and entry i of the delete marks belong to the
	 * same slot, and i also matches the image selector's index, which DoDelSeledImageByIndex
	 * removes by the same number.
	 */
	private List<ImageView>	m_listSeledImageView = new LinkedList<ImageView>();
	private List<ImageView>	m_listSeledImgMarkView = new LinkedList<ImageView>();
	/**
	 * Only bitmaps delivered by the thumbnail thread are entered here. They are recycled when
	 * their slot is deleted, when the strip is rebuilt, or after a successful post.
	 */
	private Map<ImageView,Bitmap> m_mapSeledImageBitmap = new HashMap<ImageView,Bitmap>();
	
	private GetThumbImageThread m_hGetThumbImageThread = null;
	/**
	 * Maps a gallery image ID to the placeholder view that should show its thumbnail. The worker
	 * thread reads it while the UI thread fills, trims and clears it, so every access outside a
	 * stopped-thread window takes m_lockGetThumbImage.
	 */
	private Map<Long,ImageView> m_mapNeedGetThumbImage = new HashMap<Long,ImageView>();
	private ReentrantLock	m_lockGetThumbImage = new ReentrantLock();
	
	/**
	 * Finished upload missions, keyed by the attachment index stored as each mission's user data.
	 * Upload callbacks write it and the post step reads it in index order, so access goes through
	 * m_lockFinishedMission.
	 */
	private Map<Integer,UploadImgHandler.DYUploadImgMissionItem> m_mapFinishedUploadMission = new HashMap<Integer,UploadImgHandler.DYUploadImgMissionItem>();
	private ReentrantLock m_lockFinishedMission = new ReentrantLock();
	
	private SGBarView	m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	private LinearLayout m_bottomBar = null;
	
	private RelativeLayout	m_layoutSelectImg = null;
	private SGCustomClickImageView m_imgSelectImg = null;
	private SGNewTipsView	m_imgSelectTip = null;
	private SGCustomClickImageView	m_imgCamera = null;
	private Button m_btnSend = null;
	
	private RelativeLayout	m_selectLayout = null;
	private LinearLayout	m_selPhotoLayout = null;
	private HorizontalScrollView m_selPhotoScrollView = null;
	private RelativeLayout	m_selPhotoImageViewLayout = null;
	private SGCustomLoadImageView	m_selPhotoNewImageView = null;
	private TextView	m_selPhotoDescText = null;
	

	private TextView	m_txtGoodsType = null;
	private SGBackgroundEditText m_priceEditText = null;
	private SGBackgroundEditText m_phoneEditText = null;
	private SGBackgroundEditText m_contentEditText = null;
	private int m_nCurGoodsType = 0;
	private List<SCGeneralTypeInfo> m_listGoodsType = null;
	
	/**
	 * True from the moment a post is started until its result, failure or queueing error is
	 * handled. While it is set, DoRealPost only shows the waiting dialog again and starts nothing
	 * new.
	 */
	private boolean	m_bIsSending = false;
	private ReentrantLock	m_lockSendState = new ReentrantLock();
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * The view that had focus when this screen was hidden, read back in afterShowAnimation to
	 * decide whether to restore focus to the text field.
	 */
	private View		m_lastviewFocus = null;
	
	/**
	 * Message codes for mHandler; the HTTP callbacks, the size listener, AddNewPhoto and the
	 * thumbnail thread post them so their UI work runs on the handler's thread.
	 */
	private final int	MSG_POSTNEWINFO_FINISHED	= 1;
	private final int	MSG_POSTNEWINFO_FAILED		= 2;
	private final int	MSG_POSTNEWINFO_CHANGELAYOUT= 3;
	private final int	MSG_POSTNEWINFO_MOVETOEND	= 4;
	private final int	MSG_POSTNEWINFO_SHOWIMAGE	= 5;
	private final int	MSG_POSTNEWINFO_NEWPHOTO	= 6;
	
	/**
	 * Pixels of padding kept above and below the text field. The bottom padding grows by the bar
	 * height while the view is shorter than the screen.
	 */
	private final int	POSTNEWTHREAD_PADDING_GAP	= 10;
	/**
	 * Created without an explicit Looper, so it binds to the Looper of the thread that constructs
	 * this view, and each case below runs there.
	 */
	private Handler		mHandler = new Handler(new Handler.Callback() {  
	      
	    @Override  
	    public boolean handleMessage(Message msg) {  
	    	Bitmap bitmap = null;
	        switch (msg.what) {  
	        case MSG_POSTNEWINFO_FINISHED:
	        	DoLoadLogoHide();
	        	setSendState(false);
	        	// ParseCommonJson gives null for a body it cannot read. That case shows the
	        	// generic failure toast and returns false, which leaves the message to the
	        	// Handler's own default handling.
	        	SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
	        	if(retData==null){
	        		ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
	        		return false;
	        	}
	        	
	        	// On success the form is reset before leaving. The thumbnail thread is stopped and
	        	// its map cleared first, so no late thumbnail can land on a view that is about to
	        	// be discarded. Only then are the bitmaps recycled.
	        	if(retData.isSuccessfulReturn()) {
	        		DYImageSelectManager.get().clearSeledImageList();
	        		m_priceEditText.setText("");
	        		m_phoneEditText.setText("");
	        		m_contentEditText.setText("");
	        		StopGetThumbImageThread();
	        		ClearNeedGetThumbImage();
	        		m_selPhotoImageViewLayout.removeAllViews();

	        		m_imgSelectImg.setChecked(true);
	        		for(ImageView imageView : m_mapSeledImageBitmap.keySet()) {
	        			bitmap = m_mapSeledImageBitmap.get(imageView);
	        			imageView.setImageBitmap(null);
	        			// Every value here was put in by the SHOWIMAGE case, which only receives
	        			// non-null bitmaps, so recycle has no null to guard against.
	        			bitmap.recycle();
	        		}
	        		m_mapSeledImageBitmap.clear();
	        		m_listSeledImageView.clear();
	        		m_listSeledImgMarkView.clear();
	        		m_imgSelectTip.setTipCount(0);
	        		m_bottomBar.invalidate();
	        		HideSelectLayout();
	        		
	        		ToastUtil.longShow(R.string.str_finished_post_newusedmarket);
	        		DYUtils.collapseSoftInputMethod(null);
	        		// Passing true to the back handler leaves this screen once the post has gone
	        		// through.
	        		DYSwitchViewManager.get().DoBackBtnPressed(true);
	        	} else {
	        		// OR-ing in 0xff000000 sets the top byte to all ones, so the switch matches
	        		// only the low 24 bits. For example a return code of 0x03FFFFE7 becomes
	        		// 0xFFFFFFE7, which is -25.
	        		int nErrorCode = 0xff000000 | retData.getRetCode();
	        		switch(nErrorCode) {
	        		// 附件上传失败，高8位是附件序号
	        		case -26:
	        		case -25:
	        			// The attachment number is read from the top byte of the raw code. For
	        			// 0x03FFFFE7 it is 0x03000000 >> 24 = 3, which is formatted into the
	        			// message naming attachment 3. A top byte of 0 falls back to the generic
	        			// failure toast.
	        			int nAttaIndex = (retData.getRetCode() & 0xff000000) >> 24;
	        			if(nAttaIndex==0) {
	        				ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
	        			} else {
	        				String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), nAttaIndex);
		        			ToastUtil.longShow(strError);
	        			}
	        			break;
	        		default:{
		        			ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
		        			break;
	        			}
	        		}
	        	}
	        	break;
	        case MSG_POSTNEWINFO_FAILED:
	        	DoLoadLogoHide();
	        	setSendState(false);
	        	ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
	        	break;
	        case MSG_POSTNEWINFO_CHANGELAYOUT: {
	        	// arg1 holds the height chosen by the size listener, already raised to the full
	        	// screen height when the view has nearly regained it.
	        	int nViewHeight = (int)msg.arg1;
	        	int nBarHeight = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
	        	
	        	// The bar is moved to sit on the bottom edge of the visible height, unless the
	        	// photo toggle is checked and the view is at full height; in that case
	        	// ShowSelectImageLayout has placed the bar above the panel. On a 1280-high screen
	        	// the bar is 87 pixels, so a 700-pixel view puts its top at 613.
	        	if(!m_imgSelectImg.isChecked()
	        			|| (nViewHeight!=(int)SGContextFactory.getScreenHeight())) {
	        		if(m_bottomBar!=null) {
	        			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
	        			layoutParams.topMargin = nViewHeight - nBarHeight;
	        			layoutParams.height = nBarHeight;
	        			m_bottomBar.setLayoutParams(layoutParams);
	        		}
	        	}
	        	
	        	// At full height the text field keeps equal padding. When the view is shorter, the
	        	// bottom padding grows by the bar height so the last lines stay above the bar, and
	        	// the photo panel is hidden and its toggle unchecked.
	        	if(nViewHeight==(int)SGContextFactory.getScreenHeight()) {
	        		m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP,
	        				m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
	        	} else {
	        		m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP,
	        				m_contentEditText.getPaddingRight(), nBarHeight + POSTNEWTHREAD_PADDING_GAP);
	        		m_selectLayout.setVisibility(View.GONE);
	        		m_imgSelectImg.setChecked(false);
	        	}
	    		break;
	        }
	        case MSG_POSTNEWINFO_MOVETOEND: {
	        	// Scrolling by the strip's whole width reaches its right end, where the newest
	        	// photo and the add tile sit.
	        	int nWidth = m_selPhotoImageViewLayout.getWidth();
	        	m_selPhotoScrollView.scrollTo(nWidth, 0);
	        }
	        	break;
	        case MSG_POSTNEWINFO_SHOWIMAGE: {
	        	bitmap = (Bitmap) msg.obj;
	        	// Rebuilds the image ID from the two ints the thumbnail thread split it into. An
	        	// ID of 5 arrives as arg1 0 and arg2 5 and comes back as 5.
	        	long lImageID = ((long)msg.arg1) << 32;
	        	lImageID |= msg.arg2;
	        	// The lookup is under the same lock the worker and the delete path use. It gives
	        	// null if the slot was deleted or the map cleared after the thumbnail was
	        	// requested, and then nothing is shown.
	        	m_lockGetThumbImage.lock();
	        	ImageView imageView = m_mapNeedGetThumbImage.get(lImageID);
	        	if(imageView!=null) {
	        		imageView.setImageBitmap(bitmap);
	        		m_mapSeledImageBitmap.put(imageView, bitmap);
	        	}
	        	m_lockGetThumbImage.unlock();
	        }
	        	break;
	        case MSG_POSTNEWINFO_NEWPHOTO: {
	        	// The object is the boxed Long that AddNewPhoto attached.
	        	long lImageID = (Long)msg.obj; 
	        	DoAddNewPhoto(lImageID);
	        }
	        	break;
	        default:
	        	break;
	        }  
	        return true;  
	    }  
	 });
	
	private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener
		= new SGRelativeLayout.RelativeLayoutSizeChangeListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// An old height of 0 means the first layout pass, which is not a resize, so nothing is
			// posted.
			if(oldh!=0) {
				Message msg = new Message();
				msg.what = MSG_POSTNEWINFO_CHANGELAYOUT;
				// A grown view is treated as full height when the photo toggle is checked or it
				// reaches over 80 percent of the screen. On a 1280 screen, 1100 gives 0.86, so
				// 1280 is sent. A smaller growth or any shrink sends the real height.
				if(h>oldh) {
					float pro = (float) h / (int) SGContextFactory.getScreenHeight();
					if(m_imgSelectImg.isChecked()
							|| pro > 0.8f) {
						msg.arg1 = (int) SGContextFactory.getScreenHeight();
					} else {
						msg.arg1 = h;
					}
				} else {
					msg.arg1 = h;
				}
				
				mHandler.sendMessage(msg);
			}
		}
	};
	
	// 监听标题栏上的点击事件(目前只有左上角的取消)
	private SGBarView.OnBarItemListener	m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarTitleTouched() {
			// Do nothing
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			// Do nothing
		}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			// Do nothing
		}
		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// The back item is the only bar item this view adds. The keyboard is closed before the
			// screen switch.
			if(item==m_backItem) {
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
	};

	private UploadImgHandler.ImageUploadHandleListener m_uploadAttachListener
		= new UploadImgHandler.ImageUploadHandleListener() {
		@Override
		public void onFinished(UploadImgHandler.DYUploadImgMissionItem mission)
		{
			// The map size is read under the lock, so two uploads finishing at once each see a
			// consistent count. Only the call whose put completes the set goes on to send.
			m_lockFinishedMission.lock();
			m_mapFinishedUploadMission.put((Integer)mission.getUserData(), mission);
			int nFinishedCount = m_mapFinishedUploadMission.size();
			m_lockFinishedMission.unlock();
			
			int nAttaCount = DYImageSelectManager.get().getCurSeledImageCount();
			// All uploads are done when the count matches the number of selected images. Since
			// keys are the indices 0 to n-1 given in DoRealPost, each lookup in the loop below
			// finds its mission.
			if(nFinishedCount==nAttaCount) {
				String strNumber = m_phoneEditText.getText().toString();
				String strPrice = m_priceEditText.getText().toString();
				
				String strContent = m_contentEditText.getText().toString();
				// The text goes through the same display-to-storage conversion as on the
				// direct-send path.
				strContent = GeneralUtil.TransDisplayStringToDB(strContent);
				
				m_lockFinishedMission.lock();
				
				List<DYTmpAttaAbbrInfo> listAtta = new ArrayList<DYTmpAttaAbbrInfo>();
				// Attachments are listed in index order, so their 1-based parameter numbers follow
				// the order the photos were chosen, whatever order the uploads finished in.
				for(int nAttaIndex=0; nAttaIndex<nAttaCount; nAttaIndex++) {
					UploadImgHandler.DYUploadImgMissionItem tmpMission = m_mapFinishedUploadMission.get(nAttaIndex);
					DYTmpAttaAbbrInfo atta = new DYTmpAttaAbbrInfo();
					atta.setHttpFileName(tmpMission.getHttpFileName());
					atta.setImageWidth(tmpMission.getImageWidth());
					atta.setImageHeight(tmpMission.getImageHeight());
					listAtta.add(atta);
				}
				
				m_lockFinishedMission.unlock();
				
				// If the request cannot be queued, the sending state and dialog are cleared here,
				// because no HTTP callback will do it.
				if(!DoRequestPostNewInfo(strNumber, strContent, strPrice, listAtta)) {
					setSendState(false);
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
				}
			}
		}

		@Override
		public void onFailed(UploadImgHandler.DYUploadImgMissionItem mission) {
			// The user data is the 0-based attachment index, so adding 1 names the first photo as
			// 1. Clearing the sending state lets the user press send again.
			String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), ((Integer)mission.getUserData()) + 1);
			ToastUtil.shortShow(strError);
			setSendState(false);
			DoLoadLogoHide();
		}	
	};
	
	private void DoLoadLogoShow(int infoID) {
		// An ID of 0 selects the generic loading text; any other value is used as a string
		// resource ID.
		if (infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView(Context context) {
		// 先从配置文件中获取对应布局的资源
		
		LayoutInflater inflater = LayoutInflater.from(context);
		m_newInfoRoot = (SGRelativeLayout) inflater.inflate(R.layout.layout_moduleview_newusedmarketinfo, null);
		m_newInfoRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		// Each size is a screen fraction rounded to the nearest pixel by adding 0.5 before
		// truncating: 0.2222 * 720 = 159.98, plus 0.5, gives 160.
		m_nSelImageViewWidth = (int) (m_fSelImageViewWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageViewHeight = (int) (m_fSelImageViewHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_nSelImageViewHorDiff = (int) (m_fSelImageViewHorDiffScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageCloseSignWidth = (int) (m_fSelImageCloseSignWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		m_titleBar = (SGBarView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// 0.0833 of the screen height; the scroll view's top margin uses the same fraction so it
		// starts right under the title bar.
		layoutParams.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);	// 已经适配
		m_titleBar.setLayoutParams(layoutParams);

		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_new_usedmarket_info));
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_bottomBar = (LinearLayout) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_bottombar);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		// 0.932 + 0.068 = 1, so at first the bar's bottom edge meets the screen's bottom edge.
		layoutParams1.topMargin = (int) (0.932f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(layoutParams1);
		// Returning true consumes every touch on the bar, so taps between its buttons do not reach
		// the views behind it.
		m_bottomBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		m_layoutSelectImg = (RelativeLayout) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_bottom_imgselect_layout);	// 已适配
		// The photo toggle's container takes the natural pixel size of its icon bitmap instead of
		// a screen fraction.
		Point ptSelectImg = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_selimage);
		RelativeLayout.LayoutParams selImgParams = (RelativeLayout.LayoutParams) m_layoutSelectImg.getLayoutParams();
		selImgParams.width = ptSelectImg.x;
		selImgParams.height = ptSelectImg.y;
		m_layoutSelectImg.setLayoutParams(selImgParams);
		
		m_imgSelectImg = (SGCustomClickImageView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_bottom_imgselect_image);
		m_imgSelectImg.SetCustomImageID(R.drawable.sc_icon_selimage, 3);
		m_imgSelectImg.SetPressedImageID(R.drawable.sc_icon_selimage_pressed);
		// Makes the icon a two-state toggle; the click listener below reads the state that results
		// from the tap.
		m_imgSelectImg.setCheckView(true);
		m_imgSelectImg.setEventListener(new SGCustomClickImageView.CustomClickImageViewEventListener() {
			@Override
			public void onClicked(){
				// When checked with no photo chosen yet, the image picker opens. When checked with
				// photos, the keyboard is closed and the panel shown. Unchecking hides the panel.
				if(m_imgSelectImg.isChecked()) {
					if(DYImageSelectManager.get().getCurSeledImageCount()<=0) {
						DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
					} else {
						DYUtils.collapseSoftInputMethod(null);
						ShowSelectImageLayout();
					}
				} else
					HideSelectImageLayout();
			}
		});
		
		m_imgSelectTip = (SGNewTipsView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_bottom_imgselect_tipsview);
		RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams) m_imgSelectTip.getLayoutParams();
		tipsParam.width = (int) (m_fSelImageTipsWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		tipsParam.height = tipsParam.width;
		m_imgSelectTip.setLayoutParams(tipsParam);
		
		m_imgCamera = (SGCustomClickImageView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_bottom_camera_image);	// 已适配
		Point ptCamera = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_take_photo);
		RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) m_imgCamera.getLayoutParams();
		cameraParams.width = ptCamera.x;
		cameraParams.height = ptCamera.y;
		m_imgCamera.setLayoutParams(cameraParams);
		m_imgCamera.SetCustomImageID(R.drawable.sc_icon_take_photo, 3);
		m_imgCamera.SetPressedImageID(R.drawable.sc_icon_take_photo_pressed);
		m_imgCamera.setEventListener(new SGCustomClickImageView.CustomClickImageViewEventListener() {
			@Override
			public void onClicked(){
				DYUtils.collapseSoftInputMethod(null);
				// Five is the photo limit used throughout this view; a sixth photo is refused
				// before the camera opens.
				if(m_listSeledImageView.size()>=5) {
					ToastUtil.shortShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choose_max_count), 5));
				} else {
					String storageState = Environment.getExternalStorageState();
					if(storageState.equals(Environment.MEDIA_MOUNTED)){
					    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					    // The file name carries the current time in milliseconds, so successive
					    // shots do not overwrite each other. The path is also stored in the image
					    // selector so the result handling can find the file.
					    String strFileName = String.format("%s/dayuan%d.jpg", DYCacheFactory.get().getPhotoImageCacheRoot(), (new Date()).getTime());
					    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFileName)));
					    DYImageSelectManager.get().setCurTakePhotoImagePath(strFileName);
					    
					    // The camera's result returns to the main activity under request code
					    // 1001.
					    DYMainActivity.m_mainActivity.startActivityForResult(intent, 1001);
					}else{
					    ToastUtil.shortShow(R.string.str_sdcard_error_savephoto);
					}
				}
			}
		});
		
		m_btnSend = (Button) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_bottom_send_btn);
		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams) m_btnSend.getLayoutParams();
		// Both send-button sizes are fractions of the screen width: on a 720-wide screen the width
		// is 120 minus 2, that is 118, and the height is 64.
		btnParam.width = (int) (m_fSendBtnWidthScale * SGContextFactory.getScreenWidth() + 0.5f) - 2;
		btnParam.height = (int) (m_fSendBtnHeightScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_btnSend.setLayoutParams(btnParam);
		// Starts disabled; the two text watchers enable it only while both phone and text are
		// non-empty.
		m_btnSend.setEnabled(false);
		m_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoPost();
			}
		});
		
		ScrollView scroll = (ScrollView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_scroll);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// With the title bar at 0.0833 and the bottom bar at 0.068, this 0.8487 fills the
		// remaining height to within a rounding pixel.
		layoutParam.height = (int) (0.8487f * SGContextFactory.getScreenHeight() + 0.5f);
		scroll.setLayoutParams(layoutParam);
		
		
		LinearLayout typeLayout = (LinearLayout) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_goodstype_layout);
		LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams) typeLayout.getLayoutParams();
		layoutParam1.height = (int) (m_fInfoTypeHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		typeLayout.setLayoutParams(layoutParam1);
		
		m_txtGoodsType = (TextView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_goodstype_text);	// 已适配
		ImageView imgType = (ImageView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_goodstype_img);	// 已适配
		RelativeLayout.LayoutParams imgLayoutParam = (RelativeLayout.LayoutParams) imgType.getLayoutParams();
		imgLayoutParam.width = (int) (m_fRightArrowImageWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		imgLayoutParam.height = layoutParam1.width;
		imgType.setLayoutParams(imgLayoutParam);
		imgType.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		
		// Tapping the type row opens the single-choice dialog.
		typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doChangeType();
			}
		});
		

		m_priceEditText = (SGBackgroundEditText) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_price_edit);	// 已适配

		m_priceEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_price_bk_text));
		m_phoneEditText = (SGBackgroundEditText) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_phone_edit);	// 已适配
		m_phoneEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_number_bk_text));
		
		m_phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
            		int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Same rule as the text field's watcher; both are needed because either field can
            	// change last.
            	String strNumber = m_phoneEditText.getText().toString();
            	String strContent = m_contentEditText.getText().toString();
            	if(GeneralUtil.IsEmptyString(strNumber) || GeneralUtil.IsEmptyString(strContent)) {
            		m_btnSend.setEnabled(false);
            	} else {
            		m_btnSend.setEnabled(true);
            	}
            }
		});
		
		m_contentEditText = (SGBackgroundEditText) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_content_edit);	// 已适配
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) m_contentEditText.getLayoutParams();
		contentParams.height = (int) (m_fContentHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		// A text input class with the multi-line flag lets the description span several lines.
		m_contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_content_bk_text));
		
		m_contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The photo and camera buttons are usable only while the text field has focus.
				m_imgSelectImg.setEnabled(hasFocus);
				m_imgCamera.setEnabled(hasFocus);
			}
		});
		
		m_contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
            		int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	String strNumber = m_phoneEditText.getText().toString();
            	String strContent = m_contentEditText.getText().toString();
            	if(GeneralUtil.IsEmptyString(strNumber) || GeneralUtil.IsEmptyString(strContent)) {
            		m_btnSend.setEnabled(false);
            	} else {
            		m_btnSend.setEnabled(true);
            	}
            }
		});
		
		
		m_selectLayout = (RelativeLayout) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_select_layout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) m_selectLayout.getLayoutParams();
		layoutParams2.height = (int) (m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);	// 已适配
		m_selectLayout.setLayoutParams(layoutParams2);
		
		// Consumes touches so taps on empty parts of the panel do not pass to the form behind it.
		m_selectLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		m_selPhotoLayout = (LinearLayout) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_photo_select_layout);
		// The photo strip stays hidden until ShowSelectImageLayout shows it.
		m_selPhotoLayout.setVisibility(View.GONE);
		
		m_selPhotoScrollView = (HorizontalScrollView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_photo_select_scroll);	// 已适配
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) m_selPhotoScrollView.getLayoutParams();
		layoutParams3.height = (int) (m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams3.topMargin = 0;
		m_selPhotoScrollView.setLayoutParams(layoutParams3);
		
		m_selPhotoScrollView.setVerticalScrollBarEnabled(false);
		m_selPhotoScrollView.setHorizontalScrollBarEnabled(false);
		
		
		m_selPhotoImageViewLayout = (RelativeLayout) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_photo_select_image_layout);
		m_selPhotoNewImageView = (SGCustomLoadImageView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_photo_select_imageview_new);
		m_selPhotoDescText = (TextView) m_newInfoRoot.findViewById(R.id.new_usedmarketinfo_view_photo_select_text);
		m_selPhotoNewImageView.SetCustomImage(R.drawable.sc_icon_add_atta, null, 3);
		m_selPhotoNewImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add tile opens the same image picker as the toggle does with no photos
				// chosen.
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
			}
		});
		
		
		m_selectLayout.setVisibility(View.GONE);
	}

	// 弹出对话框选择分类
	private void doChangeType(){
		// No types loaded means no dialog.
		if(m_listGoodsType==null || m_listGoodsType.size()<=0)
			return;

		DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
		dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
		
		// Stays -1 when no loaded type matches the current one, so the dialog opens with nothing
		// preselected.
		int nCurSel=-1;
		List<String> listItems = new ArrayList<String>();
		for(int nIndex=0; nIndex<m_listGoodsType.size(); nIndex++) {
			SCGeneralTypeInfo typeInfo = m_listGoodsType.get(nIndex);
			if(typeInfo.getTypeID()==m_nCurGoodsType) nCurSel = nIndex;
			listItems.add(typeInfo.getTypeName());
		}
		dialog.setSingleChoiceItems(listItems, nCurSel, new DialogInterface.OnClickListener() {  
	           @Override  
	           public void onClick(DialogInterface dialog, int which) {
					// Guards the tapped row against a list that changed or shrank after the dialog
					// was built.
					if(m_listGoodsType==null || m_listGoodsType.size()<=0
							|| which>=m_listGoodsType.size())
						return;
	        	   m_nCurGoodsType = m_listGoodsType.get(which).getTypeID();
	        	   updateGoodTypeDesc();
	           }  
	    });
		dialog.show();

	}
	

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_newInfoRoot;
	}

	// 调用这个函数代表界面已经显示出来
	@Override
	public void afterShowModuleView() {
		// Tells the shared image selector which view it is choosing for, before any picker opens
		// from here.
		DYImageSelectManager.get().setMinImageWidthHeight(0, 0);
		DYImageSelectManager.get().setCurSelectImgType(ID_MODULE_VIEW);
		DYSwitchViewManager.get().setBottomValid(false);
		m_newInfoRoot.setShowing(true);
		m_titleBar.AfterShow();
		m_imgSelectImg.AfterShow();
		m_imgCamera.AfterShow();
		m_selPhotoNewImageView.AfterShow();
	}
	
	@Override
	public void afterHideModuleView() {
		m_newInfoRoot.setShowing(false);
		m_titleBar.AfterHide();
		m_imgSelectImg.AfterHide();
		m_imgCamera.AfterHide();
		m_selPhotoNewImageView.AfterHide();
		
		DYUtils.collapseSoftInputMethod(null);
		
		// The focus is recorded after the keyboard is closed. If it was the text field, focus is
		// requested again, so it is still there when the view comes back.
		m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus();
		if(m_lastviewFocus!=null
				&& m_lastviewFocus==m_contentEditText) {
			m_contentEditText.requestFocus();
		}
	}

	@Override
	public void afterShowAnimation() {
		// Focus returns to the text field when nothing else held it. Its text is selected and the
		// caret moved to the end only when no photo is chosen.
		if(m_lastviewFocus==null
				|| m_lastviewFocus==m_contentEditText) {
			if(DYImageSelectManager.get().getCurSeledImageCount()<=0) {
				DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			}
			m_contentEditText.requestFocus();
			m_imgSelectImg.setEnabled(true);
			m_imgCamera.setEnabled(true);
		}
	}
	
	@Override
	public boolean backBtnPressed() {
		// Leaving the screen stops the thumbnail thread and drops its pending requests; the
		// selected photos themselves are kept.
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		return false;
	}
	
	private void ClearNeedGetThumbImage() {
		m_lockGetThumbImage.lock();
		m_mapNeedGetThumbImage.clear();
		m_lockGetThumbImage.unlock();
	}

	
	/**
	 * The flag is read and written under a lock because upload callbacks reset it as well as the
	 * UI thread.
	 */
	private void setSendState(boolean bIsSending) {
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	
	private boolean IsSending() {
		boolean bIsRefreshing;
		m_lockSendState.lock();
		bIsRefreshing = m_bIsSending;
		m_lockSendState.unlock();
		return bIsRefreshing;
	}
	
	private void DoPost() {
		DoRealPost();
	}

	private void ClearUploadMissionItem() {
		// Run before new uploads are queued, so results from an earlier attempt cannot be counted
		// toward this one.
		m_lockFinishedMission.lock();
		m_mapFinishedUploadMission.clear();
		m_lockFinishedMission.unlock();
	}

	private void DoRealPost() {
		// 1. 验证电话号码是否已填写
		String strNumber = m_phoneEditText.getText().toString().trim();
		if(GeneralUtil.IsEmptyString(strNumber)) {
			ToastUtil.shortShow(R.string.str_usedmarket_number_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_phoneEditText);
			return;
		} else if(!GeneralUtil.isPhoneNumberValid(strNumber)) {
			ToastUtil.shortShow(R.string.str_phonenumber_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_phoneEditText);
			return;
		}
		
		
		// 2. 电话号码之后必须填写内容
		String strContent = m_contentEditText.getText().toString();
		if(GeneralUtil.IsEmptyString(strContent)) {
			ToastUtil.shortShow(R.string.str_usedmarket_content_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			return;
		}
		
		// 3. 发贴
		String strPrice = m_priceEditText.getText().toString();
		// A post already in flight only gets its waiting dialog shown again, so a second tap
		// cannot send twice.
		if(IsSending()) {
			DoLoadLogoShow(R.string.str_sending_data);
		} else {
			// Without photos the request is sent at once with no attachment list.
			if(DYImageSelectManager.get().getCurSeledImageCount()<=0) {
				// 直接发
				if(!strContent.isEmpty())	// 有内容，才需要转换一次
					strContent = GeneralUtil.TransDisplayStringToDB(strContent);
				
				DoLoadLogoShow(R.string.str_sending_data);
				setSendState(true);
				// A false return means nothing was queued, including the case of no valid goods
				// type, so the sending state is undone here.
				if(!DoRequestPostNewInfo(strNumber, strContent, strPrice, null)) {
					setSendState(false);
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
				}
			} else {
				// 先向服务器上传图片
				List<String> listAttach = DYImageSelectManager.get().getCurSeledImagePath();
				// Photos are counted as selected but no paths came back, so the post goes out
				// without attachments.
				if(listAttach.size()<=0) {
					// 直接发送
					if(!strContent.isEmpty())	// 有内容，才需要转换一次
						strContent = GeneralUtil.TransDisplayStringToDB(strContent);
					
					DoLoadLogoShow(R.string.str_sending_data);
					setSendState(true);
					if(!DoRequestPostNewInfo(strNumber, strContent, strPrice, null)) {
						setSendState(false);
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_failed_post_newusedmarket);
					}
				} else {
					// 确认附件文件都存在
					for(int nAttaIndex=0; nAttaIndex<listAttach.size(); nAttaIndex++) {
						if(!DYStorageFactory.isFileExisted(listAttach.get(nAttaIndex))) {
							String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_atta_not_exist), nAttaIndex+1);
							ToastUtil.shortShow(strError);
							return;
						}
					}
					
					
					// 逐个添加图片上传任务
					ClearUploadMissionItem();
					for(int nAttaIndex=0; nAttaIndex<listAttach.size(); nAttaIndex++) {
						String strImagePath = listAttach.get(nAttaIndex);
						UploadImgHandler.DYUploadImgMissionItem mission = new UploadImgHandler.DYUploadImgMissionItem();

						// The mission ID is the hash code of the local path.
						mission.setMissionID(strImagePath.hashCode());
						mission.setLocalFile(strImagePath);
						String strExt = "";
						// The extension is taken from the last dot, dot included: /x/a.jpg gives
						// .jpg and the upload name atta.jpg. A path with no dot gives plain atta.
						int nPos = strImagePath.lastIndexOf(".");
						if(nPos>=0) {
							strExt = strImagePath.substring(nPos);
						}
						mission.setHttpFileName(String.format("atta%s", strExt));
						
						// The index stored here becomes the key in the finished-upload map and,
						// plus one, the number in failure messages.
						mission.setUserData(nAttaIndex);
						mission.setListener(m_uploadAttachListener);
						
						UploadImgHandler.get().AddMissionToList(mission);
					}
					
					// The dialog and sending flag are set only after every upload is queued; from
					// here the upload listener finishes the post.
					DoLoadLogoShow(R.string.str_sending_data);
					setSendState(true);
				}
			}
		}
	}
	
	// 请求后台发布新的二手信息
	private boolean DoRequestPostNewInfo(String strNumber, String strContent, String strPrice, List<DYTmpAttaAbbrInfo> listAtta) {
		// A goods type of 0 or less means none was loaded; returning false makes the caller show
		// the failure toast.
		if(m_nCurGoodsType<=0) {	// 类别无效
			return false;
		}
		String strHttpAddr = SysConfigInfo.GetURLOfNewUsedMarketInfo();
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetCommuIDParamName(), String.valueOf(SysConfigInfo.get().getCurCommuID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		
		params.add(new BasicNameValuePair(SysConfigInfo.GetGoodsTypeParamName(), String.valueOf(m_nCurGoodsType)));
		params.add(new BasicNameValuePair(SysConfigInfo.GetGoodsPriceParamName(), strPrice));
		params.add(new BasicNameValuePair(SysConfigInfo.GetContactPhoneParamName(), strNumber));
		params.add(new BasicNameValuePair(SysConfigInfo.GetGoodsDescParamName(), strContent));
		if(listAtta!=null) {
			for(int nAttaIndex=0; nAttaIndex<listAtta.size(); nAttaIndex++) {
				DYTmpAttaAbbrInfo atta = listAtta.get(nAttaIndex);
				// The attachment parameter names are format patterns that take the 1-based
				// attachment number, so the first photo's file name, width and height go under
				// number 1.
				String strParam = String.format(SysConfigInfo.getAttaAddrParamName(), nAttaIndex+1);
				params.add(new BasicNameValuePair(strParam, atta.getHttpFileName()));
				strParam = String.format(SysConfigInfo.getAttaWidthParamName(), nAttaIndex+1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageWidth())));
				strParam = String.format(SysConfigInfo.getAttaHeightParamName(), nAttaIndex+1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageHeight())));
			}
		}

		SCHttpMission mission = new SCHttpMission();
		// The parameters are URL-encoded as UTF-8 into one string, which is handed to the mission
		// as its parameters.
		String urlparam = URLEncodedUtils.format(params, "UTF-8");
		try {
			mission.setRequestType(3);
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// The response bytes become a String with the platform's default charset. Both
					// outcomes are passed to mHandler, so the UI work runs on its thread.
					if(succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_POSTNEWINFO_FINISHED, strInfo)
							.sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_POSTNEWINFO_FAILED, null)
							.sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled request is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_POSTNEWINFO_FAILED, null)
						.sendToTarget();
				}
			});
			// The result tells whether the worker accepted the mission. On false, no callback is
			// expected and the caller clears the sending state.
			if(SCHttpWorker.get().addMission(mission, 0)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	/**
	 * Unlike HideSelectImageLayout, this leaves the photo strip's own visibility unchanged.
	 */
	private void HideSelectLayout() {
		m_selectLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}

	private void ShowSelectImageLayout() {
		// The panel and bar are positioned only when the panel is not already visible. The panel
		// goes at the screen bottom and the bar right above it: on a 1280 screen the panel top is
		// 809 and the 87-pixel bar top is 722.
		if(m_selectLayout.getVisibility()!=View.VISIBLE) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_selectLayout.getLayoutParams();
			layoutParams.height = (int) (m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			layoutParams.topMargin = (int) ((1f - m_fSelectLayoutHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
			m_selectLayout.setLayoutParams(layoutParams);
			m_selectLayout.setVisibility(View.VISIBLE);
		
			RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
			bottomBarLayoutParams.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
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
	
	private void updateGoodTypeDesc() {
		// Shows the name of the first loaded type whose ID matches; with no match the label keeps
		// its old text.
		if(m_listGoodsType==null) return;
		for(SCGeneralTypeInfo typeInfo : m_listGoodsType) {
			if(typeInfo.getTypeID()==m_nCurGoodsType) {
				m_txtGoodsType.setText(typeInfo.getTypeName());
				break;
			}
		}
	}
	
	@Override
	public void forceRefresh() {
		// Goods types are read from the local database once, and the first becomes the default
		// choice.
		if(m_listGoodsType==null) {
			m_listGoodsType = DYLocalDBHandler.get().getUsedMarketGoodsTypes();
			if(m_listGoodsType!=null && m_listGoodsType.size()>0) {
				m_nCurGoodsType = m_listGoodsType.get(0).getTypeID();
				updateGoodTypeDesc();
			}
		}
		// The worker is stopped before the map is cleared and refilled. Because no other thread
		// touches the map until the new worker starts, the map puts below need no lock.
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		m_titleBar.invalidate();
		DYUtils.collapseSoftInputMethod(null);
		

		m_imgSelectImg.setChecked(true);
		Bitmap bitmap;
		// The old strip's bitmaps are recycled before its views are thrown away and rebuilt from
		// the image selector's list.
		for(ImageView imageView : m_mapSeledImageBitmap.keySet()) {
			bitmap = m_mapSeledImageBitmap.get(imageView);
			imageView.setImageBitmap(null);
			bitmap.recycle();
		}
		m_mapSeledImageBitmap.clear();
		m_listSeledImageView.clear();
		m_listSeledImgMarkView.clear();
		LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams) m_selPhotoScrollView.getLayoutParams();
		scrollLayoutParams.height = (int) (m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_selPhotoScrollView.setLayoutParams(scrollLayoutParams);
		
		m_selPhotoImageViewLayout.removeAllViews();
		
		List<Long> listSeledImage = DYImageSelectManager.get().getCurSeledImageList();
		int nIndex=0;
		for(nIndex=0; nIndex<listSeledImage.size(); nIndex++) {
			ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			// Slot i starts at i times (gap + width): with a 160 width and 40 gap, slot 2 starts
			// at 400. The top margin equals the mark size, leaving room for the mark to overhang
			// above the photo.
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			m_mapNeedGetThumbImage.put(listSeledImage.get(nIndex), imageView);
			// Each slot shows the logo until the worker delivers its thumbnail through a SHOWIMAGE
			// message.
			imageView.setImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
			m_selPhotoImageViewLayout.addView(imageView);
			
			m_listSeledImageView.add(imageView);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The slot's index is found by identity in the list at click time, so it stays
					// correct after earlier slots are deleted and the rest shift.
					for(int ndex=0; ndex<m_listSeledImageView.size(); ndex++) {
						if(v==m_listSeledImageView.get(ndex)) {	// 找到了那个图片
							DoShowSeledImageByIndex(ndex);
						}
					}
				}
			});
			
			ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
			// The mark is centred on the photo's top-right corner: with a 55-pixel mark and slot
			// 2, its top is 55 - 27 = 28 and its left is 400 + 160 - 27 = 533.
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

		// The worker is started only after the map is complete, because it copies the map's keys
		// once, when it starts.
		if(m_mapNeedGetThumbImage.size()>0)	StartGetThumbImageThread();
		
		// After the loop nIndex equals the photo count, so the add tile takes the next free slot;
		// with five photos it is hidden instead.
		if(nIndex<5) {
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
		} else {
			m_selPhotoNewImageView.AfterHide();
		}
		
		
		String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());

		// The second count is what is left of the five allowed: three photos give 2.
		String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
		
		m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));		
		m_imgSelectTip.setTipCount(m_listSeledImageView.size());
		m_bottomBar.invalidate();
		
		ShowSelectImageLayout();
		
		// Queued after the rebuild so the strip scrolls to its right end.
		mHandler.sendEmptyMessage(MSG_POSTNEWINFO_MOVETOEND);
	}

	private void DoShowSeledImageByIndex(final int nIndex) {
	}
	
	private void DoDelSeledImageByIndex(ImageView markView) {
		// The slot's index is found from its delete mark, which is the view passed to the click
		// handler.
		int nCurIndex = m_listSeledImgMarkView.indexOf(markView);
		if(nCurIndex>=0) {
			ImageView selImageView = m_listSeledImageView.get(nCurIndex);
			
			m_lockGetThumbImage.lock();
			// The pending thumbnail for this slot is dropped under the lock so the worker's
			// snapshot and SHOWIMAGE both skip it. The break right after the removal keeps the key
			// iterator from being used once the map has changed.
			for(Long lTmpImageID : m_mapNeedGetThumbImage.keySet()) {
				ImageView tmpImageView = m_mapNeedGetThumbImage.get(lTmpImageID);
				if(tmpImageView == selImageView) {
					m_mapNeedGetThumbImage.remove(lTmpImageID);
					break;
				}
			}
			m_lockGetThumbImage.unlock();
			
			
			Bitmap bitmap = m_mapSeledImageBitmap.get(selImageView);
			selImageView.setImageBitmap(null);
			if(bitmap!=null) {
				bitmap.recycle();
			}
			m_mapSeledImageBitmap.remove(selImageView);
			// Both lists lose the same index, keeping photo and mark entries paired.
			m_listSeledImageView.remove(nCurIndex);
			m_listSeledImgMarkView.remove(nCurIndex);
			
			m_selPhotoImageViewLayout.removeView(selImageView);
			m_selPhotoImageViewLayout.removeView(markView);
			
			int nIndex=0;
			// Every slot after the removed one moves one place left: deleting slot 1 of four moves
			// slots 2 and 3 to positions 1 and 2.
			for(nIndex=nCurIndex; nIndex<m_listSeledImageView.size(); nIndex++) {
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
			
			
			// 把新增照片的图标重新放队尾
			m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
			// Reverses the AfterHide done when the strip held five photos.
			m_selPhotoNewImageView.AfterShow();
			
			String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());

			String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
			m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
			m_imgSelectTip.setTipCount(m_listSeledImageView.size());
			m_bottomBar.invalidate();
			
			// The image selector loses the same index, so its list stays aligned with the views.
			DYImageSelectManager.get().removeSeledImageByIndex(nCurIndex);
		}
	}

	/**
	 * Can be called from any thread; the work is moved to mHandler's thread. IDs of 0 or less are
	 * ignored.
	 */
	public void AddNewPhoto(long lImageID) {
		if(lImageID > 0) {
			mHandler.obtainMessage(MSG_POSTNEWINFO_NEWPHOTO, (Long)lImageID).sendToTarget();
		}
	}
	
	private void DoAddNewPhoto(long lImageID) {
		if(lImageID > 0) {
			// Silently ignored once five photos are shown.
			int nIndex=m_listSeledImageView.size();
			if(nIndex<5) {
				// 不等于最大限制的时候，才能增加图片
				ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				imageView.setLayoutParams(imageLayoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// Unlike forceRefresh, the thumbnail is loaded right here on the handler's thread,
				// and its bitmap is not entered in m_mapSeledImageBitmap.
				imageView.setImageBitmap(DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID));
				m_selPhotoImageViewLayout.addView(imageView);
				
				m_listSeledImageView.add(imageView);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for(int ndex=0; ndex<m_listSeledImageView.size(); ndex++) {
							if(v==m_listSeledImageView.get(ndex)) {	// 找到了那个图片
								DoShowSeledImageByIndex(ndex);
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
				
				// After the add, fewer than five photos moves the add tile one slot right, while
				// reaching five takes it out of the layout.
				nIndex = m_listSeledImageView.size();
				if(nIndex<5) {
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
				
				// A photo arriving while the panel is closed checks the toggle and opens the panel
				// so the new photo can be seen.
				if(!m_imgSelectImg.isChecked()) {
					m_imgSelectImg.setChecked(true);
					ShowSelectImageLayout();
				}
				
				mHandler.sendEmptyMessage(MSG_POSTNEWINFO_MOVETOEND);
			}
		}
	}
	
	public void StartGetThumbImageThread() {
		// At most one worker runs; a call while one exists does nothing.
		if(m_hGetThumbImageThread==null) {
			m_hGetThumbImageThread = new GetThumbImageThread();
			m_hGetThumbImageThread.start();
		}
	}
	
	public void StopGetThumbImageThread() {
		// Interrupts the worker, then blocks the caller, polling every 10 ms until the worker has
		// terminated. The worker only notices the interrupt in its sleep after a delivered
		// thumbnail or by running out of IDs, so the wait can last through one thumbnail decode.
		if(m_hGetThumbImageThread!=null) {
			m_hGetThumbImageThread.interrupt();
			while(Thread.State.TERMINATED != m_hGetThumbImageThread.getState()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			m_hGetThumbImageThread = null;
		}
	}
	
	/**
	 * Loads gallery thumbnails for the IDs pending when it starts. Loading happens with the lock
	 * released, so the UI thread is not held up by slow decoding.
	 */
	public class GetThumbImageThread extends Thread {
		@Override
		public void run() {
			Bitmap bitmap = null;
			Long lImageID;
			
			try {
				List<Long> listIDs = new ArrayList<Long>();
				// Only positive IDs are copied, under the lock; later changes to the map do not
				// change this worker's list.
				m_lockGetThumbImage.lock();
				for(Long lImageID1 : m_mapNeedGetThumbImage.keySet()) {
					if(lImageID1<=0) continue;
					listIDs.add(lImageID1);
				}
				m_lockGetThumbImage.unlock();
				
				for(Long lImageID1 : listIDs) {
					lImageID = lImageID1;
					
					bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID1);
					
					if(bitmap!=null) {
						// 图片ID拆成高32位和低32位传给界面线程
						mHandler.obtainMessage(MSG_POSTNEWINFO_SHOWIMAGE, (int)((lImageID & 0xffffffff00000000L) >> 32), (int)(lImageID & 0xffffffffL), bitmap)
							.sendToTarget();
						
						// The sleep spaces out the posted bitmaps and is where an interrupt from
						// StopGetThumbImageThread takes effect, ending the run through the catch
						// below.
						Thread.sleep(10);
						if(Thread.State.TERMINATED == m_hGetThumbImageThread.getState())
							return;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
