package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.shared.repository.ProductionOrderRepository

// Body of the production start sheet: its title, the order details,
// and the Batal and Mulai buttons that close or start the production.
@Composable
private fun ColumnScope.SPKScreenSheetContent(
    startItem: MutableState<ProductionOrderEntity?>,
    scope: CoroutineScope,
    sessionManager: SessionManager,
    spkRepo: ProductionOrderRepository,
    loadData: (String) -> Unit,
    showStartDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<String>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Mulai Produksi", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // startItem must be non-null while this sheet is shown, because each detail line reads it
        // with !! and a null value throws during composition.
        Text("SPK: ${startItem.value!!.noSpk}")
        Text("Produk: ${startItem.value!!.kodeProduk}")
        Text("Qty Rencana: ${startItem.value!!.qtyRencana}")
        Spacer(Modifier.height(8.dp))
        Text(
            "Persediaan bahan baku akan dikurangi sesuai BOM.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(16.dp))
        // Arrangement.End keeps both buttons against the right edge, with Mulai last.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Batal only hides the dialog. startItem keeps its value, so the previous order stays
            // set until something else replaces it.
            CommonCompactOutlinedButton(
                text = "Batal",
                onClick = { showStartDialog.value = false }
            )
            Spacer(Modifier.width(8.dp))
            CommonCompactButton(
                text = "Mulai",
                onClick = {
                    scope.launch {
                        // Runs inside scope.launch so that any suspending work in mulaiProduksi
                        // stays off the click handler. The same scope and the dialog, item and
                        // toast states are passed on for it to use.
                        mulaiProduksi(
                            sessionManager,
                            spkRepo,
                            loadData,
                            snackbarHostState,
                            scope,
                            startItem,
                            showStartDialog,
                            toastLevel
                        )
                    }
                }
            )
        }
    }
}
