/*
 * Exposes a plain View through ViewBinding; getRoot returns rootView, null until it is assigned.
 */
package com.example.yinleme.zhuanzhuandashi.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class LayoutLineBinding implements ViewBinding {
  public View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }
}
