/*
 * Runs a form for a phone number, a text body and up to five pictures, and sends it as one HTTP
 * request to the address from SysConfigInfo. createModuleView inflates the layout and sizes its
 * parts from screen fractions. forceRefresh rebuilds the thumbnail strip from
 * DYImageSelectManager's selection and starts GetThumbImageThread to load gallery thumbnails,
 * while AddNewPhoto appends one picture. Sending checks the input, uploads each attachment through
 * UploadImgHandler, and collects finished uploads by index before it issues the final request.
 * Upload and HTTP callbacks report through mHandler, so view changes run on the thread that
 * created the view; the shared maps and the sending flag are guarded by ReentrantLocks.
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
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYTmpAttaAbbrInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYImageSelectManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYStorageFactory;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DYScanSDHandler;
import com.soldafen.dayuan.handler.UploadImgHandler;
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
import com.cyrovan.generalview.SGCustomClickImageView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGNewTipsView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.io.File;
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

public class DYPostNewFixView extends DYBaseModuleView {
	/**
	 * Derived from the class hash code; it serves as the module ID and, in afterShowModuleView, as
	 * the select-image type handed to DYImageSelectManager.
	 */
	public static final int ID_MODULE_VIEW = DYPostNewFixView.class.hashCode();
	private SGRelativeLayout m_newFixRoot = null;
	/**
	 * Each scale below is a fraction of screen height or width, turned into pixels as (int)(scale
	 * * size + 0.5f), which rounds to the nearest pixel; for example 0.068 of a 1280-pixel height
	 * gives 87.04 + 0.5, truncated to 87.
	 */
	private final	float	m_fBottomBarHeightScale = 0.068f;
	private	final	float	m_fSelImageTipsWidthScale = 0.040f;
	private	final	float	m_fSendBtnWidthScale = 0.1667f;
	private	final	float	m_fSendBtnHeightScale = 0.0889f;
	private	final	float	m_fSelectLayoutHeightScale = 0.368f;
	private	final	float	m_fSelImageScrollHieghtScale = 0.256f;
	/**
	 * The thumbnail width is a fraction of screen width and its height a fraction of screen
	 * height, so tiles are not square on most screens.
	 */
	private	final	float	m_fSelImageViewWidthScale = 0.2222f;
	private	final	float	m_fSelImageViewHeightScale = 0.1960f;
	private	final	float	m_fSelImageViewHorDiffScale = 0.0556f;
	private	final	float	m_fSelImageCloseSignWidthScale = 0.0763f;
	/**
	 * Pixel sizes computed once in createModuleView from the scales above; every thumbnail, close
	 * mark and the add tile are positioned with them.
	 */
	private int		m_nSelImageViewWidth = 0;
	private int		m_nSelImageViewHeight = 0;
	private int		m_nSelImageViewHorDiff = 0;
	private int		m_nSelImageCloseSignWidth = 0;
	/**
	 * The two lists are kept in step: position i in both belongs to the same picture, and
	 * DoDelSeledImageByIndex removes the same position from DYImageSelectManager, so list order
	 * matches the manager's selection order.
	 */
	private List<ImageView>			m_listSeledImageView = new LinkedList<ImageView>();
	private List<ImageView>			m_listSeledImgMarkView = new LinkedList<ImageView>();
	/**
	 * Bitmaps loaded by the worker thread and owned here, so they can be recycled when a tile is
	 * deleted, the strip is rebuilt, or a post succeeds.
	 */
	private Map<ImageView, Bitmap> m_mapSeledImageBitmap = new HashMap<ImageView, Bitmap>();	
	/**
	 * Null when no loader is running; StartGetThumbImageThread creates a thread only while this is
	 * null, and StopGetThumbImageThread resets it.
	 */
	private GetThumbImageThread		m_hGetThumbImageThread = null;
	/**
	 * Gallery image ID mapped to the tile still waiting for its thumbnail. Both the worker thread
	 * and mHandler read it, so access goes through m_lockGetThumbImage.
	 */
	private Map<Long, ImageView>	m_mapNeedGetThumbImage = new HashMap<Long, ImageView>();
	private ReentrantLock			m_lockGetThumbImage = new ReentrantLock();
	/**
	 * Finished upload missions keyed by attachment index, which is the user data set in
	 * DoRealPost; upload callbacks both write and count it, hence the lock.
	 */
	private Map<Integer, UploadImgHandler.DYUploadImgMissionItem>	m_mapFinishedUploadMission = new HashMap<Integer, UploadImgHandler.DYUploadImgMissionItem>();
	private ReentrantLock			m_lockFinishedMission = new ReentrantLock();
	private SGBarView				m_titleBar = null;
	private SGBarView.SGBarItem		m_backItem = null;
	private LinearLayout			m_bottomBar = null;
	private RelativeLayout			m_layoutSelectImg = null;
	private SGCustomClickImageView	m_imgSelectImg = null;
	private SGNewTipsView			m_imgSelectTip = null;
	private SGCustomClickImageView	m_imgCamera = null;
	private Button					m_btnSend = null;
	private RelativeLayout			m_selectLayout = null;
	private LinearLayout			m_selPhotoLayout = null;
	private HorizontalScrollView	m_selPhotoScrollView = null;
	private RelativeLayout			m_selPhotoImageViewLayout = null;
	private	SGCustomLoadImageView	m_selPhotoNewImageView = null;
	private TextView				m_selPhotoDescText = null;
	private LinearLayout			m_editLayout = null;
	private	SGBackgroundEditText	m_numberEditText = null;
	private	SGBackgroundEditText	m_contentEditText = null;
	/**
	 * True from the moment an upload or request is queued until a result or failure arrives; read
	 * and written only through setSendState and IsSending.
	 */
	private boolean				m_bIsSending = false;
	private	ReentrantLock		m_lockSendState = new ReentrantLock();
	private DYWaitingDialog			m_waitingDlg = new DYWaitingDialog();
	/**
	 * Focused view saved in afterHideModuleView and used by afterShowAnimation to decide which
	 * field gets focus back.
	 */
	private	View					m_lastviewFocus = null;
	
	/**
	 * Message codes handled by mHandler; workers post them so that view updates happen on the
	 * handler's thread.
	 */
	private final	int 	MSG_POSTNEWFIX_FINISHED = 1;
	private final	int 	MSG_POSTNEWFIX_FAILED = 2;
	private final	int 	MSG_POSTNEWFIX_CHANGELAYOUT = 3;
	private	final	int		MSG_POSTNEWFIX_MOVETOEND = 4;
	private	final	int		MSG_POSTNEWFIX_SHOWIMAGE = 5;
	private	final	int		MSG_POSTNEWFIX_NEWPHOTO = 6;
	
	/**
	 * Top and bottom padding in pixels for the content field; when the layout is not full height,
	 * the bottom padding also gets the bar height.
	 */
	private	final int	POSTNEWTHREAD_PADDING_GAP = 10;
	
	public DYPostNewFixView(){
	}
	
	/**
	 * An infoID of 0 shows the default loading text; any other value is used as a string resource
	 * ID.
	 */
	private	void DoLoadLogoShow(int infoID){
		if(infoID == 0){
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}else{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private	void DoLoadLogoHide(){
		m_waitingDlg.stop();
	}
	
	@Override
	public	void createModuleView(Context context){
		// The size listener turns each height change of this root into a
		// MSG_POSTNEWFIX_CHANGELAYOUT message.
		m_newFixRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_newfix, null);
		m_newFixRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		// Example on a 720-pixel-wide screen: 0.2222 * 720 = 159.98, plus 0.5 gives 160 pixels per
		// tile.
		m_nSelImageViewWidth = (int)(m_fSelImageViewWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageViewHeight = (int)(m_fSelImageViewHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_nSelImageViewHorDiff = (int)(m_fSelImageViewHorDiffScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageCloseSignWidth = (int)(m_fSelImageCloseSignWidthScale * SGContextFactory.getScreenWidth() + 0.5f);		
		
		m_titleBar = (SGBarView)m_newFixRoot.findViewById(R.id.newfixview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// The title bar takes 0.0833 of screen height; the edit area below uses the same fraction
		// as its top margin.
		layoutParams.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle("");
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_bottomBar = (LinearLayout)m_newFixRoot.findViewById(R.id.newfixview_bottombar);
		RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
		// Puts the bar flush with the bottom edge: on a 1280-pixel screen the top margin is 0.932
		// * 1280 + 0.5, which gives 1193, and the height is 87, so the two add up to 1280.
		bottomBarLayoutParams.topMargin = (int)((1.0f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
		bottomBarLayoutParams.height = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(bottomBarLayoutParams);
		// Consumes every touch so taps on the bar never reach views underneath it.
		m_bottomBar.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		
		m_layoutSelectImg = (RelativeLayout)m_newFixRoot.findViewById(R.id.newfixview_bottom_imgselect_layout);
		// The container is sized to the icon bitmap's own pixel size instead of a screen fraction.
		Point ptSelectImg = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_selimage);
		RelativeLayout.LayoutParams selImgParams = (RelativeLayout.LayoutParams)m_layoutSelectImg.getLayoutParams();
		selImgParams.width = ptSelectImg.x;
		selImgParams.height = ptSelectImg.y;
		m_layoutSelectImg.setLayoutParams(selImgParams);
		m_imgSelectImg = (SGCustomClickImageView)m_newFixRoot.findViewById(R.id.newfixview_bottom_imgselect_image);
		m_imgSelectImg.SetCustomImageID(R.drawable.sc_icon_selimage, 3);
		m_imgSelectImg.SetPressedImageID(R.drawable.sc_icon_selimage_pressed);
		m_imgSelectImg.setCheckView(true);
		m_imgSelectImg.setEventListener(new SGCustomClickImageView.CustomClickImageViewEventListener(){

			@Override
			public void onClicked() {
				// The check state has already flipped when this runs. If no pictures are selected
				// yet, it opens the image path selection view; otherwise it hides the keyboard and
				// shows the strip. Unchecking hides both panels.
				if(m_imgSelectImg.isChecked()){
					if(DYImageSelectManager.get().getCurSeledImageCount()<=0){
						DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
					}else{
						DYUtils.collapseSoftInputMethod(null);
						ShowSelectImageLayout();
					}
				}else{
					HideSelectImageLayout();
				}
			}});
		
		m_imgSelectTip = (SGNewTipsView)m_newFixRoot.findViewById(R.id.newfixview_bottom_imgselect_tipsview);
		RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams)m_imgSelectTip.getLayoutParams();
		// The tips badge is square, with its side a fraction of screen width.
		tipsParam.width = (int)(m_fSelImageTipsWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		tipsParam.height = tipsParam.width;
		m_imgSelectTip.setLayoutParams(tipsParam);
		
		m_imgCamera = (SGCustomClickImageView)m_newFixRoot.findViewById(R.id.newfixview_bottom_camera_image);
		Point ptCamera = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_take_photo);
		RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams)m_imgCamera.getLayoutParams();
		cameraParams.width = ptCamera.x;
		cameraParams.height = ptCamera.y;
		m_imgCamera.setLayoutParams(cameraParams);
		m_imgCamera.SetCustomImageID(R.drawable.sc_icon_take_photo, 3);
		m_imgCamera.SetPressedImageID(R.drawable.sc_icon_take_photo_pressed);
		m_imgCamera.setEventListener(new SGCustomClickImageView.CustomClickImageViewEventListener(){

			@Override
			public void onClicked() {
				DYUtils.collapseSoftInputMethod(null);
				// At most five pictures. The photo file gets a name from the cache root and the
				// current time in milliseconds, so each shot has its own name. The path is stored
				// in DYImageSelectManager before the camera starts, so the result can be matched
				// to it later.
				if(m_listSeledImageView.size()>=5){
					ToastUtil.shortShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choose_max_count), 5));				
				}else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//如果未插入SD卡
					ToastUtil.shortShow(R.string.str_sdcard_error_savephoto);
				}else{                                             
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
					String strFileName = String.format("%s/dayuan%d.jpg", DYCacheFactory.get().getPhotoImageCacheRoot(), new Date().getTime());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFileName)));
					DYImageSelectManager.get().setCurTakePhotoImagePath(strFileName);
					DYMainActivity.m_mainActivity.startActivityForResult(intent, 1001);
				}
			}});
		
		m_btnSend = (Button)m_newFixRoot.findViewById(R.id.newfixview_bottom_send_btn);
		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams)m_btnSend.getLayoutParams();
		// Both the width and the height are fractions of screen width, so the button keeps its
		// shape across screen heights; the width is reduced by 2 pixels.
		btnParam.width = (int)(m_fSendBtnWidthScale * SGContextFactory.getScreenWidth() + 0.5f) - 2;
		btnParam.height = (int)(m_fSendBtnHeightScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_btnSend.setLayoutParams(btnParam);
		// Stays disabled until both text watchers find the number and the content non-empty.
		m_btnSend.setEnabled(false);
		m_btnSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DoPost();
			}});
		
		m_editLayout = (LinearLayout)m_newFixRoot.findViewById(R.id.newfixview_edit_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_editLayout.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);	
		layoutParam.height = (int)(0.8487f * SGContextFactory.getScreenHeight() + 0.5f);
		m_editLayout.setLayoutParams(layoutParam);	
		m_numberEditText = (SGBackgroundEditText)m_newFixRoot.findViewById(R.id.newfixview_number_edit);
		m_numberEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_number_bk_text));
		m_numberEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strNumber = m_numberEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				if(GeneralUtil.IsEmptyString(strNumber) || GeneralUtil.IsEmptyString(strContent)){
					m_btnSend.setEnabled(false);
				}else{
					m_btnSend.setEnabled(true);
				}	
			}});
		
		m_contentEditText = (SGBackgroundEditText)m_newFixRoot.findViewById(R.id.newfixview_content_edit);
		// Multi-line plain text input, so Enter inserts a line break.
		m_contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fix_content));	
		m_contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The picture and camera buttons work only while the content field has focus;
				// afterShowAnimation sets the same pair by hand when it restores focus.
				m_imgSelectImg.setEnabled(hasFocus);
				m_imgCamera.setEnabled(hasFocus);
			}
			});
		m_contentEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strNumber = m_numberEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				if(GeneralUtil.IsEmptyString(strNumber) || GeneralUtil.IsEmptyString(strContent)){
					m_btnSend.setEnabled(false);
				}else{
					m_btnSend.setEnabled(true);
				}	
			}});
		
		m_selectLayout = (RelativeLayout)m_newFixRoot.findViewById(R.id.newfixview_select_layout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)m_selectLayout.getLayoutParams();
		layoutParams2.height = (int)(m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_selectLayout.setLayoutParams(layoutParams2);
		// Consumes touches so taps inside the open picture panel do not fall through to the edit
		// area.
		m_selectLayout.setOnTouchListener(new View.OnTouchListener(){			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
		m_selPhotoLayout = (LinearLayout)m_newFixRoot.findViewById(R.id.newfixview_photo_select_layout);
		// The strip and its panel start hidden; they are shown by ShowSelectImageLayout.
		m_selPhotoLayout.setVisibility(View.GONE);
		m_selPhotoScrollView = (HorizontalScrollView)m_newFixRoot.findViewById(R.id.newfixview_photo_select_scroll);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)m_selPhotoScrollView.getLayoutParams();
		layoutParams3.height = (int)(m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams3.topMargin = 0;
		m_selPhotoScrollView.setLayoutParams(layoutParams3);
		m_selPhotoScrollView.setVerticalScrollBarEnabled(false);
		m_selPhotoScrollView.setHorizontalScrollBarEnabled(false);
		m_selPhotoImageViewLayout = (RelativeLayout)m_newFixRoot.findViewById(R.id.newfixview_photo_select_image_layout);
		m_selPhotoNewImageView = (SGCustomLoadImageView)m_newFixRoot.findViewById(R.id.newfixview_photo_select_imageview_new);
		m_selPhotoDescText = (TextView)m_newFixRoot.findViewById(R.id.newfixview_photo_select_text);
		
		// The add tile opens the same image path selection view as the picture button does when
		// nothing is selected.
		m_selPhotoNewImageView.SetCustomImage(R.drawable.sc_icon_add_atta, null, 3);
		m_selPhotoNewImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
			}});
		
		m_selectLayout.setVisibility(View.GONE);
	}
	
	@Override
	public int getModuleViewID(){
		return	ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView(){
		return	m_newFixRoot;
	}
	
	@Override
	public	void	afterShowModuleView(){
		// Removes any minimum image size and tags later selections with this view's ID.
		DYImageSelectManager.get().setMinImageWidthHeight(0, 0);
		DYImageSelectManager.get().setCurSelectImgType(ID_MODULE_VIEW);
		DYSwitchViewManager.get().setBottomValid(false);
		m_newFixRoot.setShowing(true);
		m_titleBar.AfterShow();
		m_imgSelectImg.AfterShow();
		m_imgCamera.AfterShow();
		m_selPhotoNewImageView.AfterShow();
	}
	
	@Override
	public	void	afterHideModuleView(){
		m_newFixRoot.setShowing(false);
		m_titleBar.AfterHide();
		m_imgSelectImg.AfterHide();
		m_imgCamera.AfterHide();
		m_selPhotoNewImageView.AfterHide();
		DYUtils.collapseSoftInputMethod(null);
		// Records focus after hiding; if the content field held it, focus is requested again so
		// afterShowAnimation finds it.
		m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus();
		if((m_lastviewFocus != null) && (m_lastviewFocus == m_contentEditText)){
			m_contentEditText.requestFocus();
		}
	}
	
	@Override
	public	void	afterShowAnimation(){
		// When the number field had focus, its text is selected and the picture buttons are
		// disabled. When nothing or the content field had focus, the content field gets focus and
		// the buttons are enabled, but its text is selected only when no pictures are chosen. Any
		// other saved view changes nothing.
		if((m_lastviewFocus != null) && (m_lastviewFocus == m_numberEditText)){
			DYUtils.SelectAndMoveToEndInEdit(m_numberEditText);
			m_imgSelectImg.setEnabled(false);
			m_imgCamera.setEnabled(false);
		}else if((m_lastviewFocus == null) || (m_lastviewFocus == m_contentEditText)){
			if(DYImageSelectManager.get().getCurSeledImageCount()<=0){
				DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			}
			m_contentEditText.requestFocus();			
			m_imgSelectImg.setEnabled(true);
			m_imgCamera.setEnabled(true);			
		}
	}
	
	@Override
	public	boolean	backBtnPressed(){
		// Stops the loader before clearing the pending map, so the thread cannot post thumbnails
		// for entries being removed.
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		return	false;
	}	
	
	private	void	ClearNeedGetThumbImage(){
		m_lockGetThumbImage.lock();
		m_mapNeedGetThumbImage.clear();
		m_lockGetThumbImage.unlock();
	}
	
	/**
	 * Lock-guarded write and read of the sending flag, which upload callbacks and mHandler both
	 * change.
	 */
	private	void	setSendState(boolean bIsSending){
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	
	private	boolean	IsSending(){
		boolean bIsRefreshing = false;
		m_lockSendState.lock();
		bIsRefreshing = m_bIsSending;
		m_lockSendState.unlock();		
		return	bIsRefreshing;
	}
	
	private	void	DoPost(){
		DoRealPost();
	}
	
	private	void	ClearUploadMissionItem(){
		m_lockFinishedMission.lock();
		m_mapFinishedUploadMission.clear();
		m_lockFinishedMission.unlock();
	}
	
	/**
	 * Each finished upload is stored under its index. When the count reaches the current selection
	 * count, the attachments are assembled in index order and the form is posted. Example with
	 * three pictures finishing in the order 2, 0, 1: sizes 1, 2, 3, so only the third callback
	 * posts.
	 */
	private	UploadImgHandler.ImageUploadHandleListener m_uploadAttachListener = new UploadImgHandler.ImageUploadHandleListener(){
		@Override
		public	void	onFinished(UploadImgHandler.DYUploadImgMissionItem mission){
			int					nFinishedCount = 0;
			m_lockFinishedMission.lock();
			m_mapFinishedUploadMission.put((Integer)mission.getUserData(), mission);
			nFinishedCount = m_mapFinishedUploadMission.size();
			m_lockFinishedMission.unlock();
			
			int nAttaCount = DYImageSelectManager.get().getCurSeledImageCount();
			if(nFinishedCount == nAttaCount){
				String strNumber = m_numberEditText.getText().toString();
				String strContent = m_contentEditText.getText().toString();
				strContent = GeneralUtil.TransDisplayStringToDB(strContent);
				m_lockFinishedMission.lock();
				List<DYTmpAttaAbbrInfo> listAtta = new ArrayList<DYTmpAttaAbbrInfo>();
				for(int nAttaIndex=0; nAttaIndex<nAttaCount; nAttaIndex++){
					// The int index autoboxes to Integer and matches the keys stored from
					// getUserData.
					UploadImgHandler.DYUploadImgMissionItem tmpMission = m_mapFinishedUploadMission.get(nAttaIndex);
					DYTmpAttaAbbrInfo atta = new DYTmpAttaAbbrInfo();
					atta.setHttpFileName(tmpMission.getHttpFileName());
					atta.setImageWidth(tmpMission.getImageWidth());
					atta.setImageHeight(tmpMission.getImageHeight());
					listAtta.add(atta);
				}
				m_lockFinishedMission.unlock();
				// If the request could not be queued, the flag and dialog are reset here, since no
				// HTTP callback will arrive.
				if(!DoRequestPostNewFix(strNumber, strContent, listAtta)){
					setSendState(false);
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_post_newfix);
				}
			}
		}

		@Override
		public	void	onFailed(UploadImgHandler.DYUploadImgMissionItem mission){
			// The attachment index is 0-based, so +1 gives the position shown to the user; the
			// flag and dialog are reset so Send can be tried again.
			int nAttaIndex = ((Integer)mission.getUserData());
			String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), nAttaIndex+1);
			ToastUtil.shortShow(strError);
			setSendState(false);
			DoLoadLogoHide();
		}		
	};
	
	/**
	 * Checks run in order: the trimmed number must be non-empty and pass the phone check, then the
	 * content must be non-empty. A failed check focuses the field and returns. While a send is in
	 * progress, a second press only shows the dialog again and starts nothing.
	 */
	private	void	DoRealPost(){
		String strNumber = m_numberEditText.getText().toString().trim();
		if(GeneralUtil.IsEmptyString(strNumber)){
			ToastUtil.shortShow(R.string.str_fix_number_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_numberEditText);
			return;					
		}else if(!GeneralUtil.isPhoneNumberValid(strNumber)){
			ToastUtil.shortShow(R.string.str_phonenumber_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_numberEditText);
			return;							
		}
		String strContent = m_contentEditText.getText().toString();
		if(GeneralUtil.IsEmptyString(strContent)){
			ToastUtil.shortShow(R.string.str_fix_content_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			return;										
		}else if(IsSending()){
			DoLoadLogoShow(R.string.str_sending_data);
			return;										
		}
		// Every selected file must exist before any upload starts; the first missing one stops the
		// send with its 1-based position.
		if((DYImageSelectManager.get().getCurSeledImageCount()>0)){
			List<String> listAttach = DYImageSelectManager.get().getCurSeledImagePath();
			if(listAttach.size()>0){
				for(int nAttaIndex=0; nAttaIndex<listAttach.size(); nAttaIndex++){
					if(!DYStorageFactory.isFileExisted(listAttach.get(nAttaIndex))){
						String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_atta_not_exist), nAttaIndex+1);
						ToastUtil.shortShow(strError);
						return;		
					}
				}
				// Old results are cleared first, so the count in onFinished covers only this send.
				ClearUploadMissionItem();
				for(int nAttaIndex=0; nAttaIndex<listAttach.size(); nAttaIndex++){
					String strImagePath = listAttach.get(nAttaIndex);
					UploadImgHandler.DYUploadImgMissionItem mission = new UploadImgHandler.DYUploadImgMissionItem();
					// The mission ID is the path's hash code, and the remote name keeps the text
					// from the last dot on: "/x/a.png" gives ".png" and so "atta.png", while a
					// path with no dot gives "atta".
					mission.setMissionID(strImagePath.hashCode());
					mission.setLocalFile(strImagePath);
					String strExt = "";
					int nPos = strImagePath.lastIndexOf(".");
					if(nPos>=0){
						strExt = strImagePath.substring(nPos);
					}
					mission.setHttpFileName(String.format("atta%s", strExt));
					mission.setUserData(nAttaIndex);
					mission.setListener(m_uploadAttachListener);
					UploadImgHandler.get().AddMissionToList(mission);
				}
				// With attachments, the post itself waits for m_uploadAttachListener; this path
				// returns after queuing the uploads.
				DoLoadLogoShow(R.string.str_sending_data);
				setSendState(true);				
				return;
			}
		}
		if(!strContent.isEmpty()){
			strContent = GeneralUtil.TransDisplayStringToDB(strContent);
		}		
		// Without attachments, the request is queued at once with a null list, so no attachment
		// parameters are added.
		DoLoadLogoShow(R.string.str_sending_data);
		setSendState(true);
		if(!DoRequestPostNewFix(strNumber, strContent, null)){
			setSendState(false);
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_failed_post_newfix);
		}
	}
	
	/**
	 * Builds the form fields: community ID, user ID, fix type, number and content. Each attachment
	 * adds three more whose names are formatted with its 1-based position. The fields are
	 * URL-encoded as UTF-8. Returns only whether SCHttpWorker accepted the mission, and false on
	 * any exception; the outcome arrives later through mHandler.
	 */
	private	boolean	DoRequestPostNewFix(String strNumber, String strContent, List<DYTmpAttaAbbrInfo> listAtta){
		String	strHttpAddr = SysConfigInfo.GetURLOfNewFix();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetCommuIDParamName(), String.valueOf(SysConfigInfo.get().getCurCommuID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetFixTypeParamName(), String.valueOf(DYPropertyShowManager.get().getCurFixType())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetNumberParamName(), strNumber));
		params.add(new BasicNameValuePair(SysConfigInfo.GetContentParamName(), strContent));
		if(listAtta != null){
			for(int nAttaIndex=0; nAttaIndex<listAtta.size(); nAttaIndex++){
				DYTmpAttaAbbrInfo atta = listAtta.get(nAttaIndex);
				String strParam = String.format(SysConfigInfo.getAttaAddrParamName(), nAttaIndex+1);
				params.add(new BasicNameValuePair(strParam, atta.getHttpFileName()));
				strParam = String.format(SysConfigInfo.getAttaWidthParamName(), nAttaIndex+1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageWidth())));
				strParam = String.format(SysConfigInfo.getAttaHeightParamName(), nAttaIndex+1);
				params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageHeight())));
			}
		}
		SCHttpMission mission = new SCHttpMission();
		String	urlparam = URLEncodedUtils.format(params, HTTP.UTF_8); 
		boolean bRet = false;
		try{
			mission.setRequestType(3);
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener(){

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if(succesed){
						// new String(byte[]) decodes the response with the platform default
						// charset before the text is passed to the handler.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_POSTNEWFIX_FINISHED, strInfo).sendToTarget();							
					}else{
						mHandler.obtainMessage(MSG_POSTNEWFIX_FAILED, null).sendToTarget();
					}			
				}
	 
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancel is reported exactly like a failed request.
					mHandler.obtainMessage(MSG_POSTNEWFIX_FAILED, null).sendToTarget();
				}});
			bRet = SCHttpWorker.get().addMission(mission, 0);
		}catch(Exception e){
			e.printStackTrace();
		}						
		return	bRet;
	}
	
	/**
	 * Created with the single-argument Callback constructor, so it uses the Looper of the thread
	 * that builds this object; every worker result ends up there.
	 */
	private	Handler	mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				// The dialog and flag are reset before parsing, so every branch below leaves the
				// form usable. A parse result of null counts as failure. Success clears the
				// selection, both fields, the thumbnails and their bitmaps, then goes back.
				case MSG_POSTNEWFIX_FINISHED:{
					DoLoadLogoHide();
					setSendState(false);
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if(retData == null){
						ToastUtil.shortShow(R.string.str_failed_post_newfix);
						return false;
					}else if(retData.isSuccessfulReturn()){
						DYImageSelectManager.get().clearSeledImageList();
						m_numberEditText.setText("");
						m_contentEditText.setText("");
						StopGetThumbImageThread();
						ClearNeedGetThumbImage();
						m_selPhotoImageViewLayout.removeAllViews();
						m_imgSelectImg.setChecked(true);	
						Iterator<ImageView> iter = m_mapSeledImageBitmap.keySet().iterator();
						while(iter.hasNext()){
							ImageView imageView = iter.next();
							Bitmap bitmap = m_mapSeledImageBitmap.get(imageView);
							imageView.setImageBitmap(null);
							// Detaches the bitmap from the view before recycling it, so the view
							// is not left drawing a recycled bitmap.
							bitmap.recycle();
						}
						m_mapSeledImageBitmap.clear();

						m_listSeledImageView.clear();
						m_listSeledImgMarkView.clear();			
						m_imgSelectTip.setTipCount(0);
						m_bottomBar.invalidate();
						HideSelectLayout();
						ToastUtil.longShow(R.string.str_finished_post_newfix);
						DYUtils.collapseSoftInputMethod(null);
						DYSwitchViewManager.get().DoBackBtnPressed(true);
						break;	
					}else{
						// The high byte of the code is forced to 0xff before matching and is then
						// read separately as the attachment number. For example, 0x01FFFFE7
						// becomes 0xFFFFFFE7, which is -25, and (0x01FFFFE7 & 0xff000000) >> 24
						// gives 1.
						int ret = retData.getRetCode();
						ret |= 0xff000000;
						switch(ret){
						case -26:
						case -25:
							int nAttaIndex = (retData.getRetCode() & 0xff000000)>>24;
							if(nAttaIndex == 0){
								ToastUtil.shortShow(R.string.str_failed_post_newfix);
							}else{
								ToastUtil.longShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), nAttaIndex));
							}
							break;
						default:
							ToastUtil.shortShow(R.string.str_failed_post_newfix);
							break;
						}
					}
				}
				break;
				
			case	MSG_POSTNEWFIX_FAILED:{
				DoLoadLogoHide();
				setSendState(false);
				ToastUtil.shortShow(R.string.str_failed_post_newfix);
			}
			break;
			
			case	MSG_POSTNEWFIX_CHANGELAYOUT:{
				// arg1 is the new root height. Example on a 1280-pixel screen when the keyboard
				// shrinks the root to 700: the bar top becomes 700 - 87 = 613, the bottom padding
				// becomes 10 + 87 = 97, and the panel closes.
				int nViewHeight = msg.arg1;
				int nBarHeight = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);

				//选择图片面板打开且为全屏高度时，不调整底部栏
				if((!m_imgSelectImg.isChecked() || nViewHeight != (int)SGContextFactory.getScreenHeight())){
					if(m_bottomBar != null){
						//新高度写入到底部栏高度
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
						layoutParams.topMargin = nViewHeight - nBarHeight;
						layoutParams.height = nBarHeight;
						m_bottomBar.setLayoutParams(layoutParams);
					}
				}
				//如果为正在布局为全屏时，设置较小的padding
				if(nViewHeight == (int)SGContextFactory.getScreenHeight()){
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
				}else{
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP+nBarHeight);
					//隐藏选择面板
					m_selectLayout.setVisibility(View.GONE);
					m_imgSelectImg.setChecked(false);
				}				
			}
			break;
			
			case	MSG_POSTNEWFIX_MOVETOEND:{
				// Scrolls as far right as the strip's width allows, which brings the last tile and
				// the add tile into view.
				int nWidth = m_selPhotoImageViewLayout.getWidth();
				m_selPhotoScrollView.scrollTo(nWidth, 0);
			}
			break;			
			
			case	MSG_POSTNEWFIX_SHOWIMAGE:{
    			Bitmap	bitmap = (Bitmap)msg.obj;
    			// Rebuilds the 64-bit gallery ID from arg1 as the high half and arg2 as the low
    			// half; ID 5 arrives as 0 and 5. A thumbnail whose tile was deleted meanwhile is
    			// no longer in the map and is not shown.
    			long	lImageID = ((long)msg.arg1)<<32;
    			lImageID |= (long)msg.arg2;
    			m_lockGetThumbImage.lock();
    			ImageView imageView = m_mapNeedGetThumbImage.get(lImageID);
    			if(imageView != null){
    				imageView.setImageBitmap(bitmap);
    				m_mapSeledImageBitmap.put(imageView, bitmap);
    			}
    			m_lockGetThumbImage.unlock();
			}
			break;

			case	MSG_POSTNEWFIX_NEWPHOTO:{
				// The ID travels as a boxed Long in obj because arg1 and arg2 are only ints.
				long lImageID = ((Long)msg.obj);
				DoAddNewPhoto(lImageID);
			}
			break;	
			
			default:
				break;
			}
			return true;
		}});
	
	/**
	 * Closes the panel without hiding the photo strip, unlike HideSelectImageLayout below.
	 */
	private	void	HideSelectLayout(){
		m_selectLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}
	
	/**
	 * Places the panel at the bottom and the bar right above it. On a 1280-pixel screen the panel
	 * is 471 high with a top of 809, and the bar top is 809 - 87 = 722. The photo strip is made
	 * visible even when the panel already was.
	 */
	private	void	ShowSelectImageLayout(){
		if(m_selectLayout.getVisibility()!= View.VISIBLE){
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_selectLayout.getLayoutParams();
			layoutParams.height = (int)(m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			layoutParams.topMargin = (int)((1 - m_fSelectLayoutHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
			m_selectLayout.setLayoutParams(layoutParams);
			m_selectLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
			bottomBarLayoutParams.height = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			bottomBarLayoutParams.topMargin = layoutParams.topMargin - bottomBarLayoutParams.height;
			m_bottomBar.setLayoutParams(bottomBarLayoutParams);
		}
		m_selPhotoLayout.setVisibility(View.VISIBLE);
	}
	
	private	void	HideSelectImageLayout(){
		m_selectLayout.setVisibility(View.GONE);
		m_selPhotoLayout.setVisibility(View.GONE);
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		m_imgSelectImg.setChecked(false);
	}
	
	@Override
	public	void	forceRefresh(){
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		m_titleBar.SetTitle(DYUtils.getFixTypeDesc(DYPropertyShowManager.get().getCurFixType()));
		m_titleBar.invalidate();
		DYUtils.collapseSoftInputMethod(null);
		m_imgSelectImg.setChecked(true);
		Iterator<ImageView> iter = m_mapSeledImageBitmap.keySet().iterator();
		while(iter.hasNext()){
			ImageView imageView = iter.next();
			Bitmap bitmap = m_mapSeledImageBitmap.get(imageView);
			imageView.setImageBitmap(null);
			bitmap.recycle();
		}
		m_mapSeledImageBitmap.clear();
		m_listSeledImageView.clear();
		m_listSeledImgMarkView.clear();
		LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams)m_selPhotoScrollView.getLayoutParams();
		scrollLayoutParams.height = (int)(m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_selPhotoScrollView.setLayoutParams(scrollLayoutParams);
		m_selPhotoImageViewLayout.removeAllViews();
		List<Long> listSeledImage = DYImageSelectManager.get().getCurSeledImageList();
		int nIndex=0;
		for(nIndex=0; nIndex<listSeledImage.size(); nIndex++){
			ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);	
			// Tile i sits at i * (gap + width); at 720 pixels wide the gap is 40 and the width
			// 160, so tile 2 is at 400. The top margin equals the close-mark size, leaving room
			// for the mark to overhang upward.
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth)*nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;	
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			m_mapNeedGetThumbImage.put(listSeledImage.get(nIndex), imageView);
			imageView.setImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
			m_selPhotoImageViewLayout.addView(imageView);
			m_listSeledImageView.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Finds the tapped tile's position and passes it to DoShowSeledImageByIndex.
					for(int ndex=0; ndex<m_listSeledImageView.size(); ndex++){
						if(v == m_listSeledImageView.get(ndex)){
							DoShowSeledImageByIndex(ndex);
						}
					}
				}});
			
			ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
			// The close mark is centred on the tile's top-right corner: with a 55-pixel mark on
			// tile 2, its top is 55 - 27 = 28 and its left is 400 + 160 - 27 = 533.
			markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth/2;
			markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth/2;
			markView.setLayoutParams(markLayoutParams);
			markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
			m_selPhotoImageViewLayout.addView(markView);
			m_listSeledImgMarkView.add(markView);
			markView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					DoDelSeledImageByIndex((ImageView)v);
				}});
		}
		if(m_mapNeedGetThumbImage.size()>0){
			StartGetThumbImageThread();
		}
		// After the loop nIndex equals the number of tiles, so the add tile goes into the next
		// free slot; with five tiles it is left out and hidden.
		if(nIndex<5){
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);	
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth)*nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
		}else{
			m_selPhotoNewImageView.AfterHide();
		}
		// The text shows how many pictures are chosen and how many more are allowed, out of five.
		String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
		String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 
					5-m_listSeledImageView.size());
		m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
		m_imgSelectTip.setTipCount(m_listSeledImageView.size());
		m_bottomBar.invalidate();
		ShowSelectImageLayout();
		// Queued on mHandler, so the scroll runs after this method returns.
		mHandler.sendEmptyMessage(MSG_POSTNEWFIX_MOVETOEND);
	}
	
	private	void	DoShowSeledImageByIndex(int nIndex){
		
	}
	
	/**
	 * The mark's list position identifies the picture. Its pending thumbnail entry is dropped
	 * under the lock; the loop breaks right after removal, so iteration stops there. A loaded
	 * bitmap is recycled, and every later tile and mark moves one slot left. Deleting position 1
	 * of 3 moves the old position 2 to left margin 200, and the add tile takes slot 2.
	 */
	private	void	DoDelSeledImageByIndex(ImageView markView){
		int nCurIndex = m_listSeledImgMarkView.indexOf(markView);
		if(nCurIndex >= 0){
			ImageView	selImageView = m_listSeledImageView.get(nCurIndex);	
			m_lockGetThumbImage.lock();
			for(Long lTmpImageID : m_mapNeedGetThumbImage.keySet()){				
				ImageView tmpImageView = m_mapNeedGetThumbImage.get(lTmpImageID);
				if(tmpImageView == selImageView){
					m_mapNeedGetThumbImage.remove(lTmpImageID);
					break;
				}
			}
			m_lockGetThumbImage.unlock();
					
			Bitmap bitmap = m_mapSeledImageBitmap.get(selImageView);
			selImageView.setImageBitmap(null);
			if(bitmap != null){
				bitmap.recycle();
			}
			m_mapSeledImageBitmap.remove(selImageView);
			m_listSeledImageView.remove(nCurIndex);
			m_listSeledImgMarkView.remove(nCurIndex);
			m_selPhotoImageViewLayout.removeView(selImageView);
			m_selPhotoImageViewLayout.removeView(markView);
			int nIndex = 0;
			for(nIndex=nCurIndex; nIndex<m_listSeledImageView.size(); nIndex++){
				ImageView tmpImageView = m_listSeledImageView.get(nIndex);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);	
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth)*nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				tmpImageView.setLayoutParams(imageLayoutParams);
				ImageView tmpMarkView = m_listSeledImgMarkView.get(nIndex);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth/2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth/2;
				tmpMarkView.setLayoutParams(markLayoutParams);
			}
			// Removing and re-adding the add tile covers the case where it had been removed at
			// five pictures; it is placed at the first free slot.
			m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);	
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth)*nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
			m_selPhotoNewImageView.AfterShow();
			String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
			String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 
						5-m_listSeledImageView.size());
			m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
			m_imgSelectTip.setTipCount(m_listSeledImageView.size());
			m_bottomBar.invalidate();
			// Removes the same position from the manager, which keeps the view lists and the
			// selection in step.
			DYImageSelectManager.get().removeSeledImageByIndex(nCurIndex);
		}
	}
	
	/**
	 * Posts to mHandler, so it can be called from any thread; IDs of zero or less are ignored.
	 */
	public	void	AddNewPhoto(long lImageID){
		if(lImageID > 0){
			mHandler.obtainMessage(MSG_POSTNEWFIX_NEWPHOTO, lImageID).sendToTarget();
		}
	}
	
	/**
	 * Adds one tile and close mark in the next slot, loading the gallery thumbnail directly on
	 * this thread. At five tiles the add tile is removed and hidden; otherwise it moves one slot
	 * right. The panel opens if the picture button was unchecked.
	 */
	private	void	DoAddNewPhoto(long lImageID){
		if(lImageID > 0){
			int nIndex = m_listSeledImageView.size();
			if(nIndex<5){
				ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);	
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth)*nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;	
				imageView.setLayoutParams(imageLayoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID));
				m_selPhotoImageViewLayout.addView(imageView);
				m_listSeledImageView.add(imageView);
				imageView.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
						for(int ndex=0; ndex<m_listSeledImageView.size(); ndex++){
							if(v == m_listSeledImageView.get(ndex)){
								DoShowSeledImageByIndex(ndex);
							}
						}
					}});
				
				ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin = imageLayoutParams.topMargin - m_nSelImageCloseSignWidth/2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth/2;
				markView.setLayoutParams(markLayoutParams);
				markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
				m_selPhotoImageViewLayout.addView(markView);
				m_listSeledImgMarkView.add(markView);
				markView.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) {
						DoDelSeledImageByIndex((ImageView)v);
					}});
				nIndex = m_listSeledImageView.size();
				if(nIndex<5){
					RelativeLayout.LayoutParams imageLayoutParams1 = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);	
					imageLayoutParams1.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth)*nIndex;
					imageLayoutParams1.topMargin = m_nSelImageCloseSignWidth;
					m_selPhotoNewImageView.setLayoutParams(imageLayoutParams1);
				}else{
					m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
					m_selPhotoNewImageView.AfterHide();
				}
				String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
				String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 
							5-m_listSeledImageView.size());
				m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
				m_imgSelectTip.setTipCount(m_listSeledImageView.size());
				m_bottomBar.invalidate();
				if(!m_imgSelectImg.isChecked()){
					m_imgSelectImg.setChecked(true);
					ShowSelectImageLayout();
				}
				mHandler.sendEmptyMessage(MSG_POSTNEWFIX_MOVETOEND);
			}
		}
	}
	
	//布局大小改变监听：高度变大且选择图片面板打开或接近全屏时，按全屏高度处理
	private	SGRelativeLayout.RelativeLayoutSizeChangeListener	m_layoutSizeChangeListener = new SGRelativeLayout.RelativeLayoutSizeChangeListener(){
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// An old height of 0 means the first layout, which is skipped. When the height grows,
			// the actual height is reported only if the panel is closed and the new height is at
			// most 0.8 of the screen; otherwise full screen height is reported. Growing from 700
			// to 1200 on a 1280-pixel screen gives 0.94, so 1280 is sent. When the height shrinks,
			// the actual height is always reported.
			if(oldh != 0){
				Message msg = new Message();
				msg.what = MSG_POSTNEWFIX_CHANGELAYOUT;
				if(h>oldh){
					float pro = h*1.0f/(int)SGContextFactory.getScreenHeight();
					if(!m_imgSelectImg.isChecked() && !(pro>0.8f)){
						msg.arg1 = h;
					}else{
						msg.arg1 = (int)SGContextFactory.getScreenHeight();
					}
				}else{
					msg.arg1 = h;
				}
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private	SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){

		@Override
		public void onBarTitleTouched() {			
		}
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
		}
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
		}
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item reacts: it hides the keyboard and asks DYSwitchViewManager to go
			// back.
			if(item == m_backItem){
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}};

	/**
	 * Takes a snapshot of the positive pending IDs under the lock, then loads each thumbnail
	 * outside the lock so the handler is not blocked. Each bitmap is posted with its ID split into
	 * two ints. The 10 ms sleep lets an interrupt from StopGetThumbImageThread end the run through
	 * InterruptedException.
	 */
	public class	GetThumbImageThread	extends Thread{
		public	GetThumbImageThread(){
		}
		
		public	void	run(){
			try{
				List<Long> listIDs = new ArrayList<Long>();
				m_lockGetThumbImage.lock();
				for(Long lImageID : m_mapNeedGetThumbImage.keySet()){
					if(lImageID > 0){
						listIDs.add(lImageID);
					}
				}
				m_lockGetThumbImage.unlock();
				for(Long lImageID : listIDs){
			    	Bitmap bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID);
					if(bitmap != null){
						// Splits the ID into its high and low 32 bits; 0x0000000100000002 is sent
						// as arg1 = 1 and arg2 = 2, and MSG_POSTNEWFIX_SHOWIMAGE joins them back
						// together.
						mHandler.obtainMessage(MSG_POSTNEWFIX_SHOWIMAGE, (int)((lImageID&0xffffffff00000000L)>>32), (int)((lImageID&0x00000000ffffffffL)>>0), bitmap).sendToTarget();
						Thread.sleep(10);
						if(Thread.State.TERMINATED == m_hGetThumbImageThread.getState()){
							return;
						}
					}
				}
			}catch(InterruptedException  e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing while a loader handle exists, so at most one thread started here is tracked at
	 * a time.
	 */
	public	void	StartGetThumbImageThread(){
		if(m_hGetThumbImageThread == null){
			m_hGetThumbImageThread = new GetThumbImageThread();
			m_hGetThumbImageThread.start();
		}
	}
	
	/**
	 * Interrupts the loader, then blocks the caller, polling every 10 ms until the thread has
	 * terminated, before clearing the handle so a later start creates a fresh thread.
	 */
	public	void	StopGetThumbImageThread(){
		if(m_hGetThumbImageThread != null){
			m_hGetThumbImageThread.interrupt();
			while(Thread.State.TERMINATED != m_hGetThumbImageThread.getState()){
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
