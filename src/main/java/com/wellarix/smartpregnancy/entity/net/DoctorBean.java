package com.wellarix.smartpregnancy.entity.net;

/** Reply of the ask/look doctor call. */
public class DoctorBean extends BaseResponsBean {
    public Doctor return_data;

    public static class Doctor {
        public String doctor_url;
    }
}
