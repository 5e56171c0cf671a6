/*
 * Exercises the four feed tabs of TabActivity end to end under Robolectric. Each test stores a
 * keyword with keyword, opens the tabs with tabs, and then uses rows, scrollToEnd and label to
 * wait on list and label views while the tabs load pages in the background. Google.unavailable and
 * Instagram.unavailable make those requests fail, and setUp resets them before every test, so a
 * test that stops midway cannot pass failures on to the next one. The expected counts follow from
 * page sizes: for example, 30 Facebook posts give a first page of 25, then 30 after one scroll.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.sytetro.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.Google;
import standin.Host;
import standin.Instagram;
import standin.StandIns;

/**
 * The Facebook, Google+, YouTube and Instagram tabs list the selected keyword's posts
 * from the stand-ins, page on scrolling to the end, label empty searches and pages, and open a
 * tapped post; and the Instagram callback. Stand-in data: coffee has 30 Facebook posts (pages of
 * 25) and 23 of the others (pages of 20), bicycle 22 Google+ and YouTube posts, zeppelin none; the
 * second Instagram post for coffee has no caption.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * These are tab indexes in the action bar's navigation order. The tests pass them both to
	 * setSelectedNavigationItem and to ViewPager.setCurrentItem, so they must match TabActivity's
	 * tab order.
	 */
	private static final int FACEBOOK = 1, GOOGLEPLUS = 2, YOUTUBE = 3, INSTAGRAM = 4;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Google.unavailable = false;
		Instagram.unavailable = false;
	}

	@Test
	public void facebookPagesAndOpensThePostInTheWebView() throws Exception {
		keyword("coffee");
		Activity tabs = tabs(FACEBOOK);
		ListView list = rows(tabs, R.id.facebook_list, 25);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent post = shadowOf(tabs).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), post.getComponent().getClassName());
		// Facebook posts open inside WebViewActivity, with the link in the URL extra. The other
		// tabs instead send ACTION_VIEW to the system.
		assertEquals("http://www.facebook.com/100057081951_705396868225", post.getStringExtra("URL"));

		// One scroll to the end loads the second page of 5, bringing the list to all 30 posts.
		// label then scrolls again, finds nothing more and shows the label.
		scrollToEnd(list, 30);
		assertEquals("No more results found for coffee", label(tabs, R.id.facebook_label, list));
	}

	/** Reopened tabs show the first page from its top, without paging on at once. */
	@Test
	public void googlePlusPagesAndOpensThePostInTheBrowser() throws Exception {
		keyword("bicycle");
		Activity tabs = tabs(GOOGLEPLUS);
		ListView list = rows(tabs, R.id.googleplus_list, 20);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent post = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, post.getAction());
		assertEquals("https://plus.google.com/+DevPatel/posts/z12zyrbaohtc2wkioyu8", post.getDataString());

		scrollToEnd(list, 22);
		assertEquals("No more results found for bicycle", label(tabs, R.id.googleplus_label, list));

		// A fresh TabActivity must hold exactly 20 rows, so a paging position carried over from
		// the previous instance would show up as a wrong count.
		rows(tabs(GOOGLEPLUS), R.id.googleplus_list, 20);
	}

	/**
	 * A post whose picture address is an empty string made at run time, as a parser may give it
	 * (this JVM's JSON parser gives the shared literal instead), is listed without a picture.
	 */
	@Test
	public void googlePlusListsAPostWithAnEmptyPictureAddress() {
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("Username", "Dev Patel");
		// Only Username and PostImage are set, so every other key reads as null from this row's
		// map.
		post.put("PostImage", new String(""));
		ArrayList<HashMap<String, String>> posts = new ArrayList<HashMap<String, String>>();
		posts.add(post);
		View row = new GooglePlusListViewAdapter(app, posts).getView(0, null, new ListView(app));
		assertEquals("Dev Patel", ((TextView) row.findViewById(R.id.googleplus_name)).getText().toString());
		// A null drawable means neither a picture nor a placeholder was put into the row's image
		// view.
		assertNull(((ImageView) row.findViewById(R.id.googleplus_post_image)).getDrawable());
	}

	/** A new keyword's search starts from its own first page, not at the last search's page token. */
	@Test
	public void youtubeStartsANewKeywordFromPageOneAndOpensTheVideo() throws Exception {
		keyword("coffee");
		// The coffee search runs first so that its paging state exists when bicycle is searched.
		// Bicycle must then come to exactly its own first 20 of 22 results.
		rows(tabs(YOUTUBE), R.id.youtube_list, 20);

		keyword("bicycle");
		Activity tabs = tabs(YOUTUBE);
		ListView list = rows(tabs, R.id.youtube_list, 20);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent video = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=dWOY7gtmbQe", video.getDataString());

		scrollToEnd(list, 22);
		assertEquals("No more results found for bicycle", label(tabs, R.id.youtube_label, list));
	}

	/** Reopened tabs show a keyword's newest media again, not the page after the last one seen. */
	@Test
	public void instagramPagesOpensThePostAndStartsReopenedTabsFromPageOne() throws Exception {
		keyword("coffee");
		Activity tabs = tabs(INSTAGRAM);
		ListView list = rows(tabs, R.id.instagram_list, 20);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent post = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, post.getAction());
		assertEquals("https://instagram.com/p/1068507196962580768_993475664/", post.getDataString());

		scrollToEnd(list, 23);
		assertEquals("No more results found for coffee", label(tabs, R.id.instagram_label, list));
		assertFalse("paging ended", FragmentInstagram.OnScrollEvent_instagram);

		rows(tabs(INSTAGRAM), R.id.instagram_list, 20);
	}

	/** A post without a caption is listed with an empty one, and so are the posts after it. */
	@Test
	public void instagramListsAPostWithoutCaption() throws Exception {
		keyword("coffee");
		ListView list = rows(tabs(INSTAGRAM), R.id.instagram_list, 20);
		// The row is built directly from the adapter at position 1, the post without a caption,
		// because the list's children only exist for rows on screen.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("ines.moreau", ((TextView) row.findViewById(R.id.instagram_user_name)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.instagram_caption)).getText().toString());
	}

	/** A next page that fails to load is asked for again when the list is scrolled to its end again. */
	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		keyword("coffee");
		Activity tabs = tabs(YOUTUBE);
		// Each pair is a tab's list and its progress bar. Facebook is left out, so only the three
		// tabs that Google.unavailable or Instagram.unavailable can make fail are checked.
		int[][] tabLists = { { R.id.googleplus_list, R.id.googleplus_progressbar },
				{ R.id.youtube_list, R.id.youtube_progressbar }, { R.id.instagram_list, R.id.instagram_progressbar } };
		for (int[] ids : tabLists)
			rows(tabs, ids[0], 20);

		Google.unavailable = true;
		Instagram.unavailable = true;
		for (int[] ids : tabLists) {
			ListView list = (ListView) tabs.findViewById(ids[0]);
			View progress = tabs.findViewById(ids[1]);
			// Selecting the last row asks for the next page. The bar showing and then hiding marks
			// one failed attempt, after which the list must still hold its first 20 rows.
			list.setSelection(list.getCount() - 1);
			assertTrue("page asked for", Host.until(progress::isShown, 15000));
			assertTrue("page failed", Host.until(() -> !progress.isShown(), 15000));
			assertEquals(20, list.getCount());
		}
		Google.unavailable = false;
		Instagram.unavailable = false;
		// With the services back, one more scroll on each list must fetch the page that failed,
		// giving all 23 rows.
		for (int[] ids : tabLists)
			scrollToEnd((ListView) tabs.findViewById(ids[0]), 23);
	}

	/** Tabs left while they read the selected keyword again leave the lists they kept alone. */
	@Test
	public void tabsLeftWhileReadingTheKeywordStayQuiet() throws Exception {
		keyword("coffee");
		ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
		TabActivity tabs = controller.get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		rows(tabs, R.id.facebook_list, 25);
		pager.setCurrentItem(YOUTUBE, false);
		rows(tabs, R.id.googleplus_list, 20);
		rows(tabs, R.id.youtube_list, 20);
		rows(tabs, R.id.instagram_list, 20);
		pager.setCurrentItem(FACEBOOK, false);
		rows(tabs, R.id.facebook_list, 25);

		// The pager makes the pages' views again as the user pages on; their keyword reads (the
		// AsyncTasks started from now on) finish only once the user has left the tabs.
		PausedExecutorService worker = new PausedExecutorService();
		// From here on, new AsyncTasks queue on this executor and do not run until runAll, so the
		// test decides when the tabs' keyword reads complete.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		for (int page : new int[] { GOOGLEPLUS, INSTAGRAM, GOOGLEPLUS }) {
			pager.setCurrentItem(page, false);
			Host.idle(100);
		}
		// Exactly four reads are expected, one per tab, even though the pager was moved three
		// times.
		assertEquals("keyword reads of Facebook, Google+, YouTube and Instagram", 4, worker.runAll());
		// The activity is torn down before the main looper is idled, so whatever the finished
		// reads post to it runs only after the user has left the tabs. The test passes if that
		// throws nothing.
		controller.pause().stop().destroy();
		Host.idle(500);
	}

	/** A search without results says so on every tab. */
	@Test
	public void emptySearchesSayNoResultFound() throws Exception {
		keyword("zeppelin");
		Activity tabs = tabs(FACEBOOK);
		assertEquals("No result found for zeppelin", label(tabs, R.id.facebook_label, null));
		assertEquals("No result found for zeppelin", label(tabs, R.id.googleplus_label, null));
		// Selecting the last tab brings the YouTube and Instagram pages up before their labels are
		// looked for.
		tabs.getActionBar().setSelectedNavigationItem(INSTAGRAM);
		assertEquals("No result found for zeppelin", label(tabs, R.id.youtube_label, null));
		assertEquals("No result found for zeppelin", label(tabs, R.id.instagram_label, null));
	}

	@Test
	public void instagramCallbackToastsTheCodeAndOpensTheTabs() throws Exception {
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.instagram_callback_url) + "?code=c0de42"));
		// The intent is resolved through the package manager, so the test fails unless the
		// manifest routes the callback address to an activity.
		callback.setComponent(app.getPackageManager().resolveActivity(callback, 0).getComponentInfo().getComponentName());
		Activity activity = Robolectric.buildActivity(InstagramCallback.class, callback).setup().get();

		assertEquals("c0de42", ShadowToast.getTextOfLatestToast());
		assertEquals(TabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Stores a keyword and selects it, as newkeyword does. */
	private void keyword(String contains) {
		// Add_Keyword also makes this keyword the selected one, so the last call made before tabs
		// decides which search the tabs run.
		new DBHandler(app).Add_Keyword(new Keyword(contains, "", ""));
	}

	/** Opens the tabs and selects a tab, as the user does. */
	private static Activity tabs(int tab) {
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		tabs.getActionBar().setSelectedNavigationItem(tab);
		return tabs;
	}

	/** The list, once it holds this many rows. */
	private static ListView rows(Activity tabs, int id, int count) throws InterruptedException {
		ListView list = (ListView) tabs.findViewById(id);
		// The result of Host.until is not asserted; a timeout shows up instead as a wrong count in
		// the equality check below.
		Host.until(() -> list.getCount() >= count, 15000);
		// The short idle lets a page that would overshoot the count arrive, so an extra page load
		// fails the equality check.
		Host.idle(200);
		assertEquals(count, list.getCount());
		return list;
	}

	/** Scrolls to the last row and waits for the list to hold this many rows. */
	private static void scrollToEnd(ListView list, int count) throws InterruptedException {
		list.setSelection(list.getCount() - 1);
		Host.until(() -> list.getCount() >= count, 15000);
		assertEquals(count, list.getCount());
	}

	/** The label's text once it shows, after scrolling the list (if any) to its end again. */
	private static String label(Activity tabs, int id, ListView list) throws InterruptedException {
		if (list != null)
			list.setSelection(list.getCount() - 1);
		TextView label = (TextView) tabs.findViewById(id);
		assertTrue("label shown", Host.until(label::isShown, 15000));
		return label.getText().toString();
	}
}
