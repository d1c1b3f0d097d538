/*
 * Holds one Retrofit instance, built lazily on the first getInstance call through a holder class.
 * It converts JSON with Gson and sends every request through an OkHttpClient carrying
 * AuthenticateInterceptor, and getService creates API proxies from it.
 */
package com.pelratro.ddzzs.data.datasource;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @Description: 后台数据源
 */
public class RemoteDataSource {
    /** The system property that points the app at another server, such as a local one. */
    public static final String BASE_URL_PROPERTY = "ddzzs.server.url";

    private final Retrofit retrofit;

    private RemoteDataSource() {
        // The base URL is read once, when the singleton is built, so the system property must be
        // set before the first getInstance call; Retrofit requires it to end with a slash.
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty(BASE_URL_PROPERTY, "https://www.app.example/prophet/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient().newBuilder()
                        .addInterceptor(new AuthenticateInterceptor())
                        .build())
                .build();
    }

    public static RemoteDataSource getInstance() {
        return DataSourceHolder.dataSource;
    }

    public <T> T getService(Class<T> apiService) {
        return retrofit.create(apiService);
    }

    private static final class DataSourceHolder {
        static final RemoteDataSource dataSource = new RemoteDataSource();
    }
}
