package com.cfmmc.app.sjkh;

import android.app.Activity;
import android.os.Bundle;

/*
 * Stand-in for the CFMMC futures account-opening SDK's entry activity (vendor AAR, not served):
 * the service is not available here, so the activity closes at once.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
