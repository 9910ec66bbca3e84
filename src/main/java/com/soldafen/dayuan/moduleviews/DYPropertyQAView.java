/*
 * Shows a paged list of property Q&A posts, loading each page over HTTP along with author head
 * images and attachment thumbnails for its rows. Pulls on the list (through mHandler) and
 * forceRefresh call DoGetQAData, and the HTTP callback posts the reply back with its page index.
 * The handler then swaps in the new rows, rebuilds per-row state and redraws the adapter.
 * QAListAdapter.getView binds rows and queues image downloads through DownloadImgHandler, whose
 * two listeners update shared status records and redraw a row only while isListItemVisible finds
 * it on screen. Each shared collection has its own ReentrantLock, and m_bIsRefreshing allows one
 * page request at a time.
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
import com.soldafen.dayuan.basedata.DYThumbBmpInfo;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYReplyManager;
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
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCPropertyQABaseInfo;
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

/**
 * 物业答疑模块
 * 包含 物业问答的主界面
 */
public class DYPropertyQAView extends DYBaseModuleView {

    /**
     * Identifies this module to DYSwitchViewManager. It is the Class object's hash code, so it
     * stays fixed only for one run of the process.
     */
    public static final int ID_MODULE_VIEW = DYPropertyQAView.class.hashCode();

    private SGRelativeLayout m_qaRoot = null; // 根节点
    private DYListView m_listQAView = null;
    /**
     * Rows of the page now shown, in server order. It is null until a page arrives and again after
     * a reset. It is guarded by m_lockQAData, and getView holds that lock for as long as it reads
     * a row.
     */
    private List<SCPropertyQABaseInfo> m_listQAData = null;
    private QAListAdapter m_listItemAdapter = null;
    private ReentrantLock m_lockQAData = new ReentrantLock();

    private final float m_fItemHeadWidthScale = 0.0972f; // 头像的控件宽度（宽、高都设为这个值）的 比例
    /**
     * Set in createModuleView as screen width times m_fItemHeadWidthScale, rounded. For example, a
     * 1080-pixel-wide screen gives 1080 × 0.0972 = 104.98, plus 0.5, truncated to 105.
     */
    private int m_nItemHeadWidth = 0;
    /**
     * Zero-based index of the page on screen. It changes only in the GETTHREAD_FINISHED branch,
     * once a reply is accepted.
     */
    private int m_nCurPageIndex = 0; // 当前页数

    private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;
    private SGBarView.SGBarItem m_postItem = null;

    /**
     * True from when a page request is queued until its reply or failure is handled. While it is
     * true, pull messages and refreshThreadData start nothing new. Reply messages that arrive
     * while it is false are dropped.
     */
    private boolean m_bIsRefreshing = false;
    private ReentrantLock m_lockRefreshState = new ReentrantLock();

    /**
     * Decides whether rows draw attachment thumbnails or only the small attachment icon. It is set
     * again each time afterShowModuleView runs.
     */
    private boolean m_bShowPic = true;

    /**
     * Screen y range of the list area, used by isListItemVisible. Both values are computed once in
     * createModuleView from the status bar height and the list's margin and height.
     */
    private int m_nListViewTopPos = 0;
    private int m_nListViewBottomPos = 0;

    private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<>(); // 需要下载的head img索引
    private SparseArray<SGCustomLoadImageView> m_mapItemThumbImageView = new SparseArray<>(); // 需要下载的thumb img索引
    /**
     * Keys are download mission IDs, which are the URL's hash code. A thumbnail completion whose
     * ID is missing here changes nothing, which is how ClearWaitingDownloadMission cuts off
     * downloads still in flight.
     */
    private Map<Long, Integer> m_mapDownloadMissionToPosition = new HashMap<Long, Integer>(); // 下载的thumb mission 索引
    /**
     * Maps a head download mission back to its head URL, which keys m_mapHeadInfo. This lets one
     * download update every row by that author.
     */
    private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>(); // 下载的head mission 索引
    /**
     * Guards the four download maps above. Code that also needs m_lockThumbInfo or m_lockHeadInfo
     * takes that lock first and this one second; the listeners and getView all keep this order.
     */
    private ReentrantLock m_lockDownloadMission = new ReentrantLock();

    /**
     * Lets isListItemVisible find the view currently bound to a position. Entries are written as
     * getView binds views and cleared on every page change or reset.
     */
    private SparseArray<View> m_mapItemView = new SparseArray<>(); // 记录 ListView 的 Item View
    private ReentrantLock m_lockItemView = new ReentrantLock();

    /**
     * Holds one entry per row of m_listQAData, in the same order, so getView and the thumbnail
     * listener can index it by list position. It is rebuilt from the attachment addresses whenever
     * a page is accepted.
     */
    private List<DYThumbBmpInfo> m_listThumbInfo = new ArrayList<>(); // 记录main thumb图片帖子记录
    private ReentrantLock m_lockThumbInfo = new ReentrantLock();
    /**
     * Keyed by head image URL, so rows that share an author share one download status and local
     * file.
     */
    private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<>(); // 记录head image状态
    private ReentrantLock m_lockHeadInfo = new ReentrantLock();

    /**
     * Modal loading dialog opened by forceRefresh. It is stopped whenever a request ends, fails or
     * is skipped.
     */
    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

    /**
     * Delay in milliseconds between the module showing and the first adapter redraw in
     * InitListData.
     */
    private final int TIMEINTERVAL_INITLISTDATA = 260;
    private final int MSG_PROPERTYQAVIEW_INITLISTDATA = 0x01;
    /**
     * Its arg1 carries the page index that was requested, and obj carries the raw JSON reply text.
     */
    private final int MSG_PROPERTYQAVIEW_GETTHREAD_FINISHED = 0x02;
    private final int MSG_PROPERTYQAVIEW_GETTHREAD_FAILED = 0x03;

    private final int MSG_PROPERTYQAVIEW_LOADNEXTPAGE = 0x0b;    // 向上拉动
    private final int MSG_PROPERTYQAVIEW_LOADPREVPAGE = 0x0c;    // 向下拉动

    /**
     * Constructed without an explicit Looper, so it runs on the thread that creates this view.
     * HTTP callbacks post here, so replies are applied on that thread whichever thread delivers
     * them.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_PROPERTYQAVIEW_INITLISTDATA:
                    InitListData();
                    break;
                case MSG_PROPERTYQAVIEW_GETTHREAD_FINISHED: {
                    // A reply that arrives after the refresh has ended, for example after
                    // backBtnPressed cleared the flag, is ignored.
                    if (!IsRefreshing()) {
                        return false;
                    }
                    // ParseCommonJson must yield an SCBaseServerData whose object data is the Q&A
                    // list. A null or unsuccessful result ends the refresh as a failure and keeps
                    // the current page.
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
                    if (retData == null || !retData.isSuccessfulReturn()) {
                        ToastUtil.shortShow(R.string.str_fail_get_qas);
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listQAView.DoRefreshFailed();
                        return false;
                    }

                    List<SCPropertyQABaseInfo> listQAs = (List<SCPropertyQABaseInfo>) retData.getObjectData();
                    if (listQAs == null) {
                        ToastUtil.shortShow(R.string.str_fail_get_qas);
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listQAView.DoRefreshFailed();
                        return false;
                    }
                    // An empty page is judged by comparing the requested page (arg1) with the
                    // current one. On page 2, a pull-up asks for page 3; the empty reply gives 2 <
                    // 3, so the user is told this is the last page and page 2 stays. A pull-down
                    // asking for page 1 gives 2 < 1 false and page 2 ≠ 0, so it counts as a
                    // failure. Only on page 0 does an empty reply fall through and replace the
                    // list.
                    if (listQAs.size() <= 0) {
                        if (m_nCurPageIndex < msg.arg1) {
                            // 本次没有获取到有效帖子，认为是最后一页了
                            ToastUtil.shortShow(R.string.str_last_page_now);
                            DoLoadLogoHide();
                            setRefreshState(false);
                            m_listQAView.DoRefreshComplete();
                            m_listQAView.HideFooterView();
                            return true;
                        } else if (m_nCurPageIndex != 0) {
                            ToastUtil.shortShow(R.string.str_fail_get_qas);
                            DoLoadLogoHide();
                            setRefreshState(false);
                            m_listQAView.DoRefreshFailed();
                            return false;
                        }
                    }
                    // From here the reply is accepted. Pending download bookkeeping is dropped
                    // first, so completions of old missions find no row and leave the new rows
                    // alone.
                    m_nCurPageIndex = msg.arg1;
                    ClearWaitingDownloadMission();
                    m_lockQAData.lock();
                    m_listQAData = listQAs;
                    // The list can only be empty here when the current page is 0.
                    if (m_listQAData.size() <= 0) {
                        ToastUtil.shortShow(R.string.str_no_qas);
                    }
                    m_lockQAData.unlock();

                    // Head states, bound row views and thumbnail states all belong to the old
                    // rows, so they are cleared before the adapter redraws. The new thumbnail list
                    // then gets one entry per new row, in the same order.
                    ClearHeadInfo();
                    ClearItemView();
                    ClearThumbInfo();
                    m_lockThumbInfo.lock();
                    for (SCPropertyQABaseInfo tmpQAInfo : listQAs) {
                        m_listThumbInfo.add(new DYThumbBmpInfo(tmpQAInfo.getAttaAddr()));
                    }
                    m_lockThumbInfo.unlock();
                    m_listItemAdapter.notifyDataSetChanged();
                    m_listQAView.DoRefreshComplete();
                    DoLoadLogoHide();
                    setRefreshState(false);

                    // Fifteen or more rows show the list footer; fewer rows hide it. The footer
                    // offset is the list height, 0.9167 of the screen: for example 1920 × 0.9167 =
                    // 1760.06, plus 0.5, giving 1760.
                    if (listQAs.size() >= 15) {
                        float fYOffset = 0.9167f * SGContextFactory.getScreenHeight();
                        m_listQAView.ShowFooterView((int) (fYOffset + 0.5f));
                    } else {
                        m_listQAView.HideFooterView();
                    }

                    // DYListView gets true only on the first page. On that page a pull-down
                    // requests page 0 again rather than an earlier page.
                    if (m_nCurPageIndex == 0) {
                        m_listQAView.SetShowRefreshData(true);
                    } else {
                        m_listQAView.SetShowRefreshData(false);
                    }

                    // Jumps back to the first row so a new page starts from its top.
                    if (GetQACount() > 0) {
                        m_listQAView.setSelection(0);
                    }
                }
                break;
                case MSG_PROPERTYQAVIEW_GETTHREAD_FAILED:
                    // Failure or cancel of the HTTP mission ends the refresh. The list keeps the
                    // rows it already had.
                    if (!IsRefreshing()) {
                        return false;
                    }
                    m_listQAView.DoRefreshFailed();
                    DoLoadLogoHide();
                    setRefreshState(false);
                    ToastUtil.shortShow(R.string.str_fail_get_qas);
                    break;

                case MSG_PROPERTYQAVIEW_LOADNEXTPAGE: {
                    // Ignored while another request is running. The flag is set before DoGetQAData
                    // so a second pull can't start a parallel request. If the mission can't be
                    // queued, the flag is cleared again and the list's pull is marked failed.
                    if (!IsRefreshing()) {
                        setRefreshState(true);
                        if (!DoGetQAData(m_nCurPageIndex + 1)) {
                            setRefreshState(false);
                            m_listQAView.DoRefreshFailed();
                        }
                    }
                }
                break;
                case MSG_PROPERTYQAVIEW_LOADPREVPAGE: {
                    if (!IsRefreshing()) {
                        // Stays at 0 on the first page, so a pull-down there reloads page 0. For
                        // example, page 3 asks for 2, while page 0 asks for 0.
                        int nPageIndex = m_nCurPageIndex;
                        if (nPageIndex > 0) {
                            nPageIndex = m_nCurPageIndex - 1;
                        }
                        setRefreshState(true);
                        if (!DoGetQAData(nPageIndex)) {
                            setRefreshState(false);
                            m_listQAView.DoRefreshFailed();
                        }
                    }
                }
                break;
            }
            return true;
        }
    });

    /**
     * Checks m_listQAData under its lock and releases the lock on both branches. It redraws only
     * when a page is already loaded; with no data it does nothing.
     */
    private void InitListData() {
        m_lockQAData.lock();
        if (m_listQAData != null) {
            m_lockQAData.unlock();
            m_listItemAdapter.notifyDataSetChanged();
        } else {
            m_lockQAData.unlock();
        }
    }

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
     * An infoID of 0 selects the default loading text. Any other value is looked up as a string
     * resource ID, and the dialog is started on the main activity.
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

    @Override
    public void createModuleView(Context context) {
        // Inflates the forum layout and sizes it by screen height: the title bar takes 0.0833 of
        // it and the list area below takes 0.9167. On a 1920-pixel-high screen the bar is 160
        // pixels, and the list starts 160 pixels down and is 1760 pixels high.
        m_qaRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_forum, null);

        m_titleBar = (SGBarView) m_qaRoot.findViewById(R.id.forumview_titlebar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
        float fYOffset = SGContextFactory.getScreenHeight() * 0.0833f;
        layoutParams.height = (int) (fYOffset + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);

        // Touches on both bar items added below are routed through m_BarItemListener, which tells
        // them apart by identity.
        m_titleBar.InitParams(1, m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_qa));

        m_backItem = new SGBarView.SGBarItem(context);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        m_postItem = new SGBarView.SGBarItem(context);
        m_postItem.SetImageID(R.drawable.sc_post_new_icon);
        m_titleBar.AddBarItem(m_postItem, 3);
        m_titleBar.SetPaddingRight(0.0217f);

        m_nItemHeadWidth = (int) (SGContextFactory.getScreenWidth() * m_fItemHeadWidthScale + 0.5f);

        RelativeLayout listLayout = (RelativeLayout) m_qaRoot.findViewById(R.id.forumview_list_layout);
        RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        float fTopMargin = SGContextFactory.getScreenHeight() * 0.0833f;
        listParam.topMargin = (int) (fTopMargin + 0.5f);
        fYOffset = 0.9167f * SGContextFactory.getScreenHeight();
        listParam.height = (int) (fYOffset + 0.5f);
        listLayout.setLayoutParams(listParam);

        // The list's screen top is the truncated status bar height plus the list's top margin, and
        // its bottom adds the list height. With a 60-pixel status bar and the 1920-pixel example,
        // the top is 220 and the bottom is 1980.
        float fStatusBarHeight = SGContextFactory.getStatusBarHeight();
        m_nListViewTopPos = (int) fStatusBarHeight + listParam.topMargin;
        m_nListViewBottomPos = m_nListViewTopPos + listParam.height;

        m_listQAView = (DYListView) m_qaRoot.findViewById(R.id.forumview_list);
        m_listItemAdapter = new QAListAdapter(DYMainActivity.m_mainActivity);
        m_listQAView.setAdapter(m_listItemAdapter);
        m_listQAView.setFlingTriggerRefresh(false);
        // Pull callbacks only post messages, so requests start from the handler. A pull-down asks
        // for the earlier page and a pull-up asks for the next one.
        m_listQAView.setonRefreshListener(new DYListView.OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                mHandler.sendEmptyMessage(MSG_PROPERTYQAVIEW_LOADPREVPAGE);
            }

            @Override
            public void onPullUpRefresh() {
                mHandler.sendEmptyMessage(MSG_PROPERTYQAVIEW_LOADNEXTPAGE);
            }
        });
    }

    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    @Override
    public View getModuleView() {
        return m_qaRoot;
    }

    @Override
    public void afterShowModuleView() {
        // Pictures are turned off only when the Wi-Fi-only setting equals 1 and the device is not
        // on Wi-Fi; otherwise they are shown. This is read on every show, so a network change
        // takes effect the next time the module appears.
        if (SysConfigInfo.get().getOnlyWifiHasPicSetting() == 1 && !SeanUtil.isWifi(DYMainActivity.m_mainActivity)) {
            m_bShowPic = false;
        } else {
            m_bShowPic = true;
        }

        m_qaRoot.setShowing(true);

        DYSwitchViewManager.get().setBottomValid(false);
        m_titleBar.AfterShow();

        // The first redraw is posted to the handler TIMEINTERVAL_INITLISTDATA milliseconds (260)
        // after showing, not done at once.
        mHandler.sendEmptyMessageDelayed(MSG_PROPERTYQAVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
    }

    @Override
    public void afterHideModuleView() {
        m_qaRoot.setShowing(false);
        m_titleBar.AfterHide();
    }

    /**
     * Drops the loaded page and every per-row record, then swaps in a fresh adapter built on the
     * application context, so the next show starts empty. Clearing the refresh flag makes the
     * handler ignore any reply still in flight. Returns false to its caller.
     */
    @Override
    public boolean backBtnPressed() {
        ClearWaitingDownloadMission();
        m_lockQAData.lock();
        m_listQAData = null;
        m_lockQAData.unlock();
        ClearHeadInfo();
        ClearItemView();
        // The old adapter is notified first, so the list redraws with zero rows before it is
        // replaced.
        m_listItemAdapter.notifyDataSetChanged();
        m_lockDownloadMission.lock();
        m_mapItemHeadImageView.clear();
        m_lockDownloadMission.unlock();
        m_listItemAdapter = null;
        m_listItemAdapter = new QAListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listQAView.setAdapter(m_listItemAdapter);
        m_listQAView.HideFooterView();
        setRefreshState(false);
        return false;
    }

    @Override
    public void forceRefresh() {
        DoLoadLogoShow(m_waitingGetThreadsDlgListener, 0);
        refreshThreadData();
    }

    private void refreshThreadData() {
        // A request that is already running keeps going; only the dialog just opened is closed
        // again.
        if (IsRefreshing()) {
            DoLoadLogoHide();
            return;
        }

        // Same reset as backBtnPressed. The flag is then set before page 0 is requested. If
        // queuing fails, the flag and dialog are cleared here so the view is not left waiting.
        ClearWaitingDownloadMission();
        m_lockQAData.lock();
        m_listQAData = null;
        m_lockQAData.unlock();
        ClearHeadInfo();
        ClearItemView();
        m_listItemAdapter.notifyDataSetChanged();
        m_lockDownloadMission.lock();
        m_mapItemHeadImageView.clear();
        m_lockDownloadMission.unlock();
        m_listItemAdapter = null;
        m_listItemAdapter = new QAListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listQAView.setAdapter(m_listItemAdapter);
        m_listQAView.HideFooterView();
        setRefreshState(true);
        if (!DoGetQAData(0)) {
            setRefreshState(false);
            DoLoadLogoHide();
        }
    }

    /**
     * Row count for the adapter. It is 0 while no page is loaded.
     */
    private int GetQACount() {
        int nRet = 0;
        m_lockQAData.lock();
        if (m_listQAData != null) {
            nRet = m_listQAData.size();
        }
        m_lockQAData.unlock();
        return nRet;
    }

    /**
     * Returns null when no page is loaded or the index is out of range. The click handlers use
     * this to ignore taps they can't resolve to a row.
     */
    private SCPropertyQABaseInfo GetOneQAByIndex(int nIndex) {
        SCPropertyQABaseInfo qaInfo = null;
        m_lockQAData.lock();
        if (m_listQAData != null && nIndex >= 0 && nIndex < m_listQAData.size()) {
            qaInfo = m_listQAData.get(nIndex);
        }
        m_lockQAData.unlock();
        return qaInfo;
    }

    /**
     * Only completed touches act. The back item goes through DYSwitchViewManager's back handling,
     * and the post item opens the new-question flow.
     */
    private final SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

        @Override
        public void onBarTitleTouched() {
        }

        @Override
        public void onBarItemTouchOut(SGBarView.SGBarItem item) {
        }

        @Override
        public void onBarItemTouchIn(SGBarView.SGBarItem item) {
        }

        @Override
        public void onBarItemTouched(SGBarView.SGBarItem item) {
            if (item == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            } else if (item == m_postItem) {
                DoWriteNewQA();
            }
        }
    };

    /**
     * Cancelling the loading dialog leaves this module the same way the back item does.
     */
    private final DYWaitingDialog.DYWaitingListener m_waitingGetThreadsDlgListener = new DYWaitingDialog.DYWaitingListener() {

        @Override
        public void waitingFinished() {
        }

        @Override
        public void waitingCanceled() {
            // 返回上一界面
            DYSwitchViewManager.get().DoBackBtnPressed();
        }
    };

    /**
     * Builds the list URL from the configured format with the current community ID and the page
     * index, then queues one HTTP mission. The page index travels as the mission's user parameter
     * and comes back as arg1. Returns true only when the worker accepts the mission; a malformed
     * URL or any other exception is printed and gives false.
     */
    private boolean DoGetQAData(int nPageIndex) {
        boolean bRet = false;

        String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetPropertyQAList(), SysConfigInfo.get().getCurCommuID(), nPageIndex);

        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setUserParam(nPageIndex);
            mission.setMissionListener(new SCMissionListener() {

                @Override
                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
                }

                @Override
                public void onHttpMissionStart(SCHttpMission mission) {
                }

                @Override
                public void onHttpMissionDone(SCHttpMission mission,
                                              boolean succesed) {
                    if (succesed) {
                        // The reply bytes are decoded with the platform's default charset.
                        String strInfo = new String(mission.getHttpData());
                        Message msg = new Message();
                        msg.what = MSG_PROPERTYQAVIEW_GETTHREAD_FINISHED;
                        msg.obj = strInfo;
                        msg.arg1 = (Integer) mission.getUserParam();
                        mHandler.sendMessage(msg);
                    } else {
                        // Failure and cancel post the same message, with no page index.
                        mHandler.obtainMessage(MSG_PROPERTYQAVIEW_GETTHREAD_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_PROPERTYQAVIEW_GETTHREAD_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0)) {
                bRet = true;
            } else {
                bRet = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Adapter over m_listQAData. getItem and getItemId return null and 0, so click handlers reach
     * rows by position through GetOneQAByIndex instead.
     */
    private class QAListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public QAListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return GetQACount();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Binds one row. It reuses or inflates the row view and records it under its position for
         * visibility checks. It then fills text and images from the row's data while holding
         * m_lockQAData. Images go through UpdateUserHead and the thumbnail status switch, either
         * of which may queue downloads.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            QAListViewHolder holder;
            if (convertView == null) {
                // A new row inflates once and caches its child views in a holder stored on the
                // tag; a recycled row reads the holder back.
                holder = new QAListViewHolder();
                convertView = mInflater.inflate(R.layout.layout_property_qa_list, null);

                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.qa_list_item_bklayout);
                holder.imgHead = (SGCustomLoadImageView) convertView.findViewById(R.id.qa_list_item_title_head_img);
                holder.txtName = (TextView) convertView.findViewById(R.id.qa_list_item_title_info_name_text);
                holder.txtDate = (TextView) convertView.findViewById(R.id.qa_list_item_title_info_date_text);
                holder.imgHasAttach = (ImageView) convertView.findViewById(R.id.qa_list_item_hasattach_img);
                holder.txtSubject = (TextView) convertView.findViewById(R.id.qa_list_item_subject_text);
                holder.txtContent = (TextView) convertView.findViewById(R.id.qa_list_item_content_text);
                holder.thumbImgLayout = (RelativeLayout) convertView.findViewById(R.id.qa_list_item_thumbimg_layout);
                holder.thumbImg = (SGCustomLoadImageView) convertView.findViewById(R.id.qa_list_item_thumbimg_img);
                holder.btnReplyLayout = (RelativeLayout) convertView.findViewById(R.id.qa_list_item_btn_reply);
                holder.imgReply = (ImageView) convertView.findViewById(R.id.qa_list_item_btn_reply_img);
                holder.txtReplyCount = (TextView) convertView.findViewById(R.id.qa_list_item_btn_reply_text);
                holder.browsedImgIcon = (ImageView) convertView.findViewById(R.id.qa_list_item_browse_iconimg);
                holder.txtBrowsedCount = (TextView) convertView.findViewById(R.id.qa_list_item_browse_count);

                holder.imgHead.setHeadImage(); // 只能在动态创建 viewItem 时设置一次

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imgHead.getLayoutParams();
                params.width = m_nItemHeadWidth;
                params.height = m_nItemHeadWidth;
                holder.imgHead.setLayoutParams(params);

                holder.imgHasAttach.setImageBitmap(DYGeneralImageRes.get().getHasAttachImageBitmap());
                holder.imgReply.setImageBitmap(DYGeneralImageRes.get().getReplyIconImageBitmap());
                holder.browsedImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());

                convertView.setTag(holder);
            } else {
                holder = (QAListViewHolder) convertView.getTag();
            }

            boolean bItemViewChanged = false;
            m_lockItemView.lock();
            // When the view isn't already recorded for this position (a new or recycled view),
            // DYUtils.removeOtherPositions gets the map, view and position. The view is then
            // stored under this position, and bItemViewChanged forces a ready thumbnail to be
            // fully reloaded below.
            if (convertView != m_mapItemView.get(position)) {
                DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
                m_mapItemView.put(position, convertView);
                bItemViewChanged = true;
            }
            m_lockItemView.unlock();

            m_lockQAData.lock();
            // m_lockQAData is held until the row is fully bound, so code that swaps the list under
            // this lock waits for the row. The head and thumbnail locks are taken inside it.
            SCPropertyQABaseInfo qaInfo = m_listQAData.get(position);
            // Click handlers capture the position and look the row up again when tapped.
            final int nIndex = position;

            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoShowDetail(nIndex);
                }
            });

            holder.imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoShowAuthorInfo(nIndex);
                }
            });

            UpdateUserHead(position, holder.imgHead, qaInfo.getAuthorHeadAddr());

            holder.txtName.setText(qaInfo.getAuthorAlias());
            holder.txtDate.setText(DYUtils.getDateTimeDescByDate(qaInfo.getLastPostDate()));

            String strTmpSubject = qaInfo.getSubject();
            // An empty subject or body hides its TextView, so a recycled row doesn't show a blank
            // gap in its place.
            if (strTmpSubject != null && !strTmpSubject.isEmpty()) {
                holder.txtSubject.setVisibility(View.VISIBLE);
                holder.txtSubject.setText(strTmpSubject);
            } else {
                holder.txtSubject.setVisibility(View.GONE);
            }

            String strContent = qaInfo.getContent();
            if (strContent != null && !GeneralUtil.IsEmptyString(strContent)) {
                holder.txtContent.setVisibility(View.VISIBLE);
                // Line breaks become spaces, so the preview shows the body as running text.
                strContent = strContent.replace("\n", " ");
                holder.txtContent.setText(strContent);
            } else {
                holder.txtContent.setVisibility(View.GONE);
            }

            String strThumbAddr = qaInfo.getAttaAddr();
            // With no attachment, both the thumbnail and the attachment icon are hidden. With
            // pictures off, only the icon shows. Otherwise the thumbnail box is sized from the
            // attachment's width and height, scaled to this screen.
            if (strThumbAddr == null || strThumbAddr.isEmpty()) {
                holder.thumbImgLayout.setVisibility(View.GONE);
                holder.imgHasAttach.setVisibility(View.GONE);
            } else {
                if (!m_bShowPic) {
                    holder.thumbImgLayout.setVisibility(View.GONE);
                    holder.imgHasAttach.setVisibility(View.VISIBLE);
                } else {
                    holder.imgHasAttach.setVisibility(View.GONE);

                    int nThumbWidth = SeanUtil.GetScaleWidthofThisMobile(qaInfo.getAttaWidth());
                    int nThumbHeight = SeanUtil.GetScaleHeightofThisMobile(qaInfo.getAttaHeight());
                    LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) holder.thumbImgLayout.getLayoutParams();
                    thumbParams.width = nThumbWidth;
                    thumbParams.height = nThumbHeight;
                    holder.thumbImgLayout.setLayoutParams(thumbParams);
                    holder.thumbImgLayout.setVisibility(View.VISIBLE);

                    m_lockThumbInfo.lock();
                    // Status values as this code uses them: 0 is treated as not yet requested, 1
                    // as queued, 2 as a local file ready, 3 as failed or unnamed, and 4 as the
                    // result for AddMissionToList returning 2.
                    DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
                    switch (thumbInfo.getDownloadStatus()) {
                        case 0: {
                            m_lockDownloadMission.lock();
                            // Queues a download only when no mission for this URL is on record.
                            // The mission ID is the URL's hash code, and the file goes under the
                            // thumbnail cache root in a property folder. It is named after the
                            // text following the last '/', so 'a/b/c.jpg' gives 'c.jpg'. An
                            // address with no '/' draws the logo and marks the row failed.
                            if (m_mapDownloadMissionToPosition.get(strThumbAddr.hashCode()) == null) {
                                m_mapItemThumbImageView.put(position, holder.thumbImg);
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
                                    // AddMissionToList's result sets the status. 0 means queued,
                                    // and the position is remembered for the listener. -1 means
                                    // failed. 1 stores the image view's current custom image path
                                    // as the local file. 2 gives status 4.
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
                                    holder.thumbImg.setDrawMode(4);
                                    holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                                    thumbInfo.setDownloadStatus(3);
                                }
                            }
                            m_lockDownloadMission.unlock();
                        }
                        break;
                        case 1: {
                            m_lockDownloadMission.lock();
                            // A download is already queued for this row, so only the view to
                            // update is recorded; the listener redraws it.
                            m_mapItemThumbImageView.put(position, holder.thumbImg);
                            m_lockDownloadMission.unlock();
                        }
                        break;
                        case 2: {
                            String strTmpLocalFile = thumbInfo.getLocalFile();
                            // A ready file is reloaded through the full hide, set, show cycle when
                            // the view shows a different path or was just rebound. Otherwise the
                            // view only decodes the same file again.
                            if (!strTmpLocalFile.equals(holder.thumbImg.GetCustomImagePath()) || bItemViewChanged) {
                                holder.thumbImg.AfterHide();
                                holder.thumbImg.setDrawMode(3);
                                holder.thumbImg.SetCustomImage(0, strTmpLocalFile, 8);
                                holder.thumbImg.AfterShow();
                            } else {
                                holder.thumbImg.setDrawMode(3);
                                holder.thumbImg.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
                            }
                        }
                        break;
                        // Failed rows and status-4 rows both draw the logo image in place of the
                        // thumbnail.
                        case 3: {
                            holder.thumbImg.setDrawMode(4);
                            holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                        }
                        break;
                        case 4: {
                            holder.thumbImg.setDrawMode(4);
                            holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                        }
                        break;
                    }
                    m_lockThumbInfo.unlock();

                    holder.thumbImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DoShowAtta(nIndex);
                        }
                    });
                }
            }

            // The open count is formatted into the browsed-count string resource.
            holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), qaInfo.getOpenCount()));

            holder.btnReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoClickReply(nIndex);
                }
            });
            // A post count of zero or less shows the plain reply label; otherwise the count itself
            // is shown, so 7 shows "7".
            if (qaInfo.getPostCount() <= 0) {
                holder.txtReplyCount.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
            } else {
                holder.txtReplyCount.setText(String.format("%d", qaInfo.getPostCount()));
            }
            // Released only after every field of the row is bound.
            m_lockQAData.unlock();

            return convertView;
        }
    }

    /**
     * Child views of one row, looked up once per inflated view and kept on its tag.
     */
    private final class QAListViewHolder {
        public LinearLayout itemLayout;
        public SGCustomLoadImageView imgHead;
        public TextView txtName;
        public TextView txtDate;
        public ImageView imgHasAttach;
        public TextView txtSubject;
        public TextView txtContent;
        public RelativeLayout thumbImgLayout;
        public SGCustomLoadImageView thumbImg;
        public RelativeLayout btnReplyLayout;
        public ImageView imgReply;
        public TextView txtReplyCount;
        public ImageView browsedImgIcon;
        public TextView txtBrowsedCount;
    }

    /**
     * Both callbacks take m_lockThumbInfo and then m_lockDownloadMission, as getView does, then
     * find the row by mission ID. A missing ID (cleared by a page change) or a position past the
     * current list changes nothing, but the ID is removed in every case.
     */
    private final DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {

        @Override
        public void onFailed(long lMissionID) {
            m_lockThumbInfo.lock();
            m_lockDownloadMission.lock();
            Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
            if (position != null && m_listThumbInfo != null && position < m_listThumbInfo.size()) {
                DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
                if (thumbInfo != null) {
                    thumbInfo.setDownloadStatus(3);
                }
                // The row's status is updated even when it is off screen, so getView draws it
                // correctly once the row scrolls back. Only a visible row's view is redrawn now.
                if (isListItemVisible(position)) {
                    SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position.intValue());
                    if (imgView != null) {
                        imgView.setDrawMode(4);
                        imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                    }
                }
            }

            m_mapDownloadMissionToPosition.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockThumbInfo.unlock();
        }

        @Override
        public void onFinished(long lMissionID, String strImagePath) {
            m_lockThumbInfo.lock();
            m_lockDownloadMission.lock();
            Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
            if (position != null && m_listThumbInfo != null && position < m_listThumbInfo.size()) {
                DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
                if (thumbInfo != null) {
                    thumbInfo.setDownloadStatus(2);
                    thumbInfo.setLocalFile(strImagePath);
                }
                // A visible row reloads through the same hide, set, show cycle that getView uses
                // for status 2.
                if (isListItemVisible(position)) {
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
     * Head results update the shared record for the URL and redraw every recorded position for
     * that author that is on screen. Locks are taken head info first, then the download maps, as
     * in UpdateUserHead.
     */
    private final DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {

        @Override
        public void onFailed(long lMissionID) {
            m_lockHeadInfo.lock();
            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (strHttpFile != null) {
                DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (headInfo != null) {
                    headInfo.setDownloadStatus(3);
                }

                List<Integer> listIndex = headInfo.getIndexList();
                if (listIndex != null) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition.intValue());
                            if (imgView != null) {
                                // A failed head falls back to the default user head bitmap.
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

        @Override
        public void onFinished(long lMissionID, String strImagePath) {
            m_lockHeadInfo.lock();
            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (strHttpFile != null) {
                DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (headInfo != null) {
                    headInfo.setDownloadStatus(2);
                    headInfo.setHeadLocalFile(strImagePath);
                }

                List<Integer> listIndex = headInfo.getIndexList();
                if (listIndex != null) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition.intValue());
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
     * Hands the tapped row to DYPropertyShowManager before opening the detail module view.
     */
    private void DoShowDetail(int nIndex) {
        SCPropertyQABaseInfo qaInfo = GetOneQAByIndex(nIndex);
        if (qaInfo == null) {
            return;
        }

        DYPropertyShowManager.get().setCurPropertyQAInfo(qaInfo);
        DYSwitchViewManager.get().ShowChildModuleView(DYPropertyQAPostView.ID_MODULE_VIEW, true);
    }

    /**
     * When the author ID matches the logged-in user, the user's own info view opens. Otherwise the
     * author's ID, alias and head URL are stored in DYOtherUserManager and the other-user view
     * opens.
     */
    private void DoShowAuthorInfo(int nIndex) {
        SCPropertyQABaseInfo qaInfo = GetOneQAByIndex(nIndex);
        if (qaInfo == null) {
            return;
        }

        if (qaInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID())) {
            DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
        } else {
            DYOtherUserManager.get().setOtherUser(qaInfo.getAuthorID(), qaInfo.getAuthorAlias(), qaInfo.getAuthorHeadAddr());
            DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
        }
    }

    /**
     * Sets up DYAttachInfoManager before switching views. The row's attachment index is lowered by
     * one, so 1 becomes 0, and the Q&A ID is passed as the thread ID.
     */
    private void DoShowAtta(int nIndex) {
        SCPropertyQABaseInfo qaInfo = GetOneQAByIndex(nIndex);
        if (qaInfo == null) {
            return;
        }

        DYAttachInfoManager.get().SetAttachType(9);
        DYAttachInfoManager.get().SetSwitchAttachType(1);
        DYAttachInfoManager.get().SetAttachSelIndex(qaInfo.getAttaIndex() - 1);
        DYAttachInfoManager.get().SetAttachThreadID(qaInfo.getQaID());
        DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
    }

    /**
     * Guests get a login prompt and the login view, with the before-login module code recorded
     * first. Logged-in users go straight to the new-question view.
     */
    private void DoWriteNewQA() {
        if (SysConfigInfo.get().IsCurGuestUser()) {
            ToastUtil.longShow(R.string.str_login_before_newqa);
            DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(19);
            DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
        } else {
            DYSwitchViewManager.get().ShowChildModuleView(DYPostNewPropertyQAView.ID_MODULE_VIEW, true);
        }
    }

    /**
     * Draws a row's author head. With no URL, the default head is drawn, and it is set only when
     * the view shows something else. Otherwise the URL's shared record decides. The first time a
     * URL is seen, one download is queued and the row is noted. If a download is already queued,
     * this row is added to those redrawn on completion. A ready file is loaded. Failure or any
     * other status shows the default head.
     */
    private void UpdateUserHead(int nPosition, SGCustomLoadImageView imgView, String strHeadAddr) {
        if (strHeadAddr == null || strHeadAddr.isEmpty()) {
            Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
            if (bmp != imgView.getImage()) {
                imgView.setImage(bmp);
                imgView.invalidate();
            }
            return;
        }

        m_lockHeadInfo.lock();
        DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
        // The first row with this URL creates its record, so later rows by the same author reuse
        // it.
        if (headInfo == null) {
            headInfo = new DYUserHeadBmpInfo();
            m_mapHeadInfo.put(strHeadAddr, headInfo);
        }

        int nStatus = headInfo.getDownloadStatus();
        switch (nStatus) {
            case 0: {
                m_lockDownloadMission.lock();
                // Same steps as the thumbnail queue, but with a head folder and
                // AddHeadMissionToList. Only the 0 result records this row and maps the mission
                // back to the URL.
                if (m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) == null) {
                    m_mapItemHeadImageView.put(nPosition, imgView);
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
                        int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
                        if (nRetStatus == 0) {
                            headInfo.setDownloadStatus(1);
                            headInfo.addIndexToList(nPosition);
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
                        headInfo.setDownloadStatus(3);
                        imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                        imgView.invalidate();
                    }
                }
                m_lockDownloadMission.unlock();
                break;
            }
            case 1:
                m_lockDownloadMission.lock();
                m_mapItemHeadImageView.put(nPosition, imgView);
                // Each row sharing the URL adds its position here and shows the default head until
                // the download finishes.
                headInfo.addIndexToList(nPosition);
                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                imgView.invalidate();
                m_lockDownloadMission.unlock();
                break;
            case 3: {
                Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
                if (bmp != imgView.getImage()) {
                    imgView.setImage(bmp);
                    imgView.invalidate();
                }
            }
            break;
            case 2:
                imgView.setDrawMode(1);
                imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
                imgView.AfterShow();
                break;
            default: {
                Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
                if (bmp != imgView.getImage()) {
                    imgView.setImage(bmp);
                    imgView.invalidate();
                }
            }
            break;
        }
        m_lockHeadInfo.unlock();
    }

    /**
     * Forgets which views and rows wait on downloads. Missions already queued still finish, but
     * their listeners find no mapping and change nothing.
     */
    private void ClearWaitingDownloadMission() {
        m_lockDownloadMission.lock();
        m_mapItemHeadImageView.clear();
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

    /**
     * A row counts as visible when it has a recorded view and part of it lies within the list's
     * screen range. With top 220 and bottom 1980, a row at y=200 that is 100 high ends at 300 >
     * 220, so it is visible. A row at y=1990 starts past 1980, so it is hidden. A row with no
     * recorded view is never visible.
     */
    private boolean isListItemVisible(int nItem) {
        boolean bVisible = true;

        m_lockItemView.lock();
        View itemView = m_mapItemView.get(nItem);
        if (itemView == null) {
            bVisible = false;
        } else {
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            final int nViewHeight = itemView.getHeight();
            final int nViewTop = location[1];
            if (nViewTop < m_nListViewTopPos) {
                bVisible = (nViewTop + nViewHeight) > m_nListViewTopPos;
            } else {
                bVisible = nViewTop < m_nListViewBottomPos;
            }
        }
        m_lockItemView.unlock();
        return bVisible;
    }

    /**
     * Guests are sent to login as in DoWriteNewQA, but with a different module code. Other users
     * have the row and its Q&A ID stored in DYReplyManager, and the reply view opens.
     */
    private void DoClickReply(int nIndex) {
        if (SysConfigInfo.get().IsCurGuestUser()) {
            ToastUtil.longShow(R.string.str_login_before_reply);
            DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(20);
            DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
        } else {
            SCPropertyQABaseInfo qaInfo = GetOneQAByIndex(nIndex);
            if (qaInfo == null) {
                return;
            }

            DYReplyManager.get().setCurReplyData(5, qaInfo.getQaID(), qaInfo);
            DYSwitchViewManager.get().ShowChildModuleView(DYGeneralReplyView.ID_MODULE_VIEW, true);
        }
    }
}
