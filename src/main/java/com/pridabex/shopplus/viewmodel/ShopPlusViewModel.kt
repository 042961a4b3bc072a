package com.pridabex.shopplus.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pridabex.shopplus.network.repository.ShopPlusRepository
import com.pridabex.shopplus.network.request.CampaignRequest
import com.pridabex.shopplus.room.AppDatabase
import com.pridabex.shopplus.util.DataManager
import kotlinx.coroutines.launch

/**
 * Refreshes campaigns from the values DataManager holds when fetchCampaignData is called. The
 * request is built at once, and the repository call runs on viewModelScope, so clearing the view
 * model cancels it.
 */
class ShopPlusViewModel : ViewModel() {
    private val repository = ShopPlusRepository(AppDatabase.getDatabase().floatingDataDao())

    /** Refreshes the local campaign cache for the stored user and the host app. */
    fun fetchCampaignData() {
        val dataManager = DataManager.getInstance()
        val request = CampaignRequest(dataManager.userId, dataManager.affliateId, dataManager.site, dataManager.targetAppId)
        viewModelScope.launch {
            repository.setDBCampaignData(request)
        }
    }
}
