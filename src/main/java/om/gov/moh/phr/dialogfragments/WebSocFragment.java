package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import util.ChatMessage;
import util.ChatUser;
import util.NetworkUtils;
import app.util.PersonImageCache;
import app.util.StompClient;
import util.StompClientFactory;
import app.util.StompFrame;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import config.AppConstants;

import app.network.ApiUtils;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;
import om.gov.moh.phr.apimodels.ApiGetChatMessages;
import om.gov.moh.phr.fragments.HomePHRFragment;
import om.gov.moh.phr.network.ApiService;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.naiksoftware.stomp.LifecycleEvent;

/**
 * The fragment is itself the ChatKit input, attachment and typing listener, the content checker
 * and the click and long-click listener; onCreateView registers it on the MessageInput and on the
 * adapter, so these callbacks only arrive once the view exists.
 */
public class WebSocFragment extends Fragment implements MessageInput.InputListener, MessageInput.AttachmentsListener, MessageInput.TypingListener, MessageHolders.ContentChecker<IMessage>, MessagesListAdapter.OnMessageClickListener<IMessage>, MessagesListAdapter.OnMessageLongClickListener<IMessage> {

    /**
     * The adapter is attached to this list only after the history has been added (loadMessages),
     * or at once when there is nothing to load (loadInitialMessages, initNewConversation).
     */
    public MessagesList messagesList;
    ImageButton blockButton;

    /**
     * Thread id sent as prevMessageId in PHR mode. It stays null for a brand-new PHR conversation
     * until processFrame copies prevMessageId from the first frame that arrives after a send;
     * handleExit reads it to decide whether to go back to the PHR home screen.
     */
    private String messageId = null;

    /**
     * 0 means unblocked and 1 means blocked. onBlockClick reads it to choose between showing the
     * block choice dialog and sending an unblock request directly.
     */
    int blockedFlag = 0;


    MessageInput messageInput;

    // Adapter
    protected MessagesListAdapter<IMessage> messagesAdapter;
    /**
     * Avatar for peer messages, but buildRemoteMessage only uses it when isPhrAccess is true; it
     * is filled in setupChatConnection or initNewConversation before the socket connects.
     */
    Uri avatarUri;
    /**
     * Both build methods use this as the new message's id and then add the message to chatItems,
     * so it always equals chatItems.size(). buildRemoteMessage depends on that to find the last
     * item at index messageCounter - 1.
     */
    int messageCounter = 0;

    // In-memory message tracker

    ArrayList chatItems = new ArrayList<ChatMessage>();
    /**
     * Flipped by onAddAttachments and set back to true by setInputEnabled when the chat becomes
     * blocked.
     */
    boolean sendEnabled = true;

    /**
     * STOMP destination that connectStomp subscribes to; setupChatConnection builds it directly in
     * friend mode, and initNewConversation builds it in PHR mode.
     */
    private String topic = "";
    private AVLoadingIndicatorView loadingIndicator;
    private ApiService apiService;
    private Context context;
    private FragmentNavigator navigator;
    private NavigationHost host;
    private View rootView;
    private EditText inputField;
    private ApiFriendChatListHolder.Result.ApiFriendListInfo friendInfo;
    private boolean isPhrAccess = false;
    /**
     * Code of the signed-in side, set in loadInitialMessages: the user's civil id in both PHR
     * modes, or the profile code in friend mode without PHR access. processFrame compares each
     * frame's createdBy with it to tell our own messages from the peer's.
     */
    private String ownCode = "";
    private String civilId;
    private ImageButton attachmentButton;
    private boolean initiatePhr = false;
    private StompClient stompClient;
    private Disposable lifecycleSubscription;
    private Disposable topicSubscription;
    private ArrayList fetchedMessages;
    /**
     * Number of sends whose server echo has not come back yet. For example, two quick sends raise
     * it to 2, the next two frames from ownCode are skipped and bring it back to 0, and a third
     * frame from ownCode is then shown as a local message.
     */
    private int echoPending = 0;
    /**
     * Only raised by onSubmit when there is no friendInfo. Any frame that arrives while it is
     * above zero, whether ours or the peer's, overwrites messageId with that frame's prevMessageId
     * and sets the count straight back to 0 rather than decrementing it.
     */
    int pendingSends = 0;

    // Builds a message object for the remote participant
    public ChatMessage buildRemoteMessage( String subject, String createdBy, String toAddress, String messageBody, String receivedBy, Date createdAt)
    {

        // Peer messages always get user id "2", so the adapter, whose sender id is "1", draws them
        // as incoming; only the avatar source differs between modes.
        ChatUser peerUser;

        // With an empty history there is no previous item to inspect, so the avatar is chosen
        // without touching the adapter.
        if(chatItems.size()>0)
        {
            // Index messageCounter - 1 is the newest built item because the counter and chatItems
            // grow together.
            ChatMessage lastItem = (ChatMessage) chatItems.get(messageCounter - 1);
            // When the previous item is also from the peer, its avatar is cleared and the adapter
            // is asked to redraw it, so only the newest message in a run of peer messages keeps a
            // picture.
            if(lastItem.getUser().getId().equals("2"))
            {

                // previous message is already from the peer, refresh it

                lastItem.getUser().clearAvatar();
                messagesAdapter.update(lastItem);
                // With PHR access the friend's avatarUri is used; otherwise a packaged peer
                // drawable is addressed as an android.resource URI built from the app's package
                // name.
                if(isPhrAccess)
                    peerUser = new ChatUser("2",createdBy, avatarUri.toString(), true);
                else
                {
                    Uri uri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarPeer);
                    peerUser = new ChatUser("2", createdBy, uri.toString(), true);
                }
            }
            else
            {

                // means first time reply from peer, use his photo
                if(isPhrAccess)
                    peerUser = new ChatUser("2",createdBy,avatarUri.toString(), true);
                else
                {
                    Uri uri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarPeer);
                    peerUser = new ChatUser("2", createdBy, uri.toString(), true);
                }
            }
        }
        else
        {
            // first message, use his photo also
            if(isPhrAccess)
                peerUser = new ChatUser("2",createdBy,avatarUri.toString(), true);
            else
            {
                Uri uri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarPeer);
                peerUser = new ChatUser("2", createdBy, uri.toString(), true);
            }

        }
        // The id is the counter's value before the increment, so the first message built gets id
        // "0", the next "1", and so on. The last argument is always 1.
        ChatMessage chatItem = new ChatMessage(""+ messageCounter++,peerUser, subject, createdBy, toAddress, messageBody, receivedBy, createdAt, 1);
        chatItems.add(chatItem);
        return chatItem;
    }

    // Builds a message object for me (local user) - From

    public ChatMessage buildLocalMessage( String subject, String createdBy, String toAddress, String messageBody, String receivedBy, Date createdAt)
    {
        // Id "1" matches the sender id given to MessagesListAdapter in onCreateView, so ChatKit
        // draws these as outgoing. No avatar URL is set for the local user.
        ChatUser localUser = new ChatUser("1",createdBy,"", true);
        ChatMessage chatItem = new ChatMessage(""+ messageCounter++,localUser ,subject,createdBy,toAddress,messageBody,receivedBy,createdAt,1);
        chatItems.add(chatItem);
        return chatItem;
    }

    // Build sending parameters
    private JSONObject buildSendParams( String messageBody) {
        // A raw HashMap is filled and turned into a JSONObject at the end, with the nested
        // recipient object stored as a JSONObject value.
        Map params = new HashMap();

        try {
            // The subject is always the literal text "Subject", whichever mode is active.
            params.put("subject", "Subject");
            // createdBy is the user's civil id unless this is a friend-list conversation without
            // PHR access, in which case the profile code is used; ownCode is chosen the same way,
            // which lets processFrame recognise the echo.
            if (friendInfo != null)
            {
                // clicked from friend list
                if(isPhrAccess)
                {
                    // sending from PHR, put my own civil id as created by
                    params.put("createdBy", navigator.currentUser().getCivilId());

                }
                else
                    // sending from friend, use his code as created by
                    params.put("createdBy", navigator.getProfile().getCode());

            }
            else
                // created new instance, always send from PHR
                params.put("createdBy", navigator.currentUser().getCivilId());


            params.put("messageBody", messageBody);

            // Holds only recipientCode and is nested under the "recipient" key.
            JSONObject innerParams = new JSONObject();


            // Both friend-mode branches send the same two values: the listed thread's messageId
            // and that thread's creator as recipient.
            if(friendInfo!=null)
            {
                if(!isPhrAccess)
                {
                    // friend list, send existing messageId, recipient is the chat creator
                    params.put("prevMessageId", friendInfo.getMessageId());
                    innerParams.put("recipientCode", friendInfo.getCreatedBy());
                }
                else
                {
                    // friend list sending from PHR, send existing messageId, recipient is the chat creator
                    params.put("prevMessageId", friendInfo.getMessageId());
                    innerParams.put("recipientCode", friendInfo.getCreatedBy());
                }

            }
            else
            {
                // Example: with messageId "42" and civilId "X" the payload is
                // {"subject":"Subject","createdBy":<own civil
                // id>,"messageBody":<text>,"prevMessageId":"42","recipient":{"recipientCode":"X"}}.
                // With messageId null, prevMessageId is left out.
                if(messageId!=null)
                {
                    // from PHR, send existing messageId
                    params.put("prevMessageId", messageId);
                    innerParams.put("recipientCode", civilId);
                }
                else
                {
                    // from PHR new instance, send without messageId
                    innerParams.put("recipientCode", civilId);
                }
            }
            params.put("recipient", innerParams);



        } catch (Exception e) {
            // If a put fails, the exception is only printed and whatever keys were already added
            // are still returned and sent.
            e.printStackTrace();
        }
        return new JSONObject(params);
    }

    /**
     * The first argument becomes friendCode and the second becomes hostCode; both callers in
     * sendBlockRequest pass the recipient first and the sender second.
     */
    private Map buildBlockParams( String friendCode, String hostCode) {
        Map params = new HashMap();


        try {
            params.put("friendCode", friendCode);
            params.put("hostCode", hostCode);

        } catch (Exception e) {
            e.printStackTrace();
            attachmentButton.setEnabled(true);
        }
        return params;
    }

    private void showLoading() {
        loadingIndicator.show();
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the indicator's space in the layout.
     */
    private void hideLoadingIndicator() {
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.INVISIBLE);

    }


    // blocked == 0 unblocks the chat, anything else blocks it
    private void sendBlockRequest( String sender, String recipient, int blocked) {
        // The attachment button is disabled here and the block button was already disabled by
        // onBlockClick; both are turned back on only after a response or failure arrives while the
        // fragment is still added.
        showLoading();
        attachmentButton.setEnabled(false);

        // The access token is turned into an Authorization header value by ApiUtils.bearerHeader.
        final String bearer = ApiUtils.bearerHeader(navigator.currentUser().getAccessToken());

        Call<ResponseBody> blockCall;
        // 0 selects the unblock endpoint; every other value selects the block endpoint. Both get
        // the same friendCode/hostCode body.
        if(blocked==0)
            blockCall = apiService.unblockChat(bearer, buildBlockParams(recipient, sender));
        else
            blockCall =  apiService.blockChat(bearer, buildBlockParams(recipient, sender));

        blockCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Responses that arrive after the context is gone, or while isAdded() is false, are
                // ignored.
                if (context != null && isAdded()) {

                    if (response.isSuccessful()) {

                        // Only HTTP 200 is handled; another success code skips straight to
                        // restoring the buttons.
                        if (response.code() == 200) {
                            try
                            {
                                if (response.body() != null)
                                {
                                    String strResponse =  response.body().string();

                                    JSONObject responseJson = new JSONObject(strResponse);

                                    // A JSON "code" of 0 in the body means the server accepted the
                                    // request. Only then are blockedFlag, the button icon and the
                                    // host's "Y"/"N" flag changed; any other code leaves the state
                                    // as it was.
                                    if(responseJson.getInt("code") == 0)
                                    {
                                        if(blocked==0)
                                        {
                                            blockedFlag = 0;
                                            blockButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.unblockedIcon));
                                            host.setChatBlocked("N");
                                        }
                                        else
                                        {
                                            blockedFlag = 1;
                                            blockButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.blockedIcon));
                                            host.setChatBlocked("Y");
                                        }

                                    }
                                }

                            }
                            catch (IOException | JSONException e)
                            {

                                e.printStackTrace();



                                // A body that cannot be read or parsed shows the generic layout
                                // dialog.
                                BottomSheetDialogs.Companion.showLayoutDialog(context);


                            }


                        }
                    } else {

                        // On 401 or 403 the user is logged out, and the error dialog below is
                        // still shown.
                        if (response.code() == 401 || response.code() == 403) {

                            AppUtils.logout(context);
                        }


                            BottomSheetDialogs.Companion.showLayoutDialog(context);

                    }


                    // The loading indicator and both buttons are restored here and in onFailure.
                    hideLoadingIndicator();
                    attachmentButton.setEnabled(true);
                    blockButton.setEnabled(true);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Without a context no dialog can be shown, so the failure is ignored.
                if (context == null)
                    return;
                if (isAdded()) {

                    BottomSheetDialogs.Companion.showStringDialog(context);
                    hideLoadingIndicator();
                    attachmentButton.setEnabled(true);
                    blockButton.setEnabled(true);

                }
            }
        });
    }

    /**
     * Fetches the whole thread for msgId and turns each returned entry into a local or remote
     * ChatMessage. These calls move messageCounter and chatItems forward before any live frame is
     * handled.
     */
    private void loadMessages(String msgId) {
        final String bearer = ApiUtils.bearerHeader(navigator.currentUser().getAccessToken());

        apiService.getMessages(bearer,  msgId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (context != null && isAdded()) {

                    if (response.isSuccessful()) {

                        if (response.code() == 200) {
                            try
                            {
                                if (response.body() != null)
                                {
                                    String strResponse =  response.body().string();

                                    JSONObject responseJson = new JSONObject(strResponse);

                                    if(responseJson.getInt("code") == 0)
                                    {
                                        // SUCCESS, get Messages
                                        ApiGetChatMessages messageList = new Gson().fromJson(strResponse, ApiGetChatMessages.class);

                                        // Replaced on every load, so it holds only the latest
                                        // result.
                                        fetchedMessages = new ArrayList<>();
                                        fetchedMessages.addAll(messageList.getmResult());
                                        for (int i = 0; i < fetchedMessages.size(); i++) {
                                            ApiGetChatMessages.ApiFriendListInfo fetchedMessage = (ApiGetChatMessages.ApiFriendListInfo) fetchedMessages.get(i);

                                            // This local civilId hides the field of the same name.
                                            // It is the friend's creator code in friend mode, or
                                            // the signed-in user's own civil id in PHR mode, and
                                            // it is also stored as createdBy on every item built
                                            // below.
                                            String civilId = WebSocFragment.this.friendInfo!=null?WebSocFragment.this.friendInfo.getCreatedBy():navigator.currentUser().getCivilId();
                                            String messageBody = fetchedMessage.getMessageBody();
                                            String date = fetchedMessage.getCreatedDate();
                                            String subject = fetchedMessage.getSubject();
                                            String receivedBy = fetchedMessage.getReceivedBy();
                                            // The previous message id is turned into a string by
                                            // concatenation and passed as the toAddress argument
                                            // of the build methods.
                                            String prevMsgId = "" + fetchedMessage.getPrevMessageId();



                                            if(friendInfo !=null)
                                            {
                                                // In friend mode, entries written by the friend's
                                                // creator are drawn as incoming and every other
                                                // entry as outgoing.
                                                if(fetchedMessage.getCreatedBy().equals(civilId))
                                                    messagesAdapter.addToStart(buildRemoteMessage(subject, civilId, prevMsgId, messageBody, receivedBy,new Date(fetchedMessage.getCreatedDateTimeStamp())), true);
                                                else
                                                    messagesAdapter.addToStart(buildLocalMessage(subject, civilId, prevMsgId, messageBody, receivedBy,new Date(fetchedMessage.getCreatedDateTimeStamp())), true);
                                            }
                                            else
                                            {
                                                // In PHR mode, any entry flagged as blocked sets
                                                // blockedFlag to 1, and nothing here sets it back to
                                                // 0.
                                                if (fetchedMessage.getBloked() == 1) {
                                                    blockedFlag = 1;
                                                }
                                                // In PHR mode the test is reversed: entries not
                                                // written by the user's own civil id are incoming.
                                                if (!fetchedMessage.getCreatedBy().equals(civilId))
                                                    messagesAdapter.addToStart(buildRemoteMessage(subject, civilId, prevMsgId, messageBody, receivedBy, new Date(fetchedMessage.getCreatedDateTimeStamp())), true);
                                                else
                                                    messagesAdapter.addToStart(buildLocalMessage(subject, civilId, prevMsgId, messageBody, receivedBy, new Date(fetchedMessage.getCreatedDateTimeStamp())), true);

                                            }


                                        }

                                        // The blocked look is applied from history only outside
                                        // PHR access and when the chat was not opened with
                                        // initiatePhr.
                                        if(!isPhrAccess && !initiatePhr && (blockedFlag==1))
                                        {
                                            // chat was previously blocked
                                            setChatBlockedState();
                                        }
                                        // The adapter is attached after all history items are in
                                        // it, so the list first appears already filled.
                                        messagesList.setAdapter(messagesAdapter);
                                    }
                                }

                            }
                            catch (IOException | JSONException e)
                            {
                                e.printStackTrace();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);

                            }


                        }
                    } else {

                        if (response.code() == 401 || response.code() == 403) {

                            AppUtils.logout(context);
                        }


                        BottomSheetDialogs.Companion.showLayoutDialog(context);

                    }


                    // The loading indicator shown in onCreateView is hidden here for every
                    // response that arrives while the fragment is added.
                    hideLoadingIndicator();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context == null)
                    return;
                if (isAdded()) {

                    BottomSheetDialogs.Companion.showStringDialog(context);
                    hideLoadingIndicator();

                }
            }
        });
    }


        /**
         * A broadcast whose attVal extra is 1010 opens the system gallery picker for a result with
         * request code 1050; any other value is ignored.
         */
        private final BroadcastReceiver pickImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int attVal = intent.getIntExtra("attVal", 0);
                if ((attVal == 1010)) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 1050);
                }
            }
        };


    /**
     * Receives the outcome of the block choice dialog shown by onBlockClick over the
     * "blockchat_selection" local broadcast, registered in onStart and unregistered in onStop.
     */
    private final BroadcastReceiver blockChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int attVal = intent.getIntExtra("attVal", 0);
            // 2002 sends a block request from the user's civil id.
            if (attVal == 2002) // block chat has been chosen
            {
                // The recipient is the friend's creator code when the chat was opened from the
                // friend list with PHR access, and otherwise the civilId given to newInstance.
                if(friendInfo!=null && isPhrAccess)
                    sendBlockRequest(navigator.currentUser().getCivilId(),friendInfo.getCreatedBy(),1);
                else
                    sendBlockRequest(navigator.currentUser().getCivilId(),civilId,1);

            } else if (attVal == 2003) {

                // For 2003 no request is sent; only the block button that onBlockClick disabled is
                // enabled again.
                blockButton.setEnabled(true);
            }
        }
    };

/**
 * These keys must match the ones read in onCreate. Without PARAM_API_FRIEND_INFO, the fragment runs as a
 * PHR conversation.
 */
public static WebSocFragment newInstance(String messageId, String civilId,boolean initiatePhr) {

    WebSocFragment fragment = new WebSocFragment();
    Bundle args = new Bundle();

    args.putString("PARAM_API_Message_ID", messageId);
    // The civil id is stored with putSerializable but read back in onCreate with getString, which
    // works because a String is Serializable.
    args.putSerializable("PARAM_CIVIL_ID", civilId);
    args.putBoolean("PARAM_IS_INITIATE_PHR", initiatePhr);

    fragment.setArguments(args);
    return fragment;


}

    /**
     * Builds the friend-list mode; phrAccess goes under the key "PARAM1", which onCreate reads
     * into isPhrAccess.
     */
    public static WebSocFragment newInstance(ApiFriendChatListHolder.Result.ApiFriendListInfo friendInfo, boolean phrAccess) {

        WebSocFragment fragment = new WebSocFragment();
        Bundle args = new Bundle();

        args.putSerializable("PARAM_API_FRIEND_INFO", friendInfo);
        args.putBoolean("PARAM1", phrAccess);


        fragment.setArguments(args);
        return fragment;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chatScreenActive is set here and cleared at the end of onDetach.
        AppConstants.chatScreenActive = true;
        if (getArguments() != null) {


            // Whether a friend object is present decides the mode for the rest of the fragment;
            // the other keys are only read when it is absent.
            if (getArguments().getSerializable("PARAM_API_FRIEND_INFO") != null) {

                friendInfo = (ApiFriendChatListHolder.Result.ApiFriendListInfo) getArguments().getSerializable("PARAM_API_FRIEND_INFO");
                isPhrAccess = getArguments().getBoolean("PARAM1");
                // chat called directly from the friends list
            } else {

                messageId = getArguments().getString("PARAM_API_Message_ID");
                civilId = getArguments().getString("PARAM_CIVIL_ID");
                initiatePhr = getArguments().getBoolean("PARAM_IS_INITIATE_PHR");
            }
        }

        // host is already set because Android calls onAttach before onCreate.
        host.setBottomBarVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;

        // The hosting activity must implement both FragmentNavigator and NavigationHost; otherwise
        // these casts throw a ClassCastException.
        navigator = (FragmentNavigator) context;
        host = (NavigationHost) context;

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new connection is set up only when no client exists or the existing one is not
        // connected, so returning to the screen does not open a second socket.
        if(stompClient!=null)
        {
            if(!stompClient.isConnected())
            {
                setupChatConnection();
            }
        }
        else
            setupChatConnection();



    }

    @Override
    public void onStart(){
        super.onStart();
        // This registration pairs with the unregister in onStop, using the same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(blockChatReceiver, new IntentFilter("blockchat_selection"));

    }

    @Override
    public void onStop(){
        super.onStop();
        // Unregistering in onStop means block choices are not received while the fragment is
        // stopped.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(blockChatReceiver);

    }


    /**
     * Replaces any existing client: its subscriptions are disposed and it is disconnected before a
     * new client is created for chatTopic.
     */
    public void connectStomp(String chatTopic)
    {
        String accessToken = navigator.currentUser().getAccessToken();
        if (stompClient != null) {
            // Disposing the lifecycle subscription before disconnect keeps the old client's CLOSED
            // event from reaching onLifecycleEvent, which would otherwise call connectStomp again.
            if (lifecycleSubscription != null)
                lifecycleSubscription.dispose();
            if (topicSubscription != null)
                topicSubscription.dispose();
            stompClient.disconnect();
        }
        // The access token is passed as the "code" query parameter of the websocket URL, which
        // goes through ApiUtils.serverUrl.
        stompClient = StompClientFactory.create(WebSocket.class, ApiUtils.serverUrl("wss://portal.example/nehrapi/websocket?code=" + accessToken));

            // Receive messages on the topic
        String destination  = "" + chatTopic;
        // Each frame on the topic goes to onFrame, which moves it to the UI thread before any view
        // is touched.
        topicSubscription = stompClient.topic(destination).subscribe(frame -> onFrame((StompFrame) frame));

            // Handle Lifecycle events
        lifecycleSubscription = stompClient.lifecycle().subscribe(event -> onLifecycleEvent(chatTopic, (LifecycleEvent) event));

        // Connect to server
        if(!stompClient.isConnected())
            stompClient.connect();
    }

    private void onLifecycleEvent(String chatTopic, LifecycleEvent lifecycleEvent) {
        // Once the screen is gone its connection is not renewed, connected or not.
        if (!isAdded()) return;
        // OPENED is only logged. ERROR and CLOSED both call connectStomp, which builds a new
        // client rather than reusing this one; other event types are ignored.
        switch (lifecycleEvent.getType()) {
            case OPENED:
                Log.e("TagSocket", "WEBSOCFRAGMENT Stomp connection opened");

                break;

            case ERROR:
                Log.e("TagSocket", "WEBSOCFRAGMENT Error occured from the server. - retry");

                    connectStomp(chatTopic);

                break;

            case CLOSED:
                Log.e("TagSocket", "WEBSOCFRAGMENT Stomp connection closed");
                    connectStomp(chatTopic);

                break;
        }
    }

    /**
     * A frame that arrives after the fragment has lost its activity is dropped, not queued.
     */
    private void onFrame(StompFrame stompFrame) {

        // The frame is handled on the UI thread through runOnUiThread. When getActivity() returns null, the
        // frame is dropped.
        if (getActivity() != null)
        getActivity().runOnUiThread(() ->
        {
            processFrame(stompFrame);
        });
    }

    // Process the received Stomp message
    private void processFrame (StompFrame stompFrame) {


        try {
            // The frame payload must be a JSON object with the keys read below; a missing key
            // throws and the catch at the end drops the frame.
            JSONObject body = new JSONObject(stompFrame.getPayload());

            // reset message Id
            if(pendingSends > 0)
            {
                // The thread id the server assigned comes back as prevMessageId, so later sends
                // from a new PHR conversation continue that thread through buildSendParams.
                messageId = body.getString("prevMessageId");
                pendingSends = 0;
            }

            // the echo of each of our own sends is skipped once
            if(this.echoPending == 0 || !body.getString("createdBy").equals(ownCode))
            {
                // Our own frames reach this point only when no echo is pending, and they are drawn
                // as outgoing.
                if (body.getString("createdBy").equals(ownCode)) {
                    messagesAdapter.addToStart(buildLocalMessage(body.getString("subject"),
                            body.getString("createdBy"), body.getString("prevMessageId"), body.getString("messageBody"),
                            body.getString("receivedBy"), parseDate(body.getString("createdDate"))), true);

                } else {
                    // A createdBy that is empty or the literal text "null" means no sender, and
                    // only the block state is taken from such a frame.
                    if (!body.getString("createdBy").isEmpty() && !body.getString("createdBy").equals("null")) {

                            if (body.getInt("bloked") == 1)
                            {
                                // The adapter item with id "1000" is removed before the blocking
                                // message is added, and the screen then switches to the blocked
                                // look.
                                messagesAdapter.deleteById("1000");
                                messagesAdapter.addToStart(buildRemoteMessage(body.getString("subject"),
                                        body.getString("createdBy"), body.getString("prevMessageId"), body.getString("messageBody"),
                                        body.getString("receivedBy"), parseDate(body.getString("createdDate"))), true);
                                setChatBlockedState();
                            }
                            else
                            {
                                messagesAdapter.addToStart(buildRemoteMessage(body.getString("subject"),
                                        body.getString("createdBy"), body.getString("prevMessageId"), body.getString("messageBody"),
                                        body.getString("receivedBy"), parseDate(body.getString("createdDate"))), true);
                            }
                    } else { // sender not known, only the block state is updated
                        // A sender-less frame changes the block state only outside PHR access,
                        // through applyBlockState, which also enables or disables the input.
                        if (!isPhrAccess)
                        {
                                if (body.getInt("bloked") == 1)
                                {
                                    applyBlockState("Y");
                                }
                                else
                                {
                                    applyBlockState("N");
                                }
                        }
                    }
                }
            }
            else
                echoPending--;

        } catch (Throwable t) {

            // Any Throwable, such as bad JSON or a missing key, drops the frame silently; changes
            // made before the failure, such as a new messageId, remain.
            return;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and kept. On later calls it is detached from its old parent
        // and returned, so the adapter and views survive and the history is not loaded twice.
        if (this.rootView == null) {
            {

                // The selected language "en" picks the default layout; every other value picks the
                // localized layout.
                if(AppUtils.getSelectedLanguage(context).equals("en"))
                {
                    this.rootView = inflater.inflate(LayoutRes.webSocFragment, container, false);

                }
                else
                {
                    this.rootView = inflater.inflate(LayoutRes.webSocFragmentLocalized, container, false);

                }
            }
            // Cancels all notifications this app is showing as soon as the chat view is first
            // created.
            cancelNotifications();

            loadingIndicator = this.rootView.findViewById(AppResourceIds.loadingIndicator);

            TextView nameTextView = this.rootView.findViewById(AppResourceIds.titleText);
            ImageButton attachButton = this.rootView.findViewById(AppResourceIds.attachButton);
            blockButton = this.rootView.findViewById(AppResourceIds.blockButton);

            blockButton.setOnClickListener(this::onBlockClick);
            attachButton.setOnClickListener(this::onAttachClick);

            // The indicator stays visible until loadMessages gets a reply or loadInitialMessages
            // finds no thread to load.
            showLoading();
            // The Retrofit service must exist before loadInitialMessages runs below, because
            // loadMessages and sendBlockRequest both use it.
            this.apiService = ApiUtils.retrofit("https://portal.example/nehrapi/", context).create(ApiService.class);

            // ChatKit calls this loader for avatar URLs, and it hands them to Picasso.
            ImageLoader imageLoader = (imageView, url, payload) -> {
                loadImage(imageView, url, payload);
            };


            messagesList = this.rootView.findViewById(AppResourceIds.messagesList);
            messageInput = this.rootView.findViewById(AppResourceIds.messageInput);
            messageInput.setInputListener(this);
            messageInput.setTypingListener(this);
            messageInput.setAttachmentsListener(this);

            // The attachment and text field views are looked up inside ChatKit's MessageInput by
            // the library's own ids.
            attachmentButton = messageInput.findViewById(com.stfalcon.chatkit.R.id.attachmentButton);
            attachmentButton.setBackgroundColor(getResources().getColor(ColorRes.attachmentBackground)); // to set the button fixed color.

            inputField = messageInput.findViewById(com.stfalcon.chatkit.R.id.messageInput);
            // Sender id "1" is the id given to local users in buildLocalMessage; items with any
            // other user id are drawn as incoming.
            messagesAdapter = new MessagesListAdapter<>("1", imageLoader);
            messagesAdapter.setOnMessageClickListener(this);
            messagesAdapter.setOnMessageLongClickListener(this);

            // The fragment tag doubles as the chat title and is shortened to three words at most.
            if (getTag() != null) {
                nameTextView.setText(shortenTitle(getTag()));

            }

            loadInitialMessages();

        } else if (this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }


    public void loadInitialMessages()
    {
        // Sets ownCode to match the createdBy that buildSendParams will send, then loads the
        // thread if one is known.
        if(friendInfo!=null)
        {
            if(isPhrAccess)
            {
                // clicked friend from PHR, call with friendInfo
                ownCode = navigator.currentUser().getCivilId();
                loadMessages(friendInfo.getMessageId());
            }

            else
            {
                // The block button is hidden in a friend-list conversation without PHR access.
                blockButton.setVisibility(View.INVISIBLE);
                ownCode = navigator.getProfile().getCode();
                loadMessages(friendInfo.getMessageId());

            }

        }
        else
        {
            // call new instance from PHR, always is me
            ownCode = navigator.currentUser().getCivilId();

            // A PHR conversation with a known messageId loads that thread; without one there is no
            // history.
            if(messageId!=null)
                loadMessages(messageId);
            else
            {
                // no existing messages to load
                hideLoadingIndicator();
                // The adapter is attached empty so that live frames and sent messages have a list
                // to appear in.
                messagesList.setAdapter(messagesAdapter);
            }


        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the session if it is still connected; resetSession keeps the connection from
        // being renewed.
        if(stompClient != null && stompClient.isConnected())
            resetSession();

    }
    @Override
    public void onDetach()
    {
        super.onDetach();

        // The session is closed here as well, since onDetach may run without onDestroy running
        // first.
        if(stompClient != null && stompClient.isConnected())
            resetSession();

        // In friend mode the bottom bar hidden in onCreate comes back only for PHR access or when
        // the listed chat was opened from PHR.
        if(friendInfo!=null)
        {
            if(isPhrAccess  || friendInfo.isAccessFromPHR())
                host.setBottomBarVisibility(View.VISIBLE);
        }
        if(friendInfo==null && initiatePhr)
            host.setBottomBarVisibility(View.VISIBLE);

        // Without friendInfo the bottom bar is always restored, which makes the initiatePhr check
        // above redundant, and handleExit decides where navigation goes.
        if(friendInfo==null) // opened from PHR
        {
            host.setBottomBarVisibility(View.VISIBLE);
            handleExit();

        }

        // Cleared last so the flag set in onCreate stays true for the whole time the chat is
        // attached.
        AppConstants.chatScreenActive = false;
    }

    private void handleExit()
    {
        // Every branch closes a still-connected session; only a PHR-started conversation without a
        // messageId also clears fragments and goes to the PHR home screen.
        if(initiatePhr)
        {
            // if there is a message id, we are building on the current session
            if(messageId!=null)
            {
                if(stompClient != null && stompClient.isConnected())
                    resetSession();

            }
            else
            {
                // a new session was started, go back to the PHR home screen
                if(stompClient != null && stompClient.isConnected())
                    resetSession();
                // Fragments are cleared before navigating so the home screen is not placed on top
                // of the old ones.
                clearChildFragments();
                navigator.navigateTo(HomePHRFragment.newInstance(), HomePHRFragment.class.getSimpleName());
            }
        }
        else
        {

            if(stompClient != null && stompClient.isConnected())
                resetSession();
        }
    }

    private void clearChildFragments()
    {
        // Every fragment in the parent manager is removed, each in its own transaction, and that
        // can include this fragment.
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved, which can happen during detach.
            transaction.remove(fragment).commitAllowingStateLoss();
        }


        // Child fragments of this fragment are removed the same way.
        fragments = getChildFragmentManager().getFragments();
        iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment).commitAllowingStateLoss();
        }


    }


    private void setupChatConnection() {
        // Without a signed-in user only an alert is shown, stompClient stays null, and the next
        // onResume tries again.
        if(!navigator.isLoggedIn())
        {
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.alertTitle), context.getResources().getString(StringRes.alertMessage), context.getResources().getString(StringRes.alertButton), DrawableRes.alertIcon);
            return;

        }

        // Every branch sets blockedFlag and the block icon, and ends with topic built, before
        // connecting.
        if(friendInfo!=null)
        {
            if(isPhrAccess)
            { // from PHR, use the friend's cached photo as avatar

                // The friend's photo is read from PersonImageCache as Base64 text, decoded to a
                // Bitmap, and written to a JPEG file whose URI becomes the avatar.
                if(PersonImageCache.hasImage(context,"personImage",friendInfo.getCreatedBy()))
                {
                    String image = PersonImageCache.getImage(context,"personImage",friendInfo.getCreatedBy());

                    byte[] imageBytes = Base64.decode(image, Base64.NO_WRAP);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    try {
                        avatarUri = saveBitmapToFile(context, bitmap);
                    } catch (IOException e) {
                        // If the file cannot be written, the avatar falls back to a packaged male
                        // or female drawable: a sex code of "m" in any case means male, and
                        // anything else means female.
                        if(friendInfo.getSexCode().equalsIgnoreCase("m"))
                            avatarUri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarMale);
                        else
                            avatarUri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarFemale);

                    }

                }
                else
                {
                    if(friendInfo.getSexCode().equalsIgnoreCase("m"))
                        avatarUri =  Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarMale);
                        else
                    avatarUri =  Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarFemale);
                }


                // applyPhrBlockState hides the attachment button and sets only the flag and icon;
                // the input field is left enabled.
                applyPhrBlockState(friendInfo.getChatBlocked());
                // With PHR access the topic has the user's civil id first and the friend's creator
                // code second.
                topic = "/topic/chat/" + navigator.currentUser().getCivilId() + "/" + friendInfo.getCreatedBy();
            }
            else
            { // from MyFriend, created by is friend
                // Without PHR access applyBlockState also enables or disables the input field
                // according to the stored status.
                applyBlockState(friendInfo.getChatBlocked());
                // Here the friend's creator code comes first and the profile code second.
                topic = "/topic/chat/" + friendInfo.getCreatedBy() + "/" + navigator.getProfile().getCode();

            }
        }
        else
        {
            // sending new message

            if (initiatePhr)
            { // from PHR
                // A PHR-started conversation takes its block status from
                // AppConstants.phrChatBlocked; otherwise it starts unblocked.
                applyPhrBlockState(AppConstants.phrChatBlocked);

            }
            else
            {
                applyPhrBlockState("N");
            }

            // initNewConversation also attaches the adapter and builds the topic for this mode.
            initNewConversation();
        }


        // Without a network, no client is created and topic is left as built. The next call from
        // onResume tries again because stompClient is still null.
        if(NetworkUtils.isConnected(context))
        {
            try {

                connectStomp(topic);

            } catch (Exception e) {

            }
        }
    }



    public void initNewConversation() {
        // This local civilId is the signed-in user's and is used only for the avatar; the topic
        // below uses this.civilId, the one passed to newInstance.
        String civilId = navigator.currentUser().getCivilId(); // from PHR, created by me

        // The user's own cached photo goes through the same Base64-to-JPEG path as the friend
        // photo; if there is no photo or the write fails, the male drawable is used.
        if (PersonImageCache.hasImage(context, "personImage", civilId)) {
            String image = PersonImageCache.getImage(context, "personImage", civilId);
            byte[] imageBytes = Base64.decode(image, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            try {
                avatarUri =  saveBitmapToFile(context, bitmap);
            } catch (IOException e) {
                avatarUri =  Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarMale);
            }

        } else {
            avatarUri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + DrawableRes.avatarMale);
        }
        // The adapter is attached here because this mode may not load any history.
        messagesList.setAdapter(messagesAdapter);
        // Build the topic for the new session
        topic = "/topic/chat/" + navigator.currentUser().getCivilId() + "/" + this.civilId;

    }


    public void sendStompMessage(String topic,JSONObject payload) {

        // With no client yet the message is dropped and echoPending is not raised, so a later
        // frame from ownCode will not be mistaken for this send's echo.
        if (stompClient == null)
            return;
        // The count is raised before sending, so a reply arriving very fast is still treated as the
        // echo.
        echoPending++;
        // Every payload goes to the fixed destination "/app/chat"; subscribe() is called without
        // handlers, so neither the outcome nor an error is observed.
        stompClient.send("/app/chat", (payload.toString())).subscribe();


    }

    /** Ends the websocket session: its connection closes and is not renewed. */
    private void resetSession() {
        // The lifecycle subscription is disposed before disconnecting so the CLOSED event never
        // reaches onLifecycleEvent.
        lifecycleSubscription.dispose();
        stompClient.disconnect();
    }

    @Override
    public boolean onSubmit(CharSequence input) {

        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // The typed text is drawn at once as a local message with subject "Portal" and the user's
        // civil id, using the current time; the server's echo of it is later skipped through
        // echoPending.
        Calendar now = Calendar.getInstance();
        // local echo of the typed message
        messagesAdapter.addToStart(buildLocalMessage("Portal", navigator.currentUser().getCivilId(), "", input.toString(), "", now.getTime()), true);

        // Only PHR conversations wait for the thread id coming back in the next frame.
        if(friendInfo == null)
            pendingSends++;

        // The payload is built from the typed text with buildSendParams; the topic argument does
        // not change where sendStompMessage sends it.
        sendStompMessage(topic,buildSendParams(""+input));



        // Returning true tells ChatKit's MessageInput that the input was accepted, so the text
        // field is cleared.
        return true;


    }

    @Override
    public void onStartTyping() {


    }

    @Override
    public void onStopTyping() {

    }

    /**
     * Shows a short toast, then copies the message text to the clipboard.
     */
    public void copyMessage( ChatMessage chatMessage) {
        Context ctx = context;
        Toast toast = Toast.makeText(ctx, ctx.getResources().getString(StringRes.messageCopied), Toast.LENGTH_SHORT);
        toast.show();

        copyToClipboard(chatMessage.getText());
    }

    @Override
    public void onMessageClick(IMessage message) {
        // A single tap on any message copies its text.
        copyMessage((ChatMessage) message);


    }

    @Override
    public void onMessageLongClick(IMessage message) {
    }

    /**
     * Selects the message when the type is 1 and otherwise only reports that there is no custom
     * content.
     */
    @Override
    public boolean hasContentFor(IMessage message, byte type) {

        return handleSelection( (ChatMessage) message, type);
    }


    /**
     * Disables the block button and shows the blocked hint, but does not disable the input field;
     * setInputEnabled does that.
     */
    public void setChatBlockedState() {
        inputField.setHint(context.getResources().getString(StringRes.chatBlockedHint));
        blockButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.blockedIcon));
        blockButton.setEnabled(false);

    }

    /**
     * The opposite of setChatBlockedState: the normal hint, the unblocked icon and an enabled
     * button.
     */
    public void setBlockEnabled() {
        inputField.setHint(context.getResources().getString(StringRes.typeMessageHint));
        blockButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.unblockedIcon));
        blockButton.setEnabled(true);

    }


    private void onBlockClick(View v) {
        // Disabled at once so repeated taps cannot start a second request; the response handlers
        // or the 2003 broadcast enable it again.
        blockButton.setEnabled(false);

        // While unblocked, the choice dialog is shown and its result arrives through
        // blockChatReceiver; while blocked, the unblock request is sent directly without asking.
        if(blockedFlag == 0)
            BottomSheetDialogs.Companion.showChoiceDialog(context);
        else
        {
            if(friendInfo!=null && isPhrAccess)
                sendBlockRequest(navigator.currentUser().getCivilId(),friendInfo.getCreatedBy(),0);
            else
                sendBlockRequest(navigator.currentUser().getCivilId(),civilId,0);
        }

    }


    private void onAttachClick(View v) {

        // The host shows the attachment choices; a gallery choice is expected back as the 1010
        // broadcast that pickImageReceiver handles.
        host.showAttachmentOptions();


    }
    @Override
    public void onAddAttachments(){

        // Each call flips sendEnabled, so two calls return it to its starting value.
        sendEnabled = !sendEnabled;

    }

    private static void loadImage(ImageView imageView, String url, Object payload) {

        // Picasso loads the URL, which here is either a file URI or an android.resource URI, into
        // the avatar view.
        Picasso.get().load(url).into(imageView);


    }

    public boolean handleSelection(ChatMessage chatMessage, byte actionType) {

        // Type 1 marks the message as selected, and the result is false for every type.
        if (actionType == 1) {
            chatMessage.select();
        }
        return false;
    }

    public  Date parseDate(String date)
    {
        // The text must be day, three-letter month in English, four-digit year, then hour and
        // minute on a 24-hour clock; anything else is logged and replaced by the current time.
        SimpleDateFormat formatter=new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
        Date convertedDate;
        try {
            convertedDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            convertedDate = new Date();

        }
        return convertedDate;

    }

    private void copyToClipboard(String text) {
        Context context = this.context;
        // The application context's clipboard service is used, and the copied-message text doubles
        // as the clip label.
        ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getResources().getString(StringRes.messageCopied), text);
        clipboard.setPrimaryClip(clip);
    }

    private void cancelNotifications() {

        // cancelAll clears every notification this app is showing, not only chat ones.
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

    }

    private void applyBlockState(String chatBlockStatus) {

        // if ever this chat had been blocked before, hide attachment button
         attachmentButton.setVisibility(View.GONE);
        // Only "N" counts as unblocked; every other value, including "Y", blocks the chat and
        // disables the input field.
        if (chatBlockStatus.equals("N")) {
            blockedFlag = 0;
            setBlockEnabled();
            setInputEnabled(0);


        } else {
            blockedFlag = 1;
            setChatBlockedState();
            setInputEnabled(1);


        }
    }

    public Uri saveBitmapToFile(Context context, Bitmap bitmap) throws IOException {

        // The file name is the current time in milliseconds, so each call writes a new file in the
        // app's files directory rather than replacing an earlier one.
        File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".jpeg");

        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90, and the try-with-resources closes the stream even if
            // compress fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);

    }

    private void applyPhrBlockState(String chatBlockStatus) {
        // if ever this chat had been blocked before, hide attachment button
        attachmentButton.setVisibility(View.GONE);
        // Only "N" clears the flag; every other value sets it to 1 and shows the blocked icon,
        // while the hint, the input field and the button's enabled state stay as they were.
        if (chatBlockStatus.equals("N")) {

            blockedFlag = 0;
            blockButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.unblockedIcon));

        } else {

                blockedFlag = 1;
                blockButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.blockedIcon));
        }
    }

    private void setInputEnabled(int blocked) {

        // 0 makes the field focusable and editable; any other value empties it and makes it
        // non-focusable. The attachment button is hidden either way.
        if (blocked == 0) {

            inputField.setFocusable(true);
            inputField.setFocusableInTouchMode(true);
            inputField.setEnabled(true);
            attachmentButton.setVisibility(View.GONE);
        }
        else {

            inputField.setText("");
            inputField.setFocusable(false);
            inputField.setFocusableInTouchMode(false);
            inputField.setEnabled(false);
            attachmentButton.setVisibility(View.GONE);
            sendEnabled = true;
        }
    }

    // keeps the first two words and the last word of the title
    private String shortenTitle(String title) {
        // Twelve words w1 to w12 give "w1 w2 w12", and "a b" stays "a b".
        String[] words = title.split(" ");
        // split(" ") counts empty strings between repeated spaces as words, so "a  b c" becomes
        // "a", "", "b", "c" and is shortened to "a  c".
        if (words.length > 2) {
            title = words[0] + " " + words[1] + " " + words[words.length - 1];
        }
        return title;
    }


}
