/*
 * Enumerates response codes: 2000 is success, 4001 to 4015 are business errors such as SMS, login,
 * payment, game-record and card failures, and 5000 is a system error. Each constant carries a
 * string code and a Chinese message, exposed through BaseEnum's getCode and getDesc, and
 * ResponseFactory turns them into Response objects.
 */
package com.pelratro.ddzzs.data.datasource;

import com.pelratro.ddzzs.common.util.BaseEnum;

public enum ErrorCode implements BaseEnum {
    SUCCESS("2000","成功"),
    SMS_TOO_FREQUENTLY("4001","验证码发送太频繁"),
    SMS_VERIFY_CODE_ERR("4002","验证码错误"),
    USER_NOT_EXIST("4003","用户不存在"),
    PASSWORD_ERR("4004","密码错误"),
    PRE_PAY_ERR("4005","发起支付异常，请稍后重试"),
    GAME_RECORD_NOT_EXIST("4006","游戏记录不存在"),
    UPDATE_COUNT_NOT_EXPECT("4007","数据更新非预期"),
    CARDS_MESS("4008","牌局已混乱"),
    PARAM_ERR("4009","参数异常"),
    NOT_VIP("4010","会员过期"),
    NO_AUTHORITY("4011","越权"),
    CARDS_ILLEGAL("4012","牌号非法"),
    SMS_SEND_ERR("4013","短信发送失败"),
    ALREADY_REGISTER("4014","已注册，请直接登录"),
    AI_ERROR("4015","AI异常"),
    SYS_ERR("5000","系统异常");

    private final String code;
    private final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDesc() {
        return msg;
    }
}
