/*
 * Limits what can be typed into this edit text to a width budget for nicknames. Each constructor
 * and setMaxNicknameLength call init, which installs a single NicknameLengthFilter built from the
 * current limit and replaces any filters already on the view. The filter measures the text that
 * will remain after the edit and keeps only as much of the inserted text as still fits. It returns
 * null to accept the edit unchanged, an empty string to reject it, or a shortened prefix.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.cyrovan.generalutils.SeanUtil;

public class SGNicknameEditText extends SGBackgroundEditText
{
	/**
	 * The default limit is 10 width units. The filter copies it when built, so a new value only
	 * takes effect once init runs again.
	 */
	private int m_nMaxNicknameLength = 10;

	public SGNicknameEditText(Context context)
	{
		super(context);
		init();
	}

	public SGNicknameEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SGNicknameEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public void setMaxNicknameLength(int nLength)
	{
		m_nMaxNicknameLength = nLength;
		// Rebuilds the filter, because the installed one still holds the old limit.
		init();
	}
	
    private void init()
    {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new NicknameLengthFilter(m_nMaxNicknameLength);
		this.setFilters(filters);
    }
	
	// Limits input by width: a Chinese character counts as two units, letters,
	// digits and '_' count as one, any other character ends the accepted input.
	public static class NicknameLengthFilter implements InputFilter
	{
		private int m_nMaxNicknameLength = 0;
		
		public NicknameLengthFilter(int nMaxNicknameLength)
		{
			m_nMaxNicknameLength = nMaxNicknameLength;
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend)
		{
			CharSequence charTruncated = null;
	        
	        // An empty source means a pure deletion, which never grows the text, so null accepts
	        // it as is.
	        if(start == 0 && end == 0)
	        {
	            return charTruncated;
	        }
	        
	        int nReplaceLen = 0;
	        
			// Width of the characters being replaced. It is subtracted below so replaced text does
			// not count against the limit.
			for(int i = dstart; i < dend; ++i)
			{
				if(SeanUtil.IsChinese(dest.charAt(i)))
				{
					nReplaceLen += 2;
				}
				else
				{
					++nReplaceLen;
				}
			}
			
	        int nDestLen = 0;
	        
			for(int i = 0; i < dest.length(); ++i)
			{
				if(SeanUtil.IsChinese(dest.charAt(i)))
				{
					nDestLen += 2;
				}
				else
				{
					++nDestLen;
				}
			}
			
	        nDestLen -= nReplaceLen;
	        
	        // Example: limit 10, dest "ab中" (width 4), nothing replaced, leaves 6, so inserting
	        // "中中中x" keeps the three Chinese characters and drops the "x".
	        int nRemainLen = m_nMaxNicknameLength - nDestLen;
	        int nKeepLength = 0;
	        
			for(int i = 0; i < source.length() && nRemainLen > 0; ++i)
			{
				char cTmp = source.charAt(i);
				
				if(SeanUtil.IsChinese(cTmp))
				{
					if(nRemainLen < 2)
					{
						break;
					}
					else
					{
						++nKeepLength;
						nRemainLen -= 2;
					}
				}
				else if((cTmp >= '0' && cTmp <= '9') || (cTmp >= 'a' && cTmp <= 'z') 
						|| (cTmp >= 'A' && cTmp <= 'Z') || '_' == cTmp)
				{
					++nKeepLength;
					--nRemainLen;
				}
				else
				{
					break;
				}
			}
	        
	        // When every character fits, charTruncated stays null and the input is accepted
	        // unchanged.
	        if(nKeepLength <= 0)
	        {
	            charTruncated = "";
	        }
	        else if(nKeepLength < end - start)
	        {
	            charTruncated = source.subSequence(start, start + nKeepLength);
	        }
	        
	        return charTruncated;
		}
		
	}
}
