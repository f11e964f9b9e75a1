/*
 * Lets the user drag the progress bar to seek. Each progress change is converted to a millisecond
 * position, and the seek is applied only when the drag ends.
 */
package com.hj.nej4.view;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
   final ExerciseView panel;
   int position;
   PlaybackSeekListener(ExerciseView panel) {
   	super();
   	this.panel = panel;
   }
   
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress,
   		boolean fromUser) {
   	if (panel.player != null && panel.player.mediaPlayer != null) {
   		// With a max of 1000 and a 60000 ms track, progress 500 gives 30000.
   		position = progress * panel.player.mediaPlayer.getDuration() / seekBar.getMax();
   	}
   }
   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}
   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   	if (panel.player != null && panel.player.mediaPlayer != null) {
   		panel.player.mediaPlayer.seekTo(position);
   	}
   }              
}
