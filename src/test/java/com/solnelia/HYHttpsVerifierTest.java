package com.solnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HYHttpsVerifierTest {

    /**
     * Runs the JDK's own keytool; a nonzero exit throws at once, so no later step reads a file
     * keytool never wrote.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("keytool");
    }

    /** A self-signed CA key for the DNS name in ca.p12 and its certificate in ca.pem, in a new folder. */
    private static File caFor(String name) throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "ca.p12");
        // The key's certificate names the host both as CN and as a DNS subject alternative name,
        // and is valid for two days.
        keytool("-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "ca", "-dname", "CN=" + name,
                "-ext", "san=dns:" + name, "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret");
        // Writes the certificate in PEM form (-rfc), which is what trustAndGet reads and passes to
        // trust.
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", store.getPath(), "-storepass", "secret",
                "-file", new File(dir, "ca.pem").getPath());
        return dir;
    }

    /** Trusts the CA in dir for localhost, then asks https://localhost of a server presenting that CA's key. */
    private static int trustAndGet(File dir) throws Exception {
        HYHttpsVerifier.trust(Files.readAllBytes(new File(dir, "ca.pem").toPath()), "localhost");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "ca.p12"))) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers: the server only presents its own key and never asks the client for
        // one.
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which the URL below reads back through
        // getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", ex -> {
            // 204 with length -1 sends no body, so getResponseCode alone completes the exchange.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + server.getAddress().getPort() + "/").openConnection();
            return c.getResponseCode();
        } finally {
            // The server stops even when the request throws, so a failed handshake leaves no
            // listener behind.
            server.stop(0);
        }
    }

    @Test
    public void trustAcceptsOnlyThatHostAndThatCa() throws Exception {
        assertEquals(204, trustAndGet(caFor("localhost")));
        // After trust, the default hostname verifier refuses any host other than the one trusted.
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("example.org", null));
    }

    @Test
    public void certificateOfTheTrustedCaForAnotherNameIsRefused() throws Exception {
        File other = caFor("other.test");
        // The CA was trusted for localhost, but its certificate names other.test, so the request
        // ends in an IOException.
        assertThrows(IOException.class, () -> trustAndGet(other));
    }
}
