/*
 * Builds an AlertDialog from a title, a message and an optional status flag, and shows it at once;
 * the single OK button only dismisses it.
 */
package com.example.sytetro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sytetro.R;

/**
 * Shows a simple message dialog with one OK button.
 */
public class AlertDialogManager {

	/**
	 * status picks the icon: true the success icon, false the fail icon, null no icon. OK only
	 * closes the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// create() is called first, so the title, message, icon and button are set on the dialog
		// itself rather than through the builder, and then show() displays it.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		if (status != null)
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
}
