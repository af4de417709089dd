package runtime

import android.content.Context
import java.io.File

/** Copies the app's bundled assets into its storage, where the engine reads them. */
object AssetUnpacker {
    private lateinit var context: Context

    @Volatile
    private var assetPath: String? = null

    fun getInstance() = this

    fun setContext(context: Context) {
        this.context = context
    }

    /** Copies each asset file once: files already unpacked are kept. */
    fun unpack() {
        val dir = File(resolveAssetPath(context))
        for (name in context.assets.list("").orEmpty()) {
            val target = File(dir, name)
            // The framework's assets are folders (paths under Robolectric): only the app's files are copied.
            if ('/' in name || target.exists()) continue
            val input = runCatching { context.assets.open(name) }.getOrNull() ?: continue
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
        }
    }

    fun resolveAssetPath(context: Context) = File(context.filesDir, "assets").also { it.mkdirs() }.path.also { assetPath = it }

    /** Null until resolved. */
    fun getAssetPath() = assetPath
}
