// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: the web-analytics environment an event is meant for.
package cz.obrirel.stats.wastatsclient

sealed class Host {

    class Prod : Host()
}
