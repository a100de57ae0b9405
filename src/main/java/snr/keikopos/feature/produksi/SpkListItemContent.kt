/*
 * Renders one row of a lazy SPK list by picking the order at the given index and wrapping its card
 * content in a full-width surface card. Every dialog state holder and callback passes straight
 * through unchanged.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonSurfaceCard

/**
 * Content lambda for an SPK list item.
 */
@Composable
internal fun SpkListItem(
    itemScope: LazyItemScope,
    index: Int,
    items: List<ProductionOrderEntity>,
    scope: CoroutineScope,
    overheadDao: ProductionOverheadCostDao,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showOverheadDialog: MutableState<Boolean>,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    onEdit: (ProductionOrderEntity) -> Unit,
) {
    // index must lie within items; an out-of-range index throws IndexOutOfBoundsException, so the
    // caller's item count must match this list.
    val item = items[index]
    // Vertical 4.dp padding spaces adjacent rows apart.
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The MutableState holders are passed as references, so any writes inside the card content
        // reach the screen that owns them.
        SpkListCardContent(
            item = item,
            scope = scope,
            overheadDao = overheadDao,
            startItem = startItem,
            showStartDialog = showStartDialog,
            cancelItem = cancelItem,
            showCancelDialog = showCancelDialog,
            overheadItems = overheadItems,
            editOverheadItem = editOverheadItem,
            showOverheadDialog = showOverheadDialog,
            completeItem = completeItem,
            showCompleteDialog = showCompleteDialog,
            onEdit = onEdit,
        )
    }
}
