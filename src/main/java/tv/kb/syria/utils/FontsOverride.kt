package tv.kb.syria.utils

import android.content.Context
import android.graphics.Typeface

/**
 * Replaces a static Typeface field app-wide through reflection; a wrong field name is only
 * printed, never thrown.
 */
object FontsOverride {
    /**
     * Set the default font
     *
     * @param staticTypefaceFieldName The name of the Typeface members invoked when changing font
     * @param fontAssetName The filename of the asset
     */
    fun setDefaultFont(
        context: Context,
        staticTypefaceFieldName: String, fontAssetName: String
    ) {
        val regular = Typeface.createFromAsset(context.assets, fontAssetName)
        replaceFont(staticTypefaceFieldName, regular)
    }

    /**
     * Use reflection to replace the font with the name <i>staticTypefaceFieldName</i> to
     * <i>newTypeface</i>
     */
    private fun replaceFont(
        staticTypefaceFieldName: String,
        newTypeface: Typeface
    ) {
        try {
            // Looked up on Typeface itself, so the field must be declared there, not inherited.
            val staticField = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
            staticField.isAccessible = true
            // The receiver is null because the field is static.
            staticField.set(null, newTypeface)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
