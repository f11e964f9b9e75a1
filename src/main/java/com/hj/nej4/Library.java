/*
 * Main activity. On creation it measures the screen, stores scale factors in AppConfig against a
 * 320x480 reference layout, shows a bare background layout and hands the rest of startup to
 * StartupTask. bindViews then wires the inflated main layout, and it must run before onKeyDown,
 * onStop or LibraryPageListener touch viewFlipper, workSpace or levelNumberView. Screen navigation
 * is a small state machine. The overlayShowing, feedbackShowing and registerShowing flags, plus
 * the child count of viewFlipper, decide what the back key undoes, and onMenuItemSelected sets
 * those flags. Login state lives in the static AppConfig.dataLoaded, which the menu labels and
 * FeedbackSubmitListener also read.
 */
package com.hj.nej4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.hj.login.LoginActivity;
import com.hj.nej4.utils.AnimationHolder;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.BitmapDigits;
import com.hj.nej4.utils.CryptoUtil;
import com.hj.nej4.utils.ExchangeBanner;
import com.hj.nej4.utils.Logger;
import com.hj.nej4.utils.NetworkStatus;
import com.hj.nej4.utils.Preferences;
import com.hj.nej4.view.ControlGrid;
import com.hj.nej4.view.ExerciseItemView;
import com.hj.nej4.view.ExerciseView;
import com.hj.nej4.view.RegisterResultHandler;
import com.hj.nej4.view.WorkSpace;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Library extends Activity {

	private RelativeLayout rootLayout;
	private ImageView[] imageViews = new ImageView[4];
	/**
	 * One ControlGrid per level page. Indices 0 to 3 match currentPage and the digit images, and
	 * onDestroy releases each entry that is not null.
	 */
	ControlGrid[] workPages = new ControlGrid[4];
	public RelativeLayout contentLayout;
	public Menu optionsMenu;
	/** 等待登录完成后开始下载的练习页面 */
	public static ExerciseItemView pendingItem;
	private WorkSpace workSpace;
	ImageView levelNumberView;

	/**
	 * Static, so each call to bindViews replaces the banner held from any earlier activity
	 * instance.
	 */
	public static ExchangeBanner exchangeBanner;

	/**
	 * Time of the back press that last showed the exit hint; a second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long lastBackPressTime;
	Context appContext;

	/** preference settings key */
	private final String PREFS_NAME = "DownloadSettings";
	/**
	 * Keys into the DownloadSettings preferences read by autoLogin and postLog; the password is
	 * stored encrypted and decrypted with AppConfig.emailDomain.
	 */
	private final String KEY_USER_NAME = "user_name";
	private final String KEY_USER_ID = "user_id";
	private final String KEY_PASSWORD = "password";
	private final String KEY_REMEMBER = "remember";
	private final String KEY_AUTOLOGIN = "autologin";

	private final String KEY_OPEN_TIMES = "openTimes";

	/**
	 * These flags name which full-screen panel replaced the main view. onKeyDown checks them in
	 * this order and clears the one it closes.
	 */
	private boolean overlayShowing = false;
	boolean feedbackShowing = false;
	private boolean registerShowing = false;
	/**
	 * Index of the level page shown first, so 3 picks the last of the four pages; it also indexes
	 * the digit bitmap in bindViews.
	 */
	int currentPage = 3;
	/**
	 * Starts at 1, and showExitHint raises it to 2, which arms the double-press exit in onKeyDown.
	 */
	private int backPressCount = 1;
	Bitmap backgroundBitmap;
	int screenHeight;
	int screenWidth;
	public RegisterResultHandler registerPanel;
	CheckBox rememberCheckBox;

	public ViewFlipper viewFlipper;

	/**
	 * View that is restored when a panel closes; onKeyDown falls back to rootLayout while this is
	 * still null.
	 */
	View mainView;

	/** 分享文字 */
	static void shareText(Library library, String text) {
		// Offers the text to any app that handles plain-text ACTION_SEND, through a chooser titled
		// with share_title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		library.startActivity(Intent.createChooser(intent,
				library.getResources().getString(R.string.share_title)));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the login activity started from menu item 3, with result code 1
		// gets this far; the login outcome itself is the "result" extra, which must equal 1.
		if ((resultCode == 1) && (requestCode == 1)) {
			if (data.getIntExtra("result", -2) == 1) {
				Toast.makeText(appContext, R.string.tv_login_success, Toast.LENGTH_SHORT)
						.show();
				// Set the flag first, so the menu relabel and the download started below both see
				// a logged-in user.
				AppConfig.dataLoaded = true;
				new LaunchCounterTask(this).execute("login");

				// The menu exists only after onCreateOptionsMenu has run; item 3 is the
				// login/logout entry.
				if (optionsMenu != null) {
					optionsMenu.findItem(3).setTitle(R.string.logout);
					optionsMenu.findItem(3).setIcon(R.drawable.logout);
				}

				// An exercise that asked for login before downloading resumes here.
				if (pendingItem != null) {
					// 隐藏未登录，显示进度条
					ExerciseItemView.hideView(pendingItem.getUnreadyLayout());
					// 开始下载
					pendingItem.startDownload();
				}

			}
		}
		// Cleared after every result, successful or not, so a cancelled login never leaves a stale
		// pending download.
		pendingItem = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 锁屏窗口类型
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		appContext = this;

		// Usable height leaves out the status bar, e.g. an 800-pixel display with a 38-pixel bar
		// gives 762.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight()
				- Preferences.getStatusBarHeight(this.appContext);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		AppConfig.widthScale = screenWidth;
		AppConfig.heightScale = screenHeight;

		// Scale factors against the 320x480 reference, e.g. a 480x762 usable area gives 1.5 and
		// 762/480 = 1.5875.
		AppConfig.screenScale = screenWidth / 320f;
		AppConfig.screenHeightScale = screenHeight / 480f;

		// Every launch starts logged out; a successful login in onActivityResult sets the flag
		// again.
		AppConfig.dataLoaded = false;
		// With no network the user only gets a warning; startup continues.
		if (!NetworkStatus.hasNetwork()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
		}

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundResource(R.drawable.background);
		setContentView(rootLayout);

		// rootLayout with its background stays on screen while StartupTask runs.
		new StartupTask(this).execute();

		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that onActivityResult can relabel item 3 after a login.
		this.optionsMenu = menu;
		// Arguments are group, id, order and title. The order values list the items as settings,
		// recommend, feedback, login/logout, register, while onMenuItemSelected switches on the
		// ids.
		menu.add(0, 1, 3, R.string.menu_feedback).setIcon(R.drawable.action_feedback); // 帮助
		menu.add(0, 2, 2, R.string.menu_recommned).setIcon(R.drawable.action_recommend);
		// 推荐
		if (!AppConfig.dataLoaded) {
			menu.add(0, 3, 4, R.string.menu_login).setIcon(R.drawable.action_login); // 注册登录
		} else {
			menu.add(0, 3, 4, R.string.logout).setIcon(R.drawable.action_logout);
		}
		menu.add(0, 5, 1, R.string.setting).setIcon(R.drawable.action_setting); // 设置
		menu.add(0, 4, 5, R.string.menu_register).setIcon(R.drawable.action_login); // 应用内注册
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// Pages that were never built stay null and are skipped.
		for (int i = 0; i < 4; i++) {
			if ((workPages != null) && (workPages[i] != null)) {
				workPages[i].releaseAll();
			}
		}
		super.onDestroy();
	}

	/**
	 * 显示退出提示
	 */
	private void showExitHint() {
		// 如果连续2次点击时间在2000毫秒以内，退出
		lastBackPressTime = System.currentTimeMillis();
		Toast.makeText(this, getResources().getString(R.string.exit_hint),
				Toast.LENGTH_SHORT).show();
		// onKeyDown resets the count to 1 before calling this, so the count is always 2
		// afterwards.
		backPressCount += 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// 处理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is always consumed, even when nothing changes, so the platform never
			// finishes the activity on its own.
			handled = true;

			// 如果正在查看软件信息
			if (overlayShowing) {

				if (mainView == null) {
					// Restore the main view, or rootLayout while mainView is still null.
					setContentView(rootLayout);
				} else {
					setContentView(mainView);
				}
				overlayShowing = false;
			} else if (feedbackShowing) {
				// 回退意见反馈页面
				if (mainView == null) {
					setContentView(rootLayout);
				} else {
					setContentView(mainView);
				}
				feedbackShowing = false;
			} else if (registerShowing) {
				// 如果在应用内注册页面
				if (registerPanel != null) {
					// Step 0 is the first register page, so back closes the panel; from a later
					// step it moves back one page.
					if (registerPanel.currentStep() == 0) {
						if (mainView == null) {
							setContentView(rootLayout);
						} else {
							setContentView(mainView);
						}
						registerShowing = false;
					} else {
						// The reverse slide pair is set just for this backward flip, then the
						// forward pair is put back so the next forward step slides the usual way.
						registerPanel.flipper.setInAnimation(AnimationHolder.slideOutLeft);
						registerPanel.flipper.setOutAnimation(AnimationHolder.slideInRight);

						// 否则，返回上一步
						if (registerPanel.currentStep() == 1) {
							registerPanel.flipper.setDisplayedChild(0);
						} else {
							registerPanel.flipper.setDisplayedChild(1);
						}

						registerPanel.flipper.setInAnimation(AnimationHolder.slideOutRight);
						registerPanel.flipper.setOutAnimation(AnimationHolder.slideInLeft);
					}
				}
			} else {
				// 如果当前显示主菜单
				if ((viewFlipper != null) && (viewFlipper.getChildCount() == 1)) {
					// The flipper's child count gives the depth: 1 means main menu, 2 a browsing
					// page, 3 an open exercise. At the main menu, exit needs two presses within
					// 2000 ms. The first press resets the count and shows the hint. A second press
					// 1500 ms later finishes, while one 2500 ms later shows the hint again.
					if ((backPressCount == 2)
							&& (System.currentTimeMillis() - lastBackPressTime <= 2000)) {
						finish();
					} else {
						backPressCount = 1;
						showExitHint();
					}

				} else if ((viewFlipper != null) && (viewFlipper.getChildCount() == 2)) {
					// 回到主界面
					viewFlipper.setInAnimation(AnimationHolder.slideOutLeft);
					viewFlipper.setOutAnimation(AnimationHolder.slideInRight);
					// Slide back to the first child, then remove the second so the child count
					// again reflects the depth.
					viewFlipper.showPrevious();
					viewFlipper.removeViewAt(1);
				} else if ((viewFlipper != null) && (viewFlipper.getChildCount() == 3)) {

					// 从练习界面回到浏览模式
					((ExerciseView) viewFlipper.getChildAt(2)).switchToPrevious();
				}
			}
		} else {

			// Other keys keep their default handling.
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// 显示软件信息页面，点击后回到原页面
			feedbackShowing = true;

			// The info page replaces the whole content view; a touch (TouchDismissListener) or the
			// back key restores the main view.
			View feedbackView = View.inflate(this, R.layout.feedback, null);
			setContentView(feedbackView);

			feedbackView.setOnTouchListener(new TouchDismissListener(this));

			TextView versionText = (TextView) feedbackView.findViewById(R.id.version_text);

			PackageManager pm = getPackageManager();
			PackageInfo pInfo;
			try {
				// If the package lookup fails, the version text keeps its layout default.
				pInfo = pm.getPackageInfo(getPackageName(), 0);

				versionText.setText(getResources().getString(R.string.app_name_ver)
						+ pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) versionText
					.getLayoutParams();
			// Places the version text 2/5 of the way down the usable height, e.g. 304 pixels when
			// the height is 762.
			params.topMargin = screenHeight * 2 / 5;
			versionText.setLayoutParams(params);

			break;
		case 2:
			// 广告推荐

			ExchangeDataService service = new ExchangeDataService();

			new ExchangeViewManager(this, service).addView(7, null, new Drawable[] {});

			break;
		case 3:
			// 注册登录或者注销
			if (!AppConfig.dataLoaded) {
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(new Intent(this, LoginActivity.class), 1);
			} else {
				Toast.makeText(this, R.string.toast_logout, Toast.LENGTH_SHORT).show();
				// 退出登录
				item.setTitle(getResources().getString(R.string.menu_login));
				item.setIcon(R.drawable.ic_menu_inputmethod);
				AppConfig.dataLoaded = false;
			}
			break;

		case 4:
			// 应用内注册页面，返回键逐页后退
			View registerView = View.inflate(this, R.layout.register_panel, null);
			// Kept so the back key can read the current step and flip the panel's pages.
			registerPanel = new RegisterResultHandler(this, registerView);
			setContentView(registerView);
			registerShowing = true;
			break;

		case 5:
			// 打开友盟反馈

			UMFeedbackService.setGoBackButtonVisible();// 去掉聚合服务上的返回按钮。
			// The listener is set before the SDK opens, so submissions carry the contact built by
			// FeedbackSubmitListener.
			UMFeedbackService.setFeedBackListener(new FeedbackSubmitListener(this));
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		default:
			break;
		}

		// The default handling always runs after the item's own action.
		return super.onMenuItemSelected(featureId, item);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics library can time each session.
		MobclickAgent.onPause(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// Before bindViews the flipper is null, and nothing is paused or saved.
		if (viewFlipper != null) {
			// 如果当前正在做题，暂停练习
			if (viewFlipper.getChildAt(2) != null) {
				((ExerciseView) viewFlipper.getChildAt(2)).pausePlayback();
			}
			// 获取当前页签，以备下次进入显示
			workSpace.saveCurrentScreen();
		}
		super.onStop();
	}

	/** 绑定View */
	public final void bindViews(View surfaceHolder) {
		// These lookups require that the given view contains the main layout ids.
		viewFlipper = (ViewFlipper) surfaceHolder.findViewById(R.id.bg_holder);
		workSpace = (WorkSpace) surfaceHolder.findViewById(R.id.work_space);
		workSpace.setPageChangeListener(new LibraryPageListener(this));

		RelativeLayout bottomLayout = (RelativeLayout) surfaceHolder
				.findViewById(R.id.control_bar);
		// The control bar is 45 reference pixels high, e.g. 45 * 1.5875 truncates to 71.
		int bottomHeight = (int) (45 * AppConfig.screenHeightScale);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, bottomHeight);
		bottomLayout.setLayoutParams(params);
		// 设置画布
		workSpace.addView(workPages[currentPage], screenWidth, screenHeight);

		ImageView backgroundView = (ImageView) surfaceHolder.findViewById(R.id.main_back_pic);
		backgroundView.setImageBitmap(backgroundBitmap);
		backgroundView.setBackgroundResource(R.drawable.main_bottom_background);
		levelNumberView = (ImageView) surfaceHolder.findViewById(R.id.bitmap_selector);
		// Shows the digit image for the starting page; LibraryPageListener swaps it whenever the
		// page changes.
		levelNumberView.setImageBitmap(BitmapDigits.largeDigitBitmaps[currentPage]);

		RelativeLayout.LayoutParams bitmapParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Left margin is 260/320 of the width, e.g. 390 on a 480-wide screen.
		bitmapParams.leftMargin = screenWidth * 260 / 320;

		bitmapParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		levelNumberView.setLayoutParams(bitmapParams);

		ProgressBar mainProgress = (ProgressBar) surfaceHolder.findViewById(R.id.main_progress);
		RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mainProgress
				.getLayoutParams();
		// The spinner is a square of 40 reference pixels, e.g. 60 at a scale of 1.5.
		progressParams.height = (int) (40 * AppConfig.screenScale);
		progressParams.width = (int) (40 * AppConfig.screenScale);
		mainProgress.setLayoutParams(progressParams);

		contentLayout = (RelativeLayout) surfaceHolder.findViewById(R.id.control_layout);
		RelativeLayout wrapLayout = (RelativeLayout) surfaceHolder.findViewById(R.id.ad_layout);
		exchangeBanner = new ExchangeBanner(contentLayout, wrapLayout, this);
	}

	/** 上报当前登录用户的信息，包括无登陆用户的数据 */
	public final void reportDeviceInfo() {
		// A report is sent only when a network is present; any failure inside postLog is logged,
		// not thrown.
		if (NetworkStatus.hasNetwork(this)) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			String macAddress = wifi.getConnectionInfo().getMacAddress();

			String phoneName = Build.MODEL + " "
					+ Build.VERSION.RELEASE;

			postLog(phoneName, macAddress);
		}
	}

	/** 自动登录 */
	public final void autoLogin() {
		SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// "#" is the default for a missing entry; the stored password is decrypted with
		// AppConfig.emailDomain before the checks below.
		String password = CryptoUtil.decrypt(
				settings.getString(KEY_PASSWORD, "#"), AppConfig.emailDomain);
		String email = settings.getString(KEY_USER_NAME, "#");

		boolean remember = settings.getBoolean(KEY_REMEMBER, false);
		// remember defaults to false and autologin to true, so login runs only if remember was
		// saved as true and autologin was not saved as false.
		boolean autologin = settings.getBoolean(KEY_AUTOLOGIN, true);

		if (remember && autologin && !"#".equals(password) && !"#".equals(email)) {
			LoginTask loginTask = new LoginTask(this);
			loginTask.execute(new String[] { email, password, "true" });
		}
	}

	/**
	 * 上报设备及用户信息
	 */
	private String postLog(String phoneName, String macAddr) {
		try {
			SharedPreferences settings = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			String email = settings.getString(KEY_USER_NAME, null);
			String userId = settings.getString(KEY_USER_ID, null);

			// The form body starts with rnd=1. User fields are added only when a name or an id is
			// stored, and String.valueOf turns a missing one into the text "null", e.g. only id 42
			// gives user=null&userid=42.
			StringBuilder sb = new StringBuilder("rnd=1");

			if ((email != null) || (userId != null)) {
				sb.append("&user=");

				try {
					sb.append(URLEncoder.encode(String.valueOf(email), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();

					// Fallback that uses the platform default encoding.
					sb.append(URLEncoder.encode(String.valueOf(email)));
				}
				sb.append("&userid=");
				sb.append(userId);
			}

			sb.append("&mac=").append(macAddr).append("&phonename=").append(phoneName)
					.append("&ostype=1").append("&apptype=999").append("&nettype=")
					.append(NetworkStatus.getNetworkType(appContext)).append("&source=")
					.append("android_jp_xbry4");
			String data = sb.toString();
			Logger.debug("postLog=========", data);

			try {
				URL url;
				// The query string is empty; every parameter travels in the POST body.
				url = new URL("http://report.example/app/api/client_Utility.ashx?");

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Output must be enabled before connect, or the body cannot be written.
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setUseCaches(false);
				urlConnection.setInstanceFollowRedirects(true);
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				urlConnection.connect();
				DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
				out.writeBytes(data);
				out.flush();
				out.close();

				// The reply is read fully and only logged; the method always returns null.
				byte[] temp = readAllBytes(urlConnection.getInputStream());

				Logger.debug("postLog=========", "value=" + new String(temp));

				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Logger.error("error", e.toString());
		}
		return null;
	}

	private static byte[] readAllBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Copies in 16 KB chunks until read returns -1, then closes the input stream, so callers
		// must not reuse it.
		byte[] buf = new byte[16384];
		int readLen;
		while ((readLen = inputStream.read(buf)) != -1) {
			outputStream.write(buf, 0, readLen);
		}
		outputStream.close();
		inputStream.close();
		return outputStream.toByteArray();
	}

	public final Bitmap buildBackground() {

		// Scales the image to the full width and to the height above the control bar, e.g. 762 -
		// 762*45/480 = 762 - 71 = 691.
		Bitmap resBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_bottom_background);
		Bitmap mainBottomBitmap = BitmapDigits.scaleBitmap(resBitmap, screenWidth,
				screenHeight - 45 * screenHeight / 480);

		// ARGB_4444 canvas the size of the scaled bottom image; only the tiles below are drawn on
		// it, not the bottom image itself.
		Bitmap background = Bitmap.createBitmap(screenWidth, mainBottomBitmap.getHeight(),
				Bitmap.Config.ARGB_4444);

		// Each tile is 110/400 of the width wide and 110/2000 high, e.g. 132 x 26 on a 480-wide
		// screen.
		Bitmap cloudBitmap = BitmapDigits.scaleBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.item_bg), 110
						* screenWidth / 400, 110 * screenWidth / 2000);
		Canvas alphaCanvas = new Canvas(background);
		Paint paint = new Paint();

		// Two rows of three tiles at 3/80, 57/160 and 27/40 of the width. For a 480 x 762 area, x
		// = 18, 171, 324, and the rows sit at y = 144 + 762/9 = 228 and 144 + 304 = 448.
		alphaCanvas.drawBitmap(cloudBitmap, 3 * screenWidth / 80, 0.3f * screenWidth
				+ screenHeight / 9, paint);
		alphaCanvas.drawBitmap(cloudBitmap, 57 * screenWidth / 160, 0.3f * screenWidth
				+ screenHeight / 9, paint);
		alphaCanvas.drawBitmap(cloudBitmap, 27 * screenWidth / 40, 0.3f * screenWidth
				+ screenHeight / 9, paint);

		alphaCanvas.drawBitmap(cloudBitmap, 3 * screenWidth / 80, 0.3f * screenWidth
				+ screenHeight * 2 / 5, paint);
		alphaCanvas.drawBitmap(cloudBitmap, 57 * screenWidth / 160, 0.3f * screenWidth
				+ screenHeight * 2 / 5, paint);
		alphaCanvas.drawBitmap(cloudBitmap, 27 * screenWidth / 40, 0.3f * screenWidth
				+ screenHeight * 2 / 5, paint);

		alphaCanvas.save(Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
		alphaCanvas.restore();

		return background;
	}
}
