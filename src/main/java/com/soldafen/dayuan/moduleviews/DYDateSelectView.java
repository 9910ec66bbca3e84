/*
 * Lets the user pick either one date and hour, or a weekly cycle (weekdays plus an hour), and
 * hands the result to DYSelectDateManager. forceRefresh shows a waiting dialog, and a delayed
 * Handler message then rebuilds the horizontal date strip from the manager's settings and selects
 * the starting date or cycle cell. Choosing a date (by tap, through the calendar dialog or from
 * the first delayed message) recentres the strip in small timed scroll steps and rebuilds the hour
 * grid. Choosing the cycle cell builds a weekday row plus 24 hour cells. m_curSelDate,
 * m_curSelTime, m_seledCycle and the two highlighted TextViews are shared by these handlers, and
 * the finish button checks them before passing the time and flags back. createModuleView must run
 * first, since it sets every view reference and pixel width the other methods use.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSelectDateManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYCalendarDialog;
import com.soldafen.dayuan.views.DYCalendarDialog.OnSelCalendarDlgListener;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// 选择时间的view
public class DYDateSelectView extends DYBaseModuleView
{
	/**
	 * Value returned by getModuleViewID; a Class object's hashCode stays the same for the life of
	 * the process, so every call gives the same id.
	 */
	public static final int ID_MODULE_VIEW = DYDateSelectView.class.hashCode();
	
	private SGRelativeLayout m_selectDateRoot = null;

	private final float m_fBottomBarHeightScale = 0.088f;					// 底部栏综合与总高度的比例
	private final float m_fChooseDateTitleHeightScale = 0.104f;				// 选择日期Title栏综合与总高度的比例
	private final float m_fChooseDateScrollWidthScale = 0.8056f;			// 选择日期滑动栏综合与屏幕宽度的比例
	private final float m_fTimeHorDiffScale = 0.016f;						// 选择时间项之间的水平间隔与屏幕宽度的比例

	private float m_fDateTextSize = 14;										// 日期、周期文本字体大小,单位为sp
	private float m_fTimeTextSize = 16;										// 时间文本字体大小,单位为sp

	/**
	 * Worked values on a 1080-pixel-wide screen: date cell 290, time cell 248, gap 17, cycle cell
	 * 135. Each is set once in createModuleView and is 0 before it runs.
	 */
	private int m_nDateTxtWidth = 0;										// 日期文本所占宽度,单位为pixes
	private int m_nTimeTxtWidth = 0;										// 时间文本所占宽度,单位为pixes
	private int m_nTimeTxtPosInterval = 0;									// 时间文本间隔宽度,单位为pixes
	private int m_nCycleTxtWidth = 0;										// 周期文本所占宽度,单位为pixes, 一行显示七个
	// 日期状态：m_curSelDate为当前选中的日期
	// 周期状态：m_curSelDate为new Date(0)前移8小时，即m_curSelDate.getTime() == -28800000
	private Date m_curSelDate = null;
	// 注意，m_curSelTime中存的一直是具体时间
	private Date m_curSelTime = null;
	private TextView m_curSelTextDate = null;								// 当前选中日期文本控件
	private TextView m_curSelTextTime = null;								// 当前选中时间文本控件

	/**
	 * Both maps are filled together in InitWnd and cleared only there. The first is keyed by the
	 * start-of-day millis from DYUtils.getFirstMillionSecondOfDay, so the calendar listener can
	 * find a cell from any time on that day. The second gives back the exact Date stored for a
	 * cell.
	 */
	private Map<Long, TextView> m_mapDtToTextView = new HashMap<Long, TextView>();			// 从时间到文本控件的映射
	private Map<TextView, Date> m_mapTextViewToDt = new HashMap<TextView, Date>();			// 从文本控件到时间的映射

	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	
	private LinearLayout m_viewLayout = null;
	// 选择时间Title栏布局
	private LinearLayout m_chooseDateRootLayout = null;
	// 选择日期滑动栏
	private HorizontalScrollView m_scrollChooseDate = null;
	// 选择日期栏中日期/周期
	private RelativeLayout m_dateLayout = null;
	// 选择日历按钮项
	private RelativeLayout m_dateMoreLayout = null;
	// 选择时间栏
	private RelativeLayout m_timeLayout = null;
	private ScrollView m_timeScroll = null;
	// 底部栏区域
	private LinearLayout m_bottomBar = null;
	// 底部栏"完成"按钮
	private Button m_btnFinish = null;
	// 已选循环
	private int[] m_seledCycle = new int[7];
	
	// 等待对话框
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	// 每次切换到选择日期界面，初始化界面的时间间隔，单位为毫秒
	private final int TIMEINTERVAL_SELECTDATE_INITWND = 100;
	// 选择时间实体初始化时间间隔
	private final int TIMEINTERVAL_WHOLE_INITWND = TIMEINTERVAL_SELECTDATE_INITWND + 160;
	/**
	 * Codes for mHandler; each is handled by a case in handleMessage below.
	 */
	private final int MSG_SELECTDATE_INITWND = 1;
	private final int MSG_SELECTCYCLE_INITWND = 2;
	private final int MSG_SELECTDATE_SCROLLTO = 3;
	private final int MSG_SELECTDATE_UPDATEBKCOLOR = 4;
	private final int MSG_SELECTDATE_WHOLEWNDINIT = 5;

	/**
	 * Together these aim for about 30 scroll steps 10 ms apart, about 300 ms, though rounding of
	 * the step size changes the real count (see SelectCycle).
	 */
	private final int SCROLL_ITEM_MOVE_TIMEINTERVAL = 10;					// 选择日期文本滑动时，时间间隔,10ms
	private final int SCROLL_ITEM_MOVE_TIMES = 30;							// 选择日期文本滑动时，总共次数

	/**
	 * A Handler built with only a callback binds to the looper of the thread that constructs this
	 * object. All delayed UI work (start-up selection, scroll steps, late highlight, full rebuild)
	 * runs through it in order of due time.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_SELECTDATE_INITWND:
				{
					// obj is the date InitWnd found for the current time. It may be null, and then
					// onDateSelChanged returns at once and nothing is selected.
					Date dtCurSelDate = (Date) msg.obj;

					if (null != m_curSelTextDate) {
						onDateSelChanged(dtCurSelDate, m_curSelTextDate);
					}
					break;
				}
			case MSG_SELECTCYCLE_INITWND:
				{
					// Uses the cycle cell that InitWnd stored in m_curSelTextDate as the cell to
					// highlight.
					SelectCycle(m_curSelTextDate);
					break;
				}
			case MSG_SELECTDATE_SCROLLTO:
				{
					// arg1 is an absolute x offset. HorizontalScrollView.scrollTo limits it to the
					// scrollable range, so a target past the end stops at the end.
					m_scrollChooseDate.scrollTo(msg.arg1, 0);
					break;
				}
			case MSG_SELECTDATE_UPDATEBKCOLOR:
				{
					// Sent with the same delay as the final scroll step, so the chosen cell is
					// highlighted only once the strip has reached it.
					m_curSelTextDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
					m_curSelTextDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
					m_curSelTextDate.invalidate();

					break;
				}
			case MSG_SELECTDATE_WHOLEWNDINIT:
				{
					// Runs 260 ms after forceRefresh; the waiting dialog shown there is hidden
					// only after the rebuild returns.
					InitWnd();
					DoLoadLogoHide();
					
					break;
				}
			}
			return true;
		}
	});

	/**
	 * Only a touch on the back item does anything; the other bar events are ignored.
	 */
	private OnBarItemListener m_BarItemListener = new OnBarItemListener()
	{
		@Override
		public void onBarItemTouchIn(SGBarItem item)
		{}

		@Override
		public void onBarItemTouchOut(SGBarItem item)
		{}

		@Override
		public void onBarItemTouched(SGBarItem item)
		{
			if (item == m_backItem)
			{
				// 点击返回
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched()
		{}
	};

	private final DYWaitingListener m_waitingInitWndDlgListener = new DYWaitingListener()
	{
		@Override
		public void waitingFinished()
		{}

		@Override
		public void waitingCanceled()
		{
			// Cancelling the loading dialog leaves the screen the same way the back button does.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};

	private final OnSelCalendarDlgListener m_calendarSelListener = new OnSelCalendarDlgListener()
	{
		@Override
		public void onCancel()
		{}

		@Override
		public void onSelected(Date dtSel)
		{
			// Only days shown in the strip have a cell, so a calendar pick outside that range
			// finds nothing and is ignored. The Date stored for the cell, not dtSel, is passed on,
			// so its time of day matches the strip's cells.
			TextView txtView = m_mapDtToTextView.get(DYUtils.getFirstMillionSecondOfDay(dtSel));
			if (null != txtView)
			{
				onDateSelChanged(m_mapTextViewToDt.get(txtView), txtView);
			}
		}
	};

	@Override
	public void createModuleView(Context context)
	{
		// 加载界面XML文件
		m_selectDateRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_selectdate, null);

		// title bar
		m_titleBar = (SGBarView) m_selectDateRoot.findViewById(R.id.select_date_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// Title bar takes 8.33% of screen height; the content layout's top margin gets the same
		// value, so the content starts right below it.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_time));
		m_backItem = new SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		// 选择日期、时间根布局
		m_viewLayout = (LinearLayout) m_selectDateRoot.findViewById(R.id.select_date_view_layout);
		layoutParams = (RelativeLayout.LayoutParams) m_viewLayout.getLayoutParams();
		// The bands fill the screen exactly: 0.0833 title + 0.8287 content = 0.912, which is the
		// bottom bar's top margin, and 0.912 + 0.088 bottom bar = 1.0.
		layoutParams.height = (int) (0.8287f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_viewLayout.setLayoutParams(layoutParams);
		
		m_chooseDateRootLayout = (LinearLayout) m_selectDateRoot.findViewById(R.id.select_date_view_datechoose_root_layout);
		LinearLayout.LayoutParams innerLayoutParams = (LinearLayout.LayoutParams) m_chooseDateRootLayout.getLayoutParams();
		innerLayoutParams.height = (int) (m_fChooseDateTitleHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_chooseDateRootLayout.setLayoutParams(innerLayoutParams);

		// 选择日期栏
		m_scrollChooseDate = (HorizontalScrollView) m_selectDateRoot.findViewById(R.id.select_date_view_datechoose_scroll);
		innerLayoutParams = (LinearLayout.LayoutParams) m_scrollChooseDate.getLayoutParams();
		// m_nDateTxtWidth is one third of this width, so exactly three date cells are in view. For
		// example, 0.8056 × 1080 ≈ 870 px, giving 290 px per cell.
		innerLayoutParams.width = (int) (SGContextFactory.getScreenWidth() * m_fChooseDateScrollWidthScale + 0.5f);
		m_scrollChooseDate.setLayoutParams(innerLayoutParams);
		// 关闭滚动条显示
		m_scrollChooseDate.setHorizontalScrollBarEnabled(false);

		m_dateLayout = (RelativeLayout) m_selectDateRoot.findViewById(R.id.select_date_view_date_layout);
		
		m_dateMoreLayout = (RelativeLayout) m_selectDateRoot.findViewById(R.id.select_date_view_datechoose_more_layout);
		m_dateMoreLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				DoChooseMoreDate();
			}
		});

		// 选择时间栏
		m_timeLayout = (RelativeLayout) m_selectDateRoot.findViewById(R.id.select_date_view_time_layout);

		// 选择时间滚动条显示布局
		m_timeScroll = (ScrollView) m_selectDateRoot.findViewById(R.id.select_date_view_time_scroll);
		m_timeScroll.setHorizontalScrollBarEnabled(false);

		// 选择时间底部栏
		m_bottomBar = (LinearLayout) m_selectDateRoot.findViewById(R.id.select_date_view_bottombar);
		layoutParams = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		layoutParams.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams.topMargin = (int) (0.912f * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(layoutParams);

		m_btnFinish = (Button) m_selectDateRoot.findViewById(R.id.select_date_view_bottom_finish_btn);
		m_btnFinish.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DoFinishChooseDate();
			}
		});

		// 计算日期、时间、周期文本所占宽度
		m_nDateTxtWidth = (int) (SGContextFactory.getScreenWidth() * m_fChooseDateScrollWidthScale / 3.0f);
		// Four time cells per row: 4 × 0.23 of the width plus 5 gaps of 0.016 = 1.0. For 1080 px
		// that is 248-px cells with 17-px gaps.
		m_nTimeTxtWidth = (int) (0.92f * SGContextFactory.getScreenWidth() / 4.0f + 0.5f);
		m_nTimeTxtPosInterval = (int) (m_fTimeHorDiffScale * SGContextFactory.getScreenWidth() + 0.5f);
		// Seven weekday cells per row: 0.872 of the width plus 8 gaps of 0.016 = 1.0. For 1080 px
		// that is 135-px cells.
		m_nCycleTxtWidth = (int) (0.872f * SGContextFactory.getScreenWidth() / 7.0f + 0.5f);
	}

	@Override
	public int getModuleViewID()
	{
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView()
	{
		return m_selectDateRoot;
	}

	@Override
	public void afterShowModuleView()
	{
		m_titleBar.AfterShow();
	}

	@Override
	public void afterShowAnimation()
	{
		// 设置可接收触笔事件
		m_selectDateRoot.setShowing(true);
	}

	@Override
	public void afterHideModuleView()
	{
		// 设置不可接收触笔事件
		m_selectDateRoot.setShowing(false);
		
		m_titleBar.AfterHide();

		// Drops the dynamic cells when hidden. The maps and selection fields are reset only by the
		// next InitWnd.
		m_dateLayout.removeAllViews();
		m_timeLayout.removeAllViews();
		m_scrollChooseDate.scrollTo(0, 0);
	}

	@Override
	public boolean backBtnPressed()
	{
		return false;
	}

	@Override
	public void forceRefresh()
	{
		// The dialog appears first; InitWnd runs 260 ms later through MSG_SELECTDATE_WHOLEWNDINIT,
		// which also hides the dialog.
		DoLoadLogoShow();
		// 延时刷新
		mHandler.sendEmptyMessageDelayed(MSG_SELECTDATE_WHOLEWNDINIT, TIMEINTERVAL_WHOLE_INITWND);
	}
	
	/************************************************私有 控件立即性事件 begin************************************************/
	// 显示加载等待框
	private void DoLoadLogoShow()
	{
		m_waitingDlg.start(DYMainActivity.m_mainActivity, true, m_waitingInitWndDlgListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
	}
	
	// 隐藏加载等待框
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}

	// 界面初始化
	private void InitWnd()
	{
		// All selection state is reset before rebuilding. m_curSelTime comes from the manager so
		// cells can be matched against it, and m_curSelDate is null so the first onDateSelChanged
		// is not skipped by its same-day check.
		m_mapDtToTextView.clear();
		m_mapTextViewToDt.clear();
		m_curSelTextDate = null;
		m_curSelTextTime = null;
		m_curSelTime = DYSelectDateManager.get().getCurDate();
		m_curSelDate = null;

		m_dateLayout.removeAllViews();
		m_timeLayout.removeAllViews();
		m_scrollChooseDate.scrollTo(0, 0);

		// 获取选中周期列表
		int[] seledCycle = DYSelectDateManager.get().getSelectCycle();
		// Copies exactly seven entries, one per weekday cell built in SelectCycle, so the
		// manager's array must hold at least seven.
		for (int i = 0; i < 7; i++)
		{
			m_seledCycle[i] = seledCycle[i];
		}

		int i = 0;
		// nStartIndex is the 1-based slot of the first date cell. It becomes 2 when the cycle cell
		// takes slot 1 at left 0.
		int nStartIndex = 1;
		boolean bCurSelCycle = false;
		Date tmpCurSelDate = null;
		TextView txtDate = null;

		if (DYSelectDateManager.get().getShowCycle())
		{
			txtDate = new TextView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
			txtLayoutParams.leftMargin = 0;
			txtLayoutParams.width = m_nDateTxtWidth;
			txtDate.setLayoutParams(txtLayoutParams);
			txtDate.setGravity(Gravity.CENTER); // 设置在TextView中设置此属性
			txtDate.setTextSize(m_fDateTextSize);
			// When the manager is in cycle mode, the cycle cell is the starting selection, and
			// bCurSelCycle sends the delayed message to SelectCycle instead of onDateSelChanged.
			if (DYSelectDateManager.get().getCurCycling())
			{
				bCurSelCycle = true;
				m_curSelTextDate = txtDate;
			}
			txtDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
			txtDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			txtDate.setText(R.string.str_choose_cycle);
			m_dateLayout.addView(txtDate);
			txtDate.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					SelectCycle((TextView) v);
				}
			});
			nStartIndex++;
		}

		// Dates start from the next hour, so each cell's Date carries that time of day, and the
		// first cell is the day of that hour. getAfterDay() cells are built, and none if it is 0.
		Date firstDate = DYUtils.getNextHour();
		int nAfterDay = DYSelectDateManager.get().getAfterDay();
		for (i = nStartIndex; i < nStartIndex + nAfterDay; i++)
		{
			txtDate = new TextView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
			// Slot i sits at (i-1) cell widths. With the cycle cell, the first date (i = 2) is at
			// 290 px on a 1080 screen; without it, the first date (i = 1) is at 0.
			txtLayoutParams.leftMargin = (i - 1) * m_nDateTxtWidth;
			txtLayoutParams.width = m_nDateTxtWidth;
			txtDate.setLayoutParams(txtLayoutParams);
			txtDate.setGravity(Gravity.CENTER); // 设置在TextView中设置此属性
			txtDate.setTextSize(m_fDateTextSize);
			// 初始化后，默认是通过时间逼近，默认只会出现提前时间
			// 这里应该出现的情况是小于等于当前日期，但这不可能
			if (DYUtils.isSameDay(m_curSelTime, firstDate))
			{
				tmpCurSelDate = firstDate;
				m_curSelTextDate = txtDate;
			}
			txtDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
			txtDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			// Spaces become line breaks, so each part of the day text sits on its own line in the
			// cell.
			txtDate.setText(DYUtils.convertDateToDay(firstDate).replace(" ", "\n"));
			m_dateLayout.addView(txtDate);

			// Both maps get the same Date, so the calendar lookup and a direct tap resolve to the
			// same value.
			m_mapDtToTextView.put(DYUtils.getFirstMillionSecondOfDay(firstDate), txtDate);
			m_mapTextViewToDt.put(txtDate, firstDate);

			{// 不能修改此句，否则onClick时不能匹配firstDate;
				final Date curDate = firstDate;
				txtDate.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onDateSelChanged(curDate, (TextView) v);
					}
				});
			}

			firstDate = DYUtils.getNextDay(firstDate);
		}

		// 选择Hour所在天
		if (!bCurSelCycle)
		{
			// Posted 100 ms later instead of called directly, because the selection handlers read
			// getLocationOnScreen and getWidth, which give 0 until the new cells have been laid
			// out.
			Message msg = new Message();
			msg.what = MSG_SELECTDATE_INITWND;
			msg.obj = (Object) tmpCurSelDate;
			mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SELECTDATE_INITWND);
		}
		else
		{
			// 更新循环状态的时间表
			mHandler.sendEmptyMessageDelayed(MSG_SELECTCYCLE_INITWND, TIMEINTERVAL_SELECTDATE_INITWND);
		}
	}
	/************************************************私有 控件立即性事件 end************************************************/
	
	/************************************************私有 控件事件 begin************************************************/
	// 切换到周期选择状态
	private void SelectCycle(TextView v)
	{
		// Uses the same centring scroll as onDateSelChanged, then switches the hour grid to weekly
		// cycle mode.
		if (null != m_curSelTextDate)
		{
			m_curSelTextDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
			m_curSelTextDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			m_curSelTextDate.invalidate();
		}
		m_curSelTextDate = v;

		// 判断当前点中项是否完全可见，如果不完全可见，则相应滚动显示;滚动方向是要把点中项居中放置
		int[] tmpLocation = new int[2];
		m_curSelTextDate.getLocationOnScreen(tmpLocation);

		// nCenterX is the left x a date cell would have when centred in the strip, and the gap
		// between it and the cell's screen x is how far to scroll. For example, a strip of 870 and
		// a cell of 290 give 290, so a cell at screen x 580 needs +290.
		int nCenterX = (m_scrollChooseDate.getWidth() - m_nDateTxtWidth) / 2;
		int nTmpChange = 0;
		{
			nTmpChange = tmpLocation[0] - nCenterX;
		}
		int nPos = m_scrollChooseDate.getScrollX();
		int nTmp = 0;
		int nAimPos = nPos + nTmpChange;
		// Only the low end is clamped; targets beyond the end are limited by
		// HorizontalScrollView.scrollTo.
		if (nAimPos < 0)
		{
			nAimPos = 0;
		}

		int nTimes = 0;
		if (nAimPos > nPos)
		{
			// 向右滚动
			nTmpChange = (int) ((nAimPos - nPos) / SCROLL_ITEM_MOVE_TIMES + 0.5f);
			if (nTmpChange > 0)
			{
				nTmp = nPos;
				nTimes = 0;
				while (nTmp < nAimPos)
				{
					Message msg = new Message();
					msg.what = MSG_SELECTDATE_SCROLLTO;
					msg.arg1 = nTmp;
					mHandler.sendMessageDelayed(msg, nTimes * SCROLL_ITEM_MOVE_TIMEINTERVAL);

					nTmp += nTmpChange;
					nTimes++;
				}
			}
		}
		else if (nAimPos < nPos)
		{
			// 向左滚动
			nTmpChange = (int) ((nPos - nAimPos) / SCROLL_ITEM_MOVE_TIMES + 0.5f);
			if (nTmpChange > 0)
			{
				nTmp = nPos;
				nTimes = 0;
				while (nTmp > nAimPos)
				{
					Message msg = new Message();
					msg.what = MSG_SELECTDATE_SCROLLTO;
					msg.arg1 = nTmp;
					mHandler.sendMessageDelayed(msg, nTimes * SCROLL_ITEM_MOVE_TIMEINTERVAL);

					nTmp -= nTmpChange;
					nTimes++;
				}
			}
		}
		// The stepped positions stop short of nAimPos, so this message lands on it exactly. It and
		// the highlight are posted 10 ms after the last step, at 340 ms in the example above.
		if (nPos != nAimPos)
		{
			// 向对应位置滚动
			Message msg = new Message();
			msg.what = MSG_SELECTDATE_SCROLLTO;
			msg.arg1 = nAimPos;
			mHandler.sendMessageDelayed(msg, SCROLL_ITEM_MOVE_TIMEINTERVAL * (nTimes + 1));

			// 修改选中背景色
			mHandler.sendEmptyMessageDelayed(MSG_SELECTDATE_UPDATEBKCOLOR, SCROLL_ITEM_MOVE_TIMEINTERVAL * (nTimes + 1));
		}
		else
		{
			// No scroll was needed, so the cell is highlighted at once instead of by a delayed
			// message.
			m_curSelTextDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
			m_curSelTextDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
			m_curSelTextDate.invalidate();
		}
		// This sentinel marks cycle mode. DoFinishChooseDate recognises cycle mode only by this
		// exact value (-28800000 ms), and the 24 hour cells below start from it.
		m_curSelDate = new Date(0);
		m_curSelDate = DYUtils.getNextHour(m_curSelDate, -8);

		m_timeLayout.removeAllViews();
		
		// 按一周排序
		for (int i = 0; i < 7; i++)
		{
			TextView txtTime = new TextView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(0, 0);
			txtLayoutParams.width = m_nCycleTxtWidth;
			txtLayoutParams.height = m_nCycleTxtWidth;
			// Cell i sits after (i+1) gaps and i cells. For example, i = 3 on a 1080 screen gives
			// 4 × 17 + 3 × 135 = 473 px.
			txtLayoutParams.leftMargin = (i + 1) * m_nTimeTxtPosInterval + m_nCycleTxtWidth * i;
			// 画在第一排
			txtLayoutParams.topMargin = m_nTimeTxtPosInterval;
			txtTime.setLayoutParams(txtLayoutParams);
			txtTime.setGravity(Gravity.CENTER); // 设置在TextView中设置此属性
			txtTime.setTextSize(m_fTimeTextSize);
			// Flags equal to 1 start highlighted; onCycleSelChanged toggles them afterwards.
			if (1 == m_seledCycle[i])
			{
				txtTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
				txtTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
			}
			else
			{
				txtTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
				txtTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			}
			txtTime.setText(DYUtils.GetDayOfWeekDescByIndex(i));
			m_timeLayout.addView(txtTime);
			{// 不能修改此句，否则onClick时不能匹配i;
				final int nCycleIndex = i;
				txtTime.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onCycleSelChanged(nCycleIndex, (TextView) v);
					}
				});
			}
		}
		
		int nIndex = 0;
		
		// 构造当前时间
		SimpleDateFormat mf = new SimpleDateFormat("HH:mm");
		m_curSelTextTime = null;
		
		// 24 hour cells are built starting from the sentinel. Unlike onDateSelChanged there is no
		// same-day cut-off, so all 24 are always built.
		Date dt = m_curSelDate;
		for (int i = 0; i < 24; i++)
		{
			TextView txtTime = new TextView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(0, 0);
			txtLayoutParams.width = m_nTimeTxtWidth;
			txtLayoutParams.height = m_nTimeTxtWidth;
			txtLayoutParams.leftMargin = (nIndex % 4 + 1) * m_nTimeTxtPosInterval + nIndex % 4 * m_nTimeTxtWidth;
			// 周期排在第一排，时间从其下方开始
			txtLayoutParams.topMargin = (nIndex / 4 + 2) * m_nTimeTxtPosInterval
					+ (nIndex / 4) * m_nTimeTxtWidth + m_nCycleTxtWidth;
			
			txtTime.setLayoutParams(txtLayoutParams);
			txtTime.setGravity(Gravity.CENTER); // 设置在TextView中设置此属性
			txtTime.setTextSize(m_fTimeTextSize);
			// Only a cell that DYUtils.isSameHour matches with m_curSelTime is highlighted. If
			// none matches, m_curSelTextTime stays null and onTimeSelChanged has no old cell to
			// reset.
			if (DYUtils.isSameHour(m_curSelTime, dt))
			{
				txtTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
				txtTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
			
				m_curSelTextTime = txtTime;
			}
			else
			{
				txtTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
				txtTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			}
			txtTime.setText(mf.format(dt));
			m_timeLayout.addView(txtTime);

			{// 不能修改此句，否则onClick时不能匹配dt;
				final Date curTime = dt;
				txtTime.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onTimeSelChanged(curTime, (TextView) v);
					}
				});
			}
			nIndex++;

			dt = DYUtils.getNextHour(dt);
		}
		// 尽量放在每个字段最后，保证刷新
		m_timeScroll.scrollTo(0, 0);
	}
	
	// 选择日期选项改变事件响应函数
	private void onDateSelChanged(Date dt, TextView v)
	{
		// A null dt comes from InitWnd when no shown day matched the current time.
		if (null == dt || null == v)
		{
			return;
		}
		// 判断传入的日期和当前选中的日期是不是同一天
		if (DYUtils.isSameDay(m_curSelDate, dt))
		{
			return;
		}
		if (null != m_curSelTextDate)
		{
			m_curSelTextDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
			m_curSelTextDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			m_curSelTextDate.invalidate();
		}
		m_curSelTextDate = v;

		// 判断当前点中项是否完全可见，如果不完全可见，则相应滚动显示;滚动方向是要把点中项居中放置
		int[] tmpLocation = new int[2];
		// Same centring scroll as in SelectCycle; see the worked numbers there.
		m_curSelTextDate.getLocationOnScreen(tmpLocation);

		int nCenterX = (m_scrollChooseDate.getWidth() - m_nDateTxtWidth) / 2;
		int nTmpChange = 0;
		{
			nTmpChange = tmpLocation[0] - nCenterX;
		}
		int nPos = m_scrollChooseDate.getScrollX();
		int nTmp = 0;
		int nAimPos = nPos + nTmpChange;
		if (nAimPos < 0)
		{
			nAimPos = 0;
		}

		int nTimes = 0;
		if (nAimPos > nPos)
		{
			// 向右滚动
			nTmpChange = (int) ((nAimPos - nPos) / SCROLL_ITEM_MOVE_TIMES + 0.5f);
			if (nTmpChange > 0)
			{
				nTmp = nPos;
				nTimes = 0;
				while (nTmp < nAimPos)
				{
					Message msg = new Message();
					msg.what = MSG_SELECTDATE_SCROLLTO;
					msg.arg1 = nTmp;
					mHandler.sendMessageDelayed(msg, nTimes * SCROLL_ITEM_MOVE_TIMEINTERVAL);

					nTmp += nTmpChange;
					nTimes++;
				}
			}
		}
		else if (nAimPos < nPos)
		{
			// 向左滚动
			nTmpChange = (int) ((nPos - nAimPos) / SCROLL_ITEM_MOVE_TIMES + 0.5f);
			if (nTmpChange > 0)
			{
				nTmp = nPos;
				nTimes = 0;
				while (nTmp > nAimPos)
				{
					Message msg = new Message();
					msg.what = MSG_SELECTDATE_SCROLLTO;
					msg.arg1 = nTmp;
					mHandler.sendMessageDelayed(msg, nTimes * SCROLL_ITEM_MOVE_TIMEINTERVAL);

					nTmp -= nTmpChange;
					nTimes++;
				}
			}
		}

		if (nPos != nAimPos)
		{
			// 向对应位置滚动
			Message msg = new Message();
			msg.what = MSG_SELECTDATE_SCROLLTO;
			msg.arg1 = nAimPos;
			mHandler.sendMessageDelayed(msg, SCROLL_ITEM_MOVE_TIMEINTERVAL * (nTimes + 1));

			// 修改选中背景色
			mHandler.sendEmptyMessageDelayed(MSG_SELECTDATE_UPDATEBKCOLOR, SCROLL_ITEM_MOVE_TIMEINTERVAL * (nTimes + 1));
		}
		else
		{
			m_curSelTextDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
			m_curSelTextDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
			m_curSelTextDate.invalidate();
		}

		// 记录当前选中日期
		m_curSelDate = dt;

		SimpleDateFormat mf = new SimpleDateFormat("HH:mm");
		m_curSelTextTime = null;
		// 更新时间表
		m_timeLayout.removeAllViews();

		int nIndex = 0;

		// Hours are listed from dt's own time, and the loop stops at the first hour on another
		// day. So the first day shows only the hours from the next hour onward, with at most 24
		// cells.
		Date dt1 = dt;
		// 只列出与选中日期同一天的小时
		for (int i = 0; i < 24; i++)
		{
			if (!DYUtils.isSameDay(m_curSelDate, dt1))
			{
				break;
			}
			TextView txtTime = new TextView(DYMainActivity.m_mainActivity);
			RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(0, 0);
			txtLayoutParams.width = m_nTimeTxtWidth;
			txtLayoutParams.height = m_nTimeTxtWidth;
			txtLayoutParams.leftMargin = (nIndex % 4 + 1) * m_nTimeTxtPosInterval + nIndex % 4 * m_nTimeTxtWidth;
			// There is no weekday row here, so rows start one gap from the top. For example,
			// nIndex 5 gives top 2 × 17 + 248 = 282.
			txtLayoutParams.topMargin = (nIndex / 4 + 1) * m_nTimeTxtPosInterval + nIndex / 4 * m_nTimeTxtWidth;
			txtTime.setLayoutParams(txtLayoutParams);
			txtTime.setGravity(Gravity.CENTER); // 设置在TextView中设置此属性
			txtTime.setTextSize(m_fTimeTextSize);
			// 判断当前选中选项
			if (DYUtils.isSameHour(m_curSelTime, dt1))
			{
				txtTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
				txtTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));

				m_curSelTextTime = txtTime;
			}
			else
			{
				txtTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
				txtTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			}
			txtTime.setText(mf.format(dt1));
			m_timeLayout.addView(txtTime);

			{// 不能修改此句，否则onClick时不能匹配dt1;
				final Date curTime = dt1;
				txtTime.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onTimeSelChanged(curTime, (TextView) v);
					}
				});
			}
			nIndex++;
			dt1 = DYUtils.getNextHour(dt1);
		}

		// 尽量放在每个字段最后，保证刷新
		m_timeScroll.scrollTo(0, 0);
	}
	
	// 时间选项改变事件响应函数
	private void onTimeSelChanged(Date dt, TextView v)
	{
		// Re-tapping the selected hour is a no-op. Otherwise the old cell is reset, the new one is
		// highlighted, and m_curSelTime takes the cell's Date, which in cycle mode lies near the
		// epoch.
		if (DYUtils.isSameHour(m_curSelTime, dt))
		{
			return;
		}

		if (null != m_curSelTextTime)
		{
			m_curSelTextTime.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
			m_curSelTextTime.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			m_curSelTextTime.invalidate();
		}
		v.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
		v.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
		v.invalidate();

		m_curSelTime = dt;
		m_curSelTextTime = v;
	}

	// 某天选中状态改变
	private void onCycleSelChanged(int nCycleIndex, TextView v)
	{
		// Flags are 0 or 1, and any value other than 1 is treated as off and becomes 1.
		if (1 == m_seledCycle[nCycleIndex])
		{
			m_seledCycle[nCycleIndex] = 0;
			v.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_bk_color));
			v.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_text_color));
			v.invalidate();
		}
		else
		{
			m_seledCycle[nCycleIndex] = 1;
			v.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_bk_color));
			v.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.select_date_view_textbtn_pressed_text_color));
			v.invalidate();
		}
	}

	//底部Finish栏完成事件
	private void DoFinishChooseDate()
	{
		// 用来区分是否是周期
		if (null != m_curSelDate && -8 * 3600 * 1000 == m_curSelDate.getTime())
		{
			int i = 0;
			for (i = 0; i < m_seledCycle.length; i++)
			{
				if (1 == m_seledCycle[i])
				{
					break;
				}
			}

			if (i >= m_seledCycle.length)
			{
				ToastUtil.shortShow(R.string.str_choose_dayofweek);
				return;
			}
			
			if (!DYUtils.isSameDay(m_curSelDate, m_curSelTime))
			{
				ToastUtil.shortShow(R.string.str_choose_timeofdate);
				return;
			}
		}
		else
		{
			// In date mode, times from the cycle grid are rejected. Those run from the sentinel
			// over 24 hours, -28800000 to 54000000 ms, all below 100000000, while a time picked on
			// a real day in the strip is far larger.
			if (m_curSelTime.getTime() < 100000000L)
			{
				ToastUtil.shortShow(R.string.str_choose_timeofdate);
				return;
			}
			else
			{
				// Date mode clears every weekday flag, so the listener receives all zeros for a
				// one-off date.
				for (int i = 0; i < m_seledCycle.length; i++)
				{
					m_seledCycle[i] = 0;
				}
			}
		}
		// Hands over the chosen time and flags, then leaves the screen.
		DYSelectDateManager.get().RefreshDateToListener(m_curSelTime, m_seledCycle);
		// 返回上一层;
		DYSwitchViewManager.get().DoBackBtnPressed();
	}
	
	// 日期滑动栏，点击更多选项，动态打开日期选择对话框
	private void DoChooseMoreDate()
	{
		// The dialog starts from m_curSelDate, which is null before any date is chosen and is the
		// sentinel in cycle mode. A pick comes back through m_calendarSelListener.
		DYCalendarDialog dialog = new DYCalendarDialog(DYMainActivity.m_mainActivity, m_curSelDate, m_calendarSelListener, R.style.PopupDialog);
		dialog.show();
	}
	/************************************************私有 控件事件 end************************************************/
}
