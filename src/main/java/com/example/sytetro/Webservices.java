/*
 * Wraps three backend SOAP methods around one generic caller. Each public method supplies a method
 * name from string resources and a fixed array of property names. CallWebService pairs those names
 * with the caller's values by position. Replies come back as text, with "" for any failure, so
 * callers test for the empty string instead of catching exceptions.
 */
package com.example.sytetro;

import android.content.Context;
import android.util.Log;

import com.sytetro.R;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SOAP calls to the backend at WEBSERVICE_URL that several screens share. Each public method takes
 * its values as a positional list; the names below give the order.
 */
public class Webservices {

	private Context context;

	/**
	 * Seventeen names; the passing list must hold at least as many values, in this order.
	 */
	private static final String[] TWITTERPROFILES_NAMES = { "User",
			"TwitterUserId", "Name", "ScreenName", "Token", "TokenSecret",
			"StatusesCount", "FollowersCount", "FriendsCount",
			"FavouritesCount", "ListedCount", "ProfileImageURL", "Location",
			"IsProtected", "TimeZone", "IsVerified", "CreatedAt" };

	/**
	 * Eleven names, in the order the scheduling callers fill their list.
	 */
	private static final String[] SCHEDULEMESSAGE_NAMES = { "User",
			"SocialAccountId", "SocialProfileMediaId", "ProfileUserName",
			"Token", "TokenSecret", "Verifier", "ScheduledMessage",
			"ScheduledImage", "ScheduleDateTime", "CreatedDate" };

	private static final String[] BOOKADEMO_NAMES = { "User", "Name", "Email",
			"Skype", "Description" };

	public Webservices(Context context) {
		this.context = context;
	}

	/**
	 * Sends a Twitter profile (17 values) and returns the reply's XML, or "" on failure. Blocks:
	 * callers run it on a worker thread.
	 */
	public String WebService_TwitterProfiles(ArrayList<String> passing) {
		return CallWebService(
				context.getString(R.string.WEBSERVICE_METHOD_NAME_TWITTERPROFILES),
				TWITTERPROFILES_NAMES, passing);
	}

	/**
	 * Sends one message to post now or at ScheduleDateTime (11 values). Called from a click, so
	 * the call runs on its own thread and its reply is not used.
	 */
	public void WebService_ScheduledMessages(final ArrayList<String> passing) {
		// A bare thread is used, so the reply is dropped and a failure is only logged; the caller
		// never learns whether the message was sent.
		new Thread(new Runnable() {
			public void run() {
				CallWebService(
						context.getString(R.string.WEBSERVICE_METHOD_NAME_SCHEDULEMESSAGE),
						SCHEDULEMESSAGE_NAMES, passing);
			}
		}).start();
	}

	/**
	 * Sends a demo request (5 values) and returns the reply's XML, or "" on failure. Blocks:
	 * callers run it on a worker thread.
	 */
	public String WebService_BookADemo(ArrayList<String> passing) {
		return CallWebService(
				context.getString(R.string.WEBSERVICE_METHOD_NAME_BOOKADEMO),
				BOOKADEMO_NAMES, passing);
	}

	/**
	 * Calls MethodName with one string property per name, valued from passing at the same
	 * position. Returns the reply as text; any failure gives "".
	 */
	private String CallWebService(String MethodName, String[] Names,
			ArrayList<String> passing) {
		String res = "";
		try {
			// Looked up on each call inside the try, so a missing resource also ends in "".
			String Namespace = context.getString(R.string.WEBSERVICE_NAMESPACE);

			SoapObject request = new SoapObject(Namespace, MethodName);
			for (int i = 0; i < Names.length; i++) {
				PropertyInfo pi = new PropertyInfo();
				pi.setName(Names[i]);
				// Example: Names {User, Name} with passing ["x", "y"] gives User=x and Name=y. A
				// shorter list throws, which the catch turns into "", and extra values are
				// ignored.
				pi.setValue(passing.get(i));
				pi.setType(String.class);
				request.addProperty(pi);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 serialise the request in the form .NET SOAP services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(
					context.getString(R.string.WEBSERVICE_URL));

			// The SOAP action is the namespace followed by the method name.
			androidHttpTransport.call(Namespace + MethodName, envelope);
			// A reply that is not a plain SOAP primitive fails this cast and, like any other
			// error, yields "".
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			res = response.toString();
		} catch (Exception e) {
			Log.e("Webservices " + MethodName, e.toString());
		}
		return res;
	}
}
