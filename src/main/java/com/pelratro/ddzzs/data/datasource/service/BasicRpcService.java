/*
 * Retrofit declarations of the basic endpoints: update check, statistics, feedback, messages, file
 * upload and train records. Each is a POST on a path relative to the client's base URL and returns
 * a Call that the caller runs synchronously or asynchronously; every reply comes back in the
 * Response envelope.
 */
package com.pelratro.ddzzs.data.datasource.service;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.FileInfo;
import com.pelratro.ddzzs.data.datasource.dto.MessageInfo;
import com.pelratro.ddzzs.data.datasource.dto.TrainRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.UpdateInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.AddTrainRecordRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.BaseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.FeedbackRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetMessageRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetTrainRecordRequest;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface BasicRpcService {

    @POST("basic/checkUpdate")
    Call<Response<UpdateInfo>> checkUpdate(@Body BaseRequest request);

    @POST("basic/getStatics")
    Call<Response<Map<String, String>>> getStatics(@Body BaseRequest request);

    @POST("basic/feedback")
    Call<Response<String>> feedback(@Body FeedbackRequest request);

    @POST("basic/getMessage")
    Call<Response<MessageInfo>> getMessage(@Body GetMessageRequest request);

    /**
     * The parts in the list go out as given, so each MultipartBody.Part must carry its own form
     * name and content.
     */
    @Multipart
    @POST("basic/uploadFileV2")
    Call<Response<FileInfo>> uploadFileV2(@Part List<MultipartBody.Part> parts);

    /**
     * Raw Response type: data has no declared type, so the converter decides what Java type it
     * becomes.
     */
    @POST("basic/addTrainRecord")
    Call<Response> addTrainRecord(@Body AddTrainRecordRequest request);

    @POST("basic/getLatestCorrectTrainRecord")
    Call<Response<TrainRecordInfo>> getLatestCorrectTrainRecord(@Body GetTrainRecordRequest request);

    /**
     * Takes the same request type as getLatestCorrectTrainRecord and also replies with a raw
     * Response.
     */
    @POST("basic/removeTrainRecord")
    Call<Response> removeTrainRecord(@Body GetTrainRecordRequest request);

    /**
     * The ratio arrives boxed, so unboxing a null data value into a float throws
     * NullPointerException.
     */
    @POST("basic/getRemoteRatio")
    Call<Response<Float>> getRemoteRatio(@Body GetTrainRecordRequest request);
}
