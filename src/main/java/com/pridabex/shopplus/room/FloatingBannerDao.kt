/*
 * Moves FloatingData values in and out of the floating banner table through a SQLiteOpenHelper.
 * The two read queries map each cursor row back with toFloatingData, and insertAll turns one value
 * into ContentValues with toContentValues. Both converters look up columns by the
 * FloatingBannerTable names, so the table, the data class and these mappings must change together.
 * deleteAll empties the table but leaves it in place.
 */
package com.pridabex.shopplus.room

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper

/**
 * The campaign cache's queries over FloatingBannerTable.
 */
class FloatingBannerDao(private val database: SQLiteOpenHelper) {
    /**
     * Returns every row ordered by id, ascending. An empty table gives an empty list.
     */
    fun getAll(): List<FloatingData> {
        // use closes the cursor even when a row fails to map and throws.
        database.readableDatabase.query(FloatingBannerTable.NAME, null, null, null, null, null, FloatingBannerTable.ID).use { cursor ->
            val list = ArrayList<FloatingData>(cursor.count)
            while (cursor.moveToNext()) list.add(cursor.toFloatingData())
            return list
        }
    }

    /** The first cached campaign of the app with this package name, or null. */
    fun getFloatingBannerItem(packageName: String): FloatingData? {
        // Sorting by id with a limit of "1" makes "first" the lowest id among the matching rows.
        // The package name is passed as a bound argument, not pasted into the SQL text.
        database.readableDatabase.query(
            FloatingBannerTable.NAME, null, "${FloatingBannerTable.PACKAGE_NAME} = ?", arrayOf(packageName),
            null, null, FloatingBannerTable.ID, "1"
        ).use { cursor ->
            return if (cursor.moveToFirst()) cursor.toFloatingData() else null
        }
    }

    /**
     * A null where clause deletes every row. The sqlite_sequence entry kept for AUTOINCREMENT is
     * not reset, so ids made later keep rising past the deleted ones.
     */
    fun deleteAll() {
        database.writableDatabase.delete(FloatingBannerTable.NAME, null, null)
    }

    /** Throws SQLException when the row cannot be stored, such as an id already taken. */
    fun insertAll(floatingData: FloatingData) {
        // Despite its name, each call stores exactly one row.
        database.writableDatabase.insertOrThrow(FloatingBannerTable.NAME, null, floatingData.toContentValues())
    }
}

/**
 * Reads the row the cursor is on now, so the caller must already have moved it onto a row. Columns
 * are found by name, so their order in the query does not matter. A column missing from the result
 * makes getColumnIndexOrThrow throw IllegalArgumentException.
 */
internal fun Cursor.toFloatingData(): FloatingData {
    val columnId = getColumnIndexOrThrow(FloatingBannerTable.ID)
    val columnPackageName = getColumnIndexOrThrow(FloatingBannerTable.PACKAGE_NAME)
    val columnMemberName = getColumnIndexOrThrow(FloatingBannerTable.MEMBER_NAME)
    val columnClickUrl = getColumnIndexOrThrow(FloatingBannerTable.CLICK_URL)
    val columnAdminId = getColumnIndexOrThrow(FloatingBannerTable.ADMIN_ID)
    val columnCampaignNum = getColumnIndexOrThrow(FloatingBannerTable.CAMPAIGN_NUM)
    val columnMerchantId = getColumnIndexOrThrow(FloatingBannerTable.MERCHANT_ID)
    val columnCommissionMobile = getColumnIndexOrThrow(FloatingBannerTable.COMMISSION_MOBILE)
    val columnAffliateCommissionShare = getColumnIndexOrThrow(FloatingBannerTable.AFFLIATE_COMMISSION_SHARE)
    val columnUserCommissionShare = getColumnIndexOrThrow(FloatingBannerTable.USER_COMMISSION_SHARE)
    val columnSiteCommissionShare = getColumnIndexOrThrow(FloatingBannerTable.SITE_COMMISSION_SHARE)

    // getString is only read from columns that CREATE_SQL declares NOT NULL, which fits the
    // non-null String fields.
    return FloatingData(
        id = getInt(columnId),
        packageName = getString(columnPackageName),
        memberName = getString(columnMemberName),
        clickUrl = getString(columnClickUrl),
        adminId = getString(columnAdminId),
        campaignNum = getString(columnCampaignNum),
        merchantId = getString(columnMerchantId),
        commissionMobile = getString(columnCommissionMobile),
        affliateCommissionShare = getString(columnAffliateCommissionShare),
        userCommissionShare = getString(columnUserCommissionShare),
        siteCommissionShare = getString(columnSiteCommissionShare)
    )
}

internal fun FloatingData.toContentValues(): ContentValues = ContentValues().apply {
    // id 0 means "not stored yet", so let AUTOINCREMENT assign one
    if (id != 0) put(FloatingBannerTable.ID, id)
    // Every text field is always written, even when empty, so the NOT NULL columns are always
    // filled.
    put(FloatingBannerTable.PACKAGE_NAME, packageName)
    put(FloatingBannerTable.MEMBER_NAME, memberName)
    put(FloatingBannerTable.CLICK_URL, clickUrl)
    put(FloatingBannerTable.ADMIN_ID, adminId)
    put(FloatingBannerTable.CAMPAIGN_NUM, campaignNum)
    put(FloatingBannerTable.MERCHANT_ID, merchantId)
    put(FloatingBannerTable.COMMISSION_MOBILE, commissionMobile)
    put(FloatingBannerTable.AFFLIATE_COMMISSION_SHARE, affliateCommissionShare)
    put(FloatingBannerTable.USER_COMMISSION_SHARE, userCommissionShare)
    put(FloatingBannerTable.SITE_COMMISSION_SHARE, siteCommissionShare)
}
