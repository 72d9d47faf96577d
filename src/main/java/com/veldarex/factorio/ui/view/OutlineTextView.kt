/*
 * Draws a TextView's text twice each frame to give it an outline: first filled in the normal text
 * color, then stroked over the top in a separate color and width. Stroke color and width are read
 * from the outlineAttrs styleable at construction, can be changed later by the setters, and the
 * width is held in pixels. A drawing flag keeps the temporary color swap inside onDraw from
 * requesting further redraws.
 */
package com.veldarex.factorio.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.veldarex.factorio.R

class OutlineTextView : TextView {

    /**
     * Set only while onDraw runs its two passes; invalidate checks it.
     */
    private var isDrawing = false
    private var strokeColor: Int = 0
    private var strokeWidth: Float = 0f
    private var defaultStrokeWidth = 0f


    constructor(context: Context?) : super(context) {
        initResources(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initResources(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initResources(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initResources(context, attrs)
    }

    private fun initResources(context: Context?, attrs: AttributeSet?) {
        if (attrs != null) {
            // With non-null attrs, a null context throws here through the !! operator. Index 0 is
            // the stroke color, defaulting to the text color the TextView constructor already
            // applied; index 1 is a plain number that is converted later.
            val a = context?.obtainStyledAttributes(attrs, R.styleable.outlineAttrs)!!
            strokeColor = a.getColor(0, currentTextColor)
            strokeWidth = a.getFloat(1, defaultStrokeWidth)
            a.recycle()
        } else {
            strokeColor = currentTextColor
            strokeWidth = defaultStrokeWidth
        }
        // Runs the raw attribute value through toPx, so the stored width ends up in pixels.
        setStrokeWidth(strokeWidth)
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    fun setStrokeWidth(value: Float) {
        strokeWidth = toPx(value, context)
    }

    fun setStrokeWidth(unit: Int, value: Float) {
        strokeWidth = TypedValue.applyDimension(unit, value, context.resources.displayMetrics)
    }

    override fun invalidate() {
        // setTextColor inside onDraw asks for a redraw, and dropping that request while drawing
        // keeps the view from redrawing itself over and over.
        if (!isDrawing) {
            super.invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (strokeWidth > 0) {
            isDrawing = true

            val textPaint = paint
            // The paint still has STROKE style from the previous frame, so the fill style is set
            // first.
            textPaint.style = Paint.Style.FILL
            super.onDraw(canvas)

            val textColor = currentTextColor
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = strokeWidth
            setTextColor(strokeColor)
            super.onDraw(canvas)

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
        // Example: scaledDensity 2.0 and value 3 give 6.5.
        return context.resources.displayMetrics.scaledDensity * value + 0.5f
    }
}
