/*
 * Contract every module screen implements so that a view manager can create it, get its id and
 * root view, notify it around show, hide and animation, refresh it, and route back and home
 * presses to it.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.view.View;

public interface DYModuleViewInterface
{
	public void createModuleView(Context context);
	
	public int getModuleViewID();
	
	public View getModuleView();
	
	public Context getShowContext();
	
	public void afterShowModuleView();
	
	public void afterHideModuleView();
	
	public void afterShowAnimation();
	
	public void forceRefresh();
	
	public boolean backBtnPressed();
	
	public boolean homeBtnPressed();
	
	public boolean backNeedRefresh();
}
