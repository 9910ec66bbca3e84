/*
 * Shows the current user's delivery addresses in a pull-to-refresh list and lets the user add,
 * edit or pick one. A refresh, from a pull-down or forceRefresh, shows a waiting dialog, sets the
 * refreshing flag and queues an HTTP mission. The mission's callbacks post messages to mHandler,
 * which parses the JSON reply, swaps in the new list under m_lockAddrData, notifies the adapter
 * and clears the flag. The adapter reads its count and rows from that same shared list under the
 * same lock. createModuleView must run before the other lifecycle methods, since they use the
 * views and adapter it builds.
 */
package com.soldafen.dayuan.moduleviews;

import android.annotation.SuppressLint;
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
import com.soldafen.dayuan.envi.DYConsigneeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCConsigneeInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYAddressManageView extends DYBaseModuleView {

    /**
     * Derived from the Class object's hash code, so it stays the same for the life of the process;
     * DYAddressEditView.ID_MODULE_VIEW is used the same way when switching to the edit view.
     */
    public static final int ID_MODULE_VIEW = DYAddressManageView.class.hashCode();

    private SGRelativeLayout m_addressRoot = null;
    private DYListView m_listAddrView = null;
    /**
     * Null until the first successful reply and again after backBtnPressed; every read and write
     * goes through m_lockAddrData, and GetChargeCount treats null as zero rows.
     */
    private List<SCConsigneeInfo> m_listAddrData = null;
    private AddrListAdapter m_listItemAdapter = null;
    private ReentrantLock m_lockAddrData = new ReentrantLock();
    private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;

    /**
     * True from the moment a request is started until a finished or failed message is handled or
     * the view is hidden; reply messages that arrive while it is false are dropped.
     */
    private boolean m_bIsRefreshing = false; //正在刷新状态
    private ReentrantLock m_lockRefreshState = new ReentrantLock();

    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog(); //装载逻辑窗口

    /**
     * Milliseconds that afterShowModuleView waits before posting MSG_ADDRMANAGEVIEW_INITLISTDATA.
     */
    private final int TIMEINTERVAL_INITLISTDATA = 260; //初始化列表的时间间隔

    private final int MSG_ADDRMANAGEVIEW_INITLISTDATA = 1;      //初始化列表
    private final int MSG_ADDRMANAGEVIEW_GETDATA_FINISHED = 2;  //获取数据完毕
    private final int MSG_ADDRMANAGEVIEW_GETDATA_FAILED   = 3;  //获取数据失败
    private final int MSG_ADDRMANAGEVIEW_REFRESH = 31;          //刷屏

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADDRMANAGEVIEW_INITLISTDATA:
                {
                    InitListData();
                }
                    break;
                case MSG_ADDRMANAGEVIEW_GETDATA_FINISHED:
                {
                    // A reply that arrives after the view was hidden (afterHideModuleView clears
                    // the flag) is ignored here.
                    if(!IsRefreshing()) {
                        return false;
                    }
                    List<SCConsigneeInfo> listAddrs = null;
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
                    // A null parse result or an unsuccessful server return counts as failure: the
                    // dialog is hidden, the flag cleared and the list told the pull failed, while
                    // the list data already held is left unchanged.
                    if (retData == null || !retData.isSuccessfulReturn()) {
                        ToastUtil.shortShow(R.string.str_fail_get_addresses);
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listAddrView.DoRefreshFailed();
                        return false;
                    }
                    listAddrs = (List<SCConsigneeInfo>) retData.getObjectData();
                    // An empty list still replaces the stored one, so the adapter then reports
                    // zero rows; no selection is set.
                    if(listAddrs.size() <= 0) {
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listAddrView.DoRefreshComplete();
                        m_lockAddrData.lock();
                        m_listAddrData = listAddrs;
                        m_lockAddrData.unlock();
                        m_listItemAdapter.notifyDataSetChanged();
                        return true;
                    }

                    // The new list is swapped in under the lock before notifyDataSetChanged, so
                    // getCount and getView see the new data.
                    m_lockAddrData.lock();
                    m_listAddrData = listAddrs;
                    m_lockAddrData.unlock();
                    m_listItemAdapter.notifyDataSetChanged();
                    m_listAddrView.DoRefreshComplete();
                    DoLoadLogoHide();
                    setRefreshState(false);
                    // Scrolls back to the first row; for a reply with 3 addresses GetChargeCount
                    // returns 3 and the list jumps to position 0.
                    if(GetChargeCount() > 0) {
                        m_listAddrView.setSelection(0);
                    }
                }
                    break;
                case MSG_ADDRMANAGEVIEW_GETDATA_FAILED:
                {
                    if(!IsRefreshing()) {
                        return false;
                    }
                    // On a failed or cancelled mission the stored list is kept and only redrawn.
                    m_listItemAdapter.notifyDataSetChanged();
                    m_listAddrView.DoRefreshFailed();
                    DoLoadLogoHide();
                    setRefreshState(false);
                    ToastUtil.shortShow(R.string.str_fail_get_addresses);
                }
                    break;
                case MSG_ADDRMANAGEVIEW_REFRESH:
                {
                    // A pull-down while a request is outstanding does nothing. Otherwise the same
                    // start sequence as refreshAddressData runs, and if the mission could not be
                    // queued the dialog, the flag and the pull state are rolled back at once.
                    if(!IsRefreshing()) {
                        DoLoadLogoShow(m_waitingGetAddrsDlgListener, 0);
                        setRefreshState(true);
                        if (!doGetAddressData()) {
                            DoLoadLogoHide();
                            setRefreshState(false);
                            m_listAddrView.DoRefreshFailed();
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
     * Both accessors guard the flag with m_lockRefreshState, since it is read and written both
     * from handler messages and from lifecycle calls.
     */
    private void setRefreshState(boolean bIsRefreshing) {
        m_lockRefreshState.lock();
        m_bIsRefreshing = bIsRefreshing;
        m_lockRefreshState.unlock();
    }

    private boolean IsRefreshing() {
        boolean bIsRefreshing = false;

        m_lockRefreshState.lock();
        bIsRefreshing = m_bIsRefreshing;
        m_lockRefreshState.unlock();

        return bIsRefreshing;
    }

    /**
     * An infoID of 0 selects the default str_loading_data text; any other value is used as a
     * string resource ID.
     */
    private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
        if(infoID == 0) {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
                    DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
        }
        else {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
                    DYMainActivity.m_mainActivity.getResources().getString(infoID));
        }
    }

    private void DoLoadLogoHide() {
        m_waitingDlg.stop();
    }

    @Override
    public void createModuleView(Context context) {
        m_addressRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_addressmanage, null);

        //初始化top bar
        m_titleBar = (SGBarView) m_addressRoot.findViewById(R.id.addrmanage_view_titlebar);
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        // The title bar takes 0.0833 of the screen height, rounded by adding 0.5 before
        // truncation: on a 1920-pixel screen, 1920 * 0.0833 + 0.5 = 160.436, giving 160.
        layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f +0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(1, m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_addr_manage));

        m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        LinearLayout mainLayout = (LinearLayout) m_addressRoot.findViewById(R.id.addrmanage_view_main_layout);
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // The content area starts below the bar and takes the remaining 0.9167: on a 1920-pixel
        // screen the margin is 160 and the height is 1920 * 0.9167 + 0.5 = 1760.564, giving 1760,
        // so together they fill 1920.
        mainParams.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        mainParams.height =  (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
        mainLayout.setLayoutParams(mainParams);

        RelativeLayout layoutAdd = (RelativeLayout) m_addressRoot.findViewById(R.id.addrmanage_view_add_layout);
        layoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doAddAddress();
            }
        });

        ImageView imgRight = (ImageView) m_addressRoot.findViewById(R.id.addrmanage_view_right_image);
        imgRight.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());

        m_listAddrView = (DYListView) m_addressRoot.findViewById(R.id.addrmanage_view_list);
        m_listItemAdapter = new AddrListAdapter(DYMainActivity.m_mainActivity);
        m_listAddrView.setAdapter(m_listItemAdapter);
        // A refresh is started only by the pull-down callback below; the pull-up callback is
        // empty.
        m_listAddrView.setFlingTriggerRefresh(false);
        m_listAddrView.SetShowRefreshData(true);
        m_listAddrView.setonRefreshListener(new DYListView.OnRefreshListener() {
            @Override
            public void onPullUpRefresh() {

            }

            @Override
            public void onPullDownRefresh() {
                mHandler.sendEmptyMessage(MSG_ADDRMANAGEVIEW_REFRESH);
            }
        });
    }

    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    @Override
    public View getModuleView() {
        return m_addressRoot;
    }

    @Override
    public void afterShowModuleView() {
        m_addressRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid(false);
        m_titleBar.AfterShow();

        // Filling the list is deferred through the handler rather than done here. It only redraws
        // data already held and does not request any.
        mHandler.sendEmptyMessageDelayed(MSG_ADDRMANAGEVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
    }

    @Override
    public void afterHideModuleView() {
        m_addressRoot.setShowing(false);
        m_titleBar.AfterHide();
        // Clearing the flag makes the handler drop any reply that arrives after hiding.
        setRefreshState(false);
    }

    @Override
    public void forceRefresh() {
        refreshAddressData();
    }

    /**
     * 添加收货地址
     */
    private void doAddAddress() {
        // Environment 1 with a null current consignee is set before switching to
        // DYAddressEditView, whereas editing a row sets environment 2 with that row's entry.
        DYConsigneeManager.get().setEnvironment(1);
        DYConsigneeManager.get().setCurConsigneeInfo(null);
        DYSwitchViewManager.get().ShowChildModuleView(DYAddressEditView.ID_MODULE_VIEW, true);
    }

    /**
     * Only redraws when a list is already held; the lock is released on both branches before
     * notifyDataSetChanged runs.
     */
    private void InitListData() {
        //填充列表
        m_lockAddrData.lock();
        if(m_listAddrData != null) {
            m_lockAddrData.unlock();
            m_listItemAdapter.notifyDataSetChanged();
        }
        else {
            m_lockAddrData.unlock();
        }
    }

    private void refreshAddressData() {
        // If a request is already outstanding, only the dialog is hidden. The flag stays set and
        // the pending reply is still handled when it arrives.
        if(IsRefreshing()) {
            DoLoadLogoHide();
        }
        else {
            DoLoadLogoShow(m_waitingGetAddrsDlgListener, 0);
            setRefreshState(true);
            // When the mission cannot be queued (user ID not above 0, a malformed URL or the
            // worker refusing it), the flag and the dialog are reset straight away.
            if (!doGetAddressData()) {
                setRefreshState(false);
                DoLoadLogoHide();
                m_listItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean backBtnPressed() {
        // Drops the stored list and replaces the adapter with a new one built on the application
        // context, so the list stays empty until the next fetch completes.
        m_lockAddrData.lock();
        m_listAddrData = null;
        m_lockAddrData.unlock();
        m_listItemAdapter.notifyDataSetChanged();
        m_listItemAdapter = null;
        m_listItemAdapter = new AddrListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listAddrView.setAdapter(m_listItemAdapter);

        return false;
    }

    private DYWaitingDialog.DYWaitingListener m_waitingGetAddrsDlgListener = new DYWaitingDialog.DYWaitingListener() {
        @Override
        public void waitingFinished() {

        }

        @Override
        public void waitingCanceled() {
            DYSwitchViewManager.get().DoBackBtnPressed();
        }
    };

    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

        @Override
        public void onBarItemTouchIn(SGBarView.SGBarItem item) {

        }

        @Override
        public void onBarItemTouchOut(SGBarView.SGBarItem item) {

        }

        @Override
        public void onBarItemTouched(SGBarView.SGBarItem item) {
            // Only the back item is handled; touches on the title and on other items do nothing.
            if(item == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            }
        }

        @Override
        public void onBarTitleTouched() {

        }
    };

    /**
     * Row count and row contents come straight from the enclosing view's m_listAddrData rather
     * than from data held by the adapter.
     */
    private class AddrListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AddrListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return DYAddressManageView.this.GetChargeCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddrListViewHolder holder = null;

            // Row views are inflated and looked up once, then reused through the
            // AddrListViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new AddrListViewHolder();
                convertView = mInflater.inflate(R.layout.layout_address_manage_list, null);

                holder.layoutItem = (LinearLayout) convertView.findViewById(R.id.address_manage_list_item_bklayout);

                holder.txtAddr = (TextView) convertView.findViewById(R.id.address_manage_list_item_addr_text);
                holder.txtName = (TextView) convertView.findViewById(R.id.address_manage_list_item_name_text);
                holder.layoutDefault = (LinearLayout) convertView.findViewById(R.id.address_manage_list_item_default_layout);
                holder.txtEdit = (TextView) convertView.findViewById(R.id.address_manage_list_item_edit);

                convertView.setTag(holder);
            }
            else {
                holder = (AddrListViewHolder) convertView.getTag();
            }

            // The lock is held from reading the entry until binding ends, so a reply handled
            // meanwhile cannot swap the list mid-bind; position is expected to stay below the size
            // GetChargeCount reported.
            m_lockAddrData.lock();

            final SCConsigneeInfo addrInfo = m_listAddrData.get(position);
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap only acts when a select listener is registered: the entry is
                    // passed to it and the view goes back. With no listener the tap does nothing.
                    DYConsigneeManager.SelectConsigneeListener listener = DYConsigneeManager.get().getSelectListener();
                    if(listener != null) {
                        listener.onFinished(addrInfo);
                        DYSwitchViewManager.get().DoBackBtnPressed();
                    }
                }
            });

            holder.txtEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DYConsigneeManager.get().setEnvironment(2);
                    // The captured addrInfo makes the edit view open on this row's entry.
                    DYConsigneeManager.get().setCurConsigneeInfo(addrInfo);
                    DYSwitchViewManager.get().ShowChildModuleView(DYAddressEditView.ID_MODULE_VIEW, true);
                }
            });

            holder.txtAddr.setText(addrInfo.getConsigneeAddr());
            // Name and phone are joined by three spaces on one line.
            holder.txtName.setText(String.format("%s   %s", addrInfo.getConsigneeName(), addrInfo.getConsigneePhone()));
            // The default marker is shown only when getIsDefault returns exactly 1; any other
            // value hides it with GONE, so it takes no space.
            if (1 == addrInfo.getIsDefault()) {
                holder.layoutDefault.setVisibility(View.VISIBLE);
            }
            else {
                holder.layoutDefault.setVisibility(View.GONE);
            }

            m_lockAddrData.unlock();

            return convertView;
        }
    }

    /**
     * Returns 0 while the list is null, so the adapter shows no rows before the first fetch and
     * after backBtnPressed.
     */
    private int GetChargeCount() {
        int nRet = 0;
        m_lockAddrData.lock();
        if(m_listAddrData != null) nRet = m_listAddrData.size();
        m_lockAddrData.unlock();

        return nRet;
    }

    private boolean doGetAddressData() {
        boolean bResult = false;

        // A user ID of 0 or below skips the request and returns false, which makes callers roll
        // back the refresh state.
        long lCurUserID = SysConfigInfo.get().GetCurUserID();
        if(lCurUserID > 0) {
            // The URL template from SysConfigInfo is filled with the user ID; parsing it with URL
            // makes a malformed result throw, and the catch below handles it.
            String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetConsigneeList(), lCurUserID);

            SCHttpMission mission = new SCHttpMission();
            try{
                URL httpurl = new URL(strHttpAddr);
                mission.setHttpUrl(httpurl.toString());

                mission.setMissionListener(new SCMissionListener() {
                    @Override
                    public void onHttpMissionStart(SCHttpMission mission) {

                    }

                    @Override
                    public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {

                    }

                    @Override
                    public void onHttpMissionDone(SCHttpMission mission, boolean succeeded) {
                        if(succeeded) {
                            String strInfo = new String(mission.getHttpData());
                            Message msg = new Message();
                            msg.what = MSG_ADDRMANAGEVIEW_GETDATA_FINISHED;
                            msg.obj = strInfo;
                            mHandler.sendMessage(msg);
                        }
                        else {
                            mHandler.obtainMessage(MSG_ADDRMANAGEVIEW_GETDATA_FAILED, null).sendToTarget();
                        }
                    }

                    @Override
                    public void onHttpMissionCancel(SCHttpMission mission) {
                        // A cancelled mission is reported the same way as a failed one.
                        mHandler.obtainMessage(MSG_ADDRMANAGEVIEW_GETDATA_FAILED, null).sendToTarget();
                    }
                });

                // bResult becomes true only once the worker accepts the mission; any exception
                // while building it leaves the result false.
                if(SCHttpWorker.get().addMission(mission, 0)) bResult = true;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bResult;
    }

    /**
     * layoutItem takes the select tap, txtEdit the edit tap and layoutDefault holds the default
     * marker.
     */
    private final class AddrListViewHolder{
        public LinearLayout layoutItem;

        public TextView txtAddr;
        public TextView txtName;
        public LinearLayout layoutDefault;
        public TextView txtEdit;
    }
}
