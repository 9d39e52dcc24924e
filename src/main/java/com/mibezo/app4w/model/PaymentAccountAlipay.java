/*
 * Serializable holder for an Alipay account and its holder's real name.
 */
package com.mibezo.app4w.model;

import java.io.Serializable;

public class PaymentAccountAlipay implements Serializable{
		public String account;
		public String real_name;
}
