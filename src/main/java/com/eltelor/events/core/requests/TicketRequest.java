/*
 * Wraps each GenericDefinitions endpoint in the same three steps: get the service from
 * ApiCore.request(context), pass ApiContracts.API_KEY as the X-Token header, and apply
 * RxUtils.defaultTransformers to the stream. Callers build the JSON body themselves and subscribe
 * to the Observable that comes back. The four methods differ only in which endpoint they call.
 */
package com.eltelor.events.core.requests;

import android.content.Context;

import com.google.gson.JsonObject;
import com.eltelor.events.core.api.ApiCore;
import com.eltelor.events.core.contracts.ApiContracts;
import com.eltelor.events.utils.RxUtils;

import io.reactivex.Observable;

public class TicketRequest {

    /**
     * Posts the body to UserLogin. LoginFragment reads a Code field from the response and, on
     * success, reads Event and SubEvent.
     */
    public static Observable<JsonObject> login(Context context, JsonObject data) {
        return ApiCore.request(context)
                .login(ApiContracts.API_KEY, data)
                .compose(RxUtils.defaultTransformers());
    }

    public static Observable<JsonObject> eventCheckInConfirm(Context context, JsonObject data) {
        return ApiCore.request(context)
                .eventCheckInConfirm(ApiContracts.API_KEY, data)
                .compose(RxUtils.defaultTransformers());
    }

    public static Observable<JsonObject> eventCheckInValidate(Context context, JsonObject data) {
        return ApiCore.request(context)
                .eventCheckInValidate(ApiContracts.API_KEY, data)
                .compose(RxUtils.defaultTransformers());
    }


    public static Observable<JsonObject> eventCheckInMultipleConfirm(Context context, JsonObject data) {
        return ApiCore.request(context)
                .eventCheckInMultipleConfirm(ApiContracts.API_KEY, data)
                .compose(RxUtils.defaultTransformers());
    }



}
