/*
 * Supplies the rows of the lesson list on the book screen. Each row is a RelativeLayout with one
 * line of AppConfig text on the left and an arrow image on the right, sized from AppConfig's
 * screen scales. The row count and the row texts both come from AppConfig. setBooks only stores
 * the list it is given and shows a toast when that list is null.
 */
package com.hj.nej4.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.nej4.R;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.NetworkStatus;

import java.util.List;

public final class BookListAdapter extends BaseAdapter {

	final BookListView bookView;
	List books;

	public BookListAdapter(BookListView bookView) {
		this.bookView = bookView;
	}

	public final void setBooks(List books) {
		this.books = books;
		// A null list shows the book_file_missing message as a short toast, and the field is still
		// set to null.
		if (books == null)
			Toast.makeText(bookView.activity,
					R.string.book_file_missing, Toast.LENGTH_SHORT).show();
	}

	public int getCount() {
		return AppConfig.getLineCount();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds a new row on every call instead of reusing convertView. For example, with widthScale
	 * 480 and heightScale 800 the text is 384 wide with 16 left and 16 top margins, and the arrow
	 * is 66 high with a 9 right margin.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		String line = (String) AppConfig.getLines().get(position);
		RelativeLayout child = new RelativeLayout(bookView.activity);
		child.setBackgroundDrawable(bookView.activity.getResources().getDrawable(
				R.drawable.listview_selector));
		RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(
				4 * AppConfig.widthScale / 5, LayoutParams.WRAP_CONTENT);

		TextView tv = new TextView(bookView.activity);
		lp_text.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lp_text.leftMargin = AppConfig.widthScale / 30;
		lp_text.topMargin = AppConfig.heightScale / 50;

		RelativeLayout.LayoutParams lp_image = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, AppConfig.heightScale / 12);
		lp_image.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		lp_image.rightMargin = AppConfig.widthScale / 50;
		ImageView image = new ImageView(bookView.activity);
		image.setImageResource(R.drawable.arrow_2);

		tv.setTextSize(NetworkStatus.getTextSize()-2);
		tv.setTextColor(Color.WHITE);
		tv.setText(line);
		tv.setTextColor(bookView.activity.getResources().getColor(R.color.font_blue_deep));
		
		tv.setGravity(Gravity.CENTER_VERTICAL);

		child.addView(tv, lp_text);
		child.addView(image, lp_image);
		return child;
	}

}
