/*
 * A modal dialog that shows a version description and offers to download it, defer it, or go back.
 * The caller passes an UpdateLatestListener to a constructor and should call setSysVerInfo before
 * the first show, because onCreate reads that info only once, when the dialog is first created.
 * onCreate sizes the window and both buttons as fractions of the screen size reported by
 * SGContextFactory. Only the download button reaches the listener, by handing it the download URL;
 * every button closes the dialog.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldafen.dayuan.R;
import com.brasarel.bean.SCAppVerInfo;
import com.cyrovan.generalhandler.SGContextFactory;

public class DYUpdateLatestVersionDialog extends Dialog {
	private TextView  			m_txtVersionInfo = null;;
	private Button              m_btnUpdate      = null;
	private Button              m_btnNextTime    = null;
	private SCAppVerInfo        m_sysVerInfo     = null;	
	private UpdateLatestListener m_listener      = null;	
	
	/**
	 * Fractions of screen size: the dialog takes 95% of screen width, and each button 25% of width
	 * and 6% of height.
	 */
	private final float m_fDlgWidthScale  = 0.95f;
	private final float m_fBtnWidthScale  = 0.25f;
	private final float m_fBtnHeightScale = 0.06f;

	public DYUpdateLatestVersionDialog(Context context) {
		super(context);
		init(context, null);
	}

	public DYUpdateLatestVersionDialog(Context context, UpdateLatestListener editDialogDelegate) {
		super(context);
		init(context, editDialogDelegate);
	}

	public DYUpdateLatestVersionDialog(Context context, UpdateLatestListener editDialogDelegate, int theme) {
		super(context, theme);
		init(context, editDialogDelegate);
	}

	public DYUpdateLatestVersionDialog(Context context, UpdateLatestListener editDialogDelegate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context,editDialogDelegate);
	}
	
	/**
	 * The listener may be null, in which case the download button only closes the dialog; touching
	 * outside never closes it.
	 */
	private void init(Context context, UpdateLatestListener editDialogDelegate) {		
		m_listener = editDialogDelegate;
		this.setCanceledOnTouchOutside(false);
	}
	
	
    /**
     * Text set here after onCreate has run does not appear, since the description is copied into
     * the view only in onCreate.
     */
    public void setSysVerInfo(SCAppVerInfo sysVerInfo) {
    	m_sysVerInfo = sysVerInfo;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.app_update_dialog);
	    
	    Window dialogWindow = getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    // Adding 0.5f before truncating rounds to the nearest pixel, e.g. 1079 * 0.95 = 1025.05,
	    // plus 0.5 gives 1025.55, which becomes 1025.
	    lp.width = (int)(SGContextFactory.getScreenWidth() * m_fDlgWidthScale+0.5f);
	    dialogWindow.setAttributes(lp);	    

	    Button backBtn = (Button)findViewById(R.id.appupdate_dlg_btnBack); 
	    backBtn.setOnClickListener(new android.view.View.OnClickListener() {
	    public void onClick(View v) {	    	
	    		DYUpdateLatestVersionDialog.this.dismiss();	    	   
	    	}
	    });

	    m_txtVersionInfo = (TextView)findViewById(R.id.appupdate_dlg_verinfo_text);
	    // Lets a long version description scroll inside the fixed-size text view.
	    m_txtVersionInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
	    if(m_sysVerInfo != null) {
	        m_txtVersionInfo.setText(m_sysVerInfo.getVerDesc());	    	
	    }
	    
	    m_btnUpdate = (Button)findViewById(R.id.appupdate_dlg_btn_download);
	    // The cast requires the button's parent in app_update_dialog to be a LinearLayout,
	    // otherwise a ClassCastException is thrown.
	    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) m_btnUpdate.getLayoutParams();
	    // e.g. a 1920-pixel-high screen gives 1920 * 0.06 + 0.5 = 115.7, so the button is 115
	    // pixels high.
	    param.height = (int) (SGContextFactory.getScreenHeight() * m_fBtnHeightScale + 0.5f);
	    param.width  = (int) (SGContextFactory.getScreenWidth() * m_fBtnWidthScale  + 0.5f);
	    m_btnUpdate.setLayoutParams(param);
	    m_btnUpdate.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener is called only when both the version info and the listener exist, but
			// the dialog is dismissed either way.
			if(m_sysVerInfo != null && m_listener != null) {
				m_listener.StartDownload(m_sysVerInfo.getDownloadURL());
			}
			DYUpdateLatestVersionDialog.this.dismiss();
		}		
	    });
	    
	    m_btnNextTime = (Button)findViewById(R.id.appupdate_dlg_btn_next);
	    // Uses the same sizing as the download button so the two buttons match.
	    param = (LinearLayout.LayoutParams) m_btnNextTime.getLayoutParams();
	    param.height = (int) (SGContextFactory.getScreenHeight() * m_fBtnHeightScale + 0.5f);
	    param.width  = (int) (SGContextFactory.getScreenWidth()  * m_fBtnWidthScale  + 0.5f);
	    m_btnNextTime.setLayoutParams(param);
	    m_btnNextTime.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DYUpdateLatestVersionDialog.this.dismiss();
		}		
	    });
	}
    
	@Override
	public void show() {
	    // The window animation is set on every show, before super.show actually displays the
	    // window.
	    getWindow().setWindowAnimations(R.style.DialogPopupAnimation); 
	    super.show();
	}	
 
	/**
	 * The dialog does no downloading itself; it only passes the URL from the version info to this
	 * callback.
	 */
	public interface UpdateLatestListener {		
		void StartDownload(String strDownloadURL);
	}	
}
