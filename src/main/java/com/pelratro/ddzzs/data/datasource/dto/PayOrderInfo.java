/*
 * Records a payment order's ids, user, type and status, with the amount held as a nullable Long.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import lombok.Data;

@Data
public class PayOrderInfo {
    private String payOrderId;
    private String orderId;
    private String userId;
    private Long payAmount;
    private String payType;
    private String reqId;
    private String resId;
    private String status;
}
