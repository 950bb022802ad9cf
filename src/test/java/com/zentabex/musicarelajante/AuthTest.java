/*
 * Checks the token flow against the server started by AppHost. It waits for MainApplication's
 * handshake to set Auth.authenticated, then calls the genres endpoint through RestAuthClient and
 * checks the first genre read from the catalogue.
 */
package com.zentabex.musicarelajante;

import com.zentabex.musicarelajante.auth.Auth;
import com.zentabex.musicarelajante.pojo.DataGenres;
import com.zentabex.musicarelajante.rest.RestAuthClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @BeforeClass
    public static void host() {
        // Runs before the application starts, so api.url already points at the server when the
        // handshake runs.
        AppHost.startServer();
    }

    /** MainApplication's handshake gets a token, and a token call returns the catalogue's genres. */
    @Test
    public void handshakeGivesTokenForCatalogueCalls() throws Exception {
        assertTrue(AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Auth.authenticated;
            }
        }));
        assertNotNull(Auth.token);

        // One slot holds either the data or the RetrofitError, so the wait below ends on either
        // outcome.
        final Object[] answer = new Object[1];
        RestAuthClient.getApiService().GetGenres(new Callback<DataGenres>() {
            @Override
            public void success(DataGenres data, Response response) {
                answer[0] = data;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // The second wait's result is not asserted: on timeout the slot stays null and the test
        // fails at genres.genres, and an error fails at this cast.
        DataGenres genres = (DataGenres) answer[0];
        assertEquals("Naturaleza", genres.genres.get(0).getGenre());
    }
}
