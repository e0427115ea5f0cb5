package it.ToCal.Views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class DisplayTerminal extends TextView {
		private static Handler mHandler = new Handler();
		
 	public DisplayTerminal( Context context) {
            super(context);
            // Scrolling movement lets appended text scroll inside the view instead of being cut
            // off.
            this.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
    public DisplayTerminal( Context context,  AttributeSet attrs) {
            super(context, attrs);
            this.setMovementMethod(ScrollingMovementMethod.getInstance());

    }
    
    /**
     * Text that both runnables append; callers set it before running either one.
     */
    String currentTextString = "";
    String dtId = "terminalDisplay";
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so append
     * runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String logPutFromThread = data.getString(dtId);
            append(logPutFromThread);
        }
    };
    
    
    /**
     * Copies the current text into the message under the dtId key, which handleMessage reads back.
     */
    Runnable updateActivityUi = new Runnable() {
        public void run() {
            Message msg = new Message();
            msg.getData().putString(dtId, currentTextString);
            handler.sendMessage(msg);
        }
    };
    
	/**
	 * Appends directly on whichever thread runs it, unlike updateActivityUi.
	 */
	final Runnable mUpdateResults = new Runnable() { 
        public void run() { 
            if (currentTextString == "") {

            } else {
                append(currentTextString);
            }
        } 
    };   
}
