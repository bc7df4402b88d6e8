package com.solnelia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HYHttpsVerifierTest {

    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("keytool");
    }

    @Test
    public void trustAcceptsOnlyThatHostAndThatCa() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "ca.p12");
        File cert = new File(dir, "ca.pem");
        keytool("-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "ca", "-dname", "CN=localhost",
                "-ext", "san=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret");
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", store.getPath(), "-storepass", "secret",
                "-file", cert.getPath());

        HYHttpsVerifier.trust(Files.readAllBytes(cert.toPath()), "localhost");

        assertTrue(HttpsURLConnection.getDefaultHostnameVerifier().verify("localhost", null));
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("example.org", null));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory().createServerSocket(0)) {
            Thread accept = new Thread(() -> {
                try (SSLSocket s = (SSLSocket) listener.accept()) {
                    s.startHandshake();
                } catch (Exception ignored) {
                }
            });
            accept.start();
            try (SSLSocket client = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                    .createSocket("localhost", listener.getLocalPort())) {
                client.startHandshake();
                assertTrue(client.getSession().isValid());
            }
            accept.join(5000);
        }
    }
}
