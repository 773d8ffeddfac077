/*
 * Holds the app's single ApiService in a static field built on first use.
 */
package com.app.llavedigital.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.llavedigital.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static ApiService apiService;

    /**
     * One Retrofit client for the app, pointed at R.string.base_url. Callbacks run on the main
     * thread.
     */
    public static synchronized ApiService getApiService(Context context) {
        // Only the first call reads base_url from its context; later calls return the cached
        // service whatever context they pass, and synchronized stops two simultaneous first calls
        // from building two clients.
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
