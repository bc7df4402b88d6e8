// Stands in for the SDK's bid-callback server (the real host is not reachable here): the auction that
// AdsConfigClient.reportCallback asks at base + PATH whether a network's bid may load. It holds no other
// bids, so a bid with a positive price wins; the reply is {"ret": "win"} or {"ret": "loss"}.
package com.up.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInBidding {
    public static final String PATH = "/cb";

    private static final List<String> tails = new CopyOnWriteArrayList<>();

    private StandInBidding() {
    }

    /** The tail parameter (the unit's app key) of every auction asked, in arrival order. */
    public static List<String> auctions() {
        return tails;
    }

    static void auction(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getRawQuery());
        tails.add(URLDecoder.decode(query.replaceAll("^(.*&)?tail=([^&]*).*$", "$2"), StandardCharsets.UTF_8));
        boolean win = false;
        try {
            JSONArray bids = new JSONObject(StandInServer.readBody(ex)).getJSONArray("d");
            for (int i = 0; i < bids.length(); i++) {
                JSONObject bid = bids.getJSONObject(i);
                for (Iterator<String> keys = bid.keys(); keys.hasNext(); ) {
                    win |= bid.optDouble(keys.next(), 0) > 0;
                }
            }
        } catch (Exception e) {
            StandInServer.reply(ex, 400, "");
            return;
        }
        StandInServer.reply(ex, 200, "{\"ret\":\"" + (win ? "win" : "loss") + "\"}");
    }
}
