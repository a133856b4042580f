package com.valnebex.anpan.longtalkstoplite;

import android.support.v4.app.Fragment;

/**
 * Page 0 of MainActivity's pager.
 */
public class fragment0 extends Fragment {
}
