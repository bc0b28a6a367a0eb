package com.quatatra.grabcab.model;

/**
 * The base price of one car type, as /requestCab2 returns it in prices[].
 */
public class Prices {

    private String car_type;
    private int price;

    public Prices() { }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
