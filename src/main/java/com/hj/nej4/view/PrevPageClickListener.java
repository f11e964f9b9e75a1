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
   	// Ignored on the first page; otherwise the exercise flipper moves one question back.
   	if (panel.position > 0) {
   		panel.position -= 1;
   		panel.exerciseFlipper.snapToScreen(panel.position);
   	}
   }
}
