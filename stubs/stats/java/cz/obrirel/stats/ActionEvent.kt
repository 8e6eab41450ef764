// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: a named event with its parameters in the order they were added.
package cz.obrirel.stats

class ActionEvent(private val name: String) {

    private val params = LinkedHashMap<String, String?>()

    fun addParam(key: String, value: String?) {
        params[key] = value
    }

    override fun toString(): String = "$name $params"
}
