/*
 * Settings screen for the text size and bold state of three text parts (titolo, data, articolo),
 * kept in public static fields that other code can read and stored in the preference file named by
 * MainActivity.PreferenceFile. onCreate loads the stored values first, then finds each stored size
 * in the dimensioneTestoWebView string array so each spinner opens on the matching entry. A
 * spinner selection parses the chosen label, updates the static size and position, and saves all
 * six values at once; finish saves again, which also writes the checkbox states as they stand when
 * the screen closes.
 */
package com.obveno;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticoliSetUp extends Activity implements AdapterView.OnItemSelectedListener {
	String[] countries = {"Germany", "USA", "Nairobi", "Japan"};
	int[] dimTitolo = {1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};
	int[] dimData = {8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};
	int[] dimArticolo = {8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40};
	/**
	 * Defaults that loadPreferencesData uses when a size key is missing from the preference file.
	 */
	static int defaultTitoloSize = 28;
	static int defaultDataSize = 20;
	static int defaultArticoloSize = 22;
	public static int sizeTitolo = defaultTitoloSize;
	public static int sizeData = defaultDataSize;
	public static int sizeArticolo = defaultArticoloSize;
	/**
	 * Spinner positions used when onCreate finds no array entry equal to the stored size; a match
	 * overwrites them. Being static, a position found once carries over to the next time the
	 * screen opens.
	 */
	static int posSizeTitolo = 9;
	static int posSizeData = 6;
	static int posSizeArticolo = 7;
	Spinner spinnerTitolo;
	Spinner spinnerData;
	Spinner spinnerArticolo;
	/**
	 * Static so the save and load methods can reach them through the class name; they are assigned
	 * in onCreate, so both methods need onCreate to have reached the findViewById calls first.
	 */
	static CheckBox cbTitoloBold;
	static CheckBox cbDataBold;
	static CheckBox cbArticoloBold;
	ListView demoMenu;
	/**
	 * Copied from the checkboxes only inside loadPreferencesData; later checkbox changes reach
	 * storage but not these flags until the next load.
	 */
	public static boolean boldTitolo;
	public static boolean boldData;
	public static boolean boldArticolo;
	String[] arrayNum;
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articoli_set_up);
		String[] mesiArray = this.getResources().getStringArray(R.array.mesi);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,mesiArray);
 		ListView axListView = (ListView) findViewById(R.id.listViewDemoMenu);
		axListView.setAdapter(adapter);

		setTitle("Preferenze Articoli");
		this.cbTitoloBold = (CheckBox) findViewById(R.id.checkBoxTitoloBold);
		this.cbDataBold = (CheckBox) findViewById(R.id.checkBoxDataBold);
		this.cbArticoloBold = (CheckBox) findViewById(R.id.checkBoxArticoloBold);
		// Must follow the three checkbox lookups above, because loading calls setChecked on them.
		this.loadPreferencesData();
		arrayNum = this.getResources().getStringArray(R.array.dimensioneTestoWebView);
		// Matches the string form of each size against the array labels, e.g. if sizeTitolo is 28
		// and "28" sat at index 9, posSizeTitolo becomes 9; with no match the earlier position is
		// kept.
		for (int i = 0; i < arrayNum.length; i++) {
			if (arrayNum[i].equalsIgnoreCase(Integer.toString(sizeTitolo))) {
				posSizeTitolo = i;
			}
			if (arrayNum[i].equalsIgnoreCase(Integer.toString(sizeData))) {
				posSizeData = i;
			}
			if (arrayNum[i].equalsIgnoreCase(Integer.toString(sizeArticolo))) {
				posSizeArticolo = i;
			}
		}
		//-----------------------------------------------------------------------	
	    spinnerTitolo = (Spinner)findViewById(R.id.spinnerTitolo);
	    // The listener is attached before setSelection, so any selection event the spinner reports
	    // runs onItemSelected, which writes preferences.
	    spinnerTitolo.setOnItemSelectedListener(this);
	    spinnerTitolo.setSelection(posSizeTitolo);
	    spinnerData = (Spinner)findViewById(R.id.spinnerData);
	    spinnerData.setOnItemSelectedListener(this);
	    spinnerData.setSelection(posSizeData);
	    spinnerArticolo = (Spinner)findViewById(R.id.spinnerArticolo);
	    spinnerArticolo.setOnItemSelectedListener(this);
	    spinnerArticolo.setSelection(posSizeArticolo);
	 }
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onItemSelected(AdapterView<?> testoSize, View view, int selected, long Id) {
	 	// The label is turned into the size with parseInt, so every entry in a spinner's array
	 	// must be a plain integer or NumberFormatException is thrown.
	 	String valore = testoSize.getItemAtPosition(selected).toString();
	 	int Id_spinner = testoSize.getId();
	 	// The spinner's view id picks which of the three sizes changes; events from any other view
	 	// id fall through with no change and no save.
	 	switch (Id_spinner) {
			case R.id.spinnerTitolo:
				ArticoliSetUp.posSizeTitolo = selected;
				sizeTitolo = Integer.parseInt(valore);
			 	savePreferencesData();
	 			break;
	 		case R.id.spinnerData:
				ArticoliSetUp.posSizeData = selected;
				sizeData = Integer.parseInt(valore);
			 	savePreferencesData();
	 			break;
	 		case R.id.spinnerArticolo:
				ArticoliSetUp.posSizeArticolo = selected;
				sizeArticolo = Integer.parseInt(valore);
			    savePreferencesData();
	 			break;
	 	}
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public void onNothingSelected(AdapterView<?> arg0) {
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
private static String extractFileName(String fullName) {
    // The lazy prefix lets the greedy class grab the longest run without slash or backslash at the
    // end, so group 1 is the text after the last separator: "dir/sub/a.gif" gives "a.gif". An
    // input ending in a separator, or empty, has no match and yields "".
    Pattern p = Pattern.compile(".*?([^\\\\/]+)$");
    Matcher m = p.matcher(fullName);
    return m.find() ? m.group(1) : "";
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public void savePreferencesData() {
	// Every call rewrites all six keys: the sizes from the static fields and the bold values from
	// the live checkbox state. commit writes synchronously before returning.
	SharedPreferences reportPrefs = this.getSharedPreferences(MainActivity.PreferenceFile,Context.MODE_APPEND);
	SharedPreferences.Editor editor = reportPrefs.edit();		
	editor.putInt("SIZE_TITOLO", ArticoliSetUp.sizeTitolo);
	editor.putBoolean("BOLD_TITOLO", ArticoliSetUp.cbTitoloBold.isChecked());
	editor.putInt("SIZE_DATA", ArticoliSetUp.sizeData);
	editor.putBoolean("BOLD_DATA", ArticoliSetUp.cbDataBold.isChecked());
	editor.putInt("SIZE_ARTICOLO", ArticoliSetUp.sizeArticolo);
	editor.putBoolean("BOLD_ARTICOLO", ArticoliSetUp.cbArticoloBold.isChecked());
	editor.commit();
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public void loadPreferencesData() {
	SharedPreferences reportPrefs = this.getSharedPreferences(MainActivity.PreferenceFile,MODE_PRIVATE);
	// Missing keys fall back to the default sizes and to false for bold.
	ArticoliSetUp.sizeTitolo = reportPrefs.getInt("SIZE_TITOLO", ArticoliSetUp.defaultTitoloSize);		
	ArticoliSetUp.cbTitoloBold.setChecked(reportPrefs.getBoolean("BOLD_TITOLO", false));		
	ArticoliSetUp.boldTitolo = ArticoliSetUp.cbTitoloBold.isChecked();
	
	ArticoliSetUp.sizeData = reportPrefs.getInt("SIZE_DATA", ArticoliSetUp.defaultDataSize);		
	ArticoliSetUp.cbDataBold.setChecked(reportPrefs.getBoolean("BOLD_DATA", false));		
	ArticoliSetUp.boldData = ArticoliSetUp.cbDataBold.isChecked();
	
	ArticoliSetUp.sizeArticolo = reportPrefs.getInt("SIZE_ARTICOLO", ArticoliSetUp.defaultArticoloSize);		
	ArticoliSetUp.cbArticoloBold.setChecked(reportPrefs.getBoolean("BOLD_ARTICOLO", false));		
	ArticoliSetUp.boldArticolo = ArticoliSetUp.cbArticoloBold.isChecked();
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_articoli_set_up, menu);
		return true;
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public void finish() {
		// Saving before super.finish stores the screen's final state even when no spinner changed.
		savePreferencesData();
		super.finish();
	}
}
