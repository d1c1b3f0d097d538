/*
 * Feedback submission request carrying free-text content and a feedback type string.
 */
package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality ignores the inherited fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class FeedbackRequest extends BaseRequest {

    /** 反馈内容 */
    private String content;

    /** 类型 */
    private String feedbackType;
}
