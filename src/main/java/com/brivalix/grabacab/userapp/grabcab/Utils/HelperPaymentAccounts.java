/*
 * Converts payment choices to and from a one-line text form, and keeps a list of corporate
 * accounts in the private "corporate_preferences" SharedPreferences file. The list is stored as a
 * count under "nb" plus numbered keys corp_name_1..corp_name_nb and corp_id_1..corp_id_nb.
 * addCorporateAccount appends to it and getCorporateAccounts reads it back newest first.
 * removeCorporateAccount rebuilds the whole file through removeAllAccounts and
 * addCorporateAccount. str2Payment parses the text forms that payment2Str writes.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class HelperPaymentAccounts {
    Context context;
    String pref_file="corporate_preferences";

    public HelperPaymentAccounts(Context _context) {
        this.context=_context;
    }

    /**
     * Builds the text that str2Payment parses: "Cash", "OnAccount(id,name)" or
     * "CC(cardName,cardNumber,ccv,dateExp)"; for example, account 12 named Blue gives
     * "OnAccount(12,Blue)". A type other than the three constants yields "".
     */
    public String payment2Str(Payment _p){
        String payStr="";
        if(_p.getType() ==_p.TYPE_CASH){
            payStr+="" +
                    "Cash";
        }
        if(_p.getType() ==_p.TYPE_CORPORATE){
            payStr+="OnAccount("+_p.getCorp_id()+","+_p.getCorp_name()+")";
        }
        if(_p.getType() ==_p.TYPE_CREDITCARD){
            payStr+="CC("+_p.getCardName()+","+_p.getCardNumber()+","+_p.getCcv()+","+_p.getDateExp()+")";
        }
        return payStr;
    }

    /**
     * Returns null for any text that matches no form, and "Cash" must match exactly. Fields are
     * split on ',' between the first '(' and the next ')', so a value containing ',' or ')' shifts
     * or cuts the fields. For CC, split drops trailing empty fields, so "CC(n,1,2,)" has three
     * fields and gives null.
     */
    public Payment str2Payment(String _str){
        if(_str.equals("Cash")){
            return new Payment();
        }else if(_str.length()>2&&_str.startsWith("CC")){
            int idx=_str.indexOf('(');
            if (idx>0){
                String inner=_str.substring(idx+1);
                int end=inner.indexOf(')');
                if (end>0){
                    String[] fields=inner.substring(0,end).split(",");
                    if(fields.length>=4){
                        // Card order in the text is name, number, ccv, expiry, while the
                        // constructor takes number, expiry, ccv, name.
                        return new Payment(fields[1],fields[3],fields[2],fields[0],"");
                    }
                }
            }
        }else if(_str.length()>9&&_str.startsWith("OnAccount")){
            int idx=_str.indexOf('(');
            if (idx>0){
                String inner=_str.substring(idx+1);
                int end=inner.indexOf(')');
                if (end>0){
                    String[] fields=inner.substring(0,end).split(",");
                    if(fields.length>=2){
                        try{
                            // A non-numeric id, such as in "OnAccount(x,Blue)", throws here and
                            // the method returns null.
                            int id=Integer.parseInt(fields[0]);
                            return new Payment(id,fields[1]);
                        }catch (Exception e){}
                        return null;
                    }
                }
            }
        }
        return null;
    }
    public void addCorporateAccount(int corp_id,String corp_name){

        SharedPreferences sp=context.getSharedPreferences(pref_file,Context.MODE_PRIVATE);
        SharedPreferences.Editor spe=sp.edit();

        // nb is both the count of stored accounts and the highest index, so the new entry takes
        // nb+1; duplicates are not checked.
        int nb=sp.getInt("nb",0);

        String key="corp_name_"+(nb+1);
        String idKey="corp_id_"+(nb+1);

        spe.putInt("nb",nb+1);

        spe.putString(key,corp_name);
        spe.putInt(idKey,corp_id);

        // commit writes synchronously, so a read that follows sees the new entry.
        spe.commit();
    }
    public ArrayList<Payment> getCorporateAccounts(){
        ArrayList<Payment> list_c=new ArrayList<Payment>();
        SharedPreferences sp=context.getSharedPreferences(pref_file,Context.MODE_PRIVATE);
        int nb=sp.getInt("nb",0);
        // Reads from the highest index down, so the list is newest first; a missing key reads as
        // "" and 0.
        for(int i=nb;i>0;i--){
            String key="corp_name_"+(i);
            String idKey="corp_id_"+(i);
            String company=sp.getString(key,"");
            int account=sp.getInt(idKey,0);
            list_c.add(new Payment(account,company));
        }
        return list_c;
    }
    public void removeCorporateAccount(int _cid){
        ArrayList<Payment> list_c=getCorporateAccounts();
        // rebuild the stored list without the removed account, oldest first (list is newest first)
        removeAllAccounts();
        // Every entry whose id equals _cid is dropped, duplicates included; if none match, the
        // same list is written back unchanged.
        for (int i=list_c.size()-1;i>=0;i--){
            Payment paymentAcc=list_c.get(i);
            if(paymentAcc.getCorp_id()!=_cid) {
                addCorporateAccount(paymentAcc.corp_id, paymentAcc.corp_name);
            }
        }
    }
    public void removeAllAccounts(){
            SharedPreferences sp=context.getSharedPreferences(pref_file,Context.MODE_PRIVATE);
            SharedPreferences.Editor spe=sp.edit();
            // Clears the whole preferences file, count included, so later adds start again at
            // index 1.
            spe.clear();
            spe.commit();

    }
}
