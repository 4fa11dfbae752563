package com.wellarix.smartpregnancy.activity;

/**
 * Shows a recommended article from the home page: the page at "recommend_url" under the title "recommend_title" (RecommendAdapter).
 */
public class RecommendActivity extends WebPageActivity {

    public RecommendActivity() {
        super("recommend_title", "recommend_url", "RecommendActivity");
    }
}
