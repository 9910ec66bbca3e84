/*
 * Shows a share-target picker whose four tappable rows each report one fixed share type code to a
 * listener and then dismiss. The back button and the cancel text only dismiss, so the listener
 * hears nothing in those cases. When created, the window is sized to 90% of the screen width and
 * the title comes from a field set beforehand.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldafen.dayuan.R;
import com.cyrovan.generalhandler.SGContextFactory;

public class DYSocialShareDialog extends Dialog {

	/**
	 * Codes passed to onShareSeled. Which row sends which code is fixed in onCreate.
	 */
	public static final int SOCIAL_SHARE_TYPE_WEIBO = 1;
	public static final int SOCIAL_SHARE_TYPE_WECHAT = 2;
	public static final int SOCIAL_SHARE_TYPE_CIRCLE = 3;
	public static final int SOCIAL_SHARE_TYPE_SMS = 4;
	
	/**
	 * Called once per row tap, just before the dialog dismisses.
	 */
	public interface OnSocialShareDlgListener {
		void onShareSeled(int nShareType);
	}
	private final float m_fDlgWidthScale = 0.9f;
	
	private String m_strTitle = "Share";
	private Context m_context = null;
	
	private OnSocialShareDlgListener m_shareListener = null;
	
	public DYSocialShareDialog(Context context, int theme, OnSocialShareDlgListener listener) {
		super(context, theme);
		init(context, listener);
	}

	public DYSocialShareDialog(Context context, OnSocialShareDlgListener listener) {
		super(context);
		init(context, listener);
	}

	public DYSocialShareDialog(Context context, boolean cancelable, OnCancelListener cancelListener, OnSocialShareDlgListener listener) {
		super(context, cancelable, cancelListener);
		init(context, listener);
	}

	private void init(Context context, OnSocialShareDlgListener listener) {
		m_context = context;
		m_shareListener = listener;
	}

	/**
	 * String overload stored for the layout's title view and applied only in onCreate, so it must
	 * be called before the dialog is first shown.
	 */
	public void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_share_dialog);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// For example, a 1080 pixel wide screen gives 972 + 0.5, truncated to 972.
		lp.width = (int) (SGContextFactory.getScreenWidth()*m_fDlgWidthScale + 0.5f);
		dialogWindow.setAttributes(lp);

		Button backBtn = (Button) findViewById(R.id.socialshare_btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView txtTiltle = (TextView) findViewById(R.id.socialshare_TxtTitle);
		txtTiltle.setText(m_strTitle);

		// Each share row notifies the listener first, if one is set, and then dismisses.
		LinearLayout layoutWeChat = (LinearLayout) findViewById(R.id.socialshare_layout_wechat);
		layoutWeChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_shareListener != null){
					m_shareListener.onShareSeled(SOCIAL_SHARE_TYPE_WECHAT);
				}
				dismiss();
			}
		});
		
		LinearLayout layoutCircle = (LinearLayout) findViewById(R.id.socialshare_layout_circle);
		layoutCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_shareListener != null){
					m_shareListener.onShareSeled(SOCIAL_SHARE_TYPE_CIRCLE);
				}
				dismiss();
			}
		});
		
		LinearLayout layoutWeibo = (LinearLayout) findViewById(R.id.socialshare_layout_weibo);
		layoutWeibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_shareListener != null){
					m_shareListener.onShareSeled(SOCIAL_SHARE_TYPE_WEIBO);
				}
				dismiss();
			}
		});
		
		LinearLayout layoutSms = (LinearLayout) findViewById(R.id.socialshare_layout_sms);
		layoutSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_shareListener != null){
					m_shareListener.onShareSeled(SOCIAL_SHARE_TYPE_SMS);
				}
				dismiss();
			}
		});
		
		// Cancel is a TextView used as a button. It dismisses without calling the listener.
		TextView btnCancel = (TextView) findViewById(R.id.socialshare_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
