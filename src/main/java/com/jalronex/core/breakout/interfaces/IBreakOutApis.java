/*
 * Retrofit declarations of three POST endpoints under api/v1/meeting/{id}/breakout. Each takes an
 * Authorization header and fills {id} from the meeting id. Join and leave send a BreakoutBody as
 * the request body, while rejoin sends none. Every call returns the raw ResponseBody for the
 * caller to parse.
 */
package com.jalronex.core.breakout.interfaces;

import com.jalronex.core.breakout.data.BreakoutBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IBreakOutApis {

    @POST("api/v1/meeting/{id}/breakout/join")
    Call<ResponseBody> joinBreakoutRoom( @Header("Authorization") String authorization, @Path("id") String meetingId,@Body BreakoutBody breakoutBody);

    @POST("api/v1/meeting/{id}/breakout/leave")
    Call<ResponseBody> leaveBreakoutRoom(@Header("Authorization") String authorization, @Path("id") String meetingId, @Body BreakoutBody breakoutBody);

    @POST("api/v1/meeting/{id}/breakout/rejoin")
    Call<ResponseBody> rejoinRoom( @Header("Authorization") String authorization,@Path("id") String meetingId);
}
