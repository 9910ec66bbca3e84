package com.soldafen.dayuan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.moduleviews.DYBaseModuleView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server replacement and the app as the platform would: DYMainActivity built by
 * Robolectric, the main looper run so its delayed messages and the worker threads' replies are
 * handled. Each test class runs in a JVM of its own (surefire reuseForks=false), so the app's
 * singletons start fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DYAppTestBase {
	protected ActivityController<DYMainActivity> m_controller;
	protected DYMainActivity m_activity;

	@BeforeClass
	public static void startServer() {
		// the app keeps its files under /mnt/sdcard/dayuan (or its data folder): start clean
		deleteTree(new File("/mnt/sdcard/dayuan"));
		deleteTree(new File("/data/data/com.soldafen.dayuan"));
		scserver.SCServer.start();
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteTree(c);
		}
		f.delete();
	}

	protected DYMainActivity startApp() {
		m_controller = Robolectric.buildActivity(DYMainActivity.class).setup();
		m_activity = m_controller.get();
		return m_activity;
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds. */
	protected void waitFor(String strWhat, BooleanSupplier cond) {
		long lEnd = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + strWhat, System.currentTimeMillis() < lEnd);
			idle(50);
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	protected void idle(long lMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMs));
	}

	/** Waits until the screen is on top and its switch animation has run. */
	protected void waitForView(int nViewID) {
		waitFor("module view " + nViewID, () -> curID() == nViewID);
		idle(1000);
	}

	protected int curID() {
		return DYSwitchViewManager.get().GetCurModuleViewID();
	}

	protected DYBaseModuleView cur() {
		return DYSwitchViewManager.get().GetCurModuleView();
	}

	/** A view of the screen on top. */
	protected <T extends View> T view(int nID) {
		T v = cur().getModuleView().findViewById(nID);
		assertNotNull("no view " + nID + " on the current screen", v);
		return v;
	}

	protected void click(int nID) {
		assertTrue("not clickable: " + nID, view(nID).performClick());
		idle(100);
	}

	/** Clicks the nearest clickable view holding the text, on the screen on top. */
	protected void clickText(String strText) {
		View v = findText(cur().getModuleView(), strText);
		assertNotNull("no text on screen: " + strText, v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		assertTrue(v.performClick());
		idle(100);
	}

	protected void waitForText(String strText) {
		waitFor("text " + strText, () -> findText(cur().getModuleView(), strText) != null);
	}

	protected static View findText(View v, String strText) {
		if (v instanceof TextView && strText.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), strText);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The title that an SGBarView paints. */
	protected String barTitle(int nID) {
		try {
			java.lang.reflect.Field f = com.cyrovan.generalview.SGBarView.class.getDeclaredField("m_strTitle");
			f.setAccessible(true);
			return (String) f.get(view(nID));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected String text(int nID) {
		return ((TextView) view(nID)).getText().toString();
	}
}
