package com.wellarix.smartpregnancy.entity.db;

import org.litepal.crud.LitePalSupport;

/**
 * One day's BBT, stored through LitePal: the day (yyyyMMdd), the BBT, how it was found
 * (bbtType, "1" for a basal value), whether the device was worn, whether it is a fever, the
 * high-low range, and whether it has been sent to the server (isCommitServer, 1 when sent).
 */
public class TemperatureDB extends LitePalSupport {

    private String date;
    private float bbt;
    private String bbtType;
    private boolean adorn;
    private boolean fever;
    private float bbtRange;
    private float isCommitServer;

    public TemperatureDB() {
    }

    public TemperatureDB(String date, float bbt, String type, boolean adorn, boolean fever, float bbtRange,
                         float isCommitServer) {
        this.date = date;
        this.bbt = bbt;
        this.bbtType = type;
        this.adorn = adorn;
        this.fever = fever;
        this.bbtRange = bbtRange;
        this.isCommitServer = isCommitServer;
    }

    public String getDate() {
        return date;
    }

    public TemperatureDB setDate(String date) {
        this.date = date;
        return this;
    }

    public float getBbt() {
        return bbt;
    }

    public TemperatureDB setBbt(float bbt) {
        this.bbt = bbt;
        return this;
    }

    public String getType() {
        return bbtType;
    }

    public TemperatureDB setType(String type) {
        this.bbtType = type;
        return this;
    }

    public boolean isAdorn() {
        return adorn;
    }

    public TemperatureDB setAdorn(boolean adorn) {
        this.adorn = adorn;
        return this;
    }

    public boolean isFever() {
        return fever;
    }

    public TemperatureDB setFever(boolean fever) {
        this.fever = fever;
        return this;
    }

    public float getBbtRange() {
        return bbtRange;
    }

    public TemperatureDB setBbtRange(float bbtRange) {
        this.bbtRange = bbtRange;
        return this;
    }

    public float getIsCommitServer() {
        return isCommitServer;
    }

    public TemperatureDB setIsCommitServer(float isCommitServer) {
        this.isCommitServer = isCommitServer;
        return this;
    }
}
