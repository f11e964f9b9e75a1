/*
 * Reacts to a page tab being chosen by sliding the indicator to the new tab. For a page with
 * audio, it saves the progress bar, time and info texts of the page being left, builds a fresh
 * player for the new page and restores that page's saved state with playback paused. For a page
 * without audio, only the indicator moves, and defaultPage keeps pointing at the last audio page
 * so that its state can still be saved later.
 */
package com.hj.nej4.view;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.hj.nej4.R;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.AudioPlayer;
import com.hj.nej4.utils.StateDrawables;

// page tab selection listener (indicator slide)
final class PageSlider implements OnValueSelectedListener {
   final ExerciseView panel;
   PageSlider(ExerciseView panel) { 
   	super();
   	this.panel = panel;
   }

	@Override
	public final void onSelected(int pos) {
		// Each tab spans widthScale / tabCount pixels; with 480 and 4 tabs, going from page 1 to
		// page 3 slides the indicator from 120 to 360.
		int prev = panel.currentPage * AppConfig.widthScale / panel.tabCount;
		int next = pos * AppConfig.widthScale / panel.tabCount;
		panel.slideAnimation = new TranslateAnimation(prev, next, 0, 0);
		panel.slideAnimation.setAnimationListener(new SlideAnimationListener(panel));
		panel.slideAnimation.setFillAfter(true);
		panel.slideAnimation.setDuration(250);
		panel.indicator.startAnimation(panel.slideAnimation);
		
		// previousPage holds the page being left; SlideAnimationListener reads it to restyle that
		// tab.
		panel.previousPage = panel.currentPage;
		panel.currentPage = pos;
		// A page with no media path leaves the player and the control bar untouched.
		if (panel.exerciseData.getMediaPaths()[panel.currentPage] == null) {
			if (panel.exerciseData.getMediaPaths()[panel.previousPage] != null) {
				panel.defaultPage = panel.previousPage;
			}			
			return;
		}
		
		panel.titleText.setText(AppConfig.sectionTitles[panel.currentPage]);
		
		if (panel.exerciseData.getMediaPaths()[panel.previousPage] != null) {
			panel.pageOffsets[panel.previousPage] = panel.progressBar.getProgress();
			panel.timeTexts[panel.previousPage] = panel.elapsedTimeView.getText().toString();
			panel.infoTexts[panel.previousPage] = panel.infoText.getText().toString();			
		}
		else {
			// When leaving an audio-less page, the loaded player still belongs to defaultPage, so
			// its state is stored under that page.
			panel.pageOffsets[panel.defaultPage] = panel.progressBar.getProgress();
			panel.timeTexts[panel.defaultPage] = panel.elapsedTimeView.getText().toString();
			panel.infoTexts[panel.defaultPage] = panel.infoText.getText().toString();
			
			// Returning to defaultPage keeps the existing player, so nothing is reloaded.
			if (panel.currentPage == panel.defaultPage) return;
		}
		panel.controlBar.setVisibility(View.VISIBLE);
		panel.nextButton.setVisibility(View.GONE);
		panel.prevButton.setVisibility(View.GONE);
		panel.playButton.setVisibility(View.GONE);
		
		if (panel.player != null) panel.player.release();
		panel.player = null;
		
		panel.player = new AudioPlayer(panel.progressBar);
		panel.player.attach(panel);
		
		panel.progressBar.setProgress(panel.pageOffsets[panel.currentPage]);
		panel.elapsedTimeView.setText(panel.timeTexts[panel.currentPage]);
		panel.infoText.setText(panel.infoTexts[panel.currentPage]);
		
		panel.player.load(panel.exerciseData.getMediaPaths()[panel.currentPage]);
		
		// Converts the saved progress to milliseconds: progress 250 out of a max of 1000 on a
		// 120000 ms track gives 30000.
		int prevOffset = panel.pageOffsets[panel.currentPage] * panel.player.mediaPlayer.getDuration() / panel.progressBar.getMax();
		
		// Play, seek and pause leave the new player parked at the saved spot, so the button face
		// is reset to play.
		panel.player.play();
		panel.player.mediaPlayer.seekTo(prevOffset);
		panel.player.pause();
		
		panel.isPlaying = false;
		panel.toggleButton.setBackgroundDrawable(StateDrawables.createStateDrawable(panel.library, 
			R.drawable.btn_play_bg, 
			R.drawable.btn_play_pressed_bg));
	}
}
