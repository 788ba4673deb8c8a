package com.velrotor.asvsnap.upload;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 注册给 uni 的上传模块
 */
public class VODUploadModule extends UniModule {
}
