package com.pridabex.shopplus.network.repository

import com.pridabex.shopplus.network.RetrofitClient
import com.pridabex.shopplus.network.request.CartRequest

/**
 * 장바구니 API 호출하는 함수
 * @param body 장바구니 요청 데이터
 */
suspend fun requestCart(body: CartRequest) = RetrofitClient.apiInstance.cartRequest(body)
