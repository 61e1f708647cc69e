package com.evernote.ui;

/**
 * The super-VIP payment screen. Its close button finishes it (SuperVipCloseClickListener); its
 * upgrade button hands the screen's intent on to the tier carousel (SuperVipUpgradeClickListener).
 */
public class SuperVipPaymentActivity extends EvernoteFragmentActivity {
}
