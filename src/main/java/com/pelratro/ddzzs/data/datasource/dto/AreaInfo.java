/*
 * Carries four nullable integer coordinates; Lombok generates accessors plus all-field and empty
 * constructors.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName AreaInfo
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AreaInfo {

    private Integer x1;
    private Integer y1;
    private Integer x2;
    private Integer y2;


}
