/*
 * Downloads the contribution calendar of the account saved in default preferences, reads a date
 * and level from each rect element, and pads the list with placeholder days. The padding runs from
 * the day after the last date through that week's Saturday. It then sorts the list and posts it
 * wrapped in ListDispatchRunnable to the handler, so the network work runs on whichever thread
 * executes this Runnable and the result reaches the handler's thread. A non-200 response leaves
 * the list empty, and an empty list is still posted.
 */
package app.ads

import android.os.Handler
import android.util.Xml
import app.contributions.model.ContributionEntry
import androidx.preference.PreferenceManager
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.gartalio.githubcontributions.R
import org.xmlpull.v1.XmlPullParser

class ContributionsFetcher constructor(
    private val registry: ListenerRegistry,
    private val handler: Handler,
): Runnable {

    override fun run() {
        // The account comes from the context held by ListenerRegistry.contextRef; if that context
        // is gone, the account is an empty string.
        val account = ListenerRegistry.contextRef.get()?.run {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val key = getString(R.string.key_account)
            preferences.getString(key, "")!!
        } ?: ""
        val contributions = mutableListOf<ContributionEntry>()
        val parser = Xml.newPullParser()

        var connection: HttpURLConnection? = null
        try {
            val url = URL("https://github.com/users/$account/contributions")
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                readTimeout = 60_000
                // The connect attempt is limited to 3 seconds, while each read may wait up to 60
                // seconds.
                connectTimeout = 3_000
                connect()
            }

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.use {
                    parser.apply {
                        setInput(it, StandardCharsets.UTF_8.name())
                        while (true) {
                            when (next()) {
                                XmlPullParser.START_TAG -> {
                                    if ("rect" == name) {
                                        // A rect without a numeric data-level is skipped here, so
                                        // one bad cell does not stop the rest of the parse.
                                        try {
                                            val date = getAttributeValue(null, "data-date")
                                            val levelStr = getAttributeValue(null, "data-level")
                                            val level = Integer.parseInt(levelStr)

                                            contributions.add(ContributionEntry(date, level))
                                        }
                                        catch (e: Exception) {
                                        }
                                    }
                                }
                                XmlPullParser.END_DOCUMENT -> break
                                else -> Unit
                            }
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
            val message = e.message
            val logMessage = "GitExecutor exception:$message"
        }
        finally {
            connection?.disconnect()
        }
        if (contributions.isNotEmpty()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val lastDateStr = contributions.last().date
            val lastDate = Calendar.getInstance().also {
                val d = sdf.parse(lastDateStr)
                it.time = d!!
            }
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this counts the days left until
            // Saturday; a Wednesday (4) gives 3 padded days, Thursday to Saturday, and a Saturday
            // gives none.
            val wday = 7 - lastDate.get(Calendar.DAY_OF_WEEK)
            if (wday > 0) {
                var i = 0
                do {
                    // Each step clones lastDate so the base date stays fixed, and ++i makes the
                    // first added day lastDate plus one.
                    val date = lastDate.clone() as Calendar
                    date.add(Calendar.DATE, ++i)
                    val d = sdf.format(date.time)
                    // Level -1 marks these days as placeholders after the last fetched date.
                    contributions.add(ContributionEntry(d, -1))
                }
                while (i < wday)
            }
            // Sorting happens after padding, so the placeholders are ordered together with the
            // fetched entries.
            contributions.sortWith(ListenerRegistry.ContributionComparator())
        }
        handler.post(ListDispatchRunnable(contributions))
    }
}
