/*
 * Pairs an IPTV server id with its URL, both kept as plain strings.
 */
package app.valbemex.tv.data

data class IptvServer(val id: String, val url: String)
