/*
 * Mutable holder for one channel: link, logo, name and nameAr, all nullable.
 */
package tv.kb.syria.model

data class Channel(
    var link: String? = null,
    var logo: String? = null,
    var name: String? = null,
    var nameAr: String? = null
)
