/*
 * Stores the token and user as JSON strings in the private SharedPreferences file
 * "GLOBAL_CACHE_SP", under the keys global_token and global_user. Reads and writes parse each
 * string with HttpHelper into Token or User and copy the object into Global through
 * GlobalCacheUtils, keeping memory and storage in step. clear() logs out of the EaseMob chat
 * manager, wipes the file and nulls both Global fields.
 */
package com.mibezo.app4w.lib.globalcachelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.Token;
import com.mibezo.app4w.model.User;
import com.mibezo.app4w.util.Global;

/**
 * 对应本地 SharedPreferences ( GLOBAL_CACHE_SP )的操作
 */
public class LocalCache 
{
    public static SharedPreferences mGlobalCacheSP;
    
    static 
    {
        // Runs on first use of the class, so JcjApp.getInstance() must already return the
        // application by then.
        mGlobalCacheSP = JcjApp.getInstance().getSharedPreferences("GLOBAL_CACHE_SP", Context.MODE_PRIVATE);
    }
    
    /**
     * 获取token
     */
    public static Token getGlobalToken() 
    {
        String globalTokenStr = mGlobalCacheSP.getString("global_token", "");
        Token globalToken = null;
        // The "" default stands for no stored value: parsing is skipped and null is returned.
        if (!"".equals(globalTokenStr)) 
        {
        	globalToken = HttpHelper.changeGsonToBean(globalTokenStr, Token.class);
            // Keeps the parsed object in memory so the next GlobalCacheUtils read does not touch
            // storage.
            GlobalCacheUtils.putGlobalToken(globalToken);
        }
        
        return globalToken;
    }

    public static void putGlobalToken(String token) 
    {
        // An empty string is ignored, so the previously stored token and the in-memory copy stay
        // unchanged.
        if (!"".equals(token)) 
        {
            // commit() writes synchronously, so the value is on disk before the in-memory copy is
            // updated.
            mGlobalCacheSP.edit().putString("global_token", token).commit();
            Token globalToken = HttpHelper.changeGsonToBean(token, Token.class);
            GlobalCacheUtils.putGlobalToken(globalToken);
        }
    }
    
    /**
     * 获取UserInfo
     */
    public static User getGlobalUser() 
    {
        String globalUserStr = mGlobalCacheSP.getString("global_user", "");
        User globalUser = null;
        if (!"".equals(globalUserStr) && globalUserStr!=null) 
        {
        	globalUser =HttpHelper.changeGsonToBean(globalUserStr, User.class);
            GlobalCacheUtils.putGlobalUser(globalUser);
        }
        
        return globalUser;
    }

    public static void putGlobalUser(String user) 
    {
        if (!"".equals(user)) 
        {
            mGlobalCacheSP.edit().putString("global_user", user).commit();
            User globalUser = HttpHelper.changeGsonToBean(user, User.class);
            GlobalCacheUtils.putGlobalUser(globalUser);
        }
    }
    
    public static void clear() 
    {
        // 退出环信
        EMChatManager.getInstance().logout();
        // 清理缓存
        mGlobalCacheSP.edit().clear().commit();
        // Nulling memory after wiping storage makes the next getter call find nothing in either
        // place and return null.
        Global.token = null;
        Global.user = null;
    }
}
