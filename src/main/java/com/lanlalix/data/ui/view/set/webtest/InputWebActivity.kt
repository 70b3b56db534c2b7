/*
 * A test screen that takes an address typed into one EditText and opens it in one of two ways. One
 * button opens it inside the app through DetailLinkActivity; the other hands it to the system
 * through an ACTION_VIEW intent. Each button reads the field again when pressed, and neither does
 * anything while the field is empty.
 */
package com.lanlalix.data.ui.view.set.webtest

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.lanlalix.data.R
import com.lanlalix.data.ui.view.set.DetailLinkActivity

class InputWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_web)

        this.findViewById<Button>(R.id.btn_app_web).setOnClickListener {
            // The in-app path passes the text unchanged, with no scheme added, under
            // DetailLinkActivity.getUrlKey().
            if (!TextUtils.isEmpty(this.findViewById<EditText>(R.id.web_test).text.toString())) {
                val bundle = Bundle()
                bundle.putString(DetailLinkActivity.getUrlKey(), this.findViewById<EditText>(R.id.web_test).text.toString())
                startActivity(Intent(this@InputWebActivity, DetailLinkActivity::class.java).putExtras(bundle))
            }
        }
        // Hands the text to the system as an ACTION_VIEW intent; text without a scheme is taken
        // as a web address.
        this.findViewById<Button>(R.id.btn_app_sys).setOnClickListener {
            if (!TextUtils.isEmpty(this.findViewById<EditText>(R.id.web_test).text.toString())) {
                var uri = Uri.parse(this.findViewById<EditText>(R.id.web_test).text.toString())
                if (uri.scheme == null) uri = Uri.parse("http://" + uri)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)

            }
        }
    }
}
