/*
 * A configurable variant of the Retrofit setup. The setters adjust the connect and read timeouts
 * in seconds, and build creates the IService for a base URL. The OkHttpClient is created lazily
 * once and then reused. Call the setters before the first build or getOkHttpClient call, because
 * later timeout changes never reach an existing client.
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

public class RxHttpClient {
    private int defaultConnectTime = 15;
    private int defaultReadTime = 15;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    private IService service;

    /**
     * Package-private, so instances can only be created by code in this package.
     */
    RxHttpClient() {}
    public RxHttpClient setConnectTime(int defaultConnectTime) {
        this.defaultConnectTime = defaultConnectTime;
        return this;
    }
    public RxHttpClient setDefaultReadTime(int defaultReadTime) {
        this.defaultReadTime = defaultReadTime;
        return this;
    }
    
    public RxHttpClient build(String url) {
        initHttp(url);
        return this;
    }

    public IService getService() {
        return service;
    }

    private void initHttp(String url) {
        //初始化 OkHttpClient
        getOkHttpClient();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(url)
                .build();

        service = retrofit.create(IService.class);
    }

    /**
     * Synchronized so that concurrent first calls create a single client. The cached client is
     * shared by every later build, even one with a different base URL.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .connectTimeout(defaultConnectTime, TimeUnit.SECONDS)
                    .readTimeout(defaultReadTime, TimeUnit.SECONDS)
                    .socketFactory(SocketFactory.getDefault())
                    .build();
        }
        return okHttpClient;
    }
}
