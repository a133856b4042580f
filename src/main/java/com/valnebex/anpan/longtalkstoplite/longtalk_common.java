package com.valnebex.anpan.longtalkstoplite;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Helpers shared by the app's screens.
 */
public class longtalk_common {

    // SoftBankのSIMオペレーターコード(MCC 440, MNC 20)
    static final String SB_SIM_OPERATOR = "44020";

    /**
     * True when the SIM is SoftBank's. No SIM gives an empty operator code, so false.
     */
    public boolean GetCarrierSBSetting(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return SB_SIM_OPERATOR.equals(tm.getSimOperator());
    }
}
