/*
 * Shows one announcement's subject, content and publish date below a title bar with back and home
 * items. forceRefresh reads the announcement from DYPropertyShowManager and fills the three text
 * views, and afterHideModuleView blanks them again. The text therefore only holds data between a
 * refresh and the next hide. createModuleView must run first, since every other method uses the
 * views it builds.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.utils.DYUtils;
import com.brasarel.bean.SCAnnounceInfo;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

public class DYAnnouDetailView extends DYBaseModuleView {
    /**
     * Derived from the Class object's hash code, so it stays fixed for the life of the process.
     */
    public static final int ID_MODULE_VIEW = DYAnnouDetailView.class.hashCode();

    private SGRelativeLayout m_annouDetailRoot = null;
    private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;
    private SGBarView.SGBarItem m_homeItem = null;

    private TextView m_txtSubject = null;
    private TextView m_txtContent = null;
    private TextView m_txtDate = null;

    @Override
    public void createModuleView(Context context) {
        m_annouDetailRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_annou_detail, null);

        m_titleBar = (SGBarView) m_annouDetailRoot.findViewById(R.id.annoudetail_view_titlebar);
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        // Same split as the other module views: on a 1920-pixel screen the bar is 1920 * 0.0833 +
        // 0.5 = 160.436, truncated to 160.
        layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f +0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.InitParams(m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_announce_board));

        m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);

        m_homeItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
        m_homeItem.SetImageBitmap(DYGeneralImageRes.get().getHomeImage(), DYGeneralImageRes.get().getHomeImage());
        // The back item goes in bar slot 1 and the home item in slot 3.
        m_titleBar.AddBarItem(m_homeItem, 3);

        ScrollView scroll = (ScrollView) m_annouDetailRoot.findViewById(R.id.annoudetail_scoll);
        RelativeLayout.LayoutParams layoutParam=(RelativeLayout.LayoutParams)scroll.getLayoutParams();
        // The scroll area starts under the bar and takes the other 0.9167 of the height, which is
        // 1760 pixels on a 1920-pixel screen.
        layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight()*0.0833f +0.5f);
        layoutParam.height = (int)(SGContextFactory.getScreenHeight()*0.9167f +0.5f);
        scroll.setLayoutParams(layoutParam);

        m_txtSubject = (TextView) m_annouDetailRoot.findViewById(R.id.annoudetail_subject_text);
        m_txtContent = (TextView) m_annouDetailRoot.findViewById(R.id.annoudetail_content_text);
        m_txtDate = (TextView) m_annouDetailRoot.findViewById(R.id.annoudetail_date_text);
    }

    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }

    @Override
    public View getModuleView() {
        return m_annouDetailRoot;
    }

    @Override
    public void afterShowModuleView() {
        m_annouDetailRoot.setShowing(true);
        DYSwitchViewManager.get().setBottomValid(false);
    }

    @Override
    public void forceRefresh() {
        SCAnnounceInfo annouInfo = DYPropertyShowManager.get().getAnnounceShowInfo();
        // With no announcement set, the texts keep their current values, which are empty after a
        // hide.
        if(annouInfo != null) {
            m_txtSubject.setText(annouInfo.getSubject());
            m_txtContent.setText(annouInfo.getContent());
            // The publish date is shown as the text DYUtils.getDateDescByDate builds from it, not
            // as a raw value.
            m_txtDate.setText(DYUtils.getDateDescByDate(annouInfo.getDtPub()));
        }
    }

    @Override
    public void afterHideModuleView() {
        m_annouDetailRoot.setShowing(false);
        // Clearing on hide stops the previous announcement from showing when the view is next
        // shown and forceRefresh has not run yet.
        m_txtSubject.setText("");
        m_txtContent.setText("");
        m_txtDate.setText("");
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
            // Back returns through the view switcher and home jumps straight to the home view;
            // touches on any other item are ignored.
            if(item == m_backItem) {
                DYSwitchViewManager.get().DoBackBtnPressed();
            }
            else if(item == m_homeItem) {
                DYSwitchViewManager.get().ShowHomeView();
            }
        }

        @Override
        public void onBarTitleTouched() {

        }
    };
}
