/*
 * Declares a multipart upload that posts named text parts plus one file part to return/rec and
 * returns a BaseResponse, so its calls fit addToEnqueue.
 */
package com.qihoo.billkeeper.net.api;

import com.qihoo.billkeeper.model.BaseResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface FileUploadApi {
    /**
     * Relative to the upload server's base URL (DebugConfigs.getUploadBaseUrl()).
     */
    @Multipart
    @POST("return/rec")
    Call<BaseResponse> postFileUpload(@PartMap Map<String, RequestBody> partMap, @Part MultipartBody.Part file);
}
