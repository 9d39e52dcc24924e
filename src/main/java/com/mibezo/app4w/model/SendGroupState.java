/*
 * Answer to whether group messages may be sent, with an accompanying message.
 */
package com.mibezo.app4w.model;

public class SendGroupState {

	public boolean is_allowed;//判断是否允许发群组信息
	public String message;
}
