package com.wellarix.smartpregnancy.activity;

import android.os.Bundle;

/**
 * Shows the page behind an advert ("url"), titled with the page's own title. "key" true means it
 * was opened from an advert in place of the next screen: when the splash advert led here and no
 * home page is open, leaving it goes on to the screen the splash would have opened.
 */
public class AdvertUrlActivity extends WebPageActivity {

    private boolean fromAdvert;

    public AdvertUrlActivity() {
        super(null, "url", "AdvertUrlActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromAdvert = getIntent().getBooleanExtra("key", false);
    }

    @Override
    protected void onPageTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected void onBeforeExit() {
        if (fromAdvert && HomeActivity.instance == null) {
            AdvertisingActivity.openNextScreen(this);
        }
    }
}
