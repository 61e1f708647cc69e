/*
 * Supplies a single ViewPager2 page for NewPaymentActivity. When superVip is set, the page is a
 * PayTab built with the SUPER_VIP pack type and the offer and promo codes from the activity's
 * intent extras. Otherwise the activity creates the payment fragment. The flag is read only inside
 * createFragment, so it must be set before the page is created.
 */
package com.evernote.payment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evernote.paymentNew.PayTab.common.PayTabFactory;

import payment.PackType;
import paytab.PayTabArgs;

public class TierPaymentAdapter extends FragmentStateAdapter {


  NewPaymentActivity activity;

  private boolean superVip;

  public TierPaymentAdapter(@NonNull FragmentActivity fragmentActivity) {
    super(fragmentActivity);
    // The cast requires the host to be a NewPaymentActivity; any other activity fails here.
    activity = (NewPaymentActivity) fragmentActivity;
  }

  @NonNull
  @Override
  public Fragment createFragment(int position) {
    if (superVip) {
      PayTabArgs.Builder builder = new PayTabArgs.Builder();
      builder.setPackType(PackType.SUPER_VIP);
      builder.setOfferCode(activity.getIntent()
        .getStringExtra("paymentOfferCode"));
      builder.setPromoCode(activity.getIntent()
        .getStringExtra("super_promo_code"));
      return PayTabFactory.newInstance(builder.build());
    }
    return activity.createPaymentFragment();
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  public void setSuperVip(boolean superVip) {
    this.superVip = superVip;
  }
}
