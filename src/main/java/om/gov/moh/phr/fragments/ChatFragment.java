/*
 * Shows the signed-in profile's chat list newest first. When online it fetches the list from the
 * API; when offline it falls back to a cached JSON copy kept per profile. setupViews builds the
 * views and apiService from onCreateView before the first loadChats, and swipe refresh, a local
 * update broadcast and a chat notification broadcast each reload the list. A successful reply is
 * shown and then re-serialized into the cache that loadCachedChats reads back. Row callbacks fetch
 * a person image and rebind that row, or mark a chat read and open the conversation; receivers
 * live from onResume to onPause, and the navigation bar stays hidden from attach to detach.
 */
package om.gov.moh.phr.fragments;

import app.adapters.FriendListAdapter;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;
import app.network.ApiUtils;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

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
import om.gov.moh.phr.apimodels.ChatNotification;
import om.gov.moh.phr.dialogfragments.WebSocFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemActionListener {

    /**
     * context, session and host all come from onAttach; session supplies the online state, access
     * token and profile id that every request and cache key uses.
     */
    private Context context;
    private FragmentNavigator session;
    private NavigationHost host;
    private RecyclerView recyclerView;
    /**
     * Replaced each time populateChatList builds a list and null until then, which
     * fetchPersonImage checks before notifying.
     */
    private FriendListAdapter chatAdapter;
    /**
     * Created lazily in onResume and kept, so that onPause unregisters the same instance that was
     * registered.
     */
    private NotificationReceiver notificationReceiver;
    /**
     * Built in setupViews; every fetch and markChatAsRead needs it, so none may run before
     * onCreateView.
     */
    private ApiService apiService;
    private SwipeRefreshLayout refreshLayout;
    private String title;
    private LinearLayout emptyLayout;

    /**
     * Listens through LocalBroadcastManager, and each broadcast reruns loadChats, including its
     * online check.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /**
     * Only toggles visibility; any adapter already set stays on the hidden recycler.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Offline, the spinner is stopped here because no request is made; online, the request
     * callbacks stop it instead.
     */
    private void loadChats() {
        if (session.isOnline()) {
            fetchChatsFromServer();
        } else {
            loadCachedChats();
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.chatDialogTitle), context.getResources().getString(StringRes.chatDialogMessage), context.getResources().getString(StringRes.chatDialogButton), DrawableRes.chatDialogIcon);
        }
    }

    private void fetchChatsFromServer() {
        // Turned on before the call is enqueued; both callbacks turn it off again whenever they
        // run while the fragment is added.
        refreshLayout.setRefreshing(true);
        Call<ApiFriendChatListHolder> friendList =
                apiService.getMessageByRecipient
                        (ApiUtils.bearerHeader(session.getAuthInfo().getAccessToken()), session.getProfile().getId());
        friendList.enqueue(new Callback<ApiFriendChatListHolder>() {
            @Override
            public void onResponse(Call<ApiFriendChatListHolder> call, Response<ApiFriendChatListHolder> response) {
                // Replies can arrive after the fragment has left the screen. Nothing touches views
                // unless context is set and isAdded() holds.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // A successful reply with another HTTP code or no body changes nothing on
                        // screen; only the spinner is stopped below.
                        if (response.code() == 200 && response.body() != null) {

                            ApiFriendChatListHolder responseBody = response.body();
                            final int code = responseBody.getCode();
                            // The body carries its own status: 0 shows and caches the list, 4
                            // shows the empty panel, and any other value falls back to the cached
                            // list plus a dialog.
                            if (code == 0) {
                                showChatList(responseBody);
                                //save latest data to cache
                                final String jResponseBody = new Gson().toJson(response.body());
                                saveChatList(jResponseBody);
                            } else if (code == 4) {
                                showEmptyState();
                            } else {
                                loadCachedChats();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }

                    } else {
                        // A 401 or 403 logs out first, and the string dialog below is still shown
                        // afterwards.
                        if (response.code() == 401 || response.code() == 403) {
                            if (context != null) {
                                AppUtils.logout(context);
                            }
                        }
                        // response is not successful
                        BottomSheetDialogs.Companion.showStringDialog(context);

                    }
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ApiFriendChatListHolder> call, Throwable t) {
                if (context != null && isAdded()) {
                    // cannot connect to API
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadCachedChats() {
        // Cache entries are keyed by profile id, so each profile reads only its own list; with no
        // entry the screen is left as it is.
        if (PersonImageCache.exists(context, "DIR_CHAT_LIST", session.getProfile().getId())) {
            Gson gson = new Gson();
            ApiFriendChatListHolder chatList =
                    gson.fromJson
                            (PersonImageCache.read(context, "DIR_CHAT_LIST", session.getProfile().getId()), ApiFriendChatListHolder.class);
            showChatList(chatList);
        }
    }

    /**
     * Sorts ascending by the timestamp string in natural, case-sensitive order, so the order is
     * lexicographic: "0930" comes before "1005". Below API 24 it returns null, and its only caller
     * runs it on 24 or higher.
     */
    private List sortByTimestamp(List myList) {
        List mySortedList = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mySortedList = (List) myList
                    .stream()
                    .sorted(Comparator.comparing(ApiFriendChatListHolder.Result.ApiFriendListInfo::getStringTimeStamp))
                    .collect(Collectors.toList());
        }
        return mySortedList;
    }

    /**
     * Request body for the image lookup; data and source are sent as empty strings.
     */
    private Map buildPersonImageParams(String civilId) {
        Map personImageParams = new HashMap<>();
        personImageParams.put("civilId", civilId);
        personImageParams.put("data", "");
        personImageParams.put("source", "");

        return personImageParams;
    }

    /**
     * position is the adapter row that asked, and that row is rebound once the image is cached.
     * Nothing happens on failure, on a nonzero code or on an empty result.
     */
    private void fetchPersonImage(String civilId, int position) {
        Call<ResponseBody> getPersonImage = apiService.getPersonImage(ApiUtils.bearerHeader(session.getAuthInfo().getAccessToken()), buildPersonImageParams(civilId));
        getPersonImage.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful() && response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                String jsonResponse = response.body().string();

                                JSONObject jObjImage = new JSONObject(jsonResponse);

                                // getInt throws JSONException when "code" is missing, and the
                                // catch below only logs it.
                                int responseCode = jObjImage.getInt("code");
                                if (responseCode == 0) {

                                    String personImage = jObjImage.optString("result");
                                    if (!personImage.equals("")) {

                                        // save person image to cache
                                        savePersonImage(jObjImage.optString("result"), civilId);

                                        //  reload adapter
                                        if (chatAdapter != null) {
                                            chatAdapter.notifyItemChanged(position);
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
                // do nothing
            }
        });
    }

    /**
     * item must be a String; onItemAction checks this before starting the thread.
     */
    private void fetchPersonImageAsync(Object item, int position) {
        String civilId = (String) item;
        fetchPersonImage(civilId, position);
    }

    /**
     * Case-insensitive comparison of timestamp strings, used by the sort below API 24.
     */
    private static int compareTimeStamps(ApiFriendChatListHolder.Result.ApiFriendListInfo first, ApiFriendChatListHolder.Result.ApiFriendListInfo second) {
        return first.getStringTimeStamp().compareToIgnoreCase(second.getStringTimeStamp());
    }

    private void onBackClick(View v) {
        host.navigateBack();
    }

    /**
     * Both callbacks are empty, so the list is not refreshed afterwards and failures go unseen.
     */
    private void markChatAsRead(String messageId) {
        Call<ResponseBody> callReadMessage =
                apiService.markAsRead(ApiUtils.bearerHeader(session.getAuthInfo().getAccessToken()), messageId, session.getAuthInfo().getUserId());
        callReadMessage.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public static ChatFragment newInstance(String title) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putString("PARAM1", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored under "DIR_CHAT_LIST" with the profile id, the same pair that loadCachedChats checks.
     */
    private void saveChatList(String jResponseBody) {
        PersonImageCache.save(context, jResponseBody, "DIR_CHAT_LIST", session.getProfile().getId());
    }

    /**
     * Stored under "personImage" keyed by civil id; the string is the "result" field of the image
     * reply.
     */
    private void savePersonImage(String imgBase64, String civilId) {
        PersonImageCache.save(context, imgBase64, "personImage", civilId);
    }

    /**
     * A null holder or a null result goes to the empty panel; otherwise the recipient list decides
     * what is shown.
     */
    private void showChatList(ApiFriendChatListHolder chatList) {
        if (chatList != null && chatList.getmResult() != null) {
            populateChatList(chatList.getmResult().getChatRecipient());
        } else {
            showEmptyState();
        }
    }

    /**
     * Rebuilds the layout manager, animator and adapter on every call rather than updating the
     * existing adapter.
     */
    private void populateChatList(ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo> listOfFriends) {
        if (listOfFriends != null && listOfFriends.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // add animator
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);
            recyclerView.setLayoutAnimation(animation);

            // Both branches end newest first by sorting ascending and then reversing. Example:
            // "0930", "1005", "0800" become "1005", "0930", "0800".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The stream builds a new list, so listOfFriends keeps its order in this branch.
                List list = sortByTimestamp(listOfFriends);
                if (list != null) {
                    Collections.reverse(list);
                    if (list.size() > 0) {
                        chatAdapter = new FriendListAdapter((ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo>) list, context, this);
                        recyclerView.setAdapter(chatAdapter);
                    }
                }
            } else {
                // newest first
                Collections.sort(listOfFriends, (first, second) -> compareTimeStamps(first, second));
                // The sort above works in place on listOfFriends, so the list inside the caller's
                // response body is reordered as well.
                Collections.reverse(listOfFriends);
                chatAdapter = new FriendListAdapter(listOfFriends, context, this);
                recyclerView.setAdapter(chatAdapter);
            }
        } else {
            showEmptyState();
        }
    }

    private void setupViews(View rootView) {
        // header section
        TextView headerTitle = rootView.findViewById(AppResourceIds.titleText);
        headerTitle.setText(title);

        ImageButton backButton = rootView.findViewById(AppResourceIds.backButton);
        backButton.setOnClickListener(this::onBackClick);

        // recycler view
        recyclerView = rootView.findViewById(AppResourceIds.chatRecycler);
        recyclerView.setNestedScrollingEnabled(false);

        // Built here, so any request made before onCreateView would find apiService null.
        apiService = ApiUtils.retrofit("https://phr-api.example/nehrapi/", context).create(ApiService.class);

        refreshLayout = rootView.findViewById(AppResourceIds.swipeRefresh);
        emptyLayout = rootView.findViewById(AppResourceIds.emptyLayout);

        // The pull distance needed to start a refresh is set to one tile size in pixels.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);

        // swipe refresh only while the list is scrolled to the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // An empty list counts as being at the top. Example: a first visible row at -12 px
                // disables refresh, and one at 0 enables it.
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.title = getArguments().getString("PARAM1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver instance is reused across registrations. Each registration here is paired
        // with the unregister in onPause.
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
        }
        IntentFilter filter = new IntentFilter("NOTIFICATION_ACTION");
        // From API 33 the flag keeps the receiver unexported; older versions instead require
        // senders to hold the permission named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notificationReceiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Hidden again on every resume; only onDetach shows it.
        host.setNavigationVisibility(View.GONE);
        // updateReceiver is registered here and removed in onPause through the same call chain. Each
        // update broadcast reloads the chats.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(updateReceiver, new IntentFilter("UPDATE_BLOCKING_IN_PHR"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister broadcast receiver
        if (notificationReceiver != null) {
            // Must stay paired with onResume, because unregistering a receiver that is not registered
            // throws IllegalArgumentException.
            context.unregisterReceiver(notificationReceiver);
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Shown only when the fragment detaches, not on pause, so screens opened on top of this
        // one still start with the bar hidden.
        host.setNavigationVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The attaching activity must implement both FragmentNavigator and NavigationHost, or
        // these casts throw ClassCastException.
        this.session = (FragmentNavigator) context;
        this.host = (NavigationHost) context;
        host.setNavigationVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutRes.fragmentChat, container, false);
        setupViews(rootView);
        // Runs after setupViews because loadChats needs refreshLayout, recyclerView and
        // apiService.
        loadChats();
        return rootView;
    }

    @Override
    public void onItemAction(Object item, String action, int position) {
        if (item instanceof String) {
            // Only String items, used as civil ids, start an image fetch, and other items are
            // ignored. The thread only enqueues the call, and the reply arrives through
            // fetchPersonImage's callback.
            new Thread(() -> fetchPersonImageAsync(item, position)).start();
        }
    }

    @Override
    public void onItemSelected(Object item, String actionTag) {
        // Other item types are ignored. The message is marked read without waiting for the reply,
        // and the conversation opens under actionTag.
        if (item instanceof ApiFriendChatListHolder.Result.ApiFriendListInfo) {
            ApiFriendChatListHolder.Result.ApiFriendListInfo info = (ApiFriendChatListHolder.Result.ApiFriendListInfo) item;
            markChatAsRead(info.getMessageId());
            WebSocFragment frag = WebSocFragment.newInstance(info, false);
            session.openFragment(frag, actionTag);
        }

    }

    /**
     * Same path as the first load, so an offline pull shows the cached list and the info dialog.
     */
    @Override
    public void onRefresh() {
        // refresh
        loadChats();
    }

    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals("NOTIFICATION_ACTION")) {

                // Only intents that carry "CHAT_NOTIFICATION_DATA" trigger a reload, and it goes
                // straight to the server without the online check that loadChats makes.
                if (intent.getSerializableExtra("CHAT_NOTIFICATION_DATA") != null) {
                    ChatNotification notification =
                            (ChatNotification) intent.getSerializableExtra("CHAT_NOTIFICATION_DATA");
                    // load chats
                    fetchChatsFromServer();
                }
            }
        }
    }
}
