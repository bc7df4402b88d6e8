package com.solnelia;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HostVerifier implements HostnameVerifier {

    private String hostName = "";

    public HostVerifier(String hostName_) {
        hostName = hostName_;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // This is an exact, case-sensitive match only; the session and its certificate are not
        // consulted here.
        if (hostname.contentEquals(hostName)) {
            Log.i("HYHttpsVerifier", "Approving certificate for host " + hostname);
            return true;
        }
        return false;
    }
}
