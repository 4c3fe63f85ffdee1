/*
 * Shows a splash screen for two seconds, then opens either the first-start pages on first use or
 * MainActivity, clearing the task and finishing itself. The target is chosen once in onCreate and
 * posted as a delayed Handler message in onResume; onPause withdraws that message.
 */
package com.ralvinor.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.ralvinor.scale.R;
import com.ralvinor.scale.util.AppPref;

import io.fabric.sdk.android.Fabric;

public class LandingActivity extends Activity {
	private static final int HANDLE_MSG_DISPLAY_FIRST_START_PAGES = 1000;
	private static final int HANDLE_MSG_GO_TO_MAIN_ACTIVITY = 1001;
	private int mNextMsg;
	
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			
			case HANDLE_MSG_DISPLAY_FIRST_START_PAGES:
				Intent i = new Intent(LandingActivity.this, FirstStartViewPagerActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;
			case HANDLE_MSG_GO_TO_MAIN_ACTIVITY:
				i = new Intent(LandingActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
						
				break;
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        
        //initialize AppPref
        AppPref.initContext(getApplicationContext());

        // The choice is stored in mNextMsg so that onResume posts it and onPause can remove
        // exactly that message.
        if (AppPref.getIsFirstUse()) {
            AppPref.setIsFirstUseToFalse();
            mNextMsg = HANDLE_MSG_DISPLAY_FIRST_START_PAGES;
        } else {
        	mNextMsg = HANDLE_MSG_GO_TO_MAIN_ACTIVITY;
        }
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a fresh 2000 ms delay, so returning after a pause waits the full two
        // seconds again.
        mHandler.sendEmptyMessageDelayed(mNextMsg, 2000L);
    }

    @Override
    protected void onPause() {
        // Removing the pending message stops navigation while paused; without it the next activity
        // would still open after the user had left.
        mHandler.removeMessages(mNextMsg);
        super.onPause();
    }
  
}
