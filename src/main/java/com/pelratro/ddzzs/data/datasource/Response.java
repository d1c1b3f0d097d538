/*
 * Generic reply envelope returned by every service interface, with accessors added by Lombok.
 */
package com.pelratro.ddzzs.data.datasource;

import java.io.Serializable;

import lombok.Data;

/**
 * The server's reply envelope: a string code from ErrorCode, its message and the data.
 */
@Data
public class Response<T> implements Serializable {
    private String code;
    private String message;
    private T data;

    public Response(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * equals is called on the success code, so a reply whose code is null counts as failed instead
     * of throwing.
     */
    public boolean isSuccess() {
        return ErrorCode.SUCCESS.getCode().equals(code);
    }
}
