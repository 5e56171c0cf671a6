/*
 * Receives a callback uri, reads its "code" query parameter and shows it in a toast. It then opens
 * TabActivity and finishes.
 */
package com.example.sytetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sytetro.R;

public class InstagramCallback extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instagramcallback);

		String strCode = "";

		// Reading the "code" parameter from the callback uri.
		Uri my_uri = this.getIntent().getData();
		if (my_uri != null) {
			strCode = my_uri.getQueryParameter("code");
		}

		Toast.makeText(this, strCode, Toast.LENGTH_SHORT).show();
		
		Intent i = new Intent(InstagramCallback.this, TabActivity.class);
		// CLEAR_TOP: if TabActivity is already in the task, the activities above it are closed and
		// it is brought forward.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
