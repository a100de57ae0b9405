/*
 * A callback for starting production: it stores the bound order in startItem, then sets
 * showStartDialog so the start dialog appears for that order.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkStartAction(
    private val item: ProductionOrderEntity,
    private val startItem: MutableState<ProductionOrderEntity?>,
    private val showStartDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        startItem.value = item
        showStartDialog.value = true
    }
}
