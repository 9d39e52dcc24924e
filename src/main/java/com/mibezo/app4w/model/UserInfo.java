/*
 * Holds a user's profile as public mutable fields with no logic of its own: most scalar values are
 * strings, while the avatar, album images, price entries, business details and chat credentials
 * are nested objects or lists. No field has a default, so unset references stay null and unset
 * ints stay zero.
 */
package com.mibezo.app4w.model;

import java.util.List;

public class UserInfo {
    public String nickname;
    public String id;
    public String token;
    public String genre_id;
    public String dis;
    public String year;
    public String gender;
    /**
     * Stored apart from the gender string; nothing here keeps the two in step.
     */
    public int genderInt;
    public String age;
    public String assess;
    public String area;
    public String bespoke;
    public Avatar avatar;
    public List<Album> album;
    public List<Price> price;
    public String tel;
    public String lead;
    public String mid;
    public Business business;
    public String code;
    public String address;
    public String city_id;
    public String nname;
    public String place;
    public String passport_state;
    public String jid;
    public Chat chat;
    public String hxtoken;
    public String hxuid;
    public int mtime;

    /**
     * Avatar, Album, Business and Chat are non-static inner classes, so creating one directly
     * needs an enclosing UserInfo instance.
     */
    public class Avatar {
        public String large_image_url;
        public String small_image_url;
    }

    public class Album {
        public String small_image_url;
        public String large_image_url;
    }

    public class Business {
        public String org_name;
        public String phone;
        public String employee_code;
        public String introduce;
        public String address;
        public String price;
        public List<Org_album> org_album;

        public class Org_album {
            public String small_image_url;
            public String large_image_url;
        }
    }

    public class Chat {
        public String username;
        public String password;
        public String appkey;
    }
}
