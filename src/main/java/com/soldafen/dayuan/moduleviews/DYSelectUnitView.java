/*
 * Shows a paged list of unit names for the currently selected building, fetched over HTTP, and
 * moves on to the room-selection screen when one is picked. A forced refresh or a pull-down
 * gesture requests page 0, and a pull-up requests the page after the last one loaded.
 * DoGetUnitData queues the request, and its callbacks only post messages to mHandler, which parses
 * the reply, replaces or extends m_listUnitData, and updates the adapter, footer and waiting
 * dialog. The unit list is read and written under m_lockUnitData, and the refresh flag under
 * m_lockRefreshState. The flag lets one request run at a time and makes the handler drop replies
 * that arrive while no request is outstanding.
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
import android.widget.RelativeLayout;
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
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectUnitView extends DYBaseModuleView {
	/**
	 * Identifies this module to the view switcher; it is derived from the class object's hash
	 * code, so it stays fixed for the life of the process.
	 */
	public static final int ID_MODULE_VIEW = DYSelectUnitView.class.hashCode();
	
	//以下列出相关的控件
	private SGRelativeLayout m_unitRoot = null;
	private float m_fNameWidthScale = 0.7f;
	/**
	 * Pixel width of each row's name text, computed once in createModuleView from
	 * m_fNameWidthScale.
	 */
	private int m_nListItemNameWidth = 0;
	private RelativeLayout m_layoutParent = null;
	private DYListView m_listUnitView = null;
	/**
	 * Unit names in display order; null means nothing is loaded, and getCount then reports zero.
	 */
	private List<String> m_listUnitData = null;
	private UnitListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockUnitData = new ReentrantLock();
	/**
	 * Page index of the last reply that held at least one unit; a pull-up requests this value plus
	 * one.
	 */
	private int m_nCurPageIndex = 0;
	//以下是TitleBar相关的控件
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;

	//以下是对界面数据刷新状态控制的标志变量
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	//以下是模块的构造函数
	public DYSelectUnitView() {
	}
	
	private void setRefreshState(boolean bIsRefreshing) {
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing() {
		boolean bIsRefreshing;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource ID.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if( infoID == 0 )
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}

	@Override 
	public void createModuleView(Context context) {
		m_unitRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_selectunit, null);
		// Example: with a 1080-pixel-wide screen, 0.7 * 1080 + 0.5 = 756.5, which truncates to 756
		// pixels; adding 0.5 before the int cast rounds to nearest.
		m_nListItemNameWidth = (int)(m_fNameWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		//对TitleBar进行处理
		m_titleBar = (SGBarView)m_unitRoot.findViewById(R.id.unitview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// The title bar takes 8.33% of the screen height; for 1920 pixels, 159.936 + 0.5 truncates
		// to 160.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_select_unit));
		
		//增加导航栏上面的返回按钮
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage() , DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		m_layoutParent = (RelativeLayout)m_unitRoot.findViewById(R.id.unitview_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutParent.getLayoutParams();
		// The list area starts just below the title bar and fills the remaining height; for 1920
		// pixels that is 0.9167 * 1920 + 0.5, which truncates to 1760.
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)((1.0f - 0.0833f)*SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutParent.setLayoutParams(layoutParam);
		//对列表框进行初始化
		m_listUnitView = (DYListView)m_unitRoot.findViewById(R.id.unitview_list);
		m_listItemAdapter = new UnitListAdapter(DYMainActivity.m_mainActivity);
		m_listUnitView.setAdapter(m_listItemAdapter);
		m_listUnitView.setFlingTriggerRefresh(false);
		m_listUnitView.SetShowRefreshData(true);
		// The gestures only post messages, so the fetch logic and its refresh-flag checks run in
		// mHandler rather than inside the list's callback.
		m_listUnitView.setonRefreshListener(new DYListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_UNITVIEW_REFRESH);
			}

			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_UNITVIEW_LOADNEXTPAGE);
			}
		});
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_unitRoot;
	}

	@Override
	public void afterShowModuleView() {
		m_unitRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		
		//对导航栏进行控制
		m_titleBar.AfterShow();
		//当当前的socommid为0时，这个时候已经是第一步就不应该可以返回了
		if( SysConfigInfo.get().getCurCommuID() <= 0 )
			m_backItem.HideItem();
		else
			m_backItem.ShowItem();
		
		//延迟一段时间送入消息
		mHandler.sendEmptyMessageDelayed(MSG_UNITVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() {
		m_unitRoot.setShowing(false);
		
		//对导航栏进行控制
		m_titleBar.AfterHide();
	}

	@Override
	public void forceRefresh() {
		refreshUnitData(); //只有强制刷新当前界面的时候才在这里实现刷新
	}

	/**
	 * The lock guards only the null check and is released before notifying, because the adapter's
	 * getCount and getView take the same lock again.
	 */
	private void InitListData() {
		m_lockUnitData.lock();
		if( m_listUnitData != null ) {
			m_lockUnitData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
			m_lockUnitData.unlock();
	}

	/**
	 * If a request is already running, this only hides the waiting dialog and starts nothing new.
	 * Otherwise it clears the list so the page-0 reply replaces it, and undoes the refresh state
	 * at once if the request could not be queued.
	 */
	private void refreshUnitData() {
		if( IsRefreshing() )
			DoLoadLogoHide();
		else {
			DoLoadLogoShow(m_waitingGetUnitsDlgListener, 0);
			
			m_lockUnitData.lock();
			m_listUnitData = null;
			m_lockUnitData.unlock();

			// The flag must be set before queueing, because the handler ignores replies that
			// arrive while it is false.
			setRefreshState(true);
			if( !DoGetUnitData(0) ) {
				setRefreshState(false);
				DoLoadLogoHide();
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean backBtnPressed() { //返回键被按下
		// Clearing the list and installing a new adapter leaves the screen empty the next time
		// this module is shown, until a refresh loads data again.
		m_lockUnitData.lock();
		m_listUnitData = null;
		m_lockUnitData.unlock();
		
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new UnitListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listUnitView.setAdapter(m_listItemAdapter);
		m_listUnitView.HideFooterView();
		
		return false;
	}

	/**
	 * Returns 0 when no list is held.
	 */
	private int GetUnitCount() {
		int nRet = 0;
		m_lockUnitData.lock();
		if( m_listUnitData != null )
			nRet = m_listUnitData.size();
		m_lockUnitData.unlock();

		return nRet;
	}

	/**
	 * Returns null when no list is held or the index falls outside 0 to size minus 1, so callers
	 * can ignore stale row positions.
	 */
	private String GetOneUnitByIndex(int nIndex) {
		String unitInfo = null;
		
		m_lockUnitData.lock();
		if( (m_listUnitData != null) && (nIndex >= 0) && (nIndex < m_listUnitData.size()) )
			unitInfo = m_listUnitData.get(nIndex);
		m_lockUnitData.unlock();
		
		return unitInfo;
	}

	/**
	 * Returns true only when the worker accepts the mission. An encoding or URL exception is
	 * printed and yields false, and callers use that false to reset the refresh flag and the
	 * dialog.
	 */
	private boolean DoGetUnitData(int nPageIndex) {
		boolean bResult = false;
		
		//联网获取所选楼栋的单元列表
		try {
			String strHttpAddr;
			// In environment 2 the community ID comes from the room-selection manager; otherwise
			// it comes from the stored configuration. The building info is URL-encoded as UTF-8
			// before being placed in the URL pattern.
			if(2 == DYRoomSelectManager.get().getEnvironment()){
				strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUnitList(), DYRoomSelectManager.get().getSelectedCommuID(),
						URLEncoder.encode(DYRoomSelectManager.get().getSelectedBuildInfo(), "UTF-8"), nPageIndex);
			}else{
				strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUnitList(), SysConfigInfo.get().getCurCommuID(),
						URLEncoder.encode(DYRoomSelectManager.get().getSelectedBuildInfo(), "UTF-8"), nPageIndex);
			}
			
			SCHttpMission mission = new SCHttpMission();
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The requested page index travels with the mission and comes back as msg.arg1, so the
			// handler knows which page the reply belongs to.
			mission.setUserParam(nPageIndex); //通过上下文设置相关的参数，在结束的时候再拿出来处理
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if( succesed ) {
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_UNITVIEW_GETUNIT_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else
						mHandler.obtainMessage(MSG_UNITVIEW_GETUNIT_FAILED, null).sendToTarget();
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission is reported in the same way as a failed one.
					mHandler.obtainMessage(MSG_UNITVIEW_GETUNIT_FAILED, null).sendToTarget();
				}
			});
			
			if( SCHttpWorker.get().addMission(mission, (int)0) )			
				bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return bResult;
	}
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetUnitsDlgListener = new DYWaitingDialog.DYWaitingListener() {

		@Override
		public void waitingFinished() {
		}

		@Override
		public void waitingCanceled() {
			// Cancelling the waiting dialog is treated as pressing back.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
		
	};

	private void DoSelectedUnit(int nIndex) {
		String unitInfo = GetOneUnitByIndex(nIndex);
		if( unitInfo != null ){
			// Both branches store the chosen unit; environment 2 opens the room screen as a
			// sibling view, and other environments open it as a child view.
			if( 2 == DYRoomSelectManager.get().getEnvironment() ) {
				DYRoomSelectManager.get().setSelectedUnitInfo(unitInfo);
				
				DYSwitchViewManager.get().ShowBrotherModuleView(DYSelectRoomView.ID_MODULE_VIEW,true);
			}
			else {
				DYRoomSelectManager.get().setSelectedUnitInfo(unitInfo);
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectRoomView.ID_MODULE_VIEW,true);
			}
		}
	}
	//以下是Handler的定义
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	private final int MSG_UNITVIEW_INITLISTDATA = 1;
	private final int MSG_UNITVIEW_GETUNIT_FINISHED = 2;
	private final int MSG_UNITVIEW_GETUNIT_FAILED = 3;
	private final int MSG_UNITVIEW_LOADNEXTPAGE = 21; //加载下一页的数据
	private final int MSG_UNITVIEW_REFRESH = 22; //刷新当前页的数据(初始化)
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNITVIEW_INITLISTDATA:
				InitListData();
				break;
			case MSG_UNITVIEW_GETUNIT_FINISHED:
				// A reply that arrives when no request is outstanding is dropped, for example one
				// that follows a failure already handled.
				if( !IsRefreshing() )
					return false;
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if( retData == null || !retData.isSuccessfulReturn() ) {
					ToastUtil.shortShow(R.string.str_fail_get_units);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listUnitView.DoRefreshFailed();
					return false;
				}
				
				// The reply's object data is cast directly to a list of unit-name strings.
				List<String> listUnits = (List<String>)retData.getObjectData();
				// The cases for an empty page are chosen by comparing with the current index.
				// Example: with current page 2, an empty reply for page 3 means the last page was
				// passed. An empty reply for page 0 while the current page is 2 is reported as a
				// failure. An empty page 0 while the current page is 0 means the building has no
				// units.
				if( listUnits.size() <= 0 ) {
					if( m_nCurPageIndex < msg.arg1 ) {
						ToastUtil.shortShow(R.string.str_last_page_now);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listUnitView.DoRefreshComplete();
						m_listUnitView.HideFooterView();
						return true;
					}
					if( m_nCurPageIndex != 0 ) {
						ToastUtil.shortShow(R.string.str_fail_get_units);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listUnitView.DoRefreshFailed();
						return false;
					}
					
					ToastUtil.shortShow(R.string.str_no_units);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listUnitView.DoRefreshComplete();
					m_listUnitView.HideFooterView();
					return true;
				}
				
				// From here the reply holds at least one unit, so its page becomes the current
				// page.
				m_nCurPageIndex = msg.arg1;
				m_lockUnitData.lock();
				// Page 0, or any page when no list is held, replaces the list; any later page is appended to it.
				if( m_nCurPageIndex == 0 || m_listUnitData == null )
					m_listUnitData = listUnits;
				else
					m_listUnitData.addAll(listUnits);
				m_lockUnitData.unlock();
				
				m_listItemAdapter.notifyDataSetChanged();
				m_listUnitView.DoRefreshComplete();
				DoLoadLogoHide();
				setRefreshState(false);
				
				// A page with 30 or more entries is taken to mean more may follow, so the
				// load-more footer is shown. Its offset is the screen height minus the title bar;
				// for 1920 pixels, 1920 - 159.936 + 0.5 truncates to 1760.
				if( listUnits.size() >= 30 ) {
					float fYOffset = SGContextFactory.getScreenHeight();
					fYOffset -= 0.0833f * SGContextFactory.getScreenHeight();
					m_listUnitView.ShowFooterView((int)(0.5f + fYOffset));
				}
				else
					m_listUnitView.HideFooterView();
				
				// Only a page-0 load scrolls back to the first row; appended pages keep the
				// current scroll position.
				if( GetUnitCount() > 0 && m_nCurPageIndex == 0 )
					m_listUnitView.setSelection(0);
				break;
			case MSG_UNITVIEW_LOADNEXTPAGE:
				// Checking the flag first means repeated pull-ups while a request is running do
				// not queue duplicate requests.
				if( !IsRefreshing() ) {
					DoLoadLogoShow(m_waitingGetUnitsDlgListener, 0);
					setRefreshState(true);
					
					// If queueing fails, the dialog and flag are reset here, because no callback
					// will ever arrive for this request.
					if( !DoGetUnitData(m_nCurPageIndex+1) ) {
						DoLoadLogoHide();
						setRefreshState(false);
						m_listUnitView.DoRefreshFailed();
					}
				}
				break;
			case MSG_UNITVIEW_REFRESH:
				if( !IsRefreshing() ) {
					DoLoadLogoShow(m_waitingGetUnitsDlgListener, 0);
					setRefreshState(true);
					
					// A pull-down keeps the existing list visible until the page-0 reply replaces
					// it, unlike refreshUnitData, which clears it first.
					if( !DoGetUnitData(0) ) {
						DoLoadLogoHide();
						setRefreshState(false);
						m_listUnitView.DoRefreshFailed();
					}
				}
				break;
			case MSG_UNITVIEW_GETUNIT_FAILED:
				// A failure that arrives when no request is outstanding is ignored.
				if( !IsRefreshing() )
					return false;
				
				m_listItemAdapter.notifyDataSetChanged();
				m_listUnitView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				
				ToastUtil.shortShow(R.string.str_fail_get_units);
				break;
			default:
				break;
			}
			// Every handled message other than the early returns above ends up returning true.
			return true;
		}
	});

	//以下是TitleBar相关内容的处理
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item acts; touches on the title and other bar events are ignored.
			if( item == m_backItem )
				DYSwitchViewManager.get().DoBackBtnPressed();
		}

		@Override
		public void onBarTitleTouched() {
		}
		
	};
	
	/**
	 * Caches each row's child views on the row view, so recycled rows skip the findViewById
	 * lookups.
	 */
	private final class UnitListViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
		public ImageView imgRightArrow;
		public TextView bottomDivider;
	}
	
	private class UnitListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public UnitListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return GetUnitCount();
		}

		@Override
		public Object getItem(int nPosition) {
			return null;
		}

		@Override
		public long getItemId(int nPosition) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitListViewHolder holder;
			
			// The name width and arrow image are the same for every row, so they are set only when
			// a row view is first inflated.
			if( convertView == null ) {
				holder = new UnitListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_noicon_select_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.noicon_select_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.noicon_select_list_item_name_text);
				holder.imgRightArrow = (ImageView)convertView.findViewById(R.id.noicon_select_list_item_rightarrow);
				holder.bottomDivider = (TextView)convertView.findViewById(R.id.noicon_select_list_item_bottom_divider);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
				layoutParams.width = m_nListItemNameWidth;
				holder.nameText.setLayoutParams(layoutParams);
				holder.imgRightArrow.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
				
				convertView.setTag(holder);
			}
			else
				holder = (UnitListViewHolder)convertView.getTag();
			
			// Only the last row shows its bottom divider.
			if( position == GetUnitCount()-1 )
				holder.bottomDivider.setVisibility(View.VISIBLE);
			else
				holder.bottomDivider.setVisibility(View.GONE);
			
			// The lock is held while the name is read and displayed. The click listener captures
			// the position rather than the name, so DoSelectedUnit looks the unit up again at
			// click time and ignores a position that is no longer valid.
			m_lockUnitData.lock();
			final String unitInfo = m_listUnitData.get(position);
			final int nTmpCurIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DoSelectedUnit(nTmpCurIndex);
				}
			});

			holder.nameText.setText(unitInfo);
			m_lockUnitData.unlock();
			return convertView;
		}
	}
}
