/*
 * Declares its own code and error fields rather than extending Obj, plus a nested Data record.
 * That record has a nickname, gender and other strings, an avatar and album made of ImageUrl small
 * and large URL pairs, and a Business block with organisation details, a price and its own album.
 * The nested classes are inner, not static.
 */
package com.mibezo.app4w.data;

public class JsonWaiter {
	
	public int code;
    public String error;
    public Data data;
    
    public class Data{
        public String mid;
        public String code;
        public String nickname;
        public String passport_state;
        public ImageUrl avatar;
        public String gender;
        public String year;
        public String city_id;
        public String genre_id;
        public ImageUrl[] album;
        public Business business;
    }
    
    public class ImageUrl{
        public String small_image_url;
        public String large_image_url;
    }
    
    public class Business{
        public String employee_id;
        public String org_code;
        public String phone;
        public String org_name;
        public String introduce;
        public String address;
        public String price;
        public ImageUrl[] org_album;
    }

}
