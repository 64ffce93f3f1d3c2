/*
 * Bus event holding an HTTP status code, with public request and response fields that callers fill
 * in.
 */
package com.bradalia.luna.utils.busEvents;

import okhttp3.Request;
import okhttp3.Response;

public class HttpEvent {

    public Request request;
    public int statusCode;

    public HttpEvent(int statusCode) {
        this.statusCode = statusCode;
    }

    public Response response;


}
