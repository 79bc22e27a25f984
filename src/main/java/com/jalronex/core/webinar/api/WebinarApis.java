/*
 * Retrofit endpoint that posts a WebinarMessage to webinar/publish with an Authorization header
 * and resumes the coroutine with the raw response body.
 */
package com.jalronex.core.webinar.api;

import com.jalronex.core.webinar.data.WebinarMessage;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WebinarApis {
    @POST("webinar/publish")
    Object sendChat(@Header("Authorization") String token, @Body WebinarMessage message, Continuation<? super ResponseBody> continuation);
}
