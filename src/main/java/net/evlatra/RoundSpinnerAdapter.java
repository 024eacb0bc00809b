/*
 * Spinner adapter whose closed view always shows a fixed "view scores" label, while its drop-down
 * lists "Round n" rows for rounds before the current one stored in preferences. Tapping a
 * drop-down row calls RoundCallback.viewRound with the 1-based round. The count is read from
 * preferences on every getCount call, so it follows later changes without a new adapter.
 */
package net.evlatra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class RoundSpinnerAdapter extends BaseAdapter {

    /**
     * Receives the 1-based round number of the drop-down row that was tapped.
     */
    public interface RoundCallback {
        void viewRound(int round);
    }

    private final Context mContext;
    private final RoundCallback mRoundCallback;

    public RoundSpinnerAdapter(Context context, RoundCallback roundCallback) {
        mContext = context;
        mRoundCallback = roundCallback;
    }

    @Override
    public int getCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Only rounds before the current one are counted: current_round 5 gives 4 entries, rounds
        // 1 to 4. An unset or negative round gives none.
        return Math.max(prefs.getInt("current_round", 0) - 1, 0);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is round 1.
        return mContext.getString(R.string.round, position + 1);
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_dropdown, null);
        }

        // Visibility is set on every bind, so a reused row is always shown.
        view.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.dropdown_textView);
        textView.setText(getItem(position).toString());

        // The listener is replaced on each bind, so a recycled row reports its current position. A
        // round is chosen through this callback, not through the spinner's selection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoundCallback.viewRound(position + 1);
            }
        });

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, android.R.layout.simple_spinner_item, null);
        }
        view.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The closed spinner ignores the position and always shows the same label.
        textView.setText(R.string.view_scores);
        return view;
    }
}
