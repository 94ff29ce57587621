/*
 * Gson model of one action the server offers: display data (title, icon, alert text, disabled
 * fields and a form flag) plus a list of run parameters, each naming the method, entity and
 * execParams of a call. ExecParams can be rebuilt from its JSON text with fromString.
 * ExecParamsWithSignatures copies such an object field by field into a subclass that also carries
 * a signatures string and a caller-chosen requestID.
 */
package com.galmefen.docnet.models.rest.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ActionInfoN {

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("action")
    private String action;

    /**
     * The JSON key is lowercase "runparams". When the key is absent, the list stays null rather
     * than empty.
     */
    @SerializedName("runparams")
    private List<RunParams> runParams;


    @SerializedName("alertText")
    private String alertText;

    @SerializedName("disabledFields")
    private List<String> disabledFields;

    /**
     * Received as a string, not as a boolean.
     */
    @SerializedName("needForm")
    private String needForm;

    /**
     * The nested execParams is read as the base ExecParams type, so a "signatures" member in the
     * incoming JSON has no field to land in and is dropped.
     */
    public static class RunParams {

        @SerializedName("method")
        private String method;

        @SerializedName("entity")
        private String entity;

        @SerializedName("execParams")
        private ExecParams execParams;

        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public ExecParams getExecParams() {
            return execParams;
        }

        public void setExecParams(ExecParams execParams) {
            this.execParams = execParams;
        }

    }

    /**
     *
     * <b>Параметры действия с дополнительным полем {@link #signatures}.</b>
     *
     */
    public static class ExecParamsWithSignatures extends ExecParams {

        /**
         * Held as raw text, so the caller supplies it already serialized. Gson then writes it as a
         * quoted JSON string, not as a nested array or object.
         */
        @SerializedName("signatures")
        private String signatures;

        public String getSignatures() {
            return signatures;
        }

        public void setSignatures(String signatures) {
            this.signatures = signatures;
        }

        /**
         * Копирует параметры из execParams, поле requestID получает значение null.
         */
        public static ExecParamsWithSignatures fromExecParams(ExecParams execParams) {
            // A fresh object is filled through the inherited setters. The signatures field is not
            // copied and stays null until setSignatures is called.
            ExecParamsWithSignatures execParamsWithSignatures = new ExecParamsWithSignatures();
            // Seven fields are copied one by one: ID, comment, entity, tablet flag, IIT flag,
            // tablet signature and event. A field added to ExecParams must also be added here and
            // in the other overload, or it is lost in the copy.
            execParamsWithSignatures.setID(execParams.getID());
            execParamsWithSignatures.setComment(execParams.getComment());
            execParamsWithSignatures.setEntity(execParams.getEntity());
            execParamsWithSignatures.setFromTabletComputer(execParams.getFromTabletComputer());
            execParamsWithSignatures.setNeedIITSign(execParams.isNeedIITSign());
            execParamsWithSignatures.setTabletComputerSignature(execParams.getTabletComputerSignature());
            execParamsWithSignatures.setEvent(execParams.getEvent());
            execParamsWithSignatures.setRequestID(null);
            return execParamsWithSignatures;
        }

        /**
         * Копирует параметры из execParams, поле requestID получает переданное значение.
         */
        public static ExecParamsWithSignatures fromExecParams(ExecParams execParams, String requestID) {
            // The same copy as the one-argument overload; only the requestID step differs.
            ExecParamsWithSignatures execParamsWithSignatures = new ExecParamsWithSignatures();
            execParamsWithSignatures.setID(execParams.getID());
            execParamsWithSignatures.setComment(execParams.getComment());
            execParamsWithSignatures.setEntity(execParams.getEntity());
            execParamsWithSignatures.setFromTabletComputer(execParams.getFromTabletComputer());
            execParamsWithSignatures.setNeedIITSign(execParams.isNeedIITSign());
            execParamsWithSignatures.setTabletComputerSignature(execParams.getTabletComputerSignature());
            execParamsWithSignatures.setEvent(execParams.getEvent());
            // Passing null here gives the same result as the one-argument overload.
            execParamsWithSignatures.setRequestID(requestID);
            return execParamsWithSignatures;
        }
    }

    public static class ExecParams {

        @SerializedName("ID")
        private long iD;

        @SerializedName("entity")
        private String entity;

        /**
         * A boxed Boolean, so an absent key stays null. By contrast, needIITSign below is a
         * primitive and falls back to false.
         */
        @SerializedName("fromTabletComputer")
        private Boolean fromTabletComputer;

        @SerializedName("needIITSign")
        private boolean needIITSign;

        @SerializedName("comment")
        private String comment;

        @SerializedName("tabletComputerSignature")
        private String tabletComputerSignature;

        @SerializedName("event")
        private String event;

        @SerializedName("requestID")
        private String requestID;

        public static ExecParams fromString(String execParamsString) {
            // The anonymous TypeToken captures the plain ExecParams type. fromJson returns null
            // for a null or empty string and throws JsonSyntaxException on malformed JSON. A new
            // Gson instance is built on every call.
            Type collectionType = new TypeToken<ExecParams>(){}.getType();
            return new Gson().fromJson(execParamsString, collectionType);
        }

        public long getID() {
            return iD;
        }

        public void setID(long iD) {
            this.iD = iD;
        }

        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }

        public boolean isNeedIITSign() {
            return needIITSign;
        }

        public void setNeedIITSign(boolean needIITSign) {
            this.needIITSign = needIITSign;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public Boolean getFromTabletComputer() {
            return fromTabletComputer;
        }

        public void setFromTabletComputer(Boolean fromTabletComputer) {
            this.fromTabletComputer = fromTabletComputer;
        }

        public String getTabletComputerSignature() {
            return tabletComputerSignature;
        }

        public void setTabletComputerSignature(String tabletComputerSignature) {
            this.tabletComputerSignature = tabletComputerSignature;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setRequestID(String requestID) {
            this.requestID = requestID;
        }
    }
}
