/*
 * Shows and edits the current user's profile screen: head image, nickname, gender, phone number,
 * login password and withdraw password. The HTTP missions for gender and head changes call back on
 * other threads, so their results go through mHandler as messages and are applied on the handler's
 * thread. There the view, SysConfigInfo and the toast state are updated. A head change has three
 * steps: DoUploadHead uploads the local file, m_uploadHeadListener moves the file into the thumb
 * cache and sends the update request, and mHandler saves the returned address and reloads the
 * image. Two lock-guarded flags stop a second gender change or head upload from starting while one
 * is still in progress.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYStorageFactory;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.envi.DYWithdrawManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.UploadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYSingleSelDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYMineInfoView extends DYBaseModuleView {
    /**
     * Taken from the identity hash of the Class object, so the value is unique among live classes
     * for this run but can differ between runs; callers should compare it only against this
     * constant.
     */
    public static final int ID_MODULE_VIEW = DYMineInfoView.class.hashCode();

    private SGRelativeLayout m_mineRoot = null;
    private ScrollView m_mainScroll = null;

    private RelativeLayout m_layoutHead = null;
    private SGCustomLoadImageView m_imgHead = null;

    private RelativeLayout m_layoutNickname = null;
    private TextView m_txtNickname = null;

    private RelativeLayout m_layoutGender = null;
    private TextView m_txtGender = null;

    private RelativeLayout m_layoutPhoneNumber = null;
    private TextView m_txtPhoneNumber = null;

    private RelativeLayout m_layoutPassword = null;

    private RelativeLayout m_layoutWithdrawPassword = null;

    /**
     * Stays true from the moment a gender request is queued until mHandler handles its success or
     * failure message; doChangeGender checks it so that only one request is in flight.
     */
    private boolean m_bIsUpdatingGender = false;
    private ReentrantLock m_lockUpdateGenderState = new ReentrantLock();
    /**
     * Set by DoUploadHead and cleared on every failure path of the upload and update chain, or
     * after the update result is applied; while it is true, further DoUploadHead calls do nothing.
     */
    private boolean m_bIsUploadingHead = false;
    private ReentrantLock m_lockUploadHeadState = new ReentrantLock();
    /**
     * A single dialog instance is shared by the whole head-upload chain: DoLoadLogoShow starts it
     * and every terminal path calls DoLoadLogoHide to stop it.
     */
    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();


    private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;

    /**
     * The what codes below select the branch in mHandler; the FINISHED codes carry the server
     * reply in msg.obj, while the FAILED codes are sent with a null obj.
     */
    private final int MSG_MINEINFOVIEW_UPDATEGENDER_FINISHED = 1;
    private final int MSG_MINEINFOVIEW_UPDATEGENDER_FAILED = 2;
    private final int MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FINISHED = 3;
    private final int MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FAILED = 4;
    // 通过Handler异步修改界面控件内容
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // mHandler is built without an explicit Looper, so it uses the Looper of the thread
            // that constructs this view, and all of these branches run there. Returning false
            // after a failure passes the message on to the Handler's own handleMessage; returning
            // true ends dispatch.
            switch (msg.what) {
                case MSG_MINEINFOVIEW_UPDATEGENDER_FINISHED: {
                    // A reply that cannot be parsed, or that parses as unsuccessful, is treated
                    // the same as a failed request: the user sees a toast, the gender text stays
                    // unchanged and the in-progress flag is cleared.
                    SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
                    if (null == retData || !retData.isSuccessfulReturn()) {
                        ToastUtil.shortShow(R.string.str_failed_change_gender);
                        setUpdateGenderState(false);
                        return false;
                    }

                    // The server's return code is used as the new gender value; it is shown
                    // through DYUtils.getGenderDesc and also stored in SysConfigInfo, so the next
                    // doChangeGender preselects it.
                    int nNewGender = retData.getRetCode();
                    m_txtGender.setText(DYUtils.getGenderDesc(nNewGender));
                    SysConfigInfo.get().setCurUserGender(nNewGender);
                    setUpdateGenderState(false);
                }
                break;
                case MSG_MINEINFOVIEW_UPDATEGENDER_FAILED: {
                    ToastUtil.shortShow(R.string.str_failed_change_gender);
                    setUpdateGenderState(false);
                }
                break;
                case MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FINISHED: {
                    // The object here is the param built in DoRequestUpdateUserHead's done
                    // callback, carrying both the server JSON and the cached local file path.
                    DYPersonalInfoUploadHeadParam param = (DYPersonalInfoUploadHeadParam)msg.obj;
                    SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(param.getServerInfo());
                    if (null == retData || !retData.isSuccessfulReturn()) {
                        ToastUtil.shortShow(R.string.str_fail_upload_head);
                        setUploadHeadState(false);
                        DoLoadLogoHide();
                        return false;
                    }

                    // The object data is cast to a String and treated as the new head address. The
                    // image is reloaded from the local file that was just renamed into the cache,
                    // so no download is needed to show it.
                    String strHeadAddr = (String)retData.getObjectData();
                    DoLoadLogoHide();
                    setUploadHeadState(false);
                    SysConfigInfo.get().UpdateCurUserHead(strHeadAddr);
                    m_imgHead.ReloadImage(param.getLocalAddr(), 7);
                }
                break;
                case MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FAILED: {
                    DoLoadLogoHide();
                    setUploadHeadState(false);
                    ToastUtil.shortShow(R.string.str_fail_upload_head);
                }
                break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Only the touch-completed event is handled, and only for the back item added in
     * createModuleView; touch-in, touch-out and title touches are ignored.
     */
    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
        @Override
        public void onBarItemTouchIn(SGBarView.SGBarItem item) {

        }

        @Override
        public void onBarItemTouchOut(SGBarView.SGBarItem item) {

        }

        @Override
        public void onBarItemTouched(SGBarView.SGBarItem item) {
            if (item == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            }
        }

        @Override
        public void onBarTitleTouched() {

        }
    };

    private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
        @Override
        public void onFailed(long lMissionID) {
            String strCurHeadAddr = SysConfigInfo.get().GetCurUserHeadThumbAddr();
            if (lMissionID == strCurHeadAddr.hashCode()) {
                m_imgHead.setDrawMode(1);
                m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                m_imgHead.invalidate();
            }
        }

        @Override
        public void onFinished(long lMissionID, String strImagePath) {
            String strCurHeadAddr = SysConfigInfo.get().GetCurUserHeadThumbAddr();
            if (lMissionID == strCurHeadAddr.hashCode()) {
                m_imgHead.setDrawMode(3);
                m_imgHead.SetCustomImage(0, strImagePath, 7);
                m_imgHead.AfterShow();
            }
        }
    };

    private UploadImgHandler.ImageUploadHandleListener m_uploadHeadListener = new UploadImgHandler.ImageUploadHandleListener() {
        @Override
        public void onFinished(UploadImgHandler.DYUploadImgMissionItem mission) {
            DYStorageFactory.makedirs(String.format("%s%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head"));
            String strDstFile = String.format("%s%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head", mission.getHttpFileName());
            String strSrcFile = mission.getLocalFile();
            new File(strSrcFile).renameTo(new File(strDstFile));
            if (!DoRequestUpdateUserHead(mission.getHttpFileName(), strDstFile)) {
                ToastUtil.shortShow(R.string.str_fail_upload_head);
                setUploadHeadState(false);
                DoLoadLogoHide();
            }
        }

        @Override
        public void onFailed(UploadImgHandler.DYUploadImgMissionItem mission) {
            ToastUtil.shortShow(R.string.str_fail_upload_head);
            setUploadHeadState(false);
            DoLoadLogoHide();
        }
    };

    @Override
    public void createModuleView(Context context) {
        // Builds the whole view tree at once; each row's click listener either opens a dialog in
        // place or switches to a child module view.
        m_mineRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_mine_info, null);

        m_titleBar = (SGBarView)m_mineRoot.findViewById(R.id.mineinfo_view_titlebar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        // The title bar takes 8.33% of the screen height, rounded to the nearest pixel by adding
        // 0.5 before truncation; for example 1920 × 0.0833 = 159.94, plus 0.5 truncates to 160.
        layoutParams.height = (int)((float) SGContextFactory.getScreenHeight() * 0.0833F + 0.5F);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_personal_info));
        m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        m_mainScroll = (ScrollView)m_mineRoot.findViewById(R.id.mineinfo_view_main_scroll);
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)m_mainScroll.getLayoutParams();
        // The scroll view starts just below the title bar and fills the rest: at a height of 1920
        // the top margin is 160 and the height is 1920 × 0.9167 + 0.5 → 1760, and 160 + 1760 =
        // 1920.
        mainParams.topMargin = (int)((float)SGContextFactory.getScreenHeight() * 0.0833F + 0.5F);
        mainParams.height = (int)((float)SGContextFactory.getScreenHeight() * 0.9167F + 0.5F);
        m_mainScroll.setLayoutParams(mainParams);

        m_layoutHead = (RelativeLayout)m_mineRoot.findViewById(R.id.mineinfo_view_head_layout);
        m_imgHead = (SGCustomLoadImageView)m_mineRoot.findViewById(R.id.mineinfo_view_head_img);
        m_imgHead.setDrawMode(1);
        m_layoutHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doChangeHeadImage();
            }
        });

        m_layoutNickname = (RelativeLayout)m_mineRoot.findViewById(R.id.mineinfo_view_nickname_layout);
        m_txtNickname = (TextView)m_mineRoot.findViewById(R.id.mineinfo_view_nickname_text);
        m_layoutNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DYSwitchViewManager.get().ShowChildModuleView(DYNicknameSetView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutGender = (RelativeLayout)m_mineRoot.findViewById(R.id.mineinfo_view_gender_layout);
        m_txtGender = (TextView)m_mineRoot.findViewById(R.id.mineinfo_view_gender_text);
        m_layoutGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doChangeGender();
            }
        });

        m_layoutPhoneNumber = (RelativeLayout)m_mineRoot.findViewById(R.id.mineinfo_view_phonenum_layout);
        m_txtPhoneNumber = (TextView)m_mineRoot.findViewById(R.id.mineinfo_view_phonenum_text);
        m_layoutPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone, password and withdraw-password rows all open the same
                // DYPhoneNumberSetView; the environment value set on DYUserLoginInfoBuffManager
                // just before the switch is what sets them apart, so it must be set first.
                DYUserLoginInfoBuffManager.get().setEnvironment(4);
                DYSwitchViewManager.get().ShowChildModuleView(DYPhoneNumberSetView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutPassword = (RelativeLayout)m_mineRoot.findViewById(R.id.mineinfo_view_password_layout);
        m_layoutPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DYUserLoginInfoBuffManager.get().setEnvironment(3);
                DYSwitchViewManager.get().ShowChildModuleView(DYPhoneNumberSetView.ID_MODULE_VIEW, true);
            }
        });

        m_layoutWithdrawPassword = (RelativeLayout)m_mineRoot.findViewById(R.id.mineinfo_view_withdrawpassword_layout);
        m_layoutWithdrawPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The before-module value is set on both branches. Users who already have a
                // withdraw password go to the phone verification view; the rest see a toast and go
                // straight to the set-withdraw-password view.
                DYWithdrawManager.get().setBeforeModule(2);
                if (SysConfigInfo.get().isCurUserHaveWithdrawPsw()) {
                    DYUserLoginInfoBuffManager.get().setEnvironment(5);
                    DYSwitchViewManager.get().ShowChildModuleView(DYPhoneNumberSetView.ID_MODULE_VIEW, true);
                } else {
                    ToastUtil.longShow(R.string.str_no_withdraw_password);
                    DYWithdrawManager.get().setEnvironment(1);
                    DYSwitchViewManager.get().ShowChildModuleView(DYSetWithdrawPasswordView.ID_MODULE_VIEW, true);
                }
            }
        });
    }

    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    @Override
    public View getModuleView() {
        return m_mineRoot;
    }

    @Override
    public void afterShowModuleView() {
        // Marks the root as showing and turns the bottom area off while this screen is up; the
        // head image view is told it is visible so it can draw its current image.
        m_mineRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid(false);
        m_imgHead.AfterShow();
    }

    @Override
    public void afterHideModuleView() {
        m_mineRoot.setShowing(false);
        m_imgHead.AfterHide();
    }

    @Override
    public boolean backBtnPressed() {
        // Drops the head image's bitmap before answering the back press; the method returns false.
        m_imgHead.ReloadImageBitmap(null);
        return false;
    }

    @Override
    public void forceRefresh() {
        // Fills every field from the cached user data; when there is no current user, nothing
        // changes and the previous text stays.
        SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
        if (null != curUser) {
            m_txtNickname.setText(curUser.getAlias());
            m_txtGender.setText(DYUtils.getGenderDesc(curUser.getGender()));
            m_txtPhoneNumber.setText(curUser.getPhone());
            updateUserHead(curUser.getHeadPath());
        }
    }

    /**
     * A null head address, or one with no '/', shows the built-in default head. Otherwise it
     * queues a download of that address into the thumb cache's head folder, with the view passed
     * along so the handler can fill it in.
     */
    private void updateUserHead(String strHeadAddr) {
        if (null == strHeadAddr) {
            m_imgHead.setDrawMode(1);
            m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
            m_imgHead.invalidate();
        } else {
            int nFileNameIndex = strHeadAddr.lastIndexOf("/");
            if (nFileNameIndex >= 0) {
                // The local file name is the text after the last slash, for example "img/u/a.jpg"
                // gives "a.jpg".
                String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
                String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
                DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
                // The mission ID is the address hash, which m_headImgDownloadListener compares
                // against the current thumb address to ignore stale results.
                mission.setMissionID(strHeadAddr.hashCode());
                mission.setHttpAddr(strHeadAddr);
                mission.setLocalDir(strLocalDir);
                mission.setLocalName(strFileName);
                mission.setListener(m_headImgDownloadListener);
                DownloadImgHandler.get().AddHeadMissionToList(mission, m_imgHead);
            }
            else {
                m_imgHead.setDrawMode(1);
                m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
                m_imgHead.invalidate();
            }
        }
    }

    /**
     * Each read and write of the flag takes the lock, so a value set on one thread is seen by
     * callbacks running on another.
     */
    private void setUpdateGenderState(boolean bIsUpdating) {
        m_lockUpdateGenderState.lock();
        m_bIsUpdatingGender = bIsUpdating;
        m_lockUpdateGenderState.unlock();
    }

    private boolean isUpdatingGender() {
        boolean bIsUpdating;
        m_lockUpdateGenderState.lock();
        bIsUpdating = m_bIsUpdatingGender;
        m_lockUpdateGenderState.unlock();

        return bIsUpdating;
    }

    private void setUploadHeadState(boolean bIsUploading) {
        m_lockUploadHeadState.lock();
        m_bIsUploadingHead = bIsUploading;
        m_lockUploadHeadState.unlock();
    }

    private boolean isUploadingHead() {
        boolean bRet;
        m_lockUploadHeadState.lock();
        bRet = m_bIsUploadingHead;
        m_lockUploadHeadState.unlock();

        return bRet;
    }

    /**
     * An infoID of 0 selects the default loading text; any other value is used as a string
     * resource ID for the message. The same m_waitingDlg is used every time.
     */
    private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
        if (0 == infoID)
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
        else
            m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
    }

    private void DoLoadLogoHide() {
        m_waitingDlg.stop();
    }

    /**
     * Offers two sources for a new head image. Neither choice uploads anything itself: each only
     * starts an activity for a result, and handling that result is outside this view.
     */
    private void doChangeHeadImage() {
        DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
        dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
        List<String> listItems = new ArrayList<String>();
        listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_imagegallery));
        listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_takephoto));
        dialog.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The gallery and camera paths use different request codes, 1003 and 1004,
                        // so the returned result can be told apart by its code.
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction("android.intent.action.GET_CONTENT");
                        DYMainActivity.m_mainActivity.startActivityForResult(intentFromGallery, 1003);
                    break;
                    case 1:
                        //使用照相方式
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String strFileName = String.format("%s/dayuan_tmphead.sch", DYCacheFactory.get().getPhotoImageCacheRoot());
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(strFileName)));
                        } else {
                            ToastUtil.shortShow(R.string.str_nosdcard_totakephoto);
                            break;
                        }
                        DYMainActivity.m_mainActivity.startActivityForResult(intentFromCapture, 1004);
                    break;
                    default:
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows three choices, with the user's current gender preselected. Selecting a different one
     * queues a server request, and the text is updated only when mHandler gets a successful reply.
     */
    private void doChangeGender() {
        int nCurGender = SysConfigInfo.get().GetCurUserGender();

        // Gender values 1 to 3 map to list rows 0 to 2, so the preselected row is the gender minus
        // one; for example, a stored gender of 2 preselects row 1.
        final int nCurGenderRadio = nCurGender - 1;
        DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
        dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
        List<String> listItems = new ArrayList<String>();
        listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_secret));
        listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_male));
        listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_female));
        dialog.setSingleChoiceItems(listItems, nCurGenderRadio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int nNewGender = 0;
                // Reverses the mapping above: row 0 gives gender 1, row 1 gives 2 and row 2 gives
                // 3.
                switch (which) {
                    case 0:
                        nNewGender = 1;
                    break;
                    case 1:
                        nNewGender = 2;
                    break;
                    case 2:
                        nNewGender = 3;
                    break;
                    default:
                }

                // Choosing the gender already set sends nothing. The flag is set before the
                // request so that a second selection made before the reply arrives is ignored. If
                // queueing fails, the flag is reset at once, because no handler message will come
                // to clear it.
                if (nNewGender != nCurGender &&
                    !isUpdatingGender()) {
                    setUpdateGenderState(true);
                    if (!doRequestChangeGender(nNewGender)) {
                        setUpdateGenderState(false);
                        ToastUtil.shortShow(R.string.str_failed_change_gender);
                        return;
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Entry point of the head-upload chain, called with the path of a local image file. It does
     * nothing while an earlier upload is still in progress. It shows the waiting dialog before
     * queueing, and the listener's paths or mHandler later hide it.
     */
    public void DoUploadHead(String strFileName) {
        if (!isUploadingHead()) {
            DoLoadLogoShow(null, R.string.str_uploading_head);
            setUploadHeadState(true);
            UploadImgHandler.DYUploadImgMissionItem mission = new UploadImgHandler.DYUploadImgMissionItem();
            // The upload is always sent under the fixed name "head.sch"; that same name is later
            // used for the cache file and sent to the server as the head address.
            mission.setMissionID(strFileName.hashCode());
            mission.setLocalFile(strFileName);
            mission.setUploadURL(SysConfigInfo.GetURLOfUploadUserHead());
            mission.setHttpFileName("head.sch");
            mission.setListener(m_uploadHeadListener);
            UploadImgHandler.get().AddMissionToList(mission);
        }
    }

    /**
     * Returns true only when the update request was queued. A malformed URL or a refused
     * addMission returns false, and the caller then does the failure cleanup itself. Once queued,
     * every outcome (done, failed or cancelled) posts exactly one message to mHandler.
     */
    private boolean DoRequestUpdateUserHead(String strHeadAddr, final String strLocalAddr) {
        boolean bIsAdded = false;

        // The URL template from SysConfigInfo is filled with the current user ID and the uploaded
        // file name, in that order. Building a URL object first makes a malformed result throw
        // before anything is queued.
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfUpdateUserHead(), SysConfigInfo.get().GetCurUserID(), strHeadAddr);
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setUserParam(strLocalAddr);
            mission.setRequestType(2);
            mission.setMissionListener(new SCMissionListener() {
                @Override
                public void onHttpMissionStart(SCHttpMission mission) {

                }

                @Override
                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {

                }

                @Override
                public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
                    // The reply bytes and the cached local path are bundled into one param,
                    // because a Message carries a single obj and mHandler needs both of them.
                    if (succesed) {
                        String strInfo = new String(mission.getHttpData());
                        DYPersonalInfoUploadHeadParam param = new DYPersonalInfoUploadHeadParam();
                        param.setServerInfo(strInfo);
                        param.setLocalAddr(strLocalAddr);
                        mHandler.obtainMessage(MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FINISHED, param).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_MINEINFOVIEW_UPDATEUSERHAEAD_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0)) {
                bIsAdded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bIsAdded;
    }

    /**
     * Same shape as DoRequestUpdateUserHead: true means queued, and every later outcome reaches
     * mHandler as a FINISHED or FAILED message. The raw reply string is posted unparsed, and the
     * handler parses it.
     */
    private boolean doRequestChangeGender(int nNewGender) {
        boolean bIsAdded = false;

        // The gender template is filled with the user ID and the new gender value; the gender is
        // sent as the number chosen in doChangeGender, from 1 to 3.
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfUpdateUserGender(), SysConfigInfo.get().GetCurUserID(), nNewGender);
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setRequestType(2);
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
                        mHandler.obtainMessage(MSG_MINEINFOVIEW_UPDATEGENDER_FINISHED, strInfo).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_MINEINFOVIEW_UPDATEGENDER_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_MINEINFOVIEW_UPDATEGENDER_FAILED, null).sendToTarget();
                }
            });

            if (SCHttpWorker.get().addMission(mission, 0))
                bIsAdded = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bIsAdded;
    }

    /**
     * Holds the server reply and the local file path so that both reach mHandler in a single
     * Message obj, and the handler can reload the head from that local path.
     */
    private class DYPersonalInfoUploadHeadParam {
        private String serverInfo = null;
        private String localAddr = null;

        public String getServerInfo() {
            return serverInfo;
        }

        public void setServerInfo(String serverInfo) {
            this.serverInfo = serverInfo;
        }

        public String getLocalAddr() {
            return localAddr;
        }

        public void setLocalAddr(String localAddr) {
            this.localAddr = localAddr;
        }
    }
}
