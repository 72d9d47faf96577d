/*
 * Holds the wiki base URL, which the factorio.wiki.host system property can override.
 */
package com.veldarex.factorio.common

object Constant {
    val FACTORIO_HOST: String get() = System.getProperty("factorio.wiki.host", "https://wiki.factorio.com")
}
