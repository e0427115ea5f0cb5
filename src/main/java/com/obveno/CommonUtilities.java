package com.obveno;

import android.content.Context;
import android.content.Intent;

/**
 * Push registration endpoints and a helper that broadcasts a message to the UI.
 */
public final class CommonUtilities {
	 // give your server registration url here
    static final String SERVER_URL = "http://www.sportnews.example/AndroidNativeData/register.php";
    static final String SERVER_NEWURL = "http://www.sportnews.example/AndroidNativeData/NewRegister.php";
    // Google project id
    static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "NewsApp GCM";

    /**
     * Receivers must filter on this exact action string. EXTRA_MESSAGE is the key for the text.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.illametino.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Delivered to every receiver registered for DISPLAY_MESSAGE_ACTION.
        context.sendBroadcast(intent);
    }
}
