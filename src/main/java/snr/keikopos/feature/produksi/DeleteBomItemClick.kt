/*
 * Wraps DeleteBomItemAction as a plain click callback that takes no arguments. The click starts a
 * coroutine in the scope given at construction and returns at once. The action itself saves the
 * row, reloads the BOM and shows the snackbar. Because every field is passed through unchanged,
 * the caller decides which row is deleted and which product's BOM is reloaded.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

/** Click handler that launches [DeleteBomItemAction] in the given scope. */
internal class DeleteBomItemClick(
    private val scope: CoroutineScope,
    private val bomRepo: BillOfMaterialsRepository,
    private val item: BillOfMaterialsEntity,
    private val loadBom: suspend (String) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val selectedProduk: MutableState<BarangModel?>,
    private val toastLevelState: MutableState<ToastLevel>,
) : () -> Unit {

    override fun invoke() {
        // launch does not block the click handler. Each click starts its own coroutine, so several
        // clicks save and reload several times.
        scope.launch {
            // The action is built fresh inside the coroutine and is given the launched coroutine's
            // own scope. DeleteBomItemAction does not read that scope.
            DeleteBomItemAction(
                bomRepo = bomRepo,
                item = item,
                loadBom = loadBom,
                snackbarHostState = snackbarHostState,
                selectedProduk = selectedProduk,
                toastLevelState = toastLevelState,
            ).invoke(this)
        }
    }
}
