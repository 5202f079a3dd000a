/*
 * BINDS RouteResults INTO row_routes ROWS FOR A RecyclerView. A ROUTE NUMBER OF "0" IS SHOWN AS A
 * REFRESH PROMPT INSTEAD OF A ROUTE. THE LIST IS A STATIC FIELD, SO EACH CONSTRUCTOR CALL REPLACES
 * IT FOR EVERY INSTANCE, AND THE ViewHolder CLICK HANDLER READS IT BY POSITION. A TAP ON A REAL
 * ROUTE SAVES IT TO SHARED PREFERENCES AND OPENS DirectionActivity WITH ITS NUMBER, NAME AND
 * COLOR. A TAP ON THE PROMPT ONLY SETS THE BUS ROUTES TIMESTAMP FLAG THROUGH DatabaseHandler.
 */
package com.jalnetix.jalnetix.bus.routes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.bus.directions.DirectionActivity;
import com.jalnetix.jalnetix.database.CurrentRouteHandler;
import com.jalnetix.jalnetix.database.DatabaseHandler;

import java.util.ArrayList;

/**
 * RoutesAdapter
 *
 * RECYCLERVIEW CLASS
 * SETS CURRENT ROUTES FOR ROUTESACTIVITY
 */
public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder> {
    /**
     * SET IN THE CONSTRUCTOR. onCreateViewHolder INFLATES FROM THE PARENT'S CONTEXT INSTEAD.
     */
    public LayoutInflater inflater;
    public static ArrayList<RouteResults> routes;
    /**
     * THE CLICK HANDLER USES IT FOR SHARED PREFERENCES, THE DATABASE AND THE INTENT, AND GLIDE
     * LOADS WITH IT.
     */
    public Context context;

    // CONSTRUCTOR FOR ROUTES ADAPTER CLASS IN ORDER TO
    // UPDATE ARRAYLIST ACCORDINGLY WITH GATHERED ROUTES
    public RoutesAdapter(Context context, ArrayList<RouteResults> listRoutes) {
        this.context = context;
        routes = listRoutes;

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // INFLATE ROW LAYOUT INTO A NEW VIEW HOLDER
        View routesView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_routes, viewGroup, false);

        // ATTACHING TO THE PARENT IS LEFT TO THE RecyclerView, WHICH IS WHY inflate GETS false.
        return new ViewHolder(routesView);
    }

    /**
     * @param viewHolder
     * @param index
     *
     * SETS ALL RELEVANT VIEW HOLDER ATTRIBUTES AT A POSITION WITHIN RECYCLERVIEW
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int index) {
        // LOADS THE SAME DRAWABLE INTO EVERY ROW, PLACEHOLDER INCLUDED.
        Glide.with(context).load(R.drawable.drawer_bus_logo_theme).into(viewHolder.paceIconView);

        // IF NO ROUTES ARE AVAILABLE WITHIN APPLICATION
        if(routes.get(index).getRouteNum().equals("0")) {
            // THE TWO-LINE TEXT AND "?" BADGE MARK THE ROW THAT TRIGGERS A REFRESH WHEN TAPPED.
            viewHolder.routeNameView.setText("No CTA routes\nClick to Refresh");
            ((GradientDrawable)viewHolder.routeNumberView.getBackground()).setColor(ContextCompat.getColor(context, R.color.delayed));
            viewHolder.routeNumberView.setText("?");
        }

        // ASSIGN ROUTE RESULT DATA TO ITS RESPECTIVE VIEWHOLDER ATTRIBUTES
        // FOR ALL CTA ROUTE(S)
        else {
            viewHolder.routeNameView.setText(routes.get(index).getRouteName());

            ((GradientDrawable) viewHolder.routeNumberView.getBackground()).setColor(Color.parseColor(routes.get(index).getRouteColor()));
            viewHolder.routeNumberView.setText(routes.get(index).getRouteNum());

            // SHORTER ROUTE NUMBERS GET LARGER TEXT SO THE BADGE STAYS FILLED, e.g. "22" IS 24SP
            // AND "151" IS 22SP. OTHER LENGTHS KEEP THE SIZE THE VIEW ALREADY HAS.
            if(routes.get(index).getRouteNum().length() == 5){
                viewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            } else if(routes.get(index).getRouteNum().length() == 4){
                viewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            } else if(routes.get(index).getRouteNum().length() == 3){
                viewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            } else if(routes.get(index).getRouteNum().length() == 2){
                viewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            } else if(routes.get(index).getRouteNum().length() == 1){
                viewHolder.routeNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
            }
        }
    }

    @Override
    public int getItemCount() {
        // COUNTS THE STATIC LIST, WHICH THE NEWEST CONSTRUCTOR CALL SET.
        return routes.size();
    }

    // STATIC ACCESS TO THE CURRENT ROUTE LIST
    public static ArrayList getRoutes() {
        // RAW-TYPED ACCESS TO THE SAME LIST THAT EVERY INSTANCE SHARES.
        return routes;
    }

    public static Context getAdapterContext(RoutesAdapter adapter) {
        // RETURNS THE CONTEXT THAT THE GIVEN ADAPTER WAS BUILT WITH. ViewHolder PASSES
        // RoutesAdapter.this.
        return adapter.context;
    }

    /**
     * VIEWHOLDER CLASS
     *
     * HOLDS THE ROW VIEWS AND HANDLES ROUTE SELECTION
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView routeNameView, routeNumberView;
        public ImageView paceIconView;

        /**
         * LOOKS UP THE ROW VIEWS ONCE AND ATTACHES ONE CLICK LISTENER PER HOLDER. THE LISTENER
         * READS THE POSITION AT CLICK TIME, SO IT STAYS RIGHT WHEN THE HOLDER IS REBOUND.
         */
        public ViewHolder(@NonNull View routesView) {
            super(routesView);
            routeNameView = routesView.findViewById(R.id.route_name);
            routeNumberView = routesView.findViewById(R.id.route_number);
            paceIconView = routesView.findViewById(R.id.pace_icon);

            // SET ONCE AT CREATION. HOLDERS ARE REUSED, SO EVERY ROW NAME STAYS BOLD.
            routeNameView.setTypeface(routeNameView.getTypeface(), Typeface.BOLD);

            routesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // POSITION OF THIS ITEM WITHIN THE BOUND ADAPTER, NEGATIVE IF NONE
                    int adapterPosition = getBindingAdapterPosition();
                    Intent nextActivity;

                    // A NEGATIVE POSITION MEANS THE ITEM IS NO LONGER BOUND, AND THE CLICK IS
                    // IGNORED.
                    if(adapterPosition >= 0) {
                        RouteResults routeResults = routes.get(getBindingAdapterPosition());

                        if(routeResults.getRouteNum().equals("0")){
                            // FLAG CTA BUS ROUTES TIMESTAMP FOR REFRESH
                            DatabaseHandler dbHandler = new DatabaseHandler(getAdapterContext(RoutesAdapter.this));
                            // THE PROMPT ROW STARTS NO ACTIVITY AND DOES NOT RELOAD THIS LIST.
                            dbHandler.updateCtaBusRoutesTimestamp(true);
                        }
                        else {
                            SharedPreferences  sharedRoute;
                            // THE SAME PREFERENCES FILE THAT RoutesActivity WRITES, SO THE CURRENT
                            // ROUTE IS STORED IN ONE PLACE.
                            sharedRoute = getAdapterContext(RoutesAdapter.this)
                                    .getSharedPreferences("JalneTix.cr.pref", Context.MODE_PRIVATE);

                            CurrentRouteHandler curRoute = new CurrentRouteHandler(sharedRoute);
                            curRoute.setRouteNum(routeResults.getRouteNum());
                            curRoute.setRouteName(routeResults.getRouteName());
                            curRoute.setRouteColor(routeResults.getRouteColor());

                            nextActivity = new Intent(getAdapterContext(RoutesAdapter.this),
                                    DirectionActivity.class);

                            nextActivity.putExtra("ROUTE_NUM", routeResults.getRouteNum());
                            nextActivity.putExtra("ROUTE_NAME", routeResults.getRouteName());
                            nextActivity.putExtra("ROUTE_COLOR", routeResults.getRouteColor());
                            // STARTS FROM THE TAPPED ROW'S CONTEXT, NOT THE STORED ADAPTER
                            // CONTEXT.
                            view.getContext().startActivity(nextActivity);
                        }
                    }
                }
            });
        }
    }
}
