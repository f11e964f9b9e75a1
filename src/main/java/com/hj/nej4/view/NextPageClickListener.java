package com.hj.nej4.view;

import android.view.View;

final class NextPageClickListener implements View.OnClickListener {
   final ExerciseView panel;
   NextPageClickListener(ExerciseView panel) {
   	super();
   	this.panel = panel; 
   }

   @Override
   public final void onClick(View src) {
   	// Does nothing on the last page; otherwise it reuses the tab slide logic.
   	if (panel.position < panel.exerciseList.size() - 1) {
   		panel.position += 1;
   		panel.pageSlider.onSelected(panel.position);
   	}
   }
}
