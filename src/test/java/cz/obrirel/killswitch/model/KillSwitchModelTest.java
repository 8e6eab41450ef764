/*
 * Robolectric tests that build Kill and Info from one JSON reply and write them to a Parcel and
 * read them back. After that round trip, toString, the show interval and the JSON must come out
 * the same. roundTrip checks that the creator reads exactly as many bytes as writeToParcel wrote.
 */
package cz.obrirel.killswitch.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KillSwitchModelTest {

    /**
     * The actions array mixes an object and a plain string, and both appear in toString.
     * show_every is 86400.
     */
    private static final String REPLY = "{\"rule_id\":3,\"title\":\"Update\",\"message\":\"Please update\","
            + "\"ttl\":3600,\"show_every\":86400,\"actions\":[{\"type\":\"store\"},\"close\"]}";

    @Test
    public void killIsBuiltFromReplyAndSurvivesParcel() throws Exception {
        Kill kill = new Kill(new JSONObject(REPLY));
        assertEquals("Kill{mActions=[{\"type\":\"store\"}, close], mMessage='Please update', mRuleId=3,"
                + " mTitle='Update', mTtl=3600}", kill.toString());
        assertEquals(kill.toString(), roundTrip(kill, Kill.CREATOR).toString());
    }

    @Test
    public void infoKeepsShowIntervalAndJsonAfterParentFieldsInParcel() throws Exception {
        Info info = new Info(new JSONObject(REPLY));
        // 86400 from show_every times 1000 gives 86400000 ms.
        assertEquals(86400000L, info.getShowEveryInMillis());
        assertEquals(new JSONObject(REPLY).toString(), info.toJSON());
        Info copy = roundTrip(info, Info.CREATOR);
        assertEquals(info.toString(), copy.toString());
        assertEquals(86400000L, copy.getShowEveryInMillis());
        assertEquals(info.toJSON(), copy.toJSON());
    }

    @Test
    public void missingKeysGiveDefaultsThatSurviveParcel() throws Exception {
        // Keys left out give empty strings, zero numbers and an empty action list, and these also
        // survive the parcel.
        Info info = roundTrip(new Info(new JSONObject("{\"title\":\"Hi\"}")), Info.CREATOR);
        assertEquals("Info{mShowEvery=0, mJsonString='{\"title\":\"Hi\"}', mActions=[], mMessage='', mRuleId=0,"
                + " mTitle='Hi', mTtl=0}", info.toString());
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start, or the creator would read from the end of the data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Equal size and position mean the creator consumed every byte written, in the order it
        // was written.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }
}
