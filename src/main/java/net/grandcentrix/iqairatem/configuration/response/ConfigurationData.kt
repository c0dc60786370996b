package net.grandcentrix.iqairatem.configuration.response

/**
 * The app's configuration: the addresses its screens open. A missing entry is null.
 */
data class ConfigurationData(
    val warranty: String? = null,
    val privacyPolicy: String? = null,
    val termsOfUse: String? = null,
    val contact: String? = null,
    val shopDesk: String? = null,
    val shopCar: String? = null,
    val shopFilter: String? = null,
    val userGuidesPersonal: List<UserGuidesItem>? = null,
    val userGuidesCar: List<UserGuidesItem>? = null
)
