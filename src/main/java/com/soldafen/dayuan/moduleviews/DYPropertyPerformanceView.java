/*
 * Shows a paged, pull-to-refresh list of announcements fetched from the server, with thumbnails,
 * praise counts and the heads of up to two praising users, and lets the user praise an entry or
 * open its detail, attachment or praiser list. HTTP replies from SCHttpWorker become messages on
 * mHandler, whose callback installs a page, rebuilds the per-row thumbnail state and notifies
 * PerformanceListAdapter. getView binds rows from that state, starts image downloads through
 * DownloadImgHandler and remembers which image view sits at which position, so the download
 * listeners can paint finished images into rows still on screen. Shared lists and maps each have
 * their own ReentrantLock, taken as data list, then thumbnail or head state, then download
 * missions, with the item-view lock innermost. createModuleView must run first, since every other
 * entry point uses the views and adapter it builds.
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
import com.soldafen.dayuan.basedata.DYPraiseUserHeadBmpInfo;
import com.soldafen.dayuan.basedata.DYThumbBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPraiseUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYPropertyPerformanceView extends DYBaseModuleView {
    /**
     * Identifier taken from the class object's hash code. getModuleViewID returns it, and
     * ShowPraiseUsers hands it to DYPraiseUserManager as the parent module ID.
     */
    public static final int ID_MODULE_VIEW = DYPropertyPerformanceView.class.hashCode();
    private SGRelativeLayout m_performanceRoot = null;
    private DYListView m_listPerformanceView = null;
    /**
     * Current page of announcements. It is null before the first reply and after a reset;
     * GetThreadCount then reports 0, so the adapter shows no rows. The list reference is replaced
     * wholesale on each installed page and is never appended to, although
     * UpdatePerformancePraiseInfo edits its entries in place.
     */
    private List<SCAnnounceInfo> m_listPerformanceData = null;
    private PerformanceListAdapter m_listItemAdapter = null;
    private ReentrantLock m_lockPerformanceData = new ReentrantLock();
    /**
     * Page shown on screen, counted from 0. It changes only when a reply is installed, so pull-up
     * asks for this value plus one and pull-down for this value minus one, floored at 0.
     */
    private int m_nCurPageIndex = 0;

    private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;

    /**
     * Set before a page request is queued and cleared on every reply path. While it is true, new
     * load requests are ignored; while it is false, list replies reaching the handler are dropped.
     */
    private boolean m_bIsRefreshing = false;
    private ReentrantLock m_lockRefreshState = new ReentrantLock();

    /**
     * Reset to false on every praise reply path, and DoRealPraise sends a request only when it
     * reads false.
     */
    private boolean m_bIsPraising = false;
    private ReentrantLock m_lockPraiseState = new ReentrantLock();

    /**
     * False when the only-on-Wi-Fi picture setting equals 1 and the device is not on Wi-Fi.
     * getView then shows the attachment icon instead of downloading thumbnails.
     */
    private boolean m_bShowPic = true;
    /**
     * Vertical screen-space bounds of the list area, set in createModuleView and compared against
     * row positions in isListItemVisible.
     */
    private int m_nListViewTopPos = 0;
    private int m_nListViewBottomPos = 0;

    /**
     * Position-to-view maps for the two praiser head slots and the thumbnail, filled in getView
     * and UpdateUserHead under m_lockDownloadMission. The download listeners use them to find the
     * view that should receive a finished image.
     */
    private SparseArray<SGCustomLoadImageView> m_mapItemPraiseUser1ImageView = new SparseArray<SGCustomLoadImageView>();
    private SparseArray<SGCustomLoadImageView> m_mapItemPraiseUser2ImageView = new SparseArray<SGCustomLoadImageView>();
    private SparseArray<SGCustomLoadImageView> m_mapItemThumbImageView = new SparseArray<SGCustomLoadImageView>();

    /**
     * Mission ID to row position for thumbnail downloads, and mission ID to head URL for head
     * downloads. Entries are added when DownloadImgHandler accepts a mission. They are removed by
     * the matching listener callback or all at once by ClearWaitingDownloadMission.
     */
    private Map<Long, Integer> m_mapDownloadMissionToPosition = new HashMap<Long, Integer>();
    private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
    private ReentrantLock m_lockDownloadMission = new ReentrantLock();
    /**
     * Position to the row view last bound to it. It answers whether a row is still on screen
     * before a finished download is painted into it.
     */
    private SparseArray<View> m_mapItemView = new SparseArray<View>();
    private ReentrantLock m_lockItemView = new ReentrantLock();

    /**
     * Download state per row, index-aligned with m_listPerformanceData and rebuilt from each
     * page's attachment addresses when that page is installed.
     */
    private List<DYThumbBmpInfo> m_listThumbInfo = new ArrayList<DYThumbBmpInfo>();
    private ReentrantLock m_lockThumbInfo = new ReentrantLock();
    /**
     * Download state per head image URL. Rows showing the same user's head share one entry, and
     * that entry lists every row position waiting on its download.
     */
    private Map<String, DYPraiseUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYPraiseUserHeadBmpInfo>();
    private ReentrantLock m_lockHeadInfo = new ReentrantLock();

    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

    /**
     * Delay in milliseconds between afterShowModuleView and the first adapter refresh in
     * InitListData.
     */
    private final int TIMEINTERVAL_INITLISTDATA = 260;

    /**
     * Message codes for mHandler. FINISHED messages carry the raw response text in obj; list
     * replies also carry the requested page index in arg1.
     */
    private final int MSG_PERFORMANCEVIEW_INITLISTDATA = 1;
    private final int MSG_PERFORMANCEVIEW_GETANNOU_FINISHED = 2;
    private final int MSG_PERFORMANCEVIEW_GETANNOU_FAILED = 3;
    private final int MSG_PERFORMANCEVIEW_REQUESTPRAISE_FINISHED = 4;
    private final int MSG_PERFORMANCEVIEW_REQUESTPRAISE_FAILED = 5;

    private final int MSG_PERFORMANCEVIEW_LOADNEXTPAGE = 15;
    private final int MSG_PERFORMANCEVIEW_LOADPREVPAGE = 16;

    /**
     * The Handler is created without an explicit Looper, so it dispatches on the looper of the
     * thread that constructs this view. HTTP callbacks only post messages here, and all page
     * installs, praise updates and paging requests run inside this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PERFORMANCEVIEW_INITLISTDATA: {
                    InitListData();
                    break;
                }
                case MSG_PERFORMANCEVIEW_GETANNOU_FINISHED: {
                    // A reply that arrives after the refresh flag was cleared, for example by
                    // backBtnPressed, is discarded without touching the list.
                    if (!IsRefreshing()) {
                        return false;
                    }
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
                    if (retData != null && retData.isSuccessfulReturn()) {
                        List<SCAnnounceInfo> listAnnous = (List<SCAnnounceInfo>) retData.getObjectData();
                        if (listAnnous == null) {
                            ToastUtil.shortShow(R.string.str_fail_get_performances);
                            DoLoadLogoHide();
                            setRefreshState(false);
                            m_listPerformanceView.DoRefreshFailed();
                            return false;
                        } else if (listAnnous.size() <= 0) {
                            if (m_nCurPageIndex < msg.arg1) {
                                ToastUtil.shortShow(R.string.str_last_page_now);
                                DoLoadLogoHide();
                                setRefreshState(false);
                                m_listPerformanceView.DoRefreshComplete();
                                m_listPerformanceView.HideFooterView();
                                return true;
                            } else if (m_nCurPageIndex != 0) {
                                ToastUtil.shortShow(R.string.str_fail_get_performances);
                                DoLoadLogoHide();
                                setRefreshState(false);
                                m_listPerformanceView.DoRefreshFailed();
                                return false;
                            }
                        }

                        // From here the reply replaces the whole page. Download bookkeeping, head
                        // and item-view caches and per-row thumbnail state are cleared before the
                        // adapter is notified. Listener callbacks for old missions therefore find
                        // no mapping and paint nothing onto rows of the new page.
                        m_nCurPageIndex = msg.arg1;

                        ClearWaitingDownloadMission();
                        m_lockPerformanceData.lock();
                        m_listPerformanceData = listAnnous;
                        if (m_listPerformanceData.size() <= 0) {
                            ToastUtil.shortShow(R.string.str_no_performance);
                        }
                        m_lockPerformanceData.unlock();

                        ClearHeadInfo();
                        ClearItemView();
                        ClearThumbInfo();
                        // One thumbnail state per announcement, in the same order, because getView
                        // reads m_listThumbInfo at the row's position.
                        m_lockThumbInfo.lock();
                        for (SCAnnounceInfo tmpAnnouInfo : listAnnous) {
                            m_listThumbInfo.add(new DYThumbBmpInfo(tmpAnnouInfo.getAttaAddr()));
                        }
                        m_lockThumbInfo.unlock();

                        m_listItemAdapter.notifyDataSetChanged();
                        m_listPerformanceView.DoRefreshComplete();
                        DoLoadLogoHide();
                        setRefreshState(false);

                        // The pull-up footer is shown only for pages of 15 or more entries. Its
                        // offset is 91.67% of the screen height, the same fraction as the list
                        // height in createModuleView; on a 1920 px screen, 0.9167 × 1920 =
                        // 1760.06, and adding 0.5 before truncating gives 1760.
                        if (listAnnous.size() >= 15) {
                            float fYOffset = 91.67f / 100 * SGContextFactory.getScreenHeight();
                            m_listPerformanceView.ShowFooterView((int) (fYOffset + 0.5f));
                        } else {
                            m_listPerformanceView.HideFooterView();
                        }
                        // SetShowRefreshData receives true only while page 0 is displayed.
                        if (m_nCurPageIndex == 0) {
                            m_listPerformanceView.SetShowRefreshData(true);
                        } else {
                            m_listPerformanceView.SetShowRefreshData(false);
                        }

                        // The list jumps back to the top whenever the new page has rows.
                        if (GetThreadCount() > 0) {
                            m_listPerformanceView.setSelection(0);
                        }
                    } else {
                        ToastUtil.shortShow(R.string.str_fail_get_performances);
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listPerformanceView.DoRefreshFailed();
                        return false;
                    }
                    break;
                }
                // The list request failed or was cancelled. The message is ignored when no refresh
                // is pending, the same as the FINISHED case.
                case MSG_PERFORMANCEVIEW_GETANNOU_FAILED: {
                    if (!IsRefreshing()) {
                        return false;
                    }
                    m_listPerformanceView.DoRefreshFailed();
                    DoLoadLogoHide();
                    setRefreshState(false);
                    ToastUtil.shortShow(R.string.str_fail_get_performances);
                    break;
                }
                // Praise replies are checked in order: unparsable text, server error, missing
                // payload, then a reply for a different user. Only a successful reply for the
                // current user updates the row. Return code -19 gets its own toast text, and every
                // path clears the praising flag.
                case MSG_PERFORMANCEVIEW_REQUESTPRAISE_FINISHED: {
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
                    if (retData == null) {
                        ToastUtil.shortShow(R.string.str_request_praised_failed);
                        setPraiseState(false);
                        return false;
                    } else if (!retData.isSuccessfulReturn()) {
                        if (-19 == retData.getRetCode()) {
                            ToastUtil.shortShow(R.string.str_praised_thread);
                        } else {
                            ToastUtil.shortShow(R.string.str_request_praised_failed);
                        }
                        setPraiseState(false);
                        return false;
                    } else {
                        SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo) retData.getObjectData();
                        if (retInfo == null) {
                            ToastUtil.shortShow(R.string.str_request_praised_failed);
                            setPraiseState(false);
                            return false;
                        } else if (!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())) {
                            setPraiseState(false);
                            return false;
                        }
                        UpdatePerformancePraiseInfo(retInfo);
                    }
                    setPraiseState(false);
                    break;
                }
                case MSG_PERFORMANCEVIEW_REQUESTPRAISE_FAILED: {
                    ToastUtil.shortShow(R.string.str_request_praised_failed);
                    setPraiseState(false);
                    break;
                }
                // Pull-up requests the page after the current one unless a load is pending. If the
                // mission cannot be queued, the flag is cleared again and the list is told the
                // refresh failed.
                case MSG_PERFORMANCEVIEW_LOADNEXTPAGE: {
                    if (!IsRefreshing()) {
                        setRefreshState(true);
                        if (!doGetPerformanceData(m_nCurPageIndex + 1)) {
                            setRefreshState(false);
                            m_listPerformanceView.DoRefreshFailed();
                        }
                    }
                    break;
                }
                // Pull-down requests the previous page, or reloads page 0 when already on it; page
                // 2 asks for 1, and page 0 asks for 0.
                case MSG_PERFORMANCEVIEW_LOADPREVPAGE: {
                    if (!IsRefreshing()) {
                        int nPageIndex = m_nCurPageIndex;
                        if (nPageIndex > 0) {
                            nPageIndex -= 1;
                        }
                        setRefreshState(true);
                        if (!doGetPerformanceData(nPageIndex)) {
                            setRefreshState(false);
                            m_listPerformanceView.DoRefreshFailed();
                        }
                    }
                    break;
                }
            }
            return true;
        }
    });

    /**
     * The adapter is refreshed only when a page is present. The lock is released before notifying,
     * and the adapter's getCount and getView take it again themselves.
     */
    private void InitListData() {
        m_lockPerformanceData.lock();
        if (m_listPerformanceData != null) {
            m_lockPerformanceData.unlock();
            m_listItemAdapter.notifyDataSetChanged();
        } else {
            m_lockPerformanceData.unlock();
        }
    }

    /**
     * Getter and setter pairs for the two busy flags, each guarded by its own lock.
     */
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

    private void setPraiseState(boolean bIsPraising) {
        m_lockPraiseState.lock();
        m_bIsPraising = bIsPraising;
        m_lockPraiseState.unlock();
    }

    private boolean IsPraising() {
        boolean bIsPraising;
        m_lockPraiseState.lock();
        bIsPraising = m_bIsPraising;
        m_lockPraiseState.unlock();
        return bIsPraising;
    }

    /**
     * An infoID of 0 selects the default loading text; any other value is used as a string
     * resource ID. The dialog is started on the main activity with the given listener.
     */
    private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
        if (infoID == 0) {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
        } else {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
        }
    }

    private void DoLoadLogoHide() {
        m_waitingDlg.stop();
    }

    /**
     * Builds the view tree and sizes it from the screen height. The title bar takes 8.33% and the
     * list the remaining 91.67% below it; on a 1920 px screen that is 160 px and 1760 px after
     * rounding with +0.5.
     */
    public void createModuleView(Context context) {
        m_performanceRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_performance, null);

        m_titleBar = (SGBarView) m_performanceRoot.findViewById(R.id.performance_view_titlebar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
        layoutParams.height = (int) (8.33f / 100.0f * SGContextFactory.getScreenHeight() + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(1, m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_performance));

        m_backItem = new SGBarView.SGBarItem(context);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);
        m_titleBar.SetPaddingRight(2.17f / 100);

        RelativeLayout listLayout = (RelativeLayout) m_performanceRoot.findViewById(R.id.performance_view_list_layout);
        RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        listParam.topMargin = (int) (8.33f / 100.0f * SGContextFactory.getScreenHeight() + 0.5f);
        listParam.height = (int) (91.67f / 100 * SGContextFactory.getScreenHeight() + 0.5f);
        listLayout.setLayoutParams(listParam);
        // Screen-space bounds of the list: status bar height plus the top margin, then plus the
        // list height. A 72 px status bar on a 1920 px screen gives a top of 232 and a bottom of
        // 1992.
        m_nListViewTopPos = (int) SGContextFactory.getStatusBarHeight() + listParam.topMargin;
        m_nListViewBottomPos = m_nListViewTopPos + listParam.height;

        m_listPerformanceView = (DYListView) m_performanceRoot.findViewById(R.id.performance_view_list);
        m_listItemAdapter = new PerformanceListAdapter(DYMainActivity.m_mainActivity);
        m_listPerformanceView.setAdapter(m_listItemAdapter);
        m_listPerformanceView.setFlingTriggerRefresh(false);

        // Pull gestures only post messages, so paging logic always runs in the handler callback
        // and honours the refresh flag there.
        m_listPerformanceView.setonRefreshListener(new DYListView.OnRefreshListener() {
            public void onPullDownRefresh() {
                mHandler.sendEmptyMessage(MSG_PERFORMANCEVIEW_LOADPREVPAGE);
            }

            public void onPullUpRefresh() {
                mHandler.sendEmptyMessage(MSG_PERFORMANCEVIEW_LOADNEXTPAGE);
            }
        });
    }

    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    public View getModuleView() {
        return m_performanceRoot;
    }

    /**
     * Decides whether thumbnails are shown for this visit. It then schedules InitListData after
     * 260 ms to redraw any page kept from before the view was hidden.
     */
    public void afterShowModuleView() {
        if (1 == SysConfigInfo.get().getOnlyWifiHasPicSetting() && !SeanUtil.isWifi(DYMainActivity.m_mainActivity)) {
            m_bShowPic = false;
        } else {
            m_bShowPic = true;
        }
        m_performanceRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid(false);
        m_titleBar.AfterShow();
        mHandler.sendEmptyMessageDelayed(MSG_PERFORMANCEVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
    }

    public void afterHideModuleView() {
        m_performanceRoot.setShowing(false);
        m_titleBar.AfterHide();
    }

    /**
     * Returns the view to an empty state: pending downloads forgotten, data and caches dropped, a
     * new adapter installed and both busy flags cleared. Clearing the refresh flag makes the
     * handler ignore a list reply still in flight. Returns false.
     */
    public boolean backBtnPressed() {
        ClearWaitingDownloadMission();

        m_lockPerformanceData.lock();
        m_listPerformanceData = null;
        m_lockPerformanceData.unlock();

        ClearHeadInfo();
        ClearItemView();
        m_listItemAdapter.notifyDataSetChanged();

        m_lockDownloadMission.lock();
        m_mapItemPraiseUser1ImageView.clear();
        m_mapItemPraiseUser2ImageView.clear();
        m_lockDownloadMission.unlock();

        // The replacement adapter is built on the application context, whereas createModuleView
        // built the first one on the main activity.
        m_listItemAdapter = null;
        m_listItemAdapter = new PerformanceListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listPerformanceView.setAdapter(m_listItemAdapter);
        m_listPerformanceView.HideFooterView();

        setRefreshState(false);
        setPraiseState(false);

        return false;
    }

    /**
     * Shows the waiting dialog, then starts a reload of page 0. Cancelling the dialog navigates
     * back through m_waitingGetAnnousDlgListener.
     */
    public void forceRefresh() {
        DoLoadLogoShow(m_waitingGetAnnousDlgListener, 0);
        refreshPerformanceData();
    }

    /**
     * If a load is already pending, only the dialog that forceRefresh just showed is hidden, and
     * the pending reply is left to finish. Otherwise everything is reset as in backBtnPressed and
     * page 0 is requested. The dialog then stays up until the handler processes the reply, or is
     * hidden here if the request could not be queued.
     */
    private void refreshPerformanceData() {
        if (IsRefreshing()) {
            DoLoadLogoHide();
        } else {
            ClearWaitingDownloadMission();

            m_lockPerformanceData.lock();
            m_listPerformanceData = null;
            m_lockPerformanceData.unlock();

            ClearHeadInfo();
            ClearItemView();
            m_listItemAdapter.notifyDataSetChanged();

            m_lockDownloadMission.lock();
            m_mapItemPraiseUser1ImageView.clear();
            m_mapItemPraiseUser2ImageView.clear();
            m_lockDownloadMission.unlock();

            m_listItemAdapter = null;
            m_listItemAdapter = new PerformanceListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
            m_listPerformanceView.setAdapter(m_listItemAdapter);
            m_listPerformanceView.HideFooterView();

            setRefreshState(true);
            if (!doGetPerformanceData(0)) {
                setRefreshState(false);
                DoLoadLogoHide();
            }
        }
    }

    /**
     * Row count for the adapter; it is 0 while no page is installed.
     */
    private int GetThreadCount() {
        int nRet = 0;
        m_lockPerformanceData.lock();
        if (m_listPerformanceData != null) {
            nRet = m_listPerformanceData.size();
        }
        m_lockPerformanceData.unlock();
        return nRet;
    }

    /**
     * Returns null for a missing list or an index outside 0 to size-1, and every caller checks for
     * null before acting.
     */
    private SCAnnounceInfo GetOnePerformanceByIndex(int nIndex) {
        SCAnnounceInfo performanceInfo = null;
        m_lockPerformanceData.lock();
        if (m_listPerformanceData != null && nIndex >= 0 && nIndex < m_listPerformanceData.size()) {
            performanceInfo = m_listPerformanceData.get(nIndex);
        }
        m_lockPerformanceData.unlock();
        return performanceInfo;
    }

    /**
     * Applies a successful praise to the first entry whose ID matches the reply key. The count
     * rises by one, the previous first praiser moves to slot 2, the current user takes slot 1 and
     * the entry is marked as praised by me. Count 3 with praisers A and B becomes count 4 with
     * praisers me and A, so B drops off the row. The adapter is notified only on a match, after
     * the lock is released.
     */
    private void UpdatePerformancePraiseInfo(SCUserOperateRetInfo praiseInfo) {
        if (praiseInfo != null) {
            boolean bFound = false;
            m_lockPerformanceData.lock();
            if (m_listPerformanceData != null) {
                for (SCAnnounceInfo info : m_listPerformanceData) {
                    if (info.getAnnouID().equals(praiseInfo.getKeyID())) {
                        info.setPraiseCount(info.getPraiseCount() + 1);
                        info.setPraiseUserID2(info.getPraiseUserID1());
                        info.setPraiseUserHead2(info.getPraiseUserHead1());
                        SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
                        info.setPraiseUserID1(curUser.getUserid());
                        info.setPraiseUserHead1(curUser.getHeadPath());
                        info.setMePraised(1);
                        bFound = true;
                        break;
                    }
                }
            }
            m_lockPerformanceData.unlock();
            if (bFound) {
                m_listItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Queues a request for one page of announcements and returns true only if SCHttpWorker
     * accepted the mission. Any exception while building it, such as a malformed URL, is caught
     * and reported as false. The page index travels as the mission's user parameter and comes back
     * as arg1, so the handler knows which page a reply answers.
     */
    private boolean doGetPerformanceData(int nPageIndex) {
        boolean bStart = false;
        // The URL template is filled with the community ID, the user ID, the constant 2 and the
        // page index.
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetAnnounceList(), SysConfigInfo.get().getCurCommuID(), SysConfigInfo.get().GetCurUserID(), 2, nPageIndex);
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setUserParam(nPageIndex);
            mission.setMissionListener(new SCMissionListener() {
                public void onHttpMissionStart(SCHttpMission mission) {
                }

                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {

                }

                // On success the raw body is passed on as a string. Failure and cancel both post
                // the same FAILED code.
                public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
                    if (succesed) {
                        String strInfo = new String(mission.getHttpData());
                        Message msg = new Message();
                        msg.what = MSG_PERFORMANCEVIEW_GETANNOU_FINISHED;
                        msg.obj = strInfo;
                        msg.arg1 = ((Integer) mission.getUserParam()).intValue();
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.obtainMessage(MSG_PERFORMANCEVIEW_GETANNOU_FAILED, null).sendToTarget();
                    }
                }

                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_PERFORMANCEVIEW_GETANNOU_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0)) {
                bStart = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bStart;
    }

    /**
     * Hands the entry to DYPropertyShowManager, then switches to the detail child view.
     */
    private void DoShowDetail(int nIndex) {
        SCAnnounceInfo performanceInfo = GetOnePerformanceByIndex(nIndex);
        if (performanceInfo != null) {
            DYPropertyShowManager.get().setAnnounceShowInfo(performanceInfo);
            DYSwitchViewManager.get().ShowChildModuleView(DYPropertyPerformanceDetailView.ID_MODULE_VIEW, true);
        }
    }

    /**
     * Configures DYAttachInfoManager for this entry and opens the attachment view. The selected
     * index is the entry's attachment index minus one, so 1 becomes 0.
     */
    private void DoShowAtta(int nIndex) {
        SCAnnounceInfo performanceInfo = GetOnePerformanceByIndex(nIndex);
        if (performanceInfo != null) {
            DYAttachInfoManager.get().SetAttachType(3);
            DYAttachInfoManager.get().SetSwitchAttachType(1);
            DYAttachInfoManager.get().SetAttachSelIndex(performanceInfo.getAttaIndex() - 1);
            DYAttachInfoManager.get().SetAttachThreadID(performanceInfo.getAnnouID());

            DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
        }
    }

    /**
     * Guest users see a toast, and 17 is passed to setModuleBeforeLogin before the login view
     * opens; everyone else goes straight to DoRealPraise.
     */
    private void DoClickPraise(int nIndex) {
        if (SysConfigInfo.get().IsCurGuestUser()) {
            ToastUtil.longShow(R.string.str_login_before_praise);
            DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(17);
            DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
        } else {
            DoRealPraise(nIndex);
        }
    }

    /**
     * The request is sent only when the entry exists and IsPraising reads false. If it cannot be
     * queued, the user is told and the flag is reset.
     */
    private void DoRealPraise(int nIndex) {
        SCAnnounceInfo performanceInfo = GetOnePerformanceByIndex(nIndex);
        if (performanceInfo != null && !IsPraising()) {
            if (!DoRequestPraise(performanceInfo.getAnnouID())) {
                ToastUtil.shortShow(R.string.str_failed_praised);
                setPraiseState(false);
            }
        }
    }

    /**
     * Follows the same queuing pattern as doGetPerformanceData, with request type 2. Replies
     * arrive as the REQUESTPRAISE codes, and the handler applies them.
     */
    private boolean DoRequestPraise(long lAnnouID) {
        boolean bStart = false;
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfPraiseAnnounce(), lAnnouID, SysConfigInfo.get().GetCurUserID());
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setRequestType(2);
            mission.setMissionListener(new SCMissionListener() {
                public void onHttpMissionStart(SCHttpMission mission) {
                }

                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
                }

                public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
                    if (succesed) {
                        String strInfo = new String(mission.getHttpData());
                        mHandler.obtainMessage(MSG_PERFORMANCEVIEW_REQUESTPRAISE_FINISHED, strInfo).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_PERFORMANCEVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
                    }
                }

                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_PERFORMANCEVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0)) {
                bStart = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bStart;
    }

    private void DoClickPraiseUser(long lPraiseUserID) {

    }

    /**
     * Tells DYPraiseUserManager which module, key ID and entry the praiser list belongs to, then
     * opens that list.
     */
    private void ShowPraiseUsers(int nIndex) {
        SCAnnounceInfo performanceInfo = GetOnePerformanceByIndex(nIndex);
        if (performanceInfo != null) {
            DYPraiseUserManager.get().setParentModuleViewID(getModuleViewID());
            DYPraiseUserManager.get().setKeyID(performanceInfo.getAnnouID());
            DYPraiseUserManager.get().setKeyObj(performanceInfo);
            DYSwitchViewManager.get().ShowChildModuleView(DYPraiseUserView.ID_MODULE_VIEW, true);
        }
    }

    // nType 1 and 2 select the first or second praise user head of the item
    private void UpdateUserHead(int nPosition, int nType, SGCustomLoadImageView imgView, String strHeadAddr) {
        // A null or empty address skips all download state and shows the default head bitmap,
        // redrawing only if a different bitmap was showing. Otherwise the address's shared state
        // is found or created under m_lockHeadInfo. That lock stays held to the end, with
        // m_lockDownloadMission nested inside, the same order the head listeners use.
        if (strHeadAddr != null && !strHeadAddr.isEmpty()) {
            m_lockHeadInfo.lock();
            DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
            if (headInfo == null) {
                headInfo = new DYPraiseUserHeadBmpInfo();
                m_mapHeadInfo.put(strHeadAddr, headInfo);
            }

            // Statuses are set by this method and the head listeners: 1 after a mission is
            // accepted, 2 once a local file is known, 3 on failure or an address without a slash,
            // and 4 for return code 2. Any status other than 0, 1 or 2 shows the default head.
            int nStatus = headInfo.getDownloadStatus();
            switch (nStatus) {
                // Not yet requested: the view is remembered for this slot and position. The file
                // name is the text after the last slash, so ".../u/ab.jpg" gives "ab.jpg", and a
                // mission keyed by the address's hash code goes to DownloadImgHandler.
                case 0: {
                    m_lockDownloadMission.lock();
                    if (m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) == null) {
                        switch (nType) {
                            case 1: {
                                m_mapItemPraiseUser1ImageView.put(nPosition, imgView);
                                break;
                            }
                            case 2: {
                                m_mapItemPraiseUser2ImageView.put(nPosition, imgView);
                                break;
                            }
                        }
                        int nFileNameIndex = strHeadAddr.lastIndexOf("/");
                        if (nFileNameIndex >= 0) {
                            String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
                            String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
                            DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
                            mission.setMissionID(strHeadAddr.hashCode());
                            mission.setHttpAddr(strHeadAddr);
                            mission.setLocalDir(strLocalDir);
                            mission.setLocalName(strFileName);
                            mission.setListener(m_headImgDownloadListener);
                            // Return codes map onto statuses. 0 becomes 1, with the position added
                            // to the slot's list and the mission ID linked to the address for the
                            // listener. -1 becomes 3; 1 becomes 2, using the view's current image
                            // path; 2 becomes 4.
                            int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
                            if (nRetStatus == 0) {
                                headInfo.setDownloadStatus(1);
                                switch (nType) {
                                    case 0: {
                                        headInfo.addIndexToList(nPosition);
                                        break;
                                    }
                                    case 1: {
                                        headInfo.addPraiseUser1IndexToList(nPosition);
                                        break;
                                    }
                                    case 2: {
                                        headInfo.addPraiseUser2IndexToList(nPosition);
                                        break;
                                    }
                                }
                                m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
                            } else if (-1 == nRetStatus) {
                                headInfo.setDownloadStatus(3);
                            } else if (1 == nRetStatus) {
                                headInfo.setDownloadStatus(2);
                                headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
                            } else if (2 == nRetStatus) {
                                headInfo.setDownloadStatus(4);
                            }
                        } else {
                            // An address without a slash cannot yield a file name, so it is marked
                            // 3 and shows the default head.
                            headInfo.setDownloadStatus(3);
                            imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                            imgView.invalidate();
                        }
                    }
                    m_lockDownloadMission.unlock();
                    break;
                }
                // A download is already running for this address. This position and view are
                // registered so the finish listener paints them too, and the default head shows in
                // the meantime.
                case 1: {
                    m_lockDownloadMission.lock();
                    switch (nType) {
                        case 1: {
                            m_mapItemPraiseUser1ImageView.put(nPosition, imgView);
                            headInfo.addPraiseUser1IndexToList(nPosition);
                            break;
                        }
                        case 2: {
                            m_mapItemPraiseUser2ImageView.put(nPosition, imgView);
                            headInfo.addPraiseUser2IndexToList(nPosition);
                            break;
                        }
                    }
                    imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                    imgView.invalidate();
                    m_lockDownloadMission.unlock();
                    break;
                }
                // Already downloaded: the cached local file is loaded straight into the view.
                case 2: {
                    imgView.setDrawMode(1);
                    imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
                    imgView.AfterShow();
                    break;
                }
                default: {
                    Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
                    if (bmp != imgView.getImage()) {
                        imgView.setImage(bmp);
                        imgView.invalidate();
                    }
                    break;
                }
            }
            m_lockHeadInfo.unlock();
        } else {
            Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
            if (bmp != imgView.getImage()) {
                imgView.setImage(bmp);
                imgView.invalidate();
            }
        }
    }

    /**
     * Forgets every pending mission-to-row mapping and remembered head view. Listener callbacks
     * for those missions then find no mapping and only remove their own entry.
     */
    private void ClearWaitingDownloadMission() {
        m_lockDownloadMission.lock();
        m_mapItemPraiseUser1ImageView.clear();
        m_mapItemPraiseUser2ImageView.clear();
        m_mapDownloadHeadMissionToHttp.clear();
        m_mapDownloadMissionToPosition.clear();
        m_lockDownloadMission.unlock();
    }

    private void ClearHeadInfo() {
        m_lockHeadInfo.lock();
        m_mapHeadInfo.clear();
        m_lockHeadInfo.unlock();
    }

    private void ClearThumbInfo() {
        m_lockThumbInfo.lock();
        m_listThumbInfo.clear();
        m_lockThumbInfo.unlock();
    }

    private void ClearItemView() {
        m_lockItemView.lock();
        m_mapItemView.clear();
        m_lockItemView.unlock();
    }

    // An item counts as visible when any part of it lies within the list's screen area
    private boolean isListItemVisible(int nItem) {
        // A row with no recorded view counts as hidden. With the list spanning 232 to 1992 on
        // screen, a row at top 200 and height 100 is visible because its bottom, 300, passes 232;
        // a row whose top is exactly 1992 is not.
        boolean bIsVisible = false;
        m_lockItemView.lock();
        View itemView = m_mapItemView.get(nItem);
        if (itemView == null) {
            m_lockItemView.unlock();
            bIsVisible = false;
        } else {
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            int nViewHeight = itemView.getHeight();
            int nViewTop = location[1];
            if (nViewTop < m_nListViewTopPos) {
                bIsVisible = (nViewTop + nViewHeight) > m_nListViewTopPos;
            } else {
                bIsVisible = nViewTop < m_nListViewBottomPos;
            }
            m_lockItemView.unlock();
        }
        return bIsVisible;
    }

    /**
     * Cancelling the loading dialog goes back through DoBackBtnPressed; finishing it does nothing.
     */
    private DYWaitingDialog.DYWaitingListener m_waitingGetAnnousDlgListener = new DYWaitingDialog.DYWaitingListener() {
        public void waitingFinished() {

        }

        public void waitingCanceled() {
            DYSwitchViewManager.get().DoBackBtnPressed();
        }
    };

    /**
     * Only the back item reacts to touches, by calling DoBackBtnPressed.
     */
    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
        public void onBarItemTouchIn(SGBarView.SGBarItem item) {
        }

        public void onBarItemTouchOut(SGBarView.SGBarItem item) {
        }

        public void onBarTitleTouched() {
        }

        public void onBarItemTouched(SGBarView.SGBarItem item) {
            if (item == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            }
        }
    };

    /**
     * Thumbnail download callbacks. Each takes m_lockThumbInfo, then m_lockDownloadMission,
     * matching getView, maps the mission ID back to a row, and checks the row still lies within
     * the current thumbnail list. The image view is touched only when the row is on screen,
     * because row views are recycled and an off-screen view may already show another row.
     */
    private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
        public void onFailed(long lMissionID) {
            m_lockThumbInfo.lock();
            m_lockDownloadMission.lock();
            Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
            if (position != null && m_listThumbInfo != null && position.intValue() < m_listThumbInfo.size()) {
                DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position.intValue());
                if (thumbInfo != null) {
                    thumbInfo.setDownloadStatus(3);
                }
                if (isListItemVisible(position.intValue())) {
                    SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position.intValue());
                    if (imgView != null) {
                        imgView.setDrawMode(4);
                        imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                    }
                }
            }
            // The mission entry is removed in every case, even when the row no longer exists.
            m_mapDownloadMissionToPosition.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockThumbInfo.unlock();
        }

        // On success the row keeps its local file with status 2, so getView can show the image
        // later even if the row is off screen now.
        public void onFinished(long lMissionID, String strImagePath) {
            m_lockThumbInfo.lock();
            m_lockDownloadMission.lock();
            Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
            if (position != null && m_listThumbInfo != null && position.intValue() < m_listThumbInfo.size()) {
                DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position.intValue());
                if (thumbInfo != null) {
                    thumbInfo.setDownloadStatus(2);
                    thumbInfo.setLocalFile(strImagePath);
                }
                if (isListItemVisible(position.intValue())) {
                    SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position.intValue());
                    if (imgView != null) {
                        imgView.AfterHide();
                        imgView.setDrawMode(3);
                        imgView.SetCustomImage(0, strImagePath, 8);
                        imgView.AfterShow();
                    }
                }
            }
            m_mapDownloadMissionToPosition.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockThumbInfo.unlock();
        }

    };

    /**
     * Head download callbacks, locking head state and then download missions, as UpdateUserHead
     * does. The mission ID leads to the head address, whose state lists every row position waiting
     * on it for slot 1 and slot 2; each visible one gets the result painted in.
     */
    private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
        public void onFailed(long lMissionID) {
            m_lockHeadInfo.lock();
            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (strHttpFile != null) {
                DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (headInfo != null) {
                    headInfo.setDownloadStatus(3);
                }
                List<Integer> listIndex = headInfo.getPraiseUser1IndexList();
                if (listIndex != null) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition.intValue())) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
                            if (imgView != null) {
                                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                                imgView.invalidate();
                            }
                        }
                    }
                }

                listIndex = headInfo.getPraiseUser2IndexList();
                if (listIndex != null) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition.intValue())) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
                            if (imgView != null) {
                                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                                imgView.invalidate();
                            }
                        }
                    }
                }
            }
            m_mapDownloadHeadMissionToHttp.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockHeadInfo.unlock();
        }

        // Success stores the local path with status 2, so rows bound later load the file directly
        // through UpdateUserHead.
        public void onFinished(long lMissionID, String strImagePath) {
            m_lockHeadInfo.lock();
            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (strHttpFile != null) {
                DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (headInfo != null) {
                    headInfo.setDownloadStatus(2);
                    headInfo.setHeadLocalFile(strImagePath);
                }
                List<Integer> listIndex = headInfo.getPraiseUser1IndexList();
                if (listIndex != null) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition.intValue())) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
                            if (imgView != null) {
                                imgView.setDrawMode(3);
                                imgView.SetCustomImage(0, strImagePath, 7);
                                imgView.AfterShow();
                            }
                        }
                    }
                }

                listIndex = headInfo.getPraiseUser2IndexList();
                if (listIndex != null) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition.intValue())) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
                            if (imgView != null) {
                                imgView.setDrawMode(3);
                                imgView.SetCustomImage(0, strImagePath, 7);
                                imgView.AfterShow();
                            }
                        }
                    }
                }
            }
            m_mapDownloadHeadMissionToHttp.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockHeadInfo.unlock();
        }
    };

    /**
     * Child view lookups for one row, kept in the row view's tag so a recycled view skips
     * findViewById.
     */
    private final class ThreadListViewHolder {
        public LinearLayout itemLayout;
        public TextView txtSubject;
        public TextView txtDate;
        public ImageView imgHasAttach;
        public TextView txtContent;
        public RelativeLayout thumbImgLayout;
        public SGCustomLoadImageView thumbImg;
        public RelativeLayout btnPraiseLayout;
        public ImageView imgPraise;
        public TextView btnPraiseCount;
        public ImageView browsedCountImgIcon;
        public TextView txtBrowsedCount;
        public LinearLayout layoutPraised;
        public ImageView praisedImgIcon;
        public SGCustomLoadImageView praisedUserImg1;
        public SGCustomLoadImageView praisedUserImg2;
        public TextView txtPraisedCount;
    }

    /**
     * Adapter over m_listPerformanceData. Rows are addressed by position only, so getItem returns
     * null and getItemId returns 0.
     */
    private class PerformanceListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public PerformanceListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return GetThreadCount();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Binds one row. It holds the data lock for the whole binding, so a page being installed
         * or a praise being applied cannot change the entry mid-bind. Thumbnail or head state and
         * download missions are locked inside it, in that order.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ThreadListViewHolder holder;
            // First use of a row view: it is inflated, its children are looked up once, the fixed
            // icons are set and the holder is stored in the tag.
            if (convertView == null) {
                holder = new ThreadListViewHolder();
                convertView = mInflater.inflate(R.layout.layout_property_performance_list, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.performance_list_item_bklayout);
                holder.txtSubject = (TextView) convertView.findViewById(R.id.performance_list_item_subject_text);
                holder.txtDate = (TextView) convertView.findViewById(R.id.performance_list_item_date_text);
                holder.imgHasAttach = (ImageView) convertView.findViewById(R.id.performance_list_item_hasattach_img);
                holder.txtContent = (TextView) convertView.findViewById(R.id.performance_list_item_content_text);
                holder.thumbImgLayout = (RelativeLayout) convertView.findViewById(R.id.performance_list_item_thumbimg_layout);
                holder.thumbImg = (SGCustomLoadImageView) convertView.findViewById(R.id.performance_list_item_thumbimg_img);

                holder.btnPraiseLayout = (RelativeLayout) convertView.findViewById(R.id.performance_list_item_btn_praise);
                holder.imgPraise = (ImageView) convertView.findViewById(R.id.performance_list_item_btn_praise_img);
                holder.btnPraiseCount = (TextView) convertView.findViewById(R.id.performance_list_item_btn_praise_text);

                holder.browsedCountImgIcon = (ImageView) convertView.findViewById(R.id.performance_list_item_browse_count_iconimg);
                holder.txtBrowsedCount = (TextView) convertView.findViewById(R.id.performance_list_item_browse_count);

                holder.layoutPraised = (LinearLayout) convertView.findViewById(R.id.performance_list_item_praiseuser_layout);
                holder.praisedImgIcon = (ImageView) convertView.findViewById(R.id.performance_list_item_praiseduser_iconimg);
                holder.praisedUserImg1 = (SGCustomLoadImageView) convertView.findViewById(R.id.performance_list_item_praiseuser_head_img1);
                holder.praisedUserImg2 = (SGCustomLoadImageView) convertView.findViewById(R.id.performance_list_item_praiseuser_head_img2);
                holder.txtPraisedCount = (TextView) convertView.findViewById(R.id.performance_list_item_praiseuser_count);

                holder.praisedUserImg1.setHeadImage();
                holder.praisedUserImg2.setHeadImage();

                holder.imgHasAttach.setImageBitmap(DYGeneralImageRes.get().getHasAttachImageBitmap());
                holder.browsedCountImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
                holder.praisedImgIcon.setImageBitmap(DYGeneralImageRes.get().getPraiseCountImageBitmap());
                convertView.setTag(holder);
            } else {
                holder = (ThreadListViewHolder) convertView.getTag();
            }

            // Records which view now shows this position. DYUtils.removeOtherPositions receives
            // the map, the view and the position before the new entry is stored. bItemViewChanged
            // becomes true when a view moves to a new position, which forces a full thumbnail
            // reload below.
            boolean bItemViewChanged = false;
            m_lockItemView.lock();
            if (convertView != m_mapItemView.get(position)) {
                DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
                m_mapItemView.put(position, convertView);
                bItemViewChanged = true;
            }
            m_lockItemView.unlock();

            m_lockPerformanceData.lock();
            SCAnnounceInfo performanceInfo = m_listPerformanceData.get(position);

            // Final copy of the position for the click listeners. The listeners are replaced on
            // every bind, so a recycled view always acts on the row it now shows.
            final int nIndex = position;
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DoShowDetail(nIndex);
                }
            });
            String strTmpSubject = performanceInfo.getSubject();
            if (strTmpSubject == null || strTmpSubject.isEmpty()) {
                holder.txtSubject.setVisibility(View.GONE);
            } else {
                holder.txtSubject.setVisibility(View.VISIBLE);
                holder.txtSubject.setText(strTmpSubject);
            }

            holder.txtDate.setText(DYUtils.getDateTimeDescByDate(performanceInfo.getDtPub()));

            String strContent = performanceInfo.getContent();
            if (strContent == null || GeneralUtil.IsEmptyString(strContent)) {
                holder.txtContent.setVisibility(View.GONE);
            } else {
                holder.txtContent.setVisibility(View.VISIBLE);
                // Line breaks become spaces so the content shows as one run of text.
                strContent = strContent.replace("\n", " ");
                holder.txtContent.setText(strContent);
            }

            // An entry without an attachment hides both the thumbnail and the attachment icon.
            // With pictures disabled, only the icon shows. Otherwise the thumbnail box is sized
            // from the server's width and height, scaled by SeanUtil, and its content follows the
            // row's download status.
            String strThumbAddr = performanceInfo.getAttaAddr();
            if (strThumbAddr == null || strThumbAddr.isEmpty()) {
                holder.thumbImgLayout.setVisibility(View.GONE);
                holder.imgHasAttach.setVisibility(View.GONE);
            } else {
                if (m_bShowPic) {
                    holder.imgHasAttach.setVisibility(View.GONE);
                    int nThumbWidth = SeanUtil.GetScaleWidthofThisMobile(performanceInfo.getAttaWidth().intValue());
                    int nThumbHeight = SeanUtil.GetScaleHeightofThisMobile(performanceInfo.getAttaHeight().intValue());
                    LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) holder.thumbImgLayout.getLayoutParams();
                    thumbParams.width = nThumbWidth;
                    thumbParams.height = nThumbHeight;
                    holder.thumbImgLayout.setLayoutParams(thumbParams);
                    holder.thumbImgLayout.setVisibility(View.VISIBLE);

                    m_lockThumbInfo.lock();
                    DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
                    // Status 0 starts a download, and 1 only registers this view for the pending
                    // result. Status 2 shows the local file, while 3 and 4 show the logo bitmap.
                    switch (thumbInfo.getDownloadStatus()) {
                        case 0: {
                            m_lockDownloadMission.lock();

                            if (m_mapDownloadMissionToPosition.get(strThumbAddr.hashCode()) == null) {
                                m_mapItemThumbImageView.put(position, holder.thumbImg);
                                // The file name after the last slash is saved under the thumbnail
                                // cache. Return codes map as they do for heads: 0 to status 1,
                                // with the mission recorded against this position; -1 to 3; 1 to
                                // 2, with the view's image path; 2 to 4.
                                int nFileNameIndex = strThumbAddr.lastIndexOf("/");
                                if (nFileNameIndex >= 0) {
                                    String strFileName = strThumbAddr.substring(nFileNameIndex + 1);
                                    String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
                                    DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
                                    mission.setMissionID(strThumbAddr.hashCode());
                                    mission.setHttpAddr(strThumbAddr);
                                    mission.setLocalDir(strLocalDir);
                                    mission.setLocalName(strFileName);
                                    mission.setListener(m_thumbImgDownloadListener);
                                    int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, holder.thumbImg);
                                    if (nRetStatus == 0) {
                                        thumbInfo.setDownloadStatus(1);
                                        m_mapDownloadMissionToPosition.put(mission.getMissionID(), position);
                                    } else if (-1 == nRetStatus) {
                                        thumbInfo.setDownloadStatus(3);
                                    } else if (1 == nRetStatus) {
                                        thumbInfo.setDownloadStatus(2);
                                        thumbInfo.setLocalFile(holder.thumbImg.GetCustomImagePath());
                                    } else if (2 == nRetStatus) {
                                        thumbInfo.setDownloadStatus(4);
                                    }
                                } else {
                                    // No slash in the address: the logo is shown and the row is
                                    // marked 3.
                                    holder.thumbImg.setDrawMode(4);
                                    holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                                    thumbInfo.setDownloadStatus(3);
                                }
                            }
                            m_lockDownloadMission.unlock();
                            break;
                        }
                        case 1: {
                            m_lockDownloadMission.lock();
                            m_mapItemThumbImageView.put(position, holder.thumbImg);
                            m_lockDownloadMission.unlock();
                            break;
                        }
                        case 4: {
                            holder.thumbImg.setDrawMode(4);
                            holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                            break;
                        }
                        case 2: {
                            String strTmpLocalFile = thumbInfo.getLocalFile();
                            // A full reload happens when the file differs from what the view
                            // shows, or when the view came from another row. Otherwise the bitmap
                            // is only decoded again from the same file.
                            if (!strTmpLocalFile.equals(holder.thumbImg.GetCustomImagePath()) || bItemViewChanged) {
                                holder.thumbImg.AfterHide();
                                holder.thumbImg.setDrawMode(3);
                                holder.thumbImg.SetCustomImage(0, strTmpLocalFile, 8);
                                holder.thumbImg.AfterShow();
                            } else {
                                holder.thumbImg.setDrawMode(3);
                                holder.thumbImg.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
                            }
                            break;
                        }
                        case 3: {
                            holder.thumbImg.setDrawMode(4);
                            holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                            break;
                        }
                    }
                    m_lockThumbInfo.unlock();

                    holder.thumbImg.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            DoShowAtta(nIndex);
                        }
                    });
                } else {
                    holder.thumbImgLayout.setVisibility(View.GONE);
                    holder.imgHasAttach.setVisibility(View.VISIBLE);
                }
            }

            // The open count is formatted into the str_browsed_count template.
            holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), performanceInfo.getOpenCount()));

            holder.layoutPraised.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShowPraiseUsers(nIndex);
                }
            });

            // The praiser area is hidden when there are no praises. Slot 2 is looked at only when
            // slot 1 has a user ID, and the number appears only above 2. With two praisers, 2
            // praises show just the two heads, while 5 show two heads plus "5".
            if (performanceInfo.getPraiseCount() <= 0) {
                holder.layoutPraised.setVisibility(View.GONE);
            } else {
                holder.layoutPraised.setVisibility(View.VISIBLE);

                if (performanceInfo.getPraiseUserID1() != null) {
                    holder.praisedUserImg1.setVisibility(View.VISIBLE);
                    UpdateUserHead(position, 1, holder.praisedUserImg1, performanceInfo.getPraiseUserHead1());
                    holder.praisedUserImg1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ShowPraiseUsers(nIndex);
                        }
                    });

                    if (performanceInfo.getPraiseUserID2() != null) {
                        holder.praisedUserImg2.setVisibility(View.VISIBLE);
                        UpdateUserHead(position, 2, holder.praisedUserImg2, performanceInfo.getPraiseUserHead2());
                        holder.praisedUserImg2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ShowPraiseUsers(nIndex);
                            }
                        });
                    } else {
                        holder.praisedUserImg2.setVisibility(View.GONE);
                    }
                } else {
                    holder.praisedUserImg1.setVisibility(View.GONE);
                }

                if (performanceInfo.getPraiseCount() > 2) {
                    holder.txtPraisedCount.setText(String.format("%d", performanceInfo.getPraiseCount()));
                    holder.txtPraisedCount.setVisibility(View.VISIBLE);
                } else {
                    holder.txtPraisedCount.setVisibility(View.GONE);
                }
            }

            holder.btnPraiseLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DoClickPraise(nIndex);
                }
            });
            // The praise button shows the praise text at 0 and the count otherwise. Its icon shows
            // whether the current user has already praised.
            if (performanceInfo.getPraiseCount() <= 0) {
                holder.btnPraiseCount.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise));
            } else {
                holder.btnPraiseCount.setText(String.format("%d", performanceInfo.getPraiseCount()));
            }
            if (performanceInfo.getMePraised() > 0) {
                holder.imgPraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());
            } else {
                holder.imgPraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
            }

            // The data lock taken at the start of binding is released only here, after every field
            // of the entry has been read.
            m_lockPerformanceData.unlock();
            return convertView;
        }
    }
}
