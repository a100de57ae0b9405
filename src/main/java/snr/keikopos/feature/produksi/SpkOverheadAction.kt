/*
 * Opens the overhead-cost dialog for one production order. A coroutine on the given scope loads
 * the order's overhead rows by noSpk and maps each row into an OverheadItem with its formatted
 * cost.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkOverheadAction(
    private val scope: CoroutineScope,
    private val overheadDao: ProductionOverheadCostDao,
    private val item: ProductionOrderEntity,
    private val overheadItems: MutableState<List<OverheadItem>>,
    private val editOverheadItem: MutableState<ProductionOrderEntity?>,
    private val showOverheadDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            overheadDao.selectByNoSpk(item.noSpk).map {
                OverheadItem(it.id, it.nama, overheadBiayaText(it.biaya))
            }.let { overheadItems.value = it }
            // This runs only after the rows are loaded, so the dialog opens on this order's list,
            // and a failing query leaves it closed.
            editOverheadItem.value = item
            showOverheadDialog.value = true
        }
    }
}
