/*
 * Sets a view's typeface from a font file in the assets, loading it anew on each call.
 */
package fonts

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

object FontHelper {
    fun applyFont(view: TextView, context: Context, name: String) {
        view.typeface = Typeface.createFromAsset(context.assets, name)
    }
}
