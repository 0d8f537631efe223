/*
 * Bundles an account's access mode and username with optional status, expiry and connection-limit
 * fields.
 */
package app.valbemex.tv.data

data class AccountInfo(
    val mode: AccessMode,
    val username: String,
    val status: String?,
    val expiresAt: Long?,
    val maxConnections: Int?,
)
