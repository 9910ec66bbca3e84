/*
 * Adds press and optional check behaviour to an image view that loads its images. Touch events
 * drive the inherited DoPressDown and DoPressUp to switch between the pressed and normal images.
 * In check mode, each completed tap flips the checked state, and the pressed image stays shown
 * while the view is checked. Clicks are sent to a single listener through the standard click
 * callback.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SGCustomClickImageView  extends SGCustomLoadImageView
{
	/**
	 * True from ACTION_DOWN until the gesture ends or leaves the pressed state; it makes sure the
	 * image is restored only once per gesture.
	 */
	private boolean m_bPressed = false;
	private boolean m_bCheckView = false;
	private boolean m_bChecked = false;
	private CustomClickImageViewEventListener m_eventListener = null;
	
	public SGCustomClickImageView(Context context) {
		super(context);
		init();
	}
	public SGCustomClickImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	public SGCustomClickImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
		init();
	}
	
	/**
	 * This uses the standard click listener, so onClicked fires only when the superclass
	 * recognises a click.
	 */
	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_eventListener != null) {
					m_eventListener.onClicked();
				}
			}
		});
	}
	
	public void setCheckView(boolean bCheckView) {
		m_bCheckView = bCheckView;
	}
	public boolean isChecked() {
		if (!m_bCheckView) return false;
		
		return m_bChecked;
	}
	/**
	 * This is ignored unless check mode is on. It also updates the image right away to match the
	 * new state.
	 */
	public void setChecked(boolean bChecked) {
		if (m_bCheckView) {
			m_bChecked = bChecked;
			if (m_bChecked) {
				DoPressDown();
			}
			else {
				DoPressUp();
			}
		}
	}
	
	public void setEventListener(CustomClickImageViewEventListener listener) {
		m_eventListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view keeps its current image and only passes the event to the superclass.
		if (!this.isEnabled()) {
			return super.onTouchEvent(event);
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			m_bPressed = true;
			DoPressDown();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (m_bPressed) {
				m_bPressed = false;
				
				// In check mode, releasing the press toggles the state and leaves the pressed
				// image showing if the view is now checked.
				if (m_bCheckView) {
					m_bChecked = !m_bChecked;
					if (m_bChecked) {
						DoPressDown();
					}
					else {
						DoPressUp();
					}
				}
				else {
					DoPressUp();
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// The gesture was taken away; restore the image for the current checked state.
			if (m_bPressed) {
				m_bPressed = false;
				if (m_bCheckView && m_bChecked) {
					DoPressDown();
				}
				else {
					DoPressUp();
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The framework clears the pressed drawable state when the finger slides away.
			// Scanning for state_pressed detects this, so the normal image is restored before the
			// finger lifts.
			boolean bPressed = false;
			
			int[] state = getDrawableState();
			for (int i = 0; i < state.length; i++) {
				if (android.R.attr.state_pressed == state[i]) {
					bPressed = true;
					break;
				}
			}

			if (m_bPressed && !bPressed) {
				m_bPressed = false;
				
				if (m_bCheckView) {
					if (m_bChecked) {
						DoPressDown();
					}
					else {
						DoPressUp();
					}
				}
				else {
					DoPressUp();
				}
			}
		}
		
		// Every event still reaches the superclass, which handles the click detection that the
		// listener relies on.
		return super.onTouchEvent(event);
	}

	public interface CustomClickImageViewEventListener {
		void onClicked();
	}
}
