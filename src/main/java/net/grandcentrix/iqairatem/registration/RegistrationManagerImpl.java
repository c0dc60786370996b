/*
 * Reads a serial number's registration state over HTTP. getRegistrationState wraps the blocking
 * request in an Observable that runs on the io scheduler. request builds the URL, requires status
 * 200, reads the body with read and maps its "registration" field to a Registration constant. The
 * single instance keeps no state between calls.
 */
package net.grandcentrix.iqairatem.registration;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.grandcentrix.iqairatem.App;
import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.purifier.enums.Registration;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Asks the registration server for the registration state of a serial number:
 * {@code GET <base URL>registrations/<serial>} answers {@code {"registration": "<Registration>"}}.
 * The base URL is the string resource registration_server_url, or the system property
 * registration.server.url when it is set.
 */
public class RegistrationManagerImpl {

    public static final String BASE_URL_PROPERTY = "registration.server.url";
    /**
     * Used as both the connect timeout and the read timeout, ten seconds each.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public static final RegistrationManagerImpl instance = new RegistrationManagerImpl();

    private RegistrationManagerImpl() {
    }

    /**
     * Emits the one state the server gives, on the io scheduler, or an error.
     */
    public Observable<Registration> getRegistrationState(String serialNumber) {
        // fromCallable waits until subscription to run the request, so each subscriber makes its
        // own request; an exception thrown inside it arrives as onError.
        return Observable.fromCallable(() -> request(serialNumber))
                .subscribeOn(Schedulers.io());
    }

    private Registration request(String serialNumber) throws IOException {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, App.getInstance().getString(R.string.registration_server_url));
        // URLEncoder uses form encoding, so a serial "AB 12" becomes "registrations/AB+12".
        URL url = new URL(baseUrl + "registrations/" + URLEncoder.encode(serialNumber, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any other status, including other 2xx codes, fails as an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("registration server answered " + connection.getResponseCode());
            }
            String body = read(connection.getInputStream());
            // A missing field throws NullPointerException, and a name that matches no constant
            // exactly (matching is case-sensitive) throws IllegalArgumentException; both arrive as
            // errors.
            return Registration.valueOf(JsonParser.parseString(body).getAsJsonObject().get("registration").getAsString());
        } finally {
            // Runs on success and on every failure path.
            connection.disconnect();
        }
    }

    private static String read(InputStream input) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream stream = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // All bytes are decoded in one pass, so a UTF-8 character split across two 1024-byte
            // reads still decodes correctly.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
