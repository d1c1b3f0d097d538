/*
 * Reads the static token anew for each request, so a login or logout applies from the next call
 * without rebuilding the HTTP client.
 */
package com.pelratro.ddzzs.data.datasource;

import androidx.annotation.NonNull;

import com.pelratro.ddzzs.DdzzsApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Sends the logged-in user's token with every request; without a token the request goes as it is.
 */
public class AuthenticateInterceptor implements Interceptor {
    public static final String TOKEN_HEADER = "token";

    @NonNull
    @Override
    public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String token = DdzzsApplication.TOKEN;
        // Null and empty both mean no user; header() replaces any token header already on the
        // request instead of adding a second one.
        if (token != null && !token.isEmpty()) {
            request = request.newBuilder().header(TOKEN_HEADER, token).build();
        }
        return chain.proceed(request);
    }
}
