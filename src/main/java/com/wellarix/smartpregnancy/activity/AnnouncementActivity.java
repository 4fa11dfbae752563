package com.wellarix.smartpregnancy.activity;

/**
 * Shows an announcement from the home page: the page at "announce_url" under the title "announce_title" (AnnouncementAdapter).
 */
public class AnnouncementActivity extends WebPageActivity {

    public AnnouncementActivity() {
        super("announce_title", "announce_url", "AnnouncementActivity");
    }
}
