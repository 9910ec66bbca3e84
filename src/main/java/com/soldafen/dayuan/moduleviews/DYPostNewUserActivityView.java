/*
 * Builds and runs a form screen where the user composes a new activity post with subject, date,
 * cost, address, body text and up to five gallery or camera photos, then submits it.
 * createModuleView inflates and sizes every control from screen-relative fractions, and callbacks
 * from the title bar, date picker, type dialog, image buttons and keyboard-driven size changes
 * update that state. Sending first uploads each selected photo through UploadImgHandler, gathers
 * the finished missions by index, and then posts the form fields plus attachment names and sizes
 * as one URL-encoded request. Network, upload and thumbnail results are all funnelled back through
 * mHandler, which updates the views. The thumbnail strip keeps three collections index-aligned
 * with DYImageSelectManager's selected-image list.
 */
package com.soldafen.dayuan.moduleviews;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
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
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSelectDateManager;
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
import com.soldafen.dayuan.views.DYSingleSelDialog;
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

public class DYPostNewUserActivityView extends DYBaseModuleView{
	/**
	 * Identity hash of the class, used as this module's ID when the switch manager shows it and
	 * when the image selector is told which module is picking images.
	 */
	public static final int ID_MODULE_VIEW = DYPostNewUserActivityView.class.hashCode();
	
	/**
	 * Inflated root view, returned by getModuleView; its size-change listener drives the keyboard
	 * relayout logic.
	 */
	private SGRelativeLayout m_newActivityRoot = null;
	
	
	// 各控件尺寸相对屏幕的比例（0~1）
	private final float m_fInfoHeightScale = 0.064f;
	/**
	 * Fractions of screen width or height; every pixel size below is fraction times dimension plus
	 * 0.5, truncated to int, i.e. rounded to nearest.
	 */
	private final float m_fRightArrowImageWidthScale = 0.0533f;
	private final float m_fContentHeightScale = 0.5f;
	private final float m_fBottomBarHeightScale = 0.068f;
	private final float m_fSelImageTipsWidthScale = 0.04f;
	private final float m_fSendBtnWidthScale = 0.1667f;
	private final float m_fSendBtnHeightScale = 0.0889f;
	
	/**
	 * Fractions for the photo selection panel: the panel height, the strip scroll height, and each
	 * thumbnail tile's width, height, horizontal gap and delete-mark size.
	 */
	private final float m_fSelectLayoutHeightScale = 0.368f;
	private final float m_fSelImageScrollHieghtScale = 0.256f;
	private final float m_fSelImageViewWidthScale = 0.2222f;
	private final float m_fSelImageViewHeightScale = 0.196f;
	private final float m_fSelImageViewHorDiffScale = 0.0556f;
	private final float m_fSelImageCloseSignWidthScale = 0.0763f;
	
	/**
	 * Pixel tile sizes derived once in createModuleView; all tile placement in forceRefresh,
	 * DoAddNewPhoto and DoDelSeledImageByIndex reads them. With a 1080-pixel-wide screen, width =
	 * (int)(0.2222*1080+0.5) = 240, gap = 60 and mark = 82.
	 */
	private int m_nSelImageViewWidth = 0;
	private int m_nSelImageViewHeight = 0;
	private int m_nSelImageViewHorDiff = 0;
	private int m_nSelImageCloseSignWidth = 0;
	
	/**
	 * Thumbnail views and their delete marks, kept index-aligned with each other and with the
	 * image manager's selection, so position i in either list means selected image i.
	 */
	private List<ImageView> m_listSeledImageView = new LinkedList<ImageView>();
	private List<ImageView> m_listSeledImgMarkView = new LinkedList<ImageView>();
	/**
	 * Bitmaps placed into thumbnail views by the loader thread, kept so they can be recycled when
	 * a tile is removed or the strip is rebuilt.
	 */
	private Map<ImageView, Bitmap> m_mapSeledImageBitmap = new HashMap<ImageView, Bitmap>();
	
	/**
	 * Background loader state: m_mapNeedGetThumbImage maps gallery image ID to the placeholder
	 * view awaiting its thumbnail, and m_lockGetThumbImage guards it against the loader thread
	 * reading it concurrently.
	 */
	private GetThumbImageThread m_hGetThumbImageThread = null;
	private Map<Long, ImageView> m_mapNeedGetThumbImage = new HashMap<Long, ImageView>();
	private ReentrantLock m_lockGetThumbImage = new ReentrantLock();
	/**
	 * Finished upload missions keyed by attachment index (the mission's user data); when its size
	 * reaches the selected count, the final post request is built from it.
	 */
	private Map<Integer, DYUploadImgMissionItem> m_mapFinishedUploadMission = new HashMap<Integer, DYUploadImgMissionItem>();
	private ReentrantLock m_lockFinishedMission = new ReentrantLock();
	
	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	private LinearLayout m_bottomBar = null;
	private RelativeLayout m_layoutSelectImg = null;
	private SGCustomClickImageView m_imgSelectImg = null;
	private SGNewTipsView m_imgSelectTip = null;
	private SGCustomClickImageView m_imgCamera = null;
	private Button m_btnSend = null;
	
	private RelativeLayout m_selectLayout = null;
	private LinearLayout m_selPhotoLayout = null;
	private HorizontalScrollView m_selPhotoScrollView = null;
	private RelativeLayout m_selPhotoImageViewLayout = null;
	private SGCustomLoadImageView m_selPhotoNewImageView = null;
	private TextView m_selPhotoDescText = null;
	
	private LinearLayout m_layoutType = null;
	private TextView m_txtType = null;
	private SGBackgroundEditText m_subjectEditText = null;
	private TextView m_txtActivityDate = null;
	private SGBackgroundEditText m_costEditText = null;
	private SGBackgroundEditText m_addrEditText = null;
	private SGBackgroundEditText m_contentEditText = null;
	/**
	 * Chosen activity time; never null after createModuleView, and its epoch milliseconds are sent
	 * as the date parameter.
	 */
	private Date m_dtActivity = null; // 本次活动的时间

	/**
	 * Forum type chosen in the type dialog, 1-based (1 or 2); only used when DYPropertyShowManager
	 * reports type 0.
	 */
	private int m_nCurActivityType = 0; // 当前选中的活动之所属圈子
	
	/**
	 * True from the moment uploads or the request are queued until a result or failure arrives;
	 * read and written only through the lock-guarded setSendState and IsSending.
	 */
	private boolean m_bIsSending = false;	// 是否正在发送
	private ReentrantLock m_lockSendState = new ReentrantLock();
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	/**
	 * Focus captured when the module hides, consulted by afterShowAnimation to decide whether to
	 * refocus the body editor.
	 */
	private View m_lastviewFocus = null;    // 离开的时候点中的焦点
	
	// 本Handler处理的消息队列
	private final int MSG_POSTNEWACTIVITY_FINISHED = 1;
	/**
	 * Message codes handled by mHandler; worker threads and listeners post these instead of
	 * touching views directly.
	 */
	private final int MSG_POSTNEWACTIVITY_FAILED = 2;
	private final int MSG_POSTNEWACTIVITY_CHANGELAYOUT = 3;
	private final int MSG_POSTNEWACTIVITY_MOVETOEND = 4;
	private final int MSG_POSTNEWACTIVITY_SHOWIMAGE = 5;
	private final int MSG_POSTNEWACTIVITY_NEWPHOTO = 6;
	
	/**
	 * Top and bottom padding in pixels for the body editor; when the keyboard is up the bottom
	 * padding also adds the bar height so text is not hidden behind the bottom bar.
	 */
	private final int POSTNEWTHREAD_PADDING_GAP = 10; // padding间隔
	
	/**
	 * Shows the modal waiting dialog with the given string resource, or the generic loading text
	 * when infoID is 0.
	 */
	private void DoLoadLogoShow(int infoID)
	{
		if (infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, 
					true, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, 
					true, null, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
		
	/**
	 * Inflates the layout, sizes every control from screen dimensions, and wires all listeners.
	 * The activity date is set to the next hour first so later code can read it before any date is
	 * chosen. Both the selection panel and the photo strip start hidden and the send button starts
	 * disabled.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void createModuleView(Context context) {
		
		//使该数据加载时间不至于为空
		m_dtActivity = DYUtils.getNextHour();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		m_newActivityRoot = (SGRelativeLayout)inflater.inflate(R.layout.layout_moduleview_newuseractivity, null);
		m_newActivityRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		//initialize image size
		m_nSelImageViewWidth = (int)((m_fSelImageViewWidthScale * SGContextFactory.getScreenWidth() + 0.5f));
		m_nSelImageViewHeight = (int)((m_fSelImageViewHeightScale * SGContextFactory.getScreenHeight() + 0.5f));
		m_nSelImageViewHorDiff = (int)(m_fSelImageViewHorDiffScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nSelImageCloseSignWidth = (int)(m_fSelImageCloseSignWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		m_titleBar = (SGBarView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_titlebar);
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Title bar takes the top 0.0833 of the screen; the scroll area below starts at that same
		// fraction.
		titleParams.height = (int)(0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(titleParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle("");	
		m_backItem = new SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_bottomBar = (LinearLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_bottombar);
		RelativeLayout.LayoutParams bottomLayoutParam = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
		// Top margin 0.932 plus height 0.068 puts the bottom bar exactly at the bottom edge of the
		// screen.
		bottomLayoutParam.topMargin = (int)(0.932f * SGContextFactory.getScreenHeight() + 0.5f);
		bottomLayoutParam.height = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(bottomLayoutParam);
		// Consuming every touch stops taps on the bar's empty space from reaching the scroll view
		// underneath.
		m_bottomBar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				return true;
			}
    	});
			
		m_layoutSelectImg = (RelativeLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_bottom_imgselect_layout);
		// The selector's container is sized to the icon bitmap's own pixel size rather than a
		// screen fraction.
		Point ptSelectImg = SGImageFactory.get().getBmpSize(context.getResources(), R.drawable.sc_icon_selimage);
		RelativeLayout.LayoutParams selImgParams = (RelativeLayout.LayoutParams)m_layoutSelectImg.getLayoutParams();
		selImgParams.width = ptSelectImg.x;
		selImgParams.height = ptSelectImg.y;
		m_layoutSelectImg.setLayoutParams(selImgParams);
		m_imgSelectImg = (SGCustomClickImageView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_bottom_imgselect_image);
		m_imgSelectImg.SetCustomImageID(R.drawable.sc_icon_selimage, 3);
		m_imgSelectImg.SetPressedImageID(R.drawable.sc_icon_selimage_pressed);
		m_imgSelectImg.setCheckView(true);
		// The image button acts as a toggle: checking it opens the gallery picker when nothing is
		// selected yet or shows the strip of selected images, and unchecking it hides the strip.
		m_imgSelectImg.setEventListener(new CustomClickImageViewEventListener(){
			@Override
			public void onClicked() {
				if (m_imgSelectImg.isChecked())
				{
					if (DYImageSelectManager.get().getCurSeledImageCount() <= 0)
					{
						// 当前无附件，就显示出附件选择列表
						DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
					}
					else
					{
						// 有附件，就显示出已选附件的列表
						DYUtils.collapseSoftInputMethod(null);
						ShowSelectImageLayout();
					}
				}
				else
				{
					HideSelectImageLayout();
				}
			}
		});
		m_imgSelectTip = (SGNewTipsView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_bottom_imgselect_tipsview);
		RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams)m_imgSelectTip.getLayoutParams();
		tipsParam.width = (int)(m_fSelImageTipsWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		tipsParam.height = tipsParam.width;
		m_imgSelectTip.setLayoutParams(tipsParam);
		// Camera button: same bitmap-sized layout as the selector button, with its own pressed
		// image.
		m_imgCamera = (SGCustomClickImageView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_bottom_camera_image);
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
				// Five is the maximum number of attachments, the same limit used by the strip and
				// the add tile.
				if (m_listSeledImageView.size() < 5)
				{
					// 进入拍照并保存到本地的流程...
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						ToastUtil.shortShow(R.string.str_sdcard_error_savephoto);
						return;
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The output file name carries the current epoch milliseconds, so each capture
					// gets a distinct file under the photo cache root; the path is stored with the
					// image manager before the camera starts so the result can be located
					// afterwards.
					String strFileName = String.format("%s/dayuan%d.jpg", DYCacheFactory.get().getPhotoImageCacheRoot(), new Date().getTime());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFileName)));
					DYImageSelectManager.get().setCurTakePhotoImagePath(strFileName);
					
					// Request code 1001 is what the main activity's onActivityResult receives for
					// this capture.
					DYMainActivity.m_mainActivity.startActivityForResult(intent, 1001);
				}
				else
				{
					ToastUtil.shortShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choose_max_count), 5));
				}
			}
		});
		m_btnSend = (Button)m_newActivityRoot.findViewById(R.id.new_useractivity_view_bottom_send_btn);
		RelativeLayout.LayoutParams btnParam = (RelativeLayout.LayoutParams)m_btnSend.getLayoutParams();
		// Both send-button dimensions scale with screen width; for width 1080 this gives 178 by 96
		// pixels (the width has 2 subtracted after rounding).
		btnParam.width = (int)(m_fSendBtnWidthScale * SGContextFactory.getScreenWidth() + 0.5f) - 2;
		btnParam.height = (int)(m_fSendBtnHeightScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_btnSend.setLayoutParams(btnParam);
		m_btnSend.setEnabled(false); // 默认禁用
		m_btnSend.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DoPost();
			}
		});
		
		ScrollView scroll = (ScrollView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_scroll);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
		// Scroll area spans from below the title bar to above the bottom bar: 0.0833 + 0.8487 +
		// 0.068 = 1.0 of the screen height.
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)(0.8487f * SGContextFactory.getScreenHeight() + 0.5f);
		scroll.setLayoutParams(layoutParam);
		
		m_layoutType = (LinearLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_activitytype_layout);
		LinearLayout realLayoutType = (LinearLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_activitytype_reallayout);
		LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams)realLayoutType.getLayoutParams();
		layoutParam1.height = (int)(m_fInfoHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		realLayoutType.setLayoutParams(layoutParam1);
		m_txtType = (TextView)m_newActivityRoot.findViewById(R.id.new_usedactivity_view_activitytype_text);
		ImageView imgType = (ImageView)m_newActivityRoot.findViewById(R.id.new_usedactivity_view_activitytype_img);
		RelativeLayout.LayoutParams imgLayoutParam = (RelativeLayout.LayoutParams)imgType.getLayoutParams();
		imgLayoutParam.width = (int)(m_fRightArrowImageWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		// Arrow image height is copied from the row's width field rather than computed from a
		// scale.
		imgLayoutParam.height = layoutParam1.width;
		imgType.setLayoutParams(imgLayoutParam);
		imgType.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		m_layoutType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				doChangeType();
			}
		});
		
		m_subjectEditText = (SGBackgroundEditText)m_newActivityRoot.findViewById(R.id.new_useractivity_view_subject_edit);
		
		LinearLayout timeLayout = (LinearLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_time_layout);
		LinearLayout.LayoutParams layoutParam2 = (LinearLayout.LayoutParams)timeLayout.getLayoutParams();
		layoutParam2.height = (int)(m_fInfoHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		timeLayout.setLayoutParams(layoutParam2);
		m_txtActivityDate = (TextView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_time_text);
		ImageView imgTime = (ImageView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_time_img);
		RelativeLayout.LayoutParams imgLayoutParam1 = (RelativeLayout.LayoutParams)imgTime.getLayoutParams();
		imgLayoutParam1.width = (int)(m_fRightArrowImageWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		imgLayoutParam1.height = layoutParam2.width;
		imgTime.setLayoutParams(imgLayoutParam1);
		imgTime.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		timeLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				doChangeTime();
			}
		});		
		
		m_addrEditText = (SGBackgroundEditText)m_newActivityRoot.findViewById(R.id.new_useractivity_view_addr_edit);
		m_costEditText = (SGBackgroundEditText)m_newActivityRoot.findViewById(R.id.new_useractivity_view_cost_edit);
		
		m_contentEditText = (SGBackgroundEditText)m_newActivityRoot.findViewById(R.id.new_useractivity_view_content_edit);
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)m_contentEditText.getLayoutParams();
		contentParams.height = (int)(m_fContentHeightScale * SGContextFactory.getScreenHeight() + 0.5f);

		m_contentEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);		
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_useractivity_content_bk_text));
    	// The selector and camera buttons are usable only while the body editor has focus.
    	m_contentEditText.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {				
				// 内容编辑框焦点变化时，设置选图和拍照按钮的可用性
				m_imgSelectImg.setEnabled(hasFocus);
				m_imgCamera.setEnabled(hasFocus);
			}
    	});
    	// The send button is enabled when either the subject or the body is non-empty; it is only
    	// re-evaluated on body edits, though the test also reads the subject.
    	m_contentEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {	
				String strSubject = m_subjectEditText.getText().toString();
			    String strContent = m_contentEditText.getText().toString();
			    if (!GeneralUtil.IsEmptyString(strSubject) || !GeneralUtil.IsEmptyString(strContent))
			    {
			    	m_btnSend.setEnabled(true);
			    }
			    else
			    {
			    	// 标题和内容都为空时，未达到提交的条件
			    	m_btnSend.setEnabled(false);
			    }
			}
    	});

    	// Photo selection panel; like the bottom bar it swallows touches so they do not fall
    	// through, and it is sized again each time ShowSelectImageLayout shows it.
    	m_selectLayout = (RelativeLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_select_layout);
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_selectLayout.getLayoutParams();
    	layoutParams.height = (int)(m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
    	m_selectLayout.setLayoutParams(layoutParams);
    	m_selectLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				return true;
			}
    	});
    	
    	m_selPhotoLayout = (LinearLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_photo_select_layout);
    	m_selPhotoLayout.setVisibility(View.GONE);
    	m_selPhotoScrollView = (HorizontalScrollView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_photo_select_scroll);
    	LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)m_selPhotoScrollView.getLayoutParams();
    	layoutParams3.height = (int)(m_fSelImageScrollHieghtScale * SGContextFactory.getScreenHeight() + 0.5f);
    	layoutParams3.topMargin = 0;
    	m_selPhotoScrollView.setLayoutParams(layoutParams3);
    	m_selPhotoScrollView.setVerticalScrollBarEnabled(false);
    	m_selPhotoScrollView.setHorizontalScrollBarEnabled(false);
    	m_selPhotoImageViewLayout = (RelativeLayout)m_newActivityRoot.findViewById(R.id.new_useractivity_view_photo_select_image_layout);
    	m_selPhotoNewImageView = (SGCustomLoadImageView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_photo_select_imageview_new);
    	m_selPhotoDescText = (TextView)m_newActivityRoot.findViewById(R.id.new_useractivity_view_photo_select_text);

    	// Fixed "add attachment" tile; forceRefresh and the add/delete paths move it to sit just
    	// after the last thumbnail, and tapping it opens the gallery picker.
    	m_selPhotoNewImageView.SetCustomImage(R.drawable.sc_icon_add_atta, null, 3);
    	m_selPhotoNewImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectImagePathView.ID_MODULE_VIEW, true);
			}
    	});
    	
    	m_selectLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Title bar listener; only the back item does anything, closing the keyboard and asking the
	 * switch manager to go back.
	 */
	private OnBarItemListener m_BarItemListener = new OnBarItemListener(){
		@Override
		public void onBarItemTouchIn(SGBarItem pItem) {}
		@Override
		public void onBarItemTouchOut(SGBarItem pItem) {}
		@Override
		public void onBarItemTouched(SGBarItem pItem) {
			if (pItem == m_backItem)
			{
				DYUtils.collapseSoftInputMethod(null);
				// 直接执行DoBackPressed动作，而不是模拟系统的BackPressed动作
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		@Override
		public void onBarTitleTouched() {}
	};
	
	/**
	 * Turns root-size changes (the soft keyboard opening or closing) into a CHANGELAYOUT message
	 * whose arg1 is the height the layout should use. Old height 0 is the first layout pass and is
	 * ignored. When the root grows and either the selector is checked or the new height exceeds
	 * 80% of the screen, full screen height is sent; otherwise the new height is sent as is.
	 * Example on a 1920 screen: growing to 1800 gives ratio 0.94, so 1920 is sent; growing to 1000
	 * with the selector unchecked sends 1000.
	 */
	private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = 
		new SGRelativeLayout.RelativeLayoutSizeChangeListener(){

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (oldh != 0) // 为0时是刚初始化，不需要处理
			{			
				Message msg = new Message();
				msg.what = MSG_POSTNEWACTIVITY_CHANGELAYOUT;
				if (h > oldh)
				{
					// 键盘在隐藏，此时光标焦点应该是内容对应的编辑框，
					// 再判断一下当前选择图片模式是否为“选中”，选中状态即为从“选择图片”按钮那边点出来的，
					// 要将主人容器变为一整屏的高度
					float pro = (float)h / (int)SGContextFactory.getScreenHeight();
					if (m_imgSelectImg.isChecked() 
							|| pro > 0.8f)
					{
						msg.arg1 = (int)SGContextFactory.getScreenHeight();
					}
					else
					{
						msg.arg1 = h;
					}
				}				
				else
				{
					// 键盘在弹出，此时光标焦点应该是内容对应的编辑框，
					msg.arg1 = h;
				}
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed this object;
	 * every view change from worker threads or network listeners is routed through here. The
	 * bottom bar height is recomputed per message, e.g. (int)(0.068*1920+0.5) = 131 on a
	 * 1920-pixel screen.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) 
		{
			int nViewHeight = 0;
			int nBarHeight = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			switch(msg.what)
        	{	        						
        	// Server reply: the waiting dialog closes and the send flag clears before parsing, so
        	// a bad reply never leaves the form locked.
        	case MSG_POSTNEWACTIVITY_FINISHED:
    		{
    			DoLoadLogoHide();
    			
    			setSendState(false);
    			
    			// An unparsable reply shows the generic failure toast and leaves the message
    			// unhandled.
    			SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
    			if (retData == null)
	        	{
	        		ToastUtil.shortShow(R.string.str_failed_post_newactivity);
	        		return false;
	        	}
    			
    			// On success the selection, text fields and date are reset, the loader is stopped
    			// and its queue cleared before the views are removed, every held bitmap is
    			// recycled, and the module navigates back.
    			if (retData.isSuccessfulReturn())
    			{
    				DYImageSelectManager.get().clearSeledImageList();
    				
    				// 清空控件上的数据
    				m_dtActivity = DYUtils.getNextHour();
    				m_subjectEditText.setText("");
    				m_costEditText.setText("");
    				m_addrEditText.setText("");
    				m_contentEditText.setText("");
    				
    				m_txtActivityDate.setText(DYUtils.convertDateToDayTime(m_dtActivity));
    				
    				// 清空布局容器里的附件
        			StopGetThumbImageThread();
        			ClearNeedGetThumbImage();
        			m_selPhotoImageViewLayout.removeAllViews();
        			m_imgSelectImg.setChecked(true);
        			for (ImageView imageView : m_mapSeledImageBitmap.keySet())
        			{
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
        			ToastUtil.longShow(R.string.str_finished_post_newactivity);
        			
        			DYUtils.collapseSoftInputMethod(null);
        			DYSwitchViewManager.get().DoBackBtnPressed(true);
    			}
    			else
    			{
    				// Forcing the top byte to 0xFF compares only the low 24 bits of the return
    				// code against the two case labels, while the original top byte becomes the
    				// 1-based attachment number. For example, return code 0x02FFFFE7 gives
    				// nErrorCode 0xFFFFFFE7 = -25 and nAttaIndex 2; a top byte of 0 falls back to
    				// the generic failure toast.
    				int nErrorCode = retData.getRetCode() | 0xff000000;
		    		switch(nErrorCode){
		    		case -26:
		    		case -25:
		    		{
		    			int nAttaIndex = (retData.getRetCode() & ~0xffffff) >> 24;
		    			if (nAttaIndex == 0)
		    				ToastUtil.shortShow(R.string.str_failed_post_newactivity);
		    			else
		    			{
		    				// 每个附件都传上去才对，这里传的时候肯定有问题
		    				ToastUtil.longShow(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed), nAttaIndex));
		    			}
		    			break;
		    		}
		    		default:
		    			ToastUtil.shortShow(R.string.str_failed_post_newactivity);
		    			break;
		    		}
    			}
    			break;
    		}
        	// Network failure or cancellation: the same cleanup as a reply, but with only the
        	// generic toast.
        	case MSG_POSTNEWACTIVITY_FAILED:
    		{
    			DoLoadLogoHide();
    			
    			setSendState(false);
    			
    			ToastUtil.shortShow(R.string.str_failed_post_newactivity);
    			break;
    		}        	
        	// Moves the bottom bar so its bottom edge matches the reported height (topMargin =
        	// height minus bar height, e.g. 1000 - 131 = 869), except when the selector is checked
        	// and the full screen height is reported. In that case the bar stays where
        	// ShowSelectImageLayout put it above the selection panel.
        	case MSG_POSTNEWACTIVITY_CHANGELAYOUT:
        	{
        		nViewHeight = msg.arg1;
        		
        		if (m_imgSelectImg.isChecked() 
						&& nViewHeight == (int)SGContextFactory.getScreenHeight())
        		{
        			// 不用进行处理
        		}
        		else if (m_bottomBar != null)
        		{
    				RelativeLayout.LayoutParams layoutParam = 
        				(RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
    				layoutParam.topMargin = nViewHeight - nBarHeight;
    				layoutParam.height = nBarHeight;
    				m_bottomBar.setLayoutParams(layoutParam);
        		}
        		
				// Full screen height means the keyboard is hidden; any other height means it is
				// showing, so the selection panel is closed and the selector unchecked to leave
				// room for typing.
				if (nViewHeight == (int)SGContextFactory.getScreenHeight())
				{
					// 键盘呈现隐藏状态
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, 
							m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
				}
				else
				{
					// 键盘呈现弹出状态
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, 
							m_contentEditText.getPaddingRight(), nBarHeight + POSTNEWTHREAD_PADDING_GAP);
					// 此时，要将正在使用中的其它窗口退出使用状态
					m_selectLayout.setVisibility(View.GONE);	
					m_imgSelectImg.setChecked(false);
				}
				
				break;
        	}
        	// Scrolls the strip to its right end; HorizontalScrollView clamps the scroll to its
        	// maximum, so passing the full inner width is enough.
        	case MSG_POSTNEWACTIVITY_MOVETOEND:
    		{
    			int nWidth = m_selPhotoImageViewLayout.getWidth();
    			m_selPhotoScrollView.scrollTo(nWidth, 0);
    			break;
    		}
        	// Rejoins the 64-bit gallery image ID the loader split into arg1 (high 32 bits) and
        	// arg2 (low 32 bits), e.g. ID 5 arrives as 0 and 5. The bitmap is applied only if the
        	// ID is still pending, so tiles deleted or cleared meanwhile are not repainted.
        	case MSG_POSTNEWACTIVITY_SHOWIMAGE:
        	{
        		Bitmap bitmap = (Bitmap)msg.obj;
        		long lImageID = msg.arg1;
				lImageID <<= 32;
				lImageID |= msg.arg2;
        		m_lockGetThumbImage.lock();
        		ImageView imageView = m_mapNeedGetThumbImage.get(lImageID);
				if (imageView != null)
				{
					imageView.setImageBitmap(bitmap);
					m_mapSeledImageBitmap.put(imageView, bitmap);
				}
				m_lockGetThumbImage.unlock();
				break;
        	}
        	// New photo picked elsewhere and posted through AddNewPhoto; the ID arrives boxed in
        	// obj.
        	case MSG_POSTNEWACTIVITY_NEWPHOTO:
        	{
        		long lImageID = (Long)msg.obj;
        		DoAddNewPhoto(lImageID);  // 加入已选过的图片
        		break;
        	}
        	}
        	return true;
		}
	});
	
	/**
	 * Date picker result: stores and shows the chosen time, then unregisters itself so later
	 * picker sessions do not write here.
	 */
	private DYSelectDateManager.DYSelectDateListener m_selectActivityDateListener = new DYSelectDateManager.DYSelectDateListener(){
		@Override
		public void onSelectFinished(Date dtSelected, int[] seledCycle) {
			m_dtActivity = dtSelected;
			
			m_txtActivityDate.setText(DYUtils.convertDateToDayTime(m_dtActivity));
			m_txtActivityDate.invalidate();
			
			DYSelectDateManager.get().UnRegisterListener();
		}
	};
	
	/**
	 * Called once per attachment upload. Each finished mission is stored under its attachment
	 * index, so a repeat for the same index overwrites rather than adding to the count. Only when
	 * the stored count equals the current selected-image count are the form fields read and the
	 * request sent.
	 */
	private UploadImgHandler.ImageUploadHandleListener m_uploadAttachListener = new ImageUploadHandleListener(){
		@Override
		public void onFinished(DYUploadImgMissionItem mission) {
			m_lockFinishedMission.lock();
			m_mapFinishedUploadMission.put((Integer)mission.getUserData(), mission);
			int nFinishedCount = m_mapFinishedUploadMission.size();
			m_lockFinishedMission.unlock();
			
			int nAttaCount = DYImageSelectManager.get().getCurSeledImageCount();
			if (nFinishedCount == nAttaCount)
			{
				// 所有附件都上传完成后，提取其它信息并提交
				String strSubject = m_subjectEditText.getText().toString();
				// Non-empty subject, address and body text pass through TransDisplayStringToDB
				// before sending; cost is sent unconverted.
				if (!strSubject.isEmpty())
				{
					strSubject = GeneralUtil.TransDisplayStringToDB(strSubject);
				}
				
				String strCost = m_costEditText.getText().toString();
				
				String strAddr = m_addrEditText.getText().toString();
				if (!strAddr.isEmpty())
				{
					strAddr  = GeneralUtil.TransDisplayStringToDB(strAddr);
				}
				
				String strContent = m_contentEditText.getText().toString();
				if (!strContent.isEmpty())
				{
					strContent = GeneralUtil.TransDisplayStringToDB(strContent);
				}
				
				// Attachments are listed in index order 0..count-1, so their order in the request
				// matches selection order rather than the order the uploads completed.
				m_lockFinishedMission.lock();
				List<DYTmpAttaAbbrInfo> listAtta = new ArrayList<DYTmpAttaAbbrInfo>();
				for (int nAttaIndex = 0; nAttaIndex < nAttaCount; nAttaIndex++)
				{
					DYUploadImgMissionItem tmpMission = m_mapFinishedUploadMission.get(nAttaIndex);
					DYTmpAttaAbbrInfo atta = new DYTmpAttaAbbrInfo();
					atta.setHttpFileName(tmpMission.getHttpFileName());
					atta.setImageWidth(tmpMission.getImageWidth());
					atta.setImageHeight(tmpMission.getImageHeight());
					listAtta.add(atta);
				}
				m_lockFinishedMission.unlock();
				
				// 调用服务接口提交新建活动的数据
				if (!DoRequestPostNewActivity(strSubject, strContent, 
						strCost, strAddr, listAtta))
				{
					setSendState(false);

	    			DoLoadLogoHide();
	    			
	    			ToastUtil.shortShow(R.string.str_failed_post_newactivity);
				}
			}
		}
		@Override
		public void onFailed(DYUploadImgMissionItem mission) {
			String strError = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_attach_upload_failed),
					((Integer)mission.getUserData() + 1));
			ToastUtil.shortShow(strError);
			
			setSendState(false);
			DoLoadLogoHide();
		}
	};
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView() {
		return m_newActivityRoot;
	}
	
	/**
	 * Prepares the screen each time it is shown. The image selector gets no size minimum and this
	 * module's ID. The stored date has its minutes and seconds cleared, and is replaced by the
	 * next hour if it is already before server time. Activity types 1 and 2 fix the title and hide
	 * the type row; any other type shows the row and resets the choice to 1.
	 */
	@Override
	public void afterShowModuleView() {
		// 设置该页上的可选图片的最小宽度
		DYImageSelectManager.get().setMinImageWidthHeight(0, 0);
		DYImageSelectManager.get().setCurSelectImgType(ID_MODULE_VIEW);
		
		// 要将滑动窗口整改为无效状态
		DYSwitchViewManager.get().setBottomValid(false);
		
		m_dtActivity = DYUtils.clearMinutesAndSeconds(m_dtActivity);
		if(m_dtActivity.getTime() < SysConfigInfo.get().getServerNowDate().getTime())
		    m_dtActivity = DYUtils.getNextHour();
		m_txtActivityDate.setText(DYUtils.convertDateToDayTime(m_dtActivity));
		
		int nCurActivityType = DYPropertyShowManager.get().getCurUserActivityType();
		if (1 == nCurActivityType)
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_new_mommy_activity_info));
			m_layoutType.setVisibility(View.GONE);
		}
		else if (2 == nCurActivityType)
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_new_exercise_activity_info));
			m_layoutType.setVisibility(View.GONE);
		}
		else
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_new_activity_info));
			m_layoutType.setVisibility(View.VISIBLE);
			m_nCurActivityType = 1;
			m_txtType.setText(DYUtils.GetActivityOwnForumDesc(m_nCurActivityType));
		}
		m_titleBar.invalidate();
		m_newActivityRoot.setShowing(true);
		m_titleBar.AfterShow();
		m_imgSelectImg.AfterShow();
		m_imgCamera.AfterShow();
		m_selPhotoNewImageView.AfterShow();
	}

	/**
	 * Hides: stops child views, closes the keyboard, and remembers which view had focus so
	 * afterShowAnimation can restore the body editor's focus on return.
	 */
	@Override
	public void afterHideModuleView() {
		m_newActivityRoot.setShowing(false);
		m_titleBar.AfterHide();
		m_imgSelectImg.AfterHide();
		m_imgCamera.AfterHide();
		m_selPhotoNewImageView.AfterHide();
		DYUtils.collapseSoftInputMethod(null);
		
		// android系统返回时会根据之前的焦点来进行重绘，因此这里需要存储下最终状态的输入焦点
		m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus();
		if (m_lastviewFocus != null && m_lastviewFocus == m_contentEditText)
			m_contentEditText.requestFocus();		
	}
	
	/**
	 * Runs after the show animation because focusing and selecting text earlier would be lost.
	 * Text is selected only when no images are selected, and focusing the body also enables the
	 * image and camera buttons.
	 */
	@Override
	public void afterShowAnimation() {
		// 只有当前无焦点或者当前焦点是内容编辑框的时候，才进到设置焦点中去
		if (m_lastviewFocus == null || m_lastviewFocus == m_contentEditText)
		{
			// 对编辑框加载内容的焦点操作要在弹出界面动画显示完成后进行...
			// 只有当前无选择图片的条件下，才选中编辑框中的所有文字
			if (DYImageSelectManager.get().getCurSeledImageCount() <= 0)
				DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			
			// 内容编辑框获得焦点，并启用选图和拍照按钮
			m_contentEditText.requestFocus();
			m_imgSelectImg.setEnabled(true);
			m_imgCamera.setEnabled(true);		
		}	
	}
	
	/**
	 * On back, the thumbnail loader is stopped and its queue emptied so no late thumbnails arrive
	 * for a closing screen.
	 */
	@Override
	public boolean backBtnPressed() {
		StopGetThumbImageThread();
		ClearNeedGetThumbImage();
		return false;
	}
	
	// 获取活动的缩略图的异步线程
	public class GetThumbImageThread extends Thread
    {
    	@Override
    	public void run()
    	{
    		try
    		{
    			// 先将要获取的缩略图ID列表取出来...
    			List<Long> listIDs = new ArrayList<Long>();
    			m_lockGetThumbImage.lock();
    			for (Long lImageID : m_mapNeedGetThumbImage.keySet())
    			{
    				if (lImageID > 0)
    				{
    					listIDs.add(lImageID);
    				}
    			}
    			m_lockGetThumbImage.unlock();
    			
    			// 再执行获取每一个缩略图ID的处理任务...
    			for (Long lImageID : listIDs)
    			{
    				Bitmap bitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID);
        			if (bitmap != null)
        			{
        				// 成功获取到后，设置到本对象里面
        				mHandler.obtainMessage(MSG_POSTNEWACTIVITY_SHOWIMAGE, (int)((lImageID & 0xFFFFFFFF00000000L) >> 32), (int)(lImageID & 0xFFFFFFFFL), bitmap).sendToTarget();
           			 
           			 	Thread.sleep(10);
           			 
           			 	// 未能用interrupt进行中断中也需要用interrupted来支持进行流程退出
    					if (Thread.State.TERMINATED == m_hGetThumbImageThread.getState())
    						return;
    				}
    			}
    		}
    		catch (InterruptedException e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
	
	// 启动获取缩略图的异步线程
	public void StartGetThumbImageThread()
	{
		if (m_hGetThumbImageThread == null)
		{
			m_hGetThumbImageThread = new GetThumbImageThread();
			m_hGetThumbImageThread.start();
		}
	}
	
	// 中止获取缩略图的异步线程
	public void StopGetThumbImageThread()
	{
		if (m_hGetThumbImageThread != null)
		{
			m_hGetThumbImageThread.interrupt();
			// 确认线程已中断
			while(Thread.State.TERMINATED != m_hGetThumbImageThread.getState())
			{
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
	 * Emptying the pending map under the lock also makes any SHOWIMAGE message already queued find
	 * no view and be skipped.
	 */
	private void ClearNeedGetThumbImage()
	{
		// 清空所有待获取缩略图列表中的内容
		m_lockGetThumbImage.lock();
		m_mapNeedGetThumbImage.clear();
		m_lockGetThumbImage.unlock();
	}
	
	private void setSendState(boolean bIsSending)
	{
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	
	private boolean IsSending()
	{
		boolean bIsRefreshing = false;
		m_lockSendState.lock();
		bIsRefreshing = m_bIsSending;
		m_lockSendState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * Send button handler; all work is in DoRealPost.
	 */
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
	
	/**
	 * Validates and starts a post. With subject and body both empty, the user is prompted instead.
	 * A second tap while sending only reshows the waiting dialog. With attachments, every file is
	 * checked first and the first missing one (reported 1-based) aborts before anything is queued;
	 * then one upload mission per file is queued and the request is sent later from
	 * m_uploadAttachListener. Without attachments, the request is sent at once.
	 */
	private void DoRealPost()
    {
		String strSubject = m_subjectEditText.getText().toString();
	    String strContent = m_contentEditText.getText().toString();
	    if(GeneralUtil.IsEmptyString(strSubject) && GeneralUtil.IsEmptyString(strContent))
	    {
	    	ToastUtil.shortShow(R.string.str_activity_content_cannot_benull);
	    	DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
	    }
	    else if (IsSending())
		{
	    	// 请稍等，正在发送中...
			DoLoadLogoShow(R.string.str_sending_data);
		}
	    else
	    {
	    	String strCost = m_costEditText.getText().toString();
			String strAddr = m_addrEditText.getText().toString();
			
	    	if (DYImageSelectManager.get().getCurSeledImageCount() > 0)
			{
				List<String> listAttach = DYImageSelectManager.get().getCurSeledImagePath();
				if (listAttach.size() > 0)
				{
					// 先在本地检查一下文件是否存在，不存在就进行通知
					for (int nAttaIndex = 0; nAttaIndex < listAttach.size(); nAttaIndex++)
					{
						if (!DYStorageFactory.isFileExisted(listAttach.get(nAttaIndex)))
						{
							String strError = String.format(
									DYMainActivity.m_mainActivity.getResources().getString(R.string.str_atta_not_exist),
									nAttaIndex + 1);
							ToastUtil.shortShow(strError);
							return;
						}
					}
					
					// 开始任务队列，将附件逐个上传到服务器
					ClearUploadMissionItem();
					for (int nAttaIndex = 0; nAttaIndex < listAttach.size(); nAttaIndex++)
					{
						String strImagePath = listAttach.get(nAttaIndex);
						
						DYUploadImgMissionItem mission = new DYUploadImgMissionItem();
						// The mission ID is the path's hash, and the server-side file name is
						// "atta" plus the local extension including its dot, e.g. ".jpg" gives
						// "atta.jpg"; a path without a dot gives plain "atta".
						mission.setMissionID(strImagePath.hashCode());
						mission.setLocalFile(strImagePath);
						String strExt = "";
						int nPos = strImagePath.lastIndexOf(".");
						if (nPos >= 0)
							strExt = strImagePath.substring(nPos);
						mission.setHttpFileName(String.format("atta%s", strExt));
						// The 0-based index is how the listener slots each result back into its
						// position.
						mission.setUserData(nAttaIndex);  // 设置序号
						mission.setListener(m_uploadAttachListener);
						UploadImgHandler.get().AddMissionToList(mission);
					}
					
					DoLoadLogoShow(R.string.str_sending_data);
					// 任务队列处理完成后通知
					setSendState(true);
					return;
				}
			}

			// 无附件时直接用原始信息提交
			if (!strSubject.isEmpty())
			{
				strSubject = GeneralUtil.TransDisplayStringToDB(strSubject);
			}
			if (!strContent.isEmpty())
			{
				strContent = GeneralUtil.TransDisplayStringToDB(strContent);
			}
			if (!strAddr.isEmpty())
			{
				strAddr  = GeneralUtil.TransDisplayStringToDB(strAddr);
			}		
			
			DoLoadLogoShow(R.string.str_sending_data);
			// 调用服务接口提交新建活动的数据
			setSendState(true);
			if (!DoRequestPostNewActivity(strSubject, strContent, 
					strCost, strAddr, null))
				{
					setSendState(false);

	    			DoLoadLogoHide();
	    			
	    			ToastUtil.shortShow(R.string.str_failed_post_newactivity);
				}
		}
    }
	
	/**
	 * Builds the URL-encoded UTF-8 parameter list (community ID, user ID, subject, date millis,
	 * address, cost, body, forum type, then per-attachment name, width and height) and queues it
	 * with SCHttpWorker. Returns false only if queueing fails or throws; success or failure of the
	 * request itself comes back through the listener as FINISHED or FAILED messages.
	 */
	private boolean DoRequestPostNewActivity(String strSubject,
			String strContent,
			String strCost,
			String strAddr,
			List<DYTmpAttaAbbrInfo> listAtta)
	{
		boolean retRequest = true;
		
		String strHttpAddr = SysConfigInfo.GetURLOfNewUserActivityInfo();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	// 加上登录验证用的用户ID
    	params.add(new BasicNameValuePair(SysConfigInfo.GetCommuIDParamName(), 
    			String.valueOf(SysConfigInfo.get().getCurCommuID())));
    	params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), 
    			String.valueOf(SysConfigInfo.get().GetCurUserID())));
    	params.add(new BasicNameValuePair(SysConfigInfo.GetSubjectParamName(), strSubject));
    	params.add(new BasicNameValuePair(SysConfigInfo.GetActivityDateParamName(), String.valueOf(m_dtActivity.getTime())));
    	params.add(new BasicNameValuePair(SysConfigInfo.GetActivityAddrParamName(), strAddr));
    	params.add(new BasicNameValuePair(SysConfigInfo.GetActivityCostParamName(), strCost));
    	params.add(new BasicNameValuePair(SysConfigInfo.GetContentParamName(), strContent));
    	
    	// 设置活动所属的圈子类型
    	int nCurActivityType = DYPropertyShowManager.get().getCurUserActivityType();
    	// A non-zero type from DYPropertyShowManager wins; 0 means the type was chosen on this
    	// screen via doChangeType.
    	if (nCurActivityType == 0)
    	{
    		// 未指定类型时，使用界面上选择的类型
    		nCurActivityType = m_nCurActivityType;	
    	}
    	params.add(new BasicNameValuePair(SysConfigInfo.GetOwnForumParamName(), String.valueOf(nCurActivityType)));
    	
    	// 加入所有的附件信息
    	if (listAtta != null)
    	{
    		for (int nAttaIndex = 0; nAttaIndex < listAtta.size(); nAttaIndex++)
    		{
    			DYTmpAttaAbbrInfo atta = listAtta.get(nAttaIndex);
    			
    			// Attachment parameter names come from format strings numbered from 1, so
    			// attachment 0 is sent as number 1.
    			String strParam = String.format(SysConfigInfo.getAttaAddrParamName(), nAttaIndex + 1);
    			params.add(new BasicNameValuePair(strParam, atta.getHttpFileName()));
    			
    			strParam = String.format(SysConfigInfo.getAttaWidthParamName(), nAttaIndex + 1);
    			params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageWidth())));
    			
    			strParam = String.format(SysConfigInfo.getAttaHeightParamName(), nAttaIndex + 1);
    			params.add(new BasicNameValuePair(strParam, String.valueOf(atta.getImageHeight())));
    		}
    	}
    	
		SCHttpMission mission = new SCHttpMission();
		String urlparam = URLEncodedUtils.format(params, HTTP.UTF_8);
		try {
			mission.setRequestType(3);
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {				
				}
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						// Listener callbacks hand results to mHandler rather than touching views,
						// since they are not known to run on the UI thread.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_POSTNEWACTIVITY_FINISHED, strInfo).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_POSTNEWACTIVITY_FAILED, null).sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_POSTNEWACTIVITY_FAILED, null).sendToTarget();
				}
			});
			retRequest = SCHttpWorker.get().addMission(mission, 0);
		}
		catch (Exception e) {
			retRequest = false;
			e.printStackTrace();
		}
		
		return retRequest;
	}
	
	/**
	 * Hides the panel, returns the cursor to the end of the body editor, and unchecks the
	 * selector.
	 */
	private void HideSelectLayout()
	{
		m_selectLayout.setVisibility(View.GONE);
    	DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
    	m_imgSelectImg.setChecked(false);
	}
	
	// 显示选择图片的区域
	private void ShowSelectImageLayout()
	{
		if (m_selectLayout.getVisibility() != View.VISIBLE)
    	{
    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_selectLayout.getLayoutParams();
        	layoutParams.height = (int)(m_fSelectLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
        	layoutParams.topMargin = (int)((1.0f - m_fBottomBarHeightScale - m_fSelectLayoutHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
        	m_selectLayout.setLayoutParams(layoutParams);
        	m_selectLayout.setVisibility(View.VISIBLE);
        	  	
        	RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
			bottomBarLayoutParams.height = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			bottomBarLayoutParams.topMargin = layoutParams.topMargin - bottomBarLayoutParams.height;
			m_bottomBar.setLayoutParams(bottomBarLayoutParams);   
    	}
    	m_selPhotoLayout.setVisibility(View.VISIBLE);
    	
	}
	
	/**
	 * Hides both the panel and the strip and unchecks the selector, the state the selector's click
	 * handler expects after an uncheck.
	 */
	private void HideSelectImageLayout()
	{
		m_selectLayout.setVisibility(View.GONE);
		m_selPhotoLayout.setVisibility(View.GONE);
    	DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
    	m_imgSelectImg.setChecked(false);
	}

	/**
	 * Rebuilds the whole thumbnail strip from DYImageSelectManager. Loading is stopped and old
	 * bitmaps recycled first so nothing stale is painted. Each selected ID gets a placeholder tile
	 * registered in the pending map plus a delete mark, and the loader fills in real thumbnails.
	 * The add tile follows the last image when fewer than five are selected.
	 */
	@Override
	public void forceRefresh() { 
		
        StopGetThumbImageThread();
        ClearNeedGetThumbImage();
		
		m_titleBar.invalidate();
		
		DYUtils.collapseSoftInputMethod(null);
		m_imgSelectImg.setChecked(true);
		
		for (ImageView imageView : m_mapSeledImageBitmap.keySet())
		{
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
		int nIndex = 0;
		for (nIndex = 0; nIndex < listSeledImage.size(); nIndex++)
		{
			// add a new image
			ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			// Tile i sits at (gap + width) * i from the left and one mark width from the top; with
			// the 1080-wide figures tile 2 is at left 600, top 82.
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			m_mapNeedGetThumbImage.put(listSeledImage.get(nIndex), imageView);
			
			imageView.setImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
			m_selPhotoImageViewLayout.addView(imageView);
			m_listSeledImageView.add(imageView);
			
			imageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					for (int ndex = 0; ndex < m_listSeledImageView.size(); ndex++)
					{
						if (v == m_listSeledImageView.get(ndex) )
							DoShowSeledImageByIndex(ndex);
					}
				}
			});
			
			ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
			// The delete mark is centred on the tile's top-right corner: for tile 2 that is top 82
			// - 41 = 41 and left 600 + 240 - 41 = 799.
			markLayoutParams.topMargin =  imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
			markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
			markView.setLayoutParams(markLayoutParams);
			markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
			m_selPhotoImageViewLayout.addView(markView);
			m_listSeledImgMarkView.add(markView);
			markView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					DoDelSeledImageByIndex((ImageView)v);
				}
			});
		}
		if (m_mapNeedGetThumbImage.size() > 0)
		{
			// 启动缩略图加载线程
			StartGetThumbImageThread();
		}
		
		// nIndex equals the selected count after the loop, so with 3 images the add tile goes in
		// slot 3 and the text offers 2 more.
		if ( nIndex < 5)
		{
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
			imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
			imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
			m_selPhotoNewImageView.setLayoutParams(imageLayoutParams);
			m_selPhotoImageViewLayout.addView(m_selPhotoNewImageView);
		}
		else
		{
			m_selPhotoNewImageView.AfterHide();
		}
		
		String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
		String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
		m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
		m_imgSelectTip.setTipCount(m_listSeledImageView.size());
		m_bottomBar.invalidate();
		ShowSelectImageLayout();
		// The scroll is queued so it runs only after this call returns, after the tile changes
		// above.
		mHandler.sendEmptyMessage(MSG_POSTNEWACTIVITY_MOVETOEND);
	}
	
	/**
	 * Opens the date picker module, limited to 45 days ahead and starting at the current activity
	 * date; the registered listener receives the result.
	 */
	private void doChangeTime()
	{
		DYUtils.collapseSoftInputMethod(null);
		DYSelectDateManager.get().RegisterListener(m_selectActivityDateListener);
		DYSelectDateManager.get().setAfterDay(45); //当前时间向后45天
		DYSelectDateManager.get().setCurDate(m_dtActivity);
		DYSelectDateManager.get().setShowCycle(false);
		DYSwitchViewManager.get().ShowChildModuleView(DYDateSelectView.ID_MODULE_VIEW, true);
	}
	
	/**
	 * Single-choice dialog whose items are 0-based while types are 1-based, so type 1 preselects
	 * item 0 and choosing item 1 stores type 2.
	 */
	private void doChangeType()
	{
		DYSingleSelDialog dialog = new DYSingleSelDialog(
				DYMainActivity.m_mainActivity, R.style.SingSelDialog);
		dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
		int nCurSel = m_nCurActivityType - 1; // 由于核心数值是从1开始的
		List<String>listItems = new ArrayList<String>();
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_mommy));
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_exercise));
		dialog.setSingleChoiceItems(listItems, nCurSel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_nCurActivityType = which + 1; // 由于核心数值是从1开始的
				m_txtType.setText(DYUtils.GetActivityOwnForumDesc(m_nCurActivityType));
			}
		});
		dialog.show();		
	}
	
	private void DoShowSeledImageByIndex(int nIndex)
	{
	}
	
	/**
	 * Deletes the tile whose mark was tapped, using the mark's position as the index. It drops any
	 * pending thumbnail for that view under the lock, recycles its bitmap, and removes the view
	 * and mark. Later tiles shift one slot left, the add tile moves to the slot after the last
	 * image, and the same index is removed from DYImageSelectManager to keep both lists aligned.
	 * An unknown mark (index -1) does nothing.
	 */
	private void DoDelSeledImageByIndex(ImageView markView)
	{
		int nCurIndex = m_listSeledImgMarkView.indexOf(markView);
		if (nCurIndex >= 0 )
		{
			ImageView selImageView = m_listSeledImageView.get(nCurIndex);
			
			// 将待获取图表列表中的也删除掉，防止被稍后显示出来
			m_lockGetThumbImage.lock();
			for(Long lTmpImageID : m_mapNeedGetThumbImage.keySet())
			{
				ImageView tmpImageView = m_mapNeedGetThumbImage.get(lTmpImageID);
				if (tmpImageView == selImageView)
				{
					m_mapNeedGetThumbImage.remove(lTmpImageID);
					break;
				}
			}
			m_lockGetThumbImage.unlock();
			
			Bitmap bitmap = m_mapSeledImageBitmap.get(selImageView);
			selImageView.setImageBitmap(null);
			if (bitmap != null)
				bitmap.recycle();
			m_mapSeledImageBitmap.remove(selImageView);
			
			m_listSeledImageView.remove(nCurIndex);
			m_listSeledImgMarkView.remove(nCurIndex);
			m_selPhotoImageViewLayout.removeView(selImageView);
			m_selPhotoImageViewLayout.removeView(markView);
			int nIndex = 0;
			// Only tiles from the deleted index onward move; e.g. deleting index 1 of 4 moves old
			// tiles 2 and 3 into slots 1 and 2.
			for (nIndex = nCurIndex; nIndex < m_listSeledImageView.size(); nIndex++)
			{	
				ImageView tmpImageView = m_listSeledImageView.get(nIndex);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				tmpImageView.setLayoutParams(imageLayoutParams);
				
				ImageView tmpMarkView = m_listSeledImgMarkView.get(nIndex);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin =  imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
				tmpMarkView.setLayoutParams(markLayoutParams);
			}
			
			// The add tile is removed before being re-added because a view already in a parent
			// cannot be added again; the loop leaves nIndex at the new count, so it lands right
			// after the last image.
			m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
			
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
			
			DYImageSelectManager.get().removeSeledImageByIndex(nCurIndex);
		}
	}
	
	/**
	 * Entry point for photos picked elsewhere; non-positive IDs are ignored and the rest are
	 * posted so the view changes run on mHandler's thread.
	 */
	public void AddNewPhoto(long lImageID)
	{
		if (lImageID > 0)
		{
			mHandler.obtainMessage(MSG_POSTNEWACTIVITY_NEWPHOTO, lImageID).sendToTarget();
		}
	}
	
	// 在相册中多选图片后加入到选中中去之方法
	private void DoAddNewPhoto(long lImageID)
	{
		if (lImageID > 0)
		{
			int nIndex = m_listSeledImageView.size();
			if (nIndex < 5)
			{
				// add a new image
				ImageView imageView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
				imageLayoutParams.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
				imageLayoutParams.topMargin = m_nSelImageCloseSignWidth;
				imageView.setLayoutParams(imageLayoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageBitmap(DYScanSDHandler.getThumbImageBitmapInSysGallery(lImageID));
				m_selPhotoImageViewLayout.addView(imageView);
				m_listSeledImageView.add(imageView);
				
				imageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						for (int ndex = 0; ndex < m_listSeledImageView.size(); ndex++)
						{
							if (v == m_listSeledImageView.get(ndex) )
								DoShowSeledImageByIndex(ndex);
						}
					}
				});
				
				ImageView markView = new ImageView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(m_nSelImageCloseSignWidth, m_nSelImageCloseSignWidth);
				markLayoutParams.topMargin =  imageLayoutParams.topMargin - m_nSelImageCloseSignWidth / 2;
				markLayoutParams.leftMargin = imageLayoutParams.leftMargin + imageLayoutParams.width - m_nSelImageCloseSignWidth / 2;
				markView.setLayoutParams(markLayoutParams);
				markView.setImageBitmap(DYGeneralImageRes.get().getAttaDelImageBitmap());
				m_selPhotoImageViewLayout.addView(markView);
				m_listSeledImgMarkView.add(markView);
				markView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						DoDelSeledImageByIndex((ImageView)v);
					}
				});
				
				// 对“新加图片的block重新布局”
				nIndex = m_listSeledImageView.size();
				if (nIndex < 5)
				{
					RelativeLayout.LayoutParams imageLayoutParams1 = new RelativeLayout.LayoutParams(m_nSelImageViewWidth, m_nSelImageViewHeight);
					imageLayoutParams1.leftMargin = (m_nSelImageViewHorDiff + m_nSelImageViewWidth) * nIndex;
					imageLayoutParams1.topMargin = m_nSelImageCloseSignWidth;
					m_selPhotoNewImageView.setLayoutParams(imageLayoutParams1);
				}
				else
				{
					m_selPhotoImageViewLayout.removeView(m_selPhotoNewImageView);
					m_selPhotoNewImageView.AfterHide();
				}
				
				String strChoosed = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choosed_photo), m_listSeledImageView.size());
				String strMoreChoose = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_maychoose_more_photo), 5 - m_listSeledImageView.size());
				m_selPhotoDescText.setText(String.format("%s, %s", strChoosed, strMoreChoose));
				
				m_imgSelectTip.setTipCount(m_listSeledImageView.size());
				m_bottomBar.invalidate();
				
				if (!m_imgSelectImg.isChecked())
				{
					m_imgSelectImg.setChecked(true);
					// 静默的选择成功后的操作
					ShowSelectImageLayout();
				}
				
				mHandler.sendEmptyMessage(MSG_POSTNEWACTIVITY_MOVETOEND);
			}
		}
	}
}
