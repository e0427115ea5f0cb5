package com.obveno;

import android.app.AlertDialog;
import android.content.Context;

public class ModalDialog {

	public void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
}
