/*
 * Keeps the call's participant roster and turns each change into sorted lists for the conference
 * listener. Roster changes (join/leave events, the initial JSON list, pinning, co-watch and status
 * updates) all go through one single-thread executor, so the map is changed on that thread. Each
 * change ends in processAndUpdateParticipants, which queues a new task to split the roster into
 * groups. That task then queues sortParticipants, which delivers the lists through onParticipants.
 * init should run first, because later steps read myId, connectionData and pinnedUsers.
 */
package com.jalronex.core.core

import android.content.Context
import android.os.Build
import com.google.gson.reflect.TypeToken
import com.jalronex.core.R
import com.jalronex.core.core.interfaces.IParticipantManager
import com.jalronex.core.core.interfaces.OnConferenceEvents
import com.jalronex.core.entity.data.ConnectionData
import com.jalronex.core.entity.data.CowatchData
import com.jalronex.core.entity.data.Participant
import com.jalronex.core.entity.data.SpeakingData
import com.jalronex.core.log.VConsolLogger
import com.jalronex.core.utils.Constants
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ParticipantManager() : IParticipantManager {
    private val TAG = "ParticipantManager"
    lateinit var context: Context
    /**
     * Keyed by callID and holds the local user too; it is changed inside executer tasks.
     */
    private var participantMap: HashMap<String, Participant> = hashMapOf()
    /**
     * Empty until init copies connectionData.callID, so lookups of the local user find nothing
     * before then.
     */
    private var myId: String = ""
    lateinit var connectionData: ConnectionData
    lateinit var confernceEvents: OnConferenceEvents
    /**
     * A single worker thread runs queued tasks in order, so a task queued from inside another task
     * runs only after the current one finishes.
     */
    val executer: ExecutorService = Executors.newSingleThreadExecutor()

    constructor(context: Context, confernceEvents: OnConferenceEvents) : this() {
        this.confernceEvents = confernceEvents
        this.context = context
    }

    override public fun contentPermissionRequest(id: String?, status: Boolean, denied: Boolean) {
        executer.execute {
            id?.let {
                if (denied)
                    // A denied request always clears the flag; otherwise the flag takes status.
                    // The listener then receives every participant whose flag is still set.
                    participantMap[it]?.contentRequested = false
                else if (!denied)
                    participantMap[id]?.contentRequested = status
                val requests = participantMap.filterValues { it.contentRequested }.values.toList()
                confernceEvents.onContentShareRequest(requests)
            }
        }
    }

    private fun isActive(participant: Participant): Boolean {
        return participant.type == "active"
    }

    private fun isActive(data: ConnectionData): Boolean {
        return data.type == "active"
    }


    private fun isPromoted(participant: Participant): Boolean {
        return participant.promoted
    }

    override public fun init(connectionData: ConnectionData) {
        executer.execute {
            this.connectionData = connectionData
            // With no pinning data the list starts empty, so the later contains() and size calls
            // have a list to work on.
            pinnedUsers = if (connectionData.userPinning != null)
                connectionData.userPinning?.userPinningData?.pinning!!
            else
                arrayListOf()
            VConsolLogger.printi(TAG, "initlizing particpant related data")
            myId = connectionData.callID

            // Co-watch state from the connection is applied here only when this connection's type
            // is not "active".
            if (!isActive(connectionData)) {
                updateCowatch(connectionData.coWatch?.cowatchData)
            }
        }

    }

    override public fun onParticipant(participant: Participant) {
        VConsolLogger.print(TAG, "OnParticipant : $participant")

        executer.execute {
            participant.run {
                if (joined) {
                    // Only a newly seen callID triggers a status callback; a repeated join just
                    // overwrites the stored entry. A leave always removes and notifies.
                    if (!participantMap.containsKey(callID)) {
                        confernceEvents.onParticipantStatus(participant)
                    }
                    participantMap[callID] = this
                } else {
                    participantMap.remove(callID)
                    confernceEvents.onParticipantStatus(participant)
                }
            }
            processAndUpdateParticipants()
        }

    }

    private lateinit var pinnedUsers: ArrayList<String>

    override public fun onParticipants(participantsData: String) {
        VConsolLogger.print(TAG, "onParticipants : $participantsData")
        executer.execute {
            // joinTime is the position in the received list, starting at 0, so the earliest listed
            // user sorts first later on.
            var index: Long = 0
            Constants.GSON.fromJson<List<Participant>>(participantsData, object : TypeToken<List<Participant>>() {}.type)
                    .forEach { participant: Participant ->
                        participant.joinTime = index
                        participantMap[participant.callID] = participant
                        VConsolLogger.print(TAG, "Participants already in meeting : " + "${participant.name}")
                        index++
                    }

            // If the local user's name was N, it becomes the localized you_value text followed by
            // " (N)".
            participantMap[myId]?.name = context.getString(R.string.you_value) + " (" + participantMap[myId]?.name + ")"
            VConsolLogger.printi(TAG, "My Name : ${participantMap[myId]?.name}" + "   pinned user count " + pinnedUsers.size)
            updateCowatch(connectionData.coWatch?.cowatchData)
            processAndUpdateParticipants()
        }
    }

    override fun onUserPinned(pinids: ArrayList<String>) {
        executer.execute {
            pinnedUsers.clear()
            // The old list is emptied and then replaced by the caller's list instance, which
            // pinUser later changes in place.
            pinnedUsers = pinids
            processAndUpdateParticipants()
        }
    }

    private fun processAndUpdateParticipants() {
        VConsolLogger.print(TAG, "Participant list updating ...")
        executer.execute {

            val activeParticipants: MutableList<Participant> = mutableListOf()
            val passiveParticipants: MutableList<Participant> = mutableListOf()
            val waitingParticipants: MutableList<Participant> = mutableListOf()

            // A copy without the local user is grouped here; the local user gets its pin flag
            // below and its group position in sortParticipants.
            participantMap.toMutableMap().apply { remove(myId) }.forEach { it ->

                it.value.pinnned = pinnedUsers.contains(it.value.callID)

                // Waiting wins over everything. Otherwise promoted users go to the active list and
                // all others go to the passive list, whatever their type.
                if (it.value.waiting)
                    waitingParticipants.add(it.value)
                else if (isActive(it.value) && isPromoted(it.value))
                    activeParticipants.add(it.value)
                else if (isActive(it.value) && !isPromoted(it.value))
                    passiveParticipants.add(it.value)
                else if (!isActive(it.value) && isPromoted(it.value))
                    activeParticipants.add(it.value)
                else
                    passiveParticipants.add(it.value)
            }

            participantMap[myId]?.pinnned = pinnedUsers.contains(myId)
            sortParticipants(activeParticipants, passiveParticipants, waitingParticipants)
        }

    }

    private fun sortParticipants(
        activeUsers: MutableList<Participant>,
        passiveUsers: MutableList<Participant>,
        waitingUsers: MutableList<Participant>
    ) {

        executer.execute {
            // pinned users first, then raised hands, then earliest joined
            if (activeUsers.size > 1) activeUsers.sortByDescending { it.joinTime }
            // After a descending sort, reversing gives ascending joinTime. The two stable sortBy
            // calls that follow keep that order within ties. For example, A (join 0), B (join 1,
            // raised) and C (join 2, pinned) end up as C, B, A.
            activeUsers.reverse()

            if (activeUsers.size > 1) activeUsers.sortBy { !it.raised }
            if (activeUsers.size > 1) activeUsers.sortBy { !it.pinnned }

            if (passiveUsers.size > 1) passiveUsers.sortByDescending { it.joinTime }
            passiveUsers.reverse()

            if (passiveUsers.size > 1) passiveUsers.sortBy { !it.raised }
            if (passiveUsers.size > 1) passiveUsers.sortBy { !it.pinnned }

            val me: Participant? = participantMap[myId]

            var myActive: List<Participant> = emptyList<Participant>()
            var myPassive: List<Participant> = emptyList<Participant>()

            // Once known, the local user always leads the group its type puts it in. The other group falls
            // back to the plain sorted list through ifEmpty.
            if (me != null && isActive(me)) myActive = mutableListOf(me) + activeUsers
            else if (me != null) myPassive = mutableListOf(me) + passiveUsers

            val active = myActive.ifEmpty { activeUsers }
            val passive = myPassive.ifEmpty { passiveUsers }


            // The waiting list is passed unsorted, in map iteration order.
            confernceEvents.onParticipants(active, passive, waitingUsers)
        }

    }

    override public fun updateCowatch(data: CowatchData?) {

        executer.execute {
            // The sender is looked up by the from field and attached to the data before the
            // listener sees it. It can be null if the sender is not in the map.
            val participant = participantMap[data?.from]
            data?.fromParticipant = participant

            data?.let {
                confernceEvents.onCowatchEvents(data)

                // "init" marks the sender as presenter and "close" clears it. Other events change
                // nothing, but the roster is still refreshed.
                if (data.event == "init") {
                    participant?.presenter = true
                } else if (data.event == "close") {
                    participant?.presenter = false
                }
                // A null participant stops here: updateParticipantStatus logs and returns without
                // queuing anything.
                updateParticipantStatus(participant)
            }
        }

    }

    override public fun updateParticipantStatus(participant: Participant?) {
        if (participant == null) {
            VConsolLogger.printe(TAG, "Partcipant is null, returning updateParticipantStatus...")
            return
        }
        executer.execute {
            VConsolLogger.print(TAG, "updating participant id :" + "${participant.callID} details : $participant ")

            val callID = participant.callID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // replace changes only an existing key. The pre-N branch puts the entry whether or
                // not the key was present.
                participantMap.replace(callID, participant)
            } else {
                participantMap.remove(callID)
                participantMap.put(callID, participant)
            }

            processAndUpdateParticipants()
        }
    }

    override public fun updateSpeakingStatus(speakingData: SpeakingData) {
        executer.execute {
            // Only one speaker is flagged at a time: every flag is cleared before the sender's
            // flag is set.
            participantMap.forEach { it.value.speaking = false }
            var participant = participantMap[speakingData.from]
            if (participant != null) {
                participant.speaking = true
            } else {
                // An unknown speaker is reported as a new Participant built from the name, and it
                // is not added to the map.
                participant = Participant(speakingData.name)
            }
            confernceEvents.onUserSpeaks(participant)
        }
    }

    override public fun getMe(): Participant {
        return participantMap[myId] ?: Participant("")
    }

    override public fun getParticipant(id: String): Participant? {
        return participantMap[id]
    }

    override public fun getRaisedHandCount(): Int {
        // The task runs on the executor and get() blocks the caller, so the count reflects every
        // change queued before this call.
        return executer.submit<Int> {
            if (participantMap.isEmpty()) 0
            else participantMap.values.toList().filter { it.raised }.size
        }.get()
    }

    /**
     * Counts raised hands in the given list on the caller's thread, without reading the map.
     */
    public fun handRaisedCount(participants: List<Participant>): Int {
        return participants.count { it.raised }
    }

    override fun pinUser(pinids: ArrayList<String>): ArrayList<String> {

        // Each id is toggled in pinnedUsers. For example, with [a, b] pinned and pinids [b, c],
        // the result is [a, c].
        pinids.forEach {
            pinnedUsers.contains(it)
            if (pinnedUsers.contains(it))
                pinnedUsers.remove(it)
            else
                pinnedUsers.add(it)
        }

        processAndUpdateParticipants()

        // The same list instance that the manager keeps using is returned.
        return pinnedUsers

    }


}
