/*
 * Robolectric tests drive the unit tiles on Library's main screen through their panels: tap or
 * long-press a tile's preview, then press download, cancel, import or delete. Each test checks
 * three things: which layouts of the tile are visible, what lands under AppConfig.resDir, and the
 * state that LessonDatabase stores for the unit. Before each test Robo starts the server that
 * serves the packs and a Library activity. The helpers find tile i as a child of the ControlGrid
 * in work_space and read its parts by view id. Static flags are cleared after each test so that
 * one run cannot carry loaded data or a pending item into the next.
 */
package com.hj.nej4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.login.LoginActivity;
import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.Robo;
import com.hj.nej4.lesson.LessonItem;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.LessonDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2-5: the tile panel, download, import and delete of a unit, from Library's main screen. */
@RunWith(RobolectricTestRunner.class)
public class UnitTilesTest {
	/**
	 * The activity under test. The download test replaces it with a freshly built Library, to show
	 * that the ready state is read back from storage rather than kept in views.
	 */
	private Library library;

	@Before
	public void start() {
		Robo.startServer();
		library = Robo.startLibrary();
	}

	@After
	public void reset() {
		// These are static fields, so they outlive the activity within the same JVM. Clearing them
		// keeps each test's start the same.
		AppConfig.dataLoaded = false;
		Library.pendingItem = null;
	}

	/**
	 * Tapping a preview toggles the tile's unready panel. A long press on another tile moves the
	 * panel there, so only one panel shows at a time.
	 */
	@Test
	public void tapShowsPanelAgainHidesOtherTileMovesIt() throws Exception {
		tap(0);
		assertTrue(shows(0, R.id.unready_layout));
		tap(0);
		assertFalse(shows(0, R.id.unready_layout));
		tap(0);
		assertTrue(shows(0, R.id.unready_layout));
		// performLongClick returns true only when a long-click listener handled the press.
		assertTrue(part(1, R.id.preview).performLongClick());
		assertFalse(shows(0, R.id.unready_layout));
		assertTrue(shows(1, R.id.unready_layout));
	}

	@Test
	public void downloadFreeUnitEndsReadyAndStaysReady() throws Exception {
		tap(0);
		click(part(0, R.id.download_button));
		assertTrue(shows(0, R.id.cancel_layout));
		// While the download runs, a second tap shows the progress layout as well as the cancel
		// panel.
		tap(0);
		assertTrue(shows(0, R.id.downloading_layout));
		Robo.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, ((SeekBar) part(0, R.id.download_progress)).getProgress());
		assertFalse(shows(0, R.id.cancel_layout));
		assertFalse(shows(0, R.id.downloading_layout));
		File dir = unitDir(0);
		// Unpacking this unit's pack gives 13 entries in its folder.
		assertEquals(13, dir.list().length);
		assertTrue(new File(dir, "list.bat").isFile());
		assertTrue(new File(dir, "3_text.hjmp3").isFile());
		// Audio stays in its .hjmp3 form, and no plain .mp3 copy is written.
		assertFalse(new File(dir, "3_text.mp3").exists());
		// resDir holds only the unit's folder, so neither the downloaded pack nor a partial file
		// is left beside it.
		assertEquals(1, dir.getParentFile().list().length);
		assertTrue(red(0));
		assertEquals(1, stored(0));
		// A tap on a ready tile opens it, which the view flipper shows by getting a second child.
		tap(0);
		Robo.waitFor(() -> library.viewFlipper.getChildCount() == 2);
		library = Robolectric.buildActivity(Library.class).setup().get();
		Robo.waitFor(() -> library.viewFlipper != null);
		assertReady(0);
	}

	/**
	 * Unit 3 needs login. Declining starts nothing. Accepting starts LoginActivity with request
	 * code 1, and the download resumes once the login result comes back.
	 */
	@Test
	public void lockedUnitAsksLoginAndDownloadsAfterIt() throws Exception {
		tap(3);
		click(part(3, R.id.download_button));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载这个单元需要先登录", shadowOf(ask).getMessage().toString());
		answer(ask, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(library).getNextStartedActivityForResult());
		tap(3);
		assertTrue(shows(3, R.id.unready_layout));
		click(part(3, R.id.download_button));
		answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		// LoginActivity is built from the exact intent Library started, so it gets the same
		// extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(com.hj.login.R.id.username_input)).setText("alice");
		((EditText) login.findViewById(com.hj.login.R.id.password_input)).setText("secret1");
		click(login.findViewById(com.hj.login.R.id.login_button));
		Robo.waitFor(login::isFinishing);
		// Robolectric does not pass results between activities on its own. receiveResult hands
		// login's result code and data to Library for the request that started it.
		shadowOf(library).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Robo.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(unitDir(3), "list.bat").isFile());
		assertEquals(1, stored(3));
	}

	@Test
	public void cancelDuringDownloadLeavesTileNotDownloaded() throws Exception {
		tap(2);
		click(part(2, R.id.download_button));
		// Robolectric does not pass results between activities on its own.
		tap(2); // still on the main looper: the download cannot have finished for the tile yet
		assertTrue(shows(2, R.id.downloading_layout));
		// The progress toast carries a percentage, for example one ending in 37%.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("已下载 \\d+%"));
		View decor = library.getWindow().getDecorView(); // lay out now: the bar stays above cancel, both under the tile
		// The decor's current width and height are reused as EXACTLY specs, so the layout pass
		// keeps the window size while filling in fresh view bounds for the asserts.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// The cancel panel must end no lower than the progress layout begins, and the progress
		// layout's left edge must match the preview's.
		assertTrue(part(2, R.id.cancel_layout).getBottom() <= part(2, R.id.downloading_layout).getTop());
		assertEquals(part(2, R.id.preview).getLeft(), part(2, R.id.downloading_layout).getLeft());
		// The toast is reset so that the null check below sees only toasts raised after cancel.
		ShadowToast.reset();
		click(part(2, R.id.cancel_button));
		assertFalse(shows(2, R.id.cancel_layout));
		assertFalse(shows(2, R.id.downloading_layout));
		Thread.sleep(500); // let the stopped worker end: no pack, part file or unit left
		Robo.waitFor(() -> new File(AppConfig.resDir).list().length == 0);
		// After a cancel, neither a completion toast nor a failure toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored(2));
		tap(2);
		assertTrue(shows(2, R.id.unready_layout));
	}

	@Test
	public void importBrowsesFoldersAndLoadsRightPack() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File packs = new File(root, "packs");
		packs.mkdirs();
		Files.write(new File(packs, unit(0) + ".hj").toPath(), pack(0));
		Files.write(new File(packs, unit(1) + ".hj").toPath(), pack(1));
		// The file browser opens at external storage, where the packs folder is listed as a folder
		// row.
		Robo.touch(part(0, R.id.preview));
		Robo.touch(part(0, R.id.import_button));
		AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = find(browser.getWindow().getDecorView(), ListView.class);
		// The folder's row index is kept so the test can show that the up button at the root, and
		// returning from inside the folder, leave the listing where it was.
		int folder = rows(list).indexOf("packs");
		assertEquals(R.drawable.folder, icon(list, folder));
		click(button(browser, "上一级")); // at the storage root it stays
		assertEquals(folder, rows(list).indexOf("packs"));
		list.performItemClick(null, folder, 0);
		// Inside the folder only the two packs are listed, each with the book icon.
		assertEquals(2, rows(list).size());
		assertEquals(R.drawable.book8, icon(list, 0));
		click(button(browser, "上一级"));
		assertEquals(folder, rows(list).indexOf("packs"));
		list.performItemClick(null, folder, 0);
		// Unit 1's pack chosen for tile 0 is refused with a toast, and the browser stays open for
		// another pick.
		list.performItemClick(null, rows(list).indexOf(unit(1) + ".hj"), 0);
		assertEquals("书本文件错误", ShadowToast.getTextOfLatestToast());
		assertTrue(browser.isShowing());
		list.performItemClick(null, rows(list).indexOf(unit(0) + ".hj"), 0);
		// The matching pack closes the browser and shows a ProgressDialog while it unpacks.
		assertFalse(browser.isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Robo.waitFor(() -> !progress.isShowing());
		assertEquals(13, unitDir(0).list().length);
		assertReady(0);
	}

	@Test
	public void scanAsksForEachFoundPackNoGoesOnYesLoads() throws Exception {
		File top = new File("/sdcard");
		// The test records whether it had to create /sdcard, so the cleanup removes the whole of
		// /sdcard only in that case.
		boolean made = !top.exists();
		File tree = new File(top, "unit-tiles-scan");
		try {
			// The same pack is placed in two folders, so the scan finds two matches and must ask
			// about each one in turn.
			for (String sub : new String[] { "a", "b" }) {
				new File(tree, sub).mkdirs();
				Files.write(new File(tree, sub + "/" + unit(0) + ".hj").toPath(), pack(0));
			}
			tap(0);
			click(part(0, R.id.import_button));
			AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = find(browser.getWindow().getDecorView(), ListView.class);
			// The second child beside the list is the line that shows the file name the scan has
			// reached.
			TextView line = (TextView) ((ViewGroup) list.getParent()).getChildAt(1);
			click(button(browser, "扫描"));
			AlertDialog ask = awaitOtherDialog(browser);
			// Either folder may be found first, so the message matches both a and b.
			assertTrue(shadowOf(ask).getMessage().toString()
					.matches("/sdcard/unit-tiles-scan/[ab]/" + unit(0) + "\\.hj 是要加载的课程包吗？"));
			assertEquals(View.VISIBLE, line.getVisibility());
			assertEquals(unit(0) + ".hj", line.getText().toString());
			answer(ask, DialogInterface.BUTTON_NEGATIVE);
			AlertDialog second = awaitOtherDialog(ask);
			Thread.sleep(300); // the scan must wait for this answer too, not finish meanwhile
			// Idling the main looper runs any posted work, so a scan that had wrongly finished
			// would already have shown its completion toast.
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals("扫描完成", ShadowToast.getTextOfLatestToast());
			answer(second, DialogInterface.BUTTON_NEGATIVE);
			Robo.waitFor(() -> "扫描完成".equals(ShadowToast.getTextOfLatestToast()));
			// After both refusals the scan ends, hides the name line and loads nothing.
			assertEquals(View.INVISIBLE, line.getVisibility());
			assertFalse(unitDir(0).exists());
			click(button(browser, "扫描"));
			// Accepting the first match on a new scan closes the browser and loads that pack.
			answer(awaitOtherDialog(second), DialogInterface.BUTTON_POSITIVE);
			assertFalse(browser.isShowing());
			Robo.waitFor(() -> new File(unitDir(0), "list.bat").exists() && !ShadowDialog.getLatestDialog().isShowing());
			assertReady(0);
		} finally {
			Robo.deleteTree(made ? top : tree);
		}
	}

	/**
	 * Deleting a ready unit empties its folder, sets the stored state to 0, turns the preview back
	 * from red and brings back the unready panel.
	 */
	@Test
	public void deleteReadyUnitGoesBackToNotDownloaded() throws Exception {
		tap(1);
		click(part(1, R.id.download_button));
		Robo.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(part(1, R.id.preview).performLongClick());
		assertTrue(shows(1, R.id.ready_layout));
		click(part(1, R.id.delete_button));
		assertFalse(shows(1, R.id.ready_layout));
		// File.list returns null for a missing path, so this also shows the folder remains after
		// delete, emptied.
		assertEquals(0, unitDir(1).list().length);
		assertEquals(0, stored(1));
		tap(1);
		assertTrue(shows(1, R.id.unready_layout));
		assertFalse(red(1));
	}

	@Test
	public void downloadWithoutNetworkOrPackToastsAndLeavesTileNotDownloaded() {
		ConnectivityManager cm = (ConnectivityManager) library.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, download refuses at once and never shows the cancel panel.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(0);
		click(part(0, R.id.download_button));
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(shows(0, R.id.cancel_layout));
		shadowOf(cm).setActiveNetworkInfo(network);
		// item returns the LessonItem held by the tile's click listener, so changing its path
		// changes what this tile downloads.
		item(0).path = AppConfig.serverUrls[3] + "/missing.hj"; // a pack the server does not have
		ShadowToast.reset();
		tap(0);
		click(part(0, R.id.download_button));
		// A pack missing on the server ends with the same toast as having no network. It arrives
		// asynchronously and leaves nothing in resDir.
		Robo.waitFor(() -> "没有网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shows(0, R.id.cancel_layout));
		assertEquals(0, new File(AppConfig.resDir).list().length);
		tap(0);
		assertTrue(shows(0, R.id.unready_layout));
		assertEquals(0, stored(0));
	}

	@Test
	public void importBackCancelOrBrokenPackLeavesTileNotDownloaded() throws Exception {
		File packs = new File(Environment.getExternalStorageDirectory(), "broken");
		packs.mkdirs();
		Files.write(new File(packs, unit(5) + ".hj").toPath(), "not a zip".getBytes());
		tap(5);
		Robo.touch(part(5, R.id.import_button)); // the third column's panel ends at the tile's right edge
		AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
		// The back key dismisses the browser and, like the cancel button below, leaves the tile
		// not downloaded.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(browser.isShowing());
		tap(5);
		assertTrue(shows(5, R.id.unready_layout));
		Robo.touch(part(5, R.id.import_button));
		browser = ShadowAlertDialog.getLatestAlertDialog();
		click(button(browser, "取消"));
		assertFalse(browser.isShowing());
		tap(5);
		assertTrue(shows(5, R.id.unready_layout));
		Robo.touch(part(5, R.id.import_button));
		ListView list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, rows(list).indexOf("broken"), 0);
		// Row 0 is the only file in the broken folder.
		list.performItemClick(null, 0, 0);
		assertEquals("资源包已损坏", ShadowToast.getTextOfLatestToast());
		tap(5);
		assertTrue(shows(5, R.id.unready_layout));
		// A file that is not a zip is rejected before any unit folder is made.
		assertFalse(unitDir(5).exists());
		assertEquals(0, stored(5));

		byte[] damaged = pack(5); // a zip whose first file's data is damaged: extraction fails midway
		// This finds the start of the first entry's data in the zip. The local header has 30 fixed
		// bytes, followed by the name, whose length is the little-endian value at bytes 26-27, and
		// the extra field, whose length is at 28-29. For example, a 22-byte name with no extra
		// field puts the data at offset 52.
		int data = 30 + (damaged[26] & 0xff | (damaged[27] & 0xff) << 8) + (damaged[28] & 0xff | (damaged[29] & 0xff) << 8);
		Arrays.fill(damaged, data, data + 4, (byte) -1);
		Files.write(new File(packs, unit(5) + ".hj").toPath(), damaged);
		ShadowToast.reset();
		Robo.touch(part(5, R.id.import_button));
		list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, rows(list).indexOf("broken"), 0);
		list.performItemClick(null, 0, 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		Robo.waitFor(() -> !progress.isShowing());
		assertEquals("资源包已损坏", ShadowToast.getTextOfLatestToast());
		// This time the folder exists, because extraction started before it failed, but nothing is
		// left in it.
		assertEquals(0, unitDir(5).list().length);
		tap(5);
		assertTrue(shows(5, R.id.unready_layout));
		assertEquals(0, stored(5));
	}

	// ---- helpers

	private View tile(int i) {
		// The first child of work_space is the ControlGrid. Each cell of the grid wraps the tile
		// as its first child.
		ControlGrid grid = (ControlGrid) ((ViewGroup) library.findViewById(R.id.work_space)).getChildAt(0);
		return ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
	}

	private LessonItem item(int i) {
		// The preview's click listener is an ExerciseItemView, whose getExercise gives the tile's
		// LessonItem.
		return ((ExerciseItemView) shadowOf(part(i, R.id.preview)).getOnClickListener()).getExercise();
	}

	private View part(int i, int id) {
		return tile(i).findViewById(id);
	}

	private boolean shows(int i, int id) {
		return part(i, id).getVisibility() == View.VISIBLE;
	}

	private void tap(int i) {
		click(part(i, R.id.preview));
	}

	private static void click(View view) {
		// The assert also checks that a click listener was attached, since performClick returns
		// false without one.
		assertTrue(view.performClick());
	}

	private static void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs handlers posted by the button, so the next assert sees their effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog awaitOtherDialog(Dialog previous) {
		// Dialogs are compared by identity. The helper waits until a dialog other than previous is
		// the latest one shown.
		Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Ready as the user sees it (red preview, long press shows delete) and as stored. */
	private void assertReady(int i) {
		assertTrue(red(i));
		assertTrue(part(i, R.id.preview).performLongClick());
		assertTrue(shows(i, R.id.ready_layout));
		assertEquals(1, stored(i));
	}

	private boolean red(int i) {
		ImageView preview = (ImageView) part(i, R.id.preview);
		android.graphics.Bitmap b = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// The pixel is sampled at the horizontal centre, a quarter of the way down. For example,
		// 0xFFCC2020 has red 204 and green 32, so it counts as red.
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 4);
		return Color.red(p) > 150 && Color.green(p) < 100;
	}

	private int stored(int i) {
		// Entry [3] of loadLessons is the unit list these tiles show. Its state is 1 once a unit
		// is ready and 0 otherwise, as asserted throughout.
		return ((LessonItem) new LessonDatabase(library).loadLessons()[3].get(i)).getState();
	}

	private static String unit(int i) {
		// The name is built from the unit's section start and end in section list 3. It is used
		// both as the folder name under resDir and as the pack file's base name.
		return "nej4_1_" + AppConfig.sectionStarts[3][i] + "_" + AppConfig.sectionEnds[3][i];
	}

	private static File unitDir(int i) {
		return new File(AppConfig.resDir, unit(i));
	}

	private static byte[] pack(int i) throws Exception {
		// The pack is fetched from the same server the app downloads from, so imports use the real
		// pack bytes.
		try (java.io.InputStream in = new URL(AppConfig.serverUrls[3] + "/" + unit(i) + ".hj").openStream()) {
			return in.readAllBytes();
		}
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int n = 0; n < list.getAdapter().getCount(); n++)
			names.add(((TextView) list.getAdapter().getView(n, null, list).findViewById(R.id.name)).getText().toString());
		return names;
	}

	private static int icon(ListView list, int n) {
		ImageView icon = list.getAdapter().getView(n, null, list).findViewById(R.id.icon);
		// Robolectric records which resource a drawable was created from, so the icon can be
		// compared with R.drawable ids.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static Button button(Dialog dialog, String text) {
		List<Button> found = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), Button.class, found);
		for (Button b : found)
			if (text.contentEquals(b.getText()))
				return b;
		// Failing with the label in the message names the button that was not found.
		throw new AssertionError("no button " + text);
	}

	private static <T extends View> T find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		// This returns the first match in depth-first order and throws if there is none.
		return found.get(0);
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// Each view is checked before its children, so matches come out parent first.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++)
				collect(((ViewGroup) view).getChildAt(n), type, found);
	}
}
