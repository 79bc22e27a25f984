/*
 * Builds and shows bottom-sheet dialogs over an Activity: informational sheets with one button
 * that closes them, or a two-option choice whose answer goes out as a local broadcast. Each show
 * method inflates a layout, styles the dialog window the same way, wires clicks to private helpers
 * and shows the sheet only if the Activity is not finishing. The helpers switch to the UI thread
 * through the Activity and dismiss the sheet they were given. The choice helpers first broadcast
 * action blockchat_selection with an attVal code. Every show method casts its Context to Activity,
 * so it must be given one.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Abstract and without instance members, so callers use the companion functions directly.
 */
abstract class BottomSheetDialogs {
    companion object {

        /**
         * Thin wrapper over AnimationUtils.loadAnimation; an id that is not an animation resource
         * makes it throw Resources.NotFoundException.
         */
        fun loadAnimation2(context: Context, animationId: Int): Animation {
            return AnimationUtils.loadAnimation(context, animationId)
        }

        /**
         * Fills icon, title, body and button label from the arguments; imgId must be a drawable
         * resource id, and the button only closes the sheet.
         */
        fun showInfoDialog(
            context: Context,
            title: String,
            body: String,
            buttonText: String,
            imgId: Int
        ) {
            // Inflated with a null parent, so the root's own layout_ attributes are ignored and
            // the window layout below decides the size.
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.bottom_sheet_info, null)
            val mBottomSheetDialog =
                BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
            // Full screen width, height of the content, pinned to the bottom edge; the !! throws
            // if the dialog has no window.
            mBottomSheetDialog.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM);
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            // The transparent background is inset by 40 pixels on all four sides, so the sheet
            // never touches the screen edges.
            val inset = InsetDrawable(colorDrawable, 40)
            mBottomSheetDialog.window!!.setBackgroundDrawable(inset)
            mBottomSheetDialog.setContentView(view)
            // Not cancelable, so back press and outside touch leave it open; the button is the
            // only way to close it.
            mBottomSheetDialog.setCancelable(false)
            view.findViewById<ImageView>(R.id.iv_icon)
                .setImageResource(imgId)
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<TextView>(R.id.tv_body).text = body
            val button = view.findViewById<Button>(R.id.btn_action)
            button.text = buttonText
            button.setOnClickListener { onCloseClicked(context, mBottomSheetDialog, it) }
            // Showing on a finishing Activity would attach a window that is being torn down, so
            // the sheet is skipped; a non-Activity context makes the cast throw
            // ClassCastException.
            if (!(context as Activity).isFinishing) mBottomSheetDialog.show()
        }

        /**
         * Reuses the info layout and sets only the body, from R.string.dialog_message; icon, title
         * and button label stay as the layout defines them.
         */
        fun showStringDialog(context: Context) {
            // The cast comes first, so a non-Activity context fails before anything is inflated;
            // isFinishing below relies on the resulting smart cast.
            val body = (context as Activity).resources.getString(R.string.dialog_message)
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.bottom_sheet_info, null)
            val mBottomSheetDialog =
                BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
            mBottomSheetDialog.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM);
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val inset = InsetDrawable(colorDrawable, 40)
            mBottomSheetDialog.window!!.setBackgroundDrawable(inset)
            mBottomSheetDialog.setContentView(view)
            mBottomSheetDialog.setCancelable(false)
            view.findViewById<TextView>(R.id.tv_body).text = body
            val button = view.findViewById<Button>(R.id.btn_action)
            button.setOnClickListener { onOkClicked(context, mBottomSheetDialog, it) }
            if (!context.isFinishing) mBottomSheetDialog.show()
        }


        /**
         * Shows the info layout as inflated, with no text or image set, and a button that only
         * closes it.
         */
        fun showLayoutDialog(context: Context) {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.bottom_sheet_info, null)
            val mBottomSheetDialog =
                BottomSheetDialog(context, R.style.BottomSheetDialogTheme)

            mBottomSheetDialog.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM);
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val inset = InsetDrawable(colorDrawable, 40)
            mBottomSheetDialog.window!!.setBackgroundDrawable(inset)
            mBottomSheetDialog.setContentView(view)
            mBottomSheetDialog.setCancelable(false)
            view.findViewById<Button>(R.id.btn_action)
                .setOnClickListener { onDismissClicked(context, mBottomSheetDialog, it) }

            if (!(context as Activity).isFinishing) mBottomSheetDialog.show()
        }


        /**
         * The primary button broadcasts attVal 2002; the secondary text and cancelling both
         * broadcast 2003. Each then dismisses the sheet.
         */
        fun showChoiceDialog(context: Context) {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.bottom_sheet_choice, null)
            val mBottomSheetDialog =
                BottomSheetDialog(context, R.style.BottomSheetDialogTheme)

            mBottomSheetDialog.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM);
            val colorDrawable = ColorDrawable(Color.TRANSPARENT)
            val inset = InsetDrawable(colorDrawable, 40)
            mBottomSheetDialog.window!!.setBackgroundDrawable(inset)
            // Unlike the info sheets this one stays cancelable, so back press or an outside touch
            // reaches the cancel listener below.
            mBottomSheetDialog.setContentView(view)
            view.findViewById<Button>(R.id.btn_action)
                .setOnClickListener { sendBlockChatSelectionAndDismiss(context, mBottomSheetDialog, it) }

            view.findViewById<TextView>(R.id.tv_secondary)
                .setOnClickListener {sendBlockChatAndHide(context, mBottomSheetDialog, it)}
            // Cancelling sends the same code as the secondary option, so receivers cannot tell the
            // two apart.
            mBottomSheetDialog.setOnCancelListener {
                onDialogCancelled(context, mBottomSheetDialog, it)
            }
            if (!(context as Activity).isFinishing) mBottomSheetDialog.show()
        }

        private fun onDialogCancelled(
            activity: Context,
            sheet: BottomSheetDialog,
            dialog: DialogInterface
        ) {
            // LocalBroadcastManager delivers only inside this process, to receivers registered for
            // action blockchat_selection, and posts delivery to the main looper, so receivers run
            // after this handler returns.
            val intent = Intent("blockchat_selection")
            intent.putExtra("attVal", 2003)
            LocalBroadcastManager
                .getInstance(activity)
                .sendBroadcast(intent)
            (activity as Activity).runOnUiThread {
                dismissOnCancelled(sheet)
            }
        }

        private fun dismissOnCancelled(sheet: BottomSheetDialog) {
            sheet.dismiss()
        }

        /**
         * Primary-button path: broadcast attVal 2002, then dismiss.
         */
        private fun sendBlockChatSelectionAndDismiss(
            activity: Context,
            sheet: BottomSheetDialog,
            view: View
        ) {
            val intent = Intent("blockchat_selection")
            intent.putExtra("attVal", 2002)
            LocalBroadcastManager
                .getInstance(activity)
                .sendBroadcast(intent)
            (activity as Activity).runOnUiThread {
                dismissDialog(sheet)
            }
        }

        private fun dismissDialog(sheet: BottomSheetDialog) {
            sheet.dismiss()
        }

        /**
         * Secondary-text path, with the same broadcast as a cancel (attVal 2003).
         */
        private fun sendBlockChatAndHide(
            activity: Context,
            sheet: BottomSheetDialog,
            view: View
        ) {
            val intent = Intent("blockchat_selection")
            intent.putExtra("attVal", 2003)
            LocalBroadcastManager
                .getInstance(activity)
                .sendBroadcast(intent)
            (activity as Activity).runOnUiThread {
                dismissDialogFromBroadcast(sheet)
            }
        }

        private fun dismissDialogFromBroadcast(sheet: BottomSheetDialog) {
            sheet.dismiss()
        }

        /**
         * Handler for showStringDialog's button; the three info-sheet handlers differ only by name
         * and each dismisses through runOnUiThread.
         */
        private fun onOkClicked(
            activity: Context,
            mBottomSheetDialog: BottomSheetDialog,
            view: View
        ) {
            (activity as Activity).runOnUiThread {
                dismissOnOkClicked(mBottomSheetDialog)
            }
        }

        private fun dismissOnOkClicked(mBottomSheetDialog: BottomSheetDialog) {
            mBottomSheetDialog.dismiss()
        }

        private fun onDismissClicked(
            activity: Context,
            mBottomSheetDialog: BottomSheetDialog,
            view: View
        ) {
            (activity as Activity).runOnUiThread {
                dismissOnDismissClicked(mBottomSheetDialog)
            }
        }

        private fun dismissOnDismissClicked(mBottomSheetDialog: BottomSheetDialog) {
            mBottomSheetDialog.dismiss()
        }

        private fun onCloseClicked(
            activity: Context,
            mBottomSheetDialog: BottomSheetDialog,
            view: View
        ) {
            (activity as Activity).runOnUiThread {
                dismissOnCloseClicked(mBottomSheetDialog)
            }
        }

        private fun dismissOnCloseClicked(mBottomSheetDialog: BottomSheetDialog) {
            mBottomSheetDialog.dismiss()
        }

    }

}
