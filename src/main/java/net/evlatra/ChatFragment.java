/*
 * Chat screen listing messages from the chat endpoint, backed by mMessages, which two ApiMethods
 * refill. ChatLoader fetches the list when the view is created and from the refresh menu item.
 * ChatSender posts a message and takes the returned list, then appends its own text and scrolls to
 * it. Each replaces and sorts the list on the worker thread and leaves adapter notification and
 * indicator changes to the main-thread callbacks.
 */
package net.evlatra;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends ListFragment {
    /**
     * Final so the adapter and both tasks share one list; it is refilled in place with clear and
     * add rather than reassigned.
     */
    private final ArrayList<Message> mMessages = new ArrayList<Message>();

    private ChatAdapter mAdapter;
    private ProgressBar mLoadingIndicator;
    private ProgressBar mSendingIndicator;
    private EditText mInput;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().setTitle("Trash Talk");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, null);
        mLoadingIndicator = (ProgressBar) view.findViewById(R.id.loading);
        mSendingIndicator = (ProgressBar) view.findViewById(R.id.sending_indicator);
        mInput = (EditText) view.findViewById(R.id.chat_input);

        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's Send action posts; other actions return false and keep their
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage(textView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        mAdapter = new ChatAdapter();
        setListAdapter(mAdapter);

        // A load starts every time the view is created; the loading indicator stays until its
        // first updateView.
        new ChatLoader().execute();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.item_refresh_chat:
                // Refresh reuses the sending indicator, which updateView hides once the loader
                // finishes.
                mSendingIndicator.setVisibility(View.VISIBLE);
                new ChatLoader().execute();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void updateView() {
        mAdapter.notifyDataSetChanged();
        mLoadingIndicator.setVisibility(View.GONE);
        mSendingIndicator.setVisibility(View.GONE);
        ListView list = getListView();
        list.setVisibility(View.VISIBLE);
        // Scrolls to the last row after sorting; with five messages that is position 4.
        list.setSelection(mAdapter.getCount()-1);
    }

    private void sendMessage(String messageText) {
        // Input stays locked until ChatSender's onSuccess or onFailure re-enables it.
        mInput.setEnabled(false);
        mSendingIndicator.setVisibility(View.VISIBLE);
        new ChatSender(messageText).execute();
    }

    private class ChatSender extends ApiMethod {
        private String mMessage;

        public ChatSender(String message) {
            super(getActivity());
            mMessage = message;
        }

        /**
         * Sent as the form body message=<text>& because usePost returns true, so nothing is added
         * to the URL.
         */
        @Override
        public Map<String, String> getApiParams() {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("message", mMessage);
            return map;
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            // Runs on the worker thread; the server's full list replaces the local one before
            // onSuccess appends the sent text.
            mMessages.clear();
            JSONArray messages = response.getJSONArray("messages");
            for(int i = 0; i < messages.length(); i++) {
                mMessages.add(Message.fromJSON(messages.getJSONObject(i)));
            }
            Collections.sort(mMessages);
        }

        @Override
        public void onFailure(int code) {
            mInput.setEnabled(true);
            mSendingIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            // The sent text is added as a new local Message at the end of the sorted list, and the
            // list is scrolled to it.
            Message m = new Message(mMessage);
            mMessages.add(m);
            mAdapter.notifyDataSetChanged();
            getListView().setSelection(mAdapter.getCount()-1);
            mSendingIndicator.setVisibility(View.GONE);
            // Clearing and unlocking the input only after success leaves the text in place when
            // the send fails.
            mInput.getText().clear();
            mInput.clearFocus();
            mInput.setEnabled(true);
        }

        @Override
        protected boolean usePost() {
            return true;
        }

        @Override
        public String getApiPath() {
            return "chat";
        }
    }

    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Message getItem(int i) {
            return mMessages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the list offers one and inflates a new row only
            // otherwise.
            if(view == null) {
                view = View.inflate(getActivity(), R.layout.chat_message, null);
            }
            Message message = getItem(i);

            TextView messageView = (TextView) view.findViewById(R.id.chat_message);
            TextView senderView = (TextView) view.findViewById(R.id.chat_sender);
            TextView timeView = (TextView) view.findViewById(R.id.chat_time);

            messageView.setText(message.getText());
            senderView.setText(message.getSender());
            timeView.setText(message.getTime());
            // Rows alternate colours by position, so rows 0, 2 and 4 get the even background.
            if(i % 2 == 0) {
                view.setBackgroundResource(R.color.chat_background_even);
            } else {
                view.setBackgroundResource(R.color.chat_background_odd);
            }

            return view;
        }
    }

    private class ChatLoader extends ApiMethod {
        public ChatLoader() {
            super(getActivity());
        }

        /**
         * Success and failure both call updateView, so the indicators hide and the list shows even
         * after an error.
         */
        @Override
        public void onSuccess() {
            updateView();
        }

        @Override
        public void onFailure(int code) {
            updateView();
        }

        @Override
        public void processResponse(JSONObject response) throws JSONException {
            mMessages.clear();
            // A reply without a messages array throws JSONException, which ApiMethod turns into
            // the generic error.
            JSONArray messages = response.getJSONArray("messages");
            for(int i = 0; i < messages.length(); i++) {
                mMessages.add(Message.fromJSON(messages.getJSONObject(i)));
            }
            // Sorting uses Message's natural ordering, so Message must implement Comparable.
            Collections.sort(mMessages);
        }

        @Override
        public String getApiPath() {
            return "chat";
        }
    }
}
