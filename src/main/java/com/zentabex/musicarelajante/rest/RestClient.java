/*
 * Builds and caches a Retrofit API service without an interceptor, so no Token header is ever
 * sent; like RestAuthClient, it rebuilds when api.url or Config.BASE_URL gives a new address.
 */
package com.zentabex.musicarelajante.rest;

import com.zentabex.musicarelajante.extras.Config;

import retrofit.RestAdapter;

/*
 * Cliente de la API sin token: actualización, más aplicaciones,
 * anuncios propios y el intercambio de llaves de Auth
 */
public class RestClient {

    private static API apiService = null;
    private static String endpoint = null;

    public static synchronized API getApiService() {
        String url = System.getProperty("api.url", Config.BASE_URL);
        // Las rutas de API empiezan con "/"
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        // This cache is separate from RestAuthClient's, so each client rebuilds on its own next
        // call after api.url changes.
        if (apiService == null || !url.equals(endpoint)) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .build();
            apiService = restAdapter.create(API.class);
            endpoint = url;
        }
        return apiService;
    }
}
