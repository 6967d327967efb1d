/*
 * Posts a system notification for a NotificationEntity; tapping it opens MainActivity.
 * showNotification checks the entity, caches a NotificationManager, and on Android O and later
 * registers a high-importance channel. It then starts a coroutine on the IO dispatcher that loads
 * an optional large icon with Glide, sets a launcher badge on HUAWEI or vivo devices, picks the
 * default alert flags and posts the notification. The small icon and the cached manager are shared
 * object state that every call reads.
 */
package com.ixbenor.hulk.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.ixbenor.hulk.MainActivity
import com.ixbenor.hulk.push.utils.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 通知栏消息展示
 */
object NotificationHelper {
    /**
     * Drawable resource id for the small icon; while null, the application's own icon is used.
     */
    var smallIcon: Int? = null
    var resultListener: ((String?) -> Unit)? = null
    /**
     * Filled from the first caller's context and then reused by every later call.
     */
    var notificationManager: NotificationManager? = null

    /**
     * 展示通知，点击后打开MainActivity
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    fun showNotification(context: Context, entity: NotificationEntity?) {
        if (entity == null) {
            return
        }
        // A notification lacking either a title or body text is dropped silently.
        if (entity.title.isEmpty() || entity.alert.isEmpty()) {
            return
        }

        if (notificationManager == null) {
            notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        // notify() replaces any shown notification with the same id, so entities sharing an m_id
        // overwrite one another instead of stacking.
        val notificationId = entity.m_id.toInt()
        // Every notification uses this one channel. Once a channel exists, Android keeps its sound
        // and vibration settings, so later entities with different vibrate or voice values do not
        // change them.
        val channelId = "${context.packageName}.hulk_push"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "${context.applicationInfo.loadLabel(context.packageManager)}推送通道",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setBypassDnd(true)
            channel.setShowBadge(true)
            channel.enableVibration(entity.vibrate == 1)
            // Only voice == 0 silences the channel; any other value keeps the channel's default
            // sound.
            if (entity.voice == 0) {
                channel.setSound(null, null)
            }
            notificationManager?.createNotificationChannel(channel)
        }

        //得到 PendingIntent
        val intent = Intent(context, MainActivity::class.java)
        // The whole entity travels to MainActivity as its string form under "param_data".
        intent.putExtra("param_data", entity.toString())
        intent.setPackage(context.packageName)
        // Each call uses the same request code and an intent that differs only in extras.
        // FLAG_UPDATE_CURRENT then rewrites the single shared PendingIntent, so tapping an older
        // notification delivers the newest entity's data.
        val requestCode = 1002
        val pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Runs off the main thread because the Glide get() below blocks until the bitmap arrives.
        MainScope().launch(
            context = Dispatchers.IO,
            block = {
                var largeIcon: Bitmap? = null
                if (entity.small_icon_url.isNotEmpty()) {
                    val largeIconTarget = Glide.with(DeviceUtils.getApplication())
                        .asBitmap()
                        .load(entity.small_icon_url)
                        .submit()
                    // This blocks until the image has loaded; a failed load leaves no large icon.
                    try {
                        largeIcon = largeIconTarget.get()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Frees the request target once the bitmap has been taken, or once the load
                    // has failed.
                    Glide.with(DeviceUtils.getApplication()).clear(largeIconTarget)
                }
                val smallIc = smallIcon ?: DeviceUtils.getApplication().applicationInfo.icon
                //实例化NotificationCompat.Builde并设置相关属性
                val builder = NotificationCompat.Builder(context, channelId)
                    //设置小图标
                    .setSmallIcon(smallIc)
                    //设置通知标题
                    .setContentTitle(entity.title)
                    //设置通知内容
                    .setContentText(entity.alert)
                    //设置点击跳转
                    .setContentIntent(pendingIntent)
                    //设置通知时间，默认为系统发出通知的时间，通常不用设置
                    .setWhen(System.currentTimeMillis())
                    //设置点击后取消Notification
                    .setAutoCancel(true)
                    .setNumber(1)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setShowWhen(true)
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon)
                }

                val manufacturer = DeviceUtils.getManufacturer()
                //华为桌面气泡托盘处理
                if (manufacturer == "HUAWEI") {
                    // The HUAWEI launcher badge is set through its content provider, with the
                    // count fixed at 1.
                    val extra = Bundle()
                    extra.putString("package", context.packageName)
                    extra.putString("class", DeviceUtils.getLauncherClassName(context))
                    extra.putInt("badgenumber", 1)
                    context.contentResolver.call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge",
                        null,
                        extra
                    )
                } else if (manufacturer == "vivo") {
                    //vivo桌面角标处理
                    try {
                        // vivo launchers take the badge count from this broadcast; any failure is
                        // only printed.
                        val localIntent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
                        localIntent.putExtra("packageName", context.packageName)
                        localIntent.putExtra("className", DeviceUtils.getLauncherClassName(context))
                        localIntent.putExtra("notificationNum", 1)
                        context.sendBroadcast(localIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // 99: 不设置默认提醒方式
                val type: Int = if (entity.vibrate == 1 && entity.voice == 1) {
                    // For example, vibrate = 1 and voice = 0 gives DEFAULT_VIBRATE, while both 0
                    // gives the 99 sentinel.
                    NotificationCompat.DEFAULT_ALL
                } else if (entity.vibrate == 1) {
                    NotificationCompat.DEFAULT_VIBRATE
                } else if (entity.voice == 1) {
                    NotificationCompat.DEFAULT_SOUND
                } else {
                    99
                }
                if (type != 99) {
                    // Defaults are applied only when at least one alert is requested, so the
                    // sentinel never reaches the builder.
                    builder.setDefaults(type)
                }
                //创建Notification通知对象
                val notification = builder
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .setBigContentTitle(entity.title)
                            .bigText(entity.alert)
                    )
                    .build()
                //显示通知
                notificationManager?.notify(notificationId, notification)
            }
        )
    }
}
