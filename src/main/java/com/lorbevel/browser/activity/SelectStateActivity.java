/*
 * Lists the states from a string-array resource. Tapping one saves it and opens the main screen.
 */
package com.lorbevel.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bs.browser.R;
import com.lorbevel.browser.preferences.AppPreferences;

/**
 * First run in India: the user picks a state, which is saved, and the main screen opens.
 */
public class SelectStateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_state);
        final String[] states = getResources().getStringArray(R.array.states);
        ListView list = (ListView) findViewById(R.id.state_list);
        // The adapter shows the same array that onItemClick indexes, so position picks the tapped
        // state.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, states));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
                preferences.setSelectedState(states[position]);
                // The same name is stored under both settings.
                preferences.setStateName(states[position]);
                // Both values are saved before the main screen is started.
                preferences.commit();
                startActivity(new Intent(SelectStateActivity.this, BrowserMainActivity.class));
                // Finished so that Back from the main screen does not return to this list.
                finish();
            }
        });
    }
}
