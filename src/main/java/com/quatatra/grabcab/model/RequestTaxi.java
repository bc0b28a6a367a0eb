/*
 * Carries one taxi request: route, two-way choice, payment, pickup date and time, price, rider
 * count, car type, request id, driver details and an int status. It can be passed between Android
 * components either by Java serialization or as a Parcelable. The Parcel path does not use field
 * names: writeToParcel writes thirteen strings then the int, and the Parcel constructor must read
 * them back in exactly that order.
 */
package com.quatatra.grabcab.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Serializable picks up any new field on its own, but a field added for Parcelable must also go
 * into writeToParcel and the Parcel constructor at the same position.
 */
public class RequestTaxi implements Serializable, Parcelable {

    private String to;
    private String from;
    private String two_way;
    /**
     * Left at 0 by the no-argument constructor; it is the only non-string field and is written
     * last to the Parcel.
     */
    private  int reqStatus;

    public RequestTaxi() { }

    public RequestTaxi(RequestTaxi requestTaxi){

    }

    /**
     * All but the last parameter are Strings, so two swapped arguments still compile and silently
     * land in the wrong fields; the order here follows the field list, not the Parcel order.
     */
    public RequestTaxi(String to, String from, String two_way, String pay_method, String pickup_Date, String pickup_time, String price, String numberOfRiders, String carType, String reqId, String dreiver_name, String driver_phone, String driver_image ,int reqStatus) {
        this.to = to;
        this.from = from;
        this.two_way = two_way;
        this.pay_method = pay_method;
        this.pickup_Date = pickup_Date;
        this.pickup_time = pickup_time;
        this.price = price;
        this.numberOfRiders = numberOfRiders;
        this.carType = carType;
        this.reqId = reqId;
        this.dreiver_name = dreiver_name;
        this.driver_phone = driver_phone;
        this.driver_image = driver_image;
        this.reqStatus = reqStatus;
    }


    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTwo_way() {
        return two_way;
    }

    public void setTwo_way(String two_way) {
        this.two_way = two_way;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getPickup_Date() {
        return pickup_Date;
    }

    public void setPickup_Date(String pickup_Date) {
        this.pickup_Date = pickup_Date;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumberOfRiders() {
        return numberOfRiders;
    }

    public void setNumberOfRiders(String numberOfRiders) {
        this.numberOfRiders = numberOfRiders;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getDreiver_name() {
        return dreiver_name;
    }

    public void setDreiver_name(String dreiver_name) {
        this.dreiver_name = dreiver_name;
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

    public int getReqStatus() {
        return reqStatus;
    }

    public void setReqStatus(int reqStatus) {
        this.reqStatus = reqStatus;
    }

    /**
     * Price and rider count are kept as text, so any arithmetic on them needs parsing by the
     * caller.
     */
    private String pay_method ;
    private String pickup_Date ;
    private String pickup_time ;
    private String price ;
    private String numberOfRiders ;
    private String carType ;
    private String reqId ;
    private String dreiver_name ;
    private String driver_phone ;
    private String driver_image ;

    /**
     * Reads in the same order writeToParcel writes: to, from, two_way, pay_method, pickup_Date,
     * pickup_time, price, numberOfRiders, carType, reqId, dreiver_name, driver_phone,
     * driver_image, then reqStatus. Reading one value out of place shifts every later string into
     * the wrong field.
     */
    protected RequestTaxi(Parcel in) {
        to = in.readString();
        from = in.readString();
        two_way = in.readString();
        pay_method = in.readString();
        pickup_Date = in.readString();
        pickup_time = in.readString();
        price = in.readString();
        numberOfRiders = in.readString();
        carType = in.readString();
        reqId = in.readString();
        dreiver_name = in.readString();
        driver_phone = in.readString();
        driver_image = in.readString();
        reqStatus = in.readInt();
    }


    /**
     * Android looks up this public static final field named CREATOR to rebuild instances from a
     * Parcel, so it cannot be renamed or made non-static.
     */
    public static final Creator<RequestTaxi> CREATOR = new Creator<RequestTaxi>() {
        @Override
        public RequestTaxi createFromParcel(Parcel in) {
            return new RequestTaxi(in);
        }

        @Override
        public RequestTaxi[] newArray(int size) {
            return new RequestTaxi[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order must match the read order in the Parcel constructor field for field.
        dest.writeString(to);
        dest.writeString(from);
        dest.writeString(two_way);
        dest.writeString(pay_method);
        dest.writeString(pickup_Date);
        dest.writeString(pickup_time);
        dest.writeString(price);
        dest.writeString(numberOfRiders);
        dest.writeString(carType);
        dest.writeString(reqId);
        dest.writeString(dreiver_name);
        dest.writeString(driver_phone);
        dest.writeString(driver_image);
        // The int goes last, after all thirteen strings, mirroring readInt at the end of the
        // constructor.
        dest.writeInt(reqStatus);
    }

}
