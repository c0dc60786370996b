/*
 * Holds one discovered device's state as mutable properties: name, MAC address, bonding, readings
 * with their units, error, registration and upload status. Numeric readings start at
 * DEFAULT_VALUE, units start empty, and enums start at fixed defaults. copy, equals and hashCode
 * each walk the same sixteen properties, so a new property must be added to all three, or copies
 * lose it and equal items may hash differently.
 */
package net.grandcentrix.iqairatem.view.discovery.adapter

import net.grandcentrix.iqairatem.purifier.enums.ProductError
import net.grandcentrix.iqairatem.purifier.enums.Registration
import net.grandcentrix.iqairatem.purifier.enums.UploadState
import net.grandcentrix.iqairatem.util.AbstractJson

class DiscoveryItem(deviceName: String, macAddress: String) : AbstractJson() {
    var deviceName: String = deviceName
    var macAddress: String = macAddress

    var isBonded = false
    /**
     * The initializers read DEFAULT_VALUE when an instance is built. Changing the shared value
     * later affects only items created afterwards.
     */
    var fanSpeedLevel = DEFAULT_VALUE
    var filterState = DEFAULT_VALUE
    var filterStateUnit = ""
    /**
     * The Int default is widened to -1.0, so this is a placeholder rather than a real reading.
     */
    var humidity = DEFAULT_VALUE.toDouble()
    var humidityUnit = ""
    var productError = ProductError.OKAY
    var isReached = false
    var registration: Registration = Registration.DOES_NOT_EXIST
    var temperature = DEFAULT_VALUE.toDouble()
    var temperatureUnit = ""
    var uploadState: UploadState = UploadState.NOT_STARTED
    var remove = false
    var operatingMode = DEFAULT_VALUE

    /**
     * Name and address go through the constructor and the other fourteen fields are assigned one
     * by one. Later changes to the copy's vars leave the original untouched, while enum values are
     * shared.
     */
    fun copy(): DiscoveryItem {
        val deepCopy = DiscoveryItem(deviceName, macAddress)
        deepCopy.isBonded = isBonded
        deepCopy.fanSpeedLevel = fanSpeedLevel
        deepCopy.filterState = filterState
        deepCopy.filterStateUnit = filterStateUnit
        deepCopy.humidity = humidity
        deepCopy.humidityUnit = humidityUnit
        deepCopy.productError = productError
        deepCopy.isReached = isReached
        deepCopy.registration = registration
        deepCopy.temperature = temperature
        deepCopy.temperatureUnit = temperatureUnit
        deepCopy.uploadState = uploadState
        deepCopy.remove = remove
        deepCopy.operatingMode = operatingMode
        return deepCopy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass never equals a plain
        // DiscoveryItem, even with identical fields.
        if (javaClass != other?.javaClass) return false

        other as DiscoveryItem

        if (deviceName != other.deviceName) return false
        if (macAddress != other.macAddress) return false
        if (isBonded != other.isBonded) return false
        if (fanSpeedLevel != other.fanSpeedLevel) return false
        if (filterState != other.filterState) return false
        if (filterStateUnit != other.filterStateUnit) return false
        if (humidity != other.humidity) return false
        if (humidityUnit != other.humidityUnit) return false
        if (productError != other.productError) return false
        if (isReached != other.isReached) return false
        if (registration != other.registration) return false
        if (temperature != other.temperature) return false
        if (temperatureUnit != other.temperatureUnit) return false
        if (uploadState != other.uploadState) return false
        if (remove != other.remove) return false
        if (operatingMode != other.operatingMode) return false
        return true
    }

    /**
     * Uses the usual multiply-by-31 fold in the same order as equals, with Int overflow wrapping
     * silently. Int fields add in directly, so a default fan speed contributes -1 at its step.
     */
    override fun hashCode(): Int {
        var result = deviceName.hashCode()
        result = 31 * result + macAddress.hashCode()
        result = 31 * result + isBonded.hashCode()
        result = 31 * result + fanSpeedLevel
        result = 31 * result + filterState
        result = 31 * result + filterStateUnit.hashCode()
        result = 31 * result + humidity.hashCode()
        result = 31 * result + humidityUnit.hashCode()
        result = 31 * result + productError.hashCode()
        result = 31 * result + isReached.hashCode()
        result = 31 * result + registration.hashCode()
        result = 31 * result + temperature.hashCode()
        result = 31 * result + temperatureUnit.hashCode()
        result = 31 * result + uploadState.hashCode()
        result = 31 * result + remove.hashCode()
        result = 31 * result + operatingMode
        return result
    }

    /**
     * The text comes from the inherited toJson, so logging an item shows its serialized form.
     */
    override fun toString(): String {
        return super.toJson()
    }

    companion object {
        @JvmField
        var DEFAULT_VALUE = -1
    }
}
