package com.galmefen.docnet.models.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * One document's content for signing, Base64 encoded; the file name is set by the client.
 */
public class ResultData {

    @SerializedName("ID")
    private long id;

    @SerializedName("content")
    private String content;

    private transient String filename;

    public long getID() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
