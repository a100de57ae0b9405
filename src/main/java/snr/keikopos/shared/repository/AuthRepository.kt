/*
 * Talks to the account service by sending JSON POST requests and turning the JSON replies into
 * SimpleApiResponse values. Every public call funnels through the private post. post runs on the
 * IO dispatcher, builds the URL from baseUrl plus a path, and maps optional user and perusahaan
 * objects into models. registerFB chains two calls, registration and then company creation. It
 * stops at the first failed step and reports progress through a callback. The one HttpClient is
 * shared by all calls of an instance.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.models.SimpleApiResponse
import snr.keikopos.models.UserModel
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.UUID

/** Client of the account service (e-mail OTP, registration, company, login) at [baseUrl]. */
class AuthRepository {
    /**
     * The 10 s limit covers only connecting; post gives each request its own 20 s overall timeout.
     */
    private val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()

    suspend fun sendOtp(email: String): SimpleApiResponse =
        post("/otp/send", JSONObject().put("email", email))

    // The same request as sendOtp, as a Result that fails with the service's message.
    suspend fun requestEmailOtp(email: String): Result<Unit> = runCatching {
        // error() throws with the service's message, and runCatching turns that into a failed
        // Result. A network or parse exception from post ends up as a failure the same way.
        val resp = sendOtp(email)
        if (!resp.success) error(resp.message)
    }

    /**
     * The account fields sit at the top level of the body, while the business fields are nested
     * under "usaha"; akses goes as a JSON array.
     */
    suspend fun registerWithOtp(
        email: String,
        password: String,
        nama: String,
        otp: String,
        akses: List<String>,
        type: String,
        nmUsaha: String,
        slogan: String,
        almtUsaha: String,
        tlpUsaha: String,
        isPkp: Boolean
    ): SimpleApiResponse = post(
        "/register",
        JSONObject()
            .put("email", email).put("password", password).put("nama", nama).put("otp", otp)
            .put("akses", JSONArray(akses)).put("type", type)
            .put("usaha", JSONObject().put("nama", nmUsaha).put("slogan", slogan).put("alamat", almtUsaha).put("telepon", tlpUsaha).put("isPkp", isPkp))
    )

    /**
     * The caller chooses the company id, and the body is flat.
     */
    suspend fun createPerusahaan(
        id: String,
        nama: String,
        slogan: String,
        alamat: String,
        telepon: String,
        isPkp: Boolean,
        email: String,
        tipeUsaha: String
    ): SimpleApiResponse = post(
        "/perusahaan",
        JSONObject()
            .put("id", id).put("nama", nama).put("slogan", slogan).put("alamat", alamat)
            .put("telepon", telepon).put("isPkp", isPkp).put("email", email).put("tipeUsaha", tipeUsaha)
    )

    // Registration and company creation in one go, reporting each step through onFB(done, message).
    suspend fun registerFB(
        onFB: (Boolean, String) -> Unit,
        email: String,
        otpCode: String,
        nama: String,
        password: String,
        nmUsaha: String,
        slogan: String,
        almtUsaha: String,
        tlpUsaha: String,
        isPkp: Boolean,
        tipeUsaha: String
    ): SimpleApiResponse {
        // Progress messages carry done = false; only the last callback, after the company step,
        // carries true together with the service's message.
        onFB(false, "Memverifikasi OTP dan mendaftarkan...")
        // Every permission key and the type "Small" are always sent, whatever the caller wants.
        val registerResp = registerWithOtp(email, password, nama, otpCode, HakAksesKeys.getAllKeys(), "Small", nmUsaha, slogan, almtUsaha, tlpUsaha, isPkp)
        // A failed registration returns at once, so onFB never gets its done = true call and
        // createPerusahaan is not attempted.
        if (!registerResp.success) return registerResp
        onFB(false, "Menyiapkan data perusahaan...")
        // Each call makes a new random company id.
        val perusahaanResp = createPerusahaan(UUID.randomUUID().toString(), nmUsaha, slogan, almtUsaha, tlpUsaha, isPkp, email, tipeUsaha)
        onFB(true, perusahaanResp.message)
        // On success the caller gets the registration response, which holds the user, with the new
        // perusahaan copied in. If the company step fails, the caller gets that step's response
        // with success = false.
        return if (perusahaanResp.success) registerResp.copy(perusahaan = perusahaanResp.perusahaan) else perusahaanResp
    }

    /**
     * The login result carries the user when the service returns one.
     */
    suspend fun login(email: String, password: String): SimpleApiResponse =
        post("/login", JSONObject().put("email", email).put("password", password))

    // The service answers every call with JSON, refusals included (with a 4xx status).
    private suspend fun post(path: String, body: JSONObject): SimpleApiResponse = withContext(Dispatchers.IO) {
        // The base comes from the keikopos.api system property, or its default, with the path
        // appended.
        val request = HttpRequest.newBuilder(URI.create(baseUrl + path))
            .timeout(Duration.ofSeconds(20))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build()
        // The status code is not checked: a 4xx with a JSON body parses like a success. A body
        // that is not JSON makes JSONObject throw, and that exception leaves post.
        val json = JSONObject(client.send(request, HttpResponse.BodyHandlers.ofString()).body())
        // A missing success reads as false and a missing message as "". In user, uid and email are
        // required and throw when absent; empty optional strings become null, and a missing akses
        // becomes an empty list. In perusahaan, id, nama and email are required.
        SimpleApiResponse(
            success = json.optBoolean("success"),
            message = json.optString("message"),
            user = json.optJSONObject("user")?.let { u ->
                UserModel(
                    uid = u.getString("uid"),
                    email = u.getString("email"),
                    nama = u.optString("nama").ifEmpty { null },
                    type = u.optString("type").ifEmpty { null },
                    expired = u.optString("expired").ifEmpty { null },
                    registered = u.optString("registered").ifEmpty { null },
                    akses = u.optJSONArray("akses")?.map { it.toString() }.orEmpty()
                )
            },
            perusahaan = json.optJSONObject("perusahaan")?.let { p ->
                PerusahaanEntity(
                    p.getString("id"), p.getString("nama"), p.optString("slogan"), p.optString("alamat"),
                    p.optString("telepon"), p.optBoolean("isPkp"), p.getString("email"), p.optString("tipeUsaha")
                )
            }
        )
    }

    companion object {
        // Read on each call, so a test can point the program at its own service.
        val baseUrl: String get() = System.getProperty("keikopos.api", "http://localhost:8787")
    }
}
