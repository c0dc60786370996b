package net.grandcentrix.iqairatem.configuration.response

/**
 * One user guide of the configuration: its title, the language it is written in and its address.
 */
data class UserGuidesItem(
    val label: String? = null,
    val languageCode: String? = null,
    val link: String = ""
)
