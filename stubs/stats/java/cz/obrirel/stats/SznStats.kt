// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: events are handed to the configured clients, which write them to the log.
package cz.obrirel.stats

import android.content.Context

object SznStats {

    private var config = SznStatsConfig(false)
    private var clients: List<SznStatsClient> = emptyList()
    private var rusId: Int? = null

    fun withClients(context: Context, config: SznStatsConfig, vararg clients: SznStatsClient) {
        this.config = config
        this.clients = clients.toList()
    }

    /** The signed-in user's id sent with each later event; null when nobody is signed in. */
    fun setRusId(rusId: Int?) {
        this.rusId = rusId
    }

    fun logEvent(event: ActionEvent) {
        if (config.enabled) {
            clients.forEach { it.logEvent(event, rusId) }
        }
    }
}
