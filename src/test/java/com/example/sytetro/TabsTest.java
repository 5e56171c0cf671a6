/*
 * Builds TabActivity with one keyword stored and checks its action-bar tabs against the ViewPager,
 * its options menu and Back. setUp adds the keyword "zeppelin" before building the activity, so
 * the tabs open with a keyword to show. fiveTabsInOrder compares tab titles and page classes
 * position by position, then checks that selecting a tab moves the pager and moving the pager
 * selects the tab. The menu test fills an empty Menu through onCreateOptionsMenu and follows each
 * item to the intent it starts.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.PopupMenu;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.sytetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.Twitter;

/** The tabs, their menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	TabActivity tabs;
	ViewPager pager;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Twitter.reset();
		// The keyword is stored before the activity is built, because the tabs read keywords while
		// they are being created.
		new DBHandler(RuntimeEnvironment.getApplication()).Add_Keyword(new Keyword("zeppelin", "", ""));
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		pager = tabs.findViewById(R.id.pager);
	}

	/** Five tabs in the order of their titles, each over its network's page; tab and page follow each other. */
	@Test
	public void fiveTabsInOrder() {
		int[] titles = { R.string.title_twitter, R.string.title_facebook, R.string.title_googleplus,
				R.string.title_youtube, R.string.title_instagram };
		Class<?>[] pages = { FragmentTwitter.class, FragmentFacebook.class, FragmentGooglePlus.class,
				FragmentYoutube.class, FragmentInstagram.class };
		ActionBar bar = tabs.getActionBar();
		assertEquals(5, bar.getTabCount());
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(tabs.getString(titles[i]), bar.getTabAt(i).getText());
			// getItem builds a new fragment each call; only its class is compared against the
			// expected page.
			assertEquals(pages[i], ((TabActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(i).getClass());
		}
		bar.getTabAt(3).select();
		// Selecting tab 3 turns the pager to page 3, so the listener from tab to page is wired.
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		// The reverse direction: turning the pager to page 1 selects tab 1 in the action bar.
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	/** Each item of R.menu.main opens its screen with its extras; Back leaves through Home's EXIT. */
	@Test
	public void menuOpensItsScreensAndBackLeavesTheApp() {
		// A PopupMenu is used only as a source of an empty Menu that onCreateOptionsMenu can
		// inflate into.
		Menu menu = new PopupMenu(tabs, pager).getMenu();
		tabs.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		// Each row holds the menu item id, the screen it must open, an extra's name or null, and
		// that extra's expected value; Compose from the menu gets an empty TwitterUserId, and the
		// add-keyword screen gets Mode "Add".
		Object[][] items = { { R.id.action_editkeyword, KeywordList.class, null, null },
				{ R.id.action_addkeyword, keyword.class, "Mode", "Add" },
				{ R.id.action_tweet, TweetCompose.class, "TwitterUserId", "" },
				{ R.id.action_social_profiles, SocialProfileList.class, null, null },
				{ R.id.action_settings, Settings.class, null, null } };
		for (Object[] item : items) {
			// A true result means the activity handled the item itself.
			assertTrue(tabs.onOptionsItemSelected(menu.findItem((Integer) item[0])));
			Intent opened = shadowOf(tabs).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
			if (item[2] != null)
				assertEquals(item[3], opened.getStringExtra((String) item[2]));
		}

		tabs.onBackPressed();
		Intent exit = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Home.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// FLAG_ACTIVITY_CLEAR_TOP brings the existing Home forward and drops the screens above it.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(tabs.isFinishing());
		// Home started with EXIT set finishes at once, so Back from the tabs leaves the app.
		assertTrue(Robolectric.buildActivity(Home.class, exit).setup().get().isFinishing());
	}
}
