/*
 * Holds one match entry, with every field a String taken as is from the server's JSON and not
 * validated. The setters are public so the fragments can fill it. All getters except gettarih are
 * package-private, so only classes in this adapters package read the id, price, result, teams,
 * ratio, league and prediction.
 */
package com.obnora.gotips.adapters;

public class MainModel {
    private String tarih;
    private String oran;
    private String tahmin;
    private String takim1;
    private String takim2;
    private String lig;
    private String id;
    private String durum;
    private String price;

    String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * PaidAdapter passes this value to Integer.parseInt, so for paid entries it must be a decimal
     * integer string.
     */
    String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    String getdurum() {
        return durum;
    }

    public void setdurum(String durum) {
        this.durum = durum;
    }

    public String gettarih() {
        return tarih;
    }

    public void settarih(String tarih) {
        this.tarih = tarih;
    }

    String gettakim1() {
        return takim1;
    }

    public void settakim1(String takim1) {
        this.takim1 = takim1;
    }

    String gettakim2() {
        return takim2;
    }

    public void settakim2(String takim2) {
        this.takim2 = takim2;
    }

    String getoran() {
        return oran;
    }

    public void setoran(String oran) {
        this.oran = oran;
    }

    public void setlig(String lig) {
        this.lig = lig;
    }

    String getlig() {
        return lig;
    }

    String gettahmin() {
        return tahmin;
    }

    public void settahmin(String tahmin) {
        this.tahmin = tahmin;
    }
}
