/*
 * Shows the details of the bank card currently selected in DYBankCardTypeManager and lets the user
 * make it the default card or delete it. createModuleView builds and sizes the layout once, and
 * forceRefresh copies the current card into the text fields. Each button sets a busy flag, shows
 * the waiting dialog and queues an HTTP mission on SCHttpWorker. The mission's listener posts a
 * message to mHandler, which parses the reply, hides the dialog, clears the flag and updates the
 * view.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYBankCardTypeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYCommonPopupDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYBankCardDetailView extends DYBaseModuleView
{	
	/**
	 * The hash code of the Class object stays the same for the life of the process, so it can
	 * serve as this view's ID in the switch manager.
	 */
	public final static int ID_MODULE_VIEW		= DYBankCardDetailView.class.hashCode();	
	
	
	private SGRelativeLayout	m_bankCardDetailRoot 	= null;
	/**
	 * Fraction of screen height used for the bottom button bar. For a 1920-pixel screen this gives
	 * (int)(1920 * 0.0784 + 0.5) = 151 pixels.
	 */
	private float				m_fBottomBarHeightScale	= 0.0784f;
	
	private ScrollView			m_mainScroll 			= null;
	private TextView			m_txtBankname			= null;	
	private TextView			m_txtCardType			= null;
	private TextView			m_txtAccountNumber		= null;
	private TextView			m_txtAccountName		= null;
	private TextView			m_txtAccountPhone		= null;
	/**
	 * Set before a set-default request is queued and cleared by every result path, so repeated
	 * taps can't send a second request while one is pending.
	 */
	private boolean				m_bIsSettingDefault		= false;
	private ReentrantLock		m_lockSetDefaultState	= new ReentrantLock();	
	/**
	 * Same guard for deletion, and it is also read when a delete succeeds to decide whether to
	 * navigate back.
	 */
	private boolean				m_bIsDeletingCard		= false;
	private ReentrantLock		m_lockDeleteState		= new ReentrantLock();
	

	private DYWaitingDialog			m_waitingDlg 	= new DYWaitingDialog();
	
	
	
	private SGBarView.SGBarItem 	m_backItem 		= null;
	private SGBarView				m_titleBar		= null;
	
	
	private LinearLayout			m_bottomLayout	= null;
	private RelativeLayout			m_btnDefault	= null;
	private ImageView				m_imageDefault	= null;
	private TextView				m_txtDefault	= null;		
	private RelativeLayout			m_btnDelete		= null;	
	
	
	/**
	 * Message codes sent from the HTTP listeners to mHandler. FINISHED messages carry the response
	 * body as a String in obj, and FAILED messages carry null.
	 */
	private final int 		MSG_CARDDETAILVIEW_SETDEFAULT_FINISHED		= 1;
	private final int 		MSG_CARDDETAILVIEW_SETDEFAULT_FAILED 		= 2;
	private final int 		MSG_CARDDETAILVIEW_DELETECARD_FINISHED 		= 3;
	private final int 		MSG_CARDDETAILVIEW_DELETECARD_FAILED 			= 4;
	
	private Handler		mHandler;
	{
		// Handler(Callback) with no Looper binds to the looper of the thread that constructs this
		// view. Replies that the HTTP listeners post from elsewhere are therefore handled on that
		// thread, where the views can be touched.
		mHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_CARDDETAILVIEW_SETDEFAULT_FINISHED:
						{
							// The response body is parsed here, on the handler's thread. A null
							// result or an unsuccessful return is treated the same as a
							// server-side failure.
							SCBaseServerData	retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String) msg.obj);
							if(retData != null  &&  retData.isSuccessfulReturn())
							{
								SCBankCardInfo		curCard = DYBankCardTypeManager.get().getCurBankCard();
								// The cached card is marked as default so that a later
								// forceRefresh, and doSetToBeDefault's is-already-default check,
								// see the new state without reloading.
								curCard.setIsDefault(1);
								m_imageDefault.setVisibility(View.VISIBLE);
								m_txtDefault.setText(R.string.str_bankcard_defaultcard);
								ToastUtil.shortShow(R.string.str_finished_set_card_bedefault);
								
								DoLoadLogoHide();
								setSetDefaultState(false);

								// Any registered listener is told the new default card's ID only
								// after the local state is updated.
								DYBankCardTypeManager.SelectBankListener	listener = DYBankCardTypeManager.get().getListener();
								if(listener != null)
								{
									listener.onDefaultCardChanged(curCard.getCardID());
								}
							}
							else
							{
								ToastUtil.shortShow(R.string.str_fail_set_card_bedefault);
								DoLoadLogoHide();
								setSetDefaultState(false);
								// Returning false lets Handler fall through to its own
								// handleMessage, which does nothing by default.
								return false;
							}
						}
						break;
						
					case MSG_CARDDETAILVIEW_SETDEFAULT_FAILED:
						{
							DoLoadLogoHide();
							setSetDefaultState(false);
							ToastUtil.shortShow(R.string.str_fail_set_card_bedefault);
						}
						break;
						
					case MSG_CARDDETAILVIEW_DELETECARD_FINISHED:
						{
							SCBaseServerData	retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String) msg.obj);
							if(retData != null  &&  retData.isSuccessfulReturn())
							{
								// The flag is read before it is cleared. If the user cancelled the
								// waiting dialog, waitingCanceled has already cleared it and gone
								// back, so the view must not navigate back a second time.
								boolean		bWasDeleting = isDeletingCard();
								DoLoadLogoHide();
								setDeleteCardState(false);
								ToastUtil.shortShow(R.string.str_finished_delete_card);
								if(bWasDeleting)
								{
									// After a successful delete, the view leaves because the card
									// it shows no longer exists.
									DYSwitchViewManager.get().DoBackBtnPressed(true);
								}
							}
							else
							{
								ToastUtil.shortShow(R.string.str_fail_delete_card);
								DoLoadLogoHide();
								setDeleteCardState(false);
								return false;
							}
						}
						break;
						
					case MSG_CARDDETAILVIEW_DELETECARD_FAILED:
						{
							DoLoadLogoHide();
							setDeleteCardState(false);
							ToastUtil.shortShow(R.string.str_fail_delete_card);
						}
						break;
					default:
						break;
				}		
				
				return true;
			}
		});
	}
	
	private OnBarItemListener		m_BarItemListener	=  new SGBarView.OnBarItemListener()
	{			
		@Override
		public void onBarItemTouchOut(SGBarItem item)
		{

		}
		
		@Override
		public void onBarItemTouchIn(SGBarItem item)
		{

		}
		
		@Override
		public void onBarItemTouched(SGBarItem item)
		{
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		@Override
		public void onBarTitleTouched()
		{
			
		}
	};
	
	private DYWaitingListener		m_waitingOperateDlgListener	= new DYWaitingListener()
	{			
			@Override
			public void waitingFinished()
			{
				//接到数据，等待框由收到数据时关闭
			}

			@Override
			public void waitingCanceled()
			{
				// Cancelling the wait clears only the delete flag and leaves the view at once. Any
				// reply that still arrives is handled by mHandler.
				setDeleteCardState(false);
				DYSwitchViewManager.get().DoBackBtnPressed();	
			}
	};
	
	public DYBankCardDetailView()
	{
	}

	@Override
	public void createModuleView(Context context)
	{
		m_bankCardDetailRoot  =  (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_bankcard_detail, null);
		
		//设置顶部bar
		m_titleBar  =  (SGBarView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_titlebar);		
		LayoutParams	layoutParams  =  (LayoutParams)m_titleBar.getLayoutParams();
		// Title bar height is a fixed fraction of screen height, rounded by adding 0.5 before
		// truncating. For a 1920-pixel screen, 1920 * 0.0833 + 0.5 = 160.436, giving 160.
		layoutParams.height  =  (int)(SGContextFactory.getScreenHeight() * m_fTitleBarHeightScale  +  0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_detail));
		m_backItem = new SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());	
		m_titleBar.AddBarItem(m_backItem, 1);
		
		//设置主信息部分ScrollView
		m_mainScroll  =  (ScrollView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_main_scroll);		
		layoutParams  =  (LayoutParams)m_mainScroll.getLayoutParams();
		// The scroll area starts just below the title bar and fills the height left between the
		// title bar and the bottom bar.
		layoutParams.topMargin   =  (int)(SGContextFactory.getScreenHeight() * m_fTitleBarHeightScale  +  0.5f);;
		layoutParams.height  =  (int)(SGContextFactory.getScreenHeight() * (1.0f - m_fTitleBarHeightScale - m_fBottomBarHeightScale) + 0.5f);;
		m_mainScroll.setLayoutParams(layoutParams);
		
		m_txtBankname		= (TextView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_bankname_text);	
		m_txtCardType 		= (TextView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_cardtype_text);			
		m_txtAccountNumber	= (TextView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_accountnumber_text);
		m_txtAccountName	= (TextView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_accountname_text);
		m_txtAccountPhone 	= (TextView)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_accountphone_text);
		
		//设置底部操作按钮部分
		m_bottomLayout  =  (LinearLayout)m_bankCardDetailRoot.findViewById(R.id.bankcard_detail_view_btns_layout);
		layoutParams  =  (LayoutParams)m_bottomLayout.getLayoutParams();
		// The bottom bar is pinned to the bottom of the screen by a top margin of (1 - 0.0784) of
		// the height. For 1920 pixels that is (int)(1769.472 + 0.5) = 1769.
		layoutParams.topMargin  =  (int)(SGContextFactory.getScreenHeight() * (1.0f - m_fBottomBarHeightScale)   +  0.5f);
		layoutParams.height  =  (int)(SGContextFactory.getScreenHeight() * m_fBottomBarHeightScale + 0.5f);
		m_bottomLayout.setLayoutParams(layoutParams);
		
		m_btnDefault  =  (RelativeLayout)m_bottomLayout.findViewById(R.id.bankcard_detail_view_btn_setbedefault);
		m_btnDefault.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				doSetToBeDefault();
			}
		});
		m_imageDefault  =  (ImageView)m_bottomLayout.findViewById(R.id.bankcard_detail_view_btn_default_image);		
		m_txtDefault  =  (TextView)m_bottomLayout.findViewById(R.id.bankcard_detail_view_btn_default_text);
		
		m_btnDelete		=  (RelativeLayout)m_bottomLayout.findViewById(R.id.bankcard_detail_view_btn_delete);
		m_btnDelete.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				doDelete();
			}
		});
		
	}
	
	@Override
	public int getModuleViewID()
	{
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView()
	{
		return m_bankCardDetailRoot;
	}
	
	@Override
	public void afterShowModuleView()
	{
		//通知显示子窗口，在父窗口因外部调用版本而全部适配完后可以做一些自身适配(如需要)和数据刷新动作
		((SGRelativeLayout)(m_bankCardDetailRoot)).setShowing(true);	
		
		// Each time this view is shown, the switch manager's bottom is switched off with
		// setBottomValid(false).
		DYSwitchViewManager.get().setBottomValid(false);
	}
	
	@Override
	public void afterHideModuleView()
	{
		//通知显示子窗口，如果未显示子窗口，这个函数就没有调用的机会了
		((SGRelativeLayout)(m_bankCardDetailRoot)).setShowing(false);			
	}
		
	@Override
	public boolean backBtnPressed()
	{
		return false;
	}
	
	//强制刷新
	@Override
	public void forceRefresh()
	{
		//在这里完成各种数据复制和刷新动作，以保证调用界面在返回前已经初始化完毕
		SCBankCardInfo		curCard = DYBankCardTypeManager.get().getCurBankCard();
		if(curCard != null)
		{
			int		nIsDefault = curCard.getIsDefault();
			// Only the value 1 counts as default. Any other value shows the "set as default" label
			// and hides the marker image.
			if(1 == nIsDefault)
			{
				m_imageDefault.setVisibility(View.VISIBLE);
				m_txtDefault.setText(R.string.str_bankcard_defaultcard);
			}
			else
			{
				m_imageDefault.setVisibility(View.GONE);
				m_txtDefault.setText(R.string.str_bankcard_setbedefault);
			}
			
			// Card type 1 shows the Alipay label with an empty type, and type 2 shows a deposit
			// card. Every other value, including unknown ones, is shown as a credit card.
			if(1 == curCard.getCardType())
			{
				m_txtBankname.setText(R.string.str_alipay);
				m_txtCardType.setText("");
			}
			else
			{
				m_txtBankname.setText(curCard.getBankName());	
				if(2 == curCard.getCardType())
				{
					m_txtCardType.setText(R.string.str_deposit_card);
				}
				else
				{
					m_txtCardType.setText(R.string.str_credit_card);	
				}
			}
			m_txtAccountNumber.setText(curCard.getAccountNumber());
			m_txtAccountName.setText(curCard.getAccountName());	
			m_txtAccountPhone.setText(curCard.getAccountPhone());
		}		
	}
	
	/**
	 * The busy flags are read and written only under their own lock, so a change made on one
	 * thread is seen by a read on another.
	 */
	private void setSetDefaultState(boolean bIsSetting)
	{
		m_lockSetDefaultState.lock();
		m_bIsSettingDefault  = bIsSetting;
		m_lockSetDefaultState.unlock();
	}
	
	private boolean isSettingDefault()
	{
		boolean		bIsSetting = false;

		m_lockSetDefaultState.lock();
		bIsSetting  = m_bIsSettingDefault;
		m_lockSetDefaultState.unlock();	

		return bIsSetting;
	}	
	
	private void setDeleteCardState(boolean bIsDeleting)
	{
		m_lockDeleteState.lock();
		m_bIsDeletingCard  = bIsDeleting;
		m_lockDeleteState.unlock();
	}
	
	private boolean isDeletingCard()
	{
		boolean		bRet = false;

		m_lockDeleteState.lock();
		bRet  = m_bIsDeletingCard;
		m_lockDeleteState.unlock();	

		return bRet;
	}
	
	/**
	 * An infoID of 0 selects the default "sending data" text. Any other value is used as a string
	 * resource ID for the dialog message.
	 */
	private void DoLoadLogoShow(DYWaitingListener waitingListener, int infoID)
	{
		if(infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_sending_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	//将该银行卡设置为默认卡
	private void doSetToBeDefault()
	{
		// The tap is ignored while a set-default request is in flight. Nothing happens either if
		// there is no current card.
		if(!isSettingDefault())
		{
			SCBankCardInfo	curCard  =  DYBankCardTypeManager.get().getCurBankCard();
			if(curCard != null)
			{
				int		nIsDefault = curCard.getIsDefault();
				if(1 == nIsDefault)
				{
					ToastUtil.shortShow(R.string.str_bankcard_is_default_now);
				}
				else
				{
					// The flag is set and the dialog shown before the request is queued, so a fast
					// reply from the worker always finds them in place to clear.
					setSetDefaultState(true);
					DoLoadLogoShow(m_waitingOperateDlgListener, 0);
					// A false return means the mission was never queued and no handler message
					// will come, so the flag, dialog and toast are handled here instead.
					if (!doRequestSetToBeDefault(curCard.getCardID()))
					{
						setSetDefaultState(false);
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_fail_set_card_bedefault);						
					}
				}
			}
		}
	}
	private boolean doRequestSetToBeDefault(long cardID)
	{
		boolean		bRet 			= false;			
		// The URL template from SysConfigInfo is filled with the current user ID and then the card
		// ID, in that order.
		String 			strHttpAddr = String.format(SysConfigInfo.GetURLOfSetDefaultBankCard(), SysConfigInfo.get().GetCurUserID(), cardID);	
		SCHttpMission	mission 	= new SCHttpMission();
		
		try
		{
			// Building a URL checks the string's format. A malformed address throws, is caught
			// below and makes the method return false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());								//set http url			
			mission.setRequestType(2);	//set request type
			
			//set event listener of mission
			mission.setMissionListener(new SCMissionListener()
			{				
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
					if (succesed)
					{
						// The body bytes are decoded with the platform default charset before
						// being handed to the handler thread.
						String strInfo  = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_CARDDETAILVIEW_SETDEFAULT_FINISHED, strInfo).sendToTarget();						
					}
					else
					{				
						mHandler.obtainMessage(MSG_CARDDETAILVIEW_SETDEFAULT_FAILED, null).sendToTarget();						
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_CARDDETAILVIEW_SETDEFAULT_FAILED, null).sendToTarget();						
				}
			});
	    	// add mission to worker
			if (SCHttpWorker.get().addMission(mission, 0))
			{
				bRet = true;
			}
		}
		catch (Exception e)
        {
			e.printStackTrace();
        }
		
		return bRet;
	}
	
	private void doDelete()
	{
		if(!isDeletingCard())
		{
			SCBankCardInfo	curCard  =  DYBankCardTypeManager.get().getCurBankCard();
			if(curCard != null)
			{
				// The card ID is captured when the confirmation dialog opens, so the delete
				// targets that card even if the current card changes before the user confirms.
				final long lCardID  =  curCard.getCardID();
				DYCommonPopupDialog	dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, new DYCommonPopupDialog.CommDlgListener()
				{				
					@Override
					public void Btn2Clicked()
					{
						
					}
					
					@Override
					public void Btn1Clicked()
					{
						// Btn1 is the button labelled with str_confirm by setDlgBtns below, so
						// only that choice starts the delete. Btn2 (cancel), dismissal and
						// cancellation do nothing.
						setDeleteCardState(true);
						DoLoadLogoShow(m_waitingOperateDlgListener, 0);
						if (!doRequestDeleteBankCard(lCardID))
						{
							setDeleteCardState(false);
							DoLoadLogoHide();
							ToastUtil.shortShow(R.string.str_fail_delete_card);						
						}	
					}
					
					@Override
					public void DlgDismissed()
					{
						
					}
					
					@Override
					public void DlgCanceld()
					{
						
					}
				}, R.style.PopupDialog);			
				dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
				dlg.setDlgInfo(DYMainActivity.m_mainActivity.getString(R.string.str_confirm_delete_bankcard));
				dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_confirm), DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cancel));		
				dlg.show();
			}			
		}
	}
	
	private boolean doRequestDeleteBankCard(long cardID)
	{
		boolean		bRet 			= false;			
		// Unlike set-default, only the card ID is filled into the delete URL template.
		String 			strHttpAddr = String.format(SysConfigInfo.GetURLOfDeleteBankCard(), cardID);	
		SCHttpMission	mission 	= new SCHttpMission();
		
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());								//set http url			
			mission.setRequestType(4);	//set request type
			
			//set event listener of mission
			mission.setMissionListener(new SCMissionListener()
			{				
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
					if (succesed)
					{
						String strInfo  = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_CARDDETAILVIEW_DELETECARD_FINISHED, strInfo).sendToTarget();						
					}
					else
					{				
						mHandler.obtainMessage(MSG_CARDDETAILVIEW_DELETECARD_FAILED, null).sendToTarget();						
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_CARDDETAILVIEW_DELETECARD_FAILED, null).sendToTarget();						
				}
			});
	    	// add mission to worker
			if (SCHttpWorker.get().addMission(mission, 0))
			{
				bRet = true;
			}
		}
		catch (Exception e)
        {
			e.printStackTrace();
        }
		
		return bRet;
	}
}
