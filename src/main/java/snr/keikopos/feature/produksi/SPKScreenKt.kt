package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonCompactOutlinedInput

// SPK list: status filter chips, title with search field, and the filtered order list.
@Composable
private fun SPKListSection(
    scope: CoroutineScope,
    overheadDao: ProductionOverheadCostDao,
    selectedStatus: MutableState<String>,
    searchText: MutableState<String>,
    isWideScreen: State<Boolean>,
    filteredList: MutableState<List<ProductionOrderEntity>>,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showOverheadDialog: MutableState<Boolean>,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    Column(modifier) {
        // Status values paired index by index with their display labels
        val statuses = listOf("ALL", "OPEN", "IN_PROGRESS", "COMPLETED", "CANCELLED")
        val statusLabels = listOf("Semua", "Open", "Proses", "Selesai", "Batal")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // zip pairs by position and stops at the shorter list, so both lists must stay the
            // same length and order. A status added without a label gets no chip.
            statuses.zip(statusLabels).forEach { (value, label) ->
                FilterChip(
                    selected = selectedStatus.value == value,
                    onClick = { selectedStatus.value = value },
                    label = { Text(label) },
                    modifier = Modifier.height(28.dp)
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Daftar SPK", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Every keystroke is written straight to searchText. The list shown is filteredList,
            // so it changes only when that state is updated.
            CommonCompactOutlinedInput(
                searchText.value,
                { searchText.value = it },
                "Cari",
                Modifier.width(if (isWideScreen.value) 200.dp else 150.dp),
                placeholder = "No SPK...",
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
            )
        }
        Spacer(Modifier.height(8.dp))
        HorizontalDivider()
        // An empty filtered list shows a placeholder message instead of an empty LazyColumn,
        // whatever made it empty.
        if (filteredList.value.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                Text("Tidak ada SPK.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // fillMaxSize takes the height left below the header rows. LazyColumn needs a bounded
            // height, so this Column must not sit in an unbounded vertical scroll.
            LazyColumn(Modifier.fillMaxSize()) {
                // No key is passed, so rows are tracked by position, not by order identity.
                items(filteredList.value) { spk ->
                    SPKListItem(
                        spk,
                        scope,
                        overheadDao,
                        startItem,
                        showStartDialog,
                        cancelItem,
                        showCancelDialog,
                        overheadItems,
                        editOverheadItem,
                        showOverheadDialog,
                        completeItem,
                        showCompleteDialog
                    )
                }
            }
        }
    }
}
