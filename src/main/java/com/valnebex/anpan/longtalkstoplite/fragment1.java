package com.valnebex.anpan.longtalkstoplite;

import android.support.v4.app.Fragment;

/**
 * Page 1 of MainActivity's pager.
 */
public class fragment1 extends Fragment {
}
