// Stand-in for OPPO's push SDK: a data message with the content that this project reads.
package com.heytap.msp.push.mode

class DataMessage(val content: String?)
