/*
 * Checks moving around the app: bottom tabs, the back key through pushed screens to the exit, the
 * home banners and a guest's pay tile. Each test starts from home or a login, drives the screen
 * stack with clicks and pressBack, and checks which module view is on top after each step. The
 * exit test installs a SecurityManager that turns the app's System.exit into an exception, so the
 * test JVM survives and the exit status can be read.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrovan.generalview.SGCustomLoadImageView;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.moduleviews.DYAnnounceView;
import com.soldafen.dayuan.moduleviews.DYDownLoadQRCodeView;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYLoginView;
import com.soldafen.dayuan.moduleviews.DYNeighbourView;
import com.soldafen.dayuan.moduleviews.DYPropertyMainView;
import com.soldafen.dayuan.moduleviews.DYShopView;
import com.soldafen.dayuan.moduleviews.DYWebBrowseView;
import java.security.Permission;
import org.junit.Test;
import scserver.Store;

/** A2 bottom tabs, A3 back key and exit, A4 home banners. */
public class NavigationTest extends DYAppTestBase {
	/** A2: each tab shows its screen; Mine as a guest goes to login. */
	@Test
	public void bottomTabsShowTheirScreens() {
		startHome("翠湖苑");
		tab(R.id.root_bottom_item_property_layout, DYPropertyMainView.ID_MODULE_VIEW);
		tab(R.id.root_bottom_item_neighbour_layout, DYNeighbourView.ID_MODULE_VIEW);
		tab(R.id.root_bottom_item_discovery_layout, DYShopView.ID_MODULE_VIEW);
		tab(R.id.root_bottom_item_home_layout, DYHomeView.ID_MODULE_VIEW);
		// Mine is tapped last because, for a guest, it switches to login rather than the personal
		// center.
		tab(R.id.root_bottom_item_mine_layout, DYLoginView.ID_MODULE_VIEW);
	}

	/** A3: back pops a pushed screen, then goes home; on home a back shows the exit tip, a second logs out and ends the app. */
	@Test
	public void backReturnsThenTwiceOnHomeExits() {
		loginAs("13800000001", "abc123");
		// Read before the exit, since the server is asked afterwards whether this session ended.
		String strSession = serverSession();
		// The seeded number logs in as user 2.
		assertEquals(Long.valueOf(2), Store.sessionUser(strSession));
		tab(R.id.root_bottom_item_property_layout, DYPropertyMainView.ID_MODULE_VIEW);
		clickText(str(R.string.str_property_module_announce));
		waitForView(DYAnnounceView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYPropertyMainView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYHomeView.ID_MODULE_VIEW);
		pressBack();
		// The first back on home only shows the exit tip.
		assertEquals(str(R.string.exit_tip), toast());
		ExitTrap trap = new ExitTrap();
		// Installed only around the second back; checkExit throws out of pressBack, and the catch
		// below takes it.
		System.setSecurityManager(trap);
		try {
			pressBack();
		} catch (SecurityException e) {
			// System.exit stopped here
		} finally {
			// Removed in finally so later steps and tests run without the trap.
			System.setSecurityManager(null);
		}
		// The app ends with status 0, recorded before the exit was stopped.
		assertEquals(Integer.valueOf(0), trap.m_nStatus);
		assertTrue(m_activity.isFinishing());
		// The logout reaches the server from an app thread, so its effect is waited for.
		waitFor("logout on the server", () -> Store.sessionUser(strSession) == null);
	}

	/** A4: home shows its community's banners; the link banner opens the web view (A3: back goes through its page history first), slot 0 the QR screen. */
	@Test
	public void homeBannersOpenTheirScreens() {
		startHome("阳光花园");
		// The banner's image views sit two levels below the banner container; this path depends on
		// that layout.
		ViewGroup imgs = (ViewGroup) ((ViewGroup) ((ViewGroup) view(R.id.mainview_home_banner)).getChildAt(0)).getChildAt(0);
		waitFor("banners b1 b2", () -> banner(imgs, "b1.jpg") != null && banner(imgs, "b2.jpg") != null);
		// A third banner must be absent, so only the banners for this community are shown.
		assertNull(banner(imgs, "b3.jpg"));
		assertTrue(banner(imgs, "b1.jpg").performClick());
		waitForView(DYWebBrowseView.ID_MODULE_VIEW);
		WebView web = view(R.id.webbrowse_main_view);
		assertEquals("http://127.0.0.1/scserver/pages/notice.html", shadowOf(web).getLastLoadedUrl());
		// A3: with a page history (a link followed: the web engine reports it), back goes back in the page
		shadowOf(web).setCanGoBack(true);
		pressBack();
		// With a page history, back calls goBack once and the web screen stays on top.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(DYWebBrowseView.ID_MODULE_VIEW, curID());
		shadowOf(web).setCanGoBack(false);
		pressBack();
		waitForView(DYHomeView.ID_MODULE_VIEW);
		// Child 0 of the banner row is slot 0, which opens the QR screen.
		assertTrue(imgs.getChildAt(0).performClick());
		waitForView(DYDownLoadQRCodeView.ID_MODULE_VIEW);
	}

	/** A4 tiles: a guest's tap on "pay" is refused with a tip and sent to login. */
	@Test
	public void guestPayTileAsksToLogIn() {
		startHome("翠湖苑");
		click(R.id.mainview_pay_layout);
		// The tip is checked at once, before the switch to login is waited for.
		assertEquals(str(R.string.str_login_before_pay), toast());
		waitForView(DYLoginView.ID_MODULE_VIEW);
	}

	private void tab(int nTabID, int nViewID) {
		waitFor("bottom tabs", () -> DYSwitchViewManager.get().isBottomValid());
		clickRoot(nTabID);
		waitForView(nViewID);
	}

	private static View banner(ViewGroup imgs, String strFile) {
		for (int i = 0; i < imgs.getChildCount(); i++) {
			// The path may be null before an image is set. Matching on "/" plus the name keeps
			// b1.jpg from matching a name such as xb1.jpg.
			String strPath = ((SGCustomLoadImageView) imgs.getChildAt(i)).GetCustomImagePath();
			if (strPath != null && strPath.endsWith("/" + strFile)) return imgs.getChildAt(i);
		}
		return null;
	}

	/** Stops System.exit (the app's end) and records its status; allows all else. */
	static class ExitTrap extends SecurityManager {
		/**
		 * Null until checkExit runs, so an exit that never happened shows as null.
		 */
		Integer m_nStatus;

		/**
		 * Empty, so every other check passes, including removing this manager again.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int nStatus) {
			// The status is stored before the throw, because the throw stops the exit.
			m_nStatus = nStatus;
			throw new SecurityException("System.exit(" + nStatus + ")");
		}
	}
}
