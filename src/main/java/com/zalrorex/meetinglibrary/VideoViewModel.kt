/*
 * Holds observable UI state for the meeting library's video screen.
 */
package com.zalrorex.meetinglibrary

import androidx.databinding.ObservableBoolean

class VideoViewModel {
    var showTips : ObservableBoolean = ObservableBoolean()
}
