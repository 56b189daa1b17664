/*
 * Builds the app's Retrofit service. build takes a base URL, creates a fresh OkHttpClient with
 * body logging and 15-second timeouts, wraps it in Retrofit with Gson conversion and RxJava call
 * adaptation, and stores the resulting IService. getService and getOkHttpClient return null until
 * build has run. Each later build call replaces both the client and the service.
 */
package com.lorsafen.mammary.http;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpBuilder {
    private int defaultConnectTime = 15;
    private int defaultReadTime = 15;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private IService service;

    public HttpBuilder build(String url) {
        initHttp(url);
        return this;
    }

    public IService getService() {
        return service;
    }

    private void initHttp(String url) {
        //初始化 OkHttpClient
        getClient();
        // Gson parses response bodies, and the RxJava adapter lets IService methods return rx
        // Observables, which RxTransformer then unwraps.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(url)
                .build();

        service = retrofit.create(IService.class);
    }

    private void getClient() {
        // BODY level logs the headers and full request and response bodies of every call made
        // through this client.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(defaultConnectTime, TimeUnit.SECONDS)
                .readTimeout(defaultConnectTime, TimeUnit.SECONDS)
                .socketFactory(SocketFactory.getDefault())
                .build();
    }

    public OkHttpClient getOkHttpClient(){
        return okHttpClient;
    }
}
