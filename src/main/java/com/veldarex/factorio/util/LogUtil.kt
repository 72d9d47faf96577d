/*
 * Wraps android.util.Log behind short methods named by level, and every tag it writes is prefixed
 * with PREFIX. Only the force, w and e families write anything: force and w both log at warning
 * level and e logs at error level, while the info, verbose, debug and notice overloads, println
 * and printMethodLog have empty bodies. The format overloads run String.format on the caller's
 * arguments and, if that throws, report the exception through e under this object's own tag. Only
 * n(m) derives its tag from the call stack instead of taking one.
 */
package com.veldarex.factorio.util

import android.util.Log
import android.widget.Toast

@Suppress("unused")
object LogUtil {

    private var mToast: Toast? = null
    /**
     * Simple name of this object, used as the tag when a format call fails.
     */
    private val TAG = LogUtil::class.java.simpleName
    private var PREFIX = "GOHN(FACTORIO):"

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  TAG
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private val tag: String
        get() {
            var result = ""
            try {
                val ste = Throwable().stackTrace
                if (ste.size >= 3) {
                    // Index 0 is this getter and index 1 is n(m), so index 2 is the code that
                    // called n(m). An inner or lambda class keeps its suffix, so "a.b.Main$1"
                    // gives "Main$1".
                    val preStack = ste[2]
                    // Keeps the simple class name, for example "com.veldarex.factorio.MainActivity"
                    // becomes "MainActivity". With no dot, lastIndexOf gives -1 and the whole name
                    // is kept.
                    result = preStack.className.substring(preStack.className.lastIndexOf(".") + 1)
                }
            } catch (ex: Exception) {
                // A failure while reading the stack is logged and returns an empty tag instead of
                // throwing.
                Log.w(TAG, "[NcLog][$ex]", ex)
            }

            return result
        }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Force
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun println(priority: Int, tag: String, msg: String?) {}

    fun force(tag: String, format: String?, vararg args: Any?) {
        // A null format logs nothing. For example, force("Net", "%d items", 3) writes "3 items"
        // under PREFIX + "Net".
        format?.let {
            try {
                Log.w(PREFIX + tag, String.format(it, *args))
            } catch (ex: Exception) {
                // A mismatched pattern, such as "%d" with a String argument, throws
                // IllegalFormatConversionException. It goes to the Throwable overload, which does
                // no formatting and so cannot fail the same way.
                e(TAG, ex)
            }
        }
    }
    fun force(tag: String, msg: String?) {
        // A null message is logged as an empty string.
        Log.w(PREFIX + tag, msg ?: "")
    }

    fun force(tag: String, msg: String?, tr: Throwable) {
        Log.w(PREFIX + tag, msg ?: "", tr)
    }
    fun force(tag: String, tr: Throwable) {
        // Logs the throwable's stack trace with no separate message text.
        Log.w(PREFIX + tag, tr)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Warning
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun printMethodLog(tag: String) {}

    /**
     * Behaves the same as the format form of force, also at warning level.
     */
    fun w(tag: String, format: String?, vararg args: Any?) {
        format?.let {
            try {
                Log.w(PREFIX + tag, String.format(it, *args))
            } catch (ex: Exception) {
                e(TAG, ex)
            }
        }
    }
    fun w(tag: String, msg: String?) {
        Log.w(PREFIX + tag, msg ?: "")
    }

    fun w(tag: String, msg: String?, tr: Throwable) {
        Log.w(PREFIX + tag, msg ?: "", tr)
    }
    fun w(tag: String, tr: Throwable) {
        Log.w(PREFIX + tag, tr)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Infomation
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun i(tag: String, msg: String?) {}

    fun i(tag: String, format: String?, vararg args: Any?) {}

    fun i(tag: String, msg: String?, tr: Throwable) {}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Verbose
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun v(tag: String, msg: String?) {}

    fun v(tag: String, format: String?, vararg args: Any?) {}

    fun v(tag: String, msg: String?, tr: Throwable) {}

    fun getStackTraceString(tr: Throwable): String {
        return ""
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Debug
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun d(tag: String, msg: String?) {}

    fun d(tag: String, format: String?, vararg args: Any?) {}

    fun d(tag: String, msg: String?, tr: Throwable) {}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Notice
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun n(m: String) {
        // The stack lookup still runs, but the overload it calls has an empty body, so nothing is
        // printed.
        n(tag, m)
    }

    fun n(tag: String, msg: String?) {}

    fun n(tag: String, format: String?, vararg args: Any?) {}

    fun n(tag: String, msg: String?, tr: Throwable) {}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Error
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun e(tag: String, format: String?, vararg args: Any?) {
        // Follows the same flow as the warning format methods but at error level; a format failure
        // falls through to e(tag, tr), which does no formatting.
        format?.let {
            try {
                Log.e(PREFIX + tag, String.format(it, *args))
            } catch (ex: Exception) {
                e(TAG, ex)
            }
        }
    }
    fun e(tag: String, msg: String?) {
        Log.e(PREFIX + tag, msg ?: "")
    }

    fun e(tag: String, tr: Throwable) {
        // Uses the throwable's message as the text, or an empty string if there is none, and
        // appends its stack trace.
        Log.e(PREFIX + tag, tr.message ?: "", tr)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Toast
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun showToast(msg: String) {

    }
}
