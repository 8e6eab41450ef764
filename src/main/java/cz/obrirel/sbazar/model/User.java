/*
 * Persists a user profile with its contact data, locality, verification flags and a preferred
 * listing sort. getUser finds the profile for the signed-in account, and isLogged tests a given
 * profile against that account.
 */
package cz.obrirel.sbazar.model;

import cz.obrirel.auth.SznUser;
import cz.obrirel.sbazar.SbazarApplication;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

import java.io.Serializable;
import java.util.List;

@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
@GenericModel.TableName(name = "user")
public class User extends BaseDateModel<User> implements Serializable
{

    /**
     * Each constant pairs a sort value with a display label. MOST_RECENT's value is the empty
     * string.
     */
    public enum Sorting {

        MOST_RECENT("", "Od nejnovějších"),
        MOST_EXPENSIVE("-price", "Od nejdražších"),
        CHEAPEST("price", "Od nejlevnějších");

        private String mValue;
        private String mLabel;

        Sorting(String value, String label) {
            mValue = value;
            mLabel = label;
        }

        public String getValue() {
            return mValue;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.INTEGER)
    public int categoryId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    @GenericModel.Index
    public String domain;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean confirmedEmail;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean confirmedMobile;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean emailAuthorized;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean mobileAuthorized;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String rusName;

    /**
     * The indexed columns are the ones this class and others look users up by.
     */
    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    @GenericModel.Index
    public long userId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.BOOLEAN)
    public boolean showMobile;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String name;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String mobile;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.INTEGER)
    public int localityId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String localityName;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String url;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    @GenericModel.Index
    public long uboxId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String localityType;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.LONG)
    @GenericModel.Index
    public long locationId;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String password;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.TEXT)
    public String email;

    @GenericModel.DataType(type = GenericModel.DataTypeEnum.ENUM)
    public Sorting sorting;

    /**
     * Only the three locality fields are copied; locationId is left unchanged.
     */
    public void setLocation(Location location) {

        localityId = location.localityId;
        localityName = location.localityName;
        localityType = location.localityType;
    }

    public static User getUser() {
        List<User> users = null;

        SbazarApplication.Companion.getAppContext();
        SznUser sznUser = SbazarApplication.Companion.getSznUser();

        if (sznUser != null) {
            // The account id is matched against uboxId.
            users = getByQuery(User.class, "uboxId='" + sznUser.getUserId() + "'");
        }
        
        // A missing account or an account with no matching row both fall back to whatever user row
        // exists first.
        if (users == null || users.size() == 0) {
            // We don't have yet uboxId in our database
            users = getByQuery(User.class, "1=1 LIMIT 1");
        }

        // Null only when the user table is empty.
        return users.size() != 0 ? users.get(0) : null;
    }

    public boolean isLogged() {
        SznUser sznUser = SbazarApplication.Companion.getSznUser();

        // False with no signed-in account; otherwise true only when this row's uboxId equals that
        // account's id.
        return sznUser == null ? false : (sznUser.getUserId() == uboxId);
    }
}
