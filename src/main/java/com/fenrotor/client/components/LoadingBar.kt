/*
 * A horizontal Material progress bar that always shows motion without a set value.
 */
package com.fenrotor.client.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class LoadingBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_Material_ProgressBar_Horizontal) {
    init {
        isIndeterminate = true
    }
}
