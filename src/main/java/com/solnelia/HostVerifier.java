package com.solnelia;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostVerifier implements HostnameVerifier {

    // The platform's verifier, taken before HYHttpsVerifier installs this one as the default.
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private String hostName = "";

    public HostVerifier(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // An exact, case-sensitive match of the host, and the platform's check that the session's
        // certificate names it.
        if (hostname.contentEquals(hostName) && platformVerifier.verify(hostname, session)) {
            Log.i("HYHttpsVerifier", "Approving certificate for host " + hostname);
            return true;
        }
        return false;
    }
}
