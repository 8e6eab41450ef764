// Stand-in for the maker's analytics library (cz.obrirel.stats), written from the project's
// callers: the Flurry client; each event goes to the log.
package cz.obrirel.stats.flurryclient

import android.content.Context
import android.util.Log
import cz.obrirel.stats.ActionEvent
import cz.obrirel.stats.SznStatsClient

class FlurryStatsClient(context: Context, apiKey: String) : SznStatsClient {

    override fun logEvent(event: ActionEvent, rusId: Int?) {
        Log.i("FlurryStats", "rusId=$rusId $event")
    }
}
