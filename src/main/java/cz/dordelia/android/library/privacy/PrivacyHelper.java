package cz.dordelia.android.library.privacy;

import android.app.Activity;
import android.app.AlertDialog;

public class PrivacyHelper {
	/**
	 * Shows the privacy policy in a dialog with one button that closes it.
	 */
	public static void showPolicyDialog(Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.privacy_title)
			.setMessage(R.string.privacy_text)
			.setPositiveButton(R.string.btn_ok, null)
			.show();
	}
}
