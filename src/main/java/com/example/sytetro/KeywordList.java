/*
 * Lists the stored keywords and lets the user select, edit, add or delete one. onCreate starts
 * LoadKeywords, which reads keywords through DBHandler on a background thread. Its onPostExecute
 * turns them into KeywordModel rows for KeywordList_ListViewAdapter, or opens newkeyword when
 * there are none. Tapping a row selects that keyword in the database and opens TabActivity. A
 * long-press menu opens the keyword activity to edit, or deletes and then reloads the list. The
 * KeywordId field is shared by these handlers and is read from each row's hidden id TextView.
 */
package com.example.sytetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.example.sytetro.keywordsocial.KeywordModel;
import com.sytetro.R;

import java.util.ArrayList;

public class KeywordList extends Activity{
	
	/** Keywords - Object **/
	DBHandler db;
	ArrayList<Keyword> keyword_array; // Keyword array
	
	/** List view **/
	ListView lvKeyword_List;
		
	/** List view adapter **/
	private KeywordList_ListViewAdapter adapter;
		
	/** Variables declaration **/
	String KeywordId = "";
	private boolean isloading = true;
	LinearLayout llprogressbar;
	Button btnAdcontrol;	
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword_list);
		
		llprogressbar = (LinearLayout)findViewById(R.id.keyword_progressbar);		
		lvKeyword_List = (ListView) findViewById(R.id.keyword_list_list);
		btnAdcontrol = (Button) findViewById(R.id.keyword_list_adcontrol);
        
		// On Honeycomb and later, the load runs on the thread pool so it can run alongside other
		// AsyncTasks. Older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    // AsyncTask.SERIAL_EXECUTOR --> For Serial execution
		    // AsyncTask.THREAD_POOL_EXECUTOR --> For Parallel execution
		    new LoadKeywords().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
		    new LoadKeywords().execute();
		}
		
		// Registering the list makes a long-press call onCreateContextMenu, and the chosen item
		// then reaches onContextItemSelected.
		registerForContextMenu(lvKeyword_List);
		
		btnAdcontrol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.ad_link)));					
				startActivity(intent);						
			}
		});
						
		lvKeyword_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
	            // The id comes from the row's keyword id TextView, not from position, so it
	            // matches whatever the adapter wrote into that row.
	            KeywordId = ((TextView) v.findViewById(R.id.keyword_list_single_keyword_id)).getText().toString();  
	            
		        try{
		        	// Select
					db = new DBHandler(getApplicationContext());
					// A failure from the DBHandler call or the activity start is caught below,
					// logged and shown as "Not selected".
					db.Select_Keyword(KeywordId);
					Show_Toast("Selected");
					
					// Refresh Tab
					final Intent refresh = new Intent(KeywordList.this,TabActivity.class);
					// TabActivity is started anew. finish() is not called, so this activity stays
					// on the back stack.
					startActivity(refresh);
					
				} catch (Exception e) {
					Log.e("Select keyword", e.toString());
					Show_Toast("Not selected");
				}
	         }
      	});
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) { 		
		// The cast holds because the menu was registered on a ListView, which supplies
		// AdapterContextMenuInfo. Its targetView is the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		KeywordId = ((TextView) info.targetView.findViewById(R.id.keyword_list_single_keyword_id)).getText().toString(); 
		
		final Bundle b = new Bundle();
		final Intent i = new Intent(getApplicationContext(),keyword.class);
		
		
	    switch (item.getItemId()) {
	        case R.id.edit:
	        	// For edit, the "Mode" extra carries the keyword id. The options menu puts "Add"
	        	// under the same key, so the keyword activity tells the two modes apart by this
	        	// value.
	        	b.putString("Mode", KeywordId); //Your id
	        	i.putExtras(b); //Put your id to your next Intent
        		startActivity(i);
	            return true;
	        case R.id.delete:
	        	try{
	        		// Delete
					db = new DBHandler(getApplicationContext());
					db.Delete_Keyword(KeywordId);
					Show_Toast("Deleted");
					
					//Refresh  
					new LoadKeywords().execute();
					
				} catch (Exception e) {
					Log.e("Delete keyword", e.toString());
					Show_Toast("Not deleted");
				}
	            return true;

	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The item is added with id Menu.NONE, which is 0, so onOptionsItemSelected matches it
		// with case 0.
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "(+) Add");		
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Bundle b = new Bundle();
		
		final Intent i = new Intent(getApplicationContext(),keyword.class);
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens the ad link in a browser, the same as the ad button.
			Intent ad_intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.ad_link)));		
			startActivity(ad_intent);	        
			break;
		case 0:
			b.putString("Mode", "Add");
        	i.putExtras(b);
    		startActivity(i);

    		return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/** On Back Pressed **/
	@Override
	public void onBackPressed() {		
		// Back opens TabActivity instead of the default behavior. super is not called, so this
		// activity is not finished.
		startActivity(new Intent(KeywordList.this, TabActivity.class));		
	}
	
	/** Show toast **/
	@SuppressLint("ShowToast")
	public void Show_Toast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);			
		toast.show();	
	}
	
	/** BACKGROUND Load Keywords **/	   	   
	class LoadKeywords extends AsyncTask<String, String, ArrayList<Keyword>> 
	{  	   
		/** Before starting background thread Show Progress Bar **/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            
            // The progress bar is shown on the UI thread before the background read starts, and
            // bringToFront keeps it above the list.
            llprogressbar.setVisibility(View.VISIBLE);
            llprogressbar.bringToFront();	        			
		}

		/** Get Keywords **/
		protected ArrayList<Keyword> doInBackground(String... args) 
		{	
			// Stays null if the database read throws; the list is then left as it is.
			ArrayList<Keyword> keyword_array_from_db = null;
							   
			//Select all keywords from database table
			try
			{
				// A new DBHandler is opened on the background thread for each load.
				db = new DBHandler(getApplicationContext());
	            keyword_array_from_db = db.Get_Keywords();
			} 
			catch(Exception ex) 
			{
				Log.e("Retrieve keywords", ex.toString());
			}

		   return keyword_array_from_db;
		}
		
		/** Keyword Load **/
		protected void onPostExecute(final ArrayList<Keyword> keyword_array_from_db) 
		{	
			// The progress bar is hidden and loading is marked done even when the read failed.
			llprogressbar.setVisibility(View.GONE);
            isloading = false;
			
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			runOnUiThread(new Runnable() {
				public void run() {
					
					// A failed read leaves the current adapter and rows as they are.
					if(keyword_array_from_db == null)
						return;
					if(keyword_array_from_db.size() != 0)
					{
						ArrayList<KeywordModel> models = new ArrayList<KeywordModel>();
						
						for (int i = 0; i < keyword_array_from_db.size(); i++) 
						{
							try {																		
									KeywordModel model = new KeywordModel();
									model.KeywordId = String.valueOf(keyword_array_from_db.get(i).id);
									model.Keyword = keyword_array_from_db.get(i).contains;
									model.IsSelected = keyword_array_from_db.get(i).IsSelected;
									
									// If several keywords have IsSelected == 1, KeywordId ends up
									// holding the last one's id.
									if(keyword_array_from_db.get(i).IsSelected == 1)
										KeywordId = String.valueOf(keyword_array_from_db.get(i).id);
									
									models.add(model);									
							} 
							catch (Exception ex) 
							{
								Log.e("Keyword set", ex.toString());															
							}
							
						}
						
						// Other way to get Scroll Position - Instead of the NotifyDataChange		
						// Save the Current scroll position
						int currentPosition = lvKeyword_List.getFirstVisiblePosition();
						
						// Set the adapter
						adapter = new KeywordList_ListViewAdapter(getApplicationContext(), models);
						lvKeyword_List.setAdapter(adapter);
						
						// Set scroll position
						lvKeyword_List.setSelectionFromTop(currentPosition, 0);	
					}
					 // no keyword exists					
					else
					{
						// With zero keywords, the user is sent to add one in newkeyword.
						startActivity(new Intent(KeywordList.this, newkeyword.class));	
					}	
				}
			});						
		}		
	}	
}
