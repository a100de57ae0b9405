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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.shared.repository.ProductionOrderRepository

// Content of the completion sheet: the finished and rejected quantity inputs,
// and the Batal and Selesai buttons.
@Composable
private fun ColumnScope.SpkCompleteSheetContent(
    completeItem: MutableState<ProductionOrderEntity?>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    scope: CoroutineScope,
    spkRepo: ProductionOrderRepository,
    loadData: (Boolean) -> Unit,
    sessionManager: SessionManager,
    showCompleteDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<Int>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "Selesai Produksi",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        // Assumes completeItem is set whenever this sheet is shown; a null value throws here
        // before anything is drawn.
        Text("SPK: ${completeItem.value!!.noSpk}")
        Text("Produk: ${completeItem.value!!.kodeProduk}")
        Spacer(Modifier.height(12.dp))

        CommonCompactOutlinedInput(
            value = qtySelesai.value,
            onValueChange = { input -> qtySelesai.value = input.filter { c -> c.isDigit() } },
            label = "Qty Jadi",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        Spacer(Modifier.height(8.dp))
        CommonCompactOutlinedInput(
            value = qtyGagal.value,
            onValueChange = { input -> qtyGagal.value = input.filter { c -> c.isDigit() } },
            label = "Qty Gagal",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        Spacer(Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            CommonCompactOutlinedButton(
                "Batal",
                {
                    // Clearing the inputs makes the next opening start empty; completeItem is left
                    // unchanged.
                    showCompleteDialog.value = false
                    qtySelesai.value = ""
                    qtyGagal.value = ""
                }
            )
            Spacer(Modifier.width(8.dp))
            CommonCompactButton("Selesai", {
                // A blank field, or a digit string too long for Int, parses as 0, which the check
                // below then rejects.
                val qtyOK = qtySelesai.value.toIntOrNull() ?: 0
                // A blank reject quantity counts as 0, so this field may be left empty.
                val qtyFail = qtyGagal.value.toIntOrNull() ?: 0
                // With no item, target is 0 and any positive quantity fails the limit check.
                val target = completeItem.value?.qtyTarget ?: 0

                if (qtyOK <= 0) {
                    scope.launch {
                        snackbarHostState.showSnackbar("Qty selesai harus lebih dari 0")
                    }
                    toastLevel.value = TOAST_ERROR
                    return@CommonCompactButton
                }

                // Finished plus rejected may not exceed the target: with a target of 100, 90 + 10
                // passes, 90 + 15 is rejected.
                if (qtyOK + qtyFail > target) {
                    scope.launch {
                        snackbarHostState.showSnackbar("Qty jadi + qty gagal tidak boleh melebihi target ($target)")
                    }
                    toastLevel.value = TOAST_ERROR
                    return@CommonCompactButton
                }

                scope.launch {
                    // Assumes a logged-in user; a null id throws inside this coroutine.
                    val userId = sessionManager.getCurrentUserId()!!

                    // Read again inside the coroutine because the selected item may have changed
                    // since the click.
                    val item = completeItem.value
                    if (item == null) {
                        snackbarHostState.showSnackbar("Data SPK tidak ditemukan")
                        return@launch
                    }

                    val success = spkRepo.completeProduction(
                        orderId = item.orderId,
                        qtyJadi = qtyOK,
                        qtyGagal = qtyFail,
                        userId = userId
                    )

                    // Only on success is the sheet closed and the inputs cleared; on failure they
                    // stay so the user can retry.
                    if (success) {
                        snackbarHostState.showSnackbar("Produksi selesai: $qtyOK jadi, $qtyFail gagal")
                        showCompleteDialog.value = false
                        qtySelesai.value = ""
                        qtyGagal.value = ""
                        loadData(false)
                    } else {
                        snackbarHostState.showSnackbar("Gagal menyelesaikan produksi")
                    }
                }
            })
        }
    }
}
