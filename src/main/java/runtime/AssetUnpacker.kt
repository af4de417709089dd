/*
 * setContext must run before unpack. Both unpack and resolveAssetPath create files/assets if
 * needed and record its path, which getAssetPath then returns, null before either has run.
 */
package runtime

import android.content.Context
import java.io.File

object AssetUnpacker {
    private lateinit var context: Context

    @Volatile
    private var assetPath: String? = null

    fun getInstance() = this

    fun setContext(context: Context) {
        this.context = context
    }

    /** Copies the bundled asset files into the app's storage, once. */
    fun unpack() {
        val dir = File(resolveAssetPath(context))
        for (name in context.assets.list("").orEmpty()) {
            val target = File(dir, name)
            // The framework's assets are folders (paths under Robolectric): only the app's files are copied.
            if ('/' in name || target.exists()) continue
            // Names that cannot be opened as files are skipped.
            val input = runCatching { context.assets.open(name) }.getOrNull() ?: continue
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
        }
    }

    fun resolveAssetPath(context: Context) = File(context.filesDir, "assets").also { it.mkdirs() }.path.also { assetPath = it }

    fun getAssetPath() = assetPath
}
