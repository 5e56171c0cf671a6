/*
 * Shows an upgrade screen with three buttons wired in onCreate. Close finishes the activity,
 * book-demo starts BookADemo on top of it, and the video button opens the URL from the
 * youtube_video_link string resource with an ACTION_VIEW intent.
 */
package com.example.sytetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.sytetro.R;

public class Upgrade extends  Activity
{
	
	ImageButton imgbtn_close,imgbtn_video;
	Button btn_bookdemo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.upgrade);
	        
	        
	        imgbtn_close = (ImageButton) findViewById(R.id.upgrade_close);
	        
	        btn_bookdemo = (Button) findViewById(R.id.upgrade_bookdemo);
	        
	        imgbtn_video = (ImageButton) findViewById(R.id.upgrade_video);
	        
	        imgbtn_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Finishing returns to whichever activity started this one.
					finish();
				}
			});
	        
	        btn_bookdemo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					Intent Demo = new Intent(Upgrade.this, BookADemo.class);
					// This screen stays on the back stack, so leaving BookADemo returns here.
					startActivity(Demo);
				}
			});
	        
	        imgbtn_video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// The link is read from resources when tapped; the system picks the app that
					// opens it, and startActivity throws ActivityNotFoundException if no app can.
					Intent watchDocs = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_video_link)));
					startActivity(watchDocs);
				}

			});
	        
	}

}
