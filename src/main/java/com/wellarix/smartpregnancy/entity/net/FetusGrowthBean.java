/*
 * Holds one week's fetus growth data, which FetusGrowthListBean returns as return_data. Stature
 * and weight are kept as text, and breedDay as an int.
 */
package com.wellarix.smartpregnancy.entity.net;

/** Fetus growth data of one week. */
public class FetusGrowthBean {
    private String fetusstature;
    private String fetusweight;
    /**
     * breedDay is the only numeric field, so it reads 0 rather than null when never set.
     */
    private int breedDay;
    private String szfy;
    private String jdtd;

    public String getFetusstature() {
        return fetusstature;
    }

    public void setFetusstature(String fetusstature) {
        this.fetusstature = fetusstature;
    }

    public String getFetusweight() {
        return fetusweight;
    }

    public void setFetusweight(String fetusweight) {
        this.fetusweight = fetusweight;
    }

    public int getBreedDay() {
        return breedDay;
    }

    public void setBreedDay(int breedDay) {
        this.breedDay = breedDay;
    }

    public String getSzfy() {
        return szfy;
    }

    public void setSzfy(String szfy) {
        this.szfy = szfy;
    }

    public String getJdtd() {
        return jdtd;
    }

    public void setJdtd(String jdtd) {
        this.jdtd = jdtd;
    }
}
