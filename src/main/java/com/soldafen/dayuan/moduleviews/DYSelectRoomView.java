/*
 * Shows a pageable list of rooms for the building and unit chosen earlier, fetched from a server
 * page by page, and hands a tapped room on to the owner-verification view. Pull gestures,
 * forceRefresh and afterShowModuleView post messages or call into the fetch code; DoGetRoomData
 * queues an HTTP mission whose callbacks post results back to mHandler, which parses the JSON and
 * replaces or appends to m_listRoomData under m_lockRoomData before redrawing through
 * RoomListAdapter. The m_bIsRefreshing flag allows one list request at a time and makes mHandler
 * drop replies that arrive when no request is pending. A second flag guards a room-update request
 * whose reply also goes through mHandler. createModuleView must run first, since every other
 * method uses the views and adapter it builds.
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
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCRoomBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectRoomView extends DYBaseModuleView 
{
	/**
	 * Identifier derived from the class's hash code and returned by getModuleViewID; the view
	 * switcher takes such IDs, as ShowBrotherModuleView does with DYRoomOwnerAuthView's.
	 */
	public final static int ID_MODULE_VIEW = DYSelectRoomView.class.hashCode();
	
	private SGRelativeLayout m_roomRoot = null;
	/**
	 * Share of the screen width given to each row's name text; createModuleView turns it into
	 * pixels, e.g. 0.7 × 1080 = 756.0, plus .5 and truncated gives 756.
	 */
	private float m_fNameWidthScale = 0.7f;
	private int m_nListItemNameWidth = 0;
	
	private RelativeLayout m_layoutParent = null;
	private DYListView m_listRoomView = null;
	/**
	 * Null means nothing is loaded, and GetRoomCount then reports 0 rows; page 0 replaces the list
	 * and later pages are appended to it, always while holding m_lockRoomData.
	 */
	private List<SCRoomBaseInfo> m_listRoomData = null;
	private RoomListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockRoomData = new ReentrantLock();
	/**
	 * Index of the last page that came back non-empty; a next-page request asks for this value
	 * plus one.
	 */
	private int m_nCurPageIndex = 0;
	
    private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;
    
    /**
     * True from just before a list request is queued until its reply, failure or cancel is
     * handled; replies handled while it is false are discarded.
     */
    private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Same pattern as the refresh flag, for the room-update request whose replies are
	 * MSG_ROOMVIEW_UPDATEUSERROOM_FINISHED and MSG_ROOMVIEW_UPDATEUSERROOM_FAILED.
	 */
	private boolean m_bChangingRoom = false;
	private ReentrantLock m_lockChangeState = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
    private void setRefreshState( boolean bIsRefreshing )
    {
    	m_lockRefreshState.lock();
    	m_bIsRefreshing = bIsRefreshing;
    	m_lockRefreshState.unlock();
    }
	
	private boolean IsRefreshing()
	{
		boolean bIsRefreshing = false;
		
    	m_lockRefreshState.lock();
    	bIsRefreshing = m_bIsRefreshing;
    	m_lockRefreshState.unlock();
		
		return bIsRefreshing;
	}
    
	/**
	 * An infoID of 0 shows the default loading text; any other value is used as a string resource
	 * ID for the message.
	 */
	private void DoLoadLogoShow( DYWaitingDialog.DYWaitingListener waitingListener , int infoID )
	{
		if( infoID == 0 )
		{
			m_waitingDlg.start( DYMainActivity.m_mainActivity , true , waitingListener , DYMainActivity.m_mainActivity.getResources().getString( R.string.str_loading_data ) );
		}
		else
		{
			m_waitingDlg.start( DYMainActivity.m_mainActivity , true , waitingListener , DYMainActivity.m_mainActivity.getResources().getString( infoID ) );
		}
	}
    
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
    
	@Override
	public void createModuleView( Context context ) 
	{
		m_roomRoot = ( SGRelativeLayout )LayoutInflater.from( context ).inflate( R.layout.layout_moduleview_selectroom , null );
		// Pixel width applied to every row's name text when getView inflates a new row.
		m_nListItemNameWidth = ( int)( ( m_fNameWidthScale * SGContextFactory.getScreenWidth() ) + .5f );

		m_titleBar = ( SGBarView )m_roomRoot.findViewById( R.id.roomview_titlebar );
		RelativeLayout.LayoutParams layoutParams = ( RelativeLayout.LayoutParams )m_titleBar.getLayoutParams();
		// Title bar height is 8.33% of the screen height, rounded: for 1920 pixels, 159.9 + .5
		// gives 160; the list area below starts at the same offset and takes 91.67%, so the two
		// fill the screen.
		layoutParams.height = ( int )( ( SGContextFactory.getScreenHeight() * 0.0833f ) + .5f );
		m_titleBar.setLayoutParams( layoutParams );
    	// The listener passed here is m_BarItemListener, which acts only when the touched item is
    	// m_backItem.
    	m_titleBar.InitParams( 1 , m_BarItemListener );
    	m_titleBar.SetTitle( DYMainActivity.m_mainActivity.getResources().getString( R.string.str_select_room ) );   	
    	
    	m_backItem = new SGBarView.SGBarItem( DYMainActivity.m_mainActivity );
        m_backItem.SetImageBitmap( DYGeneralImageRes.get().getBackImage() , DYGeneralImageRes.get().getBackImage() );
        m_titleBar.AddBarItem( m_backItem , 1 );
        
		m_layoutParent = ( RelativeLayout )m_roomRoot.findViewById( R.id.roomview_list_layout );
		RelativeLayout.LayoutParams layoutParam = ( RelativeLayout.LayoutParams )m_layoutParent.getLayoutParams();
		layoutParam.topMargin = ( int )( ( SGContextFactory.getScreenHeight() * 0.0833f ) + .5f );
		layoutParam.height = ( int )( ( SGContextFactory.getScreenHeight() * 0.9167f ) + .5f );
		m_layoutParent.setLayoutParams( layoutParam );
		
		m_listRoomView = ( DYListView )m_roomRoot.findViewById( R.id.roomview_list );
		m_listItemAdapter = new RoomListAdapter( DYMainActivity.m_mainActivity );
		m_listRoomView.setAdapter( m_listItemAdapter );
		// The pull callbacks only post messages, so every fetch they start passes through
		// mHandler, where the refresh flag is checked before a request is sent.
		m_listRoomView.setFlingTriggerRefresh( false );
		m_listRoomView.SetShowRefreshData( true );
		m_listRoomView.setonRefreshListener( new DYListView.OnRefreshListener() 
		{
			@Override
			public void onPullUpRefresh() 
			{
				mHandler.sendEmptyMessage( MSG_ROOMVIEW_LOADNEXTPAGE );
			}
			
			@Override
			public void onPullDownRefresh() 
			{
				mHandler.sendEmptyMessage( MSG_ROOMVIEW_REFRESH );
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
		return m_roomRoot;
	}
	
	@Override
	public void afterShowModuleView() 
	{
		m_roomRoot.setShowing( true );
		
		DYSwitchViewManager.get().setBottomValid( false );
		m_titleBar.AfterShow();
		
		// The back item is hidden when the stored current community ID is zero or negative, and
		// shown otherwise.
		if( SysConfigInfo.get().getCurCommuID() <= 0 )
		{
			m_backItem.HideItem();
		}
		else
		{
			m_backItem.ShowItem();
		}
		
		// After a 260 ms delay, MSG_ROOMVIEW_INITLISTDATA only redraws rows already held; it does
		// not request data, which happens through forceRefresh or the pull gestures.
		mHandler.sendEmptyMessageDelayed( MSG_ROOMVIEW_INITLISTDATA , TIMEINTERVAL_INITLISTDATA );
	}
	
	@Override
	public void afterHideModuleView() 
	{
		m_roomRoot.setShowing( false );
		m_titleBar.AfterHide();
	}
	
	@Override
	public void forceRefresh() 
	{
		refreshRoomData();
	}
	
	/**
	 * The lock is released before notifying, so the adapter's getCount and getView, which take the
	 * same lock, run without it held here.
	 */
	private void InitListData()
	{
		m_lockRoomData.lock();
		
		if( m_listRoomData != null )
		{
			m_lockRoomData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
		{
			m_lockRoomData.unlock();
		}
		return;
	}
	
    /**
     * If a request is already pending this only hides the dialog and returns, leaving that
     * request's reply to be handled as usual; otherwise it clears the rows and asks for page 0.
     */
    private void refreshRoomData()
    {
    	if( IsRefreshing() == true )
    	{
    		DoLoadLogoHide();
    		return;
    	}
    
    	DoLoadLogoShow( m_waitingGetRoomsDlgListener , 0 );
    	
    	m_lockRoomData.lock();
    	// Emptying the list and notifying removes the old rows while page 0 is being fetched.
    	m_listRoomData = null;
    	m_lockRoomData.unlock();
    	m_listItemAdapter.notifyDataSetChanged();
    	
    	// The flag is set before the request is queued; otherwise a fast reply reaching
    	// MSG_ROOMVIEW_GETROOM_FINISHED would see false and be discarded. If queuing fails, the
    	// flag and dialog are reset at once.
    	setRefreshState( true );
		if( DoGetRoomData( 0 ) == false )
		{
			setRefreshState( false );
			
    		DoLoadLogoHide();
    		
			m_listItemAdapter.notifyDataSetChanged();
		}
    	return;
    }
	
	@Override
	public boolean backBtnPressed() 
	{
		// Drops the loaded rooms and installs a fresh adapter built on the application context, so
		// the next showing starts with no rows; returns false in every case.
		m_lockRoomData.lock();
		m_listRoomData = null;
		m_lockRoomData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new RoomListAdapter( DYMainActivity.m_mainActivity.getApplicationContext() );
		m_listRoomView.setAdapter( m_listItemAdapter );
		m_listRoomView.HideFooterView();
		return false;
	}
	
	private int GetRoomCount()
	{
		int nRet = 0;
		
		m_lockRoomData.lock();
		
		if( m_listRoomData != null )
		{
			nRet = m_listRoomData.size();
		}
		
		m_lockRoomData.unlock();
		return nRet;
	}
	
	/**
	 * Returns null when nothing is loaded or the index is outside the list, e.g. index 5 of a
	 * five-room list; DoSelectedRoom then does nothing.
	 */
	private SCRoomBaseInfo GetOneRoomByIndex( int nIndex )
	{
		SCRoomBaseInfo roomInfo = null;
		
		m_lockRoomData.lock();
		
		if( m_listRoomData != null )
		{
			if( nIndex >= 0 && nIndex < m_listRoomData.size() )
			{
				roomInfo = m_listRoomData.get( nIndex );
			}
		}
		
		m_lockRoomData.unlock();
		
		return roomInfo;
	}
	
	/**
	 * Reads the outer list directly through GetRoomCount and m_lockRoomData; getItem and getItemId
	 * return placeholders because rows are only ever looked up by position.
	 */
	private class RoomListAdapter extends BaseAdapter
	{
        private LayoutInflater mInflater;

        public RoomListAdapter( Context context ) 
        {
            this.mInflater = LayoutInflater.from( context );
        }

        public int getCount() 
        {
        	return GetRoomCount();
        }

        public Object getItem( int position ) 
        {
            return null;
        }

        public long getItemId( int position ) 
        {
            return 0;
        }
        
        /**
         * Rows are reused through the holder stored as the view's tag; the name width and arrow
         * image are set once, when a row is first inflated.
         */
        public View getView( int position , View convertView, ViewGroup parent ) 
        {
        	final RoomListViewHolder holder;
        	if( convertView == null ) 
        	{
        		holder = new RoomListViewHolder();  
                convertView = mInflater.inflate( R.layout.layout_noicon_select_list , null );
                
                holder.itemLayout = ( RelativeLayout )convertView.findViewById( R.id.noicon_select_list_item_layout );
                holder.nameText = ( TextView )convertView.findViewById( R.id.noicon_select_list_item_name_text );
                holder.imgRightArrow = ( ImageView )convertView.findViewById( R.id.noicon_select_list_item_rightarrow );
                holder.bottomDivider = ( TextView )convertView.findViewById( R.id.noicon_select_list_item_bottom_divider );
                
                RelativeLayout.LayoutParams nameLayoutParams = ( RelativeLayout.LayoutParams )holder.nameText.getLayoutParams();
                nameLayoutParams.width = m_nListItemNameWidth;
                holder.nameText.setLayoutParams( nameLayoutParams );
                
                holder.imgRightArrow.setImageBitmap( DYGeneralImageRes.get().getRightArrowImage() );
                convertView.setTag(holder);
        	} 
        	else
        	{
        		holder = ( RoomListViewHolder )convertView.getTag();
        	}
        	
        	// The bottom divider is shown only under the last row, e.g. position 11 of 12 rooms.
        	if( position == GetRoomCount() - 1 )
        	{
        		holder.bottomDivider.setVisibility( View.VISIBLE );
        	}
        	else
        	{
        		holder.bottomDivider.setVisibility( View.GONE );
        	}
        	
        	m_lockRoomData.lock();
        	
        	final SCRoomBaseInfo roomInfo = m_listRoomData.get( position );
        	// The position is copied into a final local for the click listener; the room is looked
        	// up again by index when clicked, so a list replaced in between yields whichever room
        	// is at that index, or none.
        	final int nTmpCurIndex = position;
        	holder.itemLayout.setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick( View v )
				{
					DoSelectedRoom( nTmpCurIndex );
				}
			});

        	holder.nameText.setText( roomInfo.getRoomDesc() );
        	
        	m_lockRoomData.unlock();
        	
            return convertView;
        }
	}
    
    private final class RoomListViewHolder 
    {
    	public RelativeLayout itemLayout = null;
    	public TextView nameText = null;
        public ImageView imgRightArrow = null;
        public TextView bottomDivider = null;
    }
    
    /**
     * In both environments the room is stored in DYRoomSelectManager and the owner-verification
     * view is opened; environment 2 also refuses the user's current room with a toast.
     */
    private void DoSelectedRoom( int nIndex )
    {
    	SCRoomBaseInfo roomInfo = GetOneRoomByIndex( nIndex );
    	if( roomInfo != null )
    	{
    		// Environment 2: changing the current user's room
    		if( 2 == DYRoomSelectManager.get().getEnvironment() )
    		{
    			if( roomInfo.getRoomID().equals( SysConfigInfo.get().GetCurUserRoomID() ) == true )
    			{
    				ToastUtil.shortShow( R.string.str_same_room );
    			}
    			else
    			{
    				DYRoomSelectManager.get().setSelectedRoomInfo( roomInfo );
    				// 先验证业主，验证通过后由 DYRoomOwnerAuthView 更新房屋
    				DYSwitchViewManager.get().ShowBrotherModuleView( DYRoomOwnerAuthView.ID_MODULE_VIEW , true );
    			}
    		}
    		else
    		{
    			DYRoomSelectManager.get().setSelectedRoomInfo( roomInfo );
    			// Outside environment 2, the choice is stored and the owner is verified; the
    			// owner view then opens the phone-number view.
    			DYSwitchViewManager.get().ShowBrotherModuleView( DYRoomOwnerAuthView.ID_MODULE_VIEW , true );
    		}
    	}
    }
    
	/**
	 * Fills the room-list URL template with a community ID (the selected one in environment 2, the
	 * current one otherwise), the URL-encoded building and unit, and the page index. Returns true
	 * only when the mission is queued; any exception while encoding, building the URL or queuing
	 * is printed and gives false.
	 */
	private boolean DoGetRoomData( int nPageIndex )
	{
		boolean bAdded = false;
		
		try
		{
			String strHttpAddr;
			
			if( 2 == DYRoomSelectManager.get().getEnvironment() )
			{
				strHttpAddr = String.format( SysConfigInfo.GetURLOfGetRoomList() , DYRoomSelectManager.get().getSelectedCommuID() , URLEncoder.encode( DYRoomSelectManager.get().getSelectedBuildInfo() , "UTF-8" ) , URLEncoder.encode( DYRoomSelectManager.get().getSelectedUnitInfo() , "UTF-8" ) , nPageIndex );
			}
			else
			{
				strHttpAddr = String.format( SysConfigInfo.GetURLOfGetRoomList() , SysConfigInfo.get().getCurCommuID() , URLEncoder.encode( DYRoomSelectManager.get().getSelectedBuildInfo() , "UTF-8" ) , URLEncoder.encode( DYRoomSelectManager.get().getSelectedUnitInfo() , "UTF-8" ) , nPageIndex );
			}
			
			SCHttpMission mission = new SCHttpMission();
			final URL httpurl = new URL( strHttpAddr );
			mission.setHttpUrl( httpurl.toString() );
			// The page index travels with the mission so the reply handler knows which page it is
			// receiving.
			mission.setUserParam( nPageIndex );
    		mission.setMissionListener( new SCMissionListener()
			{		
				@Override
				public void onHttpMissionStart( final SCHttpMission mission )
				{

				}
				
				@Override
				public void onHttpMissionWorking( final SCHttpMission mission , int filesize , int readsize )
				{

				}
				
				@Override
				public void onHttpMissionDone( final SCHttpMission mission , boolean succesed )
				{
					if( succesed == true )
					{
		    			String strInfo = new String( mission.getHttpData() );
		    			Message msg = new Message();
		    			msg.what = MSG_ROOMVIEW_GETROOM_FINISHED;
		    			msg.obj = strInfo;
		    			// The requested page index is passed to the handler in arg1.
		    			msg.arg1 = ( Integer )mission.getUserParam();
		    			mHandler.sendMessage( msg );
					}
					else
					{
						mHandler.obtainMessage( MSG_ROOMVIEW_GETROOM_FAILED , null ).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel( final SCHttpMission mission )
				{
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage( MSG_ROOMVIEW_GETROOM_FAILED , null ).sendToTarget();
				}
			});
    		if( SCHttpWorker.get().addMission( mission , 0 ) == true )
    		{
    			bAdded = true;
    		}
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
		return bAdded;
	}
    
    /**
     * Delay in milliseconds before MSG_ROOMVIEW_INITLISTDATA is handled after the view is shown.
     */
    private final int TIMEINTERVAL_INITLISTDATA = 260;
	
	/**
	 * Codes 2 and 3 carry list replies, 21 and 22 come from pull gestures, and 23 and 24 carry
	 * room-update replies.
	 */
	private final int MSG_ROOMVIEW_INITLISTDATA = 1;
	private final int MSG_ROOMVIEW_GETROOM_FINISHED = 2;
	private final int MSG_ROOMVIEW_GETROOM_FAILED = 3;
    private final int MSG_ROOMVIEW_LOADNEXTPAGE = 21;
    private final int MSG_ROOMVIEW_REFRESH = 22;
    private final int MSG_ROOMVIEW_UPDATEUSERROOM_FINISHED = 23;
    private final int MSG_ROOMVIEW_UPDATEUSERROOM_FAILED = 24;
    
    /**
     * Built with the looper of the thread that constructs this view, so HTTP callbacks post their
     * results here and the list and views are changed from that thread.
     */
    private Handler mHandler = new Handler( new Handler.Callback() 
    {
        public boolean handleMessage( Message msg ) 
        {
        	switch( msg.what )
		    {
    			case MSG_ROOMVIEW_INITLISTDATA:
    			{
    				InitListData();
    				break;
    			}
    		    case MSG_ROOMVIEW_GETROOM_FINISHED:
				{
					// A reply that arrives when no list request is pending is discarded.
					if( IsRefreshing() == false )
    				{
						return false;
    				}
					
					SCBaseServerData retData = ( SCBaseServerData )JsonUtil.ParseCommonJson( ( String )msg.obj );
    				if( retData != null )
    				{
    					if( retData.isSuccessfulReturn() == true )
        				{
        					@SuppressWarnings("unchecked")
							List<SCRoomBaseInfo> listRooms = ( List<SCRoomBaseInfo> )retData.getObjectData();
        					// An empty page has three outcomes: asking past the last loaded page
        					// means the end was reached, e.g. page 3 after page 2; an empty page
        					// while the current index is 0 means there are no rooms; otherwise,
        					// e.g. page 0 asked while page 2 was current, it counts as a failure.
        					if( listRooms.size() <= 0 )
    	    				{
        						if( m_nCurPageIndex < msg.arg1 )
    		    				{
    		    					ToastUtil.shortShow( R.string.str_last_page_now );

    		    		    		DoLoadLogoHide();
    		    		    		setRefreshState( false );
    		    		    		
    		    		    		m_listRoomView.DoRefreshComplete();
    		    		    		m_listRoomView.HideFooterView();
    		    		    		
    		    		    		return true;
    		    				}
    	    					else if( m_nCurPageIndex == 0 )
    	    					{
    	    						ToastUtil.shortShow( R.string.str_no_rooms );
    	    						
    	    			    		DoLoadLogoHide();
    	    			    		setRefreshState( false );
    	    			    		
    	    			    		m_listRoomView.DoRefreshComplete();
    	    			    		m_listRoomView.HideFooterView();
    	    			    		
    	    			    		return true;
    	    					}
    	    					else
    	    					{
    	    						ToastUtil.shortShow( R.string.str_fail_get_rooms );

    	    			    		DoLoadLogoHide();
    	    			    		setRefreshState( false );
    	    			    		
    	    			    		m_listRoomView.DoRefreshFailed();
    	    			    		
    	    			    		return false;
    	    					}
    	    				}
        					else
        					{
        						// The page becomes current; page 0, or no list yet, replaces the
        						// data, while a later page is appended, e.g. page 1's 30 rooms
        						// after page 0's 30 give 60 rows.
        						m_nCurPageIndex = msg.arg1;
        						m_lockRoomData.lock();
        						if( m_nCurPageIndex == 0 || m_listRoomData == null )
	        	              	{
        							m_listRoomData = listRooms;
	        	              	}
	        	              	else
	        	              	{
	        	              		m_listRoomData.addAll( listRooms );
	        	              	}
        						m_lockRoomData.unlock();
        						m_listItemAdapter.notifyDataSetChanged();
        						m_listRoomView.DoRefreshComplete();
        						
        			    		DoLoadLogoHide();
        			    		setRefreshState( false );
        			    		
        						// A page of 30 or more rooms is treated as full, so the footer for
        						// loading more is shown at the screen height minus the title bar:
        						// 1920 − 159.9 = 1760.1, plus .5 gives 1760; a shorter page hides
        						// it.
        						if( listRooms.size() >= 30 )
    	        	              	{
        							float fYOffset = SGContextFactory.getScreenHeight();
    	        	              	fYOffset -= SGContextFactory.getScreenHeight() * 0.0833f;
    	        	              	m_listRoomView.ShowFooterView( ( int )( fYOffset + 0.5f ) );
    	        	              	}
    	        	              	else
    	        	              	{
    	        	              		m_listRoomView.HideFooterView();
    	        	              	}
    	        	              	// After page 0 the list scrolls back to its first row.
    	        	              	if( GetRoomCount() > 0 && m_nCurPageIndex == 0 )
    	        	              	{
    	        	              		m_listRoomView.setSelection( 0 );
    	        	              	}
        					}
        				}
    					else
    					{
    						ToastUtil.shortShow( R.string.str_fail_get_rooms );

    			    		DoLoadLogoHide();
    			    		setRefreshState( false );
    			    		
    			    		m_listRoomView.DoRefreshFailed();
    			    		
    			    		return false;
    					}
    				}
    				else
    				{
    					ToastUtil.shortShow( R.string.str_fail_get_rooms );

    		    		DoLoadLogoHide();
    		    		setRefreshState( false );
    		    		
    		    		m_listRoomView.DoRefreshFailed();
    		    		
    		    		return false;
    				}
    				break;
    			}
    			case MSG_ROOMVIEW_GETROOM_FAILED:
				{
					if( IsRefreshing() == false )
    				{
						return false;
    				}
					
					// Notifying keeps the rows in step with the data, which refreshRoomData may
					// have emptied before the failed request.
					m_listItemAdapter.notifyDataSetChanged();
					m_listRoomView.DoRefreshFailed();
					
		    		DoLoadLogoHide();
		    		setRefreshState( false );
					
					ToastUtil.shortShow( R.string.str_fail_get_rooms );
    				break;
    			}
    			// A pending request blocks this one; otherwise the next page after m_nCurPageIndex
    			// is requested, e.g. page 1 right after page 0 loaded.
    			case MSG_ROOMVIEW_LOADNEXTPAGE:
    			{
    				if( IsRefreshing() == true )
    				{
    					break;
    				}
    				DoLoadLogoShow( m_waitingGetRoomsDlgListener , 0 );

    				setRefreshState( true );
    				if( DoGetRoomData( m_nCurPageIndex + 1 ) == false )
    				{
    		    		DoLoadLogoHide();
    		    		setRefreshState( false );
    		    		
    		    		m_listRoomView.DoRefreshFailed();
    	    		}
    				break;
    			}
    			case MSG_ROOMVIEW_REFRESH:
    			{
    				if( IsRefreshing() == true )
    				{
    					break;
    				}
    				DoLoadLogoShow( m_waitingGetRoomsDlgListener , 0 );

    				setRefreshState( true );
    				if( DoGetRoomData( 0 ) == false )
    				{
    		    		DoLoadLogoHide();
    		    		setRefreshState( false );
    		    		
    		    		m_listRoomView.DoRefreshFailed();
    		    	}
    				break;
    			}
				case MSG_ROOMVIEW_UPDATEUSERROOM_FINISHED:
				{
					// A reply that arrives when no room update is pending is discarded.
					if( isChangingRoom() == false )
					{
						return false;
					}
					
					SCBaseServerData retData = ( SCBaseServerData )JsonUtil.ParseCommonJson( ( String )msg.obj );
					if( retData != null && retData.isSuccessfulReturn() )
					{
		    			SCCommunityBaseInfo curCommuInfo = DYRoomSelectManager.get().getSelectedCommuInfo();
		    			SCRoomBaseInfo curRoomInfo = DYRoomSelectManager.get().getSelectedRoomInfo();
		    			
		    			SysConfigInfo.get().setCurCommuInfo( curCommuInfo );
		    			// The user's room label joins the building, unit and room descriptions
		    			// with no separator between them.
		    			SysConfigInfo.get().UpdateRoomInfoToCurUser( curRoomInfo.getRoomID() , String.format( "%s%s%s" , curRoomInfo.getBuildDesc() , curRoomInfo.getUnitDesc() , curRoomInfo.getRoomDesc() ) );
		    			
		    			DoLoadLogoHide();
						setChangeRoomState( false );
						
						ToastUtil.shortShow( R.string.str_changeroom_finished );
						// After the current community and room are saved, the view backs out on
						// its own.
						DYSwitchViewManager.get().DoBackBtnPressed( true );
					}
					else
					{
						DoLoadLogoHide();
						ToastUtil.shortShow( R.string.str_failed_change_room );
						setChangeRoomState( false );
					}
					break;
				}
				case MSG_ROOMVIEW_UPDATEUSERROOM_FAILED:
				{
					if( isChangingRoom() == true )
					{
						DoLoadLogoHide();
						ToastUtil.shortShow( R.string.str_failed_change_room );
						setChangeRoomState( false );
					}
					break;
				}
				default:
				{
					break;
				}
		    }
		    // Messages handled normally return true; only the discard and failure paths above
		    // return false.
		    return true;
	    }
	});
	
    private DYWaitingDialog.DYWaitingListener m_waitingGetRoomsDlgListener = new DYWaitingDialog.DYWaitingListener() 
    {
		@Override
		public void waitingFinished() 
		{
			// Nothing to do
		}
		
		@Override
		public void waitingCanceled() 
		{    			
			// Cancelling the loading dialog leaves this view through the same back action as the
			// title bar.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
    };
    
    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
    {    	
    	@Override
    	public void onBarItemTouched( SGBarView.SGBarItem barItem )
    	{
    		if( barItem == m_backItem )
    		{
    			DYSwitchViewManager.get().DoBackBtnPressed();
    		}
    	}
    	
    	@Override
    	public void onBarItemTouchIn( SGBarView.SGBarItem barItem )
    	{
    		
    	}
    	
    	@Override
    	public void onBarItemTouchOut( SGBarView.SGBarItem barItem )
    	{
    		
    	}
    	
    	@Override
    	public void onBarTitleTouched( )
    	{
    		
    	}
    };
    
	private void setChangeRoomState( boolean bIsChanging )
    {
    	m_lockChangeState.lock();
    	m_bChangingRoom = bIsChanging;
    	m_lockChangeState.unlock();
    }
	
	private boolean isChangingRoom()
	{
		boolean bIsChanging = false;
		
    	m_lockChangeState.lock();
    	bIsChanging = m_bChangingRoom;
    	m_lockChangeState.unlock();
		
		return bIsChanging;
	}
	
	/**
	 * A second call while an update is pending is ignored; the dialog is started with no listener,
	 * so cancelling it triggers no action from this view.
	 */
	private void doChangeUserRoom()
	{
		if( isChangingRoom() == false )
		{
			setChangeRoomState( true );
			
			DoLoadLogoShow( null , 0 );
			
			if( updateUserRoomToServer() == false )
			{
				DoLoadLogoHide();
				setChangeRoomState( false );
				
				ToastUtil.shortShow( R.string.str_failed_change_room );
			}
		}
	}
	
    /**
     * Fills the update URL template with the current user ID, the selected community ID and the
     * selected room ID, and sends it with request type 2. Returns true only when the mission is
     * queued; its reply reaches mHandler as code 23 or 24.
     */
    public boolean updateUserRoomToServer()
    {
    	boolean bAdded = false;
    	
    	String strHttpAddr = String.format( SysConfigInfo.GetURLOfUpdateUserRoom() , SysConfigInfo.get().GetCurUserID() , DYRoomSelectManager.get().getSelectedCommuID() , DYRoomSelectManager.get().getSelectedRoomID() );
    	SCHttpMission mission = new SCHttpMission();
		try 
		{
			final URL httpurl = new URL( strHttpAddr );
			mission.setHttpUrl( httpurl.toString() );
			mission.setRequestType( 2 );
    		mission.setMissionListener( new SCMissionListener()
			{		
				@Override
				public void onHttpMissionStart( final SCHttpMission mission )
				{

				}
				
				@Override
				public void onHttpMissionWorking( final SCHttpMission mission , int filesize , int readsize )
				{

				}
				
				@Override
				public void onHttpMissionDone( final SCHttpMission mission , boolean succesed )
				{
					if( succesed == true )
					{
		    			String strInfo = new String( mission.getHttpData() );
		    			mHandler.obtainMessage( MSG_ROOMVIEW_UPDATEUSERROOM_FINISHED , strInfo ).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage( MSG_ROOMVIEW_UPDATEUSERROOM_FAILED , null ).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel( final SCHttpMission mission )
				{
					mHandler.obtainMessage( MSG_ROOMVIEW_UPDATEUSERROOM_FAILED , null ).sendToTarget();
				}
			});
    		if( SCHttpWorker.get().addMission( mission , 0 ) == true )
    		{
    			bAdded = true;
    		}
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
		return bAdded;
    }
}
