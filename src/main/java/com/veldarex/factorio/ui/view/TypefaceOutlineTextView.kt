/*
 * Draws its text twice each frame, filled in the text color and then stroked in a separate color
 * and width, and sets a typeface loaded from the app's assets. Each constructor first reads the
 * stroke settings from the outlineAttrs styleable and then reads a font asset path from the
 * StyledTextView styleable. The two passes in onDraw swap the text color temporarily, and a
 * drawing flag keeps that swap from scheduling another redraw.
 */
package com.veldarex.factorio.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.veldarex.factorio.R

class TypefaceOutlineTextView : TextView {

    /**
     * True only during the two-pass draw, so color changes made there don't trigger invalidate.
     */
    private var isDrawing = false
    private var strokeColor: Int = 0
    private var strokeWidth: Float = 0f
    private var defaultStrokeWidth = 0f


    constructor(context: Context?) : super(context) {
        initResources(context, null)
        applyTypeface(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initResources(context, attrs)
        applyTypeface(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initResources(context, attrs)
        applyTypeface(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initResources(context, attrs)
        applyTypeface(context, attrs)
    }

    private fun initResources(context: Context?, attrs: AttributeSet?) {
        if (attrs != null) {
            // A null context with non-null attrs throws here through !!. The stroke color defaults
            // to the current text color, and the width is a plain number.
            val a = context?.obtainStyledAttributes(attrs, R.styleable.outlineAttrs)!!
            strokeColor = a.getColor(0, currentTextColor)
            strokeWidth = a.getFloat(1, defaultStrokeWidth)
            a.recycle()
        } else {
            strokeColor = currentTextColor
            strokeWidth = defaultStrokeWidth
        }
        // Treats the attribute value as scaled pixels and converts it to pixels.
        setStrokeWidth(strokeWidth)
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    fun setStrokeWidth(value: Float) {
        strokeWidth = toPx(value, context)
    }

    fun setStrokeWidth(unit: Int, value: Float) {
        // Unlike the one-argument form, this adds no half-pixel offset; for example,
        // COMPLEX_UNIT_DIP with value 3 at density 2 gives 6.
        strokeWidth = TypedValue.applyDimension(unit, value, context.resources.displayMetrics)
    }

    override fun invalidate() {
        if (!isDrawing) {
            super.invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (strokeWidth > 0) {
            isDrawing = true

            val textPaint = paint
            textPaint.style = Paint.Style.FILL
            super.onDraw(canvas)

            val textColor = currentTextColor
            // Second pass: the same text is drawn again with a STROKE paint over the filled
            // glyphs.
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = strokeWidth
            setTextColor(strokeColor)
            super.onDraw(canvas)

            // Restores the real text color so that the getters and the next frame's fill pass see
            // it.
            setTextColor(textColor)

            isDrawing = false

        } else {
            super.onDraw(canvas)
        }
    }

    /**
     * Converts a scaled pixel value into pixels
     *
     * @param value scaled pixel value
     * @return px value as float
     */
    fun toPx(value: Float, context: Context): Float {
        return context.resources.displayMetrics.scaledDensity * value + 0.5f
    }

    private fun applyTypeface(context: Context?, attrs: AttributeSet?) {
        // The !! throws if the view was built with a null context, including in the one-argument
        // constructor. Index 0 holds the asset path of the font file.
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.StyledTextView)
        val typefaceName = a.getString(0)
        a.recycle()
        // A missing or unreadable font makes loading throw; the exception is printed, and the view
        // keeps its current typeface.
        try {
            val typeface = Typeface.createFromAsset(context.assets, typefaceName)
            setTypeface(typeface)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
