/*
 * Expandable player list whose child rows show the player's price for the group's role and a check
 * box that selects the player in that role. The checked state is kept in one set per role inside
 * the adapter, so rows rebuilt while scrolling show the right state. Each change is reported to
 * SelectionCallbacks with the role, the player id and the new state.
 */
package net.evlatra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class SelectionAdapter extends ExpandablePlayerListAdapter {

    public interface SelectionCallbacks {
        public void onPlayerSelected(Type role, long id, boolean selected);
    }

    private Context mContext;
    private SelectionCallbacks mSelectionCallbacks;

    /**
     * These per-role sets only drive which check boxes appear checked. The fragment keeps its own
     * sets, and they stay in step only through the callback.
     */
    private Set<Player> mSelectedBatsmen;
    private Set<Player> mSelectedBowlers;
    private Set<Player> mSelectedFielders;

    public SelectionAdapter(ITeam data, Context context, SelectionCallbacks selectionCallbacks) {
        super(data, context);

        mContext = context;
        mSelectionCallbacks = selectionCallbacks;

        mSelectedBatsmen = new HashSet<Player>();
        mSelectedBowlers = new HashSet<Player>();
        mSelectedFielders = new HashSet<Player>();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_select, null);
        }

        final int group = groupPosition;
        final Player player = (Player) getChild(groupPosition, childPosition);

        TextView nameView = (TextView) view.findViewById(R.id.name_textView);
        TextView priceView = (TextView) view.findViewById(R.id.price_textView);

        nameView.setText(player.getName());
        // The price depends on the group's role; a price of 12 is shown as "$12".
        priceView.setText(String.format("$%d", player.getPrice(getType(groupPosition))));

        final Set<Player> selectedPlayers;
        switch (getType(group)) {
            case BAT:
                selectedPlayers = mSelectedBatsmen;
                break;
            case BOWL:
                selectedPlayers = mSelectedBowlers;
                break;
            case FIELD:
                selectedPlayers = mSelectedFielders;
                break;
            default:
                selectedPlayers = null;
        }

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        // The old listener is removed before setChecked so that restoring a recycled row's state
        // does not fire the previous row's listener and report a change that did not happen.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selectedPlayers.contains(player));
        // The new listener captures this row's set, player and group, because the view may later
        // be reused for another row.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedPlayers.add(player);
                } else {
                    selectedPlayers.remove(player);
                }

                // Reported after the local set is updated; the receiver gets the player's id, not
                // the Player object.
                mSelectionCallbacks.onPlayerSelected(getType(group), player.getId(), isChecked);
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
