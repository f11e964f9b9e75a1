/*
 * Lays out six exercise item views in two rows of three and tracks which one shows its state
 * panel. The constructor wraps the first six list items. layoutItems must run before any
 * selection, because it creates each view and wires long presses on the preview images back to
 * selectItem. The bulk methods forward the same call to all six items.
 */
package com.hj.nej4.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hj.nej4.Library;
import com.hj.nej4.lesson.LessonItem;
import com.hj.nej4.utils.AppConfig;

import java.util.LinkedList;

public final class ControlGrid extends FrameLayout implements View.OnLongClickListener {
	private ExerciseItemView[] itemViews = new ExerciseItemView[6];
	private RelativeLayout[] layouts = new RelativeLayout[6];
	private RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[6];
	private Library activity;
	private int selectedIndex = -1;
	private boolean toggled = false;
	
	/**
	 * items must hold at least six LessonItem entries, since get(n) fails on a shorter list; any
	 * further entries are ignored.
	 */
	public ControlGrid(Library activity, LinkedList items) {
		super(activity, null);
		this.activity = activity;
		
		for (int n = 0; n < 6; n++) {
			itemViews[n] = new ExerciseItemView(activity, (LessonItem) items.get(n));
		}
	}
	
	// two rows of three items
	public final void layoutItems() {
		for (int n = 0; n < 6; n++) {
			itemViews[n].createView();
			params[n] = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			itemViews[n].setListener(this);			
			// This tag is the grid index that selectItem reads back.
			itemViews[n].getPreviewImage().setTag(Integer.valueOf(n));
			itemViews[n].getPreviewImage().setOnLongClickListener(this);
			itemViews[n].getRootView().setId(n);
			// Each item gets its own RelativeLayout wrapper so that its margins place it inside
			// this FrameLayout.
			layouts[n] = new RelativeLayout(activity);
		}
		
		for (int n = 0; n < 2; n++) {
				params[n * 3 + 0].leftMargin = 3 * AppConfig.widthScale / 40;
				// Row 0 sits a ninth of the height down and row 1 at two fifths; with heightScale
				// 900 the tops are 100 and 360.
				params[n * 3 + 0].topMargin = n * 2 * AppConfig.heightScale / 5 + (1 - n) * AppConfig.heightScale / 9;
				
				itemViews[n * 3 + 0].updateLayout(true);
				
				layouts[n * 3 + 0].addView(itemViews[n * 3 + 0].getRootView(), params[n * 3 + 0]);
				addView(layouts[n * 3 + 0]);				
			
			
				// Column margins are fractions of widthScale; with 800 they come to 60, 314 and
				// 340.
				params[n * 3 + 1].leftMargin = 37 * AppConfig.widthScale / 94;
				params[n * 3 + 1].topMargin = n * 2 * AppConfig.heightScale / 5 + (1 - n) * AppConfig.heightScale / 9;
				
				itemViews[n * 3 + 1].updateLayout(true);
				
				layouts[n * 3 + 1].addView(itemViews[n * 3 + 1].getRootView(), params[n * 3 + 1]);
				addView(layouts[n * 3 + 1]);
			
			
				params[n * 3 + 2].leftMargin = 17 * AppConfig.widthScale / 40;
				params[n * 3 + 2].topMargin = n * 2 * AppConfig.heightScale / 5 + (1 - n) * AppConfig.heightScale / 9;
				
				// The third column passes false to updateLayout, unlike the other two.
				itemViews[n * 3 + 2].updateLayout(false);
				
				layouts[n * 3 + 2].addView(itemViews[n * 3 + 2].getRootView(), params[n * 3 + 2]);
				addView(layouts[n * 3 + 2]);
		}
	}
	
	public final void selectItem(final View img) {
		// toggled is true while the selected item's panel has been hidden by a second press on it.
		// For example, the first press on item 2 shows its panel, a second press hides it and sets
		// toggled, and a third press shows it again and clears toggled. Pressing item 4 instead
		// hides 2, shows 4 and resets toggled.
		int index = ((Integer)img.getTag()).intValue();
		if (selectedIndex >= 0) {
			itemViews[selectedIndex].hideAllLayouts();			
			if ((index == selectedIndex && toggled) || index != selectedIndex) 
				itemViews[index].showStateLayout();							
			if (index != selectedIndex) toggled = false;
		}
		else itemViews[index].showStateLayout();
		
		if (index == selectedIndex) toggled = !toggled;							
		selectedIndex = index;
	}
	
	public final void composeAll() {
		for (int n = 0; n < 6; n++) {
			itemViews[n].composeBitmap();
		}
	}
	
	public final void refreshAll() {
		for (int n = 0; n < 6; n++) {
			itemViews[n].refreshPreview();
		}
	}
	
	public final void clearSelection() {
		if (selectedIndex >= 0) {
			itemViews[selectedIndex].hideAllLayouts();			
		}
		// Both fields are reset, so the next press is handled as a first press.
		selectedIndex = -1;
		toggled = false;
	}
	
	public final void releaseAll() {
		for (int n = 0; n < 6; n++) {
			itemViews[n].cancelDownload();
		}
	}
	
	@Override
	public final boolean onLongClick(final View view) {
		selectItem(view);
		// Returning true consumes the long press.
		return true;
	}
}
