package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 支付订单查询请求DTO
 */
@Data
public class PayOrderQueryRequest extends BaseRequest {
    /** 支付订单ID */
    private String payOrderId;
}
