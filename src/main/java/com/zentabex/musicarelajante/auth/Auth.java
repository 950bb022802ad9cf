/*
 * Obtains a session token through two chained requests and publishes it in two volatile static
 * fields that other threads poll. start clears the previous token, cancels any pending retry and
 * requests the key. Its callback builds the random message and its encryption, then calls
 * requestToken. Any failure, whether a request, the encryption or a reply without a token,
 * schedules start again on the main looper after RETRY_DELAY.
 */
package com.zentabex.musicarelajante.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.rest.RestClient;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Autenticación con el servidor:
 * 1. GetPublicKey: llave pública RSA del servidor (Base64, X.509)
 * 2. m = texto aleatorio, c = Base64(RSA(m)), e = correo de la cuenta o ""
 * 3. GetToken(c, m, e): token que RestAuthClient envía en cada solicitud
 *
 * ActivityMain espera (cada segundo) a que authenticated sea true, por eso
 * un intento fallido se repite hasta conseguir el token.
 */
public class Auth {

    /**
     * Written only by start and the token callback. token is written before authenticated, so a
     * reader that sees true also sees the token.
     */
    public static volatile boolean authenticated = false;
    public static volatile String token = null;

    private static final int RETRY_DELAY = 2000; // ms
    private static final int MESSAGE_LENGTH = 32;
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static Handler mHandler = null;
    /**
     * A single Runnable instance, so removeCallbacks in start can cancel a retry scheduled
     * earlier.
     */
    private static Runnable runStart = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    public static class PublicKey implements Serializable {
        public String key;

        public String getKey() {
            return key;
        }
    }

    public static class ResponseToken implements Serializable {
        public String token;

        public String getToken() {
            return token;
        }
    }

    public static void start() {
        // Cleared first so that pollers wait for the new token instead of using the old one.
        authenticated = false;
        token = null;
        // Cancels a scheduled retry, so a direct call does not lead to a second parallel attempt.
        getHandler().removeCallbacks(runStart);

        RestClient.getApiService().GetPublicKey(new Callback<PublicKey>() {
            @Override
            public void success(PublicKey publicKey, Response response) {
                String m, c;
                try {
                    m = randomMessage();
                    c = encrypt(publicKey.getKey(), m);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed key or an unavailable cipher ends in a retry rather than in a
                    // token request.
                    retry();
                    return;
                }
                requestToken(c, m, getEmail());
            }

            @Override
            public void failure(RetrofitError error) {
                retry();
            }
        });
    }

    private static void requestToken(String c, String m, String e) {
        RestClient.getApiService().GetToken(c, m, e, new Callback<ResponseToken>() {
            @Override
            public void success(ResponseToken responseToken, Response response) {
                // A reply that carries no token counts as a failure and is retried.
                if (responseToken != null && responseToken.getToken() != null) {
                    token = responseToken.getToken();
                    authenticated = true;
                } else {
                    retry();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                retry();
            }
        });
    }

    private static void retry() {
        getHandler().postDelayed(runStart, RETRY_DELAY);
    }

    private static Handler getHandler() {
        // Bound to the main looper, so retries run on the UI thread whichever thread the callback
        // ran on.
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());
        return mHandler;
    }

    private static String randomMessage() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(MESSAGE_LENGTH);
        // Each of the 32 characters is drawn uniformly by SecureRandom from the characters of
        // ALPHANUMERIC.
        for (int i = 0; i < MESSAGE_LENGTH; i++)
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        return sb.toString();
    }

    private static String encrypt(String key, String message) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        java.security.PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Only ASCII letters and digits are used, so the UTF-8 message is exactly 32 bytes.
        byte[] encrypted = cipher.doFinal(message.getBytes(Charset.forName("UTF-8")));

        // NO_WRAP keeps the Base64 text on one line with no line breaks before it is passed to
        // GetToken.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /*
     * Correo de la primera cuenta de Google del dispositivo, "" si no hay
     * o no se tiene permiso para leer las cuentas
     */
    private static String getEmail() {
        try {
            Account[] accounts = AccountManager.get(MainApplication.getAppContext()).getAccountsByType("com.google");
            if (accounts.length > 0)
                return accounts[0].name;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }
}
