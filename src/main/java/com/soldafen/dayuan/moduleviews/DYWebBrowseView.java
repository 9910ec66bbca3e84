/*
 * Shows a web page inside the app: forceRefresh loads the address held by DYPropertyShowManager
 * into an embedded WebView and asks for its history to be cleared once that page finishes, so back
 * steps cannot reach pages from an earlier visit. backBtnPressed walks back through the WebView
 * history; when none is left, or when the title-bar back item set m_bExitNow, it blanks the page
 * and returns false. afterShowModuleView resets m_bExitNow, and the WebView client's
 * onPageFinished consumes m_bClearHistory.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

/// Web浏览界面
public class DYWebBrowseView extends DYBaseModuleView {
    /**
     * Derived from the class object's hashCode when the class loads, so it is not fixed across
     * launches; getModuleViewID returns it.
     */
    public final static int ID_MODULE_VIEW = DYWebBrowseView.class.hashCode();

    private SGRelativeLayout    m_webBrowseRoot = null;

    private WebView             m_mainWeb       = null; // 浏览用主WEB页面

    private SGBarView           m_titleBar      =   null;   // 工具栏
    private SGBarView.SGBarItem m_backItem      =   null;   // 返回按钮

    /**
     * Set by the title-bar back item so the next backBtnPressed leaves at once instead of stepping
     * back through pages; cleared in afterShowModuleView.
     */
    private boolean m_bExitNow = false; // 下次直接退出

    /**
     * Set by forceRefresh and cleared by onPageFinished right after it wipes the history.
     */
    private boolean m_bClearHistory = false; // 新页面载入完成后清除历史

    ////////////////////////////////////////////////////////////////////////////////////
    /// 构造函数
    public DYWebBrowseView() {
        super();
    }

    @Override
    public void createModuleView(Context context) {
        LayoutInflater inflator = LayoutInflater.from(context);
        m_webBrowseRoot = (SGRelativeLayout) inflator.inflate(R.layout.layout_moduleview_webbrowse, null);

        m_titleBar = (SGBarView) m_webBrowseRoot.findViewById(R.id.webbrowse_view_titlebar);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        // The title bar takes about one twelfth of the screen height and the WebView the remaining
        // eleven twelfths below it, each rounded to the nearest pixel.
        layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(m_BarItemListener);
        m_titleBar.SetTitle( DYMainActivity.m_mainActivity.getResources().getString(R.string.app_name) );
        m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        m_mainWeb = (WebView) m_webBrowseRoot.findViewById(R.id.webbrowse_main_view);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams)(m_mainWeb.getLayoutParams());
        webParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        webParams.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
        m_mainWeb.setLayoutParams( webParams );
        m_mainWeb.getSettings().setJavaScriptEnabled(true);

        m_mainWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets every link load inside this WebView rather than being
                // handed to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished about:blank, as loaded by backBtnPressed, is skipped so the flag
                // waits for the real page that forceRefresh requested.
                if( m_bClearHistory && !"about:blank".equals(url) ) {
                    m_bClearHistory = false;
                    view.clearHistory();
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
        return m_webBrowseRoot;
    }

    @Override
    public void afterShowModuleView() {
        m_bExitNow = false;

        m_webBrowseRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid( false );   // 设置底部为不可用
    }

    @Override
    public void afterHideModuleView() {
        m_webBrowseRoot.setShowing(false);
    }

    @Override
    public void forceRefresh() {
        // 重新调入显示的网页
        m_mainWeb.loadUrl( DYPropertyShowManager.get().getCurShowWebAddr() );
        // History is cleared once the page has loaded so that back cannot return to pages from an earlier show.
        m_bClearHistory = true;
    }

    @Override
    public boolean backBtnPressed() {
        // Returns true when the WebView went back a page itself, and false when the caller should
        // leave this view.
        boolean bHandled = false;

        // 回退到上级WEB页面，到最顶端则返回显示层
        if( m_bExitNow ) {
            // 后退到显示层
            m_mainWeb.loadUrl("about:blank");
            // The page is blanked and its history dropped, so a later visit neither shows nor
            // returns to the old content.
            m_mainWeb.clearHistory();
            bHandled = false;
        }
        else {
            // Normal back steps back one page while history exists; at the first page it falls
            // through to leaving.
            if( m_mainWeb.canGoBack() ) {
                m_mainWeb.goBack();
                bHandled = true;
            }
            else {
                // 后退到显示层
                m_mainWeb.loadUrl("about:blank");
                m_mainWeb.clearHistory();
                bHandled = false;
            }
        }

        return bHandled;
    }

    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
        @Override
        public void onBarItemTouchIn(SGBarView.SGBarItem item) {

        }

        @Override
        public void onBarItemTouchOut(SGBarView.SGBarItem item) {

        }

        @Override
        public void onBarItemTouched(SGBarView.SGBarItem item) {
            // The toolbar back closes the browser in one step, unlike backBtnPressed's normal
            // path, which walks page history one step at a time.
            if( item == m_backItem ) {
                // 直接退出
                m_bExitNow = true;
                DYSwitchViewManager.get().DoBackBtnPressed();
            }
        }

        @Override
        public void onBarTitleTouched() {

        }
    };
}
