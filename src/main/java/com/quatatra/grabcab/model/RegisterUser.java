/*
 * Holds the details a user gives at sign-up and turns them into a JSON object. toJSON writes name,
 * password, email, phone, register_social_media and dev_type only when they are non-null and
 * non-empty, while social_media gets no such check. tokenDeviceAndroid is held with getters and
 * setters but never written by toJSON.
 */
package com.quatatra.grabcab.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser {

    private String name;
    private String password;
    private String email;
    private String phoneNumber ;
    private String register_social_media ;
    private String social_media ;

    /**
     * Leaves register_social_media, social_media, dev_type and tokenDeviceAndroid null, so toJSON
     * writes only the four given values unless the setters are called first.
     */
    public RegisterUser(String name, String password, String email, String phoneNumber) {
        this.name = name;
        this.password = password;
        this.email = email;
        this.phoneNumber = phoneNumber;


    }

    public RegisterUser(){}

/**
 * Builds a fresh object on each call and skips any field that is null or "", so the server never
 * gets empty keys for them.
 */
public JSONObject toJSON(){
        JSONObject json =new JSONObject();
        try {
            if (name!=null&&!name.equals("")){
                json.put("name",name);
            }
            if (password!=null&&!password.equals("")){
                json.put("password",password);
            }
            if (email!=null&&!email.equals("")){
                json.put("email",email);
            }
            if (phoneNumber!=null&&!phoneNumber.equals("")){
                // The phone number goes out under the key "phone", not the field's own name.
                json.put("phone",phoneNumber);
            }
            if (register_social_media!=null&&!register_social_media.equals("")){
                json.put("register_social_media",register_social_media);
            }
            // No emptiness check here: an empty string is sent as is, and a null removes the key,
            // because org.json's put drops the key when given a null value.
            json.put("social_media",social_media);
            if (dev_type!=null&&!dev_type.equals("")){
                json.put("dev_type",dev_type);
            }
} catch (JSONException e) {
    // A JSONException is only logged, and the object built so far is still returned, so callers
    // never see the failure.
    Log.i("Error :",e.toString());
}
        return json;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRegister_social_media() {
        return register_social_media;
    }

    public void setRegister_social_media(String register_social_media) {
        this.register_social_media = register_social_media;
    }

    public String getSocial_media() {
        return social_media;
    }

    public void setSocial_media(String social_media) {
        this.social_media = social_media;
    }

    private String dev_type ;

    public String getDev_type() {
        return dev_type;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    /**
     * Not part of the JSON from toJSON; it is only stored and read back through its accessors.
     */
    private String tokenDeviceAndroid;

    public String getTokenDeviceAndroid() {
        return tokenDeviceAndroid;
    }

    public void setTokenDeviceAndroid(String tokenDeviceAndroid) {
        this.tokenDeviceAndroid = tokenDeviceAndroid;
    }
}
