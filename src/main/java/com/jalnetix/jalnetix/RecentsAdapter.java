/*
 * Shows the list of recent lookups in a RecyclerView and opens the matching arrivals screen when a
 * row is tapped. Each entry is one comma-separated string whose kind is read from its first and
 * third fields: "0" is a placeholder row, a first field containing ":" is Metra, one containing
 * "PACE" is Pace, a third field starting with "T" is a CTA train, and anything else is a CTA bus.
 * onBindViewHolder formats a row from those fields, and the click listener in ViewHolder re-splits
 * the same string to fill Intent extras. The entries live in a static list shared by every adapter
 * instance.
 */
package com.jalnetix.jalnetix;

import android.content.Context;
import android.content.Intent;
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
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.metra.MetraActivity;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimesActivity;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsActivity;

import java.util.ArrayList;

public class RecentsAdapter extends RecyclerView.Adapter<RecentsAdapter.ViewHolder> {

    public LayoutInflater inflater;
    /**
     * Static, so every instance, getItemCount, binding and the click handler all read whichever
     * list the most recent constructor stored.
     */
    public static ArrayList<String> recents;
    public final Context context;

    // data is passed into the constructor
    public RecentsAdapter(Context context, ArrayList<String> data) {
        // Stores the caller's list reference itself, so the caller's later edits to that list show
        // up in this adapter.
        RecentsAdapter.recents = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context; attachToRoot is false because RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {


        String recentStopData = recents.get(position);
        // Fields are positional and each branch below indexes fixed slots, so a record must carry
        // enough of them: four for Metra, six for Pace and CTA rows. String.split also drops
        // trailing empty fields, which shortens the array.
        final String[] splitData = recentStopData.split(",");



        // Holders are recycled and the UP-NW branch switches to the main text color, so white is
        // restored first or a reused row keeps that color. The placeholder hides the icon, so it
        // is shown again the same way.
        holder.routeNumView.setTextColor(Color.WHITE);
        holder.favIconView.setVisibility(View.VISIBLE);
        // The placeholder is tested first; its icon is made INVISIBLE rather than GONE, so the row
        // keeps its layout.
        if (splitData[0].equals("0")) {
            holder.routeNameView.setText(R.string.fav_no_favorites);
            holder.stopNameView.setText("Come back to see recent lookups");
            holder.favIconView.setVisibility(View.INVISIBLE);
        } else if (splitData[0].contains(":")) { // metra
            Glide.with(context).load(R.drawable.drawer_metra_logo_theme).into(holder.favIconView);
            holder.stopNameView.setText(splitData[3]);
            // Field 1 holds station names joined by ":", so "A:B" displays as "A to B".
            String metraRouteName = splitData[1].replace(":", " to ");
            holder.routeNameView.setText(metraRouteName);

            // 20sp is set first so a code longer than five characters keeps a defined size;
            // shorter codes get larger text, e.g. "UP-NW" (5) gets 14sp and "HC" (2) gets 24sp.
            holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.routeNumView.setText(splitData[2]);
            holder.routeNumView.setText(splitData[2]);
            if (splitData[2].length() == 5) {
                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (splitData[2].length() == 4) {
                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (splitData[2].length() == 3) {
                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            } else if (splitData[2].length() == 2) {
                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else if (splitData[2].length() == 1) {
                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }

            // The badge background is cast to GradientDrawable, so the row layout must supply one;
            // only the line codes listed below change its color.
            GradientDrawable drawable = (GradientDrawable) holder.routeNumView.getBackground();
            // Metra Colors
            if (splitData[2].equals("UP-N")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.up_n));
            } else if (splitData[2].equals("MD-N")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.md_n));
            } else if (splitData[2].equals("NCS")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.ncs));
            } else if (splitData[2].equals("UP-NW")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.up_nw));
                holder.routeNumView.setTextColor(ContextCompat.getColor(context, R.color.colorMainText));
            } else if (splitData[2].equals("MD-W")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.md_w));
            } else if (splitData[2].equals("UP-W")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.up_w));
            } else if (splitData[2].equals("BNSF")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.bnsf));
            } else if (splitData[2].equals("HC")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.hc));
            } else if (splitData[2].equals("SWS")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.sws));
            } else if (splitData[2].equals("RI")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.ri));
            } else if (splitData[2].equals("ME")) {
                drawable.setColor(ContextCompat.getColor(context, R.color.me));
            }
        } else if (splitData[0].contains("PACE")) { // Pace
            holder.routeNumView.setText(splitData[2]);
            Glide.with(context).load(R.drawable.drawer_bus_pace_logo_theme).into(holder.favIconView);
            holder.stopNameView.setText((splitData[1]));
            // Route name plus the first letter of field 5, the direction name, e.g. a direction
            // "Northbound" gives "(N)".
            holder.routeNameView.setText(splitData[4] + " (" + splitData[5].substring(0, 1) + ")");

            GradientDrawable drawable = (GradientDrawable) holder.routeNumView.getBackground();
            // Pace rows always use one brand color; field 7 carries a color but is only forwarded
            // on click.
            drawable.setColor(ContextCompat.getColor(context, R.color.pacePrimary));

            holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else {
            // Train entries carry "T" plus one digit in field 2, and the digit picks a
            // single-letter badge, e.g. "T3" shows "G"; digits 1 and 2 share a letter, as do 5 and
            // 6.
            if (splitData[2].substring(0, 1).equals("T")) {
                if (splitData[2].substring(1, 2).equals("0")) {
                    holder.routeNumView.setText("R");
                } else if (splitData[2].substring(1, 2).equals("1")) {
                    holder.routeNumView.setText("B");
                } else if (splitData[2].substring(1, 2).equals("2")) {
                    holder.routeNumView.setText("B");
                } else if (splitData[2].substring(1, 2).equals("3")) {
                    holder.routeNumView.setText("G");
                } else if (splitData[2].substring(1, 2).equals("4")) {
                    holder.routeNumView.setText("O");
                } else if (splitData[2].substring(1, 2).equals("5")) {
                    holder.routeNumView.setText("P");
                } else if (splitData[2].substring(1, 2).equals("6")) {
                    holder.routeNumView.setText("P");
                } else if (splitData[2].substring(1, 2).equals("7")) {
                    holder.routeNumView.setText("Y");
                }

                Glide.with(context).load(R.drawable.drawer_train_logo_theme).into(holder.favIconView);
                holder.stopNameView.setText(splitData[3]);
                // The badge holds a single letter, so the largest size is used.
                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                // For trains field 1 goes to the route-name line and field 3 to the stop-name
                // line, the reverse of the bus layout.
                holder.routeNameView.setText(splitData[1]);
            } else { // CTA Bus
                holder.routeNumView.setText(splitData[2]);
                Glide.with(context).load(R.drawable.drawer_bus_logo_theme).into(holder.favIconView);
                holder.stopNameView.setText((splitData[1]));

                // Same length-to-size rule as Metra but with different sizes: three characters get
                // 24sp here versus 22sp there, and one character gets 28sp.
                if (splitData[2].length() == 5) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (splitData[2].length() == 4) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if (splitData[2].length() == 3) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else if (splitData[2].length() == 2) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else if (splitData[2].length() == 1) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                }

                // Direction initial as with Pace, but here the route name is field 3 and the
                // direction field 4.
                holder.routeNameView.setText(splitData[3] + " (" + splitData[4].substring(0, 1) + ")");

            }
            GradientDrawable drawable = (GradientDrawable) holder.routeNumView.getBackground();

            // Field 5 holds a color string for Color.parseColor, e.g. "#FF0000"; parseColor throws
            // IllegalArgumentException for text it cannot read, such as an empty field, and the
            // app's primary color is used instead.
            try {
                drawable.setColor(Color.parseColor(splitData[5]));
            } catch (IllegalArgumentException e) {
                drawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        }


    }

    /**
     * Returns the shared static list itself, raw-typed, so callers get the same object the adapter
     * renders.
     */
    public static ArrayList getRecents() {
        return recents;
    }

    /**
     * Static accessor that the inner ViewHolder uses, through RecentsAdapter.this, as the Context
     * for building Intents.
     */
    public static Context getContext(RecentsAdapter adapter) {
        return adapter.context;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts the shared static list, so the row count follows whatever list the latest
        // constructor stored.
        return recents.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stopNameView;
        public TextView routeNumView;
        public TextView routeNameView;
        public ImageView favIconView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            stopNameView = itemView.findViewById(R.id.recent_stop_name);
            routeNumView = itemView.findViewById(R.id.recent_route_num);
            routeNameView = itemView.findViewById(R.id.recent_route_name);
            favIconView = itemView.findViewById(R.id.recent_fav_icon);

            // Bold is applied once, when the holder is created, and survives recycling because
            // binding never resets the typeface.
            routeNameView.setTypeface(routeNameView.getTypeface(), Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getBindingAdapterPosition returns NO_POSITION (-1) while the holder is
                    // unbound or its position is pending, so such taps are ignored.
                    if (getBindingAdapterPosition() >= 0) {
                        String recentData = recents.get(getBindingAdapterPosition());

                        // The entry is re-split here rather than read from the bound views, so the
                        // Intent gets fields the row never shows.
                        String[] splitData = recentData.split(",");

                        // Branch order differs from binding: "0" is tested after Metra and Pace,
                        // which changes nothing because "0" contains neither ":" nor "PACE".
                        if (splitData[0].contains(":")) { // metra
                            Intent metraIntent = new Intent(getContext(RecentsAdapter.this), MetraActivity.class);
                            // METRA_LINE packs the line code and field 3 into one extra as
                            // "code,field3".
                            metraIntent.putExtra("METRA_LINE", splitData[2] + "," + splitData[3]);
                            metraIntent.putExtra("METRA_STATION_IDS", splitData[0]);
                            metraIntent.putExtra("METRA_STATION_NAMES", splitData[1]);

                            // Started from the clicked view's context; the adapter's stored
                            // context only serves as the Intent's package context.
                            view.getContext().startActivity(metraIntent);
                        } else if (splitData[0].contains("PACE")) { // Pace
                            Intent paceIntent = new Intent(getContext(RecentsAdapter.this), PaceStopTimesActivity.class);
                            // Takes the first four characters to be the prefix, e.g. "PACE1234"
                            // sends "1234"; a Pace tap reads eight fields, two more than binding
                            // uses.
                            paceIntent.putExtra("STOP_ID", splitData[0].substring(4)); // drop PACE part
                            paceIntent.putExtra("STOP_NAME", splitData[1]);
                            paceIntent.putExtra("ROUTE_NUM", splitData[2]);
                            paceIntent.putExtra("ROUTE_ID", splitData[3]);
                            paceIntent.putExtra("ROUTE_NAME", splitData[4]);
                            paceIntent.putExtra("ROUTE_DIR_NAME", splitData[5]);
                            paceIntent.putExtra("ROUTE_DIR_ID", splitData[6]);
                            paceIntent.putExtra("ROUTE_COLOR", splitData[7]);

                            view.getContext().startActivity(paceIntent);
                        } else if (splitData[0].equals("0")) { //no favorites
                            //noop
                        } else {
                            if (splitData[2].substring(0, 1).equals("T")) { // train
                                Intent trainIntent = new Intent(getContext(RecentsAdapter.this), TrainArrivalsActivity.class);
                                trainIntent.putExtra("STOP_ID", splitData[0]);
                                trainIntent.putExtra("STOP_NAME", splitData[1]);
                                // ROUTE_NUM and LINE_COLOR both receive only the digit after "T",
                                // e.g. "T3" sends "3" for each.
                                trainIntent.putExtra("ROUTE_NUM", splitData[2].substring(1, 2));
                                trainIntent.putExtra("STATION_NAME", splitData[3]);
                                trainIntent.putExtra("TRAIN_DIRECTION", splitData[4]);
                                trainIntent.putExtra("LINE_COLOR", splitData[2].substring(1, 2));

                                view.getContext().startActivity(trainIntent);
                            } else { // CTA bus
                                // Bus taps need all eight fields, with stop latitude and longitude
                                // in fields 6 and 7.
                                Intent busIntent = new Intent(getContext(RecentsAdapter.this), PredictionsActivity.class);
                                busIntent.putExtra("STOP_ID", splitData[0]);
                                busIntent.putExtra("STOP_NAME", splitData[1]);
                                busIntent.putExtra("ROUTE_NUM", splitData[2]);
                                busIntent.putExtra("ROUTE_NAME", splitData[3]);
                                busIntent.putExtra("ROUTE_DIR", splitData[4]);
                                busIntent.putExtra("ROUTE_COLOR", splitData[5]);
                                busIntent.putExtra("STOP_LAT", splitData[6]);
                                busIntent.putExtra("STOP_LON", splitData[7]);

                                view.getContext().startActivity(busIntent);
                            }
                        }

                    }
                }
            });
        }
    }
}
