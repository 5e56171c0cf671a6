/*
 * Collects one keyword and saves it so that the tabs have a selection to search. onCreate binds
 * three views and sets two click listeners. The ad button and the home menu item open a browser on
 * a string-resource link. The submit button checks the field, writes a Keyword through a new
 * DBHandler and starts TabActivity. A blank field or a database exception only shows a toast, so
 * the activity stays where it is.
 */
package com.example.sytetro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.Keyword;
import com.sytetro.R;

/**
 * First-keyword screen, opened when no keyword is selected. The typed keyword is stored, becomes
 * the selected one, and the tabs open.
 */
public class newkeyword extends Activity {

	//EditText Controls
	EditText edtContains;
	//ImageButton Controls
	ImageButton imgbtnSubmit;
	//Button Controls
	Button btnAdcontrol;

	//Database
	DBHandler db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newkeyword);

		edtContains = (EditText) findViewById(R.id.newkeyword_contains);
		imgbtnSubmit = (ImageButton) findViewById(R.id.newkeyword_btnsubmit);
		btnAdcontrol = (Button) findViewById(R.id.newkeyword_adcontrol);

		btnAdcontrol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uri.parse does not validate the resource text; it is handed as is to whichever
				// app handles ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad_link)));
				startActivity(browserIntent);
			}
		});

		imgbtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isEmpty trims first, so input of only spaces gets the "Enter keyword" toast and
				// no database write.
				if (!isEmpty(edtContains)) {
					try {
						// Add_Keyword also marks the new keyword as the selected one. Only contains
						// is typed here; andcontains and not_contains are stored as "".
						db = new DBHandler(getApplicationContext());
						// The stored text is trimmed, so "  coffee " is saved as "coffee".
						db.Add_Keyword(new Keyword(edtContains.getText().toString().trim(), "", ""));

						Intent intent = new Intent(newkeyword.this, TabActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
						// On failure the screen stays open with the typed text kept.
						Log.e("Add keyword", ex.toString());
						Show_Toast("Not added");
					}
				} else {
					Show_Toast("Enter keyword");
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item opens the ad link, the same as btnAdcontrol, rather than navigating up.
		case android.R.id.home:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ad_link)));
			startActivity(browserIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Whitespace-only text counts as empty.
	 */
	private boolean isEmpty(EditText etText) {
		if (etText.getText().toString().trim().length() > 0)
			return false;
		return true;
	}

	public void Show_Toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
