/*
 * A text field for the engine, with the no-extract flag set.
 */
package com.fenrotor.client

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText

/** The text field the engine types into; no full-screen editor covers the game. */
class RbxKeyboard(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        // init runs after the XML attributes are read, so this replaces any imeOptions set there.
        imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
    }
}
