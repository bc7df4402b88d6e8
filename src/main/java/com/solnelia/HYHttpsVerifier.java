package com.solnelia;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HYHttpsVerifier {
	private static String hostName="";
	/**
	 * Replaces the process-wide default socket factory and host name verifier for every later
	 * HttpsURLConnection, trusting only the one CA in bytes. Any failure is rethrown unchecked
	 * before the verifier is installed.
	 */
	public static void trust(byte[] bytes,String host) {
		try{
			hostName = host;
			// Load CAs from an InputStream
			// (could be from a resource or ByteArrayInputStream or ...)
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = new BufferedInputStream(new ByteArrayInputStream(bytes));
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
				Log.d("HYHttpsVerifier", "ca=" + ((X509Certificate) ca).getSubjectDN());
				Log.d("HYHttpsVerifier","Certificate successfully created");
			} finally {
				caInput.close();
			}

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null creates an empty store, which must exist before
			// setCertificateEntry can add the CA.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			try {
				// Create an SSLContext that uses our TrustManager
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, tmf.getTrustManagers(), null);

				// Tell the URLConnection to use a SocketFactory from our SSLContext
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				Log.d("HYHttpsVerifier","Default SSL Socket set.");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (KeyManagementException e) {
				throw new RuntimeException(e);
			}

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		trustHostName();
	}

	/**
	 * Reads the host stored by trust; calling this first builds a verifier from the field's
	 * initial value.
	 */
	public static void trustHostName(){
		// Create a verifier that only accepts the configured host name
		HostnameVerifier hostVerifier = new HostVerifier(hostName);

		// Install it as the default host name verifier
		HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);
	}
}
