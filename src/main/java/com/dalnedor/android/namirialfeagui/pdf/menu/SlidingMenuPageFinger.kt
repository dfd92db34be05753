/*
 * Shows a sliding-menu page whose single switch mirrors and edits the host PDF viewer activity's
 * finger-enabled flag, reading the flag once in setUpView and writing it back on every toggle.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import com.dalnedor.android.namirialfeagui.R

class SlidingMenuPageFinger : SMPPDFViewerActivity() {

    companion object {
        @JvmStatic
        val TAG_SLIDING_MENU_PAGE_FINGER_ENABLED = "isFingerEnabled"
    }

    private lateinit var switchFinger: Switch

    override fun getLayoutID(): Int {
        return R.layout.slidingmenucontainer_finger
    }

    override fun setUpView(view: View?) {
        // With a null view nothing is wired and switchFinger stays uninitialized.
        view?.let{v ->
            switchFinger = v.findViewById(R.id.namirialfeagui_switch_finger)
            // Set before the listener is attached, so loading the current value triggers no
            // write-back.
            switchFinger.isChecked = getPDFViewerActivity().isFingerEnabled
            switchFinger.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                    getPDFViewerActivity().isFingerEnabled = switchFinger.isChecked
                }
            })
        }
    }

    override fun getTitle(): String {
        return getString(R.string.pdfvieweractivity_menu_finger_title)
    }

    override fun refresh(bundle: Bundle?) {

    }
}
