/*
 * Shows the text passed in the launching intent's "Contenuto" extra in an editable field. The web
 * button forwards the field's current, possibly edited, text to DebugWeb under "ContenutoWeb". The
 * other button opens an alert dialog whose OK button shows a short toast.
 */
package com.obveno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class DebugDetail extends Activity {
	private EditText editTextDebug;
	/**
	 * Holds the received text, then is overwritten with the field's text when forwarding.
	 */
	private String cContenuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_detail);
		editTextDebug = (EditText)findViewById(R.id.editTextDebug);		
		Bundle extras = getIntent().getExtras();
		// Without extras the field keeps its layout text and cContenuto stays null.
		if (extras != null) {
			cContenuto = extras.getString("Contenuto");
			editTextDebug.setText(cContenuto);
		}
	}

    public void onDebugDetailButtonClick(View v) {
	  	// Dispatches on the clicked view's id; any other id does nothing.
	  	switch(v.getId()) {
	  		case R.id.btnWebDebug:
			    // Read at click time so the user's edits are what gets rendered.
			    cContenuto = editTextDebug.getText().toString();
			    Intent ViewWebDebugActivity = new Intent(this,DebugWeb.class);
			    ViewWebDebugActivity.putExtra("ContenutoWeb", cContenuto);
			    startActivity(ViewWebDebugActivity);
	  			break;

	  		case R.id.btn_Vuoto:
	  		AlertDialog alertDialog = new AlertDialog.Builder(DebugDetail.this).create();
			  alertDialog.setTitle("Alert Dialog");
			  alertDialog.setMessage("Welcome to 9Android.net");

			  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			         Toast.makeText(getApplicationContext(),"You clicked on OK", Toast.LENGTH_SHORT).show();
			         }
			  });
			  alertDialog.show();
	  			break;
	  	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_debug_detail, menu);
		return true;
	}

}
