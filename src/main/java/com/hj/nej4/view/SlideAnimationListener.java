/*
 * Dispatches on which of the panel's animations has just ended. After the fade-out it shows a
 * loading dialog, releases the player and starts LoadTask. After the tab slide, and then the
 * dim-out, it restyles the old and new tabs in turn.
 */
package com.hj.nej4.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.animation.Animation;
import android.widget.TextView;

import com.hj.nej4.R;

// page slide animation listener
final class SlideAnimationListener implements Animation.AnimationListener {
   final ExerciseView panel;
   SlideAnimationListener(ExerciseView panel) { 
   	super();
   	this.panel = panel;   
   }
   
	@Override
	public final void onAnimationEnd(Animation anim) {
		if (anim == panel.fadeOut) {
			if (panel.loadingDialog == null) {
				// The dialog is built once and reused on later fade-outs.
				panel.loadingDialog = new ProgressDialog(panel.library);
				panel.loadingDialog.setMessage(panel.library.getText(R.string.loading));
			}
			panel.loadingDialog.show();			
			panel.player.release();			
			(new LoadTask(panel)).execute(new Void[]{});			
		} else if (anim == panel.slideAnimation) {
			((TextView)panel.tabViews.get(panel.previousPage)).startAnimation(panel.dimOut);
			((TextView)panel.tabViews.get(panel.currentPage)).setTextColor(Color.BLACK);
		} else if (anim == panel.dimOut) {
			((TextView)panel.tabViews.get(panel.previousPage)).setTextColor(Color.WHITE);
			((TextView)panel.tabViews.get(panel.previousPage)).startAnimation(panel.dimIn);
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animation anim) {}
	
	@Override
	public final void onAnimationStart(Animation anim) {}	
}
