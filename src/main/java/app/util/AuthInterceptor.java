package app.util;

import android.content.Context;

import java.io.IOException;

import app.network.ApiUtils;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the stored access token with requests that carry no Authorization header of their own;
 * requests made before sign-in, when no token is stored, go out unchanged.
 */
public class AuthInterceptor implements Interceptor {
    private final Context context;

    public AuthInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = ApiUtils.getAccessToken(context).getAccessToken();
        if (request.header("Authorization") == null && token != null && !token.isEmpty()) {
            request = request.newBuilder().header("Authorization", ApiUtils.bearerHeader(token)).build();
        }
        return chain.proceed(request);
    }
}
