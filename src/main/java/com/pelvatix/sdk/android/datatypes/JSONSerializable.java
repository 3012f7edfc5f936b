package com.pelvatix.sdk.android.datatypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All classes which are part of an API response, request or exchanged via broadcasted
 * intents shall implement this interface for backwards compatibility - Pelvatix server.
 */
interface JSONSerializable {
    /**
     * Method which sets all the parameters of an object to match the ones sent by
     * the Pelvatix server. If new features are added, this method may have to
     * be changed.
     * @param jsonObject data sent over the network
     * @throws JSONException data type is incorrect
     */
    void fromJSONObject(JSONObject jsonObject) throws JSONException;

    /**
     * Method which utilizes the object member variables to create a JSON object.
     * Currently, some request are not serialized at all (all parameters are appended to
     * the HTTP GET/POST request (depending on the case).
     * @param outJson out parameter
     * @throws JSONException data type is incorrect
     */
    void toJSONObject(JSONObject outJson) throws JSONException;
}
