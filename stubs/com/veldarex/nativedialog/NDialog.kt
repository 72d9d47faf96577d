/*
 * Stand-in for the maker's dialog library com.veldarex.nativedialog, which can't be had here: a
 * plain AlertDialog with only the calls that MainActivity makes.
 */
package com.veldarex.nativedialog

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog

/**
 * Setters only store resource ids; show() builds an AlertDialog from them, adds a negative button
 * without a listener for TWO_BUTTON, and passes the positive click's button constant to the
 * listener.
 */
enum class ButtonType {
    TWO_BUTTON
}

interface ButtonClickListener {
    fun onClick(button: Int)
}

class NDialog(private val context: Context, private val buttonType: ButtonType) {

    @StringRes private var message = 0
    @StringRes private var negativeText = 0
    @StringRes private var positiveText = 0
    @ColorRes private var negativeTextColor = 0
    private var positiveListener: ButtonClickListener? = null

    fun setMessage(@StringRes message: Int) {
        this.message = message
    }

    fun setNegativeButtonText(@StringRes text: Int) {
        negativeText = text
    }

    fun setPositiveButtonText(@StringRes text: Int) {
        positiveText = text
    }

    fun setNegativeButtonTextColor(@ColorRes color: Int) {
        negativeTextColor = color
    }

    fun setPositiveButtonClickListener(listener: ButtonClickListener) {
        positiveListener = listener
    }

    fun show() {
        val builder = AlertDialog.Builder(context).setMessage(message)
        if (buttonType == ButtonType.TWO_BUTTON) {
            builder.setNegativeButton(negativeText, null)
        }
        val dialog = builder.setPositiveButton(positiveText) { _, which -> positiveListener?.onClick(which) }.show()
        if (negativeTextColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, negativeTextColor))
        }
    }
}
