package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the knowledge category call. */
public class KnowledgeCategoryResBean extends BaseResponsBean {
    public List<KnowledgeCategoryDateBean> return_data;
}
