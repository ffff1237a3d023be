package com.fenneno.app.bean;

/**
 * One row of the address table: a district, its id and the id of the district it belongs to (0
 * for a province).
 */
public class Addr {

    int districtID;
    int pid;
    String districtName;

    public int getDistrictID() {
        return districtID;
    }

    public void setDistrictID(int districtID) {
        this.districtID = districtID;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
