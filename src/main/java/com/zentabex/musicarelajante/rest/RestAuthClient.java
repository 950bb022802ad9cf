/*
 * Builds and caches one Retrofit API service for the current base address and rebuilds it when the
 * api.url system property names another, as AppHost does. Each request gets the Auth token that is
 * current when it is sent.
 */
package com.zentabex.musicarelajante.rest;

import com.zentabex.musicarelajante.auth.Auth;
import com.zentabex.musicarelajante.extras.Config;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/*
 * Cliente de la API que envía el token de Auth
 * en la cabecera "Token" de cada solicitud
 */
public class RestAuthClient {

    private static API apiService = null;
    private static String endpoint = null;

    public static synchronized API getApiService() {
        // When set, api.url overrides Config.BASE_URL; only one trailing "/" is removed, so a base
        // ending in "//" keeps one.
        String url = System.getProperty("api.url", Config.BASE_URL);
        // Las rutas de API empiezan con "/"
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        // Comparing with the address of the last build makes a changed api.url take effect on the
        // next call.
        if (apiService == null || !url.equals(endpoint)) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Se lee en cada solicitud: el token llega después de crear el cliente
                            if (Auth.token != null)
                                request.addHeader("Token", Auth.token);
                        }
                    })
                    .build();
            apiService = restAdapter.create(API.class);
            endpoint = url;
        }
        return apiService;
    }
}
