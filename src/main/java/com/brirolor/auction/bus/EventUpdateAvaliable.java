/*
 * Describes an available update: version string, whether it is mandatory, download URI and change
 * log.
 */
package com.brirolor.auction.bus;

import java.net.URI;

public class EventUpdateAvaliable {
    public String ver;
    public boolean mandatory;
    public URI downloadUrl;
    public String changeLog;

    public EventUpdateAvaliable(String ver, boolean mandatory, URI downloadUrl, String changeLog) {
        this.ver = ver;
        this.mandatory = mandatory;
        this.downloadUrl = downloadUrl;
        this.changeLog = changeLog;
    }
}
