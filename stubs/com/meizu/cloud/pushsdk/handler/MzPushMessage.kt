// Stand-in for Meizu's push SDK: a push message with the content that this project reads.
package com.meizu.cloud.pushsdk.handler

class MzPushMessage(val content: String?)
