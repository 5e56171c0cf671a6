/*
 * Screen for adding or editing one keyword filter. onCreate reads the Mode extra: Add shows the
 * add button image, and any other non-empty value is taken as the id to edit and starts
 * EditKeyword, which loads that row off the main thread and fills the fields. Watchers on both
 * inputs rebuild a preview label on each change. Submit trims both fields, then adds a row when
 * KeywordId is empty or otherwise updates the row with that id, and after a successful save opens
 * TabActivity.
 */
package com.example.sytetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.sytetro.R;

import java.util.ArrayList;

public class keyword extends Activity{

	
	//TextView Controls 
	TextView txtKeywordId,txtKeywordMutiple,txtKeywordSearchhint,txtKeywordLabel;
	//EditText Controls 
	EditText edtContains,edtAndContains;
	//ImageButton Controls 
	ImageButton imgbtnSubmit;
	//Button Controls
	Button btnAndContains,btnAdcontrol;
		
	//Values for bind in methods
	String KeywordContains = "",KeywordAndContains = "",KeywordId = "";
	
	//Database
	DBHandler db;
	
	//Values in keyword type
	ArrayList<Keyword> keyword_array,keyword_array_from_db;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.keyword);
		
		//TextView Controls
		txtKeywordId= (TextView)findViewById(R.id.keyword_newkeyword_id);
		txtKeywordSearchhint= (TextView)findViewById(R.id.keyword_newkeyword_search_hint);
		txtKeywordMutiple= (TextView)findViewById(R.id.keyword_newkeyword_search_multiple);
		txtKeywordLabel=(TextView)findViewById(R.id.keyword_label);
		//EditText Controls
		edtContains= (EditText)findViewById(R.id.keyword_edtcontains);
		edtAndContains= (EditText)findViewById(R.id.keyword_edtandcontains);
		
		//Button Controls
		btnAndContains= (Button)findViewById(R.id.keyword_btnadd_contains);
		btnAdcontrol= (Button)findViewById(R.id.keyword_adcontrol);
		
		
		//ImageButton Controls
		imgbtnSubmit= (ImageButton)findViewById(R.id.keyword_btnsubmit);				
		
		
		btnAdcontrol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad_link)));
				startActivity(browserIntent);
			}
		});
		
		// "Add" for a new keyword, otherwise the id of the keyword to edit
		String Mode = getIntent().getExtras().getString("Mode");
		// The Mode extra must be present, because a missing extras bundle or key gives a null that
		// throws NullPointerException here; with an empty Mode none of the listeners below are
		// attached, so the label never updates and submit does nothing.
		if(!Mode.equals(""))
		{
			if(Mode.equals("Add"))
				imgbtnSubmit.setBackgroundResource(R.drawable.addkeyword);
			else
			{
				imgbtnSubmit.setBackgroundResource(R.drawable.updatekeyword);
				// KeywordId is set only in edit mode; it keeps the raw Mode text, which is parsed
				// as an int only at submit.
				KeywordId=Mode;				
				// From Honeycomb on, execute() runs tasks one at a time, so the thread-pool
				// executor lets this load run in parallel with other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new EditKeyword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new EditKeyword().execute();				
			}
			
			// These watchers are in place before EditKeyword finishes, since onPostExecute cannot
			// run until onCreate returns, so filling the fields there also refreshes the label.
			edtContains.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					SetKeywordLabel();
				}
			});
			
			edtAndContains.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					SetKeywordLabel();
				}
			});			
			
			btnAndContains.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isShown is false when the field or any ancestor is hidden. Hiding the field
					// does not clear it, so text typed earlier is still saved on submit.
					if(edtAndContains.isShown())
					{
						btnAndContains.setText("+ And Contains");
						txtKeywordSearchhint.setVisibility(View.GONE);
						edtAndContains.setVisibility(View.GONE);
						txtKeywordMutiple.setVisibility(View.GONE);	
					}
					else
					{
						btnAndContains.setText("- And Contains");
						txtKeywordSearchhint.setVisibility(View.VISIBLE);
						edtAndContains.setVisibility(View.VISIBLE);
						txtKeywordMutiple.setVisibility(View.VISIBLE);	
					}
				}
			});
			
			imgbtnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {			
					KeywordContains = edtContains.getText().toString().trim();		
					KeywordAndContains = edtAndContains.getText().toString().trim();	
					
					boolean successtatus= false;
					db = new DBHandler(getApplicationContext());
					
					// isEmpty trims, so a Contains field holding only spaces is rejected with the
					// Enter keyword toast.
					if(!isEmpty(edtContains))
					{
						if(KeywordId.equals(""))
						{
							try
							{								
								// not_contains is always saved as empty from this screen, and a
								// successful add shows no toast.
								db.Add_Keyword(new Keyword(KeywordContains,KeywordAndContains,""));							
								successtatus = true;
							}
							catch(Exception ex)
							{
								Log.e("Add keyword", ex.toString());
								Show_Toast("Not added");
							}
						}
						else
						{
							try
							{
								// parseInt throws NumberFormatException for a non-numeric Mode;
								// the catch below turns that into the Not updated toast.
								db.Update_Keyword(new Keyword(Integer.parseInt(KeywordId),KeywordContains,KeywordAndContains,""));
								Show_Toast("Updated");							
								successtatus = true;
							}
							catch(Exception ex)
							{
								Log.e("Update keyword", ex.toString());
								Show_Toast("Not updated");
							}
						}						
						// TabActivity opens only after a save that threw nothing; on failure the
						// user stays here with the input kept.
						if(successtatus)
						{
							Intent intent = new Intent(keyword.this, TabActivity.class);						
							startActivity(intent);
						}
					}
					else							
					{
						Show_Toast("Enter keyword");
					}
				}
			});		 
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnVal=false;
	    switch(item.getItemId()){
	    // The home item also opens the ad link, and returns true so the framework does not handle
	    // it further.
	    case android.R.id.home:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad_link)));
				startActivity(browserIntent);
				returnVal=true;
				break;
	        default:
	                returnVal= super.onOptionsItemSelected(item);
	                break;
	    }
	    return returnVal;
	}
	
	class EditKeyword extends AsyncTask<String, String, String> {
        
        @Override
        protected void onPreExecute(){
              super.onPreExecute();
        }

        /**
         * Ignores args and reads KeywordId from the activity, so KeywordId must be set before the
         * task starts.
         */
        protected String doInBackground(String... args) {
              try
              {		
            		db = new DBHandler(getApplicationContext());
            		// Exceptions are only logged, and keyword_array keeps whatever value it had
            		// before (null on a first load, which leaves the fields empty).
            		keyword_array=db.Get_Keyword(KeywordId);
              }
              catch(Exception ex)
              {
            	  	Log.e("Edit keywords", ex.toString());
              }
              return null;
        }

        protected void onPostExecute(String file_url) {
               runOnUiThread(new Runnable() {
                     public void run() {
                    	 // Only the first returned row is used; a null or empty result leaves the
                    	 // fields as they were.
                    	 if(keyword_array != null && keyword_array.size() != 0)
                    	 {
                    		txtKeywordId.setText(String.valueOf(keyword_array.get(0).id));
     						edtContains.setText(keyword_array.get(0).contains);
     						edtContains.setSelection(edtContains.getText().length());
     						edtAndContains.setText(keyword_array.get(0).andcontains);     						
   						}	 
                     }
               });
        }
	}
	
	private void SetKeywordLabel()
	{
		// Example: Contains "cat,dog" and AndContains "red" give "(cat OR dog) AND (red)". Commas
		// are replaced without trimming, so "cat, dog" gives "(cat OR  dog)" with two spaces.
		String Contains = edtContains.getText().toString(), AndContains = edtAndContains.getText().toString();
		
		txtKeywordLabel.setText("");
		
		if(!isEmpty(edtContains))
		{
			Contains = "(" + Contains.replace(",", " OR ") + ")";
			
			txtKeywordLabel.setText(Contains);
			
			// AndContains is shown only when Contains is non-empty; on its own it produces no
			// label.
			if(!isEmpty(edtAndContains))
			{
				txtKeywordLabel.setText(Contains + " AND (" + AndContains.replace(",", " OR ") + ")");
			}
		}
	}
	
	public void ClearFields()
	{
		txtKeywordId.setText("");
		edtContains.setText("");
		edtAndContains.setText("");
	}
	
	/**
	 * Returns true for empty or whitespace-only text; for example, three spaces trim to length 0.
	 */
	private boolean isEmpty(EditText etText) {
	    if (etText.getText().toString().trim().length() > 0)
	        return false;
	    return true;
	}
	
	public void Show_Toast(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}
