/*
 * Holds a WithdrawLimit with its min and max beside code and error.
 */
package com.mibezo.app4w.data;

public class WithdrawLimitData extends Obj {

    public WithdrawLimit data;
}
