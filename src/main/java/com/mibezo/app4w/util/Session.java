/*
 * Holds app-wide state behind one lazily created shared instance: location and city live only in
 * memory, while login credentials and a merchant address are stored in a private SharedPreferences
 * file. Each image-list helper clears and refills the same mList and returns that object, so every
 * call replaces what earlier callers and getmList see. setList copies caller data into that same
 * list. get and getInstance both create the singleton, and getInstance falls back to the
 * application object when no context is at hand.
 */
package com.mibezo.app4w.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.model.Comment;
import com.mibezo.app4w.model.JsInfo;
import com.mibezo.app4w.model.MerchantsDetail;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class Session extends Observable{

    /**
     * Opened once in the constructor and used by the credential and address accessors; every write
     * goes through commit.
     */
    private SharedPreferences mSharedPreferences;
    private Context context;
    /**
     * Stays 0.0 until setLatitude is called, because nothing here reads a stored location.
     */
    private  double latitude  = 0.0D;
    private  double longitude = 0.0D;
    private  String city = null;
    /**
     * Set by whichever of get or getInstance runs first; later calls return it unchanged.
     */
    private static Session mInstance;
    /**
     * The one list shared by every getter below, so callers receive this object itself and not a
     * separate result per call.
     */
    private List<String> mList = new ArrayList<String>();
    public static Price mPrice = null;

    /**
     * The constructor is public, so a second instance can exist; it shares the preferences file
     * but not the singleton's list or location.
     */
    public Session(Context appContext) {
        mSharedPreferences = appContext.getSharedPreferences("facelikelocation", Context.MODE_PRIVATE);
        this.context = appContext;
    }
    public List<String> getCommentList(List<Comment.Album> album) {
        // Clearing first makes the list hold only this album's URLs: a 3-entry result followed by
        // a 2-item album leaves 2 entries, and a reference kept from the earlier call now shows
        // those 2.
        mList.clear();
        for (int i = 0; i < album.size(); i++) {
            mList.add(album.get(i).large_image_url);
        }
        return mList;
    }
    public List<String> getJsList(List<JsInfo.Album> album) {
        mList.clear();
        for (int i = 0; i < album.size(); i++) {
            mList.add(album.get(i).large_image_url);
        }
        return mList;
    }
    public List<String> getJsListMy(List<User.Album> album) {
        mList.clear();
        for (int i = 0; i < album.size(); i++) {
            mList.add(album.get(i).large_image_url);
        }
        return mList;
    }
    public List<String> getJsLists(List<User.Business.Org_album> org_album) {
        mList.clear();
        for (int i = 0; i < org_album.size(); i++) {
            mList.add(org_album.get(i).large_image_url);
        }
        return mList;
    }

    public List<String> getList(List<User.Album> album) {

        mList.clear();
        for (int i = 0; i < album.size(); i++) {
            mList.add(album.get(i).large_image_url);

        }

        return mList;
    }
    public List<String> getmList() {
       return mList  ;
    }


    public List<String> getLists(List<User.Business.Org_album> org_album) {

        mList.clear();
        for (int i = 0; i < org_album.size(); i++) {
            mList.add(org_album.get(i).large_image_url);

        }

        return mList;
    }
    public List<String> getJsposList(List<JsInfo.Business.Org_album> org_album) {
        mList.clear();
        for (int i = 0; i < org_album.size(); i++) {
            mList.add(org_album.get(i).large_image_url);
        }
        return mList;
    }
    public List<String> getMerchantsDetailPic(List<MerchantsDetail.Merchant_album> org_album) {
        mList.clear();
        for (int i = 0; i < org_album.size(); i++) {
            mList.add(org_album.get(i).large_image_url);
        }
        return mList;
    }
    /**
     * The context passed on the first call is the one kept; contexts passed later are ignored.
     */
    public static synchronized Session get(Context appContext) {
        if(mInstance == null) {
            mInstance = new Session(appContext);
        }

        return mInstance;
    }

    public void saveUserInfo(String username, String password) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString("login_username", username);
        editor.putString("login_password", password);
        // commit writes synchronously and returns a success flag, which this method does not
        // check.
        editor.commit();
    }

    /**
     * Returns username at index 0 and password at index 1; each is null if saveUserInfo has never
     * run.
     */
    public String[] getUserInfo() {
        String[] info = new String[]{
                mSharedPreferences.getString("login_username", null),
                mSharedPreferences.getString("login_password", null)
        };
        return info;
    }
    /**
     * Copies the entries into mList instead of keeping the passed list, so later changes to mLists
     * are not seen; a null argument makes addAll throw.
     */
    public void setList(List<String > mLists) {
        mList.clear();
        mList.addAll(mLists);


    }
    public void setLatitude(double latitudes) {
        this.latitude = latitudes;
    }

    public void setLongitude(double longitudes) {
        this.longitude = longitudes;
    }

    public void setCity(String citys) {
        this.city = citys;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one; a stored
        // value equal to it is reset to 0.0 in the field itself.
        if (latitude == Double.MIN_VALUE) {
            latitude = 0.0D;
        }

        return latitude;
    }

    public double getLongitude() {
        if (longitude == Double.MIN_VALUE) {
            longitude = 0.0D;
        }
        return longitude;
    }

    public String getAddress() {
        return mSharedPreferences.getString("merchant_address", null);
    }

    public void setAddress(String address) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString("merchant_address", address);
        editor.commit();


    }
    /**
     * Both static methods lock the class, and Java locks are reentrant, so calling get from here
     * does not deadlock.
     */
    public static synchronized Session getInstance() {
        if(mInstance == null) {
            mInstance = get(JcjApp.getInstance());
        }

        return mInstance;
    }

}
