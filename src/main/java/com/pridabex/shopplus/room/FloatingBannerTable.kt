/*
 * Holds the table and column names that the DAO's queries and both converters share, plus the SQL
 * to create and drop the table. A column renamed here changes every query and mapping that uses
 * it, but tables that already exist on a device keep their old column names.
 */
package com.pridabex.shopplus.room

object FloatingBannerTable {
    const val NAME = "floatingBannerInfo"
    const val ID = "id"
    const val PACKAGE_NAME = "packageName"
    const val MEMBER_NAME = "memberName"
    const val CLICK_URL = "clickUrl"
    const val ADMIN_ID = "adminId"
    const val CAMPAIGN_NUM = "campaignNum"
    const val MERCHANT_ID = "merchantId"
    const val COMMISSION_MOBILE = "commissionMobile"
    const val AFFLIATE_COMMISSION_SHARE = "affliateCommissionShare"
    const val USER_COMMISSION_SHARE = "userCommissionShare"
    const val SITE_COMMISSION_SHARE = "siteCommissionShare"

    /**
     * IF NOT EXISTS makes a second run do nothing. Every text column is NOT NULL, and only
     * siteCommissionShare has a default (''), so an insert without it still succeeds. SQLite
     * ignores the leading newline and the indentation.
     */
    const val CREATE_SQL =
        "${"\n"}" +
                "        CREATE TABLE IF NOT EXISTS $NAME (\n" +
                "            $ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "            $PACKAGE_NAME TEXT NOT NULL,\n" +
                "            $MEMBER_NAME TEXT NOT NULL,\n" +
                "            $CLICK_URL TEXT NOT NULL,\n" +
                "            $ADMIN_ID TEXT NOT NULL,\n" +
                "            $CAMPAIGN_NUM TEXT NOT NULL,\n" +
                "            $MERCHANT_ID TEXT NOT NULL,\n" +
                "            $COMMISSION_MOBILE TEXT NOT NULL,\n" +
                "            $AFFLIATE_COMMISSION_SHARE TEXT NOT NULL,\n" +
                "            $USER_COMMISSION_SHARE TEXT NOT NULL,\n" +
                "            $SITE_COMMISSION_SHARE TEXT NOT NULL DEFAULT ''\n" +
                "        )\n" +
                "    "

    /**
     * IF EXISTS keeps the statement from failing when the table is absent. Every cached row is
     * lost.
     */
    const val DROP_SQL = "DROP TABLE IF EXISTS $NAME"
}
