/*
 * Shows the user's saved favorites in a RecyclerView, styling each row by transit kind and opening
 * the matching arrivals screen on tap. The kind is read from the item's strings: a stop id with
 * ":" means Metra, one with "PACE" means Pace, a route number starting with "T" means a CTA train,
 * and anything else is a bus. Stop ids "-1" and "-2" mark empty-state placeholder rows. The list
 * lives in a static field shared by every instance and by getFavorites. The overflow menu's remove
 * and rename actions update the database, edit that list in place, then call notifyDataSetChanged.
 */
package com.jalnetix.jalnetix;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalnetix.jalnetix.bus.predictions.PredictionsActivity;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.TrainDatabaseHandler;
import com.jalnetix.jalnetix.metra.MetraActivity;
import com.jalnetix.jalnetix.misc.FavoriteResults;
import com.jalnetix.jalnetix.pace.stoptimes.PaceStopTimesActivity;
import com.jalnetix.jalnetix.train.arrivals.TrainArrivalsActivity;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
    /**
     * Static, so each constructor call replaces the list seen by every adapter instance and by
     * getFavorites.
     */
    public static ArrayList<FavoriteResults> favorites;
    public final Context context;
    public LayoutInflater inflater;

    /**
     * The view lookups happen once per holder. The click listener reads the adapter position at
     * click time, so it acts on whatever item the holder shows now.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stopNameView;
        public TextView routeNumView;
        public TextView routeNameView;
        public ImageView iconView;
        public TextView menuView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            stopNameView = itemView.findViewById(R.id.fav_stop_name);
            routeNumView = itemView.findViewById(R.id.fav_route_num);
            routeNameView = itemView.findViewById(R.id.fav_route_name);
            iconView = itemView.findViewById(R.id.fav_icon);
            menuView = itemView.findViewById(R.id.fav_menu);

            routeNameView.setTypeface(routeNameView.getTypeface(), Typeface.BOLD);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getBindingAdapterPosition returns -1 (NO_POSITION) while the holder is
                    // unbound or being removed. Such clicks are ignored.
                    if (getBindingAdapterPosition() >= 0) {
                        FavoriteResults f = favorites.get(getBindingAdapterPosition());

                        // The tests run in this order, so a stop id containing both ":" and "PACE"
                        // opens the Metra screen.
                        if (f.getStopId().contains(":")) { // if Metra
                            Intent intent = new Intent(getContext(), MetraActivity.class);
                            // The route number and name are joined with a comma, for example
                            // "BNSF" and a line name give "BNSF,<name>".
                            intent.putExtra("METRA_LINE", f.getRouteNum() + "," + f.getRouteName());
                            intent.putExtra("METRA_STATION_IDS", f.getStopId());
                            intent.putExtra("METRA_STATION_NAMES", f.getStopName());
                            view.getContext().startActivity(intent);
                        } else if (f.getStopId().contains("PACE")) { // if Pace
                            Intent intent = new Intent(getContext(), PaceStopTimesActivity.class);
                            // Drops the first four characters, the length of "PACE", so "PACE123"
                            // passes "123".
                            intent.putExtra("STOP_ID", f.getStopId().substring(4));
                            intent.putExtra("STOP_NAME", f.getStopName());
                            // Pace route numbers are stored as "number,id" and directions as
                            // "name,id", and each is split on the comma. A value with no comma
                            // throws when index 1 is read.
                            intent.putExtra("ROUTE_NUM", f.getRouteNum().split(",")[0]);
                            intent.putExtra("ROUTE_ID", f.getRouteNum().split(",")[1]);
                            intent.putExtra("ROUTE_NAME", f.getRouteName());
                            intent.putExtra("ROUTE_DIR_NAME", f.getRouteDir().split(",")[0]);
                            intent.putExtra("ROUTE_DIR_ID", f.getRouteDir().split(",")[1]);
                            intent.putExtra("ROUTE_COLOR", f.getRouteColor());
                            view.getContext().startActivity(intent);
                        } else if (!f.getStopId().startsWith("-")) { // if CTA
                            // Train route numbers are "T" followed by a one-character line code,
                            // and substring(1, 2) takes that code, so "T3" gives "3".
                            if (f.getRouteNum().substring(0, 1).equals("T")) { // if CTA Train
                                Intent intent = new Intent(getContext(), TrainArrivalsActivity.class);

                                // The "parent;stop" form carries both ids, so no lookup is needed.
                                if (f.getStopId().contains(";")) {
                                    String stopId[] = f.getStopId().split(";");
                                    intent.putExtra("PARENT_STOP_ID", stopId[0]);
                                    intent.putExtra("STOP_ID", stopId[1]);
                                } else {
                                    // A bare id starting with "3" has its parent id looked up in
                                    // the train database by stop id and line code. Other bare ids
                                    // are sent without a parent.
                                    if (f.getStopId().startsWith("3")) {
                                        TrainDatabaseHandler tdb = new TrainDatabaseHandler(getContext());

                                        String parentStopId = tdb.getParentStopId(f.getStopId(), f.getRouteNum().substring(1, 2));
                                        tdb.getParentStopName(parentStopId, f.getRouteNum().substring(1, 2));

                                        intent.putExtra("PARENT_STOP_ID", parentStopId);
                                        intent.putExtra("STOP_ID", f.getStopId());
                                    } else {
                                        intent.putExtra("STOP_ID", f.getStopId());
                                    }
                                }

                                intent.putExtra("STOP_NAME", f.getStopName());
                                intent.putExtra("ROUTE_NUM", f.getRouteNum().substring(1, 2));
                                intent.putExtra("STATION_NAME", f.getRouteName());
                                intent.putExtra("TRAIN_DIRECTION", f.getRouteDir());
                                // LINE_COLOR receives the same one-character line code as
                                // ROUTE_NUM.
                                intent.putExtra("LINE_COLOR", f.getRouteNum().substring(1, 2));
                                view.getContext().startActivity(intent);
                            } else { // regular CTA bus
                                Intent intent = new Intent(getContext(), PredictionsActivity.class);
                                intent.putExtra("STOP_ID", f.getStopId());
                                intent.putExtra("STOP_NAME", f.getStopName());
                                intent.putExtra("ROUTE_NUM", f.getRouteNum());
                                // Route "0" is the all-routes entry, shown as "All" in
                                // onBindViewHolder, and it opens predictions in QUICKACCESS mode.
                                if (f.getRouteNum().equals("0"))
                                    intent.putExtra("TYPE", "QUICKACCESS");
                                intent.putExtra("ROUTE_NAME", f.getRouteName());
                                intent.putExtra("ROUTE_DIR", f.getRouteDir());
                                intent.putExtra("ROUTE_COLOR", f.getRouteColor());
                                intent.putExtra("STOP_LAT", f.getStopLat());
                                intent.putExtra("STOP_LON", f.getStopLon());

                                view.getContext().startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The inflater is built from this context and is used by onCreateViewHolder.
     */
    public FavoritesAdapter(Context context, ArrayList<FavoriteResults> favorites) {
        this.favorites = favorites;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater.from(parent.getContext());
        View itemView;

        // The first item decides the layout for every holder. Only a leading "-1" picks the
        // empty-state layout. The "-2" placeholder added after the last removal uses the normal
        // row layout.
        if (favorites.get(0).getStopId().equals("-1")) {
            itemView = inflater.inflate(R.layout.row_favorites_none, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.row_favorites, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The menu listener captures this bind's item and is replaced on every bind, so a recycled
        // holder acts on its current favorite.
        FavoriteResults f = favorites.get(position);

        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(getContext(), view, Gravity.RIGHT);
                menu.getMenuInflater().inflate(R.menu.favorites, menu.getMenu());

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        if (id == R.id.fav_remove) {
                            new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                                    .title("Remove Favorite")
                                    .iconRes(R.drawable.ic_alert_red)
                                    .content("Are you sure you want to remove this favorite?")
                                    .positiveText("Yes")
                                    .negativeText("No")
                                    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                            DatabaseHandler db = new DatabaseHandler(getContext());

                                            // These tests mirror the click handler. Train
                                            // removals pass "0" as the route key, while Metra, Pace
                                            // and bus pass routeNum, as their own screens do.
                                            if (f.getStopId().contains(":")) { // if Metra
                                                // Metra, Pace and bus rows are removed by stop id
                                                // and route number.
                                                db.removeFavorite(f.getStopId(), f.getRouteNum());
                                            } else if (f.getStopId().contains("PACE")) {
                                                db.removeFavorite(f.getStopId(), f.getRouteNum());
                                            } else if (f.getRouteNum().substring(0, 1).equals("T")) { // if CTA train
                                                db.removeFavorite(f.getStopId(), "0");
                                            } else { // regular CTA bus
                                                db.removeFavorite(f.getStopId(), f.getRouteNum());
                                            }

                                            // ArrayList.remove(Object) removes the first element
                                            // equal to f from the shared static list.
                                            getFavorites().remove(f);

                                            // Putting back a "-2" row keeps the list non-empty.
                                            // onCreateViewHolder reads favorites.get(0), which
                                            // would throw on an empty list.
                                            if (getFavorites().size() == 0) {
                                                FavoriteResults favoriteResults = new FavoriteResults();
                                                favoriteResults.setStopId("-2");
                                                getFavorites().add(favoriteResults); // tells onBindViewHolder there are no favorites
                                            }

                                            // The whole list is refreshed because the removed
                                            // position is not tracked here.
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        }

                                        @Override
                                        public void onNeutral(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                        }
                                    }).show();

                            return true;
                        } else if (id == R.id.fav_order) {
                            new com.afollestad.materialdialogs.MaterialDialog.Builder(getContext())
                                    .title("Managing your favorites")
                                    .iconRes(R.mipmap.ic_info)
                                    .content("If you want to rearrange your favorites list, simply long-press on the favorite until it pops up and then move it into your desired position.\n\nIf you need additional help, select \"Watch Video\" below for more information.")
                                    .positiveText("OK")
                                    .neutralText("Watch Video")
                                    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {

                                        }

                                        @Override
                                        public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {

                                        }

                                        @Override
                                        public void onNeutral(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                            super.onNeutral(dialog);
                                            String videoID = "knalsVkvBOc";

                                            // The app intent opens the video in a handler for the
                                            // vnd.youtube scheme. If no activity can take it, the
                                            // web URL opens instead.
                                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoID));
                                            try {
                                                getContext().startActivity(appIntent);
                                            } catch (ActivityNotFoundException ex) {
                                                getContext().startActivity(webIntent);
                                            }

                                        }
                                    })
                                    .show();

                            return true;
                        } else if (id == R.id.fav_rename) {
                            LayoutInflater li = LayoutInflater.from(getContext());
                            View promptsView = li.inflate(R.layout.dialog_prompt, null);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setView(promptsView);

                            final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                            // The field is prefilled with the current custom name and fully
                            // selected, so typing replaces it.
                            userInput.setText(f.getCustom());

                            if (userInput.getText().length() > 0) {
                                userInput.setSelection(0, userInput.getText().length());
                            }

                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    DatabaseHandler db = new DatabaseHandler(getContext());
                                                    // The database row is matched by stop id and route. The
                                                    // item is then updated in memory so the row changes
                                                    // without a reload.
                                                    db.updateFavoriteCustomName(f.getStopId(), f.getRouteNum(), userInput.getText().toString());
                                                    f.setCustom(userInput.getText().toString());

                                                    notifyDataSetChanged();
                                                }
                                            })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                            Dialog alertDialog = alertDialogBuilder.create();
                            alertDialog.getWindow().setGravity(Gravity.TOP);
                            alertDialog.show();

                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                menu.show();
            }
        });

        // These resets run on every bind because holders are recycled. Without them, a row could
        // keep UP-NW's dark text, a placeholder's 100-line limit, or a blank menu label.
        holder.routeNumView.setTextColor(Color.WHITE);
        holder.stopNameView.setMaxLines(1);
        holder.menuView.setText("{fa-ellipsis-v}");

        // The "-1" row shows the tip string with clickable links via LinkMovementMethod. It swaps
        // the badge background for the logo, hides the icon and blanks the menu label.
        if (f.getStopId().equals("-1")) {
            holder.routeNameView.setText(R.string.fav_no_favorites);
            holder.routeNumView.setText("");
            holder.stopNameView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.stopNameView.setMaxLines(100);
            holder.stopNameView.setText(R.string.fav_no_favorites_tip);
            holder.routeNumView.setBackground(ContextCompat.getDrawable(context, R.drawable.quickcta_logo));
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.menuView.setText("");
        } else if (f.getStopId().equals("-2")) {
            holder.routeNameView.setText(R.string.fav_no_favorites);
            holder.routeNumView.setText("");
            holder.stopNameView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.stopNameView.setMaxLines(100);
            holder.stopNameView.setText("Currently no favorites");
            holder.menuView.setText("");
            holder.routeNumView.setBackground(ContextCompat.getDrawable(context, R.drawable.quickcta_logo));
            holder.iconView.setVisibility(View.INVISIBLE);
        } else {
            // For Metra, the stop name is stored as "A:B" and shown as "A to B", and the route
            // name goes in the top line.
            if (f.getStopId().contains(":")) { // if Metra
                Glide.with(context).load(R.drawable.drawer_metra_logo_theme).into(holder.iconView);
                holder.stopNameView.setText(f.getRouteName());
                holder.routeNameView.setText(f.getStopName().replace(":", " to "));
                holder.routeNumView.setText(f.getRouteNum());


                // The badge text shrinks as the code gets longer, for example "ME" (2) is 24sp,
                // "BNSF" (4) is 18sp and "UP-NW" (5) is 14sp. Any other length keeps the size the
                // recycled view already had.
                if (f.getRouteNum().length() == 5) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (f.getRouteNum().length() == 4) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if (f.getRouteNum().length() == 3) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else if (f.getRouteNum().length() == 2) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                } else if (f.getRouteNum().length() == 1) {
                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                }

                GradientDrawable shape = (GradientDrawable) holder.routeNumView.getBackground();

                // The badge color is set on its GradientDrawable background. A code not listed
                // here leaves the color the view had before.
                switch (f.getRouteNum()) {
                    case "NCS":
                        shape.setColor(ContextCompat.getColor(context, R.color.ncs));

                        break;
                    case "HC":
                        shape.setColor(ContextCompat.getColor(context, R.color.hc));

                        break;
                    case "ME":
                        shape.setColor(ContextCompat.getColor(context, R.color.me));

                        break;
                    case "SWS":
                        shape.setColor(ContextCompat.getColor(context, R.color.sws));

                        break;
                    case "RI":
                        shape.setColor(ContextCompat.getColor(context, R.color.ri));

                        break;
                    case "BNSF":
                        shape.setColor(ContextCompat.getColor(context, R.color.bnsf));

                        break;
                    case "MD-N":
                        shape.setColor(ContextCompat.getColor(context, R.color.md_n));

                        break;
                    case "MD-W":
                        shape.setColor(ContextCompat.getColor(context, R.color.md_w));

                        break;
                    case "UP-N":
                        shape.setColor(ContextCompat.getColor(context, R.color.up_n));

                        break;
                    case "UP-W":
                        shape.setColor(ContextCompat.getColor(context, R.color.up_w));

                        break;
                    case "UP-NW":
                        shape.setColor(ContextCompat.getColor(context, R.color.up_nw));
                        // UP-NW is the only line that changes the text color. The white reset at
                        // the top of the bind undoes it for the next item.
                        holder.routeNumView.setTextColor(ContextCompat.getColor(context, R.color.colorMainText));

                        break;
                }

                // A non-empty custom name replaces the route label. This same override appears in
                // each branch below.
                if (f.getCustom() != null && !f.getCustom().isEmpty())
                    holder.routeNameView.setText(f.getCustom());
            } else if (f.getStopId().contains("PACE")) {
                // Only the number part of the "number,id" route string is shown.
                holder.routeNumView.setText(f.getRouteNum().split(",")[0]);

                Glide.with(context).load(R.drawable.drawer_bus_pace_logo_theme).into(holder.iconView);
                holder.stopNameView.setText(f.getStopName());
                // Only the first letter of the direction is shown, for example a direction
                // "Northbound,<id>" gives "Name (N)".
                holder.routeNameView.setText(f.getRouteName() + " (" + f.getRouteDir().substring(0, 1) + ")");

                ((GradientDrawable) holder.routeNumView.getBackground()).setColor(ContextCompat.getColor(context, R.color.pacePrimary));

                holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                if (f.getCustom() != null && !f.getCustom().isEmpty())
                    holder.routeNameView.setText(f.getCustom());
            } else {
                // The line code picks the badge letter: "0" gives R, "1" and "2" give B, "3" gives
                // G, "4" gives O, "5" and "6" give P, and "7" gives Y. An unlisted code leaves the
                // previous text.
                if (f.getRouteNum().charAt(0) == 'T') { // if CTA train
                    switch (f.getRouteNum().substring(1, 2)) {
                        case "7":
                            holder.routeNumView.setText("Y");
                            break;
                        case "6":
                        case "5":
                            holder.routeNumView.setText("P");
                            break;
                        case "4":
                            holder.routeNumView.setText("O");
                            break;
                        case "3":
                            holder.routeNumView.setText("G");
                            break;
                        case "2":
                        case "1":
                            holder.routeNumView.setText("B");
                            break;
                        case "0":
                            holder.routeNumView.setText("R");
                            break;
                    }

                    Glide.with(context).load(R.drawable.drawer_train_logo_theme).into(holder.iconView);
                    // A "A;B" stop id shows as "#A - #B", and a single id shows as "#A".
                    holder.stopNameView.setText(String.format("#%s", f.getStopId().replace(";", " - #")));

                    holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    holder.routeNameView.setText(f.getStopName());
                } else { // regular CTA bus
                    // Route "0" is the all-routes entry, matching the QUICKACCESS case in the
                    // click handler.
                    if (f.getRouteNum().equals("0")) {
                        holder.routeNumView.setText("All");
                    } else {
                        holder.routeNumView.setText(f.getRouteNum());
                    }

                    Glide.with(context).load(R.drawable.drawer_bus_logo_theme).into(holder.iconView);
                    holder.stopNameView.setText(f.getStopName());

                    // Lengths 2 and 3 share 24sp. A length over 5 keeps the size the recycled view
                    // already had.
                    if (f.getRouteNum().length() == 5) {
                        holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    } else if (f.getRouteNum().length() == 4) {
                        holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    } else if (f.getRouteNum().length() == 3) {
                        holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else if (f.getRouteNum().length() == 2) {
                        holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    } else if (f.getRouteNum().length() == 1) {
                        holder.routeNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    }

                    holder.routeNameView.setText(f.getRouteName() + " (" + f.getRouteDir().substring(0, 1) + ")");
                }

                if (f.getCustom() != null && !f.getCustom().isEmpty())
                    holder.routeNameView.setText(f.getCustom());

                // Both train and bus badges use the stored color string, for example "#FF0000". A
                // value Color.parseColor cannot read falls back to colorPrimary.
                GradientDrawable shape = (GradientDrawable) holder.routeNumView.getBackground();

                try {
                    shape.setColor(Color.parseColor(f.getRouteColor()));
                } catch (Exception e) {
                    e.printStackTrace();

                    shape.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            }
        }
    }

    /**
     * Returns the constructor's context, which every listener in this adapter uses to start
     * activities, dialogs and database handlers.
     */
    private Context getContext() {
        return context;
    }

    /**
     * Returns the same static list the adapter shows, so edits made through it appear after the
     * next notify call.
     */
    public static ArrayList getFavorites() {
        return favorites;
    }

    /**
     * The count includes a placeholder row, so an adapter with no favorites still reports 1 after
     * a removal.
     */
    @Override
    public int getItemCount() {
        return favorites.size();
    }
}
