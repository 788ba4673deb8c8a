/*
 * A uni-app component that hosts a DetectorView, keeps a face colour set from script, and on each
 * setFace call passes one rectangle with that colour to the view. Only the latest rectangle is
 * sent, because the list is cleared first.
 */
package com.zalrorex.meetinglibrary.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.zalrorex.meetinglibrary.DetectorView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.ArrayList;
import java.util.List;

public class FaceUIViewComponent extends UniComponent<DetectorView> {
    private static final String TAG = "VideoUIViewComponent";
    /**
     * Reused across calls, so after each setFace it holds exactly one rectangle.
     */
    private List<Rect> rects = new ArrayList<>();
    private int faceColor = Color.GREEN;

    public FaceUIViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected DetectorView initComponentHostView(Context context) {
        return  new DetectorView(context);
    }

    @UniComponentProp(name = "faceColor")
    public void setFaceColor(String faceColor) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; the new
        // colour only affects later setFace calls.
        this.faceColor = Color.parseColor(faceColor);
    }

    @UniJSMethod
    public void setFace(int top, int left, int right, int bottom) {
        // The arguments arrive as top, left, right, bottom but Rect takes left, top, right,
        // bottom, so setFace(10, 20, 120, 90) gives left 20, top 10, right 120, bottom 90.
        Rect rect = new Rect(left,top,right,bottom);
        rects.clear();
        rects.add(rect);
        getHostView().setFaceDetection(rects, faceColor);
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

}
