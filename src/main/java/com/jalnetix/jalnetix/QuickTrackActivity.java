/*
 * Activity with no behaviour beyond the base onResume call.
 */
package com.jalnetix.jalnetix;

import androidx.appcompat.app.AppCompatActivity;

public class QuickTrackActivity extends AppCompatActivity {

    @Override
    public void onResume() {
        super.onResume();
    }
}
