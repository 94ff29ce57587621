package com.galmefen.docnet.utils;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

    /**
     * The entity's body read as ASCII text; "" without a body.
     */
    public static String getASCIIContentFromEntity(HttpEntity entity) throws IOException {
        if (entity == null) {
            return "";
        }
        try (InputStream in = entity.getContent()) {
            return new String(FileSigner.readBytes(in), "US-ASCII");
        }
    }
}
