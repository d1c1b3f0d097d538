/*
 * Purchase request naming the goods code and payment type.
 */
package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Unlike sibling requests, equality includes the inherited fields.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class BuyRequest extends BaseRequest {

    /** 商品代码 */
    private String goodsCode;

    /** 支付类型 */
    private String payType;
}
