/*
 * Binds transit line entries to a RecyclerView and filters them by text. Each entry is a
 * comma-separated string whose first three fields are a short code, a name and a subtitle;
 * onBindViewHolder splits it, styles a colored badge from the code and shows the name above a
 * smaller subtitle. The shown list and the filter's full copy are both static, so every instance
 * shares them: the filter fills the copy from the shown list on its first run, and each result
 * then replaces the shown list. Tapping a row opens MetraActivity with that row's whole string.
 */
package com.jalnetix.jalnetix.metra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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

import java.util.ArrayList;

/**
 * This class represents the MetraLinesAdapter
 */
public class MetraLinesAdapter extends RecyclerView.Adapter<MetraLinesAdapter.ViewHolder> implements Filterable {

    // Adapter variables
    public static ArrayList<String> filteredLines;
    /**
     * The constructor sets only this list and never resets filteredLines, so once the filter has
     * taken its copy, later adapters still search that first copy.
     */
    public static ArrayList<String> lines;
    public LayoutInflater inflater;
    public Context context;

    public MetraLinesAdapter(Context context, ArrayList<String> lines) {

        // Instantiate variables
        MetraLinesAdapter.lines = lines;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_metra_lines, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The entry needs at least three fields; for "ME,Name,Sub" lineSplit is [ME, Name, Sub],
        // and the span below shrinks the whole subtitle to 0.8 of the base text size.
        String[] lineSplit = lines.get(position).split(",");

        SpannableString subTitleText = new SpannableString(lineSplit[2]);
        subTitleText.setSpan(new RelativeSizeSpan(0.8f), 0, lineSplit[2].length(), 0);

        holder.name.setText(TextUtils.concat(lineSplit[1] + "\n", subTitleText));

        // The badge shows the code itself, the first field.
        holder.colorBadge.setText(lineSplit[0]);

        Glide.with(context).load(R.drawable.drawer_metra_logo_theme).into(holder.iconView);

        // Sizes are in scaled pixels, and shorter codes get larger text: "BNSF" is 18sp and "HC"
        // is 24sp. Codes of any other length keep the size the recycled holder last had.
        if (lineSplit[0].length() == 5) {

            holder.colorBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        } else if (lineSplit[0].length() == 4) {

            holder.colorBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        } else if (lineSplit[0].length() == 3) {

            holder.colorBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        } else if (lineSplit[0].length() == 2) {

            holder.colorBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        } else if (lineSplit[0].length() == 1) {

            holder.colorBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }

        // The badge background must be a GradientDrawable for this cast to succeed; its color is
        // chosen per code below.
        GradientDrawable background = (GradientDrawable) holder.colorBadge.getBackground();

        // White is set on every bind so that a holder recycled from the UP-NW row, which switches
        // to the main text color, does not keep that color; a code matching none of the branches
        // keeps whatever background color the holder last had.
        holder.colorBadge.setTextColor(Color.WHITE);

        if (lineSplit[0].equals("UP-N")) {

            background.setColor(ContextCompat.getColor(context, R.color.up_n));
        } else if (lineSplit[0].equals("MD-N")) {

            background.setColor(ContextCompat.getColor(context, R.color.md_n));
        } else if (lineSplit[0].equals("NCS")) {

            background.setColor(ContextCompat.getColor(context, R.color.ncs));
        } else if (lineSplit[0].equals("UP-NW")) {

            background.setColor(ContextCompat.getColor(context, R.color.up_nw));
            holder.colorBadge.setTextColor(ContextCompat.getColor(context, R.color.colorMainText));
        } else if (lineSplit[0].equals("MD-W")) {

            background.setColor(ContextCompat.getColor(context, R.color.md_w));
        } else if (lineSplit[0].equals("UP-W")) {

            background.setColor(ContextCompat.getColor(context, R.color.up_w));
        } else if (lineSplit[0].equals("BNSF")) {

            background.setColor(ContextCompat.getColor(context, R.color.bnsf));
        } else if (lineSplit[0].equals("HC")) {

            background.setColor(ContextCompat.getColor(context, R.color.hc));
        } else if (lineSplit[0].equals("SWS")) {

            background.setColor(ContextCompat.getColor(context, R.color.sws));
        } else if (lineSplit[0].equals("RI")) {

            background.setColor(ContextCompat.getColor(context, R.color.ri));
        } else if (lineSplit[0].equals("ME")) {

            background.setColor(ContextCompat.getColor(context, R.color.me));
        }


    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // Instantiate variables
        public TextView name;
        public TextView colorBadge;
        public ImageView iconView;

        /*
          Constructor to instantiate variables
          @param view Loadable view for RecyclerView
         */
        public ViewHolder(@NonNull View view) {
            super(view);

            name = view.findViewById(R.id.metra_line_name);
            colorBadge = view.findViewById(R.id.metra_line_color);
            iconView = view.findViewById(R.id.pace_icon);

            name.setTypeface(name.getTypeface(), Typeface.BOLD);

            // On item click listener for the item
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Determining if the item is valid to be clicked
                    if (getBindingAdapterPosition() >= 0) {

                        // getBindingAdapterPosition returns -1 when the holder is no longer bound,
                        // and the check above stops get from throwing; the position indexes the
                        // current static list, which after filtering is the filtered list.
                        final String selectedItem = (String) getLines().get(getBindingAdapterPosition());

                        // The whole comma-separated entry, not only the code, goes into the
                        // METRA_LINE extra; the adapter's context builds the intent and the
                        // clicked view's context starts it.
                        Intent intent = new Intent(getAdapterContext(MetraLinesAdapter.this), MetraActivity.class);
                        intent.putExtra("METRA_LINE", selectedItem);
                        v.getContext().startActivity(intent);

                    }

                }
            });

        }
    }

    /*
      Getter for line
      @return ArrayList that contains the line
     */
    public static ArrayList getLines() {

        return lines;
    }

    /*
      Setter for line
      @param inLines ArrayList containing the line
      @return ArrayList containing the line
     */
    public static ArrayList setLines(ArrayList inLines) {

        lines = inLines;

        return lines;

    }

    /*
      Getter for context
      @param adapter Adapter used to retrieve value
      @return A Context
     */
    public static Context getAdapterContext(MetraLinesAdapter adapter) {

        return adapter.context;

    }

    /*
      Getter for filteredLines
      @return ArrayList with filtered lines
     */
    public static ArrayList getFilteredLines() {

        return filteredLines;

    }

    /*
      Setter for filteredLines
      @param inFilteredLines Values to be set
      @return ArrayList with filteredLines
     */
    public static ArrayList setFilteredLines(ArrayList inFilteredLines) {

        filteredLines = inFilteredLines;

        return filteredLines;

    }

    // Filter class
    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            public FilterResults performFiltering(CharSequence charSequence) {

                // Filter runs this method on a worker thread and publishResults on the UI thread,
                // so only publishResults changes the shown list.
                String searchText = charSequence.toString().toLowerCase();

                FilterResults results = new FilterResults();
                ArrayList<String> filteredValues = new ArrayList<>();

                if (getFilteredLines() == null) {

                    // The copy is made only while filteredLines is null, so later searches run
                    // over this snapshot and not over the already narrowed shown list.
                    setFilteredLines(new ArrayList<>(getLines()));

                }

                // An empty query returns the whole copy, which restores every entry.
                if (charSequence.length() == 0) {

                    results.count = getFilteredLines().size();
                    results.values = getFilteredLines();

                } else {

                    // This searches the full copy, so a shorter query widens the result again.
                    for (int i = 0; i < getFilteredLines().size(); i++) {

                        String data = (String) getFilteredLines().get(i);

                        // Matching is a case-insensitive substring test over the whole entry, so
                        // code, name and subtitle all count: "nw" matches an entry that starts
                        // with "UP-NW,".
                        if (data.toLowerCase().contains(searchText)) {

                            filteredValues.add((String) getFilteredLines().get(i));

                        }

                        // The results are set inside the loop, so a non-empty query over an empty
                        // copy never reaches this line and leaves values null.
                        results.values = filteredValues;
                        results.count = filteredValues.size();

                    }

                }

                return results;

            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults filterResults) {

                // Values stay null only when the full copy is empty; a query with no matches
                // empties the list.
                if (filterResults.values == null) {

                    notifyDataSetChanged();

                } else {

                    // The filtered list replaces the shown list, so getItemCount, binding and
                    // clicks all use it until the next filter run.
                    setLines((ArrayList<String>) filterResults.values);
                    notifyDataSetChanged();

                }

            }
        };

    }

}
