/*
 * Wraps the generar_codigo call in a two-method callback: onSuccess only for a 2xx reply with a
 * parsed body, and onError with a short text otherwise.
 */
package com.app.llavedigital.repository;

import android.content.Context;

import com.app.llavedigital.models.CodigoRequest;
import com.app.llavedigital.models.CodigoResponse;
import com.app.llavedigital.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRepository {

    /**
     * Kept only to reach ApiClient, which reads base_url from it on its first call.
     */
    private Context context;

    public interface CodigoCallback {
        void onSuccess(CodigoResponse response);
        void onError(String errorMessage);
    }

    public ApiRepository(Context context) {
        this.context = context;
    }

    /**
     * Asks the server for the code that answers the lock's code. Callbacks arrive on the main
     * thread.
     */
    public void generarCodigo(CodigoRequest request, CodigoCallback callback) {
        ApiClient.getApiService(context).generarCodigo(request).enqueue(new Callback<CodigoResponse>() {
            @Override
            public void onResponse(Call<CodigoResponse> call, Response<CodigoResponse> response) {
                // A 2xx reply whose body is null, such as a 204, is sent to onError as "HTTP 204"
                // instead of reaching onSuccess.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // The text carries only the status, for example "HTTP 500"; the error body is
                    // not read.
                    callback.onError("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<CodigoResponse> call, Throwable t) {
                // Network and parsing failures end here, and Throwable.getMessage can be null, so
                // onError may receive null.
                callback.onError(t.getMessage());
            }
        });
    }
}
