/*
 * Expandable list adapter with three fixed groups, batsmen, bowlers and fielders. Group positions
 * map to Type values, and child lookups and counts go to the ITeam. Group headers are localized
 * strings shown in a stock one-line layout. Concrete subclasses must still supply child views and
 * selectability.
 */
package net.evlatra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

public abstract class ExpandablePlayerListAdapter extends BaseExpandableListAdapter {
	
	private ITeam mTeam;
	private Context mContext;
	
	/**
	 * These values double as group positions and must stay 0, 1 and 2, matching getGroupCount.
	 */
	public static final int BATSMEN = 0;
	public static final int BOWLERS = 1;
	public static final int FIELDERS = 2;
	
	public ExpandablePlayerListAdapter(ITeam team, Context c) {
		mTeam = team;
		mContext = c;
	}
	
	/**
	 * Returns null for any position outside 0 to 2; getChildrenCount passes that straight to the
	 * team.
	 */
	protected Type getType(int groupPosition) {
		Type type = null;
		
		switch (groupPosition) {
		case BATSMEN:
			type = Type.BAT;
			break;
		case BOWLERS:
			type = Type.BOWL;
			break;
		case FIELDERS:
			type = Type.FIELD;
			break;
		}
		
		return type;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		Object child = null;
		
		switch (groupPosition) {
		case BATSMEN:
			child = mTeam.getPlayer(Type.BAT, childPosition);
			break;
		case BOWLERS:
			child = mTeam.getPlayer(Type.BOWL, childPosition);
			break;
		case FIELDERS:
			child = mTeam.getPlayer(Type.FIELD, childPosition);
			break;
		}
		
		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Children are cast to Player, so the team's getPlayer must return Player objects for
		// valid positions.
		Player child = (Player) getChild(groupPosition, childPosition);
		return child.getId();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mTeam.getCount(getType(groupPosition));
	}

	@Override
	public Object getGroup(int groupPosition) {
		String name = null;
		
		switch (groupPosition) {
		case BATSMEN:
			name = mContext.getString(R.string.batsmen);
			break;
		case BOWLERS:
			name = mContext.getString(R.string.bowlers);
			break;
		case FIELDERS:
			name = mContext.getString(R.string.fielders);
			break;
		}
		return name;
	}

	@Override
	public int getGroupCount() {
		return 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Groups never change, so their positions serve as stable ids; child ids are player ids.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isLastGroup, View convertView,
			ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = View.inflate(mContext, android.R.layout.simple_expandable_list_item_1, null);
		}
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		String text = (String) getGroup(groupPosition);

		textView.setText(text);
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
