/*
 * Builds and runs the neighbourhood module screen, which has a two-page horizontal strip of
 * category tiles that open other module views and a pull-to-refresh list of the community's latest
 * items. The list is fetched by queuing an HTTP mission on SCHttpWorker, whose callbacks post
 * messages to mHandler. mHandler parses the JSON, swaps m_listLatestInfoData and notifies
 * LatestInfoListAdapter, while the m_bIsRefreshing and m_bIsGettingInfo flags drop replies that
 * arrive after a request has ended. Tapping a row fetches that item's full record the same way and
 * opens the detail view for the returned type. Author head images are downloaded once per URL
 * through DownloadImgHandler, with per-URL status kept in m_mapHeadInfo and position-to-view maps
 * used to repaint only rows still on screen. Each shared map or flag has its own ReentrantLock;
 * when nested they are taken as latest data, then head info, then download missions, then item
 * views.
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
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCNeighbourLatestInfo;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGHorizontalScrollView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYNeighbourView extends DYBaseModuleView {
    /**
     * Class.hashCode is an identity hash, so this ID is unique among classes within one process
     * run but can change between runs; it is the value getModuleViewID returns and the key
     * DYSwitchViewManager uses for this screen.
     */
    public final static int ID_MODULE_VIEW = DYNeighbourView.class.hashCode();

    private SGRelativeLayout m_neighbourRoot = null;

    /**
     * Fractions of screen height used for sizing in createModuleView. On a 1280-pixel screen,
     * after the +0.5 rounding, they give a 320-pixel scroller, 142-pixel square type icons, a
     * 55-pixel mark row and 20-pixel mark icons.
     */
    private float m_fScrollHeightScale = 0.2500f;
    private float m_fTypeIconHeightScale = 0.1113f;
    private float m_fMarkLayoutHeightScale = 0.0430f;
    private float m_fMarkIconHeightScale = 0.0156f;

    private SGHorizontalScrollView m_scrollType = null;
    private LinearLayout m_layoutType1 = null;
    private LinearLayout m_layoutGroupPurchase = null;
    private SGCustomLoadImageView m_imgGroupPurchase = null;
    private LinearLayout m_layoutRecommend = null;
    private SGCustomLoadImageView m_imgRecommend = null;
    private LinearLayout m_layoutHouseHold = null;
    private SGCustomLoadImageView m_imgHouseHold = null;
    private LinearLayout m_layoutUsedMarket = null;
    private SGCustomLoadImageView m_imgUsedMarket = null;
    private LinearLayout m_layoutType2 = null;
    private LinearLayout m_layoutMommy = null;
    private SGCustomLoadImageView m_imgMommy = null;
    private LinearLayout m_layoutExercise = null;
    private SGCustomLoadImageView m_imgExercise = null;
    private LinearLayout m_layoutMark = null;
    private ImageView m_imgLeftMark = null;
    private ImageView m_imgRightMark = null;

    private DYListView m_listLastestInfoView = null;
    /**
     * The current list of latest items. It is replaced as a whole on each successful refresh and
     * set to null when none are returned or the back button is pressed; getView and item clicks
     * read it by index.
     */
    private List<SCNeighbourLatestInfo> m_listLatestInfoData = null;
    private LatestInfoListAdapter m_listItemAdapter = null;

    private ReentrantLock m_lockLatestInfoData = new ReentrantLock(); // 网络中其它线程可能正在对数据进行操作，加锁。

    /**
     * Page of the type scroller now shown. m_scrollListener keeps it between 0 and 1, and
     * updateMarkIcons reads it.
     */
    private int m_nCurShowTypeIndex = 0;
    private ReentrantLock m_lockShowType = new ReentrantLock();

    private SGBarView m_titleBar = null;

    /**
     * True from the moment a list request is queued until its reply is handled or the view is
     * hidden. mHandler ignores list replies that arrive while it is false, and
     * refreshLastestInfoData checks it before queuing a second request.
     */
    private boolean m_bIsRefreshing = false;
    private ReentrantLock m_lockRefreshState = new ReentrantLock();
    /**
     * True while a single item's detail request is outstanding. doClickLastestItem sets it, and it
     * is cleared on reply, on failure, or when the waiting dialog is cancelled.
     */
    private boolean m_bIsGettingInfo = false;
    private ReentrantLock m_lockGetInfo = new ReentrantLock();

    /**
     * Row position mapped to the head image view to repaint when that row's author head download
     * ends. UpdateUserHead fills it and ClearWaitingDownloadMission empties it; guarded by
     * m_lockDownloadMission.
     */
    private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
    /**
     * Download mission ID (the head URL's hashCode widened to long) mapped to that URL. The
     * download callbacks receive only the ID, and this map lets them find the matching
     * DYUserHeadBmpInfo.
     */
    private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
    private ReentrantLock m_lockDownloadMission = new ReentrantLock();

    /**
     * Screen Y of the list's top and bottom edges. isListItemVisible measures them lazily, the
     * first time it runs while the top is still 0.
     */
    private int m_nListViewTopPos = 0;
    private int m_nListViewBottomPos = 0;
    /**
     * Row position mapped to the row view currently bound to it, used to measure whether a row is
     * on screen. getView updates it as rows are recycled.
     */
    private SparseArray<View> m_mapItemView = new SparseArray<View>();
    private ReentrantLock m_lockItemView = new ReentrantLock();
    /**
     * Head URL mapped to its download status, local file and the row positions waiting on it, so
     * rows by the same author share one download.
     */
    private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYUserHeadBmpInfo>();
    private ReentrantLock m_lockHeadInfo = new ReentrantLock();

    /**
     * A single dialog instance is reused for list loading and detail loading, so showing one
     * replaces the other.
     */
    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

    /**
     * Delay in milliseconds between showing the view and re-binding the list in InitListData.
     */
    private final int TIMEINTERVAL_INITLISTDATA = 260;
    /**
     * Message codes handled by mHandler. The GETITEM pair carries list replies, the GETSPECIFIC
     * pair carries single-item replies, and REFRESH comes from a pull-down gesture.
     */
    private final int MSG_NEIGHBOURVIEW_INITLISTDATA = 1;
    private final int MSG_NEIGHBOURVIEW_GETITEM_FINISHED = 2;
    private final int MSG_NEIGHBOURVIEW_GETITEM_FAILED = 3;
    private final int MSG_NEIGHBOURVIEW_GETSPECIFIC_FINISHED = 4;
    private final int MSG_NEIGHBOURVIEW_GETSPECIFIC_FAILED = 5;
    private final int MSG_NEIGHBOURVIEW_REFRESH = 11;

    public DYNeighbourView() {
    }

    /**
     * Each flag has its own lock so that HTTP callbacks, the handler and UI listeners read and
     * write it one at a time.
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

    private void setGetInfoState(boolean bIsGetting) {
        m_lockGetInfo.lock();
        m_bIsGettingInfo = bIsGetting;
        m_lockGetInfo.unlock();
    }

    private boolean IsGettingInfo() {
        boolean bIsGetting;
        m_lockGetInfo.lock();
        bIsGetting = m_bIsGettingInfo;
        m_lockGetInfo.unlock();
        return bIsGetting;
    }

    /**
     * Shows the waiting dialog on the main activity with the given listener. An infoID of 0
     * selects the default loading text; any other value is used as a string resource ID.
     */
    private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
        if (infoID == 0) {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
        } else {
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
        }
    }

    /**
     * Closes the waiting dialog whichever request opened it.
     */
    private void DoLoadLogoHide() {
        m_waitingDlg.stop();
    }

    /**
     * Inflates the layout and sizes each part from the screen dimensions. It must run before
     * getModuleView and the show and hide callbacks, which all use the fields set here.
     */
    public void createModuleView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        m_neighbourRoot = (SGRelativeLayout)inflater.inflate(R.layout.layout_moduleview_neighbour, null);

        m_titleBar = (SGBarView)m_neighbourRoot.findViewById(R.id.neighbour_view_titlebar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        // Adding 0.5 before the int cast rounds to the nearest pixel. On a 1280-pixel screen, 1280
        // × 0.0833 = 106.62, plus 0.5 is 107.12, so the bar is 107 pixels high.
        layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(1, m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour));

        LinearLayout mainLayout = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_mainlayout);
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
        // The main area starts right below the title bar, using the same 0.0833 fraction, and
        // takes 0.8121 of the height; the two fractions together cover about 0.895 of the screen.
        mainParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        mainParams.height = (int)(SGContextFactory.getScreenHeight() * 0.8121f + 0.5f);
        mainLayout.setLayoutParams(mainParams);

        m_scrollType = (SGHorizontalScrollView)m_neighbourRoot.findViewById(R.id.neighbour_view_scroll);
        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams)m_scrollType.getLayoutParams();
        scrollParams.height = (int)(SGContextFactory.getScreenHeight() * m_fScrollHeightScale + 0.5f);
        m_scrollType.setLayoutParams(scrollParams);
        // The fading edge and scrollbar are turned off. Page changes are reported to
        // m_scrollListener, 0.15 is passed as the change-page offset scale, and end notification
        // is off.
        m_scrollType.setHorizontalFadingEdgeEnabled(false);
        m_scrollType.setHorizontalScrollBarEnabled(false);
        m_scrollType.RegisterListener(m_scrollListener);
        m_scrollType.setChangePageOffsetScale(0.15f);
        m_scrollType.setNotifyToEnd(false);

        m_layoutType1 = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_type1_layout);
        LinearLayout.LayoutParams type1Params = (LinearLayout.LayoutParams)m_layoutType1.getLayoutParams();
        // Each type row is made exactly one screen wide, so the scroller shows one row per page
        // and the two rows form pages 0 and 1.
        type1Params.width = (int)(SGContextFactory.getScreenWidth() + 0.5f);
        m_layoutType1.setLayoutParams(type1Params);

        m_layoutGroupPurchase = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_grouppurchase_layout);
        m_imgGroupPurchase = (SGCustomLoadImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_grouppurchase_image);
        LinearLayout.LayoutParams groupPurchaseParams = (LinearLayout.LayoutParams)m_imgGroupPurchase.getLayoutParams();
        groupPurchaseParams.height = (int)((SGContextFactory.getScreenHeight() * m_fTypeIconHeightScale) + 0.5f);
        // Icons are square: the width is set to the computed height.
        groupPurchaseParams.width = groupPurchaseParams.height;
        m_imgGroupPurchase.setLayoutParams(groupPurchaseParams);
        m_imgGroupPurchase.SetCustomImageID(R.drawable.sc_neighbour_group_purchase, 1);

        m_layoutRecommend = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_recommend_layout);
        m_imgRecommend = (SGCustomLoadImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_recommend_image);
        LinearLayout.LayoutParams recommendParams = (LinearLayout.LayoutParams)m_imgRecommend.getLayoutParams();
        recommendParams.height = (int)((SGContextFactory.getScreenHeight() * m_fTypeIconHeightScale) + 0.5f);
        recommendParams.width = recommendParams.height;
        m_imgRecommend.setLayoutParams(recommendParams);
        m_imgRecommend.SetCustomImageID(R.drawable.sc_neighbour_recommend, 1);

        m_layoutHouseHold = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_household_layout);
        m_imgHouseHold = (SGCustomLoadImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_household_image);
        LinearLayout.LayoutParams householdParams = (LinearLayout.LayoutParams)m_imgHouseHold.getLayoutParams();
        householdParams.height = (int)((SGContextFactory.getScreenHeight() * m_fTypeIconHeightScale) + 0.5f);
        householdParams.width = householdParams.height;
        m_imgHouseHold.setLayoutParams(householdParams);
        m_imgHouseHold.SetCustomImageID(R.drawable.sc_neighbour_household, 1);

        m_layoutUsedMarket = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_usedmarket_layout);
        m_imgUsedMarket = (SGCustomLoadImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_usedmarket_image);
        LinearLayout.LayoutParams usedMarketParams = (LinearLayout.LayoutParams)m_imgUsedMarket.getLayoutParams();
        usedMarketParams.height = (int)((SGContextFactory.getScreenHeight() * m_fTypeIconHeightScale) + 0.5f);
        usedMarketParams.width = householdParams.height;
        m_imgUsedMarket.setLayoutParams(usedMarketParams);
        m_imgUsedMarket.SetCustomImageID(R.drawable.sc_neighbour_used_market, 1);

        m_layoutType2 = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_type2_layout);
        LinearLayout.LayoutParams type2Params = (LinearLayout.LayoutParams)m_layoutType2.getLayoutParams();
        type2Params.width = (int)(SGContextFactory.getScreenWidth() + 0.5f);
        m_layoutType2.setLayoutParams(type2Params);

        m_layoutMommy = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_mommy_layout);
        m_imgMommy = (SGCustomLoadImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_mommy_image);
        LinearLayout.LayoutParams mommyParams = (LinearLayout.LayoutParams)m_imgMommy.getLayoutParams();
        mommyParams.height = (int)((SGContextFactory.getScreenHeight() * m_fTypeIconHeightScale) + 0.5f);
        mommyParams.width = mommyParams.height;
        m_imgMommy.setLayoutParams(mommyParams);
        m_imgMommy.SetCustomImageID(R.drawable.sc_neighbour_mommy, 1);

        m_layoutExercise = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_exercise_layout);
        m_imgExercise = (SGCustomLoadImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_exercise_image);
        LinearLayout.LayoutParams exerciseParams = (LinearLayout.LayoutParams)m_imgExercise.getLayoutParams();
        exerciseParams.height = (int)((SGContextFactory.getScreenHeight() * m_fTypeIconHeightScale) + 0.5f);
        exerciseParams.width = exerciseParams.height;
        m_imgExercise.setLayoutParams(exerciseParams);
        m_imgExercise.SetCustomImageID(R.drawable.sc_neighbour_exercise, 1);

        m_layoutMark = (LinearLayout)m_neighbourRoot.findViewById(R.id.neighbour_view_mark_layout);
        LinearLayout.LayoutParams markParams = (LinearLayout.LayoutParams)m_layoutMark.getLayoutParams();
        markParams.height = (int)((SGContextFactory.getScreenHeight() * m_fMarkLayoutHeightScale) + 0.5f);
        m_layoutMark.setLayoutParams(markParams);

        m_imgLeftMark = (ImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_mark_left_image);
        LinearLayout.LayoutParams leftMarkParams = (LinearLayout.LayoutParams)m_imgLeftMark.getLayoutParams();
        leftMarkParams.height = (int)((SGContextFactory.getScreenHeight() * m_fMarkIconHeightScale) + 0.5f);
        leftMarkParams.width = leftMarkParams.height;
        m_imgLeftMark.setLayoutParams(leftMarkParams);

        m_imgRightMark = (ImageView)m_neighbourRoot.findViewById(R.id.neighbour_view_mark_right_image);
        LinearLayout.LayoutParams rightMarkParams = (LinearLayout.LayoutParams)m_imgRightMark.getLayoutParams();
        rightMarkParams.height = (int)((SGContextFactory.getScreenHeight() * m_fMarkIconHeightScale) + 0.5f);
        rightMarkParams.width = rightMarkParams.height;
        m_imgRightMark.setLayoutParams(rightMarkParams);

        // Each tile handler stores selection values in DYPropertyShowManager first and then asks
        // DYSwitchViewManager to open the child view, so the values are set before that view is
        // shown.
        m_layoutGroupPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DYSwitchViewManager.get().ShowChildModuleView(DYCheapView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DYPropertyShowManager.get().setCurEnvironment(1);
                DYSwitchViewManager.get().ShowChildModuleView(DYForumThreadView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutHouseHold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The household tile sets the main shop type rather than the environment before
                // opening the shop view.
                DYPropertyShowManager.get().setMainShopType(1);
                DYSwitchViewManager.get().ShowChildModuleView(DYShopView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutUsedMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DYPropertyShowManager.get().setCurEnvironment(1);
                DYSwitchViewManager.get().ShowChildModuleView(DYUsedMarketView.ID_MODULE_VIEW, true);
            }
        });

        // The mommy and exercise tiles open the same user activity view. They differ only in the
        // activity type stored beforehand, 1 or 2.
        m_layoutMommy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DYPropertyShowManager.get().setCurEnvironment(1);
                DYPropertyShowManager.get().setCurUserActivityType(1);
                DYSwitchViewManager.get().ShowChildModuleView(DYUserActivityView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DYPropertyShowManager.get().setCurEnvironment(1);
                DYPropertyShowManager.get().setCurUserActivityType(2);
                DYSwitchViewManager.get().ShowChildModuleView(DYUserActivityView.ID_MODULE_VIEW, true);
            }
        });

        m_listLastestInfoView = (DYListView)m_neighbourRoot.findViewById(R.id.neighbour_view_list);
        m_listItemAdapter = new LatestInfoListAdapter(DYMainActivity.m_mainActivity);
        m_listLastestInfoView.setAdapter(m_listItemAdapter);
        // Fling-triggered refresh is off and the footer is hidden, so new data comes only from a
        // pull-down; pull-up does nothing.
        m_listLastestInfoView.setFlingTriggerRefresh(false);
        m_listLastestInfoView.SetShowRefreshData(true);
        m_listLastestInfoView.HideFooterView();

        m_listLastestInfoView.setonRefreshListener(new DYListView.OnRefreshListener() {
            public void onPullDownRefresh() {
                // The pull-down does not fetch here. It posts REFRESH so that the request starts
                // from mHandler's REFRESH case on the handler's thread.
                mHandler.sendEmptyMessage(MSG_NEIGHBOURVIEW_REFRESH);
            }

            public void onPullUpRefresh() {
            }
        });
    }

    /**
     * All title bar callbacks are empty. InitParams is given this listener, so touches on the bar
     * have no effect.
     */
    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
        public void onBarItemTouched(SGBarView.SGBarItem barItem) {
        }

        public void onBarTitleTouched() {
        }

        public void onBarItemTouchIn(SGBarView.SGBarItem barItem) {
        }

        public void onBarItemTouchOut(SGBarView.SGBarItem barItem) {
        }
    };  //end of the listener: m_BarItemListener

    /**
     * Page changes are clamped to the range 0..1. After the lock is released, the mark icons are
     * redrawn to match.
     */
    private SGHorizontalScrollView.OnSGHorizontalScrollListener m_scrollListener = new SGHorizontalScrollView.OnSGHorizontalScrollListener() {
        public void showPrevPage() {
            m_lockShowType.lock();
            if (m_nCurShowTypeIndex > 0) {
                --m_nCurShowTypeIndex;
            }
            m_lockShowType.unlock();
            updateMarkIcons();
        }

        public void showNextPage() {
            m_lockShowType.lock();
            if (m_nCurShowTypeIndex < 1) {
                ++m_nCurShowTypeIndex;
            }
            m_lockShowType.unlock();
            updateMarkIcons();
        }
    };  //end of the listener: m_scrollListener

    /**
     * Index 0 gives the left mark the current bitmap and the right mark the other one; any other
     * index does the reverse.
     */
    private void updateMarkIcons() {
        if (m_nCurShowTypeIndex == 0) {
            m_imgLeftMark.setImageBitmap(DYGeneralImageRes.get().getCurMarkImageBitmap());
            m_imgRightMark.setImageBitmap(DYGeneralImageRes.get().getOthersMarkImageBitmap());
        } else {
            m_imgLeftMark.setImageBitmap(DYGeneralImageRes.get().getOthersMarkImageBitmap());
            m_imgRightMark.setImageBitmap(DYGeneralImageRes.get().getCurMarkImageBitmap());
        }
    }

    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    /**
     * Returns the root inflated by createModuleView, which is null until that method has run.
     */
    public View getModuleView() {
        return m_neighbourRoot;
    }

    /**
     * Runs after the view is shown. It marks the root as showing, lets each custom image view run
     * its show step, redraws the marks for the remembered page, and schedules InitListData 260 ms
     * later.
     */
    public void afterShowModuleView() {
        m_neighbourRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid(true);
        m_titleBar.AfterShow();
        m_imgGroupPurchase.AfterShow();
        m_imgRecommend.AfterShow();
        m_imgHouseHold.AfterShow();
        m_imgUsedMarket.AfterShow();
        m_imgMommy.AfterShow();
        m_imgExercise.AfterShow();
        updateMarkIcons();

        // InitListData only re-binds data already held; it does not fetch.
        mHandler.sendEmptyMessageDelayed(MSG_NEIGHBOURVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
    }

    /**
     * Clearing the refresh flag makes mHandler discard a list reply that arrives after the view is
     * hidden.
     */
    public void afterHideModuleView() {
        m_neighbourRoot.setShowing(false);
        m_titleBar.AfterHide();
        m_imgGroupPurchase.AfterHide();
        m_imgRecommend.AfterHide();
        m_imgHouseHold.AfterHide();
        m_imgUsedMarket.AfterHide();
        m_imgMommy.AfterHide();
        m_imgExercise.AfterHide();
        setRefreshState(false);
    }

    /**
     * Public entry point for a full refresh; it takes the same path and checks as
     * refreshLastestInfoData.
     */
    public void forceRefresh() {
        refreshLastestInfoData();
    }

    /**
     * Re-binds the list when data is present. With null data it does nothing, so the list stays as
     * the adapter last reported it.
     */
    private void InitListData() {
        m_lockLatestInfoData.lock();
        if (m_listLatestInfoData != null) {
            m_lockLatestInfoData.unlock();
            m_listItemAdapter.notifyDataSetChanged();
        } else {
            m_lockLatestInfoData.unlock();
        }
    }

    /**
     * If a refresh is already under way, only the dialog is hidden and no request is made.
     * Otherwise head, download and row caches are cleared first because positions will map to new
     * items. The flag is set before queuing so that a quick reply is not discarded, and both flag
     * and dialog are undone if queuing fails.
     */
    private void refreshLastestInfoData() {
        if (IsRefreshing()) {
            DoLoadLogoHide();
        } else {
            ClearWaitingDownloadMission();
            ClearHeadInfo();
            ClearItemView();
            DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);
            setRefreshState(true);
            if (!DoGetLatestInfoData(0)) {
                setRefreshState(false);
                DoLoadLogoHide();
                m_listItemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops all data and caches and notifies the old adapter so that it reports zero rows. It then
     * swaps in a new adapter built on the application context, so the next showing starts empty.
     * It returns false in every case.
     */
    public boolean backBtnPressed() {
        ClearWaitingDownloadMission();
        m_lockLatestInfoData.lock();
        m_listLatestInfoData = null;
        m_lockLatestInfoData.unlock();
        ClearHeadInfo();
        ClearItemView();
        m_listItemAdapter.notifyDataSetChanged();
        m_listItemAdapter = null;

        m_listItemAdapter = new LatestInfoListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listLastestInfoView.setAdapter(m_listItemAdapter);

        return false;
    }

    /**
     * Cancelling the waiting dialog clears the detail-request flag, so a late detail reply is
     * ignored, and triggers a back action through DYSwitchViewManager. The refresh flag is not
     * changed here.
     */
    private DYWaitingDialog.DYWaitingListener m_waitingGetInfosDlgListener = new DYWaitingDialog.DYWaitingListener() {
        @Override
        public void waitingFinished() {

        }
        @Override
        public void waitingCanceled() {
            setGetInfoState(false);
            DYSwitchViewManager.get().DoBackBtnPressed();
        }
    };

    /**
     * Returns 0 when no data is held; the adapter uses it as its row count.
     */
    private int GetInfoCount() {
        int nRet = 0;

        m_lockLatestInfoData.lock();
        if (m_listLatestInfoData != null) {
            nRet = m_listLatestInfoData.size();
        }
        m_lockLatestInfoData.unlock();

        return nRet;
    }

    /**
     * Returns null when no list is held or the index is outside 0..size-1.
     */
    private SCNeighbourLatestInfo GetOneLatestInfoByIndex(int nIndex) {
        SCNeighbourLatestInfo info = null;

        m_lockLatestInfoData.lock();
        if (m_listLatestInfoData != null) {
            if (nIndex >= 0 && nIndex < m_listLatestInfoData.size()) {
                info = m_listLatestInfoData.get(nIndex);
            }
        }
        m_lockLatestInfoData.unlock();

        return info;
    }

    /**
     * Queues one request for the latest-info list and returns whether it was queued; the result
     * arrives later as a GETITEM message.
     */
    private boolean DoGetLatestInfoData(int nPageIndex) {
        boolean bResult = false;
        // The URL template from SysConfigInfo is filled with the current community ID. Building a
        // URL object throws on a malformed result, and the catch turns that into a false return.
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetNeighbourLatestInfo(), SysConfigInfo.get().getCurCommuID());
        SCHttpMission mission = new SCHttpMission();
        URL httpurl;

        try {
            httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            // The page index travels with the mission and comes back in the reply message's arg1.
            mission.setUserParam(nPageIndex);
            mission.setMissionListener(new SCMissionListener() {
                @Override
                public void onHttpMissionStart(SCHttpMission mission) {
                }

                @Override
                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
                }

                @Override
                public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
                    if (succesed) {
                        // The body bytes are decoded with the platform default charset before
                        // being passed on as the message object.
                        String strInfo = new String(mission.getHttpData());
                        Message msg = new Message();
                        msg.what = MSG_NEIGHBOURVIEW_GETITEM_FINISHED;
                        msg.obj = strInfo;
                        msg.arg1 = (Integer)mission.getUserParam();
                        mHandler.sendMessage(msg);
                    } else {
                        // Failure and cancellation are both reported as GETITEM_FAILED, so the
                        // handler treats them alike.
                        mHandler.obtainMessage(MSG_NEIGHBOURVIEW_GETITEM_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_NEIGHBOURVIEW_GETITEM_FAILED, null).sendToTarget();
                }
            });

            // Only a true return from addMission counts as started; callers undo their flag and
            // dialog on false.
            if (SCHttpWorker.get().addMission(mission, 0)) {
                bResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Both callbacks take the head-info lock and then the download lock, the same order as
     * UpdateUserHead. They find the URL by mission ID before touching any view.
     */
    private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
        @Override
        public void onFailed(long lMissionID) {
            m_lockHeadInfo.lock();

            m_lockDownloadMission.lock();
            String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
            if (strHttpFile != null) {
                DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
                if (headInfo != null) {
                    // Marks the URL as failed, so later binds fall into UpdateUserHead's default
                    // branch and show the default head without queuing again. Then each waiting
                    // row still on screen gets the default head.
                    headInfo.setDownloadStatus(3);
                    List<Integer> listIndex = headInfo.getIndexList();
                    if (listIndex != null) {
                        for(Integer nPosition : listIndex) {
                            if (isListItemVisible(nPosition.intValue())) {
                                SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition.intValue());
                                if (imgView != null) {
                                    imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                                    imgView.invalidate();
                                }
                            }
                        }
                    }
                }
            }

            // The mission mapping is removed even when no head info was found for it.
            m_mapDownloadHeadMissionToHttp.remove(Long.valueOf(lMissionID));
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
                    // Records the local file so that rows bound later take the direct-load path in
                    // UpdateUserHead. Then each waiting row still visible loads the file.
                    headInfo.setDownloadStatus(2);
                    headInfo.setHeadLocalFile(strImagePath);
                    List<Integer> listIndex = headInfo.getIndexList();
                    if (listIndex != null) {
                        for(Integer nPosition : listIndex) {
                            if (isListItemVisible(nPosition.intValue())) {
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
            }
            m_mapDownloadHeadMissionToHttp.remove(Long.valueOf(lMissionID));
            m_lockDownloadMission.unlock();

            m_lockHeadInfo.unlock();
        }
    };

    /**
     * Binds one row's author head. The per-URL DYUserHeadBmpInfo status decides whether to start a
     * download, join one in flight, load the recorded file, or show the default head.
     */
    private void UpdateUserHead(int nPosition, SGCustomLoadImageView imgView, String strHeadAddr) {
        // A null or empty address shows the default head.
        if (strHeadAddr != null && !strHeadAddr.isEmpty()) {
            m_lockHeadInfo.lock();

            DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
            if (headInfo == null) {
                headInfo = new DYUserHeadBmpInfo();
                m_mapHeadInfo.put(strHeadAddr, headInfo);
            }

            int nStatus = headInfo.getDownloadStatus();
            // Case 0 tries to start a download; 1 means this view already queued one; 2 means a
            // local file is recorded; any other value shows the default head.
            switch (nStatus) {
            case 0:
                m_lockDownloadMission.lock();
                // The mission ID is the URL's hashCode, so this check skips queuing when a mission
                // under that ID is already mapped.
                if (m_mapDownloadHeadMissionToHttp.get((long) strHeadAddr.hashCode()) == null) {
                    m_mapItemHeadImageView.put(nPosition, imgView);

                    // The file name is the text after the last slash: for a/b/c.png, lastIndexOf
                    // gives 3 and the name is c.png. An address with no slash is marked failed and
                    // shows the default head.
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
                        // The return code sets the status. 0 means queued: status 1, with the
                        // position recorded and the mission mapped so the callbacks can find it.
                        // -1 gives status 3. 1 gives status 2, with the image view's current
                        // custom image path recorded as the local file. 2 gives status 4.
                        int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
                        if (nRetStatus == 0) {
                            headInfo.setDownloadStatus(1);
                            headInfo.addIndexToList(nPosition);
                            m_mapDownloadHeadMissionToHttp.put(Long.valueOf(mission.getMissionID()), strHeadAddr);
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
            case 1:
                // A download for this URL is already running. The row is added to its waiting
                // positions so the callback repaints it, and the default head is shown until then.
                m_lockDownloadMission.lock();
                m_mapItemHeadImageView.put(nPosition, imgView);
                headInfo.addIndexToList(nPosition);
                imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                imgView.invalidate();
                m_lockDownloadMission.unlock();
                break;
            case 2:
                // Loads straight from the recorded local file with no download.
                imgView.setDrawMode(1);
                imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
                imgView.AfterShow();
                break;
            default:
                Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
                // Skips setImage and invalidate when the default bitmap is already shown, which
                // avoids a redraw on every rebind.
                if (bmp != imgView.getImage()) {
                    imgView.setImage(bmp);
                    imgView.invalidate();
                }
                break;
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
     * Reports whether the row at a position overlaps the list's area on screen, using the row view
     * that getView recorded.
     */
    private boolean isListItemVisible(int nItem) {
        boolean bResult = false;

        // List edges are measured once and cached. A list placed at screen top 0 would be measured
        // again on every call.
        if (m_nListViewTopPos == 0) {
            int []tmpLocation = new int[2];
            m_listLastestInfoView.getLocationOnScreen(tmpLocation);
            m_nListViewTopPos = tmpLocation[1];
            m_nListViewBottomPos = m_nListViewTopPos + m_listLastestInfoView.getHeight();
        }

        // Positions at or past getLastVisiblePosition, and positions with no recorded row view,
        // return false without measuring.
        if (nItem < m_listLastestInfoView.getLastVisiblePosition()) {
            m_lockItemView.lock();
            View itemView = m_mapItemView.get(nItem);
            if (itemView == null) {
                m_lockItemView.unlock();
            } else {
                int []location = new int[2];
                itemView.getLocationOnScreen(location);
                int nViewHeight = itemView.getHeight();
                int nViewTop = location[1];
                // A row that starts above the list counts if its bottom reaches below the list
                // top; otherwise it counts if it starts above the list bottom. With the list
                // spanning 200..1000, a 100-pixel row at 150 ends at 250 and is visible, while a
                // row at 1000 is not.
                if (nViewTop < m_nListViewTopPos) {
                    if (nViewTop + nViewHeight > m_nListViewTopPos) {
                        bResult = true;
                    }
                } else {
                    if (nViewTop < m_nListViewBottomPos) {
                        bResult = true;
                    }
                }
                m_lockItemView.unlock();
            }
        }

        return bResult;
    }

    /**
     * Forgets waiting image views and mission mappings. Downloads already queued in
     * DownloadImgHandler are not cancelled here; when their callbacks run they find no mapping and
     * change nothing.
     */
    private void ClearWaitingDownloadMission() {
        m_lockDownloadMission.lock();
        m_mapItemHeadImageView.clear();
        m_mapDownloadHeadMissionToHttp.clear();
        m_lockDownloadMission.unlock();
    }

    /**
     * Forgets all per-URL head status, so the next bind of any row treats its URL as new.
     */
    private void ClearHeadInfo() {
        m_lockHeadInfo.lock();
        m_mapHeadInfo.clear();
        m_lockHeadInfo.unlock();
    }

    /**
     * Forgets recorded row views, so isListItemVisible reports false until getView binds rows
     * again.
     */
    private void ClearItemView() {
        m_lockItemView.lock();
        m_mapItemView.clear();
        m_lockItemView.unlock();
    }

    /**
     * Opens the full record for a clicked row. While a detail request is outstanding, a second
     * click only shows the dialog again. The item's module value picks the URL template; values
     * other than 1 to 4 leave the address empty, so doGetSpecificInfo returns false and the dialog
     * and flag are reset.
     */
    private void doClickLastestItem(int nIndex) {
        SCNeighbourLatestInfo info = GetOneLatestInfoByIndex(nIndex);
        if (info != null) {
            if (IsGettingInfo()) {
                DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);
            } else {
                setGetInfoState(true);
                DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);
                String strHttpAddr = "";
                switch (info.getOwnModule()) {
                case 1: // used market
                    strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUsedMarketInfo(), info.getKeyID());
                    break;
                case 2: // forum thread
                    strHttpAddr = String.format(SysConfigInfo.GetURLOfGetForumThreadInfo(), info.getKeyID(), SysConfigInfo.get().GetCurUserID());
                    break;
                case 3: // user activity
                case 4:
                    strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUserActivityInfo(), info.getKeyID(), SysConfigInfo.get().GetCurUserID());
                    break;
                }
                if (!doGetSpecificInfo(strHttpAddr)) {
                    DoLoadLogoHide();
                    setGetInfoState(false);
                }
            }
        }
    }

    /**
     * Follows the same mission pattern as DoGetLatestInfoData but for one record, replying with
     * GETSPECIFIC messages. An empty address returns false without a request.
     */
    private boolean doGetSpecificInfo(String strHttpAddr) {
        boolean bResult = false;

        if (!strHttpAddr.isEmpty()) {
            SCHttpMission mission = new SCHttpMission();
            URL httpurl;
            try {
                httpurl = new URL(strHttpAddr);
                mission.setHttpUrl(httpurl.toString());
                mission.setMissionListener(new SCMissionListener() {
                    @Override
                    public void onHttpMissionStart(SCHttpMission mission) {
                    }

                    @Override
                    public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
                    }

                    @Override
                    public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
                        if (succesed) {
                            String strInfo = new String(mission.getHttpData());
                            Message msg = new Message();
                            msg.what = MSG_NEIGHBOURVIEW_GETSPECIFIC_FINISHED;
                            msg.obj = strInfo;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.obtainMessage(MSG_NEIGHBOURVIEW_GETSPECIFIC_FAILED, null).sendToTarget();
                        }
                    }

                    @Override
                    public void onHttpMissionCancel(SCHttpMission mission) {
                        mHandler.obtainMessage(MSG_NEIGHBOURVIEW_GETSPECIFIC_FAILED, null).sendToTarget();
                    }
                });

                if (SCHttpWorker.get().addMission(mission, 0)) {
                    bResult = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bResult;
    }

    /**
     * Reads rows straight from the outer view's data under its lock. getItem and getItemId return
     * fixed values, so callers must go by position.
     */
    private class LatestInfoListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LatestInfoListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return GetInfoCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a row once and keeps its child views in a holder on the tag; recycled rows
         * reuse the holder.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LatestInfoListViewHolder holder;
            if (convertView == null) {
                holder = new LatestInfoListViewHolder();
                convertView = mInflater.inflate(R.layout.layout_neighbour_latest_list, null);
                holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.neighbour_latest_list_item_bklayout);
                holder.imgIcon = (SGCustomLoadImageView)convertView.findViewById(R.id.neighbour_latest_list_item_iconimg);
                holder.subjectText = (TextView)convertView.findViewById(R.id.neighbour_latest_list_item_subject_text);
                holder.ownModuleText = (TextView)convertView.findViewById(R.id.neighbour_latest_list_item_ownmodule_text);
                holder.imgOpenCount = (ImageView)convertView.findViewById(R.id.neighbour_latest_list_item_opencount_img);
                holder.openCountText = (TextView)convertView.findViewById(R.id.neighbour_latest_list_item_opencount_text);
                // The head placeholder mode and the open-count bitmap are applied only when a row
                // is inflated, so recycled rows keep them.
                holder.imgIcon.setHeadImage();
                holder.imgOpenCount.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
                convertView.setTag(holder);
            } else {
                holder = (LatestInfoListViewHolder)convertView.getTag();
            }

            final int nIndex = position;
            // DYUtils.removeOtherPositions is given the recycled view and its new position, and
            // the view is then stored under that position, so isListItemVisible measures the view
            // now bound here.
            m_lockItemView.lock();
            DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
            m_mapItemView.put(nIndex, convertView);
            m_lockItemView.unlock();
            // A fresh click listener captures this position on every bind, because a recycled row
            // changes position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doClickLastestItem(nIndex);
                }
            });

            // The data lock is held through the head update, so UpdateUserHead takes the head and
            // download locks inside it.
            m_lockLatestInfoData.lock();

            SCNeighbourLatestInfo info = m_listLatestInfoData.get(nIndex);
            UpdateUserHead(nIndex, holder.imgIcon, info.getAuthorHeadAddr());
            String strTmpSubject = info.getSubject();
            // The content is used when the subject is null or empty, and newlines are replaced
            // with spaces so the text has no line breaks.
            if (strTmpSubject == null || strTmpSubject.isEmpty()) {
                strTmpSubject = info.getContent();
            }
            strTmpSubject = strTmpSubject.replace("\n", " ");
            holder.subjectText.setText(strTmpSubject);
            holder.ownModuleText.setText(DYUtils.getNeighbourModuleDesc(info.getOwnModule().intValue()));
            holder.openCountText.setText(String.format("%d", info.getOpenCount()));

            m_lockLatestInfoData.unlock();

            return convertView;
        }
    }

    /**
     * Child views of one row, stored as that row's tag.
     */
    private final class LatestInfoListViewHolder {
        public LinearLayout itemLayout;
        public SGCustomLoadImageView imgIcon;
        public TextView subjectText;
        public TextView ownModuleText;
        public ImageView imgOpenCount;
        public TextView openCountText;
    }

    /**
     * Bound to the looper of the thread that constructs this view. Every HTTP callback posts here,
     * so parsing and view changes happen on that thread. Returning false only makes the Handler
     * also run its own handleMessage, which this plain Handler leaves empty.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_NEIGHBOURVIEW_INITLISTDATA:
                InitListData();
                break;
            case MSG_NEIGHBOURVIEW_GETITEM_FINISHED:
                // Replies that arrive after the refresh has ended, such as after the view was
                // hidden, are dropped.
                if (!IsRefreshing()) {
                    return false;
                }
                // The parsed result is cast to SCBaseServerData; only a non-null, successful
                // return is treated as data.
                SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
                if (retData != null && retData.isSuccessfulReturn()) {
                    List<SCNeighbourLatestInfo> listInfos = (List<SCNeighbourLatestInfo>)retData.getObjectData();
                    // An empty list is a successful reply with nothing to show. The user is told,
                    // and the data is set to null so the row count becomes 0.
                    if (listInfos.size() <= 0) {
                        ToastUtil.shortShow(R.string.str_no_lastestinfos);
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listLastestInfoView.DoRefreshComplete();
                        m_listLastestInfoView.HideFooterView();
                        m_lockLatestInfoData.lock();
                        m_listLatestInfoData = null;
                        m_lockLatestInfoData.unlock();
                        m_listItemAdapter.notifyDataSetChanged();
                        return true;
                    }
                    // Waiting downloads, head info and row views are cleared around the swap
                    // because positions now refer to different items. The adapter is notified
                    // after the new list is in place.
                    ClearWaitingDownloadMission();
                    m_lockLatestInfoData.lock();
                    m_listLatestInfoData = listInfos;
                    m_lockLatestInfoData.unlock();
                    ClearHeadInfo();
                    ClearItemView();
                    m_listItemAdapter.notifyDataSetChanged();
                    m_listLastestInfoView.DoRefreshComplete();
                    DoLoadLogoHide();
                    setRefreshState(false);

                    // Scrolls back to the first row when there is data.
                    if (GetInfoCount() > 0) {
                        m_listLastestInfoView.setSelection(0);
                    }
                } else {
                    // A null or unsuccessful reply keeps the old data on screen and marks the
                    // pull-down as failed.
                    ToastUtil.shortShow(R.string.str_fail_get_lastestinfos);
                    DoLoadLogoHide();
                    setRefreshState(false);
                    m_listLastestInfoView.DoRefreshFailed();
                    return false;
                }
                break;
            case MSG_NEIGHBOURVIEW_GETITEM_FAILED:
                if (!IsRefreshing()) {
                    return false;
                }
                // Network failure keeps the old data and re-binds it before marking the pull-down
                // as failed.
                m_listItemAdapter.notifyDataSetChanged();
                m_listLastestInfoView.DoRefreshFailed();
                DoLoadLogoHide();
                setRefreshState(false);
                ToastUtil.shortShow(R.string.str_fail_get_lastestinfos);
                return true;
            case MSG_NEIGHBOURVIEW_GETSPECIFIC_FINISHED:
                // Detail replies that arrive after cancellation or an earlier failure are dropped.
                if (!IsGettingInfo()) {
                    return false;
                }
                SCBaseServerData retDataReq = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
                if (retDataReq != null && retDataReq.isSuccessfulReturn()) {
                    DoLoadLogoHide();
                    setGetInfoState(false);
                    Object data = retDataReq.getObjectData();
                    // The exact class of the returned object decides which detail view opens.
                    // Subclasses match none of the branches, and an unmatched type only closes the
                    // dialog.
                    if (data.getClass() == SCUsedMarketBaseInfo.class) {
                        SCUsedMarketBaseInfo info = (SCUsedMarketBaseInfo)data;
                        DYPropertyShowManager.get().setCurUsedMarketInfo(info);
                        DYPropertyShowManager.get().setCurEnvironment(1);
                        DYSwitchViewManager.get().ShowChildModuleView(DYUsedMarketDetailView.ID_MODULE_VIEW, true);
                    } else if (data.getClass() == SCForumThreadBaseInfo.class) {
                        SCForumThreadBaseInfo info = (SCForumThreadBaseInfo)data;
                        DYPropertyShowManager.get().setCurForumThread(info);
                        DYPropertyShowManager.get().setCurEnvironment(1);
                        DYSwitchViewManager.get().ShowChildModuleView(DYForumPostView.ID_MODULE_VIEW, true);
                    } else if (data.getClass() == SCUserActivityBaseInfo.class) {
                        SCUserActivityBaseInfo info = (SCUserActivityBaseInfo)data;
                        // The user activity's own forum value is stored as the activity type
                        // before the activity itself.
                        DYPropertyShowManager.get().setCurUserActivityType(info.getOwnForum());
                        DYPropertyShowManager.get().setCurUserActivity(info);
                        DYPropertyShowManager.get().setCurEnvironment(1);
                        DYSwitchViewManager.get().ShowChildModuleView(DYUserActivityPostView.ID_MODULE_VIEW, true);
                    }
                } else {
                    // On an unsuccessful reply the user stays on this screen with the dialog
                    // closed.
                    ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
                    DoLoadLogoHide();
                    setGetInfoState(false);
                    return false;
                }
                break;
            case MSG_NEIGHBOURVIEW_GETSPECIFIC_FAILED:
                if (!IsGettingInfo()) {
                    return false;
                }
                // Network failure or cancellation closes the dialog and clears the flag so that
                // the next click can start a request.
                DoLoadLogoHide();
                setGetInfoState(false);
                ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
                return true;
            // Pull-down refresh, ignored while a request is running. Unlike refreshLastestInfoData
            // it clears no caches before queuing; they are cleared when a non-empty reply is
            // handled.
            case MSG_NEIGHBOURVIEW_REFRESH:
                if (!IsRefreshing()) {
                    DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);
                    setRefreshState(true);
                    if (!DoGetLatestInfoData(0)) {
                        DoLoadLogoHide();
                        setRefreshState(false);
                        m_listLastestInfoView.DoRefreshFailed();
                    }
                }
                break;
            }
            return true;
        }
    });
}
