package com.wellarix.smartpregnancy.entity.net;

/** Reply of the custom public parameter call. */
public class CustomPublicBean extends BaseResponsBean {
    public CustomPublic return_data;

    /** A key/value parameter of the user; isState marks it as not yet on the server. */
    public static class CustomPublic {
        public String uid;
        public boolean isState;
        private String key_name;
        private String text_value;

        public String getKey_name() {
            return key_name;
        }

        public void setKey_name(String key_name) {
            this.key_name = key_name;
        }

        public String getText_value() {
            return text_value;
        }

        public void setText_value(String text_value) {
            this.text_value = text_value;
        }
    }
}
