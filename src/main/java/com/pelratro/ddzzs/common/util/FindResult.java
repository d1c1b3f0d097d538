/*
 * Lombok adds the accessors, equals, hashCode, toString and a builder; instances come from
 * FindResult.builder().
 */
package com.pelratro.ddzzs.common.util;

import lombok.Builder;
import lombok.Data;

/**
 * The outcome of MatchUtil.find: whether the icon is there, its best score and the scale of it.
 */
@Data
@Builder
public class FindResult {
    private boolean exist;
    private float bestRatio;
    private double bestScore;
}
