/*
 * Runs the room-owner verification screen: it shows the selected room, takes the owner's name and
 * checks it with the server before moving on. A tap on the next button calls doOwnerAuth, which
 * sets the shared busy flag, shows a waiting dialog and queues an HTTP mission whose callbacks
 * post messages to mHandler. The handler parses the reply. On success it either opens the
 * phone-number screen or, when the room-select environment is 2, chains a second request that
 * saves the new room for the current user. Every exit path hides the dialog and clears the busy
 * flag so the button works again.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYRoomSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCRoomBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYRoomOwnerAuthView extends DYBaseModuleView{
	/**
	 * Taken from the class hashCode, so it is fixed for a run of the app; it is the key
	 * getModuleViewID reports to the view-switch manager.
	 */
	public static final int ID_MODULE_VIEW = DYRoomOwnerAuthView.class.hashCode();

	private SGRelativeLayout m_authRoot = null;
	private TextView m_txtCommuName = null;
	private TextView m_txtRoomDesc = null;
	private EditText m_editOwnerName = null;
	private Button m_btnNext = null;
	
	//验证业主信息中，下次点击无效
	private boolean m_bAuthingOwner = false;
	/**
	 * Every read and write of m_bAuthingOwner goes through this lock, via setAuthState and
	 * IsAuthing.
	 */
	private ReentrantLock m_lockAuthState = new ReentrantLock();
	
	/**
	 * One dialog is shared by both requests: it is started once in doOwnerAuth and stays up
	 * through the chained room update until a final outcome stops it.
	 */
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;

	/**
	 * Codes 1 and 2 carry the owner-check result and codes 3 and 4 the room-update result; the
	 * same handler serves both requests.
	 */
	private final int MSG_ROOMOWNERAUTHVIEW_FINISHED = 1;
	private final int MSG_ROOMOWNERAUTHVIEW_FAILED = 2;
	
	private final int MSG_UPDATEUSERROOM_FINISHED = 3;
	private final int MSG_UPDATEUSERROOM_FAILED = 4;
	
	/**
	 * Built without a Looper argument, so the callback runs on the thread whose Looper was current
	 * when this view was constructed; the HTTP listeners only post messages here and never touch
	 * views themselves.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ROOMOWNERAUTHVIEW_FINISHED:{
				// If the flag was cleared meanwhile, for example by backBtnPressed, a late reply
				// is dropped without showing anything.
				if(IsAuthing() == false)
					return false;
				
				String strOwnerData = (String)msg.obj;
				// A null result means the body could not be parsed, which is reported the same way
				// as a failed request.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((strOwnerData));
				if(retData == null){
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failto_authrroomowner);
					setAuthState(false);
					break;
				}
				
				// On success in environment 2 the dialog and busy flag are left as they are,
				// because doChangeUserRoom continues the same flow and its own handler case ends
				// it.
				if(retData.isSuccessfulReturn()){
					//切换业主或者更换小区/楼栋号
					if(2 == DYRoomSelectManager.get().getEnvironment()){
						//修改userroom最终流程：
						doChangeUserRoom();
					}else{
						// Environment values other than 2 finish the flow here and open the
						// phone-number screen.
						DoLoadLogoHide();
						setAuthState(false);
						DYSwitchViewManager.get().ShowChildModuleView(DYPhoneNumberSetView.ID_MODULE_VIEW, true);
					}
				}else{
					DoLoadLogoHide();
					setAuthState(false);
					ToastUtil.shortShow(R.string.str_error_ownername);
				}
			}break;
			// A transport failure or cancel only produces a toast while the flow is still active.
			case MSG_ROOMOWNERAUTHVIEW_FAILED:{
				if(IsAuthing() == true){
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failto_authrroomowner);
					setAuthState(false);
				}
			}break;
			case MSG_UPDATEUSERROOM_FINISHED:{
				if(IsAuthing() == false)
					return false;
				
				String strUserData = (String)msg.obj;
				SCBaseServerData retStat = (SCBaseServerData)JsonUtil.ParseCommonJson(strUserData);
				// Only a parsed reply that reports success updates local state; anything else
				// gives the change-room failure toast.
				if(retStat != null && retStat.isSuccessfulReturn()){
					SCCommunityBaseInfo curCommuInfo = DYRoomSelectManager.get().getSelectedCommuInfo();
					SCRoomBaseInfo curRoomInfo = DYRoomSelectManager.get().getSelectedRoomInfo();
					
					SysConfigInfo.get().setCurCommuInfo(curCommuInfo);
					// The room description is the three parts joined with no separator, e.g.
					// "Block 3", "Unit 2", "Room 501" gives "Block 3Unit 2Room 501", the same
					// format afterShowModuleView displays.
					SysConfigInfo.get().UpdateRoomInfoToCurUser(
							curRoomInfo.getRoomID(), 
							String.format("%s%s%s", 
									curRoomInfo.getBuildDesc(), 
									curRoomInfo.getUnitDesc(), 
									curRoomInfo.getRoomDesc()));
					DoLoadLogoHide();
					setAuthState(false);
					ToastUtil.shortShow(R.string.str_changeroom_finished);
					// Leaves this screen once the new room is stored locally.
					DYSwitchViewManager.get().DoBackBtnPressed(true);
				}else{
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_change_room);
					setAuthState(false);
				}
			}break;
			case MSG_UPDATEUSERROOM_FAILED:{
				if(IsAuthing() == true){
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_change_room);
					setAuthState(false);
				}
			}break;
			default:break;
			}
			
			return true;
		}
	});
	
	/**
	 * Only the back item added in createModuleView reacts; title taps and touch in/out are
	 * ignored.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem barItem) {
			if(barItem == m_backItem)
				DYSwitchViewManager.get().DoBackBtnPressed();
		}

		@Override
		public void onBarTitleTouched() {}
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem barItem) {}
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem barItem) {}
	};
	
	private DYWaitingDialog.DYWaitingListener m_waitingOwnerAuthDlgListener = new DYWaitingDialog.DYWaitingListener() {
		@Override
		public void waitingFinished() {}
		@Override
		public void waitingCanceled() {
			// Cancelling the waiting dialog goes back the same way as the title-bar back item.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener dlgListener, int infoID){
		// An infoID of 0 selects the default loading text; any other value is used as a string
		// resource ID.
		if(infoID == 0)
			m_waitingDlg.start(
					DYMainActivity.m_mainActivity, true, 
					dlgListener,
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(
					DYMainActivity.m_mainActivity, true, 
					dlgListener,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide(){
		m_waitingDlg.stop();
	}
	
	private void setAuthState(boolean bIsAuthing){
		m_lockAuthState.lock();
		m_bAuthingOwner = bIsAuthing;
		m_lockAuthState.unlock();
	}
	
	private boolean IsAuthing(){
		boolean bIsAuthing = false;
		m_lockAuthState.lock();
		bIsAuthing = m_bAuthingOwner;
		m_lockAuthState.unlock();
		return bIsAuthing;
	}
	
	private View.OnClickListener m_nextBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			//登陆注册业主信息
			doOwnerAuth();
		}
	};
	
	/**
	 * Starts the owner check, and is a no-op when no room is selected or a check is already
	 * running.
	 */
	private void doOwnerAuth(){
		//获取当前选择的房屋信息用于验证
		SCRoomBaseInfo roomInfo = DYRoomSelectManager.get().getSelectedRoomInfo();
		if(roomInfo == null)
			return;
		
		if(IsAuthing() == true)
			return;
		
		// The flag is set before the name is validated, so a second tap during validation or the
		// request is ignored; every early exit below clears it again.
		setAuthState(true);
		//检查业主姓名有效性
		String strOwnerName = m_editOwnerName.getText().toString();
		// getText never gives null here in practice, so the empty-string test is what rejects a
		// blank name; whitespace-only names still pass.
		if(strOwnerName == null || strOwnerName.equals("")){
			ToastUtil.shortShow(R.string.str_ownername_cannot_be_null);
			setAuthState(false);
		}else{
			DoLoadLogoShow(m_waitingOwnerAuthDlgListener, 0);
			// False means the request was never queued, so no handler message will come and the
			// cleanup must happen here.
			if(!AuthUser(roomInfo.getRoomID(), strOwnerName)){
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_failto_authrroomowner);
				setAuthState(false);
			}
		}
	}
	
	/**
	 * Returns true only when the mission was queued; the server's answer arrives later as message
	 * code 1 or 2.
	 */
	public boolean AuthUser(long lRoomID, String strOwnerName){
		boolean bResult = false;
		
		// The owner name is hashed before it goes into the URL, so the plain name is not put in
		// the request.
		String strOwnerHash = AndroidHashUtil.quickCreateHashByBytes(strOwnerName, "HASH_SALT_PLACEHOLDER");
		// The configured pattern is filled with the room ID first and the hash second.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfAuthRoomOwner(), lRoomID, strOwnerHash);
		
		SCHttpMission mission = new SCHttpMission();;
		try {
			// A malformed address throws here and falls to the catch, leaving the result false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {}
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					
					if(succesed){
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_ROOMOWNERAUTHVIEW_FINISHED, strInfo).sendToTarget();
					}else{
						mHandler.obtainMessage(MSG_ROOMOWNERAUTHVIEW_FAILED, null).sendToTarget();
					}
					
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission is handled exactly like a failed one.
					mHandler.obtainMessage(MSG_ROOMOWNERAUTHVIEW_FAILED, null).sendToTarget();
				}
			});
			
			if(SCHttpWorker.get().addMission(mission, 0))
				bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public void createModuleView(Context context) {
		m_authRoot = (SGRelativeLayout)LayoutInflater.from(context).
				inflate(R.layout.layout_moduleview_roomowner_auth, null);
		
		//初始化标题栏
		m_titleBar = (SGBarView) m_authRoot.findViewById(R.id.roomowner_authview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// The title bar takes 0.0833 of the screen height, rounded; e.g. 1920 px gives 159.94 +
		// 0.5, so 160.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_room_owner_auth));
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(),DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		//初始化主窗口
		LinearLayout layoutMain = (LinearLayout)m_authRoot.findViewById(R.id.roomowner_authview_main_layout);
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) layoutMain.getLayoutParams();
		mainParams.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// The main area starts below the bar and takes the remaining 0.9167; for 1920 px that is
		// 1760, so bar and body add up to 1920.
		mainParams.height = (int) (0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutMain.setLayoutParams(mainParams);
		
		ScrollView mainScroll = (ScrollView)m_authRoot.findViewById(R.id.roomowner_authview_scroll);
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);
		
		m_txtCommuName = (TextView)m_authRoot.findViewById(R.id.roomowner_authview_communame_text);
		m_txtRoomDesc = (TextView)m_authRoot.findViewById(R.id.roomowner_authview_roomdesc_text);
		m_editOwnerName = (EditText)m_authRoot.findViewById(R.id.roomowner_authview_ownername_edittext);
		
		m_btnNext = (Button)m_authRoot.findViewById(R.id.roomowner_authview_btn_next);
		m_btnNext.setOnClickListener(m_nextBtnListener);
	}

	@Override
	public View getModuleView() {
		return m_authRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		m_authRoot.setShowing(true);
		// The bottom bar is made invalid while this screen is shown.
		DYSwitchViewManager.get().setBottomValid(false);
		SCRoomBaseInfo roomInfo = DYRoomSelectManager.get().getSelectedRoomInfo();
		// With no selected room the labels are cleared and the next button is disabled, which
		// matches the null check in doOwnerAuth.
		if(roomInfo != null){
			m_txtCommuName.setText(roomInfo.getOwnCommuName());
			m_txtRoomDesc.setText(String.format("%s%s%s", 
					roomInfo.getBuildDesc(), 
					roomInfo.getUnitDesc(), 
					roomInfo.getRoomDesc()));
			m_btnNext.setEnabled(true);
		}else{
			m_txtCommuName.setText("");
			m_txtRoomDesc.setText("");
			m_btnNext.setEnabled(false);
		}
	}

	@Override
	public void afterHideModuleView() {
		// Hides the soft keyboard so it does not stay open over the next screen.
		DYUtils.collapseSoftInputMethod(null);
		m_authRoot.setShowing(false);
	}

	@Override
	public void forceRefresh() {
		//初始化业主姓名编辑框
		m_editOwnerName.setText("");
		DYUtils.SelectAndMoveToEndInEdit(m_editOwnerName);
		
		// Environment 1 keeps the normal title and 2 shows the change-room title; other values
		// leave the title unchanged.
		if(1 == DYRoomSelectManager.get().getEnvironment())
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_room_owner_auth));
		else if(2 == DYRoomSelectManager.get().getEnvironment())
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_room_owner_auth_changeroom));
		
		m_titleBar.invalidate();
	}

	@Override
	public boolean backBtnPressed() {
		// Clearing the flag makes any reply still in flight get ignored by the handler; returning
		// false leaves the back handling to the caller.
		setAuthState(false);
		return false;
	}
	
	//更新用户房屋信息
	private void doChangeUserRoom(){
		// If the update cannot be queued no message will follow, so the flow that stayed open
		// after the owner check is closed here.
		if(!updateUserRoomToServer()){
			DoLoadLogoHide();
			setAuthState(false);
			ToastUtil.shortShow(R.string.str_failed_change_room);
		}
	}
	
	/**
	 * Queues the request that saves the selected community and room for the current user, and
	 * returns true only if it was queued.
	 */
	public boolean updateUserRoomToServer(){
		boolean bResult = false;
		
		// The URL pattern takes the user ID, the selected community ID and the selected room ID,
		// in that order.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfUpdateUserRoom(), 
				SysConfigInfo.get().GetCurUserID(), 
				DYRoomSelectManager.get().getSelectedCommuID(), 
				DYRoomSelectManager.get().getSelectedRoomID());
		
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// Unlike the owner check, this mission sets its request type explicitly.
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {}
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if(succesed){
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_UPDATEUSERROOM_FINISHED, strInfo).sendToTarget();
					}else{
						mHandler.obtainMessage(MSG_UPDATEUSERROOM_FAILED, null).sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// As with the owner check, a cancel is reported as a failed room update.
					mHandler.obtainMessage(MSG_UPDATEUSERROOM_FAILED, null).sendToTarget();
				}
			});
			
			if(SCHttpWorker.get().addMission(mission, 0))
				bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
}
