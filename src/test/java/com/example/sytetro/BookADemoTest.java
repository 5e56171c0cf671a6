/*
 * Builds the BookADemo activity under Robolectric after StandIns.start, fills its four fields
 * through fill, clicks submit, and checks what Backend recorded and which toast appeared. The
 * number of recorded demos is read before each click, so the checks hold however many requests
 * earlier tests in the same process left behind.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.example.sytetro.Database.DBHandler;
import com.sytetro.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Host;
import standin.StandIns;

/** Book a demo: the request goes to the backend, whose message is shown. */
@RunWith(RobolectricTestRunner.class)
public class BookADemoTest {
	BookADemo screen;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		screen = Robolectric.buildActivity(BookADemo.class).setup().get();
	}

	/** The four fields and the user's encrypted id reach the backend; its Message is toasted and the screen closes. */
	@Test
	public void requestIsSentAndTheBackendsMessageShown() throws Exception {
		// A user row must exist because the request is expected to carry its encrypted id in the
		// User field; the value is arbitrary text that is only compared back.
		new DBHandler(RuntimeEnvironment.getApplication()).Insert_UserMater("enc-4711");
		int sent = Backend.demos().size();
		fill("Ana Lopez", "ana@example.com", "ana.l", "Listening for two brands");
		View progress = screen.findViewById(R.id.book_a_demo_progressbar);
		screen.findViewById(R.id.book_a_demo_btnsubmit).performClick();
		// Checked right after the click, before any waiting, because the bar must be visible while
		// the request is still under way.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Finishing is the sign that the reply has been handled; only after that is the bar
		// expected to be hidden again.
		assertTrue(Host.until(() -> screen.isFinishing(), 10000));
		assertEquals(View.GONE, progress.getVisibility());

		assertEquals(sent + 1, Backend.demos().size());
		Map<String, String> demo = Backend.demos().get(sent);
		assertEquals("enc-4711", demo.get("User"));
		assertEquals("Ana Lopez", demo.get("Name"));
		assertEquals("ana@example.com", demo.get("Email"));
		assertEquals("ana.l", demo.get("Skype"));
		assertEquals("Listening for two brands", demo.get("Description"));
		assertEquals("Thank you Ana Lopez, we will contact you at ana@example.com or on Skype as ana.l.",
				ShadowToast.getTextOfLatestToast());
	}

	/** An empty name or email is refused with a toast and nothing is sent. */
	@Test
	public void emptyNameOrEmailIsRefused() throws Exception {
		int sent = Backend.demos().size();
		// A single space counts as no name, so the submit is refused with the name toast even
		// though an email is filled in.
		fill(" ", "ana@example.com", "", "");
		screen.findViewById(R.id.book_a_demo_btnsubmit).performClick();
		assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
		fill("Ana", "", "", "");
		screen.findViewById(R.id.book_a_demo_btnsubmit).performClick();
		assertEquals("Enter email", ShadowToast.getTextOfLatestToast());
		// The pause gives any request that was started by mistake time to reach Backend before the
		// count is compared.
		Host.idle(500);
		assertEquals(sent, Backend.demos().size());
		assertFalse(screen.isFinishing());
	}

	private void fill(String name, String email, String skype, String description) {
		((EditText) screen.findViewById(R.id.book_a_demo_edtname)).setText(name);
		((EditText) screen.findViewById(R.id.book_a_demo_edtemail)).setText(email);
		((EditText) screen.findViewById(R.id.book_a_demo_edtskype)).setText(skype);
		((EditText) screen.findViewById(R.id.book_a_demo_edtdescription)).setText(description);
	}
}
