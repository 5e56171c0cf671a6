/*
 * Starts Home under Robolectric against Backend, whose static lowestSupportedVersion and
 * acceptNewUsers choose the branch the start takes. Each test checks where the start lands, what
 * user row DBHandler holds and which dialog is shown. setUp clears the static Home.IsRedirect, and
 * tearDown restores the Backend switches and the default proxy selector and closes the gateway
 * socket, because all of these outlive a single test. The helpers wait with Host.until on the
 * started-activity queue and the latest AlertDialog, because Home reaches its screens from
 * background work.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.TwitterProfiles;
import com.example.sytetro.cursor.UserMaster;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.Backend;
import standin.Host;
import standin.StandIns;

/** The start: Home against the backend stand-in, and its branches. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	/**
	 * Saved at construction so that tearDown can restore the JVM-wide default after
	 * unreachableBackend replaces it.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	private ServerSocket gateway;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Home.IsRedirect = false;
	}

	@After
	public void tearDown() throws IOException {
		Backend.lowestSupportedVersion = 1;
		Backend.acceptNewUsers = true;
		ProxySelector.setDefault(proxies);
		if (gateway != null)
			gateway.close();
	}

	@Test
	public void newInstallGetsUserFromBackendAndLandsOnNewkeyword() throws Exception {
		Robolectric.buildActivity(Home.class).setup();

		assertEquals(newkeyword.class.getName(), landed().getComponent().getClassName());
		UserMaster user = new DBHandler(context).Get_UserMaster().get(0);
		assertFalse(user.getUserMasterEncryptedUserId().isEmpty());
		// The fixed id is the one stored when no id comes from Backend, so a different value shows
		// that the id was fetched.
		assertNotEquals("5KDxTwgp85E=", user.getUserMasterEncryptedUserId());
		assertEquals(1, user.getUserMasterAppUsedCount());
		assertEquals("1", user.getUserMasterAppVersion());
	}

	@Test
	public void storedUserWithSelectedKeywordLandsOnTabs() throws Exception {
		DBHandler db = new DBHandler(context);
		db.Insert_UserMater("returning");
		db.Add_Keyword(new Keyword("coffee", "", ""));
		Robolectric.buildActivity(Home.class).setup();

		assertEquals(TabActivity.class.getName(), landed().getComponent().getClassName());
		assertEquals(2, new DBHandler(context).Get_UserMaster().get(0).getUserMasterAppUsedCount());
	}

	@Test
	public void noUserIdFromBackendFallsBackToLocalUser() throws Exception {
		Backend.acceptNewUsers = false;
		Robolectric.buildActivity(Home.class).setup();

		assertEquals(newkeyword.class.getName(), landed().getComponent().getClassName());
		assertEquals("5KDxTwgp85E=", new DBHandler(context).Get_UserMaster().get(0).getUserMasterEncryptedUserId());
	}

	@Test
	public void unsupportedVersionBlocksAndSendsToStore() throws Exception {
		Backend.lowestSupportedVersion = 2;
		Home home = Robolectric.buildActivity(Home.class).setup().get();

		AlertDialog dialog = dialog("Important!");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("update to version 2"));
		// The pause confirms that no screen opens behind the blocking dialog while it is up.
		Host.idle(1500);
		assertNull(app.getNextStartedActivity());

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertEquals("market://details?id=com.sytetro", app.getNextStartedActivity().getDataString());
		// Leaving the app is a second started intent with the home category, queued after the
		// store intent.
		assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		Host.idle(1500);
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void seventhLaunchAsksForRating() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

		click(rateDialog(), AlertDialog.BUTTON_NEUTRAL); // Later; each later launch in this process asks again
		// Both values read 0 after Later rather than being removed, since the -1 default would
		// show a missing key.
		assertEquals(0, prefs.getLong("launch_count", -1));
		assertEquals(0, prefs.getLong("date_firstlaunch", -1));
		assertEquals(newkeyword.class.getName(), landed().getComponent().getClassName());

		click(rateDialog(), AlertDialog.BUTTON_NEGATIVE); // No
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertEquals(newkeyword.class.getName(), landed().getComponent().getClassName());

		// This controller is kept so that it can be paused and resumed, as when the store app is
		// opened and the user comes back.
		ActivityController<Home> yes = Robolectric.buildActivity(Home.class);
		click(rateDialog(yes), AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertEquals("market://details?id=com.sytetro", app.getNextStartedActivity().getDataString());
		yes.pause().resume(); // back from the store
		assertEquals(newkeyword.class.getName(), landed().getComponent().getClassName());
	}

	@Test
	public void noNetworkOffersRetry() throws Exception {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Home.class).setup();

		click(dialog("No Internet"), AlertDialog.BUTTON_POSITIVE);
		// Retry restarts Home itself; no user row is written because the start never got past the
		// network check.
		assertEquals(Home.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(new DBHandler(context).Get_UserMaster().isEmpty());
	}

	@Test
	public void startWithoutNetworkKeepsNoTimerThread() throws Exception {
		// Threads alive before the start are recorded, so only Timer threads this start created
		// are looked at, and each of them must have ended within the wait.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Home.class).setup();

		dialog("No Internet");
		assertTrue(Host.until(() -> {
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().startsWith("Timer-") && !before.contains(thread))
					return false;
			return true;
		}, 2000));
	}

	@Test
	public void backDuringTheStartOpensNoScreenAfterwards() throws Exception {
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		// Back sends the user home at once. The test then tears the activity down and waits for
		// the background version check to finish, after which nothing may be started.
		home.get().onBackPressed();
		assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		home.pause().stop().destroy();

		assertTrue(Host.until(() -> home.get().versionVerified, 20000));
		Host.idle(1500);
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void unreachableBackendStartsWithTheLocalUser() throws Exception {
		unreachableBackend();
		Robolectric.buildActivity(Home.class).setup();

		assertEquals(newkeyword.class.getName(), landed().getComponent().getClassName());
		assertEquals("5KDxTwgp85E=", new DBHandler(context).Get_UserMaster().get(0).getUserMasterEncryptedUserId());
	}

	@Test
	public void accountStoredWithoutScreenNameIsRefreshedWithTheOthers() throws Exception {
		DBHandler db = new DBHandler(context);
		// The first account stored becomes the primary one; this one was saved before its details came.
		db.InsertUpdate_TwitterProfiles(2871001002L, "", "", "2871001002-TomAccessToken0002", "TomTokenSecret0002", "", "", false, 0, 0, 0, "", 0, false, 0, "");
		// This account's stored name is stale and must be replaced by a freshly fetched one, which
		// shows that every stored account is refreshed and not only the primary one.
		db.InsertUpdate_TwitterProfiles(2871001001L, "Maya (old)", "@mayabrews", "2871001001-MayaAccessToken0001", "MayaTokenSecret0001", "", "", false, 0, 0, 0, "", 0, false, 0, "");
		Robolectric.buildActivity(Home.class).setup();

		List<String> names = new ArrayList<String>();
		assertTrue(Host.until(() -> {
			names.clear();
			for (TwitterProfiles profile : new DBHandler(context).Get_TwitterProfiles())
				names.add(profile.getUserName());
			return names.contains("Tom Rider") && names.contains("Maya Brewer");
		}, 10000));
		// Exactly two rows must remain, so refreshing updates the stored accounts rather than
		// adding new rows.
		assertEquals(2, names.size());
	}

	/** Sends the app's HTTP through a gateway that drops each connection, as when the backend cannot be reached. */
	private void unreachableBackend() throws IOException {
		// Port 0 picks any free loopback port; the backlog of 50 lets several connections queue
		// while the dropper thread closes them.
		gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread dropper = new Thread(() -> {
			while (true)
				try {
					gateway.accept().close();
				} catch (IOException e) {
					return;
				}
		});
		// As a daemon, the thread cannot keep the JVM alive if the socket is never closed.
		dropper.setDaemon(true);
		dropper.start();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI, the backend's included, goes to the gateway as an HTTP proxy, so each
				// request connects and is then cut off.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, gateway.getLocalSocketAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** Clicks a dialog button; the dialog runs its listener from the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs what the click posted, so the test sees its effects at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog rateDialog() throws Exception {
		return rateDialog(Robolectric.buildActivity(Home.class));
	}

	/** Starts Home as the 7th launch and returns its rate dialog, on which alone the timer is seen waiting. */
	private AlertDialog rateDialog(ActivityController<Home> home) throws Exception {
		// Clearing the preferences and setting launch_count to 6 makes this setup the seventh
		// launch, when the rate dialog is due, whatever earlier tests stored.
		context.getSharedPreferences("apprater", 0).edit().clear().putLong("launch_count", 6).commit();
		home.setup();
		AlertDialog dialog = dialog("Rate Konnect Social");
		// Waiting for the version check and then idling shows that Home holds back its landing
		// screen while the rate dialog is up.
		assertTrue(Host.until(() -> home.get().versionVerified, 20000));
		Host.idle(1500);
		assertNull(app.getNextStartedActivity());
		return dialog;
	}

	private AlertDialog dialog(String title) throws Exception {
		// The title is compared as well, so a dialog of another kind shown first is not mistaken
		// for the one awaited.
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent landed() throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it took, since
		// getNextStartedActivity removes it from the queue.
		assertTrue(Host.until(() -> (next[0] = app.getNextStartedActivity()) != null, 20000));
		return next[0];
	}
}
