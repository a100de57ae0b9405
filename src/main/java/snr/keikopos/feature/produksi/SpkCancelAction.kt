/*
 * Invoked as a no-argument callback, it stores this production order in the shared cancel state
 * and then sets the flag that shows the cancel dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkCancelAction(
    private val item: ProductionOrderEntity,
    private val cancelItem: MutableState<ProductionOrderEntity?>,
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        cancelItem.value = item
        showCancelDialog.value = true
    }
}
