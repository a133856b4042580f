package com.valnebex.anpan.longtalkstoplite;

import android.support.v4.app.Fragment;

/**
 * Page 4 of MainActivity's pager.
 */
public class fragment4 extends Fragment {
}
