/*
 * Carries suggested cards and a confidence, both kept as strings and serializable.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class SuggestInfo implements Serializable {

    private String suggestCards;

    private String confidence;
}
