/*
 * Builds the book screen from the book_list layout: a top bar with a home button and a level
 * number image, above the lesson list. The constructor sizes these parts from AppConfig's screen
 * scales and wires the listeners. A home click goes back through BackClickListener, and a row
 * click opens that lesson through BookItemClickListener. setBooks attaches the adapter and loads
 * the number image for the current level.
 */
package com.hj.nej4.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.StateDrawables;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class BookListView{

	Library activity;
	private View rootView;
	private ListView bookList;
	private ImageView pageNumberImage;
	private BookListAdapter adapter;
	private LinearLayout topBar;
	
	
	public BookListView(Context context) {
		// The context must be a Library activity, because the listeners reach its viewFlipper
		// through this field; any other context fails this cast.
		this.activity = (Library) context;
		rootView = View.inflate(context, R.layout.book_list,null);
		bookList = (ListView) rootView.findViewById(R.id.book_list);
		topBar = (LinearLayout) rootView.findViewById(R.id.topLayout);
		topBar.setLayoutParams(new LinearLayout.LayoutParams(
				AppConfig.widthScale, (int) (AppConfig.screenHeightScale * 45)));
		pageNumberImage = (ImageView) rootView.findViewById(R.id.page_number);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pageNumberImage
				.getLayoutParams();
		lp.leftMargin = (int) (200 * AppConfig.screenScale);
		pageNumberImage.setLayoutParams(lp);
	
		Button home = (Button) rootView.findViewById(R.id.back_home);
		home.setBackgroundDrawable(StateDrawables.createStateDrawable(context,
				R.drawable.home1, R.drawable.home));
		home.setOnClickListener(new BackClickListener(this));
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) home
				.getLayoutParams();
		// The home button is made square, 45 units scaled by screenScale on each side.
		lp2.height = (int) (45 * AppConfig.screenScale);
		lp2.width = lp2.height;
		home.setLayoutParams(lp2);

		
		adapter = new BookListAdapter(this);
		bookList.setCacheColorHint(Color.TRANSPARENT);
		bookList.setBackgroundColor(context.getResources().getColor(
				R.color.font_blue));
		bookList.setDivider(activity.getResources().getDrawable(R.drawable.divider));
		bookList.setOnItemClickListener(new BookItemClickListener(this));
	}

	public View getRootView() {
		return rootView;
	}

	

	public void setBooks(List books) {
		adapter.setBooks(books);
		bookList.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
		try {
			// The image name follows the level's ordinal plus one, so the first level loads
			// num_1.png. If the asset cannot be opened, the error is printed and the image keeps
			// its earlier content.
			InputStream number = activity.getResources().getAssets()
					.open("num_" + (AppConfig.currentLevel.ordinal()+1) + ".png");
			pageNumberImage.setImageBitmap(BitmapFactory.decodeStream(number));
			number.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
