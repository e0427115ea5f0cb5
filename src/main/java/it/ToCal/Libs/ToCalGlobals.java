package it.ToCal.Libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obveno.MainActivity;

public class ToCalGlobals
{
	// Time out (ms) di connessione e lettura per i download
	public static int Download_TimeOut = 15000;

	// Estensione del file di un indirizzo o di un nome file ("" se manca)
	public static String getExtensionFromFilename(String fileName)
	{
		int nPos = fileName.lastIndexOf('.');
		if (nPos < 0 || nPos < fileName.lastIndexOf('/'))
			return "";
		return fileName.substring(nPos + 1);
	}

	public static void CloseAppForNotNet()
	{
		KillApplication(MainActivity.MainActivityContext, "Connessione a Internet assente");
	}

	// Mostra il messaggio e chiude l'applicazione alla conferma (richiamabile da qualsiasi thread)
	public static void KillApplication(final Context context, final String message)
	{
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Esci", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
					.show();
			}
		});
	}
}
