/*
 * Read-only expandable list of a TeamGame's per-player scores, grouped by type. Each group header
 * shows the group name and the TeamGame's total for that type. Each row shows the player's name,
 * with (C) when it matches the captain's id and type, plus the player's score and an optional
 * subscore line.
 */
package net.evlatra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TeamScoreListAdapter extends ExpandablePlayerListAdapter {

    private TeamGame mTeam;
    private Context mContext;

    public TeamScoreListAdapter(TeamGame team, Context context) {
        super(team, context);
        this.mTeam = team;
        this.mContext = context;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the underlying player's id, taken through the PlayerGame.
        return ((PlayerGame) getChild(groupPosition, childPosition)).getPlayer().getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {

        // Reuses a recycled header view when given; otherwise inflates one unattached.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.team_score_section_header,
                    null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.section_name_textView);
        name.setText(getGroup(groupPosition).toString());

        TextView score = (TextView) convertView.findViewById(R.id.section_score_textView);
        // The header total is asked of the TeamGame for this group's type, not summed from the
        // rows.
        score.setText(Integer.toString(mTeam.getScore(getType(groupPosition))));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_team_score, null);
        }

        PlayerGame game = (PlayerGame) getChild(groupPosition, childPosition);

        TextView name = (TextView) convertView.findViewById(R.id.name_textView);

        // Type and id must both match, so the same player id under another type's group gets no
        // (C) suffix.
        if (mTeam.getCaptain().getType() == getType(groupPosition) &&
                mTeam.getCaptain().getId() == game.getPlayer().getId()) {
            name.setText(game.getPlayer().getName() + " (C)");
        } else {
            name.setText(game.getPlayer().getName());
        }

        TextView scoreTextView = (TextView) convertView.findViewById(R.id.score_textView);
        scoreTextView.setText(Integer.toString(game.getScore()));

        TextView subscoreTextView = (TextView) convertView.findViewById(R.id.subscore_textView);
        String subscore = game.getSubscore();
        // A null subscore hides the line; it is made visible again otherwise because row views are
        // recycled.
        if (subscore == null) {
            subscoreTextView.setVisibility(View.GONE);
        } else {
            subscoreTextView.setText(subscore);
            subscoreTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
