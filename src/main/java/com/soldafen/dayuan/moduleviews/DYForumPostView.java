/*
 * Shows one forum thread's posts as a paged, pull-to-refresh list. The post with getIsFirst() == 1
 * is drawn as a host block with the thread subject, up to five attachment thumbnails, the open
 * count and praising users; every other post is drawn as a reply row. Page requests go out through
 * SCHttpWorker, and their callbacks post messages to mHandler, which parses the JSON, replaces or
 * appends m_listPostData and notifies ForumPostsListAdapter. getView queues thumbnail and
 * head-image downloads through DownloadImgHandler and records which view waits on which mission,
 * so the two download listeners can repaint only rows that isListItemVisible reports on screen.
 * State touched from both sides sits behind separate ReentrantLocks, and forceRefresh or
 * backBtnPressed clears all of it.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYDetailAttaBmpInfo;
import com.soldafen.dayuan.basedata.DYPraiseUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPraiseUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYReplyManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler.ImageDownloadHandleListener;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCForumPostBaseInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Forum post list detail View
 */
public class DYForumPostView extends DYBaseModuleView {
    /**
     * Returned by getModuleViewID. As the hash of the class object it is the same for every
     * instance within one process, but it is not a fixed value across runs.
     */
    public static final int ID_MODULE_VIEW = DYForumPostView.class.hashCode();    //the ID of the module view

    /**
     * Root layout inflated in createModuleView; getModuleView returns it, and the show and hide
     * callbacks toggle its showing flag.
     */
    private SGRelativeLayout m_forumPostRoot = null;    //main view layout

    /**
     * Fraction of screen height given to the bottom button bar. createModuleView uses it for the
     * bar's top margin and height and to shorten the list, and the page handler uses it for the
     * footer offset. At a 1920 px screen the bar is (int)(0.5 + 0.0784 × 1920) = 151 px tall.
     */
    private float m_fBottomBarHeightScale = (float) 0.0784;
    private RelativeLayout m_layoutListParent = null;
    private DYListView m_listPostView = null;
    /**
     * Posts of every page merged so far, in the order the server returned them. It is null until
     * the first page arrives and again after backBtnPressed or forceRefresh; m_lockPostData guards
     * it, and getView holds that lock for the whole row binding.
     */
    private List<SCForumPostBaseInfo> m_listPostData = null;
    private ForumPostsListAdapter m_listItemAdapter = null;
    private ReentrantLock m_lockPostData = new ReentrantLock();
    /**
     * Set in afterShowModuleView to false when the wifi-only picture setting is 1 and the device
     * is not on wifi. It is passed only to the automatic thumbnail download in getView; a click on
     * a thumbnail queues its download without it.
     */
    private boolean m_bShowPic = true;
    /**
     * Index of the last page merged into m_listPostData; the next pull-up asks for this value plus
     * one.
     */
    private int m_nCurPageIndex = 0;
    /**
     * Image views waiting for a head download, keyed by list position, one map per head slot:
     * author head (type 0) here, praise slots 1 and 2 in the next two maps.
     */
    private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
    private SparseArray<SGCustomLoadImageView> m_mapItemPraiseUser1ImageView = new SparseArray<SGCustomLoadImageView>();
    private SparseArray<SGCustomLoadImageView> m_mapItemPraiseUser2ImageView = new SparseArray<SGCustomLoadImageView>();
    /**
     * Attachment thumbnail views keyed by (slot << 32) | position. Slot 2 of row 0 gives 2 << 32 =
     * 8589934592; the thumbnail listener looks views up with the same packed key.
     */
    private Map<Long,SGCustomLoadImageView> m_mapItemHostImageView = new HashMap<Long,SGCustomLoadImageView>();
    /**
     * Download mission ID, which is the attachment URL's hashCode, mapped to the packed
     * slot/position key; an entry means a thumbnail download was queued and has not yet called
     * back.
     */
    private Map<Long, Long> m_mapDownloadMissionToPosition = new HashMap<Long, Long>();
    /**
     * Head download mission ID, the head address's hashCode, mapped to that address so the head
     * listener can find its entry in m_mapHeadInfo.
     */
    private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
    /**
     * Guards the two mission maps and the four maps of waiting image views.
     */
    private ReentrantLock m_lockDownloadMission = new ReentrantLock();
    /**
     * Screen y of the list's top edge, and in the next field its bottom edge, computed once in
     * createModuleView; isListItemVisible compares row positions against them.
     */
    private int m_nListViewTopPos = 0;
    private int m_nListViewBottomPos = 0;
    /**
     * Row view currently bound to each position, updated by getView and cleared whenever the list
     * is reloaded, so visibility checks measure the view that really shows that row.
     */
    private SparseArray<View> m_mapItemView = new SparseArray<View>();
    private ReentrantLock m_lockItemView = new ReentrantLock();
    /**
     * Download state of the current thread's attachments, built from the thread's attachment
     * addresses and sizes when page 0 arrives and set to null by ClearAttaInfo.
     */
    private DYDetailAttaBmpInfo m_attaInfo = null;
    private ReentrantLock m_lockAttaInfo = new ReentrantLock();
    /**
     * One download state per head address, so every row and praise slot showing the same address
     * shares a single download and its result.
     */
    private Map<String,DYPraiseUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String,DYPraiseUserHeadBmpInfo>();
    private ReentrantLock m_lockHeadInfo = new ReentrantLock();

    private SGBarView m_titleBar = null;
    private SGBarItem m_backItem = null;

    private LinearLayout m_bottomLayout = null;
    private RelativeLayout m_btnPraise = null;
    private ImageView m_imagePraise = null;
    private TextView m_txtPraise = null;
    private RelativeLayout m_btnComment = null;
    private ImageView m_imageComment = null;
    private TextView m_txtComment = null;
    /**
     * Bottom button icon width as a fraction of screen width; the next field gives the height as a
     * fraction of screen height.
     */
    private final float m_fbottomBtnImgWidthScale = (float) 0.0556;
    private final float m_fbottomBtnImgHeightScale = (float) 0.032;
    /**
     * Top margin, in dp, placed above each attachment slot in the host block.
     */
    private final int m_nBrowseImgVerDiff = 5;

    /**
     * True while a page request is pending. Pull refresh, pull-up and forceRefresh set it; every
     * outcome in mHandler clears it, and page replies that arrive while it is false are dropped.
     */
    private boolean m_bIsRefreshing = false;
    private ReentrantLock m_lockRefreshState = new ReentrantLock();

    /**
     * Writes the pending-request flag under its lock, since network callbacks and the handler both
     * reach this state.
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
     * True while a praise request is pending, so DoRealPraise sends at most one at a time.
     */
    private boolean m_bIsPraisingThread = false;
    private ReentrantLock m_lockPraiseState = new ReentrantLock();

    private void setPraiseState(boolean bIsPraising) {
        m_lockPraiseState.lock();
        m_bIsPraisingThread = bIsPraising;
        m_lockPraiseState.unlock();
    }

    private boolean IsPraising() {
        boolean bIsPraising = false;
        m_lockPraiseState.lock();
        bIsPraising = m_bIsPraisingThread;
        m_lockPraiseState.unlock();
        return bIsPraising;
    }

    /**
     * Returns 0 while no list is loaded, so the adapter then reports an empty list.
     */
    private int GetPostCount() {
        int nRet = 0;
        m_lockPostData.lock();
        if (null != m_listPostData) {
            nRet = m_listPostData.size();
        }
        m_lockPostData.unlock();
        return nRet;
    }

    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
    /**
     * An infoID of 0 starts the waiting dialog with no text; any other value is looked up as a
     * string resource and shown. The listener receives the dialog's finish and cancel events.
     */
    private void DoLoadLogoShow(DYWaitingListener waitingListener, int infoID) {
        if (0 == infoID) {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);
        } else {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
                    DYMainActivity.m_mainActivity.getResources().getString(infoID));
        }
    }

    private void DoLoadLogoHide() {
        m_waitingDlg.stop();
    }

    /**
     * Forgets every queued download and every image view waiting on one, under the download lock.
     * Downloads already queued still call back, but their lookups then miss and the listeners only
     * remove the absent entry.
     */
    private void ClearWaitingDownloadMission() {
        m_lockDownloadMission.lock();
        m_mapDownloadMissionToPosition.clear();
        m_mapDownloadHeadMissionToHttp.clear();
        m_mapItemHeadImageView.clear();
        m_mapItemPraiseUser1ImageView.clear();
        m_mapItemPraiseUser2ImageView.clear();
        m_mapItemHostImageView.clear();
        m_lockDownloadMission.unlock();
    }

    /**
     * Delay in milliseconds before the list reset message runs after the show animation.
     */
    private final int TIMEINTERVAL_FORUMPOSTVIEW_RESETLIST                  = 100;

    /**
     * Codes 1 to 5 are posted from network callbacks and afterShowAnimation; 31 and 32 come from
     * the list's pull-down and pull-up gestures.
     */
    private final int MSG_FORUMPOSTVIEW_RESETLIST                           = 1;
    private final int MSG_FORUMPOSTVIEW_GETPOST_FINISHED                    = 2;
    private final int MSG_FORUMPOSTVIEW_GETPOST_FAILED                      = 3;
    private final int MSG_FORUMPOSTVIEW_REQUESTPRAISE_FINISHED              = 4;
    private final int MSG_FORUMPOSTVIEW_REQUESTPRAISE_FAILED                = 5;

    private final int MSG_FORUMPOSTVIEW_REFRESH                             = 31;
    private final int MSG_FORUMPOSTVIEW_LOADNEXTPAGE                        = 32;

    /**
     * Handler for all events
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        // Handler(Callback) binds to the Looper of the thread that constructs this view, so all
        // list and bar updates that follow network callbacks run there. The returned boolean only
        // decides whether Handler.handleMessage also runs, and this Handler does not override it.
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_FORUMPOSTVIEW_RESETLIST:
                    // Posted after the show animation; only notifies the adapter when a list is
                    // already loaded.
                    InitListData();
                    break;
                case MSG_FORUMPOSTVIEW_GETPOST_FINISHED: {
                    // A reply is applied only while a request is marked pending; otherwise it is
                    // ignored.
                    if (false == IsRefreshing()) {
                        return false;
                    }

                    // A body that does not parse, or a reply not marked successful, shows the
                    // failure toast, hides the dialog, clears the pending flag and marks the list
                    // refresh failed.
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)msg.obj);
                    if (retData == null || retData.isSuccessfulReturn() == false) {
                        ToastUtil.shortShow(R.string.str_fail_get_forum_posts);

                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listPostView.DoRefreshFailed();

                        return false;
                    }

                    List<SCForumPostBaseInfo> listPosts = (List<SCForumPostBaseInfo>)retData.getObjectData();
                    if (null == listPosts) {
                        ToastUtil.shortShow(R.string.str_fail_get_forum_posts);

                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listPostView.DoRefreshFailed();

                        return false;
                    }

                    // An empty page counts as the end of data only when it was requested past the
                    // last merged page. With page 2 loaded, an empty reply for page 3 shows the
                    // last-page toast, ends the refresh normally and hides the footer; an empty
                    // page 0 is handled as a failure.
                    if (listPosts.size() <= 0) {
                        if (m_nCurPageIndex < msg.arg1) {
                            ToastUtil.shortShow(R.string.str_last_page_now);

                            DoLoadLogoHide();
                            setRefreshState(false);
                            m_listPostView.DoRefreshComplete();
                            m_listPostView.HideFooterView();

                            return true;
                        }

                        ToastUtil.shortShow(R.string.str_fail_get_forum_posts);

                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listPostView.DoRefreshFailed();

                        return false;
                    }

                    // The page index comes from msg.arg1, which DoGetPostData carried through the
                    // mission's user parameter.
                    m_nCurPageIndex = msg.arg1;

                    m_lockPostData.lock();
                    // Later pages are appended. Page 0, or any page when no list exists, replaces
                    // the list after dropping pending downloads, attachment and head state and row
                    // bindings, because the positions recorded there belong to the old list.
                    if (0 != m_nCurPageIndex && null != m_listPostData) {
                        m_listPostData.addAll(listPosts);
                    } else {
                        ClearWaitingDownloadMission();
                        ClearAttaInfo();
                        ClearHeadInfo();
                        ClearItemView();

                        m_listPostData = listPosts;
                    }
                    m_lockPostData.unlock();

                    // Requires DYPropertyShowManager to hold a current thread. On page 0 only, the
                    // thread's open count is raised by one locally and the attachment state is
                    // rebuilt from the thread's addresses and sizes.
                    SCForumThreadBaseInfo curThread = DYPropertyShowManager.get().getCurForumThread();
                    if (0 == m_nCurPageIndex) {
                        curThread.setOpenCount(curThread.getOpenCount() + 1);

                        m_lockAttaInfo.lock();
                        m_attaInfo = new DYDetailAttaBmpInfo(curThread.getAttaAddrs(), curThread.getAttaSizes());
                        m_lockAttaInfo.unlock();
                    }

                    m_listItemAdapter.notifyDataSetChanged();
                    m_listPostView.DoRefreshComplete();

                    // A page of 15 or more posts shows the load-more footer; a shorter page hides
                    // it. The offset is the bottom bar's top minus one title-bar height: at 1920
                    // px, 0.9216 × 1920 = 1769.47 minus 0.0833 × 1920 = 159.94 gives 1609.54,
                    // rounded to 1610.
                    if (listPosts.size() >= 15) {
                        float fYOffset = (1.f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight();
                        fYOffset -= 0.0833f * SGContextFactory.getScreenHeight();
                        m_listPostView.ShowFooterView((int)(0.5f + fYOffset));
                    } else {
                        m_listPostView.HideFooterView();
                    }

                    // Passes true only after page 0 and false after appended pages.
                    if (0 == m_nCurPageIndex) {
                        m_listPostView.SetShowRefreshData(true);
                    } else {
                        m_listPostView.SetShowRefreshData(false);
                    }

                    DoLoadLogoHide();
                    setRefreshState(false);

                    // Scrolls back to the first row after every successful load, appended pages
                    // included.
                    if (GetPostCount() > 0) {
                        m_listPostView.setSelection(0);
                    }
                }
                break;
                case MSG_FORUMPOSTVIEW_GETPOST_FAILED: {
                    // Failure or cancel of the page request; ignored when nothing is pending,
                    // otherwise ends the refresh as failed.
                    if (false == IsRefreshing()) {
                        return false;
                    }

                    m_listPostView.DoRefreshFailed();

                    DoLoadLogoHide();
                    setRefreshState(false);

                    ToastUtil.shortShow(R.string.str_fail_get_forum_posts);
                }
                break;
                case MSG_FORUMPOSTVIEW_REQUESTPRAISE_FINISHED: {
                    // Reply to a praise request. A missing parse result, a failed return or a
                    // missing payload each show a toast and clear the praise flag without changing
                    // any counts.
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)msg.obj);
                    if (null == retData) {
                        ToastUtil.shortShow(R.string.str_request_praised_failed);
                        setPraiseState(false);
                        return false;
                    }

                    if (retData.isSuccessfulReturn() == false) {
                        // A return code of -19 shows the str_praised_thread message; any other
                        // failed return shows the generic praise failure.
                        if (-19 == retData.getRetCode()) {
                            ToastUtil.shortShow(R.string.str_praised_thread);
                        } else {
                            ToastUtil.shortShow(R.string.str_request_praised_failed);
                        }
                        setPraiseState(false);
                        return false;
                    }

                    SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)retData.getObjectData();
                    if (null == retInfo) {
                        ToastUtil.shortShow(R.string.str_request_praised_failed);
                        setPraiseState(false);
                        return false;
                    }

                    // A result for a user other than the one now signed in is dropped silently,
                    // leaving counts and icons as they were.
                    if (!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())) {
                        setPraiseState(false);
                        return false;
                    }

                    // Success is applied locally: the praise count goes up by one, the thread is
                    // marked as praised by this user, and the bottom bar text and icon change to
                    // match.
                    SCForumThreadBaseInfo curThreadInfo = DYPropertyShowManager.get().getCurForumThread();
                    curThreadInfo.setPraisedCount(curThreadInfo.getPraisedCount() + 1);
                    curThreadInfo.setMePraised(1);
                    m_txtPraise.setText(String.format("%d", curThreadInfo.getPraisedCount()));
                    m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());

                    SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
                    // Slot 2 takes slot 1's ID and head address before slot 1 is overwritten with
                    // the current user, so the host row shows the two newest praisers once the
                    // adapter is notified.
                    curThreadInfo.setPraisedUserID2(curThreadInfo.getPraisedUserID1());
                    curThreadInfo.setPraisedUserID1(curUser.getUserid());
                    curThreadInfo.setPraisedUserHeadAddr2(curThreadInfo.getPraisedUserHeadAddr1());
                    curThreadInfo.setPraisedUserHeadAddr1(curUser.getHeadPath());
                    setPraiseState(false);
                    m_listItemAdapter.notifyDataSetChanged();
                }
                break;
                case MSG_FORUMPOSTVIEW_REQUESTPRAISE_FAILED: {
                    // Failure or cancel of the praise request only shows a toast and clears the
                    // flag.
                    ToastUtil.shortShow(R.string.str_failed_praised);
                    setPraiseState(false);
                }
                break;
                case MSG_FORUMPOSTVIEW_REFRESH: {
                    // Pull-down asks for page 0 unless a request is pending. If the request cannot
                    // be queued, the flag is cleared at once and the list is told the refresh
                    // failed.
                    if (false == IsRefreshing()) {
                        setRefreshState(true);

                        if (false == DoGetPostData(0)) {
                            setRefreshState(false);
                            m_listPostView.DoRefreshFailed();
                        }
                    }
                }
                break;
                case MSG_FORUMPOSTVIEW_LOADNEXTPAGE: {
                    // Pull-up asks for the page after m_nCurPageIndex, with the same guard and
                    // failure handling as pull-down.
                    if (false == IsRefreshing()) {
                        setRefreshState(true);

                        if (false == DoGetPostData(m_nCurPageIndex + 1)) {
                            setRefreshState(false);
                            m_listPostView.DoRefreshFailed();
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
     * Row count comes from GetPostCount and each row reads m_listPostData by position. A single
     * inflated layout holds both the host and the reply block, and getView shows one and hides the
     * other.
     */
    private class ForumPostsListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ForumPostsListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return GetPostCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position from m_listPostData, so no item object or stable ID is
            // provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds five attachment slots, each a zero-sized container holding one image view that
         * fills it. getView later sizes each used slot from the attachment size and hides the
         * rest, so five is the most thumbnails a host row can show.
         */
        private void initHostBrowseLayout(ForumPostListViewHolder holder) {
            holder.hostBrowseImgsLayout = new RelativeLayout[5];
            holder.hostBrowseImgs = new SGCustomLoadImageView[5];

            for (int i = 0; i < 5; ++i) {
                holder.hostBrowseImgsLayout[i] = new RelativeLayout(DYMainActivity.m_mainActivity);
                LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(0, 0);
                // Converts the dp spacing to pixels with SeanUtil.dip2px and rounds it to the
                // nearest integer.
                imgLayoutParam.topMargin = (int) (0.5f + SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_nBrowseImgVerDiff));
                holder.hostBrowseImgsLayout[i].setLayoutParams(imgLayoutParam);
                holder.hostBrowseImgsLayout[i].setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.loadingimg_bk_color));
                holder.hostBrowseImgLayout.addView(holder.hostBrowseImgsLayout[i]);

                holder.hostBrowseImgs[i] = new SGCustomLoadImageView(DYMainActivity.m_mainActivity);
                holder.hostBrowseImgs[i].setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                holder.hostBrowseImgs[i].setDrawMode(4);
                holder.hostBrowseImgsLayout[i].addView(holder.hostBrowseImgs[i]);
            }
        }

        /**
         * Binds one post. It reads the current thread for host fields, records which row view now
         * shows this position, then fills the host or reply block under m_lockPostData. Host rows
         * also start or reuse thumbnail and head downloads, whose listeners later repaint the same
         * views if the row is still on screen.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SCForumThreadBaseInfo curThread = DYPropertyShowManager.get().getCurForumThread();

            ForumPostListViewHolder holder;
            // A fresh row: inflate, look up every view, give the head views their head-image mode
            // and set the fixed count icons once, then keep the holder in the tag for reuse.
            if (convertView == null) {
                holder = new ForumPostListViewHolder();

                convertView = mInflater.inflate(R.layout.layout_forum_post_list, null);

                holder.hostLayout = (LinearLayout)convertView.findViewById(R.id.forumpost_list_host_item_layout);
                holder.imgHostHead = (SGCustomLoadImageView) convertView.findViewById(R.id.forumpost_list_host_item_title_head_img);
                holder.txtHostName = (TextView) convertView.findViewById(R.id.forumpost_list_host_item_title_info_name_text);
                holder.txtHostDate = (TextView) convertView.findViewById(R.id.forumpost_list_host_item_title_info_date_text);
                holder.txtHostSubject = (TextView) convertView.findViewById(R.id.forumpost_list_host_item_subject_text);
                holder.txtHostContent = (TextView) convertView.findViewById(R.id.forumpost_list_host_item_content_text);
                holder.hostBrowseImgLayout = (LinearLayout) convertView.findViewById(R.id.forumpost_list_host_item_browseimg_layout);
                holder.browsedCountImgIcon = (ImageView)convertView.findViewById(R.id.forumpost_list_host_item_browsecount_iconimg);
                holder.txtBrowsedCount = (TextView) convertView.findViewById(R.id.forumpost_list_host_item_browse_count_text);
                holder.hostPraiseUserLayout = (LinearLayout)convertView.findViewById(R.id.forumpost_list_host_item_praiseuser_layout);
                holder.hostPraisedImgIcon = (ImageView)convertView.findViewById(R.id.forumpost_list_host_item_praiseduser_iconimg);
                holder.hostPraisedUserImg1 = (SGCustomLoadImageView)convertView.findViewById(R.id.forumpost_list_host_item_praiseuser_head_img1);
                holder.hostPraisedUserImg2 = (SGCustomLoadImageView)convertView.findViewById(R.id.forumpost_list_host_item_praiseuser_head_img2);
                holder.txtHostPraisedCount = (TextView) convertView.findViewById(R.id.forumpost_list_host_item_praiseuser_count);
                initHostBrowseLayout(holder);

                holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.forumpost_list_reply_item_layout);
                holder.imgReplyHead = (SGCustomLoadImageView) convertView.findViewById(R.id.forumpost_list_reply_item_title_head_img);
                holder.txtReplyName = (TextView) convertView.findViewById(R.id.forumpost_list_reply_item_title_info_name_text);
                holder.txtReplyDate = (TextView) convertView.findViewById(R.id.forumpost_list_reply_item_title_info_date_text);
                holder.txtReplyContent = (TextView) convertView.findViewById(R.id.forumpost_list_reply_item_content_text);
                holder.txtReplyBottomDivider = (TextView) convertView.findViewById(R.id.forumpost_list_reply_item_bottom_divider);

                holder.imgHostHead.setHeadImage();
                holder.imgReplyHead.setHeadImage();
                holder.hostPraisedUserImg1.setHeadImage();
                holder.hostPraisedUserImg2.setHeadImage();

                holder.browsedCountImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
                holder.hostPraisedImgIcon.setImageBitmap(DYGeneralImageRes.get().getPraiseCountImageBitmap());

                convertView.setTag(holder);

                // On a fresh row at position 0, each of the five slot views is registered under
                // (slot << 32) | 0 so a pending thumbnail download can reach it; at any other
                // position the loop stores nothing.
                m_lockDownloadMission.lock();
                for (long nTmp = 0; nTmp < 5; nTmp++) {
                    Long lIndex = (nTmp << 32) | position;
                    if (0 == position) {
                        m_mapItemHostImageView.put(lIndex, holder.hostBrowseImgs[(int) nTmp]);
                    }
                }
                m_lockDownloadMission.unlock();
            } else {
                holder = (ForumPostListViewHolder)convertView.getTag();
            }

            boolean bItemViewChanged = false;

            // When this position is now shown by a different view, the map is updated and
            // bItemViewChanged is set; status 2 below then reloads the thumbnail by path instead
            // of re-decoding it into the view.
            m_lockItemView.lock();
            if (convertView != m_mapItemView.get(position)) {
                DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
                m_mapItemView.put(position, convertView);
                bItemViewChanged = true;
            }
            m_lockItemView.unlock();

            // Only the last row shows the bottom divider; with 10 posts that is position 9.
            if (GetPostCount() - 1 == position) {
                holder.txtReplyBottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.txtReplyBottomDivider.setVisibility(View.GONE);
            }

            // The post lock stays held until the row is fully bound, so the list cannot be
            // replaced mid-row. Locks taken inside follow attachment-then-download and
            // head-then-download order, matching the download listeners.
            m_lockPostData.lock();
            final SCForumPostBaseInfo postInfo = m_listPostData.get(position);
            final SCForumPostBaseInfo curPostInfo = postInfo;
            // The post flagged with getIsFirst() == 1 is drawn as the host block; all others take
            // the reply branch below.
            if (1 == postInfo.getIsFirst()) {
                holder.hostLayout.setVisibility(View.VISIBLE);
                holder.replyLayout.setVisibility(View.GONE);

                holder.imgHostHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoShowAuthorInfo(curPostInfo);
                    }
                });
                // The author head uses slot type 0, so its wait is recorded in
                // m_mapItemHeadImageView under this position.
                UpdateUserHead(position, 0, holder.imgHostHead, postInfo.getAuthorHeadAddr());
                holder.txtHostName.setText(postInfo.getAuthorAlias());
                String strLastUpdateDate = DYUtils.getDateDescByDate(postInfo.getPubDate());
                holder.txtHostDate.setText(strLastUpdateDate);

                // The subject comes from the thread, not the post, and is hidden when null or
                // empty.
                String strSubject = curThread.getSubject();
                if ((null == strSubject) || (strSubject.isEmpty())) {
                    holder.txtHostSubject.setVisibility(View.GONE);
                } else {
                    holder.txtHostSubject.setVisibility(View.VISIBLE);
                    holder.txtHostSubject.setText(strSubject);
                }

                String strHostContent = postInfo.getPostContent();
                if(GeneralUtil.IsEmptyString(strHostContent)) {
                    holder.txtHostContent.setVisibility(View.GONE);
                }else {
                    holder.txtHostContent.setVisibility(View.VISIBLE);
                    holder.txtHostContent.setText(strHostContent);
                }

                // The attachment area appears only when the thread's picture count is above zero.
                if (curThread.getPicCount() > 0) {
                    holder.hostBrowseImgLayout.setVisibility(View.VISIBLE);

                    m_lockAttaInfo.lock();
                    if (null != m_attaInfo) {
                        // A slot whose size or URL is missing is hidden; otherwise its container
                        // is sized to the attachment's x and y in pixels.
                        for (int nAttaIndex = 0; nAttaIndex < m_attaInfo.getAttaCount(); nAttaIndex++) {
                            final RelativeLayout tmpLayout = holder.hostBrowseImgsLayout[nAttaIndex];
                            final Point ptImage = m_attaInfo.getAttaSize(nAttaIndex);
                            final String strAttaHttpFile = m_attaInfo.getHttpFile(nAttaIndex);
                            if ((null == ptImage) || (null == strAttaHttpFile)) {
                                tmpLayout.setVisibility(View.GONE);
                            } else {
                                tmpLayout.setVisibility(View.VISIBLE);

                                LinearLayout.LayoutParams imgLayoutParam = (LinearLayout.LayoutParams) tmpLayout.getLayoutParams();
                                imgLayoutParam.width = ptImage.x;
                                imgLayoutParam.height = ptImage.y;
                                tmpLayout.setLayoutParams(imgLayoutParam);

                                final SGCustomLoadImageView tmpImgView = holder.hostBrowseImgs[nAttaIndex];
                                // Packs slot and position the same way as the fresh-row
                                // registration, so the listener and getView agree on keys.
                                final Long lIndex = (((long) nAttaIndex) << 32) | position;

                                final int nTmpAttaIndex = nAttaIndex;

                                // A click on a slot with status 4 queues its download and records
                                // the outcome; any other status opens the attachment viewer at
                                // that slot. Both branches take the attachment lock before the
                                // download lock and release the attachment lock before leaving.
                                tmpImgView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        m_lockAttaInfo.lock();
                                        if (4 == m_attaInfo.getDownloadStatus(nTmpAttaIndex)) {
                                            m_lockDownloadMission.lock();
                                            if (m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null) {
                                                m_mapItemHostImageView.put(lIndex, tmpImgView);

                                                // The local file name is the text after the last
                                                // "/"; a URL with no "/" gets the logo image and
                                                // status 3 instead of a download.
                                                int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
                                                if (nFileNameIndex >= 0) {
                                                    String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
                                                    String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
                                                    DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
                                                    mission.setMissionID(strAttaHttpFile.hashCode());
                                                    mission.setHttpAddr(strAttaHttpFile);
                                                    mission.setLocalDir(strLocalDir);
                                                    mission.setLocalName(strFileName);
                                                    mission.setListener(m_thumbHostImgDownloadListener);
                                                    int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView);
                                                    // The queue result picks the status: 0 sets 1 and
                                                    // records the mission, -1 sets 3, 1 sets 2 and
                                                    // stores the image view's current path as the local
                                                    // file, and 2 sets 4.
                                                    if (0 == nRetStatus) {
                                                        m_attaInfo.setDownloadStatus(nTmpAttaIndex, 1);
                                                        m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
                                                    } else if (-1 == nRetStatus) {
                                                        m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
                                                    } else if (1 == nRetStatus) {
                                                        m_attaInfo.setDownloadStatus(nTmpAttaIndex, 2);
                                                        m_attaInfo.setLocalFile(nTmpAttaIndex, tmpImgView.GetCustomImagePath());
                                                    } else if (2 == nRetStatus) {
                                                        m_attaInfo.setDownloadStatus(nTmpAttaIndex, 4);
                                                    }
                                                } else {
                                                    tmpImgView.setDrawMode(4);
                                                    tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                                                    m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
                                                }
                                            }
                                            m_lockDownloadMission.unlock();
                                            m_lockAttaInfo.unlock();
                                        } else {
                                            m_lockAttaInfo.unlock();

                                            DoShowAtta(nTmpAttaIndex);
                                        }
                                    }
                                });

                                // The stored status decides how the slot is drawn on each bind.
                                int nStatus = m_attaInfo.getDownloadStatus(nAttaIndex);
                                switch (nStatus) {
                                    // Status 0: when no mission is registered under this URL's
                                    // hash, registers the view and queues the download with
                                    // m_bShowPic, mapping the result exactly as the click path
                                    // does.
                                    case 0:
                                        m_lockDownloadMission.lock();
                                        if (m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null) {
                                            m_mapItemHostImageView.put(lIndex, tmpImgView);

                                            int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
                                            if (nFileNameIndex >= 0) {
                                                String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
                                                String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
                                                DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
                                                mission.setMissionID(strAttaHttpFile.hashCode());
                                                mission.setHttpAddr(strAttaHttpFile);
                                                mission.setLocalDir(strLocalDir);
                                                mission.setLocalName(strFileName);
                                                mission.setListener(m_thumbHostImgDownloadListener);
                                                int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView, m_bShowPic);
                                                if (0 == nRetStatus) {
                                                    m_attaInfo.setDownloadStatus(nAttaIndex, 1);
                                                    m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
                                                } else if (-1 == nRetStatus) {
                                                    m_attaInfo.setDownloadStatus(nAttaIndex, 3);
                                                } else if (1 == nRetStatus) {
                                                    m_attaInfo.setDownloadStatus(nAttaIndex, 2);
                                                    m_attaInfo.setLocalFile(nAttaIndex, tmpImgView.GetCustomImagePath());
                                                } else if (2 == nRetStatus) {
                                                    m_attaInfo.setDownloadStatus(nAttaIndex, 4);
                                                }
                                            } else {
                                                tmpImgView.setDrawMode(4);
                                                tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                                                m_attaInfo.setDownloadStatus(nAttaIndex, 3);
                                            }
                                        }
                                        m_lockDownloadMission.unlock();
                                        break;
                                    // Status 1: a download is pending, so only the packed key is
                                    // pointed at this view and the listener paints whichever view
                                    // now shows the slot.
                                    case 1:
                                        m_lockDownloadMission.lock();
                                        m_mapItemHostImageView.put(lIndex, tmpImgView);
                                        m_lockDownloadMission.unlock();
                                        break;
                                    // Status 2: when the view already holds that local path and
                                    // the row view is unchanged, it is re-decoded through
                                    // SGImageFactory; otherwise the view is hidden, loaded by path
                                    // and shown again.
                                    case 2: {
                                        String strTmpLocalFile = m_attaInfo.getLocalFile(nAttaIndex);
                                        if (strTmpLocalFile.equals(tmpImgView.GetCustomImagePath()) && (bItemViewChanged == false)) {
                                            tmpImgView.setDrawMode(3);
                                            tmpImgView.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
                                        } else {
                                            tmpImgView.AfterHide();
                                            tmpImgView.setDrawMode(3);
                                            tmpImgView.SetCustomImage(0, strTmpLocalFile, 8);
                                            tmpImgView.AfterShow();
                                        }
                                    }
                                    break;
                                    // Status 3, set on a -1 result, a URL without "/" or a failed
                                    // download, shows the logo bitmap; status 4, set when the
                                    // queue returned 2, shows the click bitmap that the click
                                    // handler turns into a download.
                                    case 3:
                                        tmpImgView.setDrawMode(4);
                                        tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                                        break;
                                    case 4:
                                        tmpImgView.setDrawMode(4);
                                        tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getClickImageBitmap());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // Hides the slots above the attachment count; with 3 attachments, slots 3 and
                    // 4 are hidden.
                    for (int nAttaIndex = m_attaInfo.getAttaCount(); nAttaIndex < 5; nAttaIndex++) {
                        holder.hostBrowseImgsLayout[nAttaIndex].setVisibility(View.GONE);
                    }
                    m_lockAttaInfo.unlock();
                } else {
                    holder.hostBrowseImgLayout.setVisibility(View.GONE);
                }
                // The open count is inserted into the str_browsed_count format string.
                holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count),
                        curThread.getOpenCount()));

                // The praiser block is hidden when the count is zero or below. Slot 2 is only
                // considered when slot 1 has an ID, and each head opens DoClickPraiseUser for that
                // slot's user.
                if (curThread.getPraisedCount() <= 0) {
                    holder.hostPraiseUserLayout.setVisibility(View.GONE);
                } else {
                    holder.hostPraiseUserLayout.setVisibility(View.VISIBLE);

                    Long lPraiseUser1ID = curThread.getPraisedUserID1();
                    if (null == lPraiseUser1ID) {
                        holder.hostPraisedUserImg1.setVisibility(View.GONE);
                    } else {
                        holder.hostPraisedUserImg1.setVisibility(View.VISIBLE);
                        UpdateUserHead(position, 1, holder.hostPraisedUserImg1, curThread.getPraisedUserHeadAddr1());
                        holder.hostPraisedUserImg1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DoClickPraiseUser(curThread.getPraisedUserID1());
                            }
                        });

                        Long lPraiseUser2ID = curThread.getPraisedUserID2();
                        if (null == lPraiseUser2ID) {
                            holder.hostPraisedUserImg2.setVisibility(View.GONE);
                        } else {
                            holder.hostPraisedUserImg2.setVisibility(View.VISIBLE);
                            UpdateUserHead(position, 2, holder.hostPraisedUserImg2, curThread.getPraisedUserHeadAddr2());
                            holder.hostPraisedUserImg2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DoClickPraiseUser(curThread.getPraisedUserID2());
                                }
                            });
                        }
                    }

                    // The numeric count appears only above 2; with one or two praisers only their
                    // heads are shown.
                    if (curThread.getPraisedCount() > 2) {
                        holder.txtHostPraisedCount.setText(String.format("%d", curThread.getPraisedCount()));
                        holder.txtHostPraisedCount.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtHostPraisedCount.setVisibility(View.GONE);
                    }
                    // A click anywhere on the praiser block opens the full praising-user list.
                    holder.hostPraiseUserLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DoShowPraiseUsers();
                        }
                    });
                }
            } else {
                // Reply rows use the same author head slot type 0 as the host and show a date with
                // time instead of the host's date text.
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.hostLayout.setVisibility(View.GONE);

                UpdateUserHead(position, 0, holder.imgReplyHead, postInfo.getAuthorHeadAddr());
                holder.imgReplyHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DoShowAuthorInfo(curPostInfo);
                    }
                });
                holder.txtReplyName.setText(postInfo.getAuthorAlias());
                String strLastUpdateDate = DYUtils.getDateTimeDescByDate(postInfo.getPubDate());
                holder.txtReplyDate.setText(strLastUpdateDate);

                String strReplyContent = postInfo.getPostContent();
                if (GeneralUtil.IsEmptyString(strReplyContent)) {
                    holder.txtReplyContent.setVisibility(View.GONE);
                } else {
                    holder.txtReplyContent.setVisibility(View.VISIBLE);
                    holder.txtReplyContent.setText(strReplyContent);
                }
            }
            m_lockPostData.unlock();

            return convertView;
        }

    }

    /**
     * Draws one head image for the given position and slot type (0 author, 1 and 2 praise slots),
     * reusing the shared state for the address: it queues a download the first time, waits while
     * one is pending, then loads the stored file or falls back to the default head.
     */
    private void UpdateUserHead(int nPosition, int nType, SGCustomLoadImageView imgView, String strHeadAddr) {
        // A null or empty address gets the default head; the view is reset only when it holds a
        // different bitmap, so repeated binds skip the invalidate.
        if ((null == strHeadAddr) || (strHeadAddr.isEmpty())) {
            Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
            if (bmp != imgView.getImage()) {
                imgView.setImage(bmp);
                imgView.invalidate();
            }
            return;
        }

        // The head lock is held for the whole lookup, and the download lock is taken inside it,
        // the same order the head listener uses.
        m_lockHeadInfo.lock();

        // The first request for an address creates its state, so later rows with that address
        // reuse it.
        DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
        if (null == headInfo) {
            headInfo = new DYPraiseUserHeadBmpInfo();
            m_mapHeadInfo.put(strHeadAddr, headInfo);
        }

        int nStatus = headInfo.getDownloadStatus();
        switch (nStatus) {
            case 0:
                m_lockDownloadMission.lock();
                // When no mission is registered under this address's hash, the view is recorded
                // for its slot type and a download into the cache's head folder is queued.
                String strTmpHttp = m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode());
                if (null == strTmpHttp) {
                    switch (nType) {
                        case 0:
                            m_mapItemHeadImageView.put(nPosition, imgView);
                            break;
                        case 1:
                            m_mapItemPraiseUser1ImageView.put(nPosition, imgView);
                            break;
                        case 2:
                            m_mapItemPraiseUser2ImageView.put(nPosition, imgView);
                            break;
                        default:
                            break;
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
                        int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
                        // The queue result picks the status: 0 sets 1, adds this position to the
                        // list for the slot type and maps the mission to the address; -1 sets 3; 1
                        // sets 2 with the view's current path as the local file; 2 sets 4.
                        if (0 == nRetStatus) {
                            headInfo.setDownloadStatus(1);

                            switch (nType) {
                                case 0:
                                    headInfo.addIndexToList(nPosition);
                                    break;
                                case 1:
                                    headInfo.addPraiseUser1IndexToList(nPosition);
                                    break;
                                case 2:
                                    headInfo.addPraiseUser2IndexToList(nPosition);
                                    break;
                                default:
                                    break;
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
                        // An address with no "/" cannot yield a file name, so it is marked 3 and
                        // shows the default head.
                        headInfo.setDownloadStatus(3);
                        imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                        imgView.invalidate();
                    }
                }
                m_lockDownloadMission.unlock();
                break;
            // Status 1: a download is pending, so this view and position are added for the slot
            // type and show the default head until the listener paints them.
            case 1:
                m_lockDownloadMission.lock();
                switch (nType) {
                    case 0:
                        m_mapItemHeadImageView.put(nPosition, imgView);
                        headInfo.addIndexToList(nPosition);
                        break;
                    case 1:
                        m_mapItemPraiseUser1ImageView.put(nPosition, imgView);
                        headInfo.addPraiseUser1IndexToList(nPosition);
                        break;
                    case 2:
                        m_mapItemPraiseUser2ImageView.put(nPosition, imgView);
                        headInfo.addPraiseUser2IndexToList(nPosition);
                        break;
                    default:
                        break;
                }
                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                imgView.invalidate();
                m_lockDownloadMission.unlock();
                break;
            // Status 2: the stored local file is loaded into the view.
            case 2:
                imgView.setDrawMode(1);
                imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
                imgView.AfterShow();
                break;
            // Status 3 and every other value, 4 included, show the default head, again skipping
            // the reset when it is already shown.
            case 3:
            default:
                Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
                if (bmp != imgView.getImage()) {
                    imgView.setImage(bmp);
                    imgView.invalidate();
                }
                break;
        }

        m_lockHeadInfo.unlock();
    }

    /**
     * Customized listener for waiting events
     */
    private DYWaitingListener m_waitingGetPostsDlgListener = new DYWaitingListener() {
        @Override
        public void waitingFinished() {
        }

        // Cancelling the loading dialog leaves this view through the back-button path.
        @Override
        public void waitingCanceled() {
            DYSwitchViewManager.get().DoBackBtnPressed();
        }
    };

    /**
     * Click on a praising user's head; does nothing yet
     */
    private void DoClickPraiseUser(long lUserID) {

    }

    /**
     * Click to praise the thread
     */
    private void DoClickPraise() {
        // Guests see a login toast, 7 is recorded with the login buffer manager, and the login
        // view opens; signed-in users go on to DoRealPraise.
        if (SysConfigInfo.get().IsCurGuestUser()) {
            ToastUtil.longShow(R.string.str_login_before_praise);

            DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(7);
            DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
        } else {
            DoRealPraise();
        }
    }

    private void DoRealPraise() {
        // Does nothing without a current thread, toasts when this user already praised it, and
        // sends nothing while another praise request is pending; a request that cannot be queued
        // clears the flag and shows a failure toast.
        SCForumThreadBaseInfo threadInfo = DYPropertyShowManager.get().getCurForumThread();
        if (null == threadInfo) {
            return;
        }

        if (threadInfo.getMePraised() >= 1) {
            ToastUtil.shortShow(R.string.str_praised_thread);
            return;
        }

        if (!IsPraising()) {
            setPraiseState(true);
            if (!DoRequestPraise(threadInfo)) {
                setPraiseState(false);
                ToastUtil.shortShow(R.string.str_failed_praised);
            }
        }
    }

    /**
     * Returns true only when the URL parses and the worker accepts the mission; any exception is
     * printed and false is returned.
     */
    private boolean DoRequestPraise(SCForumThreadBaseInfo threadInfo) {
        boolean bRequested = false;

        // The praise URL template is filled with the thread ID and the signed-in user's ID; new
        // URL rejects a malformed result before the mission is built.
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfPraiseForumThread(), threadInfo.getThreadID(), SysConfigInfo.get().GetCurUserID());
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setRequestType(2);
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
                    // The reply body is decoded with the platform charset and handed to mHandler
                    // as the message object; failure and cancel both post the failed message.
                    if (succesed) {
                        String strInfo = new String(mission.getHttpData());
                        mHandler.obtainMessage(MSG_FORUMPOSTVIEW_REQUESTPRAISE_FINISHED, strInfo).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_FORUMPOSTVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_FORUMPOSTVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0)) {
                bRequested = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRequested;
    }

    /**
     * Click to reply the thread
     */
    private void DoClickCommentThread() {
        // Same login gate as praising, recording 8 instead; signed-in users record a reply target
        // of type 2 for the current thread and open the reply view, and nothing happens when no
        // thread is set.
        if (SysConfigInfo.get().IsCurGuestUser()) {
            ToastUtil.longShow(R.string.str_login_before_reply);

            DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(8);
            DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
        } else {
            SCForumThreadBaseInfo threadInfo = DYPropertyShowManager.get().getCurForumThread();
            if (threadInfo != null) {
                DYReplyManager.get().setCurReplyData(2, threadInfo.getThreadID(), threadInfo);
                DYSwitchViewManager.get().ShowChildModuleView(DYGeneralReplyView.ID_MODULE_VIEW, true);
            }
        }
    }

    private void DoShowAuthorInfo(SCForumPostBaseInfo postInfo) {
        // A post by the signed-in user opens the own-profile view; any other author is stored in
        // DYOtherUserManager with ID, alias and head address before the other-user view opens.
        if (postInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID())) {
            DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
        } else {
            DYOtherUserManager.get().setOtherUser(postInfo.getAuthorID(), postInfo.getAuthorAlias(), postInfo.getAuthorHeadAddr());
            DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
        }
    }

    private void DoShowPraiseUsers() {
        SCForumThreadBaseInfo threadInfo = DYPropertyShowManager.get().getCurForumThread();
        if (null == threadInfo) {
            return;
        }

        // Records this view as parent plus the thread ID and object, then opens the praising-user
        // view; nothing happens without a current thread.
        DYPraiseUserManager.get().setParentModuleViewID(getModuleViewID());
        DYPraiseUserManager.get().setKeyID(threadInfo.getThreadID());
        DYPraiseUserManager.get().setKeyObj(threadInfo);

        DYSwitchViewManager.get().ShowChildModuleView(DYPraiseUserView.ID_MODULE_VIEW, true);
    }

    private void DoShowAtta(int nAttaIndex) {
        SCForumThreadBaseInfo threadInfo = DYPropertyShowManager.get().getCurForumThread();
        if (null == threadInfo) {
            return;
        }

        // Records attachment types 1 and 2, the chosen slot index and the thread ID before opening
        // the attachment view, so that view can find the image to start from.
        DYAttachInfoManager.get().SetAttachType(1);
        DYAttachInfoManager.get().SetSwitchAttachType(2);
        DYAttachInfoManager.get().SetAttachSelIndex(nAttaIndex);
        DYAttachInfoManager.get().SetAttachThreadID(threadInfo.getThreadID());

        DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
    }

    /**
     * Customized listener for loading the thread's attachment thumbnails
     */
    private ImageDownloadHandleListener m_thumbHostImgDownloadListener = new ImageDownloadHandleListener() {
        // Marks the attachment as status 3 and, if its row is on screen, shows the logo in the
        // waiting view. The mission entry is removed whether or not it was found.
        @Override
        public void onFailed(long lMissionID) {
            m_lockAttaInfo.lock();
            m_lockDownloadMission.lock();
            Long param = m_mapDownloadMissionToPosition.get(lMissionID);
            if (null != param) {
                // The int cast keeps the low 32 bits as position and the shift yields the slot:
                // (3L << 32) | 7 gives position 7, slot 3.
                final int nPosition = (int) (param & Long.MAX_VALUE);
                final int nAttaIndex = (int)((param & Long.MAX_VALUE) >> 32);

                if (null != m_attaInfo) {
                    m_attaInfo.setDownloadStatus(nAttaIndex, 3);

                    if (isListItemVisible(nPosition)) {
                        SGCustomLoadImageView imgView = m_mapItemHostImageView.get(param);
                        if (null != imgView) {
                            imgView.setDrawMode(4);
                            imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                        }
                    }
                }
            }
            m_mapDownloadMissionToPosition.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockAttaInfo.unlock();
        }

        @Override
        public void onFinished(long lMissionID, String strImagePath) {
            // Takes the attachment lock before the download lock, the same order getView and the
            // click handler use.
            m_lockAttaInfo.lock();
            m_lockDownloadMission.lock();
            Long param = m_mapDownloadMissionToPosition.get(lMissionID);
            if (null != param) {
                final int nPosition = (int) (param & Long.MAX_VALUE);
                final int nAttaIndex = (int) (param >> 32);

                if (null != m_attaInfo) {
                    // Stores status 2 and the file path so later binds load from disk, then
                    // reloads the visible view with the same arguments getView uses for a stored
                    // file.
                    m_attaInfo.setDownloadStatus(nAttaIndex, 2);
                    m_attaInfo.setLocalFile(nAttaIndex, strImagePath);

                    if (isListItemVisible(nPosition)) {
                        SGCustomLoadImageView imgView = m_mapItemHostImageView.get(param);
                        if (null != imgView) {
                            imgView.AfterHide();
                            imgView.setDrawMode(3);
                            imgView.SetCustomImage(0, strImagePath, 8);
                            imgView.AfterShow();
                        }
                    }
                }
            }
            m_mapDownloadMissionToPosition.remove(lMissionID);
            m_lockDownloadMission.unlock();
            m_lockAttaInfo.unlock();
        }
    };

    /**
     * Customized listener for loading user head pictures
     */
    private ImageDownloadHandleListener m_headImgDownloadListener = new ImageDownloadHandleListener() {
        // Marks the address as status 3 and gives every visible row waiting on it, in each of the
        // three slot lists, the default head. The mission entry is removed in every case.
        @Override
        public void onFailed(long lMissionID) {
            m_lockHeadInfo.lock();
            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (null != strHttpFile) {
                DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (null != headInfo) {
                    headInfo.setDownloadStatus(3);
                }

                List<Integer> listIndex = headInfo.getIndexList();
                if (null != listIndex) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
                            if (null != imgView) {
                                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                                imgView.invalidate();
                            }
                        }
                    }
                }

                listIndex = headInfo.getPraiseUser1IndexList();
                if (null != listIndex) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
                            if (null != imgView) {
                                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                                imgView.invalidate();
                            }
                        }
                    }
                }

                listIndex = headInfo.getPraiseUser2IndexList();
                if (null != listIndex) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
                            if (null != imgView) {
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
            // Marks the address as status 2 with its file path, then loads that file into every
            // visible waiting view of all three slot types.
            m_lockHeadInfo.lock();
            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (null != strHttpFile) {
                DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (null != headInfo) {
                    headInfo.setDownloadStatus(2);
                    headInfo.setHeadLocalFile(strImagePath);
                }

                List<Integer> listIndex = headInfo.getIndexList();
                if (null != listIndex) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
                            if (null != imgView) {
                                imgView.setDrawMode(3);
                                imgView.SetCustomImage(0, strImagePath, 7);
                                imgView.AfterShow();
                            }
                        }
                    }
                }

                listIndex = headInfo.getPraiseUser1IndexList();
                if (null != listIndex) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
                            if (null != imgView) {
                                imgView.setDrawMode(3);
                                imgView.SetCustomImage(0, strImagePath, 7);
                                imgView.AfterShow();
                            }
                        }
                    }
                }

                listIndex = headInfo.getPraiseUser2IndexList();
                if (null != listIndex) {
                    for (Integer nPosition : listIndex) {
                        if (isListItemVisible(nPosition)) {
                            SGCustomLoadImageView imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
                            if (null != imgView) {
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
     * Holds the views of one inflated row: host block fields first, then the reply block, so
     * getView can fill either without searching again.
     */
    private final class ForumPostListViewHolder {
        public LinearLayout hostLayout;
        public SGCustomLoadImageView imgHostHead;
        public TextView txtHostName;
        public TextView txtHostDate;
        public TextView txtHostSubject;
        public TextView txtHostContent;
        public LinearLayout hostBrowseImgLayout;
        public RelativeLayout[] hostBrowseImgsLayout;
        public SGCustomLoadImageView[] hostBrowseImgs;
        public ImageView browsedCountImgIcon;
        public TextView txtBrowsedCount;
        public LinearLayout hostPraiseUserLayout;
        public ImageView hostPraisedImgIcon;
        public SGCustomLoadImageView hostPraisedUserImg1;
        public SGCustomLoadImageView hostPraisedUserImg2;
        public TextView txtHostPraisedCount;

        public LinearLayout replyLayout;
        public SGCustomLoadImageView imgReplyHead;
        public TextView txtReplyName;
        public TextView txtReplyDate;
        public TextView txtReplyContent;
        public TextView txtReplyBottomDivider;
    }


    /**
     * Module view creation and initialization
     * @param context   system context
     */
    @Override
    public void createModuleView(Context context) {
        // Builds the title bar, bottom bar and list, sizing each from screen height so they stack
        // without overlap, and wires the pull gestures to mHandler.
        m_forumPostRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_forumpost, null);

        // title bar initialization
        m_titleBar = (SGBarView) m_forumPostRoot.findViewById(R.id.forumpostview_titlebar);
        LayoutParams layoutParams = (LayoutParams) m_titleBar.getLayoutParams();
        // Title bar height is 8.33% of the screen; at 1920 px, (int)(0.5 + 159.94) = 160.
        layoutParams.height = (int) (0.5f + 0.0833f * SGContextFactory.getScreenHeight());
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_recommend_detail));
        m_backItem = new SGBarView.SGBarItem(context);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        // bottom bar initialization
        m_bottomLayout = (LinearLayout) m_forumPostRoot.findViewById(R.id.forumpostview_btns_layout);
        LayoutParams layoutParams1 = (LayoutParams) m_bottomLayout.getLayoutParams();
        // The bottom bar starts where its own height ends the screen: at 1920 px, top margin
        // (int)(0.5 + 1769.47) = 1769 and height 151.
        layoutParams1.topMargin = (int) (0.5f + (1 - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight());
        layoutParams1.height = (int) (0.5f + m_fBottomBarHeightScale * SGContextFactory.getScreenHeight());
        m_bottomLayout.setLayoutParams(layoutParams1);
        m_btnPraise = (RelativeLayout) m_bottomLayout.findViewById(R.id.forumpostview_btn_praise);
        m_btnPraise.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DoClickPraise();
            }
        });
        m_imagePraise = (ImageView) m_bottomLayout.findViewById(R.id.forumpostview_btn_praise_img);
        LinearLayout.LayoutParams layoutParamImgPraise = (LinearLayout.LayoutParams) m_imagePraise.getLayoutParams();
        // Icons are sized from screen width and height separately; at 1080 × 1920 that is
        // (int)(0.5 + 60.05) = 60 wide and (int)(0.5 + 61.44) = 61 tall.
        layoutParamImgPraise.width = (int) (0.5f + m_fbottomBtnImgWidthScale * SGContextFactory.getScreenWidth());
        layoutParamImgPraise.height = (int) (0.5f + m_fbottomBtnImgHeightScale * SGContextFactory.getScreenHeight());
        m_imagePraise.setLayoutParams(layoutParamImgPraise);
        m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
        m_txtPraise = (TextView) m_bottomLayout.findViewById(R.id.forumpostview_btn_praise_text);
        m_btnComment = (RelativeLayout) m_bottomLayout.findViewById(R.id.forumpostview_btn_comment);
        m_btnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DoClickCommentThread();
            }
        });
        m_imageComment = (ImageView) m_bottomLayout.findViewById(R.id.forumpostview_btn_comment_img);
        LinearLayout.LayoutParams layoutParamImgComment = (LinearLayout.LayoutParams) m_imageComment.getLayoutParams();
        layoutParamImgComment.width = (int) (0.5f + m_fbottomBtnImgWidthScale * SGContextFactory.getScreenWidth());
        layoutParamImgComment.height = (int) (0.5f + m_fbottomBtnImgHeightScale * SGContextFactory.getScreenHeight());
        m_imageComment.setLayoutParams(layoutParamImgComment);
        m_imageComment.setImageBitmap(DYGeneralImageRes.get().getReplyIconImageBitmap());
        m_txtComment = (TextView) m_bottomLayout.findViewById(R.id.forumpostview_btn_comment_text);

        // list view initialization
        m_layoutListParent = (RelativeLayout) m_forumPostRoot.findViewById(R.id.forumpostview_list_layout);
        LayoutParams layoutParam = (LayoutParams) m_layoutListParent.getLayoutParams();
        // The list fills the space between the title bar and the bottom bar: at 1920 px, top
        // margin 160 and height (int)(0.5 + 0.8383 × 1920) = 1610.
        layoutParam.topMargin = (int) (0.5f + 0.0833f * SGContextFactory.getScreenHeight());
        layoutParam.height = (int) (0.5f + (0.9167f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight());
        m_layoutListParent.setLayoutParams(layoutParam);
        // Adds the status bar height to get screen coordinates; with a 60 px status bar the list
        // spans y 220 to 1830.
        m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
        m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
        m_listPostView = (DYListView) m_forumPostRoot.findViewById(R.id.forumpostview_list);
        m_listItemAdapter = new ForumPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listPostView.setAdapter(m_listItemAdapter);
        m_listPostView.setFlingTriggerRefresh(true);
        // Gestures only post messages, so the pending-request guard and all list changes run on
        // mHandler's thread.
        m_listPostView.setonRefreshListener(new DYListView.OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                mHandler.sendEmptyMessage(MSG_FORUMPOSTVIEW_REFRESH);
            }

            @Override
            public void onPullUpRefresh() {
                mHandler.sendEmptyMessage(MSG_FORUMPOSTVIEW_LOADNEXTPAGE);
            }
        });
    }

    /**
     * Refresh the list if post data has been loaded
     */
    private void InitListData() {
        // Notifies the adapter only when a list is loaded, releasing the post lock on both
        // branches first.
        m_lockPostData.lock();
        if (m_listPostData != null) {
            m_lockPostData.unlock();
            m_listItemAdapter.notifyDataSetChanged();
        } else {
            m_lockPostData.unlock();
        }
    }

    /**
     * Get the ID of the module view
     * @return  ID of the module view
     */
    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    /**
     * Get the main view in the layout
     * @return  View object of the main view
     */
    @Override
    public View getModuleView() {
        return m_forumPostRoot;
    }

    /**
     * Some initialization works, happened after the view is shown
     */
    @Override
    public void afterShowModuleView() {
        // Decides once per showing whether automatic thumbnail downloads are passed the
        // show-picture flag as true.
        if (1 == SysConfigInfo.get().getOnlyWifiHasPicSetting() && !SeanUtil.isWifi(DYMainActivity.m_mainActivity)) {
            m_bShowPic = false;
        } else {
            m_bShowPic = true;
        }

        m_forumPostRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid(false);

        m_titleBar.AfterShow();

        // The praise button shows its count, or the default label when zero, with the praised icon
        // when this user has praised; the comment button shows the post count or the reply label.
        // Without a current thread all three fall back to defaults.
        SCForumThreadBaseInfo threadInfo = DYPropertyShowManager.get().getCurForumThread();
        if (null == threadInfo) {
            m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
            m_txtPraise.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise));
            m_txtComment.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
        } else {
            if (threadInfo.getPraisedCount() <= 0) {
                m_txtPraise.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise));
            } else {
                m_txtPraise.setText(String.format("%d", threadInfo.getPraisedCount()));
            }

            if (threadInfo.getMePraised() > 0) {
                m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());
            } else {
                m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
            }

            if (threadInfo.getPostCount() <= 0) {
                m_txtComment.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
            } else {
                m_txtComment.setText(String.format("%d", threadInfo.getPostCount()));
            }
        }
    }

    @Override
    public void afterShowAnimation() {
        // GetPostCount never returns a negative value, so the reset message is posted after every
        // show animation.
        if (GetPostCount() >= 0) {
            mHandler.sendEmptyMessageDelayed(MSG_FORUMPOSTVIEW_RESETLIST, TIMEINTERVAL_FORUMPOSTVIEW_RESETLIST);
        }
    }

    /**
     * Some clearing works, happened after the view is hidden
     */
    @Override
    public void afterHideModuleView() {
        m_forumPostRoot.setShowing(false);
        m_titleBar.AfterHide();
    }

    private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
        @Override
        public void onBarItemTouchIn(SGBarItem item) {

        }

        @Override
        public void onBarItemTouchOut(SGBarItem item) {

        }

        @Override
        public void onBarItemTouched(SGBarItem item) {
            if (item == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            }
        }

        @Override
        public void onBarTitleTouched() {

        }
    };

    /**
     * press back button, clears the loaded posts and resets the list
     */
    @Override
    public boolean backBtnPressed() {
        // Drops all loaded posts and download state, installs a new adapter and hides the footer,
        // then returns false.
        ClearWaitingDownloadMission();

        m_lockPostData.lock();
        m_listPostData = null;
        m_lockPostData.unlock();

        ClearAttaInfo();
        ClearHeadInfo();
        ClearItemView();

        // Setting a fresh adapter makes the list view discard row views bound to the old data.
        m_listItemAdapter.notifyDataSetChanged();
        m_listItemAdapter = null;
        m_listItemAdapter = new ForumPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listPostView.setAdapter(m_listItemAdapter);
        m_listPostView.HideFooterView();

        return false;
    }

    @Override
    public void forceRefresh() {
        // The title follows the environment: 1 and 2 pick their detail titles, and any other value
        // keeps the current title.
        if (1 == DYPropertyShowManager.get().getCurEnvironment()) {
            m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_recommend_detail));
        } else if (2 == DYPropertyShowManager.get().getCurEnvironment()) {
            m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_forumthread_detail));
        }
        m_titleBar.invalidate();

        // A reload starts only when no request is pending; otherwise only the title is refreshed.
        if (!IsRefreshing()) {
            ClearWaitingDownloadMission();

            m_lockPostData.lock();
            m_listPostData = null;
            m_lockPostData.unlock();

            ClearAttaInfo();
            ClearHeadInfo();
            ClearItemView();

            m_listItemAdapter.notifyDataSetChanged();
            m_listItemAdapter = null;
            m_listItemAdapter = new ForumPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
            m_listPostView.setAdapter(m_listItemAdapter);
            m_listPostView.HideFooterView();

            // Shows a cancelable loading dialog whose cancel leaves the view, then requests page
            // 0; if it cannot be queued, the flag is cleared and the dialog hidden.
            DoLoadLogoShow(m_waitingGetPostsDlgListener, R.string.str_loading_data);

            setRefreshState(true);
            m_nCurPageIndex = 0;
            if (!DoGetPostData(0)) {
                setRefreshState(false);
                DoLoadLogoHide();
            }
        }
    }

    /**
     * Queues an HTTP request for one page of the current thread's posts and returns whether the
     * worker accepted it; the reply reaches mHandler as a finished message with the page index in
     * arg1, or as a failed message.
     */
    private boolean DoGetPostData(int nPageIndex) {
        boolean bRequested = false;

        // Page 0 replaces the whole list, so pending downloads tied to old positions are dropped
        // before asking.
        if (0 == nPageIndex) {
            ClearWaitingDownloadMission();
        }

        String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetForumPostList(), DYPropertyShowManager.get().getCurForumThreadID(), nPageIndex);
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            // The page index travels with the mission so the callback can report which page the
            // reply belongs to.
            mission.setUserParam(nPageIndex);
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
                    if (succesed) {
                        String strInfo = new String(mission.getHttpData());
                        Message msg = new Message();
                        msg.what = MSG_FORUMPOSTVIEW_GETPOST_FINISHED;
                        msg.obj = strInfo;
                        // The user parameter was stored as an int, so it unboxes back to the page
                        // index here.
                        msg.arg1 = (Integer) mission.getUserParam();
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.obtainMessage(MSG_FORUMPOSTVIEW_GETPOST_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_FORUMPOSTVIEW_GETPOST_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0)) {
                bRequested = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRequested;
    }

    /**
     * Sets the attachment state to null under its lock; page 0 rebuilds it.
     */
    private void ClearAttaInfo() {
        m_lockAttaInfo.lock();

        m_attaInfo = null;

        m_lockAttaInfo.unlock();
    }

    /**
     * Forgets every head download state, so the next bind of each address starts from status 0.
     */
    private void ClearHeadInfo() {
        m_lockHeadInfo.lock();

        m_mapHeadInfo.clear();

        m_lockHeadInfo.unlock();
    }

    /**
     * Forgets which row view shows which position, so visibility checks fail until getView binds
     * rows again.
     */
    private void ClearItemView() {
        m_lockItemView.lock();
        m_mapItemView.clear();
        m_lockItemView.unlock();
    }

    /**
     * A row counts as visible when it straddles the list's top edge or starts above its bottom
     * edge. With the list spanning 220 to 1830, a row at y 200 and 50 px tall reaches 250, so it
     * is visible; a row starting at 1830 is not. Unbound positions are never visible.
     */
    private boolean isListItemVisible(int nItem) {
        m_lockItemView.lock();
        View itemView = m_mapItemView.get(nItem);
        if (null == itemView) {
            m_lockItemView.unlock();
            return false;
        }

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);

        int nViewHeight = itemView.getHeight();
        int nViewTop = location[1];

        boolean bVisible = false;
        if (nViewTop < m_nListViewTopPos) {
            if (nViewTop + nViewHeight > m_nListViewTopPos) {
                bVisible = true;
            } else {
                bVisible = false;
            }
        } else if (nViewTop < m_nListViewBottomPos) {
            bVisible = true;
        } else {
            bVisible = false;
        }
        m_lockItemView.unlock();

        return bVisible;
    }

    /**
     * Appends a newly posted reply, taking content, IDs and date from the given post and the
     * author alias, gender and head from the signed-in user. It is flagged as not first so it
     * renders as a reply; m_listPostData must already hold a loaded list. The comment button then
     * shows the thread's post count.
     */
    public void AddNewPost(SCForumPostBaseInfo postInfo) {
        if (null == postInfo) {
            return;
        }

        m_lockPostData.lock();
        SCForumPostBaseInfo newPost = new SCForumPostBaseInfo();
        newPost.setPostID(postInfo.getPostID());
        newPost.setThreadID(postInfo.getThreadID());
        newPost.setAuthorID(postInfo.getAuthorID());
        newPost.setAuthorAlias(SysConfigInfo.get().GetCurUserAlias());
        newPost.setAuthorGender(SysConfigInfo.get().GetCurUserGender());
        newPost.setAuthorHeadAddr(SysConfigInfo.get().GetCurUserHeadThumbAddr());
        newPost.setPostContent(postInfo.getPostContent());
        newPost.setPubDate(postInfo.getPubDate());
        newPost.setIsFirst(0);
        newPost.setPostDeleted(0);
        m_listPostData.add(newPost);
        m_lockPostData.unlock();

        SCForumThreadBaseInfo threadInfo = DYPropertyShowManager.get().getCurForumThread();
        if (null != threadInfo) {
            m_txtComment.setText(String.format("%d", threadInfo.getPostCount()));
        }
    }
}
