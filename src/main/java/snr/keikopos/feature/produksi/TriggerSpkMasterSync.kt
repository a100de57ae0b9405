package snr.keikopos.feature.produksi

import snr.keikopos.services.BackgroundSyncManager

/**
 * Triggers a background master data sync.
 */
internal suspend fun triggerSpkMasterSync() {
    // This runs inside the caller's coroutine and adds no logic of its own.
    BackgroundSyncManager.triggerMasterSync()
}
