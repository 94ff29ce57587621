/*
 * Request body that serializes as method "getContentsForSign" with the default entity
 * "docmobile_api", plus an execParams object that names the target entity and its record ID.
 */
package com.galmefen.docnet.models.rest.post;

import com.google.gson.annotations.SerializedName;
import com.galmefen.docnet.models.rest.BaseModel;

public class GetContentsForSign extends BaseModel {

    private static final String METHOD = "getContentsForSign";

    @SerializedName("execParams")
    private final ExecParams execParams;

    public GetContentsForSign(ExecParams execParams) {
        super(METHOD);
        this.execParams = execParams;
    }

    public ExecParams getExecParams() {
        return execParams;
    }

    public static class ExecParams {

        @SerializedName("entity")
        private final String entity;

        /**
         * The ID is written as a JSON string under the key "ID", not as a number.
         */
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
