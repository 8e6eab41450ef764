/*
 * Stored advertisement record, mapped by the DAO library's field annotations to the table
 * "advertisement" with a long id. It also acts as a cache entry, keyed on its text, price and
 * locality name. It converts its three locality fields to and from a Location. The nested Status
 * enum turns server labels into states, and any label it does not know becomes ACTIVE.
 */
package cz.obrirel.sbazar.model;

import cz.obrirel.sbazar.cache.ICacheAble;

import eu.janmuller.android.dao.api.BaseDateModel;
import eu.janmuller.android.dao.api.GenericModel;

import java.util.Date;

@GenericModel.TableName(name = "advertisement")
@GenericModel.IdType(type = GenericModel.IdTypeEnum.LONG)
public class Advertisement extends BaseDateModel<Advertisement> implements ICacheAble {

    public boolean withoutPhoto;

    @Override
    public String getCacheId() {
        // The key is a plain concatenation: text "Bike", price 500 and locality "Brno" give
        // "Bike500Brno". Two adverts with the same three values share a key, and a null text adds
        // the word "null".
        return text + price + localityName;
    }

    public enum Status {

        NONE(""),

        ACTIVE("active"),

        INACTIVE("inactive"),

        DISABLE("disabled"),

        DELETED("deleted");

        private String mLabel;

        Status(String label) {
            mLabel = label;
        }

        public String getLabel() {
            return mLabel;
        }

        /**
         * Matches on the label, not the constant name: "disabled" gives DISABLE, "" gives NONE,
         * and any other text such as "foo" falls back to ACTIVE. A null name also ends in ACTIVE,
         * because equals(null) is false.
         */
        public static Status getByName(String name) {
            for (Status status : Status.values()) {
                if (status.getLabel().equals(name)) {
                    return status;
                }
            }
            return ACTIVE;
        }
    }

    @DataType(type = DataTypeEnum.LONG)
    public long advertId;

    @DataType(type = DataTypeEnum.TEXT)
    public String imgUrl;

    @DataType(type = DataTypeEnum.LONG)
    public long categoryId;

    @DataType(type = DataTypeEnum.TEXT)
    public String title;

    @DataType(type = DataTypeEnum.TEXT)
    public String text;

    @DataType(type = DataTypeEnum.INTEGER)
    public int remainDays;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean active;

    /**
     * Starts as NONE until a parsed status is assigned.
     */
    @DataType(type = DataTypeEnum.ENUM)
    public Status status = Status.NONE;

    @DataType(type = DataTypeEnum.INTEGER)
    public int priceType;

    @DataType(type = DataTypeEnum.INTEGER)
    public int price;

    @DataType(type = DataTypeEnum.DATE)
    public Date advertCreated;

    @DataType(type = DataTypeEnum.TEXT)
    public String name;

    @DataType(type = DataTypeEnum.TEXT)
    public String email;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean emailNotVerified;

    @DataType(type = DataTypeEnum.TEXT)
    public String mobile;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean showMobile;

    @DataType(type = DataTypeEnum.TEXT)
    public String localityName;

    @DataType(type = DataTypeEnum.TEXT)
    public String localityType;

    @DataType(type = DataTypeEnum.INTEGER)
    public int localityId;

    @DataType(type = DataTypeEnum.LONG)
    public long expired;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean priceByAgreement;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean adminApproved;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean finished;

    @DataType(type = DataTypeEnum.BOOLEAN)
    public boolean upload;

    @DataType(type = DataTypeEnum.LONG)
    public long userId;

    /**
     * Copies only the id, name and type; the location's districtId, regionId and type enum are not
     * kept, so getLocation cannot give them back.
     */
    public void setLocation(Location location) {
        localityId = location.localityId;
        localityName = location.localityName;
        localityType = location.localityType;
    }

    /**
     * Builds a new Location on each call and validates it, so isValid is false when localityId is
     * 0 or the name or type is empty.
     */
    public Location getLocation() {
        return new Location(localityName, localityId, localityType);
    }
}
