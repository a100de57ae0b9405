package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.RepositorySwitcher

// Form for creating or editing a production order (SPK).
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SPKFormSection(
    focusKodeProduk: FocusRequester,
    focusQty: FocusRequester,
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    editItem: MutableState<ProductionOrderEntity?>,
    kodeProduk: MutableState<String>,
    showCariProduk: MutableState<Boolean>,
    qtyRencana: MutableState<String>,
    selectedLokasi: MutableState<String>,
    overheadItems: MutableState<List<OverheadItem>>,
    lastAddedOverhead: MutableState<String>,
    keterangan: MutableState<String>,
    scope: CoroutineScope,
    saveSpk: suspend () -> Unit,
    showForm: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Text(
            text = if (editItem.value != null) "Edit SPK" else "Buat SPK Baru",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(16.dp))
        CommonCompactOutlinedInput(
            value = kodeProduk.value,
            onValueChange = { kodeProduk.value = it },
            label = "Kode Produk",
            modifier = Modifier.fillMaxWidth().focusRequester(focusKodeProduk),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusQty.requestFocus() }),
            trailingIcon = {
                IconButton(onClick = { showCariProduk.value = true }) {
                    Icon(Icons.Default.Search, contentDescription = "Cari Produk")
                }
            },
        )
        Spacer(Modifier.height(8.dp))
        CommonCompactOutlinedInput(
            value = qtyRencana.value,
            onValueChange = { qtyRencana.value = it },
            label = "Qty Rencana",
            modifier = Modifier.fillMaxWidth().focusRequester(focusQty),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
            ),
        )
        Spacer(Modifier.height(8.dp))

        // These are remembered inside this form, so hiding and showing it again drops the list and
        // lets the effect below fetch the locations again.
        var listLokasi by remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
        var lokasiExpanded by remember { mutableStateOf(false) }

        // Load the locations once; fall back to the session's location when none is chosen.
        LaunchedEffect(Unit) {
            listLokasi = repositorySwitcher.lokasiRepository.getLokasiList()
            // Only a blank location is replaced, so a location already set, for example from the
            // order being edited, survives the first load. Whitespace-only counts as blank.
            if (selectedLokasi.value.isBlank()) {
                selectedLokasi.value = sessionManager.getLokasi() ?: "TK"
            }
        }

        ExposedDropdownMenuBox(
            expanded = lokasiExpanded,
            onExpandedChange = { lokasiExpanded = it },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // readOnly with a no-op onValueChange means the menu is the only way to change the
            // location. menuAnchor lets the box place the menu and toggle it on tap.
            OutlinedTextField(
                value = selectedLokasi.value,
                onValueChange = {},
                readOnly = true,
                label = { Text("Lokasi") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = lokasiExpanded) },
                modifier = Modifier.menuAnchor().fillMaxWidth(),
            )
            ExposedDropdownMenu(
                expanded = lokasiExpanded,
                onDismissRequest = { lokasiExpanded = false },
            ) {
                // Until getLokasiList returns, the list is empty and the menu opens with no items.
                listLokasi.forEach { lokasi ->
                    DropdownMenuItem(
                        text = { Text(lokasi.nama) },
                        onClick = {
                            selectedLokasi.value = lokasi.kode
                            lokasiExpanded = false
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            Column {
                Text(
                    text = "Overhead",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                overheadItems.value.forEach { item ->
                    Text(text = item.nama, style = MaterialTheme.typography.bodySmall)
                }
                // The most recently added overhead shows as its own line after the list, only when
                // it is not blank.
                if (lastAddedOverhead.value.isNotBlank()) {
                    Text(text = lastAddedOverhead.value, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        CommonCompactOutlinedInput(
            value = keterangan.value,
            onValueChange = { keterangan.value = it },
            label = "Keterangan (opsional)",
            modifier = Modifier.fillMaxWidth().heightIn(max = 100.dp),
        )
        Spacer(Modifier.height(24.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The save runs in the scope passed in rather than one owned by this form.
            CommonCompactButton(
                text = "SIMPAN",
                onClick = { scope.launch { saveSpk() } },
                modifier = Modifier.weight(1f),
                icon = Icons.Default.CheckCircle,
            )
            // Cancel clears the product code, quantity, note, overhead list and edit target, but
            // leaves selectedLokasi and lastAddedOverhead as they are, so the next form opens with
            // them still set.
            CommonCompactButton(
                text = "BATAL",
                onClick = {
                    showForm.value = false
                    editItem.value = null
                    kodeProduk.value = ""
                    qtyRencana.value = ""
                    keterangan.value = ""
                    overheadItems.value = emptyList()
                },
                modifier = Modifier.weight(1f),
                icon = Icons.Default.Cancel,
                containerColor = MaterialTheme.colorScheme.error,
            )
        }
    }
}
