/*
 * Static helpers that turn codes, dates, durations and money strings into display text, mask
 * decrypted account data, and start HTTP requests. Every string lookup and every system service
 * goes through the static DYMainActivity.m_mainActivity, so that field must be set before any of
 * these methods run. Date helpers set Calendar fields to midnight or to the top of the hour in the
 * device's default time zone, then compare the result with the server's "now" from SysConfigInfo.
 * That way relative labels and countdowns follow server time, not the device clock. The network
 * helpers build query strings, attach the stored session cookie, and hand SCHttpMission objects to
 * the shared SCHttpWorker, which reports back through an android Handler.
 */
package com.soldafen.dayuan.utils;

import android.graphics.Point;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.brasarel.bean.SCBitmapRelativeInfo;
import com.cyrovan.generalhandler.SGContextFactory;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 *	系统工具类。
 */
public class DYUtils {
	// 一周天数
	public static final int DY_DAYCOUNT_OF_WEEK = 7;

	/**
	 * 	dp转像素。
	 * @param dpValue
	 * @return
	 */
	public static float dip2px(float dpValue) {
		// The result is the density factor from the current display metrics times the input, with
		// no rounding. For example, a density of 2.0 turns 10 dp into 20.0 px. Callers that need
		// whole pixels must round or cast themselves.
		final float scale = DYMainActivity.m_mainActivity.getResources().getDisplayMetrics().density;
		return dpValue * scale;
	}

	/**
	 * 像素转dp。
	 * @param pxValue
	 * @return
	 */
	public static float px2dip(float pxValue) {
		// This is the inverse of dip2px. For example, 30 px at a density of 1.5 gives 20.0 dp.
		final float scale = DYMainActivity.m_mainActivity.getResources().getDisplayMetrics().density;
		return pxValue / scale;
	}

	/**
	 *	为指定HttpURLConnection添加sessionID信息。
	 * @param conn
	 *	HTTP连接
	 */
	public static void AddSessionInfoToConnection(HttpURLConnection conn) {
		// A null connection is ignored without error. When the stored session ID is null or empty,
		// no Cookie header is set, so the request goes out with no session at all.
		if (null != conn) {
			String strSessionID = SysConfigInfo.get().getCurSessionID();
			if (null != strSessionID && !strSessionID.isEmpty()) {
				// The stored session string is sent verbatim as the whole Cookie header value.
				// Nothing is added or parsed here.
				conn.setRequestProperty("Cookie", strSessionID);
			}
		}
	}

	/**
	 *	获取日期（年月日）描述。
	 * @param date
	 * @return
	 */
	public static String getDateDescByDate(Date date) {
		String strDateDesc = "";
		// A null date yields "" instead of throwing, so the result can be put straight into a text
		// view.
		if (null == date) {
			return strDateDesc;
		}
		// A new formatter is made on each call, so no formatter state is shared between threads.
		// The date is formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		strDateDesc = sdf.format(date);
		return strDateDesc;
	}

	/**
	 * 获取日期和时间（年月日时分秒）描述。
	 * @param date
	 * @return
	 */
	public static String getDateTimeDescByDate(Date date) {
		String strDateDesc = "";
		if (null == date) {
			return strDateDesc;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		strDateDesc = sdf.format(date);
		return strDateDesc;
	}

	/**
	 *	获取聊天时间描述。
	 * @param aimDate	聊天时间
	 * @return
	 */
	public static String getChatDateDescByData(Date aimDate) {
		String strDateDesc = "";
		if (null == aimDate) {
			return strDateDesc;
		}
		// Server time is used, not the device clock, so every comparison below is made against
		// SysConfigInfo's notion of now.
		Date dtServerNow = SysConfigInfo.get().getServerNowDate();
		// 未来时间
		if (aimDate.getTime() >= dtServerNow.getTime()) {
			strDateDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_moment_ago);
		} else {
			// 今日0点
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTime(dtServerNow);
			todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			todayCalendar.set(Calendar.MINUTE, 0);
			todayCalendar.set(Calendar.SECOND, 0);
			todayCalendar.set(Calendar.MILLISECOND, 0);
			// 昨日0点
			Calendar yesterdayCalendar = Calendar.getInstance();
			yesterdayCalendar.setTime(dtServerNow);
			yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
			yesterdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			yesterdayCalendar.set(Calendar.MINUTE, 0);
			yesterdayCalendar.set(Calendar.SECOND, 0);
			yesterdayCalendar.set(Calendar.MILLISECOND, 0);
			// 前日0点
			Calendar beforeYesterdayCalendar = Calendar.getInstance();
			beforeYesterdayCalendar.setTime(dtServerNow);
			beforeYesterdayCalendar.add(Calendar.DAY_OF_MONTH, -2);
			beforeYesterdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			beforeYesterdayCalendar.set(Calendar.MINUTE, 0);
			beforeYesterdayCalendar.set(Calendar.SECOND, 0);
			beforeYesterdayCalendar.set(Calendar.MILLISECOND, 0);
			// 目标时间
			Calendar aimCalendar = Calendar.getInstance();
			aimCalendar.setTime(aimDate);
			// 今日
			if (aimCalendar.after(todayCalendar)) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				strDateDesc = sdf.format(aimDate);
			}
			// 昨日
			else if (aimCalendar.after(yesterdayCalendar)) {
				strDateDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_yesterday);
			}
			// 前日
			else if (aimCalendar.after(beforeYesterdayCalendar)) {
				strDateDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_beforeyesterday);
			}
			// 今年
			else if (todayCalendar.get(Calendar.YEAR) == aimCalendar.get(Calendar.YEAR)) {
				SimpleDateFormat nextDay = new SimpleDateFormat("MM-dd");
				strDateDesc = nextDay.format(aimDate);
			} else {
				SimpleDateFormat nextDay = new SimpleDateFormat("yyyy-MM-dd");
				strDateDesc = nextDay.format(aimDate);
			}
		}
		return strDateDesc;
	}

	/**
	 *	获取聊天日期和时间描述。
	 * @param aimDate	聊天时间
	 * @return
	 */
	public static String getChatDateTimeDescByData(Date aimDate) {
		String strDateDesc = "";
		if (null == aimDate) {
			return strDateDesc;
		}
		// This follows the same bucketing as getChatDateDescByData. The only difference is that
		// times from today keep their seconds ("HH:mm:ss").
		Date dtServerNow = SysConfigInfo.get().getServerNowDate();
		// 未来时间
		if (aimDate.getTime() >= dtServerNow.getTime()) {
			strDateDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_moment_ago);
		} else {
			// 今日0点
			Calendar todayCalendar = Calendar.getInstance();
			todayCalendar.setTime(dtServerNow);
			todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			todayCalendar.set(Calendar.MINUTE, 0);
			todayCalendar.set(Calendar.SECOND, 0);
			todayCalendar.set(Calendar.MILLISECOND, 0);
			// 昨日0点
			Calendar yesterdayCalendar = Calendar.getInstance();
			yesterdayCalendar.setTime(dtServerNow);
			yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
			yesterdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			yesterdayCalendar.set(Calendar.MINUTE, 0);
			yesterdayCalendar.set(Calendar.SECOND, 0);
			yesterdayCalendar.set(Calendar.MILLISECOND, 0);
			// 前日0点
			Calendar beforeYesterdayCalendar = Calendar.getInstance();
			beforeYesterdayCalendar.setTime(dtServerNow);
			beforeYesterdayCalendar.add(Calendar.DAY_OF_MONTH, -2);
			beforeYesterdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			beforeYesterdayCalendar.set(Calendar.MINUTE, 0);
			beforeYesterdayCalendar.set(Calendar.SECOND, 0);
			beforeYesterdayCalendar.set(Calendar.MILLISECOND, 0);
			// 目标时间
			Calendar aimCalendar = Calendar.getInstance();
			aimCalendar.setTime(aimDate);
			// 今日
			if (aimCalendar.after(todayCalendar)) {
				// Only the today bucket shows a clock time. The yesterday and day-before buckets
				// show text labels with no time.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				strDateDesc = sdf.format(aimDate);
			}
			// 昨日
			else if (aimCalendar.after(yesterdayCalendar)) {
				strDateDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_yesterday);
			}
			// 前日
			else if (aimCalendar.after(beforeYesterdayCalendar)) {
				strDateDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_beforeyesterday);
			}
			// 今年
			else if (todayCalendar.get(Calendar.YEAR) == aimCalendar.get(Calendar.YEAR)) {
				SimpleDateFormat nextDay = new SimpleDateFormat("MM-dd");
				strDateDesc = nextDay.format(aimDate);
			} else {
				SimpleDateFormat nextDay = new SimpleDateFormat("yyyy-MM-dd");
				strDateDesc = nextDay.format(aimDate);
			}
		}
		return strDateDesc;
	}

	/**
	 *	收起软键盘。
	 * @param inputText	为null时使用当前获得焦点的视图
	 */
	public static void collapseSoftInputMethod(EditText inputText) {
		// INPUT_METHOD_SERVICE is the Context constant, reached here through the activity
		// instance.
		InputMethodManager imm = (InputMethodManager) DYMainActivity.m_mainActivity.getSystemService(DYMainActivity.m_mainActivity.INPUT_METHOD_SERVICE);
		// With a null argument, the activity's currently focused view supplies the window token.
		// If nothing has focus, the call does nothing. HIDE_NOT_ALWAYS leaves a keyboard open if
		// it was opened with SHOW_FORCED.
		if (inputText == null) {
			View view = DYMainActivity.m_mainActivity.getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			imm.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 *	显示输入法键盘。
	 * @param inputText	
	 */
	public static void showSoftInputMethod(EditText inputText) {
		InputMethodManager imm = (InputMethodManager) DYMainActivity.m_mainActivity.getSystemService(DYMainActivity.m_mainActivity.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request, and it normally needs the view to have focus. That is
		// why SelectAndMoveToEndInEdit calls requestFocus before this method.
		imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 *	使编辑框获取焦点并显示键盘，将光标移到编辑框中内容的最后。
	 * @param edit	
	 */
	public static void SelectAndMoveToEndInEdit(EditText edit) {
		// Focus must come first so the show request below has a focused target.
		edit.requestFocus();
		showSoftInputMethod(edit);
		CharSequence text = edit.getText();
		// An EditText's text is normally an Editable, which is a Spannable. Setting the selection
		// with start equal to end, at the text length, puts the cursor after the last character
		// without selecting anything.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 *	获取性别描述。 2:男 3:女 其它:保密
	 * @param nGender	性别数值
	 * @return
	 */
	public static String getGenderDesc(int nGender) {
		String strGenderDesc = "";
		
		// Only 2 and 3 get gendered labels. Every other value, including 0 and 1, falls to the
		// secret label.
		switch (nGender) {
		case 2:
			strGenderDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_male);
			break;
		case 3:
			strGenderDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_female);
			break;
		default:
			strGenderDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_secret);
			break;
		}
		return strGenderDesc;
	}

	/**
	 * 	获取物业缴费类别描述。 
	 * @param nChargeType	缴费类型
	 * @return
	 */
	public static String getChargeTypeDesc(int nChargeType) {
		String strDesc = "";
		
		// Codes 1 to 3 name a specific charge type. Any other code, including 0, returns the "all
		// charge types" label instead of an empty string.
		switch (nChargeType) {
		case 1:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_propcharge_type_manage);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_propcharge_type_park);
			break;
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_propcharge_type_heating);
			break;
		default:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_charge_type);
			break;
		}
		
		return strDesc;
	}

	/**
	 * 	获取物业缴费数量单位描述。 
	 * @param nChargeType	缴费类型
	 * @return
	 */
	public static String getChargeTypeUnit(int nChargeType) {
		String strDesc = "";
		
		// Types 1 and 3 share the area-based unit and type 2 uses the parking-space unit. Any
		// other code returns "", because this switch has no default.
		switch (nChargeType) {
		case 1:
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_area_unit);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_parkpos_unit);
			break;
		}
		
		return strDesc;
	}

	/**
	 * 	获取物业缴费数量标签描述。 
	 * @param nChargeType	缴费类型
	 * @return
	 */
	public static String getChargeTypeLabel(int nChargeType) {
		String strDesc = "";
		
		// This uses the same grouping as getChargeTypeUnit: 1 and 3 are area-based, 2 is parking
		// spaces. Unknown codes return "".
		switch (nChargeType) {
		case 1:
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_area);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_parking_pos_count);
			break;
		}
		
		return strDesc;
	}

	/**
	 * 	获取物业缴费单价单位描述。 
	 * @param nChargeType	缴费类型
	 * @return
	 */
	public static String getChargeTypePriceUnit(int nChargeType) {
		String strDesc = "";
		
		// This uses the same 1/3 versus 2 grouping as the other charge helpers, for the price
		// unit. Unknown codes return "".
		switch (nChargeType) {
		case 1:
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_area_price_unit);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_parkpos_price_unit);
			break;
		}
		
		return strDesc;
	}

	/**
	 * 	获取费用描述。
	 * @param strFee	费用
	 * @return
	 */
	public static String getMoneyDesc(String strFee) {
		String strDesc = "";
		
		// The amount passes through formatDecimalNumber first. For example, "12.5" becomes
		// "￥12.50". A null or empty fee gives just "￥", since the formatter returns "".
		strDesc = String.format("￥%s", formatDecimalNumber(strFee));
		
		return strDesc;
	}

	/**
	 * 	获取费用描述。
	 * @param strFee	费用
	 * @param strUnit	费用单位
	 * @return
	 */
	public static String getMoneyDesc(String strFee, String strUnit) {
		String strDesc = "";
		
		// A space separates amount and unit. For example, ("3", "/m") gives "￥3.00 /m".
		strDesc = String.format("￥%s %s", formatDecimalNumber(strFee), strUnit);
		
		return strDesc;
	}

	/**
	 * 	获取商品列表排序方式描述。
	 * @param nOrderType	列表排序方式
	 * @return
	 */
	public static String getShopOrderDesc(int nOrderType) {
		String strDesc = "";
		
		// This switch has no default, so any code outside 1 to 3 returns "".
		switch (nOrderType) {
		case 1:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_shop_order_type_callhot);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_shop_order_type_openhot);
			break;
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_shop_order_type_scorehigh);
			break;
		}
		
		return strDesc;
	}

	/**
	 * 	获取二手市场列表排序方式描述。
	 * @param nOrderType	列表排序方式
	 * @return
	 */
	public static String getUsedMarketOrderDesc(int nOrderType) {
		String strDesc = "";
		
		// The same numbering as getShopOrderDesc maps to different meanings here: 1 is latest
		// published. Unknown codes return "".
		switch (nOrderType) {
		case 1:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_order_type_latestpublisth);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_order_type_callhot);
			break;
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_order_type_openhot);
			break;
		}
		
		return strDesc;
	}

	/**
	 * 	物业报修的类别。 
	 * @param nFixType	
	 * @return
	 */
	public static String getFixTypeDesc(int nFixType) {
		String strFixType = "";
		
		// Codes 1 to 5 name a specific repair category. Every other value reuses the general
		// repair module label.
		switch (nFixType) {
		case 1:	// 门禁
			strFixType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_entrance_guard);
			break;
		case 2:	// 家装故障
			strFixType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_family_fault);
			break;
		case 3:	// 锁具
			strFixType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_lock);
			break;
		case 4:	// 水管
			strFixType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_water_pipe);
			break;
		case 5:	// 家电
			strFixType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_appliance);
			break;
		default: // 其它
			strFixType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_fix);
			break;
		}
		
		return strFixType;
	}

	/**
	 * 	计算适配手机尺寸信息。
	 * @param strSize	尺寸字符串，宽高以分隔符连接
	 * @return
	 */
	public static Point calcImageSizeOfThisMobile(String strSize) {
		Point displaySize = null;
		// A null or malformed size yields a 0×0 point, so callers never receive null.
		if (null == strSize) {
			displaySize = new Point(0, 0);
		} else {
			// String.split treats the separator constant as a regular expression. Parts that are
			// not numbers make Integer.valueOf throw a NumberFormatException, which is not caught
			// here and reaches the caller.
			String[] arrSize = strSize.split(SCBitmapRelativeInfo.THUMB_ATTASIZEINFO_SEPERATOR_SIGN);
			if (2 != arrSize.length) {
				displaySize = new Point(0, 0);
			} else {
				int nWidth = Integer.valueOf(arrSize[0]);
				int nHeight = Integer.valueOf(arrSize[1]);
				// Only images wider than the screen are scaled down, keeping the aspect ratio.
				// Narrower images keep their own size. For example, with a 720-wide screen,
				// 1440×900 gives 720×900/1440 = 450, plus 0.5, truncated to 450, so the result is
				// 720×450.
				if (nWidth > SGContextFactory.getScreenWidth()) {
					nHeight = (int) ((SGContextFactory.getScreenWidth() * nHeight / nWidth) + 0.5f);
					nWidth = (int) SGContextFactory.getScreenWidth();
				}
				displaySize = new Point(nWidth, nHeight);
			}
		}
		return displaySize;
	}

	/**
	 *	获取邻里模块描述。
	 * @param nOwnModule	所属模块
	 * @return
	 */
	public static String getNeighbourModuleDesc(int nOwnModule) {
		String strModule = "";
		
		// Codes 1 to 4 name a neighbourhood module. Anything else gets the unknown-type label.
		switch (nOwnModule) {
		case 1:	// 二手市场
			strModule = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_usedmarket);
			break;
		case 2:	// 推荐
			strModule = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_recommend);
			break;
		case 3:	// 妈咪帮帮
			strModule = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_mommy);
			break;
		case 4:	// 邻里运动
			strModule = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_exercise);
			break;
		default:
			strModule = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown_types);
			break;
		}
		
		return strModule;
	}

	/**
	 * 	获取下一个小时的时间。
	 * @return
	 */
	public static Date getNextHour() {
		// The base time is the server's now, not the device clock.
		return getNextHour(SysConfigInfo.get().getServerNowDate());
	}

	/**
	 * 	获取下一个小时的时间。
	 * @param dt
	 * @return
	 */
	public static Date getNextHour(Date dt) {
		// 分、秒置为0后加1小时（毫秒不置为0）
		Calendar today = Calendar.getInstance();
		// Example: 10:25:40.123 becomes 11:00:00.123, because the milliseconds are kept. Adding
		// the hour rolls over into the next day when needed, so 23:10 becomes 00:00 of the
		// following day.
		today.setTime(dt);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.add(Calendar.HOUR_OF_DAY, 1);
		
		return today.getTime();
	}

	/**
	 * 	获取指定小时数后的整点时间。
	 * @param dt
	 * @param nHourCount
	 * @return
	 */
	public static Date getNextHour(Date dt, int nHourCount) {
		// 分、秒置为0后加相应小时（毫秒不置为0）
		Calendar today = Calendar.getInstance();
		today.setTime(dt);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		// nHourCount may be zero or negative. 0 gives the top of the current hour, and -1 gives
		// the previous hour, both with the milliseconds kept.
		today.add(Calendar.HOUR_OF_DAY, nHourCount);
		
		return today.getTime();
	}

	/**
	 * 	获取明日时间。
	 * @return
	 */
	public static Date getNextDay(Date dt) {
		// 获取给定时间的下一天0点
		Calendar today = Calendar.getInstance();
		today.setTime(dt);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Calendar.add carries over month and year boundaries. For example, 31 Jan 15:00 becomes 1
		// Feb 00:00:00.000.
		today.add(Calendar.DAY_OF_MONTH, 1);
		
		return today.getTime();
	}

	/**
	 * 	获取相应天后时间。
	 * @return
	 */
	public static Date getNextSpecificDay(Date dt, int nAfterDay) {
		// 获取给定时间nAfterDay天后的0点
		Calendar aimDay = Calendar.getInstance();
		aimDay.setTime(dt);
		aimDay.set(Calendar.HOUR_OF_DAY, 0);
		aimDay.set(Calendar.MINUTE, 0);
		aimDay.set(Calendar.SECOND, 0);
		aimDay.set(Calendar.MILLISECOND, 0);
		// nAfterDay 0 gives midnight of the same day, and negative values move back. All
		// time-of-day fields, milliseconds included, are zeroed first.
		aimDay.add(Calendar.DAY_OF_MONTH, nAfterDay);

		return aimDay.getTime();
	}

	/**
	 *	取给定时间这一天的0点0分0秒数值。
	 * @param dt	
	 * @return
	 */
	public static long getFirstMillionSecondOfDay(Date dt) {
		Calendar today = Calendar.getInstance();
		today.setTime(dt);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		// The result is the local midnight in epoch milliseconds, suitable for day comparisons
		// with values from the same time zone.
		return today.getTime().getTime();
	}

	/**
	 *	取给定时间的月份。
	 * @param dt
	 * @return
	 */
	public static int getMonthNumber(Date dt) {
		Calendar calClickTime = Calendar.getInstance();
		calClickTime.setTime(dt);
		// Calendar.MONTH is zero-based: January returns 0 and December returns 11. Add 1 before
		// display.
		return calClickTime.get(Calendar.MONTH);
	}

	/**
	 *	取给定时间的年份。
	 * @param dt
	 * @return
	 */
	public static int getYearNumber(Date dt) {
		Calendar calClickTime = Calendar.getInstance();
		calClickTime.setTime(dt);
		return calClickTime.get(Calendar.YEAR);
	}

	/**
	 *	取给定时间的月份一天的日期。
	 * @param dt
	 * @return
	 */
	public static int getDayOfMonthNumber(Date dt) {
		Calendar calClickTime = Calendar.getInstance();
		calClickTime.setTime(dt);
		// Calendar.DAY_OF_MONTH is one-based, so the first of a month returns 1.
		return calClickTime.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 *	判断两个时间是否为同一天。
	 * @param dtSrc
	 * @param dtDst
	 * @return
	 */
	public static boolean isSameDay(Date dtSrc, Date dtDst) {
		boolean bIsSameDay = false;

		// If either date is null, the result is false.
		if(null != dtSrc && null != dtDst) {
			Calendar calSrc = Calendar.getInstance();
			Calendar calDst = Calendar.getInstance();

			calSrc.setTime(dtSrc);
			calSrc.set(Calendar.HOUR_OF_DAY, 0);
			calSrc.set(Calendar.MINUTE, 0);
			calSrc.set(Calendar.SECOND, 0);
			calSrc.set(Calendar.MILLISECOND, 0);

			calDst.setTime(dtDst);
			calDst.set(Calendar.HOUR_OF_DAY, 0);
			calDst.set(Calendar.MINUTE, 0);
			calDst.set(Calendar.SECOND, 0);
			calDst.set(Calendar.MILLISECOND, 0);

			// Both sides are truncated to midnight, and their difference is divided by one day in
			// milliseconds, truncating toward zero. Only 0 counts as the same day. For example,
			// 23:00 and 01:00 the next day have midnights 86,400,000 ms apart, giving 1, so the
			// result is false.
			int xcts = (int)((calSrc.getTimeInMillis() - calDst.getTimeInMillis()) / (24*3600*1000));
			if(0 == xcts) {
				bIsSameDay = true;
			} else {
				bIsSameDay = false;
			}
		}

		return bIsSameDay;
	}

	/**
	 *	判断两个时间是否为同一小时。
	 * @param dtSrc
	 * @param dtDst
	 * @return
	 */
	public static boolean isSameHour(Date dtSrc, Date dtDst) {
		boolean bIsSameHour = false;

		// If either date is null, the result is false.
		if(null != dtSrc && null != dtDst) {
			Calendar calSrc = Calendar.getInstance();
			Calendar calDst = Calendar.getInstance();

			calSrc.setTime(dtSrc);
			calSrc.set(Calendar.MINUTE, 0);
			calSrc.set(Calendar.SECOND, 0);
			calSrc.set(Calendar.MILLISECOND, 0);

			calDst.setTime(dtDst);
			calDst.set(Calendar.MINUTE, 0);
			calDst.set(Calendar.SECOND, 0);
			calDst.set(Calendar.MILLISECOND, 0);

			// Both times are truncated to the top of their hour, and the difference is divided by
			// one hour in milliseconds. So 10:05 and 10:55 give 0 (same hour), while 10:59 and
			// 11:00 give 1.
			int xcts = (int)((calSrc.getTimeInMillis() - calDst.getTimeInMillis()) / (3600*1000));
			if(0 == xcts) {
				bIsSameHour = true;
			} else {
				bIsSameHour = false;
			}
		}

		return bIsSameHour;
	}

	/**
	 *	将日期转换日期描述。
	 * @param date
	 * @return
	 */
	public static String convertDateToDayTime(Date date) {
		Calendar today = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		// Any exception while filling the calendars, for example a null date passed to
		// Calendar.setTime, is logged and the method returns "".
		try {
			today.setTime(SysConfigInfo.get().getServerNowDate());
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			
			target.setTime(date);
			target.set(Calendar.HOUR_OF_DAY, 0);
			target.set(Calendar.MINUTE, 0);
			target.set(Calendar.SECOND, 0);
			target.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	    // The offset is in whole days from today's server midnight to the target's midnight. For
	    // example, a target two days ahead gives 2, so the output is "MM月dd日", then the
	    // day-after-tomorrow text, then "HH:mm", separated by spaces.
	    int xcts = (int)((target.getTimeInMillis() - today.getTimeInMillis()) / (24*3600*1000));
	    SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
	    SimpleDateFormat mf = new SimpleDateFormat("HH:mm");
	    return String.format("%s %s %s", df.format(date), showDateDetail(xcts, target), mf.format(date));
	}

	/**
	 *	将日期转换日期描述。
	 * @param date
	 * @return
	 */
	public static String convertDateToDay(Date date) {
		Calendar today = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		// The same null or exception handling as convertDateToDayTime applies here: on failure the
		// method returns "".
		try {
			today.setTime(SysConfigInfo.get().getServerNowDate());
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			
			target.setTime(date);
			target.set(Calendar.HOUR_OF_DAY, 0);
			target.set(Calendar.MINUTE, 0);
			target.set(Calendar.SECOND, 0);
			target.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	    int xcts = (int)((target.getTimeInMillis() - today.getTimeInMillis()) / (24*3600*1000));
	    SimpleDateFormat df = new SimpleDateFormat("MM-dd");
	    // Compared with convertDateToDayTime, the order is reversed (label first) and no clock
	    // time is shown. For example, yesterday gives the yesterday text followed by "MM-dd".
	    return String.format("%s %s", showDateDetail(xcts, target), df.format(date));
	}

	/**
	 *	获取日期详细描述。
	 * @param xcts
	 * @param target
	 * @return
	 */
	private static String showDateDetail(int xcts, Calendar target) {
		String whichDay = null;
	    // Offsets from -2 to 2 get relative labels. Any other offset falls back to the weekday of
	    // target.
	    switch(xcts) {
	    case -2:
	    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_beforeyesterday);
	    	break;
	    case -1:
	    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_yesterday);
	    	break;
	    case 0:
	    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_today);
	    	break;
	    case 1:
	    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tomorrow);
	    	break;
	    case 2:
	    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_aftertomorrow);
	    	break;
	    default:
	    	// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). That differs from the
	    	// Monday-first index used by GetDayOfWeekDescByIndex.
	    	switch (target.get(Calendar.DAY_OF_WEEK)) {
		    case 1:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_sunday);
		    	break;
		    case 2:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_monday);
		    	break;
		    case 3:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tuesday);
		    	break;
		    case 4:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_wednesday);
		    	break;
		    case 5:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_thursday);
		    	break;
		    case 6:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_friday);
		    	break;
		    case 7:
		    	whichDay = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_saturday);
		    	break;
		    }
	    	break;
	    }

	    return whichDay;
	}

	/**
	 *	将时间的分钟、秒和毫秒置 0。
	 * @param dtSrc
	 * @return	置为0后的新日期
	 */
	public static Date clearMinutesAndSeconds(Date dtSrc) {
		// Unlike getNextHour, this also zeroes the milliseconds. The argument is left unchanged
		// because Calendar only copies its time.
		Calendar dstDate = Calendar.getInstance();
		dstDate.setTime(dtSrc);
		dstDate.set(Calendar.MINUTE, 0);
		dstDate.set(Calendar.SECOND, 0);
		dstDate.set(Calendar.MILLISECOND, 0);

		return dstDate.getTime();
	}

	/**
	 * 	获取一周内某一天描述。
	 * @param nIndex	0:周一 ... 6:周日
	 * @return
	 */
	public static String GetDayOfWeekDescByIndex(int nIndex) {
		String strDesc = "";
		// Index 0 is Monday and 6 is Sunday. Any index outside 0 to 6 returns "".
		switch (nIndex) {
		case 0:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_monday);
			break;
		case 1:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tuesday);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_wednesday);
			break;
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_thursday);
			break;
		case 4:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_friday);
			break;
		case 5:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_saturday);
			break;
		case 6:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_sunday);
			break;
		}
		return strDesc;
	}

	/**
	 * 	获取一周内某一天描述的缩写名称。
	 * @param nIndex
	 * @return
	 */
	public static String GetDayOfWeekAbbrDescByIndex(int nIndex) {
		String strDesc = "";
		// This uses the same Monday-first index as GetDayOfWeekDescByIndex, returning short names.
		// An out-of-range index returns "".
		switch (nIndex) {
		case 0:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_monday_abbr);
			break;
		case 1:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tuesday_abbr);
			break;
		case 2:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_wednesday_abbr);
			break;
		case 3:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_thursday_abbr);
			break;
		case 4:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_friday_abbr);
			break;
		case 5:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_saturday_abbr);
			break;
		case 6:
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_sunday_abbr);
			break;
		}
		return strDesc;
	}

	/**
	 *	获取活动所属论坛描述。
	 * @param nOwnForum
	 * @return
	 */
	public static String GetActivityOwnForumDesc(int nOwnForum) {
		String strForum = "";
		// Only 1 and 2 are known forums. Any other value returns the unknown label.
		switch (nOwnForum) {
		case 1:
			strForum = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_mommy);
			break;
		case 2:
			strForum = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_exercise);
			break;
		default:
			strForum = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown);
			break;
		}
		return strForum;
	}

	/**
	 *	获取交易状态描述。
	 * @param nTradeStatus
	 * @return
	 */
	public static String GetTradeStatusDesc(int nTradeStatus) {
		String strDesc = "";
		// Only 0 means open. Every non-zero status, including negative values, is shown as closed.
		if (0 == nTradeStatus) {
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_trade_status_open);
		} else {
			strDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_trade_status_close);
		}
		return strDesc;
	}

	/**
	 *	根据加密的支付宝帐号显示可查看的帐号。
	 * @param strEncryptNumber
	 * @return
	 */
	public static String getDisplayAlipayAccountNumber(String strEncryptNumber) {
		String strRet = "";

		// A null input returns "". A decryption failure, or any other exception, is caught below
		// and also returns "".
		if (null == strEncryptNumber) {
			return strRet;
		}

		try {
			String strDecrypt = DesUtil.decrypt(strEncryptNumber);
			// 超过4位
			if (strDecrypt.length() > 4) {
				String strFirst = strDecrypt.substring(0, 2);
				for (int i = 0; i < (strDecrypt.length() - 4); ++i) {
					strFirst += "*";
				}
				strFirst += strDecrypt.substring(strDecrypt.length() - 2);
				strRet = strFirst;
			} else {
				for (int i = 0; i < strDecrypt.length(); ++i) {
					strRet += "*";
				}
			}
		} catch (Exception e) {
			strRet = "";
		}

		return strRet;
	}

	/**
	 *	根据加密的银行帐号显示可查看的帐号。
	 * @param strEncryptNumber
	 * @return
	 */
	public static String getDisplayBankcardAccountNumber(String strEncryptNumber) {
		String strRet = "";

		if (null == strEncryptNumber) {
			return strRet;
		}

		try {
			String strDecrypt = DesUtil.decrypt(strEncryptNumber);
			// 超过4位
			if (strDecrypt.length() > 4) {
				String strFirst = "";
				for (int i = 0; i < (strDecrypt.length() - 4); ++i) {
					strFirst += "*";
					if (0 == ((1 + i) % 4)) {
						strFirst += " ";
					}
				}
				strFirst += strDecrypt.substring(strDecrypt.length() - 4);
				strRet = strFirst;
			} else {
				for (int i = 0; i < strDecrypt.length(); ++i) {
					strRet += "*";
				}
			}
		} catch (Exception e) {
			strRet = "";
		}

		return strRet;
	}

	/**
	 *	获取银行卡持有人名字。
	 * @param strEncryptName
	 * @return
	 */
	public static String getDisplayBankcardAccountName(String strEncryptName) {
		String strRet = "";

		if (null == strEncryptName) {
			return strRet;
		}

		try {
			String strDecrypt = DesUtil.decrypt(strEncryptName);
			// 大于1个字
			if (strDecrypt.length() >= 2) {
				for (int i = 0; i < (strDecrypt.length() - 1); ++i) {
					strRet += "*";
				}
				strRet += strDecrypt.substring(strDecrypt.length() - 1);
			} else {
				strRet = "*";
			}
		} catch (Exception e) {
			strRet = "";
		}

		return strRet;
	}

	/**
	 *	根据加密的银行展示可查看的手机号。
	 * @param strEncryptPhone
	 * @return
	 */
	public static String getDisplayBankcardPhoneNumber(String strEncryptPhone) {
		String strRet = "";

		if (null == strEncryptPhone) {
			return strRet;
		}

		try {
			String strDecrypt = DesUtil.decrypt(strEncryptPhone);
			// 保留前5位，其余以*代替
			strRet = strDecrypt.substring(0, 5);
			for (int i = 0; i < (strDecrypt.length() - 5); ++i) {
				strRet += "*";
			}
		} catch (Exception e) {
			strRet = "";
		}

		return strRet;
	}

	/**
	 * 	获取参数列表字符串。
	 * @param params 参数列表
	 * @return
	 */
	public static String getParamString(List<BasicNameValuePair> params) {
		// A null list returns "" and an empty list also yields "". Pairs are joined with "&" in
		// list order, for example "a=1&b=2". Names and values are not URL-encoded here, unlike the
		// URLEncodedUtils.format path in SendHttpMission.
		if (null == params) {
			return "";
		}
		
		String strTmpParam = "";
		for (BasicNameValuePair tmpParam : params) {
			if (strTmpParam.isEmpty()) {
				strTmpParam = String.format("%s=%s", tmpParam.getName(), tmpParam.getValue());
			} else {
				strTmpParam = String.format("%s&%s=%s", strTmpParam, tmpParam.getName(), tmpParam.getValue());
			}
		}
		
		return strTmpParam;
	}
	
	/**
	 * 	为地址字符串添加RSA签名参数。
	 * @param strSrc	待签名字符串
	 * @param strURLSrc	地址字符串
	 */
	public static String addSSLSign(String strSrc, String strURLSrc) {
		String str = strSrc;
		// 签名私钥
		String s = "YOUR_RSA_PRIVATE_KEY";
		// The signature comes from Rsa.sign over strSrc. It is URL-encoded with the one-argument
		// URLEncoder.encode, which uses the platform default charset, and then appended as
		// "&sign=" to strURLSrc. The leading "&" assumes strURLSrc already carries a query part.
		String sign = Rsa.sign(str, s);
		sign = URLEncoder.encode(sign);
		
		return String.format("%s&sign=%s", strURLSrc, sign);
	}
	
	/**
	 *	将小数点后面不足两位的数据填充满两位，并考虑无小数点情况。
	 * @param strSrc	原始数字
	 * @return	处理后的结果
	 */
	public static String formatDecimalNumber(String strSrc) {
		// A null or empty input returns "".
		if (null == strSrc || 0 >= strSrc.length()) {
			return "";
		}
		int nPos = strSrc.indexOf(".");
		String strDst = strSrc;
		// With no dot, ".00" is appended, so "12" becomes "12.00". With exactly one decimal digit,
		// a single "0" is appended, so "12.5" becomes "12.50". Two or more decimals are left
		// unchanged, so "12.345" stays "12.345". A trailing dot such as "5." also gets only one
		// "0" and becomes "5.0".
		if (nPos < 0) {
			strDst = String.format("%s.00", strSrc);
		} else {
			int nDecimalLength = strSrc.length() - nPos - 1;
			if (nDecimalLength < 2) {
				strDst = String.format("%s0", strSrc);
			}
		}
		
		return strDst;
	}
	
	/**
	 * 	规范化的钱的描述字符串。
	 * @param strSrc
	 * @return
	 */
	public static String getMoneyStandardString(String strSrc) {
		// Unlike getMoneyDesc, this puts a space after the currency sign and one after the amount.
		// For example, "8" becomes "￥ 8.00 ".
		return String.format("￥ %s ", formatDecimalNumber(strSrc));
	}
	
	/**
	 * 	根据日期获取剩余时间。
	 * @param date
	 * @return
	 */
	public static String getRemainDateDescByDate(Date date) {
		String strRet = "";
		
		// 剩余时间
		long lRemainTime = date.getTime() + SysConfigInfo.get().getLocalAndServerTimeDiff() - (new Date()).getTime(); 
		// 已超期
		if (lRemainTime <= 0) {
			strRet = String.format("%s 0 %s", 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain), 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_seconds));
		} else {
			// 大于一天
			if (lRemainTime >= 24 * 3600 * 1000) {
				int nDays = (int) (lRemainTime / (24 * 3600 * 1000));
				strRet = String.format("%s %d %s", 
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain), 
						nDays, 
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_days));
			} else {
				// 小于一小时
				if (lRemainTime < 3600 * 1000) {
					// 小于一分钟
					if (lRemainTime < 60 * 1000) {
						strRet = String.format("%s %d %s", 
								DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain), 
								lRemainTime / 1000, 
								DYMainActivity.m_mainActivity.getResources().getString(R.string.str_seconds));
					} else {
						strRet = String.format("%s %d %s", 
								DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain), 
								lRemainTime / 60000, 
								DYMainActivity.m_mainActivity.getResources().getString(R.string.str_minutes));
					}
				} else {
					strRet = String.format("%s %d %s", 
							DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain), 
							lRemainTime / 3600000, 
							DYMainActivity.m_mainActivity.getResources().getString(R.string.str_hours));
				}
			}
		}
		
		return strRet;
	}
	
	/**
	 * 	根据日期获取剩余时间。
	 * @param date
	 * @return
	 */
	public static long getRemainDateMillisecond(Date date) {
		// 剩余时间
		long lRemainTime = date.getTime() + SysConfigInfo.get().getLocalAndServerTimeDiff() - (new Date()).getTime(); 
		// Negative results are clamped to 0, so a countdown stops at zero instead of going
		// negative.
		if (lRemainTime <= 0) {
			lRemainTime = 0;
		}
		
		return lRemainTime;
	}
	
	/**
	 * 	根据日期获取剩余购买时间。
	 * @param date
	 * @return
	 */
	public static long getRemainBuyDateMillisecond(Date date) {
		// 剩余时间，另加35分钟
		long lRemainTime = date.getTime() + SysConfigInfo.get().getLocalAndServerTimeDiff() - (new Date()).getTime() + 
				2100000L; 
		if (lRemainTime <= 0) {
			lRemainTime = 0;
		}
		
		return lRemainTime;
	}
	
	/**
	 * 	获取正向的剩余时间。
	 * @param lMilliseconds
	 * @return
	 */
	public static String convertMillisecondsToTime(long lMilliseconds) {
		String strRet = "";
		
		// Zero or negative durations give "", so an expired countdown shows nothing.
		if (lMilliseconds <= 0) {
			return strRet;
		}
		
		// The duration is split into days, then the remainders give hours, minutes and seconds.
		// For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as "1" plus
		// the days text plus "01:01:01". 3,661,000 ms gives "01:01:01".
		long lDays = lMilliseconds  / (24 * 3600 * 1000);
		long lHours = (lMilliseconds % (24 * 3600 * 1000)) / (3600 * 1000);
		long lMinutes = (lMilliseconds % (3600 * 1000)) / (60 * 1000);
		long lSeconds = (lMilliseconds % (60 * 1000)) / 1000;
		if (0 == lDays) {
			strRet = String.format("%02d:%02d:%02d", lHours, lMinutes, lSeconds);
		} else {
			strRet = String.format("%d%s%02d:%02d:%02d", lDays, 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_days), 
					lHours, lMinutes, lSeconds);
		}
		
		return strRet;
	}
	
	/**
	 *	根据给定的宽度剩余填充将图像尺寸进行等比缩放。
	 * @param nWidth		图片宽度
	 * @param nHeight		图片高度
	 * @param nPadding		填充值
	 * @return	适应屏幕的图片高度
	 */
	public static int getScaledImageHeightByWidthHeight(int nWidth, int nHeight, int nPadding) {
		int nBestHeight = 0;
		// The available width is the screen width minus the padding on both sides. For example, a
		// 720 screen with 20 padding gives 680. A 1360×1000 image then scales by 0.5 and rounds to
		// a height of 500.
		int nViewWidth = (int) SGContextFactory.getScreenWidth() - nPadding * 2;

		float fWidthScale = (float) nViewWidth / (float) nWidth;
		nBestHeight = (int) (nHeight * fWidthScale + 0.5f);

		return nBestHeight;
	}
	
	/**
	 * 	获取限时抢购订单状态描述。
	 * @param nStatus
	 * @return
	 */
	public static String GetCheapOrderStatusDesc(int nStatus) {
		String strStatus = "";
		// Codes 0 to 3 follow the order lifecycle, 10 is cancellation, and 21 to 25 cover refunds.
		// Any other code returns "".
		switch (nStatus) {
		case 0:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_waitpay);
			break;	// 等待付款
		case 1:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_paid);
			break;	// 已付款
		case 2:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_delivered);
			break;	// 已发货
		case 3:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_received);
			break;	// 已收货
		case 10:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_canceled);
			break;	// 已取消
		case 21:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_requested_return);
			break;	// 申请退款 
		case 22:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_return_accepted);
			break;	// 已允许退款			
		case 23:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_returning);
			break;	// 退款中
		case 24:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_return_finished);
			break;	// 已退款
		case 25:
			strStatus = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_order_status_return_refused);
			break;	// 退款不成功
		}
		
		return strStatus;
	}
	
	/**
	 * 发送HTTP任务, 结果以handler消息通知(obj为回复文本); 参数POST时为表单, 其他方法附加在地址后; 消息为0时不通知
	 */
	public static boolean SendHttpMission(final Handler handler, int nRequestType, String strUrl, List<BasicNameValuePair> params, final int nMsgDone, final int nMsgFailed) {
		SCHttpMission mission = new SCHttpMission();
		try {
			// Parameters are form-encoded as UTF-8. Null params leave the URL without a query
			// string and the POST body null.
			String strParams = (params != null) ? URLEncodedUtils.format(params, "UTF-8") : null;
			mission.setRequestType(nRequestType);
			// A POST keeps the address and the encoded body separate. Every other request type
			// appends the query to the URL, and constructing the URL rejects malformed text with
			// an exception that the catch below turns into false.
			if (SCHttpMission.HTTP_REQUEST_TYPE_POST == nRequestType) {
				mission.setHttpAddr(strUrl);
				mission.setHttpParams(strParams);
			} else {
				mission.setHttpUrl(new URL((strParams != null) ? strUrl + "?" + strParams : strUrl).toString());
			}
			// The prefix check is case-sensitive, so only a lowercase "https" scheme enables SSL.
			mission.setUseSSL(strUrl.startsWith("https"));
			mission.setMissionListener(new SCMissionListener() {
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// On success, the reply bytes become a String using the platform default
					// charset and are delivered as msg.obj. A message code of 0 suppresses that
					// notification.
					if (succesed) {
						if (nMsgDone != 0)
							handler.obtainMessage(nMsgDone, new String(mission.getHttpData())).sendToTarget();
					} else if (nMsgFailed != 0) {
						handler.sendEmptyMessage(nMsgFailed);
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancellation is reported exactly like a failure, with the same failure
					// message code.
					if (nMsgFailed != 0)
						handler.sendEmptyMessage(nMsgFailed);
				}
			});
			// The worker's acceptance result is returned. An exception while building the mission
			// returns false and sends no message.
			return SCHttpWorker.get().addMission(mission, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * For the position-to-view maps of the lists: drops every entry that holds view under another
	 * position than nPosition, so a recycled row view stays recorded only where it now shows.
	 */
	public static <T> void removeOtherPositions(SparseArray<T> map, T view, int nPosition) {
		// The loop walks backwards so that removeAt never shifts an index not yet visited. Values
		// are matched by identity (==). For example, with {0: v, 5: v} and nPosition 5, only key 0
		// is removed.
		for (int i = map.size() - 1; i >= 0; i--) {
			if (map.valueAt(i) == view && map.keyAt(i) != nPosition) {
				map.removeAt(i);
			}
		}
	}
}
