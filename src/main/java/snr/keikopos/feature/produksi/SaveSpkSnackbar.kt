/*
 * Shows save feedback for an SPK in a snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ProductionOrderEntity

/**
 * Save SPK snackbar feedback.
 */
internal suspend fun showSaveSpkSnackbar(
    snackbarHostState: SnackbarHostState,
    noSpk: String,
    editItem: MutableState<ProductionOrderEntity?>,
) {
    // A non-null editItem means an update, so the number noSpk appears only for new orders.
    snackbarHostState.showSnackbar(if (editItem.value != null) "SPK diupdate" else "SPK: $noSpk")
}
