package com.bradalia.luna.network.http;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * An error that the bridge reported for a remote lock operation, with its HTTP-like status code.
 */
public class RemoteBridgeException extends HttpException {
    public RemoteBridgeException(Response<?> response) {
        super(response);
    }
}
