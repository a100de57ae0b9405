package snr.keikopos.services

import snr.keikopos.db.RepositoryHelper

/** Uploads the local master data that is not yet synced to the sync service. */
object BackgroundSyncManager {
    suspend fun triggerMasterSync() {
        RepositoryHelper.switcher.billOfMaterialsRepository.uploadUnsynced()
    }
}
