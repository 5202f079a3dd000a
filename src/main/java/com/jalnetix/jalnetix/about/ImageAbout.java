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

public class ImageAbout extends QuickTrackActivity {

    public ListView copyrightList;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        setTitle("Image Copyright");

        copyrightList = findViewById(R.id.copyright_list);

        DatabaseHandler db = new DatabaseHandler(this);

        // getImages must return a list that accepts add, because the fixed entry is appended to it
        // before the adapter is built.
        final ArrayList<ImageResults> myCopyrights = db.getImages();

        // Added after the database entries, so this entry is always the last row.
        ImageResults metra = new ImageResults();
        metra.setImageCopyrightAuthor("Metra");
        metra.setImageCopyrightName("Metra Station Pictures");
        metra.setImageCopyrightUrl("https://metrarail.com");
        metra.setImageUrl("https://metrarail.com");

        myCopyrights.add(metra);

        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, myCopyrights) {

            @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // The superclass builds or reuses the two-line row and would fill text1 from
                    // toString; both lines are then overwritten with the name and author at this
                    // position.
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
                startActivity(openUrl);

            }
        });

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Same ViewPump wrapping as the about screen, so inflation here passes through ViewPump
        // too.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
