/*
 * Exposes the app's own CardView widget through ViewBinding; getRoot returns rootView, null until
 * something assigns it.
 */
package com.example.yinleme.zhuanzhuandashi.databinding;

import androidx.viewbinding.ViewBinding;

import com.example.yinleme.zhuanzhuandashi.widget.cardview.CardView;

public final class ItemYasuoMeunList1Binding implements ViewBinding {
  public CardView rootView;

  @Override
  public CardView getRoot() {
    return rootView;
  }
}
