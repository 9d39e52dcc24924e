/*
 * Wraps one UserInfo in the public data field of an Obj subclass.
 */
package com.mibezo.app4w.data;

import com.mibezo.app4w.model.UserInfo;

public class UserInfoData extends Obj {
    public UserInfo data;
}
