/*
 * Covers the Twitter account screens from sign-in to deletion. SocialProfileList starts TwLogin,
 * TwitterTabTest.approve plays the browser, and the callback URL is fed back into new TwLogin
 * instances. The results are then read from DBHandler, Backend.profile and the list rows. Each
 * TwLogin creation runs inside noNetworkOnMainThread, so a request made on the test's own thread
 * fails the test while background requests go through. Tests seed profiles with store(), and
 * Host.idle/Host.until give queued work time before each assertion.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.TwitterProfiles;
import com.sytetro.R;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Host;
import standin.StandIns;
import standin.Twitter;

/** Social profiles and TwLogin, Settings' account rows and Home's check of stored accounts. */
@RunWith(RobolectricTestRunner.class)
public class SocialProfilesTest {
	/**
	 * Each check builds a fresh DBHandler on this application context, so it reads what the
	 * activities wrote through their own handlers.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Twitter.reset();
	}

	@Test
	public void addingAProfileSignsInThroughTwLogin() throws Exception {
		// setup() takes the activity through create, start and resume, so its views and list exist
		// before the click.
		ActivityController<SocialProfileList> screen = Robolectric.buildActivity(SocialProfileList.class).setup();
		screen.get().findViewById(R.id.social_profile_list_buttonLogin).performClick();
		// Robolectric records started activities instead of launching them, so the intent is taken
		// here and replayed into buildActivity by hand.
		Intent signIn = shadowOf(screen.get()).getNextStartedActivity();
		TwLogin login = noNetworkOnMainThread(() -> Robolectric.buildActivity(TwLogin.class, signIn).setup().get());
		Intent[] browser = new Intent[1];
		// A one-element array lets the lambda hand back the intent it found, since a lambda can
		// only capture effectively final locals; the check is retried until TwLogin has started
		// the browser.
		assertTrue(Host.until(() -> (browser[0] = shadowOf(login).getNextStartedActivity()) != null, 10000));
		// Returns the redirect's Location, the callback URL that carries oauth_token and
		// oauth_verifier.
		String callback = TwitterTabTest.approve(browser[0], "tomrides");

		// A wrong verifier is refused; the one the user approved is exchanged once.
		noNetworkOnMainThread(() -> Robolectric.buildActivity(TwLogin.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(callback.replaceFirst("oauth_verifier=[^&]*", "oauth_verifier=wrong")))).setup());
		// Waiting for the latest dialog to close means TwLogin's exchange has ended, so the
		// empty-table check does not race it.
		assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(new DBHandler(context).Get_TwitterProfiles().isEmpty());
		// The extra pause and resume runs onResume a second time; the single stored row below
		// shows the verifier was not exchanged twice.
		noNetworkOnMainThread(() -> Robolectric.buildActivity(TwLogin.class, new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup().pause().resume());
		assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
		ArrayList<TwitterProfiles> stored = new DBHandler(context).Get_TwitterProfiles();
		assertEquals(1, stored.size());
		// The stored screen name carries a leading "@", while Backend's record for the same id
		// keeps the bare name.
		assertEquals("@tomrides", stored.get(0).getScreenName());
		assertEquals("2871001002-TomAccessToken0002", stored.get(0).getTWToken());
		assertEquals("tomrides", Backend.profile("2871001002").get("ScreenName"));

		// Pausing and resuming the list screen makes it read the new row; idling lets the rows be
		// laid out before getChildAt is used.
		screen.pause().resume();
		Host.idle(100);
		// The display name comes from the profile fetched during the exchange, not from the screen
		// name passed to approve.
		assertEquals("Tom Rider", text(row(screen.get(), 0), R.id.social_profiles_name));
		assertEquals(View.VISIBLE, row(screen.get(), 0).findViewById(R.id.social_profiles_default).getVisibility());
	}

	@Test
	public void longPressComposesMakesPrimaryAndDeletes() throws Exception {
		store(2871001001L, "Maya Brewer", "@mayabrews", "2871001001-MayaAccessToken0001");
		store(2871001002L, "Tom Rider", "@tomrides", "2871001002-TomAccessToken0002");
		// Maya is made primary, so her row comes first with the default marker shown.
		new DBHandler(context).Update_TwitterProfilePrimary(2871001001L);
		SocialProfileList screen = Robolectric.buildActivity(SocialProfileList.class).setup().get();
		Host.idle(100);
		assertEquals("Maya Brewer", text(row(screen, 0), R.id.social_profiles_name));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.social_profiles_default).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.social_profiles_default).getVisibility());

		// Menu items are indexed 0 Compose, 1 Make primary, 2 Delete; row 1 is Tom here.
		longPress(screen, 1, 0); // Compose
		Intent compose = shadowOf(screen).getNextStartedActivity();
		assertEquals(TweetCompose.class.getName(), compose.getComponent().getClassName());
		// The user id travels as a String extra, not a long.
		assertEquals("2871001002", compose.getStringExtra("TwitterUserId"));

		longPress(screen, 1, 1); // Make primary
		// The new primary moves to row 0, so rows are ordered by the primary flag rather than by
		// insertion.
		assertEquals("Tom Rider", text(row(screen, 0), R.id.social_profiles_name));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.social_profiles_default).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.social_profiles_default).getVisibility());

		// After the swap Maya sits at row 1, so the same position now deletes her.
		longPress(screen, 1, 2); // Delete Maya
		assertEquals(1, ((ListView) screen.findViewById(R.id.social_profile_list_list)).getCount());
		assertEquals("@tomrides", new DBHandler(context).Get_TwitterProfiles().get(0).getScreenName());
	}

	@Test
	public void homeRefreshesStoredAccountsAndKeepsOneTwitterRefuses() throws Exception {
		// This account's token is refused on refresh, and it has no primary flag, so it is checked
		// after Maya.
		store(99L, "Gone", "@gone", "revoked-token");
		store(2871001001L, "Maya (old)", "@mayabrews", "2871001001-MayaAccessToken0001");
		new DBHandler(context).Update_TwitterProfilePrimary(2871001001L);
		// Building Home starts the refresh of every stored account in the background.
		Robolectric.buildActivity(Home.class).setup();

		// Maya's account is checked first and the refused one last; each is read with its own token.
		assertTrue(Host.until(() -> "Maya Brewer".equals(new DBHandler(context).Get_TwitterProfiles().get(0).getUserName()), 10000));
		// Maya's refreshed row holds 2 followers, and the refused account is still kept with its
		// old name "Gone".
		ArrayList<TwitterProfiles> stored = new DBHandler(context).Get_TwitterProfiles();
		assertEquals(2, stored.get(0).getFollowersCount());
		assertEquals(2, stored.size());
		assertEquals("Gone", stored.get(1).getUserName());
	}

	/**
	 * Runs step under Android's rule for the main thread: a request made there throws
	 * NetworkOnMainThreadException. Requests from other threads go out as usual.
	 */
	private static <T> T noNetworkOnMainThread(Callable<T> step) throws Exception {
		// Only the thread that calls this helper is blocked; TwLogin's background threads differ
		// from it and pass.
		Thread main = Thread.currentThread();
		// The current default is kept so it can be delegated to and put back afterwards.
		ProxySelector system = ProxySelector.getDefault();
		// URL connections ask the default ProxySelector for a route before connecting, so throwing
		// here stops a request from the main thread before any socket opens.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Thread.currentThread() == main)
					throw new NetworkOnMainThreadException();
				// Other threads get the normal proxy choice.
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
		try {
			return step.call();
		} finally {
			// Restoring in finally keeps the blocking selector from leaking into later steps or
			// tests, even when step throws.
			ProxySelector.setDefault(system);
		}
	}

	/**
	 * Every column except id, names, token and the picture URL, which is built from id, is filled
	 * with a fixed secret, empty strings, false or zero.
	 */
	private void store(long id, String name, String screenName, String token) {
		new DBHandler(context).InsertUpdate_TwitterProfiles(id, name, screenName, token, "secret", "", "", false, 0, 0, 0, "", 0, false, 0,
				"http://pbs.twimg.com/profile_images/" + id + "/photo_normal.png");
	}

	private static View row(SocialProfileList screen, int position) {
		// getChildAt counts only the children on screen, so position matches the adapter position
		// only while the list is scrolled to the top.
		return ((ListView) screen.findViewById(R.id.social_profile_list_list)).getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Long-presses a row and picks an item of its context menu, as the user does. */
	private static void longPress(SocialProfileList screen, int position, int item) throws Exception {
		((ListView) screen.findViewById(R.id.social_profile_list_list)).showContextMenuForChild(row(screen, position));
		// The screen shows its long-press menu as an alert dialog, so item is an index into that
		// dialog's list; idling lets the chosen action refresh the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle(100);
	}
}
