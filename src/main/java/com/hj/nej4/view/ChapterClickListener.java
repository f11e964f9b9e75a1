/*
 * Seeks playback to a tapped sentence row, but only while audio is playing; while paused, taps do
 * nothing.
 */
package com.hj.nej4.view;

import android.view.View;

import com.hj.nej4.lesson.LessonTextParser;

final class ChapterClickListener implements View.OnClickListener {
	final ChapterListAdapter adapter;
   ChapterClickListener(ChapterListAdapter adapter) { 
   	super();
   	this.adapter = adapter;
   }
   
	@Override
	public final void onClick(View view) {
		// The tag is the sentence index, which ChapterListAdapter has already shifted past the
		// leading spacer row.
		int idx = ((Integer)view.getTag()).intValue();
		if (adapter.owner.isPlaying) {
			adapter.owner.selectedItem = idx;
			LessonTextParser item = (LessonTextParser) adapter.owner.exerciseData.sentenceLists[adapter.chapterIndex].get(idx);
			// seekTo takes milliseconds, so the sentence number serves as that sentence's start
			// time.
			adapter.owner.player.mediaPlayer.seekTo(item.getNumber());
		}
	}
}
