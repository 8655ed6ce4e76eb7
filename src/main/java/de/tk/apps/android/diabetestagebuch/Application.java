/*
 * Serves as the process-wide Application: onCreate stores this object in a static field, then
 * registers a RestEventHandler on the event bus and a TimeZoneChangeReceiver for time zone change
 * broadcasts. The getters build on first call, then reuse, one Otto bus, one Gson, one Retrofit
 * RestApi over OkHttp, and one MeasurementQueue that is given the shared Gson. The handler is
 * built with the same bus and RestApi that the getters return, so it shares them with every other
 * caller.
 */
package de.tk.apps.android.diabetestagebuch;

import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import de.tk.apps.android.diabetestagebuch.queue.MeasurementQueue;
import de.tk.apps.android.diabetestagebuch.network.HeaderInterceptor;
import de.tk.apps.android.diabetestagebuch.network.RestApi;
import de.tk.apps.android.diabetestagebuch.network.RetrofitErrorHandler;
import de.tk.apps.android.diabetestagebuch.network.RestEventHandler;
import de.tk.apps.android.diabetestagebuch.receiver.TimeZoneChangeReceiver;
import de.tk.apps.android.diabetestagebuch.util.TokenCipher;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class Application extends android.app.Application {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static Application instance;
    private RestApi restApi;

    private Gson gson;
    public MeasurementQueue repository;
    private com.squareup.otto.Bus bus;

    public static synchronized Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the handler is built, so getInstance already returns this object during that
        // step.
        instance = this;

        getBus().register(new RestEventHandler(getApplicationContext(), getRestApi(), getBus()));

        registerReceiver(new TimeZoneChangeReceiver(), new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    public final com.squareup.otto.Bus getBus() {
        if (bus == null) {
            bus = new com.squareup.otto.Bus();
        }
        return bus;
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }

        return gson;
    }

    /**
     * The endpoint comes from the system property "endpoint" and falls back to the built-in
     * default when that property is unset.
     */
    public final RestApi getRestApi() {
        if (restApi == null) {
            OkHttpClient okHttpClient = new OkHttpClient();

            // BuildConfig.DEBUG is false, so this assignment never runs.
            if (BuildConfig.DEBUG) {
                okHttpClient.setSslSocketFactory(TokenCipher.createForDebug());
            }

            // A connection attempt fails after 15 seconds, and a read waits at most 30 seconds.
            okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

            // Built once. Every call through the returned RestApi passes through HeaderInterceptor
            // and RetrofitErrorHandler.
            restApi = new RestAdapter.Builder()
                    .setClient(new OkClient(okHttpClient))
                    .setEndpoint(System.getProperty("endpoint", "https://portal.example/service-proxy"))
                    .setRequestInterceptor(new HeaderInterceptor())
                    .setErrorHandler(new RetrofitErrorHandler())
                    .build()
                    .create(RestApi.class);
        }

        return restApi;
    }

    /**
     * The field is public, so a value assigned to it directly is returned here instead of a newly
     * built queue.
     */
    public final MeasurementQueue getRepository() {
        if (repository == null) {
            repository = MeasurementQueue.create(getApplicationContext(), getGson());
        }

        return repository;
    }
}
