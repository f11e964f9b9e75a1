package com.hj.nej4.view;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener {

   final ExerciseView panel;
   PrevPageClickListener(ExerciseView panel) {
   	super();
   	this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
   	// Ignored on the first page; otherwise it steps back through the tab slide logic.
   	if (panel.position > 0) {
   		panel.position -= 1;
   		panel.pageSlider.onSelected(panel.position);
   	}
   }
}
