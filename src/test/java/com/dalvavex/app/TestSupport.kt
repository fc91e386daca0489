package com.dalvavex.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalvavex.app.models.LoginRequest
import com.dalvavex.app.models.SignupRequest
import com.dalvavex.app.models.userLoginDetail
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ApiStub

/** The stand-in API back at its seed, answering normally, with no requests left from an earlier test. */
fun freshStub(): ApiStub {
    val stub = ApiStub.shared
    stub.server.dispatcher = stub
    stub.reset()
    requestsTo("")
    return stub
}

/** Every call answers this code from now on; 0 drops the connection, as an unreachable server would. */
fun failEveryCall(code: Int) {
    ApiStub.shared.server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = if (code == 0) {
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        } else {
            MockResponse().setResponseCode(code).setBody("{\"message\":\"down\"}")
        }
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper, where Retrofit delivers the replies, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting" }
        Thread.sleep(10)
    }
}

/** The bodies of the requests that reached a path since the last look (all paths for ""). */
fun requestsTo(path: String): List<String> = generateSequence {
    ApiStub.shared.server.takeRequest(0, TimeUnit.MILLISECONDS)
}.filter { it.path!!.endsWith(path) }.map { it.body.readUtf8() }.toList()

fun userPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE)

/** A new user registered through the app's API client, stored in "UserPrefs" as Login stores it. */
fun loggedInUser(referralCode: String = ""): userLoginDetail {
    val api = ApiClient.getInstance()
    val email = "user${System.nanoTime()}@example.com"
    val code = api.signup(SignupRequest("Test User", email, "91", "9000000000", "secret", referralCode, "L",
        "12345", "A")).execute().body()!!.data.loginId
    return logIn(code, "secret")
}

fun logIn(loginId: String, password: String): userLoginDetail {
    val user = ApiClient.getInstance().login(LoginRequest(loginId, password)).execute().body()!!.data.userLoginDetail!!
    userPrefs().edit().putString("UserId", user.UserId).putString("UserCode", user.UserCode)
        .putString("FullName", user.FullName).putString("EmailId", user.EmailId)
        .putString("ProfilePath", user.ProfilePath).putBoolean("isLoggedIn", true).commit()
    requestsTo("")
    return user
}

/** A pull to refresh: the listener the layout calls at the end of the gesture. */
fun swipe(layout: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

/** Pulls to refresh while the server answers an error, then while it can't be reached: the spinner stops each time. */
fun swipeWhileFailing(layout: SwipeRefreshLayout) = listOf(500, 0).forEach { code ->
    failEveryCall(code)
    layout.isRefreshing = true
    swipe(layout)
    waitUntil { !layout.isRefreshing }
}

fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
