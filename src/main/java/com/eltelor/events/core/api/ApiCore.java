/*
 * Gives the app its HTTP API as a Retrofit proxy of GenericDefinitions. Each request call builds a
 * new OkHttp client and Retrofit instance, so a changed ApiContracts.baseUrl takes effect on the
 * next request, which LoginTest's retry case relies on.
 */
package com.eltelor.events.core.api;

import android.content.Context;

import com.eltelor.events.core.contracts.ApiContracts;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiCore {

    /**
     * Builds the ticket server's API on ApiContracts.baseUrl, read at each call.
     */
    public static GenericDefinitions request(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ApiContracts.TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ApiContracts.TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that doesn't end in a slash, and with the plain RxJava2
        // adapter each call runs on whichever thread subscribes to it.
        return new Retrofit.Builder()
                .baseUrl(ApiContracts.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GenericDefinitions.class);
    }
}
