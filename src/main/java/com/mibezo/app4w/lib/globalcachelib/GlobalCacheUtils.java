/*
 * Resolves the current Token and User, checking the fields on Global first and falling back to
 * LocalCache when they are null. LocalCache parses the stored JSON and writes the result back into
 * Global through the put methods here, so later reads are served from memory. Each getter returns
 * null when neither source has a value. The put methods only set the Global fields and write
 * nothing to storage.
 */
package com.mibezo.app4w.lib.globalcachelib;

import com.mibezo.app4w.model.Token;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Logger;

/**
 * 全局变量取值工具类
 */
public class GlobalCacheUtils 
{
    /**
     * 获取token
     */
    public static Token getGlobalToken() 
    {
        // 从内存中取
        if (null != Global.token) 
        {
            Logger.i("", "从内存中取Token");
            return Global.token;
        }
        
        // 从本地读取
        Token globalToken = LocalCache.getGlobalToken();
        if (null != globalToken) 
        {
            Logger.i("", "从本地中取Token");
            return globalToken;
        }
        
        // Reached only when memory is empty and nothing is stored, so callers must handle null.
        return null;
    }

    public static void putGlobalToken(Token token) 
    {
        // Memory only; LocalCache.putGlobalToken(String) is what also persists the value.
        Global.token = token;
    }
    
    /**
     * 获取UserInfo
     */
    public static User getGlobalUser() 
    {
        // 从内存中取
        if (null != Global.user) 
        {
            Logger.i("", "从内存中取User");
            return Global.user;
        }
        
        // 从本地读取
        User globalUser = LocalCache.getGlobalUser();
        if (null != globalUser) 
        {
            Logger.i("", "从本地中取User");
            return globalUser;
        }
        
        return null;
    }

    public static void putGlobalUser(User user) 
    {
        Global.user = user;
    }
}
