/*
 * Shared constants: string keys, a single-space placeholder and a day-month-year date pattern.
 */
package tv.kb.syria.helpers

object Const {
    const val ALL_CHANNEL = "allChannel"
    const val LINK_STREAM = "linkStream"
    const val BLANK = " "
    const val DD_MM_YYYY = "dd-MM-yyyy"
    const val CHANNEL_NAME = "channelName"

}
