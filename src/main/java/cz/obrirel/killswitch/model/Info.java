/*
 * Holds an informational server response parsed from JSON, adding a display interval and the raw
 * JSON text to the fields it shares with its parent, and can be written to and rebuilt from an
 * Android Parcel.
 */
package cz.obrirel.killswitch.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Info extends AbstractResponse {

	private long mShowEvery;
	private String mJsonString;

	public Info(JSONObject jsonObject) {
		super();
		// Absent keys fall back to org.json defaults, an empty string for text and 0 for numbers,
		// so a missing "show_every" gives an interval of 0.
		mActions = initActions(jsonObject.optJSONArray("actions"));
		mMessage = jsonObject.optString("message");
		mRuleId = jsonObject.optInt("rule_id");
		mTitle = jsonObject.optString("title");
		mTtl = jsonObject.optLong("ttl");
		mShowEvery = jsonObject.optLong("show_every");
		// Keeps the whole source JSON so toJSON returns it as received instead of rebuilding it
		// from fields.
		mJsonString = jsonObject.toString();
	}

	@Override
	public String toString() {
		return "Info{" +
				"mShowEvery=" + mShowEvery +
				", mJsonString='" + mJsonString + '\'' +
				", mActions=" + mActions +
				", mMessage='" + mMessage + '\'' +
				", mRuleId=" + mRuleId +
				", mTitle='" + mTitle + '\'' +
				", mTtl=" + mTtl +
				'}';
	}

	public String toJSON() {
		return mJsonString;
	}

	// vracime v milisekundach
	public long getShowEveryInMillis() {
		// Treats the stored value as seconds: a show_every of 3600 yields 3600000.
		return mShowEvery * 1000L;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the parent's fields; the Parcel constructor must read them back in this
		// same order.
		dest.writeLong(this.mShowEvery);
		dest.writeString(this.mJsonString);
	}

	protected Info(Parcel in) {
		super(in);
		this.mShowEvery = in.readLong();
		this.mJsonString = in.readString();
	}

	public static final Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
		@Override
		public Info createFromParcel(Parcel source) {
			return new Info(source);
		}

		@Override
		public Info[] newArray(int size) {
			return new Info[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
