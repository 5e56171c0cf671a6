/*
 * Shows a fixed four-row settings list: account type with the primary Twitter screen name,
 * sign-up, social profiles with their count, and analytics. LoadSocialProfiles must run before the
 * rows are built, because it fills PrimaryAccount and SocialAccounts. Each row carries a hidden id
 * from "1" to "4", which SimpleAdapter binds to a TextView. A click reads that id back to choose
 * the activity to open.
 */
package com.example.sytetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.TwitterProfiles;
import com.sytetro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings extends Activity{
	
	DBHandler db;
	
	ListView lvSettings;	
	
	/**
	 * Stays empty until LoadSocialProfiles finds a primary profile. It is then shown as the text
	 * of row "1".
	 */
	String PrimaryAccount = "";
	/**
	 * Number of stored Twitter profiles. It stays 0 when there are none or the read fails.
	 */
	int SocialAccounts = 0;
	
	String HiddenId = "";
	
	private ArrayList<HashMap<String, String>> settingdata;           //Hashmap Array List for Setting Page 						
    /**
     * These three keys are shared by every row map and by SimpleAdapter's from-array, so they must
     * match in both places.
     */
    private static final String LABELHEADING = "heading";
    private static final String LABELTEXT = "text";
    private static final String HIDDEN_ID = "hidden";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
				
		lvSettings = (ListView) findViewById(R.id.settings_list);
		
      //--------HashmapArraylist for information display in List view of Setting page---------       
        LoadSocialProfiles();
        
        // Built after LoadSocialProfiles has run, so the first and third rows see its values.
        settingdata = new ArrayList<HashMap<String, String>>();
      
        //-----------Label for account type----------    
        final HashMap<String, String> accountTypeRow = new HashMap<String, String>();
      accountTypeRow.put(HIDDEN_ID, "1");  
      accountTypeRow.put(LABELHEADING, "Account type - Free");
      // With no primary profile, this row shows the heading with empty text.
      accountTypeRow.put(LABELTEXT, PrimaryAccount);
      settingdata.add(accountTypeRow);
      
      //-----------label for Signing up-----------------
      
      final HashMap<String, String> signUpRow = new HashMap<String, String>();
      signUpRow.put(HIDDEN_ID, "2");  
      signUpRow.put(LABELHEADING, "Sign up with sytetro.com");
      signUpRow.put(LABELTEXT, "Listening Tool, Sentiment Analysis, Online Reputation Management, Social Media Competitive Intelligence and much more.");
      settingdata.add(signUpRow);
      
      //----------label for social profiles---------
      
      final HashMap<String, String> socialProfilesRow = new HashMap<String, String>();
      socialProfilesRow.put(HIDDEN_ID, "3");
      // For example, three stored profiles give the heading "Manage Social Profiles (3)".
      socialProfilesRow.put(LABELHEADING, "Manage Social Profiles (" + String.valueOf(SocialAccounts) + ")");
      socialProfilesRow.put(LABELTEXT, "");
      settingdata.add(socialProfilesRow);
      
      //--------------label for Analytics----------
      final HashMap<String, String> analyticsRow = new HashMap<String, String>();
      analyticsRow.put(HIDDEN_ID, "4");
      analyticsRow.put(LABELHEADING,"Analytics"); 
      analyticsRow.put(LABELTEXT,"Complete Social Media Report, Youtube Channel Report, Social Engagement Report, Competitive Analysis, Twitter Customer Service Analysis, FourSquare Analytics and much more"); 
      settingdata.add(analyticsRow); 
      
      
      // The from-keys and to-ids pair up by index: HIDDEN_ID goes to the id TextView, LABELHEADING
      // to the heading and LABELTEXT to the text.
      SimpleAdapter adapter = new SimpleAdapter(this, settingdata,
              R.layout.setting_singlelistitems, new String[] {HIDDEN_ID, LABELHEADING, LABELTEXT}, new int[] {
              R.id.setting_singlelistitems_id, R.id.setting_singlelistitems_heading, R.id.setting_singlelistitems_text });
      lvSettings.setAdapter(adapter);
      
      //---------On item click listview click listener of setting page------------
      lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> a, View v, int position, long id) {
              // The id is read from the row's hidden TextView rather than from position. trim
              // removes surrounding whitespace before the compare.
              HiddenId = ((TextView) v.findViewById(R.id.setting_singlelistitems_id)).getText().toString();
              //if statement for upgrade
              if(HiddenId.trim().equals("2"))
              {
      	        // Row "1" has no branch here, so tapping it does nothing.
      	        startActivity(new Intent(Settings.this,Upgrade.class));
              }
              //if statement for social profiles listview
              else if(HiddenId.trim().equals("3"))
              {
      	        startActivity(new Intent(Settings.this, SocialProfileList.class));
              }
              //----------if statement for monitoring and analysis----------
              
              else if(HiddenId.trim().equals("4"))
              {
      	        startActivity(new Intent(Settings.this, Analytics.class));
              } 
              
          }
			
      });	      
	}
	
	
	/** Loading List of Social Profiles **/
	private void LoadSocialProfiles()
	{
		//Create object
		db = new DBHandler(getApplicationContext());     
        
        // The finally block closes the DBHandler whether the read succeeds or throws.
        try {
            //Select all Twitter profiles from database table
            ArrayList<TwitterProfiles> profile_list = db.Get_TwitterProfiles();
                   
            if(profile_list != null && profile_list.size() != 0)
            {            	
            	for(int i=0; i< profile_list.size(); i++)
            	{
            		// If more than one profile is primary, the last one's screen name is kept.
            		if(profile_list.get(i).IsPrimary)
            		{
            			// Social Profile details
                        PrimaryAccount = profile_list.get(i).ScreenName + " - Primary account"; 
            		}
            		// Assigned on every pass, but always with the same list size.
            		SocialAccounts = profile_list.size();
            	}
            }
        }
        catch(Exception ex)
        {
            // On failure, any value already assigned before the exception is kept, and the rows
            // are still built.
            Log.e("Existing profile list - SocialProfiles", ex.toString());
        }
        finally 
        {
        	db.close();
        }
	}
		
	/** Show toast **/
	@SuppressLint("ShowToast")
	public void Show_Toast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);			
		toast.show();	
	}

}
