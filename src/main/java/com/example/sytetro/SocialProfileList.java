/*
 * Shows Twitter, LinkedIn and Facebook profiles from the local database in one list and handles
 * the row menu. onCreate reads the media ids from string resources and wires the buttons. onResume
 * calls LoadSocialProfiles, which rebuilds the adapter, so every change is shown by reloading.
 * Menu actions read the record id, user id and media id back from hidden views in the pressed row,
 * act on the matching table, then reload. The static media ids are set in onCreate before the
 * first onResume reads them.
 */
package com.example.sytetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.appliaction.SocialProfileModel;
import com.example.sytetro.cursor.FacebookProfiles;
import com.example.sytetro.cursor.LinkedInProfiles;
import com.example.sytetro.cursor.TwitterProfiles;
import com.sytetro.R;

import java.util.ArrayList;

/**
 * Lists the stored social profiles and marks the primary one. A long press offers compose, make
 * primary and delete; "(+) Add" and the sign-in button add a Twitter profile through TwLogin. The
 * extra "Action" = "Add" opens that sign-in at once.
 */
public class SocialProfileList extends Activity {

	/**
	 * A new handler is created before each use and stored here; no call depends on an earlier one.
	 */
	DBHandler db;

	/** List view **/
	ListView lvProfiles_List;
	LinearLayout rl;
	ImageButton btnLogin;
	Button btnAdcontrol;

	/** List view adapter **/
	private SocialProfileList_ListViewAdapter adapter;

	// -------------- Social Profile media -----------//
	static String SOCIALPROFILEMEDIATWITTER;
	static String SOCIALPROFILEMEDIALINKEDIN;
	static String SOCIALPROFILEMEDIAFACEBOOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_profile_list);

		// Each row keeps its media id as text; the menu actions use it to pick the table.
		SOCIALPROFILEMEDIATWITTER = getString(R.string.social_profile_master_twitter);
		SOCIALPROFILEMEDIALINKEDIN = getString(R.string.social_profile_master_linkedin);
		SOCIALPROFILEMEDIAFACEBOOK = getString(R.string.social_profile_master_facebook);

		rl = (LinearLayout) findViewById(R.id.social_profile_list_layout);
		lvProfiles_List = (ListView) findViewById(R.id.social_profile_list_list);
		btnLogin = (ImageButton) findViewById(R.id.social_profile_list_buttonLogin);
		btnAdcontrol = (Button) findViewById(R.id.social_profile_list_adcontrol);

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lvProfiles_List);

		btnAdcontrol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad button opens the ad_link string with whatever app handles a view intent
				// for it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.ad_link))));
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TwLogin is started without waiting for a result; a new profile shows on return
				// because onResume reloads the list.
				startActivity(new Intent(SocialProfileList.this, TwLogin.class));
			}
		});

		// TweetCompose's add button sends "Action" = "Add": the sign-in opens straight away, and
		// this list is shown again when it is closed. A recreated activity does not open it again.
		Bundle extras = getIntent().getExtras();
		if (savedInstanceState == null && extras != null && "Add".equals(extras.getString("Action"))) {
			startActivity(new Intent(SocialProfileList.this, TwLogin.class));
		}
	}

	/**
	 * The list is rebuilt on every resume, so a profile added, changed or deleted elsewhere shows
	 * on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LoadSocialProfiles();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The inflated items map to compose, primary and delete in onContextItemSelected.
		getMenuInflater().inflate(R.menu.context_menu_socialprofile_list, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu was registered on the ListView, so its info is an AdapterContextMenuInfo and
		// targetView is the pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The values are read back from the row the menu was opened on.
		String RecordId = ((TextView) info.targetView.findViewById(R.id.social_profiles_recordid)).getText().toString();
		String UserId = ((TextView) info.targetView.findViewById(R.id.social_profiles_twitteruserid)).getText().toString();
		String Media = ((TextView) info.targetView.findViewById(R.id.social_profiles_masterid)).getText().toString();

		switch (item.getItemId()) {
		case R.id.socilaprofilelist_compose:
			// TweetCompose marks the profile with this id as the sender.
			Intent intent = new Intent(SocialProfileList.this, TweetCompose.class);
			// UserId is the network's user id, not the local record id.
			intent.putExtra("TwitterUserId", UserId);
			startActivity(intent);
			return true;
		case R.id.socilaprofilelist_primary:
			// Only Twitter profiles have a primary flag.
			if (Media.equals(SOCIALPROFILEMEDIATWITTER)) {
				try {
					db = new DBHandler(getApplicationContext());
					// UserId is parsed as a long; text that is not a number throws and is reported
					// as not updated.
					db.Update_TwitterProfilePrimary(Long.valueOf(UserId));
					Show_Toast("Updated");
				} catch (Exception e) {
					Log.e("Primary profile", e.toString());
					Show_Toast("Not updated");
				}
			} else {
				Show_Toast("Not updated");
			}
			// The list is reloaded whether or not the update succeeded, so the marker follows what
			// the database now holds.
			LoadSocialProfiles();
			return true;
		case R.id.socilaprofilelist_delete:
			try {
				db = new DBHandler(getApplicationContext());
				// RecordId is the table's row id, unlike the user id used for primary, and the
				// media id picks the table the row is removed from.
				if (Media.equals(SOCIALPROFILEMEDIATWITTER))
					db.Delete_TwitterProfile(Integer.parseInt(RecordId));
				else if (Media.equals(SOCIALPROFILEMEDIALINKEDIN))
					db.Delete_LinkedInProfiles(Integer.parseInt(RecordId));
				else if (Media.equals(SOCIALPROFILEMEDIAFACEBOOK))
					db.Delete_FacebookProfiles(Integer.parseInt(RecordId));
				Show_Toast("Deleted");
			} catch (Exception e) {
				Log.e("Delete profile", e.toString());
				Show_Toast("Not deleted");
			}
			LoadSocialProfiles();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added with id Menu.NONE, which is 0, so onOptionsItemSelected matches it as
		// case 0.
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "(+) Add");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button opens the ad link instead of navigating up.
		case android.R.id.home:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.ad_link))));
			return true;
		// Matches the "(+) Add" item, which opens Twitter sign-in just as the login button does.
		case 0:
			startActivity(new Intent(SocialProfileList.this, TwLogin.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void Show_Toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Rows are built as TweetCompose builds them: Twitter, then LinkedIn, then Facebook. The
	 * Twitter profile flagged primary (or else the first one) carries the marker; a LinkedIn or
	 * Facebook row carries it only when no row came before it. With no rows the sign-in button
	 * shows instead of the list.
	 */
	private void LoadSocialProfiles() {

		ArrayList<SocialProfileModel> models = new ArrayList<SocialProfileModel>();
		// True once Twitter has any profile or a row has taken the marker; while it is false, the
		// next LinkedIn or Facebook row takes the marker.
		boolean HasOneItem = false;
		// Holds the primary Twitter user id as text; it stays empty when there are no Twitter
		// profiles.
		String TwUserId = "";
		db = new DBHandler(getApplicationContext());
		try {
			//////////////  Twitter ///////////////
			ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles();
			if (profile_list != null && profile_list.size() != 0) {
				HasOneItem = true;
				// When several profiles are flagged primary, the last one wins. Example: ids 11
				// (not primary), 22 (primary) and 33 (primary) give "33"; with none flagged, the
				// first id "11" is used.
				for (int i = 0; i < profile_list.size(); i++) {
					if (profile_list.get(i).IsPrimary) {
						TwUserId = String.valueOf(profile_list.get(i).TWUserId);
					}
				}
				if (TwUserId.equals("")) {
					TwUserId = String.valueOf(profile_list.get(0).TWUserId);
				}
				for (int i = 0; i < profile_list.size(); i++) {
					SocialProfileModel model = new SocialProfileModel();
					model.RecordId = String.valueOf(profile_list.get(i).RecordId);
					model.UserId = String.valueOf(profile_list.get(i).TWUserId);
					model.ProfileImage = profile_list.get(i).ProfileImage;
					model.Username = profile_list.get(i).UserName;
					model.Screenname = profile_list.get(i).ScreenName;
					// A drawable name passed as text for the row to show its network icon.
					model.SocialProfile = "drawable/twittercolor";
					model.SocialProfileMedia = SOCIALPROFILEMEDIATWITTER;
					// Every Twitter row whose user id equals TwUserId is marked, so two rows with
					// the same id would both carry the marker.
					model.IsPrimary = model.UserId.equals(TwUserId);
					models.add(model);
				}
			}
			//////////////  LinkedIn ///////////////
			ArrayList<LinkedInProfiles> li_profile_list = db.Get_LIProfiles();
			if (li_profile_list != null && li_profile_list.size() != 0) {
				for (int i = 0; i < li_profile_list.size(); i++) {
					SocialProfileModel model = new SocialProfileModel();
					model.RecordId = String.valueOf(li_profile_list.get(i).RecordId);
					model.UserId = String.valueOf(li_profile_list.get(i).ProfileId);
					model.ProfileImage = li_profile_list.get(i).ProfileImage;
					model.Username = li_profile_list.get(i).FirstName + " "
							+ li_profile_list.get(i).LastName;
					model.SocialProfile = "drawable/linkedincolor";
					model.SocialProfileMedia = SOCIALPROFILEMEDIALINKEDIN;
					// A LinkedIn profile id equal to the chosen Twitter id also takes the marker.
					// Example: with no Twitter profiles and two LinkedIn rows, only the first is
					// marked, because HasOneItem is false only for it.
					if (model.UserId.equals(TwUserId) || HasOneItem == false) {
						model.IsPrimary = true;
						HasOneItem = true;
					}
					models.add(model);
				}
			}
			//////////////  Facebook ///////////////
			ArrayList<FacebookProfiles> fb_profile_list = db.Get_FBProfiles();
			if (fb_profile_list != null && fb_profile_list.size() != 0) {
				for (int i = 0; i < fb_profile_list.size(); i++) {
					SocialProfileModel model = new SocialProfileModel();
					model.RecordId = String.valueOf(fb_profile_list.get(i).RecordId);
					model.UserId = String.valueOf(fb_profile_list.get(i).UserId);
					model.ProfileImage = fb_profile_list.get(i).ProfileImage;
					model.Username = fb_profile_list.get(i).UserName;
					model.SocialProfile = "drawable/facebookcolor";
					model.SocialProfileMedia = SOCIALPROFILEMEDIAFACEBOOK;
					// With no Twitter or LinkedIn rows, the first Facebook row is marked the same
					// way.
					if (model.UserId.equals(TwUserId) || HasOneItem == false) {
						model.IsPrimary = true;
						HasOneItem = true;
					}
					models.add(model);
				}
			}
		} catch (Exception e) {
			// A failure in any table keeps the rows already built, so the list shows a partial
			// result rather than none.
			Log.e("Existing profile list - SocialProfileList", e.toString());
		}

		// A new adapter replaces the old one on every load instead of updating it.
		adapter = new SocialProfileList_ListViewAdapter(getApplicationContext(), models);
		lvProfiles_List.setAdapter(adapter);

		// rl holds the list; the sign-in button takes its place only when no profile exists.
		if (models.size() != 0) {
			rl.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
		} else {
			rl.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
		}
	}
}
