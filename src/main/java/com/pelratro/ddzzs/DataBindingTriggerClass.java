/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelratro.ddzzs;

public class DataBindingTriggerClass {
}
