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
   	// Does nothing on the last page; otherwise the exercise flipper moves one question on.
   	if (panel.position < panel.exerciseList.size() - 1) {
   		panel.position += 1;
   		panel.exerciseFlipper.snapToScreen(panel.position);
   	}
   }
}
