/*
 * Stand-in for the synthetic view properties that the Kotlin Android Extensions plugin made for
 * activity_login; that plugin can't run with Maven or this Kotlin. Each looks its view up by id.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.prirara.funracecaractivitygames.R

val Activity.etEmail: EditText get() = findViewById(R.id.etEmail)
val Activity.etPassword: EditText get() = findViewById(R.id.etPassword)
val Activity.tvEmailErrorView: TextView get() = findViewById(R.id.tvEmailErrorView)
val Activity.tvPasswordErrorView: TextView get() = findViewById(R.id.tvPasswordErrorView)
val Activity.backIv: ImageView get() = findViewById(R.id.backIv)
val Activity.btnLogin: Button get() = findViewById(R.id.btnLogin)
val Activity.tvSignUp: TextView get() = findViewById(R.id.tvSignUp)
