/*
 * Shows one of six lists in a RecyclerView: favorites, CTA bus routes, CTA train lines, Metra
 * lines, Pace routes or recent lookups, chosen by an integer position. newInstance puts the
 * position in the arguments, onCreate reads it back and builds the fixed Metra and train lists,
 * and onCreateView prepares the RecyclerView. onViewCreated then attaches the matching adapter:
 * favorites and recents come straight from DatabaseHandler, while CTA and Pace routes load through
 * BackgroundTask subclasses that first refresh stored data when the database says a refresh is
 * due. onResume rebuilds the favorites and recents lists so edits made elsewhere appear on return,
 * and static accessors expose the fields of a given instance.
 */
package com.jalnetix.jalnetix.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.garterix.cta.CTABusTracker;
import com.garterix.pace.PaceTracker;
import com.jalnetix.jalnetix.FavoritesAdapter;
import com.jalnetix.jalnetix.R;
import com.jalnetix.jalnetix.RecentsAdapter;
import com.jalnetix.jalnetix.bus.routes.RouteResults;
import com.jalnetix.jalnetix.bus.routes.RoutesAdapter;
import com.jalnetix.jalnetix.database.DatabaseHandler;
import com.jalnetix.jalnetix.database.MetraDatabaseHandler2;
import com.jalnetix.jalnetix.database.PaceDatabaseHandler;
import com.jalnetix.jalnetix.helpers.BackgroundTask;
import com.jalnetix.jalnetix.metra.MetraLinesAdapter;
import com.jalnetix.jalnetix.misc.FavoriteResults;
import com.jalnetix.jalnetix.misc.VersionHandler;
import com.jalnetix.jalnetix.misc.VersionResults;
import com.jalnetix.jalnetix.pace.routes.PaceRoutesAdapter;
import com.jalnetix.jalnetix.train.routes.TrainRoutesAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every instance carries fields for all six lists, but only the ones matching position get an
 * adapter; the Metra and train string lists are built in each instance regardless.
 */
public class MainListFragment extends Fragment{

    // 0 = favorites, 1 = bus routes, 2 = train lines, 3 = metra lines, 4 = pace routes, 5 = recents
    public int position;
    /**
     * Created once in onCreateView; each list kind swaps its own adapter into this one view.
     */
    public RecyclerView recyclerView;

    /**
     * The same list object is passed to FavoritesAdapter, and the drag and swipe handlers edit it
     * in place before notifying the adapter.
     */
    public ArrayList<FavoriteResults> favorites;
    public FavoritesAdapter favsAdapter;

    /**
     * Starts empty so that a failure before the database read in loadCtaBusRoutes still leaves an
     * empty list, which onPostExecute turns into the "No CTA Bus Routes" row.
     */
    public ArrayList<RouteResults> ctaRoutes = new ArrayList<>();
    public RoutesAdapter ctaRoutesAdapter;

    /**
     * Each entry holds three comma-separated fields: short code, full line name and destination
     * text.
     */
    public ArrayList<String> metraLines;
    public MetraLinesAdapter metraLinesAdapter;

    public ArrayList<String> trainLines;
    public TrainRoutesAdapter trainRoutesAdapter;

    /**
     * The placeholder entries put in here keep the shape "<code> - <text>,0".
     */
    public ArrayList<String> paceRoutes = new ArrayList<String>();
    public PaceRoutesAdapter paceRoutesAdapter;

    public ArrayList<String> recents;
    public RecentsAdapter recentsAdapter;

    /**
     * Built fresh in each loadCtaBusRoutes call but shown only when a CTA or Metra update is due.
     */
    public ProgressDialog progressDialog;

    /**
     * Taken from getActivity in onCreate; the loaders and the inner classes reach it through
     * getHostContext.
     */
    public Context hostContext;

    public Boolean pendingFlag = Boolean.TRUE;

    /**
     * The position goes into the arguments bundle, not a field, because Android keeps fragment
     * arguments when it recreates the fragment and onCreate reads the value back from there.
     */
    public static MainListFragment newInstance(int position) {

        // Create fragment
        MainListFragment f = new MainListFragment();

        // Save the position in the bundle
        Bundle bdl = new Bundle();
        bdl.putInt("position", position);
        f.setArguments(bdl);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires construction through newInstance; without arguments getArguments returns null
        // and this line throws.
        position = getArguments().getInt("position");
        hostContext = getActivity();

        // populate metra lines
        metraLines = new ArrayList<String>();
        // Order here is display order, e.g. "BNSF,BNSF Railway,to Aurora" gives code BNSF, name
        // "BNSF Railway" and destination "to Aurora".
        metraLines.add("BNSF,BNSF Railway,to Aurora");
        metraLines.add("HC,Heritage Corridor,to Joliet");
        metraLines.add("MD-N,Milwaukee District North,to Fox Lake");
        metraLines.add("MD-W,Milwaukee District West,to Elgin");
        metraLines.add("ME,Metra Electric District,to University Park");
        metraLines.add("NCS,North Central Service,to Antioch");
        metraLines.add("RI,Rock Island District,to Joliet");
        metraLines.add("SWS,SouthWest Service,to Manhattan");
        metraLines.add("UP-N,Union Pacific North,to Kenosha");
        metraLines.add("UP-NW,Union Pacific Northwest,to Harvard/McHenry");
        metraLines.add("UP-W,Union Pacific West,to Elburn");

        // Plain names only, shown in this order.
        trainLines = new ArrayList<String>();
        trainLines.add("Red Line");
        trainLines.add("Blue Line");
        trainLines.add("Brown Line");
        trainLines.add("Green Line");
        trainLines.add("Orange Line");
        trainLines.add("Purple Line");
        trainLines.add("Pink Line");
        trainLines.add("Yellow Line");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the root's layout parameters are not resolved against
        // the container.
        View root = inflater.inflate(R.layout.fragment_list, null);

        // Find, setup list views
        recyclerView = root.findViewById(R.id.listView);
        // A LinearLayoutManager with default settings gives a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapters are null until onViewCreated has set up that list, so only an already built
        // favorites or recents list is reloaded; the fresh database read picks up favorites or
        // lookups added while the fragment was paused.
        if(favsAdapter != null && position == 0) {
            loadFavorites();
            recyclerView.setAdapter(favsAdapter);
        }

        if(recentsAdapter != null && position == 5) {
            loadRecents();
            recyclerView.setAdapter(recentsAdapter);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Position 0 adds touch handling on top of its adapter; positions 1 and 4 load
        // asynchronously; 2 and 3 use the fixed lists from onCreate.
        if(position == 0) {

            // loadFavorites builds favsAdapter, so it must run before setAdapter.
            loadFavorites();
            recyclerView.setAdapter(favsAdapter);

            // Rows can be dragged in any direction but swiped only to the right.
            ItemTouchHelper.SimpleCallback callback =
                    new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.RIGHT) {

                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                            // Both adapter positions are read before the swap so the notify call
                            // reports the old and new slots.
                            final int fromPos = viewHolder.getAdapterPosition();
                            final int toPos = target.getAdapterPosition();

                            // move item in `fromPos` to `toPos` in adapter.
                            Collections.swap(favorites, fromPos, toPos);
                            recyclerView.getAdapter().notifyItemMoved(fromPos, toPos);

                            // save the position change in the database
                            DatabaseHandler db = new DatabaseHandler(getHostContext(MainListFragment.this));
                            db.saveFavoritesOrder(favorites);

                            return false;
                        }

                        @Override
                        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                            // The no-favorites row ("-1" or "-2"), alone in the list, holds no
                            // favorite to remove.
                            return favorites.get(0).getStopId().startsWith("-") ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
                        }

                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                            // database handler instance
                            final DatabaseHandler db = new DatabaseHandler(getHostContext(MainListFragment.this));
                            // The favorite is captured at swipe time so the dialog text and the
                            // removal refer to the same entry.
                            final FavoriteResults favorite = favorites.get(viewHolder.getBindingAdapterPosition());

                            // ask if they want to remove the favorite
                            new AlertDialog.Builder(viewHolder.itemView.getContext())
                                .setMessage("Are you sure you want to remove " + favorite.getRouteName() + "?")
                                .setIcon(new IconDrawable(getHostContext(MainListFragment.this), FontAwesomeIcons.fa_trash).colorRes(R.color.colorAccent))
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Nothing was removed, so a full redraw brings the
                                        // swiped-away row back.
                                        favsAdapter.notifyDataSetChanged();
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // remove favorite from database

                                        // first check if favorite is metra
                                        if(favorite.getStopId().contains(":")) {
                                            db.removeFavorite(favorite.getStopId(), favorite.getRouteNum());
                                        }
                                        // then check if Pace
                                        else if(favorite.getStopId().contains("PACE")) {
                                            // Removed by stop and route, as PaceStopTimesActivity
                                            // removes it, so another route's favorite at the stop
                                            // stays. Train favorites are removed with route "0".
                                            db.removeFavorite(favorite.getStopId(), favorite.getRouteNum());
                                        }
                                        // then check if train
                                        else if (favorite.getRouteNum().substring(0,1).equals("T")) {
                                            db.removeFavorite(favorite.getStopId(), "0");
                                        }
                                        // then, the rest are buses
                                        else {
                                            db.removeFavorite(favorite.getStopId(), favorite.getRouteNum());
                                        }

                                        // remove from users view
                                        favorites.remove(viewHolder.getBindingAdapterPosition());

                                        // check if favorites has no favorites left, if so add requisite no favorites entry
                                        if(favorites.size() == 0) {
                                            FavoriteResults nullFav = new FavoriteResults();
                                            nullFav.setStopId("-2");
                                            favorites.add(nullFav);
                                        }

                                        // update adapter, reflecting changes
                                        favsAdapter.notifyDataSetChanged();

                                        return;
                                    }
                                })
                                .create().show();
                        }


                    };

            // Attaching binds the drag and swipe callback to this fragment's list.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

        }

        else if (position == 1) {
            // Asynchronous: the adapter is set only in the task's onPostExecute.
            loadCtaBusRoutes();
        }

        else if(position == 2) {
            // Train and Metra lists are fixed data, so their adapters are set directly.
            trainRoutesAdapter = new TrainRoutesAdapter(hostContext, trainLines);
            recyclerView.setAdapter(trainRoutesAdapter);
        }

        else if(position == 5) {
            loadRecents();
            recyclerView.setAdapter(recentsAdapter);
        }

        else if(position == 3) {
            metraLinesAdapter = new MetraLinesAdapter(hostContext, metraLines);
            recyclerView.setAdapter(metraLinesAdapter);
        }

        else if(position == 4) {

            // Asynchronous: a loading row appears first, then the stored routes replace it.
            loadPaceRoutes();
        }

    }

    public final void loadCtaBusRoutes() {

        // The fields below carry the decisions made in onPreExecute into doInBackground.
        BackgroundTask backgroundTask = new BackgroundTask(getActivity()) {

            public boolean refreshCtaRoutes;
            public boolean metraUpdated;
            public boolean checkMetra;
            public DatabaseHandler db = new DatabaseHandler(getHostContext(MainListFragment.this));

            @Override
            public void onPreExecute() {
                // The dialog is always created so onPostExecute can check isShowing without a null
                // test.
                progressDialog = new ProgressDialog(getHostContext(MainListFragment.this));
                progressDialog.setTitle("Updating QuickTrack Chicago");
                progressDialog.setMessage("Downloading the latest routes/schedules from CTA, Metra and Pace, please wait. If this takes awhile, check your connection.");
                progressDialog.setIndeterminate(false);

                // first check if we even have to make a request
                refreshCtaRoutes = db.refreshCtaBusRoutes();
                checkMetra = db.checkNewMetraGtfsData();

                // if either needs update, start the loading dialog
                if(refreshCtaRoutes || checkMetra) {
                    progressDialog.show();
                }

            }

            @Override
            public void doInBackground() {

                try {

                    // Bus - first see if we need to replace the local bus routes
                    if (refreshCtaRoutes) {

                        // The inner catch keeps a CTA download failure from skipping the Metra
                        // check and the read of stored routes.
                        try {
                            // get the latest routes from cta tracker
                            CTABusTracker ctaBusTracker = new CTABusTracker(getHostContext(MainListFragment.this));
                            ArrayList<RouteResults> routes = ctaBusTracker.getRoutes();

                            // then update the routes
                            db.addCtaBusRoutes(routes);
                            // Reached only after both the download and the store succeed, so a
                            // failed download leaves the timestamp unchanged.
                            db.updateCtaBusRoutesTimestamp(false);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            Log.d("getCtaBusRoutes","problem updating CTA routes, still checking Metra..");
                        }

                    }

                    // get cta routes from database
                    ctaRoutes = db.getAllCtaRoutes();

                    // Metra - compare the local database version with the latest one
                    if(checkMetra) {

                        VersionResults vr = new VersionHandler(getHostContext(MainListFragment.this)).getVersionsXML();

                        // The full Metra database is replaced only when the stored version differs
                        // from the fetched one; with equal versions only the check timestamp
                        // moves.
                        if(!db.getMetraDbVersion().equals(vr.getMetraDbVersion())) {

                            Log.d("getCtaBusRoutes","updating Metra");
                            MetraDatabaseHandler2 mdb = new MetraDatabaseHandler2(getHostContext(MainListFragment.this));
                            mdb.getUpdatedMetraDatabase();

                            // update the version in database
                            db.updateMetraDbVersion(vr.getMetraDbVersion());
                            metraUpdated = true;
                        }

                        // Runs whether or not the versions differed, but an exception in the fetch
                        // or update jumps to the outer catch and skips it.
                        db.updateMetraCheckTimestamp(false);
                    }

                } catch(Exception e) {
                    // If the exception came before the database read, ctaRoutes keeps its previous
                    // list, initially empty.
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onPostExecute() {
                try {

                    // in case no routes were found, indicate this to user
                    if(ctaRoutes.size() == 0) {
                        RouteResults routeResults = new RouteResults();
                        routeResults.setRouteNum("0");
                        routeResults.setRouteName("No CTA Bus Routes");
                        ctaRoutes.add(routeResults);
                    }

                    // set the bus schedule display and attach to layout
                    ctaRoutesAdapter = new RoutesAdapter(getHostContext(MainListFragment.this), ctaRoutes);
                    recyclerView.setAdapter(ctaRoutesAdapter);

                    // The dialog was shown only when an update was due, so it is dismissed only in
                    // that case.
                    if(progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
                catch (Exception e) {
                    // if the CTABT API is not up, let user know
                    Toast.makeText(getHostContext(MainListFragment.this), "ERROR: CTA BusTracker API Unavailable", Toast.LENGTH_LONG).show();
                    return;
                }

            }
        };

        backgroundTask.execute();

    }


    public final void loadPaceRoutes() {

        BackgroundTask backgroundTask = new BackgroundTask(getActivity()) {

            @Override
            public void onPreExecute() {
                // first put a loading message in the Array list until routes are loaded
                paceRoutes.clear();
                paceRoutes.add("LLL - Downloading routes,0");

                // set the routes display layout
                paceRoutesAdapter = new PaceRoutesAdapter(getHostContext(MainListFragment.this), paceRoutes);
                recyclerView.setAdapter(paceRoutesAdapter);
            }

            @Override
            public void doInBackground() {

                DatabaseHandler db = new DatabaseHandler(getHostContext(MainListFragment.this));
                PaceDatabaseHandler dbPace = new PaceDatabaseHandler(getHostContext(MainListFragment.this));

                // check to see whether we need to refresh pace routes
                if(db.refreshPaceRoutes()) {
                    PaceTracker pt = new PaceTracker();
                    // getRoutes gives no routes when the download fails; the stored ones are then
                    // kept and the refresh stays due.
                    ArrayList<String> routes = pt.getRoutes();
                    if(!routes.isEmpty()) {
                        // Delete and add happen only with a non-empty download, so stored routes
                        // are never wiped by a failed fetch.
                        dbPace.deletePaceRoutes();
                        dbPace.addPaceRoutes(routes);
                        // update the timestamp
                        db.updatePaceTimestamp(false);
                    }
                }


                // but either way, display the routes
                paceRoutes = dbPace.getAllPaceRoutes();

            }

            @Override
            public void onPostExecute() {

                try {

                    // in case no routes were found, indicate this to user
                    if(paceRoutes.size() == 0) {
                        paceRoutes.add("000 - No Pace Routes,0");
                    }

                    // set the pace routes display
                    paceRoutesAdapter = new PaceRoutesAdapter(getHostContext(MainListFragment.this), paceRoutes);
                    recyclerView.setAdapter(paceRoutesAdapter);

                } catch(Exception e) {
                    // if the Pace data is not available, let user know
                    e.printStackTrace();
                    Toast.makeText(getHostContext(MainListFragment.this), "ERROR: PACE Tracker data unavailable", Toast.LENGTH_LONG).show();
                    return;
                }

            }
        };

        backgroundTask.execute();

    }



    /**
     * Synchronous database read; it builds favsAdapter but leaves attaching it to the caller.
     */
    public final void loadFavorites() {

        // load favorites list from the database
        DatabaseHandler db = new DatabaseHandler(hostContext);
        try {
            // If the read throws, favorites keeps whatever list it held before this call.
            favorites = db.getFavorites();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // if there are no favorites, add the no favorites entry
        if(favorites.size() == 0) {
            FavoriteResults nullFav = new FavoriteResults();
            nullFav.setStopId("-1");
            favorites.add(nullFav);
        }

        // set the favorites display and attach to layout
        favsAdapter = new FavoritesAdapter(hostContext, favorites);
    }

    /**
     * Like loadFavorites, it rebuilds the list and adapter but leaves attaching it to the caller.
     */
    public final void loadRecents() {
        DatabaseHandler db = new DatabaseHandler(hostContext);
        recents = db.getRecent();
        // if there are no recent lookups, add the no recents entry
        if(recents.size() == 0) {
            // The "0" entry stands in for an empty recents list.
            recents.add("0");
        }
        recentsAdapter = new RecentsAdapter(hostContext, recents);
    }

    /**
     * Static accessors take the instance explicitly; the inner classes call getHostContext with
     * MainListFragment.this.
     */
    public static ArrayList getFavorites(MainListFragment inst){
        return inst.favorites;
    }

    public static Context getHostContext(MainListFragment inst){
        return inst.hostContext;
    }

    public static ProgressDialog getProgressDialog(MainListFragment inst){
        return inst.progressDialog;
    }

    /**
     * Setters return the value just assigned.
     */
    public static ProgressDialog setProgressDialog(MainListFragment inst, ProgressDialog progressDialog){
        return inst.progressDialog = progressDialog;
    }

    public static ArrayList getCtaRoutes(MainListFragment inst){
        return inst.ctaRoutes;
    }

    public static ArrayList setCtaRoutes(MainListFragment inst, ArrayList ctaRoutes){
        return inst.ctaRoutes = ctaRoutes;
    }

    public static RoutesAdapter getCtaRoutesAdapter(MainListFragment inst){
        return inst.ctaRoutesAdapter;
    }

    public static RoutesAdapter setCtaRoutesAdapter(MainListFragment inst, RoutesAdapter rAdapter){
        return inst.ctaRoutesAdapter = rAdapter;
    }

    public static RecyclerView getRecyclerView(MainListFragment inst){
        return inst.recyclerView;
    }

    public static ArrayList getPaceRoutes(MainListFragment inst){
        return inst.paceRoutes;
    }

    public static ArrayList setPaceRoutes(MainListFragment inst, ArrayList paceRoutes){
        return inst.paceRoutes = paceRoutes;
    }

    public static PaceRoutesAdapter getPaceRoutesAdapter(MainListFragment inst){
        return inst.paceRoutesAdapter;
    }

    public static PaceRoutesAdapter setPaceRoutesAdapter(MainListFragment inst, PaceRoutesAdapter paceRoutesAdapter){
        return inst.paceRoutesAdapter = paceRoutesAdapter;
    }

}
