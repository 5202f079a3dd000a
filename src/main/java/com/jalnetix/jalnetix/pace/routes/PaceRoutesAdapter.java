package com.jalnetix.jalnetix.pace.routes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.pace.directions.PaceDirectionsActivity;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the Pace route list. Each entry is a comma-separated string: the first
 * field has a three-character route number at positions 0–2 and the name from position 6 on, and
 * the second field is the route id.
 */
public class PaceRoutesAdapter extends RecyclerView.Adapter<PaceRoutesAdapter.ViewHolder> implements Filterable {

    /**
     * Static, so every adapter instance and the filter read and replace this same list; the
     * constructor overwrites whatever was there.
     */
    public static ArrayList<String> routes;
    /**
     * Copy of the routes taken on the first filter call; an empty search shows it again. Each
     * constructor drops it, so a new adapter's routes are copied afresh.
     */
    public static ArrayList<String> filteredRoutes;
    public LayoutInflater inflater;
    public Context context;

    // data is passed into the constructor
    public PaceRoutesAdapter(Context context, ArrayList<String> routes) {
        PaceRoutesAdapter.routes = routes;
        // Drop the copy taken by an earlier adapter (the placeholder row), so an empty search
        // restores these routes
        setFilteredRoutes(null);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public PaceRoutesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflate the layout and initialize the holder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pace_routes, parent, false);
        return new PaceRoutesAdapter.ViewHolder(itemView);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull PaceRoutesAdapter.ViewHolder holder, int position) {
        String curRoute = routes.get(position);
        // The row needs a first field of at least 6 characters, or substring throws. For example,
        // "123 - Main" gives number "123" and name "Main"; characters 3–5 are skipped.
        String[] curRouteSplit = curRoute.split(",");

        // Pace logo to left of routeName and routeColor
        Glide.with(context)
                .load(R.drawable.drawer_bus_pace_logo_theme)
                .into(holder.iconView);

        String tempRouteNum = curRouteSplit[0].substring(0, 3);
        String tempRouteName = curRouteSplit[0].substring(6);

        // "000" and "LLL" are placeholder rows for the no-routes and still-downloading states
        // rather than real route numbers.
        if (tempRouteNum.equals("000")) {
            holder.routeNameView.setText("No Pace routes found\nClick to Refresh");
            // The cast requires the line-color view in row_pace_routes to have a GradientDrawable
            // background, or it throws ClassCastException.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.lineColorView.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.delayed));
            holder.lineColorView.setText("?");
        }
        else if (tempRouteNum.equals("LLL")){
            holder.routeNameView.setText("Downloading Pace routes, please wait..");
            GradientDrawable gradientDrawable = (GradientDrawable) holder.lineColorView.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.on_time));
            holder.lineColorView.setText("");
        }
        else {
            GradientDrawable gradientDrawable = (GradientDrawable) holder.lineColorView.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.pacePrimary));
            holder.routeNameView.setText(tempRouteName);
            holder.lineColorView.setText(tempRouteNum);
        }
    }

    // Gets the number of routes retrieved
    @Override
    public int getItemCount() {
        return routes.size();
    }

    // caches the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {
        // stores and recycles views as they are scrolled off screen
        public TextView routeNameView;
        public TextView lineColorView;
        public ImageView iconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            routeNameView = itemView.findViewById(R.id.pace_route_name);
            lineColorView = itemView.findViewById(R.id.pace_line_color);
            iconView = itemView.findViewById(R.id.pace_icon);

            routeNameView.setTypeface(routeNameView.getTypeface(), Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns NO_POSITION (-1) while the holder is not bound to a position, which
                    // is why it is checked before indexing.
                    int pos = getBindingAdapterPosition();
                    // Make sure the position is valid, i.e. actually exists in the ViewHolder
                    if (pos >= 0) {
                        // Indexes the static list, so after a search the position refers to the
                        // filtered list being shown.
                        String[] tempRoute = routes.get(getBindingAdapterPosition()).split(",");
                        String tempRouteNum = tempRoute[0].substring(0, 3);

                        if (tempRouteNum.equals("000")) {
                            // Clicking the "000" placeholder updates the Pace timestamp instead of
                            // opening a route.
                            DatabaseHandler databaseHandler = new DatabaseHandler(getContext(PaceRoutesAdapter.this));
                            databaseHandler.updatePaceTimestamp(Boolean.TRUE);
                        }
                        else {
                            Intent paceDirectionsIntent = new Intent(getContext(PaceRoutesAdapter.this), PaceDirectionsActivity.class);

                            String tempRouteName = tempRoute[0].substring(6);
                            // Requires a second comma-separated field, or this throws
                            // ArrayIndexOutOfBoundsException.
                            String tempRouteId = tempRoute[1];

                            paceDirectionsIntent.putExtra("ROUTE_NUM", tempRouteNum);
                            paceDirectionsIntent.putExtra("ROUTE_NAME", tempRouteName);
                            paceDirectionsIntent.putExtra("ROUTE_ID", tempRouteId);

                            v.getContext().startActivity(paceDirectionsIntent);
                        }
                    }
                }
            });
        }

    }

    public static Context getContext(PaceRoutesAdapter paceRoutesAdapter) {
        return paceRoutesAdapter.context;
    }

    public static ArrayList getRoutes() {
        return routes;
    }

    public static ArrayList setRoutes (ArrayList routes) {
        PaceRoutesAdapter.routes = routes;
        return PaceRoutesAdapter.routes;
    }

    public static ArrayList getFilteredRoutes() {
        return filteredRoutes;
    }

    public static ArrayList setFilteredRoutes (ArrayList filteredRoutes) {
        PaceRoutesAdapter.filteredRoutes = filteredRoutes;
        return PaceRoutesAdapter.filteredRoutes;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence searchString) {
                // get searchString for processing
                String searchStr = searchString.toString().toLowerCase();

                // Create a FilterResults object
                FilterResults results = new FilterResults();

                // Holds the routes matching the search
                ArrayList<String> temp = new ArrayList<>();

                // Filters data by searchStr, then adds the info to the arrayList
                if (getFilteredRoutes() == null)
                    setFilteredRoutes(new ArrayList<>(getRoutes()));  // saves the original data in getFilteredRoutes()

                // An empty query returns the snapshot taken on the first filter call, not the
                // current list.
                if (searchString.length() == 0) {
                    results.count = getFilteredRoutes().size();
                    results.values = getFilteredRoutes();

                }
                else {
                    // Matching runs over the snapshot, so a shorter query widens the result again.
                    for (int i = 0; i < getFilteredRoutes().size(); i++) {
                        String data = (String) getFilteredRoutes().get(i);
                        // Case-insensitive substring match over the whole entry, including the
                        // route id field.
                        if (data.toLowerCase().contains(searchStr))
                            temp.add((String) getFilteredRoutes().get(i));  // adds the filtered data to a temporary array list
                        // Set inside the loop, so with an empty list values stay null and count
                        // stays 0.
                        results.values = temp;
                        results.count = temp.size();
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // With zero matches, the previously shown routes remain in place.
                if(results.count == 0) {
                    // No matches: keep the current list and refresh
                    notifyDataSetChanged();
                }

                else {
                    // Replace the shown routes with the matches and refresh
                    setRoutes((ArrayList) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

}
