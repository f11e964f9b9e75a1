/*
 * Manages the card for one lesson exercise: it inflates item_view, sizes its sub-layouts and
 * buttons from the AppConfig scale factors, and tracks an ItemStatus that decides which sub-layout
 * showStateLayout shows and what each click does. A click on the preview opens a ready exercise or
 * hands the item to the ControlGrid listener. The download button starts an ExerciseDownloader and
 * the import button a FileBrowserView, and both are given this object to report back to. Delete
 * empties the exercise's resource folder and then switches its state through onDownloadComplete,
 * which also rebuilds the preview and stores the new status. createView and setListener must run
 * before clicks arrive.
 */
package com.hj.nej4.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.download.ExerciseDownloader;
import com.hj.nej4.lesson.LessonItem;
import com.hj.nej4.utils.AnimationHolder;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.BitmapDigits;
import com.hj.nej4.utils.LessonDatabase;
import com.hj.nej4.utils.NetworkStatus;
import com.hj.nej4.utils.StateDrawables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 习题项
 * 
 * 
 */
public final class ExerciseItemView implements View.OnClickListener
{
	Library library;
	/**
	 * Stays null when the exercise's state is neither 0 nor 1, and showStateLayout then shows
	 * nothing.
	 */
	private ItemStatus state;
	private LessonItem exercise;
	private RelativeLayout unreadyLayout;
	private RelativeLayout downloadingLayout;
	private RelativeLayout readyLayout;
	private ImageView previewImage;
	private RelativeLayout cancelLayout;
	private SeekBar progressBar;
	private ControlGrid listener;
	private View rootView;
	private ExerciseDownloader downloader;
	private FileBrowserView importer;
	/**
	 * Lesson-range label drawn by composeBitmap; it is built on the first call and reused after
	 * that.
	 */
	private Bitmap overlayBitmap;
	/**
	 * Output of composeBitmap; it is null until that runs, so calling refreshPreview before then
	 * clears the preview.
	 */
	private Bitmap composedBitmap;

	public ExerciseItemView(Context context, LessonItem exercise)
	{
		// The context must be the Library activity; any other context fails this cast.
		library = (Library) context;
		this.exercise = exercise;
		// Exercise state 1 maps to ready and 0 to unready; any other value leaves state unset.
		if (exercise.getState() == 1)
			state = ItemStatus.ready;
		else
		if (exercise.getState() == 0)
			state = ItemStatus.unready;
	}

	/**
	 * Acts only on a non-null view that is VISIBLE, and sets it to GONE. showView below
	 * takes no null and always replays the fade-in.
	 */
	public static void hideView(View view)
	{
		if (view != null && view.getVisibility() == View.VISIBLE)
		{
			view.startAnimation(AnimationHolder.fadeOut);
			view.setVisibility(View.GONE);
		}
	}

	public static void showView(View view)
	{
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationHolder.fadeIn);
	}

	public final void createView()
	{
		// Inflated with no parent, so the caller has to attach rootView. Sizes below are design
		// pixels times AppConfig.screenScale for widths and screenHeightScale for heights, e.g. 82
		// wide at scale 1.5 gives 123.
		rootView = View.inflate(library, R.layout.item_view, null);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		unreadyLayout = (RelativeLayout)rootView.findViewById(R.id.unready_layout);
		downloadingLayout = (RelativeLayout)rootView.findViewById(R.id.downloading_layout);
		readyLayout = (RelativeLayout)rootView.findViewById(R.id.ready_layout);
		cancelLayout = (RelativeLayout)rootView.findViewById(R.id.cancel_layout);
		RelativeLayout.LayoutParams downloadingParams = (RelativeLayout.LayoutParams)downloadingLayout.getLayoutParams();
		downloadingParams.width = (int)(82F * AppConfig.screenScale);
		downloadingParams.height = (int)(36F * AppConfig.screenHeightScale);
		downloadingLayout.setLayoutParams(downloadingParams);
		RelativeLayout.LayoutParams readyParams = (RelativeLayout.LayoutParams)readyLayout.getLayoutParams();
		readyParams.height = (int)(36F * AppConfig.screenHeightScale);
		readyParams.width = (int)(82F * AppConfig.screenScale);
		readyLayout.setLayoutParams(readyParams);
		Button deleteButton = (Button)rootView.findViewById(R.id.delete_button);
		deleteButton.setBackgroundDrawable(StateDrawables.createStateDrawable(library, R.drawable.delete_btn, R.drawable.delete_btn_pressed));
		RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams)deleteButton.getLayoutParams();
		deleteParams.width = (int)(72F * AppConfig.screenScale);
		deleteParams.height = (int)(26F * AppConfig.screenHeightScale);
		deleteButton.setLayoutParams(deleteParams);
		Button importButton = (Button)rootView.findViewById(R.id.import_button);
		importButton.setBackgroundDrawable(StateDrawables.createStateDrawable(library, R.drawable.import_btn, R.drawable.import_btn_pressed));
		RelativeLayout.LayoutParams importParams = (RelativeLayout.LayoutParams)importButton.getLayoutParams();
		importParams.width = (int)(72F * AppConfig.screenScale);
		importParams.height = (int)(26F * AppConfig.screenHeightScale);
		importButton.setLayoutParams(importParams);
		Button downloadButton = (Button)rootView.findViewById(R.id.download_button);
		downloadButton.setBackgroundDrawable(StateDrawables.createStateDrawable(library, R.drawable.download_btn, R.drawable.download_btn_pressed));
		RelativeLayout.LayoutParams downloadParams = (RelativeLayout.LayoutParams)downloadButton.getLayoutParams();
		downloadParams.width = (int)(72F * AppConfig.screenScale);
		downloadParams.height = (int)(26F * AppConfig.screenHeightScale);
		downloadParams.setMargins((int)(5F * AppConfig.screenScale), 0, (int)(5F * AppConfig.screenScale), 0);
		downloadButton.setLayoutParams(downloadParams);
		Button cancelButton = (Button)rootView.findViewById(R.id.cancel_button);
		cancelButton.setBackgroundDrawable(StateDrawables.createStateDrawable(library, R.drawable.cancel_btn, R.drawable.cancel_btn_pressed));
		RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams)cancelButton.getLayoutParams();
		cancelParams.width = (int)(72F * AppConfig.screenScale);
		cancelParams.height = (int)(26F * AppConfig.screenHeightScale);
		cancelButton.setLayoutParams(cancelParams);
		previewImage = (ImageView)rootView.findViewById(R.id.preview);
		progressBar = (SeekBar)rootView.findViewById(R.id.download_progress);
		previewImage.setFocusable(true);
		previewImage.setOnClickListener(this);
		try
		{
			// The asset name joins the level ordinal plus one and the exercise state, e.g. ordinal
			// 0 and state 1 give nce11.png. A missing asset is only logged, and the preview is
			// left unchanged.
			InputStream preview = library.getResources().getAssets().open("nce" + (exercise.getLevel().ordinal() + 1) + exercise.getState() + ".png");
			previewImage.setImageBitmap(BitmapFactory.decodeStream(preview));
			preview.close();
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
		deleteButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The seek bar only displays download progress, so it takes no focus or touches.
		progressBar.setFocusable(false);
		progressBar.setClickable(false);
		// These new params replace the ones from the layout file, so any positioning rules set
		// there no longer apply.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams((int)(70F * AppConfig.screenScale), (int)(12F * AppConfig.screenHeightScale));
		progressBar.setLayoutParams(progressParams);
	}

	public final void setListener(ControlGrid controlgrid)
	{
		listener = controlgrid;
	}

	public final void setState(String s)
	{
		// valueOf needs the exact constant name, such as "ready", and throws
		// IllegalArgumentException for anything else.
		state = ItemStatus.valueOf(s);
	}

	/**
	 * true resizes the existing params. false replaces them, aligning unreadyLayout below and
	 * right-aligned with the preview, which gets a left margin of 2/7 of widthScale, e.g. 720
	 * gives 205.
	 */
	public final void updateLayout(boolean flag)
	{
		if (flag)
		{
			RelativeLayout.LayoutParams unreadyParams = (RelativeLayout.LayoutParams)unreadyLayout.getLayoutParams();
			unreadyParams.height = (int)(35F * AppConfig.screenHeightScale);
			unreadyParams.width = (int)(154F * AppConfig.screenScale);
			unreadyParams.topMargin = (int)(11F * AppConfig.screenScale);
			unreadyLayout.setLayoutParams(unreadyParams);
		} else
		{
			RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams unreadyParams = new RelativeLayout.LayoutParams((int)(154F * AppConfig.screenScale), (int)(35F * AppConfig.screenHeightScale));
			previewParams.leftMargin = 2 * AppConfig.widthScale / 7;
			unreadyParams.addRule(RelativeLayout.ALIGN_RIGHT, previewImage.getId());
			unreadyParams.addRule(RelativeLayout.BELOW, previewImage.getId());
			unreadyParams.topMargin = (int)(11F * AppConfig.screenScale);
			unreadyLayout.setLayoutParams(unreadyParams);
			previewImage.setLayoutParams(previewParams);
		}
	}

	public final void refreshPreview()
	{
		previewImage.setImageBitmap(composedBitmap);
	}

	public final void composeBitmap()
	{
		// The canvas is 0.2125 by 0.3 times AppConfig.widthScale, e.g. 800 gives 170 by 240. The
		// exercise's base image is scaled to fill it, and a missing asset leaves it transparent.
		Bitmap bitmap = Bitmap.createBitmap((int)(0.2125F * AppConfig.widthScale), (int)(0.3F * AppConfig.widthScale), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		try
		{
			InputStream base = library.getResources().getAssets().open("nce" + (exercise.getLevel().ordinal() + 1) + exercise.getState() + ".png");
			canvas.drawBitmap(BitmapDigits.scaleBitmap(BitmapFactory.decodeStream(base), bitmap.getWidth(), bitmap.getHeight()), 0.0F, 0.0F, new Paint());
			base.close();
		}
		catch (IOException ioexception)
		{
			ioexception.printStackTrace();
		}
		Paint overlayPaint = new Paint();
		// The first-last lesson label overlay is built once and cached, so later calls reuse the
		// first numbers drawn.
		if (overlayBitmap == null)
		{
			Paint paint = new Paint();
			int width = (int)(0.2125F * AppConfig.widthScale);
			int height = (int)(0.3F * AppConfig.widthScale);
			overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			Canvas overlayCanvas = new Canvas(overlayBitmap);
			// With a 170 px wide overlay, the placeholder sits at x 8 and the first lesson number
			// at x 17, both measured from the vertical middle.
			overlayCanvas.drawBitmap(BitmapDigits.placeholderBitmap, width / 20, height / 2, paint);
			int firstX = width / 10;
			// The return value of drawNumber is used as the x position of the dash that follows,
			// and the last lesson number starts 10 px after it.
			int dashX = BitmapDigits.drawNumber(exercise.getFirstLesson(), overlayCanvas, firstX, height / 2 + 15);
			paint.setTextSize(15F);
			paint.setARGB(250, 250, 250, 250);
			paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC));
			// The dash is 15 px italic monospace text, drawn 10 px lower than the y used for the
			// numbers.
			overlayCanvas.drawText("-", dashX, height / 2 + 25, paint);
			BitmapDigits.drawNumber(exercise.getLastLesson(), overlayCanvas, dashX + 10, height / 2 + 15);
			overlayCanvas.save(Canvas.ALL_SAVE_FLAG);
			overlayCanvas.restore();
		}
		canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, overlayPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		composedBitmap = bitmap;
	}

	public final ImageView getPreviewImage()
	{
		return previewImage;
	}

	public final ControlGrid getListener()
	{
		return listener;
	}

	public final View getRootView()
	{
		return rootView;
	}

	public final void onDownloadComplete()
	{
		// Calls toggleState on the exercise both after a finished download and after a delete. It
		// then rebuilds the preview for the new state, saves it through LessonDatabase, and maps
		// state 1 to ready and anything else to unready.
		exercise.toggleState();
		composeBitmap();
		previewImage.setImageBitmap(composedBitmap);
		LessonDatabase exerciseDB = new LessonDatabase(library);
		exerciseDB.updateStatus(exercise);
		if (exercise.getState() == 1)
			state = ItemStatus.ready;
		else
			state = ItemStatus.unready;
	}

	public final void showStateLayout()
	{
		// No sub-layout is shown while the state is unset.
		if (state == null)
			return;
		switch (state)
		{
			default:
				break;

			case unready:
				showView(unreadyLayout);
				break;

			case downloading:
				showView(downloadingLayout);
				if (downloader != null)
					Toast.makeText(library, library.getResources().getString(R.string.downloaded) + (int)(downloader.getProgress() * 100F) + "%", Toast.LENGTH_SHORT).show();
				break;

			case ready:
				showView(readyLayout);
				break;
		}
	}

	public final void hideAllLayouts()
	{
		hideView(readyLayout);
		hideView(downloadingLayout);
		hideView(unreadyLayout);
	}

	public final void startDownload()
	{
		// State turns to downloading before the downloader starts, so preview clicks during the
		// download select the item rather than open it.
		state = ItemStatus.downloading;
		downloader = new ExerciseDownloader(library, this);
		downloader.start();
	}

	public final void cancelDownload()
	{
		// With no downloader, only the state and the cancel layout change.
		state = ItemStatus.unready;
		hideView(cancelLayout);
		if (downloader != null)
			downloader.cancel();
	}

	public final void stopDownloading()
	{
		// Only moves a downloading item back to unready and hides its cancel layout; the
		// downloader itself is not told to stop.
		if (state == ItemStatus.downloading)
		{
			ExerciseItemView.hideView(cancelLayout);
			state = ItemStatus.unready;
		}
	}

	public final LessonItem getExercise()
	{
		return exercise;
	}

	public final SeekBar getProgressBar()
	{
		return progressBar;
	}

	public final RelativeLayout getCancelLayout()
	{
		return cancelLayout;
	}

	@Override
	public final void onClick(View view)
	{
		switch (view.getId())
		{
			default:
				break;
			case R.id.preview:
				// Ready items open through InitNextTask, and unready and downloading items are
				// selected through the listener. Any other state, such as importing, only shows
				// the importing toast.
				if (state == ItemStatus.ready)
				{
					new InitNextTask(this).execute();
				}  
				else
				if (state == ItemStatus.unready || state == ItemStatus.downloading)
					listener.selectItem(view);
				else
					Toast.makeText(library, library.getResources().getText(R.string.importing), Toast.LENGTH_SHORT).show();
				break;

			case R.id.download_button:
				// Layouts are hidden and the selection cleared first for every state, but only an
				// unready item goes on to download.
				hideAllLayouts();
				listener.clearSelection();
				switch (state)
				{
				default:
					break;

				case unready:
					if (!NetworkStatus.isAvailable(library))
					{
						Toast.makeText(library, R.string.no_network, Toast.LENGTH_SHORT).show();
					} else
					{
						hideView(unreadyLayout);
						exercise.prepareDownload();
						// The preview must carry an Integer tag holding the item's index. Indexes
						// 0 to 2 download at once; from 3 up, a download needs
						// AppConfig.dataLoaded, and otherwise a login dialog is shown. The two
						// tests are complementary, so exactly one branch runs, and prepareDownload
						// has already run either way.
						int index = (Integer)previewImage.getTag();
						if (index <= 2 || AppConfig.dataLoaded)
						{
							hideView(unreadyLayout);
							startDownload();
						}
						if (index >= 3 && !AppConfig.dataLoaded)
						{
							AlertDialog alertdialog = new AlertDialog.Builder(library).create();
							alertdialog.setMessage(library.getResources().getString(R.string.login_needed));
							alertdialog.setButton(AlertDialog.BUTTON_POSITIVE, library.getResources().getString(R.string.login), new LoginClickListener(this));
							alertdialog.setButton(AlertDialog.BUTTON_NEGATIVE, library.getResources().getString(R.string.cancel), new CancelClickListener(this));
							alertdialog.show();
						}
					}
					break;
				}
				break;

			case R.id.import_button: // 导入资源包
				hideAllLayouts();
				listener.clearSelection();
				switch (state)
				{
				case unready:
					// Importing starts only from unready. The state changes before the browser
					// opens, so preview clicks in the meantime show the importing toast.
					state = ItemStatus.importing;
					importer = new FileBrowserView(library, exercise);
					importer.setItemView(this);
					importer.start();
					break;
				default:
					break;
				}
				break;

			case R.id.delete_button:
				// Delete on an item that is not ready only redraws its preview.
				if (state != ItemStatus.ready)
				{
					composeBitmap();
					previewImage.setImageBitmap(composedBitmap);
					break;
				}
				// The folder is AppConfig.resDir plus the level name, first lesson and last lesson
				// joined by underscores, and only its direct entries are deleted. An existing
				// folder that is empty or cannot be listed ends the click here, leaving selection
				// and state untouched; a missing folder goes on to reset the item.
				File file = new File(AppConfig.resDir + "/" + exercise.getLevel().name() + "_" + exercise.getFirstLesson() + "_" + exercise.getLastLesson());
				if (file.exists()) // 删除原有的文件
				{
					File[] files = file.listFiles();
					if (files == null || files.length == 0)
						break;
					for (File child : files)
						child.delete();
				}
				listener.clearSelection();
				ExerciseItemView.hideView(readyLayout);
				try
				{
					// Through onDownloadComplete the ready item becomes unready and its status is
					// saved; exceptions are logged so the click does not crash.
					onDownloadComplete();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				break;

			case R.id.cancel_button:
				// cancelDownload below sets unready and hides the cancel layout again, then
				// cancels a running downloader.
				state = ItemStatus.unready;
				listener.clearSelection();
				ExerciseItemView.hideView(cancelLayout);
				ExerciseItemView.hideView(downloadingLayout);
				cancelDownload();
				break;
			}
	}

	public final RelativeLayout getUnreadyLayout()
	{
		return unreadyLayout;
	}
}
