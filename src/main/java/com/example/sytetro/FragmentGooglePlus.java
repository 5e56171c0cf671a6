/*
 * Reads the selected keyword rows from the local database, turns them into a search query, and
 * pages through posts from the Google Plus activities endpoint into a list view. onCreateView
 * starts GetSelectedKeyword only when a connection exists; its result builds the query, drops kept
 * rows if the query changed, and calls CheckGooglePlusValidations, which either starts the first
 * GooglePlusSearchPosts or reattaches kept rows, then installs the click and scroll listeners.
 * Reaching the list bottom requests the next page with the stored nextPageToken, and flag_loading
 * lets only one scroll-started request run at a time. The static paging fields are shared by every
 * instance, and onStop cancels a running search that onStart then restarts.
 */
package com.example.sytetro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.sytetro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGooglePlus extends Fragment {

	private static SharedPreferences mSharedPreferences;
	/**
	 * Index of the first visible row, rewritten on every scroll callback, so reattached rows
	 * reopen where the user left them.
	 */
	public static int startingcount_googleplus = 0;
	/**
	 * Row count when the last page was requested; after that page arrives the list is positioned
	 * at this value minus one, the last row of the previous page.
	 */
	public static int totallistitemsCount_googleplus = 0,
			visiblelistitemsCount_googleplus = 0;
	/**
	 * Turned false when a page returns an empty items array, which stops scroll paging until
	 * CheckGooglePlusValidations starts a new search.
	 */
	public static boolean OnScrollEvent_googleplus = true;
	/**
	 * Token from the last reply; empty for the first page, and also when the reply had no
	 * nextPageToken, in which case scrolling requests nothing more.
	 */
	public static String gplus_nextPageToken = "";
	/**
	 * Rows from every page so far, in arrival order; each map is keyed by the TAG_ constants below
	 * and handed whole to a new adapter after each page.
	 */
	ArrayList<HashMap<String, String>> oslist_googleplus = new ArrayList<HashMap<String, String>>();
	GooglePlusListViewAdapter adapter;
	private ListView lvlist;
	private ProgressDialog pDialog;
	/**
	 * Starts true so scroll callbacks before the first results cannot request a page.
	 */
	private boolean flag_loading = true;
	/**
	 * The search request last started, so onStop can cancel it while it runs and onStart can ask
	 * for its page again.
	 */
	private AsyncTask<String, String, JSONObject> gplus_searchTask;
	/**
	 * Pattern parseDateAPI writes and parseDate reads back, so both must keep using this same
	 * constant.
	 */
	private final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss+SSSS";
	DBHandler db;
	LinearLayout llprogressbar;
	private TextView txtGoogleplusLabel;
	private ConnectionDetector cd;

	private JSONParser jsonParser = new JSONParser();

	private String GPlusAppKey = "YOUR_GOOGLE_API_KEY";
	private String URL = "https://www.googleapis.com/plus/v1/activities";
	boolean Internetconnection = true;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Query of the last search; a newly built query that differs from it discards the kept rows.
	 */
	private String GooglePlusSearchText = "konnect social";
	/**
	 * Sent as maxResults, the number of posts asked for per page.
	 */
	String activitiescount = "20";

	// Post attributes Post_Google_Plus
	private final String TAG_PostId = "PostId";
	private final String TAG_Title = "Title";
	private final String TAG_Username = "Username";
	private final String TAG_ProfileImage = "ProfileImage";
	private final String TAG_Replies = "Replies";
	private final String TAG_Plusoners = "Plusoners";
	private final String TAG_Resharers = "Resharers";
	private final String TAG_PostImage = "PostImage";
	private final String TAG_CreatedAt = "CreatedAt";
	private final String TAG_DisplayName = "DisplayName";
	private final String TAG_DisplayImage = "DisplayImage";
	private final String TAG_DisplayUrl = "DisplayUrl";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_googleplus,
				container, false);
		llprogressbar = (LinearLayout) rootView
				.findViewById(R.id.googleplus_progressbar);
		lvlist = (ListView) rootView.findViewById(R.id.googleplus_list);
		txtGoogleplusLabel = (TextView) rootView
				.findViewById(R.id.googleplus_label);

		// Without a connection the view is returned empty: no keyword is read and no list
		// listeners are installed.
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			Internetconnection = false;
		} else {
			Internetconnection = true;
		}

		if (Internetconnection) {
			mSharedPreferences = getActivity().getApplicationContext()
					.getSharedPreferences("MyPref", 0);
			new GetSelectedKeyword().execute();
		}

		return rootView;
	}

	/**
	 * Called only from GetSelectedKeyword after the query is settled, so oslist_googleplus is
	 * already empty when the query changed.
	 */
	private void CheckGooglePlusValidations() {

		// An empty list means a new or changed query, so paging state is reset before the first
		// page is requested.
		if (oslist_googleplus.size() == 0) {
			oslist_googleplus = new ArrayList<HashMap<String, String>>();

			OnScrollEvent_googleplus = true;
			gplus_nextPageToken = "";
			// The first page is shown from its top, not at the row where the last search paged.
			totallistitemsCount_googleplus = 0;
			gplus_searchTask = new GooglePlusSearchPosts().execute();

		} else {
			// showing previous results at the last scroll position
			adapter = new GooglePlusListViewAdapter(getActivity()
					.getApplicationContext(), oslist_googleplus);
			lvlist.setAdapter(adapter);
			lvlist.setSelectionFromTop(startingcount_googleplus, 0);

			// Rows are already on screen, so scroll paging is allowed straight away.
			flag_loading = false;

		}

		// # OnItemClickListener #
		// Open webpage while clicked on item from the list view.
		lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView tvpostId = (TextView) view
						.findViewById(R.id.googleplus_post_id);

				// The text of the row's googleplus_post_id view is parsed as a URI and opened with
				// ACTION_VIEW.
				Uri uri = Uri.parse(tvpostId.getText().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);

			}
		});

		lvlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				startingcount_googleplus = firstVisibleItem;

				// The bottom is reached when the last visible row is the last row: first 15 plus
				// visible 5 equals total 20. A total of 0 is excluded so an empty list never
				// pages.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount != 0) {
					if ((OnScrollEvent_googleplus == true)
							&& (flag_loading == false)) {
						// Set before the request so further scroll callbacks during it cannot
						// start a second one; GooglePlusSearchPosts clears it when the reply
						// arrives.
						flag_loading = true;
						totallistitemsCount_googleplus = totalItemCount;
						visiblelistitemsCount_googleplus = visibleItemCount;

						if (!gplus_nextPageToken.equals("")) {
							gplus_searchTask = new GooglePlusSearchPosts().execute();
						}
					}
				}
			}
		});

	}

	/**
	 * Example: "2014-03-05T10:20:30.123Z" is read as UTC and written as
	 * "2014-03-05T10:20:30+0123", the millis padded to four digits. On a parse failure the empty
	 * string is returned.
	 */
	public String parseDateAPI(String APIDate) {
		// Converts the API timestamp (UTC) into DATE_FORMAT
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Date date;
		String NewDate = "";
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = sdf.parse(APIDate);
			SimpleDateFormat pstFormat = new SimpleDateFormat(DATE_FORMAT);
			pstFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			NewDate = pstFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return NewDate;
	}

	/**
	 * The string is parsed in the device's default zone, then the zone's raw offset is added, plus
	 * the DST savings when the current moment is in daylight time. An unparseable or empty string
	 * leaves when at 0, so the result is the epoch shifted by that offset.
	 */
	public Date parseDate(String utcLongDateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		long when = 0;
		try {
			when = sdf.parse(utcLongDateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date = new Date(when + TimeZone.getDefault().getRawOffset()
				+ (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone
						.getDefault().getDSTSavings() : 0));

		return date;
	}

	/** # Show Toast ## */
	public void Toast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Elapsed minutes are mapped to a label; shared bounds go to the earlier branch, so 45 minutes
	 * gives "45 minutes ago". 100 minutes gives 100/60 = "1 hours ago" and 3000 minutes gives
	 * 3000/1440 = "2 days ago". A future date gives a negative count, which falls to the last
	 * branch and gives "0 years ago".
	 */
	private String getGoogleDateDifference(Date thenDate) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		now.setTime(new Date());
		then.setTime(thenDate);

		// Get the represented date in milliseconds
		long nowMs = now.getTimeInMillis();
		long thenMs = then.getTimeInMillis();

		// Calculate difference in milliseconds
		long diff = nowMs - thenMs;

		// Calculate difference in minutes
		long diffMinutes = diff / (60 * 1000);

		long distanceInYears;

		if (0 <= diffMinutes && diffMinutes <= 1) {
			return "few seconds ago";
		} else if (1 <= diffMinutes && diffMinutes <= 45) {
			return diffMinutes + " minutes ago";
		} else if (45 <= diffMinutes && diffMinutes <= 89) {
			return "1 hour";
		} else if (90 <= diffMinutes && diffMinutes <= 1439) {
			return (diffMinutes / 60) + " hours ago";
		} else if (1440 <= diffMinutes && diffMinutes <= 2529) {
			return "1 day ago";
		} else if (2530 <= diffMinutes && diffMinutes <= 43199) {
			return (diffMinutes / 1440) + " days ago";
		} else if (43200 <= diffMinutes && diffMinutes <= 86399) {
			return "1 month ago";
		} else if (86400 <= diffMinutes && diffMinutes <= 525599) {
			return (diffMinutes / 43200) + " months ago";
		} else {
			distanceInYears = diffMinutes / 525600;
			return distanceInYears + " years ago";
		}
	}

	/**
	 * Reads the selected keyword off the UI thread; the result is used on the UI thread to build
	 * the query.
	 */
	private class GetSelectedKeyword extends
			AsyncTask<String, String, ArrayList<Keyword>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Keyword> doInBackground(String... args) {
			// read the selected keyword from the database
			ArrayList<Keyword> keyword_selected = null;

			try {

				// A detached fragment has no context for the database, so null is returned.
				if (getActivity() != null) {
					db = new DBHandler(getActivity().getApplicationContext());
					keyword_selected = db.Get_SelectedKeyword();
				}

			} catch (Exception e) {
				Log.e("Selected keyword - FragmentGoogleplus", e.toString());
			}

			return keyword_selected;
		}

		@Override
		protected void onPostExecute(ArrayList<Keyword> keyword_selected) {

			String strGoogleplusSearchtext = "";
			int i;

			// A null list, from a detached fragment or a database error, leaves the screen
			// untouched, and so does a fragment detached while the keyword was read.
			if (keyword_selected != null && getActivity() != null) {
				if (keyword_selected.size() != 0) {

					String dbcontains = keyword_selected.get(0).contains;
					// " OR "
					String dbandcontains = keyword_selected.get(0).andcontains;
					// " AND "

					if (dbcontains.toString().trim().length() != 0) {
						// Each comma item is trimmed, quoted if it holds a space, and joined with
						// " OR ": "cats, big dogs" becomes cats OR "big dogs". Blank items such as
						// the middle of "a,,b" are skipped.
						String[] dbcontains_array = dbcontains.split(",");
						String strdbcontains = "";

						for (i = 0; i < dbcontains_array.length; i++) {
							String strText;

							if (dbcontains_array[i].trim().indexOf(" ") != -1) {
								strText = "\""
										+ dbcontains_array[i].trim() + "\"";
							} else {
								strText = dbcontains_array[i].trim();
							}

							if (!strText.trim().equals("")) {
								if (!strdbcontains.trim().equals("")) {
									strdbcontains = strdbcontains + " OR "
											+ strText.trim();
								} else {
									strdbcontains = strText.trim();
								}
							}
						}

						if (!strdbcontains.trim().equals("")) {
							strGoogleplusSearchtext = strdbcontains.trim();
						}
					}

					// The second field is added only when the first produced text; its items are
					// also joined with " OR " and appended after a space, so "red" gives cats OR
					// "big dogs" red.
					if (dbandcontains.toString().trim().length() != 0
							&& !strGoogleplusSearchtext.equals("")) {
						String[] dbandcontains_array = dbandcontains.split(",");

						String strdbandcontains = "";
						for (i = 0; i < dbandcontains_array.length; i++) {
							String strText;
							if (dbandcontains_array[i].trim().indexOf(" ") != -1) {
								strText = "\""
										+ dbandcontains_array[i].trim() + "\"";
							} else {
								strText = dbandcontains_array[i].trim();
							}

							if (!strText.trim().equals("")) {
								if (!strdbandcontains.trim().equals("")) {
									strdbandcontains = strdbandcontains
											+ " OR " + strText.trim();
								} else {
									strdbandcontains = strText.trim();
								}
							}
						}

						if (!strdbandcontains.trim().equals("")) {
							strGoogleplusSearchtext = strGoogleplusSearchtext
									.trim() + " " + strdbandcontains.trim();
						}
					}

					// An unchanged query keeps the existing rows, which CheckGooglePlusValidations
					// then shows again at the saved position.
					if (!strGoogleplusSearchtext.equals(GooglePlusSearchText)) {
						// # Changed GooglePlusSearchText Object checking #
						oslist_googleplus = new ArrayList<HashMap<String, String>>();
						GooglePlusSearchText = strGoogleplusSearchtext;
					}
					CheckGooglePlusValidations();

				} else {
					// if DB size == 0 then fires intent
					Intent newIntent = new Intent(getActivity(),
							newkeyword.class);
					// No keyword rows at all opens the newkeyword screen instead of searching.
					startActivity(newIntent);
				}
			}
		}
	}

	/**
	 * Fetches one page for the current query and token, appends its posts as rows and rebuilds the
	 * adapter.
	 */
	private class GooglePlusSearchPosts extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			txtGoogleplusLabel.setVisibility(View.GONE);
			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// get the json string from the server
			JSONObject jsongplus = null;

			try {

				// pageToken is sent even when empty, which asks for the first page.
				List<NameValuePair> params = new ArrayList<NameValuePair>(4);
				params.add(new BasicNameValuePair("query",
						GooglePlusSearchText));
				params.add(new BasicNameValuePair("key", GPlusAppKey));
				params.add(new BasicNameValuePair("maxResults",
						activitiescount));
				params.add(new BasicNameValuePair("pageToken", gplus_nextPageToken));

				// A task cancelled by onStop before this point makes no request and returns null.
				if (!isCancelled()) {
					jsongplus = jsonParser.makeHttpRequest(URL, "GET", params);
				}

			} catch (Exception e) {
				Log.e("Error", e.toString());
			}

			return jsongplus;
		}

		@Override
		protected void onPostExecute(JSONObject jsonplus) {

			llprogressbar.setVisibility(View.GONE);
			// Cleared whatever the reply, so scrolling can ask again for a page that failed.
			flag_loading = false;

			// A null response only hides the progress bar; the list and the token are left as
			// they were.
			if (jsonplus != null) {
				// The token is replaced by the reply's; a reply without nextPageToken leaves it
				// empty, which ends scroll paging.
				gplus_nextPageToken = "";
				try {

					try {
						gplus_nextPageToken = jsonplus.getString("nextPageToken");
					} catch (Exception e) {
						gplus_nextPageToken = "";
					}

					// Stays empty when the reply has no items node, so the no-results label below
					// still runs.
					JSONArray jsonArray = new JSONArray();

					try {
						jsonArray = jsonplus.getJSONArray("items");

						if (jsonArray.length() != 0) {

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								if (object.length() > 0) {
									// Post attributes Post_Google_Plus
									String PostImage = "";
									// Display attributes for Display_Google_Plus
									String DisplayName = "";
									String DisplayImage = "";
									String DisplayUrl = "";

									// Only photo and video attachments give an image; when several
									// do, the last one wins, and any missing field resets the
									// image to empty.
									try {

										JSONArray jsonArrayAttachment = object
												.getJSONObject("object")
												.getJSONArray("attachments");

										for (int j = 0; j < jsonArrayAttachment
												.length(); j++) {
											JSONObject objectAttachment = jsonArrayAttachment
													.getJSONObject(j);

											if (objectAttachment.length() > 0) {
												String objectType = objectAttachment
														.getString("objectType");

												if (objectType.equals("photo")) {
													PostImage = objectAttachment
															.getJSONObject(
																	"image")
															.getString("url");

												} else if (objectType
														.equals("video")) {

													PostImage = objectAttachment
															.getJSONObject(
																	"image")
															.getString("url");

												}
											}
										}

									} catch (Exception e) {
										PostImage = "";
									}

									// A post missing any field read below throws to the outer
									// catch, which drops the rest of that page, while rows already
									// added stay.
									HashMap<String, String> map = new HashMap<String, String>();

									// Post attributes Post_Google_Plus
									map.put(TAG_PostId, object.getString("url"));
									map.put(TAG_Title,
											object.getString("title"));
									map.put(TAG_Username, object
											.getJSONObject("actor")
											.getString("displayName"));
									map.put(TAG_ProfileImage, object
											.getJSONObject("actor")
											.getJSONObject("image")
											.getString("url"));
									map.put(TAG_Replies,
											object.getJSONObject("object")
													.getJSONObject("replies")
													.getString("totalItems")
													+ " replies");
									map.put(TAG_Plusoners,
											object.getJSONObject("object")
													.getJSONObject("plusoners")
													.getString("totalItems")
													+ " plusones");
									map.put(TAG_Resharers,
											object.getJSONObject("object")
													.getJSONObject("resharers")
													.getString("totalItems")
													+ " reshares");

									map.put(TAG_PostImage, PostImage);
									// The published time goes through parseDateAPI and parseDate,
									// then becomes a relative label such as "5 minutes ago".
									map.put(TAG_CreatedAt,
											getGoogleDateDifference(parseDate(parseDateAPI(object
													.getString("published")))));
									// Display attributes for Display_Google_Plus
									map.put(TAG_DisplayImage, DisplayImage);
									map.put(TAG_DisplayName, DisplayName);
									map.put(TAG_DisplayUrl, DisplayUrl);

									oslist_googleplus.add(map);
								}
							}

						} else {
							// Stop on scroll if the search text has no more results.
							OnScrollEvent_googleplus = false;
						}
					} catch (Exception e) {
						Log.e("Items node - FragmentGooglePlus", "No items node "+ e);
					}

					flag_loading = false;

					// A new adapter is set over the whole list, so each page replaces the adapter
					// rather than notifying the old one.
					if (getActivity() != null) {
						adapter = new GooglePlusListViewAdapter(getActivity()
								.getApplicationContext(), oslist_googleplus);
						lvlist.setAdapter(adapter);
						lvlist.setSelectionFromTop(
								totallistitemsCount_googleplus - 1, 0);
					}

					// An empty page shows "No result found" when the list has no rows, otherwise
					// "No more results found".
					if (jsonArray.length() == 0) {
						if (lvlist.getCount() == 0) {
							// Show the label if no data is persent
							txtGoogleplusLabel.setVisibility(View.VISIBLE);
							txtGoogleplusLabel.setText("No result found for " + GooglePlusSearchText);

						} else {
							// Showing the label if the search text has no more
							// items for scrolling.

							txtGoogleplusLabel.setVisibility(View.VISIBLE);
							txtGoogleplusLabel.setText("No more results found for "
											+ GooglePlusSearchText);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// A search cancelled by onStop asks for its page again.
		if (gplus_searchTask != null && gplus_searchTask.isCancelled()) {
			// The restarted task uses the stored token, so the cancelled page is asked for again.
			gplus_searchTask = new GooglePlusSearchPosts().execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// AsyncTask skips onPostExecute for a cancelled task, so the progress bar and flag_loading
		// stay as they were until onStart restarts the search.
		if (gplus_searchTask != null && gplus_searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			gplus_searchTask.cancel(true);
		}
	}

}
