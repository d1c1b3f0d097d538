/*
 * Describes one item by code, name and remark, with its price kept as text rather than a number.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class GoodsInfo implements Serializable {

    private String code;
    private String name;
    private String price;
    private String remark;
}
