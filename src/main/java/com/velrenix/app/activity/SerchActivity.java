/*
 * Shows the activity_serch layout and passes this activity to its CustomSearchView through
 * updateActivity, so the search behaviour lives in that view.
 */
package com.velrenix.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velrenix.app.CustomSearchView;
import com.velrenix.app.R;

public class SerchActivity extends Activity {

    CustomSearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch);

        searchView = findViewById(R.id.searchView);
        searchView.updateActivity(SerchActivity.this);
    }
}
