package com.valnebex.anpan.longtalkstoplite;

import android.support.v4.app.Fragment;

/**
 * Page 2 of MainActivity's pager.
 */
public class fragment2 extends Fragment {
}
