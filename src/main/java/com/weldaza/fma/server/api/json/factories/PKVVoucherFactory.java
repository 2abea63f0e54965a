/*
 * Turns one voucher JSON object into a PKVVoucher, and a JSON array value into a list of them
 * through JsonUtil. create copies a field only when its key is present and not JSON null, so
 * absent keys leave the model's own defaults untouched; the expire date string is parsed as a
 * day-only date. getFactory hands out one shared instance, and createList passes that same
 * instance to JsonUtil so each element goes through create.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.JsonUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PKVVoucherFactory implements ModelFactory<PKVVoucher> {

    private static final String PERK_ID_JSON_FIELD = "perk_id";
    private static final String FINE_PRINT_JSON_FIELD = "fine_print";
    private static final String EXPIRE_DATE_JSON_FIELD = "expire_date";
    private static final String EXTERNAL_COUPON_CODE_JSON_FIELD = "external_coupon_code";
    private static final String LOCATION_ID_JSON_FIELD = "location_id";
    private static final String POINTS_DEDUCTED_JSON_FIELD = "points_deducted";
    private static final String PERK_TITLE_JSON_FIELD = "perk_title";
    private static final String VOUCHER_CODE_JSON_FIELD = "voucher_code";
    private static final String EXTERNAL_LOCATION_ID_JSON_FIELD = "external_location_id";
    private static final String LOCATION_NAME_JSON_FIELD = "location_name";
    private static final String VOUCHER_STATUS_JSON_FIELD = "voucher_status";

    /**
     * One shared instance serves every caller, since the class keeps no per-call state, only
     * constant key names.
     */
    private static PKVVoucherFactory factory = new PKVVoucherFactory();

    public static PKVVoucherFactory getFactory() {
        return factory;
    }

    @Override
    public PKVVoucher create(JSONObject jsonObject) {
        PKVVoucher voucherModel = new PKVVoucher();

        // perk id
        if (!jsonObject.isNull(PERK_ID_JSON_FIELD)) {
            voucherModel.setPerkID(jsonObject.optLong(PERK_ID_JSON_FIELD));
        }

        // voucher status
        if (!jsonObject.isNull(VOUCHER_STATUS_JSON_FIELD)) {
            voucherModel.setVoucherStatus(jsonObject
                    .optString(VOUCHER_STATUS_JSON_FIELD));
        }

        // perk title
        if (!jsonObject.isNull(PERK_TITLE_JSON_FIELD)) {
            voucherModel.setPerkTitle(jsonObject
                    .optString(PERK_TITLE_JSON_FIELD));
        }

        // external coupon code
        if (!jsonObject.isNull(EXTERNAL_COUPON_CODE_JSON_FIELD)) {
            voucherModel.setExternalCouponCode(jsonObject
                    .optString(EXTERNAL_COUPON_CODE_JSON_FIELD));
        }

        // expire date
        if (!jsonObject.isNull(EXPIRE_DATE_JSON_FIELD)) {
            // Stays null unless parsing succeeds, so a present but unreadable value still reaches
            // setExpireDate as null and replaces any default the model had.
            Date expireDateMills = null;
            String expireDateStr = jsonObject.optString(EXPIRE_DATE_JSON_FIELD);
            // Only a year-month-day prefix is read: DateFormat.parse stops once the pattern is
            // matched, so trailing text such as a time part is ignored. The result is midnight in
            // the device's default time zone. The formatter is lenient by default, so a month of
            // 13 rolls into the next year instead of failing.
            String pattern = "yyyy-MM-dd";
            try{
                DateFormat df = new SimpleDateFormat(pattern);
                expireDateMills = df.parse(expireDateStr);
            } catch (ParseException e) {
                // an unparseable date leaves the expire date null
            }
            voucherModel.setExpireDate(expireDateMills);
        }

        // voucher code
        if (!jsonObject.isNull(VOUCHER_CODE_JSON_FIELD)) {
            voucherModel.setVoucherCode(jsonObject
                    .optString(VOUCHER_CODE_JSON_FIELD));
        }

        // external location id
        if (!jsonObject.isNull(EXTERNAL_LOCATION_ID_JSON_FIELD)) {
            voucherModel.setExternalLocationID(jsonObject
                    .optString(EXTERNAL_LOCATION_ID_JSON_FIELD));
        }

        // location name
        if (!jsonObject.isNull(LOCATION_NAME_JSON_FIELD)) {
            voucherModel.setLocationName(jsonObject
                    .optString(LOCATION_NAME_JSON_FIELD));
        }

        // fine print
        if (!jsonObject.isNull(FINE_PRINT_JSON_FIELD)) {
            voucherModel.setFinePrint(jsonObject
                    .optString(FINE_PRINT_JSON_FIELD));
        }

        // points deducted
        if (!jsonObject.isNull(POINTS_DEDUCTED_JSON_FIELD)) {
            voucherModel.setPointsDeducted(jsonObject
                    .optInt(POINTS_DEDUCTED_JSON_FIELD));
        }

        // location id
        if (!jsonObject.isNull(LOCATION_ID_JSON_FIELD)) {
            voucherModel.setLocationID(jsonObject
                    .optLong(LOCATION_ID_JSON_FIELD));
        }

        return voucherModel;
    }

    /**
     * Returns null rather than an empty list when given null. Any other value is handed, together
     * with the shared factory, to JsonUtil to read.
     */
    public List<PKVVoucher> createList(Object jsonArray) {
        List<PKVVoucher> vouchers = null;
        if (jsonArray != null) {
            vouchers = JsonUtil.optModelObjectList(jsonArray, getFactory());
        }
        return vouchers;
    }

}
