/*
 * Decodes a fixed set of drawable icons into Bitmaps once and hands the same objects to every
 * caller through getters. The first get() call constructs the single instance, stores it in the
 * static field and then runs init. init decodes each icon through SGImageFactory using the
 * resources of DYMainActivity.m_mainActivity, so that activity must already be set. Because the
 * class extends Handler, whose constructor needs a Looper on the calling thread, the first get()
 * must run on such a thread. After that, every getter just returns a stored field.
 */
package com.soldafen.dayuan.envi;

import android.graphics.Bitmap;
import android.os.Handler;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.cyrovan.generalhandler.SGImageFactory;

public class DYGeneralImageRes extends Handler {
	/**
	 * Single shared instance; stays null until the first get() call.
	 */
	private static DYGeneralImageRes generalImgRes = null;
	
	/**
	 * Every bitmap field starts null and is written only by init; no code here replaces or clears
	 * it afterwards, so a getter returns the same object on every call.
	 */
	private Bitmap m_itemClickImageBitmap = null;
	private Bitmap m_logoImageBitmap = null;
	private Bitmap m_userheadImageBitmap = null;
	private Bitmap m_listRefreshImage = null;
	private Bitmap m_listRefreshArrowImage = null;
	private Bitmap m_listMoreArrowImage = null;
	private Bitmap m_backImage = null;
	private Bitmap m_homeImage = null;
	private Bitmap m_rightArrowImage = null;
	private Bitmap m_downArrowImage = null;
	
	/**
	 * Bottom-bar icons come as normal and pressed pairs for home, property, neighbour, discovery
	 * and mine; both of each pair are decoded up front, so switching states on press needs no
	 * decoding.
	 */
	private Bitmap m_rootBottomHomeImage = null;
	private Bitmap m_rootBottomHomePressedImage = null;
	private Bitmap m_rootBottomPropertyImage = null;
	private Bitmap m_rootBottomPropertyPressedImage = null;
	private Bitmap m_rootBottomNeighbourImage = null;
	private Bitmap m_rootBottomNeighbourPressedImage = null;
	private Bitmap m_rootBottomDiscoveryImage = null;
	private Bitmap m_rootBottomDiscoveryPressedImage = null;
	private Bitmap m_rootBottomMineImage = null;
	private Bitmap m_rootBottomMinePressedImage = null;
	private Bitmap m_gpsBitmapImage = null;
	private Bitmap m_callCountBitmapImage = null;
	private Bitmap m_openCountBitmapImage = null;
	private Bitmap m_filterSelUpArrowImage = null;
	/**
	 * Two star sets exist: an empty and full pair, and a separate show-prefixed set that adds a
	 * half state, so only the latter has a half bitmap.
	 */
	private Bitmap m_emptyFiveStarBitmapImage = null;
	private Bitmap m_fullFiveStarBitmapImage = null;
	private Bitmap m_showEmptyFiveStarBitmapImage = null;
	private Bitmap m_showHalfFiveStarBitmapImage = null;
	private Bitmap m_showFullFiveStarBitmapImage = null;
	private Bitmap m_attaDelBitmapImage = null;
	private Bitmap m_attaNoneSelImageBitmapImage = null;
	private Bitmap m_uncheckedBitmapImage = null;
	private Bitmap m_checkedBitmapImage = null;
	private Bitmap m_hasAttachImageBitmap = null;
	private Bitmap m_replyIconImageBitmap = null;
	private Bitmap m_praiseIconImageBitmap = null;
	private Bitmap m_praisedIconImageBitmap = null;
	private Bitmap m_praiseCountImageBitmap = null;
	private Bitmap m_applyIconImageBitmap = null;
	private Bitmap m_appliedIconImageBitmap = null;
	private Bitmap m_appliedCountImageBitmap = null;
	private Bitmap m_curMarkImageBitmap = null;
	private Bitmap m_othersMarkImageBitmap = null;
	private Bitmap m_calendarPrevImageBitmap = null;
	private Bitmap m_calendarNextImageBitmap = null;
	private Bitmap m_addImageBitmap = null;
	private Bitmap m_remainChangeImageBitmap = null;
	private Bitmap m_bankcardImageBitmap = null;

	/**
	 * Creates the instance on the first call and returns the stored one on every later call, so
	 * decoding happens at most once per stored instance.
	 */
	public static DYGeneralImageRes get() {
		if (generalImgRes != null) {
			return generalImgRes;
		} else {
			// The instance is stored before init runs, so a get() call reached from inside init's
			// decodes would receive this half-filled instance rather than start a second one.
			generalImgRes = new DYGeneralImageRes();
			// init runs on the calling thread, so the first get() pays for decoding every icon
			// synchronously before returning.
			generalImgRes.init();
			return generalImgRes;
		}
	}

	/**
	 * Every decode fetches resources from DYMainActivity.m_mainActivity; if it is null the first
	 * statement throws NullPointerException, and because generalImgRes was already assigned, later
	 * get() calls return that instance with all fields still null and never call init again.
	 */
	private void init() {
		// Each decode passes 0 and false as the last two arguments; only the drawable id changes
		// from one call to the next, and each result goes to exactly one field.
		m_itemClickImageBitmap = SGImageFactory
				.get()
				.decodeResourceBySafeMode(
						DYMainActivity.m_mainActivity.getResources(),
						R.drawable.sc_icon_click, 0, false);
		m_logoImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_logo, 0, false);
		m_userheadImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_user_head, 0, false);
		m_listRefreshImage = SGImageFactory
				.get()
				.decodeResourceBySafeMode(
						DYMainActivity.m_mainActivity.getResources(),
						R.drawable.sc_icon_forum_refresh, 0, false);
		m_listRefreshArrowImage = SGImageFactory.get()
				.decodeResourceBySafeMode(
						DYMainActivity.m_mainActivity.getResources(),
						R.drawable.sc_icon_list_refresh_arrow, 0, false);
		m_listMoreArrowImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_list_more_arrow, 0, false);
		m_backImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_back_icon, 0, false);
		m_homeImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_home_icon, 0, false);
		m_rightArrowImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_rightarrow, 0, false);
		m_downArrowImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_downarrow, 0, false);
		
		
		// The ten bottom-bar decodes run in normal-then-pressed order for each tab; the calls are
		// independent, so reordering them only changes which fields stay null if one throws.
		m_rootBottomHomeImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_home, 0, false);
		m_rootBottomHomePressedImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_home_pressed, 0, false);
		m_rootBottomPropertyImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_property, 0, false);
		m_rootBottomPropertyPressedImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_property_pressed, 0, false);
		m_rootBottomNeighbourImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_neighbour, 0, false);
		m_rootBottomNeighbourPressedImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_neighbour_pressed, 0, false);
		m_rootBottomDiscoveryImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_discovery, 0, false);
		m_rootBottomDiscoveryPressedImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_discovery_pressed, 0, false);
		m_rootBottomMineImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_mine, 0, false);
		m_rootBottomMinePressedImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_bottom_mine_pressed, 0, false);
		
		// If any decode in this method throws, the exception leaves init and every field assigned
		// after the failing one stays null, so getters for those icons return null.
		m_gpsBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_gps_icon, 0, false);
		m_callCountBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_callcount_icon, 0, false);
		m_openCountBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_opencount_icon, 0, false);
		m_filterSelUpArrowImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(), 
				R.drawable.sc_filter_sel_uparrow, 0, false);
		// The five star decodes feed the two star sets: sc_score_empty and sc_score_full for one,
		// and the three sc_score_show resources for the other.
		m_emptyFiveStarBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_score_empty, 0, false);
		m_fullFiveStarBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_score_full, 0, false);
		m_showEmptyFiveStarBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_score_show_empty, 0, false);
		m_showHalfFiveStarBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_score_show_half, 0, false);
		m_showFullFiveStarBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_score_show_full, 0, false);
		m_attaDelBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_del_atta, 0, false);
		m_attaNoneSelImageBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_selimage_none, 0, false);
		m_uncheckedBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_unchecked, 0, false);
		m_checkedBitmapImage = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_checked, 0, false);
		m_hasAttachImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_has_image, 0, false);
		m_replyIconImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_reply_icon, 0, false);
		// Praise and apply each get an idle icon, a done icon and a count icon, decoded as a group
		// of three.
		m_praiseIconImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_praise_icon, 0, false);
		m_praisedIconImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_praised_icon, 0, false);
		m_praiseCountImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_praisecount_icon, 0, false);
		m_applyIconImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_apply_icon, 0, false);
		m_appliedIconImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_applied_icon, 0, false);
		m_appliedCountImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_applycount_icon, 0, false);
		m_curMarkImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_mark_cur_icon, 0, false);
		m_othersMarkImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_mark_others_icon, 0, false);
		m_calendarPrevImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_calendar_prev, 0, false);
		m_calendarNextImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_calendar_next, 0, false);
		m_addImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_icon_add, 0, false);
		m_remainChangeImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_remain_change_icon, 0, false);
		m_bankcardImageBitmap = SGImageFactory.get().decodeResourceBySafeMode(
				DYMainActivity.m_mainActivity.getResources(),
				R.drawable.sc_card_icon, 0, false);
	}
	
	/**
	 * Returns the stored object itself rather than a copy, so recycling it would affect every
	 * other caller holding the same reference.
	 */
	public Bitmap getClickImageBitmap() {
		return m_itemClickImageBitmap;
	}
	
	public Bitmap getLogoImageBitmap() {
		return m_logoImageBitmap;
	}
	
	public Bitmap getUserHeadImageBitmap() {
		return m_userheadImageBitmap;
	}
	
	public Bitmap getListRefreshImage() {
		return m_listRefreshImage;
	}
	
	public Bitmap getListRefreshArrowImage() {
		return m_listRefreshArrowImage;
	}
	
	public Bitmap getListMoreArrowImage() {
		return m_listMoreArrowImage;
	}
	
	public Bitmap getBackImage() {
		return m_backImage;
	}
	
	public Bitmap getHomeImage() {
		return m_homeImage;
	}
	
	public Bitmap getRightArrowImage() {
		return m_rightArrowImage;
	}
	
	public Bitmap getDownArrowImage() {
		return m_downArrowImage;
	}
	
	/**
	 * Each bottom-bar tab has a getter for its normal bitmap and one for its pressed bitmap, and
	 * callers choose between them by state; neither getter decodes anything.
	 */
	public Bitmap getRootBottomHomeImage() {
		return m_rootBottomHomeImage;
	}
	
	public Bitmap getRootBottomHomePressedImage() {
		return m_rootBottomHomePressedImage;
	}
	
	public Bitmap getRootBottomPropertyImage() {
		return m_rootBottomPropertyImage;
	}
	
	public Bitmap getRootBottomPropertyPressedImage() {
		return m_rootBottomPropertyPressedImage;
	}
	
	public Bitmap getRootBottomNeighbourImage() {
		return m_rootBottomNeighbourImage;
	}
	
	public Bitmap getRootBottomNeighbourPressedImage() {
		return m_rootBottomNeighbourPressedImage;
	}
	
	public Bitmap getRootBottomDiscoveryImage() {
		return m_rootBottomDiscoveryImage;
	}
	
	public Bitmap getRootBottomDiscoveryPressedImage() {
		return m_rootBottomDiscoveryPressedImage;
	}
	
	public Bitmap getRootBottomMineImage() {
		return m_rootBottomMineImage;
	}
	
	public Bitmap getRootBottomMinePressedImage() {
		return m_rootBottomMinePressedImage;
	}
	
	public Bitmap getGPSBitmapImage() {
		return m_gpsBitmapImage;
	}
	
	public Bitmap getCallCountBitmapImage() {
		return m_callCountBitmapImage;
	}
	
	public Bitmap getOpenCountBitmapImage() {
		return m_openCountBitmapImage;
	}
	
	public Bitmap getFilterSelUpArrowBitmapImage() {
		return m_filterSelUpArrowImage;
	}
	
	/**
	 * These two getters cover the two-state star set; the three show getters that follow return
	 * the set that also has a half bitmap.
	 */
	public Bitmap getEmptyFiveStarBitmapImage() {
		return m_emptyFiveStarBitmapImage;
	}
	
	public Bitmap getFullFiveStarBitmapImage() {
		return m_fullFiveStarBitmapImage;
	}
	
	public Bitmap getShowEmptyFiveStarBitmapImage() {
		return m_showEmptyFiveStarBitmapImage;
	}
	
	public Bitmap getShowHalfFiveStarBitmapImage() {
		return m_showHalfFiveStarBitmapImage;
	}
	
	public Bitmap getShowFullFiveStarBitmapImage() {
		return m_showFullFiveStarBitmapImage;
	}
	
	public Bitmap getAttaDelImageBitmap() {
		return m_attaDelBitmapImage;
	}
	
	/**
	 * Returns the bitmap decoded from sc_icon_selimage_none, whose field name differs from the
	 * getter name.
	 */
	public Bitmap getNoneSelImageBitmap() {
		return m_attaNoneSelImageBitmapImage;
	}
	
	/**
	 * Unchecked and checked bitmaps are separate objects, so a caller toggles a checkbox by
	 * switching which getter it reads.
	 */
	public Bitmap getUnCheckedImageBitmap() {
		return m_uncheckedBitmapImage;
	}
	
	public Bitmap getCheckedImageBitmap() {
		return m_checkedBitmapImage;
	}
	
	/**
	 * Like all icons here, this one is decoded once when the instance is first built and never
	 * reloaded, so later resource or configuration changes do not reach it.
	 */
	public Bitmap getHasAttachImageBitmap() {
		return m_hasAttachImageBitmap;
	}
	
	public Bitmap getReplyIconImageBitmap() {
		return m_replyIconImageBitmap;
	}
	
	public Bitmap getPraiseIconImageBitmap() {
		return m_praiseIconImageBitmap;
	}
	
	public Bitmap getPraisedIconImageBitmap() {
		return m_praisedIconImageBitmap;
	}
	
	public Bitmap getPraiseCountImageBitmap() {
		return m_praiseCountImageBitmap;
	}
	
	public Bitmap getApplyIconImageBitmap() {
		return m_applyIconImageBitmap;
	}
	
	public Bitmap getAppliedIconImageBitmap() {
		return m_appliedIconImageBitmap;
	}
	
	/**
	 * Returns m_appliedCountImageBitmap, decoded from sc_applycount_icon, although the getter says
	 * apply rather than applied.
	 */
	public Bitmap getApplyCountImageBitmap() {
		return m_appliedCountImageBitmap;
	}
	
	public Bitmap getCurMarkImageBitmap() {
		return m_curMarkImageBitmap;
	}
	
	public Bitmap getOthersMarkImageBitmap() {
		return m_othersMarkImageBitmap;
	}
	
	/**
	 * Calendar previous and next arrows are separate bitmaps decoded from two resources, not one
	 * image mirrored.
	 */
	public Bitmap getCalendarPrevImageBitmap() {
		return m_calendarPrevImageBitmap;
	}
	
	public Bitmap getCalendarNextImageBitmap() {
		return m_calendarNextImageBitmap;
	}
	
	public Bitmap getAddImageBitmap() {
		return m_addImageBitmap;
	}
	
	public Bitmap getRemainChangeImageBitmap() {
		return m_remainChangeImageBitmap;
	}
	
	/**
	 * This field is decoded last in init, so it stays null if any decode before it throws.
	 */
	public Bitmap getBankCardImageBitmap() {
		return m_bankcardImageBitmap;
	}
}
