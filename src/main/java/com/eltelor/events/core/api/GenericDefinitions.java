/*
 * Declares Retrofit POST endpoints. Each one sends a JSON body to a path relative to the client's
 * base URL, passes a token in the X-Token header and emits the response parsed as a JsonObject.
 */
package com.eltelor.events.core.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GenericDefinitions {

    @POST("UserLogin")
    Observable<JsonObject> login(@Header("X-Token") String token, @Body JsonObject formBody);

    @POST("ConfirmEntry")
    Observable<JsonObject> eventCheckInConfirm(@Header("X-Token") String token, @Body JsonObject formBody);

    @POST("CheckTicket")
    Observable<JsonObject> eventCheckInValidate(@Header("X-Token") String token, @Body JsonObject formBody);

    @POST("ConfirmMultipleEntry")
    Observable<JsonObject> eventCheckInMultipleConfirm(@Header("X-Token") String token, @Body JsonObject formBody);
}
