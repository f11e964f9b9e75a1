package com.hj.nej4.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

// consumes the back key so the progress dialog cannot be dismissed
final class RegisterBackKeyBlocker implements DialogInterface.OnKeyListener {

   final RegisterResultHandler owner;
   
   RegisterBackKeyBlocker(RegisterResultHandler owner) {
   	super();
   	this.owner = owner;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
   	// Returns true only for the back key, consuming it; other keys return false and get default
   	// handling.
   	if (keyCode == KeyEvent.KEYCODE_BACK)  {
   		return true;
   	}
   	return false;
   }
}
