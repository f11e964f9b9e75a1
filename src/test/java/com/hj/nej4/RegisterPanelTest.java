/*
 * Drives the register panel opened from Library's menu item 4 through its pages with its buttons
 * and the back key, reading the page from registerPanel.currentStep(). register fills in the email
 * and password, checks that a captcha bitmap is shown and that an empty captcha is refused, then
 * reads the expected code by reflection and submits it. The test then covers the mail hint, the
 * verify page and the back path, and repeats with a second address.
 */
package com.hj.nej4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hj.nej4.view.RegisterResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Job 23: the in-app register panel from Library's menu. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPanelTest {
	private Library library;
	private View panel;

	private void click(int id) {
		panel.findViewById(id).performClick();
		// A condition that is always true idles the main looper exactly once, which flushes the
		// work the click posted.
		Robo.waitFor(() -> true);
	}

	private void type(int id, String text) {
		((EditText) panel.findViewById(id)).setText(text);
	}

	private int step() {
		return library.registerPanel.currentStep();
	}

	/** The code the captcha picture shows (kept by the registration stand-in). */
	private String captcha() throws Exception {
		// Reflection reads the private logicProvider field of RegisterResultHandler from the
		// panel, then that object's captcha field; renaming either field breaks this helper.
		Field provider = RegisterResultHandler.class.getDeclaredField("logicProvider");
		provider.setAccessible(true);
		Object logic = provider.get(library.registerPanel);
		Field code = logic.getClass().getDeclaredField("captcha");
		code.setAccessible(true);
		return (String) code.get(logic);
	}

	private int back() {
		library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return step();
	}

	/** Opens the panel and registers email; ends on the result page. */
	private void register(String email) throws Exception {
		ServicesTest.menu(library, 4);
		panel = library.findViewById(R.id.register_flipper);
		type(R.id.register_email, email);
		type(R.id.register_password, "pw123");
		click(R.id.register_next);
		assertEquals(1, step());
		assertNotNull(((BitmapDrawable) ((ImageView) panel.findViewById(R.id.captcha_image)).getDrawable()).getBitmap());
		click(R.id.register_submit);
		assertEquals("请填写完整的注册信息", ShadowToast.getTextOfLatestToast());
		type(R.id.captcha_input, captcha());
		click(R.id.register_submit);
		assertEquals(3, step());
	}

	@Test
	public void registerInThePanel() throws Exception {
		Robo.startServer();
		library = Robo.startLibrary();
		register("lin@qq.com");
		// The mail hint and its open-mail button show for the first address; with the second
		// address the hint is gone.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.mail_hint).getVisibility());
		click(R.id.open_mail);
		assertEquals("http://mail.qq.com", shadowOf(library).getNextStartedActivity().getDataString());
		click(R.id.to_verify);
		assertEquals(2, step());
		click(R.id.verify_button);
		assertEquals(3, step());
		// Back from page 3 lands on page 1 rather than 2, and from there on 0. A third back
		// removes the panel and brings back the work space.
		assertEquals(1, back());
		assertEquals(0, back());
		back();
		assertNull(library.findViewById(R.id.register_flipper));
		assertNotNull(library.findViewById(R.id.work_space));

		register("lin@mail.example");
		assertEquals(View.GONE, panel.findViewById(R.id.mail_hint).getVisibility());
	}
}
