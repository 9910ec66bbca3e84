/*
 * Shows a month calendar dialog, 95% of the screen wide, with a Monday-first header row above a
 * horizontally paged strip of month grids, and reports a tapped day through
 * OnSelCalendarDlgListener. onCreate sizes the views and calls InitDayOfMonth, which builds one to
 * three month pages with addNewMonthLayout. ViewPrevMonth and ViewNextMonth then slide that window
 * of pages when the user taps an arrow or swipes, and RefreshTitleBtn hides arrows that lead
 * nowhere. m_listDayOfMonthLayout mirrors the children of m_dayOfMonthLayout in order, and
 * m_nCurShowMonthIndex counts months from the server's current month. Days before today, or on or
 * after a limit date, are greyed and ignore taps; tapping an enabled day calls onSelected and
 * dismisses, while any other dismissal calls onCancel when a listener is set.
 */
package com.soldafen.dayuan.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSelectDateManager;
import com.soldafen.dayuan.utils.DYUtils;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DYCalendarDialog extends Dialog
{
	/**
	 * Callback pair for the dialog's outcome. For a given dismissal only one of the two runs,
	 * because the dismiss listener checks m_bSeledDate before calling onCancel.
	 */
	public static interface OnSelCalendarDlgListener
	{
		public void onSelected(Date dtSel);
		
		public void onCancel();
	}
	
	private ImageView m_btnPrevMonth = null;
	private ImageView m_btnNextMonth = null;
	private TextView m_txtMonth = null;
	private LinearLayout m_dayOfWeekLayout = null;
	
	private SGHorizontalScrollView m_dayOfMonthScroll = null;
	private LinearLayout m_dayOfMonthLayout = null;
	/**
	 * Cell that currently wears the selected colours. It stays null when the selected date falls
	 * in no page that has been built, so DoSelChangeDate must null-check it before restoring its
	 * colours.
	 */
	private TextView m_curSelDateText = null;
	private Date m_curSelDate = null;
	/**
	 * Month pages in the same left-to-right order as the children of m_dayOfMonthLayout, holding
	 * at most three: the previous, the shown and the next month. Index min(m_nCurShowMonthIndex,
	 * 1) is the page on screen.
	 */
	private List<RelativeLayout> m_listDayOfMonthLayout = new ArrayList<RelativeLayout>();
	
	
	private float m_fTextSize = 14;
	/**
	 * Set just before DoSelChangeDate dismisses, so the dismiss listener can tell a selection
	 * apart from a cancel.
	 */
	private boolean m_bSeledDate = false;
	private OnSelCalendarDlgListener m_calendarListener = null;
	
	private final float	m_fDlgWidthScale = 0.95f;
	private final float m_fDayOfWeekLayoutHeightScale = 0.04f;
	private final float m_fDayOfMonthHeightScale = 0.0784f;
	private final float m_fDayOfMonthPosInterval = 1.0f;
	
	private int m_nDayOfMonthBtnWidth = 0;
	private int m_nDayOfMonthBtnHeight = 0;
	private int m_nDayOfMonthLayoutHeight = 0;
	private int m_nWindowWidth = 0;
	
	/**
	 * True once the most recently appended month contains a cell on or after the limit date. While
	 * it is true, ViewNextMonth stops appending later months.
	 */
	private boolean m_bShowedExpDate = false;
	/**
	 * Offset in months of the shown page from the server's current month. 0 means the current
	 * month, which is also the earliest month that ViewPrevMonth can reach.
	 */
	private int m_nCurShowMonthIndex = 0;

	/**
	 * Without a listener, neither onSelected nor onCancel is ever called.
	 */
	public DYCalendarDialog(Context context, Date dt) {
		super(context);
		init(context, dt, null);
	}	

	public DYCalendarDialog(Context context, Date dt, OnSelCalendarDlgListener listener) {
		super(context);
		init(context, dt, listener);
	}
	
	public DYCalendarDialog(Context context, Date dt, OnSelCalendarDlgListener listener, int theme) {
        super(context, theme);
		init(context, dt, listener);
    }

    public DYCalendarDialog(Context context, Date dt, OnSelCalendarDlgListener listener, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
		init(context, dt, listener);
    }
    
    /**
     * Only stores the date and listener. All views are built later in onCreate, which reads
     * m_curSelDate to decide which months to lay out.
     */
    private void init(Context context, Date dt, OnSelCalendarDlgListener listener)
    {
    	m_curSelDate = dt;
		m_calendarListener = listener;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calendar_dialog);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. The
		// same idiom recurs in every size computed below.
		lp.width = (int) (SGContextFactory.getScreenWidth() * m_fDlgWidthScale + 0.5f);
		dialogWindow.setAttributes(lp);
		
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				if (!m_bSeledDate && m_calendarListener != null)
					m_calendarListener.onCancel();
			}
		});
		
		// Every month page is exactly one window width wide, so scrolling by m_nWindowWidth moves
		// exactly one month.
		m_nWindowWidth = lp.width;
		// Seven cells share the width left after six one-dip gaps. For a 1000 px window where
		// dip2px gives 3 px: (1000 − 18) / 7 + 0.5 = 140.8, so each cell is 140 px.
		m_nDayOfMonthBtnWidth = (int) ((m_nWindowWidth - SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_fDayOfMonthPosInterval) * (DAYCOUNT_PERWEEK - 1.0f))
			/ DAYCOUNT_PERWEEK + 0.5f);
		m_nDayOfMonthBtnHeight = (int) (m_fDayOfMonthHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		// The month grid is six rows of cells plus five gaps. Six rows always suffice, because a
		// 31-day month starting in the Sunday column ends at cell 6 + 31 = 37 of 42.
		m_nDayOfMonthLayoutHeight = (int) (m_nDayOfMonthBtnHeight * WEEKCOUNT_PERMONTH
			+ SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_fDayOfMonthPosInterval) * (WEEKCOUNT_PERMONTH - 1.0f) + 0.5f);
		
		m_btnPrevMonth = (ImageView)findViewById(R.id.calendar_dlg_prevmonth_btn);
		m_btnPrevMonth.setImageBitmap(DYGeneralImageRes.get().getCalendarPrevImageBitmap());
		// The arrow scrolls the strip by one page first, then updates the page list. A swipe
		// reaches the same ViewPrevMonth through m_scrollListener without this explicit scroll.
		m_btnPrevMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_dayOfMonthScroll.scrollBy(-m_nWindowWidth, 0);
				ViewPrevMonth();
				RefreshTitleBtn();
			}
		});
		
		m_btnNextMonth = (ImageView)findViewById(R.id.calendar_dlg_nextmonth_btn);
		m_btnNextMonth.setImageBitmap(DYGeneralImageRes.get().getCalendarNextImageBitmap());
		m_btnNextMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_dayOfMonthScroll.scrollBy(m_nWindowWidth, 0);
				ViewNextMonth();
				RefreshTitleBtn();
			}
		});
		
		m_txtMonth = (TextView)findViewById(R.id.calendar_dlg_title_month_text);
		
		m_dayOfWeekLayout = (LinearLayout)findViewById(R.id.calendar_dlg_dayofweek_layout);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) m_dayOfWeekLayout.getLayoutParams();
		param.height = (int) (m_fDayOfWeekLayoutHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_dayOfWeekLayout.setLayoutParams(param);
		// The header needs m_dayOfWeekLayout already sized above, and adds its texts to that
		// layout.
		initDayOfWeekTexts();
		
		
		m_dayOfMonthScroll = (SGHorizontalScrollView)findViewById(R.id.calendar_dlg_dayofmonth_scroll);
		param = (LinearLayout.LayoutParams) m_dayOfMonthScroll.getLayoutParams();
		param.height = m_nDayOfMonthLayoutHeight;
		m_dayOfMonthScroll.setLayoutParams(param);
		// Swipe paging reports back through m_scrollListener, which keeps the page list and the
		// arrows in step with the scroll.
		m_dayOfMonthScroll.RegisterListener(m_scrollListener);
		m_dayOfMonthScroll.setChangePageOffsetScale(0.15f);
		
		m_dayOfMonthLayout = (LinearLayout)findViewById(R.id.calendar_dlg_dayofmonth_layout);
		// Must run last, because it uses the scroll view, the page layout, the title text and both
		// arrow buttons fetched above.
		InitDayOfMonth();
    }
	
	private void initDayOfWeekTexts() {
		// Calendar.DAY_OF_WEEK is the field number 7, used here as the count of days in a week.
		// Each label gets one seventh of the dialog width.
		int nTxtWidth = (int) (SGContextFactory.getScreenWidth() * m_fDlgWidthScale / Calendar.DAY_OF_WEEK + 0.5f);
		
		for (int i = 0; i < Calendar.DAY_OF_WEEK; i++) {
			TextView txtDayOfWeek = new TextView(DYMainActivity.m_mainActivity);
			
			LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(nTxtWidth, LinearLayout.LayoutParams.FILL_PARENT);
			txtDayOfWeek.setLayoutParams(layoutParams);
			txtDayOfWeek.setGravity(Gravity.CENTER);
			// Index 0 is Monday and index 6 is Sunday, matching the column order that
			// addNewMonthLayout computes. Saturday and Sunday use the weekend colour.
			switch (i) {
			case 0:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_monday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_normal_text_color));
				break;
			case 1:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tuesday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_normal_text_color));
				break;
			case 2:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_wednesday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_normal_text_color));
				break;
			case 3:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_thursday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_normal_text_color));
				break;
			case 4:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_friday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_normal_text_color));
				break;
			case 5:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_saturday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_weekend_text_color));
				break;
			case 6:
				txtDayOfWeek.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_sunday_abbr));
				txtDayOfWeek.setTextColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_weekend_text_color));
				break;			
			}
			
			txtDayOfWeek.setTextSize(m_fTextSize);
			
			m_dayOfWeekLayout.addView(txtDayOfWeek);
		}
	}
	
	/**
	 * Builds the title for the shown page: the server's current month moved by
	 * m_nCurShowMonthIndex months.
	 */
	private String getCurMonthShowString() {
		Calendar today = Calendar.getInstance();
		today.setTime(SysConfigInfo.get().getServerNowDate());
		// Moving to day 1 before adding months stops a day such as the 31st from rolling over into
		// the month after the target.
		today.set(Calendar.DAY_OF_MONTH, 1);
		today.add(Calendar.MONTH, m_nCurShowMonthIndex);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月");
		return String.format("%s", df.format(today.getTime()));
	}
    
    // 当前日期，选择日期限制，本月第一天
    private boolean addNewMonthLayout(Date dtToday, Date dtExp, Date dtFirstDayOfThisMonth) {
    	return addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth, true);
    }
	
	/**
	 * Builds one month as a 6×7 grid of TextViews in a RelativeLayout and puts it at the tail, or
	 * at the head when bAddToTail is false. Returns whether any cell of this month is on or after
	 * dtExp. dtToday and dtExp must be non-null, and dtFirstDayOfThisMonth must be the first day
	 * of the month to draw.
	 */
	private boolean addNewMonthLayout(Date dtToday, Date dtExp, Date dtFirstDayOfThisMonth,
		boolean bAddToTail) {
		
		Calendar firstDayOfThisMonth = Calendar.getInstance();
		firstDayOfThisMonth.setTime(dtFirstDayOfThisMonth);
		int nThisMonth = firstDayOfThisMonth.get(Calendar.MONTH);
		int nFirstDayOfWeek = firstDayOfThisMonth.get(Calendar.DAY_OF_WEEK);
		// Converts Calendar's Sunday = 1 … Saturday = 7 numbering to Monday = 1 … Sunday = 7,
		// matching the columns. A month starting on Wednesday (4) becomes column 3.
		if (Calendar.SUNDAY == nFirstDayOfWeek)
			nFirstDayOfWeek = 7;
		else
			nFirstDayOfWeek --;

		Date curDate = null;
		boolean bThisMonthOver = false;
		boolean bShowedExpDate = false;
		
		RelativeLayout layoutDate = new RelativeLayout(DYMainActivity.m_mainActivity);
		LinearLayout.LayoutParams paramLayout = new LinearLayout.LayoutParams(m_nWindowWidth, LinearLayout.LayoutParams.FILL_PARENT); 
		layoutDate.setLayoutParams(paramLayout);
		
		for (int nWeekOfMonth = 0; nWeekOfMonth < WEEKCOUNT_PERMONTH; nWeekOfMonth ++) {
			for (int nDayOfWeek = 1; nDayOfWeek <= DAYCOUNT_PERWEEK; nDayOfWeek ++) {
				
				TextView txtDate = new TextView(DYMainActivity.m_mainActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					m_nDayOfMonthBtnWidth, m_nDayOfMonthBtnHeight);
				// Each cell is placed by absolute margins. Column n (1–7) sits at (n − 1) × (cell
				// width + gap), and row r sits at r × (cell height + gap).
				params.leftMargin = (int) ((nDayOfWeek - 1) % DAYCOUNT_PERWEEK
					* (m_nDayOfMonthBtnWidth + SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_fDayOfMonthPosInterval)) + 0.5f);
				params.topMargin = (int) (nWeekOfMonth % WEEKCOUNT_PERMONTH
					* (m_nDayOfMonthBtnHeight + SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_fDayOfMonthPosInterval)) + 0.5f);
				txtDate.setLayoutParams(params);

				txtDate.setGravity(Gravity.CENTER);
				
				// curDate stays null until the first week reaches the starting column. After that
				// it advances one day per cell, and it stops advancing once the date leaves the
				// month, so every later cell is drawn blank.
				if (!bThisMonthOver) {
					if (curDate == null) {
						if (nDayOfWeek == nFirstDayOfWeek) {
							curDate = dtFirstDayOfThisMonth;
						}
					}
					else {
						curDate = DYUtils.getNextDay(curDate);
						if (nThisMonth != DYUtils.getMonthNumber(curDate)) {
							// 本月结束
							bThisMonthOver = true;
						}
					}
				}
				
				if (!bThisMonthOver && curDate != null) {
					// 当前月日期
					boolean bDisable = false;
					// Today is tested first, so today's cell is always enabled and labelled, even
					// when dtExp is not later than today.
					if (DYUtils.isSameDay(curDate, dtToday)) {
						txtDate.setText(R.string.str_today);
						txtDate.setBackgroundColor(
							DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_bk_color));
						txtDate.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_today_text_color));
					}
					else {
						// Reaching the limit marks the whole month as having shown it. This is
						// what lets callers stop appending further months.
						if (curDate.getTime() >= dtExp.getTime()) {
							bShowedExpDate = true;
							
							txtDate.setText(String.valueOf(DYUtils.getDayOfMonthNumber(curDate)));
							txtDate.setBackgroundColor(
								DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_bk_color));
							txtDate.setTextColor(
								DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_disable_text_color));
						
							bDisable = true;
						}
						else if (curDate.getTime() < dtToday.getTime()) {
							txtDate.setText(String.valueOf(DYUtils.getDayOfMonthNumber(curDate)));
							txtDate.setBackgroundColor(
								DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_bk_color));
							txtDate.setTextColor(
								DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_disable_text_color));
							
							bDisable = true;
						}
						else {
							txtDate.setText(String.valueOf(DYUtils.getDayOfMonthNumber(curDate)));
							txtDate.setBackgroundColor(
								DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_bk_color));
							txtDate.setTextColor(
								DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_color));
						}
					}
					
					// The selected date is highlighted on whichever page contains it. If that date
					// is built more than once, the last page built wins m_curSelDateText.
					if (DYUtils.isSameDay(curDate, m_curSelDate)) {
						txtDate.setBackgroundColor(
							DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_pressed_bk_color));
						txtDate.setTextColor(
							DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_pressed_color));

						m_curSelDateText = txtDate;
					}
					
					txtDate.setTextSize(m_fTextSize);
					
					final Date dtTmp = curDate;
					// Copied into finals for the click listener. Disabled cells keep a listener,
					// but it ignores the tap.
					final boolean bEnabled = !bDisable;
					txtDate.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (bEnabled)
								DoSelChangeDate(dtTmp, (TextView)v);
						}
					});
				}
				else {
					// 本月日期都显示完
					txtDate.setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_bk_color));
				}
				
				layoutDate.addView(txtDate);
			}
		}
		
		// Insertion at the head rebuilds the children: the new page first, then the existing pages
		// in list order. This keeps m_dayOfMonthLayout and m_listDayOfMonthLayout in the same
		// order.
		if (!bAddToTail) {
			// 添加到头
			m_dayOfMonthLayout.removeAllViews();
			m_dayOfMonthLayout.addView(layoutDate);
			for (RelativeLayout tmpLayout : m_listDayOfMonthLayout) {
				m_dayOfMonthLayout.addView(tmpLayout);
			}
			m_listDayOfMonthLayout.add(0, layoutDate);
			
			return bShowedExpDate;
		}
		
		m_dayOfMonthLayout.addView(layoutDate);
		m_listDayOfMonthLayout.add(layoutDate);
		
		return bShowedExpDate;
	}
	
	/**
	 * Resets all paging state, then chooses pages by comparing the selected month with the
	 * server's current month. Both months are reduced to year × 12 + month, so December of one
	 * year lies just below January of the next.
	 */
	private void InitDayOfMonth() {
		m_nCurShowMonthIndex = 0;
		m_curSelDateText = null;
		m_listDayOfMonthLayout.clear();
		m_dayOfMonthLayout.removeAllViews();
		
		Date nowDate = SysConfigInfo.get().getServerNowDate();
		
		int nCurSelMonth = DYUtils.getMonthNumber(m_curSelDate);
		int nNowMonth = DYUtils.getMonthNumber(nowDate);
		int nCurSelYear = DYUtils.getYearNumber(m_curSelDate);
		int nNowYear = DYUtils.getYearNumber(nowDate);
		
		nCurSelMonth += nCurSelYear * 12;
		nNowMonth += nNowYear * 12;
		// Selected month before the current month: it is not shown. Pages start at the current
		// month, and the following month is added only if the current one did not reach the limit.
		if (nCurSelMonth < nNowMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(SysConfigInfo.get().getServerNowDate());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date dtToday = calendar.getTime();
			// The limit date comes from DYUtils.getNextSpecificDay applied to today and
			// DYSelectDateManager's after-day value. Cells on or after it are disabled.
			Date dtExp = DYUtils.getNextSpecificDay(dtToday, DYSelectDateManager.get().getAfterDay());
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			Date dtFirstDayOfThisMonth = calendar.getTime();
			
			m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			if (!m_bShowedExpDate) {
				calendar.add(Calendar.MONTH, +1);
				dtFirstDayOfThisMonth = calendar.getTime();
				
				m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			}
			
			// 滚动到本月
			m_dayOfMonthScroll.scrollTo(0, 0);
		}
		else if (nCurSelMonth > nNowMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(m_curSelDate);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date dtToday = new Date(DYUtils.getFirstMillionSecondOfDay(SysConfigInfo.get().getServerNowDate()));
			Date dtExp =
				DYUtils.getNextSpecificDay(dtToday, DYSelectDateManager.get().getAfterDay());
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, - 1);
			Date dtFirstDayOfThisMonth = calendar.getTime();
			// This page's limit flag is not kept. Only the pages to its right decide whether more
			// months may be appended.
			addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			
			calendar.add(Calendar.MONTH, + 1);
			dtFirstDayOfThisMonth = calendar.getTime();
			m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			if (!m_bShowedExpDate) {
				calendar.add(Calendar.MONTH, +1);
				dtFirstDayOfThisMonth = calendar.getTime();
				
				m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			}
			
			// 滚动到选择月份
			Message msg = new Message();
			msg.what = 1;
			msg.obj = m_nWindowWidth;
			mHandler.sendMessageDelayed(msg, TIME_CALENDAR_INITSCROLL);

			// The shown page is the selected month. For example, selected index 24302 minus
			// current 24300 gives 2.
			m_nCurShowMonthIndex = nCurSelMonth - nNowMonth;
		}
		else {
			// Selected month is the current month: the same layout as the past-month branch.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(SysConfigInfo.get().getServerNowDate());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date dtToday = calendar.getTime();
			Date dtExp = DYUtils.getNextSpecificDay(dtToday, DYSelectDateManager.get().getAfterDay());
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			Date dtFirstDayOfThisMonth = calendar.getTime();
			
			m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			if (!m_bShowedExpDate) {
				calendar.add(Calendar.MONTH, +1);
				dtFirstDayOfThisMonth = calendar.getTime();
				
				m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
			}
			
			// 滚动到本月
			m_dayOfMonthScroll.scrollTo(0, 0);
		}
		
		m_txtMonth.setText(getCurMonthShowString());
		m_txtMonth.invalidate();
		RefreshTitleBtn();
	}
	

	
	/**
	 * Six rows of seven cells always cover a whole month; see the height computed in onCreate.
	 */
	private static final int WEEKCOUNT_PERMONTH = 6;
	private static final int DAYCOUNT_PERWEEK = 7;
	
	/**
	 * Moves the highlight from the previous cell to txtView, then reports the date and dismisses.
	 * A tap on the already selected cell skips the recolouring but still reports and dismisses.
	 */
	private void DoSelChangeDate(Date dtSel, TextView txtView) {
		if (txtView != m_curSelDateText) {
			if (m_curSelDateText != null) {
				m_curSelDateText.setBackgroundColor(
					DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_bk_color));
				// The old cell is restored to today's colour when the previously selected date is
				// today, because its text is the "today" label.
				if (DYUtils.isSameDay(SysConfigInfo.get().getServerNowDate(), m_curSelDate)) {
					m_curSelDateText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_today_text_color));
				}
				else {
					m_curSelDateText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_color));
				}
			}
			
			txtView.setBackgroundColor(
				DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_pressed_bk_color));
			txtView.setTextColor(
				DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.calendar_dialog_date_enable_text_pressed_color));
			
			m_curSelDate = dtSel;
			m_curSelDateText = txtView;
		}
		if (m_calendarListener != null)
			m_calendarListener.onSelected(m_curSelDate);
		
		// Set before dismiss(), because the dismiss listener reads it to decide whether to call
		// onCancel.
		m_bSeledDate = true;
		dismiss();
	}
	
	/**
	 * Steps back one month. When three pages exist, it drops the tail page, and then inserts the
	 * month before the new index at the head, keeping the shown month in the middle.
	 */
	private void ViewPrevMonth() {
		if (m_nCurShowMonthIndex == 0)
			return;
		
		if (m_listDayOfMonthLayout.size() > 2) {
			RelativeLayout layout = m_listDayOfMonthLayout.get(2);
			m_listDayOfMonthLayout.remove(2);
			m_dayOfMonthLayout.removeView(layout);
			
			// Appending may have stopped because of the page just dropped, so the flag is cleared
			// and ViewNextMonth may rebuild it.
			m_bShowedExpDate = false;
		}
		
		m_nCurShowMonthIndex --;
		
		m_txtMonth.setText(getCurMonthShowString());
		m_txtMonth.invalidate();
		
		// At index 0 the shown page is the current month, which has no earlier page, so nothing is
		// inserted.
		if (m_nCurShowMonthIndex == 0)
			return;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(SysConfigInfo.get().getServerNowDate());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dtToday = calendar.getTime();
		Date dtExp = DYUtils.getNextSpecificDay(dtToday, DYSelectDateManager.get().getAfterDay());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, m_nCurShowMonthIndex - 1);
		Date dtFirstDayOfThisMonth = calendar.getTime();
		
		addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth, false);
		
		// The head insertion pushes pages right. Scrolling to one page width puts the shown month
		// back in view as the middle page.
		m_dayOfMonthScroll.scrollTo(m_nWindowWidth, 0);
	}
	
	/**
	 * Steps forward one month, dropping the head page when three exist and then appending the
	 * month after the new index unless the limit was already shown.
	 */
	private void ViewNextMonth() {
		// min(index, 1) is the position of the shown page in the list. If that page is the last
		// one, there is nowhere to go. For example, index 0 with one page gives 0 == 0, and index
		// 3 with two pages gives 1 == 1.
		if (Math.min(m_nCurShowMonthIndex, 1) == m_listDayOfMonthLayout.size() - 1)
			return;
		
		if (m_listDayOfMonthLayout.size() > 2) {
			RelativeLayout layout = m_listDayOfMonthLayout.get(0);
			m_listDayOfMonthLayout.remove(0);
			m_dayOfMonthLayout.removeView(layout);
			
			// 页面重置成原来位置
			m_dayOfMonthScroll.scrollTo(m_nWindowWidth, 0);
		}
		
		m_nCurShowMonthIndex ++;
		m_txtMonth.setText(getCurMonthShowString());
		m_txtMonth.invalidate();
		
		if (m_bShowedExpDate)
			return;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(SysConfigInfo.get().getServerNowDate());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date dtToday = calendar.getTime();
		Date dtExp = DYUtils.getNextSpecificDay(dtToday, DYSelectDateManager.get().getAfterDay());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, m_nCurShowMonthIndex + 1);
		Date dtFirstDayOfThisMonth = calendar.getTime();
		
		m_bShowedExpDate = addNewMonthLayout(dtToday, dtExp, dtFirstDayOfThisMonth);
	}
	
	/**
	 * One page or none: both arrows hidden. First month: only the next arrow. Otherwise the
	 * previous arrow shows, and the next arrow only when a third page lies to the right of the
	 * middle one.
	 */
	private void RefreshTitleBtn() {
		if (m_listDayOfMonthLayout.size() <= 1) {
			m_btnPrevMonth.setVisibility(View.GONE);
			m_btnNextMonth.setVisibility(View.GONE);
		}
		else if (m_nCurShowMonthIndex == 0) {
			m_btnPrevMonth.setVisibility(View.GONE);
			m_btnNextMonth.setVisibility(View.VISIBLE);
		}
		else {
			m_btnPrevMonth.setVisibility(View.VISIBLE);
			
			if (m_listDayOfMonthLayout.size() > 2)
				m_btnNextMonth.setVisibility(View.VISIBLE);
			else
				m_btnNextMonth.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void show() {
		super.show();
	}
	
	private static final int TIME_CALENDAR_INITSCROLL = 200;
	private static final int MSG_CALENDAR_INITSCROLL = 1;
	/**
	 * Runs the delayed initial scroll posted by InitDayOfMonth. msg.obj carries the target x
	 * offset as a boxed Integer, which is the window width.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALENDAR_INITSCROLL:
				m_dayOfMonthScroll.scrollTo((Integer) msg.obj, 0);
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Swipe callbacks from the scroll view. They share the page bookkeeping with the arrow
	 * buttons, but unlike the buttons they do not scroll the strip themselves.
	 */
	private SGHorizontalScrollView.OnSGHorizontalScrollListener m_scrollListener =
		new SGHorizontalScrollView.OnSGHorizontalScrollListener() {

		@Override
		public void showNextPage() {
			ViewNextMonth();
			RefreshTitleBtn();
		}

		@Override
		public void showPrevPage() {
			ViewPrevMonth();
			RefreshTitleBtn();
		}
	};
}
