/*
 * Smoke tests for every activity in the manifest and for the ad link. Both tests call
 * StandIns.start and Twitter.reset and store one keyword, so screens that need a selected keyword
 * or tweet data find them. Each screen is built with setup() and idled, and any missing layout,
 * resource or view fails the build of that activity.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.sytetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.StandIns;
import standin.Twitter;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Every activity of the manifest opens with the extras its callers give it: its layout, the
	 * resources it names and the views it looks up are all there, also once its loads are done.
	 */
	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		StandIns.start();
		Twitter.reset();
		Context context = RuntimeEnvironment.getApplication();
		new DBHandler(context).Add_Keyword(new Keyword("zeppelin", "", ""));
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The floor of 16 guards against a manifest query that silently returns only a few
		// activities.
		assertTrue(activities.length >= 16);
		// A real tweet id is taken from the Twitter data, so the tweet screens load an existing
		// status.
		String tweetId = Twitter.statusesOf("mayabrews").get(0).getString("id");
		for (ActivityInfo info : activities) {
			// One intent carries every extra any caller passes, so each activity finds the extras
			// it reads, whatever it is.
			Intent intent = new Intent().setClassName(context, info.name).putExtra("Mode", "Add")
					.putExtra("TWEET_ID", tweetId).putExtra("TwitterUserId", "")
					.putExtra("URL", "https://graph.facebook.com/");
			Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
			// Idling lets the loads started on open finish, so their result handling also runs
			// before the next activity.
			Host.idle(300);
		}
	}

	/** The ad buttons of the keyword screens and the action bar's home item open the ad link. */
	@Test
	public void adButtonsAndTheHomeItemOpenTheAdLink() throws Exception {
		StandIns.start();
		Twitter.reset();
		new DBHandler(RuntimeEnvironment.getApplication()).Add_Keyword(new Keyword("zeppelin", "", ""));
		Intent add = new Intent().putExtra("Mode", "Add");
		// The first three screens have an ad button, taken from adButtons by the same index;
		// TabActivity is checked through its home item only.
		Activity[] screens = { Robolectric.buildActivity(newkeyword.class).setup().get(),
				Robolectric.buildActivity(keyword.class, add).setup().get(),
				Robolectric.buildActivity(KeywordList.class).setup().get(),
				Robolectric.buildActivity(TabActivity.class).setup().get() };
		int[] adButtons = { R.id.newkeyword_adcontrol, R.id.keyword_adcontrol, R.id.keyword_list_adcontrol };
		for (int i = 0; i < screens.length; i++) {
			if (i < adButtons.length) {
				screens[i].findViewById(adButtons[i]).performClick();
				assertAdLink(screens[i]);
			}
			// The home icon sits in the action bar's clickable home layout.
			View home = (View) screens[i].findViewById(android.R.id.home).getParent().getParent();
			assertTrue(home.isEnabled());
			home.performClick();
			assertAdLink(screens[i]);
		}
	}

	private static void assertAdLink(Activity screen) {
		// Consumes the next started intent, which must be a VIEW of the ad_link string.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(screen.getString(R.string.ad_link), opened.getDataString());
	}
}
