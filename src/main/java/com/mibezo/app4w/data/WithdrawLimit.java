/*
 * Holds min and max bounds as strings, so callers must parse them before comparing.
 */
package com.mibezo.app4w.data;

public class WithdrawLimit {

    public String min;
    public String max;
}
