/*
 * Lombok-generated accessors, equals and toString for a training key and its name.
 */
package com.pelratro.ddzzs.ui.component;

import lombok.Data;

@Data
public class TrainRecord {
    /**
     * 训练键
     */
    private String key;
    /**
     * 训练键名称
     */
    private String name;
}
