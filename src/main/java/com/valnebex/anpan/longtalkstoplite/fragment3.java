package com.valnebex.anpan.longtalkstoplite;

import android.support.v4.app.Fragment;

/**
 * Page 3 of MainActivity's pager.
 */
public class fragment3 extends Fragment {
}
