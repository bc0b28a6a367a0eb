package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatatra.grabcab.R;

import java.util.ArrayList;

/**
 * Rows of view.Payment (layout row_payment): a card's name and masked number, or a corporate
 * account's name (HelperPaymentAccounts) with an "on account" line.
 */
public class AdapterPayment extends ArrayAdapter<Payment> {

    /** resource is not used: rows always use R.layout.row_payment (callers pass 0). */
    public AdapterPayment(Context context, int resource, ArrayList<Payment> payments) {
        super(context, resource, payments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_payment, parent, false);
        }
        Payment payment = getItem(position);
        TextView name = row.findViewById(R.id.rowPaymentName);
        TextView number = row.findViewById(R.id.rowPaymentNumber);
        if (payment.getType() == payment.TYPE_CORPORATE) {
            name.setText(payment.getCorp_name());
            number.setText(R.string.row_payment_corporate);
        } else if (payment.getType() == payment.TYPE_CREDITCARD) {
            name.setText(payment.getCardName());
            number.setText(maskCardNumber(payment.getCardNumber()));
        } else {
            name.setText(R.string.row_payment_cash);
            number.setText("");
        }
        return row;
    }

    /** Only the last four digits of a card number are shown. */
    private static String maskCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return "";
        }
        String digits = cardNumber.replace(" ", "");
        if (digits.length() <= 4) {
            return digits;
        }
        return "**** **** **** " + digits.substring(digits.length() - 4);
    }
}
