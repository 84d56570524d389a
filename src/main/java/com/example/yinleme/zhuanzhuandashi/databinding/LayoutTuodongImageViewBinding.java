/*
 * Exposes a SubtitlesImageView, the draggable image sticker container, as a ViewBinding root;
 * getRoot returns rootView, null until assigned.
 */
package com.example.yinleme.zhuanzhuandashi.databinding;

import androidx.viewbinding.ViewBinding;

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView;

public final class LayoutTuodongImageViewBinding implements ViewBinding {
  public SubtitlesImageView rootView;

  @Override
  public SubtitlesImageView getRoot() {
    return rootView;
  }
}
