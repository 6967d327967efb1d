// Stand-in for Meizu's push SDK: the status types that MzPushMessageReceiver hands on.
package com.meizu.cloud.pushsdk.platform.message

class RegisterStatus(val pushId: String?)

class UnRegisterStatus

class PushSwitchStatus

class SubTagsStatus

class SubAliasStatus
