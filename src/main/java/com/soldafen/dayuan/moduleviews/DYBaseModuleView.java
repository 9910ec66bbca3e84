/*
 * Provides do-nothing defaults for every DYModuleViewInterface method, along with shared
 * screen-height fractions and animation-type fields. Subclasses override only the callbacks they
 * need. The scale constants are multiplied by screen height to size title bars and banners.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.view.View;

public class DYBaseModuleView implements DYModuleViewInterface
{
	public static int		MODULEVIEW_SHOW_ANIMTYPE_IN		= 1;
	public static int		MODULEVIEW_SHOW_ANIMTYPE_OUT	= 2;
	
	/**
	 * 0 is the starting value, which matches neither IN (1) nor OUT (2).
	 */
	protected int			m_nShowAnimType					= 0;
	

	/**
	 * Fraction of screen height used for title bars. DYBankCardDetailView uses it for both the bar
	 * height and the scroll area's top margin.
	 */
	protected final float		m_fTitleBarHeightScale			= 0.0833f;
	protected final float		m_fTitleBarPaddingRightScale	= 0.0217f;
	protected final float		m_fBannerHeightScale			= 0.2948f;
	
	
	public DYBaseModuleView()
	{
	}

	@Override
	public void createModuleView(Context context)
	{
		//在这里创建调用视图
		return;
	}
	
	@Override
	public Context getShowContext()
	{
		// null by default; subclasses that have a context override this.
		return null;
	}
	
	@Override
	public int getModuleViewID()
	{
		return 0;
	}
	
	@Override
	public View getModuleView()
	{
		return null;
	}
	
	@Override
	public boolean backBtnPressed()
	{
		return false;
	}
	
    @Override
    public boolean homeBtnPressed()
    {
        return false;
    }
	
	@Override
	public void afterShowModuleView()
	{
		//通知显示子窗口，在父窗口因外部调用版本而全部适配完后可以做一些自身适配(如需要)和数据刷新动作
	}
	
	@Override
	public void afterHideModuleView()
	{
		//通知显示子窗口，如果未显示子窗口，这个函数就没有调用的机会了
	}
	
	@Override
	public void afterShowAnimation()
	{
		return;
	}

	//强制刷新
	@Override
	public void forceRefresh()
	{
		//在这里完成各种数据复制和刷新动作，以保证调用界面在返回前已经初始化完毕
		return;
	}

	//判断返回后是否需要刷新
	@Override
	public boolean backNeedRefresh()
	{
		//如果该界面运行过程中保存了修改的数据或开关设置等，就要通知调用界面刷新
		return false;
	}	
}
