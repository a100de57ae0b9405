package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.shared.repository.ProductionOrderRepository

@Composable
private fun ColumnScope.OverheadSheet(
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    overheadItems: MutableState<List<OverheadItem>>,
    lastAddedOverhead: MutableState<String?>,
    scope: CoroutineScope,
    overheadDao: ProductionOverheadCostDao,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    showOverheadDialog: MutableState<Boolean>,
    toastLevel: MutableState<snr.keikopos.global.ToastLevel>
) {
    // The sheet must only be shown while editOverheadItem holds an order; if it is null, the !!
    // throws as soon as this composes.
    val entity = editOverheadItem.value!!
    Column(modifier = Modifier.padding(16.dp)) {
                                    Text("Biaya Overhead - ${entity.noSpk}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                                    Spacer(Modifier.height(8.dp))
                                    Text("Produk: ${entity.kodeProduk}")
                                    Spacer(Modifier.height(12.dp))

                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text("Daftar Biaya", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                                        Spacer(Modifier.weight(1f))
                                        // The new row's id is recorded so the focus effect below
                                        // can pick out the row that was just added.
                                        CommonCompactButton("Tambah", onClick = {
                                            val newItem = OverheadItem()
                                            overheadItems.value = overheadItems.value + newItem
                                            lastAddedOverhead.value = newItem.id
                                        }, icon = Icons.Default.Add, color = MaterialTheme.colorScheme.primary)
                                    }
                                    Spacer(Modifier.height(4.dp))

                                    overheadItems.value.forEachIndexed { idx, item ->
                                        val focusReq = remember(item.id) { FocusRequester() }
                                        // Keyed on lastAddedOverhead, so this runs again in every
                                        // row each time a row is added, not only in the new one.
                                        LaunchedEffect(lastAddedOverhead.value) {
                                            requestFocusOnAdded(item, focusReq, lastAddedOverhead)
                                        }
                                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                            CommonCompactOutlinedInput(
                                                value = item.nama, onValueChange = { v ->
                                                    val list = overheadItems.value.toMutableList()
                                                    list[idx] = item.copy(nama = v)
                                                    overheadItems.value = list
                                                }, placeholder = "Nama",
                                                modifier = Modifier.weight(1f).focusRequester(focusReq),
                                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                                            )
                                            // Only the stored string is filtered;
                                            // ThousandSeparatorTransformation changes how it is
                                            // displayed, not the value held in biaya.
                                            CommonCompactOutlinedInput(
                                                value = item.biaya, onValueChange = { v ->
                                                    // Keep only digits and the decimal point
                                                    val clean = v.filter { it.isDigit() || it == '.' }
                                                    val list = overheadItems.value.toMutableList()
                                                    list[idx] = item.copy(biaya = clean)
                                                    overheadItems.value = list
                                                }, placeholder = "Biaya",
                                                modifier = Modifier.width(120.dp),
                                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                                                visualTransformation = ThousandSeparatorTransformation()
                                            )
                                            // Removal is by position; the rows after it move up
                                            // one index and are recomposed with their new idx.
                                            IconButton(onClick = {
                                                overheadItems.value = overheadItems.value.filterIndexed { i, _ -> i != idx }
                                            }, modifier = Modifier.size(24.dp)) {
                                                Icon(Icons.Default.Close, "Hapus", tint = Color.Red.copy(alpha = 0.7f), modifier = Modifier.size(14.dp))
                                            }
                                        }
                                        Spacer(Modifier.height(4.dp))
                                    }
                                    Spacer(Modifier.height(12.dp))
                                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                                        // Saving runs in the caller's scope and is handed the
                                        // shared state holders, so it can read the edited items
                                        // and the order and close the dialog when done.
                                        CommonCompactButton("SIMPAN", onClick = {
                                            scope.launch { saveOverheadCosts(overheadDao, spkRepo, loadData, snackbarHostState, overheadItems, editOverheadItem, showOverheadDialog, toastLevel) }
                                        }, icon = Icons.Default.Save)
                                    }
    }
}

/**
 * The level is read when the snackbar is drawn, so it must be set before the message is shown to
 * take effect.
 */
@Composable
private fun ToastSnackbarItem(data: SnackbarData, toastLevel: MutableState<snr.keikopos.global.ToastLevel>) {
    CustomToastSnackbar(data = data, level = toastLevel.value)
}
