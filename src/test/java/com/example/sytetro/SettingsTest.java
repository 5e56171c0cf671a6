/*
 * Checks the Settings list and the Upgrade and Analytics screens. The first test stores two
 * Twitter profiles, opens Settings, and for each of the four rows compares the heading and text
 * and then the activity a click starts. The second drives the buttons of Upgrade and Analytics
 * with one table of view ids. Started intents are consumed one per click through
 * getNextStartedActivity.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sytetro.Database.DBHandler;
import com.sytetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings' rows, Upgrade and Analytics. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The account row names the primary account, the profiles row counts the stored profiles, and
	 * Sign up, Manage Social Profiles and Analytics open their screens; the account row opens none.
	 */
	@Test
	public void settingsRowsAndWhereTheyLead() {
		// Two profiles are stored; the first becomes primary, which the account row shows, and the
		// profiles row counts both as "(2)".
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		// The first profile stored becomes the primary one.
		db.InsertUpdate_TwitterProfiles(11L, "Maya", "mayabrews", "t1", "s1", "", "", false, 1, 2, 0, "", 0, false, 3, "");
		db.InsertUpdate_TwitterProfiles(12L, "Tom", "tomrides", "t2", "s2", "", "", false, 1, 2, 0, "", 0, false, 3, "");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListView rows = settings.findViewById(R.id.settings_list);
		assertEquals(4, rows.getChildCount());
		// A null text skips that row's text check, while "" requires the profiles row's text to be
		// empty.
		String[][] shown = { { "Account type - Free", "mayabrews - Primary account" },
				{ "Sign up with sytetro.com", null }, { "Manage Social Profiles (2)", "" }, { "Analytics", null } };
		// A null entry means the click must start nothing.
		Class<?>[] opens = { null, Upgrade.class, SocialProfileList.class, Analytics.class };
		for (int i = 0; i < 4; i++) {
			View row = rows.getChildAt(i);
			assertEquals(shown[i][0], text(row, R.id.setting_singlelistitems_heading));
			if (shown[i][1] != null)
				assertEquals(shown[i][1], text(row, R.id.setting_singlelistitems_text));
			// Every row is clicked, with the row index passed as both position and id.
			rows.performItemClick(row, i, i);
			Intent opened = shadowOf(settings).getNextStartedActivity();
			if (opens[i] == null)
				assertNull(opened);
			else
				assertEquals(opens[i].getName(), opened.getComponent().getClassName());
		}
	}

	/** Upgrade and Analytics: close returns, "Book a demo" opens BookADemo, the video button the video link. */
	@Test
	public void upgradeAndAnalyticsButtons() {
		// Each entry lists the activity class and then the ids of its close, book-a-demo and video
		// buttons.
		Object[][] screens = { { Upgrade.class, R.id.upgrade_close, R.id.upgrade_bookdemo, R.id.upgrade_video },
				{ Analytics.class, R.id.analytics_close, R.id.analytics_bookdemo, R.id.analytics_video } };
		for (Object[] ids : screens) {
			Activity screen = Robolectric.buildActivity(((Class<?>) ids[0]).asSubclass(Activity.class)).setup().get();
			screen.findViewById((Integer) ids[2]).performClick();
			assertEquals(BookADemo.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			screen.findViewById((Integer) ids[3]).performClick();
			Intent video = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, video.getAction());
			assertEquals(screen.getString(R.string.youtube_video_link), video.getDataString());
			// Close is pressed last, because it finishes the screen.
			screen.findViewById((Integer) ids[1]).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
