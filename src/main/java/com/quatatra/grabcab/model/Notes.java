/*
 * Plain holder for one note's six string fields. HelperNotifications fills it from the JSON keys
 * of the same names and reads it back when the note is applied and acknowledged.
 */
package com.quatatra.grabcab.model;

/**
 * One note received from /notify: not_id, type (price_changed, driver_changed, trip_started,
 * trip_completed, info), req_id ("0" when none), value, driver_phone, driver_image.
 */
public class Notes {

    /**
     * Used both as the id acknowledged to the server and, through
     * HelperNotifications.notificationId, as the system notification id.
     */
    private String not_id;
    private String type;
    private String req_id;
    private String value;
    private String driver_phone;
    private String driver_image;

    public Notes() { }

    public String getNot_id() {
        return not_id;
    }

    public void setNot_id(String not_id) {
        this.not_id = not_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getDriver_image() {
        return driver_image;
    }

    public void setDriver_image(String driver_image) {
        this.driver_image = driver_image;
    }

    @Override
    public String toString() {
        // Prints only not_id, type, req_id and value; the driver phone and image are left out.
        return "Notes{not_id=" + not_id + ", type=" + type + ", req_id=" + req_id + ", value=" + value + "}";
    }
}
