/*
 * Fires a GET request on an IO coroutine and only logs the outcome, so callers get nothing back
 * because httpGet returns as soon as the coroutine is launched. The body is read into memory in 1
 * KB chunks, decoded as UTF-8 and logged with the URL, while any failure, such as a malformed URL
 * or a timeout, is caught and logged instead.
 */
package com.ixbenor.hulk.net

import com.ixbenor.hulk.util.LogUtil

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object HttpHelper {

    /**
     * get请求
     */
    fun httpGet(path: String) {
        // Each call makes a fresh MainScope, and Dispatchers.IO keeps the blocking network work
        // off the main thread.
        MainScope().launch(Dispatchers.IO) {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(path)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.readTimeout = 5000
                urlConnection.connectTimeout = 5000
                // Any status other than 200, including other 2xx codes, produces no log.
                if (urlConnection.responseCode == 200){
                    //得到输入流
                    val bytes = ByteArrayOutputStream()
                    val inputStream = urlConnection.inputStream
                    val buffer = ByteArray(1024)
                    var len = -1
                    do {
                        len = inputStream.read(buffer)
                        if (len == -1) break
                        //将单独的数据装进bytes中，最后用toByteArray结合
                        bytes.write(buffer, 0, len)
                    }while (true)
                    val content = String(bytes.toByteArray(), Charset.forName("utf-8"))
                    LogUtil.i("url->${url},result->$content")
                }
            } catch (t: Throwable) {
                LogUtil.i("get请求失败，error：${t.message}")
            } finally {
                // Closes the response stream and the socket, whether or not the request succeeded.
                urlConnection?.disconnect()
            }
        }

    }
}
