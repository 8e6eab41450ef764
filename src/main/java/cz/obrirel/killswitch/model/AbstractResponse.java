package cz.obrirel.killswitch.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * A kill-switch rule as the server sends it: id, title, message, time to live and actions.
 * Each action is kept as its JSON text.
 */
public abstract class AbstractResponse implements Parcelable {

    protected ArrayList<String> mActions;
    protected String mMessage;
    protected int mRuleId;
    protected String mTitle;
    protected long mTtl;

    public AbstractResponse() {
    }

    /**
     * Reads the fields in writeToParcel's order.
     */
    protected AbstractResponse(Parcel in) {
        mActions = in.createStringArrayList();
        mMessage = in.readString();
        mRuleId = in.readInt();
        mTitle = in.readString();
        mTtl = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mActions);
        dest.writeString(mMessage);
        dest.writeInt(mRuleId);
        dest.writeString(mTitle);
        dest.writeLong(mTtl);
    }

    /**
     * Returns the actions' JSON texts; empty when the reply has no actions array.
     */
    protected ArrayList<String> initActions(JSONArray actions) {
        ArrayList<String> list = new ArrayList<>();
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                list.add(actions.optString(i));
            }
        }
        return list;
    }
}
