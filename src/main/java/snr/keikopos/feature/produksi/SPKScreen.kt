/*
 * Shows the production-order (SPK) screen: a status- and text-filtered list of orders, a form that
 * creates or edits an order with its overhead costs, and sheets and a dialog that start, complete,
 * cancel or re-cost an order. The outer SPKScreen(onBack) owns the form, list and filter state as
 * remembered MutableState objects and passes those objects to the inner SPKScreen overload, so
 * both read and write the same values. Data flows one way: loadData fills listSpk from the
 * repository, an effect derives filteredList from listSpk, selectedStatus and searchText, and
 * saveSpk validates the form, writes the order, replaces its overhead rows and reloads. Each sheet
 * or dialog is composed only while its show flag is true and its item state is non-null. All
 * messages share one SnackbarHostState and one toastLevel, and toastLevel decides the snackbar
 * color.
 */
package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.BackHandler
import snr.keikopos.util.DateTimeUtils

/**
 * Entry composable of the screen. It keeps every piece of form, list and filter state in
 * remembered MutableState objects and builds loadData, generateNoSpk and saveSpk as remembered
 * suspend lambdas. It then hands the state objects themselves to the inner SPKScreen overload,
 * which draws the layout.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SPKScreen(onBack: () -> Unit) {
    // Coroutines launched here are cancelled when this composable leaves composition. This covers
    // the refresh button, the error snackbar in loadData, every launchToast and the form save.
    val scope = rememberCoroutineScope()
    val isWideScreen by AppState.isWideScreenState()
    // The one snackbar host for the whole screen. The inner overload draws it, and the sheets, the
    // cancel dialog and the save path post to it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Held as a State object rather than only a delegated var, because the inner overload and the
    // sheets must write the same level that the snackbar colors read.
    val toastLevelState = remember { mutableStateOf(ToastLevel.Info) }
    var toastLevel by toastLevelState
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The callback given here calls onBack without looking at showForm. The key handler on the
    // Column below is the path that closes an open form first.
    BackHandler { onBack() }

    // Repository & DAO
    val spkRepo = repositorySwitcher.productionOrderRepository
    // barangRepo is not read anywhere else in this function. The product search goes through
    // CariBarang instead.
    val barangRepo = repositorySwitcher.barangRepository
    // Taken from the database helper directly rather than through repositorySwitcher. saveSpk and
    // onEdit both read and write overhead rows through this DAO.
    val overheadDao = DatabaseHelper.database.productionOverheadCostDao()

    // Data states
    var listSpk by remember { mutableStateOf(listOf<ProductionOrderEntity>()) }
    // filteredList is derived state. Only the filter effect below writes it, and the list section
    // reads it.
    val filteredListState = remember { mutableStateOf(listOf<ProductionOrderEntity>()) }
    var filteredList by filteredListState
    val searchTextState = remember { mutableStateOf("") }
    var searchText by searchTextState
    // "ALL" means no status filter. The other values must match ProductionOrderEntity.status
    // strings exactly, the same strings the filter chips set.
    val selectedStatusState = remember { mutableStateOf("ALL") }
    var selectedStatus by selectedStatusState
    // UI Visibility States
    val showFormState = remember { mutableStateOf(false) }
    // showForm decides the layout in the inner overload: form only, list only, or both side by
    // side on a wide window.
    var showForm by showFormState
    // A non-null editItem puts the form in edit mode. saveSpk then keeps that order's id and noSpk
    // and replaces its overhead rows instead of generating a new number.
    val editItemState = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    var editItem by editItemState
    val kodeProdukState = remember { mutableStateOf("") }
    // Holds the product code as typed or as picked from the search sheet. saveSpk rejects a blank
    // value.
    var kodeProduk by kodeProdukState
    val qtyRencanaState = remember { mutableStateOf("") }
    // Raw text of the planned quantity. saveSpk strips dots before parsing, so a value shown with
    // thousand separators still parses.
    var qtyRencana by qtyRencanaState
    val keteranganState = remember { mutableStateOf("") }
    var keterangan by keteranganState
    val selectedLokasiState = remember { mutableStateOf("") }
    // Holds a location code, not a name. The dropdown writes lokasi.kode into it, and saveSpk
    // stores it as kodeLokasiPenyimpanan.
    var selectedLokasi by selectedLokasiState
    val overheadItemsState = remember { mutableStateOf<List<OverheadItem>>(emptyList()) }
    // One list shared by the form's overhead section and the overhead sheet. Whatever the list
    // holds when the form is saved becomes the order's full set of overhead rows.
    var overheadItems by overheadItemsState
    val showCariProdukState = remember { mutableStateOf(false) }
    var showCariProduk by showCariProdukState
    var showStartDialog by remember { mutableStateOf(false) }
    var showCompleteDialog by remember { mutableStateOf(false) }
    var startItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }
    var completeItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }
    var showOverheadDialog by remember { mutableStateOf(false) }
    var editOverheadItem by remember { mutableStateOf<ProductionOverheadCostEntity?>(null) }
    var lastAddedOverhead by remember { mutableStateOf("") }
    // The completion quantities live here, so typed values survive the sheet being dismissed by a
    // swipe. Only the sheet's Batal button clears them.
    val qtySelesaiState = remember { mutableStateOf("") }
    var qtySelesai by qtySelesaiState
    val qtyGagalState = remember { mutableStateOf("") }
    var qtyGagal by qtyGagalState

    var showCancelDialog by remember { mutableStateOf(false) }
    var cancelItem by remember { mutableStateOf<ProductionOrderEntity?>(null) }

    // FocusRequesters
    val focusKodeProduk = remember { FocusRequester() }
    // Receives focus when Next is pressed in the product code field.
    val focusQty = remember { FocusRequester() }
    // ── Load SPK ──────────────────────────────────────────────
    val loadData: suspend () -> Unit = remember(spkRepo) {
        // Remembered per spkRepo, so a different repository object yields a new loader. On failure
        // listSpk keeps its previous contents, the error is printed, and a Danger-level snackbar
        // is shown.
        suspend {
            try {
                // Replacing listSpk is what re-runs the filter effect, so the visible list follows
                // each load.
                listSpk = spkRepo.getAllList()

            } catch (e: Exception) {
                println("Error loading SPK: ${e.message}")
                toastLevel = ToastLevel.Danger
                // showSnackbar suspends until the snackbar goes away, so it runs in its own
                // coroutine and loadData returns without waiting for it.
                scope.launch { snackbarHostState.showSnackbar("Error: ${e.message}") }
            }
        }
    }

    // ── Filter ────────────────────────────────────────────────
    LaunchedEffect(searchText, listSpk, selectedStatus) {
        // Status first, then text, then sort by createdAt in descending order. For example, status
        // "DRAFT" and search "abc" keep the drafts whose noSpk or kodeProduk contains "abc" in any
        // letter case. A blank search skips the text filter.
        filteredList = listSpk
            .filter {
                (if (selectedStatus != "ALL") it.status == selectedStatus else true)
            }
            .let { l ->
                if (searchText.isBlank()) l
                else l.filter {
                    // Both matches ignore case. The search field's placeholder mentions only the
                    // number, but product codes match too.
                    it.noSpk.contains(searchText, true) || it.kodeProduk.contains(
                        searchText,
                        true
                    )
                }
            }.sortedByDescending { it.createdAt }
    }
    // Runs once, when the screen first enters composition. The initial load and the focus request
    // happen in that order.
    LaunchedEffect(Unit) {
        loadData()

        // Request focus hanya jika keyboard fisik tersedia
        if (AppState.isHardwareKeyboardAvailable()) {
            // Without a hardware keyboard no focus is requested, so the soft keyboard does not
            // open on its own.
            focusKodeProduk.requestFocus()
        }
    }
    // ── Generate No SPK ───────────────────────────────────────
    val generateNoSpk: suspend () -> String = remember(spkRepo) {
        // The number is "SPK-", the first ten characters of the current date-time string with
        // dashes removed, and a three-digit sequence. When numbering throws, the number is "SPK-"
        // plus eight characters of a random UUID instead.
        suspend {
            try {
                val now = DateTimeUtils.getCurrentDateTimeString()
                val dateStr = now.take(10).replace("-", "")
                // The prefix has no trailing dash. Only the last dash-separated part of the
                // returned value is used as the sequence.
                val maxNo =  spkRepo.getMaxNoSpkWithPrefix("SPK-$dateStr")
                // Worked values: a highest number ending "-007" gives 7 + 1 = 8, so "008". No
                // match or a non-numeric tail gives 0 + 1, so "001". padStart only pads, so 1000
                // stays four digits.
                val seq = (maxNo?.split("-")?.lastOrNull()?.toIntOrNull() ?: 0) + 1
                "SPK-$dateStr-${seq.toString().padStart(3, '0')}"
            } catch (e: Exception) {
                "SPK-${UUID.randomUUID().toString().take(8)}"
            }
        }
    }

    // Tampilkan snackbar dan tutup otomatis setelah durasi (ms)
    fun launchToast(message: String, durationMillis: Long) {
        // Any visible snackbar is dismissed first, so the new message shows at once instead of
        // queueing behind it.
        scope.launch {
            snackbarHostState.currentSnackbarData?.dismiss()
            // showSnackbar runs as a child job so the parent can cancel it on a timer.
            val job = launch { snackbarHostState.showSnackbar(message) }
            delay(durationMillis)
            // Cancelling the child ends showSnackbar, which removes the snackbar after
            // durationMillis even though it has no timeout of its own.
            job.cancel()
        }
    }

    // ── Save ──────────────────────────────────────────────────
    val saveSpk: suspend () -> Unit = remember(
        generateNoSpk, sessionManager, spkRepo, overheadDao, scope, loadData
    ) {
        // Reads the form fields through their delegated states when it runs, so it always sees the
        // current values. Each check failure sets the Error level, shows a 1.5 s toast and returns
        // before anything is written.
        suspend suspend@{
            if (kodeProduk.isBlank()) {
                toastLevel = ToastLevel.Error;
                launchToast("Produk belum dipilih", 1500L)
                return@suspend
            }
            // Dots are treated as thousand separators: "1.500" gives 1500. Text such as "1,5" or
            // "abc" gives null, hence 0, and is rejected by the check below.
            val qty = qtyRencana.replace(".", "").toLongOrNull() ?: 0L
            if (qty <= 0) {
                toastLevel = ToastLevel.Error;
                launchToast("Qty produksi harus lebih dari 0", 1500L)
                return@suspend
            }
            // The elvis binds tighter than ==, so a location is required only for new orders and
            // drafts. An edited IN_PROGRESS order with a blank location passes.
            if (selectedLokasi.isBlank() && editItem?.status ?: "DRAFT" == "DRAFT") {
                toastLevel = ToastLevel.Error;
                launchToast("Pilih lokasi menyimpan produk jadi", 1500L)
                return@suspend
            }
            try {
                val now = DateTimeUtils.getCurrentDateTimeString()
                // generateNoSpk is called only for a new order. An edited order keeps its number.
                val noSpk = editItem?.noSpk ?: generateNoSpk()
                // The form's overheads count at start and completion, as the overhead sheet's do.
                val totalOverhead = overheadItems.sumOf { it.biaya.toDoubleOrNull() ?: 0.0 }
                // copy keeps the edited order's id, status, user and creation time and changes
                // only the listed fields. A new order gets a random id, the current user, the
                // current time, and the entity's default values for everything else.
                val entity = editItem?.copy(
                    kodeProduk = kodeProduk,
                    qtyRencana = qty,
                    keteranganProduk = keterangan,
                    kodeLokasiPenyimpanan = selectedLokasi,
                    totalOverhead = totalOverhead,
                ) ?: ProductionOrderEntity(
                    id = UUID.randomUUID().toString(),
                    noSpk = noSpk, kodeProduk = kodeProduk, qtyRencana = qty,
                    keteranganProduk = keterangan, kodeLokasiPenyimpanan = selectedLokasi, totalOverhead = totalOverhead,
                    userId = sessionManager.getCurrentUserId(), createdAt = now,
                )
                // The order is written before its overhead rows. If this throws, the catch shows
                // the error and no overhead row is touched.
                spkRepo.save(entity)

                // Save overheads
                if (editItem != null) overheadDao.deleteByNoSpk(editItem!!.noSpk)
                // An unparseable biaya is stored as 0.0, matching how totalOverhead counted it, so
                // the stored rows sum to the order's totalOverhead.
                overheadItems.forEach { oh ->
                    // A fresh id, as saveOverheadCosts gives: rows loaded by another order's overhead
                    // sheet are copied here, never moved away from that order.
                    overheadDao.upsert(
                        ProductionOverheadCostEntity(UUID.randomUUID().toString(), entity.noSpk, oh.nama, oh.biaya.toDoubleOrNull() ?: 0.0, System.currentTimeMillis())
                    )
                }
                // The level is set before the toast is launched, so the snackbar gets the success
                // color from its first frame.
                toastLevel = ToastLevel.Success;
                // For an edit the message uses the existing number. For a new order it shows the
                // generated one.
                launchToast(if (editItem != null) "SPK diperbarui" else "SPK dibuat: $noSpk", 800L)

                // The form stays open while the success toast starts. Then the form closes and the
                // list reloads.
                delay(500)
                // Clearing editItem returns the form to create mode for its next opening. loadData
                // brings the saved order into the list.
                showForm = false; editItem = null; loadData()
            } catch (e: Exception) {
                toastLevel = ToastLevel.Error;
                launchToast("Gagal: ${e.message}", 1500L)
            }
        }
    }

    // Only KeyDown events are handled, so one key press acts once. Returning true consumes Escape
    // and Back, and every other key passes through.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent {
                // Escape/Back: tutup form bila terbuka, selain itu kembali
                if (it.type == KeyEventType.KeyDown && (it.key == Key.Escape || it.key == Key.Back)) {
                    // With the form open, Escape or Back closes it and drops edit mode. The typed
                    // field values stay in their states.
                    if (showForm) {
                        showForm = false
                        editItem = null
                    } else {
                        onBack()
                    }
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
                    // Resets product, quantity, note and overheads but leaves the location as it
                    // is. The button shows only while the form is hidden.
                    TextButton(onClick = {
                        editItem = null
                        kodeProduk = ""
                        qtyRencana = ""
                        keterangan = ""
                        overheadItems = emptyList()
                        showForm = true
                    }) {
                        Text("Buat SPK")
                    }
                }
            }
        )

        // Composed only while the flag is set. The sheet state is created inside this branch, so
        // each opening starts from a fresh state.
        if (showCariProduk) {
            val cariProdukSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonResponsiveSheet(
                true,
                { showCariProduk = false },
                cariProdukSheetState,
                isWideScreen = isWideScreen,
                widthFraction = if (isWideScreen) 0.5f else 1f
            ) {
                // Picking a product writes its code into kodeProduk and closes the sheet.
                SPKScreenCariProdukSheet(showCariProdukState, kodeProdukState)
            }
        }

        CommonSurfaceCard(Modifier.fillMaxSize()) {
            // The inner overload reads isWideScreen as a State, so a window size change recomposes
            // the layout choice there.
            Column(modifier = Modifier.fillMaxSize()) {
                // Form and list (side by side on a wide window), the row actions with their sheets
                // and dialog, and the snackbar of every message of this screen.
                SPKScreen(
                    scope = scope,
                    spkRepo = spkRepo,
                    loadData = loadData,
                    filteredList = filteredListState,
                    overheadItems = overheadItemsState,
                    editItem = editItemState,
                    isWideScreen = AppState.isWideScreenState(),
                    keterangan = keteranganState,
                    showForm = showFormState,
                    kodeProduk = kodeProdukState,
                    qtySelesai = qtySelesaiState,
                    qtyGagal = qtyGagalState,
                    selectedLokasi = selectedLokasiState,
                    qtyRencana = qtyRencanaState,
                    selectedStatus = selectedStatusState,
                    searchText = searchTextState,
                    repositorySwitcher = repositorySwitcher,
                    sessionManager = sessionManager,
                    saveSpk = saveSpk,
                    showCariProduk = showCariProdukState,
                    snackbarHostState = snackbarHostState,
                    toastLevel = toastLevelState,
                    focusKodeProduk = focusKodeProduk,
                    focusQty = focusQty,
                    onEdit = { item ->
                        // The edited order keeps its number; its overhead rows are loaded so that
                        // saving writes them back unchanged.
                        editItem = item
                        kodeProduk = item.kodeProduk
                        qtyRencana = item.qtyRencana.toString()
                        keterangan = item.keteranganProduk
                        selectedLokasi = item.kodeLokasiPenyimpanan
                        overheadItems = overheadDao.selectByNoSpk(item.noSpk).map { OverheadItem(it.id, it.nama, overheadBiayaText(it.biaya)) }
                        showForm = true
                    },
                )
            }
        }
    }
}

/**
 * Production order (SPK) screen. The caller owns the form and list state and passes it in as
 * MutableState, so a change made here is visible to the caller and survives this composable
 * leaving composition. Only the dialog flags and the selected items are local.
 */
@Composable
fun SPKScreen(
    scope: CoroutineScope,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    filteredList: MutableState<List<ProductionOrderEntity>>,
    overheadItems: MutableState<List<OverheadItem>>,
    editItem: MutableState<ProductionOrderEntity?>,
    isWideScreen: State<Boolean>,
    keterangan: MutableState<String>,
    showForm: MutableState<Boolean>,
    kodeProduk: MutableState<String>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    selectedLokasi: MutableState<String>,
    qtyRencana: MutableState<String>,
    selectedStatus: MutableState<String>,
    searchText: MutableState<String>,
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    saveSpk: suspend () -> Unit,
    showCariProduk: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
    focusKodeProduk: FocusRequester,
    focusQty: FocusRequester,
    onEdit: (ProductionOrderEntity) -> Unit,
) {

    // The item and flag pairs below are local to this overload and are reset if it leaves
    // composition. Each pair drives one sheet or the cancel dialog further down.
    val startItem    = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showStartDialog = remember { mutableStateOf(false) }
    val cancelItem      = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCancelDialog = remember { mutableStateOf(false) }
    val showOverheadDialog = remember { mutableStateOf(false) }
    // The same DAO is passed to every list row and to the overhead sheet.
    val overheadDao = DatabaseHelper.database.productionOverheadCostDao()
    val completeItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    // Holds the order whose overhead costs the overhead sheet is editing. The sheet's title and
    // save read it.
    val editOverheadItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    // Id of the overhead row added last, or "". The row with that id requests focus once and then
    // clears this value. The form and the sheet share it.
    val lastAddedOverhead = remember { mutableStateOf("") }

    // The title color follows the selected status filter. IN_PROGRESS, COMPLETED and CANCELLED each
    // have their own color, and every other status uses primary.
    Column(Modifier.fillMaxSize()) {
      // Header row: a status-colored title, then the refresh button and the new-order button,
      // which split the remaining width.
      Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(
        text = "Daftar SPK",
        color = when (selectedStatus.value) {        // warna judul berubah per status
            "IN_PROGRESS"  -> MaterialTheme.colorScheme.tertiary
            "COMPLETED"  -> MaterialTheme.colorScheme.secondary
            "CANCELLED" -> MaterialTheme.colorScheme.error
            else       -> MaterialTheme.colorScheme.primary
        },
        fontWeight = FontWeight.Bold,
        )
            // Reloads on the caller's scope. The filter effect then refreshes the visible list
            // from the new data.
            Button(
                onClick = { scope.launch { loadData() } },
                enabled = true,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(vertical = 2.dp, horizontal = 12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Text(
                    text = "REFRESH DATA",
                    style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onPrimary),
                )
            }
            // Slides in and out horizontally by its own full width, while fading over 300 ms.
            AnimatedVisibility(
                visible = !isWideScreen.value || !showForm.value,  // layar lebar + form terbuka: tombol tambah disembunyikan
                enter = fadeIn(animationSpec = tween(300)) + slideInHorizontally { it },
                exit = fadeOut(animationSpec = tween(300)) + slideOutHorizontally { it }
            ) {
                // Starts a blank new order. Quantities, location and overhead are reset.
                // kodeProduk and keterangan are not reset here.
                Button(
                    onClick = {
                        showForm.value = true
                        editItem.value = null
                        qtyRencana.value = ""
                        qtySelesai.value = ""
                        qtyGagal.value = ""
                        selectedLokasi.value = ""
                        overheadItems.value = emptyList()
                        scope.launch {
                            // The wait gives the form time to enter composition and attach its
                            // FocusRequester before focus is requested.
                            delay(200)
                            // The focus request runs on the main dispatcher in a scope of its own,
                            // not as a child of scope.
                            CoroutineScope(Dispatchers.Main).launch {
                                focusKodeProduk.requestFocus()
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(vertical = 2.dp, horizontal = 12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    // Uses the container colors, so it stands apart from the primary-colored
                    // refresh button beside it.
                    Text(
                        text = "BUAT SPK",
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        // Holds one of three layouts. The sheets, the cancel dialog and the snackbar host are
        // drawn over it in the same Box.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Both are shown only on a wide window with the form open: the form takes 40 % of the
            // width, the list 60 %, with a 32 dp gap.
            if (isWideScreen.value && showForm.value) {
                // TABLET LANDSCAPE - 2 kolom (form kiri, daftar kanan)
                Row(modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)) {
                    // FORM 40% (kiri)
                    SPKFormSection(
                        focusKodeProduk = focusKodeProduk,
                        focusQty = focusQty,
                        repositorySwitcher = repositorySwitcher,
                        sessionManager = sessionManager,
                        editItem = editItem,
                        kodeProduk = kodeProduk,
                        showCariProduk = showCariProduk,
                        qtyRencana = qtyRencana,
                        selectedLokasi = selectedLokasi,
                        overheadItems = overheadItems,
                        lastAddedOverhead = lastAddedOverhead,
                        keterangan = keterangan,
                        scope = scope,
                        saveSpk = saveSpk,
                        showForm = showForm,
                        modifier = Modifier.weight(0.4f)
                    )

                    // Fixed gap between the form and the list columns.
                    Spacer(modifier = Modifier.width(32.dp))

                    // DAFTAR 60% (kanan)
                    SPKListSection(
                        scope = scope,
                        overheadDao = overheadDao,
                        selectedStatus = selectedStatus,
                        searchText = searchText,
                        isWideScreen = isWideScreen,
                        filteredList = filteredList,
                        startItem = startItem,
                        showStartDialog = showStartDialog,
                        cancelItem         = cancelItem,
                        showCancelDialog   = showCancelDialog,
                        overheadItems      = overheadItems,
                        editOverheadItem   = editOverheadItem,
                        showOverheadDialog = showOverheadDialog,
                        completeItem       = completeItem,
                        showCompleteDialog = showCompleteDialog,
                        onEdit = onEdit,
                        modifier = Modifier
                            .weight(0.6f)
                            .fillMaxHeight()
                    )
                }

            } else if (showForm.value) {
                // FORM ONLY
                SPKFormSection(
                    focusKodeProduk = focusKodeProduk,
                    focusQty = focusQty,
                    repositorySwitcher = repositorySwitcher,
                    sessionManager = sessionManager,
                    editItem = editItem,
                    kodeProduk = kodeProduk,
                    showCariProduk = showCariProduk,
                    qtyRencana = qtyRencana,
                    selectedLokasi = selectedLokasi,
                    overheadItems = overheadItems,
                    lastAddedOverhead = lastAddedOverhead,
                    keterangan = keterangan,
                    scope = scope,
                    saveSpk = saveSpk,
                    showForm = showForm,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                )

            } else {
                // LIST ONLY
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                ) {
                    // Shown when the form is closed, on any window width.
                    SPKListSection(
                        scope = scope,
                        overheadDao = overheadDao,
                        selectedStatus = selectedStatus,
                        searchText = searchText,
                        isWideScreen = isWideScreen,
                        filteredList = filteredList,
                        startItem = startItem,
                        showStartDialog = showStartDialog,
                        cancelItem         = cancelItem,
                        showCancelDialog   = showCancelDialog,
                        overheadItems      = overheadItems,
                        editOverheadItem   = editOverheadItem,
                        showOverheadDialog = showOverheadDialog,
                        completeItem = completeItem,
                        showCompleteDialog = showCompleteDialog,
                        onEdit = onEdit,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            // POPUP MULAI PRODUKSI
            if (showStartDialog.value && startItem.value != null) {
                // Created inside the branch, so each opening of the start sheet gets a new, fully
                // expanded state.
                val startSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

                // Dismissing only clears the flag. startItem keeps the last order until another
                // row sets it.
                val dismissStart = { showStartDialog.value = false }

                CommonResponsiveSheet(
                    show                = true,
                    onDismissRequest    = dismissStart,
                    sheetState          = startSheetState,
                    isWideScreen        = isWideScreen.value,
                    widthFraction       = if (isWideScreen.value) 0.5f else 1.0f
                ) {
                    // Starting production, reloading and reporting through the snackbar are
                    // handled inside the sheet content. It gets the shared toastLevel so it can
                    // set the snackbar color, and the program's scope, so leaving the screen
                    // stops neither the start nor its postings (the completion sheet too).
                    SpkStartSheetContent(
                        startItem            = startItem,
                        scope                = BackgroundSyncManager.scope,
                        sessionManager       = sessionManager,
                        spkRepo              = spkRepo,
                        loadData             = loadData,
                        showStartDialog      = showStartDialog,
                        snackbarHostState    = snackbarHostState,
                        toastLevel           = toastLevel
                    )
                }
            }// POPUP KONFIRMASI SELESAI PRODUKSI
            // The !! reads inside the content rely on the completeItem check in this condition.
            // Dismissing keeps the typed quantities, because only the flag is cleared.
            if (showCompleteDialog.value && completeItem.value != null) {

                val sheetStateComplete = rememberModalBottomSheetState(
                    skipPartiallyExpanded = true
                )

                val onDismissComplete = {
                    showCompleteDialog.value = false
                }

                // Takes half the width on a wide window and the full width otherwise, like the
                // other sheets.
                CommonResponsiveSheet(
                    show = true,
                    onDismissRequest = onDismissComplete,
                    isWideScreen = isWideScreen.value,
                    widthFraction = if (isWideScreen.value) 0.5f else 1f,
                    sheetState = sheetStateComplete,
                ) {
                    SpkCompleteSheetContent(
                        completeItem         = completeItem,
                        qtySelesai           = qtySelesai,
                        qtyGagal             = qtyGagal,
                        scope                = BackgroundSyncManager.scope,
                        spkRepo              = spkRepo,
                        loadData             = loadData,
                        sessionManager       = sessionManager,
                        showCompleteDialog   = showCompleteDialog,
                        snackbarHostState    = snackbarHostState,
                        toastLevel           = toastLevel
                    )
                }
            }// POPUP EDIT BIAYA OVERHEAD
            // Saving from this sheet runs on the screen's scope, unlike the start and completion
            // sheets, which use the background scope.
            if (showOverheadDialog.value && editOverheadItem.value != null) {

                val overheadSheetState = rememberModalBottomSheetState(
                    skipPartiallyExpanded = true
                )

                val onDismissOverhead = {
                    showOverheadDialog.value = false
                }

                CommonResponsiveSheet(
                    show          = true,
                    onDismissRequest = onDismissOverhead,
                    isWideScreen  = isWideScreen.value,
                    widthFraction = if (isWideScreen.value) 0.5f else 1f,
                    sheetState    = overheadSheetState,
                ) {
                    // Edits the same overheadItems list that the form uses, so opening this sheet
                    // and the form in turn share one list.
                    OverheadSheet(
                        editOverheadItem     = editOverheadItem,
                        overheadItems        = overheadItems,
                        lastAddedOverhead    = lastAddedOverhead,
                        scope                = scope,
                        overheadDao          = overheadDao,
                        spkRepo              = spkRepo,
                        loadData             = loadData,
                        snackbarHostState    = snackbarHostState,
                        showOverheadDialog   = showOverheadDialog,
                        toastLevel           = toastLevel
                    )
                }
            }

            // The !! reads in the message rely on this cancelItem check. The dialog also shows the
            // order's current status before it is cancelled.
            if (showCancelDialog.value && cancelItem.value != null) {
                CommonDialog(
                    title            = "Batalkan SPK",
                    message          = "Batalkan SPK ${cancelItem.value!!.noSpk} (${cancelItem.value!!.kodeProduk})?\n" +
                            "Status saat ini: ${cancelItem.value!!.status}",
                    confirmText      = "BATALKAN",
                    onDismiss        = { showCancelDialog.value = false },
                    onDismissRequest = { showCancelDialog.value = false },
                    onConfirm        = {
                        scope.launch {
                            // Runs on the screen's scope. cancelSpk receives the item and flag
                            // states, together with the loader and the snackbar, so it can reload
                            // and report the result.
                            cancelSpk(
                                spkRepo              = spkRepo,
                                loadData             = loadData,
                                snackbarHostState    = snackbarHostState,
                                cancelItem           = cancelItem,
                                showCancelDialog     = showCancelDialog,
                                toastLevel           = toastLevel
                            )
                        }
                    }
                )
            }// SNACKBAR (diletakkan di luar dialog)
            // Drawn last in the Box, so it sits above the list and form, anchored 16 dp from the
            // bottom.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                snackbar = { data ->
                    Snackbar(
                        snackbarData = data,
                        containerColor = when (toastLevel.value) {
                            // The color is read from toastLevel each time the snackbar recomposes.
                            // Set toastLevel before showing a message, since changing it while a
                            // snackbar is visible recolors that snackbar. Info uses the surface color.
                            ToastLevel.Success -> MaterialTheme.colorScheme.tertiary      // Sukses
                            // Error and Danger share one color, so they look the same to the user.
                            ToastLevel.Error, ToastLevel.Danger -> MaterialTheme.colorScheme.error         // Error
                            ToastLevel.Warning -> MaterialTheme.colorScheme.secondary     // Warning
                            else -> MaterialTheme.colorScheme.surface
                        },
                        contentColor = when (toastLevel.value) {
                            // Each content color is the "on" color of the container chosen above,
                            // e.g. onTertiary over tertiary for Success. Info and any other level
                            // get onSurface.
                            ToastLevel.Success -> MaterialTheme.colorScheme.onTertiary
                            ToastLevel.Error, ToastLevel.Danger -> MaterialTheme.colorScheme.onError
                            ToastLevel.Warning -> MaterialTheme.colorScheme.onSecondary
                            else -> MaterialTheme.colorScheme.onSurface
                        },
                        actionColor = MaterialTheme.colorScheme.inversePrimary,
                        actionContentColor = MaterialTheme.colorScheme.inverseOnSurface,
                        dismissActionContentColor = MaterialTheme.colorScheme.inverseOnSurface,
                        modifier = Modifier.padding(16.dp),
                        shape = RoundedCornerShape(30.dp)
                    )
                }
            )
        }
    }
}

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
    // Scrolls, so SIMPAN stays reachable however many overhead rows the form holds.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        // The title switches on editItem alone, so "Edit SPK" shows whenever an order is being
        // edited.
        Text(
            text = if (editItem.value != null) "Edit SPK" else "Buat SPK Baru",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(16.dp))
        // Accepts typed codes as well as picked ones. saveSpk only checks that the value is not
        // blank.
        CommonCompactOutlinedInput(
            value = kodeProduk.value,
            onValueChange = { kodeProduk.value = it },
            label = "Kode Produk",
            modifier = Modifier.fillMaxWidth().focusRequester(focusKodeProduk),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusQty.requestFocus() }),
            trailingIcon = {
                IconButton(onClick = { showCariProduk.value = true }) {
                    // Opens the product search sheet. Picking a product there fills this field.
                    Icon(Icons.Default.Search, contentDescription = "Cari Produk")
                }
            },
        )
        Spacer(Modifier.height(8.dp))
        // The Number keyboard type only asks for a numeric soft keyboard. saveSpk's parse is what
        // rejects text that is not a number.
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

        // Local to the form, so the list and the menu's open state reset each time the form enters
        // composition, and the locations are fetched again.
        var listLokasi by remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
        var lokasiExpanded by remember { mutableStateOf(false) }
        // Escape closes the open menu only; the form stays.
        BackHandler(enabled = lokasiExpanded) { lokasiExpanded = false }

        // Load the locations once; fall back to the session's location when none is chosen.
        LaunchedEffect(Unit) {
            // The effect is keyed on Unit, so it runs once per form composition, not when
            // selectedLokasi changes later.
            listLokasi = repositorySwitcher.lokasiRepository.getLokasiList()
            if (selectedLokasi.value.isBlank()) {
                // Defaults only a blank value, so an edited order keeps its location. A session
                // with no location gets "TK".
                selectedLokasi.value = sessionManager.getLokasi() ?: "TK"
            }
        }

        ExposedDropdownMenuBox(
            expanded = lokasiExpanded,
            onExpandedChange = { lokasiExpanded = it },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Shows the stored code, while the menu items show names. The field cannot be typed
            // into, so the menu is the only way to change it.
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
                // With an empty location list the menu opens with no items, and the default set
                // above stays.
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
            // Works on the shared overhead list directly, so rows added here are what saveSpk
            // writes.
            OverheadSection(overheadItems, lastAddedOverhead)
        }
        Spacer(Modifier.height(8.dp))
        // Height is capped at 100 dp, so a long note does not push the buttons far down.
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
            // The save runs in the scope passed in rather than one owned by this form; once it has
            // finished, the master data is synced in the background.
            CommonCompactButton(
                text = "SIMPAN",
                onClick = { scope.launch { spkSaveAndWait(saveSpk); triggerSpkMasterSync() } },
                modifier = Modifier.weight(1f),
                icon = Icons.Default.CheckCircle,
            )
            // Closes the form and returns it to create mode. The location and the completion
            // quantities are left as they are.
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

/**
 * Location picker with all its state held by the caller. It shows each location's name with its
 * type underneath, and reports the chosen code and the open state through callbacks.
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
        // Anchored as not editable, so tapping the field opens the menu instead of a keyboard.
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
            // Each item writes the location's code, not its name, and closes the menu.
            listLokasi.forEach { lokasi ->
                DropdownMenuItem(
                    text    = {
                        Column {
                            Text(lokasi.nama, style = MaterialTheme.typography.bodyMedium)
                            // The type line is gray and smaller, under the name.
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
            // Appends a default OverheadItem and records its id, so the new row's focus effect
            // below focuses its name field.
            CommonCompactButton(
                onClick = { 
                    val newItem = OverheadItem()
                    overheadItems.value = overheadItems.value + newItem
                    lastAddedOverhead.value = newItem.id
                },
                icon = Icons.Default.Add,
                text = "Tambah",
                containerColor = MaterialTheme.colorScheme.primary
            )
        }
        Spacer(Modifier.height(4.dp))
        // Rows are drawn in list order. The focus requester is remembered per item id.
        overheadItems.value.forEachIndexed { idx, item ->
            // One focus requester per overhead row; focus is requested when the row was just added
            val focusReq = remember(item.id) { FocusRequester() }
            
            // Every row's effect re-runs when lastAddedOverhead changes, but only the row with the
            // matching id acts. Clearing the value stops it focusing again on later
            // recompositions.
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
                            // Uses the captured position while it is still in range and otherwise
                            // looks the item up by id. An id that is no longer found (-1) leaves
                            // the list unchanged.
                            if (i >= 0) list[i] = list[i].copy(nama = v)
                        }
                    },
                    label = "Nama",
                    modifier = Modifier.weight(1f).focusRequester(focusReq),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )
                // Stores the raw text. The thousand-separator transformation changes only what is
                // displayed, and text that does not parse counts as 0 in the total and on save.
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
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                    visualTransformation = ThousandSeparatorTransformation()
                )
                // Removes by the position captured for this row when it was composed.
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
        // The total is shown only when positive. For example, "1500", "abc" and "" sum to 1500.0,
        // and a list of only blank costs shows no total.
        if (totalOverhead > 0) {
            Text("Total: ${formatCurrency(totalOverhead)}", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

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
    onEdit: (ProductionOrderEntity) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier) {
        // Status values paired index by index with their display labels
        val statuses = listOf("ALL", "DRAFT", "IN_PROGRESS", "COMPLETED", "CANCELLED")
        // Must stay the same length and order as statuses, because zip pairs them by index and
        // drops any extras.
        val statusLabels = listOf("Semua", "Open", "Proses", "Selesai", "Batal")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Choosing a chip sets the filter value. The outer filter effect then recomputes the
            // list.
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
            // Writes the shared searchText. The field is 200 dp wide on a wide window and 150 dp
            // otherwise.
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
        // Shown both when no orders are loaded and when the filters match none.
        if (filteredList.value.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                Text("Tidak ada SPK.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are addressed by index into the current filtered list. Each row receives
                // that list, its index and every action state.
                items(filteredList.value.size) { index ->
                    SpkListItem(
                        this, index, filteredList.value,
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
                        showCompleteDialog,
                        onEdit,
                    )
                }
            }
        }
    }
}

// Top-bar action button and product-search sheet content of SPKScreen.
private fun isFormShown(showForm: MutableState<Boolean>): Boolean = showForm.value
/**
 * These helpers only write the given state. They exist so the top-bar action and the product
 * picker can reset fields by call.
 */
fun setShowForm(showForm: MutableState<Boolean>, value: Boolean) { showForm.value = value }
fun setEditItem(editItem: MutableState<ProductionOrderEntity?>, entity: ProductionOrderEntity?) { editItem.value = entity }
fun setKodeProduk(kodeProduk: MutableState<String>, s: String) { kodeProduk.value = s }
fun setQtyRencana(qtyRencana: MutableState<String>, s: String) { qtyRencana.value = s }
fun setKeterangan(keterangan: MutableState<String>, s: String) { keterangan.value = s }
/**
 * Closes the product search sheet by clearing its flag.
 */
private fun setShowCariProduk(showCariProduk: MutableState<Boolean>, value: Boolean) { showCariProduk.value = value }

@Composable
private fun SPKScreenIcon() {
    Icon(Icons.Default.Add, contentDescription = "Buat SPK")
}

/** An overhead amount as plain text for editing (1500.0 -> "1500", 2.5 -> "2.5"). */
internal fun overheadBiayaText(biaya: Double): String = BigDecimal.valueOf(biaya).stripTrailingZeros().toPlainString()

/**
 * Shows an add icon only while the form is hidden. It resets product, quantity and note, and
 * leaves the location and overheads unchanged.
 */
@Composable
private fun RowScope.SPKScreenTopBarAction(showForm: MutableState<Boolean>, editItem: MutableState<ProductionOrderEntity?>, kodeProduk: MutableState<String>, qtyRencana: MutableState<String>, keterangan: MutableState<String>) {
    if (!isFormShown(showForm)) {
        IconButton(onClick = { setShowForm(showForm, true); setEditItem(editItem, null); setKodeProduk(kodeProduk, ""); setQtyRencana(qtyRencana, ""); setKeterangan(keterangan, "") }) {
            SPKScreenIcon()
        }
    }
}

/**
 * The code is written before the sheet closes, so the form field already holds it when the sheet
 * disappears.
 */
private fun onBarangPicked(kodeProduk: MutableState<String>, showCariProduk: MutableState<Boolean>, barang: v_BarangModel) { setKodeProduk(kodeProduk, barang.kode); setShowCariProduk(showCariProduk, false) }

@Composable
private fun ColumnScope.SPKScreenCariProdukSheet(showCariProduk: MutableState<Boolean>, kodeProduk: MutableState<String>) {
    CariBarang(false, onDismiss = { setShowCariProduk(showCariProduk, false) }, onSelect = { barang -> onBarangPicked(kodeProduk, showCariProduk, barang) })
}

// Body of the production start sheet: its title, the order details,
// and the Batal and Mulai buttons that close or start the production.
@Composable
private fun ColumnScope.SpkStartSheetContent(
    startItem: MutableState<ProductionOrderEntity?>,
    scope: CoroutineScope,
    sessionManager: SessionManager,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    showStartDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Mulai Produksi", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        // The !! reads rely on the caller composing this only while startItem is non-null.
        Text("SPK: ${startItem.value!!.noSpk}")
        Text("Produk: ${startItem.value!!.kodeProduk}")
        Text("Qty Rencana: ${startItem.value!!.qtyRencana}")
        Spacer(Modifier.height(8.dp))
        Text(
            "Persediaan bahan baku akan dikurangi sesuai BOM.",
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Only hides the sheet. The order stays in startItem.
            CommonCompactOutlinedButton(
                text = "Batal",
                onClick = { showStartDialog.value = false }
            )
            Spacer(Modifier.width(8.dp))
            CommonCompactButton(
                text = "Mulai",
                onClick = {
                    scope.launch {
                        // Runs inside scope.launch so that any suspending work in StartProductionAction
                        // stays off the click handler. The same scope and the dialog, item and
                        // toast states are passed on for it to use.
                        StartProductionAction(
                            sessionManager,
                            spkRepo,
                            loadData,
                            snackbarHostState,
                            scope,
                            startItem,
                            showStartDialog,
                            toastLevel
                        )()
                    }
                }
            )
        }
    }
}

// Input-filtering callbacks for the produced and failed quantity fields and the
// handler that submits a completed production order.

private fun readQtySelesai(qtySelesai: MutableState<String>): String = qtySelesai.value
fun writeQtySelesai(qtySelesai: MutableState<String>, s: String) { qtySelesai.value = s }
private fun readQtyGagal(qtyGagal: MutableState<String>): String = qtyGagal.value
fun writeQtyGagal(qtyGagal: MutableState<String>, s: String) { qtyGagal.value = s }

// Keeps only digits and '.' in the produced quantity input.
private fun onQtySelesaiChange(qtySelesai: MutableState<String>, value: String) {
	// Example: "1.5a" becomes "1.5". Unlike the completion sheet's own fields, this filter keeps
	// the dot.
	writeQtySelesai(qtySelesai, value.filter { c -> c.isDigit() || c == '.' })
}

// Keeps only digits and '.' in the failed quantity input.
private fun onQtyGagalChange(qtyGagal: MutableState<String>, value: String) {
	writeQtyGagal(qtyGagal, value.filter { c -> c.isDigit() || c == '.' })
}

// Submits the completion only when the produced quantity parses; a missing or
// invalid failed quantity counts as 0.
private fun onConfirmComplete(
	scope: CoroutineScope,
	qtySelesai: MutableState<String>,
	qtyGagal: MutableState<String>,
	spkRepo: ProductionOrderRepository,
	loadData: suspend () -> Unit,
	snackbarHostState: SnackbarHostState,
	completeItem: MutableState<ProductionOrderEntity?>,
	showCompleteDialog: MutableState<Boolean>,
	toastLevel: MutableState<ToastLevel>,
	sessionManager: SessionManager
) {
	// An empty or unparseable value returns before anything is launched, so no state changes
	// and no message is shown.
	val jadi = readQtySelesai(qtySelesai).toDoubleOrNull() ?: return
	// Example: qtySelesai "12" and qtyGagal "" give jadi 12.0 and gagal 0.0.
	val gagal = readQtyGagal(qtyGagal).toDoubleOrNull() ?: 0.0
	// completeSpk gets the parsed values together with the states it must reset, and runs on the
	// scope passed in, here the background scope.
	scope.launch {
		completeSpk(
			spkRepo, jadi, gagal, loadData, snackbarHostState, scope,
			completeItem, showCompleteDialog,
			qtySelesai, qtyGagal, toastLevel, sessionManager
		)
	}
}

// Content of the completion sheet: the finished and rejected quantity inputs,
// and the Batal and Selesai buttons.
@Composable
private fun ColumnScope.SpkCompleteSheetContent(
    completeItem: MutableState<ProductionOrderEntity?>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    scope: CoroutineScope,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    sessionManager: SessionManager,
    showCompleteDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "Selesai Produksi",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        // The !! reads rely on the caller composing this only while completeItem is non-null.
        Text("SPK: ${completeItem.value!!.noSpk}")
        Text("Produk: ${completeItem.value!!.kodeProduk}")
        Spacer(Modifier.height(12.dp))

        // Only digits are kept, so "1.200" becomes "1200". Both quantities are therefore whole
        // numbers.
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
                    // Clearing the inputs here means the next opening starts empty. A swipe
                    // dismiss skips this and keeps them.
                    showCompleteDialog.value = false
                    qtySelesai.value = ""
                    qtyGagal.value = ""
                }
            )
            Spacer(Modifier.width(8.dp))
            CommonCompactButton("Selesai", {
                // Digit-only text still fails toIntOrNull above the Int range: "9999999999" gives
                // 0 and is rejected as zero.
                val qtyOK = qtySelesai.value.toIntOrNull() ?: 0
                val qtyFail = qtyGagal.value.toIntOrNull() ?: 0
                // A missing completeItem or an order without a target gives 0, and then any
                // positive quantity fails the sum check below.
                val target = completeItem.value?.qtyTarget ?: 0

                // A produced quantity of zero is rejected before the target check.
                if (qtyOK <= 0) {
                    scope.launch {
                        snackbarHostState.showSnackbar("Qty selesai harus lebih dari 0")
                    }
                    toastLevel.value = ToastLevel.Error
                    return@CommonCompactButton
                }

                // Example: with target 100, 90 produced and 15 failed make 105, which is rejected.
                // 90 and 10 make exactly 100, which passes.
                if (qtyOK + qtyFail > target) {
                    scope.launch {
                        snackbarHostState.showSnackbar("Qty jadi + qty gagal tidak boleh melebihi target ($target)")
                    }
                    toastLevel.value = ToastLevel.Error
                    return@CommonCompactButton
                }

                // Saves COMPLETED with both quantities and posts HPP and the journal in the
                // background (completeSpk); the sheet closes and the inputs clear on success.
                onConfirmComplete(
                    scope, qtySelesai, qtyGagal, spkRepo, loadData, snackbarHostState,
                    completeItem, showCompleteDialog, toastLevel, sessionManager
                )
            })
        }
    }
}

/**
 * Edits the overhead costs of an existing order held in editOverheadItem, using the shared
 * overheadItems list. SIMPAN hands the list and the order to saveOverheadCosts.
 */
@Composable
private fun ColumnScope.OverheadSheet(
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    overheadItems: MutableState<List<OverheadItem>>,
    lastAddedOverhead: MutableState<String>,
    scope: CoroutineScope,
    overheadDao: ProductionOverheadCostDao,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    showOverheadDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    // The caller composes this only while editOverheadItem is non-null.
    val entity = editOverheadItem.value!!
    Column(modifier = Modifier.padding(16.dp)) {
                                    Text("Biaya Overhead - ${entity.noSpk}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                                    Spacer(Modifier.height(8.dp))
                                    Text("Produk: ${entity.kodeProduk}")
                                    Spacer(Modifier.height(12.dp))

                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text("Daftar Biaya", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                                        Spacer(Modifier.weight(1f))
                                        // Same add behavior as the form: a default row is appended
                                        // and its id recorded, so that row takes focus.
                                        CommonCompactButton("Tambah", onClick = {
                                            val newItem = OverheadItem()
                                            overheadItems.value = overheadItems.value + newItem
                                            lastAddedOverhead.value = newItem.id
                                        }, icon = Icons.Default.Add, containerColor = MaterialTheme.colorScheme.primary)
                                    }
                                    Spacer(Modifier.height(4.dp))

                                    overheadItems.value.forEachIndexed { idx, item ->
                                        val focusReq = remember(item.id) { FocusRequester() }
                                        LaunchedEffect(lastAddedOverhead.value) {
                                            // Passes this row's id and requester, so only the
                                            // newly added row acts on lastAddedOverhead.
                                            focusLastAddedOverhead(item.id, focusReq, lastAddedOverhead)
                                        }
                                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                            // Writes by the captured position, replacing the item
                                            // as it was when this row was composed.
                                            CommonCompactOutlinedInput(
                                                value = item.nama, onValueChange = { v ->
                                                    val list = overheadItems.value.toMutableList()
                                                    list[idx] = item.copy(nama = v)
                                                    overheadItems.value = list
                                                }, placeholder = "Nama",
                                                modifier = Modifier.weight(1f).focusRequester(focusReq),
                                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                                            )
                                            // Keeps only digits and dots. For example, "12a5"
                                            // becomes "125".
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
                                            // Removes by the position captured for this row.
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
                                        // Runs on the screen's scope. saveOverheadCosts receives
                                        // the list, the order, the flag and the toast state, so it
                                        // can store, reload, report and close.
                                        CommonCompactButton("SIMPAN", onClick = {
                                            scope.launch { saveOverheadCosts(overheadDao, spkRepo, loadData, snackbarHostState, overheadItems, editOverheadItem, showOverheadDialog, toastLevel) }
                                        }, icon = Icons.Default.Save)
                                    }
    }
}

@Composable
private fun ToastSnackbarItem(data: SnackbarData, toastLevel: MutableState<ToastLevel>) {
    // Reads toastLevel.value, so the snackbar recomposes with a new level while it is visible.
    CustomToastSnackbar(data = data, level = toastLevel.value)
}

/**
 * One SPK row: number, product, quantities, status and overhead, with the actions its status
 * allows. A draft can be edited, started or cancelled; an order in progress can be completed or
 * cancelled; both can have their overhead costs edited.
 */
@Composable
internal fun SpkListCardContent(
    item: ProductionOrderEntity,
    scope: CoroutineScope,
    overheadDao: ProductionOverheadCostDao,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showOverheadDialog: MutableState<Boolean>,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    onEdit: (ProductionOrderEntity) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Takes the remaining width, which keeps the status text at the right edge.
            Text(item.noSpk, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Shows the raw status value, e.g. "IN_PROGRESS", not the chip labels.
            Text(item.status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        }
        // The planned quantity is converted to Double only to format it with thousand separators.
        Text("Produk: ${item.kodeProduk}  Qty: ${formatThousandSeparator(item.qtyRencana.toDouble())}  Lokasi: ${item.kodeLokasiPenyimpanan}")
        if (item.status == "COMPLETED") {
            // Actual produced and failed quantities appear only for completed orders.
            Text("Jadi: ${formatThousandSeparator(item.actualQtyJadi)}  Gagal: ${formatThousandSeparator(item.actualQtyGagal)}", style = MaterialTheme.typography.bodySmall)
        }
        // Overhead appears only when the stored total is positive.
        if (item.totalOverhead > 0) {
            Text("Overhead: ${formatCurrency(item.totalOverhead)}", style = MaterialTheme.typography.bodySmall)
        }
        if (item.status == "DRAFT" || item.status == "IN_PROGRESS") {
            Spacer(Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                if (item.status == "DRAFT") {
                    CommonCompactOutlinedButton("Edit", { onEdit(item) })
                    // SpkStartAction is passed as the click handler and is built again on each
                    // recomposition of the row.
                    CommonCompactButton("Mulai", SpkStartAction(item, startItem, showStartDialog))
                } else {
                    // Only an IN_PROGRESS order reaches this branch, so only those can be
                    // completed.
                    CommonCompactButton("Selesaikan", SpkCompleteAction(item, completeItem, showCompleteDialog))
                }
                // Of the four actions, only the overhead action receives the scope and the DAO.
                CommonCompactOutlinedButton("Overhead", SpkOverheadAction(scope, overheadDao, item, overheadItems, editOverheadItem, showOverheadDialog))
                // Offered for both drafts and orders in progress. The dialog it opens asks for
                // confirmation first.
                CommonCompactOutlinedButton("Batalkan", SpkCancelAction(item, cancelItem, showCancelDialog))
            }
        }
    }
}
