/*
 * Serializable game entry of code, name and icon URL; Lombok supplies accessors plus all-field and
 * empty constructors.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName GameInfo
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GameInfo implements Serializable {
    private String code;
    private String name;
    private String iconUrl;


}
