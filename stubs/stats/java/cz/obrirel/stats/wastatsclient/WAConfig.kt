// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: the web-analytics client's settings.
package cz.obrirel.stats.wastatsclient

class WAConfig(val service: String, val host: Host, logLongClicks: Boolean)
