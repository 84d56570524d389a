/*
 * Exposes a FrameLayout through ViewBinding; getRoot returns rootView, which is null until set.
 */
package com.example.yinleme.zhuanzhuandashi.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemPostActivityBinding implements ViewBinding {
  public FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
