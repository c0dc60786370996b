package net.grandcentrix.iqairatem.configuration

import com.google.gson.Gson
import net.grandcentrix.iqairatem.App
import net.grandcentrix.iqairatem.configuration.response.ConfigurationData
import java.io.IOException
import java.io.InputStreamReader

/**
 * Gives the app's configuration, which ships with the app as the JSON asset [ASSET_NAME].
 */
class ConfigurationSharePref private constructor() {

    /**
     * Read from the asset; null when the asset cannot be read.
     */
    fun getConfigurationData(): ConfigurationData? = try {
        InputStreamReader(App.getInstance().assets.open(ASSET_NAME), Charsets.UTF_8).use {
            Gson().fromJson(it, ConfigurationData::class.java)
        }
    } catch (e: IOException) {
        null
    }

    companion object {
        const val ASSET_NAME = "configuration.json"

        private val INSTANCE = ConfigurationSharePref()

        fun instance(): ConfigurationSharePref = INSTANCE
    }
}
