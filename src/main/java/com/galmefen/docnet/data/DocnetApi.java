/*
 * Retrofit service for the document server, where every call is a JSON POST to the same /runList
 * endpoint with the session signature as a query parameter. Only the request body type differs
 * between calls, and it decides which typed list Retrofit parses back.
 */
package com.galmefen.docnet.data;

import com.galmefen.docnet.models.rest.post.GetContentsForSign;
import com.galmefen.docnet.models.rest.post.GetMobileIdSignatureStatus;
import com.galmefen.docnet.models.rest.post.GetUserContacts;
import com.galmefen.docnet.models.rest.post.SignDocumentMobileID;
import com.galmefen.docnet.models.rest.response.ActionInfoN;
import com.galmefen.docnet.models.rest.response.ContentForSign;
import com.galmefen.docnet.models.rest.response.MobileIdSignResult;
import com.galmefen.docnet.models.rest.response.MobileSignatureStatus;
import com.galmefen.docnet.models.rest.response.UserContacts;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DocnetApi {
    /**
     * Each method returns an unexecuted Call; nothing is sent until the caller runs execute or
     * enqueue on it.
     */
    @Headers("Content-type: application/json")
    @POST("/runList")
    Call<List<UserContacts>>getUserContacts(@Query("session_signature") String sessionSignature, @Body List<GetUserContacts> request);


    @Headers("Content-type: application/json")
    @POST("/runList")
    Call<List<MobileIdSignResult>>signDocumentMobileID(@Query("session_signature") String sessionSignature, @Body List<SignDocumentMobileID> request);

    @Headers("Content-type: application/json")
    @POST("/runList")
    Call<List<MobileSignatureStatus>>getMobileIdSignatureStatus(@Query("session_signature") String sessionSignature, @Body List<GetMobileIdSignatureStatus> request);

    @Headers("Content-type: application/json")
    @POST("/runList")
    Call<List<ContentForSign>>getContentForSign(@Query("session_signature") String sessionSignature, @Body List<GetContentsForSign> request);

    /**
     * Unlike the other calls, this posts one ActionInfoN rather than a list and returns the raw
     * ResponseBody, which the caller must read and close itself.
     */
    @Headers("Content-type: application/json")
    @POST("/runList")
    Call<ResponseBody>sendAction(@Query("session_signature") String sessionSignature, @Body ActionInfoN request);
}
