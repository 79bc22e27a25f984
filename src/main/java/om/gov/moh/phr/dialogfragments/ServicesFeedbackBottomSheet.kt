/*
 * A bottom sheet that shows the feedback form for one visit. newInstance stores the visit id in
 * the arguments, and onCreateDialog reads it back. onCreateDialog runs before onCreateView, so
 * setupViews can then place a VisitFeedbackFragment for that id in the child fragment manager.
 * When shown, the sheet opens half expanded and can be dragged to full screen height. The close
 * button notifies the optional dismiss listener and then closes the sheet.
 */
package om.gov.moh.phr.dialogfragments

import app.network.ApiUtils
import app.resources.AppResourceIds
import resources.AppLayoutIds
import resources.AppStringIds
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import design.DesignIds
import interfaces.FragmentNavigator
import interfaces.NavigationHost
import om.gov.moh.phr.fragments.VisitFeedbackFragment
import om.gov.moh.phr.network.ApiService

class ServicesFeedbackBottomSheet : BottomSheetDialogFragment() {
    private var navigator: FragmentNavigator? = null
    private var navigationHost: NavigationHost? = null
    /**
     * Stays 0 when the fragment has no arguments, and 0 is then passed on as the visit id.
     */
    private var visitId = 0

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Only dismissSheet calls this listener, so closing the sheet by swiping or pressing back
     * never reaches it.
     */
    private var dismissListener: DismissListener? = null

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    /**
     * Changes the sheet's own layout params, so it only works on the internal sheet view, which
     * exists once the dialog is shown.
     */
    private fun setSheetFullHeight(sheetView: View) {
        val layoutParams: ViewGroup.LayoutParams = sheetView.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT // Full height
        sheetView.layoutParams = layoutParams
    }

    private fun setupViews(parent: View) {

        val sheetTitleTextView =
            parent.findViewById<TextView>(AppResourceIds.sheet_title_text_view)

        sheetTitleTextView.text = context?.resources?.getString(AppStringIds.lbl_services_feedback)

        val closeButton: ImageButton =
            parent.findViewById<ImageButton>(AppResourceIds.close_button)

        closeButton.setOnClickListener { view ->
            dismissSheet()
        }


        // The child manager keeps the form inside this sheet and removes it with the sheet;
        // replace swaps out any fragment already in the holder, and commit applies the change
        // asynchronously.
        val fragmentManager: FragmentManager = childFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(
            AppResourceIds.fragment_holder,
            VisitFeedbackFragment.newInstance(null, 0, visitId)
        )
        fragmentTransaction.commit()
    }

    fun dismissSheet() {
        // The listener is notified before dismiss() runs; with no listener set, only dismiss() runs.
        dismissListener?.onDismiss()
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        super.onCreate(savedInstanceState)
        val args: Bundle? = arguments
        if (args != null) {
            // The key must match the one written in newInstance; a missing key gives 0.
            visitId = args.getInt("param1")
        }

        val dialog = BottomSheetDialog(requireContext(), theme)

        // The internal sheet view exists only after the dialog is shown, so its height and
        // behavior are set here; if the view is not found, the sheet keeps its default behavior.
        dialog.setOnShowListener { dialogInterface: DialogInterface? ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheetInternal =
                bottomSheetDialog.findViewById<View>(DesignIds.design_bottom_sheet)
            if (bottomSheetInternal != null) {
                val behavior: BottomSheetBehavior<View?> =
                    BottomSheetBehavior.from(bottomSheetInternal)
                setSheetFullHeight(bottomSheetInternal)
                // Turning off fit-to-contents allows the half-expanded state, which is the sheet's
                // starting position.
                behavior.isFitToContents = false
                behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }

        return dialog
    }

    private var apiService: ApiService? = null

    companion object Factory {

        @JvmStatic
        fun newInstance(visitId: Int): ServicesFeedbackBottomSheet {
            val args = Bundle()
            args.putInt("param1", visitId)

            val fragment = ServicesFeedbackBottomSheet()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only in onAttach, so it stays null until the sheet is attached; the title lookup then gives
     * null.
     */
    private var context: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // The host context must implement both FragmentNavigator and NavigationHost; otherwise
        // these casts throw ClassCastException when the sheet is attached.
        navigator = context as FragmentNavigator
        navigationHost = context as NavigationHost
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            AppLayoutIds.bottom_sheet_services_feedback,
            container,
            false
        )

        val baseUrl = "https://phr.example/api/"
        // The service is created with the context stored in onAttach, which is set by the time the
        // view is created.
        apiService = ApiUtils.retrofit(baseUrl, this.context)
            .create(ApiService::class.java)

        setupViews(view)

        return view
    }

    override fun onPause() {
        super.onPause()
    }
}
