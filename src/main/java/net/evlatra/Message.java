/*
 * A chat message holding text, sender name and send time, built either locally for the current
 * user or from server JSON, and ordered by time.
 */
package net.evlatra;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable
 */
public class Message implements Comparable<Message> {
    private String mText;
    private String mSender;
    private Date mTimestamp;

    public String getText() {
        return mText;
    }

    public String getSender() {
        return mSender;
    }

    public String getTime() {
        return DateUtil.getTimeAgo(mTimestamp);
    }

    private Message() {
    }

    public Message(String text) {
        mText = text;
        mSender = CurrentUser.get().getName();
        // A Date is an instant, so the UTC calendar affects only how the time is read, not the
        // value stored.
        mTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
    }

    public static Message fromJSON(JSONObject json) throws JSONException {
        // Fields are written directly on a private instance, since the class exposes no setters.
        Message m = new Message();
        m.mText = json.getString("message");
        JSONObject sender = json.getJSONObject("sender");
        m.mSender = sender.getString("first_name") + " " + sender.getString("surname");
        // The JSON timestamp is multiplied by DateUtil.MS_PER_SECOND because Date takes
        // milliseconds.
        m.mTimestamp = new Date(json.getLong("timestamp") * DateUtil.MS_PER_SECOND);
        return m;
    }

    @Override
    public int compareTo(Message another) {
        // Oldest first
        return mTimestamp.compareTo(another.mTimestamp);
    }
}
