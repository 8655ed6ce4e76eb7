package de.tk.apps.android.diabetestagebuch;

import android.content.Intent;
import android.content.IntentFilter;

import com.a.a.b.a.l;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.squareup.okhttp.OkHttpClient;

import de.tk.apps.android.diabetestagebuch.queue.MeasurementQueue;
import de.tk.apps.android.diabetestagebuch.network.HeaderInterceptor;
import de.tk.apps.android.diabetestagebuch.network.RestApi;
import de.tk.apps.android.diabetestagebuch.network.RestErrorHandler;
import de.tk.apps.android.diabetestagebuch.network.RestEventHandler;
import de.tk.apps.android.diabetestagebuch.receiver.TimeZoneChangeReceiver;
import de.tk.apps.android.diabetestagebuch.util.TokenCipher;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class Application extends android.app.Application {

    private static Application instance;
    private RestApi restApi;

    private f gson;
    public MeasurementQueue repository;
    private com.squareup.otto.Bus bus;

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static synchronized Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that code reached from the following lines can already use
        // getInstance.
        instance = this;

        // The handler gets the same bus and RestApi the application keeps. getRestApi builds the
        // client here on first use.
        getBus().a(new RestEventHandler(getApplicationContext(), getRestApi(), getBus()));

        registerReceiver(new TimeZoneChangeReceiver(), new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    /**
     * Created on the first call, then the same object is returned every time.
     */
    public final com.squareup.otto.Bus getBus() {
        if (bus == null) {
            bus = new com.squareup.otto.Bus();
        }
        return bus;
    }

    public final f getGson() {
        if (gson == null) {
            g builder = new g();
            // Order matters: builder.e is copied and reversed, builder.f is appended after it, and
            // any date entries go last.
            List<u> typeAdapterFactories = new ArrayList<u>();
            typeAdapterFactories.addAll(builder.e);
            Collections.reverse(typeAdapterFactories);
            typeAdapterFactories.addAll(builder.f);
            String datePattern = builder.h;
            int dateStyle = builder.i;
            int timeStyle = builder.j;

            // A null or whitespace-only pattern counts as none. Then entries are added only when
            // both styles differ from DateFormat.DEFAULT; otherwise nothing is added.
            if (datePattern == null || "".equals(datePattern.trim())) {
                if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
                    com.a.a.a_2 dateTypeAdapter = new com.a.a.a_2(dateStyle, timeStyle);
                    // One adapter object is shared by Date, Timestamp and java.sql.Date.
                    typeAdapterFactories.add(l.a(com.google.gson.reflect.TypeToken.a(Date.class), dateTypeAdapter));
                    typeAdapterFactories.add(l.a(com.google.gson.reflect.TypeToken.a(Timestamp.class), dateTypeAdapter));
                    typeAdapterFactories.add(l.a(com.google.gson.reflect.TypeToken.a(java.sql.Date.class), dateTypeAdapter));
                }
            } else {
                com.a.a.a_2 dateTypeAdapter = new com.a.a.a_2(datePattern);
                typeAdapterFactories.add(l.a(com.google.gson.reflect.TypeToken.a(Date.class), dateTypeAdapter));
                typeAdapterFactories.add(l.a(com.google.gson.reflect.TypeToken.a(Timestamp.class), dateTypeAdapter));
                typeAdapterFactories.add(l.a(com.google.gson.reflect.TypeToken.a(java.sql.Date.class), dateTypeAdapter));
            }

            gson = new f(builder.a, builder.c, builder.d_3, builder.g, builder.k, builder.o, builder.m, builder.n, builder.p, builder.l, builder.b, typeAdapterFactories);
        }

        return gson;
    }

    public final RestApi getRestApi() {
        if (restApi == null) {
            p okHttpClient = new p();

            // BuildFlags.DEBUG is FALSE, so this assignment never runs.
            if (BuildFlags.DEBUG) {
                okHttpClient.l = TokenCipher.createForDebug();
            }

            okHttpClient.a(15, TimeUnit.SECONDS);
            okHttpClient.b(30, TimeUnit.SECONDS);

            // Built once. Every call through the returned RestApi passes through HeaderInterceptor
            // and RestErrorHandler.
            restApi = new RestAdapter.Builder()
                    .setClient(new OkClient(okHttpClient))
                    .setEndpoint("https://portal.example/service-proxy")
                    .setRequestInterceptor(new HeaderInterceptor())
                    .setErrorHandler(new RestErrorHandler())
                    .build()
                    .create(RestApi.class);
        }

        return restApi;
    }

    public final MeasurementQueue getRepository() {
        if (repository == null) {
            // Built with getGson(), so the queue shares the application's single instance.
            repository = MeasurementQueue.create(getApplicationContext(), getGson());
        }

        return repository;
    }
}
