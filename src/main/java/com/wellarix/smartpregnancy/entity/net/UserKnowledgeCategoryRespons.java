package com.wellarix.smartpregnancy.entity.net;

/** Reply of the user knowledge category call; cids are the chosen category ids. */
public class UserKnowledgeCategoryRespons extends BaseResponsBean {
    public Data return_data;

    public static class Data {
        public String cids;
    }
}
