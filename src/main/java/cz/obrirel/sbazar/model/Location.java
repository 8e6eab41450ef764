/*
 * Stored locality in the table "location", with an id, a name, a type string, district and region
 * ids, and a type enum. The constructors that take values call validate, which sets a validity
 * flag; the empty constructor leaves that flag false. Equality and hash code use only
 * localityName.
 */
package cz.obrirel.sbazar.model;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
@GenericModel.TableName(name = "location")
public class Location extends BaseDateModel<Location> {

    /**
     * Set only by validate, so changing the public fields later does not update it.
     */
    private boolean valid;

    public enum LocationType {

        ALL,

        DISTRICT,

        REGION
    }

    public Location() {
    }

    public Location(String name, int id, String type) {
        this.localityName = name;
        this.localityId = id;
        this.localityType = type;
        validate();
    }

    /**
     * Copies the user's three locality fields and validates them in the same way as the value
     * constructor does.
     */
    public Location(User user) {
        this.localityId = user.localityId;
        this.localityName = user.localityName;
        this.localityType = user.localityType;
        validate();
    }

    /**
     * Valid only when localityId is not zero and both the name and the type are non-null and
     * non-empty; for example ("Brno", 0, "district") is invalid because the id is 0.
     */
    private boolean validate() {
        valid = true;
        if (localityId == 0 || localityType == null || localityType.length() == 0 || localityName == null || localityName.length() == 0) {
            valid = false;
        }
        return valid;
    }

    @DataType(type = DataTypeEnum.INTEGER)
    public int localityId;

    @DataType(type = DataTypeEnum.TEXT)
    public String localityName;

    @DataType(type = DataTypeEnum.TEXT)
    public String localityType;

    @DataType(type = DataTypeEnum.INTEGER)
    public int districtId;

    @DataType(type = DataTypeEnum.INTEGER)
    public int regionId;

    @DataType(type = DataTypeEnum.ENUM)
    public LocationType type;

    public boolean isValid() {
        return valid;
    }

    /**
     * Two locations with the same name are equal even if their ids or types differ, and two
     * locations with null names are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Location location = (Location) o;

        if (localityName != null ? !localityName.equals(location.localityName) : location.localityName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return localityName != null ? localityName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return localityName;
    }
}
