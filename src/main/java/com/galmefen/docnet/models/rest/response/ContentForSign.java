/*
 * Response model for content to sign. resultData arrives as a string that holds a JSON array, and
 * it is parsed into ResultData items only when getResultData is called. execParams holds an entity
 * and a record ID, both as strings, and inherited entity and method stay null unless the JSON
 * supplies them.
 */
package com.galmefen.docnet.models.rest.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galmefen.docnet.models.rest.BaseModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentForSign extends BaseModel {

    private static final String METHOD = "getContentsForSign";

    @SerializedName("resultData")
    private String resultData;

    /**
     * Each call parses the stored text again with a new Gson, so each call returns a separate
     * list. A null resultData yields null, and malformed text throws JsonSyntaxException.
     */
    public List<ResultData> getResultData() {
        Type collectionType = new TypeToken<ArrayList<ResultData>>(){}.getType();
        return new Gson().fromJson(resultData, collectionType);
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    @SerializedName("execParams")
    private ExecParams execParams;

    public ExecParams getExecParams() {
        return execParams;
    }

    public void setExecParams(ExecParams execParams) {
        this.execParams = execParams;
    }

    public static class ExecParams {

        @SerializedName("entity")
        private final String entity;

        @SerializedName("ID")
        private final String id;

        public ExecParams(String entity, String id) {
            this.entity = entity;
            this.id = id;
        }

        public String getEntity() {
            return entity;
        }

        public String getId() {
            return id;
        }
    }

}
