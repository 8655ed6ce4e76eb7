/*
 * Retrofit error hook that turns each failed request into a bus event and returns the error
 * unchanged. A 401 becomes an UnauthorizedEvent, with the response body attached when it is JSON,
 * and every other error becomes an ErrorEvent carrying the error kind. Both events go through a
 * handler on the main looper, so they reach the Application's bus from the main thread even when
 * handleError runs on a background thread.
 */
package de.tk.apps.android.diabetestagebuch.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.List;

import de.tk.apps.android.diabetestagebuch.Application;
import de.tk.apps.android.diabetestagebuch.events.ErrorEvent;
import de.tk.apps.android.diabetestagebuch.events.UnauthorizedEvent;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Header;

public final class RetrofitErrorHandler implements ErrorHandler {

    /**
     * Created once with the main looper, so it posts to the main thread whichever thread first
     * loads the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public Throwable handleError(final RetrofitError error) {
        final RetrofitError.Kind kind = error.getKind();
        // getResponse() is set for HTTP errors. A 401 produces an UnauthorizedEvent; all other errors
        // produce an ErrorEvent carrying the kind.
        if (RetrofitError.Kind.HTTP.equals(kind) && error.getResponse().getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final UnauthorizedEvent unauthorizedEvent = new UnauthorizedEvent();
                    final List<Header> headerList = error.getResponse().getHeaders();
                    for (Header header : headerList) {
                        // The header name must match exactly, including case. Without a JSON
                        // content type, body is not assigned.
                        if (TextUtils.equals(header.getName(), "Content-Type") && !TextUtils.isEmpty(header.getValue()) && header.getValue().contains("application/json")) {
                            unauthorizedEvent.body = error.getBody();
                            break;
                        }
                    }
                    final Application application = Application.getInstance();
                    application.getBus().post(unauthorizedEvent);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().getBus().post(new ErrorEvent(kind));
                }
            });
        }
        // Returning the same error leaves it for Retrofit to pass on, and the events are posted as
        // well.
        return error;
    }
}
