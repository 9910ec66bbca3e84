/*
 * Shows a title bar, a type selector and a pull-to-refresh list of yellow-page entries, fetched
 * page by page over HTTP for the current community and the selected type. Fetches start from a
 * pull-down (page 0), a pull-up (next page), a type change or forceRefresh, and each goes through
 * DoGetYellowPageData, whose listener posts the result to mHandler, where the JSON is parsed and
 * the list is replaced or appended. A lock-guarded refresh flag allows one request at a time, and
 * responses that arrive while it is clear are dropped. Tapping a row sends a call-count request
 * and opens the dialer.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYSingleSelDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.bean.SCYellowPageInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/*
 * 黄页模块主界面
 */
public class DYYellowPageView extends DYBaseModuleView
{
	/**
	 * Derived from the class's hashCode and returned by getModuleViewID.
	 */
	public static final int ID_MODULE_VIEW = DYYellowPageView.class.hashCode();
	
	private SGRelativeLayout m_yellowPageRoot = null;
	private TextView m_txtTypeName = null;//类型描述
	private DYListView m_listYellowPageView = null;
	/**
	 * Null means nothing is loaded, and the adapter then reports 0 rows. Page 0 replaces it, later
	 * pages append to it, and the back button or an empty first page set it back to null.
	 */
	private List<SCYellowPageInfo> m_listYellowPageData = null;//黄页列表数据
	private YellowPageListAdapter m_listItemAdapter = null;//列表项
	/**
	 * Every read and write of m_listYellowPageData, including those made by the adapter, takes
	 * this lock.
	 */
	private ReentrantLock m_lockYellowPageData = new ReentrantLock();//互斥锁
	
	private List<SCGeneralTypeInfo> m_listTypes = null;//类型列表数据
	/**
	 * 0 means all types; any other value is a type ID taken from m_listTypes and placed in the
	 * request URL.
	 */
	private int m_nCurYellowPageType = 0;//当前请求的类型
	/**
	 * Index of the last page that arrived with entries. Pull-up asks for this plus one, and the
	 * response handler compares the requested page against it.
	 */
	private int m_nCurPageIndex = 0;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * Set just before a request is queued and cleared once its result is handled, so further
	 * refresh or next-page messages are ignored while it is true.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();//互斥锁
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Delay in milliseconds before InitListData runs after the view is shown.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;//初始化时延迟加载数据
	private final int MSG_YELLOWPAGEVIEW_INITLISTDATA = 1;//初始显示数据
	private final int MSG_YELLOWPAGEVIEW_GETITEM_FINISHED = 2;
	private final int MSG_YELLOWPAGEVIEW_GETITEM_FAILED = 3;
	private final int MSG_YELLOWPAGEVIEW_REFRESH = 11;//数据刷新
	private final int MSG_YELLOWPAGEVIEW_LOADNEXTPAGE = 12;//加载下一页
	
	/**
	 * 构造函数
	 */
	public DYYellowPageView()
	{
	}
	
	/**
	 * 设置刷新状态
	 */
	private void setRefreshState(boolean bIsRefreshing)
	{
		m_lockRefreshState.lock();
    	m_bIsRefreshing = bIsRefreshing;
    	m_lockRefreshState.unlock();
	}
	
	/**
	 * 是否处于刷新状态
	 */
	private boolean IsRefreshing()
	{
		boolean bIsRefreshing;
		
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * 显示加载界面
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		// An infoID of 0 selects the default loading text; any other value is used as a string
		// resource ID.
		if(0 == infoID)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
				DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	/**
	 * 隐藏加载界面
	 */
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView(Context context)
	{
		//获取黄页类型
		m_listTypes = DYLocalDBHandler.get().getYellowPageTypes();
		
		//初始化界面
		m_yellowPageRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_yellowpage, null);
		
		//初始化标题栏
		m_titleBar = (SGBarView)m_yellowPageRoot.findViewById(R.id.yellowpage_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Screen height times 0.0833, rounded to the nearest pixel: 1920 gives 159.936 + 0.5,
		// which truncates to 160.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		// m_BarItemListener compares touched items against m_backItem, which is assigned a few
		// lines below, before the bar can be touched.
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_propertytel));
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		//初始化主布局
		LinearLayout mainLayout = (LinearLayout)m_yellowPageRoot.findViewById(R.id.yellowpage_view_mainlayout);
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
		// Uses the same factor as the title bar height, so the list starts just below the bar.
		// Because 0.0833 + 0.9167 is 1, on a 1920 screen the margin is 160 and the height is 1760,
		// which together fill the screen.
		mainParams.topMargin = (int)((SGContextFactory.getScreenHeight() * 0.0833f) + 0.5f);
		mainParams.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		mainLayout.setLayoutParams(mainParams);
		
		//初始化类型布局
		RelativeLayout layoutType = (RelativeLayout)m_yellowPageRoot.findViewById(R.id.yellowpage_view_typelayout);
		// Tapping the type row opens the selection dialog built in doChangeType.
		layoutType.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override
            public void onClick(View v) 
			{
				doChangeType();
            }
		});
		
		//初始化类型描述
		m_txtTypeName = (TextView)m_yellowPageRoot.findViewById(R.id.yellowpage_view_typename_text);
		
		//初始化图片
		ImageView imgDown = (ImageView)m_yellowPageRoot.findViewById(R.id.yellowpage_view_type_image);
		imgDown.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
		
		//初始化数据列表
		m_listYellowPageView = (DYListView)m_yellowPageRoot.findViewById(R.id.yellowpage_view_list);
		m_listItemAdapter = new YellowPageListAdapter(DYMainActivity.m_mainActivity);
		m_listYellowPageView.setAdapter(m_listItemAdapter);
		m_listYellowPageView.setFlingTriggerRefresh(false);//不允许自动滚动刷新
		m_listYellowPageView.SetShowRefreshData(true);
		// Both pull gestures only post messages, so every start of a fetch and every refresh-flag
		// check runs inside mHandler.
		m_listYellowPageView.setonRefreshListener(new DYListView.OnRefreshListener() 
        {  
            @Override
            public void onPullDownRefresh() 
            {
            	mHandler.sendEmptyMessage(MSG_YELLOWPAGEVIEW_REFRESH);
            }

			@Override
			public void onPullUpRefresh() 
			{
				mHandler.sendEmptyMessage(MSG_YELLOWPAGEVIEW_LOADNEXTPAGE);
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
		return (View)m_yellowPageRoot;
	}

	@Override
	public void afterShowModuleView()
	{
		m_yellowPageRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		// InitListData only redraws data already held and does not fetch. Fetching waits for a
		// pull or a type change.
		mHandler.sendEmptyMessageDelayed(MSG_YELLOWPAGEVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView()
	{
		m_yellowPageRoot.setShowing(false);
		m_titleBar.AfterHide();
		// Clearing the flag here makes mHandler ignore any response that is still in flight when
		// the view hides.
		setRefreshState(false);
	}

	@Override
	public void forceRefresh()
	{
		// Relabels the type row, then starts a page-0 fetch for the current type.
		m_txtTypeName.setText(getTypeDescByID(m_nCurYellowPageType));
		refreshYellowPageData();
	}
	
	/**
	 * 根据ID获取类型描述
	 */
	private String getTypeDescByID(int nTypeID)
	{
		// Type 0 gives the "all types" text, an ID found in m_listTypes gives that type's name,
		// and any other ID falls through to the "unknown" text.
		if(nTypeID != 0)
		{
			for(SCGeneralTypeInfo typeInfo : m_listTypes)
			{
				if(typeInfo.getTypeID().equals(nTypeID))
				{
					return typeInfo.getTypeName();
				}
			}
		}
		else
		{
			return DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_types);
		}
		
		return DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown_types);
	}
	
	/**
	 * 修改黄页类型
	 */
	private void doChangeType()
	{
		final DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
		dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
		
		List<String> listItems = new ArrayList<String>();
		// Dialog row 0 is "all types", and row i (i ≥ 1) maps to m_listTypes[i - 1]. For example,
		// with types [A, B], picking row 2 selects B's ID.
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_types));
		for(SCGeneralTypeInfo typeInfo : m_listTypes)
        {
        	listItems.add(typeInfo.getTypeName());
        }
		dialog.setSingleChoiceItems(listItems, m_nCurYellowPageType, new DialogInterface.OnClickListener()  
		{  
			@Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	final int nOldType = m_nCurYellowPageType;  
                if(which == 0)
                {
                	m_nCurYellowPageType = 0;
                }
                else
                {
                	//第0项为"全部类型"，其余项对应类型列表
                	int nTmpIndex = which - 1;
                	// An out-of-range row leaves the type unchanged, so the check below starts no
                	// fetch.
                	if(nTmpIndex < m_listTypes.size())
                	{
                		m_nCurYellowPageType = m_listTypes.get(nTmpIndex).getTypeID();
                	}
                }
                
                //获取黄页信息
                if(nOldType != m_nCurYellowPageType)
                {
                	// Only a real change of type relabels the row and refetches from page 0.
                	m_txtTypeName.setText(getTypeDescByID(m_nCurYellowPageType));
                	refreshYellowPageData();//调用更新黄页数据
                }
            }
		});   
		dialog.show(); 
	}
	
	/**
	 * 初始显示数据
	 */
	private void InitListData()
	{
		// Notifies the adapter only when data already exists. The lock is released before
		// notifying, because the adapter takes the same lock while it redraws.
		m_lockYellowPageData.lock();
		if(null != m_listYellowPageData)
		{
			m_lockYellowPageData.unlock();
			
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
		{
			m_lockYellowPageData.unlock();
		}
	}
	
	/**
	 * 刷新电话本数据
	 */
	private void refreshYellowPageData()
	{
		// If a request is already running, this only hides the waiting dialog and starts nothing
		// new.
		if(this.IsRefreshing())
		{
			this.DoLoadLogoHide();
		}
		else
		{
			//显示加载进度框
        	this.DoLoadLogoShow(m_waitingGetYellowPagesDlgListener, 0);
        	
			//请求刷新
			this.setRefreshState(true);
        	// The flag is set before queuing so that the response handler accepts the result. If
        	// the mission can't be queued, the flag, dialog and list are restored at once.
        	if(!DoGetYellowPageData(0))
        	{
        		this.setRefreshState(false);
        		
        		//隐藏加载进度框
        		this.DoLoadLogoHide();
        		
        		//刷新列表
        		m_listItemAdapter.notifyDataSetChanged();
        	}
		}
	}
	
	@Override
	public boolean backBtnPressed()
	{
		// Drops all entries and installs a fresh adapter built from the application context. The
		// method always returns false.
		m_lockYellowPageData.lock();
		m_listYellowPageData = null;
		m_lockYellowPageData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new YellowPageListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listYellowPageView.setAdapter(m_listItemAdapter);
		
		return false;
	}
	
	/**
	 * 获取当前记录数
	 */
	private int GetYellowPageCount()
	{
		// Returns 0 while the list is null.
		int nRet = 0;
		
		m_lockYellowPageData.lock();
		if(null != m_listYellowPageData)
		{
			nRet = m_listYellowPageData.size();
		}
		m_lockYellowPageData.unlock();
		
		return nRet;
	}
	
	/**
	 * 根据索引获取当前黄页信息
	 */
	private SCYellowPageInfo GetOneYellowPageByIndex(int nIndex)
	{
		SCYellowPageInfo yellowPageInfo = null;
		
		m_lockYellowPageData.lock();
		// A null list or an out-of-range index yields null, which doCallYellowPage treats as
		// nothing to call.
		if(null != m_listYellowPageData
		  && nIndex >= 0
		  && nIndex < m_listYellowPageData.size())
		{
			yellowPageInfo = m_listYellowPageData.get(nIndex);
		}
		m_lockYellowPageData.unlock();
		
		return yellowPageInfo;
	}
	
	/**
	 * 获取黄页信息
	 */
	private boolean DoGetYellowPageData(int nPageIndex)
	{
		boolean bSuccess = false;
		
		//请求数据
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetYellowPageList(), 
			SysConfigInfo.get().getCurCommuID(), 
			m_nCurYellowPageType, 
			nPageIndex);
		
		//构造请求
		SCHttpMission mission = new SCHttpMission();
		try
		{
			// A malformed address makes the URL constructor throw. The catch below then leaves
			// bSuccess false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The requested page travels with the mission and comes back as msg.arg1, so the
			// handler knows which page a response answers.
			mission.setUserParam(nPageIndex);//保存页码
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
					// Both outcomes are posted to mHandler, so parsing and UI updates run on the
					// handler's thread rather than in this callback.
					if(succesed)
					{
						//转换数据
						String strInfo = new String(mission.getHttpData());
						
						//发消息处理
						Message msg = new Message();
						msg.what = MSG_YELLOWPAGEVIEW_GETITEM_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else
					{
						//发消息
						mHandler.obtainMessage(MSG_YELLOWPAGEVIEW_GETITEM_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_YELLOWPAGEVIEW_GETITEM_FAILED, null).sendToTarget();
				}
			});
			
			//添加下载任务
			if(SCHttpWorker.get().addMission(mission, 0))
			{
				bSuccess = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
		return bSuccess;
	}
	
	/**
	 * 拨打电话
	 * 返回值：拨打次数
	 */
	private int doCallYellowPage(int nIndex)
	{
		int nCallCount = 0;
		// Returns 0 without dialing when the index is invalid or the count request can't be
		// queued.
		final SCYellowPageInfo yellowPageInfo = this.GetOneYellowPageByIndex(nIndex);
		if(null != yellowPageInfo)
		{
			//发送增加通话次数请求
			String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseYellowPageCallCount(), 
				yellowPageInfo.getItemID());
			SCHttpMission mission = new SCHttpMission();
			try
			{
				URL httpurl = new URL(strHttpAddr);
				mission.setRequestType(2);
				mission.setHttpUrl(httpurl.toString());
				if(!SCHttpWorker.get().addMission(mission, 0))
				{
					return nCallCount;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return nCallCount;
			}
			
			//直接拨打电话，不主动取消
			Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s",
					yellowPageInfo.getItemPhone())));
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			DYMainActivity.m_mainActivity.startActivity(intentDial);
			
			//修改列表项中的次数
			yellowPageInfo.setCallCount(yellowPageInfo.getCallCount() + 1);
			
			// The increment changes the object held in the shared list, so a later getView shows
			// the new count. A count of 4 becomes 5, and 5 is returned.
			nCallCount = yellowPageInfo.getCallCount();//返回次数
		}
		
		return nCallCount;
	}
	
	//----------------1 消息事件--------------------------------------------------------------
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		// The Handler is created with no Looper argument, so it uses the Looper of the thread that
		// constructs this view, and messages posted from HTTP callbacks are handled there.
		@Override
		public boolean handleMessage(Message msg)
        {
			switch(msg.what)
			{
			case MSG_YELLOWPAGEVIEW_INITLISTDATA://初始显示数据
				InitListData();
				break;
			case MSG_YELLOWPAGEVIEW_REFRESH://刷新
				// Pull-down refresh does nothing while a request is running. If the page-0 mission
				// can't be queued, it resets the flag and reports the refresh as failed to the
				// list.
				if(!IsRefreshing())
	        	{
	            	DoLoadLogoShow(m_waitingGetYellowPagesDlgListener, 0);
	            	setRefreshState(true);
	            	if(!DoGetYellowPageData(0))
	            	{
	            		//隐藏进度框
	            		setRefreshState(false);
	            		DoLoadLogoHide();
	            		m_listYellowPageView.DoRefreshFailed();
	            	}
	        	}
				break;
			case MSG_YELLOWPAGEVIEW_GETITEM_FINISHED://获取数据成功
				{
					// Responses that arrive after the flag was cleared, for example after the view
					// was hidden, are ignored.
					if(!IsRefreshing())
	                {
	            		return false;
	            	}
					
					//解析数据
					@SuppressWarnings("unchecked")
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(((String)(msg.obj)));
					if(null != retData
					  && retData.isSuccessfulReturn())
					{
						//解析服务器返回的列表数据
						List<SCYellowPageInfo> listYellowPages = (List<SCYellowPageInfo>)retData.getObjectData();
						// For an empty page, msg.arg1 is the requested page and m_nCurPageIndex is
						// the last filled page.
						if(listYellowPages.size() <= 0)
						{
							//判断是否已经达到最后一页
							if(m_nCurPageIndex < msg.arg1)
							{
								ToastUtil.shortShow(R.string.str_last_page_now);
								DoLoadLogoHide();
								setRefreshState(false);
			                	m_listYellowPageView.DoRefreshComplete();
			                	m_listYellowPageView.HideFooterView();
			                	
	            				return true;
							}
							else if(0 != msg.arg1)
							{
								//获取黄页数据失败
								ToastUtil.shortShow(R.string.str_fail_get_yellowpages);
								DoLoadLogoHide();
								setRefreshState(false);
			                	m_listYellowPageView.DoRefreshFailed();
			                	
			                	return false;
							}
							else
							{
								//没有黄页数据，同时需要清理历史记录
								m_nCurPageIndex = 0;
								ToastUtil.shortShow(R.string.str_no_yellowpages);
								DoLoadLogoHide();
								setRefreshState(false);
			                	m_listYellowPageView.DoRefreshComplete();
			                	m_listYellowPageView.HideFooterView();
			                	
			                	// Page 0 itself was empty, so the previous entries are cleared and
			                	// the list shows nothing.
			                	m_lockYellowPageData.lock();
			                	m_listYellowPageData = null;
			                	m_lockYellowPageData.unlock();
			                	m_listItemAdapter.notifyDataSetChanged();
			                	
			                	return true;
							}
						}
						else
						{
							//更新当前页数
							m_nCurPageIndex = msg.arg1;
							
							//更新黄页记录
							m_lockYellowPageData.lock();
							// Page 0 or a null list replaces the data, and later pages append to
							// it. For example, 15 entries plus page 1's 15 gives 30.
							if(m_nCurPageIndex == 0 || m_listYellowPageData == null)
							{
								m_listYellowPageData = listYellowPages;
							}
							else
							{
								m_listYellowPageData.addAll(listYellowPages);
							}
		                	m_lockYellowPageData.unlock();
		                	m_listItemAdapter.notifyDataSetChanged();
		                	m_listYellowPageView.DoRefreshComplete();
							DoLoadLogoHide();
							setRefreshState(false);
							
							//判断是否需要显示加载页数
							if(listYellowPages.size() >= 15)
							{
								// A page of 15 or more entries shows the footer at the screen
								// height minus the title bar height: 1920 − 159.936 = 1760.064,
								// which rounds to 1760.
								float fYOffset = SGContextFactory.getScreenHeight();
								fYOffset -= 0.0833f * SGContextFactory.getScreenHeight();
								m_listYellowPageView.ShowFooterView((int)(fYOffset + 0.5f));
							}
							else
							{
								m_listYellowPageView.HideFooterView();
							}
							
							//调整滚动条
							if(GetYellowPageCount() > 0)
							{
								//第一条数据
								if(m_nCurPageIndex == 0)
								{
									// Only a first page scrolls to the top, so appending a page
									// keeps the current scroll position.
									m_listYellowPageView.setSelection(0);
								}
							}
						}
					}
					else
					{
						//获取数据失败
						ToastUtil.shortShow(R.string.str_fail_get_yellowpages);
						DoLoadLogoHide();
						setRefreshState(false);
	                	m_listYellowPageView.DoRefreshFailed();
	                	return false;
					}
				}
				break;
			case MSG_YELLOWPAGEVIEW_LOADNEXTPAGE://加载下一页
				if(!IsRefreshing())
	        	{
	            	DoLoadLogoShow(m_waitingGetYellowPagesDlgListener, 0);
	            	setRefreshState(true);
	            	// Requests the page after the last filled one, for example page 1 after page
	            	// 0. m_nCurPageIndex advances only when a non-empty page arrives.
	            	if(!DoGetYellowPageData(m_nCurPageIndex + 1))
	            	{
	            		//隐藏进度框
	            		setRefreshState(false);
	            		DoLoadLogoHide();
	            		m_listYellowPageView.DoRefreshFailed();
	            	}
	        	}
				break;
			case MSG_YELLOWPAGEVIEW_GETITEM_FAILED://获取数据失败
				// A failure that arrives while no request is running is ignored.
				if(!IsRefreshing())
	        	{
	        		return false;
	        	}
				m_listItemAdapter.notifyDataSetChanged();
				m_listYellowPageView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_yellowpages);
				break;
			default:
				break;
			}
			
			// The Handler has no handleMessage override, so returning true or false here leads to
			// the same outcome.
			return true;
        }
	});

	//----------------2 标题栏事件--------------------------------------------------------------
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
    {
    	@Override
    	public void onBarItemTouched(SGBarView.SGBarItem item)
    	{
    		// Only the back item reacts, and it is forwarded to the view manager's back handling.
    		if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
    	}

		@Override
		public void onBarTitleTouched()
		{
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item)
		{
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item)
		{
		}
    };
	
  	//----------------3 等待窗Listener--------------------------------------------------------------
    private DYWaitingDialog.DYWaitingListener m_waitingGetYellowPagesDlgListener = new DYWaitingDialog.DYWaitingListener()
    {
		@Override
		public void waitingFinished()
		{
		}
		
		@Override
		public void waitingCanceled()
		{
			// Cancelling the waiting dialog navigates back, the same as pressing back.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
    };
    
    //----------------4 数据项--------------------------------------------------------------
    private final class ChargeListViewHolder 
	{  
	    /**
	     * Holds each row's child views, stored as the row's tag so that reused rows skip the
	     * findViewById lookups.
	     */
	    public LinearLayout itemLayout;
	    public TextView txtName;//电话名称
	    public TextView txtType;//电话类型
	    public TextView txtNumber;//电话号码
	    public TextView txtCallCount;//通话次数
	    public TextView txtRemark;//电话备注
	}
	
	//----------------5 黄页列表-------------------------------------------------------------
    private class YellowPageListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
    	
        public YellowPageListAdapter(Context context) 
        {
        	mInflater = LayoutInflater.from(context);
        }

    	@Override
        public int getCount()
        {
            // The row count comes from the locked count, which is 0 while no data is held.
            return GetYellowPageCount();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are looked up by position inside getView, so getItem and getItemId are not used
            // for binding.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
        	ChargeListViewHolder holder;  
            // A null convertView means a new row is inflated; otherwise a recycled row's holder is
            // reused.
            if (convertView == null) 
            {
                holder = new ChargeListViewHolder();  
                convertView = mInflater.inflate(R.layout.layout_yellowpage_list, null);  
                holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.yellowpage_list_item_bklayout);
                holder.txtName = (TextView)convertView.findViewById(R.id.yellowpage_list_item_name_text);
                holder.txtType = (TextView)convertView.findViewById(R.id.yellowpage_list_item_type_text);
                holder.txtNumber = (TextView)convertView.findViewById(R.id.yellowpage_list_item_number_text);
                holder.txtCallCount = (TextView)convertView.findViewById(R.id.yellowpage_list_item_callcount_text);
                holder.txtRemark = (TextView)convertView.findViewById(R.id.yellowpage_list_item_remark_text);
                convertView.setTag(holder);  
            }
            else
            {
            	holder = (ChargeListViewHolder)convertView.getTag();  
            }
            
            //绑定事件
            final int nIndex = position;
            final TextView tmpCallCount = holder.txtCallCount;
            // The click listener is rebound on every call because a recycled row may now show a
            // different position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					int nRet = doCallYellowPage(nIndex);
					// A return of 0 means no call was made, so the row's count text is left
					// unchanged.
					if(nRet > 0)
					{
					    tmpCallCount.setText(String.format("%d", nRet));
					}
				}
            });
            
            //绑定数据
            m_lockYellowPageData.lock();
            // Reads the entry under the list lock. position stays within the count the adapter
            // reported for this layout.
            SCYellowPageInfo yellowPageInfo = m_listYellowPageData.get(position);
            holder.txtName.setText(yellowPageInfo.getItemDesc());
            holder.txtType.setText(yellowPageInfo.getTypeName());
            holder.txtNumber.setText(yellowPageInfo.getItemPhone());
            holder.txtCallCount.setText(String.format("%d", yellowPageInfo.getCallCount()));
            holder.txtRemark.setText(yellowPageInfo.getItemRemark());
            m_lockYellowPageData.unlock();
            
            return convertView;
        }
    }
}
