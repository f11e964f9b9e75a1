/*
 * Supplies the rows of one chapter's sentence list, with a blank spacer row at each end, and
 * highlights the selected sentence. Each row is a fresh TextView, tagged with its sentence index
 * and wired to ChapterClickListener.
 */
package com.hj.nej4.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hj.nej4.R;
import com.hj.nej4.lesson.LessonTextParser;
import com.hj.nej4.utils.AppConfig;

final class ChapterListAdapter extends BaseAdapter {
	/**
	 * selected is a sentence index rather than a row position, with -1 for none; chapterIndex
	 * picks which of the sentence lists is shown.
	 */
	int selected = -1, chapterIndex = 0;
   final ExerciseView owner;
   public ChapterListAdapter(ExerciseView owner, int chapterItemPosition) { 
   	super();
   	this.owner = owner;
   	chapterIndex = chapterItemPosition;
   }

   public final void setSelected(int sel) {
		selected = sel;
   }
   
	@Override
	public final int getCount() { 
		// The two extra rows are the spacers: with 5 sentences the count is 7, and rows 0 and 6
		// are blank.
		int count = owner.exerciseData.sentenceLists[chapterIndex].size() + 2;
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	// the first and last rows are empty spacers
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call builds a new view.
		TextView view = new TextView(owner.library);
		
		if (position == 0 || position == owner.exerciseData.sentenceLists[chapterIndex].size() + 1) return view;
		
		// Row positions run one ahead of sentence indexes, so row 3 shows sentence 2.
		view.setText(((LessonTextParser)
				owner.exerciseData.sentenceLists[chapterIndex].get(position - 1)).getMainText());
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setFadingEdgeLength(0);
		
		owner.applyTextStyle(view);
		view.setGravity(owner.alignment);
		// The text width is nine tenths of the configured screen width.
		view.setWidth(AppConfig.widthScale * 9 / 10);
		view.setPadding(0, 0, 0, owner.dpToPx(5));
		view.setTag(Integer.valueOf(position - 1));
		view.setOnClickListener(new ChapterClickListener(this));
		// This compares the sentence index, so row 3 is highlighted when selected is 2.
		if (position - 1 == selected)
			view.setTextColor(owner.library.getResources().getColor(R.color.textHighlightColor));
		else view.setTextColor(owner.library.getResources().getColor(R.color.textDefaultColor));
			
		return view;
	}
}
