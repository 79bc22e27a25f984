package om.gov.moh.phr.fragments;

import broadcast.LocalBroadcaster;
import app.adapters.FriendChatListAdapter;
import app.network.ApiUtils;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;
import app.util.UpdateDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;
import om.gov.moh.phr.apimodels.ApiFriendChatListHolder.Result.ApiFriendListInfo;
import om.gov.moh.phr.apimodels.ApiFriendChatListHolder.Result.SystemAppVersion;
import om.gov.moh.phr.apimodels.ChatNotification;
import om.gov.moh.phr.dialogfragments.DisplayPatientListFragment;
import om.gov.moh.phr.dialogfragments.WebSocFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeNEHRFragment extends Fragment implements ItemActionListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView blockedList;
    private RecyclerView unblockedList;
    private Context context;
    private FragmentNavigator navigator;
    private View rootView;
    private TextView unblockedTitle;
    private TextView blockedTitle;
    private ApiFriendChatListHolder chatHolder;
    private FloatingActionButton fab;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private ApiService apiService;
    private FriendChatListAdapter unblockedAdapter;
    private FriendChatListAdapter blockedAdapter;
    private AVLoadingIndicatorView loadingIndicator;
    private NotificationReceiver notificationReceiver;

    /**
     * Any local "UPDATE_BLOCKING" broadcast reloads the whole list, so rows can move between the
     * blocked and unblocked sections.
     */
    private final BroadcastReceiver blockingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /**
     * Only the first entry that matches the running platform decides. That is app id 5 when Play
     * Services is available, or app id 7 when the device is not supported. A current version above
     * 4.0 asks for an update, and any other value stops the scan, so later entries are never
     * checked. An empty list returns false.
     */
    private boolean needsAppUpdate(ArrayList<SystemAppVersion> systemAppsVersion) {
        for(SystemAppVersion version : systemAppsVersion ) {
            if (AppUtils.isPlayServicesAvailable(context) && version.getAppId() == 5 ) {
               if (4.0 < version.getCurrentVersion())
                   return true;
               else
                   break;
            } else if (AppUtils.isNotSupported(context) && version.getAppId() == 7){
                if (4.0 < version.getCurrentVersion())
                    return true;
                else
                    break;
            }
        }
        return false;
    }

    private void disableFab() {
        fab.setEnabled(false);
        fab.setClickable(false);
    }

    private void hideList(RecyclerView listView, TextView titleView) {
        titleView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void hideChatViews() {
        unblockedList.setVisibility(View.GONE);
        blockedList.setVisibility(View.GONE);
        unblockedTitle.setVisibility(View.GONE);
        blockedTitle.setVisibility(View.GONE);
    }

    private void enableFab() {
        fab.setEnabled(true);
        fab.setClickable(true);
    }

    private void showList(RecyclerView listView, TextView titleView) {
        titleView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * The swipe listener is attached only on the online path. Offline, the cached list is shown
     * together with the offline info sheet.
     */
    private void loadChats() {
        if (navigator.isOnline()) {
            fetchChatList();
            refreshLayout.setOnRefreshListener(this);
        } else {
            loadCachedChats();
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.offlineDialogTitle),
                    context.getResources().getString(StringRes.offlineDialogMessage),
                    context.getResources().getString(StringRes.offlineDialogButton), DrawableRes.offlineDialogIcon);
        }
    }

    /**
     * This returns a new list sorted by the raw timestamp string and leaves the input unchanged.
     * Below API N it returns null, which the caller checks for.
     */
    private List sortByTimestamp(List<ApiFriendListInfo> apiFriendList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return apiFriendList.stream()
                    .sorted(Comparator.comparing(ApiFriendListInfo::getStringTimeStamp))
                    .collect(Collectors.toList());
        }
        return null;
    }


    private Map buildPersonImageParams(String id) {
        Map params = new HashMap();
        params.put("civilId", id);
        params.put("data", "");
        params.put("source", "");
        return params;
    }

    /**
     * Result code 0 shows the list and caches the full body. Code 4 means there are no chats and
     * shows the empty layout. Any other code falls back to the cached list and shows a dialog.
     */
    private void fetchChatList() {
        refreshLayout.setRefreshing(true);
        String authHeader = ApiUtils.bearerHeader(navigator.getSession().getAccessToken());
        apiService.getMessageByRecipient(authHeader, navigator.getSession().getUserId()).enqueue(new Callback<ApiFriendChatListHolder>() {
            @Override
            public void onResponse(Call<ApiFriendChatListHolder> call, Response<ApiFriendChatListHolder> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            enableFab();
                            if (response.body() != null) {
                                ApiFriendChatListHolder chatHolder = response.body();
                                // Success code
                                if (chatHolder.getCode() == 0) {
                                    applyChatHolder(chatHolder);
                                    // The cache holds the serialized response body, so
                                    // loadCachedChats can read it back with the same class and
                                    // pass it through the same applyChatHolder path.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(response.body());
                                    cacheChatList(json);
                                } else if (chatHolder.getCode() == 4){
                                    hideChatViews();
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    loadCachedChats();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        }
                    } else {
                        // A 401 or 403 logs the user out before the error dialog appears.
                        if (response.code() == 401 || response.code() == 403) { AppUtils.logout(context); }
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ApiFriendChatListHolder> call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The cache file is keyed by user id, so a different signed-in user never sees this list. With
     * no file, the screen and the fab are left as they are.
     */
    private void loadCachedChats() {
        if (PersonImageCache.hasFile(context,
                "DIR_DOC_CHAT_LIST",
                navigator.getSession().getUserId())) {
            enableFab();
            Gson gson = new Gson();
            applyChatHolder(gson.fromJson(
                    PersonImageCache.readFile(context,
                            "DIR_DOC_CHAT_LIST",
                            navigator.getSession().getUserId()),
                    ApiFriendChatListHolder.class));
        }
    }

    /**
     * The image is stored only when the response code is 0 and the result is non-empty. Only then
     * is the adapter for the row's section told about the position. Parse or read errors are
     * printed, and network failures are ignored, so the row keeps whatever it showed before.
     */
    private void fetchPersonImage(String id, String blocked, int position) {
        String auth = ApiUtils.bearerHeader(navigator.getSession().getAccessToken());
        apiService.getPersonImage(auth, buildPersonImageParams(id)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                String responseString = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject.getInt("code") == 0) {
                                    // optString yields "" for a missing key, so this one check
                                    // covers both an absent and an empty result.
                                    if (!jsonObject.optString("result").equals("")) {
                                        cachePersonImage(jsonObject.optString("result"), id);
                                        // In this check, only an exact uppercase "Y" counts as blocked.
                                        if (blocked.equals("Y")) {
                                            if (blockedAdapter != null) {
                                                blockedAdapter.notifyItemChanged(position);
                                            }
                                        } else {
                                            if (unblockedAdapter != null) {
                                                unblockedAdapter.notifyItemChanged(position);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Only String ids are fetched; other payloads are ignored. Each request starts its own thread.
     */
    private void fetchPersonImageInBackground(Object item, String blocked, int position) {
        if (item instanceof String) {
            new Thread(() -> fetchPersonImage((String) item, blocked, position)).start();
        }
    }

    private void onFabClicked(View view) {
        showPatientList();
    }

    /**
     * This is a case-insensitive string comparison, so the order is chronological only while all
     * timestamps share one fixed-width, most-significant-first format.
     */
    private static int compareByTimestamp(final ApiFriendListInfo first, final ApiFriendListInfo second) {
        return first.getStringTimeStamp().compareToIgnoreCase(second.getStringTimeStamp());
    }

    /**
     * A successful mark-as-read triggers a full list refetch so that unread counts reflect the
     * server. A 401 or 403 logs the user out.
     */
    private void markAsRead(String messageId) {
        loadingIndicator.show();
        String authHeader = ApiUtils.bearerHeader(navigator.getSession().getAccessToken());
        apiService.markAsRead(authHeader, messageId, navigator.getSession().getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String responseString = response.body().string();
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // Success code
                                    if (jsonObject.getInt("code") == 0) {
                                        fetchChatList();
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        if (response.code() == 401 || response.code() == 403) { AppUtils.logout(context); }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }


    public static HomeNEHRFragment newInstance() {
        return new HomeNEHRFragment();
    }

    private void cacheChatList(String json) {
        PersonImageCache.writeFile(context, json,
                "DIR_DOC_CHAT_LIST", navigator.getSession().getUserId());
    }

    private void cachePersonImage(String json, String id) {
        PersonImageCache.writeFile(context, json,
                "personImage", id);
    }

    private void setupList(RecyclerView rv, ArrayList<ApiFriendListInfo> data, FriendChatListAdapter adapter) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);
        rv.setLayoutAnimation(controller);
        rv.setAdapter(new FriendChatListAdapter(getContext(), data, this));
    }

    /**
     * The update check takes precedence. When an update is needed, the lists are not populated at
     * all. A null holder or null result changes nothing on screen.
     */
    private void applyChatHolder(ApiFriendChatListHolder holder) {
        chatHolder = holder;
        if (holder != null && holder.getmResult() != null) {
            if (holder.getmResult().getSystemAppsVersion() != null &&
                    !holder.getmResult().getSystemAppsVersion().isEmpty() &&
                    needsAppUpdate(holder.getmResult().getSystemAppsVersion())) {
                showUpdateDialog();
            } else {
                if (holder.getmResult().getChatRecipient() != null &&
                        !holder.getmResult().getChatRecipient().isEmpty()) {
                    populateLists(holder.getmResult().getChatRecipient());
                }
            }
        }
    }

    /**
     * The fab stays disabled until a list loads from the server or from the cache. The distance
     * needed to trigger a refresh equals one tile size.
     */
    private void bindViews(View view) {
        unblockedTitle = view.findViewById(AppResourceIds.unblockedChatsTitle);
        blockedTitle = view.findViewById(AppResourceIds.blockedChatsTitle);
        unblockedList = view.findViewById(AppResourceIds.unblockedChatsList);
        // Nested scrolling is off, so this list does not scroll on its own.
        unblockedList.setNestedScrollingEnabled(false);
        blockedList = view.findViewById(AppResourceIds.blockedChatsList);
        blockedList.setNestedScrollingEnabled(false);
        refreshLayout = view.findViewById(AppResourceIds.swipeRefreshLayout);
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        emptyLayout = view.findViewById(AppResourceIds.emptyLayout);
        fab = view.findViewById(AppResourceIds.newChatFab);
        disableFab();
        fab.setOnClickListener(v -> onFabClicked(v));
    }

    /**
     * Rows are sorted ascending by timestamp and then reversed, so the newest chat is on top. For
     * example, "10:05" comes before "09:30". Only an exact uppercase "Y" puts a row in the blocked
     * section; any other value, including "y", lands in the unblocked one.
     */
    private void populateLists(ArrayList<ApiFriendListInfo> chatRecipient) {
        emptyLayout.setVisibility(View.GONE);
        ArrayList<ApiFriendListInfo> blockedData = new ArrayList<>();
        ArrayList<ApiFriendListInfo> unblockedData = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sort the data by time stamp
            List data = sortByTimestamp(chatRecipient);
            if (data != null) {
                // Latest on top
                Collections.reverse(data);
                if (data.size() > 0) {
                    // Check is chat blocked or not
                    for (int i = 0; i < data.size(); i++) {
                        if (((ApiFriendListInfo) data.get(i))
                                .getChatBlocked().equals("Y")) {
                            blockedData.add(((ApiFriendListInfo) data.get(i)));
                        } else {
                            unblockedData.add(((ApiFriendListInfo) data.get(i)));
                        }
                    }
                }
            }
        } else {
            // Below API N the caller's list is sorted and reversed in place rather than copied.
            Collections.sort(chatRecipient, (t1,t2)->compareByTimestamp(t1, t2));
            Collections.reverse(chatRecipient);
            for (int i = 0; i < chatRecipient.size(); i++) {
                if (( chatRecipient.get(i))
                        .getChatBlocked().equals("Y")) {
                    blockedData.add((  chatRecipient.get(i)));
                } else {
                    unblockedData.add(( chatRecipient.get(i)));
                }
            }
        }

        // A section and its title are shown only when the section has rows. An empty section hides
        // both.
        if (unblockedData.size() > 0) {
            showList(unblockedList, unblockedTitle);
            setupList(unblockedList, unblockedData, unblockedAdapter);
            unblockedAdapter = (FriendChatListAdapter) unblockedList.getAdapter();
        } else {
            hideList(unblockedList, unblockedTitle);
        }

        if (blockedData.size() > 0) {
            showList(blockedList, blockedTitle);
            setupList(blockedList, blockedData, blockedAdapter);
            blockedAdapter = (FriendChatListAdapter) blockedList.getAdapter();
        } else {
            hideList(blockedList, blockedTitle);
        }
    }

    private void showUpdateDialog() {
        if (this.isAdded()) {
            new UpdateDialog(context);
        }
    }

    /**
     * This registers two receivers, and onPause must undo both, because unregistering a receiver that
     * isn't registered throws IllegalArgumentException. One NotificationReceiver instance is
     * reused across registrations.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("NOTIFICATION_ACTION");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notificationReceiver, intentFilter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Register the receiver
        LocalBroadcaster
                .getInstance(context)
                .registerReceiver(blockingReceiver, new IntentFilter("UPDATE_BLOCKING"));

    }

    @Override
    public void onLoadImage(Object item, String blocked, int position) {
        fetchPersonImageInBackground(item, blocked, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        navigator = (FragmentNavigator) context;
    }

    /**
     * The dialog receives the current recipients, or null when no holder or result is present.
     */
    public void showPatientList() {
        DialogFragment dialogFragment;
        if (chatHolder != null && chatHolder.getmResult() != null)
            dialogFragment = DisplayPatientListFragment.newInstance(
                    chatHolder.getmResult().getChatRecipient());
        else
            dialogFragment = DisplayPatientListFragment.newInstance(null);
        dialogFragment.setCancelable(true);
        dialogFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }


    /**
     * The view is inflated and bound only once and then reused. Chats are reloaded on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentHomeNehr, container, false);
            loadingIndicator = rootView.findViewById(AppResourceIds.loadingIndicator);
            loadingIndicator.smoothToHide();

            apiService = ApiUtils.retrofit("https://health.example/api/", context).create(ApiService.class);
            bindViews(rootView);
            loadChats();
        } else {
            loadChats();
            // A reused view must be detached from its previous parent before it is returned.
            // Adding a view that already has a parent throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Opening a chat sends the mark-as-read request and loads the chat screen without waiting for
     * the request to finish.
     */
    @Override
    public void onItemClicked(Object item, String key) {
        if (item instanceof ApiFriendListInfo) {
            ApiFriendListInfo friend = (ApiFriendListInfo) item;
            markAsRead(friend.getMessageId());
            WebSocFragment webSocFragment = WebSocFragment.newInstance(friend, true);
            navigator.loadFragment(webSocFragment, key);
        }
    }

    @Override
    public void onRefresh() {
        loadChats();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (notificationReceiver != null) {
            context.unregisterReceiver(notificationReceiver);
        }
        // Unregister the receiver
        LocalBroadcaster.getInstance(context).unregisterReceiver(blockingReceiver);
    }

    /**
     * The broadcast is acted on only when its action matches and the serializable notification
     * extra is present.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("NOTIFICATION_ACTION") &&
                    intent.getSerializableExtra("CHAT_NOTIFICATION_DATA") != null) {
                ChatNotification notification = (ChatNotification) intent
                        .getSerializableExtra("CHAT_NOTIFICATION_DATA");
                incrementUnread(notification.getSenderId(), notification.getChatBlocked());
            }
        }
    }

    /**
     * The sender is matched case-insensitively against createdBy. Only the first matching row is
     * incremented, and the method returns right after. With no recipients loaded it does nothing.
     */
    private void incrementUnread(String senderId, String chatBlocked) {
        if (chatHolder != null && chatHolder.getmResult() != null &&
                chatHolder.getmResult().getChatRecipient() != null &&
                chatHolder.getmResult().getChatRecipient().size() > 0) {
            for (int i = 0; i < chatHolder.getmResult().getChatRecipient().size(); i++) {
                if (chatHolder.getmResult().getChatRecipient().get(i).getCreatedBy().equalsIgnoreCase(senderId)) {
                    chatHolder.getmResult().getChatRecipient().get(i).setUnreadCount(
                            chatHolder.getmResult().getChatRecipient().get(i).getUnreadCount() + 1
                    );
                    // Here chatBlocked picks the adapter by an exact uppercase "Y".
                    if (chatBlocked.equals("Y")) {
                        if (blockedAdapter != null) {
                            blockedAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (unblockedAdapter != null) {
                            unblockedAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
            }
        }
    }

}
