package com.pridabex.shopplus.network.repository

import com.pridabex.shopplus.network.RetrofitClient
import com.pridabex.shopplus.network.request.CampaignRequest

/**
 * 캠페인 정보를 요청하는 함수
 * @param body 캠페인 요청 데이터
 */
suspend fun requestCampaignData(body: CampaignRequest) = RetrofitClient.apiInstance.fetchCampaignList(body)
