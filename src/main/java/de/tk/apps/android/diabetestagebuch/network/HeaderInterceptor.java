/*
 * Adds a fixed User-Agent and a JSON Accept header to each request, so every RestApi call sent
 * through a RestAdapter with this interceptor carries them.
 */
package de.tk.apps.android.diabetestagebuch.network;

import retrofit.RequestInterceptor;

public final class HeaderInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        // Both headers are added to every request.
        final String userAgent = "android/1.4.0";
        request.addHeader("User-Agent", userAgent);
        request.addHeader("Accept", "application/json");
    }
}
