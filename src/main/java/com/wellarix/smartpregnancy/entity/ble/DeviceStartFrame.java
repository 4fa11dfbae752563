package com.wellarix.smartpregnancy.entity.ble;

/**
 * The start frame of one history transfer: the time of the first sample (ms), the sampling
 * interval (s), the number of samples and the number of packages they come in.
 */
public class DeviceStartFrame {

    private long startTime;
    private int adoptInterval;
    private int dataNumber;
    private int pkgNumber;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getAdoptInterval() {
        return adoptInterval;
    }

    public void setAdoptInterval(int adoptInterval) {
        this.adoptInterval = adoptInterval;
    }

    public int getDataNumber() {
        return dataNumber;
    }

    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }

    public int getPkgNumber() {
        return pkgNumber;
    }

    public void setPkgNumber(int pkgNumber) {
        this.pkgNumber = pkgNumber;
    }
}
