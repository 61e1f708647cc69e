/*
 * Turns the membership SKU response into the view model's skuDetails list and tierData. With
 * status 200, the JSON "result" field is parsed into a KMembershipResult, and the SKUs that are
 * present are added in a fixed order: recurring year, recurring month, one-time year, one-time
 * month. Both LiveData values are set on every path, falling back to an empty list and a default
 * KTierData on failure or when nothing parses.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.membership.bean.KMembershipResult
import com.obnevio.eldaren.membership.bean.KSkuDetail
import com.obnevio.eldaren.membership.bean.KTierData
import com.obnevio.utils.GsonUtils
import app.download.ResponseCallback
import logging.Logger2 as Logger
import org.json.JSONObject

/**
 * 解析sku数据
 */
class SkuListCallback(private val viewModel: KPaymentViewModel) : ResponseCallback() {

    override fun onFailure(statusCode: Int, error: String?) {
        viewModel.skuDetails.value = ArrayList()
        viewModel.tierData.value = KTierData()
        val logger = Logger.instance
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, null, "request for fetchSkuListData error,statusCode=$statusCode,error=$error")
        }
    }

    override fun onSuccess(statusCode: Int, responseBody: String?) {
        val skuDetailList = ArrayList<KSkuDetail>()
        var tierData: KTierData? = null
        if (statusCode == 200) {
            if (!responseBody.isNullOrEmpty()) {
                try {
                    val result = JSONObject(responseBody).optString("result")
                    val data = GsonUtils.fromJson(result, KMembershipResult::class.java)
                    tierData = data?.tierData
                    val skuData = data?.skuData

                    // The code marks only the recurring yearly SKU as selected, so it is the
                    // default choice when present.
                    skuData?.plus?.recurring?.yearSku?.apply {
                        //默认选中按年
                        selected = true
                        skuDetailList.add(this)
                    }
                    skuData?.plus?.recurring?.monthSku?.also {
                        skuDetailList.add(it)
                    }
                    skuData?.plus?.oneTime?.yearSku?.also {
                        skuDetailList.add(it)
                    }
                    skuData?.plus?.oneTime?.monthSku?.also {
                        skuDetailList.add(it)
                    }

                } catch (e: Throwable) {
                    val logger = Logger.instance
                    if (logger.isLoggable(6, null)) {
                        logger.log(6, null, null, "parse fetchSkuListData error:$e")
                    }
                }
            }
        }
        // A non-200 status or an empty body reaches here with an empty list and null tierData, so
        // observers get the defaults.
        viewModel.skuDetails.value = skuDetailList
        viewModel.tierData.value = tierData ?: KTierData()
    }

}
