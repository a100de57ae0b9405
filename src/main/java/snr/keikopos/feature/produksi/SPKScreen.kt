package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.ToastLevel
import snr.keikopos.util.BackHandler
import snr.keikopos.util.DateTimeUtils

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SPKScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val isWideScreen by AppState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    BackHandler { onBack() }

    // Repository & DAO
    val spkRepo = repositorySwitcher.productionOrderRepository
    val barangRepo = repositorySwitcher.barangRepository
    val overheadDao = DatabaseHelper.database.productionOverheadCostDao()

    // Data states
    var listSpk by remember { mutableStateOf(listOf<ProductionOrderEntity>()) }
    var filteredList by remember { mutableStateOf(listOf<ProductionOrderEntity>()) }
    var searchText by remember { mutableStateOf("") }
    var selectedStatus by remember { mutableStateOf("ALL") }
    // UI Visibility States
    var showForm by remember { mutableStateOf(false) }
    var editItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }
    var kodeProduk by remember { mutableStateOf("") }
    var qtyRencana by remember { mutableStateOf("") }
    var keterangan by remember { mutableStateOf("") }
    var selectedLokasi by remember { mutableStateOf("") }
    var overheadItems by remember { mutableStateOf<List<ProductionOverheadCostEntity>>(emptyList()) }
    var showCariProduk by remember { mutableStateOf(false) }
    var showStartDialog by remember { mutableStateOf(false) }
    var showCompleteDialog by remember { mutableStateOf(false) }
    var startItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }
    var completeItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }
    var showOverheadDialog by remember { mutableStateOf(false) }
    var editOverheadItem by remember { mutableStateOf<ProductionOverheadCostEntity?>(null) }
    var lastAddedOverhead by remember { mutableStateOf("") }
    var qtySelesai by remember { mutableStateOf("") }
    var qtyGagal by remember { mutableStateOf("") }

    var showCancelDialog by remember { mutableStateOf(false) }
    var cancelItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }

    // FocusRequesters
    val focusKodeProduk = remember { FocusRequester() }
    val focusQty = remember { FocusRequester() }
    // ── Load SPK ──────────────────────────────────────────────
    val loadData: suspend () -> Unit = remember(spkRepo) {
        suspend {
            try {
                listSpk = spkRepo.getAllList()

            } catch (e: Exception) {
                println("Error loading SPK: ${e.message}")
            }
        }
    }

    // ── Filter ────────────────────────────────────────────────
    LaunchedEffect(searchText, listSpk, selectedStatus) {
        // Re-runs whenever the search text, the loaded list or the status changes. "ALL" disables
        // the status filter. The search ignores case and matches either the SPK number or the
        // product code. The newest SPK comes first by createdAt.
        filteredList = listSpk
            .filter {
                (if (selectedStatus != "ALL") it.status == selectedStatus else true)
            }
            .let { l ->
                if (searchText.isBlank()) l
                else l.filter {
                    it.noSpk.contains(searchText, true) || it.kodeProduk.contains(
                        searchText,
                        true
                    )
                }
            }.sortedByDescending { it.createdAt }
    }
    // Runs once when the screen enters composition.
    LaunchedEffect(Unit) {
        loadData()

        // Request focus hanya jika keyboard fisik tersedia
        if (AppState.isHardwareKeyboardAvailable()) {
            focusKodeProduk.requestFocus()
        }
    }
    // ── Generate No SPK ───────────────────────────────────────
    val generateNoSpk: suspend () -> String = remember(spkRepo) {
        suspend {
            try {
                val now = DateTimeUtils.getCurrentDateTimeString()
                val dateStr = now.take(10).replace("-", "")
                val maxNo =  spkRepo.getMaxNoSpkWithPrefix("SPK-$dateStr")
                // Only the last dash-separated part is read. If it is not numeric, the sequence
                // restarts at 1.
                val seq = (maxNo?.split("-")?.lastOrNull()?.toIntOrNull() ?: 0) + 1
                "SPK-$dateStr-${seq.toString().padStart(3, '0')}"
            } catch (e: Exception) {
                "SPK-${java.util.UUID.randomUUID().toString().take(8)}"
            }
        }
    }

    // Tampilkan snackbar dan tutup otomatis setelah durasi (ms)
    fun launchToast(message: String, durationMillis: Long) {
        // Any visible snackbar is dismissed first so the new message replaces it. showSnackbar
        // suspends until the snackbar is dismissed, so the child job is cancelled after
        // durationMillis to close it on time.
        scope.launch {
            snackbarHostState.currentSnackbarData?.dismiss()
            val job = launch { snackbarHostState.showSnackbar(message) }
            delay(durationMillis)
            job.cancel()
        }
    }

    // ── Save ──────────────────────────────────────────────────
    val saveSpk: suspend () -> Unit = remember(
        generateNoSpk, sessionManager, spkRepo, overheadDao, scope, loadData
    ) {
        suspend {
            if (kodeProduk.isBlank()) {
                toastLevel = ToastLevel.Error;
                launchToast("Produk belum dipilih", 1500L)
                return@suspend
            }
            // Dots are stripped as thousands separators, so "1.500" becomes 1500. Text that is not
            // a number becomes 0 and is rejected below.
            val qty = qtyRencana.replace(".", "").toLongOrNull() ?: 0L
            if (qty <= 0) {
                toastLevel = ToastLevel.Error;
                launchToast("Qty produksi harus lebih dari 0", 1500L)
                return@suspend
            }
            // A new SPK has no editItem and counts as "DRAFT", so a location is required for new
            // SPKs and for drafts only.
            if (selectedLokasi.isBlank() && editItem?.status ?: "DRAFT" == "DRAFT") {
                toastLevel = ToastLevel.Error;
                launchToast("Pilih lokasi menyimpan produk jadi", 1500L)
                return@suspend
            }
            try {
                val now = DateTimeUtils.getCurrentDateTimeString()
                // An edited SPK keeps its number. A number is generated only when creating.
                val noSpk = editItem?.noSpk ?: generateNoSpk()
                // copy keeps the existing id, status, userId and createdAt and replaces only the
                // edited fields.
                val entity = editItem?.copy(
                    kodeProduk = kodeProduk,
                    qtyRencana = qty,
                    keteranganProduk = keterangan,
                    kodeLokasiPenyimpanan = selectedLokasi,
                ) ?: ProductionOrderEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    noSpk = noSpk, kodeProduk = kodeProduk, qtyRencana = qty,
                    keteranganProduk = keterangan, kodeLokasiPenyimpanan = selectedLokasi,
                    userId = sessionManager.getCurrentUserId(), createdAt = now,
                )
                spkRepo.insertOrUpdate(entity)

                // Save overheads
                if (editItem != null) overheadDao.deleteByProductionOrder(editItem!!.id)
                overheadItems.forEach { oh ->
                    overheadDao.insert(oh.copy(productionOrderId = entity.id))
                }
                toastLevel = ToastLevel.Success;
                // This reads editItem before it is cleared below, so the message matches whether
                // this was an edit or a create.
                launchToast(if (editItem != null) "SPK diperbarui" else "SPK dibuat: $noSpk", 800L)

                delay(500)
                // Clearing editItem here means the next save creates a new SPK unless an item is
                // chosen for editing again.
                showForm = false; editItem = null; loadData()
            } catch (e: Exception) {
                toastLevel = ToastLevel.Error;
                launchToast("Gagal: ${e.message}", 1500L)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent {
                // Escape/Back: tutup form bila terbuka, selain itu kembali
                if (it.type == KeyEventType.KeyDown && (it.key == Key.Escape || it.key == Key.Back)) {
                    if (showForm) {
                        showForm = false
                        editItem = null
                    } else {
                        onBack()
                    }
                    // Returning true consumes Escape/Back so it does not also reach outer
                    // handlers.
                    true
                } else {
                    false
                }
            }
    ) {
        CommonTopAppBar(
            "Surat Perintah Kerja",
            "Produksi / Manufaktur",
            onBack = onBack,
            actions = {
                if (!showForm) {
                    // A null editItem makes the next save create a new SPK.
                    TextButton(onClick = {
                        editItem = null
                        kodeProduk = ""
                        qtyRencana = ""
                        keterangan = ""
                        showForm = true
                    }) {
                        Text("Buat SPK")
                    }
                }
            }
        )

        if (showCariProduk) {
            // The sheet state exists only while the sheet is shown, so each opening starts fully
            // expanded.
            val cpSheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonResponsiveSheet(
                true,
                { showCariProduk = false },
                cpSheet,
                isWideScreen = isWideScreen,
                widthFraction = if (isWideScreen) 0.5f else 1f
            ) {
                Text("Cari Produk", modifier = Modifier.padding(16.dp))
                OutlinedTextField(
                    value = kodeProduk,
                    onValueChange = { kodeProduk = it },
                    label = { Text("Kode Produk") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                )
                Button(
                    onClick = { showCariProduk = false },
                    modifier = Modifier.padding(16.dp)
                ) {
                    Text("Pilih")
                }
            }
        }

        CommonSurfaceCard(Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize()) {
                if (showForm) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        OutlinedTextField(
                            value = kodeProduk,
                            onValueChange = { kodeProduk = it },
                            label = { Text("Kode Produk") },
                            trailingIcon = {
                                TextButton(onClick = { showCariProduk = true }) { Text("Cari") }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusKodeProduk)
                        )
                        OutlinedTextField(
                            value = qtyRencana,
                            onValueChange = { qtyRencana = it },
                            label = { Text("Qty Rencana") },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusQty)
                        )
                        OutlinedTextField(
                            value = keterangan,
                            onValueChange = { keterangan = it },
                            label = { Text("Keterangan") },
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = selectedLokasi,
                            onValueChange = { selectedLokasi = it },
                            label = { Text("Lokasi Penyimpanan") },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            TextButton(onClick = {
                                showForm = false
                                editItem = null
                            }) {
                                Text("Batal")
                            }
                            Button(onClick = { scope.launch { saveSpk() } }) {
                                Text("Simpan")
                            }
                        }
                    }
                } else {
                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = { Text("Cari SPK") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    )
                    // The weight lets the list take the remaining height and keeps the
                    // SnackbarHost below it visible.
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        items(filteredList) { item ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                            ) {
                                Text(item.noSpk)
                                Text(item.kodeProduk)
                                Text(item.status)
                            }
                        }
                    }
                }
                SnackbarHost(hostState = snackbarHostState)
            }
        }
    }
}
