/*
 * Immutable value holding a package's title, subtitle and image address.
 */
package fr.solrivo.smartguide.data.content

data class Package(val title: String, val subTitle: String, val imageUrl: String)
