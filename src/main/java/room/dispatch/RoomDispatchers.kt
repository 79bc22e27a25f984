/*
 * Gives each Room database one coroutine dispatcher per executor, created on first request and
 * cached in the database's backingFieldMap so later calls reuse it.
 */
package room.dispatch

import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object RoomDispatchers {

    fun getQueryDispatcher(database: RoomDatabase): CoroutineDispatcher {
        val backendMap = database.backingFieldMap
        var dispatcher = backendMap["QueryDispatcher"] as CoroutineDispatcher?
        if(dispatcher == null){
            dispatcher = database.queryExecutor.asCoroutineDispatcher()

            backendMap["QueryDispatcher"] = dispatcher
        }
        return dispatcher!!
    }

    fun getTransactionDispatcher(database: RoomDatabase): CoroutineDispatcher {
        val backendMap = database.backingFieldMap
        // Query and transaction dispatchers are cached under separate keys, so transaction work
        // never shares the query dispatcher.
        var dispatcher = backendMap["TransactionDispatcher"] as CoroutineDispatcher?
        if(dispatcher == null){
            dispatcher =   database.transactionExecutor.asCoroutineDispatcher()

            backendMap["TransactionDispatcher"] = dispatcher
        }
        return dispatcher!!
    }
}
