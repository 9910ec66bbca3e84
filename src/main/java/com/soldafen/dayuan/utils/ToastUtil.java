/*
 * Shows short text messages as a toast at the screen's center, bottom or top, from either a plain
 * string or a string resource id. Every public call ends in one of the six show, bottomShow or
 * topShow overloads, and these share one lazily built Toast and the TextView inside its custom
 * layout. The first call inflates that layout through DYMainActivity.m_mainActivity, so that
 * static must be set before any toast is requested. Later calls reuse the same objects and only
 * change position, text and duration, so a new message replaces the text of the toast already on
 * screen, and cancelAllToast hides it.
 */
package com.soldafen.dayuan.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.cyrovan.generalutils.SeanUtil;

public class ToastUtil
{
	/**
	 * Base text size passed to SeanUtil.GetScaleTextSizeOfThisMobile when the TextView is first
	 * built; changing it has no effect once the toast exists.
	 */
	private static float m_txtSize = 15.0f;
	/**
	 * Single shared toast, null until the first show call; once created it is never rebuilt or set
	 * back to null, not even by cancelAllToast.
	 */
	private static Toast m_txtToast = null;
	/**
	 * Text view inside the shared toast's layout; it is assigned in the same step as m_txtToast,
	 * so it is non-null exactly when the toast is.
	 */
	private static TextView m_txtView = null;
	
    /**
     * 在屏幕中间显示short提示
     * @param idString  提示内容字符串资源id
     */
    public static void shortShow(int idString){
    	// The short and long wrappers differ only in the duration constant they pass on:
    	// Toast.LENGTH_SHORT here, Toast.LENGTH_LONG in the long variants.
    	show(idString, Toast.LENGTH_SHORT);	
    }
    
    /**
     * 在屏幕中间显示short提示
     * @param text  提示内容字符串
     */
    public static void shortShow(String text){
    	show(text, Toast.LENGTH_SHORT);	
    }
    
    /**
     * 在屏幕底部显示short提示
     * @param idString  提示内容字符串资源id
     */
    public static void shortBottomShow(int idString){
    	bottomShow(idString, Toast.LENGTH_SHORT);	
    }
    
    /**
     * 在屏幕底部显示short提示
     * @param text  提示内容字符串
     */
    public static void shortBottomShow(String text){
    	bottomShow(text, Toast.LENGTH_SHORT);	
    }
    
    /**
     * 在屏幕顶部显示short提示
     * @param idString  提示内容字符串资源id
     */
    public static void shortTopShow(int idString){
    	topShow(idString, Toast.LENGTH_SHORT);	
    }
    
    /**
     * 在屏幕顶部显示short提示
     * @param text  提示内容字符串
     */
    public static void shortTopShow(String text){
    	topShow(text, Toast.LENGTH_SHORT);	
    }
    
    /**
     * 在屏幕中间显示long提示
     * @param idString  提示内容字符串资源id
     */
    public static void longShow(int idString){
    	show(idString, Toast.LENGTH_LONG);	
    }
    
    /**
     * 在屏幕中间显示long提示
     * @param text  提示内容字符串
     */
    public static void longShow(String text){
    	show(text, Toast.LENGTH_LONG);	
    }
    
    /**
     * 在屏幕底部显示long提示
     * @param idString  提示内容字符串资源id
     */
    public static void longBottomShow(int idString){
    	bottomShow(idString, Toast.LENGTH_LONG);	
    }
    
    /**
     * 在屏幕底部显示long提示
     * @param text  提示内容字符串
     */
    public static void longBottomShow(String text){
    	bottomShow(text, Toast.LENGTH_LONG);	
    }
    
    /**
     * 在屏幕顶部显示long提示
     * @param idString  提示内容字符串资源id
     */
    public static void longTopShow(int idString){
    	topShow(idString, Toast.LENGTH_LONG);	
    }
    
    /**
     * 在屏幕顶部显示long提示
     * @param text  提示内容字符串
     */
    public static void longTopShow(String text){
    	topShow(text, Toast.LENGTH_LONG);	
    }
    
    /**
     * nTerm goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void show(String text, int nTerm)
    {
		//如果原Toast存在则直接修改其文字即可
		if(m_txtToast != null) {	
		}
		else {
			//如果是第一次初始化
            LayoutInflater inflate = 
                (LayoutInflater)DYMainActivity.m_mainActivity.getSystemService(
    		  	 Context.LAYOUT_INFLATER_SERVICE);	        
            // Inflated with a null parent because the whole view becomes the Toast's content.
            View v = inflate.inflate(R.layout.layout_text_toast, null);
            //替换内容显示
            m_txtView = (TextView)v.findViewById(R.id.txttoast_textview);
			m_txtView.setTextSize(SeanUtil.GetScaleTextSizeOfThisMobile(m_txtSize));
			m_txtView.setTextColor(DYMainActivity.m_mainActivity.getResources().
					getColor(R.drawable.toast_text_color));
			
			// The toast is created with the application context, while its view was inflated from
			// the activity.
			m_txtToast = new Toast(DYMainActivity.m_mainActivity.getApplicationContext());
			m_txtToast.setView(v);
		}
		
		// Gravity is set on every call, not only at creation, because the toast is shared: after a
		// topShow, a following show would otherwise still appear at the top.
		m_txtToast.setGravity(Gravity.CENTER, 0, 0);
		// Replacing the text on the reused view is enough to change what a toast already on screen
		// displays.
		m_txtView.setText(text);
		m_txtToast.setDuration(nTerm);
		m_txtToast.show();	
    }
    
    public static void bottomShow(String text, int nTerm)
    {
		//如果原Toast存在则直接修改其文字即可
		if(m_txtToast != null) {	
		}
		else {
			//如果是第一次初始化
            LayoutInflater inflate = 
                (LayoutInflater)DYMainActivity.m_mainActivity.getSystemService(
    		  	 Context.LAYOUT_INFLATER_SERVICE);	        
            View v = inflate.inflate(R.layout.layout_text_toast, null);
            //替换内容显示
            m_txtView = (TextView)v.findViewById(R.id.txttoast_textview);
			m_txtView.setTextSize(SeanUtil.GetScaleTextSizeOfThisMobile(m_txtSize));
			m_txtView.setTextColor(DYMainActivity.m_mainActivity.getResources().
					getColor(R.drawable.toast_text_color));
			
			m_txtToast = new Toast(DYMainActivity.m_mainActivity.getApplicationContext());
			m_txtToast.setView(v);
		}
		
		// Bottom placement, centred horizontally, with no offset from the bottom edge.
		m_txtToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		m_txtView.setText(text);
		m_txtToast.setDuration(nTerm);
		m_txtToast.show();	
    }
    
    public static void topShow(String text, int nTerm)
    {
		//如果原Toast存在则直接修改其文字即可
		if(m_txtToast != null) {	
		}
		else {
			//如果是第一次初始化
            LayoutInflater inflate = 
                (LayoutInflater)DYMainActivity.m_mainActivity.getSystemService(
    		  	 Context.LAYOUT_INFLATER_SERVICE);	        
            View v = inflate.inflate(R.layout.layout_text_toast, null);
            //替换内容显示
            m_txtView = (TextView)v.findViewById(R.id.txttoast_textview);
			m_txtView.setTextSize(SeanUtil.GetScaleTextSizeOfThisMobile(m_txtSize));
			m_txtView.setTextColor(DYMainActivity.m_mainActivity.getResources().
					getColor(R.drawable.toast_text_color));
			
			m_txtToast = new Toast(DYMainActivity.m_mainActivity.getApplicationContext());
			m_txtToast.setView(v);
		}
		
		// Same as bottomShow, but anchored to the top edge.
		m_txtToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		m_txtView.setText(text);
		m_txtToast.setDuration(nTerm);
		m_txtToast.show();	
    }
    
    public static void show(int idString, int nTerm)
    {
		//如果原Toast存在则直接修改其文字即可
		if(m_txtToast != null) {	
		}
		else {
			//如果是第一次初始化
            LayoutInflater inflate = 
                (LayoutInflater)DYMainActivity.m_mainActivity.getSystemService(
    		  	 Context.LAYOUT_INFLATER_SERVICE);	        
            View v = inflate.inflate(R.layout.layout_text_toast, null);
            //替换内容显示
            m_txtView = (TextView)v.findViewById(R.id.txttoast_textview);
			m_txtView.setTextSize(SeanUtil.GetScaleTextSizeOfThisMobile(m_txtSize));
			m_txtView.setTextColor(DYMainActivity.m_mainActivity.getResources().
					getColor(R.drawable.toast_text_color));
			
			m_txtToast = new Toast(DYMainActivity.m_mainActivity.getApplicationContext());
			m_txtToast.setView(v);
		}
		
		m_txtToast.setGravity(Gravity.CENTER, 0, 0);
		// The int overload of setText looks idString up as a string resource, so the number must
		// be a valid resource id or the lookup throws; it is not shown as text.
		m_txtView.setText(idString);
		m_txtToast.setDuration(nTerm);
		m_txtToast.show();	
    }
    
    public static void bottomShow(int idString, int nTerm)
    {
		//如果原Toast存在则直接修改其文字即可
		if(m_txtToast != null) {	
		}
		else {
			//如果是第一次初始化
            LayoutInflater inflate = 
                (LayoutInflater)DYMainActivity.m_mainActivity.getSystemService(
    		  	 Context.LAYOUT_INFLATER_SERVICE);	        
            View v = inflate.inflate(R.layout.layout_text_toast, null);
            //替换内容显示
            m_txtView = (TextView)v.findViewById(R.id.txttoast_textview);
			m_txtView.setTextSize(SeanUtil.GetScaleTextSizeOfThisMobile(m_txtSize));
			m_txtView.setTextColor(DYMainActivity.m_mainActivity.getResources().
					getColor(R.drawable.toast_text_color));
			
			m_txtToast = new Toast(DYMainActivity.m_mainActivity.getApplicationContext());
			m_txtToast.setView(v);
		}
		
		m_txtToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		m_txtView.setText(idString);
		m_txtToast.setDuration(nTerm);
		m_txtToast.show();	
    }
    
    public static void topShow(int idString, int nTerm)
    {
		//如果原Toast存在则直接修改其文字即可
		if(m_txtToast != null) {	
		}
		else {
			//如果是第一次初始化
            LayoutInflater inflate = 
                (LayoutInflater)DYMainActivity.m_mainActivity.getSystemService(
    		  	 Context.LAYOUT_INFLATER_SERVICE);	        
            View v = inflate.inflate(R.layout.layout_text_toast, null);
            //替换内容显示
            m_txtView = (TextView)v.findViewById(R.id.txttoast_textview);
			m_txtView.setTextSize(SeanUtil.GetScaleTextSizeOfThisMobile(m_txtSize));
			m_txtView.setTextColor(DYMainActivity.m_mainActivity.getResources().
					getColor(R.drawable.toast_text_color));
			
			m_txtToast = new Toast(DYMainActivity.m_mainActivity.getApplicationContext());
			m_txtToast.setView(v);
		}
		
		m_txtToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		m_txtView.setText(idString);
		m_txtToast.setDuration(nTerm);
		m_txtToast.show();	
    }
    
    public static void cancelAllToast()
    {
    	// Before any show call there is nothing to cancel; after cancel the toast object is kept
    	// for reuse.
    	if(m_txtToast != null) {
    		m_txtToast.cancel();
    	}
    }
}
