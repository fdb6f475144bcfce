/*
 * Builds a dialog with three ListViews and keeps them linked. A row click stores that column's
 * position in selected, zeroes every column to its right and calls refresh. refresh rebuilds all
 * three adapters: the first from options1, the second from the options2 entry at the first
 * position, and the third from the options3 entry at the first two positions. The columns have no
 * adapter until setPicker or setSelectOptions runs refresh. The submit button dismisses the dialog
 * and passes the three positions to the Builder's listener.
 */
package org.braviren.com.view.PickerView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.braviren.com.R;

/**
 * A dialog with three linked option columns: the second lists the entries of the first column's
 * pick, the third those of the second's. "确定" hands the three picked positions to the listener.
 * Colours are given as colour resource ids.
 */
public class OptionsPickerView {
    private final Builder builder;
    private final Dialog dialog;
    private final ListView[] columns = new ListView[3];
    /**
     * Picked row per column; after each fill a value is either inside its column's list or reset
     * to 0.
     */
    private final int[] selected = new int[3];
    /**
     * Empty until setPicker, so a refresh before then fills every column with nothing.
     */
    private List<JsonBean> options1 = Collections.emptyList();
    /**
     * Indexed by first-column position: options2.get(i) is the second column's list when row i of
     * the first column is picked.
     */
    private List<ArrayList<String>> options2 = Collections.emptyList();
    /**
     * options3.get(i).get(j) is the third column's list for first-column row i and second-column
     * row j.
     */
    private List<ArrayList<ArrayList<String>>> options3 = Collections.emptyList();

    private OptionsPickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dialog = new Dialog(context);
        View root = LayoutInflater.from(context).inflate(R.layout.picker_options, null);
        int[] ids = {R.id.picker_options1, R.id.picker_options2, R.id.picker_options3};
        for (int i = 0; i < 3; i++) {
            // Copy of i for the anonymous listener, which can only capture effectively final
            // locals.
            final int column = i;
            columns[i] = root.findViewById(ids[i]);
            columns[i].setDivider(new ColorDrawable(color(builder.dividerColor)));
            columns[i].setDividerHeight(1);
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[column] = position;
                    // Lower columns depend on this pick, so their old positions are dropped; e.g.
                    // clicking row 2 of column 0 turns selected into {2, 0, 0}.
                    for (int c = column + 1; c < 3; c++) {
                        selected[c] = 0;
                    }
                    // Rebuilds every column, the clicked one included, so its highlight colour
                    // moves to the new row.
                    refresh();
                }
            });
        }
        TextView submit = root.findViewById(R.id.picker_submit);
        submit.setTextColor(color(builder.textColorSubmit));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling out, so the dialog is already closed when the listener
                // runs.
                dialog.dismiss();
                builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
            }
        });
        dialog.setContentView(root);
    }

    public void setPicker(ArrayList<JsonBean> options1Items, ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items) {
        // The lists are kept by reference, not copied; later changes to them show up on the next
        // refresh.
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
        // Starts at the first row of each column and draws all three.
        setSelectOptions(0, 0);
    }

    /**
     * No bounds check here: fill resets any position at or past its list's end to 0, and the third
     * column always restarts at 0.
     */
    public void setSelectOptions(int option1, int option2) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = 0;
        refresh();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Fills columns in order 0, 1, 2. Each fill may reset its position before the next column's
     * list is chosen from it, so this order matters.
     */
    private void refresh() {
        List<String> first = new ArrayList<>();
        for (JsonBean bean : options1) {
            first.add(bean.getPickerViewText());
        }
        fill(0, first);
        // When options2 is shorter than options1, the second column is shown empty instead of
        // failing.
        List<String> second = selected[0] < options2.size() ? options2.get(selected[0]) : Collections.<String>emptyList();
        fill(1, second);
        List<String> third = Collections.emptyList();
        // Both positions are checked before indexing, so a short outer or inner options3 list
        // gives an empty third column instead of an exception.
        if (selected[0] < options3.size() && selected[1] < options3.get(selected[0]).size()) {
            third = options3.get(selected[0]).get(selected[1]);
        }
        fill(2, third);
    }

    private void fill(final int column, List<String> items) {
        // Clamp: a column that had 5 rows with position 4, and now has 3, goes back to row 0.
        if (selected[column] >= items.size()) {
            selected[column] = 0;
        }
        // Converts the builder's sp size to pixels with the device's display metrics, so getView
        // can set the size in px.
        final float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                builder.context.getResources().getDisplayMetrics());
        // Extra row height split over top and bottom: where 18 sp is 54 px and the multiplier is
        // 1.6, padding is (int) (54 * 0.6 / 2) = 16 px on each side.
        final int padding = (int) (textSizePx * (builder.lineSpacingMultiplier - 1) / 2);
        // Resource id 0 is passed because getView builds its own TextView and never inflates a
        // layout.
        columns[column].setAdapter(new ArrayAdapter<String>(builder.context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only TextViews are ever returned from this getView, so casting the recycled row
                // holds.
                TextView tv = convertView != null ? (TextView) convertView : new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                tv.setPadding(0, padding, 0, padding);
                tv.setText(getItem(position));
                // The picked row is drawn in textColorCenter and the others in textColorOut; the
                // position is read from selected each time a row is drawn.
                tv.setTextColor(color(position == selected[column] ? builder.textColorCenter : builder.textColorOut));
                return tv;
            }
        });
        // Scrolls the list to the picked row.
        columns[column].setSelection(selected[column]);
    }

    /**
     * Builder colours are resource ids, resolved here against the builder's context.
     */
    private int color(int colorRes) {
        return ContextCompat.getColor(builder.context, colorRes);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Defaults below apply to any setter not called. build hands this same builder to the view,
     * which reads the divider and submit colours once in its constructor and the rest on each
     * refresh.
     */
    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int textColorCenter = android.R.color.black;
        private int textColorSubmit = android.R.color.black;
        private int textColorOut = android.R.color.darker_gray;
        private int dividerColor = android.R.color.darker_gray;
        /**
         * Text size in sp; fill converts it to px.
         */
        private int contentTextSize = 18;
        /**
         * Row height as a multiple of the text size; 1.0 gives no extra padding (see fill).
         */
        private float lineSpacingMultiplier = 1.6f;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The picked rows' text colour and the "确定" button's. */
        public Builder setTextColorCenter(int textColorCenter, int textColorSubmit) {
            this.textColorCenter = textColorCenter;
            this.textColorSubmit = textColorSubmit;
            return this;
        }

        public Builder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        /** In sp. */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
