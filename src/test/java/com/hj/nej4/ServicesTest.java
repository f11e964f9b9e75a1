/*
 * Robolectric tests that start the Library activity against a stub HTTP server and check the
 * options menu, auto login, the update offer and download, the rating prompt after repeated
 * starts, the start-up device report and the exchange banner. setUp starts the server, saves the
 * stub's update JSON and clears the recorded reports. tearDown puts the JSON back and resets the
 * exchange item count and AppConfig.dataLoaded, so a test may change these static values without
 * affecting the next one. Shared helpers open the menu, press dialog buttons, wait for a new alert
 * while skipping the start-up progress dialog, and run code with the server stopped. Most tests
 * start Library, then wait on static state, the latest toast or the latest dialog before
 * asserting.
 */
package com.hj.nej4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hj.login.LoginActivity;
import com.hj.login.utils.UserPreferences;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.DateFormatter;
import com.hj.nej4.utils.Preferences;
import com.umeng.fb.UMFeedbackService;
import com.umeng.xp.controller.ExchangeDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stub.StubServer;

/** Jobs 14 and 18-22: options menu, auto login, update, launch counter, device report, exchange banner. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Package URL that the update JSON points to; updateDownloadsThePackage also fetches it
	 * directly to compare its bytes with the saved file.
	 */
	private static final String APK = "http://update.example/app/download/nej4.apk";
	/**
	 * StubServer.updateJson as it was before the test, kept so tearDown can restore it after a
	 * test swaps in its own JSON.
	 */
	private String update;

	@Before
	public void setUp() {
		Robo.startServer();
		update = StubServer.updateJson;
		// reports collects entries across tests, so it is cleared here; without this,
		// reports.get(0) and the size checks could see an earlier test's start.
		StubServer.reports.clear();
	}

	@After
	public void tearDown() {
		StubServer.updateJson = update;
		// These static values outlive a test; resetting them keeps a banner or a loaded state from
		// leaking into the next test.
		ExchangeDataService.availableItems = 0;
		AppConfig.dataLoaded = false;
	}

	/** Opens the options menu (once) and taps the item, as the user does. */
	public static void menu(Library library, int id) {
		// The menu is opened only on the first call; after that optionsMenu stays set and is
		// reused, which lets menuItems call this many times.
		if (library.optionsMenu == null)
			library.openOptionsMenu();
		// Covers the case where optionsMenu is not yet assigned when openOptionsMenu returns.
		Robo.waitFor(() -> library.optionsMenu != null);
		// Runs the handler of the item with this id, as a tap would, without drawing the menu.
		library.optionsMenu.performIdentifierAction(id, 0);
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so bodies that open sockets can be
	 * passed as lambdas.
	 */
	public interface Block {
		void run() throws Exception;
	}

	/** Runs the block with the stub server stopped (nothing listens on port 80), then restarts it. */
	public static void withoutServer(Block block) throws Exception {
		StubServer.stop();
		try {
			// The finally block restarts the server even when the block fails, so later tests in
			// the class still find one running.
			block.run();
		} finally {
			Robo.startServer();
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Robo.waitFor(() -> true);
	}

	/** Waits for an alert other than before and the first start's progress dialog. */
	private static AlertDialog dialogAfter(AlertDialog before) {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. Passing null
		// waits for any non-progress alert; passing a shown dialog waits for the next one.
		Robo.waitFor(() -> getLatestAlertDialog() != before
				&& !(getLatestAlertDialog() instanceof ProgressDialog));
		return getLatestAlertDialog();
	}

	private static String title(Library library) {
		// Item 3 switches between logging in and logging out, and its title shows which of the two
		// the next tap does.
		return library.optionsMenu.findItem(3).getTitle().toString();
	}

	private static Library startLoggedIn() {
		// Login info saved with the last flag true leads Library to log in at start, as
		// autoLoginAtStart checks; waiting for dataLoaded keeps the tests from asserting before
		// start-up data is in.
		UserPreferences.saveLoginInfo("alice", "1001", "secret1", true, app());
		Library library = Robo.startLibrary();
		Robo.waitFor(() -> AppConfig.dataLoaded);
		return library;
	}

	@Test
	public void menuItems() {
		// Walks items 1, 2, 5 and 3 in turn: the version panel, the empty-recommendation toast,
		// the feedback contact for the logged-in account, then logging out, logging in and the
		// anonymous feedback contact.
		Library library = startLoggedIn();
		menu(library, 1);
		TextView version = library.findViewById(R.id.version_text);
		assertEquals("版本：1.0", version.getText().toString());
		((View) version.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull(library.findViewById(R.id.version_text));
		assertNotNull(library.findViewById(R.id.work_space));

		menu(library, 2);
		assertEquals("暂无推荐", ShadowToast.getTextOfLatestToast());

		menu(library, 5);
		click(getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Map.of("联系方式", "alice"), UMFeedbackService.getContactMap());

		assertEquals("注销", title(library));
		menu(library, 3);
		assertEquals("已注销", ShadowToast.getTextOfLatestToast());
		assertEquals("登录", title(library));
		// Logging out starts no activity; only the next tap on item 3, made while logged out,
		// opens LoginActivity.
		assertNull(shadowOf(library).getNextStartedActivity());
		menu(library, 3);
		assertEquals(LoginActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
		menu(library, 5);
		click(getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Map.of("联系方式", "匿名用户"), UMFeedbackService.getContactMap());
	}

	@Test
	public void autoLoginAtStart() {
		Library library = startLoggedIn();
		library.openOptionsMenu();
		Robo.waitFor(() -> library.optionsMenu != null);
		assertEquals("注销", title(library));
		// the report after the login carries the account
		Robo.waitFor(() -> StubServer.reports.stream().anyMatch(r -> "1001".equals(r.get("userid"))));
	}

	@Test
	public void autoLoginErrors() throws Exception {
		// Three failing starts in a row: a wrong stored password gives the credentials toast, the
		// correct password with no server gives the login-error toast, and a server that never
		// accepts gives the timeout toast.
		UserPreferences.saveLoginInfo("alice", "1001", "old", true, app());
		Robo.startLibrary();
		Robo.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		UserPreferences.saveLoginInfo("alice", "1001", "secret1", true, app());
		withoutServer(() -> {
			Robo.startLibrary();
			Robo.waitFor(() -> "登录出错".equals(ShadowToast.getTextOfLatestToast()));
			// a server with a full queue lets the connection time out (no network: only the login tries)
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// Clients connect with a 300 ms timeout to a socket with a backlog of 1 that never
			// accepts. Once the queue is full, a connect times out and the exception ends the
			// loop. The limit of 10 stops the loop if no timeout comes, and the login's own
			// connection then waits until it times out.
			List<Socket> queued = new ArrayList<>();
			try (ServerSocket full = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
				try {
					while (queued.size() < 10 && queued.add(new Socket()))
						queued.get(queued.size() - 1).connect(full.getLocalSocketAddress(), 300);
				} catch (SocketTimeoutException queueFull) {
				}
				Robo.startLibrary();
				Robo.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				// Closes every queued client, including the one whose connect timed out, since
				// each was added to the list before connecting.
				for (Socket s : queued)
					s.close();
			}
		});
		// None of the three failed starts may mark the data as loaded; tearDown of the previous
		// test left it false.
		assertFalse(AppConfig.dataLoaded);
	}

	@Test
	public void updateDownloadsThePackage() throws Exception {
		// Storage is marked mounted before the start; updateRules does the same for its download
		// attempt.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Version "2" is above the installed 1.0 shown in menuItems, so the offer appears;
		// updateRules checks that "1" and "0.9" raise none.
		StubServer.updateJson = "{\"ver\":\"2\",\"url\":\"" + APK + "\",\"desc\":\"新功能\"}";
		Library library = Robo.startLibrary();
		AlertDialog dialog = dialogAfter(null);
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("新功能", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Accepting the offer shows main_progress while the package downloads.
		assertEquals(View.VISIBLE, library.findViewById(R.id.main_progress).getVisibility());
		AlertDialog done = dialogAfter(dialog);
		assertEquals("下载完成", shadowOf(done).getMessage().toString());
		// The package lands in AppConfig.baseDir under the URL's file name, its bytes equal to
		// what the URL serves, and no ".tmp" file is left next to it.
		File apk = new File(AppConfig.baseDir, "nej4.apk");
		try (InputStream in = new URL(APK).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertFalse(new File(apk.getPath() + ".tmp").exists());
		// The positive button of the done dialog opens the file with ACTION_VIEW; the negative one
		// then hides download_layout.
		click(done, AlertDialog.BUTTON_POSITIVE);
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(apk.getPath(), open.getData().getPath());
		click(done, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.INVISIBLE, library.findViewById(R.id.download_layout).getVisibility());
		// Deleted so that later tests do not find the package already in place.
		apk.delete();
	}

	@Test
	public void updateRules() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Versions equal to and below the installed 1.0 must raise no offer. The first device
		// report marks a point after start, and then at most a progress dialog may be showing.
		for (String ver : new String[] { "1", "0.9" }) {
			StubServer.updateJson = "{\"ver\":\"" + ver + "\",\"url\":\"" + APK + "\",\"desc\":\"x\"}";
			Robo.startLibrary();
			Robo.waitFor(() -> StubServer.reports.size() > 0);
			Robo.waitFor(() -> true);
			assertTrue(getLatestAlertDialog() == null || getLatestAlertDialog() instanceof ProgressDialog);
			// Cleared so the next version's wait sees a new report rather than this one.
			StubServer.reports.clear();
		}
		// a package that cannot be fetched: a failure, no offer to open it
		StubServer.updateJson = "{\"ver\":\"2\",\"url\":\"http://update.example/app/gone.apk\",\"desc\":\"x\"}";
		Library library = Robo.startLibrary();
		AlertDialog dialog = dialogAfter(null);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Robo.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure no new alert appears: the latest dialog is still the offer.
		assertTrue(getLatestAlertDialog() == dialog);
		assertEquals(View.INVISIBLE, library.findViewById(R.id.download_layout).getVisibility());
	}

	@Test
	public void twentiethStartAsksForARating() {
		// The counter is set to 19, so this start makes the twentieth; the prompt then appears and
		// the stored counter goes back to 0.
		app().getSharedPreferences("DownloadSettings", 0).edit().putInt("openTimes", 19).commit();
		Library library = Robo.startLibrary();
		AlertDialog rate = dialogAfter(null);
		assertEquals("喜欢这个应用吗？给我们评个分吧！", shadowOf(rate).getMessage().toString());
		assertEquals(0, app().getSharedPreferences("DownloadSettings", 0).getInt("openTimes", -1));
		click(rate, AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the intent that carries the market link as EXTRA_TEXT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=com.hj.nej4", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceReportAtStart() {
		Robo.startLibrary();
		Robo.waitFor(() -> StubServer.reports.size() > 0);
		// First report of an anonymous start: no user, the phone name built from model and
		// release, and the network type "mobile".
		Map<String, String> report = StubServer.reports.get(0);
		assertNull(report.get("user"));
		assertEquals(Build.MODEL + " " + Build.VERSION.RELEASE, report.get("phonename"));
		assertEquals("02:00:00:00:00:00", report.get("mac"));
		assertEquals("mobile", report.get("nettype"));
	}

	@Test
	public void exchangeBannerOncePerDay() {
		// Two available items make the banner show on this first start of the day.
		ExchangeDataService.availableItems = 2;
		Library library = Robo.startLibrary();
		Robo.waitFor(() -> library.contentLayout.getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the window's layout pass
		// The banner must sit at the bottom of its parent, centred horizontally, and cover none of
		// the six tile previews.
		Rect banner = Robo.onScreen(library.contentLayout), screen = Robo.onScreen((View) library.contentLayout.getParent());
		assertEquals(screen.bottom, banner.bottom);
		assertEquals(screen.centerX(), banner.centerX());
		ViewGroup grid = (ViewGroup) ((ViewGroup) library.findViewById(R.id.work_space)).getChildAt(0);
		for (int i = 0; i < 6; i++)
			assertFalse(Rect.intersects(banner, Robo.onScreen(grid.getChildAt(i).findViewById(R.id.preview))));
		// Stores today's date as yyyyMMdd; a second start on the same day fills contentLayout but
		// keeps it GONE.
		assertEquals(DateFormatter.formatDate(new Date(), "yyyyMMdd"), Preferences.getLastShownDate(library));
		Library second = Robo.startLibrary();
		// Waits until the banner content is added, so the GONE check is not passed just because
		// nothing has been loaded yet.
		Robo.waitFor(() -> second.contentLayout.getChildCount() > 0);
		assertEquals(View.GONE, second.contentLayout.getVisibility());
	}
}
