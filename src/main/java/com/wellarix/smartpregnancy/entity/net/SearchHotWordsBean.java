/*
 * Holds one hot search key word from SearchHotWordsResBean's return_data list.
 */
package com.wellarix.smartpregnancy.entity.net;

public class SearchHotWordsBean {
    public String key_word;
}
