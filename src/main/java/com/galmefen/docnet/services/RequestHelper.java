/*
 * Holds server method and entity names used by the request tasks and builds POST bodies for them.
 * Each builder wraps one JSON object in a one-element JSON array and returns its text. If building
 * throws, it returns an empty string, which RequestExecuteTask then treats as no body and sends as
 * a GET.
 */
package com.galmefen.docnet.services;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestHelper {
    public static final String RunListMethod = "runList";
    public static final String CardInfoGetMethod = "getCardByID";
    public static final String AttachmentLoadEntity = "KSM2_edmContent";
    public static final String AttachmentLoadMethod = "getDocument";
    public static final String AttachmentLoadAttribute = "DOCUMENT";
    public static final String EntityAttrByNameMethod = "getEntityAttrByName";

    public static String RunListRequestBody(String folder, String method){
        // Passing an empty id leaves the ID key out of the object.
        return RunListRequestBody(folder, method, "");
    }

    /**
     * Example: folder "inbox", method "select" and id "7" give
     * [{"entity":"inbox","method":"select","ID":"7"}], with ID as a string.
     */
    public static String RunListRequestBody(String folder, String method, String id) {
        String result = "";
        try {
            JSONArray req = new JSONArray();

            JSONObject par = new JSONObject();
            par.put("entity", folder);
            par.put("method", method);
            if (!id.isEmpty()) {
                par.put("ID", id);
            }

            req.put(par);
            result = req.toString();
        } catch (Exception ex){}

        return result;
    }

    public static String CardInfoRequestBody(String entity, String method, Long cardId, Long docId, Long myResId, Long concorddoclistId) {
        String result = "";
        try {
            JSONArray req = new JSONArray();

            JSONObject par = new JSONObject();
            par.put("entity", entity);
            par.put("method", method);
            // ID is added only when it is positive; the other three ids only when they are
            // non-null and positive, so zero or negative values are omitted.
            if (cardId > 0) {
                par.put("ID", cardId);
            }
            if (docId != null && docId > 0) {
                par.put("DOC_ID", docId);
            }
            if (myResId != null && myResId > 0) {
                par.put("MY_RES_ID", myResId);
            }
            if (concorddoclistId != null && concorddoclistId > 0) {
                par.put("CONCORDDOCLIST_ID", concorddoclistId);
            }

            req.put(par);
            result = req.toString();
        } catch (Exception ex){}

        return result;
    }

    public static String AttrByNameRequestBody(String folderName) {
        String result = "";
        try {
            JSONArray req = new JSONArray();

            JSONObject par = new JSONObject();
            par.put("entityName", folderName);
            // Sent as the boolean true, not as a string.
            par.put("__nativeDatasetFormat", true);

            req.put(par);
            result = req.toString();
        } catch (Exception ex){}

        return result;
    }
}
