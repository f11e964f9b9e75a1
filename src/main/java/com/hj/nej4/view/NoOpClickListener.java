/*
 * A click listener that ignores every click; the stored panel is never read.
 */
package com.hj.nej4.view;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

   final ExerciseView panel;
   NoOpClickListener(ExerciseView panel) {
   	super();
   	this.panel = panel;
   }

   @Override
   public final void onClick(View src) {
   	
   }

}
