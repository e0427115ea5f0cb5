/*
 * Static helpers: file extensions and closing the app with a message go through ToCalGlobals, plus
 * two logging calls. CloseApp needs MainActivity.MainContext, which is set in
 * MainActivity.onCreate.
 */
package com.obveno;

import android.util.Log;

import it.ToCal.Libs.ToCalGlobals;

public class Utility {

	public static String Chr(int nCode) {
		return String.valueOf((char) nCode);
	}

	public static String getExtensionFromFilename(String fileName) {
		return ToCalGlobals.getExtensionFromFilename(fileName);
	}

	// Avvisa l'utente e chiude l'applicazione
	public static void CloseApp(String message) {
		ToCalGlobals.KillApplication(MainActivity.MainContext, message);
	}

	public static void CloseAppForNotNet() {
		ToCalGlobals.CloseAppForNotNet();
	}

	public static void PrintTimeMsg(String message) {
		Log.v("DebugSpeed", message + System.currentTimeMillis());
	}

	public static void ExceptionAdapter(Exception e) {
		Log.e("Exception", Log.getStackTraceString(e));
	}
}
