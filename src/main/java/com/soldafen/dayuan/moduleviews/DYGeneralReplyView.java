/*
 * Lets the user type a reply, posts it to the address held by the reply manager, then sends the
 * result back to the view that opened this page. Typing enables or disables the send button.
 * DoPost sends the text as an HTTP mission, and the mission's callbacks post messages to mHandler.
 * The handler hides the waiting dialog, clears the sending flag and, on success, empties the
 * editor, hands the returned object to the matching post view and goes back. Size changes of the
 * root layout also become handler messages; these move the bottom bar and pad the editor so that
 * its text stays clear of the bar. createModuleView must run before the other methods, which use
 * the views it finds.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYImageSelectManager;
import com.soldafen.dayuan.envi.DYReplyManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCForumPostBaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
import com.brasarel.bean.SCUserActivityPostInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DYGeneralReplyView extends DYBaseModuleView 
{
	private SGRelativeLayout m_replyRoot = null ;
	
	private SGBarView m_titleBar = null ;
	private SGBarItem m_backItem = null ;
	
	private LinearLayout m_bottomBar = null ;
	private Button m_btnSend = null ;
	
	private LinearLayout m_editLayout = null ;
	private SGBackgroundEditText m_contentEditText = null ;
	
	/**
	 * True from the moment a request is queued until its done or failed message is handled; it is
	 * read and written only through setSendState and IsSending, under m_lockSendState.
	 */
	private boolean m_bIsSending = false ;
	private final float m_fBottomBarHeightScale = 0.068f ;
	
	private ReentrantLock m_lockSendState = new ReentrantLock() ;
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog() ;
	private View m_lastviewFocus = null ;
	
	public static final int ID_MODULE_VIEW = DYGeneralReplyView.class.hashCode(); 
	
	@Override
	public void createModuleView(Context context) 
	{
		m_replyRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_new_general_reply, null);
		// Size changes of the root go to m_layoutSizeChangeListener, which drives the bottom bar
		// relayout.
		m_replyRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		m_titleBar = (SGBarView)m_replyRoot.findViewById(R.id.newreplyview_titlebar) ;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams() ;
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f) ;
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply))  ;
		m_backItem = new SGBarItem(context) ;
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_bottomBar = (LinearLayout)m_replyRoot.findViewById(R.id.newreplyview_bottombar) ;
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams() ;
		// The bottom bar sits in the last 6.8% of the screen; for 1920 pixels that gives a top
		// margin of 1789 and a height of 131.
		layoutParams1.topMargin = (int)(SGContextFactory.getScreenHeight()*(1-m_fBottomBarHeightScale)+0.5f) ;
		layoutParams1.height = (int)(SGContextFactory.getScreenHeight()*m_fBottomBarHeightScale+0.5f) ;
		m_bottomBar.setLayoutParams(layoutParams1);
		// Consumes every touch on the bar so that it never reaches the views beneath it.
		m_bottomBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true ;
			}
		}) ;
		
		m_btnSend = (Button)m_replyRoot.findViewById(R.id.newreplyview_bottom_send_btn) ;
		// Stays disabled until the watcher below sees non-empty text.
		m_btnSend.setEnabled(false) ;
		m_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				DoPost() ;
			}
		}) ;
		
		m_editLayout = (LinearLayout)m_replyRoot.findViewById(R.id.newreplyview_edit_layout) ;
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_editLayout.getLayoutParams() ;
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f) ;
		// The edit area starts under the title bar and spans 84.87%, so 0.0833 + 0.8487 = 0.932
		// ends exactly where the 6.8% bottom bar begins.
		layoutParam.height = (int) (SGContextFactory.getScreenHeight() * 0.8487f + 0.5f) ;
		m_editLayout.setLayoutParams(layoutParam) ;
		
		m_contentEditText = (SGBackgroundEditText)m_replyRoot.findViewById(R.id.newreplyview_content_edit) ;
		m_contentEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE) ;
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_replycontent_bk_text));
		m_contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
				
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				String strContent = m_contentEditText.getText().toString() ;
				// Recomputes the button state after every edit, so clearing the text disables
				// sending again.
				if(GeneralUtil.IsEmptyString(strContent))
					m_btnSend.setEnabled(false);
				else
					m_btnSend.setEnabled(true);
			}
		});
	}

	@Override
	public int getModuleViewID() 
	{
		return ID_MODULE_VIEW ;
	}

	@Override
	public View getModuleView() 
	{
		return m_replyRoot;
	}

	@Override
	public void afterShowModuleView() 
	{
		DYImageSelectManager.get().setMinImageWidthHeight(0, 0);
		DYImageSelectManager.get().setCurSelectImgType(ID_MODULE_VIEW);
		DYSwitchViewManager.get().setBottomValid(false) ;
		m_replyRoot.setShowing(true) ;
		m_titleBar.AfterShow();
	}

	@Override
	public void afterHideModuleView() 
	{
		m_replyRoot.setShowing(false) ;
		m_titleBar.AfterHide();
		DYUtils.collapseSoftInputMethod(null);
		
		m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus() ;
		if(m_lastviewFocus != null)
		{
			if(m_lastviewFocus == m_contentEditText)
				m_contentEditText.requestFocus();
		}
	}
	
	@Override
	public void afterShowAnimation()
	{
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
	}

	@Override
	public void forceRefresh() 
	{
		m_bottomBar.invalidate() ;
	}

	@Override
	public boolean backBtnPressed() 
	{
		return false ;
	}
	
	private void DoLoadLogoShow(int infoID)
	{
		// Zero selects the generic loading text; any other value is used as a string resource ID.
		if(infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data)) ;
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null, DYMainActivity.m_mainActivity.getResources().getString(infoID)) ;
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	private void setSendState(boolean bIsSending)
	{
		m_lockSendState.lock();
		m_bIsSending = bIsSending ;
		m_lockSendState.unlock();
	}
	
	private boolean IsSending()
	{
		m_lockSendState.lock();
		boolean bIsRefreshing = m_bIsSending ;
		m_lockSendState.unlock();
		
		return bIsRefreshing ;
	}
	
	private void DoPost()
	{
		DoRealPost() ;
	}
	
	private void DoRealPost()
	{
		String strContent = m_contentEditText.getText().toString() ;
		// Empty text shows a warning and puts the cursor back in the editor without sending
		// anything.
		if(GeneralUtil.IsEmptyString(strContent))
		{
			ToastUtil.shortShow(R.string.str_reply_content_cannot_benull) ;
			DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
		}
		else if(IsSending())
		{
			DoLoadLogoShow(R.string.str_sending_data);
		}
		else 
		{
			if(!strContent.isEmpty())
			{
				strContent = GeneralUtil.TransDisplayStringToDB(strContent);
			}
			
			DoLoadLogoShow(R.string.str_sending_data);
			// The flag is set before queuing so that taps during the request take the branch
			// above.
			setSendState(true);
			
			// The worker did not accept the mission, or setting it up threw, so the flag and the
			// dialog are undone here; otherwise the view would stay in the sending state.
			if(!DoRequestPostReply(strContent))
			{
				setSendState(false);
				DoLoadLogoHide();
				
				ToastUtil.shortShow(R.string.str_failed_reply) ;
			}
		}
	}

	private final int MSG_GENERAL_REPLY_FINISHED = 1 ;
	private final int MSG_GENERAL_REPLY_FAILED = 2 ;
	private final int MSG_GENERAL_REPLY_CHANGELAYOUT = 3 ;
	private final int POSTNEWTHREAD_PADDING_GAP = 10 ;
	/**
	 * The handler is bound to the looper of the thread that constructs this view. The mission
	 * listener and the size listener post to it, so the UI updates below run on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_GENERAL_REPLY_FINISHED:
				DoLoadLogoHide();
				setSendState(false) ;
				// A response that does not parse to server data yields null and is reported as a
				// failed reply.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj) ;
				if(retData == null)
				{
					ToastUtil.shortShow(R.string.str_failed_reply) ;
					return false ;
				}
				if(retData.isSuccessfulReturn())
				{
					m_contentEditText.setText("");
					ToastUtil.longShow(R.string.str_finished_reply) ;
					DYReplyManager.get().updateCurKeyObj(retData.getObjectData());
					DYUtils.collapseSoftInputMethod(null) ;
					// Reply types 1, 3 and 5 only go back. Types 2, 4 and 6 first add the returned
					// object, cast to the post type, to the registered forum, user activity or
					// property QA post view, if that view exists, and then go back. Any other type
					// stays on this page.
					switch (DYReplyManager.get().getCurReplyType()) 
					{
					case 1:
					case 3:
					case 5:
						DYSwitchViewManager.get().DoBackBtnPressed();
						break;
					case 2:
						DYForumPostView postView = (DYForumPostView)DYSwitchViewManager.get().getModuleViewByID(DYForumPostView.ID_MODULE_VIEW) ;
						if(postView != null)
							postView.AddNewPost((SCForumPostBaseInfo)retData.getObjectData());
						DYSwitchViewManager.get().DoBackBtnPressed();
						break;
					case 4:
						DYUserActivityPostView usapostView = (DYUserActivityPostView)DYSwitchViewManager.get().getModuleViewByID(DYUserActivityPostView.ID_MODULE_VIEW) ;
						if(usapostView != null)
							usapostView.AddNewPost((SCUserActivityPostInfo)retData.getObjectData());
						DYSwitchViewManager.get().DoBackBtnPressed();
						break;
					case 6:
						DYPropertyQAPostView qaPostView = (DYPropertyQAPostView)DYSwitchViewManager.get().getModuleViewByID(DYPropertyQAPostView.ID_MODULE_VIEW) ;
						if(qaPostView != null)
							qaPostView.AddNewPost((SCPropertyQAPostInfo)retData.getObjectData());
						DYSwitchViewManager.get().DoBackBtnPressed();
						break;
					default:
						break;
					}
					
				}
				else 
				{
					ToastUtil.shortShow(R.string.str_failed_reply) ;
				}
				break;
			case MSG_GENERAL_REPLY_FAILED:
				DoLoadLogoHide();
				setSendState(false) ;
				
				ToastUtil.shortShow(R.string.str_failed_reply) ;
				break;
			// arg1 is the visible root height from the size listener, or the full screen height
			// when the listener snapped it there.
			case MSG_GENERAL_REPLY_CHANGELAYOUT:
				int nViewHeight = msg.arg1 ;
				int nBarHeight = (int)(SGContextFactory.getScreenHeight()*m_fBottomBarHeightScale+0.5f) ;
				// When the visible height is shorter than the screen, the bar moves up so its
				// bottom meets the visible bottom; with a 131-pixel bar and a height of 1100, the
				// top margin becomes 969.
				if(nViewHeight != (int)SGContextFactory.getScreenHeight())
				{
					if(m_bottomBar != null)
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams() ;
						layoutParams.topMargin = nViewHeight - nBarHeight ;
						layoutParams.height = nBarHeight ;
						m_bottomBar.setLayoutParams(layoutParams) ;
					}
				}
				// At full height the bar goes back to the screen bottom (1920 − 131 = 1789), and
				// the editor gets 10 pixels of padding at top and bottom. Otherwise the bottom
				// padding grows by the bar height, to 141 for a 131-pixel bar, so the last lines
				// can scroll clear of the bar.
				if(nViewHeight == (int)SGContextFactory.getScreenHeight())
				{
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
					if(m_bottomBar != null)
					{
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams() ;
						layoutParams.topMargin = nViewHeight - nBarHeight ;
						layoutParams.height = nBarHeight ;
						m_bottomBar.setLayoutParams(layoutParams) ;
					}
				}
				else 
				{
					m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, m_contentEditText.getPaddingRight(), nBarHeight+POSTNEWTHREAD_PADDING_GAP);
				}
				
				break;
			default:
				break;
			}
			return true ;
		}
	}) ;
	
	/**
	 * Sends the community ID, user ID, reply key ID and content as a UTF-8 URL-encoded form to the
	 * reply manager's current post URL. Returns true only when the worker accepts the mission; an
	 * exception during setup is printed and yields false. The listener turns success into a
	 * FINISHED message carrying the response body, and failure or cancel into a FAILED message.
	 */
	private boolean DoRequestPostReply(String strContent) 
	{
		boolean bRet = false ;
		
		String strHttpAddr = DYReplyManager.get().getCurPostURL() ;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>() ;
		params.add(new BasicNameValuePair(SysConfigInfo.GetCommuIDParamName(), String.valueOf(SysConfigInfo.get().getCurCommuID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetKeyIDParamName(), String.valueOf(DYReplyManager.get().getCurReplyKeyID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetContentParamName(), strContent));
		
		SCHttpMission mission = new SCHttpMission() ;
		String urlparam = URLEncodedUtils.format(params, "UTF-8");
		try
		{
			mission.setRequestType(3) ;
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener() {
				@Override
				public void onHttpMissionStart(SCHttpMission mission) 
				{
				}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,int filesize, int readsize) 
				{
				}
				@Override
				public void onHttpMissionDone(SCHttpMission mission,boolean succesed) 
				{
					if(succesed)
					{
						// The String constructor gets no charset here, so the body is decoded with
						// the platform default.
						String strInfo = new String(mission.getHttpData()) ;
						mHandler.obtainMessage(MSG_GENERAL_REPLY_FINISHED, strInfo).sendToTarget();
					}
					else
						mHandler.obtainMessage(MSG_GENERAL_REPLY_FAILED, null).sendToTarget();
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) 
				{
					mHandler.obtainMessage(MSG_GENERAL_REPLY_FAILED, null).sendToTarget() ;
				}
			});
			
			if(SCHttpWorker.get().addMission(mission, 0))
				bRet = true ;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet ;
	}
	
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarItem item) 
		{
			if(item == m_backItem)
			{
				// Collapses the soft input before going back.
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarItemTouchIn(SGBarItem item) 
		{
		}

		@Override
		public void onBarItemTouchOut(SGBarItem item) 
		{
		}

		@Override
		public void onBarTitleTouched() 
		{
		}
	};
	
	// soft keyboard shown or hidden: relayout the bottom bar to the new visible height
	private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = new SGRelativeLayout.RelativeLayoutSizeChangeListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) 
		{
			// An oldh of zero marks the first layout, which has no earlier height to compare
			// against, so no relayout message is sent.
			if(oldh != 0)
			{
				Message msg = new Message() ;
				msg.what = MSG_GENERAL_REPLY_CHANGELAYOUT ;
				
				if(h > oldh)
				{
					// Growth past 80% of the screen counts as full height, so the handler takes
					// its full-height branch. On a 1920-pixel screen a height of 1600 gives about
					// 0.83, so 1920 is sent; a height of 1400 sends 1400.
					if((float)h/(int)SGContextFactory.getScreenHeight() > 0.8f)
					{
						msg.arg1 = (int)SGContextFactory.getScreenHeight() ;
					}
					else 
					{
						msg.arg1 = h ;
					}
				}
				else 
				{
					msg.arg1 = h ;
				}
				
				mHandler.sendMessage(msg) ;
			}
		}
		
	};
}
