/*
 * Drives TweetCompose against two stored profiles, Maya primary, and checks the profile
 * checkboxes, the character counter, picture picking, scheduling and what reaches Backend and
 * Twitter. setUp shifts the default time zone so local time is about noon, and tearDown restores
 * the zone saved when the instance was made. Helpers open the screen with a TwitterUserId extra,
 * type text, and pick pictures through Gallery, which is registered as the MediaStore provider.
 * They also drive the schedule and time-picker dialogs, idling the main looper after each button.
 * sendToBackend and posted read the outcome from Backend.messages() and Twitter.statusesOf().
 */
package com.example.sytetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sytetro.Database.DBHandler;
import com.sytetro.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import standin.Backend;
import standin.Host;
import standin.StandIns;
import standin.Twitter;

/** Compose, schedule and send to the checked profiles through the backend. */
@RunWith(RobolectricTestRunner.class)
public class TweetComposeTest {
	/**
	 * Profile ids, used both as stored user ids and, as strings, as the TwitterUserId extra.
	 */
	static final long MAYA = 2871001001L, TOM = 2871001002L;

	/**
	 * JUnit builds a new instance per test, so this holds the zone as it was before setUp changed
	 * it.
	 */
	TimeZone zone = TimeZone.getDefault();
	ActivityController<TweetCompose> screen;
	TweetCompose compose;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		Twitter.reset();
		// The schedule rules compare dates in the device's zone: one where it is about noon now
		// keeps now + 8..10 minutes on today's date.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
		// Two stored profiles, as TwLogin and the Twitter tab store them, Maya primary.
		new DBHandler(RuntimeEnvironment.getApplication()).InsertUpdate_TwitterProfiles(MAYA, "Maya Brewer", "mayabrews",
				"2871001001-MayaAccessToken0001", "MayaTokenSecret0001", "", "", false, 1, 1, 12, "", 1, false, 20, "http://pbs.twimg.com/profile_images/" + MAYA + "/maya_normal.png");
		// Tom is stored the same way with his own token and secret, so every test starts with two
		// rows.
		new DBHandler(RuntimeEnvironment.getApplication()).InsertUpdate_TwitterProfiles(TOM, "Tom Rider", "tomrides",
				"2871001002-TomAccessToken0002", "TomTokenSecret0002", "", "", false, 2, 2, 3, "", 1, false, 20, "http://pbs.twimg.com/profile_images/" + TOM + "/tom_normal.png");
		// Making Maya primary puts her first in the profile list and checked when no user id is
		// passed.
		new DBHandler(RuntimeEnvironment.getApplication()).Update_TwitterProfilePrimary(MAYA);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void sendsNowWithPictureToEveryCheckedProfile() throws Exception {
		// An empty user id is what the tabs' menu sends, so the primary profile starts checked.
		open(""); // the tabs' menu
		ListView list = compose.findViewById(R.id.twitter_tweet_profile_list);
		assertEquals(2, list.getCount());
		assertEquals("Maya Brewer", text(R.id.twitter_tweet_name));
		assertTrue(checked(0));
		assertFalse(checked(1));
		// Clicking row 1 checks Tom as well, so the message goes to both accounts.
		list.performItemClick(list.getChildAt(1), 1, 1);
		type("Cold brew season is open");
		// "Cold brew season is open" is 24 characters, so the counter shows 140 − 24 = 116.
		assertEquals(String.valueOf(140 - 24), text(R.id.twitter_tweet_count));

		pickPicture();
		ImageView thumbnail = compose.findViewById(R.id.twitter_tweet_selected_picture);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		assertNotNull(thumbnail.getDrawable());
		// An attached picture costs 23 characters: 140 − 23 − 24 = 93.
		assertEquals(String.valueOf(140 - 23 - 24), text(R.id.twitter_tweet_count));

		// The message count is taken before sending, so the new messages can be sliced out
		// afterwards.
		int sent = Backend.messages().size();
		send();
		assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());
		// The form clears at once after sending, before the posts arrive.
		assertEquals("", text(R.id.twitter_tweet_text));
		assertEquals(View.GONE, thumbnail.getVisibility());
		assertEquals("140", text(R.id.twitter_tweet_count));

		// Twitter lists statuses newest first, so index 0 is the post just made.
		assertTrue(Host.until(() -> posted("mayabrews", "Cold brew season is open") && posted("tomrides", "Cold brew season is open"), 10000));
		JSONObject tweet = Twitter.statusesOf("tomrides").get(0);
		assertEquals("photo", tweet.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getString("type"));
		List<Map<String, String>> messages = Backend.messages().subList(sent, sent + 2);
		// One message is sent per checked profile, each with its own token, and Tom's carries the
		// image.
		assertTrue(messages.stream().anyMatch(m -> m.get("Token").equals("2871001002-TomAccessToken0002") && !m.get("ScheduledImage").isEmpty()));
		// An unscheduled send leaves ScheduleDateTime empty.
		assertTrue(messages.stream().allMatch(m -> m.get("ScheduleDateTime").isEmpty()));
	}

	@Test
	public void scheduledMessageIsPostedWhenItsTimeComesAndTheNextGoesNow() throws Exception {
		open("");
		type("Roasting at noon");
		// Nine minutes ahead falls inside the allowed window; seconds and milliseconds are zeroed
		// because the picker sets only hour and minute.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 9);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		AlertDialog dialog = scheduleDialog();
		pickTime(dialog, at);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Map<String, String> message = sendToBackend();
		// The backend receives the time in GMT in this pattern with milliseconds, so it is
		// compared after conversion from the local zone.
		SimpleDateFormat gmt = new SimpleDateFormat("d MMM yyyy HH:mm:ss.SSS");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals(gmt.format(at.getTime()), message.get("ScheduleDateTime"));
		Host.idle(300);
		// The message waits at the backend instead of being posted right away.
		assertFalse(posted("mayabrews", "Roasting at noon"));
		// postDue at the scheduled instant releases the message to Twitter.
		Backend.postDue(at.getTimeInMillis());
		assertTrue(posted("mayabrews", "Roasting at noon"));

		// The form shows "not scheduled" after the send, so the next message goes out now.
		type("Second cup");
		// An empty ScheduleDateTime shows the schedule was reset after the previous send.
		assertEquals("", sendToBackend().get("ScheduleDateTime"));
		assertTrue(Host.until(() -> posted("mayabrews", "Second cup"), 10000));
	}

	@Test
	public void removedPictureIsNotSent() throws Exception {
		open("");
		type("No picture after all");
		pickPicture();
		// Tapping the thumbnail asks whether to remove the picture; the positive button confirms.
		compose.findViewById(R.id.twitter_tweet_selected_picture).performClick();
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, compose.findViewById(R.id.twitter_tweet_selected_picture).getVisibility());
		// "No picture after all" is 20 characters, and the 23 charged for the picture are given
		// back.
		assertEquals(String.valueOf(140 - 20), text(R.id.twitter_tweet_count));
		assertEquals("", sendToBackend().get("ScheduledImage"));
	}

	@Test
	public void aPickIsJudgedByItsFile() throws Exception {
		open("");
		type("Big cup");
		// A pick with no local file attaches nothing.
		pick(null);
		// A null path makes Gallery answer a row with a null value, which the screen refuses with
		// this toast.
		assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, compose.findViewById(R.id.twitter_tweet_selected_picture).getVisibility());
		// "Big cup" is 7 characters, and nothing is charged for the refused picture.
		assertEquals(String.valueOf(140 - 7), text(R.id.twitter_tweet_count));
		// A photo of several megapixels in a small file is attached.
		pickPicture(2000, 1500);
		assertEquals(View.VISIBLE, compose.findViewById(R.id.twitter_tweet_selected_picture).getVisibility());
		assertEquals(String.valueOf(140 - 23 - 7), text(R.id.twitter_tweet_count));
		assertFalse(sendToBackend().get("ScheduledImage").isEmpty());
	}

	@Test
	public void checkedProfileScrolledOutOfViewIsPostedTo() throws Exception {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		// Twelve extra profiles make 14 rows, more than fit on screen, so Tom's row at position 13
		// is never drawn.
		for (long id = 1; id <= 12; id++)
			db.InsertUpdate_TwitterProfiles(id, "Reader " + id, "reader" + id, "Token" + id, "Secret" + id, "", "", false, 0, 0, 0, "", 0,
					false, 0, "http://pbs.twimg.com/profile_images/" + id + "/reader_normal.png");
		open(String.valueOf(TOM)); // SocialProfileList's Compose: Tom's row starts checked and comes last
		ListView list = compose.findViewById(R.id.twitter_tweet_profile_list);
		assertEquals(14, list.getCount());
		// This confirms Tom's row is outside the visible children, so its checked state cannot
		// live in a row view.
		assertTrue(list.getLastVisiblePosition() < 13);
		type("From the end of the list");
		int sent = Backend.messages().size();
		send();
		assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.until(() -> Backend.messages().size() > sent, 10000));
		// The first new message carries Tom's token, so the checked state kept for the off-screen
		// row reached the send.
		assertEquals("2871001002-TomAccessToken0002", Backend.messages().get(sent).get("Token"));
	}

	@Test
	public void timePickerOpenWhenTheScreenTurnsComesBack() throws Exception {
		open("");
		// The time picker is opened from the schedule dialog and left showing.
		scheduleDialog().findViewById(R.id.schedule_tweet_screen_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() rebuilds the activity as a screen rotation would; the picker must be shown
		// again by the new instance.
		compose = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		click(picker, TimePickerDialog.BUTTON_POSITIVE);
		type("After the turn");
		// Confirming only the picker, without the schedule dialog's positive button, schedules
		// nothing.
		assertEquals("", sendToBackend().get("ScheduleDateTime"));
	}

	@Test
	public void counterTurnsRedPastTheLimitAndDisablesSend() throws Exception {
		open("");
		// new char[141] holds 141 '\0' characters, and replace turns them into 141 'a's, one over
		// the 140 limit.
		type(new String(new char[141]).replace('\0', 'a'));
		TextView count = compose.findViewById(R.id.twitter_tweet_count);
		assertEquals("-1", count.getText().toString());
		assertEquals(Color.parseColor("#D64A3A"), count.getCurrentTextColor());
		assertFalse(compose.findViewById(R.id.twitter_tweet_submit).isEnabled());
		// With no Twitter profile checked the limit is 700.
		ListView list = compose.findViewById(R.id.twitter_tweet_profile_list);
		// Unchecking Maya, the only checked profile, leaves no Twitter profile checked, so the
		// counter shows 700 − 141 = 559.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(String.valueOf(700 - 141), count.getText().toString());
		assertTrue(compose.findViewById(R.id.twitter_tweet_submit).isEnabled());
	}

	@Test
	public void scheduleEarlierThanEightMinutesIsRefusedAndCancelClearsIt() throws Exception {
		open("");
		Calendar soon = Calendar.getInstance();
		// Five minutes is under the eight-minute minimum, so the pick is refused with a toast.
		soon.add(Calendar.MINUTE, 5);
		AlertDialog dialog = scheduleDialog();
		pickTime(dialog, soon);
		assertEquals("Not allowed", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 9);
		pickTime(dialog, later);
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Reopening the schedule dialog and cancelling clears the time accepted just before.
		click(scheduleDialog(), AlertDialog.BUTTON_NEGATIVE);
		type("Not scheduled");
		assertEquals("", sendToBackend().get("ScheduleDateTime"));
	}

	@Test
	public void asksForTextAndProfileAndOffersMoreProfiles() throws Exception {
		open(String.valueOf(TOM)); // SocialProfileList's Compose
		// With Tom's id passed, his row is checked and Maya's is not, even though Maya is primary.
		assertEquals("Tom Rider", text(R.id.twitter_tweet_name));
		assertFalse(checked(0));
		assertTrue(checked(1));
		send();
		assertEquals("Enter text", ShadowToast.getTextOfLatestToast());

		ListView list = compose.findViewById(R.id.twitter_tweet_profile_list);
		// Unchecking Tom leaves no profile checked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		type("To nobody");
		int sent = Backend.messages().size();
		send();
		assertEquals("Please select profile(s) to send message", ShadowToast.getTextOfLatestToast());
		// The refused send keeps the typed text.
		assertEquals("To nobody", text(R.id.twitter_tweet_text));
		// Idling gives a wrongly sent message time to arrive before the count is compared.
		Host.idle(300);
		assertEquals(sent, Backend.messages().size());

		compose.findViewById(R.id.social_profile_list_addprofiles).performClick();
		assertEquals(SocialProfileList.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
	}

	/** The host's gallery: the MediaStore provider, answering the path of the picture the test made. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; pick sets it before
		 * registering.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single value means the query must ask for exactly one column, since
			// MatrixCursor.addRow refuses a row whose length differs from the column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void open(String twitterUserId) {
		screen = Robolectric.buildActivity(TweetCompose.class,
				new Intent(RuntimeEnvironment.getApplication(), TweetCompose.class).putExtra("TwitterUserId", twitterUserId)).setup();
		compose = screen.get();
	}

	private void pickPicture() throws Exception {
		pickPicture(64, 48);
	}

	private void pickPicture(int width, int height) throws Exception {
		// The same cache file is overwritten on each pick, holding a black RGB PNG of the given
		// size.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cup.png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		pick(file.getPath());
	}

	/** Picks path in the gallery; null stands for a picture with no local file. */
	private void pick(String path) throws Exception {
		Gallery.path = path;
		// Registering under MediaStore's authority routes the screen's queries on the picked
		// content URI to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		compose.findViewById(R.id.twitter_tweet_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result URI points into the external images table, and the screen resolves it through
		// Gallery to path.
		shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	private AlertDialog scheduleDialog() {
		compose.findViewById(R.id.twitter_tweet_calendar).performClick();
		// Clicking the calendar button shows the schedule dialog, which is then the latest dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void pickTime(AlertDialog dialog, Calendar at) {
		dialog.findViewById(R.id.schedule_tweet_screen_time).performClick();
		// The time picker is shown through the main looper, so it exists only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only hour and minute are set; the date comes from the picker's own day.
		picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		click(picker, TimePickerDialog.BUTTON_POSITIVE);
	}

	/** Dialogs hand a button's click to the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(String text) {
		((EditText) compose.findViewById(R.id.twitter_tweet_text)).setText(text);
	}

	private void send() {
		compose.findViewById(R.id.twitter_tweet_submit).performClick();
	}

	private String text(int id) {
		return ((TextView) compose.findViewById(id)).getText().toString();
	}

	private boolean checked(int row) {
		ListView list = compose.findViewById(R.id.twitter_tweet_profile_list);
		// getChildAt reaches only rows on screen, so row must be visible.
		return ((CheckBox) list.getChildAt(row).findViewById(R.id.tweet_compose_chk)).isChecked();
	}

	/** Sends and gives the message the backend received. */
	private Map<String, String> sendToBackend() throws InterruptedException {
		// The count is taken before sending, so the wait below ends once a new message arrives.
		int sent = Backend.messages().size();
		send();
		Host.until(() -> Backend.messages().size() > sent, 10000);
		List<Map<String, String>> messages = Backend.messages();
		// The newest message is last in Backend's list.
		return messages.get(messages.size() - 1);
	}

	private static boolean posted(String screenName, String text) {
		try {
			// startsWith lets the stored status carry more text after what was typed.
			return Twitter.statusesOf(screenName).get(0).getString("text").startsWith(text);
		} catch (Exception e) {
			// getString throws the checked JSONException; wrapping it lets posted be called inside
			// lambdas while still failing the test.
			throw new AssertionError(e);
		}
	}
}
