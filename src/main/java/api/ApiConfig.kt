/*
 * Shared start-up state: two mutable base addresses, both empty until something assigns them, and
 * host helpers that lower-case with Locale.ROOT so the result never depends on the device
 * language.
 */
package api

import java.util.Locale

/**
 * The two server addresses that MyAppication assembles at start-up; the primary one is the
 * default for the stored URL setting.
 */
object ApiConfig {
    var primaryUrl = ""
    var secondaryUrl = ""

    /** Host names are case-insensitive; they are kept in lower case. */
    fun formatPrimary(host: String) = host.lowercase(Locale.ROOT)

    fun formatSecondary(host: String) = host.lowercase(Locale.ROOT)

    fun getDefaultUrl() = primaryUrl
}
