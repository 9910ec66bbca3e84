/*
 * Gives UI tests one shared way to run the app under Robolectric. The server starts once per
 * class. Each test builds DYMainActivity and drives it with clicks, typing, taps and dialog
 * answers, while waitFor runs the main looper until a condition holds. Lookups go through the
 * module view that DYSwitchViewManager reports on top, so they follow the last screen switched to.
 * Flows such as startHome, loginAs, pickRoom and enterSmsCode chain these helpers, and each ends
 * by waiting for a known screen, so the next call starts from there. relaunch and resetApp imitate
 * a process restart, so one class can launch the app more than once.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.moduleviews.*;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import payservice.PayService;

/**
 * Starts the server replacement and the app as the platform would: DYMainActivity built by
 * Robolectric, the main looper run so its delayed messages and the worker threads' replies are
 * handled. Each test class runs in a JVM of its own (surefire reuseForks=false), so the app's
 * singletons start fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DYAppTestBase {
	/**
	 * Set by startApp and kept so that relaunch can take the old activity through pause, stop and
	 * destroy.
	 */
	protected ActivityController<DYMainActivity> m_controller;
	/**
	 * Null until the first startApp; loginAs checks this to decide whether to run the first-run
	 * flow itself.
	 */
	protected DYMainActivity m_activity;

	/**
	 * The app's folders are cleared before the server starts, so the first launch in the class
	 * sees a first run.
	 */
	@BeforeClass
	public static void startServer() {
		clearFiles();
		scserver.SCServer.start();
	}

	/** A device with its SD card in: the app's picture upload and download threads check it. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The payment stand-in answers unpaid again after a test that had it pay. */
	@After
	public void unpaid() {
		PayService.setPaid(false);
	}

	/** The app keeps its files under /mnt/sdcard/dayuan (or its data folder): a first run has none. */
	private static void clearFiles() {
		deleteTree(new File("/mnt/sdcard/dayuan"));
		deleteTree(new File("/data/data/com.soldafen.dayuan"));
	}

	/**
	 * Deletes depth first, removing a folder's entries before the folder, because File.delete does
	 * not remove a non-empty folder. For a plain file or a missing path, listFiles gives null and
	 * only the delete runs; its false result is ignored.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteTree(c);
		}
		f.delete();
	}

	/**
	 * setup runs create, start and resume and makes the activity visible, so the returned activity
	 * is already showing its first screen; the other helpers use the field copy.
	 */
	protected DYMainActivity startApp() {
		m_controller = Robolectric.buildActivity(DYMainActivity.class).setup();
		m_activity = m_controller.get();
		return m_activity;
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds. */
	protected void waitFor(String strWhat, BooleanSupplier cond) {
		// The 20 s limit is wall time, not looper time. Each round runs 50 ms of looper time and
		// sleeps 10 ms so worker threads can post replies. A reply that never comes fails with the
		// named wait instead of hanging. A condition that already holds returns at once, without
		// idling.
		long lEnd = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + strWhat, System.currentTimeMillis() < lEnd);
			idle(50);
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	protected void idle(long lMs) {
		// idleFor moves the paused main looper's clock forward by lMs and runs every message due
		// within that span, so delayed posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMs));
	}

	/** Waits until the screen is on top and its switch animation has run. */
	protected void waitForView(int nViewID) {
		// Once the id matches, a further 1000 ms of looper time lets the switch animation end
		// before anything on the new screen is touched.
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
		// Searches only inside the top module view, so bottom tabs and dialogs are not found here;
		// clickRoot and the dialog helpers reach those.
		T v = cur().getModuleView().findViewById(nID);
		assertNotNull("no view " + nID + " on the current screen", v);
		return v;
	}

	protected void click(int nID) {
		// performClick returns false when the view has no click listener, and the assertion
		// reports that; the 100 ms idle then runs whatever the click posted.
		assertTrue("not clickable: " + nID, view(nID).performClick());
		idle(100);
	}

	/** Waits for the text on the screen on top, then clicks the nearest clickable view holding it. */
	protected void clickText(String strText) {
		waitForText(strText);
		clickTextIn(cur().getModuleView(), strText);
	}

	/** Clicks the row holding the text in the popup menu on show. */
	protected void clickInPopup(String strText) {
		// Robolectric records the latest PopupWindow shown for the application, so this reads
		// whichever popup opened last.
		clickTextIn(shadowOf(m_activity.getApplication()).getLatestPopupWindow().getContentView(), strText);
	}

	private void clickTextIn(View root, String strText) {
		View v = findText(root, strText);
		assertNotNull("no text: " + strText, v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		assertTrue(v.performClick());
		idle(100);
	}

	/** The list row (child of a ListView) showing the text, on the screen on top. */
	protected View rowOf(String strText) {
		View v = findText(cur().getModuleView(), strText);
		assertNotNull("no text on screen: " + strText, v);
		while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
		return v;
	}

	protected void waitForText(String strText) {
		// cur() is read again each round, so a screen switch during the wait is followed.
		waitFor("text " + strText, () -> findText(cur().getModuleView(), strText) != null);
	}

	protected static View findText(View v, String strText) {
		// The whole text must match exactly, and only shown views count, so hidden text and
		// screens behind do not match. The search is depth first in child order and returns the
		// first hit.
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
			// m_strTitle is private to SGBarView, so it is read by reflection; a missing field
			// surfaces as an AssertionError.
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

	/**
	 * First run to home: welcome pages, then the community named (seeded users live in 阳光花园).
	 * The app's singletons and files are reset first, so that several tests of a class may use it.
	 */
	protected void startHome(String strCommu) {
		// resetApp runs before clearFiles so that app threads are interrupted and quiet before
		// their files are removed; startApp then sees a first run.
		resetApp();
		clearFiles();
		startApp();
		waitForView(DYWelcomeView.ID_MODULE_VIEW);
		// The enter button leads to the community list; the named community must appear there, or
		// clickText times out.
		click(R.id.preview_btn_enter);
		waitForView(DYSelectCommunityView.ID_MODULE_VIEW);
		clickText(strCommu);
		waitForView(DYHomeView.ID_MODULE_VIEW);
	}

	/** Clicks a view of the activity outside the screen on top (e.g. a bottom tab, R.id.root_bottom_item_mine_layout). */
	protected void clickRoot(int nID) {
		// Searched in the whole activity, unlike view(), so it reaches views outside the top
		// module view.
		View v = m_activity.findViewById(nID);
		assertNotNull("no view " + nID, v);
		assertTrue(v.performClick());
		idle(100);
	}

	/**
	 * Sets the text in one call; no key events or focus changes are sent.
	 */
	protected void type(int nID, String strText) {
		((TextView) view(nID)).setText(strText);
	}

	/** Text of the latest toast (ToastUtil shows one shared custom-view toast), or null. */
	protected String toast() {
		// A toast without a custom view gives null, as does no toast at all.
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null || t.getView() == null) return null;
		return ((TextView) t.getView().findViewById(R.id.txttoast_textview)).getText().toString();
	}

	protected void waitForToast(int nStrID) {
		// The string is compared each round, so an older toast with other text keeps the wait
		// going.
		waitFor("toast " + str(nStrID), () -> str(nStrID).equals(toast()));
	}

	protected String str(int nStrID) {
		return m_activity.getString(nStrID);
	}

	/**
	 * Logs in through the app's own login screen: from home (started here on the first run with
	 * 阳光花园 if the app is not started yet) the Mine tab sends a guest to DYLoginView; ends on the
	 * personal center. Seeded users: 13800000000/1/2, password abc123.
	 */
	protected void loginAs(String strPhone, String strPsw) {
		// Runs the first-run flow only when no activity exists; an app that is already started
		// must be in a state where the bottom tabs work.
		if (m_activity == null) startHome("阳光花园");
		// The Mine tab is tapped only after DYSwitchViewManager reports the bottom bar valid.
		waitFor("bottom tabs", () -> DYSwitchViewManager.get().isBottomValid());
		clickRoot(R.id.root_bottom_item_mine_layout);
		waitForView(DYLoginView.ID_MODULE_VIEW);
		type(R.id.loginview_inputnumber_edittext, strPhone);
		type(R.id.loginview_inputpassword_edittext, strPsw);
		click(R.id.loginview_btn_login);
		// Reaching the personal center shows the login was accepted; a refused password times out
		// here instead.
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
	}

	/** The server's session id in the app's session cookie (JSESSIONID=...;...). */
	protected static String serverSession() {
		// The pattern drops the JSESSIONID= prefix and everything from the first semicolon on; for
		// example, JSESSIONID=ab12;Path=/ gives ab12.
		return SysConfigInfo.get().getCurSessionID().replaceAll("JSESSIONID=|;.*", "");
	}

	/** Taps the title-bar item (SGBarView, placed when drawn) showing the image nImageID, e.g. R.drawable.sc_post_new_icon. */
	protected void clickBarItem(int nBarID, int nImageID) {
		com.cyrovan.generalview.SGBarView bar = view(nBarID);
		// Drawing first makes SGBarView place the item rectangles that the tap below aims at.
		draw(bar);
		try {
			java.lang.reflect.Field f = com.cyrovan.generalview.SGBarView.class.getDeclaredField("m_listBarItems");
			f.setAccessible(true);
			for (Object o : (java.util.List<?>) f.get(bar)) {
				com.cyrovan.generalview.SGBarView.SGBarItem item = (com.cyrovan.generalview.SGBarView.SGBarItem) o;
				// Items with another image or hidden items are skipped. The first match is tapped
				// at its rectangle's centre; if nothing matches, the AssertionError after the loop
				// is thrown.
				if (item.GetImageID() != nImageID || item.IsHide()) continue;
				tap(bar, item.GetItemRect().exactCenterX(), item.GetItemRect().exactCenterY());
				return;
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no bar item with image " + nImageID);
	}

	/**
	 * A new launch as after the process ended (the app ends it with System.exit): the activity
	 * destroyed, then resetApp(), then startApp(). Robolectric's DB and the files stay.
	 */
	protected DYMainActivity relaunch() {
		// An activity that is already destroyed, as after the app's own exit, is not taken through
		// the lifecycle again.
		if (!m_activity.isDestroyed()) m_controller.pause().stop().destroy();
		resetApp();
		return startApp();
	}

	/**
	 * What a process death clears: the app's threads are interrupted (and awaited till ended or idle
	 * in their loops), the main looper's queue emptied, and the static fields of the app's classes
	 * (com.soldafen.dayuan, com.cyrovan) set as a fresh process has them: references null,
	 * collections emptied; primitives keep their value.
	 */
	private static void resetApp() {
		// Kept so the wait below does not count the test thread itself.
		Thread tMe = Thread.currentThread();
		// Only threads whose class name starts with com.soldafen. are interrupted, but the wait
		// below watches every thread that has app frames.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("com.soldafen.")) t.interrupt();
		// idle for 200 ms on end: a worker sleeps in its loop between queued missions too
		long lNow = System.currentTimeMillis(), lEnd = lNow + 10000, lIdleSince = lNow;
		// Ends once no app thread has been busy for 200 ms in a row, or after 10 s in all. For
		// example, a thread busy until 3 s lets the loop end near 3.2 s. Reaching 10 s is not an
		// error; the reset goes on regardless.
		while (lNow - lIdleSince < 200 && lNow < lEnd) {
			// Any busy sighting moves lIdleSince to now, which restarts the 200 ms window.
			if (Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != tMe && appBusy(e.getValue()))) lIdleSince = lNow;
			try { Thread.sleep(5); } catch (InterruptedException e) { }
			lNow = System.currentTimeMillis();
		}
		((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		// The main queue has just been emptied, so no message from the old run is delivered later.
		// R.class lies at com/soldafen/dayuan/R.class under the class root, so four getParentFile
		// calls reach that root. This needs the classes as files in a folder. nRootLen adds one
		// for the separator that resetStatics cuts off.
		try {
			File fRoot = new File(DYMainActivity.class.getResource("R.class").toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
			resetStatics(new File(fRoot, "com/soldafen"), fRoot.getPath().length() + 1);
			resetStatics(new File(fRoot, "com/cyrovan"), fRoot.getPath().length() + 1);
		} catch (java.net.URISyntaxException e) {
			throw new AssertionError(e);
		}
	}

	/** A thread whose innermost app frame is not its run loop (e.g. an HTTP mission under way). */
	private static boolean appBusy(StackTraceElement[] arrStack) {
		// Frames run innermost first, so the first app frame decides: the thread is busy unless
		// that frame is run, meaning it waits inside its loop. A thread with no app frame never
		// counts as busy.
		for (StackTraceElement el : arrStack)
			if (el.getClassName().startsWith("com.soldafen.") || el.getClassName().startsWith("com.cyrovan."))
				return !el.getMethodName().equals("run");
		return false;
	}

	/**
	 * A folder recurses into its entries. A plain file ending in .class becomes a class name by
	 * cutting the root prefix and the 6-character suffix; for example,
	 * root/com/soldafen/dayuan/R.class gives com.soldafen.dayuan.R.
	 */
	private static void resetStatics(File f, int nRootLen) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) resetStatics(c, nRootLen);
			return;
		}
		String strPath = f.getPath();
		if (!strPath.endsWith(".class")) return;
		try {
			// The class is looked up through the app's own class loader, so the fields cleared are
			// the ones the running app uses.
			Class<?> c = Class.forName(strPath.substring(nRootLen, strPath.length() - 6).replace(File.separatorChar, '.'), false, DYMainActivity.class.getClassLoader());
			for (java.lang.reflect.Field fd : c.getDeclaredFields()) {
				int nMod = fd.getModifiers();
				// Only non-final reference fields are touched; final, synthetic and primitive
				// fields keep their values.
				if (!java.lang.reflect.Modifier.isStatic(nMod) || java.lang.reflect.Modifier.isFinal(nMod) || fd.isSynthetic() || fd.getType().isPrimitive()) continue;
				fd.setAccessible(true);
				Object o = fd.get(null);
				// A collection or map is emptied in place, so the field keeps its object; any
				// other reference is set to null.
				if (o instanceof java.util.Collection) ((java.util.Collection<?>) o).clear();
				else if (o instanceof java.util.Map) ((java.util.Map<?, ?>) o).clear();
				else fd.set(null, null);
			}
		} catch (Throwable e) {
			// a class that cannot load here (an SDK part missing) holds no state
		}
	}

	/** Picks row nIndex of the latest list dialog (DYSingleSelDialog: gender, gallery/camera, ...). */
	protected void chooseInDialog(int nIndex) {
		// Takes whichever dialog Robolectric recorded last.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		android.widget.ListView lv = d.findViewById(R.id.sdlg_ListView);
		// The item listener is called with a null row view and the given position;
		// performItemClick returns false when no listener is set.
		assertTrue(lv.performItemClick(null, nIndex, 0));
		idle(100);
	}

	/** Clicks a view of the latest dialog (e.g. R.id.commpopup_dlg_btn1 of DYCommonPopupDialog). */
	protected void clickInDialog(int nID) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.findViewById(nID).performClick());
		idle(100);
	}

	/** Answers the app's last startActivityForResult (gallery, camera, crop ...) with RESULT_OK and the data. */
	protected Intent answerActivity(Intent data) {
		// Takes the next unanswered request in the order the app made them, so successive calls
		// answer camera, then crop. The request's intent is returned so the caller can check its
		// action.
		org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(m_activity).getNextStartedActivityForResult();
		assertNotNull("no activity started for a result", i);
		shadowOf(m_activity).receiveResult(i.intent, android.app.Activity.RESULT_OK, data);
		idle(100);
		return i.intent;
	}

	/**
	 * On DYPhoneNumberSetView with its number in: asks for the SMS code, types the one the server sent to
	 * strPhone (its test hook) and, once the app has the server's reply, goes on.
	 */
	protected void enterSmsCode(String strPhone) {
		// Order matters: ask for the code, wait until the server holds it, type it, wait for the
		// reply, then go on.
		click(R.id.phonenumber_setview_btn_getverifycode);
		// The code is null until the app's request reaches the server.
		waitFor("SMS code to " + strPhone, () -> scserver.Store.verifyCode(strPhone) != null);
		type(R.id.phonenumber_setview_inputverifycode_edittext, scserver.Store.verifyCode(strPhone));
		// The get-code button turns disabled once the app has the server's reply; Next is clicked
		// only after that.
		waitFor("code reply", () -> !view(R.id.phonenumber_setview_btn_getverifycode).isEnabled());
		click(R.id.phonenumber_setview_btn_next);
	}

	/** Register and room change: the building, unit and room picked; ends on the owner check. */
	protected void pickRoom(String strBuilding, String strUnit, String strRoom) {
		waitForView(DYSelectBuildingView.ID_MODULE_VIEW);
		clickText(strBuilding);
		waitForView(DYSelectUnitView.ID_MODULE_VIEW);
		clickText(strUnit);
		waitForView(DYSelectRoomView.ID_MODULE_VIEW);
		clickText(strRoom);
		waitForView(DYRoomOwnerAuthView.ID_MODULE_VIEW);
	}

	/** The dialer was started with the number. */
	protected void assertDialed(String strTel) {
		Intent dial = shadowOf(m_activity).getNextStartedActivity();
		// getNextStartedActivity takes the oldest start not yet read, so any earlier unread start
		// would be compared instead. The data must be the exact tel: URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(strTel, dial.getDataString());
	}

	/** Waits until the latest dialog (e.g. the waiting dialog of an upload or request) is closed. */
	protected void waitForNoDialog() {
		// Passes if no dialog was ever shown or if the latest one no longer shows.
		waitFor("dialog closed", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
				|| !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** The device's back key (DYMainActivity.onKeyDown). */
	protected void pressBack() {
		// onKeyDown is called directly, so only the activity's own key handling runs.
		m_activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** Taps the title of an SGBarView (its touch area is set when drawn), e.g. home's community name. */
	protected void clickBarTitle(int nBarID) {
		View bar = view(nBarID);
		draw(bar);
		// The bar's centre is taken as the title's spot.
		tap(bar, bar.getWidth() / 2f, bar.getHeight() / 2f);
	}

	/** Draws the view once: SGBarView and the star view place their touch areas when drawn. */
	protected static void draw(View v) {
		// The bitmap takes the view's current size, so the view must be laid out; a width or
		// height of 0 makes createBitmap throw.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger's tap (down, up) at x, y of the view. */
	protected void tap(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// Coordinates are relative to the view. The up comes 50 ms after the down, which reads as
		// a tap rather than a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** What a pull-up past the end of a DYListView does: its bound refresh listener asks for the next page. */
	protected void pullUp(int nListID) {
		try {
			// a user can pull up only where the list shows its load-more footer
			java.lang.reflect.Field fFooter = com.soldafen.dayuan.views.DYListView.class.getDeclaredField("m_bShowFooterView");
			fFooter.setAccessible(true);
			assertTrue("no load-more footer", fFooter.getBoolean(view(nListID)));
			// The listener is private, so reflection calls the same onPullUpRefresh that a real
			// pull-up would.
			java.lang.reflect.Field f = com.soldafen.dayuan.views.DYListView.class.getDeclaredField("m_refreshListener");
			f.setAccessible(true);
			((com.soldafen.dayuan.views.DYListView.OnRefreshListener) f.get(view(nListID))).onPullUpRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		idle(100);
	}

	/**
	 * The device's media provider ("media"): the gallery's pictures (MediaStore.Images rows: id, file,
	 * size), and a file's scan (the platform has it scan the camera's file:// output, targetSdk 23),
	 * which gives the file a media id.
	 */
	public static class MediaProvider extends android.content.ContentProvider {
		/**
		 * Filled by a test before it queries. Each file becomes a row whose _id is its 1-based
		 * index.
		 */
		static java.util.List<File> s_listFiles = new java.util.ArrayList<File>();
		/**
		 * Keeps the argument of the last call, that is, the path asked to be scanned.
		 */
		static String s_strScanned;
		@Override
		public android.os.Bundle call(String strMethod, String strArg, android.os.Bundle extras) {
			s_strScanned = strArg;
			android.os.Bundle out = new android.os.Bundle();
			// Masking the hash to its low 16 bits and adding 1 gives an id from 1 to 65536, and
			// the same path always gets the same URI.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (1 + (strArg.hashCode() & 0xFFFF))));
			return out;
		}
		@Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "_data", "_size"});
			// The projection, selection and sort are ignored. _size is the file's current length,
			// which is 0 for a missing file.
			for (int i = 0; i < s_listFiles.size(); i++) c.addRow(new Object[] {i + 1, s_listFiles.get(i).getPath(), s_listFiles.get(i).length()});
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** A photo (a JPEG) written at f, as the camera app would. */
	protected static void writePhoto(File f) throws java.io.IOException {
		// The parent folders are made first. The 320×240 image is all black, which is still a full
		// JPEG of that size.
		f.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
	}
}
