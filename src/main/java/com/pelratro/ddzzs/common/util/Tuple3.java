/*
 * Three values in public fields that, unlike Tuple's, are not final and can be reassigned.
 */
package com.pelratro.ddzzs.common.util;

public class Tuple3<A, B, C> {
    public A t1;
    public B t2;
    public C t3;

    public Tuple3(A t1, B t2, C t3) {
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
    }
}
