/*
 * Wraps a single serializable token string with Lombok-generated accessors.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoginResult implements Serializable {
    private String token;
}
