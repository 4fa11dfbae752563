/*
 * Wraps the antenatal-examination detail reply. BaseResponsBean supplies return_code and
 * return_message, and return_data holds one ReturnDataBean with six text fields, each read and
 * written only through its getter and setter. Nothing here checks or converts a value, so any
 * field that was never set stays null.
 */
package com.wellarix.smartpregnancy.entity.net;

/** Reply of the antenatal-examination detail call. */
public class AntenatalExamineInfoBean extends BaseResponsBean {
    /**
     * Nothing here links this field to return_code, so it can be null even after a successful
     * reply, until setReturn_data is called.
     */
    private ReturnDataBean return_data;

    public ReturnDataBean getReturn_data() {
        return return_data;
    }

    public void setReturn_data(ReturnDataBean return_data) {
        this.return_data = return_data;
    }

    public static class ReturnDataBean {
        /**
         * The examination time and the gestational weeks are kept as plain text. Nothing here
         * parses them into a date or a number.
         */
        private String antenataltime;
        private String gestationalweeks;
        /**
         * The three examination sections and attention are free text, with no length or format
         * rule in this class.
         */
        private String generalexamine;
        private String obstetricsexamine;
        private String auxiliaryexamine;
        private String attention;

        public String getAntenataltime() {
            return antenataltime;
        }

        public void setAntenataltime(String antenataltime) {
            this.antenataltime = antenataltime;
        }

        public String getGestationalweeks() {
            return gestationalweeks;
        }

        public void setGestationalweeks(String gestationalweeks) {
            this.gestationalweeks = gestationalweeks;
        }

        public String getGeneralexamine() {
            return generalexamine;
        }

        public void setGeneralexamine(String generalexamine) {
            this.generalexamine = generalexamine;
        }

        public String getObstetricsexamine() {
            return obstetricsexamine;
        }

        public void setObstetricsexamine(String obstetricsexamine) {
            this.obstetricsexamine = obstetricsexamine;
        }

        public String getAuxiliaryexamine() {
            return auxiliaryexamine;
        }

        public void setAuxiliaryexamine(String auxiliaryexamine) {
            this.auxiliaryexamine = auxiliaryexamine;
        }

        public String getAttention() {
            return attention;
        }

        public void setAttention(String attention) {
            this.attention = attention;
        }
    }
}
