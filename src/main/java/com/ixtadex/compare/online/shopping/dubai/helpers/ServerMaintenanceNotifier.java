/*
 * Shows and hides a single non-cancelable alert saying the server is down. The dialog is held in a
 * static field so that a later hideDialog can dismiss what an earlier showDialog created.
 * showDialog works only for a MainActivity and builds a new dialog only when none is showing, so
 * repeated calls do not stack dialogs. Title and message travel in the dialog's arguments bundle,
 * and its Exit button dismisses it and finishes the hosting activity.
 */
package com.ixtadex.compare.online.shopping.dubai.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixtadex.compare.online.shopping.dubai.MainActivity;
import com.ixtadex.compare.online.shopping.dubai.R;

public class ServerMaintenanceNotifier {

	private static ServerMaintenanceDialog mDialog;

	public static void showDialog(Activity activity) {
		FragmentManager fragmentManager = null;
		if (activity instanceof MainActivity) {
			fragmentManager = ((MainActivity) activity).getSupportFragmentManager();
		}

		// A new dialog is made when there is no previous one, when its dialog was never created or
		// is gone, or when it is no longer visible.
		if (fragmentManager != null && ((mDialog == null) || mDialog.getDialog() == null || !mDialog.getDialog().isShowing())) {
			String title = activity.getString(R.string.dialog_server_down_title);
			String message = activity.getString(R.string.dialog_server_down_message);
			mDialog = ServerMaintenanceDialog.newInstance(title, message);
			mDialog.setCancelable(false);
			// showNow commits the fragment at once rather than scheduling it.
			mDialog.showNow(fragmentManager, ServerMaintenanceDialog.class.getSimpleName());
		}
	}

	public static void hideDialog() {
		if (null != mDialog && null != mDialog.getDialog() && mDialog.getDialog().isShowing()) {
			// Allowing state loss lets the dismissal go through even after the activity has saved
			// its state.
			mDialog.dismissAllowingStateLoss();
		}
	}

	public static class ServerMaintenanceDialog extends DialogFragment {

		static ServerMaintenanceDialog newInstance(String title, String message) {
			ServerMaintenanceDialog serverMaintenanceDialog = new ServerMaintenanceDialog();

			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("message", message);
			serverMaintenanceDialog.setArguments(args);

			return serverMaintenanceDialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = "";
			String message = "";
			if (getArguments() != null) {
				title = getArguments().getString("title");
				message = getArguments().getString("message");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setIcon(R.drawable.ic_alert)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ServerMaintenanceDialog.this.dismissAllowingStateLoss();
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});

			return builder.create();
		}
	}
}
