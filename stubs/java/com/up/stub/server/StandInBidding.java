// Stands in for the SDK's bidding servers (the real hosts are not reachable here). The auction that
// AdsConfigClient.reportCallback asks at base + PATH whether a network's bid may load holds no other
// bids, so a bid with a positive price wins; the reply is {"ret": "win"} or {"ret": "loss"}. The local
// fallback ranking that AdsConfigClient.requestBidding asks at ServerUrls.getBiddingUrl() orders the
// placement's units by the price each carries, highest first (ties keep the request's order), and
// replies {code: 200, data: [placement keys]}, encoded with UpDecode as the SDK decodes it.
package com.up.stub.server;

import com.sm.up.decode.UpDecode;
import com.sun.net.httpserver.HttpExchange;
import com.up.ads.strings2.AdConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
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

    static void rank(HttpExchange ex) throws IOException {
        String extra = StandInAds.encodedForm(ex).get(AdConstants.BID_EXTRA_KEY);
        List<JSONObject> units = new ArrayList<>();
        JSONObject reply = new JSONObject();
        try {
            JSONArray bids = new JSONArray(String.valueOf(extra));
            for (int i = 0; i < bids.length(); i++) {
                units.add(bids.getJSONObject(i));
            }
            units.sort(Comparator.comparingDouble((JSONObject unit) -> unit.optDouble(AdConstants.KEY_PRICE, -1)).reversed());
            JSONArray keys = new JSONArray();
            for (JSONObject unit : units) {
                keys.put(unit.getString(AdConstants.KEY_PLACEMENT_KEY));
            }
            reply.put(AdConstants.RESPONSE_CODE_KEY, 200);
            reply.put(AdConstants.RESPONSE_DATA_KEY, keys.toString());
        } catch (Exception e) {
            StandInServer.reply(ex, 400, "");
            return;
        }
        StandInServer.reply(ex, 200, UpDecode.encodeTextForString(reply.toString(), null));
    }
}
