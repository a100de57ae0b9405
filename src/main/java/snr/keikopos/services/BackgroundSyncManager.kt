package snr.keikopos.services

import kotlinx.coroutines.MainScope
import snr.keikopos.db.RepositoryHelper

/** Uploads the local master data that is not yet synced to the sync service. */
object BackgroundSyncManager {
    /** The program's scope for work that must run to its end after the screen that started it is left. */
    val scope = MainScope()

    // A background sync: a failure is only printed, and the rows stay unsynced for the next one.
    suspend fun triggerMasterSync() {
        try {
            RepositoryHelper.switcher.billOfMaterialsRepository.uploadUnsynced()
        } catch (e: Exception) {
            println("[Sync] Master sync error: ${e.message}")
        }
    }
}
