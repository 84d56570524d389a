/*
 * Exposes a SubtitlesTextView as a ViewBinding root; getRoot returns the public rootView field,
 * which stays null until something assigns it.
 */
package com.example.yinleme.zhuanzhuandashi.databinding;

import androidx.viewbinding.ViewBinding;

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView;

public final class LayoutTuodongViewBinding implements ViewBinding {
  public SubtitlesTextView rootView;

  @Override
  public SubtitlesTextView getRoot() {
    return rootView;
  }
}
