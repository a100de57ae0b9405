package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency

// Overhead-cost section of the SPK form: its title row with an add button, one editable
// row per overhead item with a focus request and a remove button, and the total.
@Composable
private fun OverheadSection(
    overheadItems: MutableState<List<OverheadItem>>,
    lastAddedOverhead: MutableState<String>
) {
    Column(Modifier.padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Biaya Overhead", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.weight(1f))
            // The new item's id is recorded so that only its row requests focus once it has been
            // composed.
            CommonCompactButton(
                onClick = { 
                    val newItem = OverheadItem()
                    overheadItems.value = overheadItems.value + newItem
                    lastAddedOverhead.value = newItem.id
                },
                icon = Icons.Default.Add,
                label = "Tambah",
                containerColor = MaterialTheme.colorScheme.primary
            )
        }
        Spacer(Modifier.height(4.dp))
        overheadItems.value.forEachIndexed { idx, item ->
            // One focus requester per overhead row; focus is requested when the row was just added
            val focusReq = remember(item.id) { FocusRequester() }
            
            // Each row's effect restarts whenever the marker changes, but only the row whose id
            // matches takes focus. Clearing the marker afterwards stops that row from grabbing
            // focus again on later changes.
            LaunchedEffect(lastAddedOverhead.value) {
                if (lastAddedOverhead.value == item.id) {
                    focusReq.requestFocus()
                    lastAddedOverhead.value = ""
                }
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                CommonCompactOutlinedInput(
                    value = item.nama,
                    onValueChange = { v ->
                        overheadItems.value = overheadItems.value.toMutableList().also { list ->
                            val i = if (idx in list.indices) idx else list.indexOfFirst { it.id == item.id }
                            // The row index is captured at composition. It is used while it is
                            // still in range; otherwise the item is found by id. A result of -1
                            // means the item is gone, and the copied list is stored unchanged.
                            if (i >= 0) list[i] = list[i].copy(nama = v)
                        }
                    },
                    label = "Nama",
                    modifier = Modifier.weight(1f).focusRequester(focusReq),
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(imeAction = ImeAction.Next)
                )
                // The cost is kept as the raw typed text. The thousand-separator transformation
                // only changes how it is displayed, not the stored value.
                CommonCompactOutlinedInput(
                    value = item.biaya,
                    onValueChange = { v ->
                        overheadItems.value = overheadItems.value.toMutableList().also { list ->
                            val i = if (idx in list.indices) idx else list.indexOfFirst { it.id == item.id }
                            if (i >= 0) list[i] = list[i].copy(biaya = v)
                        }
                    },
                    label = "Biaya",
                    modifier = Modifier.width(120.dp),
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    visualTransformation = ThousandSeparatorTransformation()
                )
                // Removal is by position, so the row at this index is removed rather than a row
                // matched by id.
                IconButton(onClick = {
                        overheadItems.value = overheadItems.value.filterIndexed { i, _ -> i != idx }
                }, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Default.Close, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        
        // Tampilkan total overhead
        val totalOverhead = overheadItems.value.sumOf { it.biaya.toDoubleOrNull() ?: 0.0 }
        // Costs that don't parse as numbers, including blank ones, count as zero. For example,
        // "1500" and "abc" total 1500. The total is hidden while it is zero.
        if (totalOverhead > 0) {
            Text("Total: ${formatCurrency(totalOverhead)}", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
