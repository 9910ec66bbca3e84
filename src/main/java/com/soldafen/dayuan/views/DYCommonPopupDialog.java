/*
 * Builds a modal pop-up with a title, a message and up to two buttons, and reports the user's
 * choice through a CommDlgListener. The setters only store strings. onCreate runs when the dialog
 * is first shown and copies them into the inflated layout, so they must be called before show.
 * Window and button sizes are fixed fractions of the screen size from SGContextFactory. Every
 * button handler dismisses the dialog, so a button press reports its own callback first and then
 * DlgDismissed.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.R;
import com.cyrovan.generalhandler.SGContextFactory;

public class DYCommonPopupDialog extends Dialog
{
	  /**
	   * Callbacks for the dialog's outcomes; DlgDismissed arrives after whichever button callback
	   * fired, and also on any dismissal that fired none of them.
	   */
	  public interface CommDlgListener
	  {
		  public void DlgCanceld();
		  public void Btn1Clicked();
		  public void Btn2Clicked();
		  public void DlgDismissed();
	  }
	  
	  /**
	   * May be null; clicks then still close the dialog but report nothing.
	   */
	  private CommDlgListener         m_listener  = null;
	  private String                  m_strTitle  = "Dialog";
	  private String                  m_strInfo   = "";
	  /**
	   * A null first button removes the whole button row; a null second button removes only that
	   * button.
	   */
	  private String                  m_strBtn1   = null;
	  private String                  m_strBtn2   = null;
	  
	  /**
	   * Fraction of the screen width; e.g. on a 1080-pixel-wide screen the window is (int)(1080 *
	   * 0.95 + 0.5) = 1026 pixels wide.
	   */
	  private final float             m_fDlgWidthScale = 0.95f;
	  private final float             m_fBtnWidthScale = 0.25f;
	  /**
	   * Button height fraction; a 1920-pixel-tall screen gives (int)(1920 * 0.06 + 0.5) = 115
	   * pixels, and the 0.25 width fraction of 1080 gives 270.
	   */
	  private final float             m_fBtnHeightScale = 0.06f;

	  public DYCommonPopupDialog(Context context)
	  {
	    super(context);
	    init(context, null);
	  }

	  public DYCommonPopupDialog(Context context, CommDlgListener listener)
	  {
	    super(context);
	    init(context, listener);
	  }

	  public DYCommonPopupDialog(Context context, CommDlgListener listener, int theme)
	  {
	    super(context, theme);
	    init(context, listener);
	  }

	  public DYCommonPopupDialog(Context context, CommDlgListener listener, boolean cancelable, OnCancelListener cancelListener)
	  {
	    super(context, cancelable, cancelListener);
	    init(context, listener);
	  }
	  
	  private void init(Context context, CommDlgListener listener)
	  {
		  m_listener = listener;
		  // Taps outside the window do not close the dialog.
		  setCanceledOnTouchOutside(false);
	  }
	  
	  public void setDlgTitle(String strTitle)
	  {
		  // Null is ignored and the previous title is kept; the title starts as "Dialog".
		  if(strTitle != null) {
			  m_strTitle = strTitle;
		  }
	  }
	  
	  public void setDlgInfo(String strInfo)
	  {
		  if(strInfo != null) {
			  m_strInfo = strInfo;
		  }
	  }
	  
	  public void setDlgBtns(String strBtn1) 
	  {
		  this.setDlgBtns(strBtn1, null);
	  }
	  
	  public void setDlgBtns(String strBtn1, String strBtn2)
	  {
		  m_strBtn1 = strBtn1;
		  m_strBtn2 = strBtn2;
	  }
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.comm_popup_dialog);
	    
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int)(SGContextFactory.getScreenWidth() * m_fDlgWidthScale + 0.5f);
		dialogWindow.setAttributes(lp);
		
		Button backBtn = (Button)this.findViewById(R.id.commpopup_dlg_btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_listener != null)
				{
					m_listener.DlgCanceld();
				}
				DYCommonPopupDialog.this.dismiss();
			}
		});
	    
		TextView txtTitle = (TextView)this.findViewById(R.id.commpopup_dlg_TxtTitle);
		txtTitle.setText(m_strTitle);
		
		TextView txtInfo = (TextView)this.findViewById(R.id.commpopup_dlg_info_text);
		txtInfo.setText(m_strInfo);
		
		RelativeLayout btnRootLayout = (RelativeLayout)this.findViewById(
				R.id.commpopup_dlg_btns_rootlayout);
		LinearLayout btnParentLayout = (LinearLayout)this.findViewById(
				R.id.commpopup_dlg_btns_parentlayout);
		// The second button is only considered when the first exists, so setDlgBtns(null, "x")
		// shows no buttons at all.
		if(m_strBtn1 == null) {
			btnRootLayout.removeView(btnParentLayout);
		}
		else 
		{
			Button btn1 = (Button)btnParentLayout.findViewById(R.id.commpopup_dlg_btn1);
			LinearLayout.LayoutParams btn1param = 
					(LinearLayout.LayoutParams)btn1.getLayoutParams();
			btn1param.height = 
					(int)(m_fBtnHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			btn1param.width = 
					(int)(m_fBtnWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
			btn1.setLayoutParams(btn1param);
			btn1.setText(m_strBtn1);
			btn1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(m_listener != null) {
						m_listener.Btn1Clicked();
					}
					DYCommonPopupDialog.this.dismiss();
				}
			});
			
			Button btn2 = (Button)btnParentLayout.findViewById(R.id.commpopup_dlg_btn2);
			if(m_strBtn2 == null) {
				btnParentLayout.removeView(btn2);
			}
			else 
			{
				LinearLayout.LayoutParams btn2param = 
						(LinearLayout.LayoutParams)btn2.getLayoutParams();
				btn2param.height = 
						(int)(m_fBtnHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
				btn2param.width = 
						(int)(m_fBtnWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
				btn2.setLayoutParams(btn2param);
				btn2.setText(m_strBtn2);
				btn2.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(m_listener != null) {
							m_listener.Btn2Clicked();
						}
						DYCommonPopupDialog.this.dismiss();
					}
				});
			}
		}
		
		// Registered on the dialog itself so that it covers every dismissal, including those
		// started by the button handlers above.
		setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						if(m_listener != null) {
							m_listener.DlgDismissed();
						}
					}
		});
	  }
	  
	  public void show()
	  {
		  // The animation style is applied to the window on every show, just before it is
		  // displayed.
		  this.getWindow().setWindowAnimations(R.style.DialogPopupAnimation);
		  super.show();
	  }
}
