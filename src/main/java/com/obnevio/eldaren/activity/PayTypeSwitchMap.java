package com.obnevio.eldaren.activity;

import payment.PayChannel;

/**
 * Indexed by PayChannel ordinal. The seven listed types map to 1–7 in this order. Any other type
 * reads 0, so no case matches it.
 */
public final class PayTypeSwitchMap {
    public static final int[] $SwitchMap$pay$PayType = new int[PayChannel.values().length];

    static {
        $SwitchMap$pay$PayType[PayChannel.ALIPAY_APP.ordinal()] = 1;
        $SwitchMap$pay$PayType[PayChannel.WXPAY_APP_RECURRING.ordinal()] = 2;
        $SwitchMap$pay$PayType[PayChannel.WXPAY_APP.ordinal()] = 3;
        $SwitchMap$pay$PayType[PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN.ordinal()] = 4;
        $SwitchMap$pay$PayType[PayChannel.ALIPAY_APP_RECURRING.ordinal()] = 5;
        $SwitchMap$pay$PayType[PayChannel.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.ordinal()] = 6;
        $SwitchMap$pay$PayType[PayChannel.BALANCE_NON_ITUNES.ordinal()] = 7;
    }
}
