/*
 * Exposes payment entry points to uni-app JavaScript. appPay sends an order string either to
 * Alipay or, after parsing it as JSON, to WeChat Pay. The Alipay path runs the blocking PayTask on
 * a new thread and returns the serialized PayResult through the callback. The WeChat path copies
 * the order fields into a PayReq and sends it through a lazily built IWXAPI that uses the module
 * instance's context.
 */
package com.zalrorex.paylibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.zalrorex.paylibrary.binding.alipaybinding.PayResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import java.net.URLDecoder

class PayModule : UniModule() {
    
    val APP_ID = "WX_APP_ID_PLACEHOLDER";
    
    /**
     * Built on first access, so mUniSDKInstance's context is read only when a WeChat payment is
     * first sent.
     */
    val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            mUniSDKInstance.context, APP_ID, false
        )
    }
    
    @UniJSMethod
    fun init(callback1:UniJSCallback, callback2:UniJSCallback){
        callback2.invoke("")
    }
    
    /**
     * uiThread = false lets the bridge run this off the UI thread; a type other than "ali" or "wx"
     * does nothing.
     */
    @UniJSMethod(uiThread = false)
    fun appPay(type:String, orderInfo:String, callback: UniJSCallback) {
        Log.i(TAG, "appPay: orderInfo = " + orderInfo)
        if (type == "ali") {
            aliPay(orderInfo, callback)
        } else if (type == "wx") {
            // The order string must be a JSON object with the keys that weixinPay reads.
            val order = JSON.parseObject(orderInfo)
            weixinPay(order)
        }
        
    }
    
    @UniJSMethod
    fun aliPay(orderInfo:String, callback: UniJSCallback) {
        
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the context
        // must be an Activity for the cast to succeed.
        Thread(Runnable {
            val alipay = PayTask(mUniSDKInstance.context as Activity)
            Log.i(TAG, "aliPay: orderInfo = " + URLDecoder.decode(orderInfo, "UTF-8"))
            val result = alipay.payV2(orderInfo, true)
            Log.i(TAG, result.toString())
            
            val payResult = PayResult(result)
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            val resultInfo: String = payResult.result// 同步返回需要验证的信息
            val resultStatus: String = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            TextUtils.equals(resultStatus, "9000")
            // The whole PayResult is serialized, so the JavaScript side gets the status and the
            // result fields and decides success itself.
            val json = JSONObject.toJSONString(payResult)
            callback.invoke(json)
        }).start()
        
    }
    
    @UniJSMethod
    fun weixinPay(jsonObject: JSONObject) {
        // A key missing from the JSON object leaves the matching PayReq field null.
        val request = PayReq()
        request.appId = jsonObject.getString("appid")
        request.partnerId = jsonObject.getString("partnerid")
        request.prepayId = jsonObject.getString("prepayid")
        request.packageValue = jsonObject.getString("package")
        request.nonceStr = jsonObject.getString("noncestr")
        request.timeStamp = jsonObject.getString("timestamp")
        request.sign = jsonObject.getString("sign")
        //到微信支付
        if (wxApi.wxAppSupportAPI >= 620823808) {
            wxApi.sendReq(request)
        }
    }
    
    fun isAliPayInstalled(context: Context): Boolean {
        // Checks for an activity that handles the alipays scheme, not for a package name.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }
    
    fun isWeixinAvilible(context: Context): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        // Scans every installed package and returns true at the first exact name match.
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }
    
    companion object {
        private const val TAG = "PayModule"
    }
}
