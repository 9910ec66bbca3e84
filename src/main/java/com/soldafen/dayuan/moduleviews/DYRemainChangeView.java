/*
 * Builds and drives the account-balance screen: createModuleView inflates the layout once, sizes
 * the title bar, content area and logo as fractions of screen height, and wires the two buttons
 * and the title-bar items. afterShowModuleView must run after creation, since it reads the current
 * balance from SysConfigInfo on every show, renders it, and hides the withdraw button when the
 * balance is under one cent. Navigation goes through DYSwitchViewManager: recharge, withdraw and
 * the history item each open a child module view, and recharge and withdraw first set
 * DYWithdrawManager values before switching.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWithdrawManager;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;

public class DYRemainChangeView extends DYBaseModuleView {
    
    /**
     * Class.hashCode stays fixed for the life of the process, so this ID can name the view in
     * DYSwitchViewManager calls, but it is not guaranteed to be the same across app launches.
     */
    public final static int ID_MODULE_VIEW = DYRemainChangeView.class.hashCode();
    
    
    /**
     * Fraction of screen height given to the logo area; at a 1920 px screen this is 672 px.
     */
    private final float m_fMainLayoutTopHeightScale = 0.35f;
    
    /**
     * Logo side length as a fraction of screen height; the logo is kept square, so at 1920 px it
     * is 398 px by 398 px after rounding.
     */
    private final float m_fLogoHeightScale = 0.2075f;
       
    
    private SGRelativeLayout m_remainChangeRoot = null;

    
    private SGCustomLoadImageView m_imgLogo = null;

    private TextView m_txtRemainChange = null;

    private Button m_btnRecharge = null;
    
    private Button m_btnWithdraw = null;
    
    
    // 标题栏
    private SGBarView m_titleBar = null;
    // 返回、历史按钮
    private SGBarItem m_backItem = null;
    private SGBarItem m_historyItem = null;
    

    
    @Override
    public void createModuleView(Context context) {
        // Inflated without a parent, so the root's own layout params are left to whatever
        // container attaches the view returned by getModuleView.
        m_remainChangeRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_remainchange, null);

        // 标题栏
        m_titleBar = (SGBarView) m_remainChangeRoot.findViewById(R.id.remainchange_view_titlebar);
        RelativeLayout.LayoutParams topTitleBarParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
        // The title bar takes 8.33% of screen height, rounded by adding 0.5 before truncation: at
        // 1920 px, 159.94 + 0.5 truncates to 160.
        topTitleBarParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(topTitleBarParams);
        
        // The listener field is an instance initializer, so it is already non-null when this
        // method runs.
        m_titleBar.InitParams(m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remainchange));
        
        m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);
        
        m_historyItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_historyItem.SetImageID(R.drawable.sc_propcharge_history, R.drawable.sc_propcharge_history);
        m_titleBar.AddBarItem(m_historyItem, 3);
        
        
        LinearLayout mainLayout = (LinearLayout) m_remainChangeRoot.findViewById(R.id.remainchange_view_main_layout);
        RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // The top margin equals the title-bar height so the content starts right below it, and the
        // 0.9167 height fills the rest: at 1920 px, 160 + 1760 = 1920.
        mainLayoutParams.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        mainLayoutParams.height = (int) (0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
        mainLayout.setLayoutParams(mainLayoutParams);
        
        RelativeLayout layoutLogo = (RelativeLayout) m_remainChangeRoot.findViewById(R.id.remainchange_view_logo_layout);
        LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams) layoutLogo.getLayoutParams();
        logoLayoutParams.height = (int) (SGContextFactory.getScreenHeight() * m_fMainLayoutTopHeightScale + 0.5f);
        layoutLogo.setLayoutParams(logoLayoutParams);
        
        m_imgLogo = (SGCustomLoadImageView) m_remainChangeRoot.findViewById(R.id.remainchange_view_logo);
        RelativeLayout.LayoutParams imgLogoParams = (RelativeLayout.LayoutParams) m_imgLogo.getLayoutParams();
        imgLogoParams.height = (int) (SGContextFactory.getScreenHeight() * m_fLogoHeightScale + 0.5f);
        // Width copies height so the logo stays square on any screen shape.
        imgLogoParams.width = imgLogoParams.height;
        m_imgLogo.setLayoutParams(imgLogoParams);
        m_imgLogo.setDrawMode(1);
        m_imgLogo.SetCustomImageID(R.drawable.sc_icon_remain_change, 2);
        
        m_txtRemainChange = (TextView) m_remainChangeRoot.findViewById(R.id.remainchange_view_remainchange_text);
        
        m_btnRecharge = (Button) m_remainChangeRoot.findViewById(R.id.remainchange_view_btn_recharge);
        m_btnRecharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doRecharge();
            }
        });
        m_btnWithdraw = (Button) m_remainChangeRoot.findViewById(R.id.remainchange_view_btn_withdraw);
        m_btnWithdraw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doWithdraw();
            }
        });
        
    }

    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    @Override
    public View getModuleView() {
        return m_remainChangeRoot;
    }

    @Override
    public void afterShowModuleView() {
        m_remainChangeRoot.setShowing(true);
        
        m_imgLogo.AfterShow();
        m_titleBar.AfterShow();
        
        // 让底栏不可用，点击后没变化
        DYSwitchViewManager.get().setBottomValid(false);
        
        // The balance is read again on each show, so the displayed amount follows changes made
        // while other views were in front.
        String strRemainChange = SysConfigInfo.get().GetCurUserRemainChange();
        // The fullwidth currency sign U+FFE5 is prefixed to the formatted amount.
        m_txtRemainChange.setText(String.format("\uffe5%s", DYUtils.formatDecimalNumber(strRemainChange)));
        // new BigDecimal throws NumberFormatException if the stored balance string is not a plain
        // decimal number, so the configured value must be numeric here.
        BigDecimal remain = new BigDecimal(strRemainChange);
        BigDecimal min = new BigDecimal("0.01");
        // compareTo returns -1 only when the balance is below 0.01, so a balance of 0 or 0.005
        // hides the withdraw button, while 0.01 shows it.
        if (remain.compareTo(min) == -1)
            m_btnWithdraw.setVisibility(View.GONE);
        else
            m_btnWithdraw.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterHideModuleView() {
        m_remainChangeRoot.setShowing(false);
        
        m_imgLogo.AfterHide();
        m_titleBar.AfterHide();
    }

    @Override
    public void forceRefresh() {
        
    }

    @Override
    public boolean backBtnPressed() {
        return false;
    }

    private void doRecharge() {
        // Recharging requires an existing withdraw password; without one, the user sees a toast
        // and is sent to the password-setup view instead of the recharge view.
        if (SysConfigInfo.get().isCurUserHaveWithdrawPsw())
            DYSwitchViewManager.get().ShowChildModuleView(DYRechargeView.ID_MODULE_VIEW, true);
        else {
            ToastUtil.longShow(R.string.str_no_withdraw_password);
            // These DYWithdrawManager values are set before the view switch, so they are already
            // in place when the password view is shown.
            DYWithdrawManager.get().setEnvironment(1);
            DYWithdrawManager.get().setBeforeModule(4);
            DYSwitchViewManager.get().ShowChildModuleView(DYSetWithdrawPasswordView.ID_MODULE_VIEW, true);
        }
    }
    
    private void doWithdraw() {
        // Withdraw always opens the password view rather than a separate withdraw screen, with
        // DYWithdrawManager values that differ from the recharge path.
        DYWithdrawManager.get().setEnvironment(2);
        DYWithdrawManager.get().setBeforeModule(3);
        DYSwitchViewManager.get().ShowChildModuleView(DYSetWithdrawPasswordView.ID_MODULE_VIEW, true);
    }
    

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            default:
                break;
            }
            return true;
        }
    });
        
    
    private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
        
        @Override
        public void onBarTitleTouched() {
        }
        
        @Override
        public void onBarItemTouched(SGBarItem barItem) {
            // Items are matched by reference against the two fields created in createModuleView;
            // touches on any other item do nothing.
            if (barItem == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            } else if (barItem == m_historyItem) {
                DYSwitchViewManager.get().ShowChildModuleView(DYMoneyChangeRecordView.ID_MODULE_VIEW, true);
            }
        }
        
        @Override
        public void onBarItemTouchOut(SGBarItem barItem) {
        }
        
        @Override
        public void onBarItemTouchIn(SGBarItem barItem) {
            
        }
    };
    
}
