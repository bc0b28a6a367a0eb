/*
 * Holds the fields of a user sign-up and turns them into a JSON object. Values come from the
 * four-argument constructor or the setters. toJSON copies them under keys such as "phone" for
 * phoneNumber and skips any field that is null or empty.
 */
package com.brivalix.grabacab.userapp.grabcab.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser {

    /**
     * toJSON does not write tokenDeviceAndroid; it is reached only through its getter and setter.
     */
    private String name, password, email, phoneNumber, register_social_media, social_media, tokenDeviceAndroid;

    private String dev_type ;

    public RegisterUser(String name, String password, String email, String phoneNumber) {
        this.name = name;
        this.password = password;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public RegisterUser() {


    }

    /**
     * Builds a new JSONObject on each call. Every field except social_media is added only when it
     * is non-null and non-empty. So a user with name "Ann" and an empty password yields
     * {"name":"Ann"}, plus any other fields that are set.
     */
    public JSONObject toJSON( ) {

        JSONObject jsonObject = new JSONObject();

        try {
            if (name != null && !name.equals(""))
                jsonObject.put("name", name);
            if (password != null && !password.equals(""))
                jsonObject.put("password", password);
            if ( email != null && !email.equals("") )
                jsonObject.put("email", email);
            if ( phoneNumber != null && !phoneNumber.equals("") )
                jsonObject.put("phone", phoneNumber);
            if ( register_social_media != null && !register_social_media.equals("") )
                jsonObject.put("register_social_media", register_social_media);
            // social_media is put without the empty check. An empty string is written as is, while
            // a null value makes org.json's put remove the key, so it never appears as JSON null.
            jsonObject.put("social_media", social_media);
            if ( dev_type != null && !dev_type.equals(""))
                jsonObject.put("dev_type", dev_type);
        } catch (JSONException e) {
            Log.i("Error :", e.toString());
        }
        return jsonObject;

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

    public String getDev_type() {
        return dev_type;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public String getTokenDeviceAndroid() {
        return tokenDeviceAndroid;
    }

    public void setTokenDeviceAndroid(String tokenDeviceAndroid) {
        this.tokenDeviceAndroid = tokenDeviceAndroid;
    }
}
