/*
 * Builds and sends one asynchronous HTTP request through OkHttp. Chained setters collect the host,
 * path, method, body, content type, timeout and result callback before execute or a verb method is
 * called. Each execute applies the timeout to the shared builder, builds a new client and enqueues
 * the request. Results come back on the main looper: the listener gets the body as its first
 * argument on a 2xx reply, and otherwise error text as its second.
 */
package com.veldarex.factorio.network

import android.os.Handler
import com.veldarex.factorio.common.App
import com.veldarex.factorio.util.LogUtil
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit

class OkHttp {
    val TAG = OkHttp::class.java.simpleName
    val mGson = Gson()
    /**
     * The system property overrides the built-in default host, so tests or builds can point
     * requests elsewhere without calling setHost.
     */
    private var mHost = System.getProperty("factorio.api.host", "http://203.0.113.10:6863")
    private var mPath: String? = null
    private var mMethod = MethodType.POST
    private var mContentType = "application/json"
    private var mBody: String? = null
    private var mTimeOut: Long = 30000L
    var mClient: OkHttpClient? = null
    var mBuiler: OkHttpClient.Builder? = null
    /**
     * Exactly one argument is non-null: the response body on success, or the exception or
     * error-body text on failure.
     */
    private var mListener : ((response: String?, fail: String?) -> Unit)? = null

    init {
        val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(log: String) {
                LogUtil.d(TAG, log)
            }
        })
        // At BODY level, the headers and full request and response bodies all go to LogUtil.d.
        logging.level = HttpLoggingInterceptor.Level.BODY
        mBuiler = OkHttpClient.Builder().addInterceptor(logging)
    }

    fun setHost(host: String): OkHttp {
        mHost = host
        return this
    }
    fun setPath(path: String?): OkHttp {
        mPath = path
        return this
    }
    fun setMethod(method: MethodType): OkHttp {
        mMethod = method
        return this
    }
    fun setContentType(contentType: String): OkHttp {
        mContentType = contentType
        return this
    }
    fun setBody(body: String): OkHttp {
        mBody = body
        return this
    }
    fun setTimeOut(timeout: Long): OkHttp {
        mTimeOut = timeout
        return this
    }

    fun setListener(listener: (String?, String?) -> Unit): OkHttp {
        mListener = listener
        return this
    }

    /**
     * These verb methods ignore setMethod and use their own method for this call only.
     */
    fun get() {
        execute(MethodType.GET)
    }
    fun post() {
        execute(MethodType.POST)
    }
    fun put() {
        execute(MethodType.PUT)
    }
    fun delete() {
        execute(MethodType.DELETE)
    }
    /**
     * Uses the method from setMethod, which is POST unless changed.
     */
    fun execute() {
        execute(mMethod)
    }

    private fun execute(method: MethodType) {
        if (mBuiler == null) {
            LogUtil.e(TAG, "mBuiler == null")
            return
        } else {
            // The timeout is read at this point, so setTimeOut only takes effect if it is called
            // before the request is executed.
            mBuiler?.connectTimeout(mTimeOut, TimeUnit.MILLISECONDS)
            mClient = mBuiler?.build()
            if (mClient == null) {
                LogUtil.e(TAG, "mClient == null")
                return
            }
        }

        val builder = Request.Builder()
        builder.url("$mHost$mPath")

        when(method) {
            MethodType.GET -> builder.get()
            MethodType.POST -> {
                // A body that was never set goes out as an empty string with the configured
                // content type.
                val body = RequestBody.create(MediaType.parse(mContentType), mBody ?: "")
                builder.post(body)
            }
            MethodType.PUT -> {
                val body = RequestBody.create(MediaType.parse(mContentType), mBody ?: "")
                builder.put(body)
            }
            // GET and DELETE send no body, even if setBody was called.
            MethodType.DELETE -> builder.delete()
        }

        val call = mClient?.newCall(builder.build())
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(App.get()!!.mainLooper).post {
                    if (mListener != null) {
                        LogUtil.e(TAG, "onFailure : $e")
                        invokeListener(null, e.toString())
                    }
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // isSuccessful covers status codes 200 to 299, and any other status sends the
                // server's body text to the failure argument.
                if (response.isSuccessful) {
                    invokeListener(response.body()!!.string(), null)
                } else {
                    // response fail
                    invokeListener(null, response.body()!!.string())

                }
            }
        })
    }

    // Delivers the result to the listener on the main thread: success body or failure text.
    private fun invokeListener(success: String?, fail: String?) {
        // OkHttp calls back on a worker thread, so the result is posted to the main looper;
        // App.get() must already return the application.
        Handler(App.get()!!.mainLooper).post {
            if (mListener != null) {
                mListener!!.invoke(success, fail)
            }
        }
    }

    enum class MethodType {
        GET, POST, PUT, DELETE
    }
}
