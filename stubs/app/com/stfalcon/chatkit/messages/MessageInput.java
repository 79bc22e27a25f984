package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.stfalcon.chatkit.R;

/**
 * Stand-in for ChatKit's MessageInput (the library is not served by any registry here): the row
 * under a conversation with an attachment button (R.id.attachmentButton), the text field
 * (R.id.messageInput) and a send button (R.id.messageSendButton, enabled while there is text).
 * Send hands the text to the InputListener and clears the field when it is accepted; the
 * attachment button reports to the AttachmentsListener; typing starts, and stops after a pause,
 * for the TypingListener. Only the members the app calls.
 */
public class MessageInput extends LinearLayout implements TextWatcher {

    private static final long TYPING_PAUSE_MS = 1500;

    private final EditText input;
    private final ImageButton sendButton;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean typing;
    private final Runnable typingStopped = () -> {
        typing = false;
        if (typingListener != null) {
            typingListener.onStopTyping();
        }
    };

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageButton attachmentButton = new ImageButton(context);
        attachmentButton.setId(R.id.attachmentButton);
        attachmentButton.setImageResource(android.R.drawable.ic_input_add);
        attachmentButton.setContentDescription("Attach");
        attachmentButton.setOnClickListener(v -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
        addView(attachmentButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setId(R.id.messageInput);
        input.setMaxLines(5);
        input.addTextChangedListener(this);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        sendButton = new ImageButton(context);
        sendButton.setId(R.id.messageSendButton);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setContentDescription("Send");
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> submit());
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    private void submit() {
        if (inputListener != null && inputListener.onSubmit(input.getText())) {
            input.setText("");
        }
        if (typing) {
            removeCallbacks(typingStopped);
            typingStopped.run();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        sendButton.setEnabled(s.toString().trim().length() > 0);
        if (s.length() > 0) {
            if (!typing) {
                typing = true;
                if (typingListener != null) {
                    typingListener.onStartTyping();
                }
            }
            removeCallbacks(typingStopped);
            postDelayed(typingStopped, TYPING_PAUSE_MS);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /** Receives the text to send; true when it is accepted and the field may be cleared. */
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
