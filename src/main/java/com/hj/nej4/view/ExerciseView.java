/*
 * Builds and runs a lesson screen with four parts: a top bar with back and settings buttons, a row
 * of section tabs, a swipeable workspace with one page per section, and a media control bar. The
 * call order matters: initialize builds the bars and animations and reads the dialog settings,
 * loadData creates the LessonLoader, and rebuildLayout assembles the screen and then calls
 * updatePage. updatePage recreates the audio player and fills each page. Playback time comes back
 * through showTime and scrollToTime, and handlePlayMode decides what happens when a track ends.
 * Section layout is driven by the static AppConfig arrays, above all sectionFlags.
 */
package com.hj.nej4.view;

import static com.hj.nej4.utils.AppConfig.heightScale;
import static com.hj.nej4.utils.AppConfig.markerCount;
import static com.hj.nej4.utils.AppConfig.screenHeightScale;
import static com.hj.nej4.utils.AppConfig.sectionFlags;
import static com.hj.nej4.utils.AppConfig.sectionTitles;
import static com.hj.nej4.utils.AppConfig.widthScale;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.lesson.LessonLoader;
import com.hj.nej4.lesson.LessonQuestion;
import com.hj.nej4.lesson.LessonTextParser;
import com.hj.nej4.utils.AnimationHolder;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.AudioPlayer;
import com.hj.nej4.utils.BitmapDigits;
import com.hj.nej4.utils.MarkupParser;
import com.hj.nej4.utils.NetworkStatus;
import com.hj.nej4.utils.StateDrawables;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

public final class ExerciseView extends LinearLayout {

	int position;
	/**
	 * Index of the section shown; it selects the media path, the sectionFlags entry and the list
	 * page that updatePage and scrollToTime use.
	 */
	int currentPage = 0;

	private Typeface typeface;
	private int playMode;
	private int lineSpacing;
	private RelativeLayout topBar;
	LinearLayout controlBar;
	private RelativeLayout controlLayout;
	private RelativeLayout tabBar;

	private ImageView[] sectionMarkers;

	private LinearLayout pageContainer;

	Button prevButton, nextButton, playButton;

	Button toggleButton;

	int defaultPage = AppConfig.currentPosition;
	WorkSpace workspace;
	TranslateAnimation slideAnimation;

	private ChapterItemView[] exerciseViews;
	LinkedList exerciseList;

	ExerciseFlipper exerciseFlipper;

	/**
	 * Copied from markerCount when the instance is created and used as the divisor for per-tab
	 * widths and divider positions.
	 */
	int tabCount = AppConfig.markerCount;

	int[] pageOffsets = new int[AppConfig.markerCount];

	// 페이지별 처음 뜨는 오디오 재생시간
	String[] timeTexts = new String[AppConfig.markerCount];

	LessonLoader exerciseData;

	public AudioPlayer player;

	private TextView pageTitleView;
	TextView elapsedTimeView, infoText, titleText;

	FontSettingsDialog settingsDialog;
	ProgressDialog loadingDialog;

	int previousPage;
	Library library;
	boolean isPlaying = false;

	/**
	 * Static, so it is shared by every instance; initialize and refreshSettings overwrite it, and
	 * scrollToTime reads it to choose the scroll offset.
	 */
	public static int fontSize = 16;
	int alignment;
	/**
	 * Index of the highlighted sentence in a list page; scrollToTime may leave it at -1 when
	 * playback is before the first sentence.
	 */
	int selectedItem = 1;

	LinkedList tabViews;
	private LinearLayout tabRow;
	ImageView indicator;

	String[] infoTexts = new String[AppConfig.markerCount];

	SeekBar progressBar;
	
	/**
	 * These arrays are indexed by section; only entries whose flag matches are filled (1 or 2 for
	 * texts, 3 for lists), so other slots stay null.
	 */
	private LinearLayout[] pageLayouts = new LinearLayout[AppConfig.markerCount];
	private TextView[] pageTexts = new TextView[AppConfig.markerCount];
	private ListView[] listViews = new ListView[AppConfig.markerCount];
	private ChapterListAdapter[] listAdapters = new ChapterListAdapter[AppConfig.markerCount];

	/**
	 * Cleared by loadData when the lesson has no questions, after which loadExercises adds no
	 * flipper; nothing shown sets it back to true.
	 */
	private boolean hasExercises = true;

	public ExerciseView(Library library) {
		super(library, null);
		this.library = library;
	}

	/**
	 * The view becomes GONE in the same call that starts the fade, so it stops taking touches at
	 * once while the animation plays out.
	 */
	public static void hideWithAnimation(View view) {
		view.startAnimation(AnimationHolder.fadeOut);
		view.setVisibility(View.GONE);
	}

	/**
	 * Visibility is set before the fade starts so the fade-in is drawn.
	 */
	private static void showWithAnimation(View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationHolder.fadeIn);
	}
	
	/**
	 * Lays the tab text over a background of dividers and a position indicator that is one tab
	 * wide. With widthScale 720 and 4 tabs, the indicator is 180 px wide and dividers sit at 180,
	 * 360 and 540 px, each 720/160 = 4 px wide.
	 */
	private void initTabs() {

		tabRow = new LinearLayout(library);
		tabRow.setOrientation(HORIZONTAL);
		
		tabBar = new RelativeLayout(library);
		tabBar.setBackgroundResource(R.drawable.note_btn_bg_mp);
		// 현재 위치 이미지 로딩 및 스케일
		indicator = new ImageView(library);
		indicator.setImageBitmap(BitmapDigits.scaleBitmap(BitmapFactory.decodeResource(
				library.getResources(), R.drawable.note_btn_bg_position_mp),
				widthScale / tabCount, (int) (35 * screenHeightScale)));

		// One divider between each pair of adjacent tabs, so one fewer than the tab count.
		sectionMarkers = new ImageView[tabCount - 1];
		// 섹션 구분 이미지 로딩
		for (int i = 0; i < tabCount - 1; i++) {
			sectionMarkers[i] = new ImageView(library);
			sectionMarkers[i].setBackgroundResource(R.drawable.note_divide_bg);
		}
		tabViews = new LinkedList<View>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1;
		
		float fontSize = NetworkStatus.getTabTextSize();

		for (int i = 0; i < markerCount; i++) {
			TextView textView = new TextView(library);
			// Each tab's id equals its section index.
			textView.setId(i);
			textView.setText( sectionTitles[i] );
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(fontSize);
			
			// The first tab starts black because the indicator is added with no margin and
			// therefore sits under tab 0.
			if(i==0)
				textView.setTextColor(Color.BLACK);
			else
				textView.setTextColor(Color.WHITE);
			
			textView.setOnClickListener(new ItemClickListener(this));
			tabViews.add(textView);
			
			// All tabs share weight 1, so they split the row width evenly and line up with the
			// widthScale / tabCount indicator.
			tabRow.addView(textView, layoutParams);
		}

		// 섹션 구분 이미지 레이아웃에 추가
		for (int i = 0; i < markerCount-1; i++) {
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthScale / 160, dpToPx(25));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = widthScale * (i + 1) / tabCount;
			
			tabBar.addView(sectionMarkers[i], params);
		}
		tabBar.addView(indicator, new RelativeLayout.LayoutParams(widthScale / tabCount, RelativeLayout.LayoutParams.FILL_PARENT));

		// Added last so the tab text is drawn above the dividers and indicator and receives the
		// clicks.
		tabBar.addView(tabRow, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Builds the question pager: one ChapterItemView per question, each bound with its index and
	 * the total, with its previous and next buttons wired to this view.
	 */
	private void loadExercises() {

		// updatePage can run more than once, so any earlier flipper is removed first to keep the
		// workspace from holding two.
		if (exerciseFlipper != null) {
			workspace.removeView(exerciseFlipper);
		}
		exerciseList = exerciseData.getQuestions();
		if (hasExercises == true) {
			exerciseFlipper = new ExerciseFlipper(library, null);

			int count = exerciseList.size();

			exerciseViews = new ChapterItemView[count];

			position = 0;
			for (int i = 0; i < count; i++) {
				exerciseViews[i] = new ChapterItemView(library);
				exerciseViews[i].bind(
						(LessonQuestion) exerciseList.get(i), i, count);
				exerciseFlipper.addView(exerciseViews[i].getView());

				exerciseViews[i].getPreviousButton().setOnClickListener(
						new PrevPageClickListener(this));
				exerciseViews[i].getNextButton().setOnClickListener(
						new NextPageClickListener(this));
			}

			exerciseFlipper.scrollToCurrentScreen();
			
			// The flipper is appended after the pages that rebuildLayout already added.
			workspace.addView(exerciseFlipper);
		}
	}

	/**
	 * Builds the control bar (play toggle, elapsed time, seek bar, info text, title) and the
	 * hidden replay, previous and next buttons that handlePlayMode shows in play mode 0.
	 */
	private void initControls() {

		for (int i = 0; i < AppConfig.markerCount; i++) {
			timeTexts[i] = "00:00";
		}

		controlLayout = new RelativeLayout(library);
		controlLayout.setBackgroundResource(R.drawable.note_btn_bg_mp);
		controlLayout.setPadding(0, 6, 0, 0);
		
		controlBar = new LinearLayout(library);
		controlBar.setOrientation(LinearLayout.HORIZONTAL);

		elapsedTimeView = new TextView(library);
		infoText = new TextView(library);
		titleText = new TextView(library);
		titleText.setText(AppConfig.sectionTitles[AppConfig.currentPosition]);

		progressBar = new SeekBar(library);
		toggleButton = new Button(library);
		toggleButton.setBackgroundDrawable(StateDrawables.createStateDrawable(
				library, R.drawable.btn_media_play_on_07,
				R.drawable.btn_media_stop));
		toggleButton.setOnClickListener(new PlayToggleListener(this));

		

		progressBar.setProgressDrawable(library.getResources().getDrawable(R.drawable.media_2_progress));
		progressBar.setThumb(library.getResources().getDrawable(R.drawable.scrubber_control_selector_holo));	
		progressBar.setOnClickListener(new NoOpClickListener(this));
		progressBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));


		elapsedTimeView.setText("00:00");
		elapsedTimeView.setTextColor(library.getResources().getColor(R.color.labelColor));
		elapsedTimeView.setTextSize(10);
		elapsedTimeView.setBackgroundColor(Color.TRANSPARENT);

		infoText.setTextSize(10);
		infoText.setTextColor(library.getResources().getColor(R.color.labelColor));
		infoText.setBackgroundColor(Color.TRANSPARENT);
		
		titleText.setTextSize(14);
		titleText.setTextColor(library.getResources().getColor(R.color.labelColor));
		titleText.setBackgroundColor(Color.TRANSPARENT);

		
		LinearLayout.LayoutParams controlParams0 = new LinearLayout.LayoutParams(
				widthScale / 8, widthScale / 8);
		controlParams0.setMargins(widthScale / 80, 0, 0, 0);

		LinearLayout.LayoutParams controlParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		controlParams1.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams controlParams2 = null;
		
		// With a single file the title is hidden and the seek bar widens to fill its space: with
		// widthScale 720 it is 444 px instead of 372 px, and its height is 3% of heightScale.
		if(AppConfig.fileCount == 1){
			
			titleText.setVisibility(GONE);
			controlParams2 = new LinearLayout.LayoutParams(
					(widthScale * 37) / 60, (heightScale * 3) / 100);
		}
		else{

			controlParams2 = new LinearLayout.LayoutParams(
					(widthScale * 31) / 60, (heightScale * 3) / 100);
		}

		controlParams2.setMargins(widthScale / 40, 0,
				widthScale / 40, 0);
		controlParams2.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams controlParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		controlParams3.gravity = Gravity.CENTER_VERTICAL;
		controlParams3.setMargins(widthScale / 80, 0, 0, 0);

		controlBar.addView(toggleButton, controlParams0);
		controlBar.addView(elapsedTimeView);
		controlBar.addView(progressBar, controlParams2);
		controlBar.addView(infoText, controlParams1);
		controlBar.addView(titleText, controlParams3);

		playButton = new Button(library);

		prevButton = new Button(library);
		nextButton = new Button(library);
		
		// Hidden until handlePlayMode mode 0 swaps them in for the control bar; playNext swaps
		// them back.
		playButton.setVisibility(GONE);
		
		playButton.setBackgroundDrawable(StateDrawables.createStateDrawable(
				library, R.drawable.note_media_toggle, R.drawable.note_media_toggle_01));
		prevButton.setVisibility(GONE);
		prevButton.setBackgroundDrawable(StateDrawables.createStateDrawable(
				library, R.drawable.note_media_prev,
				R.drawable.note_media_prev_01));
		nextButton.setVisibility(GONE);
		nextButton.setBackgroundDrawable(StateDrawables.createStateDrawable(
				library, R.drawable.note_media_next,
				R.drawable.note_media_next_01));


		// The previous and next buttons are positioned with LEFT_OF and RIGHT_OF rules that point
		// to id 100, so this id and those rules must change together.
		playButton.setId(100);

		playButton.setOnClickListener(new ReplayClickListener(this));
		prevButton.setOnClickListener(new PrevClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));

		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
				dpToPx(40), RelativeLayout.LayoutParams.FILL_PARENT);
		relativeParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		relativeParams2.bottomMargin = dpToPx(4);
		relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		RelativeLayout.LayoutParams relativeParams0 = new RelativeLayout.LayoutParams(
				dpToPx(40), RelativeLayout.LayoutParams.FILL_PARENT);
		relativeParams0.addRule(RelativeLayout.RIGHT_OF, 100);
		relativeParams0.addRule(RelativeLayout.ALIGN_TOP, 100);
		relativeParams0.leftMargin = widthScale / 10;
		relativeParams0.bottomMargin = dpToPx(4);

		RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
				dpToPx(40), RelativeLayout.LayoutParams.FILL_PARENT);
		relativeParams1.addRule(RelativeLayout.LEFT_OF, 100);
		relativeParams1.addRule(RelativeLayout.ALIGN_TOP, 100);
		relativeParams1.rightMargin = widthScale / 10;
		relativeParams1.bottomMargin = dpToPx(4);

		controlLayout.addView(controlBar);
		controlLayout.addView(playButton, relativeParams2);
		controlLayout.addView(prevButton, relativeParams1);
		controlLayout.addView(nextButton, relativeParams0);

	}

	/**
	 * Must run before rebuildLayout, which adds the top bar, tab bar and control layout built
	 * here, and before updatePage, which writes to pageTitleView.
	 */
	public final void initialize() {

		settingsDialog = new FontSettingsDialog(library,this);

		topBar = new RelativeLayout(library);
		topBar.setBackgroundResource(R.drawable.note_title_bg);
	

		Button settingsButton = new Button(library);
		settingsButton.setBackgroundDrawable(StateDrawables.createStateDrawable(
				library, R.drawable.btn_note_size_selector,
				R.drawable.btn_note_size_selector_01));
		settingsButton.setOnClickListener(new ControlClickListener(this));

		Button backButton = new Button(library);
		backButton.setBackgroundDrawable(StateDrawables.createStateDrawable(
				library, R.drawable.btn_note_back,
				R.drawable.btn_note_back_01));
		backButton.setOnClickListener(new RetryClickListener(this));

		pageTitleView = new TextView(library);
		pageTitleView.setTextColor(Color.WHITE);
		pageTitleView.setWidth((widthScale * 3) / 4);
		pageTitleView.setGravity(Gravity.CENTER);
		pageTitleView.setTextSize(20);

		RelativeLayout.LayoutParams barParams0 = new RelativeLayout.LayoutParams(
				widthScale / 8, widthScale / 8);
		RelativeLayout.LayoutParams barParams1 = new RelativeLayout.LayoutParams(
				widthScale / 8, widthScale / 8);
		RelativeLayout.LayoutParams barParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		barParams0.leftMargin = widthScale / 80;
		// Top margin scales with height: with heightScale 1280 it is 2560 / 133 = 19 px.
		barParams0.topMargin = (heightScale * 2) / 133;

		barParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		barParams1.rightMargin = widthScale / 50;
		barParams1.topMargin = (heightScale * 2) / 133;

		barParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		topBar.addView(backButton, barParams0);
		topBar.addView(pageTitleView, barParams2);
		topBar.addView(settingsButton, barParams1);

		initTabs();
	
		initControls();
		

		this.setBackgroundResource(R.drawable.bg_memo_paper_view);
		this.setOrientation(LinearLayout.VERTICAL);

		// The dialog's stored settings are read once here; refreshSettings reads them again after
		// the user changes them.
		fontSize = settingsDialog.getTextSize();
		alignment = settingsDialog.getAlignment();
		lineSpacing = settingsDialog.getLineSpacing();
		playMode = settingsDialog.getPlayMode();
		typeface = settingsDialog.getTypeface();

		if (pageContainer != null) {
			pageContainer.removeAllViews();
		}

		// Each animation gets its own SlideAnimationListener bound to this view, so their start
		// and end events come back here.
		fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);
		fadeIn.setAnimationListener(new SlideAnimationListener(this));

		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(500);
		fadeOut.setAnimationListener(new SlideAnimationListener(this));
		// fillAfter keeps the workspace at zero alpha after the fade-out ends instead of snapping
		// back to visible.
		fadeOut.setFillAfter(true);

		// The quick dim pair fades to 20% opacity and back over 50 ms each.
		dimOut = new AlphaAnimation(1, 0.2f);
		dimOut.setDuration(50);
		dimOut.setAnimationListener(new SlideAnimationListener(this));

		dimIn = new AlphaAnimation(0.2f, 1);
		dimIn.setDuration(50);
		dimIn.setAnimationListener(new SlideAnimationListener(this));
	}

	/**
	 * Null until initialize runs; playNext starts fadeOut on the workspace.
	 */
	Animation fadeIn, fadeOut, dimOut, dimIn;

	/**
	 * Moves the workspace and records the index, but does not reload audio; updatePage picks up
	 * the new index when it runs.
	 */
	public final void setCurrentPage(int position) {

		workspace.snapToScreen(position);
		currentPage = position;
	}
	
	public final void applyTextStyle(TextView textview)
	{
		textview.setTextSize(fontSize);
		// lineSpacing is extra pixels added to each line, with a multiplier of 1.
		textview.setLineSpacing(lineSpacing, 1);
		textview.setTypeface(typeface);
	}

	public final void setInfoText(String timeString) {
		infoText.setText(timeString);
		infoText.invalidate();
	}

	/**
	 * Converts dp to pixels and truncates the result: at density 1.5, 40 dp gives 60 px.
	 */
	public final int dpToPx(int i) {

		return (int) (library.getResources().getDisplayMetrics().density * i);
	}

	/**
	 * Recreates the workspace and adds the bars around it. Sections with flag 1 or 2 get a
	 * scrolling text page, flag 3 gets a list page, and flag 4 gets no page here because
	 * updatePage adds the question flipper.
	 */
	public final void rebuildLayout() {
		this.removeAllViews();

		workspace = new WorkSpace(library, null);

		workspace.setPageChangeListener(new PageSlider(this));

		for (int i = 0; i < AppConfig.markerCount; i++) {
			
			if (sectionFlags[i] == 1 || sectionFlags[i] == 2) 
			{
				pageLayouts[i] = new LinearLayout(library);
				pageTexts[i] = new TextView(library);
				
				LinearLayout pageLayout = pageLayouts[i];
				TextView pageText = pageTexts[i];
							
				ScrollView pageScroll = new ScrollView(library);
				
				LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				params.setMargins(widthScale / 20, 20,
						widthScale / 20, 0);
	
				applyTextStyle(pageText);
				// The bundled font replaces the typeface that applyTextStyle just set;
				// refreshSettings later applies the settings typeface to these views.
				pageText.setTypeface(Typeface.createFromAsset(library.getAssets(),"font/micross.ttf"));
				pageText.setTextColor(library.getResources().getColor(R.color.textColor));
				
				pageLayout.addView(pageText, params);
	
				pageScroll.addView(pageLayout);
				workspace.addView(pageScroll);
				
				System.out.println("aaaaaaaaaa"+i);
			} 
			else if (sectionFlags[i] == 3) 
			{
				listViews[i] = new ListView(library);
				
				ListView listView = listViews[i];		
				listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
				listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

				listView.setFadingEdgeLength(0);
				listView.setCacheColorHint(Color.TRANSPARENT);
				
				LinearLayout layoutList = new LinearLayout(library);
				layoutList.setOrientation(LinearLayout.VERTICAL);
				
				// List pages are 9/10 of the width and 101/133 of the height.
				LayoutParams pageParams = new LayoutParams((widthScale * 9)/ 10,
						(heightScale * 101) / 133);
				pageParams.setMargins(widthScale / 20, 0, 0, 0);
				
				layoutList.addView(listView, pageParams);
				workspace.addView(layoutList);

				listView.setLongClickable(true);
			}
		}

		// Restores the previously shown section after the rebuild.
		workspace.scrollToScreen(currentPage);

		// The workspace gets the height left after the 50, 35 and 40 unit bars (125 in total),
		// plus 2 units: with heightScale 1280 and a scale of 2, that is 1280 - 250 + 4 = 1034 px.
		LinearLayout.LayoutParams workspaceParam = new LinearLayout.LayoutParams(
				widthScale, (int) (heightScale - 125 * screenHeightScale)
						+ (int) (2 * screenHeightScale));

		LinearLayout.LayoutParams tabBarParam = new LinearLayout.LayoutParams(
				widthScale, (int) (35 * screenHeightScale));

		LinearLayout.LayoutParams topBarParam = new LinearLayout.LayoutParams(
				widthScale, (int) (50 * screenHeightScale));

		LinearLayout.LayoutParams controlParam = new LinearLayout.LayoutParams(
				widthScale, (int) (40 * screenHeightScale));

		this.addView(topBar, topBarParam);
		this.addView(tabBar, tabBarParam);
		
		this.addView(workspace, workspaceParam);
				
		this.addView(controlLayout, controlParam);

		// Fills the new pages; this needs exerciseData, so loadData must already have succeeded.
		updatePage();
	}


	/**
	 * Returns 0 when LessonLoader cannot read its files and 1 otherwise, including when the lesson
	 * has no questions.
	 */
	public final int loadData() {
		try {
		
			exerciseData = new LessonLoader();

		} catch (FileNotFoundException fnfe) {

			return 0;

		} catch (IOException ioe) {

			return 0;
		}

		// 해당 교재에 해당하는 문제가 없을경우
		if (exerciseData.getQuestions().size() == 0)
			hasExercises = false;

		return 1;
	}


	/**
	 * Formats milliseconds as mm:ss with zero padding: 125000 gives minute "02" and 125 % 60 = 5
	 * seconds, so "02:05". Minutes are not capped at 59, so 3600000 shows "60:00".
	 */
	public final void showTime(int curTime) {
		String minute = (curTime / 60000) < 10 ? "0" + (curTime / 60000) : String.valueOf(curTime / 60000);
		StringBuilder elapsedBuffer = new StringBuilder("");
		if (((curTime / 1000) % 60) < 10) {
			elapsedBuffer.append("0" + ((curTime / 1000) % 60));
		} else {
			elapsedBuffer.append((curTime / 1000) % 60);
		}
		elapsedTimeView.setText(minute + ":" + elapsedBuffer);
		elapsedTimeView.invalidate();
	}
	
	public final void updatePage() {
			
		// The old player is released before it is replaced, so only one holds the media at a time.
		if (player != null)
			player.release();
		
		player = null;
		
		player = new AudioPlayer(progressBar);
		
		player.attach(this);

		// If the current section has no media path, it falls back to the path at
		// AppConfig.currentPosition.
		if (exerciseData.getMediaPaths()[this.currentPage] != null)
			player.setDataSource(exerciseData.getMediaPaths()[this.currentPage]);
		else
			player.setDataSource(exerciseData.getMediaPaths()[AppConfig.currentPosition]);
		
		player.prepare();
		
		pageTitleView.setText(AppConfig.getCurrentLine());
		
		for (int i = 0; i < AppConfig.markerCount; i++) 
		{
			if (sectionFlags[i] == 1) 
			{
				pageTexts[i].setText(MarkupParser.parse(exerciseData.getTextSections()[i]
						.toString()));
			} 
			else if (sectionFlags[i] == 2) 
			{
				TextView textView = pageTexts[i];
				String toSet = exerciseData.getGrammarSections()[i].toString();
				
				try {
					// In grammar text each "◎" is wrapped in h2 markup before parsing. The loop
					// then uses NetworkStatus.findMarker to find pairs of markers in the raw
					// string and gives the span between each pair a smaller size and a highlight
					// color.
					SpannableStringBuilder builder = MarkupParser.parse(
							toSet.replace("◎", "[h2]◎[/h2]"));
				
					// 표식 사이 구간을 작은 글씨와 색으로 강조
					int start = 1;
					// The search starts at offset 3 (1 + 2). After each pair it resumes 2 past the
					// closing marker, and it stops when no marker is found or the closing position
					// reaches the last character.
					while (true) {
						start += 2;
						int comma = NetworkStatus.findMarker(toSet, start);
						
						if (comma != -1) {
							start = NetworkStatus.findMarker(toSet, comma + 2);
							builder.setSpan(new RelativeSizeSpan(0.9f), comma, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							builder.setSpan(new ForegroundColorSpan(library.getResources().getColor(R.color.listitem_position)),
									comma, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							if (start < (toSet.length() - 1)) {
								continue;
							}
						}
						textView.setText(builder);
						break;
					}
					
				} catch (Exception exception) {
					// If any step fails, the unformatted grammar text is shown instead.
					textView.setText(toSet);
					System.out.println("setColorWord error");
				}
			} 
			else if (sectionFlags[i] == 3) 
			{
				listAdapters[i] = new ChapterListAdapter(this, i);
				listViews[i].setAdapter(listAdapters[i]);
			} 
			else if (sectionFlags[i] == 4) 
			{
				// Each flag-4 section rebuilds the flipper, so a later one replaces an earlier
				// one.
				loadExercises();
			}
		}
		// Playback resumes on the new player only if it was playing before the page changed.
		if (isPlaying)
			player.start();

		if (loadingDialog != null)
			loadingDialog.dismiss();


	}

	/**
	 * Highlights the sentence being played by finding the first sentence whose start time is
	 * greater than curTime and taking the one before it. With starts 0, 5000 and 9000 and curTime
	 * 6000, index 2 is the first with 6000 < 9000, so sentence 1 is selected.
	 */
	public final void scrollToTime(int curTime) {
		// 문장단위일때만
		if (sectionFlags[currentPage] == 3) {
			for (int i = 0; i < exerciseData.sentenceLists[currentPage].size(); i++) {
				if (curTime < ((LessonTextParser) exerciseData.sentenceLists[currentPage]
						.get(i)).getNumber()) {
					if (i != 0 && curTime < ((LessonTextParser) exerciseData.sentenceLists[currentPage]
							.get(i - 1)).getNumber()) {
						continue;
					} else {
						selectedItem = i - 1;
					}
					// If curTime is before the first start, -1 is stored and the list is left
					// unchanged.
					if (selectedItem == -1) {
						break;
					}
					// Past the third row, the list scrolls so the highlighted row keeps context
					// above it: two rows at font size 15 or smaller, one row at larger sizes.
					if (selectedItem > 2) {
						if (fontSize <= 15) {
							listViews[currentPage].setSelection(selectedItem - 2);
						} else {
							listViews[currentPage].setSelection(selectedItem - 1);
						}
					} else {
						listViews[currentPage].setSelection(0);
					}
					listAdapters[currentPage].setSelected(selectedItem);
					listAdapters[currentPage].notifyDataSetInvalidated();
					break;
				} else if (i == (exerciseData.sentenceLists[currentPage].size() - 1)
						&& curTime > ((LessonTextParser) exerciseData.sentenceLists[currentPage]
								.get(i)).getNumber() ) {
					this.selectedItem = i;
					listAdapters[currentPage].setSelected(this.selectedItem);
					
					listAdapters[currentPage].notifyDataSetInvalidated();
					break;
				}
			}
		}
	}
	
	/**
	 * playMode comes from the settings dialog: 0 shows the replay controls in place of the control
	 * bar, 1 moves to the next line, 2 loops the same track, and any other value does nothing.
	 */
	public final void handlePlayMode() {
		switch (this.playMode) {
		
		case 0:
			
			controlBar.setVisibility(View.GONE);
			ExerciseView.showWithAnimation(nextButton);
			ExerciseView.showWithAnimation(prevButton);
			ExerciseView.showWithAnimation(playButton);
			break;

		case 1:
			
			// Wraps to the first line after the last: with 5 lines, index 4 becomes 5, which is
			// greater than 4, so it resets to 0.
			if (++AppConfig.currentIndex > AppConfig.getLineCount() - 1) {
				AppConfig.currentIndex = 0;
			}
			playNext();
			
			break;
			
		case 2:
			if (player != null) {
				// Rewinds to the start, resumes playback and sets the pause icon so the toggle
				// matches the playing state.
				player.mediaPlayer.seekTo(0);
				player.start();
				isPlaying = true;
				toggleButton.setBackgroundDrawable(StateDrawables.createStateDrawable(library, R.drawable.btn_media_pause_08,
						R.drawable.btn_media_pause_on_07));
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Loads the current section's media, with no fallback path unlike updatePage. It resets the
	 * time display, restores the control bar if the replay buttons were showing, and starts the
	 * workspace fade-out, whose end is reported to the SlideAnimationListener set in initialize.
	 */
	public final void playNext() {
		player.setDataSource(exerciseData.getMediaPaths()[currentPage]);
		elapsedTimeView.setText("00:00");
		progressBar.setProgress(0);
		if (playButton.getVisibility() == View.VISIBLE) {
			ExerciseView.hideWithAnimation(playButton);
			ExerciseView.hideWithAnimation(prevButton);
			ExerciseView.hideWithAnimation(nextButton);
			controlBar.setVisibility(View.VISIBLE);
		}
		workspace.startAnimation(fadeOut);
	}

	/**
	 * Rereads the dialog settings and restyles text pages directly, while list rows are redrawn
	 * through their adapters. Those adapters are created in updatePage, so this must run after it.
	 */
	public final void refreshSettings() {
		
		fontSize = settingsDialog.getTextSize();
		alignment = settingsDialog.getAlignment();
		lineSpacing = settingsDialog.getLineSpacing();
		typeface = settingsDialog.getTypeface();
		playMode = settingsDialog.getPlayMode();
		
		for (int i = 0; i < AppConfig.markerCount; i++) {
			if (sectionFlags[i] == 1 || sectionFlags[i] == 2) 
			{
				applyTextStyle(pageTexts[i]);
			} 
			else if (sectionFlags[i] == 3) 
			{
				listAdapters[i].notifyDataSetChanged();
			}
		}
	}
	
	public final void pausePlayback() {
		// Does nothing when audio is not playing; otherwise it sets the play icon and pauses.
		if (isPlaying) {
			toggleButton.setBackgroundResource(R.drawable.btn_media_play_on_07);
			
			player.pause();
			isPlaying = false;
		}
	}

	/**
	 * Releases audio, then goes back one view in the library's flipper with the slide animations
	 * set. Any child beyond the second is removed, so the flipper holds at most two views
	 * afterwards.
	 */
	public final void switchToPrevious() {
		if (this.player != null)
			this.player.release();
		library.viewFlipper.setInAnimation(AnimationHolder.slideOutLeft);
		library.viewFlipper.setOutAnimation(AnimationHolder.slideInRight);
		library.viewFlipper.getChildAt(1).setTag(Integer.valueOf(1));
		library.viewFlipper.showPrevious();
		if (library.viewFlipper.getChildCount() > 2)
			library.viewFlipper.removeViewAt(2);
	}
}
