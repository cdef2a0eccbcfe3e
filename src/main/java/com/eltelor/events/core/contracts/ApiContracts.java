/*
 * Holds the request key, base URL, access code and timeout that the API layer reads.
 */
package com.eltelor.events.core.contracts;

public class ApiContracts {

    public static String API_KEY = "YOUR_API_KEY";
    public static String baseUrl = "https://events.example/Verify/Events.svc/";
    public static String ACCESSCODE = "YOUR_ACCESS_CODE";

    public static final int TIMEOUT = 30;

}
