/*
 * Holds a PaymentAccountAlipay record in data beside Obj's code and error.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.PaymentAccountAlipay;

public class PaymentAccountAlipayData extends Obj {
	
	public PaymentAccountAlipay data;

}
