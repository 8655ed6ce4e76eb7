/*
 * Holds a Retrofit error kind, set through the Lombok-generated all-arguments constructor.
 * isNetworkError is true only for NETWORK, and a null kind throws.
 */
package de.tk.apps.android.diabetestagebuch.events;

import lombok.AllArgsConstructor;
import retrofit.RetrofitError;

@AllArgsConstructor
public final class ErrorEvent {

    private RetrofitError.Kind kind;

    public boolean isNetworkError() {
        return kind.equals(RetrofitError.Kind.NETWORK);
    }
}
