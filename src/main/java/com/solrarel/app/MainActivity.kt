package com.solrarel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AppRoot builds all UI and recomposes after each activity recreation.
        setContent {
            AppRoot()
        }
    }
}
