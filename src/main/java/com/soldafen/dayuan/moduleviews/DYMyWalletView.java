/*
 * Shows the signed-in user's wallet as a list of accounts (change balance, alipay, deposit and
 * credit cards), with a title bar back button and a bottom add-card button. Pull-down or
 * forceRefresh shows a waiting dialog, sets the refreshing flag and queues an HTTP request through
 * DoGetCardData. That request's listener posts a finished or failed message to mHandler, which
 * parses and masks the cards, swaps them into m_listCardData under m_lockCardData and notifies
 * CardListAdapter. Replies are dropped while the refreshing flag is false, so hiding the view
 * discards any reply still in flight. Pressing back clears the cached list and installs a fresh
 * adapter.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYBankCardTypeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWithdrawManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYMyWalletView extends DYBaseModuleView {

	/**
	 * Key for this view, passed around the same way other views' ID_MODULE_VIEW values are given
	 * to ShowChildModuleView.
	 */
	public static final int	ID_MODULE_VIEW = (int)DYMyWalletView.class.hashCode();
	
	private SGRelativeLayout	m_walletRoot = null;
	
	/**
	 * Fraction of screen height taken by the add button strip at the bottom. With a 1280 px
	 * screen, the button gets height (0.0784*1280+0.5)=100 and top margin (0.9216*1280+0.5)=1180.
	 */
	private float	m_fBottomHeightScale = 0.0784f;
	
	private DYListView	m_listCardView = null;
	/**
	 * Guarded by m_lockCardData. Null means nothing is loaded (the start state, and after
	 * backBtnPressed), which the adapter shows as zero rows, and is not the same as an empty
	 * server reply.
	 */
	private List<SCBankCardInfo> m_listCardData = null;
	private CardListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockCardData = new ReentrantLock();
	
	private SGBarView 	m_titleBar = null;
	private SGBarView.SGBarItem	m_backItem = null;
	private RelativeLayout	m_btnAdd = null;
	
	/**
	 * True from the moment a request is queued until mHandler handles its result. The finished and
	 * failed handlers return early when it is false.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	private void setRefreshState(boolean bIsRefreshing){
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing(){
		m_lockRefreshState.lock();
		boolean bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		
		return bIsRefreshing;
	}
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource id. The listener given here decides what cancelling the dialog does.
	 */
	private void DoLoadLogoShow(final DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if (0 == infoID) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true,
					waitingListener, DYMainActivity.m_mainActivity
							.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg
					.start(DYMainActivity.m_mainActivity, true, waitingListener,
							DYMainActivity.m_mainActivity.getResources()
									.getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}

	/**
	 * Initialised when the object is built, so it exists before any method that shows or hides it
	 * runs.
	 */
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

	@Override
	public void createModuleView(Context context) {
		m_walletRoot = (SGRelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.layout_moduleview_mywallet, null);

		m_titleBar = (SGBarView) m_walletRoot
				.findViewById(R.id.mywallet_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar
				.getLayoutParams();
		// The title bar takes 8.33% of screen height, and +0.5 rounds to the nearest pixel. The
		// main layout below reuses this value as its top margin, and its height of 0.9167 minus
		// the bottom scale fills the gap down to the add button.
		layoutParams.height = (int) ( SGContextFactory.getScreenHeight()
				* 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		// The listener passed here compares the touched item against m_backItem, so the back item
		// must be the one added below.
		m_titleBar.InitParams(1,
				m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources()
				.getString(R.string.str_my_wallet));

		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(),
				DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		m_btnAdd = (RelativeLayout) m_walletRoot
				.findViewById(R.id.mywallet_view_btn_add);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_btnAdd
				.getLayoutParams();
		layoutParams1.topMargin = (int) ((1.0f - m_fBottomHeightScale)
				* SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int) ( m_fBottomHeightScale
				* SGContextFactory.getScreenHeight() + 0.5f);
		m_btnAdd.setLayoutParams(layoutParams1);

		ImageView addImage = (ImageView) m_walletRoot
				.findViewById(R.id.mywallet_view_btn_add_img);
		addImage.setImageBitmap(DYGeneralImageRes.get().getAddImageBitmap());

		m_btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAddCard();
			}
		});

		LinearLayout mainLayout = (LinearLayout) m_walletRoot
				.findViewById(R.id.mywallet_view_mainlayout);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		layoutParams2.topMargin = (int) ( SGContextFactory.getScreenHeight()
				* 0.0833f + 0.5f);
		layoutParams2.height = (int) ((0.9167f - m_fBottomHeightScale)
				* SGContextFactory.getScreenHeight() + 0.5f);
		mainLayout.setLayoutParams(layoutParams2);

		m_listCardView = (DYListView) m_walletRoot
				.findViewById(R.id.mywallet_view_list);
		m_listItemAdapter = new CardListAdapter(DYMainActivity.m_mainActivity);
		m_listCardView.setAdapter(m_listItemAdapter);
		// Refresh happens only by pulling down. The footer is hidden and pull-up does nothing,
		// since the list is fetched whole.
		m_listCardView.setFlingTriggerRefresh(false);
		m_listCardView.SetShowRefreshData(true);
		m_listCardView.HideFooterView();
		m_listCardView.setonRefreshListener(new DYListView.OnRefreshListener(){

			@Override
			public void onPullDownRefresh() {
				// Posts a message instead of fetching here, so the refresh check and request start
				// run inside mHandler like every other state change.
				mHandler.sendEmptyMessage(MSG_MYWALLETVIEW_REFRESH);
			}
			
			@Override
			public void onPullUpRefresh() {
				
			}});
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_walletRoot;
	}

	@Override
	public void afterShowModuleView() {
		m_walletRoot.setShowing(true);

		// Turns the shared bottom area off while the wallet is showing.
		DYSwitchViewManager.get().setBottomValid(false);

		m_titleBar.AfterShow();
		// After 260 ms, only rewrites the change balance in the list already held. It does not
		// fetch from the server.
		mHandler.sendEmptyMessageDelayed(MSG_MYWALLETVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() {
		m_walletRoot.setShowing(false);

		m_titleBar.AfterHide();
		
		// Clearing the flag makes mHandler ignore any reply that arrives after the view is hidden.
		setRefreshState(false);
	}

	@Override
	public void forceRefresh() {
		refreshCardData();
	}

	private final int TIMEINTERVAL_INITLISTDATA = 260;
	private final int MSG_MYWALLETVIEW_INITLISTDATA = 1;
	private final int MSG_MYWALLETVIEW_GETCARD_FINISHED = 2;
	private final int MSG_MYWALLETVIEW_GETCARD_FAILED = 3;
	private final int MSG_MYWALLETVIEW_REFRESH = 11;
	
	/**
	 * Only the first entry is checked. If it is type 0, its account number is replaced by the
	 * change balance stored in SysConfigInfo, which the finished handler saves. The lock is
	 * released on both branches before the adapter is notified.
	 */
	private void InitListData(){
		m_lockCardData.lock();
		if(null != m_listCardData){
			if(m_listCardData.size() > 0){
				SCBankCardInfo cardInfo = m_listCardData.get(0);
				// card type 0 is the remaining-change account
				if(cardInfo.getCardType().intValue() == 0)
					cardInfo.setAccountNumber(SysConfigInfo.get().GetCurUserRemainChange());
			}
			m_lockCardData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else{
			m_lockCardData.unlock();
		}
	}
	
	private void refreshCardData(){
		// If a fetch is already running, this only closes the dialog. The request keeps going and
		// its reply is still applied, because the flag stays true.
		if(IsRefreshing()){
			DoLoadLogoHide();
		}
		else{
			DoLoadLogoShow(m_waitingGetCardsDlgListener, 0);
			
			setRefreshState(true);
			
			// When the worker refuses the mission, the flag and dialog are reset at once, because
			// no finished or failed message will ever come.
			if(!DoGetCardData()){
				setRefreshState(false);
				
				DoLoadLogoHide();
				
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean backBtnPressed() {
		m_lockCardData.lock();
		m_listCardData = null;
		m_lockCardData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
		
		m_listItemAdapter = null;
		m_listItemAdapter = new CardListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listCardView.setAdapter(m_listItemAdapter);

		return false;
	}
	
	/**
	 * Built with the Callback constructor, so messages run on the Looper of the thread that
	 * constructs this view. Every change of the card list after a fetch happens here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_MYWALLETVIEW_GETCARD_FINISHED: {
				if(!IsRefreshing()){
					return false;
				}
				
				// msg.obj is the response body text set by DoGetCardData's listener.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(null == retData || !retData.isSuccessfulReturn()){
					ToastUtil.shortShow(R.string.str_fail_get_cards);
					
					DoLoadLogoHide();
					setRefreshState(false);
					m_listCardView.DoRefreshFailed();
					return false;
				}
				
				List<SCBankCardInfo> listCards = (List<SCBankCardInfo>)retData.getObjectData();
				// A successful reply with no data becomes an empty list, so the refresh still
				// completes and shows zero rows.
				if(null == listCards){
					listCards = new ArrayList<SCBankCardInfo>();
				}
				else{
					// card types: 0 remaining change, 1 alipay, 2 deposit card, 3 credit card
					for(SCBankCardInfo cardInfo : listCards){
						// Type 1 numbers are masked as alipay accounts, and types 2 and 3 as bank
						// card numbers. For type 0 the account number holds the change amount,
						// which is stored unmasked for InitListData and later parsed as a decimal
						// in getView. Name and phone are masked for every type.
						if(1 == cardInfo.getCardType().intValue()){
							cardInfo.setAccountNumber(DYUtils.getDisplayAlipayAccountNumber(cardInfo.getAccountNumber()));
						}
						else if(2 == cardInfo.getCardType().intValue() || 3 == cardInfo.getCardType().intValue()){
							cardInfo.setAccountNumber(DYUtils.getDisplayBankcardAccountNumber(cardInfo.getAccountNumber()));
						}
						else if(cardInfo.getCardType().intValue() == 0){
							SysConfigInfo.get().UpdateCurUserRemainChange(cardInfo.getAccountNumber());
						}
						
						cardInfo.setAccountName(DYUtils.getDisplayBankcardAccountName(cardInfo.getAccountName()));
						
						cardInfo.setAccountPhone(DYUtils.getDisplayBankcardPhoneNumber(cardInfo.getAccountPhone()));
					}					
				}
				
				// The whole list is replaced under the lock, so the adapter never sees a
				// half-built list.
				m_lockCardData.lock();
				m_listCardData = listCards;
				m_lockCardData.unlock();
				m_listItemAdapter.notifyDataSetChanged();
				
				m_listCardView.DoRefreshComplete();

				DoLoadLogoHide();
				setRefreshState(false);
				
				// Scrolls to the top only when there is a row to select.
				if(GetCardCount() > 0)
					m_listCardView.setSelection(0);
			}
				break;
			case MSG_MYWALLETVIEW_GETCARD_FAILED:
				// Same rule as the finished case: a failure that arrives after the view was hidden
				// or reset is ignored.
				if(!IsRefreshing()){
					return false;
				}
				
				m_listItemAdapter.notifyDataSetChanged();
				m_listCardView.DoRefreshFailed();
				
				DoLoadLogoHide();
				setRefreshState(false);

				ToastUtil.shortShow(R.string.str_fail_get_cards);
				break;
			case MSG_MYWALLETVIEW_INITLISTDATA:
				InitListData();
				break;
			case MSG_MYWALLETVIEW_REFRESH:
				// Unlike refreshCardData, a pull-down during a running fetch is simply ignored.
				// When queuing fails, this path ends the pull gesture with DoRefreshFailed rather
				// than only re-notifying the adapter.
				if(!IsRefreshing()){
					DoLoadLogoShow(m_waitingGetCardsDlgListener, 0);
					
					setRefreshState(true);
					
					if(!DoGetCardData()){
						DoLoadLogoHide();
						
						setRefreshState(false);
						
						m_listCardView.DoRefreshFailed();
					}
				}
				break;
			default:
				break;
			}

			return true;
		}
	});

	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {

			// Only the back item has an action; the touch-in, touch-out and title callbacks do
			// nothing.
			if (item == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {

		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {

		}

		@Override
		public void onBarTitleTouched() {

		}
	};

	private int GetCardCount(){
		int nRet = 0;
		m_lockCardData.lock();
		if(null != m_listCardData){
			nRet = m_listCardData.size();
		}
		m_lockCardData.unlock();
		
		return nRet;
	}
	
	/**
	 * Returns null when no list is loaded or the index falls outside 0 to size-1.
	 */
	private SCBankCardInfo GetOneCardByIndex(int nIndex){
		SCBankCardInfo cardInfo = null;
		m_lockCardData.lock();
		if(null != m_listCardData){
			if(nIndex >= 0 && nIndex < m_listCardData.size())
				cardInfo = m_listCardData.get(nIndex);
		}
		m_lockCardData.unlock();
		
		return cardInfo;
	}
	
	/**
	 * Child views of one row, stored in the row's tag so a recycled row skips findViewById.
	 */
	final private class ChargeListViewHolder {
		
		public LinearLayout itemLayout;
		public SGCustomLoadImageView	imgIcon;
		public TextView txtCardName;
		public TextView txtCardDesc;
		public TextView txtCardAmount;
		public TextView txtCardNumber;
	}

	private class CardListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public CardListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count comes from the locked count, so a null list gives zero rows.
			return GetCardCount();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChargeListViewHolder holder = null;
			if (convertView == null) {
				holder = new ChargeListViewHolder();

				convertView = mInflater.inflate(
						R.layout.layout_mywallet_list, null);

				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.mywallet_list_item_bklayout);
						
				holder.imgIcon = (SGCustomLoadImageView) convertView
						.findViewById(R.id.mywallet_list_item_icon);
				holder.txtCardName = (TextView) convertView
						.findViewById(R.id.mywallet_list_item_cardname_text);
				holder.txtCardDesc = (TextView) convertView
						.findViewById(R.id.mywallet_list_item_carddesc_text);
				holder.txtCardAmount = (TextView) convertView
						.findViewById(R.id.mywallet_list_item_cardamount_text);
				holder.txtCardNumber = (TextView) convertView
						.findViewById(R.id.mywallet_list_item_cardnumber_text);

				// Icon drawing settings are applied once, when the row is first inflated.
				holder.imgIcon.setHeadImage();
				holder.imgIcon.setBorderWidth(0);
				holder.imgIcon.setDrawMode(1);

				convertView.setTag(holder);
			} else {
				holder = (ChargeListViewHolder) convertView.getTag();
			}
			
			
			// The lock is held for the whole bind, so the list cannot be swapped between reading
			// the card and filling the row.
			m_lockCardData.lock();
			
			final SCBankCardInfo cardInfo = m_listCardData.get(position);
			// The click listener is recreated on every bind, so it always refers to the card now
			// shown in this row. A type 0 row opens the change balance view. Any other row becomes
			// the current card in DYBankCardTypeManager before the detail view opens.
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(cardInfo.getCardType().intValue() == 0){
						DYSwitchViewManager.get().ShowChildModuleView(DYRemainChangeView.ID_MODULE_VIEW, true);
					}
					else{
						DYBankCardTypeManager.get().setCurBankCard(cardInfo);
						DYBankCardTypeManager.get().setListener(new DYBankCardTypeManager.SelectBankListener(){

							@Override
							public void onFinished() {
								
							}

							@Override
							public void onDefaultCardChanged(long defaultCardID) {
								// When another card becomes default, every other card with an ID
								// gets isDefault set to 0, so only the new default keeps its mark.
								m_lockCardData.lock();
								for(SCBankCardInfo card : m_listCardData){
									if(null != card.getCardID() && !card.getCardID().equals(defaultCardID))
										card.setIsDefault(0);
								}
								m_lockCardData.unlock();
							}});
						DYSwitchViewManager.get().ShowChildModuleView(DYBankCardDetailView.ID_MODULE_VIEW, true);
					}
				}});
			
			if(cardInfo.getCardType().intValue() == 0){
				holder.txtCardName.setText(R.string.str_remainchange);
				holder.txtCardDesc.setVisibility(View.GONE);
				holder.imgIcon.setImage(DYGeneralImageRes.get().getRemainChangeImageBitmap());
				holder.txtCardAmount.setVisibility(View.VISIBLE);
				// For the change row, the account number is a decimal amount rounded half-up to
				// two places. For example, "12.345" becomes 12.35 and "7" becomes 7.00.
				BigDecimal feeTotal = new BigDecimal(cardInfo.getAccountNumber());
				feeTotal = feeTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
				holder.txtCardAmount.setText(DYUtils.getMoneyDesc(feeTotal.toString()));
				holder.txtCardNumber.setVisibility(View.GONE);				
			}
			else{
				if(1 == cardInfo.getCardType().intValue()){
					holder.txtCardName.setText(R.string.str_alipay);
					holder.txtCardDesc.setVisibility(View.GONE);
				}
				else{
					holder.txtCardName.setText(cardInfo.getBankName());
					holder.txtCardDesc.setVisibility(View.VISIBLE);
					if(2 == cardInfo.getCardType().intValue())
						holder.txtCardDesc.setText(R.string.str_deposit_card);
					else
						holder.txtCardDesc.setText(R.string.str_credit_card);
				}
				holder.imgIcon.setImage(DYGeneralImageRes.get().getBankCardImageBitmap());
				holder.txtCardAmount.setVisibility(View.GONE);
				holder.txtCardNumber.setVisibility(View.VISIBLE);
				// For alipay and bank rows, the account number shown is the value already masked
				// in mHandler.
				holder.txtCardNumber.setText(cardInfo.getAccountNumber());
			}
			
			m_lockCardData.unlock();

			return convertView;
		}
	}
	
	/**
	 * Builds the request URL by formatting the template with the current user ID and 1. The URL
	 * constructor rejects a malformed address, which lands in the catch block and returns false.
	 * The result is true only when the worker accepted the mission. Listener callbacks only post
	 * messages, so parsing and UI work run in mHandler.
	 */
	private boolean DoGetCardData() {
		boolean bRet = false;
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetAllBankCards(), SysConfigInfo.get().GetCurUserID(), 1);

		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);

			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {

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
					if (succesed) {
						// new String(byte[]) decodes with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_MYWALLETVIEW_GETCARD_FINISHED;
						msg.obj = strInfo;
						mHandler.sendMessage(msg);
					} else {
						mHandler.obtainMessage(MSG_MYWALLETVIEW_GETCARD_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_MYWALLETVIEW_GETCARD_FAILED, null).sendToTarget();
				}
			});

			if (SCHttpWorker.get().addMission(mission,
					0))
				bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Both branches open the withdraw password view after setting the before-module to 1.
	 * Environment 2 is used when the user already has a withdraw password. Otherwise a toast is
	 * shown first and environment 1 is used.
	 */
	private void doAddCard()
	{
		DYWithdrawManager.get().setBeforeModule(1);
		if(SysConfigInfo.get().isCurUserHaveWithdrawPsw()){
			DYWithdrawManager.get().setEnvironment(2);
			DYSwitchViewManager.get().ShowChildModuleView(DYSetWithdrawPasswordView.ID_MODULE_VIEW, true);
		}
		else{
			ToastUtil.longShow(R.string.str_no_withdraw_password);
			DYWithdrawManager.get().setEnvironment(1);
			DYSwitchViewManager.get().ShowChildModuleView(DYSetWithdrawPasswordView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Cancelling the loading dialog leaves the wallet through the switch manager's back handling.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetCardsDlgListener = new DYWaitingDialog.DYWaitingListener(){

		@Override
		public void waitingFinished() {
		}

		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}};
}
