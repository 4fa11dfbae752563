package com.wellarix.smartpregnancy.entity.net;

import java.util.List;

/** Reply of the hot key word call. */
public class SearchHotWordsResBean extends BaseResponsBean {
    public List<SearchHotWordsBean> return_data;
}
