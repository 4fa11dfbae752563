package com.wellarix.smartpregnancy.entity.net;

import java.util.ArrayList;

/** Reply of the label list call. */
public class PersonlabelBean extends BaseResponsBean {
    public ArrayList<LabelList> return_data;
}
