/*
 * Shows the analytics screen, whose three buttons close it, open the BookADemo screen, or open a
 * video link in another app.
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

public class Analytics extends Activity {

	ImageButton imgbtn_close, imgbtn_video;
	Button btn_bookdemo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analytics);

		imgbtn_close = (ImageButton) findViewById(R.id.analytics_close);
		btn_bookdemo = (Button) findViewById(R.id.analytics_bookdemo);
		imgbtn_video = (ImageButton) findViewById(R.id.analytics_video);

		imgbtn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only finishes this activity, which returns to the screen that started
				// it.
				finish();
			}
		});
		
		btn_bookdemo.setOnClickListener(new View.OnClickListener() {
									
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Analytics.this, BookADemo.class));
				
			}
		});

		imgbtn_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link comes from the youtube_video_link string resource; ACTION_VIEW lets the
				// system pick an app that handles the URI, and startActivity throws
				// ActivityNotFoundException if none does.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.youtube_video_link)));
				startActivity(intent);
			}
		});

	}

}
