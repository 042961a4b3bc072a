/*
 * Keeps a local table of floating banner campaigns in step with the server and serves banner data
 * from either source, and also forwards cart requests. getCampaignData and setDBCampaignData both
 * fetch the campaign list, clear the table and insert one row per returned item. getCampaignData
 * also converts those rows to FloatingBannerInfo, and falls back to the stored rows on a
 * non-successful response or an exception. Network calls are wrapped in Dispatchers.IO. The DAO
 * calls in getCampaignData, setDBCampaignData and getDBFloatingBannerItem run in the caller's
 * context.
 */
package com.pridabex.shopplus.network.repository

import com.pridabex.shopplus.network.RetrofitClient
import com.pridabex.shopplus.network.request.CampaignRequest
import com.pridabex.shopplus.network.request.CartRequest
import com.pridabex.shopplus.network.response.CampaignResponse
import com.pridabex.shopplus.network.response.CartResponse
import com.pridabex.shopplus.room.FloatingBannerDao
import com.pridabex.shopplus.room.FloatingData
import com.pridabex.shopplus.util.Logs
import com.pridabex.shopplus.vo.FloatingBannerInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Only the DAO is passed in; every API call goes through the shared RetrofitClient.apiInstance.
 */
class ShopPlusRepository(private var floatingBannerDao: FloatingBannerDao) {
    /**
     * Reads every stored row on the IO dispatcher. An empty DAO result is swapped for emptyList(),
     * which holds the same contents, so callers see an empty list either way.
     */
    suspend fun getDBCampaignData(): List<FloatingData> {
        return withContext(Dispatchers.IO) {
            val list = floatingBannerDao.getAll()
            if (list.isEmpty()) {
                emptyList()
            } else {
                list
            }
        }
    }

    /**
     * Returns the raw Retrofit Response, so callers must check isSuccessful and body themselves.
     * There is no try here, so network exceptions reach the caller.
     */
    suspend fun cartRequestData(body: CartRequest): Response<CartResponse> {
        return withContext(Dispatchers.IO) {
            requestCart(body)
        }
    }

    /**
     * Looks up one stored row by packageName, which holds the server's appId. It yields null when
     * no row matches.
     */
    suspend fun getDBFloatingBannerItem(packageName: String): FloatingBannerInfo? {
        return floatingBannerDao.getFloatingBannerItem(packageName)?.toFloatingBannerInfo()
    }

    suspend fun getCampaignData(body: CampaignRequest): List<FloatingBannerInfo> {
        try {
            // An HTTP error status comes back as a non-successful Response. A connection or
            // parsing failure throws instead and is handled by the catch below.
            val response = withContext(Dispatchers.IO) { requestCampaign(body) }
            if (response.isSuccessful) {
                // Null string fields are stored as "". campaignNum and the three share fields go
                // through string templates, so 5 becomes "5" and a null is stored as the text
                // "null".
                val result = response.body()?.datas
                Logs.d("getCampaignData", "result : $result")
                // The table is cleared before anything is inserted. A successful response whose
                // body or datas is null therefore leaves the table empty and the method returns an
                // empty list.
                floatingBannerDao.deleteAll()
                // The list index becomes the row id, so ids run 1..n in server order (0 would mean
                // "not stored yet") and a fresh response replaces ids rather than merging with old rows.
                val listMap = result?.mapIndexed { index: Int, it: CampaignResponse.Data ->
                    FloatingData(
                        id = index + 1,
                        packageName = it.appId ?: "",
                        memberName = it.memberName ?: "",
                        clickUrl = it.clickUrl ?: "",
                        adminId = it.adminId ?: "",
                        campaignNum = "${it.campaignNum}",
                        merchantId = it.merchantId ?: "",
                        commissionMobile = it.commissionMobile ?: "",
                        affliateCommissionShare = "${it.affliateCommissionShare}",
                        userCommissionShare = "${it.userCommissionShare}",
                        siteCommissionShare = "${it.siteCommissionShare}"
                    )
                }
                // Rows are inserted one call at a time in server order. If an insert throws part
                // way, the catch returns whatever rows the table holds at that point.
                listMap?.let {
                    it.forEach { floatingData ->
                        floatingBannerDao.insertAll(floatingData)
                    }
                }
                // The result is built from the in-memory rows rather than by reading the table
                // back, so it matches the inserted order and values.
                return listMap?.map {
                    FloatingBannerInfo(
                        packageName = it.packageName,
                        memberName = it.memberName,
                        clickUrl = it.clickUrl,
                        adminId = it.adminId,
                        campaignNum = it.campaignNum,
                        merchantId = it.merchantId,
                        commissionMobile = it.commissionMobile,
                        affliateCommissionShare = it.affliateCommissionShare,
                        userCommissionShare = it.userCommissionShare,
                        siteCommissionShare = it.siteCommissionShare
                    )
                } ?: emptyList()
            } else {
                // On a non-successful status the error body is neither read nor logged, and the
                // table is left unchanged from the last successful fetch.
                return floatingBannerDao.getAll().map {
                    FloatingBannerInfo(
                        packageName = it.packageName,
                        memberName = it.memberName,
                        clickUrl = it.clickUrl,
                        adminId = it.adminId,
                        campaignNum = it.campaignNum,
                        merchantId = it.merchantId,
                        commissionMobile = it.commissionMobile,
                        affliateCommissionShare = it.affliateCommissionShare,
                        userCommissionShare = it.userCommissionShare,
                        siteCommissionShare = it.siteCommissionShare
                    )
                }.ifEmpty { emptyList() }
            }
        } catch (e: Exception) {
            // Fall back to the banners cached in the database
            return floatingBannerDao.getAll().map {
                FloatingBannerInfo(
                    packageName = it.packageName,
                    memberName = it.memberName,
                    clickUrl = it.clickUrl,
                    adminId = it.adminId,
                    campaignNum = it.campaignNum,
                    merchantId = it.merchantId,
                    commissionMobile = it.commissionMobile,
                    affliateCommissionShare = it.affliateCommissionShare,
                    userCommissionShare = it.userCommissionShare,
                    siteCommissionShare = it.siteCommissionShare
                )
            }.ifEmpty { emptyList() }
        }
    }

    /**
     * Performs the same clear-and-insert refresh as getCampaignData through requestSavedCampaign,
     * but returns nothing. Failures are only logged, so callers cannot tell whether the table was
     * updated.
     */
    suspend fun setDBCampaignData(body: CampaignRequest) {
        try {
            val response = withContext(Dispatchers.IO) { requestSavedCampaign(body) }
            if (response.isSuccessful) {
                val result = response.body()?.datas
                Logs.d("getCampaignData", "result : $result")
                floatingBannerDao.deleteAll()
                // Uses the same 1..n id scheme and null handling as getCampaignData, so both
                // methods produce identical rows for the same response.
                result?.mapIndexed { index: Int, it: CampaignResponse.Data ->
                    FloatingData(
                        id = index + 1,
                        packageName = it.appId ?: "",
                        memberName = it.memberName ?: "",
                        clickUrl = it.clickUrl ?: "",
                        adminId = it.adminId ?: "",
                        campaignNum = "${it.campaignNum}",
                        merchantId = it.merchantId ?: "",
                        commissionMobile = it.commissionMobile ?: "",
                        affliateCommissionShare = "${it.affliateCommissionShare}",
                        userCommissionShare = "${it.userCommissionShare}",
                        siteCommissionShare = "${it.siteCommissionShare}"
                    )
                }?.let {
                    it.forEach { floatingData ->
                        floatingBannerDao.insertAll(floatingData)
                    }
                }
            } else Logs.e("ShopPlusRepository", "saveCampaignData error : ${response.errorBody()?.string()}")
        } catch (e: Exception) {
            // Any exception, including one raised after deleteAll, is swallowed here after
            // logging.
            Logs.e("ShopPlusRepository", "saveCampaignData error : ${e.message}")
        }
    }

    /**
     * 장바구니 API 호출하는 함수
     * @param body 장바구니 요청 데이터
     */
    private suspend fun requestCart(body: CartRequest) = RetrofitClient.apiInstance.cartRequest(body)

    /**
     * 캠페인 정보를 요청하는 함수
     * @param body 캠페인 요청 데이터
     */
    private suspend fun requestCampaign(body: CampaignRequest) = RetrofitClient.apiInstance.fetchCampaignList(body)

    /**
     * DB 저장용 캠페인 정보를 요청하는 함수
     * @param body 캠페인 요청 데이터
     */
    private suspend fun requestSavedCampaign(body: CampaignRequest) = RetrofitClient.apiInstance.fetchCampaignList(body)

    /**
     * Copies each field one to one. Only getDBFloatingBannerItem calls it; getCampaignData repeats
     * the same mapping inline.
     */
    private fun FloatingData.toFloatingBannerInfo(): FloatingBannerInfo {
        return FloatingBannerInfo(
            packageName = packageName,
            memberName = memberName,
            clickUrl = clickUrl,
            adminId = adminId,
            campaignNum = campaignNum,
            merchantId = merchantId,
            commissionMobile = commissionMobile,
            affliateCommissionShare = affliateCommissionShare,
            userCommissionShare = userCommissionShare,
            siteCommissionShare = siteCommissionShare
        )
    }
}
