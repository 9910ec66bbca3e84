/*
 * Shows a modal progress dialog with a title, an info line, a progress bar and a rounded percent
 * label, and reports cancel requests to a listener. Values passed to setMax and setProgress before
 * the views exist are kept in fields and applied in onCreate. After that they go straight to the
 * bar. Each bar change posts a message to mHandler, whose callback recomputes the percent text
 * from the bar's own progress and max. When a listener is set, the back key and the back button
 * only notify it, and the caller decides whether to dismiss.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldafen.dayuan.R;
import com.cyrovan.generalhandler.SGContextFactory;

public class DYProgressDialog extends Dialog {

	/**
	 * Called when the user asks to cancel through the Back key or the dialog's back button. When a
	 * listener is set, the dialog does not dismiss itself on those actions.
	 */
	public interface ProgressDlgListener {
		void DlgCanceld();
	}

	private DYProgressDialog.ProgressDlgListener m_listener = null;
	private String m_strTitle = "Progress";
	private String m_strInfo = "";
	private ProgressBar m_Progress = null;
	private TextView m_txtInfo = null;
	private TextView m_txtPercent = null;
	/**
	 * True between onStart and onStop. setProgress uses it to choose between writing to the bar
	 * and buffering the value.
	 */
	private boolean m_hasStarted = false;
	
	/**
	 * Buffered max and progress, set before the bar exists and applied in onCreate only when
	 * greater than zero.
	 */
	private int m_nMax = 0;
	private int m_nProgressVal = 0;
	
	private final float m_fDlgWidthScale = 0.95f;
	private final float m_fProgressBarHeightScale = 0.06f;
	
	public DYProgressDialog(Context context) {
		super(context);
		init(context, null);
	}
	
	public DYProgressDialog(Context context, DYProgressDialog.ProgressDlgListener listener) {
		super(context);
		init(context, listener);
	}

	public DYProgressDialog(Context context, DYProgressDialog.ProgressDlgListener listener, int theme) {
		super(context, theme);
		init(context, listener);
	}
	
	public DYProgressDialog(Context context, DYProgressDialog.ProgressDlgListener listener, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context, listener);
	}

	/**
	 * Touching outside the window cannot close the dialog, so only Back, the back button or the
	 * caller ends it.
	 */
	private void init(Context context, DYProgressDialog.ProgressDlgListener listener) {
		m_listener = listener;
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		m_hasStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_hasStarted = false;
	}

	/**
	 * Title and info are read only in onCreate, so they must be set before the dialog is first
	 * shown. A null argument keeps the previous text.
	 */
	public void setDlgTitle(String strTitle){
		if(strTitle != null){
			m_strTitle = strTitle;
		}
	}
	
	public void setDlgInfo(String strInfo){
		if(strInfo != null){
			m_strInfo = strInfo;
		}
	}
	
	/**
	 * Before onCreate assigns m_Progress, the value is only stored. Afterwards it goes to the bar
	 * and the percent label is refreshed.
	 */
	public void setMax(int nMax){
		if(m_Progress != null){
			m_Progress.setMax(nMax);
			onProgressChanged();
		}
		else{
			m_nMax = nMax;
		}
	}
	
	/**
	 * The choice depends on whether the dialog has started, not on whether the bar exists. Before
	 * onStart the value is only stored, and onCreate applies it.
	 */
	public void setProgress(int nProgress){		
		if(m_hasStarted){
			m_Progress.setProgress(nProgress);
			onProgressChanged();
		}
		else{
			m_nProgressVal = nProgress;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
        // With a listener, Back is consumed and only reported. Without one, the default Dialog
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_listener != null ) {
        	m_listener.DlgCanceld();
        	bRet = true;
        }
        else{
        	bRet = super.onKeyDown(keyCode, event);
        }
        
        return bRet;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		// Width is 95% of the screen width, rounded to nearest: a 1080 pixel screen gives 1026 +
		// 0.5, truncated to 1026.
		lp.width = (int)(SGContextFactory.getScreenWidth()*m_fDlgWidthScale+0.5f); 
		dialogWindow.setAttributes(lp);
				
		Button backBtn = (Button) findViewById(R.id.progress_dlg_btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_listener != null) {
					m_listener.DlgCanceld();
				} else {
					dismiss();
				}
			}
		});
		
		TextView txtTitle = (TextView) findViewById(R.id.progress_dlg_TxtTitle);
		txtTitle.setText(m_strTitle);
		
		m_txtInfo = (TextView) findViewById(R.id.progress_dlg_txt_info);
		m_txtInfo.setText(m_strInfo);
		
		m_Progress = (ProgressBar) findViewById(R.id.progress_dlg_progressbar);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)m_Progress.getLayoutParams();
		// Bar height is 6% of the screen height: 1920 gives 115.2 + 0.5, truncated to 115 pixels.
		// The cast requires the bar's parent to be a LinearLayout.
		param.height = (int)(SGContextFactory.getScreenHeight()*m_fProgressBarHeightScale + 0.5f);
		m_Progress.setLayoutParams(param);
		
		m_txtPercent = (TextView) findViewById(R.id.progress_dlg_txt_percent);
		
		// m_Progress was assigned above, so this setMax call takes the branch that writes to the
		// bar.
		if(m_nMax > 0){
			setMax(m_nMax);
		}
		
		if(m_nProgressVal > 0){
			m_Progress.setProgress(m_nProgressVal);
		}
		
		// Refreshes the label once even when nothing was buffered.
		onProgressChanged();		
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Built without an explicit looper, so the label update runs on the thread that constructed
	 * the dialog.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int Progress = m_Progress.getProgress();
			int Max = m_Progress.getMax();
			// For example, 37 of 120 gives 0.3083 × 100 + 0.5 = 31.33, shown as "31%".
			double dProgress = (double) Progress / (double) Max;
			m_txtPercent.setText(String.format("%d%%",(int)(dProgress * 100 + 0.5)));
			return true;
		}
	});

	/** 
	 * 更新
	 */
	private void onProgressChanged() {
		mHandler.sendEmptyMessage(0);
	}
}
