/*
 * Binds the views of the activity_jxy_video layout to Java fields and to one bindable
 * VideoViewEntity. Each view reference is received once through the constructor from the concrete
 * subclass and never reassigned. Every static inflate and bind factory resolves to
 * ViewDataBinding's inflateInternal or bind with R.layout.activity_jxy_video. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent(). Storing the entity and
 * reacting to its changes are left to the subclass through setEntity.
 */
package com.zalrorex.meetinglibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.zalrorex.meetinglibrary.R;
import com.zalrorex.meetinglibrary.VideoViewEntity;
import com.zalrorex.meetinglibrary.widget.BubbleLayout;
import com.zalrorex.meetinglibrary.widget.ClickImageView;
import com.zalrorex.meetinglibrary.widget.ProgressView;

public abstract class ActivityJxyVideoBinding extends ViewDataBinding {
  @NonNull
  public final ClickImageView btnCamera;

  @NonNull
  public final LinearLayout btnCameraLayout;

  @NonNull
  public final ClickImageView btnHangup;

  @NonNull
  public final LinearLayout btnHangupLayout;

  @NonNull
  public final ClickImageView btnSwitchOut;

  @NonNull
  public final LinearLayout btnSwitchOutLayout;

  @NonNull
  public final ClickImageView btnSwitchVoice;

  @NonNull
  public final LinearLayout btnSwitchVoiceLayout;

  @NonNull
  public final ClickImageView btnSwitchcamera;

  @NonNull
  public final LinearLayout btnSwitchcameraLayout;

  @NonNull
  public final ProgressView imageTips;

  @NonNull
  public final ClickImageView imgSelf;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final BubbleLayout tipsLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvCamera;

  @NonNull
  public final TextView tvSwitchOut;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final ConstraintLayout viewOptions;

  @NonNull
  public final VideoUIView yuvPeer;

  @NonNull
  public final VideoUIView yuvSelf;

  /**
   * Holds the entity last given to setEntity; it stays null until a caller sets it, and getEntity
   * returns it as is.
   */
  @Bindable
  protected VideoViewEntity mEntity;

  /**
   * _localFieldCount is how many observable objects the binding can track; the subclass passes 1,
   * for the entity alone.
   */
  protected ActivityJxyVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClickImageView btnCamera, LinearLayout btnCameraLayout, ClickImageView btnHangup,
      LinearLayout btnHangupLayout, ClickImageView btnSwitchOut, LinearLayout btnSwitchOutLayout,
      ClickImageView btnSwitchVoice, LinearLayout btnSwitchVoiceLayout,
      ClickImageView btnSwitchcamera, LinearLayout btnSwitchcameraLayout,
      ProgressView imageTips, ClickImageView imgSelf, ConstraintLayout root, BubbleLayout tipsLayout,
      TextView title, TextView tvCamera, TextView tvSwitchOut, TextView tvTime,
      ConstraintLayout viewOptions, VideoUIView yuvPeer, VideoUIView yuvSelf) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCamera = btnCamera;
    this.btnCameraLayout = btnCameraLayout;
    this.btnHangup = btnHangup;
    this.btnHangupLayout = btnHangupLayout;
    this.btnSwitchOut = btnSwitchOut;
    this.btnSwitchOutLayout = btnSwitchOutLayout;
    this.btnSwitchVoice = btnSwitchVoice;
    this.btnSwitchVoiceLayout = btnSwitchVoiceLayout;
    this.btnSwitchcamera = btnSwitchcamera;
    this.btnSwitchcameraLayout = btnSwitchcameraLayout;
    this.imageTips = imageTips;
    this.imgSelf = imgSelf;
    this.root = root;
    this.tipsLayout = tipsLayout;
    this.title = title;
    this.tvCamera = tvCamera;
    this.tvSwitchOut = tvSwitchOut;
    this.tvTime = tvTime;
    this.viewOptions = viewOptions;
    this.yuvPeer = yuvPeer;
    this.yuvSelf = yuvSelf;
  }

  /**
   * Implementations must store the entity, observe it for property changes and schedule a rebind
   * so the views reflect it.
   */
  public abstract void setEntity(@Nullable VideoViewEntity entity);

  @Nullable
  public VideoViewEntity getEntity() {
    return mEntity;
  }

  /**
   * When attachToParent is true, the inflated layout root is added to parent; either way parent
   * supplies the layout params.
   */
  @NonNull
  public static ActivityJxyVideoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a null component makes inflateInternal bind without a custom DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ActivityJxyVideoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityJxyVideoBinding>inflateInternal(inflater, R.layout.activity_jxy_video, parent, attachToParent, component);
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container until the caller adds it to one.
   */
  @NonNull
  public static ActivityJxyVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityJxyVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityJxyVideoBinding>inflateInternal(inflater, R.layout.activity_jxy_video, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_jxy_video layout; the result is cast to this
   * type.
   */
  @NonNull
  public static ActivityJxyVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityJxyVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind looks up the binding class registered for this layout id, so the cast holds
    // only when the view is that layout's root.
    return (ActivityJxyVideoBinding)bind(component, view, R.layout.activity_jxy_video);
  }
}
