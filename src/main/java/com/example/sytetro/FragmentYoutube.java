/*
 * Shows video search results for the user's selected keyword in a paged list. onCreateView checks
 * connectivity and starts GetSelectedKeyword, which reads the keyword from the database, builds a
 * query string and calls CheckYoutubeValidations. That method either starts YoutubeSearchPosts for
 * the first page or shows again the rows already kept in oslist_youtube. Each finished search
 * appends rows to oslist_youtube, stores the next page token and rebuilds the adapter, and the
 * scroll listener starts the next search when the last row comes on screen. The paging fields are
 * static, so every instance of the fragment shares them, and onStop and onStart cancel and restart
 * a running search.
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

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentYoutube extends Fragment {
	YoutubeListViewAdapter adapter;
    /**
     * Index of the first visible row, written on every scroll and used to restore the position
     * when rows already loaded are shown again.
     */
    public static int startingcount_youtube = 0;
    /**
     * Total and visible row counts captured when the last row came on screen; the total picks the
     * row to scroll to once the next page is added.
     */
    public static int totallistitemsCount_youtube=0,visiblelistitemsCount_youtube=0;
    /**
     * Cleared when a reply holds an empty items array, which stops all further loading by scroll.
     */
    public static boolean OnScrollEvent_youtube=true;
    /**
     * Starts at 1 and grows by one for each row added, so a value other than 1 means the first
     * page produced rows; the scroll listener needs that before it fetches more.
     */
    public static int youtube_startIndex=1;
    /**
     * Page token from the last reply; empty before the first page and when the last reply named no
     * next page, which also stops scroll loading.
     */
    public static String youtube_NextPageToken="";
    ArrayList<HashMap<String, String>> oslist_youtube = new ArrayList<HashMap<String, String>>();
    LinearLayout llprogressbar;
    private ProgressDialog pDialog;
    private ListView lvlist;
    private TextView txtYoutubeLabel;
    /**
     * True while a page is being fetched; the scroll listener starts nothing while it is set.
     */
    private boolean flag_loading = true;
    /**
     * The search request last started, so onStop can cancel it while it runs and onStart can ask
     * for its page again.
     */
    private AsyncTask<String, String, JSONObject> youtube_searchTask;
	DBHandler db;
	int dbSelectedKeywordId;
	private final String DATE_FORMAT= "yyyy-MM-dd'T'HH:mm:ss+SSSS";
	private JSONParser jsonParser = new JSONParser(); 
	private String URL= "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video";
	private ConnectionDetector cd;
	boolean Internetconnection = true;
	AlertDialogManager alert = new AlertDialogManager();
	private static SharedPreferences mSharedPreferences;
	/**
	 * Query last searched; a keyword that builds a different string resets the list so the new
	 * query starts from page one.
	 */
	private String YoutubeSearchText ="konnect social";
	/**
	 * Sent as maxResults, so each page asks for up to 20 videos.
	 */
	String videoscount = "20";
	//keys of the list item maps
	private final String TAG_Title = "Title";
	private final String TAG_Username = "Username";
	private final String TAG_PostId = "PostId";
	private final String TAG_PostImage = "PostImage";
	private final String TAG_ViewCount = "ViewCount";
	private final String TAG_Rating = "Rating";
	private final String TAG_LikesCount = "LikesCount";
	private final String TAG_DislikesCount = "DislikesCount";
	private final String TAG_CreatedAt = "CreatedAt";
	
	public FragmentYoutube(){}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_youtube, container, false);
		
		llprogressbar = (LinearLayout) rootView.findViewById(R.id.youtube_progressbar);
		lvlist = (ListView) rootView.findViewById(R.id.youtube_list);
		txtYoutubeLabel = (TextView) rootView.findViewById(R.id.youtube_label);
        
		cd = new ConnectionDetector(getActivity().getApplicationContext());
		//verifying the interenet conenction
		if(!cd.isConnectingToInternet()){
			// Internet Connection is not present
			Internetconnection = false;
			}
			else{
				Internetconnection = true;
			}
		
		// Without a connection no keyword is read and the list stays empty.
		if(Internetconnection){
			mSharedPreferences=getActivity().getApplicationContext().getSharedPreferences("MyPref", 0);
		    new GetSelectedKeyword().execute();
		}
		
		return rootView;
	}
	
private class GetSelectedKeyword extends AsyncTask<String, String, ArrayList<Keyword>> {
		
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			}
		
		protected ArrayList<Keyword> doInBackground(String... args) {
        	ArrayList<Keyword> keyword_selected = null;
        	try{
        		if(getActivity()!= null){
	        		// Kept in the db field; a detached fragment or a database error leaves the
	        		// result null, so onPostExecute does nothing.
	        		db = new DBHandler(getActivity().getApplicationContext());
					keyword_selected=db.Get_SelectedKeyword();
        		}
			}
			catch(Exception e){
				Log.e("Selected keyword - FragmentYoutube",e.toString());
			}  
			return keyword_selected;
    	}
    	
		protected void onPostExecute(ArrayList<Keyword> keyword_selected) {
	        String strYoutubeSearchtext="";
			// A fragment detached while the keyword was read has no screen to fill.
			if(keyword_selected!= null && getActivity()!= null){
				if (keyword_selected.size()!=0){
					
					
					//for contains condition
					String dbcontains = keyword_selected.get(0).contains;			
				    String dbandcontains = keyword_selected.get(0).andcontains;
				    
				    // contains terms are joined with OR, the and-contains terms are appended after them
				    if(dbcontains.toString().trim().length() != 0){
				    	// Example: contains "cats, big dogs" splits into "cats" and " big dogs";
				    	// the second still has an inner space after trimming and is quoted, giving
				    	// cats OR "big dogs". Empty pieces, such as the one after a trailing
				    	// comma, are skipped.
				    	String dbcontains_array[] = dbcontains.split(",");
						String strdbcontains = "";
						String strText="";				
						for(int i=0; i< dbcontains_array.length; i++){
							if(dbcontains_array[i].trim().indexOf(" ")!=-1){
								strText= '"' + dbcontains_array[i].trim() + '"';	//Wrap with double quotes
							}
						    else{
						    	strText= dbcontains_array[i].trim();
						    }
							if(!strText.trim().equals(""))
							{
								if(!strdbcontains.trim().equals(""))
									strdbcontains = strdbcontains + " OR " + strText.trim();							
								else
									strdbcontains = strText.trim();
							}
						}
						if(!strdbcontains.trim().equals("")){
							strYoutubeSearchtext = strdbcontains.trim();
						}
				    }
				    
				    // The and-contains terms are added only when contains produced text, and they
				    // are themselves joined with OR; with and-contains "red" the example above
				    // becomes cats OR "big dogs" red.
				    if(dbandcontains.toString().trim().length() != 0 && !strYoutubeSearchtext.equals("")){
				    	String dbandcontains_array[] = dbandcontains.split(",");
						String strdbandcontains = "";
						String strText="";				
						for(int i=0; i< dbandcontains_array.length; i++){
							if(dbandcontains_array[i].trim().indexOf(" ")!=-1){
								strText= '"' + dbandcontains_array[i].trim() + '"';	//Wrap with double quotes
							}
						    else{
						    	strText= dbandcontains_array[i].trim();
						    }
							if(!strText.trim().equals(""))
							{
								if(!strdbandcontains.trim().equals(""))
									strdbandcontains = strdbandcontains + " OR " + strText.trim();							
								else
									strdbandcontains = strText.trim();
							}
						}
						if(!strdbandcontains.trim().equals("")){
							strYoutubeSearchtext = strYoutubeSearchtext.trim() + " " +  strdbandcontains.trim();
						}
				    }
				    
				    // Keeping the list when the text is unchanged lets a recreated view show the
				    // rows already fetched instead of searching again.
				    if(!strYoutubeSearchtext.equals(YoutubeSearchText)){
				    	oslist_youtube = new ArrayList<HashMap<String, String>>();
				    	YoutubeSearchText = strYoutubeSearchtext;
				    }
	
					CheckYoutubeValidations();
				}
				else{
					//redirecting user to newkeyword activity
					Intent newIntent = new Intent(getActivity(),newkeyword.class);
					startActivity(newIntent);
				}
			}
		} 
	}
	
	private void CheckYoutubeValidations(){
		// load the first page, or show the videos already loaded
		if(oslist_youtube.size() == 0){
			oslist_youtube = new ArrayList<HashMap<String, String>>();
			flag_loading = true;
			totallistitemsCount_youtube=0;
			visiblelistitemsCount_youtube=0;
			OnScrollEvent_youtube=true;
			youtube_startIndex=1;
			youtube_NextPageToken="";
			youtube_searchTask = new YoutubeSearchPosts().execute();
		}
		else{
			// Rows exist, so the adapter is rebuilt on them and the list returns to the row last
			// at the top, with no network call.
			adapter = new YoutubeListViewAdapter(getActivity().getApplicationContext(), oslist_youtube);
			lvlist.setAdapter(adapter);
			lvlist.setSelectionFromTop(startingcount_youtube,0);
			flag_loading = false;
		}
		lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// getting values from selected ListItem
				
				TextView tvpostId= (TextView)view.findViewById(R.id.youtube_post_id);
				
				// The row's youtube_post_id view holds the video id, which is appended to the
				// watch URL and opened with ACTION_VIEW.
				String video="http://www.youtube.com/watch?v="+tvpostId.getText();
				Uri uri = Uri.parse(video);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			}
		});


		lvlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				startingcount_youtube = firstVisibleItem;
				// The last row counts as on screen when first plus visible equals the total; an
				// empty list, with a total of 0, never triggers a load.
				if (firstVisibleItem + visibleItemCount == totalItemCount&& totalItemCount!=0){
					if(OnScrollEvent_youtube&&!flag_loading){
						flag_loading = true;
						//The last item of the list is on screen, so start loading more items.
						totallistitemsCount_youtube = totalItemCount;
						visiblelistitemsCount_youtube = visibleItemCount;
						//Load the next set of videos only once the first page has been fetched, and
						//only while the last page named a next one.
						if(youtube_startIndex!=1 && !youtube_NextPageToken.equals(""))
							youtube_searchTask = new YoutubeSearchPosts().execute();
					}
				}
			}
		});
	}
	
	//Reformat the date (2013-06-20T20:43:37.503Z) which we get from the api into yyyy-MM-dd'T'HH:mm:ss+SSSS (UTC)
			public String parseDateAPI(String APIDate) {
		        // The API timestamp carries milliseconds and a literal Z, so it is parsed in UTC
		        // and written back in UTC with the same pattern parseDate reads; a string that
		        // fails to parse returns an empty string.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		        String NewDate = "";
		        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		        try
		        {
		            Date date = sdf.parse(APIDate);
		            SimpleDateFormat pstFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
		            pstFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		            NewDate = pstFormat.format(date);
		        }
		        catch (final ParseException e)
		        {
		            e.printStackTrace();
		        }
		        return NewDate;
		    }
	
	//Parse the date (2013-06-26T15:32:50+0000) and shift it by the default timezone offset
			public Date parseDate(String utcLongDateTime) {
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
		        long when = 0;
		        Date date=null;
		        try {
		            // An unparsable string leaves when at 0, so the result is the epoch shifted by
		            // the offset below.
		            when = sdf.parse(utcLongDateTime).getTime();
		        } catch (ParseException e) {
		            e.printStackTrace();
		        }
		        // Adds the default zone's raw offset, plus its DST savings when the current
		        // moment, not the parsed one, is in daylight time; for a zone at UTC+5:30 without
		        // DST that adds 19,800,000 ms.
		        date = new Date(when + TimeZone.getDefault().getRawOffset()
		                + (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone
		                        .getDefault().getDSTSavings() : 0));
		        return date;
		    }
	
	public void Toast(String message){
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	private class YoutubeSearchPosts extends AsyncTask<String, String, JSONObject> {
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides any earlier no-result label and shows the progress bar above the list while
            // the page loads.
            txtYoutubeLabel.setVisibility(View.GONE);
            llprogressbar.setVisibility(View.VISIBLE);
            llprogressbar.bringToFront();
        }
        
        protected JSONObject doInBackground(String... params) {                	
        	JSONObject jsonplus_youtube=null;
			try{
				if(youtube_startIndex!=0){
					// The request is the base URL plus the URL-encoded query, the API key string
					// resource, maxResults=20, safeSearch=moderate, order=date and, once a reply
					// named one, the stored pageToken.
					String requestUrl = URL + "&q="+ URLEncoder.encode(YoutubeSearchText, "utf-8");
					requestUrl = requestUrl  + "&key=" + getString(R.string.GOOGLE_API_KEY);
					requestUrl = requestUrl + "&maxResults=" + videoscount;
					requestUrl = requestUrl + "&safeSearch=moderate";
					requestUrl = requestUrl + "&order=date";
					if (!youtube_NextPageToken.equals(""))
						requestUrl = requestUrl + "&pageToken=" + youtube_NextPageToken;
					
					// A search cancelled before this point returns null without a network call.
					if(!isCancelled()){
						HttpClient httpclient = new DefaultHttpClient();
						
						HttpResponse response = httpclient.execute(new HttpGet(requestUrl));
						StatusLine statusLine = response.getStatusLine();
						
						// Any other status leaves the result null, and onPostExecute then only
						// hides the progress bar and lets scrolling ask for the page again.
						if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						    ByteArrayOutputStream out = new ByteArrayOutputStream();
						    response.getEntity().writeTo(out);
						    String responseString = out.toString();
						    out.close();
							// Any network or JSON error is logged by the catch below and also
							// yields null.
							jsonplus_youtube = new JSONObject(responseString);
						}
					}
				}
			}
			catch(Exception e){
				Log.e("Error",e.toString());
			}
			return jsonplus_youtube;
	    }
	
	/**
	 * Runs only for a search that was not cancelled; a cancelled one skips this, leaving
	 * flag_loading set until onStart starts it again.
	 */
	protected void onPostExecute(JSONObject jsonplus_youtube) {
		
		   llprogressbar.setVisibility(View.GONE);
		   // Cleared whatever the reply, so scrolling can ask again for a page that failed.
		   flag_loading = false;
		
		   if(jsonplus_youtube!=null){
			   try {
			       
			        JSONArray jArr = new JSONArray();
			        // looping through All Entries
			        
			        try{
			        	 // A reply without nextPageToken sets the token empty, so scrolling
			        	 // fetches no further pages.
			        	 youtube_NextPageToken = jsonplus_youtube.getString("nextPageToken");
			        }
			        catch(Exception e){
			        	 youtube_NextPageToken = "";
			        }
			        
			        try{
			        	jArr = jsonplus_youtube.getJSONArray("items");
						if(jArr.length()!= 0){
							
							for(int i=0;i< jArr.length();i++){
								JSONObject obj = jArr.getJSONObject(i);
								// Each row takes the channel name, video id, high thumbnail URL,
								// title and a relative upload time; a missing field throws, ends
								// the loop and keeps the rows added before it.
								if(obj.length() > 0){
									String UserName = obj.getJSONObject("snippet").getString("channelTitle");
									String PostId = obj.getJSONObject("id").getString("videoId");
									String PostImage = obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url");
	
									// creating new HashMap
									HashMap<String, String> map = new HashMap<String, String>();
	
									// adding each child node to HashMap key => value
									map.put(TAG_PostId, PostId);
									map.put(TAG_Username, UserName + " - uploaded");
									map.put(TAG_PostImage, PostImage);
									map.put(TAG_Title, obj.getJSONObject("snippet").getString("title"));
									// The publish time passes through parseDateAPI, parseDate and
									// getYoutubeDateDifference, so a video published 200 minutes
									// ago shows "3 hours ago".
									map.put(TAG_CreatedAt, getYoutubeDateDifference(parseDate(parseDateAPI(obj.getJSONObject("snippet").getString("publishedAt")))));
									
									// adding HashList to ArrayList
									oslist_youtube.add(map);
									youtube_startIndex=youtube_startIndex+1;
								}
							}
						}
						else{
							// An empty page ends loading by scroll for this query.
							OnScrollEvent_youtube = false;
						}
			        }catch (Exception Ex){
			        	Log.e("Entry node - FragmentYoutube","No entry node " + Ex);
			        }

					flag_loading = false;
					 
					 if(getActivity()!= null){
						// A new adapter is set for each page and the list moves to the row that
						// was last before the load, so the user stays near where they stopped.
						adapter = new YoutubeListViewAdapter(getActivity().getApplicationContext(), oslist_youtube);
				        // updating listview
				       	lvlist.setAdapter(adapter);
				   		lvlist.setSelectionFromTop(totallistitemsCount_youtube-1,0);
					 }
					 
			        // show a message when the response held no items
					if(jArr.length()==0){
						 // With no rows at all the label says nothing was found; otherwise it says
						 // the list has reached its end.
						 if(lvlist.getCount()==0){
							 txtYoutubeLabel.setVisibility(View.VISIBLE);
							 txtYoutubeLabel.setText("No result found for " + YoutubeSearchText);
						 }
						 else{
							 txtYoutubeLabel.setVisibility(View.VISIBLE);
							 txtYoutubeLabel.setText("No more results found for " + YoutubeSearchText);
						 }
					}
				
			   }catch (Exception e) {
			    e.printStackTrace();
				 }
		   }
		 }
		}
	
	//Get youtube post date and set date format
	private String getYoutubeDateDifference(Date thenDate) {
		 // Branches are tested in order, so a shared bound goes to the earlier one: 1 minute gives
		 // "few seconds ago" and 45 gives "45 minutes ago".
		 Calendar now = Calendar.getInstance();
		 Calendar then = Calendar.getInstance();
		    now.setTime(new Date());
	        then.setTime(thenDate);
	
	    // Get the represented date in milliseconds
	    long nowMs = now.getTimeInMillis();
	    long thenMs = then.getTimeInMillis();
	
	    // Calculate difference in milliseconds
	    long diff = nowMs - thenMs;
	
	    // Whole minutes, rounded down, so a gap of 119 seconds counts as 1 minute.
	    long diffMinutes = diff / (60 * 1000) ;
	
	    String timeAgo = null;
	    
	    if (0 <= diffMinutes && diffMinutes <= 1) {
            timeAgo="few seconds ago";
        } else if (1 <= diffMinutes && diffMinutes <= 45) {
            timeAgo=String.valueOf(diffMinutes) + " minutes ago";
        } else if (45 <= diffMinutes && diffMinutes <= 89) {
            timeAgo="1 hour";
        } else if (90 <= diffMinutes && diffMinutes <= 1439) {
        	// For example, 200 minutes gives 200/60 = 3, shown as "3 hours ago".
        	timeAgo=String.valueOf(diffMinutes/60) + " hours ago";
        } else if (1440 <= diffMinutes && diffMinutes <= 2529) {
            timeAgo="1 day ago";
        } else if (2530 <= diffMinutes && diffMinutes <= 43199) {
            // For example, 3000 minutes gives 3000/1440 = 2, shown as "2 days ago".
            timeAgo=String.valueOf(diffMinutes/1440) + " days ago";
        } else if (43200 <= diffMinutes && diffMinutes <= 86399) {
            timeAgo="1 month ago";
        } else if (86400 <= diffMinutes && diffMinutes <= 525599) {
            // Months count as 43200 minutes, so 100000 minutes gives "2 months ago".
            timeAgo=String.valueOf(diffMinutes/43200) + " months ago";
        } else {
            // Years count as 525600 minutes, so 600000 minutes gives "1 years ago".
            long diffYears = diffMinutes / (365 * 24 * 60);
            timeAgo=String.valueOf(diffYears) + " years ago";
        }	
	    
	    return timeAgo;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// A search cancelled by onStop asks for its page again.
		if(youtube_searchTask != null && youtube_searchTask.isCancelled())
			youtube_searchTask = new YoutubeSearchPosts().execute();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Only a running search is cancelled; cancel(true) also interrupts its worker thread, and
		// onStart later repeats the request with the same page token.
		if(youtube_searchTask != null && youtube_searchTask.getStatus() == AsyncTask.Status.RUNNING)
			youtube_searchTask.cancel(true);
	}
}
