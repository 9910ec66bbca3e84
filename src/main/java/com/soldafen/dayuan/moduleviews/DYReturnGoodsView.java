/*
 * Shows a screen where the user types a reason and files a return request for the current cheap
 * order. createModuleView inflates the layout and wires up the title-bar back item, a send button
 * that is enabled only while the text is non-empty, and a size listener that reacts when the root
 * view is resized. doSend checks the text, blocks a second send with a lock-guarded flag, shows a
 * waiting dialog and queues an SSL HTTP mission through doRequestReturnGoods. The mission
 * callbacks and the layout changes are all posted to mHandler, which runs them on the thread that
 * created it; on success it sets the order status to 21 and goes back.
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
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCheapOrderInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DYReturnGoodsView extends DYBaseModuleView {
	/**
	 * Identity hash of the class object, returned by getModuleViewID as this view's ID; it can
	 * differ between runs of the app.
	 */
	public final static int ID_MODULE_VIEW = DYReturnGoodsView.class.hashCode();
	
	private SGRelativeLayout m_returnRoot = null;
	
	/**
	 * Bottom bar height as a fraction of screen height; for a 1920 px screen,
	 * (int)(0.068*1920+0.5) gives 131 px.
	 */
	private final float m_fBottomBarHeightScale = 0.068f;
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	private LinearLayout m_bottomBar = null;
	private Button m_btnSend = null;
	private LinearLayout m_editLayout = null;
	
	private SGBackgroundEditText m_contentEditText = null;
	
	//判断是否正在发送
	private boolean m_bIsSending = false;
	/**
	 * m_bIsSending is only read or written through setSendState and IsSending, which hold this
	 * lock while they touch it.
	 */
	private ReentrantLock m_lockSendState = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Set in afterHideModuleView to whatever view had focus after the keyboard was collapsed.
	 */
	private View m_lastviewFocus = null;
	
	private final int MSG_RETURNGOODS_VIEW_FINISHED = 1;
    private final int MSG_RETURNGOODS_VIEW_FAILED = 2;
    private final int MSG_RETURNGOODS_VIEW_CHANGELAYOUT = 3;
    
    /**
     * Vertical padding in pixels, applied above and below the text in the edit box.
     */
    private final int POSTNEWTHREAD_PADDING_GAP = 10;
	
	private Handler mHandler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	    	
	    	switch (msg.what) {
	        case MSG_RETURNGOODS_VIEW_FINISHED:
	        	DoLoadLogoHide();
	        	setSendState(false);
	        	
	        	// A null parse result means the reply could not be read as the common JSON shape,
	        	// so it is treated as a failed request.
	        	SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
                
                if (retData == null) {
                	ToastUtil.shortShow(R.string.str_fail_return_goods);
                    return false;
                }
                
                if (retData.isSuccessfulReturn()) { //回复成功
                	m_contentEditText.setText("");
                	ToastUtil.longShow(R.string.str_request_return_finished);
                	//修改当前订单状态
                	SCCheapOrderInfo curOrder = DYPropertyShowManager.get().getCurCheapOrderInfo();
                	if (curOrder != null) {
                		// 21 is the same status value that doRequestReturnGoods sends, so the
                		// cached order matches the server once the request succeeds.
                		curOrder.setTradeStatus(21);
                	}
                	
                	// Leaves this screen only after a successful request; a failure keeps the
                	// typed reason so the user can retry.
                	DYSwitchViewManager.get().DoBackBtnPressed(true);
                } else {
                	ToastUtil.shortShow(R.string.str_fail_return_goods);
                }
	        	
	            break;
	        case MSG_RETURNGOODS_VIEW_FAILED:
	        	DoLoadLogoHide();
	        	setSendState(false);
	        	ToastUtil.shortShow(R.string.str_fail_return_goods);
	            break;
	        case MSG_RETURNGOODS_VIEW_CHANGELAYOUT:
	        	{
	        		// arg1 is either the exact screen height, which means the view is back to full
	        		// size, or the new root height from onSizeChanged.
	        		int nViewHeight = msg.arg1;
	                
	                int nBarHeight = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
	                
	                // When the view is shorter than the screen, the bar is moved to sit on the new
	                // bottom edge; with a height of 1000 and a bar of 131, topMargin becomes 869.
	                if (nViewHeight != (int) (SGContextFactory.getScreenHeight())) {
	                	if (m_bottomBar != null) {
	        				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
	        				layoutParams.topMargin = nViewHeight - nBarHeight;
	        				layoutParams.height = nBarHeight;
	        				m_bottomBar.setLayoutParams(layoutParams);
	        			}
	        		}
	        		
	        		// At full height the padding is symmetric again and the bar goes back to the
	        		// screen bottom. Otherwise the bottom padding grows by the bar height, so the
	        		// last lines are not hidden behind the bar.
	        		if (nViewHeight == (int) (SGContextFactory.getScreenHeight())) {
	        			m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, 
	        					m_contentEditText.getPaddingRight(), POSTNEWTHREAD_PADDING_GAP);
	                	
	                	if (m_bottomBar != null) {
		    				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		    				layoutParams.topMargin = nViewHeight - nBarHeight;
		    				layoutParams.height = nBarHeight;
		    				m_bottomBar.setLayoutParams(layoutParams);
		    			}
	            	} else {
	            		m_contentEditText.setPadding(m_contentEditText.getPaddingLeft(), POSTNEWTHREAD_PADDING_GAP, 
	            				m_contentEditText.getPaddingRight(),
	            				nBarHeight + POSTNEWTHREAD_PADDING_GAP);
	            	}
	        	}
	            break;
	        }
	        
	        return true;
	    }
	});
	
	private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = new SGRelativeLayout.RelativeLayoutSizeChangeListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// oldh is 0 on the first layout pass, which is not a resize and is ignored.
			if (oldh == 0) return;
			
			Message msg = new Message();
            msg.what = MSG_RETURNGOODS_VIEW_CHANGELAYOUT;
            // Growing past 80% of the screen snaps to the exact screen height so the equality
            // checks in the handler match. For example, on a 1920 px screen h=1600 gives 0.83, so
            // arg1 becomes 1920. Shrinking always passes h unchanged.
            if (h > oldh) {
            	if ((float) h / ((int) SGContextFactory.getScreenHeight()) > 0.8f) {
            		msg.arg1 = (int) (SGContextFactory.getScreenHeight());
            	} else {
            		msg.arg1 = h;
            	}
            } else {
            	msg.arg1 = h;
            }
            
            // The message is queued, so the layout params are changed after this size callback
            // returns rather than during it.
            mHandler.sendMessage(msg);
		}
	};
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if (item == m_backItem) {
				// Hides the soft keyboard before navigating back, so it does not stay open over
				// the previous screen.
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
            }
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {}
		
		@Override
		public void onBarTitleTouched() {}
	};
	
	private void DoLoadLogoShow(int infoID) {
		// An infoID of 0 selects the default loading text; any other value is used as a string
		// resource ID.
		if (infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null,
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		m_returnRoot = (SGRelativeLayout) inflater.inflate(
		    R.layout.layout_moduleview_request_return_cheapgoods, null);
		
		m_returnRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		m_titleBar = (SGBarView) m_returnRoot.findViewById(R.id.returngoods_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
        
		// The title bar takes 8.33% of the screen height; the edit area's top margin below uses
		// the same factor so it starts right under the bar.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(m_BarItemListener);
		
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_request_return_goods));
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_bottomBar = (LinearLayout) m_returnRoot.findViewById(R.id.returngoods_view_bottombar);
		
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		
		// 0.932 plus the 0.068 height fills the screen; at 1920 px the top margin is 1789 and the
		// height is 131, which sum to 1920.
		layoutParams1.topMargin = (int) (0.932f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(layoutParams1);
		m_bottomBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});//阻止空间穿透
		
		m_btnSend = (Button) m_returnRoot.findViewById(R.id.returngoods_view_bottom_submit_btn);
		// Starts disabled; the text watcher below enables it once the edit box holds non-empty
		// text.
		m_btnSend.setEnabled(false);
		m_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});
		
		m_editLayout = (LinearLayout) m_returnRoot.findViewById(R.id.returngoods_view_edit_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_editLayout.getLayoutParams();
		
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// 0.0833 + 0.8487 + 0.068 = 1.0, so the edit area fills the space between the title bar
		// and the bottom bar exactly.
		layoutParam.height = (int) (0.8487f * SGContextFactory.getScreenHeight() + 0.5f);
		m_editLayout.setLayoutParams(layoutParam);
		
		m_contentEditText = (SGBackgroundEditText) m_returnRoot.findViewById(R.id.returngoods_view_content_edit);
		m_contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		m_contentEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_requestreturn_bk_text));
		//添加输入框监听器
 		m_contentEditText.addTextChangedListener(new TextWatcher() {
 			@Override
 			public void onTextChanged(CharSequence s, int start, int before, int count) {}
 			
 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
 			
 			@Override
 			public void afterTextChanged(Editable s) {
 				// Reads the whole current text so the button state always follows the full
 				// content, not just the edited span.
 				String strContent = m_contentEditText.getText().toString();
 				
 				if (GeneralUtil.IsEmptyString(strContent)) {
 					m_btnSend.setEnabled(false);
 				} else {
 					m_btnSend.setEnabled(true);
 				}
 			}
 		});
	}
	
	@Override
    public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView() {
		return m_returnRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		DYSwitchViewManager.get().setBottomValid(false);
		m_returnRoot.setShowing(true);
		m_titleBar.AfterShow();
	}
	
	@Override
	public void afterHideModuleView() {
		m_returnRoot.setShowing(false);
		m_titleBar.AfterHide();
		DYUtils.collapseSoftInputMethod(null);
		
		// Focus is read after the keyboard is collapsed; if the edit box still holds it, focus is
		// requested on it again.
		m_lastviewFocus = DYMainActivity.m_mainActivity.getCurrentFocus();
		if (m_lastviewFocus != null) {
			if (m_lastviewFocus == m_contentEditText) {
				m_contentEditText.requestFocus();
			}
		}
	}
	
	@Override
	public void afterShowAnimation() {
		// After the show animation, the cursor is placed at the end of any text already there.
		DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
	}
	
	@Override
	public boolean backBtnPressed() {
		return false;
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
	
	//发送回复信息
	private void doSend() {
		String strContent = m_contentEditText.getText().toString();
		// An empty reason is refused before any network work, and the cursor is put back in the
		// edit box.
		if (GeneralUtil.IsEmptyString(strContent)) {
			ToastUtil.shortShow(R.string.str_return_reason_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_contentEditText);
			return;
		}
		
		//判断当前是否已在发送
        if (IsSending()) {
        	DoLoadLogoShow(R.string.str_sending_data);
        	return;
        }
        
        //转换下数据中的转义字符
        if (!strContent.isEmpty()) {
        	strContent = GeneralUtil.TransDisplayStringToDB(strContent);
        }
		
		DoLoadLogoShow(R.string.str_sending_data);
		
		// The flag is set before the mission is queued, so any tap during the request hits the
		// check above.
		setSendState(true);
		
		//进行申请退货操作
		if (!doRequestReturnGoods(strContent)) {
			setSendState(false);
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_fail_return_goods);
			return;
		}
	}
	
	//发起退货申请
	private boolean doRequestReturnGoods(String strContent) {
		long lCurUserID = SysConfigInfo.get().GetCurUserID();
		// Without a logged-in user (ID 0 or negative) no request is built and the caller reports
		// failure.
		if (lCurUserID <= 0) return false;
		
	    String strHttpAddr = SysConfigInfo.GetURLOfChangeCheapOrderStatus();
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair(SysConfigInfo.GetOrderIDParamName(), String.valueOf(DYPropertyShowManager.get().getCurCheapOrderID())));
	    params.add(new BasicNameValuePair(SysConfigInfo.GetReasonParamName(), strContent));
	    params.add(new BasicNameValuePair(SysConfigInfo.GetStatusParamName(), String.valueOf(21)));
	    params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(lCurUserID)));
	    
	    SCHttpMission mission = new SCHttpMission();
	    // The plain parameter string is used to build the signature, which addSSLSign appends to
	    // the URL-encoded query.
	    String strTmpParam = DYUtils.getParamString(params);
	    String urlParam = URLEncodedUtils.format(params, "UTF-8");
	    urlParam = DYUtils.addSSLSign(strTmpParam, urlParam);
    	
    	try {
    		// A malformed address throws, is caught below, and makes the method return false.
    		URL httpurl = new URL(strHttpAddr + "?" + urlParam);
    		mission.setHttpUrl(httpurl.toString());
    		mission.setUseSSL(true);
    		
    		mission.setMissionListener(new SCMissionListener() {
    			@Override
    			public void onHttpMissionStart(SCHttpMission mission) {}
    			
    			@Override
    	    	public void onHttpMissionWorking(SCHttpMission mission,  
    					int filesize, int readsize) {}
    	    	
    	    	@Override
    	    	public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
    	    		if (succesed) {
    	    			// The response bytes are decoded with the platform default charset before
    	    			// being passed to the handler as msg.obj.
    	    			String strInfo = new String(mission.getHttpData());
    	    			mHandler.obtainMessage(MSG_RETURNGOODS_VIEW_FINISHED, strInfo).sendToTarget();
    	    		} else {
    	    			mHandler.sendEmptyMessage(MSG_RETURNGOODS_VIEW_FAILED);
    	    		}
    	    	}
    	    	
    	    	@Override
    	    	public void onHttpMissionCancel(SCHttpMission mission) {
    	    		// A cancelled mission is reported the same way as a failed one, which clears
    	    		// the sending flag and hides the dialog.
    	    		mHandler.sendEmptyMessage(MSG_RETURNGOODS_VIEW_FAILED);
    	    	}
    		});
    		
	    	// Returns true only when the worker accepts the mission; the outcome then arrives
	    	// later through the listener.
	    	if (SCHttpWorker.get().addMission(mission, 0)) { //添加到网络任务队列中
				return true;
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return false;
	}

	@Override
	public void forceRefresh() {
		// Only the bottom bar is redrawn; the rest of the view is left as it is.
		m_bottomBar.invalidate();
	}
	
}
