/*
 * BACKS THE RECENT ROUTES ListView WITH COMMA-SEPARATED STOP STRINGS HELD IN STATIC LISTS, DRAWING
 * EACH ONE AS A row_routes ROW AND FILTERING BY STOP ID OR BY FIELD 3. THE CONSTRUCTOR INSTALLS
 * THE LIST AND CLEARS THE SNAPSHOT. THE FIRST FILTER PASS COPIES THE CURRENT LIST INTO
 * originalRoutes, AND EVERY LATER PASS SEARCHES THAT COPY, SO WIDENING A QUERY AGAIN CAN BRING
 * BACK ENTRIES HIDDEN BY A NARROWER ONE. publishResults SWAPS recentRoutes FOR THE RESULT LIST,
 * WHICH getCount, getItem AND getView THEN READ. BECAUSE BOTH LISTS ARE STATIC, BUILDING ANOTHER
 * RecentAdapter CHANGES THE DATA SEEN BY ANY EXISTING ONE.
 */
package com.jalnetix.jalnetix.bus.routes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalnetix.jalnetix.R;

import java.util.ArrayList;

/**
 * RecentAdapter()
 *
 * SETS View ROUTES FOR ROUTESACTIVITY IF accessed via Recent Routes (RV)
 */
public class RecentAdapter extends BaseAdapter implements Filterable {

    /**
     * STATIC, SO EVERY RecentAdapter SHARES ONE LIST. EACH CONSTRUCTOR CALL AND EACH
     * FILTER RESULT REPLACES IT. ENTRIES ARE COMMA-SEPARATED: STOP ID, STOP NAME, ROUTE NUMBER,
     * STATION OR ROUTE NAME, DIRECTION, COLOR, THEN LAT AND LON.
     */
    public static ArrayList<String> recentRoutes;
    /**
     * UNFILTERED SNAPSHOT. IT IS TAKEN ON THE FIRST FILTER, WHILE STILL NULL, AND THE
     * CONSTRUCTOR RESETS IT FOR ITS OWN LIST.
     */
    public static ArrayList<String> originalRoutes;

    /**
     * SET ONCE IN THE CONSTRUCTOR FROM ITS CONTEXT AND USED BY getView ONLY WHEN NO RECYCLED ROW
     * IS PASSED IN.
     */
    public LayoutInflater inflater;

    @Override
    public int getCount() { return recentRoutes.size(); }

    @Override
    public Object getItem(int position) {
        return recentRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // THE ID COMES FROM THE ENTRY TEXT, NOT ITS POSITION, SO AN ENTRY KEEPS ITS ID WHEN
        // FILTERING MOVES IT AND TWO IDENTICAL STRINGS SHARE ONE ID.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * SETTING originalRoutes TO NULL MAKES THE NEXT FILTER SNAPSHOT THESE RESULTS INSTEAD OF
     * REUSING A SNAPSHOT LEFT BY AN EARLIER ADAPTER.
     */
    public RecentAdapter(Context context, ArrayList<String> results) {
        recentRoutes = results;
        originalRoutes = null;
        inflater = LayoutInflater.from(context);
    }

    public static class RecentViewHolder {
        public TextView routeNameView;
        public TextView routeNumberView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            // PERFORMS SEARCH FILTER FOR STOP ID OR ROUTE / STATION NAME
            public FilterResults performFiltering(CharSequence searchFilter) {
                // THE QUERY AND THE FIELDS BELOW ARE BOTH LOWERCASED, SO MATCHING IGNORES CASE,
                // e.g. "LAKE" MATCHES A FIELD HOLDING "Clark/Lake".
                searchFilter = searchFilter.toString().toLowerCase();
                FilterResults truncResults = new FilterResults();
                ArrayList<String> filteredRoutes = new ArrayList<>();

                if(originalRoutes == null) {
                    // COPIES INTO A NEW LIST OBJECT, SO THE SNAPSHOT IS NOT THE SAME OBJECT AS THE
                    // LIST PASSED TO THE CONSTRUCTOR.
                    setOriginalRoutes(new ArrayList<String>(getRecentRoutes()));
                }

                if (searchFilter.length() == 0) {
                    // AN EMPTY QUERY RETURNS THE SNAPSHOT ITSELF, NOT A COPY, SO AFTER THE SEARCH
                    // IS CLEARED recentRoutes AND originalRoutes ARE THE SAME LIST.
                    truncResults.count = getOriginalRoutes().size();
                    truncResults.values = getOriginalRoutes();
                } else if(searchFilter.length() > 0) {
                    String[] stopData;

                    // A MATCH ON FIELD 0 ADDS THE ENTRY AND SKIPS THE FIELD 3 TEST, SO AN ENTRY
                    // MATCHING BOTH IS ADDED ONCE. e.g. QUERY "30" ADDS "30123,..." THROUGH ITS
                    // STOP ID.
                    for (int i = 0; i < getOriginalRoutes().size(); i++) {
                        stopData = ((String) getOriginalRoutes().get(i)).split(",");

                        // CHECK FOR SEARCH FILTER MATCH WITH STOP ID FIRST
                        if (stopData[0].toLowerCase().contains(searchFilter)) {
                            filteredRoutes.add((String) getOriginalRoutes().get(i));
                        }
                        else if (stopData[3].toLowerCase().contains(searchFilter)) {
                            filteredRoutes.add((String) getOriginalRoutes().get(i));
                        }
                    }
                    // publishResults USES THIS COUNT TO CHOOSE BETWEEN INVALIDATING THE VIEW AND
                    // REFRESHING IT.
                    truncResults.values = filteredRoutes;
                    truncResults.count = filteredRoutes.size();
                }
                return truncResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // NO MATCHES EMPTIES recentRoutes AND INVALIDATES THE VIEW.
                if (filterResults.count == 0) {
                    setRecentRoutes((ArrayList<String>) filterResults.values);
                    notifyDataSetInvalidated();
                } else {
                    // SET RECENT ROUTES TO APPROPRIATE STATIC VARIABLE
                    setRecentRoutes((ArrayList<String>) filterResults.values);
                    // REDRAWS THE ROWS FROM THE NEW recentRoutes.
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * REUSES A RECYCLED ROW AND THE HOLDER STORED IN ITS TAG, SO findViewById RUNS ONLY WHEN A ROW
     * IS FIRST INFLATED.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentViewHolder recentViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_routes, null);
            recentViewHolder = new RecentViewHolder();

            recentViewHolder.routeNameView = convertView.findViewById(R.id.route_name);
            recentViewHolder.routeNumberView = convertView.findViewById(R.id.route_number);
            convertView.setTag(recentViewHolder);
        } else
            recentViewHolder = (RecentViewHolder) convertView.getTag();

        // SPLIT ALL STOP PROPERTIES FROM ARRAYLIST
        String[] stopData = recentRoutes.get(position).split(",");

        // STOP NAME PLUS THE FIRST LETTER OF THE DIRECTION FIELD, e.g. NAME "Clark" WITH DIRECTION
        // "Northbound" SHOWS "Clark (N)".
        recentViewHolder.routeNameView.setText(stopData[1]+" ("+stopData[4].substring(0, 1)+")");
        recentViewHolder.routeNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        ((GradientDrawable)recentViewHolder.routeNumberView.getBackground())
                .setColor(Color.parseColor(stopData[5]));

        // CHECK IF STOP IS ASSIGNED TO TRAIN LINE, IF SO, ASSIGN NAME
        // TRAIN LINE NAME, ASSOCIATED w/ LINE CODE DIGIT
        if(stopData[2].substring(0, 1).equals("T")){
            // THE CHARACTER AFTER "T" CHOOSES THE LINE NAME, e.g. ROUTE FIELD "T3" SHOWS "Green".
            // DIGITS 0 TO 7 ARE MAPPED.
            if(stopData[2].substring(1,2).equals("0"))
                recentViewHolder.routeNumberView.setText("Red");
            else if(stopData[2].substring(1, 2).equals("1"))
                recentViewHolder.routeNumberView.setText("Blue");
            else if(stopData[2].substring(1, 2).equals("2"))
                recentViewHolder.routeNumberView.setText("Brown");
            else if(stopData[2].substring(1, 2).equals("3"))
                recentViewHolder.routeNumberView.setText("Green");
            else if(stopData[2].substring(1, 2).equals("4"))
                recentViewHolder.routeNumberView.setText("Orange");
            else if(stopData[2].substring(1, 2).equals("5"))
                recentViewHolder.routeNumberView.setText("Purple");
            else if(stopData[2].substring(1, 2).equals("6"))
                recentViewHolder.routeNumberView.setText("Pink");
            else if(stopData[2].substring(1, 2).equals("7"))
                recentViewHolder.routeNumberView.setText("Yellow");

            // TRAIN ROWS USE SMALLER TEXT, SO THE LINE NAME FITS THE BADGE, AND A FIXED HEIGHT OF
            // 120 PIXELS, SINCE setHeight TAKES PIXELS.
            recentViewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            recentViewHolder.routeNumberView.setHeight(120);
        }
        else {
            // BUS ROWS SHOW THE RAW ROUTE FIELD IN LARGER TEXT. EACH BRANCH SETS ITS OWN SIZE
            // BECAUSE A RECYCLED ROW MAY COME FROM THE OTHER KIND.
            recentViewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,36);
            recentViewHolder.routeNumberView.setText(stopData[2]);
        }

        return convertView;
    }

    /**
     * RAW-TYPED STATIC ACCESSORS USED BY THE FILTER. THE SETTERS REPLACE THE LIST REFERENCE AND
     * RETURN THE NEW LIST.
     */
    public static ArrayList getRecentRoutes() {
        return recentRoutes;
    }

    public static ArrayList setRecentRoutes(ArrayList listRoutes) {
        return recentRoutes = listRoutes;
    }

    public static ArrayList getOriginalRoutes() {
        return originalRoutes;
    }

    public static ArrayList setOriginalRoutes(ArrayList listOrigRoutes) {
        return originalRoutes = listOrigRoutes;
    }
}
