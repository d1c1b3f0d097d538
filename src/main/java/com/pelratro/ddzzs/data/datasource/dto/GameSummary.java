/*
 * Holds a game's code, name and icon URL; Lombok generates accessors, equality, toString and both
 * constructors.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class GameSummary implements Serializable {
    private String gameCode;
    private String gameName;
    private String gameIconUrl;
}
