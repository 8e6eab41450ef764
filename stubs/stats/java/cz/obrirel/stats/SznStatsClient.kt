// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: a destination of logged events.
package cz.obrirel.stats

interface SznStatsClient {

    fun logEvent(event: ActionEvent, rusId: Int?)
}
