package com.valnebex.anpan.longtalkstoplite;

/**
 * SoftBank first boot, for a user without the flat-rate call option. Done works as for a
 * subscriber; only the message differs.
 */
public class SBFirstBootNonSubscriberActivity extends SBFirstBootSubscriberActivity {

    public SBFirstBootNonSubscriberActivity() {
        mLayout = R.layout.activity_sb_first_boot_non_subscriber;
    }
}
