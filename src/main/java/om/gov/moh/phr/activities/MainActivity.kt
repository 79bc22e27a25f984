/*
 * Runs the app's main screen: a drawer with the navigation menu, a toolbar, a Navigation-component
 * host and, for a clinician on his own record, a bottom tab bar. onCreate wires the drawer toggle,
 * then handleIntentExtras reads the launch extras to pick whose record is open and sets isGuest,
 * and only after that builds the drawer menu and, if isGuest holds, swaps in the clinician home
 * and tabs. Drawer choices arrive in onNavigationItemSelected, which restarts the activity for a
 * language change, shows dialogs, or opens a web screen for a side-menu entry cached in
 * sideMenuItems. Fragments call back through FragmentNavigator and NavigationHost; screens pushed
 * by navigateTo stack on the nav host's child fragment manager, whose back stack tab changes and
 * refreshHome clear.
 */
package om.gov.moh.phr.activities

import databinding.ActivityMainBinding
import app.resources.AppResourceIds
import app.resources.ColorRes
import app.resources.DrawableRes
import resources.LayoutRes
import resources.StringRes
import resources.StyleRes
import app.network.ApiUtils
import app.util.AppUtils
import app.util.ConfigHolder
import util.BiometricUtils
import util.NetworkUtils
import app.util.PersonImageCache
import viewmodel.UserSessionViewModel

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson
import com.wang.avi.AVLoadingIndicatorView

import config.AppConstants

import interfaces.FragmentNavigator
import interfaces.NavigationHost

import om.gov.moh.phr.R
import om.gov.moh.phr.apimodels.SideMenuItem
import om.gov.moh.phr.dialogfragments.SearchForPatientFragment
import om.gov.moh.phr.dialogfragments.WebSocFragment
import om.gov.moh.phr.dialogfragments.WhatsNewFeaturesFragment
import om.gov.moh.phr.fragments.AppointmentsNEHRFragment
import om.gov.moh.phr.fragments.AppointmentsListFragment
import om.gov.moh.phr.fragments.HomeNEHRFragment
import om.gov.moh.phr.fragments.WebSideMenuFragment
import om.gov.moh.phr.fragments.tbregister.TBScheduleFragment
import om.gov.moh.phr.models.AccessToken
import om.gov.moh.phr.models.AppCurrentUser

import org.json.JSONArray
import org.json.JSONException

import java.util.ArrayList
import java.util.Locale

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener, FragmentNavigator, NavigationHost {
    /**
     * Assigned first thing in onCreate; every view this activity touches is reached through it, so
     * nothing may use it before inflation.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Set true only by the branch of handleIntentExtras that has neither record extra, and false
     * by configureCloseButton; it picks logout versus leaving the record in handleLogoutOrExit and
     * gates the clinician tabs in onCreate.
     */
    private var isGuest = false
    /**
     * Filled by populateSideMenu from the stored JSON; handleSideMenuItem looks an entry up here
     * by the menu id the drawer reports.
     */
    private var sideMenuItems: MutableList<SideMenuItem> = ArrayList()
    /**
     * Starts from AppUtils.getCurrentLanguage() when the activity is built and is overwritten by
     * changeLanguage.
     */
    private var language = AppUtils.getCurrentLanguage()
    private lateinit var navController: NavController
    private lateinit var appDataViewModel: UserSessionViewModel
    /**
     * Assigned only inside showLogoutDialog; reading it before that call throws because it is
     * lateinit.
     */
    private lateinit var logoutDialog: AlertDialog
    /**
     * Null until showLoadingDialog runs; each call replaces it with a new dialog.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Registered as a property initializer so registration happens while the activity is being
     * constructed, before it is started, which registerForActivityResult requires; a grant leads
     * to the same call warning as the already-granted path in requestCallPermission, a refusal
     * only shows a toast.
     */
    private val callPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted == true) {
            AppUtils.showCallWarning(this, 24441999L)
        } else {
            Toast.makeText(this, StringRes.call_permission_denied, Toast.LENGTH_SHORT)
                .show()
        }
    }


    /**
     * Applies the locale to the default Locale and to this activity's resources, including layout
     * direction, so Arabic lays out right to left; with reload the activity restarts so views
     * inflate again with the new strings.
     */
    private fun changeLanguage(newLanguage: String, reload: Boolean) {
        language = newLanguage
        // Arabic gets the country part exactly as written here; any other code, e.g. "en", gets a
        // language-only Locale("en").
        val locale = if (newLanguage == "ar") Locale(newLanguage, "rOM") else Locale(newLanguage)
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
        if (reload) {
            // Cleared before the restart so the relaunched instance starts with the flag reset.
            AppConstants.isLoaded = false
            // Reusing this activity's own intent keeps its extras, so the restarted screen reopens
            // the same record through handleIntentExtras.
            val intent = this.intent
            finish()
            startActivity(intent)
        }
    }

    /**
     * Only hands the current user's name to PersonImageCache.update with false; the leaving of the
     * record is done afterwards by handleLogoutOrExit.
     */
    private fun openCurrentUserHome() {
        // The cast lets a null value through, giving a null name, but throws ClassCastException if
        // userData holds another type.
        val user = appDataViewModel.userData.value as AppCurrentUser?
        PersonImageCache.update(
            this@MainActivity,
            user?.userName,
            false
        )
    }

    /**
     * Puts the screen in the mode for another person's record: the drawer stays shut, the
     * hamburger gives way to a close button and the patient search is hidden.
     */
    private fun configureCloseButton(
        toggle: ActionBarDrawerToggle, closeBtn: ImageView,
        searchIcon: ImageView
    ) {
        isGuest = false
        // setToolbarVisible also keeps the drawer locked while ivClose is visible, so this lock
        // survives later toolbar changes.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        toggle.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING)
        toggle.isDrawerIndicatorEnabled = false
        // Syncing after disabling the indicator makes the toolbar drop the drawer icon at once.
        toggle.syncState()
        searchIcon.visibility = View.GONE
        closeBtn.visibility = View.VISIBLE
        // Closing the record returns to the signed-in user's own host, with him as the current user.
        closeBtn.setOnClickListener {
            appDataViewModel.setCurrentUser(getSession().userId, true)
            finish()
        }
    }

    private fun showAboutDialog() {
        // onNavigationItemSelected hid the toolbar first; this dialog leaves the current screen in
        // place, so the toolbar is shown again.
        setToolbarVisible(View.VISIBLE)
        val dialogTheme =
            if (AppUtils.isDarkMode(this)) AlertDialog.THEME_DEVICE_DEFAULT_DARK else AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
        val builder = AlertDialog.Builder(this, dialogTheme)
        builder.setView(LayoutRes.dialog_about)
        builder.setCancelable(true)
        builder.setPositiveButton(resources.getString(StringRes.ok)) { dialog, which ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        // The version view and the positive button are looked up only after show(), because an
        // AlertDialog creates its content and buttons when it is shown.
        dialog.show()
        val tv_version_text = dialog.findViewById<View>(AppResourceIds.tv_version) as TextView
        // The localized version label, a space, then the fixed text "3.1.1".
        val app_version = "${resources.getString(StringRes.version)} 3.1.1"
        tv_version_text.text = app_version
        val button: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setTextColor(ContextCompat.getColor(this, ColorRes.positive_button_text))
    }

    /**
     * show logout dialog on logout
     */
    private fun showLogoutDialog() {
        val dialogTheme =
            if (AppUtils.isDarkMode(this)) AlertDialog.THEME_DEVICE_DEFAULT_DARK else AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
        val builder = AlertDialog.Builder(this, dialogTheme)
        builder.setMessage(resources.getString(StringRes.logout_message))
        // Not cancelable, so only Yes or No closes it; back and outside touches are ignored.
        builder.setCancelable(false)
        builder.setPositiveButton(resources.getString(StringRes.yes)) { dialog, which ->
            showLoadingDialog()
            dialog.dismiss()
            AppUtils.logout(this)
        }
        builder.setNegativeButton(resources.getString(StringRes.no)) { dialog, which ->
            dialog.dismiss()
        }
        logoutDialog = builder.create()
        // A dialog shown on a finishing or destroyed activity has no live window to attach to, so
        // show is skipped in that state.
        if (!isFinishing && !isDestroyed) {
            if (!logoutDialog.isShowing) {
                logoutDialog.show()
            }
        }
        // The buttons exist only once the dialog has been shown, which is why styling comes after
        // show().
        val buttonPositive: Button = logoutDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        buttonPositive.setTextColor(ContextCompat.getColor(this, ColorRes.positive_button_text))
        buttonPositive.setTextAppearance(this, StyleRes.DialogButtonTextAppearance)


        val buttonNegative: Button = logoutDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        buttonNegative.setTextAppearance(this, StyleRes.DialogButtonTextAppearance)
        buttonNegative.setTextColor(ContextCompat.getColor(this, ColorRes.negative_button_text))
    }

    /**
     * Substrings searched for in a side-menu item's iconClass by iconResIdFor.
     */
    private val ICON_CONTAINS_SM_ATHAR = "sm_athar"
    private val ICON_CONTAINS_SM_BMI = "sm_bmi"
    private val ICON_CONTAINS_SM_RIGH = "sm_righ"
    private val ICON_CONTAINS_SM_FACI = "sm_faci"
    private val ICON_CONTAINS_SM_PHAR = "sm_phar"
    private val ICON_CONTAINS_SM_EDD = "sm_edd"
    private val ICON_CONTAINS_SM_FORM = "sm_form"
    private val ICON_CONTAINS_SM_ASK = "sm_ask"
    private val ICON_CONTAINS_SM_EDUC = "sm_educ"
    /**
     * Tests the substrings in this order and returns the first match, so order decides ties: "x
     * sm_bmi" gives ic_bmi, a class with both "sm_ask" and "sm_educ" gives ic_ask, and a class
     * with none gives ic_rights; contains is case-sensitive.
     */
    private fun iconResIdFor(iconClass: String): Int {
        return when {
            iconClass.contains(ICON_CONTAINS_SM_ATHAR) -> DrawableRes.ic_athar
            iconClass.contains(ICON_CONTAINS_SM_BMI) -> DrawableRes.ic_bmi
            iconClass.contains(ICON_CONTAINS_SM_RIGH) -> DrawableRes.ic_rights
            iconClass.contains(ICON_CONTAINS_SM_FACI) -> DrawableRes.ic_facilities
            iconClass.contains(ICON_CONTAINS_SM_PHAR) -> DrawableRes.ic_pharmacy
            iconClass.contains(ICON_CONTAINS_SM_EDD) -> DrawableRes.ic_edd
            iconClass.contains(ICON_CONTAINS_SM_FORM) -> DrawableRes.ic_forms
            iconClass.contains(ICON_CONTAINS_SM_ASK) -> DrawableRes.ic_ask
            iconClass.contains(ICON_CONTAINS_SM_EDUC) -> DrawableRes.ic_education
            else -> DrawableRes.ic_rights
        }
    }

    /**
     * With biometrics available, the item gets a switch as its action view and the label item is
     * shown; otherwise only the label item is hidden.
     */
    private fun setupBiometricsSwitch(
        item: MenuItem,
        menu: Menu
    ) {
        if (BiometricUtils.isAvailable(this)) {
            item.setActionView(LayoutRes.layout_biometrics_switch)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menu.findItem(AppResourceIds.nav_biometrics_label).isVisible = true
            // Not null here because setActionView was just given a layout.
            item.actionView!!
                .findViewById<SwitchMaterial>(AppResourceIds.switch_biometrics)
                .apply {
                    // The stored value is set before the listener is attached, so the initial
                    // state is not written back as if the user had toggled it.
                    isChecked = AppUtils.isShowBiometrics(this@MainActivity)
                    setOnCheckedChangeListener { _, isChecked ->
                        saveBiometricsPreference(isChecked)
                    }
                }
        } else {
            menu.findItem(AppResourceIds.nav_biometrics_label).isVisible = false
        }
    }

    /**
     * Either path ends in the same showCallWarning call: directly when CALL_PHONE is already
     * granted, or through callPermissionLauncher once the user grants it.
     */
    private fun requestCallPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
        } else {
            AppUtils.showCallWarning(this, 24441999L)
        }
    }

    /**
     * Hides the option for the language already in use, leaving only the one to switch to; "en"
     * hides English, any other value hides Arabic.
     */
    private fun updateLanguageMenuItem(menu: Menu) {
        if (AppUtils.getSelectedLanguage(applicationContext) == "en") {
            menu.findItem(AppResourceIds.nav_english).isVisible = false
        } else {
            menu.findItem(AppResourceIds.nav_arabic).isVisible = false
        }
    }

    /**
     * On the user's own record this asks to log out; on a record opened through extras it finishes
     * and starts a fresh MainActivity with no extras, which takes the own-record branch of
     * handleIntentExtras.
     */
    private fun handleLogoutOrExit() {
        if (isGuest) {
            showLogoutDialog()
        } else {
            openCurrentUserHome()
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    /**
     * Finds the first entry whose menuId matches; with language "en" it uses templateUrl and
     * menuName, otherwise the Nls variants. An id with no entry does nothing, and the caller still
     * closes the drawer.
     */
    private fun handleSideMenuItem(itemId: Int) {
        for (item in sideMenuItems) {
            if (item.menuId == itemId) {
                val url =
                    if (AppUtils.getSelectedLanguage(applicationContext) == "en") item.templateUrl else item.templateUrlNls
                val title =
                    if (AppUtils.getSelectedLanguage(applicationContext) == "en") item.menuName else item.menuNameNls

                // For the "athar" module both languages' names and URLs are saved before
                // navigating, so the saved entry does not depend on the current language.
                if (item.moduleId == "athar") {
                    saveDonatePrefs(item.menuName, item.menuNameNls, item.templateUrl, item.templateUrlNls)
                }
                navigateTo(WebSideMenuFragment.newInstance(url, title), title)
                break
            }
        }
    }

    /**
     * Each array element becomes a SideMenuItem that is both cached in sideMenuItems and added to
     * the submenu with its menuId as item id, so a tap reaches onNavigationItemSelected's else
     * branch with that id.
     */
    private fun populateSideMenu(menu: Menu, savedApiSideMenu: String) {
        val navSideMenu = menu.findItem(AppResourceIds.nav_side_menu).setVisible(true)
        val subMenu = navSideMenu.subMenu

        try {
            // On a JSONException the loop stops there: entries parsed before the bad one stay in
            // the menu, the rest are skipped.
            val jsonArray = JSONArray(savedApiSideMenu)
            for (i in 0 until jsonArray.length()) {
                val sideMenu = Gson().fromJson(jsonArray.getJSONObject(i).toString(), SideMenuItem::class.java)
                sideMenuItems.add(sideMenu)

                // Throws if nav_side_menu has no submenu; each entry gets order 0.
                subMenu!!.add(0, sideMenu.menuId, 0, sideMenu.menuName)
                    .setIcon(iconResIdFor(sideMenu.iconClass))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun saveBiometricsPreference(isChecked: Boolean) {
        // apply() writes asynchronously.
        val sharedPreferences = applicationContext.getSharedPreferences("PREFS_BIOMETRICS", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("PARAM_IS_SHOW_BIOMETRICS", isChecked)
        editor.apply()
    }

    /**
     * Stores English and Arabic values side by side under separate keys; apply() writes
     * asynchronously.
     */
    private fun saveDonatePrefs(menuName: String, menuNameNls: String, templateUrl: String, templateUrlNls: String) {
        val sharedPreferencesDonate = applicationContext.getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE)
        val editorDonate = sharedPreferencesDonate.edit()
        editorDonate.putString("PARAM_DONATE_NAME", menuName)
        editorDonate.putString("PARAM_DONATE_NAME_AR", menuNameNls)
        editorDonate.putString("PARAM_DONATE_URL_EN", templateUrl)
        editorDonate.putString("PARAM_DONATE_URL_AR", templateUrlNls)
        editorDonate.apply()
    }

    /**
     * Builds the drawer from stored data: the side menu, the language option and the biometrics
     * switch, then hands selections to onNavigationItemSelected.
     */
    private fun setupNavigationView() {
        val navigationView = binding.navView
        val navMenu = navigationView.menu

        val sharedPreferences =
            applicationContext.getSharedPreferences("api_sidemenu", Context.MODE_PRIVATE)
        // getString falls back to "" when the key is missing, so the length check below skips the
        // side menu on first use.
        val savedApiSideMenu =
            sharedPreferences.getString("PARAM_SIDE_MENU", "")

        if (savedApiSideMenu!!.length > 0) {
            populateSideMenu(navMenu, savedApiSideMenu)
        }
        updateLanguageMenuItem(navMenu)
        val item = navMenu.findItem(AppResourceIds.nav_biometrics)
        setupBiometricsSwitch(item, navMenu)
        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * Three cases in priority order: "civilId" sets that user with true and shows the close
     * button; "DependentCivilID" sets that user with false and shows the close button; neither
     * means the user's own record. If both extras are present, "civilId" wins.
     */
    private fun handleIntentExtras(toggle: ActionBarDrawerToggle) {
        val intent = intent
        if (intent != null) {
            if (intent.getStringExtra("civilId") != null) {
                intent.getStringExtra("civilId")?.let {
                    appDataViewModel.setCurrentUser(
                        it,
                        true
                    )
                }

                val closeBtn = binding.appBar.ivClose
                val searchIcon = binding.appBar.ivSearch

                configureCloseButton(toggle, closeBtn, searchIcon)
            } else if (intent.getStringExtra("DependentCivilID") != null) {
                val intentCivilID = intent.getStringExtra("DependentCivilID")!!
                appDataViewModel.setCurrentUser(intentCivilID, false)

                val closeBtn = binding.appBar.ivClose
                val searchIcon = binding.appBar.ivSearch

                configureCloseButton(toggle, closeBtn, searchIcon)
            } else {
                // The search icon is shown only when a non-null, non-empty idToken is present.
                // This path always marks the session as guest, whichever token branch runs.
                // The session is read as it stands: tokenData has not been posted yet here.
                if (getSession().idToken != null
                    && getSession().idToken != ""
                ) {
                    binding.appBar.ivSearch.visibility = View.VISIBLE
                } else {
                    getSession().refreshToken?.let {
                        appDataViewModel.setCurrentUser(
                            it, true
                        )
                    }
                    binding.appBar.ivSearch.visibility = View.GONE
                }

                isGuest = true
            }
        }
    }

    /**
     * true locks the drawer closed so it cannot be swiped open; false lets the user open it again.
     */
    private fun setDrawerLocked(disabled: Boolean) {
        if (disabled) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    /**
     * show progress dialog on logout
     */
    private fun showLoadingDialog() {
        loadingDialog = Dialog(this, StyleRes.LoadingDialogTheme)
        loadingDialog!!.setContentView(LayoutRes.dialog_loading)
        val message = loadingDialog!!.findViewById<TextView>(AppResourceIds.tv_loading_message)
        val progressBar = loadingDialog!!.findViewById<AVLoadingIndicatorView>(AppResourceIds.loading_indicator)
        progressBar.show()
        message.setText(StringRes.please_wait)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.setCanceledOnTouchOutside(false)
        loadingDialog!!.show()
    }

    private fun showWhatsNewFeatures() {
        val dialogFragment: DialogFragment = WhatsNewFeaturesFragment.newInstance()
        dialogFragment.isCancelable = true
        // The tag names the fragment in the fragment manager for this dialog.
        dialogFragment.show(supportFragmentManager, "WhatsNewFeaturesFragment")
    }

    /**
     * Saved before changeLanguage restarts the activity; apply() writes asynchronously.
     */
    private fun saveLanguagePreference(language: String) {
        val sharedPreferences = applicationContext.getSharedPreferences("language_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("LANGUAGE_SELECTED", language)
        editor.apply()
    }

    /**
     * The toolbar is hidden first, which also locks the drawer; the branches that keep the current
     * screen show it again. Every item closes the drawer and returns true, so the item is shown as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        setToolbarVisible(View.GONE)
        when (item.itemId) {
            AppResourceIds.nav_english -> {
                saveLanguagePreference("en")
                changeLanguage("en", true)
            }

            AppResourceIds.nav_arabic -> {
                saveLanguagePreference("ar")
                changeLanguage("ar", true)
            }

            AppResourceIds.nav_about -> showAboutDialog()
            AppResourceIds.nav_whats_new -> {
                setToolbarVisible(View.VISIBLE)
                showWhatsNewFeatures()
            }

            // Returns the nav graph to the home destination; in clinician mode that destination is
            // HomeNEHRFragment.
            AppResourceIds.nav_home -> navController.navigate(AppResourceIds.home_fragment)
            AppResourceIds.nav_call -> {
                setToolbarVisible(View.VISIBLE)
                requestCallPermission()
            }

            AppResourceIds.nav_logout -> {
                setToolbarVisible(View.VISIBLE)
                handleLogoutOrExit()
            }

            else -> {
                // Ids not matched above are side-menu entries added by populateSideMenu.
                handleSideMenuItem(item.itemId)
            }
        }

        binding.drawerLayout.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Order matters: handleIntentExtras needs the toggle to switch to close-button mode and must
     * run before the clinician check below, because it sets isGuest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)

        appDataViewModel = ViewModelProvider(this)[UserSessionViewModel::class.java]
        // The observer only logs; no screen state depends on token updates here.
        appDataViewModel.tokenData.observe(this
        ) { _ ->
            Log.d("accessToken", "access token updated")
        }

        setContentView(binding.root)

        val toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.appBar.toolbar, StringRes.navigation_drawer_open, StringRes.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // For a record opened through extras this locks the drawer and hides the search icon
        // before the menu is built.
        handleIntentExtras(toggle)
        setupNavigationView()
        // The search icon, shown to a clinician, opens the patient search.
        binding.appBar.ivSearch.setOnClickListener {
            SearchForPatientFragment.newInstance().show(supportFragmentManager, SearchForPatientFragment::class.java.simpleName)
        }

        val navHostFragment =
            supportFragmentManager
                .findFragmentById(AppResourceIds.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        // A clinician (signed in with a login id) on his own record has the patient chats as home.
        if (isGuest && !getSession().loginId.isNullOrEmpty()) {
            // The home node's class is swapped in the graph and the graph reassigned, so the
            // controller rebuilds from it and the clinician home replaces the default one.
            val graph = navController.graph
            (graph.findNode(AppResourceIds.home_fragment) as androidx.navigation.fragment.FragmentNavigator.Destination)
                .setClassName(HomeNEHRFragment::class.java.name)
            navController.graph = graph
            setupClinicianTabs()
        }
    }

    /** The clinician's tabs: the patient chats (the home), the virtual appointments, the TB schedule with the TB role. */
    private val tabs: BottomNavigationView by lazy { findViewById(R.id.bottom_nav) }
    /**
     * tabs is read only in setupClinicianTabs or behind this flag, so the lazy lookup of the
     * bottom bar never happens for other users.
     */
    private var hasTabs = false

    /**
     * The TB tab shows only when ApiUtils.hasRole holds. Picking a tab clears every screen pushed
     * over the home, then pushes that tab's screen; the home tab pushes nothing, which leaves the
     * home showing.
     */
    private fun setupClinicianTabs() {
        hasTabs = true
        tabs.visibility = View.VISIBLE
        tabs.menu.findItem(R.id.tab_tb_schedule).isVisible = ApiUtils.hasRole(this)
        tabs.setOnItemSelectedListener { item ->
            selectedTab = (0 until tabs.menu.size()).first { tabs.menu.getItem(it) == item }
            screens().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            when (item.itemId) {
                R.id.tab_appointments -> navigateTo(AppointmentsNEHRFragment.newInstance(), item.title.toString())
                R.id.tab_tb_schedule -> navigateTo(TBScheduleFragment.newInstance(item.title.toString(), null), item.title.toString())
            }
            // Returning true makes the bar mark the tapped item as selected.
            true
        }
        // Back from a tab's screen to the home marks the home's tab.
        screens().addOnBackStackChangedListener { if (screens().backStackEntryCount == 0) selectTab(0) }
    }

    fun setToolbarVisible(visibility: Int) {
        binding.appBar.toolbar.setVisibility(visibility)
        // Any value other than VISIBLE (GONE or INVISIBLE) locks the drawer closed, so the drawer
        // can be opened only while the toolbar is shown; on another person's record (close button
        // shown) it stays locked.
        setDrawerLocked(visibility != View.VISIBLE || binding.appBar.ivClose.visibility == View.VISIBLE)
    }

    /**
     * Paired by index: institutePatientIds[i] is the patient id at instituteCodes[i].
     */
    private var instituteCodes: Array<String> = emptyArray()
    private var institutePatientIds: Array<String> = emptyArray()

    /** The institutes of the open record and the person's patient id at each, from the home. */
    fun setInstitutes(estCodes: Array<String>, patientIds: Array<String>) {
        // The caller's arrays are kept as given, so later changes the caller makes to them show
        // here.
        instituteCodes = estCodes
        institutePatientIds = patientIds
    }

    /* ======== FragmentNavigator: the session and the screens on top of the home ======== */

    override fun getSession(): AccessToken = ApiUtils.getAccessToken(applicationContext)

    /**
     * Connectivity is checked on each call, not cached.
     */
    override fun isOnline(): Boolean = NetworkUtils.isConnected(this)

    override fun getHostActivity(): Activity = this

    /**
     * The nav host's child fragment manager; navigateTo, the tabs and refreshHome all stack
     * screens here, over the destination NavController shows. The cast throws if that id is not a
     * NavHostFragment.
     */
    private fun screens(): FragmentManager {
        val host = supportFragmentManager.findFragmentById(AppResourceIds.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager
    }

    /**
     * The tag is also the back-stack name, and several callers pass a screen title as the tag;
     * commit() is asynchronous, so the screen appears after the current call returns.
     */
    override fun navigateTo(fragment: Fragment, tag: String?) {
        screens().beginTransaction()
            .replace(AppResourceIds.nav_host_fragment, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /* ======== NavigationHost: back, the bars, the tab, the title ======== */

    override fun navigateBack() {
        // Going through the dispatcher lets registered back callbacks handle it before the default
        // back behaviour runs.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The bottom bar follows the toolbar only once the clinician tabs are set up.
     */
    override fun setToolbarVisibility(visibility: Int) {
        setToolbarVisible(visibility)
        if (hasTabs) tabs.visibility = visibility
    }

    /** The tab that the screens mark (0, the home); marking it leaves the screens as they are. */
    private var selectedTab = 0

    /**
     * Marking an item with isChecked does not call the bar's item-selected listener; with tabs
     * shown, an index outside the menu throws.
     */
    override fun selectTab(tab: Int) {
        selectedTab = tab
        if (hasTabs) tabs.menu.getItem(tab).isChecked = true
    }

    /** The conversation that showTab opened on this record; it opens once, not on each return to the record. */
    private var openedChat: String? = null

    /**
     * Example: showTab(0, "m1") marks the home and opens chat m1; a second showTab(0, "m1") only
     * marks the tab; showTab(0, "m2") opens m2; a null messageId only marks the tab.
     */
    override fun showTab(tab: Int, messageId: String?) {
        selectTab(tab)
        if (messageId != null && messageId != openedChat) {
            openedChat = messageId
            navigateTo(WebSocFragment.newInstance(messageId, getSession().civilId, true), ConfigHolder.userFullName)
        }
    }

    /**
     * The tab argument is not used; the title is set as given.
     */
    override fun setToolbarTitle(tab: Int, title: String?) {
        binding.appBar.toolbar.title = title
    }

    /**
     * Kept in AppConstants, not in this activity, so it is not tied to this instance.
     */
    override fun setChatBlocked(blocked: String?) {
        AppConstants.phrChatBlocked = blocked
    }

    /**
     * Marks the home tab, drops every pushed screen, shows the toolbar (which unlocks the drawer
     * unless the close button is shown), then navigates to the home while popping the old home
     * entry inclusively, so a new instance replaces it instead of stacking on it.
     */
    override fun refreshHome() {
        selectTab(0)
        screens().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        setToolbarVisible(View.VISIBLE)
        navController.navigate(AppResourceIds.home_fragment, null,
            androidx.navigation.NavOptions.Builder().setPopUpTo(AppResourceIds.home_fragment, true).build())
    }

    /** A booking or a move is done: the user ends on the appointments list, which shows it. */
    override fun onBookingFlowFinished() {
        // The home is rebuilt first, so back from the list lands on the fresh home.
        refreshHome()
        navigateTo(AppointmentsListFragment.newInstance(), AppointmentsListFragment::class.java.simpleName)
    }

    /**
     * Ends on the same list as a finished booking.
     */
    override fun refreshAppointments() = onBookingFlowFinished()

    override fun onNavigationButtonClicked() {
        // Opening from code works even while the drawer is locked closed, since the lock mode only
        // stops user gestures.
        binding.drawerLayout.openDrawer(Gravity.START)
    }

    override fun showAttachmentOptions() {
    }
}
