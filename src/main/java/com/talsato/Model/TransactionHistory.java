/*
 * Holds one transaction record: date, booking id, start and end addresses, earning and commission,
 * all as strings set together by the constructor and replaceable one at a time.
 */
package com.talsato.Model;

public class TransactionHistory {

    /**
     * Earning and commission stay text, so any sum or comparison needs parsing by the caller,
     * which fails on empty or non-numeric values.
     */
    String tr_date,tr_bookid,tr_fromadd,tr_toaddress,tr_earning,tr_comission;

    /**
     * All six parameters are Strings, so a wrong order still compiles; the order is date, booking
     * id, from address, to address, earning, commission.
     */
    public TransactionHistory(String tr_date, String tr_bookid, String tr_fromadd, String tr_toaddress, String tr_earning, String tr_comission) {
       this.tr_date=tr_date;
        this.tr_bookid=tr_bookid;
        this.tr_fromadd=tr_fromadd;
        this.tr_toaddress=tr_toaddress;
        this.tr_earning=tr_earning;
        this.tr_comission=tr_comission;
    }

    public String getTr_date() {
        return tr_date;
    }

    public void setTr_date(String tr_date) {
        this.tr_date = tr_date;
    }

    public String getTr_bookid() {
        return tr_bookid;
    }

    public void setTr_bookid(String tr_bookid) {
        this.tr_bookid = tr_bookid;
    }

    public String getTr_fromadd() {
        return tr_fromadd;
    }

    public void setTr_fromadd(String tr_fromadd) {
        this.tr_fromadd = tr_fromadd;
    }

    public String getTr_toaddress() {
        return tr_toaddress;
    }

    public void setTr_toaddress(String tr_toaddress) {
        this.tr_toaddress = tr_toaddress;
    }

    public String getTr_earning() {
        return tr_earning;
    }

    public void setTr_earning(String tr_earning) {
        this.tr_earning = tr_earning;
    }

    public String getTr_comission() {
        return tr_comission;
    }

    public void setTr_comission(String tr_comission) {
        this.tr_comission = tr_comission;
    }
}
