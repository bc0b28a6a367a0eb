/*
 * Describes one way to pay: cash, a corporate account or a credit card, chosen by the constructor
 * used and kept in type. Each constructor sets every field it does not use to "" or 0, so getters
 * return empty values rather than null unless null is passed in. toString gives a short display
 * label, while HelperPaymentAccounts builds the full stored form.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

public class Payment {

    String cardNumber;
    String dateExp;
    String ccv;
    String cardName;
    String defaultPayment;
    String corp_name;
    int corp_id;

    /**
     * The type codes are instance fields with the fixed values 0, 1 and 2, so callers compare
     * getType against them through an instance.
     */
    public int TYPE_CREDITCARD=0;
    public int TYPE_CORPORATE=1;
    public int TYPE_CASH=2;
    int type;
    /**
     * Construction with no arguments means cash.
     */
    public Payment(){
        corp_name="";
        corp_id=0;
        cardNumber="";
        dateExp="";
        ccv="";
        cardName="";
        defaultPayment="";
        type=TYPE_CASH;

    }

    public Payment(int corp_id,String corp_name){
        this.corp_name=corp_name;
        this.corp_id=corp_id;
        cardNumber="";
        dateExp="";
        ccv="";
        cardName="";
        defaultPayment="";
        type=TYPE_CORPORATE;

    }
    /**
     * Argument order is number, expiry, ccv, name, default flag, which differs from the text order
     * HelperPaymentAccounts uses.
     */
    public Payment(String cardNumber, String dateExp, String ccv, String cardName, String defaultPayment) {
        this.corp_name="";
        this.corp_id=0;
        this.cardNumber = cardNumber;
        this.dateExp = dateExp;
        this.ccv = ccv;
        this.cardName = cardName;
        this.defaultPayment = defaultPayment;
        type=TYPE_CREDITCARD;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getDateExp() {
        return dateExp;
    }

    public void setDateExp(String dateExp) {
        this.dateExp = dateExp;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(String ccv) {
        this.ccv = ccv;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getDefaultPayment() {
        return defaultPayment;
    }

    public void setDefaultPayment(String defaultPayment) {
        this.defaultPayment = defaultPayment;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    public int getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(int corp_id) {
        this.corp_id = corp_id;
    }

    public int getType() {
        return type;
    }

    /**
     * Setting a value other than 0, 1 or 2 makes toString return "".
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        String paymState="";
        if(type ==TYPE_CASH){
            paymState+="" +
                    "Cash";
        }
        if(type ==TYPE_CREDITCARD){
            // Only the card name is shown, for example "CC: Home".
            paymState+="CC: "+cardName;
        }
        if(type ==TYPE_CORPORATE){
            paymState+="On Account: "+corp_name;
        }
        return paymState;
    }
}
