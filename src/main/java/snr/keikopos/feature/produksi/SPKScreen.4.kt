package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.LokasiModel

/**
 * Stateless field: the selected code and expanded flag live with the caller and change only
 * through the two setters.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.LokasiDropdownField(
    listLokasi: List<LokasiModel>,
    selectedLokasi: String,
    lokasiExpanded: Boolean,
    setLokasiExpanded: (Boolean) -> Unit,
    setSelectedLokasi: (String) -> Unit
) {
    // Show the name of the selected location, falling back to its code
    val selectedLokasiDisplay = listLokasi.find { it.kode == selectedLokasi }?.nama ?: selectedLokasi
    ExposedDropdownMenuBox(
        expanded = lokasiExpanded,
        onExpandedChange = { setLokasiExpanded(it) }
    ) {
        // Read-only with a no-op onValueChange. The field shows the resolved name, and the value
        // changes only by picking a menu item.
        CommonCompactOutlinedInput(
            value = selectedLokasiDisplay,
            onValueChange   = {  },
            readOnly    = true,
            label = "Lokasi Produksi",
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = lokasiExpanded
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true)
        )
        ExposedDropdownMenu(
            expanded = lokasiExpanded,
            onDismissRequest = { setLokasiExpanded(false) }
        ) {
            // Picking an item stores its kode, not the displayed nama, then closes the menu.
            listLokasi.forEach { lokasi ->
                DropdownMenuItem(
                    text    = {
                        Column {
                            Text(lokasi.nama, style = MaterialTheme.typography.bodyMedium)
                            Text(lokasi.tipe, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                        }
                    },
                    onClick = {
                        setSelectedLokasi(lokasi.kode)
                        setLokasiExpanded(false)
                    }
                )
            }
        }
    }
}

/**
 * Stateless section: every edit goes through setOverheadItems with a full replacement list.
 */
@Composable
private fun OverheadSection(
    overheadItems: List<OverheadItem>,
    setOverheadItems: (List<OverheadItem>) -> Unit
) {
    Card(
        modifier  = Modifier.fillMaxWidth(),
        colors    = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Null content description because the title text beside it already names the
                // section.
                Icon(Icons.Default.Receipt, null,
                    tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text("Biaya Overhead", style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(4.dp))
            Text("Input biaya per jenis: listrik, transportasi, tenaga kerja, dll",
                style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            Spacer(Modifier.height(12.dp))

            OverheadInputForm()
            Spacer(Modifier.height(12.dp))

            // Each callback copies the current list and replaces or removes the entry at the
            // captured idx, so the caller always receives a new list rather than a mutated one.
            overheadItems.forEachIndexed { idx, item ->
                OverheadItemRow(
                    item     = item,
                    onRemove = {
                        setOverheadItems(overheadItems.toMutableList().also { it.removeAt(idx) })
                    },
                    onUpdateJenis   = { v -> setOverheadItems(overheadItems.toMutableList().also { it[idx] = item.copy(jenis = v) }) },
                    // Keep only digits and decimal points in the amount
                    onUpdateBiaya   = { v -> setOverheadItems(overheadItems.toMutableList().also { it[idx] = item.copy(biaya = v.filter { c -> c.isDigit() || c == '.' }) }) },
                    onUpdateCatatan = { v -> setOverheadItems(overheadItems.toMutableList().also { it[idx] = item.copy(catatan = v) }) }
                )
                // Adds spacing only between rows, never after the last one.
                if (idx < overheadItems.lastIndex) Spacer(Modifier.height(8.dp))
            }
            // The total line is hidden when there are no overhead items.
            if (overheadItems.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Blank or unparsable amounts count as 0. Because the amount filter keeps '.', an
                // entry like "2.5" fails toLongOrNull and adds nothing, so "1500" and "2.5" total
                // 1500.
                Text("Total Overhead: ${fmtRp(overheadItems.sumOf { it.biaya.toLongOrNull() ?: 0L })}",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold, color = Color(0xFF6A1B9A))
            }
        }
    }
}
