/*
 * Lets the user rate the shop currently held by DYPropertyShowManager with a five-star control and
 * send that rating to the server. Tapping submit sets a lock-guarded scoring flag, shows a
 * cancellable waiting dialog and queues an HTTP mission built by doSubmitScore. The mission's
 * callbacks post their outcome to mHandler, which acts only while the flag is still set, so a
 * reply that arrives after the user has backed out is dropped. On success it copies the returned
 * statistics into the shared shop info, refreshes the shop detail view and goes back; every
 * failure path hides the dialog, clears the flag and shows a toast.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYFiveStarEvaluateView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCShopScoreRetInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYShopScoreView extends DYBaseModuleView
{
	/**
	 * Returned by getModuleViewID; DYSwitchViewManager lookups such as getModuleViewByID use these
	 * per-class IDs to find a registered module view.
	 */
	public static final int ID_MODULE_VIEW = DYShopScoreView.class.hashCode();
	
	private SGRelativeLayout m_scoreRoot = null;
	private DYFiveStarEvaluateView m_scoreView = null;
	private Button m_btnSubmit = null;
	
	//use this var to set the view will be in which location of the whole Phone
	private float m_fScoreViewTopMarginHeightScale = 0.016f;
	//use this var to set the score view has how big of the whole Phone
	private float m_fScoreViewHeightScale = 0.1f;

	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	
	/**
	 * True from a submit tap until a result is handled, a failure is reported or the back button
	 * is pressed; it stops double submits and lets mHandler ignore late replies.
	 */
	private boolean m_bIsScoring = false;
	private ReentrantLock m_lockScoreState = new ReentrantLock();
	/**
	 * Every read and write of m_bIsScoring goes through m_lockScoreState, so the click listener,
	 * the handler and backBtnPressed all see one consistent value.
	 */
	private void setScoreState(boolean bIsRefreshing)
	{
		m_lockScoreState.lock();
		m_bIsScoring = bIsRefreshing;
		m_lockScoreState.unlock();
	}
	private boolean isScoring()
	{
		boolean bIsRefreshing = false;
		m_lockScoreState.lock();
		bIsRefreshing = m_bIsScoring;
		m_lockScoreState.unlock();
		return bIsRefreshing;
	}
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	/**
	 * An infoID of 0 selects the generic loading text; any other value is used as a string
	 * resource ID. The dialog is started as cancellable with the given listener.
	 */
	private void DoLoadLogoShow(DYWaitingListener waitingListener, int infoID)
	{
		if (infoID == 0)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity,
					true,
					waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity,
					true,
					waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	private final int MSG_SHOPSCOREVIEW_SUBMIT_FINISHED = 1;
	private final int MSG_SHOPSCOREVIEW_SUBMIT_FAILED = 2;
	/**
	 * With no Looper passed, the Handler binds to the thread that constructs this view, so
	 * parsing, toasts and navigation below run there rather than in the HTTP callbacks.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_SHOPSCOREVIEW_SUBMIT_FINISHED:
					{
						// The flag is cleared by backBtnPressed, so a reply arriving after the
						// user left this view is discarded here.
						if (!isScoring())
						{
							return false;
						}
						
						SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
						if (retData == null)
						{
							ToastUtil.shortShow(R.string.str_fail_score_shop);
							DoLoadLogoHide();
							setScoreState(false);
							return false;
						}
						
						if (!retData.isSuccessfulReturn())
						{
							DoLoadLogoHide();
							setScoreState(false);
							// -42: this shop has already been scored this month
							if (-42 == retData.getRetCode())
							{
								ToastUtil.shortShow(R.string.str_scored_thisshop_thismonth);
								DYSwitchViewManager.get().DoBackBtnPressed();
							}
							else
							{
								ToastUtil.shortShow(R.string.str_fail_score_shop);
							}
							return false;
						}
						
						// Reached only for a successful return; a missing payload is treated like
						// any other failure.
						SCShopScoreRetInfo retInfo = (SCShopScoreRetInfo)retData.getObjectData();
						if (retInfo == null)
						{
							ToastUtil.shortShow(R.string.str_fail_score_shop);
							DoLoadLogoHide();
							setScoreState(false);
							return false;
						}
						
						// Updating the shared shop info before UpdateViewInfo lets the detail view
						// show the new count, average and date as soon as it is refreshed.
						SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
						if (shopInfo != null)
						{
							shopInfo.setScoreCount(retInfo.getScoreCount());
							shopInfo.setAverageScore(retInfo.getAverageScore());
							shopInfo.setLastScoreDate(retInfo.getLastScoreDate());
						}
						
						DoLoadLogoHide();
						setScoreState(false);
						ToastUtil.shortShow(R.string.str_finished_score_shop);
						
						DYShopDetailView shopDetailView = (DYShopDetailView)DYSwitchViewManager.get().getModuleViewByID(DYShopDetailView.ID_MODULE_VIEW);
						if (shopDetailView != null)
						{
							shopDetailView.UpdateViewInfo();
						}
						
						// Back navigation is the last step, after the flag and dialog are reset
						// and the detail view is refreshed.
						DYSwitchViewManager.get().DoBackBtnPressed();
					}
					break;
				case MSG_SHOPSCOREVIEW_SUBMIT_FAILED:
					if (!isScoring())
					{
						return false;
					}
					DoLoadLogoHide();
					setScoreState(false);
					ToastUtil.shortShow(R.string.str_fail_score_shop);
					break;
			}
			// True means the message was handled; the early returns above give false after their
			// own cleanup.
			return true;
		}
	});

	private final SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		@Override
		public void onBarItemTouchIn(SGBarItem item)
		{
		}

		@Override
		public void onBarItemTouchOut(SGBarItem item)
		{
		}

		@Override
		public void onBarItemTouched(SGBarItem item)
		{
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched()
		{
		}
	};
	
	private final DYWaitingListener m_waitingScoreShopDlgListener = new DYWaitingListener()
	{
		@Override
		public void waitingFinished()
		{
		}

		@Override
		public void waitingCanceled()
		{
			// Cancelling the waiting dialog leaves the view through the manager's back action
			// instead of just closing the dialog.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	@Override
	public void createModuleView(Context context)
	{
		m_scoreRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_shop_score, null);
		
		m_titleBar = (SGBarView)m_scoreRoot.findViewById(R.id.shop_scoreview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Height is a fixed share of the screen, rounded by adding 0.5 before truncation: for a
		// 1920 px screen, 1920 * 0.0833 = 159.94, plus 0.5 gives 160.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f+0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle("");
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(
				DYGeneralImageRes.get().getBackImage(),
				DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_scoreView = (DYFiveStarEvaluateView)m_scoreRoot.findViewById(R.id.shop_scoreview_fivestarview);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_scoreView.getLayoutParams();
		// The top margin is the title bar share plus a small gap, so the stars sit just below the
		// bar: for 1920 px, (0.0833 + 0.016) * 1920 + 0.5 = 191.16, giving 191. The height then
		// gives 0.1 * 1920 + 0.5 = 192.
		params.topMargin = (int) ((0.0833f+m_fScoreViewTopMarginHeightScale)
				*SGContextFactory.getScreenHeight()+0.5f);
		params.height = (int)(m_fScoreViewHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_scoreView.setLayoutParams(params);
		m_scoreView.SetMayChange(true);

		m_btnSubmit = (Button)m_scoreRoot.findViewById(R.id.shop_scoreview_btn_submit);
		m_btnSubmit.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				// The flag is set before the request is queued, so repeated taps while a submit is
				// pending do nothing.
				if (!isScoring())
				{
					setScoreState(true);
					DoLoadLogoShow(m_waitingScoreShopDlgListener, 0);
					// A false return means no mission was queued, so no callback will ever clear
					// the state; it is undone here.
					if (!doSubmitScore())
					{
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_fail_score_shop);
						setScoreState(false);
					}
				}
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
		return m_scoreRoot;
	}
	@Override
	public void afterShowModuleView()
	{
		SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
		if (shopInfo != null)
		{
			m_titleBar.SetTitle(shopInfo.getShopName());
		}

		m_titleBar.invalidate();
		m_scoreRoot.setShowing(true);
		
		// This screen runs with the manager's bottom area marked invalid.
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
	}
	@Override
	public void afterShowAnimation()
	{
		
	}
	@Override
	public void afterHideModuleView()
	{
		m_scoreRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	@Override
	public boolean backBtnPressed()
	{
		// Clearing the flag makes mHandler drop any result still in flight; returning false leaves
		// the back navigation itself to the caller.
		setScoreState(false);
		return false;
	}
	@Override
	public void forceRefresh()
	{
		// Resets the selection to zero stars, so a refreshed view starts unrated.
		m_scoreView.SetCurSeledStarCount(0);
	}

	private boolean doSubmitScore()
	{
		boolean bRet = false;
		
		String strHttpAddr = SysConfigInfo.GetURLOfGetScoreShop();
		// The configured URL template is filled with the shop ID, the current user ID and the
		// selected star count truncated to int, in that order.
		strHttpAddr = String.format(strHttpAddr,
				DYPropertyShowManager.get().getShopShowID(),
				SysConfigInfo.get().GetCurUserID(),
				(int)m_scoreView.GetCurSeledStarCount());
		SCHttpMission mission = new SCHttpMission();
		try
		{
			// Building a URL checks the formatted address; a malformed one throws, is caught below
			// and makes the method return false.
			URL httpurl = new URL(strHttpAddr);
			mission.setRequestType(2);
			mission.setHttpUrl((String)httpurl.toString());
			mission.setMissionListener(new SCMissionListener()
			{
				@Override
				public void onHttpMissionStart(SCHttpMission mission)
				{
					
				}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize)
				{

				}
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed)
				{
					if (succesed)
					{
						// The response bytes are decoded with the platform default charset before
						// being handed to the handler.
						String strInfo = new String(mission.getHttpData());
						
						mHandler.obtainMessage(MSG_SHOPSCOREVIEW_SUBMIT_FINISHED,
								strInfo)
								.sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_SHOPSCOREVIEW_SUBMIT_FAILED,
								null)
								.sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_SHOPSCOREVIEW_SUBMIT_FAILED,
							null)
							.sendToTarget();
				}
			});
			// True is returned only when the worker accepts the mission; the outcome itself
			// arrives later through the listener.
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
