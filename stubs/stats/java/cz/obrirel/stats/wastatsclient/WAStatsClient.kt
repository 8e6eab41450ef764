// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: the web-analytics client; each event goes to the log with its service and host.
package cz.obrirel.stats.wastatsclient

import android.content.Context
import android.util.Log
import cz.obrirel.stats.ActionEvent
import cz.obrirel.stats.SznStatsClient

class WAStatsClient(context: Context, private val config: WAConfig) : SznStatsClient {

    override fun logEvent(event: ActionEvent, rusId: Int?) {
        Log.i("WAStats", "${config.service}@${config.host.javaClass.simpleName} rusId=$rusId $event")
    }
}
