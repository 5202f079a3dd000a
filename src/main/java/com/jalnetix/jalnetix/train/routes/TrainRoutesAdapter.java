/*
 * Shows the train route names in a RecyclerView, each row with a one-letter badge coloured for its
 * line, filters them by a text query, and on a tap opens TrainStationActivity with the route's
 * index as the "LINE_COLOR" extra. The lists are static, so every instance shares them: the
 * constructor replaces routes, the first filter pass copies routes into filteredRoutes as the full
 * snapshot, and each non-empty published result replaces routes with the matches. Binding and item
 * count read routes, while the tap handler maps a row back to its index in the snapshot.
 */
package com.jalnetix.jalnetix.train.routes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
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
import com.jalnetix.jalnetix.train.stations.TrainStationActivity;

import java.util.ArrayList;

public class TrainRoutesAdapter extends RecyclerView.Adapter<TrainRoutesAdapter.ViewHolder> implements Filterable {
    public LayoutInflater inflater;
    public Context context;
    /**
     * The list being shown; replaced by each filter result that has at least one match.
     */
    public static ArrayList<String> routes;
    /**
     * Full-list snapshot taken on the first filter pass and null until then; once set it is kept
     * for later queries and shared across instances.
     */
    public static ArrayList<String> filteredRoutes;
    public TrainRoutesAdapter(Context context, ArrayList<String> routes) {
        // Writes the static field through this, so creating an adapter changes the list seen by
        // every instance.
        this.routes = routes;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    @NonNull
    public TrainRoutesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_train_routes, viewGroup, false);
        return new TrainRoutesAdapter.ViewHolder(view);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull TrainRoutesAdapter.ViewHolder viewHolder, int position) {
        // Every row loads the same theme logo drawable into its icon.
        Glide.with(context)
                .load(R.drawable.drawer_train_logo_theme)
                .into(viewHolder.icon);
        // The badge background must be a GradientDrawable, or this cast throws ClassCastException;
        // setting its colour tints the badge for this row.
        GradientDrawable drawable = (GradientDrawable) viewHolder.trainId.getBackground();
        // Matches on the exact route name. Blue and Brown both get "B", Purple and Pink both "P",
        // so only the colour tells them apart. A name outside these eight keeps whatever badge
        // text and colour the recycled row last had.
        switch (routes.get(position)) {
            case "Red Line":
                viewHolder.trainId.setText("R");
                drawable.setColor(ContextCompat.getColor(context, R.color.red_line));
                break;
            case "Blue Line":
                viewHolder.trainId.setText("B");
                drawable.setColor(ContextCompat.getColor(context, R.color.blue_line));
                break;
            case "Brown Line":
                viewHolder.trainId.setText("B");
                drawable.setColor(ContextCompat.getColor(context, R.color.brown_line));
                break;
            case "Green Line":
                viewHolder.trainId.setText("G");
                drawable.setColor(ContextCompat.getColor(context, R.color.green_line));
                break;
            case "Orange Line":
                viewHolder.trainId.setText("O");
                drawable.setColor(ContextCompat.getColor(context, R.color.orange_line));
                break;
            case "Purple Line":
                viewHolder.trainId.setText("P");
                drawable.setColor(ContextCompat.getColor(context, R.color.purple_line));
                break;
            case "Pink Line":
                viewHolder.trainId.setText("P");
                drawable.setColor(ContextCompat.getColor(context, R.color.pink_line));
                break;
            case "Yellow Line":
                viewHolder.trainId.setText("Y");
                drawable.setColor(ContextCompat.getColor(context, R.color.yellow_line));
                break;
        }
        // The badge text size is fixed at 28sp whatever the letter.
        viewHolder.trainId.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        viewHolder.routeName.setText(routes.get(position));
    }

    @Override
    public int getItemCount() { return routes.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView routeName;
        public TextView trainId;
        public ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            routeName = itemView.findViewById(R.id.train_route_name);
            trainId = itemView.findViewById(R.id.train_id);
            icon = itemView.findViewById(R.id.main_train_icon);
            routeName.setTypeface(routeName.getTypeface(), Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(TrainRoutesAdapter.this), TrainStationActivity.class);

                    // The extra is the route's position in the full list, not a colour name, so a
                    // filtered list still sends its own route. For example, "Brown Line" sends "2",
                    // which TrainStationsAdapter maps to brown. The code only matches the route when
                    // the full list runs Red, Blue, Brown, Green, Orange, Purple, Pink, Yellow. If
                    // there is no position, -1 is sent as "-1".
                    int position = getBindingAdapterPosition();
                    // Uses the snapshot once a filter has run, since routes may then hold only the
                    // matches; before any filter, routes is the full list.
                    ArrayList fullRoutes = getFilteredRoutes() != null ? getFilteredRoutes() : getRoutes();
                    String lineColor = Integer.valueOf(position < 0 ? position : fullRoutes.indexOf(routes.get(position))).toString();

                    intent.putExtra("LINE_COLOR", lineColor);
                    v.getContext().startActivity(intent);
                }
            });

        }
    }

    /**
     * Static accessor so the inner click listener can reach the adapter's context.
     */
    public static Context getContext(TrainRoutesAdapter adapter) {
        return adapter.context;
    }
    public static ArrayList getRoutes() { return routes; }
    public static ArrayList setRoutes(ArrayList newRoutes) { routes = newRoutes; return routes; }
    public static ArrayList getFilteredRoutes() { return filteredRoutes; }
    public static ArrayList setFilteredRoutes(ArrayList newFilteredRoutes) { filteredRoutes = newFilteredRoutes; return filteredRoutes; }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Both query and names are lower-cased, so matching ignores case: "RED" finds "Red
                // Line".
                String charString = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                ArrayList<String> filteredList = new ArrayList<>();
                // The snapshot is taken from routes as it stands at the first filter call.
                if (getFilteredRoutes() == null){
                    setFilteredRoutes(new ArrayList<>(getRoutes()));
                }

                // An empty query returns the snapshot list object itself, not a copy, so after
                // publishing, routes and filteredRoutes refer to the same list.
                if (constraint.length() == 0){
                    filterResults.count = getFilteredRoutes().size();
                    filterResults.values = getFilteredRoutes();
                } else {

                    // The loop searches the snapshot, so a shorter query widens the result again.
                    for (int i = 0; i < getFilteredRoutes().size(); i++){
                        String routeName = ((String) getFilteredRoutes().get(i)).toLowerCase();
                        if (routeName.contains(charString)) {
                            filteredList.add((String) getFilteredRoutes().get(i));
                        }
                        // Set inside the loop, so they hold the list as of the last pass; with an
                        // empty snapshot the loop never runs and values stays null with count 0.
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count leaves routes as it was, so a query with no match keeps the
                // previous list on screen. For example, with the usual eight-route order, typing
                // "pu" gives [Purple Line] with count 1, routes becomes that list, and a tap on
                // row 0 sends "5", its index in the snapshot.
                if (results.count != 0){
                    setRoutes((ArrayList<String>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }

}
