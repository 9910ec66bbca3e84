/*
 * Drives the screen for adding or editing one consignee (name, phone, address and a default flag)
 * and for deleting it. forceRefresh fills the fields from DYConsigneeManager: blank in environment
 * 1 and filled from the current consignee in environment 2, where the bottom bar with the delete
 * button is also shown. Save and delete each build a URL from SysConfigInfo, queue an
 * SCHttpMission on SCHttpWorker, and show a waiting dialog. The mission's listener posts the
 * result to mHandler, which parses the reply and navigates back on success. A lock-guarded sending
 * flag stops a second request while one is pending, and the same handler moves the bottom bar when
 * a size change alters the root view's height.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYConsigneeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCConsigneeInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All sizes are set in code as fractions of the screen size from SGContextFactory, overriding
 * whatever heights the inflated layout declares.
 */
public class DYAddressEditView extends DYBaseModuleView{
	
	// ----------------------------------------
	// 常量
	public static final int ID_MODULE_VIEW = DYAddressEditView.class.hashCode();
	/**
	 * Fraction of screen height for the default-flag row: on a 1280 px tall screen it gives
	 * (int)(81.92+0.5) = 82 px.
	 */
	private final float m_fDefaultHeightScale = 0.064f;
	private final float m_fDefaultImageWidthScale = 0.0533f;
	/**
	 * Stays null until createModuleView runs; every other view field is looked up inside this
	 * root, so no other method may be called before that.
	 */
	private SGRelativeLayout m_addrEditRoot = null;
	/**
	 * Used both for the initial bar height and in the layout-change handler, so the bar keeps the
	 * same height when it is moved.
	 */
	private final float m_fBottomBarHeightScale = 0.068f;
	// ----------------------------------------
	// 界面
	// 标题栏
	private SGBarView m_titleBar = null;
	/**
	 * Compared by reference in m_BarItemListener to tell which title-bar item was touched.
	 */
	private SGBarView.SGBarItem m_backItem = null;
	private SGBarView.SGBarItem m_saveItem = null;
	// 地址编辑界面底部栏
	private LinearLayout m_bottomBar = null;
	// 删除按钮
	private Button m_btnDelete = null;
	// 缺省值编辑区
	private ImageView m_imgDefault = null;
	// 姓名编辑区
	private SGBackgroundEditText m_txtName = null;
	// 联系方式编辑区
	private SGBackgroundEditText m_txtPhone = null;
	// 地址编辑区
	private SGBackgroundEditText m_txtAddr = null;
	// ----------------------------------------
	// 成员变量
	// 当前是否为缺省地址
	private boolean m_bDefault = false;
	// 是否正在发送请求
	private boolean m_bIsSending = false;
	// 正在发送状态锁
	private ReentrantLock m_lockSendState = new ReentrantLock();
	// 等待状态栏
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
		
	
	// --------------------------------------------------
	// 私有方法
    // 显示读取标记
    private void DoLoadLogoShow(int infoID)
    {
    	// An id of 0 selects the generic loading text; any other value is used directly as a
    	// string resource id.
    	if(0 == infoID)
    	{
    		// The dialog is always owned by the main activity, whatever context was passed to
    		// createModuleView.
    		m_waitingDlg.start(DYMainActivity.m_mainActivity,true,null,
    				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
    	}
    	else
    	{
    		m_waitingDlg.start(DYMainActivity.m_mainActivity,true,null,
    				DYMainActivity.m_mainActivity.getResources().getString(infoID));
    	}    	 
    }
    // 隐藏读取标记
    private void DoLoadLogoHide()
    {    	
    	// Paired with every DoLoadLogoShow call: the handler cases and the failed-to-queue paths
    	// both call this before showing a toast.
    	m_waitingDlg.stop();
    }
    
	/**
	 * 创建模型界面
	 */
	@Override
	public void createModuleView(Context context){
		// Inflated with no parent, so the caller of getModuleView decides where it is attached;
		// the size listener registered next is what lets the keyboard push the bottom bar up.
		m_addrEditRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_address_edit, null);
		m_addrEditRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		// 初始化顶部栏
		m_titleBar = (SGBarView)m_addrEditRoot.findViewById(R.id.address_edit_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
    	// On a 1280 px tall screen this is (int)(106.62+0.5) = 107 px, the same value later used
    	// as the scroll view's top margin so the content starts right under the bar.
    	layoutParams.height = (int)(0.0833f*SGContextFactory.getScreenHeight()+0.5f);
    	m_titleBar.setLayoutParams(layoutParams);
    	m_titleBar.InitParams(m_BarItemListener);
    	m_backItem = new SGBarView.SGBarItem(context);
    	m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(),
    			DYGeneralImageRes.get().getBackImage());
    	m_titleBar.AddBarItem(m_backItem, 1);
    	m_saveItem = new SGBarView.SGBarItem(context);
    	m_saveItem.SetImageID(R.drawable.sc_save_icon);
    	m_titleBar.AddBarItem(m_saveItem, 3);
    	// 设置右边距
    	m_titleBar.SetPaddingRight(0.0217f);
    	// 底部功能条初始化
    	m_bottomBar = (LinearLayout)m_addrEditRoot.findViewById(R.id.address_edit_view_bottombar);
    	RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
    	// The fractions add up to the full screen: 0.0833 title + 0.8487 scroll + 0.068 bar = 1.0.
    	// For 1280 px this gives a top margin of 1193 and a height of 87, ending exactly at 1280.
    	layoutParam.topMargin = (int)(0.932f*SGContextFactory.getScreenHeight()+0.5f);
    	layoutParam.height = (int)(m_fBottomBarHeightScale*SGContextFactory.getScreenHeight()+0.5f);
    	m_bottomBar.setLayoutParams(layoutParam);
    	// 初始化删除按钮
    	m_btnDelete = (Button)m_addrEditRoot.findViewById(R.id.address_edit_view_bottom_del_btn);
    	m_btnDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doDeleteAddress();
			}    		
    	});
    	// 初始化隐藏
    	m_bottomBar.setVisibility(View.INVISIBLE);
    	// 初始化地址编辑区
    	ScrollView scroll = (ScrollView)m_addrEditRoot.findViewById(R.id.address_edit_view_scroll);
    	RelativeLayout.LayoutParams layoutParam2 = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
    	layoutParam2.topMargin = (int)(0.0833f*SGContextFactory.getScreenHeight()+0.5f);
    	// Fills the gap between the title bar and the bottom bar: 107 + 1086 = 1193 on a 1280 px
    	// screen.
    	layoutParam2.height = (int)(0.8487f*SGContextFactory.getScreenHeight()+0.5f);
    	scroll.setLayoutParams(layoutParam2);
    	// 初始化缺省设置
    	LinearLayout layoutDefault = (LinearLayout)m_addrEditRoot.findViewById(R.id.address_edit_view_default_layout);
    	LinearLayout.LayoutParams layoutParam3 = (LinearLayout.LayoutParams)layoutDefault.getLayoutParams();
    	layoutParam3.height = (int)(m_fDefaultHeightScale*SGContextFactory.getScreenHeight()+0.5f);
    	layoutDefault.setLayoutParams(layoutParam3);
    	m_imgDefault = (ImageView)m_addrEditRoot.findViewById(R.id.address_edit_view_default_image);
    	LinearLayout.LayoutParams layoutParam4 = (LinearLayout.LayoutParams)m_imgDefault.getLayoutParams();
    	layoutParam4.width = (int)(m_fDefaultImageWidthScale*SGContextFactory.getScreenWidth()+0.5f);
    	layoutParam4.height = layoutParam3.width;
    	m_imgDefault.setLayoutParams(layoutParam4);
    	layoutDefault.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the row, not only the image, toggles the flag.
				doSetDefault();
			}    		
    	});
    	// 初始化姓名
    	m_txtName = (SGBackgroundEditText)m_addrEditRoot.findViewById(R.id.address_edit_view_name_edit);
		// Each field gets a background hint text from string resources; the text itself is set
		// later by forceRefresh or backBtnPressed.
		m_txtName.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_consigneename_bk_text));
    	// 初始化联系方式
    	m_txtPhone = (SGBackgroundEditText)m_addrEditRoot.findViewById(R.id.address_edit_view_phone_edit);
		m_txtPhone.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_consigneephone_bk_text));
    	// 初始化地址
    	m_txtAddr = (SGBackgroundEditText)m_addrEditRoot.findViewById(R.id.address_edit_view_addr_edit);
		m_txtAddr.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_consigneeaddr_bk_text));
	}
	/**
	 * 设置当前地址为默认地址
	 * */
	private void doSetDefault()
	{
		// The image always follows the flag; the flag is only sent to the server as 1 or 0 when
		// saving, so toggling alone changes nothing remote.
		m_bDefault = !m_bDefault;
		if(m_bDefault)
		{
			m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
		}
		else
		{
			m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
		}		
	}
	/**
	 * 获取模块ID
	 */
	@Override
	public int getModuleViewID() {
		// The class hash code is fixed for the life of the process, so every instance reports the
		// same id.
		return ID_MODULE_VIEW;
	}
	/**
	 * 获取界面加载的View
	 */
	@Override
	public View getModuleView() {
		return m_addrEditRoot;
	}
	/**
	 * 界面显示后调用接口
	 */
	@Override
	public void afterShowModuleView() {
		DYSwitchViewManager.get().setBottomValid(false);
		// Paired with setShowing(false) in afterHideModuleView, so the root knows whether it is on
		// screen.
		m_addrEditRoot.setShowing(true);
		m_titleBar.AfterShow();
	}
	/**
	 * 界面隐藏后调用接口
	 */
	@Override
	public void afterHideModuleView() {
		m_addrEditRoot.setShowing(false);
		m_titleBar.AfterHide();
		// 收缩软键盘
		DYUtils.collapseSoftInputMethod(null);
	}
	
	/**
	 * 显示后动画结束调用
	 */
	@Override
	public void afterShowAnimation() {
		// none
	}



	/**
	 * Resets the fields to the blank add-mode state and hides the delete bar, so a later entry
	 * does not show stale input; it always returns false.
	 */
	@Override
	public boolean backBtnPressed() {
		// 初始化默认
		m_bDefault = false;
		m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
    	m_txtName.setText("");
    	m_txtAddr.setText("");
    	m_txtPhone.setText("");
    	m_bottomBar.setVisibility(View.INVISIBLE);
		return false;
	}
	
	// ----------------------------------------
	// 事件处理
    // 界面大小变化监听函数
    private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = new SGRelativeLayout.RelativeLayoutSizeChangeListener(){
		@Override
		public void onSizeChanged(int w, int h, int oldw,
				int oldh) {
			// An old height of 0 marks the first layout pass, which is skipped so the bar keeps
			// the position set in createModuleView.
			if(0 != oldh)
			{
				Message msg = new Message();
				msg.what = MSG_ADDRESSEDIT_CHANGELAYOUT;
				// Growth to more than 80% of the screen is treated as the keyboard closing and
				// snaps to full height. Example: screen 1280, old 700, new 1200, and 1200/1280 =
				// 0.94 > 0.8, so arg1 = 1280.
				if(h > oldh)
				{
					// 视为收起软键盘
					if ((float)h / (int) SGContextFactory.getScreenHeight() > 0.8f) {
						// 此处为收起键盘
						msg.arg1 = (int) SGContextFactory.getScreenHeight();
					} else {
						// Growth that stays at or below 80% (for example 700 to 900 on a 1280
						// screen) keeps the actual height.
						msg.arg1 = h;
					}
				}
				else
				{
					// Shrinking, for example when the keyboard opens, always uses the new height
					// directly.
					msg.arg1 = h;
				}
				// Posting to the handler moves the layout change out of the onSizeChanged callback
				// and into the handler's message queue.
				mHandler.sendMessage(msg);
			}
		}
    };
	// 处理请求结果及界面大小变化（移动底部功能条）
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// This handler receives both HTTP outcomes and layout changes; it runs on the looper
			// of the thread that constructed this view.
			switch(msg.what){
			// The dialog is hidden and the sending flag cleared before parsing, so the early
			// return on a parse failure still leaves the screen usable.
			case MSG_ADDRESSEDIT_FINISHED:{
				// 隐藏logo
				DoLoadLogoHide();
				// 设置当前状态非发送
				setSendState(false);
				SCBaseServerData retData = 
						(SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				// On a failed parse it returns false without clearing the fields, so the user can
				// retry the save.
				if(null == retData)
				{
					// 解析失败
					ToastUtil.shortShow(R.string.str_failed_save_address);
					return false;
				}
				// The fields and the default flag are cleared before navigating back, so the next
				// time the screen opens it starts empty.
				if(retData.isSuccessfulReturn())
				{
		    		// 清空输入框
		        	m_txtName.setText("");
		        	m_txtPhone.setText("");
		        	m_txtAddr.setText("");
		        	m_bDefault = false;
		        	m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
		        	// 保存成功
					ToastUtil.longShow(R.string.str_finished_save_address);
					// 收起软键盘
					DYUtils.collapseSoftInputMethod(null);
					// 触发返回按钮事件
					DYSwitchViewManager.get().DoBackBtnPressed(true);
				}
				else
				{
					// 保存失败
					ToastUtil.shortShow(R.string.str_failed_save_address);
				}
			}
				break;
			// Reached both on a failed HTTP mission and on a cancelled one.
			case MSG_ADDRESSEDIT_FAILED:{
				// 隐藏logo
				DoLoadLogoHide();
				// 设置当前状态非发送
				setSendState(false);
				// 保存失败
				ToastUtil.shortShow(R.string.str_failed_save_address);
			}
				break;
			// Unlike a save, a successful delete does not clear the fields here before navigating
			// back.
			case MSG_ADDRESSEDIT_DELETE_FINISHED:{
				// 隐藏logo
				DoLoadLogoHide();
				// 设置当前状态非发送
				setSendState(false);
				SCBaseServerData retData = 
						(SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(null == retData)
				{
					// 解析失败
					ToastUtil.shortShow(R.string.str_failed_delete_address);
					return false;
				}
				if(retData.isSuccessfulReturn())
				{
		        	// 删除成功
					ToastUtil.longShow(R.string.str_finished_delete_address);
					// 收起软键盘
					DYUtils.collapseSoftInputMethod(null);
					// 触发返回按钮事件
					DYSwitchViewManager.get().DoBackBtnPressed(true);
				}
				else
				{
					// 删除失败
					ToastUtil.shortShow(R.string.str_failed_delete_address);
				}
			}
				break;
			case MSG_ADDRESSEDIT_DELETE_FAILED:{
				// 隐藏logo
				DoLoadLogoHide();
				// 设置当前状态非发送
				setSendState(false);
				// 删除失败
				ToastUtil.shortShow(R.string.str_failed_delete_address);
			}
				break;
			// Anchors the bar to the bottom of the visible height. Example: arg1 700 on a 1280
			// screen gives a bar height of 87 and a top margin of 700 − 87 = 613.
			case MSG_ADDRESSEDIT_CHANGELAYOUT:{
				// 修改底部功能条位置
				int nViewHeight = msg.arg1;
				// Computed the same way as in createModuleView, so the height stays at 87 px on a
				// 1280 screen.
				int nBarHeight = (int)(SGContextFactory.getScreenHeight()*m_fBottomBarHeightScale+0.5f);
				// Guards against a layout message that arrives before the bar has been looked up.
				if(null != m_bottomBar)
				{
					RelativeLayout.LayoutParams layoutParams = 
							(RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
					layoutParams.topMargin = nViewHeight - nBarHeight;
					layoutParams.height = nBarHeight;
					m_bottomBar.setLayoutParams(layoutParams);
				}
			}
				break;
			default: 
				break;
			}
			// Returning true tells the Handler that the callback consumed the message.
			return true;
		}
	});
	// 返回功能标识
	static final private int MSG_ADDRESSEDIT_FINISHED = 1;
	static final private int MSG_ADDRESSEDIT_FAILED = 2;
	static final private int MSG_ADDRESSEDIT_DELETE_FINISHED = 3;
	static final private int MSG_ADDRESSEDIT_DELETE_FAILED = 4;
	static final private int MSG_ADDRESSEDIT_CHANGELAYOUT = 5;
	// 标题栏监听函数
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			// none
		}
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			// none
		}
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Both items collapse the keyboard first, so it does not stay over the next screen or
			// the waiting dialog.
			if(item == m_backItem){
				// 隐藏软键盘
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
			else if(item == m_saveItem)
			{
				// 隐藏软键盘
				DYUtils.collapseSoftInputMethod(null);
				doSave();
			}
		}
		@Override
		public void onBarTitleTouched() {
			// none
		}		
	};
	/**
	 * 设置发送状态
	 * */
	private void setSendState(boolean bIsSending)
	{
		// The flag is written from handler messages and UI taps; the lock keeps each read and
		// write whole.
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	/**
	 * 是否正在发送
	 * */
	private boolean IsSending()
	{
		// Returns a snapshot; the flag can change right after the lock is released.
		boolean bIsRefreshing = false;
		m_lockSendState.lock();
		bIsRefreshing = m_bIsSending;
		m_lockSendState.unlock();
		return bIsRefreshing;
	}
	// --------------------------------------------------
	// 底部导航栏功能
	/**
	 * 处理删除地址
	 * */
	private void doDeleteAddress()
	{
		// 判断是否可以用来发送
		if(IsSending())
		{
			// While a request is pending, a repeat tap only shows the dialog again and never
			// queues a second delete.
			DoLoadLogoShow(R.string.str_sending_data);
		}
		else
		{
			// The flag is set before queuing so a tap during the request is caught above; it is
			// cleared again here if queuing fails, or later by the handler.
			DoLoadLogoShow(R.string.str_sending_data);
			setSendState(true);
			// False means nothing was queued, so no callback will ever clear the flag; this branch
			// has to do it.
			if(!doRequestDeleteConsignee())
			{
				// 设置发送未完成
				setSendState(false);
				// 隐藏读取标记
				DoLoadLogoHide();
				// 弹出提示
				ToastUtil.shortShow(R.string.str_failed_delete_address);
			}
		}
	}
	// 请求删除收货人
	private boolean doRequestDeleteConsignee(){
		// Returns true only once the mission has been accepted by SCHttpWorker. A missing user, a
		// formatting error, a bad URL or a refused mission all return false.
		boolean bRet = false;
		// A user id of zero or below means there is no logged-in user, and no request is built.
		long lCurUserID = SysConfigInfo.get().GetCurUserID();
		// 检查参数
		if(lCurUserID <= 0){
			return false;
		}
		// 获取当前收货人ID
		Long consigneeID = DYConsigneeManager.get().getCurConsigneeID();
		// Without a current consignee, the id 0 is sent.
		if(null == consigneeID){
			consigneeID = 0L;
		}
		String strHttpAddr = null;
        try{
        	// The template receives the user id, then the consignee id; if formatting throws,
        	// strHttpAddr stays null and the method returns false.
        	strHttpAddr = String.format(SysConfigInfo.GetURLOfRemoveConsignee(), 
        			lCurUserID,consigneeID);
        }catch(Exception e){
        	e.printStackTrace();
        }
        if(null != strHttpAddr){
    		// 创建请求任务
    		SCHttpMission mission = new SCHttpMission();
    		try {
    			// 设置地址
    			URL httpurl = new URL(strHttpAddr);		
    			// Building a URL checks the string's syntax; a MalformedURLException is caught
    			// below and leaves bRet false.
    			mission.setHttpUrl(httpurl.toString());			
    			// 设置方式
    			mission.setRequestType(4);
    			// 设置消息监听
    			mission.setMissionListener(new SCMissionListener() {
    				@Override
    				public void onHttpMissionStart(SCHttpMission http) {
    					// none
    				}
    				@Override
    				public void onHttpMissionWorking(SCHttpMission http,
    						int filesize, int readsize) {
    					// none
    				}
    				@Override
    				public void onHttpMissionDone(SCHttpMission http,
    						boolean successful) {
    					// Runs on the worker's thread, so the body is decoded here with the
    					// platform default charset and handed to mHandler rather than touching
    					// views.
    					if(successful){
    						// 交由界面线程解析返回内容
    						String strInfo = new String(http.getHttpData());   
    						mHandler.obtainMessage(
    								MSG_ADDRESSEDIT_DELETE_FINISHED, strInfo).sendToTarget();
    					}
    					else{
    						mHandler.obtainMessage(
    								MSG_ADDRESSEDIT_DELETE_FAILED, null).sendToTarget();
    					}
    				}
    				@Override
    				public void onHttpMissionCancel(
    						SCHttpMission http) {
    					// A cancelled delete is reported the same way as a failed one.
    					mHandler.obtainMessage(
    							MSG_ADDRESSEDIT_DELETE_FAILED, null).sendToTarget();
    				}
    			});
    			// 将任务推送到请求队列
    			if (SCHttpWorker.get().addMission(mission, 0)) {
    				// Only here does the method report success; the flag stays set until mHandler
    				// handles the result.
    				bRet = true;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}    		
        }        
		return bRet;
	}
	/**
	 * 处理保存地址
	 * */
	private void doSave()
	{
    	// Fields are checked in order name, phone, address; the first one that fails shows a
    	// toast, selects that field, and stops the save.
    	String strName = m_txtName.getText().toString();
    	if(GeneralUtil.IsEmptyString(strName))
    	{
    		ToastUtil.shortShow(R.string.str_consignee_name_cannot_benull);
    		// 选中
    		DYUtils.SelectAndMoveToEndInEdit(m_txtName);
    	}
    	else
    	{
    		// Only the phone is trimmed; the name and address are checked and sent as typed.
    		String strPhoneNumber = m_txtPhone.getText().toString().trim();
    		if(GeneralUtil.IsEmptyString(strPhoneNumber))
    		{
    			ToastUtil.shortShow(R.string.str_consignee_phone_cannot_benull);
    			// 选中
        		DYUtils.SelectAndMoveToEndInEdit(m_txtPhone);
    		}
    		else if(!GeneralUtil.isPhoneNumberValid(strPhoneNumber))
    		{
    			// A non-empty phone must also pass isPhoneNumberValid; a failure selects the phone
    			// field.
    			ToastUtil.shortShow(R.string.str_consignee_phone_not_valid);
    			// 选中
        		DYUtils.SelectAndMoveToEndInEdit(m_txtPhone);
    		}
    		else
    		{
    			// The address is checked only after the name and phone have both passed.
    			String strAddr = m_txtAddr.getText().toString();
    			if(GeneralUtil.IsEmptyString(strAddr))
    			{
    				ToastUtil.shortShow(R.string.str_consignee_address_cannot_benull);
    				// 选中
            		DYUtils.SelectAndMoveToEndInEdit(m_txtAddr);
    			}
    			else
    			{
    				// 将内容通过框转换为数据库内容
    				strName = GeneralUtil.TransDisplayStringToDB(strName);
    				// The name and address are converted for storage and URL-encoded later; the
    				// phone goes into the URL unchanged.
    				strAddr = GeneralUtil.TransDisplayStringToDB(strAddr);
    				// 判断是否可以用来发送
    				if(IsSending())
    				{
    					// Same guard as in doDeleteAddress: while a request is pending, only the
    					// dialog is shown again.
    					DoLoadLogoShow(R.string.str_sending_data);
    				}
    				else
    				{
    					DoLoadLogoShow(R.string.str_sending_data);
    					setSendState(true);
    					// False means nothing was queued, so the flag and dialog are reset here
    					// instead of by the handler.
    					if(!doRequestUpdateInfo(strName,strAddr,strPhoneNumber))
    					{
    						// 设置发送未完成
    						setSendState(false);
    						// 隐藏读取标记
    						DoLoadLogoHide();
    						// 弹出提示
    						ToastUtil.shortShow(R.string.str_failed_save_address);
    					}
    				}
    			}
    		}
    	}    	
	}

	/**
	 * Builds the update request. In add mode, where no consignee is current, the id 0 is sent; the
	 * result arrives as MSG_ADDRESSEDIT_FINISHED or MSG_ADDRESSEDIT_FAILED.
	 */
	private boolean doRequestUpdateInfo(String strName,String strAddr,String strPhoneNumber){
		// Stays false unless the mission is queued at the end.
		boolean bRet = false;
		long lCurUserID = SysConfigInfo.get().GetCurUserID();
		// 检查参数
		if(lCurUserID <= 0){
			return false;
		}
		// 获取当前收货人ID
		Long consigneeID = DYConsigneeManager.get().getCurConsigneeID();
		if(null == consigneeID){
			consigneeID = 0L;
		}
		// 判断缺省
		int nIsDefault = 0;
		// The default flag is sent as an integer: 1 when the box is checked, 0 otherwise.
		if(m_bDefault)
		{
			nIsDefault = 1;
		}
		String strHttpAddr = null;
        try{
        	// Template arguments in order: user id, consignee id, encoded name, phone, encoded
        	// address, default flag. URLEncoder turns a space into "+" and encodes non-ASCII text
        	// as UTF-8 %XX bytes.
        	strHttpAddr = String.format(SysConfigInfo.GetURLOfUpdateConsigneeInfo(), 
        			lCurUserID,consigneeID,URLEncoder.encode(strName, "UTF-8"),strPhoneNumber,URLEncoder.encode(strAddr, "UTF-8"),
        			nIsDefault);
        }catch(Exception e){
        	e.printStackTrace();
        }
        if(null != strHttpAddr){
    		// 创建请求任务
    		SCHttpMission mission = new SCHttpMission();
    		try {
    			// 设置地址
    			URL httpurl = new URL(strHttpAddr);		
    			mission.setHttpUrl(httpurl.toString());		
    			// 设置方式
    			mission.setRequestType(2);
    			// 设置消息监听
    			mission.setMissionListener(new SCMissionListener() {
    				@Override
    				public void onHttpMissionStart(SCHttpMission http) {
    					// none
    				}
    				@Override
    				public void onHttpMissionWorking(SCHttpMission http,
    						int filesize, int readsize) {
    					// none
    				}
    				@Override
    				public void onHttpMissionDone(SCHttpMission http,
    						boolean successful) {
    					// Same hand-off as the delete mission: the body is decoded on the worker
    					// thread and passed to mHandler.
    					if(successful){
    						// 交由界面线程解析返回内容
    						String strInfo = new String(http.getHttpData());   
    						mHandler.obtainMessage(
    								MSG_ADDRESSEDIT_FINISHED, strInfo).sendToTarget();
    					}
    					else{
    						mHandler.obtainMessage(
    								MSG_ADDRESSEDIT_FAILED, null).sendToTarget();
    					}
    				}
    				@Override
    				public void onHttpMissionCancel(
    						SCHttpMission http) {
    					// A cancelled save is reported the same way as a failed one.
    					mHandler.obtainMessage(
    							MSG_ADDRESSEDIT_FAILED, null).sendToTarget();
    				}
    			});
    			// 将任务推送到请求队列
    			if (SCHttpWorker.get().addMission(mission, 0)) {
    				bRet = true;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}    		
        }        
		return bRet;
	}

	@Override
	public void forceRefresh() {
		// Environment 1 is add and 2 is edit; for any other value only the invalidate and keyboard
		// collapse below run.
		if(1 == DYConsigneeManager.get().getEnvironment())
		{
			// 添加
			// 初始化默认
			m_bDefault = false;
			m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
			// 初始化姓名
	    	m_txtName.setText("");
			// 初始化地址
			m_txtAddr.setText("");
			// 初始化联系方式
			m_txtPhone.setText("");
			// 设置底边栏不可见
			m_bottomBar.setVisibility(View.INVISIBLE);
			//"新地址"
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_new_addr));
		}
		else if(2 == DYConsigneeManager.get().getEnvironment())
		{
			// 修改地址
			SCConsigneeInfo info = DYConsigneeManager.get().getCurConsigneeInfo();
			// If there is no current consignee, the fields and bottom bar keep their previous
			// state, but the title still changes to the edit text.
			if(null != info)
			{
				// 设置默认
				if(1 == info.getIsDefault())
				{
					// Only an isDefault value of exactly 1 checks the box; any other value
					// unchecks it.
					m_bDefault = true;
				}
				else
				{
					m_bDefault = false;
				}
				if(m_bDefault)
				{
					m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
				}
				else
				{
					m_imgDefault.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
				}
				// 设置姓名
				m_txtName.setText(info.getConsigneeName());
				// 设置地址
				m_txtAddr.setText(info.getConsigneeAddr());
				// 设置联系方式
				m_txtPhone.setText(info.getConsigneePhone());
				// 设置底边栏可见
				m_bottomBar.setVisibility(View.VISIBLE);
			}
			//"编辑地址"
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_edit_addr));
		}
		// Redraws the title bar so a changed title appears at once.
		m_titleBar.invalidate();
		DYUtils.collapseSoftInputMethod(null);
	}
}
