/*
 * Holds one payment method of three kinds (cash, corporate account or credit card), and the
 * constructor used fixes the type code. Fields that do not belong to that kind are set to "" or 0.
 * The type codes are public instance fields rather than constants, so callers compare against them
 * through an instance, as HelperPaymentAccounts does with payment.TYPE_CASH.
 */
package com.quatatra.grabcab.Utils;

public class Payment {
    /**
     * The codes are 0 for card, 1 for corporate and 2 for cash. Being public and non-final, each
     * instance holds its own modifiable copy.
     */
    public int TYPE_CREDITCARD = 0;
    public int TYPE_CORPORATE = 1;
    public int TYPE_CASH = 2;
    String corp_name;
    int corp_id;
    String cardNumber;
    String dateExp;
    String ccv;
    String cardName;
    /**
     * Only the card constructor and setDefaultPayment give this a value other than "".
     */
    String defaultPayment;

    int type;

    public Payment(){
        this.corp_name = "";
        this.corp_id = 0;
        this.cardNumber = "";
        this.dateExp = "";
        this.ccv = "";
        this.cardName = "";
        this.defaultPayment = "";
        type = TYPE_CASH;
    }

    public Payment(int corp_id, String corp_name){
        this.corp_name = corp_name;
        this.corp_id = corp_id;
        this.cardNumber = "";
        this.dateExp = "";
        this.ccv = "";
        this.cardName = "";
        this.defaultPayment = "";
        type = TYPE_CORPORATE;
    }

    /**
     * The argument order is number, expiry, ccv, name, unlike the name-first order of the
     * "CC(...)" text.
     */
    public Payment( String cardNumber, String dateExp, String ccv, String cardName, String defaultPayment){
        this.corp_name = "";
        this.corp_id = 0;
        this.cardNumber = cardNumber;
        this.dateExp = dateExp;
        this.ccv = ccv;
        this.cardName = cardName;
        this.defaultPayment = defaultPayment;
        type = TYPE_CREDITCARD;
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
     * Changes only the code; fields of the previous kind stay as they were.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gives a short label without card number or ccv. For example, a corporate account named
     * "North" shows as "On Account: North"; an unknown type gives "".
     */
    public String toString(){
        String payStr = "";
        if (type == TYPE_CASH) {
            payStr = payStr + "Cash";
        }

        if (type == TYPE_CREDITCARD) {
            payStr = payStr + "CC: " + cardName;
        }
        if (type == TYPE_CORPORATE){
            payStr = payStr + "On Account: " + corp_name;
        }

        return payStr;
    }
}
