/*
 * Update descriptor decoded from the JSON file: the newest version name and its download link.
 */
package com.solrarel.app

import kotlinx.serialization.Serializable

@Serializable
data class AppInfo(
    val lastVersion: String,
    val downloadLink: String
)
