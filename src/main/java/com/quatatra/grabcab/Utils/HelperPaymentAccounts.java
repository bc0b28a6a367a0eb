/*
 * Turns Payment objects into a one-line text form and back, and keeps a list of corporate accounts
 * in a private SharedPreferences file. payment2Str writes "Cash", "CC(name,number,ccv,expiry)" or
 * "OnAccount(id,name)", and str2Payment parses those same shapes, returning null for anything
 * else. Corporate accounts live under a counter key "nb" plus numbered keys "corp_name_N" and
 * "corp_id_N" for N from 1 to nb. Reads walk the numbers downward, and removal rebuilds the
 * numbering by clearing the file and re-adding the accounts that remain.
 */
package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class HelperPaymentAccounts {
    Context context;

    /**
     * Every method opens this one preferences file, so clearing it wipes the counter and all
     * numbered account keys together.
     */
    String pref_file = "corporate_preferences";

    public  HelperPaymentAccounts(Context context){
        this.context = context;
    }

    /**
     * The text depends only on the type, and a type other than the three codes yields "". For
     * example, corporate id 7 named "North" becomes "OnAccount(7,North)".
     */
    public String payment2Str(Payment payment){
        String payStr = "";
        if (payment.getType() == payment.TYPE_CASH) {
            payStr = payStr + "Cash";
        }
        if (payment.getType() == payment.TYPE_CORPORATE) {
            payStr = payStr + "OnAccount" + "(" + payment.getCorp_id() + "," + payment.getCorp_name() + ")";
        }
        if (payment.getType() == payment.TYPE_CREDITCARD) {
            payStr = payStr + "CC" +"("+ payment.getCardName()+","+payment.getCardNumber()+","
                    +payment.getCcv()+","+payment.getDateExp()+")";
        }

        return payStr;
    }

    /**
     * Throws NullPointerException on null input; unparsable text returns null.
     */
    public Payment str2Payment(String paystr){
        if (paystr.equals("Cash")){
            return new Payment();
        }
        // The length check requires at least one character after the "CC" prefix.
        if ((paystr.length()>2) && (paystr.startsWith("CC"))){
            int iparenth = paystr.indexOf('(');
            if (iparenth>0){
                String tmp = paystr.substring(iparenth+1);
                int fparenth = tmp.indexOf(')');
                // fparenth is measured inside the text after '(', so 0 means empty parentheses and
                // is rejected just like a missing ')'.
                if (fparenth>0) {
                    tmp=tmp.substring(0,fparenth);
                    // split without a limit drops trailing empty fields, so an empty expiry leaves
                    // three parts and the method returns null.
                    String []tab = tmp.split(",");
                    if (tab.length >= 4) {
                        // The fields follow payment2Str order (name, number, ccv, expiry), but the
                        // constructor takes (number, expiry, ccv, name). For example,
                        // "CC(A,1111,222,0130)" gives card number "1111", expiry "0130", ccv "222"
                        // and name "A".
                        return new Payment(tab[1],tab[3],tab[2],tab[0],"");
                    }
                }
            }
        }else if ((paystr.length()>9) && (paystr.startsWith("OnAccount"))){
            int iparenth = paystr.indexOf('(');
            if (iparenth>0){
                String tmp = paystr.substring(iparenth+1);
                int fparenth = tmp.indexOf(')');
                if (fparenth>0) {
                    tmp=tmp.substring(0,fparenth);
                    // the name may itself hold commas
                    String []tab = tmp.split(",", 2);
                    if (tab.length >= 2) {
                        int corp_id = 0;
                        try {
                            // A non-numeric id such as "OnAccount(x,North)" makes parseInt throw,
                            // and the method returns null.
                            corp_id = Integer.parseInt(tab[0]);
                            return new Payment(corp_id,tab[1]);
                        }catch(Exception exc){
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Appends without checking for an existing id, so the same account can be stored twice. For
     * example, with nb at 2 the new account goes to index 3 and nb becomes 3. commit writes
     * synchronously.
     */
    public void addCorporateAccount(int corp_id, String corp_name){
        SharedPreferences pref = context.getSharedPreferences(pref_file,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int nb = pref.getInt("nb",0);
        nb++;
        String namekey = "corp_name_"+nb;
        String idkey = "corp_id_"+nb;
        editor.putInt("nb", nb);
        editor.putString(namekey,corp_name);
        editor.putInt(idkey,corp_id);
        editor.commit();
    }

    /**
     * Walks from nb down to 1, so the newest account comes first. A missing key reads as "" or 0
     * rather than being skipped.
     */
    public ArrayList<Payment> getCorporateAccounts(){
        ArrayList<Payment> accounts = new ArrayList<Payment>();
        SharedPreferences pref = context.getSharedPreferences(pref_file,Context.MODE_PRIVATE);
        int nb = pref.getInt("nb",0);
        while (nb>0){
            String namekey = "corp_name_"+nb;
            String idkey = "corp_id_"+nb;
            String corp_name = pref.getString(namekey,"");
            int corp_id = pref.getInt(idkey,0);
            Payment payAcc = new Payment(corp_id,corp_name);
            accounts.add(payAcc);
            nb--;
        }
        return accounts;
    }

    /**
     * The list must be read before the file is cleared. Every entry with a matching id is dropped,
     * duplicates included, and the remaining accounts are renumbered from 1 in their original
     * order.
     */
    public void removeCorporateAccount(int corp_id){
        ArrayList<Payment> accs = getCorporateAccounts();
        // rebuild the stored list without the removed account, oldest first (accs is newest first)
        removeAllAccounts();
        for (int i=accs.size()-1; i>=0;i--){
            Payment pay = accs.get(i);
            if (pay.getCorp_id()!=corp_id){
                addCorporateAccount(pay.corp_id,pay.corp_name);
            }
        }
    }

    public void removeAllAccounts(){
        SharedPreferences pref = context.getSharedPreferences(pref_file,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
