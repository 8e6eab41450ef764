// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: the factory of named events.
package cz.obrirel.stats

object SznEvent {

    fun createEvent(name: String): ActionEvent = ActionEvent(name)
}
