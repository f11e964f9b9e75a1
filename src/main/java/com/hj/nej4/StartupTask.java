package com.hj.nej4;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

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
	LinkedList[] lessonLists;
	private ProgressDialog loadingDialog;
	com.hj.nej4.utils.LessonDatabase lessonDatabase;
	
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
		for (int i = 0; i < com.hj.nej4.utils.AppConfig.markerCount; i++)
		{
			if (com.hj.nej4.utils.AppConfig.markers[i].contains("*word"))
			{//单词本
				com.hj.nej4.utils.AppConfig.sectionFlags[i] = 2;
				com.hj.nej4.utils.AppConfig.fileKeys[i] = "word";//固定键值
			} 
			else if (com.hj.nej4.utils.AppConfig.markers[i].contains("#lrc"))
			{//带LRC的音频文件
				com.hj.nej4.utils.AppConfig.sectionFlags[i] = 3;
				com.hj.nej4.utils.AppConfig.fileKeys[i] = com.hj.nej4.utils.AppConfig.markers[i].substring(1, com.hj.nej4.utils.AppConfig.markers[i].indexOf("#"));
			}
			else if (com.hj.nej4.utils.AppConfig.markers[i].equals("*exercise"))
			{//练习题标记
				com.hj.nej4.utils.AppConfig.sectionFlags[i] = 4;
				com.hj.nej4.utils.AppConfig.fileKeys[i] = com.hj.nej4.utils.AppConfig.markers[i].substring(1,com.hj.nej4.utils.AppConfig.markers[i].length());
			}
			else
			{//一般文件
				com.hj.nej4.utils.AppConfig.sectionFlags[i] = 1;
				com.hj.nej4.utils.AppConfig.fileKeys[i] = com.hj.nej4.utils.AppConfig.markers[i].substring(1,com.hj.nej4.utils.AppConfig.markers[i].length());
			}
		}
		
		// 加载本地缓存的数字字符
		Context context = library.appContext;
		int width = library.screenWidth;
		int height = library.screenHeight;
		try
		{
			InputStream ins =	context.getResources().getAssets().open("lesson.png");
			com.hj.nej4.utils.BitmapDigits.placeholderBitmap = BitmapFactory.decodeStream(ins);
			ins.close();
			com.hj.nej4.utils.BitmapDigits.placeholderBitmap = com.hj.nej4.utils.BitmapDigits.scaleBitmap(com.hj.nej4.utils.BitmapDigits.placeholderBitmap,
					com.hj.nej4.utils.BitmapDigits.placeholderBitmap.getWidth() * 3 / 4,
					com.hj.nej4.utils.BitmapDigits.placeholderBitmap.getHeight() * 3 / 4);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		com.hj.nej4.utils.BitmapDigits.digitBitmaps = new Bitmap[10];
		for (int i = 0; i < com.hj.nej4.utils.BitmapDigits.digitBitmaps.length; i++)
		{
			try
			{
				InputStream digit = context.getResources().getAssets().open("num" + i + ".png");
				com.hj.nej4.utils.BitmapDigits.digitBitmaps[i] = BitmapFactory.decodeStream(digit);
				digit.close();
				com.hj.nej4.utils.BitmapDigits.digitBitmaps[i] = com.hj.nej4.utils.BitmapDigits.scaleBitmap(com.hj.nej4.utils.BitmapDigits.digitBitmaps[i], width / 40, height * 13 / 480);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		com.hj.nej4.utils.BitmapDigits.largeDigitBitmaps = new Bitmap[4];
		for (int i = 1; i <= com.hj.nej4.utils.BitmapDigits.largeDigitBitmaps.length; i++)
		{
			try
			{
				InputStream digit = context.getResources().getAssets().open("num_" + i + ".png");
				com.hj.nej4.utils.BitmapDigits.largeDigitBitmaps[i - 1] = BitmapFactory.decodeStream(digit);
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
		library.workPages[library.currentPage] = new ControlGrid(library.self(), lessonLists[library.currentPage]);
		library.workPages[library.currentPage].composeAll();//生成起始页各项目的预览图
		
		// 加载动画
		Library activity=library.self();
		com.hj.nej4.utils.AnimationHolder.fadeIn   =  AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		com.hj.nej4.utils.AnimationHolder.fadeOut  =  AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		com.hj.nej4.utils.AnimationHolder.slideInLeft   =  AnimationUtils.loadAnimation(activity, R.anim.left_in);
		com.hj.nej4.utils.AnimationHolder.slideOutLeft  =  AnimationUtils.loadAnimation(activity, R.anim.left_out);
		com.hj.nej4.utils.AnimationHolder.slideOutRight  =  AnimationUtils.loadAnimation(activity, R.anim.right_out);
		com.hj.nej4.utils.AnimationHolder.slideInRight = AnimationUtils.loadAnimation(activity, R.anim.right_in);
		com.hj.nej4.utils.AnimationHolder.scaleIn = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
		com.hj.nej4.utils.AnimationHolder.scaleOut =  AnimationUtils.loadAnimation(activity, R.anim.scale_out);
		
		com.hj.nej4.utils.AnimationHolder.numberFadeIn = new AlphaAnimation(0f, 1f);
		com.hj.nej4.utils.AnimationHolder.numberFadeIn.setDuration(300);
		com.hj.nej4.utils.AnimationHolder.numberFadeIn.setFillAfter(true);

		com.hj.nej4.utils.AnimationHolder.numberFadeOut = new AlphaAnimation(1f, 0f); 
		com.hj.nej4.utils.AnimationHolder.numberFadeOut.setDuration(300);
		com.hj.nej4.utils.AnimationHolder.numberFadeOut.setFillAfter(true);
		
		// 加载背景图
		library.backgroundBitmap = library.buildBackground();
		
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
		library.mainView = View.inflate(library.self(), R.layout.activity_main, null);
		
		library.workPages[library.currentPage].layoutItems();
		library.workPages[library.currentPage].refreshAll();
		
		library.bindViews(library.mainView);
		library.self().setContentView(library.mainView);

		// 释放静态数字资源
		for (int i = 0; i < com.hj.nej4.utils.BitmapDigits.digitBitmaps.length; i++)
		{
			com.hj.nej4.utils.BitmapDigits.digitBitmaps[i] = null;
		}
		com.hj.nej4.utils.BitmapDigits.placeholderBitmap = null;

		if (com.hj.nej4.utils.NetworkStatus.isNetworkAvailable(library.self()))
		{
			// 检查更新
			UpdateChecker updateEntryTask = new UpdateChecker(library);
			updateEntryTask.execute();
		}
		
		// 启动次数统计
		AsyncTask<String, Void, Integer> launchCounterTask = new LaunchCounterTask(library);
		launchCounterTask.execute("init");
		
		if (loadingDialog != null)
		loadingDialog.dismiss();
		super.onPostExecute(result);
		
		library.autoLogin();
	}

	@Override
	protected final void onPreExecute()
	{
		lessonDatabase = new com.hj.nej4.utils.LessonDatabase(library.self());
		lessonLists = lessonDatabase.loadLessons();
		
		if (lessonLists[0].size() == 0)
		{
			loadingDialog = new ProgressDialog(library.self());
			loadingDialog.setMessage("初次启动程序，正在加载中...");
			loadingDialog.show();
		}
		super.onPreExecute();
	}
}
