// Stand-in for the app's web API, whose real server can't be had here. It is not the real server: it serves on
// 127.0.0.1 only the calls the app makes (ApiInterface's screens' calls and ApiInterface2.uploadSlip), reading and
// writing the JSON names of the app's models, and keeps its state in memory, seeded from stubs/seed.json. Every
// reply is computed from that state and the request. HTTP through OkHttp's MockWebServer, JSON through Gson.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class ApiStub(private val seedFile: File = File("stubs/seed.json")) : Dispatcher() {

    class User(
        val UserId: Int, val UserCode: String, val FullName: String, val EmailId: String, val Password: String,
        val PhoneNumber: String, val Country: String, val Place: String, val SponserCode: String, val PacId: Int,
        val PackageName: String, val ActiveStatus: Int, val CreatedOn: String, val ProfilePath: String
    )

    /** An amount credited to a user under one of the Dashboard's figure names, at a time in milliseconds. */
    class Credit(val userId: Int, val figure: String, val amount: Double, val at: Long)

    class Deposit(val userId: Int, val accountId: Int, val transactionNo: String, val amount: Double, val date: String)

    val server = MockWebServer()
    private val gson = Gson()
    private lateinit var seed: JsonObject
    private val users = mutableListOf<User>()
    private val addresses = mutableMapOf<Int, MutableMap<String, Any?>>()
    private val credits = mutableListOf<Credit>()
    private val deposits = mutableListOf<Deposit>()

    /** Starts on 127.0.0.1 and points the app's ApiClient and ApiClient2 at it. */
    fun start(): ApiStub {
        reset()
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("dalvavex.api.url", server.url("/api/UserApi/").toString())
        System.setProperty("dalvavex.upload.url", server.url("/").toString())
        return this
    }

    /** Back to the seeded state. */
    @Synchronized
    fun reset() {
        seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        users.clear()
        users += gson.fromJson(seed["users"], Array<User>::class.java)
        addresses.clear()
        credits.clear()
        deposits.clear()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        if (path == "/User/UserDeposit/UploadSlip") {
            return uploadSlip(request)
        }
        val body = request.body.clone().readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        val text = { name: String -> body[name]?.takeUnless { it.isJsonNull }?.asString ?: "" }
        return when (path.removePrefix("/api/UserApi/")) {
            "CountryList" -> ok(seed["countries"])
            "PaymentAccount" -> ok(seed["paymentAccounts"])
            "GetMobAppVersion" -> appVersion(body["App_Ver"]?.asDouble ?: 0.0)
            "UserRegister" -> register(body)
            "UserSponserGet" -> sponsor(text("ReferalCode"))
            "UserLogin" -> login(text("EmailId"), text("Password"))
            "GetAddress" -> withUser(text("UserIDs")) { user -> ok(addressesOf(user, body["AddressID"]?.asInt ?: 0)) }
            "AddAddress" -> withUser(text("UserIDs")) { user -> saveAddress(user, body) }
            "UserDashboard" -> withUser(text("UserIds")) { user -> dashboard(user) }
            "TeamStatus" -> withUser(text("UserIds")) { user -> teamStatus(user) }
            "TeamLevelRecord" -> withUser(text("UserIds")) { user -> teamLevel(user, text("Level").toIntOrNull() ?: 0) }
            "UserIncome" -> withUser(text("UserIds")) { user -> income(user, text("StartDate"), text("EndDate")) }
            else -> reply(404, mapOf("message" to "No such call: $path"))
        }
    }

    private fun appVersion(version: Double): MockResponse {
        val item = seed["app"].asJsonObject.deepCopy()
        val current = item.remove("App_Ver").asDouble
        item.addProperty("result_status", if (version >= current) 1 else 0)
        item.addProperty("message", if (version >= current) "Up to date" else "Version $current is out, please update")
        item.addProperty("base_url", server.url("/").toString())
        return ok(listOf(item))
    }

    private fun register(body: JsonObject): MockResponse {
        val text = { name: String -> body[name]?.asString?.trim() ?: "" }
        val referral = text("ReferralCode")
        val refused = when {
            referral.isNotEmpty() && userByCode(referral) == null -> "Invalid referral code"
            users.any { it.EmailId.equals(text("EmailId"), ignoreCase = true) } -> "E-mail already registered"
            else -> null
        }
        if (refused != null) {
            return ok(mapOf("result_status" to 0, "msg" to refused, "error_message" to refused, "loginId" to null))
        }
        val id = (users.maxOfOrNull { it.UserId } ?: 0) + 1
        val code = seed["codePrefix"].asString + (1000 + id)
        val country = seed["countries"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["ID"].asString == text("CountryCode") }?.get("Value")?.asString ?: ""
        users += User(id, code, text("FullName"), text("EmailId"), text("Password"), text("PhoneNumber"), country,
            text("Place"), referral, 0, "", 0, stamp(System.currentTimeMillis()), "")
        credits += Credit(id, "SignupBonus", seed["signupBonus"].asDouble, System.currentTimeMillis())
        return ok(mapOf("result_status" to 1, "msg" to "Registered", "error_message" to "", "loginId" to code))
    }

    private fun sponsor(code: String): MockResponse {
        val user = userByCode(code)
        return if (user == null) {
            ok(mapOf("UserId" to "", "FullName" to "", "Result_status" to 0, "Msg" to "Invalid referral code"))
        } else {
            ok(mapOf("UserId" to user.UserId.toString(), "FullName" to user.FullName, "Result_status" to 1, "Msg" to ""))
        }
    }

    private fun login(loginId: String, password: String): MockResponse {
        val user = users.firstOrNull {
            (it.EmailId.equals(loginId, ignoreCase = true) || it.UserCode.equals(loginId, ignoreCase = true))
                    && it.Password == password
        } ?: return ok(mapOf("resultStatus" to 0, "msg" to "Invalid login id or password", "userLoginDetail" to null))
        val sponsor = userByCode(user.SponserCode)
        return ok(mapOf("resultStatus" to 1, "msg" to "Welcome ${user.FullName}", "userLoginDetail" to mapOf(
            "UserId" to user.UserId.toString(), "UserCode" to user.UserCode, "FullName" to user.FullName,
            "EmailId" to user.EmailId, "Country" to user.Country, "ProfilePath" to user.ProfilePath,
            "PhoneNumber" to user.PhoneNumber, "CreatedOn" to user.CreatedOn, "Place" to user.Place,
            "ActivationStatus" to status(user), "SponserCode" to user.SponserCode,
            "SponserName" to (sponsor?.FullName ?: ""))))
    }

    private fun addressesOf(user: User, addressId: Int) =
        addresses.values.filter { it["UserID"] == user.UserId.toString() && (addressId == 0 || it["AddressID"] == addressId) }

    /** AddressID 0 adds; an existing id with Status 0 deletes; any other existing id is updated. */
    private fun saveAddress(user: User, body: JsonObject): MockResponse {
        val id = body["AddressID"].asInt
        val existing = addresses[id]
        val msg = when {
            id != 0 && (existing == null || existing["UserID"] != user.UserId.toString()) ->
                return ok(mapOf("result_status" to 0, "msg" to "Address not found", "error_message" to "Address not found"))
            id != 0 && body["Status"].asInt == 0 -> {
                addresses.remove(id)
                "Address deleted"
            }
            else -> {
                val addressId = if (id == 0) (addresses.keys.maxOrNull() ?: 0) + 1 else id
                addresses[addressId] = mutableMapOf<String, Any?>("AddressID" to addressId,
                    "UserID" to user.UserId.toString(), "UserIds" to user.UserCode, "AlternateNumber" to "",
                    "AddressArea" to "", "NearBy" to "").apply {
                    for (name in listOf("FullName", "PhoneNumber", "AddressType", "Address", "ZipCode", "City", "State",
                        "Country")) {
                        put(name, body[name].asString)
                    }
                    put("Status", 1)
                    put("PrimeryAddrStatus", body["PrimeryAddrStatus"].asInt)
                }
                if (id == 0) "Address added" else "Address updated"
            }
        }
        return ok(mapOf("result_status" to 1, "msg" to msg, "error_message" to null, "loginId" to null))
    }

    private fun dashboard(user: User): MockResponse {
        val sponsor = userByCode(user.SponserCode)
        val detail = mapOf("SponserCode" to user.SponserCode, "SponserName" to (sponsor?.FullName ?: ""),
            "UserCode" to user.UserCode, "UserName" to user.FullName, "UserEmail" to user.EmailId,
            "Country" to user.Country, "ProfilePath" to user.ProfilePath, "PhoneNumber" to user.PhoneNumber,
            "CreatedOn" to user.CreatedOn, "Place" to user.Place, "Status" to status(user), "KycStatus" to "",
            "RankName" to "", "Reward" to "", "PacName" to user.PackageName,
            "ActivationDate" to if (user.ActiveStatus == 1) user.CreatedOn else "")
        val wallet = mapOf("MainWallet" to mainWallet(user), "ServiceWallet" to 0.0, "RepurchaseWallet" to 0.0,
            "CashbackShopingWallet" to 0.0, "SignupBonusWallet" to sum(user, "SignupBonus", 0L, Long.MAX_VALUE))
        return ok(mapOf("UserDetail" to detail, "Dashboard" to figures(user, 0L, Long.MAX_VALUE), "UserWallet" to wallet))
    }

    /** Credits between two times summed per figure, the team counts over the whole downline, the main wallet. */
    private fun figures(user: User, from: Long, to: Long): Map<String, Any> {
        val team = downline(user)
        val figures = mutableMapOf<String, Any>("TotalUser" to team.size,
            "ActiveUser" to team.count { it.second.ActiveStatus == 1 }, "WalletBalance" to mainWallet(user))
        credits.filter { it.userId == user.UserId && it.at in from..to }.groupBy { it.figure }
            .forEach { (figure, list) -> figures[figure] = list.sumOf { it.amount } }
        figures["TotalIncome"] = sum(user, null, from, to)
        figures["TotalIncome_Today"] = sum(user, null, maxOf(from, startOfToday()), to)
        return figures
    }

    private fun teamStatus(user: User): MockResponse {
        val team = downline(user)
        val levels = team.groupBy { it.first }.toSortedMap().map { (level, members) ->
            mapOf("Lvl" to level, "TotalUser" to members.size,
                "TotalActive" to members.count { it.second.ActiveStatus == 1 },
                "TotalDeactive" to members.count { it.second.ActiveStatus != 1 })
        }
        val active = team.count { it.second.ActiveStatus == 1 }
        return ok(mapOf("TeamInfo" to mapOf("UserId" to user.UserId, "UserIds" to user.UserCode, "Status" to 1,
            "Message" to "", "Result_status" to 1, "Total_user" to team.size, "Total_active" to active,
            "Total_deactive" to team.size - active), "LevelInfos" to levels))
    }

    private fun teamLevel(user: User, level: Int): MockResponse {
        val members = downline(user).filter { it.first == level }.mapIndexed { index, (lvl, member) ->
            val sponsor = userByCode(member.SponserCode)
            mapOf("Sno" to index + 1, "Lvl" to lvl, "PacId" to member.PacId, "LvlName" to "L$lvl",
                "UserStatus" to status(member), "ActiveStatus" to member.ActiveStatus, "UserName" to member.FullName,
                "UserCode" to member.UserCode, "Mobile" to member.PhoneNumber, "SponserName" to (sponsor?.FullName ?: ""),
                "SponserCode" to member.SponserCode, "PackageName" to member.PackageName)
        }
        return ok(mapOf("LevelInfosRecord" to members))
    }

    /** A day ("dd-MMM-yyyy") starts at midnight; a time ("dd-MMM-yyyy HH:mm:ss") counts to the end of its second. */
    private fun income(user: User, start: String, end: String): MockResponse {
        val from = parse(start, false) ?: return reply(400, mapOf("message" to "Bad StartDate: $start"))
        val to = parse(end, true) ?: return reply(400, mapOf("message" to "Bad EndDate: $end"))
        return ok(mapOf("UserDetail" to null, "Dashboard" to figures(user, from, to), "UserWallet" to null))
    }

    private fun uploadSlip(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: return reply(400, mapOf("message" to "Not multipart"))
        val fields = mutableMapOf<String, String>()
        var slip: ByteArray? = null
        MultipartReader(request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = Regex("(?:^|;\\s*)name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                if (disposition.contains("filename=")) slip = part.body.readByteArray()
                else fields[name] = part.body.readUtf8()
            }
        }
        val user = users.firstOrNull { it.UserId.toString() == fields["UserIds"] }
        val accountId = fields["AcccountId"]?.toIntOrNull()
        val amount = fields["Amount"]?.toDoubleOrNull()
        val missing = listOf("TransationNo", "Remark", "Date").filter { it !in fields } +
            listOfNotNull("UserIds".takeIf { user == null }, "AcccountId".takeIf { accountId == null },
                "Amount".takeIf { amount == null }, "slip".takeIf { slip == null || slip!!.isEmpty() })
        if (missing.isNotEmpty()) {
            return reply(400, mapOf("message" to "Missing or wrong: ${missing.joinToString()}"))
        }
        deposits += Deposit(user!!.UserId, accountId!!, fields["TransationNo"]!!, amount!!, fields["Date"]!!)
        return reply(200, mapOf("result_status" to 1, "msg" to "Deposit recorded"))
    }

    private fun withUser(userId: String, answer: (User) -> MockResponse): MockResponse {
        val user = users.firstOrNull { it.UserId.toString() == userId.trim() }
        return if (user == null) reply(404, mapOf("message" to "Unknown user: $userId")) else answer(user)
    }

    /** Level 1 is those the user sponsored, level 2 those they sponsored, and so on. */
    private fun downline(user: User): List<Pair<Int, User>> {
        val team = mutableListOf<Pair<Int, User>>()
        var level = listOf(user)
        var depth = 1
        while (level.isNotEmpty()) {
            level = users.filter { member -> level.any { it.UserCode == member.SponserCode } }
            level.forEach { team += depth to it }
            depth++
        }
        return team
    }

    private fun sum(user: User, figure: String?, from: Long, to: Long) =
        credits.filter { it.userId == user.UserId && (figure == null || it.figure == figure) && it.at in from..to }
            .sumOf { it.amount }

    private fun mainWallet(user: User) = deposits.filter { it.userId == user.UserId }.sumOf { it.amount }

    private fun userByCode(code: String) = users.firstOrNull { code.isNotEmpty() && it.UserCode.equals(code, true) }

    private fun status(user: User) = if (user.ActiveStatus == 1) "Active" else "Inactive"

    private fun stamp(time: Long) = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.getDefault()).format(time)

    private fun parse(date: String, endOfRange: Boolean): Long? {
        for ((pattern, span) in listOf("dd-MMM-yyyy HH:mm:ss" to 999L, "dd-MMM-yyyy" to 86_399_999L)) {
            val format = SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }
            try {
                val time = format.parse(date)!!.time
                return if (endOfRange) time + span else time
            } catch (e: ParseException) {
                continue
            }
        }
        return null
    }

    private fun startOfToday() = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun ok(data: Any?) = reply(200, mapOf("data" to data))

    private fun reply(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    companion object {
        /** One stand-in a JVM (and Robolectric sandbox), since ApiClient reads its address once. */
        val shared: ApiStub by lazy { ApiStub().start() }
    }
}
