package com.bradalia.ble2.exceptions;

/** The server part of an online handshake failed. */
public class BackendServerException extends Exception {
    public BackendServerException(String message) {
        super(message);
    }
}
