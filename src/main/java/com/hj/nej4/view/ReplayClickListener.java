/*
 * Restarts playback of the owning ExerciseView from the beginning. It hides the play, previous and
 * next buttons with animation; when a player exists, it seeks to 0, plays, marks isPlaying and
 * gives the toggle button the pause look.
 */
package com.hj.nej4.view;

import android.view.View;

import com.hj.nej4.R;
import com.hj.nej4.utils.StateDrawables;

/**
 * 点击重放按钮后展现的效果
 * 
 */
final class ReplayClickListener implements View.OnClickListener
{
	final ExerciseView owner;

	ReplayClickListener(ExerciseView exerciseview)
	{
		owner = exerciseview;
	}

	@Override
	public final void onClick(View view)
	{
		ExerciseView.hideWithAnimation(owner.playButton);
		ExerciseView.hideWithAnimation(owner.prevButton);
		ExerciseView.hideWithAnimation(owner.nextButton);
		if (owner.player != null)
		{
			owner.player.mediaPlayer.seekTo(0);
			owner.player.play();
			owner.isPlaying = true;
			owner.toggleButton.setBackgroundDrawable(StateDrawables.createStateDrawable(owner.library, R.drawable.btn_pause_bg, R.drawable.btn_pause_pressed_bg));
		}
		// The control bar is shown even when there is no player.
		owner.controlBar.setVisibility(View.VISIBLE);
	}
}
