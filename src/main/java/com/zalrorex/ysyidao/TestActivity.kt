/*
 * Test screen whose single button opens the meeting library's JXYVideoActivity.
 */
package com.zalrorex.ysyidao

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import com.zalrorex.meetinglibrary.JXYVideoActivity

class TestActivity:Activity() {
    private val TAG = "TestActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        Log.i(TAG, "onCreate: ")
        val button: Button = findViewById(R.id.button)
        button.setOnClickListener {
            val intent = Intent(this@TestActivity, JXYVideoActivity::class.java);
            // Adds NEW_TASK although the start comes from an Activity context, so the video
            // screen's task placement follows its launch settings.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            
            startActivity(intent)
          
        }
    }
}
