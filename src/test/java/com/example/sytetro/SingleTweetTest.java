/*
 * Drives SingleTweetActivity for a profile stored as primary, checking views against the statuses
 * that Twitter.statusesOf returns. Each test signs in, opens a tweet by id through open, which
 * waits for the progress bar to hide, then clicks views and checks text, backgrounds, started
 * intents, toasts and the status data read back through status. pick and pickPicture act as the
 * gallery: they register a MediaStore provider that answers with a file path, click the picture
 * button and hand the result back to the activity. confirm presses the latest dialog's positive
 * button and idles the main looper, so actions behind a dialog run before the checks.
 * ageTextNamesMonths checks Utility.getDateDifference on its own.
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.util.Utility;
import com.sytetro.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandIns;
import standin.Twitter;

@RunWith(RobolectricTestRunner.class)
public class SingleTweetTest {
	/** mayabrews' tweet with a photo, #coffee and a link, 95 minutes old. */
	static final String CUP = "560000000000013200";

	/**
	 * Set by open; view, text, background and browsed all read from it, so open has to run first.
	 */
	SingleTweetActivity activity;

	@Before
	public void setUp() throws Exception {
		// Twitter.reset puts the statuses back before each test, so the counts checked below, such
		// as 2 followers and 2 favourites, start the same every time.
		StandIns.start();
		Twitter.reset();
	}

	/** Stores samquiet, who follows nobody, as the primary profile, as FragmentTwitter.SaveTwitterProfile does. */
	static void signIn(String token) {
		// The token is taken as a parameter, so aFailedUploadAddsNoLink can store a profile whose
		// token is refused.
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.InsertUpdate_TwitterProfiles(2871001004L, "Sam Quiet", "@samquiet", token, "SamTokenSecret0004", "", "", false, 0, 0, 0,
				"", 0, false, 0, "http://pbs.twimg.com/profile_images/2871001004/sam_normal.png");
		// Marks the stored profile as primary, so the activity acts as it.
		db.Update_TwitterProfilePrimary(2871001004L);
	}

	/** Opens the tweet as the Twitter tab does and waits until its progress bar goes. */
	void open(String tweetId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTweetActivity.class).putExtra("TWEET_ID", tweetId);
		activity = Robolectric.buildActivity(SingleTweetActivity.class, intent).setup().get();
		// Loading a tweet may take up to 15000 before the progress bar must be gone.
		assertTrue(Host.until(() -> view(R.id.twitter_single_progressbar).getVisibility() == View.GONE, 15000));
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		// The caller's declared type chooses T, so a wrong type fails with a ClassCastException at
		// the assignment and not here.
		return (T) activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	int background(int id) {
		// Returns the drawable resource the background was created from, to compare with ids such
		// as R.drawable.follow.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	String browsed() {
		// Consumes the next started intent and requires a VIEW, whose data is the opened link.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Presses the latest dialog's positive button; the dialog hands the click on through the looper. */
	static AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Linear search by id_str in the account's statuses; returns null when none matches.
	 */
	static JSONObject status(String screenName, String id) throws Exception {
		for (JSONObject s : Twitter.statusesOf(screenName))
			if (s.getString("id_str").equals(id))
				return s;
		return null;
	}

	void pickPicture(String name) throws Exception {
		// Defaults to a 40 by 30 picture.
		pickPicture(name, 40, 30);
	}

	/** The gallery's part: answers the pick with a picture file this run made. */
	void pickPicture(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a blank RGB PNG of that size to the cache directory, so the file really exists
		// for the upload.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		pick(file.getPath());
	}

	/** The gallery's part: answers the pick with this file path, null for a picture with no local file. */
	void pick(String path) throws Exception {
		// Any query to the MediaStore authority returns one row whose DATA column is path, null
		// included; inserts, deletes and updates do nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { path });
				return cursor;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// The picture button must start ACTION_PICK. RESULT_OK is then returned with a content
		// Uri, which the activity resolves through the provider above.
		view(R.id.twitter_single_picture).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	@Test
	public void showsTheTweetFollowsAndOpensTheBrowser() throws Exception {
		signIn("2871001004-SamAccessToken0004");
		open(CUP);
		JSONObject cup = status("mayabrews", CUP);
		JSONObject maya = cup.getJSONObject("user");
		assertEquals("Maya Brewer", text(R.id.twitter_single_name));
		assertEquals("@mayabrews", text(R.id.twitter_single_screenname));
		// The following and followers numbers are those of the tweet's author in the Twitter data.
		assertEquals(String.valueOf(maya.getInt("statuses_count")), text(R.id.twitter_single_rl_user_tweets_number));
		assertEquals("1", text(R.id.twitter_single_rl_user_following_number));
		assertEquals("2", text(R.id.twitter_single_rl_user_followers_number));
		// The tweet is 95 minutes old and the age text counts whole hours, so it shows "1h".
		assertEquals("1h", text(R.id.twitter_single_tweetdatetime));
		assertEquals(cup.getInt("retweet_count") + " RETWEETS", text(R.id.twitter_single_tweetretweet));
		assertEquals("2 FAVORITES", text(R.id.twitter_single_tweetfavourite));
		// The tweet's photo arrives after the progress bar hides, so the test waits up to 10000
		// for a drawable.
		assertTrue(Host.until(() -> ((ImageView) view(R.id.twitter_single_tweetimage)).getDrawable() != null, 10000));
		assertEquals("54", text(R.id.twitter_single_klout_score));
		assertEquals(View.VISIBLE, view(R.id.twitter_single_klout_score).getVisibility());

		// more/less
		view(R.id.twitter_single_more).performClick();
		assertEquals(View.VISIBLE, view(R.id.twitter_single_rl_user_details).getVisibility());
		view(R.id.twitter_single_more).performClick();
		assertEquals(View.GONE, view(R.id.twitter_single_rl_user_details).getVisibility());

		// follow, then unfollow
		assertEquals(R.drawable.follow, background(R.id.twitter_single_follow_unfollow));
		// Following swaps the background to unfollow and raises the author's followers_count from
		// 2 to 3; unfollowing swaps it back and restores 2.
		view(R.id.twitter_single_follow_unfollow).performClick();
		assertTrue(Host.until(() -> background(R.id.twitter_single_follow_unfollow) == R.drawable.unfollow, 10000));
		assertEquals(3, status("mayabrews", CUP).getJSONObject("user").getInt("followers_count"));
		view(R.id.twitter_single_follow_unfollow).performClick();
		assertTrue(Host.until(() -> background(R.id.twitter_single_follow_unfollow) == R.drawable.follow, 10000));
		assertEquals(2, status("mayabrews", CUP).getJSONObject("user").getInt("followers_count"));

		// the tag and the link are coloured links; they, the names and the image open the browser
		TextView tweet = view(R.id.twitter_single_tweettext);
		Spanned spanned = (Spanned) tweet.getText();
		// "#coffee" is 7 characters; the span must end exactly at its end, so it does not reach
		// into the text that follows.
		int tag = tweet.getText().toString().indexOf("#coffee");
		ClickableSpan[] tags = spanned.getSpans(tag, tag + 7, ClickableSpan.class);
		assertEquals(1, tags.length);
		assertEquals(tag + 7, spanned.getSpanEnd(tags[0]));
		tags[0].onClick(tweet);
		assertEquals("http://twitter.com/hashtag/coffee", browsed());
		// Only the link is a URLSpan; the hashtag's span is a plain ClickableSpan.
		URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(tweet);
		assertEquals("http://t.co/cup1", browsed());
		view(R.id.twitter_single_name).performClick();
		assertEquals("http://twitter.com/mayabrews", browsed());
		view(R.id.twitter_single_screenname).performClick();
		assertEquals("http://twitter.com/mayabrews", browsed());
		// The profile image opens the tweet's status page, while the name and screen name open the
		// author's profile.
		view(R.id.twitter_single_profile_image).performClick();
		assertEquals("http://twitter.com/mayabrews/status/" + CUP, browsed());
	}

	@Test
	public void followStateIsThatOfThePrimaryWhoActs() throws Exception {
		// tomrides, stored after samquiet, follows analopez; samquiet, the primary, does not.
		signIn("2871001004-SamAccessToken0004");
		new DBHandler(RuntimeEnvironment.getApplication()).InsertUpdate_TwitterProfiles(2871001002L, "Tom Rider", "@tomrides",
				"2871001002-TomAccessToken0002", "TomTokenSecret0002", "", "", false, 0, 0, 0, "", 0, false, 0,
				"http://pbs.twimg.com/profile_images/2871001002/tom_normal.png");
		// The follow button starts as follow, because only the primary's following counts, and the
		// click adds exactly one follower.
		String ana = "560000000000000400";
		int followers = status("analopez", ana).getJSONObject("user").getInt("followers_count");
		open(ana);
		assertEquals(R.drawable.follow, background(R.id.twitter_single_follow_unfollow));
		view(R.id.twitter_single_follow_unfollow).performClick();
		assertTrue(Host.until(() -> background(R.id.twitter_single_follow_unfollow) == R.drawable.unfollow, 10000));
		assertEquals(followers + 1, status("analopez", ana).getJSONObject("user").getInt("followers_count"));
	}

	@Test
	public void mentionsAreColouredAndOpenTheBrowser() throws Exception {
		signIn("2871001004-SamAccessToken0004");
		open("560000000000013100");
		TextView tweet = view(R.id.twitter_single_tweettext);
		Spanned spanned = (Spanned) tweet.getText();
		int at = tweet.getText().toString().indexOf("@analopez");
		// The mention span covers the nine characters of the handle.
		ClickableSpan[] mentions = spanned.getSpans(at, at + 9, ClickableSpan.class);
		assertEquals(1, mentions.length);
		mentions[0].onClick(tweet);
		assertEquals("http://twitter.com/analopez", browsed());
	}

	@Test
	public void repliesWithAPictureRetweetsAndFavourites() throws Exception {
		signIn("2871001004-SamAccessToken0004");
		open(CUP);
		EditText reply = view(R.id.twitter_single_reply);
		// The reply button fills the box with the author's handle and a trailing space, ready to
		// append to.
		view(R.id.twitter_single_imagereply).performClick();
		assertEquals("@mayabrews ", reply.getText().toString());
		reply.append("Lovely cup");

		// attach, remove, attach again
		pickPicture("cup.png");
		// The attached picture shows up as a twitpic link appended to the reply text.
		assertTrue(Host.until(() -> reply.getText().toString().contains("https://twitpic.com/"), 10000));
		// Clicking the picture button while a picture is attached asks "Remove picture";
		// confirming takes the link out of the reply again.
		view(R.id.twitter_single_picture).performClick();
		assertEquals("Remove picture", shadowOf(confirm()).getTitle().toString());
		assertFalse(reply.getText().toString().contains("twitpic"));
		pickPicture("cup2.png");
		assertTrue(Host.until(() -> reply.getText().toString().contains("https://twitpic.com/"), 10000));
		// The text is taken with the link included, because the sent reply must match it exactly.
		String withLink = reply.getText().toString();

		view(R.id.twitter_single_btnsubmit).performClick();
		assertTrue(Host.until(() -> "Replied".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The newest status comes first, so the reply is element 0, and it points at the opened
		// tweet through in_reply_to_status_id.
		JSONObject sent = Twitter.statusesOf("samquiet").get(0);
		assertEquals(withLink, sent.getString("text"));
		assertEquals(Long.parseLong(CUP), sent.getLong("in_reply_to_status_id"));

		// retweet asks first
		view(R.id.twitter_single_imageretweet).performClick();
		assertEquals("Retweet this to your followers?", shadowOf(confirm()).getMessage().toString());
		assertTrue(Host.until(() -> "Sam Quiet Retweeted".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(CUP, Twitter.statusesOf("samquiet").get(0).getJSONObject("retweeted_status").getString("id_str"));

		// Favourite goes ahead with no dialog and raises favorite_count from 2 to 3.
		view(R.id.twitter_single_imagefavorite).performClick();
		assertTrue(Host.until(() -> "Favourited by Sam Quiet".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, status("mayabrews", CUP).getInt("favorite_count"));
	}

	@Test
	public void asksForTextAndACheckedProfile() throws Exception {
		signIn("2871001004-SamAccessToken0004");
		open(CUP);
		int before = Twitter.statusesOf("samquiet").size();
		EditText reply = view(R.id.twitter_single_reply);
		// Whitespace-only reply text is refused.
		reply.setText("  ");
		view(R.id.twitter_single_btnsubmit).performClick();
		assertEquals("Enter text", ShadowToast.getTextOfLatestToast());

		ExpandableHeightListView profiles = view(R.id.twitter_single_profile_list);
		((CheckBox) profiles.getChildAt(0).findViewById(R.id.social_profile_singletweet_chk)).setChecked(false);
		reply.setText("Hello");
		view(R.id.twitter_single_btnsubmit).performClick();
		assertEquals("Please select profile(s) to reply", ShadowToast.getTextOfLatestToast());
		assertEquals("Hello", reply.getText().toString());
		// The toast is reset between actions, so each check sees a toast from its own action and
		// not a leftover.
		ShadowToast.reset();
		view(R.id.twitter_single_imageretweet).performClick();
		confirm();
		assertEquals("Please select profile(s) to reply", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		view(R.id.twitter_single_imagefavorite).performClick();
		assertEquals("Please select profile(s) to reply", ShadowToast.getTextOfLatestToast());
		// Idling gives any late request time to run; the unchanged status list and favourite count
		// show that none was sent.
		Host.idle(500);
		assertEquals(before, Twitter.statusesOf("samquiet").size());
		assertEquals(2, status("mayabrews", CUP).getInt("favorite_count"));
	}

	@Test
	public void aPickIsJudgedByItsFile() throws Exception {
		signIn("2871001004-SamAccessToken0004");
		open(CUP);
		EditText reply = view(R.id.twitter_single_reply);
		reply.setText("Hello");
		// A pick with no local file attaches nothing.
		pick(null);
		assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.camera, background(R.id.twitter_single_picture));
		assertEquals("Hello", reply.getText().toString());
		// A photo of several megapixels in a small file is attached.
		pickPicture("photo.png", 2000, 1500);
		assertTrue(Host.until(() -> reply.getText().toString().contains("https://twitpic.com/"), 10000));
	}

	@Test
	public void aFailedUploadAddsNoLink() throws Exception {
		// A profile whose token Twitter no longer accepts: TwitPic refuses the upload.
		signIn("revoked");
		open(CUP);
		EditText reply = view(R.id.twitter_single_reply);
		reply.setText("Hello");
		pickPicture("cup.png");
		assertEquals(View.VISIBLE, view(R.id.twitter_single_progressbar).getVisibility());
		assertTrue(Host.until(() -> view(R.id.twitter_single_progressbar).getVisibility() == View.GONE, 10000));
		assertEquals("Hello", reply.getText().toString());
	}

	@Test
	public void ageTextNamesMonths() {
		// Minutes, days, months and years each have a suffix; months use "mnth" for one and
		// "mnths" for more. 45 days gives one month, 100 days three months and 400 days one year.
		long minute = 60 * 1000L, day = 24 * 60 * minute;
		long now = System.currentTimeMillis();
		assertEquals("5m", Utility.getDateDifference(new Date(now - 5 * minute)));
		assertEquals("3d", Utility.getDateDifference(new Date(now - 3 * day)));
		assertEquals("1mnth", Utility.getDateDifference(new Date(now - 45 * day)));
		assertEquals("3mnths", Utility.getDateDifference(new Date(now - 100 * day)));
		assertEquals("1y", Utility.getDateDifference(new Date(now - 400 * day)));
	}
}
