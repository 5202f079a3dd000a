/*
 * Builds a one-screen list of train line names: onCreate sets up the toolbar with an up arrow,
 * fills trainLines and hands it to TrainRoutesAdapter on a linear RecyclerView, and the up arrow
 * leads back through onBackPressed. attachBaseContext wraps the context with ViewPump first, so
 * the layout inflated in onCreate goes through its interceptors.
 */
package com.jalnetix.jalnetix.train.routes;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

/**
 * Lists the eight CTA train lines in the order the Train tab lists them, because
 * TrainRoutesAdapter sends a route's position in the full list as the line code ("0" Red to "7"
 * Yellow).
 */
public class TrainRoutesActivity extends QuickTrackActivity {

    public RecyclerView recyclerView;
    public ArrayList<String> trainLines;

    @Override
    public void attachBaseContext(Context newBase) {
        // The wrapped context is what later inflation uses, so the wrapping has to happen here,
        // before setContentView runs.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_routes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // This needs an action bar to exist: if the layout has no toolbar, the bar must come from
        // the activity's theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("CTA Train Lines");

        // The insertion order is the contract with the adapter. For example, index 3 here, "Green
        // Line", is the row that leads to code "3", which TrainStationActivity titles "CTA Green
        // Line". Reordering or inserting a line shifts every later code.
        trainLines = new ArrayList<String>();
        trainLines.add("Red Line");
        trainLines.add("Blue Line");
        trainLines.add("Brown Line");
        trainLines.add("Green Line");
        trainLines.add("Orange Line");
        trainLines.add("Purple Line");
        trainLines.add("Pink Line");
        trainLines.add("Yellow Line");

        recyclerView = findViewById(R.id.train_routes_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new TrainRoutesAdapter(this, trainLines));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the id that the up arrow enabled above reports. Treating it as Back
        // resumes the previous screen instead of starting a new one.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
