/*
 * Builds a StateListDrawable from two drawable resources: the pressed image while pressed and
 * enabled, otherwise the normal image.
 */
package com.hj.nej4.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public final class StateDrawables {

	public static StateListDrawable createStateDrawable(Context context,
			int normalId, int pressedId) {
		StateListDrawable states = new StateListDrawable();
		Drawable normal = context.getResources().getDrawable(normalId);
		Drawable pressed = context.getResources().getDrawable(pressedId);
		// StateListDrawable uses the first state set that matches, so the pressed set must come
		// before the enabled-only set, with the empty catch-all last.
		states.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);// Pressed
		states.addState(new int[] { android.R.attr.state_enabled }, normal);
		states.addState(new int[] {}, normal);
		return states;
	}
}
