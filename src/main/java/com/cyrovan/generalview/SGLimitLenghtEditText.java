/*
 * An edit text whose length limit counts each character accepted by SeanUtil.IsChinese as two and
 * every other character as one. The limit is enforced by an InputFilter that setMaxLength
 * installs. The view also forwards size changes to an optional listener.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.cyrovan.generalutils.SeanUtil;

public class SGLimitLenghtEditText extends SGBackgroundEditText {
	private LimiteEditTextSizeChangeListener m_sizeChangeListener = null;

	public SGLimitLenghtEditText(Context context) {
		super(context);

		init();
	}
	
	public SGLimitLenghtEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public SGLimitLenghtEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {

	}
	
	public void setSizeChangeListener(LimiteEditTextSizeChangeListener listener) {
		m_sizeChangeListener = listener;
	}
	
	/**
	 * setFilters replaces any filters set earlier, including a length limit declared in XML.
	 */
	public void setMaxLength(int nMaxLength) {
		LimitLengthFilter filter = new LimitLengthFilter();
		filter.setMaxLength(nMaxLength);
		InputFilter[] filters = {filter};
		setFilters( filters );
	}
	
	public static class LimitLengthFilter implements InputFilter {
		private int m_nMaxLength = 0;
		
		public void setMaxLength(int nMaxLength) {
			m_nMaxLength = nMaxLength;
		}
		
		// 已有文本中汉字按两个长度计算
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source means a deletion, which is always let through.
			if (start == 0 && end == 0) {
				return null;
			}
			// 要替换的长度
			int nReplaceLen = 0;
			for (int i = dstart; i < dend; i++) {
				if (SeanUtil.IsChinese(dest.charAt(i))) {
					nReplaceLen+=2;
				}
				else {
					nReplaceLen++;
				}
			}
			
			//求原字符串长度
			int nDestLen = 0;
			for (int i=0; i<dest.length(); i++) {
				if (SeanUtil.IsChinese(dest.charAt(i))) {
					nDestLen+=2;
				}
				else {
					nDestLen++;
				}
			}
			// The weighted length of the text that will remain once the range dstart to dend is
			// replaced.
			nDestLen -= nReplaceLen;
			//求仍可添加的字符串长度
			int nRemainLen = m_nMaxLength - nDestLen;
			String ds = null;
			//长度不够时拒绝本次输入
			if (nRemainLen < source.length()) {
				ds = "";
			}
			return ds;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The super call runs first, so the view's own handling of the new size happens before the
		// listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (null != m_sizeChangeListener) {
			m_sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
	
	//定义接口，客户端实现，在本控件大小改变时得到通知
	public interface LimiteEditTextSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
