package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.ProductionOrderRepository

// This file is one excerpt of a larger top-level declaration set. It holds the
// input-filtering callbacks for the produced and failed quantity fields and the
// handler that submits a completed production order.
// Members used here but declared elsewhere in the set:
//   private fun readQtySelesai(qtySelesaiDelegate: MutableState<String>): String
//   fun writeQtySelesai(qtySelesaiDelegate: MutableState<String>, s: String)
//   private fun readQtyGagal(qtyGagalDelegate: MutableState<String>): String
//   fun writeQtyGagal(qtyGagalDelegate: MutableState<String>, s: String)
//   suspend fun completeProductionOrder(...)

// Keeps only digits and '.' in the produced quantity input.
private fun onQtySelesaiChange(qtySelesaiDelegate: MutableState<String>, it: String) {
	// Minus signs and commas are dropped, so "-3" becomes "3" and "1,5" becomes "15". Several dots
	// survive, as in "1.2.3", which the confirm handler cannot parse.
	writeQtySelesai(qtySelesaiDelegate, it.filter { c -> c.isDigit() || c == '.' })
}

// Keeps only digits and '.' in the failed quantity input.
private fun onQtyGagalChange(qtyGagalDelegate: MutableState<String>, it: String) {
	writeQtyGagal(qtyGagalDelegate, it.filter { c -> c.isDigit() || c == '.' })
}

// Submits the completion only when the produced quantity parses; a missing or
// invalid failed quantity counts as 0.
private fun onConfirmComplete(
	scope: CoroutineScope,
	qtySelesaiDelegate: MutableState<String>,
	qtyGagalDelegate: MutableState<String>,
	spkRepo: ProductionOrderRepository,
	loadData: (Boolean) -> Unit,
	snackbarHostState: SnackbarHostState,
	completeItemDelegate: MutableState<Pair<String, String>?>,
	showCompleteDialogDelegate: MutableState<Boolean>,
	toastLevelDelegate: MutableState<String>,
	sessionManager: SessionManager
) {
	// An empty or unparseable value returns before anything is launched, so no delegate changes
	// and no message is shown.
	val jadi = readQtySelesai(qtySelesaiDelegate).toDoubleOrNull() ?: return
	val gagal = readQtyGagal(qtyGagalDelegate).toDoubleOrNull() ?: 0.0
	// Both quantities are parsed before launching, so edits made after the tap do not change the
	// submitted values.
	scope.launch {
		completeProductionOrder(
			spkRepo, jadi, gagal, loadData, snackbarHostState, scope,
			completeItemDelegate, showCompleteDialogDelegate,
			qtySelesaiDelegate, qtyGagalDelegate, toastLevelDelegate, sessionManager
		)
	}
}
