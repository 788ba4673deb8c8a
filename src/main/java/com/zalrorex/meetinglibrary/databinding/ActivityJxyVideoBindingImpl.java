/*
 * Pushes VideoViewEntity data into the views of activity_jxy_video using a bitmask of pending
 * changes. Bit 0x1 records a new or fully changed entity, 0x2 a change of its time property and
 * 0x4 a full invalidation. setEntity and the property callbacks only set bits and request a
 * rebind. executeBindings later reads and clears the mask under the object lock and copies the
 * entity's time into tvTime when any of those bits is set.
 */
package com.zalrorex.meetinglibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.zalrorex.meetinglibrary.BR;
import com.zalrorex.meetinglibrary.R;
import com.zalrorex.meetinglibrary.VideoViewEntity;
import com.zalrorex.meetinglibrary.widget.BubbleLayout;
import com.zalrorex.meetinglibrary.widget.ClickImageView;
import com.zalrorex.meetinglibrary.widget.ProgressView;

public class ActivityJxyVideoBindingImpl extends ActivityJxyVideoBinding {

  /**
   * No included sub-layouts, so mapBindings has none to resolve.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slot indexes in the bindings array; slots 0 and 1, the root and tvTime, are
   * absent because mapBindings finds those views by their binding tags instead.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.yuv_peer, 3);
    sViewsWithIds.put(R.id.yuv_self, 4);
    sViewsWithIds.put(R.id.img_self, 5);
    sViewsWithIds.put(R.id.view_options, 6);
    sViewsWithIds.put(R.id.btn_switch_out_layout, 7);
    sViewsWithIds.put(R.id.btn_switch_out, 8);
    sViewsWithIds.put(R.id.tv_switch_out, 9);
    sViewsWithIds.put(R.id.btn_switch_voice_layout, 10);
    sViewsWithIds.put(R.id.btn_switch_voice, 11);
    sViewsWithIds.put(R.id.btn_switchcamera_layout, 12);
    sViewsWithIds.put(R.id.btn_switchcamera, 13);
    sViewsWithIds.put(R.id.btn_hangup_layout, 14);
    sViewsWithIds.put(R.id.btn_hangup, 15);
    sViewsWithIds.put(R.id.btn_camera_layout, 16);
    sViewsWithIds.put(R.id.btn_camera, 17);
    sViewsWithIds.put(R.id.tv_camera, 18);
    sViewsWithIds.put(R.id.tips_layout, 19);
    sViewsWithIds.put(R.id.image_tips, 20);
  }
  // state
  private long mDirtyFlags = -1L;

  public ActivityJxyVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // 21 is the slot count, indexes 0 through 20, matching the highest index in sViewsWithIds.
      this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
  }
  private ActivityJxyVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The local field count of 1 reserves field id 0 for the entity, which setEntity registers.
      super(bindingComponent, root, 1
          , (ClickImageView) bindings[17]
          , (LinearLayout) bindings[16]
          , (ClickImageView) bindings[15]
          , (LinearLayout) bindings[14]
          , (ClickImageView) bindings[8]
          , (LinearLayout) bindings[7]
          , (ClickImageView) bindings[11]
          , (LinearLayout) bindings[10]
          , (ClickImageView) bindings[13]
          , (LinearLayout) bindings[12]
          , (ProgressView) bindings[20]
          , (ClickImageView) bindings[5]
          , (ConstraintLayout) bindings[0]
          , (BubbleLayout) bindings[19]
          , (TextView) bindings[2]
          , (TextView) bindings[18]
          , (TextView) bindings[9]
          , (TextView) bindings[1]
          , (ConstraintLayout) bindings[6]
          , (VideoUIView) bindings[3]
          , (VideoUIView) bindings[4]
          );
    // Clears the binding tags that mapBindings used to locate these two views.
    this.root.setTag(null);
    this.tvTime.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the full-invalidation bit, which the 0x7 mask in executeBindings includes, so
        // tvTime is rebound even when no entity was set.
        mDirtyFlags = 0x4L;
    }
    // Schedules executeBindings for a later frame rather than running it here.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // entity is the only variable this layout declares; any other id returns false and is ignored.
    if (BR.entity == variableId) {
      setEntity((VideoViewEntity) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  public void setEntity(@Nullable VideoViewEntity Entity) {
    // Stops observing the previous entity and observes the new one as field 0, so its property
    // changes reach onFieldChange.
    updateRegistration(0, Entity);
    this.mEntity = Entity;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells this binding's own listeners that its entity variable changed.
    notifyPropertyChanged(BR.entity);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Field 0 is the only registered observable; any other id causes no rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeEntity((VideoViewEntity) object, fieldId);
    }
    return false;
  }
  private boolean onChangeEntity(VideoViewEntity Entity, int fieldId) {
    // A change of all properties marks the whole entity dirty; a time change sets only 0x2, and
    // any other property returns false and causes no rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.time) {
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshotting and clearing under the lock means a change arriving during binding sets a fresh
    // bit and triggers another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String entityTime = null;
    VideoViewEntity entity = mEntity;

    // For example, after only a time change the flags are 0x2, and 0x2 & 0x7 = 2, so time is read;
    // with a null entity entityTime stays null and the text is set to null.
    if ((dirtyFlags & 0x7L) != 0) {
        if (entity != null) {
          entityTime = entity.getTime();
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter.setText(this.tvTime, entityTime);
    }
  }
}
