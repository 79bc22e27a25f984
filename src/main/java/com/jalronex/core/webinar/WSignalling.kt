/*
 * Keeps a server-sent-events stream open to a webinar host and sends chat messages back over HTTP.
 * Construction builds one OkHttpClient with no read timeout, a Retrofit instance on connUrl for
 * outgoing calls and an OkSse stream on mainUrl whose callbacks land in this class. Incoming
 * events named message are parsed twice, first to read the type and then as a chat, and chats go
 * to params.events. sendEvent posts in a fire-and-forget coroutine, and disconnectServer closes
 * the stream.
 */
package com.jalronex.core.webinar

import com.here.oksse.OkSse
import com.here.oksse.ServerSentEvent
import com.jalronex.core.entity.data.Chat
import com.jalronex.core.log.VConsolLogger
import com.jalronex.core.utils.Constants
import com.jalronex.core.utils.RetrofitUtil
import com.jalronex.core.webinar.api.WebinarApis
import com.jalronex.core.webinar.data.WMessage
import com.jalronex.core.webinar.data.WebinarMessage
import com.jalronex.core.webinar.interfaces.OnWebinarEvents
import com.jalronex.core.webinar.params.WebinarParams
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit

class WSignalling(var params: WebinarParams) : ServerSentEvent.Listener {
    private val TAG: String = "WSignalling"
    private var okSse: OkSse? = null
    private lateinit var sse: ServerSentEvent
    /**
     * Read once at construction, so assigning a new params later does not change where chats are
     * delivered.
     */
    private val listner: OnWebinarEvents = params.events
    private lateinit var request: Request
    private lateinit var retrofit: Retrofit

    init {
        VConsolLogger.print(TAG, "initlizing signalling ...")
        initSignalling()
    }

    private fun initSignalling() {
        // A read timeout of 0 means no timeout, which an SSE stream needs because it can sit idle
        // between events; Retrofit calls share this client.
        val client = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.SECONDS).build()
        retrofit =
            RetrofitUtil.createRetrofit(params.connUrl, client )
        val url = params.mainUrl
        VConsolLogger.printi(
            TAG,
            "Connecting to url conn:  ${params.connUrl}  mainUrl : ${params.mainUrl.substringBefore('?')}"
        )
        request = Request.Builder().url(URL(url)).build()
        okSse = OkSse(client)
        // The stream opens here, so constructing a WSignalling connects at once; sse and retrofit
        // are both set before any other method can run.
        sse = okSse!!.newServerSentEvent(request, this)
    }

    fun disconnectServer() {
        sse.close()
    }

    override fun onClosed(sse: ServerSentEvent?) {
        VConsolLogger.printi(TAG, "onClosed  ... response : ${sse}")
    }

    override fun onComment(sse: ServerSentEvent?, comment: String?) {
        VConsolLogger.printi(TAG, "onComment  ... comment : $comment")
    }

    override fun onMessage(sse: ServerSentEvent?, id: String?, event: String?, message: String?) {
        VConsolLogger.printi(
            TAG,
            "onMessage  ... id : $id event : $event message : $message"
        )
        if (event == "message") {
            // The first pass reads only the type, so the full chat shape is parsed only for chat
            // messages; other event names are ignored.
            val data = Constants.GSON.fromJson(message, WMessage::class.java)
            if (data.type == CHAT) {
                val msg =
                    Constants.GSON.fromJson(message, WebinarMessage::class.java)
                // The sender name sits on the outer message and is copied into the chat. The
                // timestamp is the local receive time in epoch milliseconds as a string, not a
                // server time.
                msg.data.name = msg.name
                msg.data.timestamp = System.currentTimeMillis().toString()
                listner.onChatReceived(msg.data)
            } else if (data.type == ONLINE) {
            }
        }
    }

    override fun onOpen(sse: ServerSentEvent?, response: Response?) {
        VConsolLogger.printi(TAG, "Opening SSE ...")
    }

    override fun onPreRetry(sse: ServerSentEvent?, originalRequest: Request?): Request {
        VConsolLogger.printi(TAG, "onPreRetry  ... response : ${sse}")
        // Each retry reuses the original request unchanged.
        return originalRequest!!
    }

    /**
     * Returning true tells OkSse to keep retrying after an error.
     */
    override fun onRetryError(sse: ServerSentEvent?, throwable: Throwable?, response: Response?) = true.also {
        VConsolLogger.printi(TAG, "onRetryError  ... response : $response")
    }

    override fun onRetryTime(sse: ServerSentEvent?, milliseconds: Long) = true.also {
        VConsolLogger.printi(TAG, "onRetryTime  ... time : $milliseconds")
    }

    /**
     * Wraps the chat with the event name and posts it with a bearer token in a GlobalScope
     * coroutine, so the call is tied to no lifecycle and returns before the request completes. Any
     * exception is logged and dropped, and no result is passed back.
     */
    fun sendEvent(event: String, chat: Chat) {
        val bodyObj = WebinarMessage(event, chat)
        val api: WebinarApis? = retrofit.create(WebinarApis::class.java)
        GlobalScope.launch{
            // The token is read when the coroutine runs, not when sendEvent is called.
            var token = "Bearer ${params.token}"
            try {
                api?.sendChat(token, bodyObj)
            } catch (e: Exception) {
                VConsolLogger.printi(TAG, "sendChat failed : ${e.message}")
            }
        }

    }

    companion object{
        /**
         * Values of the message type field that onMessage compares against.
         */
        private const val CHAT = "chat"
        private const val ONLINE = "online"
    }

}
