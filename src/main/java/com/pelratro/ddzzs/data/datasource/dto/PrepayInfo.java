/*
 * Holds payment-order, trade and prepay ids plus a map of extra string key-value pairs.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.util.Map;

import lombok.Data;

@Data
public class PrepayInfo {
    private String payOrderId;
    private String tradeNo;
    private String prepayId;
    private Map<String, String> extra;
}
