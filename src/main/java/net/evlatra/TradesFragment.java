/*
 * Lists recent trades fetched from players/trades. onCreateView sets a TradesAdapter over mTrades
 * and starts a TradesFetcher. Its processResponse rebuilds mTrades from the response's trades
 * array, and onSuccess tells the adapter to redraw. Each row shows the type label, the picked
 * entry, the dropped entry when present, the team and coach, and how long ago the trade happened.
 */
package net.evlatra;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradesFragment extends ListFragment {

    /**
     * Created in onCreate, before onCreateView hands it to the adapter; only TradesFetcher fills
     * it.
     */
    List<Trade> mTrades;
    private BaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrades = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trades, null);

        mAdapter = new TradesAdapter();
        setListAdapter(mAdapter);

        new TradesFetcher(getActivity()).execute();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title is set on attach, before any view is created.
        activity.setTitle(activity.getString(R.string.trades));
    }

    private class TradesFetcher extends ApiMethod {

        public TradesFetcher(Context context) {
            super(context);
        }

        @Override
        public void onSuccess() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            // Cleared before parsing so a refetch replaces the list rather than appending to it.
            mTrades.clear();
            JSONArray trades = response.getJSONArray("trades");
            for (int i = 0; i < trades.length(); i++) {
                JSONObject obj = trades.getJSONObject(i);
                Trade trade = new Trade();
                // A missing dropped key gives null, which makes the row hide its out line.
                trade.out = obj.optString("dropped", null);
                trade.in = obj.optString("picked", null);
                trade.team = obj.getString("team");
                trade.coach = obj.getString("coach");
                // Upper-casing with a fixed locale turns bowl into BOWL on any device language;
                // text matching no Type makes valueOf throw.
                trade.type = Type.valueOf(obj.getString("type").toUpperCase(Locale.US));
                // time is in seconds and is scaled by MS_PER_SECOND to the milliseconds that Date
                // expects.
                trade.date = new Date(obj.getLong("time") * DateUtil.MS_PER_SECOND);

                mTrades.add(trade);
            }
        }

        @Override
        public String getApiPath() {
            return "players/trades";
        }
    }

    private class TradesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTrades.size();
        }

        @Override
        public Trade getItem(int i) {
            return mTrades.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows use their position as id, since a parsed trade has no id field.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_trade, null);
            }

            TextView type = (TextView) view.findViewById(R.id.type_textView);
            TextView in = (TextView) view.findViewById(R.id.in_textView);
            TextView out = (TextView) view.findViewById(R.id.out_textView);
            TextView team = (TextView) view.findViewById(R.id.team_textView);
            TextView time = (TextView) view.findViewById(R.id.time_textView);

            Trade t = getItem(i);
            type.setText(t.getType());
            in.setText(getString(R.string.trade_in, t.in));
            // Visibility is set in both branches because row views are recycled.
            if (t.out == null) {
                out.setVisibility(View.GONE);
            } else {
                out.setText(getString(R.string.trade_out, t.out));
                out.setVisibility(View.VISIBLE);
            }
            team.setText(getString(R.string.trade_team, t.team, t.coach));
            time.setText(DateUtil.getTimeAgo(t.date));

            return view;
        }
    }

    /**
     * Holder for one parsed trade; in and out keep the picked and dropped text from the response.
     */
    private class Trade {
        String in;
        String out;
        String team;
        String coach;
        Type type;
        Date date;

        /**
         * Maps the type to its row label, for example BOWL to Bowler.
         */
        public String getType() {
            String typeString;
            switch (type) {
                case BAT:
                    typeString = "Batsman";
                    break;
                case BOWL:
                    typeString = "Bowler";
                    break;
                case FIELD:
                    typeString = "Fielder";
                    break;
                default:
                    typeString = "Donkey";
            }
            return typeString;
        }
    }
}
