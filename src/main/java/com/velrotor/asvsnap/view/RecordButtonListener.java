package com.velrotor.asvsnap.view;

/**
 * 录制按钮的事件
 */
public interface RecordButtonListener {
    /** 进度变化，单位秒 */
    void onProgressing(Float time);

    /** 按下时询问是否开始；返回 true 才开始走进度 */
    Boolean onStartProgress();

    /** 松手或进度走完 */
    void onFinish();

    /** 手势被取消 */
    void onCancel();
}
