/*
 * Retrofit callback whose success and failure methods do nothing, so subclasses override them;
 * getData parses the stored plainText with Gson into whichever class is passed.
 */
package com.zentabex.musicarelajante.rest;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCallback<T> implements Callback<T> {

    /* Texto de la respuesta, plainText se convierte
     * a la clase correspondiente en getData
     *
     */
    public String cipher;
    public String plainText;


    @Override
    public void success(T t, Response jsonInput) {}


    @Override
    public void failure(RetrofitError error) {}


    public <T> T getData(Class<T> classOfT) {

        Gson gson = new Gson();

        Object o = gson.fromJson(plainText, classOfT);

        // Wrapping lets a primitive class such as int.class cast the boxed Integer that Gson
        // returns.
        return Primitives.wrap(classOfT).cast(o);
    }


}
