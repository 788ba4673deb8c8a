/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement
 * of the SDK and its meeting server. Callbacks arrive on the main thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/** The video renderer is not rebuilt: a plain view that keeps which video it shows and how. */
public class VideoUIView extends View {
    private UsrVideoId usrVideoId;
    private int scaleType;

    public VideoUIView(Context context) {
        super(context);
    }

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoUIView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setUsrVideoId(UsrVideoId id) {
        usrVideoId = id;
    }

    public UsrVideoId getUsrVideoId() {
        return usrVideoId;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getScaleType() {
        return scaleType;
    }
}
