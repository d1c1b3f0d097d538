/*
 * Pairs a message title with its content; Lombok generates the accessors.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import lombok.Data;

@Data
public class MessageInfo {
    private String title;
    private String content;
}
