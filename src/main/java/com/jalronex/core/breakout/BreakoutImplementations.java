/*
 * Sends breakout join and parent-room rejoin requests over HTTP and passes the parsed room details
 * to a listener. The constructor builds one Retrofit client for the base URL and derives the
 * IBreakOutApis proxy from it. Both request methods enqueue asynchronous calls on that proxy. A
 * successful body is parsed with the shared Gson into BreakoutRoomInfo and handed to
 * reconnectAndJoinToBreakoutRoom in both cases. Failures are only logged.
 */
package com.jalronex.core.breakout;

import com.jalronex.core.breakout.data.BreakoutBody;
import com.jalronex.core.breakout.data.BreakoutRoomInfo;
import com.jalronex.core.breakout.interfaces.IBreakOutApis;
import com.jalronex.core.breakout.interfaces.IOnBreakoutListner;
import com.jalronex.core.log.VConsolLogger;
import com.jalronex.core.utils.Constants;
import com.jalronex.core.utils.RetrofitUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class BreakoutImplementations {
    private final String TAG;
    private IBreakOutApis breakoutApi;
    private Retrofit retrofit;
    private final IOnBreakoutListner conferenceEvents;

    public BreakoutImplementations(IOnBreakoutListner conferenceEvents, String baseUrl) {
        this.conferenceEvents = conferenceEvents;
        this.TAG = "BreakoutImplementations";
        VConsolLogger.print(this.TAG, "Initlizing breakout room implementations ...");
        // A read timeout of zero means OkHttp never times out while waiting for response data, so
        // a slow reply keeps the call open rather than failing.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(0L, TimeUnit.SECONDS).build();

        // The API proxy is created from this Retrofit instance. A later setRetrofit does not
        // change breakoutApi, which keeps the proxy built here until setBreakoutApi replaces it.
        this.retrofit = RetrofitUtil.Companion.createRetrofit(baseUrl, okHttpClient);
        this.breakoutApi = this.retrofit.create(IBreakOutApis.class);
    }

    public final IBreakOutApis getBreakoutApi() {
        return this.breakoutApi;
    }

    public final  IOnBreakoutListner getConferenceEvents() {
        return this.conferenceEvents;
    }

    public final Retrofit getRetrofit() {
        return this.retrofit;
    }

    /**
     * The meeting token is the bearer credential, the breakout token goes in the request body, and
     * meetingId fills the {id} path segment. The method returns at once and the result arrives
     * later in the callback.
     */
    public final void joinToBreakoutRoom(String meetingToken, String breakoutToken, String meetingId) {
        VConsolLogger.printi(this.TAG,
                "Join to breakout room called ...");
        this.breakoutApi.joinBreakoutRoom(
                        "Bearer " + meetingToken, meetingId, new BreakoutBody(breakoutToken)).enqueue(new Callback<ResponseBody>() {
            // Network errors are only logged and the listener gets no call, so nothing tells it
            // that the join failed.
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                VConsolLogger.printe(BreakoutImplementations.this.TAG, "Join response : Failed ");
            }

            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    VConsolLogger.print(BreakoutImplementations.this.TAG, "Join : " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        // Gson returns null for a null string, so a missing response body leads to
                        // a null BreakoutRoomInfo being passed to the listener.
                        BreakoutRoomInfo roomInfo = Constants.GSON.fromJson((body == null) ? null : body.string(), BreakoutRoomInfo.class);
                        BreakoutImplementations.this.getConferenceEvents().reconnectAndJoinToBreakoutRoom(roomInfo);
                        VConsolLogger.print(BreakoutImplementations.this.TAG, "Join response : " + roomInfo);
                    }
                } catch (IOException e) {
                    // An IOException while reading the body escapes the callback unwrapped, and
                    // the listener is not called.
                    throw sneakyThrow(e);
                }
            }

            // Rethrows the checked exception from body.string() unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Unlike the join, the breakout token here is the bearer credential and no body is sent. The
     * parent meeting id fills the path.
     */
    public final void rejoinToParentRoom(String parentMeetingId, String breakoutToken) {
        VConsolLogger.printi(this.TAG,
                "rejoinToParentRoom... parent Meeting  Id : " + parentMeetingId);
        this.breakoutApi.rejoinRoom("Bearer " + breakoutToken, parentMeetingId).enqueue(new Callback<ResponseBody>() {
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                VConsolLogger.printe(BreakoutImplementations.this.TAG, "Join response : Failed ");
            }

            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    VConsolLogger.print(BreakoutImplementations.this.TAG, "Join : " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        BreakoutRoomInfo roomInfo = Constants.GSON.fromJson((body == null) ? null : body.string(), BreakoutRoomInfo.class);
                        BreakoutImplementations.this.getConferenceEvents().reconnectAndJoinToBreakoutRoom(roomInfo);
                        VConsolLogger.print(BreakoutImplementations.this.TAG, "Join response : " + roomInfo);
                    }
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows the checked exception from body.string() unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    public final void setBreakoutApi(IBreakOutApis breakoutApi) {
        this.breakoutApi = breakoutApi;
    }

    public final void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }
}
