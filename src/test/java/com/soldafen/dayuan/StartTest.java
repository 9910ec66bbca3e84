/*
 * Follows the first-run path from the welcome pages, through community selection, to home. It then
 * relaunches and expects home directly, with the chosen community still in the title bar.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYSelectCommunityView;
import com.soldafen.dayuan.moduleviews.DYWelcomeView;
import org.junit.Test;

/** A1: welcome pages on the first run, first community selection, home; a second launch goes straight home. */
public class StartTest extends DYAppTestBase {
	@Test
	public void firstRunShowsWelcomeThenCommunitiesThenHome() {
		startApp();
		waitForView(DYWelcomeView.ID_MODULE_VIEW);
		click(R.id.preview_btn_enter);
		waitForView(DYSelectCommunityView.ID_MODULE_VIEW);
		clickText("翠湖苑");
		waitForView(DYHomeView.ID_MODULE_VIEW);
		assertEquals("翠湖苑", barTitle(R.id.mainview_titlebar));
		assertEquals("武侯区湖滨路8号", text(R.id.mainview_commu_addr));
		relaunch();
		// The lambda fails at once if the welcome view appears during the wait, and returns true
		// when home is current.
		waitFor("home", () -> { assertNotEquals(DYWelcomeView.ID_MODULE_VIEW, curID()); return curID() == DYHomeView.ID_MODULE_VIEW; });
		assertEquals("翠湖苑", barTitle(R.id.mainview_titlebar));
	}
}
