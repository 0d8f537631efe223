/*
 * Starts playback of one channel, passing alongside it the first component of every entry in the
 * agenda's channels.
 */
package app.valbemex.tv.ui

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.data.LiveChannel
import app.valbemex.tv.data.SportsAgenda

internal class PlayAgendaChannel(
    private val model: AppViewModel,
    private val channel: LiveChannel,
    private val agenda: SportsAgenda
) {
    fun invoke() {
        model.playChannel(channel, agenda.channels.map { it.first })
    }
}
