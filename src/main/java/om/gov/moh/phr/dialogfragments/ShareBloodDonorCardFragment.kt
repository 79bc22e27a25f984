/*
 * Builds a shareable donor card and shows it in a bottom sheet that fills the screen height. The
 * organ choices passed in at creation are drawn off-screen into one card bitmap. composeCard
 * places that bitmap on a 1080×1080 canvas with a background, logo, person picture and donor name
 * that follow the selected language. onViewCreated collects two or three composed images: one with
 * the cached photo, one with the gender default picture, and a third whose picture is the cached
 * photo with its background removed by ML Kit selfie segmentation, or the default picture when
 * there is no cached photo. It hands them to the ViewPager only once that list is final.
 * Cancelling the sheet pops back-stack entries from the manager that holds the calling screen.
 */
package om.gov.moh.phr.dialogfragments

import adapters.ImagePagerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Bundle
import android.util.Base64
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import design.DesignIds
import me.relex.circleindicator.CircleIndicator
import interfaces.FragmentNavigator
import app.resources.ColorRes
import app.resources.DrawableRes
import res.IdRes
import res.LayoutRes
import res.PluralsRes
import res.StringRes
import res.StyleRes
import app.util.AppUtils
import app.util.PersonImageCache
import java.nio.ByteBuffer

class ShareBloodDonorCardFragment : BottomSheetDialogFragment() {

    /**
     * Organ bundle taken from the "paramORGANS" argument in onCreate; buildOrganCard reads its
     * "organHMap" entry.
     */
    private var params: Bundle? = null
    lateinit var viewPager:ViewPager
    lateinit var indicator:CircleIndicator
    lateinit var viewPagerAdapter : ImagePagerAdapter
    lateinit var imageList: List<Bitmap>
    /**
     * Map deserialized from the "organHMap" entry; values are compared by their toString() against
     * "Y", so a missing key reads as "null" and never counts.
     */
    private var organMap: Map<*, *>? = null
    /**
     * Card bitmap built once per view creation and reused as the middle layer of every composed
     * page.
     */
    private var cardBitmap: Bitmap? = null

    /**
     * Weighted organ total, not a count of flags: kidneys, liver and lungs add 2 each, heart and
     * pancreas add 1 each.
     */
    private var organCount : Int? =0
    /**
     * Set to 2 only when corneas are chosen and no other organ was counted; any value above 0
     * switches the card to the thank-you wording.
     */
    private var donationCount : Int? =0
    private var context: Context?=null
    private var host: FragmentNavigator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context=context
        // Casting here makes attaching fail with ClassCastException if the hosting context does
        // not implement FragmentNavigator; host is later used to find the current user's civil id.
        host = context as FragmentNavigator
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Matches the key written by newInstance.
            params = it.getBundle("paramORGANS")
        }

        dialog?.window?.attributes?.windowAnimations = StyleRes.DialogAnimation //style id
    }

    @SuppressLint("UseRequireInsteadOfGet", "SuspiciousIndentation")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Generate the card bitmap
        cardBitmap = buildOrganCard()

        val closeButton = view.findViewById<ImageButton>(IdRes.btn_close)
        closeButton.setOnClickListener { dismiss() }

        val titleText = view.findViewById<TextView>(IdRes.tv_title)
        titleText.text = getString(StringRes.share_donor_card_pdf_text)

        viewPager = view.findViewById(IdRes.view_pager)

        imageList = ArrayList<Bitmap>()
        // First page: the cached photo as stored, or the gender default picture when none is
        // cached.
        imageList += composeCard(cardBitmap!!, loadPersonImage(""))

        // Second page always uses the gender default picture.
        imageList += composeCard(cardBitmap!!, defaultPersonImage())

        // The cached photo is looked up under the open record's civil id.
        val cacheKey = host?.currentUser()?.civilId

        if (PersonImageCache.exists(
            requireContext(),
            "personImage",
            cacheKey
        )
        ) {
            // Same lookup as the exists check above, repeated to read the stored base64 text.
            val b64 = PersonImageCache.getFile(
                requireContext(),
                "personImage",
                host?.currentUser()?.civilId
            )
            val imgBitmap = decodeBase64Image(b64)
            val paint = Paint()
            paint.isAntiAlias = true
            // STREAM_MODE is set on the segmenter; it processes this single photo once.
            val options = SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE).build()
            val segmenter = Segmentation.getClient(options)
            val image = InputImage.fromBitmap(imgBitmap, 0)
            // Cut the person out of the photo's background before composing the card
            segmenter.process(image).addOnSuccessListener { segmentationMask ->
                if (!isAdded) return@addOnSuccessListener
                val mask = segmentationMask.buffer
                val maskWidth = segmentationMask.width
                val maskHeight = segmentationMask.height
                // The mask holds one float per pixel, read in order, so maskBitmap has the mask's
                // own width and height.
                val colors = colorizeMask(mask, maskWidth, maskHeight)
                val maskBitmap = Bitmap.createBitmap(
                    colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888
                )

                val bitmap = Bitmap.createBitmap(
                    imgBitmap.width, imgBitmap.height, Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                // The opaque mask pixels become the destination for the SRC_OUT draw below.
                canvas.drawBitmap(maskBitmap, 0f, 0f, paint)

                paint.xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                // SRC_OUT keeps source pixels only where the destination is transparent. A pixel
                // with foreground confidence 0.85 has background confidence 0.15, stays
                // transparent in the mask and keeps its photo colour. At 0.5 the mask is opaque
                // and the photo pixel is cleared.
                canvas.drawBitmap(imgBitmap, 0f, 0f, paint)

                imageList += composeCard(cardBitmap!!, bitmap)
                // The pager is built only after the third page is added, so it sees the full list.
                setUpViewPager(view)
            }.addOnFailureListener {
                // On failure the pager still appears, with the two pages added earlier.
                setUpViewPager(view)
            }.addOnCompleteListener {
                // Runs after either outcome, releasing the segmenter.
                segmenter.close()
            }
        } else {
            // No cached photo: the third page also uses the default picture.
            imageList += composeCard(cardBitmap!!, defaultPersonImage())
            setUpViewPager(view)
        }
    }

    // Binds the collected card images to the pager and its indicator
    fun setUpViewPager(view: View) {
        // toMutableList hands the adapter a copy, so anything added to imageList afterwards is not
        // shown.
        viewPagerAdapter = ImagePagerAdapter(context!!, imageList.toMutableList())
        viewPager.adapter = viewPagerAdapter

        indicator = view.findViewById(IdRes.indicator)
        // Bound after the adapter is set on the pager.
        indicator.setViewPager(viewPager)
        indicator.showDividers
    }

    private fun colorizeMask(
        mask: ByteBuffer, maskWidth: Int, maskHeight: Int
    ): IntArray {
        // Entries start as 0, a fully transparent colour, so pixels that no branch below sets stay
        // transparent.
        val colors = IntArray(maskWidth * maskHeight)
        for (i in colors.indices) {
            // Each read advances the buffer by one float. The segmenter gives foreground
            // confidence, so 1 minus it is the background confidence.
            val backgroundConfidence = 1 - mask.float
            // Any pixel with background confidence above 0.2 becomes opaque magenta. For example
            // 0.95 takes this branch and 0.3 takes the next, and both get the same colour.
            if (backgroundConfidence > 0.9) {
                colors[i] = Color.argb(255,255, 0, 255)
            } else if (backgroundConfidence > 0.2) {
                colors[i] = Color.argb(255, 255,0, 255)
            }
        }
        return colors
    }

    private fun decodeBase64Image(b64: String): Bitmap {
        // Decodes the cached base64 text to raw bytes before BitmapFactory turns them into a
        // bitmap.
        val imageBytes = Base64.decode(b64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }
    /**
     * Looks up the cached photo under the "personImage" key for the current user's civil id; falls
     * back to the gender default picture.
     */
    private fun loadPersonImage(cacheKey: String): Bitmap {
        if (PersonImageCache.exists(
                requireContext(),
                "personImage",
                host?.currentUser()?.civilId
            )
        ) {
            val b64 =
                PersonImageCache.getFile(
                    requireContext(),
                    "personImage",
                    host?.currentUser()?.civilId
                )
            return decodeBase64Image(b64)
        } else {
            return defaultPersonImage()
        }
    }
    private fun defaultPersonImage(): Bitmap {
        // With no attached context prefs is null, and the male picture is used.
        val prefs: SharedPreferences? = context?.getSharedPreferences("current_gender", Context.MODE_PRIVATE)
        val gender = prefs?.getString("usr_gndr", "")
        // getString defaults to "", so a missing gender value reaches the female branch; only
        // exactly "M" selects the male picture.
        if (gender!= null) {
            return if(gender== "M"){
                BitmapFactory.decodeResource(resources, DrawableRes.default_male)
            } else{
                BitmapFactory.decodeResource(resources, DrawableRes.default_female)
            }
        } else {
            return BitmapFactory.decodeResource(resources, DrawableRes.default_male)
        }
    }
    private fun composeCard(
        cardBitmap: Bitmap,
        personBitmap: Bitmap
    ): Bitmap {
        // Fixed square output size; every position below is an absolute pixel offset on this
        // canvas.
        val canvasWidth = 1080
        val canvasHeight = 1080
        val finalCard = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(finalCard)

        val user : MutableMap<String,String> = mutableMapOf()
        // Donor name from shared preferences; with the "" default it is non-null whenever prefs
        // exist, so even an empty name is stored and drawn.
        val donor = context?.getSharedPreferences("current_organ_donor", Context.MODE_PRIVATE)?.getString("usr_donor", "")
        donor?.let {
            user["donor"] = it
        }

        val background =
            if (AppUtils.getSelectedLanguage(context) == "en") {
                BitmapFactory.decodeResource(
                    resources,
                    DrawableRes.donor_card_bg_en
                )
            } else {
                BitmapFactory.decodeResource(
                    resources,
                    DrawableRes.donor_card_bg_ar
                )
            }
        // Destination rect is the whole canvas, so the background is stretched to 1080×1080
        // whatever its own size.
        canvas.drawBitmap(background, null, Rect(0, 0, canvas.width, canvas.height), null)

        if (AppUtils.getSelectedLanguage(context) == "en") {
            val logo =
                BitmapFactory.decodeResource(resources, DrawableRes.logo_en)
            val smallLogoBitmap = scaleBitmap(logo, 500, 150)

            canvas.drawBitmap(smallLogoBitmap, 50f, 35f, null)
        } else {
            val logo =
                BitmapFactory.decodeResource(resources, DrawableRes.logo_ar)
            val smallLogoBitmap = scaleBitmap(logo, 500, 150)

            // Right-to-left layout: x = 1080 − 580 = 500, so the 500-wide logo ends at 1000,
            // mirroring the 50px left margin used for English.
            canvas.drawBitmap(smallLogoBitmap, canvasWidth-580f, 35f, null)
        }

        val smallPersonBitmap = scaleBitmap(personBitmap, 110, 140)
        if (AppUtils.getSelectedLanguage(context) == "en") {
            canvas.drawBitmap(smallPersonBitmap, 70f, 40f, null)
        } else {
            // x = 1080 − 210 = 870; the 110-wide picture ends at 980, 100px from the right edge.
            canvas.drawBitmap(smallPersonBitmap, canvasWidth-210f, 40f, null)
        }


        val paint = Paint()
        val customDarkGrey = resources.getColor(ColorRes.darkGrayColor)
        paint.color = customDarkGrey
        paint.textSize = 30f

        val porterDuffMode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        paint.xfermode = porterDuffMode

        // A throwaway TextView is styled only to borrow the typeface that CardTextAppearance
        // resolves to, for the Paint.
        val textView = TextView(context)

        textView.setTextAppearance(StyleRes.CardTextAppearance)
        paint.typeface = textView.getTypeface()
        if (user["donor"] != null) {
            if (AppUtils.getSelectedLanguage(context) == "en") {
                canvas.drawText(user["donor"]!!, 200f, 170f, paint)
            } else{
                paint.textAlign = Paint.Align.RIGHT
                // With RIGHT alignment the x coordinate is the text's end, so the name ends at 850
                // and grows leftward.
                canvas.drawText(user["donor"]!!,canvasWidth-230f, 170f, paint)
            }

        }
        // Centres the card horizontally using integer division; a 900px-wide card gives (1080 −
        // 900) / 2 = 90.
        val cardX = ((canvasWidth - cardBitmap.width) / 2).toFloat()

        val cardY = 225f

        // Drawn last so the card sits above the background, logo, picture and name.
        canvas.drawBitmap(cardBitmap, cardX, cardY, null)

        return finalCard
    }

    private fun getScreenHeight(): Int {
        val displayMetrics = DisplayMetrics()
        // Uses the full display height of the host activity's default display.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_share_blood_donor_card, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base class builds a BottomSheetDialog, which onDialogShow casts back to that type.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = StyleRes.DialogAnimation //style id
        // Sheet sizing has to wait until the dialog is shown, because the bottom sheet view is
        // found inside the shown dialog.
        dialog.setOnShowListener { dialogInterface ->
            onDialogShow(dialogInterface)
        }
        return dialog
    }
    private fun onDialogShow(dialogInterface: DialogInterface) {
        val dialog = dialogInterface as BottomSheetDialog
        configureBottomSheet(dialog)
    }
    private fun configureBottomSheet(dialog: BottomSheetDialog) {
        val bottomSheet = dialog.findViewById<FrameLayout>(DesignIds.bottomSheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            val layoutParams = it.layoutParams
            val screenHeight = getScreenHeight()
            // Forces the sheet to the full screen height and expands it, so the pager is not shown
            // half-collapsed.
            layoutParams?.height = screenHeight
            it.layoutParams = layoutParams
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            behavior.setHideable(true)
        }
    }

    /**
     * Runs on back press or an outside touch. The close button calls dismiss(), which does not
     * trigger onCancel, so no entries are popped in that case.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The screens' manager: the one that holds the screen that shows this sheet.
        val fm = requireParentFragment().parentFragmentManager
        // Pops four back-stack entries when the sheet is cancelled (the witnesses, personal
        // details, organs and status screens). Each pop is queued and removes the top entry.
        fm.popBackStack()
        fm.popBackStack()
        fm.popBackStack()
        fm.popBackStack()
    }
    companion object {

        @JvmStatic
        fun newInstance(organs: Bundle) : ShareBloodDonorCardFragment{
            var fragment = ShareBloodDonorCardFragment();
            fragment.arguments = Bundle().apply {
                putBundle("paramORGANS", organs)
            }

            return fragment
        }
    }
    /**
     * Stretches the whole source into a width×height bitmap without keeping its aspect ratio;
     * subsetSourceRect is the destination, not a source subset.
     */
    fun scaleBitmap(originalBitmap: Bitmap, width: Int, height: Int): Bitmap {
        val scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(scaledBitmap)

        val subsetSourceRect = Rect(0, 0, width, height)
        canvas.drawBitmap(originalBitmap, null, subsetSourceRect, null)

        return scaledBitmap
    }


    @SuppressLint("SuspiciousIndentation","ResourceAsColor")
    private fun buildOrganCard(): Bitmap {

        val layoutInflater = LayoutInflater.from(requireContext())
        // Inflated without a parent, so it stays off-screen and only exists to be drawn by
        // captureView.
        val dialogView = layoutInflater.inflate(LayoutRes.layout_share_organ_card, null) as LinearLayout

        if (params?.getSerializable("organHMap") != null) {
            organMap = params!!.getSerializable("organHMap") as Map<*, *>?

            if ("Y" == organMap?.get("kidneysYn").toString()) {
                val organImg = dialogView.findViewById<ImageView>(IdRes.iv_organs1)
                organImg.setVisibility(View.VISIBLE)
                // Adds to the fields, which are not reset here, so the totals carry over if this
                // runs again on the same instance.
                organCount = organCount?.plus(2)
            }

            if ("Y" == organMap?.get("liverYn").toString()) {
                val organImg = dialogView.findViewById<ImageView>(IdRes.iv_organs2)
                organImg.setVisibility(View.VISIBLE)
                organCount = organCount?.plus(2)
            }

            if ("Y" == organMap?.get("heartYn").toString()) {
                val organImg = dialogView.findViewById<ImageView>(IdRes.iv_organs3)
                organImg.setVisibility(View.VISIBLE)
                organCount = organCount?.plus(1)
            }

            if ("Y" == organMap?.get("lungsYn").toString()) {
                val organImg = dialogView.findViewById<ImageView>(IdRes.iv_organs4)
                organImg.setVisibility(View.VISIBLE)
                organCount = organCount?.plus(2)
            }

            if ("Y" == organMap?.get("pancreasYn").toString()) {
                val organImg = dialogView.findViewById<ImageView>(IdRes.iv_organs5)
                organImg.setVisibility(View.VISIBLE)
                organCount = organCount?.plus(1)
            }

            if ("Y" == organMap?.get("corneasYn").toString()) {
                val organImg = dialogView.findViewById<ImageView>(IdRes.iv_organ_cornia)
                organImg.setVisibility(View.VISIBLE)
                // Corneas alone count as a donation. For example, with only corneas organCount
                // stays 0 and donationCount becomes 2. With corneas and heart, organCount is 1 and
                // donationCount stays 0.
                if (organCount == 0)
                    donationCount = donationCount?.plus(2)
            }
        }

        // With no organ map at all both totals are 0, so this goes to the will wording with a
        // count of 0.
        if(donationCount!! > 0) {
            val strThankPhrase =
                getString(StringRes.share_orgs_thank_phrase)
            val strDonatePhrase =
                getString(StringRes.share_orgs_donate_phrase)
            if (AppUtils.getSelectedLanguage(context) == "en") {
                dialogView.findViewById<TextView>(IdRes.tv_share_donation_thank).text =
                    strThankPhrase
                dialogView.findViewById<TextView>(IdRes.tv_share_donation_phrase).text =
                    strDonatePhrase
            } else{
                dialogView.findViewById<TextView>(IdRes.tv_share_donation_thank).text =
                    strThankPhrase
                dialogView.findViewById<TextView>(IdRes.tv_share_donation_phrase).text =
                    strDonatePhrase
            }
        }
        else{
            val strWillPhrase =
                getString(StringRes.share_orgs_will_phrase)
            if (AppUtils.getSelectedLanguage(context) == "en") {

                val strOrganCountPhrase =
                    if(organCount!= null && organCount == 2)
                        getString(StringRes.share_orgs_count_phrase)+" "+ getString(StringRes.share_orgs_count_2_phrase)
                    else
                        getString(StringRes.share_orgs_count_phrase)+" "+organCount?.let { getOrganCountText(it) }

                dialogView.findViewById<TextView>(IdRes.tv_share_donation_thank).text =
                    strWillPhrase
                dialogView.findViewById<TextView>(IdRes.tv_share_donation_phrase).text =
                    strOrganCountPhrase
            }
            else{
                val strOrganCountPhrase =
                    if(organCount!= null && organCount == 2)
                        getString(StringRes.share_orgs_count_phrase)+" "+ getString(StringRes.share_orgs_count_2_phrase)
                    else
                        getString(StringRes.share_orgs_count_phrase)+" "+organCount?.let { getOrganCountText(it) }

                dialogView.findViewById<TextView>(IdRes.tv_share_donation_thank).text =
                    strWillPhrase
                dialogView.findViewById<TextView>(IdRes.tv_share_donation_phrase).text =
                    strOrganCountPhrase
            }
        }

        return captureView(dialogView)
    }

    @SuppressLint("SuspiciousIndentation")
    fun getOrganCountText(count: Int): String {
        // The count is passed both to choose the plural form and as its format argument.
        return resources.getQuantityString(PluralsRes.organs_count, count, count)
    }

    @SuppressLint("SuspiciousIndentation")
    private fun captureView(view: View): Bitmap {
        // The view is detached, so it must be measured and laid out by hand before it can be
        // drawn. UNSPECIFIED lets it take its own wanted size.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        // The drawing cache holds a bitmap of the laid-out view, which becomes the card placed by
        // composeCard.
        return view.drawingCache
    }

}
