/*
 * A waiting popup with an animated icon and optional text, which shows, hides and reports through
 * messages it posts to itself as a Handler. start records the options, builds the dialog once and
 * reuses it, then posts a show message; stop posts a hide message. Each of the flags m_bStarting
 * and m_bStopping is guarded by its own lock, and the two make the calls wait on each other: a
 * start made while a stop is pending, or a stop made while a start is pending, is retried every 10
 * ms. Every dismissal posts a message that tells the listener it finished if stop caused it, or
 * was canceled otherwise.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.cyrovan.generalhandler.SGContextFactory;

import java.util.concurrent.locks.ReentrantLock;

public class DYWaitingDialog extends Handler {
	public interface DYWaitingListener {
		public void waitingFinished();
		public void waitingCanceled();		
	}
	private DYWaitingListener m_listener = null;
	
	private Dialog m_popupDialog = null; 
	private ImageView  m_imageIcon = null;
	private TextView   m_txtInfo   = null;
	/**
	 * Reset to true on each start; only stop clears it, so a dismissal from the back key counts as
	 * a cancel.
	 */
	private boolean   m_bCanceled  = true;
	/**
	 * Read on every key event, but passed to setCancelable only when the dialog is first built.
	 */
	private boolean m_bMayCancel = false;
	private String  m_strTextInfo = null;
	private final float m_fIconWidthScale = 0.1f;
	
	private static final int MSG_SHOW_WAITINGDLG  = 1;	
	private static final int MSG_HIDE_WAITINGDLG  = 2;
	private static final int MSG_HIDE_DISMISSDLG  = 3;
	private static final int MSG_TRYTO_STOP       = 4;
	private static final int MSG_TRYTO_START      = 5;
	
	private AnimationDrawable m_animationDrawable = null;	
	/**
	 * True from the start call until the show message has been handled.
	 */
	private boolean m_bStarting = false;
	private ReentrantLock m_lockStartState = new ReentrantLock();
	/**
	 * True from the stop call until the hide message is handled or stop finds nothing showing.
	 */
	private boolean m_bStopping = false;
	private ReentrantLock m_lockStopState  = new ReentrantLock();
	private ReentrantLock m_lockAnimationState = new ReentrantLock();
	/**
	 * Keeps a repeated show from reloading and restarting the animation.
	 */
	private boolean       m_bIsDingAnimation  = false;
	
	public void start(Context context, boolean bMayCancel, DYWaitingListener listener) {
		start(context, bMayCancel, listener, null);
	}
	
	/**
	 * A null strText leaves the text view empty.
	 */
	public void start(Context context, boolean bMayCancel, DYWaitingListener listener, String strText) {
		m_listener = listener;
		m_bMayCancel = bMayCancel;
		m_strTextInfo = strText;
		
		DoTryToStart(context);
	}
	
	private void DoTryToStart(Context context) {
		if(isStopping()) {
			// retry once the pending stop has finished
			Message msg = new Message();
			msg.what = MSG_TRYTO_START;
			msg.obj = (Object)context;
			// The context travels in msg.obj so the retried start can still build the dialog.
			sendMessageDelayed(msg, 10);
		}
		else {
			setStartingState(true);			
			m_bCanceled = true;
			// Built only on the first start, so that start's context stays in use for later ones.
			if(m_popupDialog == null) {
				m_popupDialog = new Dialog(context, R.style.WaitingDialogTheme);
				m_popupDialog.setContentView(R.layout.layout_waiting_dialog);
				m_popupDialog.setCanceledOnTouchOutside(false);				
				Window window = m_popupDialog.getWindow();
				WindowManager.LayoutParams layoutinfo = window.getAttributes();
				layoutinfo.dimAmount = 0.8f;
				window.setAttributes(layoutinfo);
						
				int nIconWidth =  (int)(SGContextFactory.getScreenWidth() * m_fIconWidthScale+0.5f);
				m_imageIcon = (ImageView)m_popupDialog.findViewById(R.id.waiting_dlg_imageView);			
				m_imageIcon.setImageBitmap(DYGeneralImageRes.get().getListRefreshImage());
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_imageIcon.getLayoutParams();
				params.width = nIconWidth;
				params.height = nIconWidth;
				m_imageIcon.setLayoutParams(params);
				
				m_txtInfo   = (TextView)m_popupDialog.findViewById(R.id.waiting_dlg_information);
				m_txtInfo.setText(m_strTextInfo);
				m_popupDialog.setCancelable(m_bMayCancel);
				// The dialog sends a copy of this message on each dismissal, whether stop or the
				// user caused it, which is how the listener is told in both cases.
				m_popupDialog.setDismissMessage(this.obtainMessage(MSG_HIDE_DISMISSDLG, (Object)null));
				m_popupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning true consumes every key, so when canceling is not allowed the
						// back key cannot close the dialog.
						return (!m_bMayCancel);				
					}
				});
			}
			
			if(m_txtInfo != null) {
				m_txtInfo.setText(m_strTextInfo);
			}	
			
			// Showing is posted, not called, so it runs in handleMessage on this Handler's thread.
			this.obtainMessage(MSG_SHOW_WAITINGDLG,  (Object)null).sendToTarget();
		}		
	}
	
	private void setStartingState(boolean bStarting) {
		m_lockStartState.lock();
		m_bStarting = bStarting;
		m_lockStartState.unlock();
	}
	
	private boolean isStarting() {
		m_lockStartState.lock();
		boolean bRet =  m_bStarting;
		m_lockStartState.unlock();
		
		return bRet;
	}
	
	private void setStoppingState(boolean bStopping) {
		m_lockStopState.lock();
		m_bStopping = bStopping;
		m_lockStopState.unlock();
	}
	
	private boolean isStopping() {
		m_lockStopState.lock();
		boolean bRet =  m_bStopping;
		m_lockStopState.unlock();
		
		return bRet;		
	}
	
	private void setAnimationState(boolean bIsDoingAnimation) {
		m_lockAnimationState.lock();
		m_bIsDingAnimation = bIsDoingAnimation;
		m_lockAnimationState.unlock();
		
	}
	
	private boolean isDoingAnimation() {
		m_lockAnimationState.lock();
		boolean bRet = m_bIsDingAnimation;
		m_lockAnimationState.unlock();
		
		return bRet;
	}
	private void startAnimation() {
		if(!isDoingAnimation()) {
			setAnimationState(true);
			// Replaces the static bitmap with the animation resource, and the cast below requires
			// it to load as an AnimationDrawable.
			m_imageIcon.setImageResource(R.anim.waiting_icon_anim);
			m_animationDrawable = (AnimationDrawable)m_imageIcon.getDrawable();
			m_animationDrawable.start();		
		}
	}
	
	private void stopAnimation() {
	    m_animationDrawable = (AnimationDrawable)m_imageIcon.getDrawable();
	    m_animationDrawable.stop();
	    setAnimationState(false);
	}
	
    @Override
    public void handleMessage(Message msg) {
	    switch(msg.what) {
	    case MSG_SHOW_WAITINGDLG: {
	    	m_popupDialog.show();
	    	startAnimation();
	    	// The starting flag is cleared only after the dialog is shown, so a waiting stop goes
	    	// on only once there is something to hide.
	    	setStartingState(false);
	    	break;
	    }
	    case MSG_HIDE_WAITINGDLG: {
	    	stopAnimation();
	    	m_popupDialog.dismiss();
	    	// Clearing the stopping flag here releases any start that is waiting to retry.
	    	setStoppingState(false);
	    	break;
	    }
	    case MSG_HIDE_DISMISSDLG: {
	    	if(m_listener != null) {
	    		if(m_bCanceled) {
	    			m_listener.waitingCanceled();
	    		}
	    		else {
	    			m_listener.waitingFinished();	
	    		}
	    	}
	    	break;
	    }
	    case MSG_TRYTO_STOP: {
	    	stop();
	    	break;
	    }
	    case MSG_TRYTO_START: {
	    	Context context = (Context)msg.obj;
	    	DoTryToStart(context);
	    }
	    default:
	    	break;
	    }
    }   
	
    public void stop() {
    	// Set before the check so that a start made in the meantime waits for this stop.
    	setStoppingState(true);
    	
        if(isStarting()) {
        	sendEmptyMessageDelayed(MSG_TRYTO_STOP, 10);
        }
        else {
        	// With nothing showing there is nothing to hide, so the stop ends here and m_bCanceled
        	// keeps its value.
        	if(m_popupDialog == null || !m_popupDialog.isShowing()) {
        		setStoppingState(false);       		
        		return;
        	}
        	
        	// Cleared before the hide so that the dismissal this stop causes reports
        	// waitingFinished.
        	m_bCanceled = false;
        	if(m_popupDialog != null && m_popupDialog.isShowing()) {
        		this.obtainMessage(MSG_HIDE_WAITINGDLG,  (Object)null).sendToTarget();
        	}
        }
	}
}
