/*
 * Base for loaders that send a single advert and turn the JSON answer into a StatusResult. A
 * status code of 201 counts as success: the advert id from the response is written into the local
 * Advertisement, which is then marked finished and saved. Any other status collects the first
 * error code, and a phone-verification error also clears the user's stored mobile flags.
 * getParamMap builds the field map that subclasses send, and setParams must supply AdvertParams
 * first.
 */
package cz.obrirel.sbazar.loader;

import cz.obrirel.sbazar.loader.base.AbstractFrpcObjectLoader;
import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.loader.param.AdvertParams;
import cz.obrirel.sbazar.model.Advertisement;
import cz.obrirel.sbazar.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.util.Ln;

public abstract class BaseSingleAdvertLoader extends AbstractFrpcObjectLoader<BaseSingleAdvertLoader.StatusResult> {
    protected AdvertParams mAdvertParams;


    /**
     * Outcome of one advert submission: which field failed, which error or info code applies, and
     * whether the result is NONE, INFO or ERROR.
     */
    public static class StatusResult {
        public ErrorCodes errorCode;
        public InfoCodes infoCode;
        public ResultInfo resultInfo;
        public Key key;

        @Override
        public String toString() {
            // Joins the capitalized field text, any info message and any error message. For
            // example, key ADVERT_PRICE with errorCode Required gives "Cena: " followed by the
            // required-field message.
            String string = "";
            if (key != null) {
                string = firstCapitalize(key.getText()) + ": ";
            }

            if (infoCode != null) {
                string += infoCode.msg2Show;
            }
            if (errorCode != null) {
                string += errorCode.msg2Show;
            }

            return string;
        }

        /**
         * Expects a non-empty string; every Key text is non-empty.
         */
        private String firstCapitalize(String string) {
            return Character.toString(string.charAt(0)).toUpperCase() + string.substring(1);
        }

        /**
         * Maps API field names to Czech labels used in user messages.
         */
        public enum Key {
            ADVERT_NAME("name", "nazev inzerátu"),
            ADVERT_TEXT("description", "text inzerátu"),
            ADVERT_PRICE("price", "cena"),
            ADVERT_PRICE_BY_AGREEMENT("price_by_agreement", "typ ceny"),
            ADVERT_CATEGORY("category_id", "kategorie"),
            ADVERT_EMAIL("email", "email"),
            ADVERT_PHONE("phone", "telefon"),
            ADVERT_ENTITY_ID("entity_id", "lokalita"),
            ADVERT_ENTITY_TYPE("entity_type", "lokalita"),
            ADVERT_LOCALITY("locality", "lokalita"),
            ADVERT_SHOW_PHONE("dont_show_phone", "nezobrazit telefon");

            private String key;
            private String text;

            Key(String key, String text) {
                this.key = key;
                this.text = text;
            }

            public String getKey() {
                return key;
            }

            public String getText() {
                return text;
            }

            /**
             * Matches on the API field name, not the label. For example, "price" returns
             * ADVERT_PRICE, and an unknown name returns null.
             */
            public static Key getKeyByText(String value) {
                for (Key e : values()) {
                    if (e.key.equals(value)) {
                        return e;
                    }
                }
                return null;
            }
        }

        public enum ResultInfo {
            NONE, INFO, ERROR
        }

        public enum InfoCodes {
            SEND_VERIFICATION_EMAIL("send_verification_email", "Byl Vám zaslán konfirmační email."),
            BAD_ADVERT_LOCALITY("bad", "Inzerát obsahuje špatně zadanou lokalitu");

            private String code;
            private String msg2Show;

            InfoCodes(String code, String msg2Show) {
                this.code = code;
                this.msg2Show = msg2Show;
            }

            public static InfoCodes getInfoCodes(String value) {
                for (InfoCodes e : values()) {
                    if (e.code.equals(value)) {
                        return e;
                    }
                }
                return null;
            }
        }

        /**
         * OTHER has an empty code, so a lookup of "" (what optString gives for a missing
         * error_code) returns OTHER.
         */
        public enum ErrorCodes {
            NotValid("not_valid", "Zadejte prosím správnou hodnotu."),
            Required("required", "Prosím vyplňte položku."),
            InvalidAttributes("invalid_attributes", ""),
            PhoneVerifiedError("phone_verified_error", "Telefon je nutné ověřit."),
            EmailVerifiedError("email_verified_error", "Email je nutné ověřit."),
            LargeLocalityError("large_locality_error", ""),
            TermsOfUseNotApproved("terms_of_use_not_approved", "Zaškrtněte prosím souhlas se zpracováním osobních údajů."),
            OTHER("", "ostatní");

            private String code;
            private String msg2Show;

            ErrorCodes(String code, String msg2Show) {
                this.code = code;
                this.msg2Show = msg2Show;
            }

            public static ErrorCodes getErrorCode(String value) {
                for (ErrorCodes e : values()) {
                    if (e.code.equals(value)) {
                        return e;
                    }
                }
                return null;
            }
        }

    }

    @Override
    public void setParams(ILoaderParams params) {
        mAdvertParams = (AdvertParams) params;
    }

    @Override
    public StatusResult mapStruct2Object(JSONObject json) {
        Ln.d(json.toString());
        StatusResult ret = new StatusResult();
        // A missing status_code reads as 0, which takes the error path.
        int statusCode = json.optInt("status_code");

        // pokud nastala chyba
        if (statusCode != 201) {
            // pokud se nacetla pole s problematickymi polozkami
            JSONArray errors = json.optJSONArray("errors");

            if (errors != null) {
                // map the first error code, unknown ones become OTHER
                if (errors.length() > 0) {
                    // Only the first error decides errorCode, unless the loop below finds a
                    // phone-verification error.
                    String error = errors.optJSONObject(0).optString("error_code");
                    ret.errorCode = StatusResult.ErrorCodes.getErrorCode(error);
                    if (ret.errorCode == null) {
                        Ln.w("unknown fail keyword: " + error);
                        ret.errorCode = StatusResult.ErrorCodes.OTHER;
                    }
                }
                // Scans all errors. PhoneVerifiedError wins over the first error's code, and the
                // user's confirmed and authorized mobile flags are cleared and saved so phone
                // verification is asked for again.
                for (int i = 0; i < errors.length(); i++) {
                    // prohledam chyby
                    JSONObject error = errors.optJSONObject(i);

                    // phone not verified: reset the user's mobile confirmation
                    if (StatusResult.ErrorCodes.getErrorCode(error.optString("error_code")) == StatusResult.ErrorCodes.PhoneVerifiedError) {
                        ret.errorCode = StatusResult.ErrorCodes.PhoneVerifiedError;
                        User user = mAdvertParams.getUser();
                        user.confirmedMobile = false;
                        user.mobileAuthorized = false;
                        user.save();
                        // Stops at the first phone error, so the user is saved at most once.
                        break;
                    }
                }
            }

            ret.resultInfo = StatusResult.ResultInfo.ERROR;

        } else {
            // pokud se vytvoril advertisement a je jeste informace o problemu
            long advertId = json.optLong("id");
            Advertisement advert = mAdvertParams.getAdvertisement();
            advert.advertId = advertId;
            // The advert is marked as no longer pending upload and as finished, then persisted
            // below.
            advert.upload = false;
            advert.finished = true;

            JSONObject infoJson = json.optJSONObject("info");
            if (infoJson != null && infoJson.has("advert_contact_email")) {
                String infoCode = infoJson.optString("advert_contact_email");
                // An unrecognised info code leaves infoCode null, but resultInfo is still INFO and
                // the advert is flagged as having an unverified email.
                ret.infoCode = StatusResult.InfoCodes.getInfoCodes(infoCode);
                ret.resultInfo = StatusResult.ResultInfo.INFO;
                advert.emailNotVerified = true;
            } else {
                ret.resultInfo = StatusResult.ResultInfo.NONE; // indikace toho, ze vsechno je ok
            }

            advert.save();
        }
        return ret;
    }

    @Override
    protected boolean isSecure() {
        return true;
    }

    @Override
    protected boolean useCache() {
        return false;
    }

    protected Map<String, Object> getParamMap() {
        Map<String, Object> ret = new HashMap<>();
        Advertisement advertisement = mAdvertParams.getAdvertisement();

        // vytvorit data
        ret.put("category_id", advertisement.categoryId);
        ret.put("description", advertisement.text);
        ret.put("price", advertisement.price);
        ret.put("name", advertisement.title);
        ret.put("price_by_agreement", advertisement.priceByAgreement);

        // Inverts the flag for the API. showMobile true sends 0, false sends 1.
        ret.put("dont_show_phone", (advertisement.showMobile) ? 0 : 1);

        ret.put("email", advertisement.email);
        ret.put("phone", advertisement.mobile);
        // Agreement to the terms of use is always sent as accepted.
        ret.put("terms_of_use", true);

        // Locality is sent as a nested object with entity id and type rather than as top-level
        // fields.
        Map<String, Object> locality = new HashMap<>();
        locality.put("entity_id", advertisement.localityId);
        locality.put("entity_type", advertisement.localityType);
        ret.put("locality", locality);

        return ret;
    }

    protected User getUser() {
        return mAdvertParams.getUser();
    }

    @Override
    protected String getLoaderName() {
        return "CreateAdvertLoader";
    }
}
