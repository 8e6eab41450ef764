/*
 * Holds a kill-type server response parsed from JSON using only the fields shared with its parent,
 * and rebuilds itself from a Parcel through the parent constructor alone.
 */
package cz.obrirel.killswitch.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Kill extends AbstractResponse {

	public Kill(JSONObject jsonObject) {
		super();
		// Absent keys take org.json defaults, an empty string or 0, so a missing "ttl" leaves mTtl
		// at 0.
		mActions = initActions(jsonObject.optJSONArray("actions"));
		mMessage = jsonObject.optString("message");
		mRuleId = jsonObject.optInt("rule_id");
		mTitle = jsonObject.optString("title");
		mTtl = jsonObject.optLong("ttl");
	}

	@Override
	public String toString() {
		return "Kill{" +
				"mActions=" + mActions +
				", mMessage='" + mMessage + '\'' +
				", mRuleId=" + mRuleId +
				", mTitle='" + mTitle + '\'' +
				", mTtl=" + mTtl +
				'}';
	}

	/**
	 * Adds no fields, so the inherited writeToParcel and this constructor stay in step without
	 * extra reads.
	 */
	private Kill(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<Kill> CREATOR = new Parcelable.Creator<Kill>() {
		@Override
		public Kill createFromParcel(Parcel source) {
			return new Kill(source);
		}

		@Override
		public Kill[] newArray(int size) {
			return new Kill[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
