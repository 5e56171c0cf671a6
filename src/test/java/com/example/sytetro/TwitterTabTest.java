/*
 * Checks the Twitter tab of TabActivity: sign-in through the browser round trip, the promo-tweet
 * dialog, keyword search with paging and the "Why Sign in?" dialog. signIn clicks the tab's login
 * button, waits for the browser intent, lets approve open the authentication URL as a chosen
 * screen name and feeds the redirect back into a new TabActivity as a VIEW intent. Results are
 * read from DBHandler, Backend.profile, Twitter.statusesOf and Robolectric's dialog and toast
 * shadows. approve and dialog are package-visible statics that SocialProfilesTest also uses.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.cursor.TwitterProfiles;
import com.sytetro.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Host;
import standin.StandIns;
import standin.Twitter;

/** The Twitter tab: sign-in, the promo tweet, the keyword's tweets, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTabTest {
	/**
	 * The promo dialog is found by this title, and its message is what Yes posts.
	 */
	static final String PROMO = "Thank you for using this app. Help us by Tweeting about us";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Twitter.reset();
		// The tab searches tweets for the stored keyword "coffee".
		new DBHandler(context).Add_Keyword(new Keyword("coffee", "", ""));
	}

	@Test
	public void signInStoresPrimaryProfileAndYesTweetsThePromo() throws Exception {
		TabActivity tabs = signIn("mayabrews", null);

		AlertDialog promo = dialog(PROMO);
		// The first signed-in account becomes the primary profile.
		TwitterProfiles profile = new DBHandler(context).Get_TwitterProfile_Primary().get(0);
		assertEquals("@mayabrews", profile.getScreenName());
		assertEquals("2871001001-MayaAccessToken0001", profile.getTWToken());
		assertEquals("mayabrews", Backend.profile("2871001001").get("ScreenName"));

		promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.until(() -> "Tweeted".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Yes posts exactly the dialog's message as the newest status.
		assertEquals(shadowOf(promo).getMessage().toString(), Twitter.statusesOf("mayabrews").get(0).getString("text"));
		ListView list = (ListView) tabs.findViewById(R.id.twitter_list);
		assertTrue(Host.until(() -> list.getCount() > 0, 10000));
		// Once signed in, the tab loads the feed and hides its login button.
		assertEquals(View.GONE, tabs.findViewById(R.id.twitter_buttonLogin).getVisibility());
	}

	@Test
	public void tweetsOfKeywordLoadMoreOnScrollAndOpenOnTap() throws Exception {
		DBHandler db = new DBHandler(context);
		// A stored token lets the tab search without going through sign-in.
		db.InsertUpdate_TwitterProfiles(2871001002L, "Tom Rider", "@tomrides", "2871001002-TomAccessToken0002", "TomTokenSecret0002",
				"", "", false, 0, 0, 0, "", 0, false, 0, "");
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		ListView list = (ListView) tabs.findViewById(R.id.twitter_list);

		assertTrue(Host.until(() -> list.getCount() > 0, 10000));
		// The first page holds 100 tweets.
		assertEquals(100, list.getCount());
		// Selecting the last row reaches the end of the list, which asks for the next page.
		list.setSelection(99);
		// 133 tweets hold "coffee" and are no retweets; the repeated tweet of max_id is skipped.
		assertTrue(Host.until(() -> list.getCount() > 100, 10000));
		assertEquals(133, list.getCount());

		list.setSelection(0);
		Host.idle(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SingleTweetActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row's tweet id is passed to SingleTweetActivity as a String extra.
		assertEquals("560000000000013300", open.getStringExtra("TWEET_ID"));
	}

	@Test
	public void wrongVerifierIsRefusedAndWhySignInExplains() throws Exception {
		TabActivity tabs = signIn("samquiet", "not-the-verifier");

		// The progress bar hides when the refused exchange has ended, so the checks below do not
		// race it.
		assertTrue(Host.until(() -> tabs.findViewById(R.id.twitter_progressbar).getVisibility() == View.GONE, 10000));
		assertTrue(new DBHandler(context).Get_TwitterProfiles().isEmpty());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.twitter_buttonLogin).getVisibility());

		tabs.findViewById(R.id.twitter_whysignin).performClick();
		assertTrue(shadowOf(dialog("Why Sign in?")).getMessage().toString().contains("redirected to Twitter.com"));
	}

	@Test
	public void promoIsOfferedOnceAndNoPostsNothing() throws Exception {
		// Taken before sign-in, so any post caused by this test shows as a difference.
		int statuses = Twitter.statusesOf("analopez").size();
		signIn("analopez", null);
		dialog(PROMO).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Signed in again after deleting the profile: the backend knows the account, no Status 2 row.
		DBHandler db = new DBHandler(context);
		// Deleting the stored profile makes the second sign-in store it again.
		db.Delete_TwitterProfile(db.Get_TwitterProfiles().get(0).getRecordId());
		signIn("analopez", null);
		assertTrue(Host.until(() -> !new DBHandler(context).Get_TwitterProfiles().isEmpty(), 10000));
		// Idling gives a second promo dialog time to appear before the count is taken.
		Host.idle(500);
		int offered = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			offered += d instanceof AlertDialog && PROMO.equals(shadowOf((AlertDialog) d).getTitle()) ? 1 : 0;
		assertEquals(1, offered);
		assertEquals(statuses, Twitter.statusesOf("analopez").size());
	}

	/**
	 * Clicks "Sign in with Twitter" on the tabs, approves screenName at the browser's URL and opens
	 * the callback on a new TabActivity as the browser would, with the verifier replaced when given.
	 */
	private TabActivity signIn(String screenName, String verifier) throws Exception {
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		tabs.findViewById(R.id.twitter_buttonLogin).performClick();
		Intent[] browser = new Intent[1];
		// Unlike SocialProfilesTest, the browser intent is read from the application's started
		// activities.
		assertTrue(Host.until(() -> (browser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		String callback = approve(browser[0], screenName);
		if (verifier != null)
			callback = callback.replaceFirst("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
		return Robolectric.buildActivity(TabActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup().get();
	}

	/** The browser's part: opens the authentication URL as screenName and reads where it redirects. */
	static String approve(Intent browser, String screenName) throws Exception {
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The data string must already hold a query, since the screen name is appended with '&'.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString() + "&screen_name=" + screenName).openConnection();
		// Redirects are not followed, so the callback can be read from Location instead of being
		// fetched.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	static AlertDialog dialog(String title) throws Exception {
		// String.valueOf turns a missing title into "null", so a dialog with no title never
		// matches.
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 10000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
