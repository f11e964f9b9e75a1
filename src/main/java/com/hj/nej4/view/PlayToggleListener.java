/*
 * Toggles playback from the play button. It swaps the button face to show the action the next tap
 * will take and keeps panel.isPlaying in step with the player.
 */
package com.hj.nej4.view;

import android.view.View;
import android.widget.Toast;

import com.hj.nej4.R;
import com.hj.nej4.utils.StateDrawables;

final class PlayToggleListener implements View.OnClickListener {

   final ExerciseView panel;
   PlayToggleListener(ExerciseView panel) { 
   	super();
   	this.panel = panel;
   }

   @Override
   public final void onClick(View v) {
   	if (panel.isPlaying) {
   		v.setBackgroundDrawable(StateDrawables.createStateDrawable(panel.library, 
   				R.drawable.btn_play_bg, 
   				R.drawable.btn_play_pressed_bg));
   		// isPlaying is set true only in the other branch, after the player has been checked for
   		// null.
   		panel.player.pause();
   		panel.isPlaying = false;
   	}
   	else {
   		// Without a player, only a toast is shown, the face stays and isPlaying stays false.
   		if (panel.player == null)
   			Toast.makeText(panel.library, R.string.player_not_ready, Toast.LENGTH_SHORT).show();
   			
   		else {
   			v.setBackgroundDrawable(StateDrawables.createStateDrawable(panel.library, 
   					R.drawable.btn_pause_bg, 
   					R.drawable.btn_pause_pressed_bg));
   			panel.player.play();
   			panel.isPlaying = true;
   		}
   	}
   }
}
