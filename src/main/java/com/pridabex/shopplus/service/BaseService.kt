/*
 * Promotes a started, unbound service to the foreground with one silent, ongoing notification, and
 * gives subclasses the shared DataManager instance. A subclass calls createNotification once it is
 * created. On API 26 and later it first registers a low-importance channel without vibration,
 * lights or badge. It then picks the startForeground variant by API level, and below API 26 it
 * only posts the notification.
 */
package com.pridabex.shopplus.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.pridabex.shopplus.R
import com.pridabex.shopplus.util.DataManager

open class BaseService : Service() {
    val dataManager = DataManager.getInstance()

    /**
     * Returning null means these services can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    fun createNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // A fixed id, so each call replaces the same notification instead of adding another.
        val id = 111232231
        val channelId = context.getString(R.string.app_channel_id)
        val channelName = context.getString(R.string.app_channel_name)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.setShowBadge(false)
            notificationManager?.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setSmallIcon(getIcon())
            .setContentTitle(getString(R.string.running_service_notification_title))
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(channelId)

        // From API 33 the foreground type is passed explicitly. Below API 26 there is no
        // startForeground call, so the service stays a background service and only the
        // notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(id, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(id, builder.build())
        } else {
            notificationManager?.notify(id, builder.build())
        }
    }

    private fun getIcon(): Int {
        return dataManager.notificationIcon
    }
}
