/*
 * Prepares the main screen at startup in three phases. onPreExecute loads cached lessons and shows
 * a progress dialog on a first run. doInBackground classifies section markers, decodes digit
 * bitmaps, reloads lessons, and builds the first page grid, the animations and the background.
 * onPostExecute inflates and shows the layout, clears the small digit bitmaps, then starts the
 * update check, the launch counter and auto-login. Results go into static holders or activity
 * fields rather than the return value.
 */
package com.hj.nej4;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

import com.hj.nej4.utils.AnimationHolder;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.BitmapDigits;
import com.hj.nej4.utils.LessonDatabase;
import com.hj.nej4.utils.NetworkStatus;
import com.hj.nej4.view.ControlGrid;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * 主界面启动任务
 */
public final class StartupTask extends AsyncTask
{
	final Library library;
	/**
	 * Holds one list per page, indexed by page number; it is first filled from the cache in
	 * onPreExecute and then replaced by reloadLessons in the background.
	 */
	LinkedList[] lessonLists;
	private ProgressDialog loadingDialog;
	LessonDatabase lessonDatabase;
	
	/**
	 * 构造函数
	 * @param aMainActivity 应用程序主Activity
	 */
	public StartupTask(Library aMainActivity)
	{
		library = aMainActivity;
	}
	
	private Integer loadResources()
	{
		// 识别标签
		for (int i = 0; i < AppConfig.markerCount; i++)
		{
			// The first match wins: containing "*word" gives flag 2 and key "word", containing
			// "#lrc" gives 3, exactly "*exercise" gives 4, and anything else gives 1.
			if (AppConfig.markers[i].contains("*word"))
			{//单词本
				AppConfig.sectionFlags[i] = 2;
				AppConfig.fileKeys[i] = "word";//固定键值
			} 
			else if (AppConfig.markers[i].contains("#lrc"))
			{//带LRC的音频文件
				AppConfig.sectionFlags[i] = 3;
				// The key is the text between the first character and the first '#', e.g.
				// "xabc#lrc" gives "abc".
				AppConfig.fileKeys[i] = AppConfig.markers[i].substring(1, AppConfig.markers[i].indexOf("#"));
			}
			else if (AppConfig.markers[i].equals("*exercise"))
			{//练习题标记
				AppConfig.sectionFlags[i] = 4;
				AppConfig.fileKeys[i] = AppConfig.markers[i].substring(1,AppConfig.markers[i].length());
			}
			else
			{//一般文件
				AppConfig.sectionFlags[i] = 1;
				// Drops only the first character, e.g. "*unit1" gives "unit1".
				AppConfig.fileKeys[i] = AppConfig.markers[i].substring(1,AppConfig.markers[i].length());
			}
		}
		
		// 加载本地缓存的数字字符
		Context context = library.appContext;
		int width = library.screenWidth;
		int height = library.screenHeight;
		try
		{
			InputStream ins =	context.getResources().getAssets().open("lesson.png");
			BitmapDigits.placeholderBitmap = BitmapFactory.decodeStream(ins);
			ins.close();
			// Shrinks the placeholder to three quarters in each dimension, e.g. 200x100 becomes
			// 150x75.
			BitmapDigits.placeholderBitmap = BitmapDigits.scaleBitmap(BitmapDigits.placeholderBitmap,
					BitmapDigits.placeholderBitmap.getWidth() * 3 / 4,
					BitmapDigits.placeholderBitmap.getHeight() * 3 / 4);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		BitmapDigits.digitBitmaps = new Bitmap[10];
		for (int i = 0; i < BitmapDigits.digitBitmaps.length; i++)
		{
			try
			{
				InputStream digit = context.getResources().getAssets().open("num" + i + ".png");
				BitmapDigits.digitBitmaps[i] = BitmapFactory.decodeStream(digit);
				digit.close();
				// Scales each digit to a fortieth of the screen width and 13/480 of its height,
				// e.g. a 480x800 screen gives 12x21.
				BitmapDigits.digitBitmaps[i] = BitmapDigits.scaleBitmap(BitmapDigits.digitBitmaps[i], width / 40, height * 13 / 480);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		BitmapDigits.largeDigitBitmaps = new Bitmap[4];
		// Large digits come from num_1 to num_4, are stored at index i-1 and are not scaled.
		for (int i = 1; i <= BitmapDigits.largeDigitBitmaps.length; i++)
		{
			try
			{
				InputStream digit = context.getResources().getAssets().open("num_" + i + ".png");
				BitmapDigits.largeDigitBitmaps[i - 1] = BitmapFactory.decodeStream(digit);
				digit.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// 加载课程
		lessonLists = lessonDatabase.reloadLessons();
		
		// 初始化课程栏目
		library.workPages[library.currentPage] = new ControlGrid(library, lessonLists[library.currentPage]);
		library.workPages[library.currentPage].composeAll();//生成起始页各项目的预览图
		
		// 加载动画
		AnimationHolder.fadeIn   =  AnimationUtils.loadAnimation(library, R.anim.fade_in);
		AnimationHolder.fadeOut  =  AnimationUtils.loadAnimation(library, R.anim.fade_out);
		AnimationHolder.slideInLeft   =  AnimationUtils.loadAnimation(library, R.anim.left_in);
		AnimationHolder.slideOutLeft  =  AnimationUtils.loadAnimation(library, R.anim.left_out);
		AnimationHolder.slideOutRight  =  AnimationUtils.loadAnimation(library, R.anim.right_out);
		AnimationHolder.slideInRight = AnimationUtils.loadAnimation(library, R.anim.right_in);
		AnimationHolder.scaleIn = AnimationUtils.loadAnimation(library, R.anim.scale_in);
		AnimationHolder.scaleOut =  AnimationUtils.loadAnimation(library, R.anim.scale_out);
		
		// The number fades last 300 ms and keep their end alpha because fill-after is set.
		AnimationHolder.numberFadeIn = new AlphaAnimation(0f, 1f);
		AnimationHolder.numberFadeIn.setDuration(300);
		AnimationHolder.numberFadeIn.setFillAfter(true);

		AnimationHolder.numberFadeOut = new AlphaAnimation(1f, 0f); 
		AnimationHolder.numberFadeOut.setDuration(300);
		AnimationHolder.numberFadeOut.setFillAfter(true);
		
		// 加载背景图
		library.backgroundBitmap = library.buildBackground();
		
		// Always returns 1; onPostExecute does not branch on it.
		return 1;
	}

	@Override
	protected final Object doInBackground(final Object[] params)
	{
		return loadResources();
	}

	@Override
	protected final void onPostExecute(final Object result)
	{
		// 主布局
		library.mainView = View.inflate(library, R.layout.activity_main, null);
		
		// The grid built in the background is laid out and refreshed on the UI thread before the
		// views are bound and shown.
		library.workPages[library.currentPage].layoutItems();
		library.workPages[library.currentPage].refreshAll();
		
		library.bindViews(library.mainView);
		library.setContentView(library.mainView);

		// 释放静态数字资源
		for (int i = 0; i < BitmapDigits.digitBitmaps.length; i++)
		{
			// Only the small digits and the placeholder are cleared here; largeDigitBitmaps keep
			// their references.
			BitmapDigits.digitBitmaps[i] = null;
		}
		BitmapDigits.placeholderBitmap = null;

		// The update check runs only with a network connection, while the launch counter always
		// runs with "init", so this launch is counted.
		if (NetworkStatus.isNetworkAvailable(library))
		{
			// 检查更新
			UpdateChecker updateEntryTask = new UpdateChecker(library);
			updateEntryTask.execute();
		}
		
		// 启动次数统计
		AsyncTask<String, Void, Integer> launchCounterTask = new LaunchCounterTask(library);
		launchCounterTask.execute("init");
		
		// The dialog exists only when onPreExecute found no cached lessons.
		if (loadingDialog != null)
		loadingDialog.dismiss();
		super.onPostExecute(result);
		
		library.autoLogin();
	}

	@Override
	protected final void onPreExecute()
	{
		lessonDatabase = new LessonDatabase(library);
		lessonLists = lessonDatabase.loadLessons();
		
		// An empty first page list means nothing is cached yet, which is treated as a first run
		// that needs the progress dialog.
		if (lessonLists[0].size() == 0)
		{
			loadingDialog = new ProgressDialog(library);
			loadingDialog.setMessage("初次启动程序，正在加载中...");
			loadingDialog.show();
		}
		super.onPreExecute();
	}
}
