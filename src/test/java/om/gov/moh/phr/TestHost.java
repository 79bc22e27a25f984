package om.gov.moh.phr;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;
import om.gov.moh.phr.models.AccessToken;

/** Test host: a plain activity that puts one screen on top of another, as MainActivity does, for the signed-in session. */
public class TestHost extends FragmentActivity implements FragmentNavigator, NavigationHost {

    @Override
    public AccessToken getSession() {
        return AccessToken.getInstance();
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void navigateTo(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void navigateBack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setToolbarVisibility(int visibility) {
    }

    @Override
    public void selectTab(int tab) {
    }

    @Override
    public void showTab(int tab, String messageId) {
    }

    @Override
    public void setToolbarTitle(int tab, String title) {
    }

    @Override
    public void setChatBlocked(String blocked) {
    }

    @Override
    public void refreshHome() {
    }

    @Override
    public void onNavigationButtonClicked() {
    }

    @Override
    public void showAttachmentOptions() {
    }
}
