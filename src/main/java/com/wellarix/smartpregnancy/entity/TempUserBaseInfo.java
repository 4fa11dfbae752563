package com.wellarix.smartpregnancy.entity;

import java.io.Serializable;

/**
 * Cycle base data waiting for upload by CommitPeriodInfoService: the user id, the data as JSON,
 * and whether the settings screen was opened from another flow (state true).
 */
public class TempUserBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String content;
    private boolean state;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
