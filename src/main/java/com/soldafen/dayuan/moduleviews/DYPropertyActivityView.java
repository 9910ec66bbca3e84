/*
 * Shows a paged list of property activities fetched over HTTP, with each row's icon downloaded in
 * the background and a tap opening a detail view. Pull gestures, show and refresh calls and HTTP
 * callbacks all post messages to mHandler, and the list data, refresh flag and waiting dialog
 * change state there. m_bIsRefreshing lets only one page request run at a time, and results that
 * arrive after it has been cleared are ignored. Icon state lives in m_mapIconInfo, keyed by image
 * address. Pending downloads and the row views waiting for them are kept in separate maps, and
 * each map or list has its own ReentrantLock.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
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
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCPropertyActivityBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYPropertyActivityView extends DYBaseModuleView{
	
	/**
	 * Derived from the Class object's identity hash, so the value is stable only within one
	 * process run.
	 */
	public static final int ID_MODULE_VIEW = DYPropertyActivityView.class.hashCode();	
	
	private SGRelativeLayout m_shopRoot = null;
	
	/**
	 * Icon box size as fractions of the screen. On a 1080x1920 screen the width is
	 * (int)(0.2315*1080+0.5)=250 and the height is (int)(0.0964*1920+0.5)=185.
	 */
	private float m_fLogoImgWidthScale = 0.2315f;
	private float m_fLogoImgHeightScale = 0.0964f;
	private int m_nLogoImgWidth = 0;
	private int m_nLogoImgHeight = 0;
	
	private RelativeLayout m_layoutList = null;
	private DYListView m_listActivityView = null;
	/**
	 * Activities from all pages loaded so far, in page order. It is null until the first page
	 * arrives and again after a reset, and it is read and written only under m_lockActivityData.
	 */
	private List<SCPropertyActivityBaseInfo> m_listActivityData = null;
	private ActivityListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockActivityData = new ReentrantLock();
	
	/**
	 * Index of the last page that returned data; a pull-up asks for this value plus one.
	 */
	private int m_nCurPageIndex = 0;
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * True from the moment a page request is issued until its result or failure is handled;
	 * guarded by m_lockRefreshState.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Maps a list position to the icon view waiting for a download; the download listener reads it
	 * to paint the result.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemIconImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Maps a download mission ID (the address's hashCode) back to the image address, so the
	 * listener can find the DYUserHeadBmpInfo entry; guarded by m_lockDownloadMission.
	 */
	private Map<Long, String> m_mapDownloadIconMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen-space vertical bounds of the list area, set in createModuleView and compared against
	 * row positions in isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	/**
	 * Maps each list position to the row view currently bound to it; filled in getView.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/**
	 * Download status and waiting positions for each icon address, shared by all rows that show
	 * the same image.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapIconInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockIconInfo = new ReentrantLock();
		
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();	
	
	/**
	 * Delay in milliseconds before the list is re-bound after the view is shown.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	private final int MSG_PROPACTIVITYVIEW_INITLISTDATA			= 1;
	private final int MSG_PROPACTIVITYVIEW_GETACTIVITY_FINISHED = 2;
	private final int MSG_PROPACTIVITYVIEW_GETACTIVITY_FAILED 	= 3;
	private final int MSG_PROPACTIVITYVIEW_LOADNEXTPAGE 		= 21;
	private final int MSG_PROPACTIVITYVIEW_REFRESH 				= 22;
	/**
	 * The Handler is created with no Looper argument, so messages run on the looper of the thread
	 * that constructs this view. HTTP callbacks post here so that list and dialog updates happen
	 * on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch( msg.what ){
			case MSG_PROPACTIVITYVIEW_INITLISTDATA:
				{
					InitListData();
				}
				break;
			case MSG_PROPACTIVITYVIEW_GETACTIVITY_FINISHED:
				{
					// A result that arrives after the refresh flag was cleared, for example after
					// backBtnPressed, is dropped.
					if( !IsRefreshing() ) return false;
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					// arg1 carries the requested page index, which DoGetActivityData stored as the
					// mission's user param.
					List<SCPropertyActivityBaseInfo> listActivities = ((retData != null) && retData.isSuccessfulReturn()) ? (List<SCPropertyActivityBaseInfo>)retData.getObjectData() : null;
					// There are three outcomes. A failed parse or server error shows a failure
					// toast, and an empty first page toasts that there are no activities. An empty
					// later page toasts that the last page is reached and leaves m_nCurPageIndex
					// unchanged, so the next pull-up asks for the same page again.
					if( (listActivities == null) || (listActivities.isEmpty() && (0 == msg.arg1)) ){
						ToastUtil.shortShow((listActivities == null) ? R.string.str_fail_get_activitis : R.string.str_no_activitis);
					} else if( listActivities.isEmpty() ){
						ToastUtil.shortShow(R.string.str_last_page_now);
					} else {
						// 第 0 页覆盖，之后的页追加
						m_nCurPageIndex = msg.arg1;
						m_lockActivityData.lock();
						if( 0 == m_nCurPageIndex || null == m_listActivityData ) m_listActivityData = listActivities;
						else m_listActivityData.addAll(listActivities);
						m_lockActivityData.unlock();
					}
					m_listItemAdapter.notifyDataSetChanged();
					m_listActivityView.DoRefreshComplete();
					// The footer is shown only when the page held at least 15 items and is hidden
					// otherwise. On a 1920-pixel screen its argument is
					// (int)(1920*0.9167+0.5)=1760, the list area height.
					if( (listActivities != null) && (listActivities.size() >= 15) )
						m_listActivityView.ShowFooterView((int)(SGContextFactory.getScreenHeight() * (1 - 0.0833f) + 0.5f));
					else
						m_listActivityView.HideFooterView();
					// The dialog is hidden and the flag cleared only after the list has been
					// updated, and clearing the flag lets the next pull gesture start a new
					// request.
					DoLoadLogoHide();
					setRefreshState(false);
				}
				break;
			case MSG_PROPACTIVITYVIEW_GETACTIVITY_FAILED:
				{
					// Only a failure for a request in progress is handled; otherwise the message
					// is reported as unhandled.
					if( IsRefreshing() ){
						m_listItemAdapter.notifyDataSetChanged();
						m_listActivityView.DoRefreshFailed();
						DoLoadLogoHide();
						setRefreshState(false);
					} else {
						return false;
					}
				}
				break;
			case MSG_PROPACTIVITYVIEW_LOADNEXTPAGE:
				{
					// Ignored while a request is running, so repeated pulls cannot issue
					// overlapping page requests.
					if( !IsRefreshing() ){
						DoLoadLogoShow(m_waitingGetActivitiesDlgListener, 0);
						setRefreshState(true);
						// If the request cannot be queued, the dialog, the flag and the list's
						// refresh indicator are rolled back immediately.
						if( !DoGetActivityData( m_nCurPageIndex + 1) ){
							DoLoadLogoHide();
							setRefreshState(false);
							m_listActivityView.DoRefreshFailed();
						}
					}
				}
				break;
			case MSG_PROPACTIVITYVIEW_REFRESH:
				{
					if( !IsRefreshing() ){
						DoLoadLogoShow(m_waitingGetActivitiesDlgListener, 0);
						setRefreshState(true);
						// Pull-down always asks for page 0, which replaces the stored list when it
						// arrives.
						if( !DoGetActivityData(0) ){
							DoLoadLogoHide();
							setRefreshState(false);
							m_listActivityView.DoRefreshFailed();
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}		
	});	
	
	/**
	 * Lock-guarded setter and getter for the refresh flag, which both mHandler and
	 * refreshActivityData read.
	 */
	private void setRefreshState( boolean bIsRefreshing ){
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	private boolean IsRefreshing(){
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource ID. Callers pass m_waitingGetActivitiesDlgListener, so canceling the wait navigates
	 * back.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID){
		if( infoID == 0 ){
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide(){
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView( Context context ){
		// Heights are fractions of the screen: the title bar takes 0.0833 of it and the list takes
		// the remaining 0.9167, placed just below the bar.
		m_shopRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_activity, null);
		m_nLogoImgWidth = (int)(m_fLogoImgWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nLogoImgHeight = (int)(m_fLogoImgHeightScale * SGContextFactory.getScreenHeight() + 0.5f); 
		
		m_titleBar = (SGBarView)m_shopRoot.findViewById(R.id.propactivity_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_grouppurchase));
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutList = (RelativeLayout)m_shopRoot.findViewById(R.id.propactivity_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutList.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutList.setLayoutParams(layoutParam);

		// The list's screen-space top is the status bar height plus the title bar height. For
		// example, a 60-pixel status bar and a (int)(1920*0.0833+0.5)=160 title bar give a top of
		// 220, and the bottom is 220+1760=1980.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		m_listActivityView = (DYListView)m_shopRoot.findViewById(R.id.propactivity_view_list);
		// The adapter reads counts and items straight from m_listActivityData through the locked
		// accessors.
		m_listItemAdapter = new ActivityListAdapter(DYMainActivity.m_mainActivity);
		m_listActivityView.setAdapter(m_listItemAdapter);
		
		// The gestures only post messages; the requests themselves start in mHandler.
		m_listActivityView.setFlingTriggerRefresh(false);
		m_listActivityView.SetShowRefreshData(true);
		m_listActivityView.setonRefreshListener(new DYListView.OnRefreshListener() {
			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_PROPACTIVITYVIEW_REFRESH);
			}

			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_PROPACTIVITYVIEW_LOADNEXTPAGE);
			}
		});
	}
	
	@Override
	public int getModuleViewID(){
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView(){
		return m_shopRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		// The list is only re-bound after a short delay. No request starts here; requests start
		// from forceRefresh or a pull gesture.
		m_shopRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		mHandler.sendEmptyMessageDelayed(MSG_PROPACTIVITYVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}
	
	@Override
	public void afterHideModuleView() {
		m_shopRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	@Override
	public void forceRefresh() {
		refreshActivityData();
	}
	
	/**
	 * Re-binds the list only if data is already held, and the lock is released before
	 * notifyDataSetChanged runs the adapter's callbacks.
	 */
	private void InitListData(){
		m_lockActivityData.lock();
		if( m_listActivityData != null ){
			m_lockActivityData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		} else {
			m_lockActivityData.unlock();
		}
	}
	
	/**
	 * Full reload. If a request is already running, it only hides the dialog. Otherwise it drops
	 * pending downloads, icon states, row bindings and the data, then asks for page 0.
	 */
	private void refreshActivityData(){
		if( IsRefreshing() ) {
			DoLoadLogoHide();
			return;
		}
		
		ClearWaitingDownloadMission();
		ClearIconInfo();
		ClearItemView();
		
		DoLoadLogoShow(m_waitingGetActivitiesDlgListener, 0);
		m_lockActivityData.lock();
		m_listActivityData = null;
		m_lockActivityData.unlock();
		
		setRefreshState(true);
		// If queuing fails, the flag and dialog are rolled back and the now-empty list is redrawn.
		if( !DoGetActivityData(0) ){
			setRefreshState(false);
			DoLoadLogoHide();
			m_listItemAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean backBtnPressed(){
		ClearWaitingDownloadMission();
		
		m_lockActivityData.lock();
		m_listActivityData = null;
		m_lockActivityData.unlock();
		
		ClearIconInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new ActivityListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listActivityView.setAdapter(m_listItemAdapter);
		m_listActivityView.HideFooterView();
		
		setRefreshState(false);
		
		return false;
	}
	
	/**
	 * Returns zero when no data is held, so the adapter shows an empty list.
	 */
	private int GetActivityCount(){
		int nRet = 0;
		m_lockActivityData.lock();
		if( m_listActivityData != null ){
			nRet = m_listActivityData.size();
		}
		m_lockActivityData.unlock();
		return nRet;
	}
	
	/**
	 * Returns null when there is no list or the index is outside 0..size-1, and ShowDetailActivity
	 * then opens nothing.
	 */
	private SCPropertyActivityBaseInfo GetOneActivityByIndex( int nIndex ){
		SCPropertyActivityBaseInfo activityInfo = null;
		m_lockActivityData.lock();
		if( (m_listActivityData != null) && (nIndex >= 0) && (nIndex < m_listActivityData.size()) ){
			activityInfo = m_listActivityData.get(nIndex);
		}
		m_lockActivityData.unlock();
		
		return activityInfo;
	}
	
	/**
	 * Queues a request for one page and returns true only when the worker accepts the mission. The
	 * result is not returned here; the listener posts it to mHandler, with the page index carried
	 * as the mission's user param.
	 */
	private boolean DoGetActivityData( int nPageIndex ){
		boolean bRet = false;
		
		// The configured URL template takes the current community ID, user ID and page index, in
		// that order.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetPropertyActivityInfo(), 
				SysConfigInfo.get().getCurCommuID(),
				SysConfigInfo.get().GetCurUserID(),
				nPageIndex);
		
		SCHttpMission mission = new SCHttpMission();
		 try {
			 // Constructing a URL rejects a malformed address, and the exception is caught below,
			 // so the method returns false.
			 URL httpurl = new URL(strHttpAddr);
			 mission.setHttpUrl(httpurl.toString());
			 mission.setUserParam(nPageIndex);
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
					//Hand the result over to the handler via a message..
					if( succesed ){
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_PROPACTIVITYVIEW_GETACTIVITY_FINISHED;
						msg.obj = strInfo;
						// The unboxing relies on setUserParam having been given the int page index
						// above.
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					} else {
						mHandler.obtainMessage(MSG_PROPACTIVITYVIEW_GETACTIVITY_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A canceled mission is handled the same way as a failed one.
					mHandler.obtainMessage(MSG_PROPACTIVITYVIEW_GETACTIVITY_FAILED, null).sendToTarget();
				}			
			 });
			 
			 if( SCHttpWorker.get().addMission(mission, 0) ){
				 bRet = true;
			 }

		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		
		return bRet;
	}
	
	/**
	 * References to a row's views, cached in the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private final class ActivityListViewHolder
	{
		public RelativeLayout itemLayout;
		public RelativeLayout iconLayout;
		public LinearLayout infoLayout;
		public SGCustomLoadImageView imgIcon;
		public TextView nameText;
		public TextView descText;
		public TextView timeText;
		public ImageView imgAppliedCount;
		public TextView txtAppliedCount;
		public ImageView imgOpenCount;
		public TextView  txtOpenCount;
	}
	
	/**
	 * Adapter with no per-item objects or IDs. getItem and getItemId return placeholders, and rows
	 * are bound directly from m_listActivityData.
	 */
	private class ActivityListAdapter extends BaseAdapter
	{
	     private LayoutInflater mInflater;
	     
	     public ActivityListAdapter(Context context) {
	         mInflater = LayoutInflater.from(context);
	     }

		@Override
		public int getCount() {
			return GetActivityCount();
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
			ActivityListViewHolder holder;
			// On a row's first use, it is inflated and its icon box is sized to the precomputed
			// logo size. The info block is shifted right by that width, and the count icons and
			// placeholder logo are set once.
			if( convertView == null ){
				holder = new ActivityListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_property_activity_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.prop_activity_list_item_bklayout);
				holder.iconLayout = (RelativeLayout)convertView.findViewById(R.id.prop_activity_list_item_icon_layout);
				holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.prop_activity_list_item_info_layout);
				holder.imgIcon = (SGCustomLoadImageView)convertView.findViewById(R.id.prop_activity_list_item_iconimg);
				holder.nameText = (TextView)convertView.findViewById(R.id.prop_activity_list_item_name_text);
				holder.descText = (TextView)convertView.findViewById(R.id.prop_activity_list_item_desc_text);
				holder.timeText = (TextView)convertView.findViewById(R.id.prop_activity_list_item_date_text);
				holder.imgOpenCount = (ImageView)convertView.findViewById(R.id.prop_activity_list_item_opencount_image);
				holder.txtOpenCount = (TextView)convertView.findViewById(R.id.prop_activity_list_item_opencount_text);
				holder.imgAppliedCount = (ImageView)convertView.findViewById(R.id.prop_activity_list_item_appliedcount_image);
				holder.txtAppliedCount = (TextView)convertView.findViewById(R.id.prop_activity_list_item_appliedcount_text);
				
				holder.imgIcon.setDrawMode(4);
				holder.imgIcon.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
				RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)holder.iconLayout.getLayoutParams();
				iconParams.width = m_nLogoImgWidth;
				iconParams.height = m_nLogoImgHeight;
				holder.iconLayout.setLayoutParams(iconParams);
				
				RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)holder.infoLayout.getLayoutParams();
				infoParams.leftMargin = iconParams.width;
				holder.infoLayout.setLayoutParams(infoParams);
				
				holder.imgAppliedCount.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
				holder.imgOpenCount.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
					
				convertView.setTag(holder);
			}else{
				holder = (ActivityListViewHolder)convertView.getTag();
			}
			
			// Records which row view now shows this position, so isListItemVisible can measure it
			// and ClearItemView can reset its icon.
			m_lockItemView.lock();
			if( convertView != m_mapItemView.get(position) ){
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();
			
			// The position is captured for the click handler, and because rows are recycled the
			// listener is replaced on every bind.
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ShowDetailActivity(nIndex);
				}
			});
			
			// The data lock is held across UpdateActivityIcon, so locks are taken in the order
			// data, icon info, download mission. The download listener takes icon info and then
			// download mission, which matches this order.
			m_lockActivityData.lock();
			SCPropertyActivityBaseInfo activityInfo = m_listActivityData.get(position);
			holder.nameText.setText(activityInfo.getSubject());
			holder.descText.setText(activityInfo.getSummary());
			holder.timeText.setText(DYUtils.getDateDescByDate(activityInfo.getActivityDate()));
			holder.txtAppliedCount.setText(String.format("%d", activityInfo.getApplyCount()));
			holder.txtOpenCount.setText(String.format("%d", activityInfo.getOpenCount()));
			
			String strIconAddr = activityInfo.getPicIcon();
			UpdateActivityIcon(position, holder.imgIcon, strIconAddr);
			m_lockActivityData.unlock();

			return convertView;
		}
	}
	
	/**
	 * Shows an activity's icon according to the shared status for its address. A missing address
	 * or a failed state shows the logo, and a loaded state draws the cached local file. An
	 * unstarted state queues a download and registers this row to be painted when the download
	 * ends.
	 */
	private void UpdateActivityIcon( int nPosition, SGCustomLoadImageView imgView, String strIconAddr ){
		if( (strIconAddr == null) || strIconAddr.isEmpty() ){
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
			if( bmp != imgView.getImage() ){
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			return;
		}
		
		m_lockIconInfo.lock();
		
		// An entry is created the first time an address is seen and kept until ClearIconInfo, so
		// rows that share an image share one status.
		DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
		if( iconInfo == null ){
			iconInfo = new DYUserHeadBmpInfo();
			m_mapIconInfo.put(strIconAddr, iconInfo);
		}
		
		// Download status: 0 not started, 1 loading, 2 loaded, anything else shows the logo
		int nStatus = iconInfo.getDownloadStatus();
		switch( nStatus ){
		case 0:
			{
				m_lockDownloadMission.lock();
				if( m_mapDownloadIconMissionToHttp.get(strIconAddr.hashCode()) == null ){
					m_mapItemIconImageView.put(nPosition, imgView);
					// The local file name is the text after the last slash, so an address ending
					// in /a/b.png saves as b.png. An address with no slash is marked failed and
					// shows the logo.
					int nFileNameIndex = strIconAddr.lastIndexOf("/");
					if( nFileNameIndex >= 0 ){
						String strFileName = strIconAddr.substring(nFileNameIndex + 1);
						// Downloads go to a property subfolder of the thumbnail cache root.
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
						
						DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
						mission.setMissionID(strIconAddr.hashCode());
						mission.setHttpAddr(strIconAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_iconImgDownloadListener);
						
						// The handler's return code sets the status. 0 means queued, so the status
						// becomes loading and this position waits. 1 stores the image view's
						// current custom image path as the local file and marks the icon loaded.
						// -1 and 2 set statuses that fall into the default branch and show the
						// logo.
						int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, imgView);
						if( 0 == nRetStatus ){
							//Added mission successfully..
							iconInfo.setDownloadStatus(1);
							iconInfo.addIndexToList(nPosition);
							m_mapDownloadIconMissionToHttp.put(mission.getMissionID(), strIconAddr);
							
						} else if( -1 == nRetStatus ){
							iconInfo.setDownloadStatus(3);
						} else if( 1 == nRetStatus ){
							iconInfo.setDownloadStatus(2);
							iconInfo.setHeadLocalFile(imgView.GetCustomImagePath());
						} else if( 2 == nRetStatus ){
							iconInfo.setDownloadStatus(4);
						}
					} else {
						iconInfo.setDownloadStatus(3);
						imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
						imgView.invalidate();
					}
				}
				m_lockDownloadMission.unlock();
			}
			break;
		// While a download is pending, each further row with the same address shows the logo and
		// joins the waiting positions, to be painted by the listener.
		case 1:
			{
				m_lockDownloadMission.lock();
				m_mapItemIconImageView.put(nPosition, imgView);
				imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
				imgView.invalidate();
				iconInfo.addIndexToList(nPosition);
				m_lockDownloadMission.unlock();
			}
			break;
		case 2:
			{
				imgView.setDrawMode(3);
				imgView.SetCustomImage(0, iconInfo.getHeadLocalFile(), 7);
				imgView.AfterShow();
			}
			break;
		default:
			{
				Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
				if( bmp != imgView.getImage() ){
					imgView.setImage(bmp);
					imgView.invalidate();
				}
			}
			break;
		}
		
		m_lockIconInfo.unlock();
	}
	
	/**
	 * Download callbacks look up the address by mission ID, set its status and then repaint only
	 * the waiting positions still on screen. Rows that have scrolled away pick up the new status
	 * when getView binds them again.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_iconImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener(){
		@Override
		public void onFailed(long lMissionID) {
			// Takes the icon info lock before the download mission lock, the same order
			// UpdateActivityIcon uses.
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if( strHttpFile != null ){
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if( iconInfo != null )
					iconInfo.setDownloadStatus(3);
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if( listIndex != null ){
					for( Integer nPosition : listIndex ){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if( imgView != null ){
								imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
			}			
			// The mission entry is removed whether or not an address was found for it.
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if( strHttpFile != null ){
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if( iconInfo != null ){
					iconInfo.setDownloadStatus(2);
					iconInfo.setHeadLocalFile(strImagePath);
				}
							
				List<Integer> listIndex = iconInfo.getIndexList();
				if( listIndex != null ){
					for( Integer nPosition : listIndex ){
						// Each waiting position that is still visible gets the downloaded file
						// drawn the same way as the loaded branch of UpdateActivityIcon.
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if( imgView != null ){
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
			}
			
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();			
		}		
	};
	
	/**
	 * Stores the chosen activity in DYPropertyShowManager for the detail view to read, then
	 * switches to that view; an out-of-range index does nothing.
	 */
	private void ShowDetailActivity( int nIndex ){
		SCPropertyActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
		if( activityInfo != null ){
			DYPropertyShowManager.get().setCurPropActivity(activityInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYPropertyActivityDetailView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Forgets pending mission IDs and waiting icon views. A later callback for a forgotten ID
	 * finds no address, so it repaints nothing.
	 */
	private void ClearWaitingDownloadMission(){
		m_lockDownloadMission.lock();
		m_mapDownloadIconMissionToHttp.clear();
		m_mapItemIconImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	private void ClearIconInfo(){
		m_lockIconInfo.lock();
		m_mapIconInfo.clear();
		m_lockIconInfo.unlock();
	}
	
	/**
	 * Every row view recorded since the last clear has its icon reloaded with null before the map
	 * is emptied. The tag cast relies on getView having set an ActivityListViewHolder on each row.
	 */
	private void ClearItemView(){
		m_lockItemView.lock();
		for( int i = 0; i < m_mapItemView.size(); i++ ){
			ActivityListViewHolder holder = (ActivityListViewHolder)m_mapItemView.valueAt(i).getTag();
			holder.imgIcon.ReloadImageBitmap(null);
		}
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}	
	
	/**
	 * Returns true when this position's row is recorded and overlaps the list area on screen; only
	 * positions below getLastVisiblePosition are measured. With a list top of 220, a row whose top
	 * is 200 and height is 100 overlaps, because 200+100>220. A row whose top is 1990 does not,
	 * because the list bottom is 1980.
	 */
	private boolean isListItemVisible( int nItem ){
		boolean bRet = false;
		if( nItem < m_listActivityView.getLastVisiblePosition() ){
			m_lockItemView.lock();
			View itemView = m_mapItemView.get(nItem);			
			if( itemView == null ) {
				m_lockItemView.unlock();
				return bRet;
			}
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			
			int nViewHeight = itemView.getHeight();
			int nViewTop = location[1];			
			if( nViewTop < m_nListViewTopPos ){
				bRet = (nViewTop + nViewHeight > m_nListViewTopPos);
			} else {
				bRet = (nViewTop < m_nListViewBottomPos);
			}
			m_lockItemView.unlock();
		}
		return bRet;
	}
	
	
	/**
	 * Only the back item reacts, and it delegates to DYSwitchViewManager's back handling.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){
		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if( item == m_backItem ){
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
	
	/**
	 * Canceling the loading dialog navigates back instead of only stopping the wait.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetActivitiesDlgListener = new DYWaitingDialog.DYWaitingListener() {		
		@Override
		public void waitingFinished() {
		}
		
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};

}
