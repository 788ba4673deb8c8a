package com.velrotor.asvsnap.recorder;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 注册给 uni 的录制模块
 */
public class AliSVideoRecorderModule extends UniModule {
}
