/*
 * Collects a demo request on a form and checks that name and email are filled. It then sends the
 * request through Webservices on an AsyncTask, together with the encrypted user id read from the
 * local database. The reply is parsed by XMLParser, and the Message of the first Table is toasted.
 * An empty reply, or one for which the parser gives no document, leaves the form open with a
 * connection message. The click handler builds the value list, and the task owns the network call
 * and the progress bar.
 */
package com.example.sytetro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.sytetro.Database.DBHandler;
import com.example.sytetro.cursor.UserMaster;
import com.sytetro.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Demo request form: name, email, Skype and description go to the web service with the user's
 * encrypted id. The reply's message is toasted and the screen closes, back to Upgrade or Analytics.
 */
public class BookADemo extends Activity {

	EditText edtName, edtEmail, edtSkype, edtDescription;
	ImageButton btnSubmit;
	LinearLayout llprogressbar;

	DBHandler db;
	private Webservices ws;
	/**
	 * One parser instance serves every reply, and it is only read on the UI thread in
	 * onPostExecute.
	 */
	XMLParser parser = new XMLParser();

	static final String KEY_TABLE = "Table";
	static final String KEY_MESSAGE = "Message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_a_demo);

		ws = new Webservices(getApplicationContext());

		llprogressbar = (LinearLayout) findViewById(R.id.book_a_demo_progressbar);
		edtName = (EditText) findViewById(R.id.book_a_demo_edtname);
		edtEmail = (EditText) findViewById(R.id.book_a_demo_edtemail);
		edtSkype = (EditText) findViewById(R.id.book_a_demo_edtskype);
		edtDescription = (EditText) findViewById(R.id.book_a_demo_edtdescription);
		btnSubmit = (ImageButton) findViewById(R.id.book_a_demo_btnsubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name and email are required; Skype and description may be empty.
				if (isEmpty(edtName)) {
					Show_Toast("Enter name");
				} else if (isEmpty(edtEmail)) {
					Show_Toast("Enter email");
				} else {
					// Stays empty when the local user table has no row or cannot be read, so the
					// request is still sent with an empty User value.
					String EncryptedUserId = "";
					db = new DBHandler(getApplicationContext());
					try {
						ArrayList<UserMaster> usermaster_list = db.Get_UserMaster();
						if (usermaster_list != null && usermaster_list.size() != 0) {
							// Only the first stored user is used.
							EncryptedUserId = usermaster_list.get(0)
									.getUserMasterEncryptedUserId().toString();
						}
					} catch (Exception e) {
						Log.e("Existing user master list - BookADemo", e.toString());
					}

					// Order read by Webservices.WebService_BookADemo: User, Name, Email, Skype,
					// Description.
					ArrayList<String> passing = new ArrayList<String>();
					passing.add(EncryptedUserId);
					passing.add(edtName.getText().toString().trim());
					passing.add(edtEmail.getText().toString().trim());
					passing.add(edtSkype.getText().toString().trim());
					passing.add(edtDescription.getText().toString().trim());

					// A new task is created per click, since an AsyncTask instance can be executed
					// only once.
					new WebService_BookADemo().execute(passing);
				}
			}
		});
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

	/**
	 * Sends the request off the UI thread with the progress bar shown. A reply toasts its
	 * Message and closes the screen; no reply keeps the form for another try.
	 */
	private class WebService_BookADemo extends AsyncTask<ArrayList<String>, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the call starts and hidden first thing in onPostExecute, whatever the
			// outcome.
			llprogressbar.setVisibility(View.VISIBLE);
			llprogressbar.bringToFront();
		}

		@Override
		protected String doInBackground(ArrayList<String>... passing) {
			// Runs on the worker thread; passing[0] is the single list given to execute.
			return ws.WebService_BookADemo(passing[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			llprogressbar.setVisibility(View.GONE);

			Document doc = null;
			// Webservices returns "" on any failure, so an empty reply skips parsing and falls
			// through to the connection message.
			if (!response.equals("")) {
				doc = parser.getDomElement(response);
			}

			if (doc != null) {
				String Message = "";
				NodeList nl = doc.getElementsByTagName(KEY_TABLE);
				// The first Table that carries a message is shown.
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					if (Message.equals("")) {
						Message = parser.getValue(e, KEY_MESSAGE);
					}
				}
				// With no Table element Message stays empty, yet the screen still closes because a
				// document came back.
				Show_Toast(Message);
				finish();
			} else {
				Show_Toast("Connection lost, please try later");
			}
		}
	}
}
