package com.jalnetix.jalnetix.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalnetix.jalnetix.QuickTrackActivity;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.misc.ImageResults;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class OtherAbout extends QuickTrackActivity {

    public ListView copyrightList;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        setTitle("Other Copyright");

        copyrightList = findViewById(R.id.copyright_list);

        DatabaseHandler db = new DatabaseHandler(this);

        // The list starts empty and nothing comes from the database, so the on-screen order is
        // exactly the order of the add calls below.
        final ArrayList<ImageResults> myCopyrights = new ArrayList<>();

        ImageResults freepik = new ImageResults();
        freepik.setImageCopyrightName("Icons made by Freepik from Flaticon");
        freepik.setImageCopyrightAuthor("CC BY 3.0");
        freepik.setImageCopyrightUrl("https://www.flaticon.com/authors/freepik");

        myCopyrights.add(freepik);

        ImageResults jsoup = new ImageResults();
        jsoup.setImageCopyrightName("jsoup: Java HTML Parser");
        jsoup.setImageCopyrightAuthor("jsoup HTML parser \u00a92009-2015 Jonathan Hedley");
        jsoup.setImageCopyrightUrl("https://jsoup.org/");

        myCopyrights.add(jsoup);

        ImageResults picasso = new ImageResults();
        picasso.setImageCopyrightName("Picasso");
        picasso.setImageCopyrightAuthor("Copyright 2013 Square, Inc.");
        picasso.setImageCopyrightUrl("https://square.github.io/picasso/");

        myCopyrights.add(picasso);

        ImageResults joda = new ImageResults();
        joda.setImageCopyrightName("Joda-Time");
        joda.setImageCopyrightAuthor("Copyright \u00a92002-2016 Joda.org");
        joda.setImageCopyrightUrl("https://www.joda.org/joda-time/");

        myCopyrights.add(joda);

        ImageResults materialDialogs = new ImageResults();
        materialDialogs.setImageCopyrightName("material-dialogs");
        materialDialogs.setImageCopyrightAuthor("afollestad");
        materialDialogs.setImageCopyrightUrl("https://github.com/afollestad/material-dialogs");

        myCopyrights.add(materialDialogs);

        ImageResults materialDrawer = new ImageResults();
        materialDrawer.setImageCopyrightName("materialdrawer");
        materialDrawer.setImageCopyrightAuthor("mikepenz");
        materialDrawer.setImageCopyrightUrl("https://github.com/mikepenz/MaterialDrawer");

        myCopyrights.add(materialDrawer);

        ImageResults materialDateTimePicker = new ImageResults();
        materialDateTimePicker.setImageCopyrightName("MaterialDateTimePicker");
        materialDateTimePicker.setImageCopyrightAuthor("wdullaer");
        materialDateTimePicker.setImageCopyrightUrl("https://github.com/wdullaer/MaterialDateTimePicker");

        myCopyrights.add(materialDateTimePicker);

        // The adapter is given the list built above, so a position in the list view matches the
        // same index in myCopyrights.
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, myCopyrights) {

            @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // The superclass row would show only toString in text1; both lines are
                    // replaced below so each row reads name over author.
                    View view = super.getView(position, convertView, parent);

                    TextView nameView = view.findViewById(android.R.id.text1);
                    TextView authorView = view.findViewById(android.R.id.text2);

                    nameView.setText(myCopyrights.get(position).getImageCopyrightName());
                    authorView.setText(myCopyrights.get(position).getImageCopyrightAuthor());

                    return view;
                }
            };

        copyrightList.setAdapter(adapter);
        copyrightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                ImageResults item = (ImageResults) copyrightList.getItemAtPosition(position);
                String url = item.getImageCopyrightUrl();

                Intent openUrl = new Intent(Intent.ACTION_VIEW);
                openUrl.setData(Uri.parse(url));
                // No chooser or fallback is used; the system resolves the view intent directly.
                startActivity(openUrl);

            }
        });

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump as the other about screens do, so inflation here passes
        // through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
