package com.dortevo.sundrivers.Activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that the app starts; what it shows is not part of this code.
 */
public class RatingActivity extends AppCompatActivity {
}
