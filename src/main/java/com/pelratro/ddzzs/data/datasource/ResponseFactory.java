/*
 * Builds Response objects: success uses code 2000, the message "success" and the given data, while
 * both fail forms carry null data.
 */
package com.pelratro.ddzzs.data.datasource;

public class ResponseFactory {

    public static <T> Response<T> success(T data) {

        return new Response<>(ErrorCode.SUCCESS.getCode(), "success", data);
    }

    public static <T> Response<T> fail(String code,String msg) {

        return new Response<>(code, msg, null);
    }

    public static <T> Response<T> fail(ErrorCode errorCode) {

        return new Response<>(errorCode.getCode(), errorCode.getDesc(), null);
    }


}
