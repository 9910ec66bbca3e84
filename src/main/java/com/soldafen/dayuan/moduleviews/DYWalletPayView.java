/*
 * Shows the wallet payment screen: forceRefresh fetches the user's balance and shows how much of
 * the needed fee the wallet covers, and the user can tick whether to use the wallet and enter a
 * payment password. Pressing next either leaves and reports a cancel when the wallet is unticked,
 * or hashes the password and sends a verification request through SCHttpWorker. HTTP callbacks
 * post their results to mHandler, whose callback parses the JSON reply, updates the stored balance
 * or the verification flag and hides the waiting dialog. On a successful check it reports the paid
 * amount to the DYWalletPayManager listener before going back. m_bIsVerifying is shared by doNext,
 * the handler and the waiting-dialog cancel listener, so only one check runs at a time and replies
 * that arrive after a cancel are ignored.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWalletPayManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

/// 钱包支付界面
public class DYWalletPayView extends DYBaseModuleView
{
    /**
     * Derived from the class object's hashCode when the class loads, so it is not a constant
     * written in the code and may differ between launches; getModuleViewID returns it.
     */
    public static final int ID_MODULE_VIEW = DYWalletPayView.class.hashCode();

    private SGRelativeLayout m_payRoot = null;

    private LinearLayout 	m_layoutSelect = null;   // 是否使用钱包金额
    private ImageView		m_imgSelect = null;
    private TextView 		m_txtPayInfo = null;	// 钱包需使用的金额，余额等信息
    private SGBackgroundEditText m_editPassword = null;   // 支付密码
    private Button			m_btnNext = null;

    /**
     * Flipped by taps on m_layoutSelect, set to true by forceRefresh and to false by
     * backBtnPressed; doNext branches on it.
     */
    private boolean m_bUse = false;  // 是否使用钱包金额
    /**
     * Balance string copied from SysConfigInfo by updateView, which forceRefresh always leads to;
     * the pay-finished handler compares it with the needed fee.
     */
    private String m_walletPayFee = null;   // 钱包租金费用

    /**
     * True from the moment doNext sends a check until a reply, a failure or a dialog cancel clears
     * it; doNext will not start a second check while it is set.
     */
    private boolean m_bIsVerifying = false;	// 是否正在校验租金支付密码
    /**
     * Every read and write of m_bIsVerifying goes through this lock, via setVerifyState and
     * isVerifyingPsw.
     */
    private ReentrantLock m_lockVerifyState = new ReentrantLock();	// 校验状态锁

    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();   // 正在请求数据对话框

    private SGBarView   m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;

    /**
     * Message codes for mHandler: 1 and 2 carry the password-check outcome, 3 and 4 the
     * balance-request outcome; FINISHED messages hold the response body string in obj, FAILED ones
     * hold null.
     */
    private final int MSG_WALLET_PAY_FINISHED = 1;
    private final int MSG_WALLET_PAY_FAILED = 2;
    private final int MSG_WALLET_GETDATA_FINISHED = 3;
    private final int MSG_WALLET_GETDATA_FAILED = 4;
    /**
     * Built with the constructor that takes no Looper during field setup, so it is bound to the
     * looper of the thread that creates this view; HTTP callbacks post here so that widget and
     * state changes happen on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_WALLET_PAY_FINISHED:     // 提现密码校验请求完成
                    // A cleared flag means the user cancelled the waiting dialog or the check
                    // already ended, so a late reply is dropped without touching the screen.
                    if( isVerifyingPsw() ) {
                        SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)(msg.obj));
                        if( null == retData ) {  // 解析失败
                            DoLoadLogoHide();
                            ToastUtil.shortShow(R.string.str_verify_withdrawpsw_fail);
                            setVerifyState(false);  // 校验状态为未在校验
                            return false;
                        }
                        else {
                            DoLoadLogoHide();
                            setVerifyState(false);  // 校验状态为未在校验
                            // Flag and dialog are reset before the result is acted on, so a wrong
                            // password leaves the user on this screen, free to try again.
                            if( retData.isSuccessfulReturn() ) {
                                // 通知支付完成
                                DYWalletPayManager.WalletPayListener  listener = DYWalletPayManager.get().getListener();
                                if( null != listener ) {
                                    // Passes the amount taken from the wallet: the needed fee when
                                    // the balance covers it, else the balance. For example, with a
                                    // need of 30 and a balance of 20, the listener gets "20".
                                    if( new BigDecimal( DYWalletPayManager.get().getNeedPayFee() ).compareTo( new BigDecimal( m_walletPayFee ) ) < 0 ) {
                                        listener.onPayFinished( DYWalletPayManager.get().getNeedPayFee() );
                                    }
                                    else {
                                        listener.onPayFinished( m_walletPayFee );
                                    }
                                }

                                // 提现密码正确
                                DYSwitchViewManager.get().DoBackBtnPressed();
                            }
                            else {
                                // A reply that parses but does not report success is shown as a
                                // wrong password, and the screen stays open.
                                ToastUtil.shortShow(R.string.str_error_withdrawpsw);
                                return false;
                            }
                        }
                    }
                    else {
                        return false;
                    }
                    break;
                // Transport failure or cancelled mission; it is ignored if the check was already
                // abandoned.
                case MSG_WALLET_PAY_FAILED:
                    if( isVerifyingPsw() ) {
                        DoLoadLogoHide();
                        ToastUtil.shortShow(R.string.str_verify_withdrawpsw_fail);
                        setVerifyState(false);  // 校验状态为未在校验
                    }
                    break;
                // Balance reply: the dialog is hidden first, and updateView runs on every path, so
                // the text always shows the latest stored balance, whether fresh or earlier.
                case MSG_WALLET_GETDATA_FINISHED:
                    DoLoadLogoHide();
                    {
                        SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)(msg.obj));
                        if( null == retData ) {  // 解析失败
                            updateView();
                            return false;
                        }
                        else {
                            // The object data is cast to String; when it is null, the balance
                            // stored before is kept and shown.
                            String  strRemainChange = (String)(retData.getObjectData());
                            if( null != strRemainChange ) {
                                SysConfigInfo.get().UpdateCurUserRemainChange( strRemainChange );
                            }
                            updateView();
                        }
                    }
                    break;
                // The request failed, so the screen falls back to the balance SysConfigInfo
                // already holds.
                case MSG_WALLET_GETDATA_FAILED:
                    DoLoadLogoHide();
                    updateView();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    //////////////////////////////////////////////////////////////////////////////////////////
    /// 构造函数
    public DYWalletPayView() {
        super();
    }

    @Override
    public void createModuleView(Context context) {
        LayoutInflater inflator = LayoutInflater.from(context);
        // Inflated with no parent; the resulting root is what getModuleView hands out.
        m_payRoot = (SGRelativeLayout) inflator.inflate(R.layout.layout_moduleview_wallet_pay, null);

        m_titleBar = (SGBarView) m_payRoot.findViewById(R.id.wallet_pay_view_titlebar);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        // The title bar takes about one twelfth of the screen height, rounded to the nearest pixel
        // by adding 0.5 before truncation; on a 1920 px screen, 1920 × 0.0833 = 159.94, plus 0.5
        // gives 160.
        layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.SetTitle( DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain_change_pay) );
        m_titleBar.InitParams(m_BarItemListener);
        m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        ScrollView mainScroll = (ScrollView) m_payRoot.findViewById(R.id.wallet_pay_view_scroll);
        RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)(mainScroll.getLayoutParams());
        // The scroll area starts below the title bar and fills the rest: on 1920 px the top margin
        // is 160 and the height is 1920 × 0.9167 + 0.5 = 1760.56, truncated to 1760, which
        // together cover 1920.
        mainParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        mainParams.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
        mainScroll.setLayoutParams(mainParams);
        mainScroll.setVerticalFadingEdgeEnabled(false);
        mainScroll.setVerticalScrollBarEnabled(false);

        m_layoutSelect = (LinearLayout) m_payRoot.findViewById(R.id.wallet_pay_view_userremain_layout);
        m_imgSelect = (ImageView) m_payRoot.findViewById(R.id.wallet_pay_view_userremain_image);
        m_txtPayInfo = (TextView) m_payRoot.findViewById(R.id.wallet_pay_view_userremain_text);
        // Each tap flips m_bUse and keeps the password field enabled only while the wallet is in
        // use; m_editPassword is assigned below, which works because taps can only arrive after
        // this method returns.
        m_layoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bUse = !m_bUse;
                if (m_bUse) {
                    m_imgSelect.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
                    m_editPassword.setEnabled(true);
                } else {
                    m_imgSelect.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
                    m_editPassword.setEnabled(false);
                }
            }
        });

        m_editPassword = (SGBackgroundEditText) m_payRoot.findViewById(R.id.wallet_pay_view_password_edittext);
        m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_paypassword_bk_text));

        m_btnNext = (Button) m_payRoot.findViewById(R.id.wallet_pay_view_btn_nextstep);
        m_btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doNext();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 显示正在载入提示框
    /// @param waitingListener   等待提示框的监听器
    private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener  waitingListener, int infoID ) {
        // An infoID of 0 selects the default loading text; any other value is used as a string
        // resource id.
        if( 0 == infoID ) {
            m_waitingDlg.start( DYMainActivity.m_mainActivity, true, waitingListener,
                    DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data) );
        }
        else {
            m_waitingDlg.start( DYMainActivity.m_mainActivity, true, waitingListener,
                    DYMainActivity.m_mainActivity.getResources().getString(infoID) );
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 隐藏正在载入提示对话框
    private void DoLoadLogoHide() {
        m_waitingDlg.stop();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 设置当前校验状态
    private void setVerifyState(boolean bIsVerifying) {
        m_lockVerifyState.lock();
        m_bIsVerifying = bIsVerifying;
        m_lockVerifyState.unlock();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 当前是否正在校验提现密码
    private boolean isVerifyingPsw() {
        boolean bRet;
        m_lockVerifyState.lock();
        bRet = m_bIsVerifying;
        m_lockVerifyState.unlock();
        return bRet;
    }

    // 下一步
    private void doNext() {
        // With the wallet ticked, the password must be non-empty and pass
        // GeneralUtil.isPasswordValid before any request is made; each failure shows a toast and
        // selects the field text for re-entry.
        if( m_bUse ) {  // 使用余额
            // 检查支付密码是否为有效值
            String strPsw = m_editPassword.getText().toString();
            if( null != strPsw && !strPsw.equals("") ) {   // 不为空
                if( GeneralUtil.isPasswordValid(strPsw) ){  // 支付密码有效
                    DYUtils.collapseSoftInputMethod(null);
                    // If a check is already running, the press does nothing, so repeated taps send
                    // only one request.
                    if( !isVerifyingPsw() ) {
                        setVerifyState(true);   // 设置为当前正在检验支付密码
                        // 将支付密码发送给服务器端，验证其正确性
                        DoLoadLogoShow(m_waitingVerifyDlgListener, 0);
                        // If the mission could not be queued, no reply will come, so the dialog
                        // and the flag are rolled back here.
                        if (!verifyPasswordFromServer(strPsw) ) {  // 发送请求数据
                            DoLoadLogoHide();
                            ToastUtil.shortShow(R.string.str_verify_withdrawpsw_fail);
                            setVerifyState(false);  // 设置为当前未在检验支付密码
                        }
                    }
                }
                else {  // 支付密码无效
                    ToastUtil.shortShow(R.string.str_error_withdrawpsw);
                    DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
                }
            }
            else {  // 支付密码为空值
                ToastUtil.shortShow(R.string.str_paypassword_cannot_be_null);
                DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
            }
        }
        else {  // 不使用余额
            // 通知用户取消了支付
            DYSwitchViewManager.get().DoBackBtnPressed();
            // Without the wallet, the view is left first and then the listener is told the payment
            // was cancelled.
            DYWalletPayManager.WalletPayListener  listener = DYWalletPayManager.get().getListener();
            if( null != listener ) {
                listener.onPayCanceled();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 获取数据校验结果
    /// @return 请求是否已发送
    public  boolean verifyPasswordFromServer(String strPsw) {
        // Returns true only when SCHttpWorker accepted the mission; a malformed URL or any other
        // exception lands in the catch and yields false.
        boolean bSent = false;

        // 校验提现密码的URL
        String strHash = AndroidHashUtil.quickCreateHash(strPsw, "PASSWORD_SALT_PLACEHOLDER");

        // The URL template from SysConfigInfo is filled with the current user id and then the hash
        // from AndroidHashUtil, so the typed password itself is not placed in the URL.
        String strHttpAddr = String.format( SysConfigInfo.GetURLOfVerifyWithdrawPsw(),
                SysConfigInfo.get().GetCurUserID(),
                strHash );

        SCHttpMission   mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setRequestType(1);
            mission.setHttpUrl(httpurl.toString());
            // The listener does no work beyond reading the body; it posts to mHandler, so the
            // result is handled on the handler's thread.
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
                        // The response bytes become a String in the platform default charset and
                        // travel as the message obj.
                        String strInfo = new String( mission.getHttpData() );
                        mHandler.obtainMessage(MSG_WALLET_PAY_FINISHED, strInfo).sendToTarget();

                    }
                    else {
                        mHandler.obtainMessage(MSG_WALLET_PAY_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission) {
                    // A cancelled mission is reported the same way as a failed one.
                    mHandler.obtainMessage(MSG_WALLET_PAY_FAILED, null).sendToTarget();
                }
            });

            if( SCHttpWorker.get().addMission( mission, 0 ) ) {
                bSent = true;
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return  bSent;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 获取用户余额数据
    /// @return 请求是否已发送
    public  boolean getRemainChange() {
        // Same queuing and return rules as verifyPasswordFromServer; the outcome is routed through
        // the GETDATA messages.
        boolean bSent = false;

        // 获取余额的URL
        String strHttpAddr = String.format( SysConfigInfo.GetURLOfGetRemainChange(),
                SysConfigInfo.get().GetCurUserID() );

        SCHttpMission   mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setRequestType(1);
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
                    if( succesed ) {
                        String strInfo = new String( mission.getHttpData() );
                        mHandler.obtainMessage(MSG_WALLET_GETDATA_FINISHED, strInfo).sendToTarget();

                    }
                    else {
                        mHandler.obtainMessage(MSG_WALLET_GETDATA_FAILED, null).sendToTarget();
                    }
                }

                @Override
                public void onHttpMissionCancel(SCHttpMission mission) {
                    mHandler.obtainMessage(MSG_WALLET_GETDATA_FAILED, null).sendToTarget();
                }
            });

            if( SCHttpWorker.get().addMission( mission, 0 ) ) {
                bSent = true;
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return  bSent;
    }

    @Override
    public void afterShowModuleView() {
        // The root's showing state follows the show and hide callbacks; afterHideModuleView clears
        // it.
        m_payRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid( false );   // 设置底部为不可用
    }

    @Override
    public void afterHideModuleView() {
        m_payRoot.setShowing(false);
    }

    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    @Override
    public View getModuleView() {
        return m_payRoot;
    }

    @Override
    public boolean backBtnPressed() {
        // Going back clears the typed password and unticks the wallet; it returns false, the value
        // DYWebBrowseView.backBtnPressed also returns when it has no page of its own to go back
        // to.
        m_editPassword.setText("");
        m_bUse = false;
        m_imgSelect.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
        return false;
    }

    @Override
    public void forceRefresh() {
        m_editPassword.setText("");
        // Each refresh starts with the wallet ticked and an empty, enabled password field, unlike
        // the unticked state that backBtnPressed leaves.
        m_bUse = true;
        m_imgSelect.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
        m_editPassword.setEnabled(true);

        // The waiting dialog stays up until the balance reply or failure reaches mHandler; if the
        // request is not even queued, the dialog closes at once and the stored balance is shown.
        DoLoadLogoShow(m_waitingVerifyDlgListener, 0);

        if( !getRemainChange() ){
            DoLoadLogoHide();
            updateView();
        }
    }

    private void updateView(){
        // Reads whatever the last balance reply stored in SysConfigInfo, or the earlier value if
        // no reply arrived.
        m_walletPayFee = SysConfigInfo.get().GetCurUserRemainChange();
        BigDecimal needPay = new BigDecimal( DYWalletPayManager.get().getNeedPayFee() );
        BigDecimal remainChange = new BigDecimal( m_walletPayFee );

        needPay.setScale( 2, BigDecimal.ROUND_HALF_UP );
        remainChange.setScale( 2, BigDecimal.ROUND_HALF_UP );

        // When the fee is within the balance, the wallet pays all of it; otherwise the text shows
        // the balance spent and the shortfall, so a need of 30 and a balance of 20 shows 20 and
        // 10.
        if( needPay.compareTo( remainChange ) <= 0 )
        {
            m_txtPayInfo.setText( String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_wallet_pay_all),
                    DYUtils.formatDecimalNumber( needPay.toString() )) );
        }
        else
        {
            needPay = needPay.subtract(remainChange);
            m_txtPayInfo.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_wallet_pay_part),
                    DYUtils.formatDecimalNumber( remainChange.toString() ),
                    DYUtils.formatDecimalNumber( needPay.toString() )));
        }

        m_txtPayInfo.invalidate();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// 等待校验密码的监听器
    private DYWaitingDialog.DYWaitingListener m_waitingVerifyDlgListener = new DYWaitingDialog.DYWaitingListener() {
        @Override
        public void waitingFinished() {

        }

        // Cancelling clears the verify flag, so mHandler ignores a later reply for this check, and
        // then leaves the screen; the balance-request dialog uses the same listener, so cancelling
        // it also leaves.
        @Override
        public void waitingCanceled() {
            // 放弃当前用户密码的校验
            setVerifyState(false);  // 校验状态为未在校验
            DYSwitchViewManager.get().DoBackBtnPressed();
        }
    };

    /**
     * Only the back item reacts; it leaves through DYSwitchViewManager, the same call doNext uses
     * when the wallet is not used.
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
}
