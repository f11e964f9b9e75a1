/*
 * Builds one scrollable quiz page in code and refills it for each question. bind stores the
 * question, rebuilds one button per option and hides the verdict; each option button calls choose
 * with its own index, which shows the coloured verdict and the explanation. choose and optionLabel
 * read the question field, so bind must run before any option is tapped. The previous and next
 * buttons get no listeners here; callers reach them through the getters.
 */
package com.hj.nej4.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hj.nej4.Library;
import com.hj.nej4.lesson.LessonQuestion;

/**
 * One exercise page: the question, a button per option, the verdict with its explanation, and the
 * previous / next question buttons (ExerciseView sets their listeners).
 */
public final class ChapterItemView {

	/**
	 * Opaque ARGB colours (alpha byte FF): body text, then the verdict colour for a right answer
	 * and for a wrong one.
	 */
	private static final int TEXT_COLOR = 0xFF333333;
	private static final int RIGHT_COLOR = 0xFF2E7D32;
	private static final int WRONG_COLOR = 0xFFC62828;

	private final Library library;
	private final ScrollView root;
	private final TextView counterText, questionText, resultText, explanationText;
	private final LinearLayout optionsLayout;
	private final Button previousButton, nextButton;
	private LessonQuestion question;

	public ChapterItemView(Library library) {
		this.library = library;
		root = new ScrollView(library);
		// Fill-viewport stretches the page to at least the scroll view's height, even when the
		// question is short.
		root.setFillViewport(true);
		LinearLayout page = new LinearLayout(library);
		page.setOrientation(LinearLayout.VERTICAL);
		int pad = dpToPx(16);
		page.setPadding(pad, pad, pad, pad);

		counterText = newText(14);
		// Text sizes come from the static ExerciseView.fontSize at construction time, and the
		// explanation is two sp smaller; a page built earlier keeps its old sizes if that value
		// changes.
		questionText = newText(ExerciseView.fontSize);
		optionsLayout = new LinearLayout(library);
		optionsLayout.setOrientation(LinearLayout.VERTICAL);
		resultText = newText(ExerciseView.fontSize);
		explanationText = newText(ExerciseView.fontSize - 2);

		LinearLayout buttons = new LinearLayout(library);
		// Zero width with weight 1 splits the row evenly between the two buttons; the second
		// button gets a copy, so the two never share one params object.
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		previousButton = new Button(library);
		previousButton.setText("上一题");
		nextButton = new Button(library);
		nextButton.setText("下一题");
		buttons.addView(previousButton, half);
		buttons.addView(nextButton, new LinearLayout.LayoutParams(half));

		// The order of these addView calls is the top-to-bottom order on the page.
		page.addView(counterText);
		page.addView(questionText);
		page.addView(optionsLayout);
		page.addView(resultText);
		page.addView(explanationText);
		page.addView(buttons);
		root.addView(page);
	}

	private TextView newText(float size) {
		TextView text = new TextView(library);
		text.setTextColor(TEXT_COLOR);
		text.setTextSize(size);
		text.setPadding(0, dpToPx(6), 0, dpToPx(6));
		return text;
	}

	private int dpToPx(int dp) {
		// Density times dp, truncated by the cast: at density 1.5, 16 dp gives 24 px and 6 dp
		// gives 9 px.
		return (int) (library.getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * Shows question q as number index + 1 of count, with its result and explanation hidden.
	 */
	public void bind(LessonQuestion q, int index, int count) {
		question = q;
		counterText.setText((index + 1) + " / " + count);
		questionText.setText(q.getText());
		// Old option buttons are removed first, so a reused page never piles up options from an
		// earlier question.
		optionsLayout.removeAllViews();
		for (int i = 0; i < q.getOptionCount(); i++) {
			Button option = new Button(library);
			option.setText(optionLabel(i));
			option.setAllCaps(false);
			// Each loop pass copies the index into its own final variable, so every button's
			// lambda reports its own option.
			final int chosen = i;
			option.setOnClickListener(v -> choose(chosen));
			optionsLayout.addView(option);
		}
		// GONE rather than INVISIBLE, so the hidden verdict and explanation take no space until an
		// option is chosen.
		resultText.setVisibility(View.GONE);
		explanationText.setVisibility(View.GONE);
	}

	/** "A. " plus the option text for option 0. */
	private String optionLabel(int i) {
		// The letter is 'A' plus the index: option 2 gives "C. " followed by that option's text.
		return (char) ('A' + i) + ". " + question.getOption(i);
	}

	/**
	 * An option was chosen: tells right or wrong and shows the explanation.
	 */
	private void choose(int chosen) {
		if (question.isRight(chosen)) {
			resultText.setText("回答正确");
			resultText.setTextColor(RIGHT_COLOR);
		} else {
			// A wrong pick names the right option with the same lettered label the button shows.
			resultText.setText("回答错误，正确答案是 " + optionLabel(question.getRightIndex()));
			resultText.setTextColor(WRONG_COLOR);
		}
		resultText.setVisibility(View.VISIBLE);
		explanationText.setText(question.getExplanation());
		explanationText.setVisibility(View.VISIBLE);
		// ExerciseFlipper lays out its pages only when its own bounds change: the grown page lays itself out
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		// The page is measured at its current exact size and laid out at its current bounds, so
		// the newly visible views get positions without the parent changing size.
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
	}

	public View getView() {
		return root;
	}

	public Button getPreviousButton() {
		return previousButton;
	}

	public Button getNextButton() {
		return nextButton;
	}
}
