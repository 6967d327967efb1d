package com.ixbenor.hulk.notification

import androidx.annotation.Keep

/**
 * 推送消息。属性名即消息JSON的键，每个属性都有默认值，MoshiHelper.fromJson可由缺键的JSON构建。
 *
 * @property alert 通知内容
 * @property extras 附加数据
 * @property title 通知标题
 * @property m_id 消息ID，也是通知ID
 * @property small_icon_url 通知大图标地址
 * @property send_time 发送时间
 * @property vibrate 1: 振动
 * @property voice 1: 声音
 */
@Keep
data class NotificationEntity(
    val alert: String = "",
    val extras: String = "",
    val intent: IntentObject = IntentObject(),
    val title: String = "",
    val m_id: Long = 0L,
    val small_icon_url: String = "",
    val send_time: Long = 0L,
    val vibrate: Int = 0,
    val voice: Int = 0
)
