/*
 * Event object that carries one boolean, requestScan, in a public field that its receivers read.
 */
package de.tk.apps.android.diabetestagebuch.events;

public final class RequestScanLeDevicesEvent {

    public boolean requestScan;

    /**
     * requestScan is public and non-final, so holders can change it later.
     */
    public RequestScanLeDevicesEvent(boolean requestScan) {
        this.requestScan = requestScan;
    }
}
