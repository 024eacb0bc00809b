/*
 * Shows a team's players in an expandable list grouped by type and, when options are on, lets the
 * user pick a captain or start a trade for each player. getChildView binds every row from the
 * shared Team, comparing the captain's id and type with the row's player and group type to choose
 * between the captain marker and the captain button. Tapping the captain button hides it, shows a
 * spinner and runs a CaptainMethod request. On success, processResponse writes the new id and type
 * into the team's captain. Success and failure both call notifyDataSetChanged, so rows are rebuilt
 * from that state.
 */
package net.evlatra;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamListAdapter extends ExpandablePlayerListAdapter {

    private Team mTeam;
    private Context mContext;
    /**
     * When false, rows are read-only: the captain and trade buttons are hidden and only the
     * captain marker may show.
     */
    private boolean mShowOptions;

    public TeamListAdapter(Team team, Context context, boolean showOptions) {
        super(team, context);
        this.mTeam = team;
        this.mContext = context;
        this.mShowOptions = showOptions;
    }

    /**
     * Takes effect only when rows are next bound, since it does not notify the list itself.
     */
    public void setShowOptions(boolean showOptions) {
        this.mShowOptions = showOptions;
    }

    /**
     * Uses the player's id as the child id, so the id follows the player rather than its position
     * in the group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((Player) getChild(groupPosition, childPosition)).getId();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; otherwise inflates a new one without attaching
        // it to the parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.player_list_item, null);
        }

        TextView nameTextView = (TextView) convertView
                .findViewById(R.id.player_name_textView);
        final TextView captainSelectedButton = (TextView) convertView
                .findViewById(R.id.captain_selectedButton);
        TextView captainButton = (TextView) convertView
                .findViewById(R.id.captain_button);
        TextView tradeButton = (TextView) convertView
                .findViewById(R.id.trade_button);
        final View captainLoadingIndicator = convertView
                .findViewById(R.id.captain_loading_view);

        final Player player = (Player) getChild(groupPosition, childPosition);

        nameTextView.setText(player.getName());


        if (!mShowOptions) {
            captainButton.setVisibility(View.GONE);
            tradeButton.setVisibility(View.GONE);
            // A row is marked only when both the player id and this group's type equal the
            // captain's, so the same id under another type's group stays unmarked.
            if (mTeam.getCaptain() != null
                    && mTeam.getCaptain().getId() == player.getId()
                    && mTeam.getCaptain().getType() == getType(groupPosition)) {
                captainSelectedButton.setVisibility(View.VISIBLE);
            } else {
                captainSelectedButton.setVisibility(View.GONE);
            }
        } else {
            // Hiding the spinner on every bind is what clears it once CaptainMethod's callback
            // rebinds the rows, and it resets recycled rows that still show it.
            captainLoadingIndicator.setVisibility(View.GONE);
            captainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides itself while the request runs; the next rebind decides
                    // whether it or the marker shows.
                    captainLoadingIndicator.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    // groupPosition is captured at bind time, so the request carries the type of
                    // the group this row sits in.
                    new CaptainMethod(player.getId(), getType(groupPosition))
                            .execute();
                }
            });
            tradeButton.setVisibility(View.VISIBLE);
            tradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TradeActivity.class);
                    intent.putExtra(TradeActivity.EXTRA_PLAYER_ID, player.getId());
                    // The type travels as text; TradeFragment turns it back into a Type with the
                    // Team.getType overload that takes a String.
                    intent.putExtra(TradeActivity.EXTRA_TYPE, Team.getType(getType(groupPosition)));
                    mContext.startActivity(intent);
                }
            });

            // With no captain yet, every row offers the captain button.
            if (mTeam.getCaptain() == null) {
                captainSelectedButton.setVisibility(View.GONE);
                captainButton.setVisibility(View.VISIBLE);
            } else if (mTeam.getCaptain().getId() == player.getId()
                    && mTeam.getCaptain().getType() == getType(groupPosition)) {
                captainSelectedButton.setVisibility(View.VISIBLE);
                captainButton.setVisibility(View.GONE);
            } else {
                captainSelectedButton.setVisibility(View.GONE);
                captainButton.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Request that makes one player of one type the team captain; its results reach the screen
     * only through the shared Team and a rebind.
     */
    private class CaptainMethod extends ApiMethod {

        private final long mPlayerId;
        private final Type mType;

        public CaptainMethod(long playerId, Type type) {
            super(mContext);
            this.mPlayerId = playerId;
            this.mType = type;
        }

        @Override
        public void onSuccess() {
            // The rebind hides the spinner and shows the marker on the new captain's row.
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(int status) {
            // A rebind on failure also clears the spinner and restores the button or marker from
            // the team's current captain.
            notifyDataSetChanged();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            // Writes into the object that getCaptain returns, which getChildView reads on the next
            // bind.
            Captain captain = mTeam.getCaptain();
            captain.setId(mPlayerId);
            captain.setType(mType);
        }

        @Override
        public String getApiPath() {
            return "team/set_captain";
        }

        @Override
        public Map<String, String> getApiParams() {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("player", "" + mPlayerId);
            // Each Type value maps to its lower-case name; any other value, such as null, sends
            // only the player parameter.
            if (mType == Type.BAT) {
                map.put("type", "bat");
            } else if (mType == Type.BOWL) {
                map.put("type", "bowl");
            } else if (mType == Type.FIELD) {
                map.put("type", "field");
            }
            return map;
        }

    }
}
