package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BillOfMaterialsEntity
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/** Bills of materials in the local database, and their upload to the sync service. */
class BillOfMaterialsRepository(db: AppDatabase) {
    private val dao = db.billOfMaterialsDao()

    suspend fun getByProduk(kodeProduk: String): List<BillOfMaterialsEntity> =
        withContext(Dispatchers.IO) { dao.getByProduk(kodeProduk) }

    /** Every change is saved as not yet synced, with a fresh change time. */
    suspend fun save(e: BillOfMaterialsEntity) =
        withContext(Dispatchers.IO) { dao.upsert(e.copy(isSynced = 0, updatedAt = System.currentTimeMillis())) }

    /**
     * POSTs the unsynced rows (deleted ones too) to the sync service and marks them synced once it
     * answers success; throws otherwise, leaving them unsynced. Returns how many rows were sent.
     */
    suspend fun uploadUnsynced(): Int = withContext(Dispatchers.IO) {
        val rows = dao.getUnsynced()
        if (rows.isEmpty()) return@withContext 0
        val body = JSONObject()
            .put("table", "bill_of_materials")
            .put("rows", JSONArray(rows.map {
                JSONObject()
                    .put("id", it.id).put("kodeProduk", it.kodeProduk).put("kodeBahan", it.kodeBahan)
                    .put("qty", it.qty).put("isDeleted", it.isDeleted).put("updatedAt", it.updatedAt)
            }))
        val request = HttpRequest.newBuilder(URI.create(AuthRepository.baseUrl + "/sync/upload"))
            .timeout(Duration.ofSeconds(15))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build()
        val response = try {
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                .send(request, HttpResponse.BodyHandlers.ofString())
        } catch (e: IOException) {
            // A refused connection comes without a message; name the service instead.
            throw IOException(e.message ?: "server ${AuthRepository.baseUrl} tidak dapat dihubungi", e)
        }
        val answer = runCatching { JSONObject(response.body()) }.getOrNull()
        if (response.statusCode() !in 200..299 || answer?.optBoolean("success") != true) {
            throw IllegalStateException(answer?.optString("message")?.takeIf { it.isNotBlank() } ?: "HTTP ${response.statusCode()}")
        }
        dao.markSynced(rows.map { it.id })
        rows.size
    }
}
