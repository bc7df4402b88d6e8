package com.up.ads.tool.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void redirectToAnotherHostIsNotFollowedWithTheCookie() throws Exception {
        List<String> cookies = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port, on the loopback address only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/a", ex -> {
            ex.getResponseHeaders().add("Location", "http://127.0.0.1:" + port + "/b");
            // 308 redirects while keeping the method. -1 means no body.
            ex.sendResponseHeaders(308, -1);
            ex.close();
        });
        server.createContext("/b", ex -> {
            // String.valueOf records "null" when no cookie came.
            cookies.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            HttpRequest.create().setUrl("http://localhost:" + port + "/a").setCookie("id=1").execute().getBody();
        } finally {
            // stop(0) closes at once, without waiting for exchanges.
            server.stop(0);
        }
        // Empty means /b got no request at all. A request without the cookie would have added
        // "null".
        assertEquals(List.of(), cookies);
    }
}
