/*
 * Payment methods, each with a stored code and a display description exposed through BaseEnum.
 */
package com.pelratro.ddzzs.common.util;

/**
 * 支付类型
 */
public enum PayType implements BaseEnum {
    WECHAT_PAY("WECHAT_PAY", "微信支付"),
    /**
     * The code ALIPAY differs from the constant name ALI_PAY, so getCode and name() are not
     * interchangeable.
     */
    ALI_PAY("ALIPAY", "支付宝支付"),
    ;

    private final String type;
    private final String desc;

    PayType(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    @Override
    public String getCode() {
        return this.type;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }
}
