package com.jalnetix.jalnetix.metra;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class represents the MetraFloatingMenusActivity, and extends AppCompatActivity
 */
public class MetraFloatingMenusActivity extends AppCompatActivity {

}
