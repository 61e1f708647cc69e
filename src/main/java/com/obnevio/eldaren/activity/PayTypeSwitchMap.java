package com.obnevio.eldaren.activity;

import pay.PayType;

/**
 * Indexed by PayType ordinal. The seven listed types map to 1–7 in this order. Any other type
 * reads 0, so no case matches it.
 */
public final class PayTypeSwitchMap {
    public static final int[] $SwitchMap$pay$PayType = new int[PayType.values().length];

    static {
        $SwitchMap$pay$PayType[PayType.ALIPAY_APP.ordinal()] = 1;
        $SwitchMap$pay$PayType[PayType.WXPAY_APP_RECURRING.ordinal()] = 2;
        $SwitchMap$pay$PayType[PayType.WXPAY_APP.ordinal()] = 3;
        $SwitchMap$pay$PayType[PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN.ordinal()] = 4;
        $SwitchMap$pay$PayType[PayType.ALIPAY_APP_RECURRING.ordinal()] = 5;
        $SwitchMap$pay$PayType[PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.ordinal()] = 6;
        $SwitchMap$pay$PayType[PayType.BALANCE_NON_ITUNES.ordinal()] = 7;
    }
}
