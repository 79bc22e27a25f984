/*
 * Turns WebRTC stats reports into connection-quality updates. process hands each report to IO
 * coroutines. The video path keeps jitter from inbound video streams in a shared rolling window,
 * maps the window's average to a NetworkStatMessage, and posts onQualityUpdate to the main thread
 * only when that level changes.
 */
package com.jalronex.core.core.stat

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jalronex.core.core.interfaces.OnConferenceEvents
import com.jalronex.core.log.VConsolLogger
import java.math.BigInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

class StatReportProcessor(val context: Context, val conferenceEvents: OnConferenceEvents) {

     /**
      * Next slot to overwrite once jitterList is full; it cycles from 0 to SAMPLE_SIZE - 1.
      */
     var arrayListIter: Int = 0
    private var bytesSentPrevious: BigInteger= BigInteger("0");

    var IO_SCOPE: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Shared by every matching stream, so the average mixes their recent samples.
     */
    var jitterList= ArrayList<Double>()
    /**
     * Bound to the main looper so listener callbacks run on the UI thread.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    private fun deepProcess(report: RTCStatsReport) {
        val outBoundAudioStrem = report.getStatsMap().get("RTCTransport_0_1")
        val bytesSentCurrent =
            outBoundAudioStrem?.members?.get("bytesSent") as BigInteger
        val diffrence=  bytesSentCurrent.subtract(bytesSentPrevious)
        bytesSentPrevious = bytesSentCurrent
        VConsolLogger.print("StatReportProcessor","Stat Report byte sent differnce $diffrence.")
    }
   private val SAMPLE_SIZE=20
    /**
     * Starts at BEST, so an initial average below 1 fires no event.
     */
    var prev_status = NetworkStatMessage.BEST

    /**
     * Serializes concurrent coroutines that share the window, its index and prev_status.
     */
    @Synchronized
    private fun processVideoStat(report: RTCStatsReport) {
        val streams : Map<String, RTCStats>? = report.getStatsMap().filter { s-> s.key.startsWith("RTCInboundRTPVideoStream") && !s.key.contains("1234")}
        streams!!.forEach { k, v ->
            val jitter = v.members!!.get("jitter") as Double
            // With 20 values stored, the 21st overwrites index 0 and the 22nd index 1, and the
            // index wraps after 19.
            if (jitterList.size >= SAMPLE_SIZE) {
                jitterList[arrayListIter] = jitter
                arrayListIter++
                if (arrayListIter == SAMPLE_SIZE) arrayListIter = 0
            } else {
                jitterList.add(jitter)
            }
            var avgJitter = jitterList.average()
            var message=""
            var status = NetworkStatMessage.BEST


            // Bands are checked top-down: an average of 2.5 misses the >= 4 band and lands in the
            // 2.1 to 4 band, giving POOR_SWITCH_TO_AUDIO.
            when{
                avgJitter >= 4  ->{
                    status = NetworkStatMessage.VERY_POOR_TRY_ANOTHER_NETWORK
                    message="Very poor connection, Please try another network."}
                (avgJitter >= 2.1 && avgJitter < 4)  -> {
                    message="Poor internet ,try to switch audio only call"
                    status = NetworkStatMessage.POOR_SWITCH_TO_AUDIO}
                (avgJitter >= 1 && avgJitter < 2.1 ) ->  {
                    message="Moderate connection."
                    status = NetworkStatMessage.MODERATE}
                avgJitter < 1 ->  {
                    message="Excellant"
                    status = NetworkStatMessage.BEST
                }
                else -> message="Not in list"



            }
            // Repeated reports in the same band stay silent.
            if(prev_status!= status) {
                VConsolLogger.print("StatReportProcessor","Event fired")


                prev_status=status
                handler.post {  conferenceEvents.onQualityUpdate(message, status)
                }
            }
            else{
                VConsolLogger.print("StatReportProcessor","Event not fired ")

            }
        }


    }

    /**
     * Returns at once; coroutines launched on IO for successive reports may run in either order.
     */
    fun process(stats: RTCStatsReport) {
        IO_SCOPE.launch {
            processVideoStat(stats)
        }
        IO_SCOPE.launch {
            processAudioStat(stats)
        }

    }

    private fun processAudioStat(report: RTCStatsReport) {
    }
}
