/*
 * Builds a GCMMessage from a push-message JSON object, copying id, read flag, text, the name
 * inside a nested location object and a parsed creation date. Keys that are absent or JSON null
 * leave the matching field unset. createList passes a raw JSON value and the shared factory
 * instance to JsonUtil.optModelObjectList.
 */
package com.weldaza.fma.server.api.json.factories;

import android.util.Log;

import com.weldaza.fma.model.GCMMessage;
import com.weldaza.fma.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GCMMessageFactory implements ModelFactory<GCMMessage> {

    private static final String ID_JSON_FIELD = "id";

    private static final String TEXT_JSON_FIELD = "text";

    /**
     * Both keys are "location": the outer one selects a nested object and the inner one reads the
     * name from it, e.g. {"location":{"location":"Main Gym"}} sets the location to "Main Gym".
     */
    private static final String LOCATION_JSON_FIELD = "location";

    private static final String LOCATION_NAME_JSON_FIELD = "location";

    private static final String READ_JSON_FIELD = "read";

    private static final String DATE_CREATED_JSON_FIELD = "date_created";

    /**
     * Single shared instance; create keeps no state between calls.
     */
    private static GCMMessageFactory factory = new GCMMessageFactory();

    public static GCMMessageFactory getFactory() {
        return factory;
    }

    @Override
    public GCMMessage create(JSONObject jsonObject) {
        GCMMessage gcmMessage = null;

        if (jsonObject != null) {
            gcmMessage = new GCMMessage();
            if (!jsonObject.isNull(ID_JSON_FIELD)) {
                // optInt gives 0 if the value is present but not a number.
                gcmMessage.setId(jsonObject.optInt(ID_JSON_FIELD));
            }

            if (!jsonObject.isNull(READ_JSON_FIELD)) {
                // optBoolean accepts true or the string "true"; any other value gives false.
                gcmMessage.setRead(jsonObject.optBoolean(READ_JSON_FIELD));
            }

            if (!jsonObject.isNull(TEXT_JSON_FIELD)) {
                gcmMessage.setText(jsonObject.optString(TEXT_JSON_FIELD));
            }

            if (!jsonObject.isNull(LOCATION_JSON_FIELD)) {
                JSONObject locationJSONObj = jsonObject.optJSONObject(LOCATION_JSON_FIELD);

                if (!locationJSONObj.isNull(LOCATION_NAME_JSON_FIELD)) {
                    gcmMessage
                            .setLocation(locationJSONObj.optString(LOCATION_NAME_JSON_FIELD));
                }
            }

            if (!jsonObject.isNull(DATE_CREATED_JSON_FIELD)) {
                String dateString = jsonObject.optString(DATE_CREATED_JSON_FIELD);
                // A new formatter per call avoids sharing a SimpleDateFormat, which keeps mutable
                // state, between threads; the pattern expects a numeric zone offset such as +0000
                // after the seconds.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssZ");
                Date dateCreated = null;
                try {
                    dateCreated = dateFormatter.parse(dateString);
                } catch (ParseException e) {
                    // On a parse failure the error is only logged and dateCreated stays null, so
                    // the message is still returned with no date.
                    Log.e(GCMMessageFactory.class.getSimpleName(), "Parser Error", e);
                }
                gcmMessage.setDateCreated(dateCreated);
            }
        }

        return gcmMessage;
    }

    public List<GCMMessage> createList(Object jso) {
        // Delegates the list building to JsonUtil.optModelObjectList, passing this factory so each
        // element goes through create.
        return JsonUtil.optModelObjectList(jso, GCMMessageFactory.getFactory());
    }
}
