// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: whether events are passed to the clients at all.
package cz.obrirel.stats

class SznStatsConfig(val enabled: Boolean)
