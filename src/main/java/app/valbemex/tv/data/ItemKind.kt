/*
 * Lists the four kinds of item: movie, series, episode and live.
 */
package app.valbemex.tv.data

enum class ItemKind { MOVIE, SERIES, EPISODE, LIVE }
