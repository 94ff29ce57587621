// Part of the signing library replacement (stubs/lib; see README): the library itself is not served.
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import android.util.Base64;

public class EndUserBASE64Converter {
    public static byte[] Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
