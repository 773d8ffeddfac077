/*
 * Retrofit builds the implementation from these annotations, and Gson writes each argument as the
 * request body. A returned Call does nothing until it is enqueued or executed, and ApiRepository
 * enqueues generarCodigo.
 */
package com.app.llavedigital.network;

import com.app.llavedigital.models.CodigoRequest;
import com.app.llavedigital.models.CodigoResponse;
import com.app.llavedigital.models.GeofenceRequest;
import com.app.llavedigital.models.GeofenceResponse;
import com.app.llavedigital.models.LoginResponse;
import com.app.llavedigital.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app's server calls, each a POST with a JSON body, relative to R.string.base_url.
 */
public interface ApiService {

    @POST("login")
    Call<LoginResponse> loginUser(@Body User user);

    @POST("geocercas")
    Call<GeofenceResponse> getNearbyGeofences(@Body GeofenceRequest request);

    @POST("generar_codigo")
    Call<CodigoResponse> generarCodigo(@Body CodigoRequest request);
}
