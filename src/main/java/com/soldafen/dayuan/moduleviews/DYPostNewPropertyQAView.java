/*
 * Builds and drives a compose screen where the user types a subject and content, attaches up to
 * five gallery or camera photos, and sends them as a new property question. createModuleView
 * inflates the layout and sizes each widget from fractions of the screen size. forceRefresh and
 * DoAddNewPhoto fill a horizontal thumbnail strip whose image views and delete-mark views sit in
 * two index-aligned lists that follow DYImageSelectManager's selection order. A
 * GetThumbImageThread loads thumbnails in the background and hands them to mHandler, which also
 * receives keyboard-driven layout changes and HTTP results. Sending uploads every attachment
 * through UploadImgHandler first, collects the finished missions by index, and only then issues
 * the form post; the pending-thumbnail map, the finished-mission map and the sending flag each
 * have their own ReentrantLock.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.soldafen.dayuan.handler.UploadImgHandler.ImageUploadHandleListener;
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
import java.lang.Thread.State;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * <h1>DYPostNewPropertyQAView</h1>
 * <p>
 * the view for posting a new property question.
 * </p>
 *
 */
public class DYPostNewPropertyQAView extends DYBaseModuleView {
	/**
	 * Does nothing; every widget and size is set up in createModuleView, which must run before any
	 * other method touches the fields.
	 */
	public DYPostNewPropertyQAView()
	{
		
	}
	/**
	 * The class's hash code serves as the identifier returned by getModuleViewID and is also
	 * passed to DYImageSelectManager as the current selection type.
	 */
	public static final int	ID_MODULE_VIEW = DYPostNewPropertyQAView.class.hashCode();
	
	/**
	 * Inflated root; its size-change callback drives the keyboard-related layout handling through
	 * mHandler.
	 */
	private SGRelativeLayout	m_newQARoot = null;
	
	/**
	 * Fractions of the screen size, turned into pixels with a +0.5 round; e.g. on a 1920 px tall
	 * screen the bottom bar is (int)(0.068*1920+0.5) = 131 px.
	 */
	private final float	m_fBottomBarHeightScale = 0.068F;
	private final float m_fSelImageTipsWidthScale = 0.04F;
	private final float	m_fSendBtnWidthScale = 0.1667F;
	private final float	m_fSendBtnHeightScale = 0.0889F;
	/**
	 * ShowSelectImageLayout puts the panel's top at 0.932 - 0.368 = 0.564 of the screen height, so
	 * its bottom lines up with where the bottom bar sits when the panel is closed.
	 */
	private final float	m_fSelectLayoutHeightScale = 0.368F;
	
	private final float	m_fSelImageScrollHieghtScale = 0.256F;
	private final float m_fSelImageViewWidthScale = 0.2222F;
	private final float m_fSelImageViewHeightScale = 0.196F;
	private final float m_fSelImageViewHorDiffScale = 0.0556F;
	private final float m_fSelImageCloseSignWidthScale = 0.0763F;
	
	/**
	 * Pixel sizes derived once in createModuleView; every thumbnail, delete mark and "+" tile
	 * position in the strip is computed from these four values.
	 */
	private int			m_nSelImageViewWidth = 0;
	private int			m_nSelImageViewHeight = 0;
	private int			m_nSelImageViewHorDiff = 0;
	private int			m_nSelImageCloseSignWidth = 0;
	
	/**
	 * Thumbnail views in display order; index i here matches index i in m_listSeledImgMarkView and
	 * the i-th selected image in DYImageSelectManager, which deletion relies on.
	 */
	private List<ImageView>				m_listSeledImageView = new LinkedList<ImageView>();
	private List<ImageView>				m_listSeledImgMarkView = new LinkedList<ImageView>();
	/**
	 * Bitmaps delivered by the loader thread, kept so they can be detached and recycled when the
	 * strip is cleared or an image is deleted.
	 */
	private Map<ImageView, Bitmap>		m_mapSeledImageBitmap = new HashMap<ImageView, Bitmap>();
	/**
	 * Handle of the thumbnail loader, or null; set by StartGetThumbImageThread and cleared only by
	 * StopGetThumbImageThread.
	 */
	private GetThumbImageThread			m_hGetThumbImageThread = null;
	/**
	 * Image IDs still waiting for a thumbnail, mapped to the view that should show it; the loader
	 * snapshots its keys and the SHOWIMAGE and delete paths read or change it under
	 * m_lockGetThumbImage.
	 */
	private Map<Long, ImageView>		m_mapNeedGetThumbImage = new HashMap<Long, ImageView>();
	private ReentrantLock				m_lockGetThumbImage = new ReentrantLock();
	
	/**
	 * Completed upload missions keyed by the attachment index stored as each mission's user data,
	 * so the post lists attachments in selection order whatever order the uploads finish in.
	 */
	private SparseArray<UploadImgHandler.DYUploadImgMissionItem> m_mapFinishedUploadMission = new SparseArray<UploadImgHandler.DYUploadImgMissionItem>();
	private ReentrantLock						 		m_lockFinishedMission = new ReentrantLock();
	
	//the widgets of the bar.
	private SGBarView		m_titleBar = null;
	private SGBarItem				m_backItem = null;
	
	//the widgtes of the bottom.
	private LinearLayout			m_bottomBar = null;
	private RelativeLayout			m_layoutSelectImg = null;
	private SGCustomClickImageView	m_imgSelectImg = null;
	private SGNewTipsView	m_imgSelectTip = null;
	private SGCustomClickImageView	m_imgCamera = null;
	private Button					m_btnSend = null;
	
	//the widgets of the select photo layout.
	private RelativeLayout					m_selectLayout = null;
	private LinearLayout					m_selPhotoLayout = null;
	private HorizontalScrollView		    m_selPhotoScrollView = null;
	private RelativeLayout			        m_selPhotoImageViewLayout = null;
	private SGCustomLoadImageView			m_selPhotoNewImageView = null;
	private TextView				        m_selPhotoDescText = null;
	
	//the widgets of the edit
	private LinearLayout                   	m_editLayout = null;
	private SGBackgroundEditText            m_subjectEditText = null;
	private SGBackgroundEditText		 	m_contentEditText = null;
	
	//the data needed to recode the state.
	private boolean		m_bIsSending = false;
	private ReentrantLock  		m_lockSendState = new ReentrantLock();
	//the dialog for waiting.
	private DYWaitingDialog			m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Widget that had focus when this view was hidden; afterShowAnimation uses it to decide where
	 * the cursor goes.
	 */
	private View	m_lastviewFocus = null;
	
	/**
	 * Message codes for mHandler: results from the HTTP callback, heights from the size listener,
	 * scroll requests, loaded thumbnails from the loader thread and new photo IDs from
	 * AddNewPhoto.
	 */
	private final int	MSG_POSTNEWQA_FINISHED = 1;
	private final int	MSG_POSTNEWQA_FAILED = 2;
	private final int   MSG_POSTNEWQA_CHANGELAYOUT = 3;
	private final int   MSG_POSTNEWQA_MOVETOEND = 4;
	private final int	MSG_POSTNEWQA_SHOWIMAGE = 5;
	private final int	MSG_POSTNEWQA_NEWPHOTO = 6;
	
	/**
	 * Pixel padding kept above and below the content text; the bottom padding grows by the bar
	 * height while the keyboard is up.
	 */
	private final int  POSTNEWTHREAD_PADDING_GAP = 10;
	
	//the handler which handle the edit layout change.
	private Handler mHandler = new Handler(new Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the thread whose looper the handler took when this view was constructed, so
			// widget changes triggered by the upload, HTTP and loader callbacks all happen there.
			switch(msg.what){
			case MSG_POSTNEWQA_FINISHED:
			{
				//hide the wait dialog.
				DoLoadLogoHide();
				
				//set not is sending.
				setSendState(false);
				
				// The response body is parsed as the common server envelope; an unparseable body
				// gives null and only the failure toast is shown.
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)msg.obj);
				if(null == retData){
					ToastUtil.shortShow(R.string.str_failed_post_newqa);
					return false;
				}
					
				// On success everything tied to the draft is torn down: the selection, both texts,
				// the loader and its pending map, the strip views and the recycled bitmaps, then
				// the panel is hidden and the screen navigates back.
				if(retData.isSuccessfulReturn()){
					//clear all the information about the new post forum thread and quit to list.
					DYImageSelectManager.get().clearSeledImageList();
					m_subjectEditText.setText("");
					m_contentEditText.setText("");
					// Stopping the loader and clearing its pending map before recycling means any
					// SHOWIMAGE message still queued finds no target view and attaches nothing.
					StopGetThumbImageThread();
					ClearNeedGetThumbImage();
					m_selPhotoImageViewLayout.removeAllViews();
					m_imgSelectImg.setChecked(true);
					Iterator<ImageView> iterSeledImgView = m_mapSeledImageBitmap.keySet().iterator();
					while(iterSeledImgView.hasNext()){
						ImageView imageView = iterSeledImgView.next();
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
					
					ToastUtil.longShow(R.string.str_finished_post_newqa);
					DYUtils.collapseSoftInputMethod(null);
					DYSwitchViewManager.get().DoBackBtnPressed(true);
				}
				else{
					// Only the low 24 bits of the return code choose the error; the top byte
					// carries an attachment number. Example: 0x02FFFFE7 OR 0xFF000000 gives
					// 0xFFFFFFE7 = -25, and the shift below yields attachment 2; a top byte of 0
					// falls back to the generic failure toast.
					int nErrorCode = 0xFF000000 | retData.getRetCode(); 
					switch(nErrorCode){
						case -26:
						case -25:{
							int nAttaIndex = (retData.getRetCode() & 0xFF000000) >> 24;
							if(nAttaIndex == 0)
								ToastUtil.shortShow(R.string.str_failed_post_newqa);
							else{
								// The attachment number is formatted into the localized
								// upload-failed message.
								String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), nAttaIndex);
								ToastUtil.longShow(strError);
							}
							break;
						}
						default:{
							ToastUtil.shortShow(R.string.str_failed_post_newqa);
						}
					}
				}
				
				break;
			}
			// The request failed or was cancelled: the dialog closes and the sending flag is
			// cleared so the user can press send again.
			case MSG_POSTNEWQA_FAILED:{
				//hide the wait dialog.
				DoLoadLogoHide();
				
				//set not is sending.
				setSendState(false);
				ToastUtil.shortShow(R.string.str_failed_post_newqa);
				break;
			}
			case MSG_POSTNEWQA_CHANGELAYOUT:{
				//adjust the bottom bar and the padding of the content edit to the new view height.
				int nViewHeight = msg.arg1;
				final int nBarHeight = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
				
				// With the photo panel checked and the keyboard gone, ShowSelectImageLayout has
				// already placed the bar above the panel, so the bar is left where it is.
				if(m_imgSelectImg.isChecked() && (nViewHeight == (int)(SGContextFactory.getScreenHeight()))){
					
				}
				else if(null != m_bottomBar){
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
					// Keeps the bar right above the keyboard; e.g. a 1920 px screen shrunk to 1100
					// px gives a 131 px bar with topMargin 969.
					layoutParams.topMargin = nViewHeight - nBarHeight;
					layoutParams.height = nBarHeight;
					m_bottomBar.setLayoutParams(layoutParams);
				}
				
				// At full height the text gets equal padding; otherwise the bottom padding adds
				// the bar height so the last lines are not under the bar, and the panel is closed
				// because the keyboard now fills that space.
				if(nViewHeight == (int)(SGContextFactory.getScreenHeight()))
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, 
							m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
				else{
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, 
							m_contentEditText.getPaddingRight(), nBarHeight + POSTNEWTHREAD_PADDING_GAP);
					m_selectLayout.setVisibility(View.GONE);
					m_imgSelectImg.setChecked(false);
				}
					
				break;
			}
			case MSG_POSTNEWQA_MOVETOEND:{
				// Scrolls by the strip's full content width; HorizontalScrollView clamps this to
				// its maximum scroll, which brings the newest tile and the "+" tile into view.
				int nContentWidth = m_selPhotoImageViewLayout.getWidth();
				//change the scroll view of the select photo.
				m_selPhotoScrollView.scrollTo(nContentWidth, 0);
				break;
			}
			case MSG_POSTNEWQA_SHOWIMAGE:{
				Bitmap bitmap = (Bitmap)msg.obj;
				
				// Rebuilds the 64-bit image ID that the loader split into arg1 (high 32 bits) and
				// arg2 (low 32 bits); e.g. ID 5 arrives as arg1 0 and arg2 5.
				long lImageID = 0;
				lImageID = msg.arg1; lImageID = lImageID << 32;
				lImageID |= msg.arg2;
				
				// The lookup is done under the lock; if the image was deleted or the strip cleared
				// after the load began, its entry is gone and the bitmap is neither shown nor
				// stored.
				m_lockGetThumbImage.lock();
				ImageView imageView = m_mapNeedGetThumbImage.get(lImageID);
				if(null != imageView){
					imageView.setImageBitmap(bitmap);
					m_mapSeledImageBitmap.put(imageView, bitmap);
				}
				m_lockGetThumbImage.unlock();
				break;
			}
			case MSG_POSTNEWQA_NEWPHOTO:{
				// obj is the boxed Long posted by AddNewPhoto; unboxing here hands it to
				// DoAddNewPhoto on the handler's thread.
				long lImageID = (Long)msg.obj;
				DoAddNewPhoto(lImageID);
				break;
			}
			default:
				break;
			}
			
			return true;
		}});
	
	//the listener when the size of the layout is changed.
	private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = new RelativeLayoutSizeChangeListener(){
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// An old height of 0 is the first layout pass, not a keyboard change, so it is
			// ignored.
			if(oldh != 0){
				Message	msg = new Message();
				
				msg.what = MSG_POSTNEWQA_CHANGELAYOUT;
				// When the root grows, any growth while the photo panel is checked, or a height
				// above 80% of the screen, is reported as full screen height. Example: on a 1920
				// px screen a new height of 1700 gives 0.885, so arg1 is 1920, while growth to
				// 1400 (0.73) with the panel unchecked passes 1400 on.
				if(h > oldh){
					float pro = (float)h / (int)SGContextFactory.getScreenHeight();
					//软键盘消失的情况下
					if(m_imgSelectImg.isChecked() || pro > 0.8f){
						msg.arg1 = (int)(SGContextFactory.getScreenHeight());
					}
					else{
						msg.arg1 = h;
					}
				}
				else{
					// Shrinking reports the actual height, which the handler uses to place the bar
					// above the keyboard.
					msg.arg1 = h;
				}
				mHandler.sendMessage(msg);
			}	
		}};
	
	//the listener of the bar widget click event.
	private OnBarItemListener m_BarItemListener = new OnBarItemListener()
	{
		@Override
		public void onBarItemTouched(SGBarItem item)
		{
			// Collapses the keyboard before asking the switch manager to go back.
			if(item == m_backItem){
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		@Override
		public void onBarTitleTouched(){}
		@Override
		public void onBarItemTouchIn(SGBarItem item){}
		@Override
		public void onBarItemTouchOut(SGBarItem item){}
	};
	
	//the Attachment Upload listener.
	private ImageUploadHandleListener m_uploadAttachListener = new ImageUploadHandleListener(){
		@Override
		public void onFinished(DYUploadImgMissionItem mission) {
			// Each finished mission is stored under its attachment index, and the map size is read
			// under the same lock to count how many uploads of this batch are done.
			m_lockFinishedMission.lock();
			m_mapFinishedUploadMission.put((Integer)mission.getUserData(), mission);
			int nFinishedCount = m_mapFinishedUploadMission.size();
			m_lockFinishedMission.unlock();
			int nAttaCount = DYImageSelectManager.get().getCurSeledImageCount();
			// Only the call that completes the last upload builds the post; missions 0 to count-1
			// are read in order, so attachment 1 in the request is the first selected image. The
			// subject is passed as typed, and only the content goes through
			// TransDisplayStringToDB.
			if(nFinishedCount == nAttaCount){
				String strNumber = m_subjectEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				strContent = GeneralUtil.TransDisplayStringToDB(strContent);
				
				m_lockFinishedMission.lock();
				List<DYTmpAttaAbbrInfo> listAtta = new ArrayList<DYTmpAttaAbbrInfo>();
				for(int nAttaIndex = 0; nAttaIndex < nAttaCount; ++nAttaIndex){
					DYUploadImgMissionItem tmpMission = m_mapFinishedUploadMission.get(nAttaIndex);
					DYTmpAttaAbbrInfo atta = new DYTmpAttaAbbrInfo();
					atta.setHttpFileName(tmpMission.getHttpFileName());
					atta.setImageWidth(tmpMission.getImageWidth());
					atta.setImageHeight(tmpMission.getImageHeight());
					listAtta.add(atta);
				}
				m_lockFinishedMission.unlock();
				
				// If the worker refuses the request, the sending state and dialog are reset here
				// and the failure toast is shown.
				if(!DoRequestPostNewForumThread(strNumber, strContent, listAtta)){
					setSendState(false);
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_post_newqa);
				}
			}
		}

		@Override
		public void onFailed(DYUploadImgMissionItem mission) {
			// The stored index counts from 0, so +1 gives the number the user sees; e.g. a failure
			// on the third image reports 3. The flag is cleared and the dialog hidden on the first
			// failure.
			String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), (Integer)mission.getUserData() + 1);
			ToastUtil.shortShow(strError);
			setSendState(false);
			DoLoadLogoHide();
		}};
	
	private void DoLoadLogoShow(int infoID)
	{
		// An infoID of 0 selects the default loading text; any other value is used as a string
		// resource ID.
		if(0 == infoID)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView(Context context) {
		// The root is cast to SGRelativeLayout because its size-change listener is registered
		// later in this method.
		m_newQARoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_newpropertyqa, null);
		
		//the init the data of the select image layout.
		m_nSelImageViewWidth = (int) (m_fSelImageViewWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageViewHeight = (int) (m_fSelImageViewHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_nSelImageViewHorDiff = (int) (m_fSelImageViewHorDiffScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageCloseSignWidth = (int) (m_fSelImageCloseSignWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		m_titleBar = (SGBarView) m_newQARoot.findViewById(R.id.newpropertyqaview_titlebar);
		//change the layout parameter.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Title bar takes 0.0833 of the screen height, e.g. 160 px on a 1920 px screen.
		layoutParams.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_post_qa));
		
		//the add bar item.
		m_backItem = new SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		//the init bottom bar.
		m_bottomBar = (LinearLayout)m_newQARoot.findViewById(R.id.newpropertyqaview_bottombar);
		//change the layout parameter.
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
		// A top margin of 0.932 plus a height of 0.068 puts the bar flush with the bottom edge; on
		// 1920 px the top is 1789 and the height 131, which ends at 1920.
		layoutParams1.topMargin = (int) (0.932f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(layoutParams1);
		// Consuming every touch that reaches the bar keeps taps that miss its buttons from falling
		// through to the views beneath it.
		m_bottomBar.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		//the select image layout.
		m_layoutSelectImg = (RelativeLayout)m_newQARoot.findViewById(R.id.newpropertyqaview_bottom_imgselect_layout);
		// The icon's container takes the exact pixel size of the drawable.
		Point ptSelectImg = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_selimage);
		RelativeLayout.LayoutParams selImgParams = (RelativeLayout.LayoutParams)m_layoutSelectImg.getLayoutParams();
		selImgParams.width = ptSelectImg.x;
		selImgParams.height = ptSelectImg.y;
		m_layoutSelectImg.setLayoutParams(selImgParams);
		
		m_imgSelectImg = (SGCustomClickImageView)m_newQARoot.findViewById(R.id.newpropertyqaview_bottom_imgselect_image);
		m_imgSelectImg.SetCustomImageID(R.drawable.sc_icon_selimage, 3);
		m_imgSelectImg.SetPressedImageID(R.drawable.sc_icon_selimage_pressed);
		// The icon keeps a checked state; when checked with nothing selected it opens the image
		// picker view, when checked with images it shows the panel, and when unchecked it hides
		// the panel.
		m_imgSelectImg.setCheckView(true);
		m_imgSelectImg.setEventListener(new CustomClickImageViewEventListener(){
			@Override
			public void onClicked() {
				if(m_imgSelectImg.isChecked()){
					if(DYImageSelectManager.get().getCurSeledImageCount() <= 0){
						DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
					}
					else{
						DYUtils.collapseSoftInputMethod(null);
						ShowSelectImageLayout();
					}
				}
				else{
					HideSelectImageLayout();
				}
			}});
		m_imgSelectTip = (SGNewTipsView)m_newQARoot.findViewById(R.id.newpropertyqaview_bottom_imgselect_tipsview);
		RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams)m_imgSelectTip.getLayoutParams();
		tipsParam.width = (int)(m_fSelImageTipsWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		tipsParam.height = tipsParam.width;
		m_imgSelectTip.setLayoutParams(tipsParam);
		
		m_imgCamera = (SGCustomClickImageView)m_newQARoot.findViewById(R.id.newpropertyqaview_bottom_camera_image);
		Point ptCamera = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_take_photo);
		RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams)m_imgCamera.getLayoutParams();
		cameraParams.width = ptCamera.x;
		cameraParams.height = ptCamera.y;
		m_imgCamera.setLayoutParams(cameraParams);
		m_imgCamera.SetCustomImageID(R.drawable.sc_icon_take_photo, 3);
		m_imgCamera.SetPressedImageID(R.drawable.sc_icon_take_photo_pressed);
		m_imgCamera.setEventListener(new CustomClickImageViewEventListener(){
			@Override
			public void onClicked() {
				DYUtils.collapseSoftInputMethod(null);
				
				// Five is the attachment limit used throughout this view; the camera refuses once
				// the strip holds five images.
				if(m_listSeledImageView.size() >= 5){
					ToastUtil.shortShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choose_max_count), 5));
					return;
				}
				else{
					// A photo can only be captured when external storage is mounted, because the
					// camera writes its result to a file.
					String state = android.os.Environment.getExternalStorageState();  
					//判断sd卡是否可用
					if(!state.equals(Environment.MEDIA_MOUNTED)){
						ToastUtil.shortShow(R.string.str_sdcard_error_savephoto);
					}
					else{
						//创建Intent意图  
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						//创建零食存储的文件  
						String strFileName = String.format("%s/dayuan%d.jpg", DYCacheFactory.get().getPhotoImageCacheRoot(), new Date().getTime());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFileName)));
						DYImageSelectManager.get().setCurTakePhotoImagePath(strFileName);
						
						DYMainActivity.m_mainActivity.startActivityForResult(intent, 1001);
					}
				}
			}});
		
		m_btnSend = (Button)m_newQARoot.findViewById(R.id.newpropertyqaview_bottom_send_btn);
		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams)m_btnSend.getLayoutParams();
		// The width is a fraction of the screen width minus 2 px, and the height is also taken
		// from the screen width; on 1080 px that gives 178 by 96.
		btnParam.width = (int)(m_fSendBtnWidthScale * SGContextFactory.getScreenWidth() + 0.5f) -2;
		btnParam.height = (int)(m_fSendBtnHeightScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_btnSend.setLayoutParams(btnParam);
		// Starts disabled; the two TextWatchers enable it once the subject or the content has
		// text.
		m_btnSend.setEnabled(false);
		m_btnSend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DoPost();
			}});
		
		//the edit layout.
		m_editLayout = (LinearLayout)m_newQARoot.findViewById(R.id.newpropertyqaview_edit_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_editLayout.getLayoutParams();
		// The edit area starts right under the title bar (0.0833) and spans 0.8487, so with the
		// 0.068 bottom bar the three add up to the full screen height.
		layoutParam.topMargin = (int)(0.0833f*SGContextFactory.getScreenHeight() + 0.5f);
		layoutParam.height = (int)((0.8487f)*SGContextFactory.getScreenHeight() + 0.5f);
		m_editLayout.setLayoutParams(layoutParam);
		
		//the subject edit.
		m_subjectEditText = (SGBackgroundEditText)m_newQARoot.findViewById(R.id.newpropertyqaview_subject_edit);
		m_subjectEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_subject_bk_text));
		m_subjectEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled when at least one field has text and disabled when both are
				// empty, the same rule DoRealPost enforces.
				String strSubject = m_subjectEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent))
					m_btnSend.setEnabled(false);
				else
					m_btnSend.setEnabled(true);
			}});
		
		//the edit.
		m_contentEditText = (SGBackgroundEditText)m_newQARoot.findViewById(R.id.newpropertyqaview_content_edit);
		m_contentEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_propertyqa_content_bk_text));
		m_contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The image and camera icons are usable only while the content field has focus.
				m_imgSelectImg.setEnabled(hasFocus);
				m_imgCamera.setEnabled(hasFocus);
			}});
		m_contentEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String strSubject = m_subjectEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent))
					m_btnSend.setEnabled(false);
				else
					m_btnSend.setEnabled(true);
			}});
		
		//set size change listener.
		m_newQARoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		//the widgets of the select photo layout.
		m_selectLayout = (RelativeLayout)m_newQARoot.findViewById(R.id.newpropertyqaview_select_layout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)m_selectLayout.getLayoutParams();
		layoutParams2.height = (int) (m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_selectLayout.setLayoutParams(layoutParams2);
		// The panel swallows touches so they do not reach the edit text under it.
		m_selectLayout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		m_selPhotoLayout = (LinearLayout)m_newQARoot.findViewById(R.id.newpropertyqaview_photo_select_layout);
		// The photo section and the whole panel start hidden; ShowSelectImageLayout reveals them.
		m_selPhotoLayout.setVisibility(View.GONE);
		
		m_selPhotoScrollView = (HorizontalScrollView)m_newQARoot.findViewById(R.id.newpropertyqaview_photo_select_scroll);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)m_selPhotoScrollView.getLayoutParams();
		layoutParams3.height = (int)(m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams3.topMargin = 0;
		m_selPhotoScrollView.setLayoutParams(layoutParams3);
		m_selPhotoScrollView.setVerticalScrollBarEnabled(false);
		m_selPhotoScrollView.setHorizontalScrollBarEnabled(false);
		
		m_selPhotoImageViewLayout = (RelativeLayout)m_newQARoot.findViewById(R.id.newpropertyqaview_photo_select_image_layout);
		m_selPhotoNewImageView = (SGCustomLoadImageView)m_newQARoot.findViewById(R.id.newpropertyqaview_photo_select_imageview_new);
		m_selPhotoDescText = (TextView)m_newQARoot.findViewById(R.id.newpropertyqaview_photo_select_text);
		
		// The "+" tile opens the image path picker to add more photos.
		m_selPhotoNewImageView.SetCustomImage(R.drawable.sc_icon_add_atta, null, 3);
		m_selPhotoNewImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
			}});
		
		m_selectLayout.setVisibility(View.GONE);
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_newQARoot;
	}

	@Override
	public void afterShowModuleView() {
		//set minimal width and height.
		DYImageSelectManager.get().setMinImageWidthHeight(0, 0);
		DYImageSelectManager.get().setCurSelectImgType(ID_MODULE_VIEW);
		
		//set the bottom bar that it can not be valid.
		DYSwitchViewManager.get().setBottomValid(false);
		
		//set module view showing.
		m_newQARoot.setShowing(true);
		
		m_titleBar.AfterShow();
		m_imgSelectImg.AfterShow();
		m_imgCamera.AfterShow();
		m_selPhotoNewImageView.AfterShow();
	}

	@Override
	public void afterHideModuleView() {
		m_newQARoot.setShowing(false);
		
		m_titleBar.AfterHide();
		m_imgSelectImg.AfterHide();
		m_imgCamera.AfterHide();
		m_selPhotoNewImageView.AfterHide();
		
		//collapse soft input method.
		DYUtils.collapseSoftInputMethod(null);
		
		// Focus is read after the keyboard is collapsed; if the content field had it, focus is
		// requested again there so afterShowAnimation can restore it later.
		m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus();
		if(null != m_lastviewFocus && m_lastviewFocus == m_contentEditText){
			m_contentEditText.requestFocus();
		}
	}
	
	@Override
	public void afterShowAnimation() {
		//move the cursor of the edit to the end position.
		if(null != m_lastviewFocus && m_lastviewFocus == m_subjectEditText){
			DYUtils.SelectAndMoveToEndInEdit(m_subjectEditText);
			m_imgSelectImg.setEnabled(false);
			m_imgCamera.setEnabled(false);
		}
		else if(null == m_lastviewFocus || m_lastviewFocus == m_contentEditText){
			if(DYImageSelectManager.get().getCurSeledImageCount() <= 0)
				DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			m_contentEditText.requestFocus();
			m_imgSelectImg.setEnabled(true);
			m_imgCamera.setEnabled(true);
		}
	}
	
	@Override
	public boolean backBtnPressed() {
		//stop the thread of get thumbnail image.
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		
		return false;
	}
	
	private void ClearNeedGetThumbImage()
	{
		m_lockGetThumbImage.lock();
		m_mapNeedGetThumbImage.clear();
		m_lockGetThumbImage.unlock();
	}
	
	private void setSendState(boolean bIsSending){
		// The flag is read and written under its lock so every thread that sends or finishes a
		// send goes through the same lock.
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	private boolean IsSending(){
		m_lockSendState.lock();
		boolean bIsRefreshing = m_bIsSending;
		m_lockSendState.unlock();
		return bIsRefreshing;
	}
	
	private void DoPost()
	{
		DoRealPost();
	}
	
	private void ClearUploadMissionItem()
	{
		m_lockFinishedMission.lock();
		m_mapFinishedUploadMission.clear();
		m_lockFinishedMission.unlock();
	}
	
	private void DoRealPost()
	{
		String strSubject = m_subjectEditText.getText().toString();
		String strContent = m_contentEditText.getText().toString();
		
		// Posting needs text in at least one field; otherwise a toast is shown and the cursor is
		// placed in the content field.
		if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent)){
			ToastUtil.shortShow(R.string.str_qa_content_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			return ;
		}
		
		// While a send is running, pressing again only shows the waiting dialog again.
		if(IsSending()){
			DoLoadLogoShow(R.string.str_sending_data);
			return ;
		}
		
		if(DYImageSelectManager.get().getCurSeledImageCount() > 0){
			List<String> listAttach = DYImageSelectManager.get().getCurSeledImagePath();
			if(listAttach.size() > 0){
				for(int nAttaIndex = 0; nAttaIndex < listAttach.size(); ++nAttaIndex){
					// Every attachment file must still exist before any upload starts; the first
					// missing one is reported by its position counted from 1, and nothing is sent.
					if(!DYStorageFactory.isFileExisted(listAttach.get(nAttaIndex))){
						String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_atta_not_exist), nAttaIndex + 1);
						ToastUtil.shortShow(strError);
						return;
					}
				}
				
				// Results from an earlier attempt are dropped so the completion count in
				// onFinished counts only this batch.
				ClearUploadMissionItem();
				
				//upload the attachment first.
				for(int nAttaIndex = 0; nAttaIndex < listAttach.size(); ++nAttaIndex){
					String strImagePath = listAttach.get(nAttaIndex);
					DYUploadImgMissionItem mission = new DYUploadImgMissionItem();
					// The mission ID is the path's hash, and the upload name is "atta" plus the
					// extension from the last dot; e.g. "/x/img.png" becomes "atta.png", and a
					// path with no dot becomes "atta".
					mission.setMissionID(strImagePath.hashCode());
					mission.setLocalFile(strImagePath);
					String strExt = "";
					int nPos = strImagePath.lastIndexOf(".");
					if(nPos >= 0)
						strExt = strImagePath.substring(nPos);
					mission.setHttpFileName(String.format("atta%s" ,strExt));
					// The index stored as user data is what onFinished and onFailed use to order
					// and report attachments.
					mission.setUserData(nAttaIndex);
					mission.setListener(m_uploadAttachListener);
					UploadImgHandler.get().AddMissionToList(mission);
				}
				
				// The text post waits for onFinished, so this branch returns with the dialog up
				// and the flag set.
				DoLoadLogoShow(R.string.str_sending_data);
				setSendState(true);
				return ;
			}
		}
		
		// Without attachments the text is converted for storage and posted at once.
		if(!strSubject.isEmpty())
			strSubject = GeneralUtil.TransDisplayStringToDB(strSubject);
		if(!strContent.isEmpty())
			strContent = GeneralUtil.TransDisplayStringToDB(strContent);
		
		//post the new forum thread.
		DoLoadLogoShow(R.string.str_sending_data);
		setSendState(true);
		// A request the worker refuses resets the state immediately and shows the failure toast.
		if(!DoRequestPostNewForumThread(strSubject, strContent, null)){
			setSendState(false);
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_failed_post_newqa);
		}
	}
	
	private boolean DoRequestPostNewForumThread(String strSubject, String strContent, List<DYTmpAttaAbbrInfo> listAtta)
	{
		String strHttpAddr;
		
		strHttpAddr = SysConfigInfo.GetURLOfNewPropertyQA();
		
		// The form holds the community ID, the user ID, the subject and the content; with
		// attachments each adds address, width and height parameters named from SysConfigInfo
		// templates with its number counted from 1, so list index 0 fills the names for attachment
		// 1. A null list sends only the text fields.
		List<BasicNameValuePair>   	params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetCommuIDParamName(), String.valueOf(SysConfigInfo.get().getCurCommuID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		
		params.add(new BasicNameValuePair(SysConfigInfo.GetSubjectParamName(), strSubject));
		params.add(new BasicNameValuePair(SysConfigInfo.GetContentParamName(), strContent));
		
		if(null != listAtta){
			for(int nAttaIndex = 0; nAttaIndex < listAtta.size(); ++nAttaIndex){
				DYTmpAttaAbbrInfo atta = listAtta.get(nAttaIndex);
				String strParam = String.format(SysConfigInfo.getAttaAddrParamName(), nAttaIndex + 1);
				params.add(new BasicNameValuePair(strParam, atta.getHttpFileName()));
				strParam = String.format(SysConfigInfo.getAttaWidthParamName(), nAttaIndex + 1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageWidth())));
				strParam = String.format(SysConfigInfo.getAttaHeightParamName(), nAttaIndex + 1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageHeight())));
			}
		}
		
		boolean  bRet = false;
		SCHttpMission	mission = new SCHttpMission();
		// All parameters are URL-encoded as UTF-8 into one string that becomes the mission's
		// parameters, sent with request type 3.
		String urlparam = URLEncodedUtils.format(params, HTTP.UTF_8);
		try{
			mission.setRequestType(3);
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission)
				{
					
				}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize)
				{
					
				}
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed)
				{
					// The callbacks only post messages: success passes the body text to the
					// FINISHED case, and failure or cancellation sends FAILED, so result handling
					// runs on the handler's thread whatever thread the worker calls back on.
					if(succesed){
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_POSTNEWQA_FINISHED, strInfo).sendToTarget();
					}
					else{
						mHandler.obtainMessage(MSG_POSTNEWQA_FAILED, null).sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_POSTNEWQA_FAILED, null).sendToTarget();
				}
				
			});
			
			// Returns whether the worker accepted the mission; an exception while building it also
			// yields false.
			bRet = SCHttpWorker.get().addMission(mission, 0);
		}
		catch (Exception e)	{
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
	
	private void HideSelectLayout()
	{
		// Unlike HideSelectImageLayout, this leaves the photo section's visibility as it is; both
		// move the cursor to the end of the content and uncheck the icon.
		m_selectLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}
	
	private void ShowSelectImageLayout()
	{
		//现实图片
		if(m_selectLayout.getVisibility() != View.VISIBLE){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_selectLayout.getLayoutParams();
			layoutParams.height = (int) (m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			layoutParams.topMargin = (int)((0.932f - m_fSelectLayoutHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
			
			m_selectLayout.setLayoutParams(layoutParams);
			m_selectLayout.setVisibility(View.VISIBLE);
			
			//change the position of the bottom bar.
			RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
			bottomBarLayoutParams.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			bottomBarLayoutParams.topMargin = layoutParams.topMargin - bottomBarLayoutParams.height;
			m_bottomBar.setLayoutParams(bottomBarLayoutParams);
		}
		// The photo section is shown every time, even if the panel was already visible.
		m_selPhotoLayout.setVisibility(View.VISIBLE);
	}
	
	private void HideSelectImageLayout()
	{
		m_selectLayout.setVisibility(View.GONE);
		m_selPhotoLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}
	
	@Override
	public void forceRefresh()
	{
		//stop the thread of get image bitmap.
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		
		//close the soft keyboard.
		DYUtils.collapseSoftInputMethod(null);
		m_imgSelectImg.setChecked(true);
		
		//clear the bitmap of image view.
		Iterator<ImageView> iterSeledImgView = m_mapSeledImageBitmap.keySet().iterator();
		while(iterSeledImgView.hasNext()){
			ImageView imageView = iterSeledImgView.next();
			Bitmap bitmap = m_mapSeledImageBitmap.get(imageView);
			imageView.setImageBitmap(null);
			bitmap.recycle();
		}
		m_mapSeledImageBitmap.clear();
		m_listSeledImageView.clear();
		m_listSeledImgMarkView.clear();
		
		//set size first.
		LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams)m_selPhotoScrollView.getLayoutParams();
		final int nOldImageRelativeHeight = (int) (m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
		scrollLayoutParams.height = nOldImageRelativeHeight;
		m_selPhotoScrollView.setLayoutParams(scrollLayoutParams);
		// All old tiles, marks and the "+" tile are removed before the new ones are added.
		m_selPhotoImageViewLayout.removeAllViews();
		//添加所有的选择束图片
		List<Long> listSeledImage = DYImageSelectManager.get().getCurSeledImageList();
		int nIndex = 0;
		for(nIndex = 0; nIndex < listSeledImage.size(); ++nIndex){
			ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			// Tiles sit one width plus gap apart and are lowered by the mark width so a mark can
			// overhang above them; on 1080 px the tile at index 2 starts at 600.
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// Each tile shows the logo as a placeholder until the loader delivers its thumbnail;
			// the map is filled while no loader runs, and the loader starts only afterwards.
			m_mapNeedGetThumbImage.put(listSeledImage.get(nIndex), imageView);
			imageView.setImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
			m_selPhotoImageViewLayout.addView(imageView);
			m_listSeledImageView.add(imageView);
			imageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The click finds the view's current position at click time, since deletions
					// shift the indexes.
					for(int ndex = 0; ndex < m_listSeledImageView.size(); ++ndex){
						if(v == m_listSeledImageView.get(ndex))
							DoShowSeledImageByIndex(ndex);
					}
				}});
			
			ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
			// The mark is centred on the tile's top-right corner; for index 2 on 1080 px the left
			// is 600 + 240 - 41 = 799 and the top is 82 - 41 = 41.
			markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
			markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
			markView.setLayoutParams(markLayoutParams);
			markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
			m_selPhotoImageViewLayout.addView(markView);
			m_listSeledImgMarkView.add(markView);
			markView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					DoDelSeledImageByIndex((ImageView)v);
				}});
		}
		
		if(m_mapNeedGetThumbImage.size() > 0)
			StartGetThumbImageThread();
		
		// With fewer than five images the "+" tile takes the next free slot; at five it is not
		// added and is hidden.
		if(nIndex < 5){
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
		}
		else
			m_selPhotoNewImageView.AfterHide();
		
		// The text shows the chosen count and how many more can be added, e.g. 3 chosen and 2
		// more.
		String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
		String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
		m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
		m_imgSelectTip.setTipCount(m_listSeledImageView.size());
		
		m_bottomBar.invalidate();
		
		ShowSelectImageLayout();
		
		//move to end.
		mHandler.sendEmptyMessage(MSG_POSTNEWQA_MOVETOEND);
	}
	
	private void DoShowSeledImageByIndex(int nIndex)
	{
		
	}
	
	private void DoDelSeledImageByIndex(ImageView markView)
	{
		// The mark's position in its list is the shared index for both lists and the selection; a
		// mark not found (-1) changes nothing.
		int nCurIndex = m_listSeledImgMarkView.indexOf(markView);
		if(nCurIndex >= 0){
			ImageView selImageView = m_listSeledImageView.get(nCurIndex);
			m_lockGetThumbImage.lock();
			// The pending entry for this tile is removed under the lock so a thumbnail still
			// loading cannot be attached to a removed view.
			Iterator<Long> iterGetThumbImage = m_mapNeedGetThumbImage.keySet().iterator();
			while(iterGetThumbImage.hasNext()){
				Long lTmpImageID = iterGetThumbImage.next();
				ImageView tmpImageView = m_mapNeedGetThumbImage.get(lTmpImageID);
				if(tmpImageView == selImageView){
					m_mapNeedGetThumbImage.remove(lTmpImageID);
					break;
				}
			}
			m_lockGetThumbImage.unlock();
			
			// The bitmap may not have been delivered yet, hence the null check before recycling.
			Bitmap bitmap = m_mapSeledImageBitmap.get(selImageView);
			selImageView.setImageBitmap(null);
			if(bitmap != null)
				bitmap.recycle();
			m_mapSeledImageBitmap.remove(selImageView);
			
			m_listSeledImageView.remove(nCurIndex);
			m_listSeledImgMarkView.remove(nCurIndex);
			m_selPhotoImageViewLayout.removeView(selImageView);
			m_selPhotoImageViewLayout.removeView(markView);
			int nIndex = 0;
			// Tiles after the removed one move one slot left, and after the loop nIndex equals the
			// new count, which is the "+" slot; e.g. deleting index 1 of 4 moves items 2 and 3 to
			// slots 1 and 2, and "+" goes to 3.
			for(nIndex = nCurIndex; nIndex < m_listSeledImageView.size(); ++nIndex){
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
			//加号
			m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
			{
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
				m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
				m_selPhotoNewImageView.AfterShow();
			}
			
			//update the text
			String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
			String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
			m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
			m_imgSelectTip.setTipCount(m_listSeledImageView.size());
			m_bottomBar.invalidate();
			
			//del the selected image.
			DYImageSelectManager.get().removeSeledImageByIndex(nCurIndex);
		}
	}
	
	/**
	 * Public entry for a newly chosen photo; IDs of 0 or less are ignored, and the work is posted
	 * to mHandler so the strip changes on the handler's thread.
	 */
	public void AddNewPhoto(long lImageID)
	{
		if(lImageID > 0){
			mHandler.obtainMessage(MSG_POSTNEWQA_NEWPHOTO, lImageID).sendToTarget();
		}
	}
	
	private void DoAddNewPhoto(long lImageID)
	{
		if(lImageID > 0){
			// Appends only while the strip holds fewer than five; this tile's thumbnail is loaded
			// right here rather than by the loader thread.
			int nIndex = m_listSeledImageView.size();
			if(nIndex < 5){
				ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				imageView.setLayoutParams(imageLayoutParams);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setImageBitmap(DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID));
				m_selPhotoImageViewLayout.addView(imageView);
				m_listSeledImageView.add(imageView);
				imageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						for(int ndex = 0; ndex < m_listSeledImageView.size(); ++ndex){
							if(v == m_listSeledImageView.get(ndex))
								DoShowSeledImageByIndex(ndex);
						}
					}});
				
				ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
				markView.setLayoutParams(markLayoutParams);
				markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
				m_selPhotoImageViewLayout.addView(markView);
				m_listSeledImgMarkView.add(markView);
				markView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						DoDelSeledImageByIndex((ImageView)v);
					}});
				
				//加号
				nIndex = m_listSeledImageView.size();
				if(nIndex < 5){
					RelativeLayout.LayoutParams imageLayoutParams1 = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
					imageLayoutParams1.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
					imageLayoutParams1.topMargin = m_nSelImageCloseSignWidth;
					m_selPhotoNewImageView.setLayoutParams(imageLayoutParams1);
				}
				else{
					m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
					m_selPhotoNewImageView.AfterHide();
				}
				
				//update the text
				String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
				String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
				m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
				m_imgSelectTip.setTipCount(m_listSeledImageView.size());
				m_bottomBar.invalidate();
				
				// Opens the panel if it is closed so the new photo is visible.
				if(!m_imgSelectImg.isChecked()){
					m_imgSelectImg.setChecked(true);
					ShowSelectImageLayout();
				}
				
				//move to end.
				mHandler.sendEmptyMessage(MSG_POSTNEWQA_MOVETOEND);
			}
		}
	}
	
	/**
	 * <h2>GetThumbImageThread</h2>
	 * <p>
	 * the thread of get thumbnail image.
	 * </p>
	 *
	 */
	public class GetThumbImageThread extends Thread
	{
		@Override
		public void run()
		{
			try{
				// The pending IDs are copied under the lock, skipping IDs of 0 or less; the slow
				// loads then run outside the lock so the UI thread's lock calls do not wait on
				// them.
				List<Long> listIDs = new ArrayList<Long>();
				m_lockGetThumbImage.lock();
				
				Iterator<Long> iterGetThumbImage = m_mapNeedGetThumbImage.keySet().iterator();
				while(iterGetThumbImage.hasNext()){
					Long lImageID = iterGetThumbImage.next();
					if(lImageID > 0)
						listIDs.add(lImageID);
				}
				m_lockGetThumbImage.unlock();

				//this is for that if the thread has been interrupted.
				Iterator<Long> iterListIDs = listIDs.iterator();
				while(iterListIDs.hasNext()){
					Long lImageID = iterListIDs.next();
					// Each loaded bitmap is sent with its ID split into high and low 32-bit halves
					// as the message arguments; e.g. ID 0x100000005 goes as arg1 1 and arg2 5. A
					// null result sends nothing.
					Bitmap bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID);
					if(null != bitmap){
						mHandler.obtainMessage(MSG_POSTNEWQA_SHOWIMAGE, (int)((lImageID & 0xFFFFFFFF00000000L) >> 32), (int)(lImageID & 0xFFFFFFFF), bitmap).sendToTarget();
						// The short sleep is where an interrupt from StopGetThumbImageThread
						// surfaces as InterruptedException and ends the loop; an interrupt that
						// arrives during a load leaves the flag set, so the next sleep throws at
						// once.
						Thread.sleep(10);
						if(State.TERMINATED == m_hGetThumbImageThread.getState())
							return ;
					}
				}
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	
	public void StartGetThumbImageThread()
	{
		// Starts a loader only when no handle is held; the handle is cleared only by
		// StopGetThumbImageThread, so after a loader ends on its own a stop is needed before a new
		// start takes effect, as forceRefresh does.
		if(null == m_hGetThumbImageThread){
			m_hGetThumbImageThread = new GetThumbImageThread();
			m_hGetThumbImageThread.start();
		}
	}
	public void StopGetThumbImageThread()
	{
		if(null != m_hGetThumbImageThread){
			// Interrupts the loader, then polls every 10 ms until it has terminated, blocking the
			// calling thread, before the handle is cleared.
			m_hGetThumbImageThread.interrupt();
			while(State.TERMINATED != m_hGetThumbImageThread.getState()){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			m_hGetThumbImageThread = null;
		}
	}
}
