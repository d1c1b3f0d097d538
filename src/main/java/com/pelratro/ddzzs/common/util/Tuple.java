/*
 * Two values in final public fields, read directly as t1 and t2.
 */
package com.pelratro.ddzzs.common.util;

public class Tuple<A, B> {
    public final A t1;
    public final B t2;

    public Tuple(A t1, B t2) {
        this.t1 = t1;
        this.t2 = t2;
    }
}
