/*
 * Builds a Retrofit client with RxJava2 call adapters and Gson conversion over a caller-supplied
 * OkHttpClient, and keeps the latest one in a static field. createRetrofit must run before
 * getRetrofitInstance, which otherwise throws.
 */
package com.jalronex.core.utils;

import kotlin.UninitializedPropertyAccessException;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Used to create Retrofit instance
 *
 * @property Companion to hold static functions
 */
public final class RetrofitUtil {
    public static final Companion Companion = new Companion();
    /**
     * This is overwritten on every createRetrofit call, so getRetrofitInstance returns the most
     * recently built client, not the first.
     */
    private static Retrofit retrfit;

    /**
     * The static form of Companion.createRetrofit, as Kotlin callers write it.
     */
    @NotNull
    public static Retrofit createRetrofit(@NotNull String baseUrl, @NotNull OkHttpClient client) {
        return Companion.createRetrofit(baseUrl, client);
    }


    public static final class Companion {
        private Companion() {
        }


        @NotNull
        public final Retrofit createRetrofit(@NotNull String baseUrl, @NotNull OkHttpClient client) {
            // Retrofit's builder rejects a base URL whose path does not end in a slash, so such a
            // call throws here and leaves the field unchanged.
            retrfit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            return retrfit;
        }

        @NotNull
        public final Retrofit getRetrofitInstance() {
            // Fails when no instance has been created yet
            if (retrfit == null) {
                throw new UninitializedPropertyAccessException("retrfit has not been initialized");
            }
            return retrfit;
        }
    }
}
