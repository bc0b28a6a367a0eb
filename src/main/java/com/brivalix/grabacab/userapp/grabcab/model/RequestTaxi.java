/*
 * Carries one taxi request: its endpoints, trip options, pickup date and time, price, rider count,
 * car type, request id, assigned driver details and a numeric status. All values except the status
 * are strings. It can pass between Android components either as Serializable or as Parcelable. The
 * Parcelable path writes the fields in writeToParcel and reads them back in the Parcel
 * constructor, which CREATOR calls, so the two must list the fields in the same order.
 */
package com.brivalix.grabacab.userapp.grabcab.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RequestTaxi implements Serializable,Parcelable {

    private String  from , to;
    private String two_way,pay_method,pickup_Date,pickup_time,price,numberOfRiders,carType ,reqId
            ,  dreiver_name , driver_phone , driver_image ;

    private int reqStatus ;

    public RequestTaxi (RequestTaxi requestTaxi) {
    }

    /**
     * The parameter order puts to before from, the reverse of the field declaration, so callers
     * must pass the destination first.
     */
    public RequestTaxi(String to, String from, String two_way, String pay_method, String pickup_Date, String pickup_time, String price, String numberOfRiders, String carType, String reqId, String dreiver_name, String driver_phone, String driver_image, int reqStatus) {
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

    /**
     * Leaves every string null and reqStatus at 0; the fields are then filled through the setters.
     */
    public RequestTaxi() {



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
     * Reads values back strictly in the order writeToParcel wrote them: thirteen strings, from to
     * through driver_image, then the int status. A Parcel keeps no field names. Adding, removing
     * or reordering a field in only one of the two methods shifts every later value into the wrong
     * field.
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

        // The status is written last, so it must also be read last, after all thirteen strings.
        reqStatus = in.readInt();


    }

    /**
     * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is not consulted. writeString accepts null and readString returns it,
     * so unset fields round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(to);
        parcel.writeString(from);
        parcel.writeString(two_way);
        parcel.writeString(pay_method);
        parcel.writeString(pickup_Date);
        parcel.writeString(pickup_time);
        parcel.writeString(price);
        parcel.writeString(numberOfRiders);
        parcel.writeString(carType);
        parcel.writeString(reqId);

        parcel.writeString(dreiver_name);
        parcel.writeString(driver_phone);
        parcel.writeString(driver_image);

        parcel.writeInt(reqStatus);

    }

    /**
     * Parcelable requires this so the framework can rebuild instances. createFromParcel delegates
     * to the protected Parcel constructor, and newArray allocates an empty array of the requested
     * size.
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


}
