package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the knowledge list and search calls. */
public class KnowledgeListResBean extends BaseResponsBean {
    public List<KnowledgeListDateBean> return_data;
}
