/*
 * Runs a two-person chat about one ad, stored on a Parse backend. onCreate reads the recipient and
 * ad ids from the launching intent and chains background lookups: first the recipient user, then
 * the ad, then findConversation. findConversation either loads a conversation that exists in
 * either direction or saves a new one, and only then does initializeMessage build a ParseMessenger
 * and enable sending. Text sends and photo picks go through that messenger, and each successful
 * save or incoming push reloads the whole list through refreshMessages and make. The isConv flag
 * records whether the conversation already existed or has had a message sent; if not, onDestroy
 * deletes it.
 */
package com.torbenia.jui.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.torbenia.jui.MainActivity;
import com.torbenia.jui.R;
import com.torbenia.jui.adapter.MessageAdapter;
import com.torbenia.jui.dialogz.ErrorDialog;
import com.torbenia.jui.dialogz.FotoDialog;
import com.torbenia.jui.parseHelper.Ads;
import com.torbenia.jui.parseHelper.AnonimousOnPushReceiveListener;
import com.torbenia.jui.parseHelper.AnonimousParsePushReceiver;
import com.torbenia.jui.parseHelper.Conversation;
import com.torbenia.jui.parseHelper.ParseFileUploader;
import com.torbenia.jui.parseHelper.User;
import com.torbenia.jui.viewers.ImageViewerActivity;

import in.mayanknagwanshi.imagepicker.imagePicker.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class MessengerActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; callers put the recipient's object id and the ad's
     * object id under them.
     */
    public static String EXTRA_USER_TO_ID = "user_to_id";
    public static String EXTRA_AD_ID = "ads_to_id";
    /**
     * Both start as the intent values and are overwritten with the fetched objects' own ids once
     * the lookups succeed.
     */
    private String userToId;
    private String adId;
    private ListView mMessageList;

    /**
     * One list instance for the activity's life: refreshMessages clears and refills it, the
     * adapter shows it, and image taps index into it by position.
     */
    private List<Message> mMessages;
    private User userTo;
    private User userFrom;
    private Ads ads;
    private String userFromId;
    private String adsText;
    private Intent mProfileIntent;
    private ParseMessenger mParseMessenger;
    private FloatingActionButton mAttachImageButton;
    private FloatingActionButton mSendMsgBtn;
    private EditText mMsgText;
    private MessageAdapter mMessageAdapter;
    /**
     * Null until findConversation finds one or newConversationz saves one; the send callbacks and
     * deleteConv use it.
     */
    private Conversation conversation;
    private ParseFileUploader mParseFileUploader;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    protected static final int SELECT_FILE = 2;
    /**
     * Image results are matched by the picker's own request codes in onActivityResult, not by
     * this field.
     */
    private int PICK_IMAGE_REQUEST = SELECT_FILE;
    /**
     * Holds the last picked photo as a file; each new pick replaces it.
     */
    private ParseFile mImageForSendFile = null;
    /**
     * False means the conversation was created on this screen and nothing has been sent yet, so
     * onDestroy removes it; an existing conversation or any send sets it true.
     */
    private Boolean isConv = false;
    /**
     * Follows the photo upload's progress.
     */
    ProgressBar progressBar;

    Activity activity;

    ImagePicker imagePicker;
    private static final String DEMO_PHOTO_PATH = "PhotoDir";
    /**
     * Both storage permissions are requested together when write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);
        // Set up the custom actionbar

        ActionBar actionBar = getSupportActionBar();
        // Home icon and title are hidden so the inflated custom_actionbar layout fills the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0);
        activity = this;
        // On Android O and newer the requested orientation is left as declared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        // The listener is set through a static method, so each push delivered while it is
        // registered triggers a delayed reload of this activity's list.
        AnonimousParsePushReceiver.setOnPushReceiveListener( new OnPushReceiveListener());
        verifyStoragePermissions(this);
        mProfileIntent = getIntent();
        mMessageList = findViewById(R.id.message_list);
        mMessageList.setOnItemClickListener(new OnMessageItemClickListener());
        userToId = mProfileIntent.getStringExtra(EXTRA_USER_TO_ID);
        adId = mProfileIntent.getStringExtra(EXTRA_AD_ID);

        // The logged-in user is always the sender; its id is read straight away, so the screen
        // needs a logged-in user.
        userFrom = (User) User.getCurrentUser();

        userFromId = userFrom.getObjectId();
        mMessages = new ArrayList<>();

        // The lookups are nested because the ad query needs userTo to be set first, and
        // findConversation needs both the user and the ad.
        User.getUserQuery().getInBackground(userToId, new GetCallback<User>() {
            @Override
            public void done(User user, ParseException e) {
                if (e != null) {
                    new ErrorDialog(MessengerActivity.this, e.getMessage()).show();
                    return;
                }
                userTo = user;
                userToId = userTo.getObjectId();

                Ads.getAdsQuery().getInBackground(adId, new GetCallback<Ads>() {
                    @Override
                    public void done(Ads ads, ParseException e) {
                        // Only a found ad leads on to the conversation lookup; a failed lookup
                        // stops here and shows the dialog.
                        if (e == null) {
                            MessengerActivity.this.ads = ads;
                            adId = MessengerActivity.this.ads.getObjectId();
                            adsText = MessengerActivity.this.ads.getAdsText();
                            findConversation();
                        } else {
                            PrettyDialog pDialog = new PrettyDialog(MessengerActivity.this);
                            pDialog.setTitle(getResources().getString(R.string.ananimous))
                                    .setMessage(getResources().getString(R.string.no_message))
                                    .addButton(
                                            "Ok",
                                            R.color.pdlg_color_white,
                                            R.color.colorPrimaryDark,
                                            new PrettyDialogCallback() {
                                                @Override
                                                public void onClick() {
                                                    // Pressing Ok opens MainActivity with a fade; this
                                                    // activity is not finished here.
                                                    Intent intent = new Intent(MessengerActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                    pDialog.dismiss();
                                                }
                                            }
                                    )
                                    .show();
                        }
                    }
                });
            }
        });
        mSendMsgBtn = findViewById(R.id.btn_send_msg);
        mAttachImageButton = findViewById(R.id.button_attach_image);
        mMsgText = findViewById(R.id.txt_msg);
        progressBar = findViewById(R.id.progress_bar);
        // Stays disabled until initializeMessage has a messenger, so a tap before then cannot
        // reach a null mParseMessenger.
        mSendMsgBtn.setEnabled(false);
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully empty field is ignored; text of spaces alone is still sent, because
                // isEmpty does not trim.
                if(!mMsgText.getText().toString().isEmpty()) {
                    // The sent text is the last-message preview; text typed while it is saved
                    // stays in the field, and so does the text whose save failed.
                    final String text = mMsgText.getText().toString();
                    mParseMessenger.SendMessage(text, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                new ErrorDialog(MessengerActivity.this, e.getMessage()).show();
                                return;
                            }
                            // The conversation's preview is changed only after the message save
                            // succeeds; saveEventually queues the update if the device is offline.
                            conversation.put(Conversation.CON_LAST_MESSAGE, text);
                            conversation.saveEventually();
                            refreshMessages();
                            isConv = true;
                            if (mMsgText.getText().toString().equals(text)) mMsgText.setText("");
                        }
                    }, new SendCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    });
                }
            }
        });
        mAttachImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FotoDialog dialog = new FotoDialog(MessengerActivity.this);
                dialog.show();
                dialog.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gallery pick: one photo only, with an exporting size of 1000 passed to
                        // the picker.
                        EZPhotoPickConfig config = new EZPhotoPickConfig();
                        config.photoSource = PhotoSource.GALLERY;
                        config.isAllowMultipleSelect = false;
                        config.exportingSize = 1000;
                        EZPhotoPick.startPhotoPickActivity( MessengerActivity.this, config);
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EZPhotoPickConfig config = new EZPhotoPickConfig();
                        config.photoSource = PhotoSource.CAMERA;
                        // Camera shots are stored under the DEMO_PHOTO_PATH directory and also
                        // added to the device gallery.
                        config.storageDir = DEMO_PHOTO_PATH;
                        config.needToAddToGallery = true;
                        config.exportingSize = 1000;
                        EZPhotoPick.startPhotoPickActivity( MessengerActivity.this, config);
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Looks for the ad's conversation with either user as starter. For example, if A first wrote
     * to B about ad X, the stored conversation has from=A and to=B; when B opens the chat with A,
     * query2 matches it.
     */
    private void findConversation() {
        ParseQuery<Conversation> query = Conversation.getParseConversation();
        query.whereEqualTo(Conversation.CON_ADS, ads);
        query.whereEqualTo(Conversation.CON_USER_TO, userTo);
        query.whereEqualTo(Conversation.CON_USER_FROM, userFrom);

        ParseQuery<Conversation> query2 = Conversation.getParseConversation();
        query2.whereEqualTo(Conversation.CON_ADS, ads);
        query2.whereEqualTo(Conversation.CON_USER_TO, userFrom);
        query2.whereEqualTo(Conversation.CON_USER_FROM, userTo);

        List<ParseQuery<Conversation>> queries = new ArrayList<ParseQuery<Conversation>>();
        queries.add(query);
        queries.add(query2);

        ParseQuery<Conversation> mainQuery = ParseQuery.or(queries);

        mainQuery.findInBackground(new FindCallback<Conversation>() {
            @Override
            public void done(List<Conversation> conversations, ParseException e) {

                if (e == null) {
                    // No match creates a conversation now; isConv stays false so it is dropped on
                    // destroy unless a message is sent.
                    if (conversations.size() == 0) {
                        newConversationz();
                        isConv = false;

                    } else {
                        isConv = true;
                        // If both directions match, only the first result is used.
                        conversation = conversations.get(0);
                        initializeMessage();
                    }
                } else {
                    // On a query error neither branch runs, so the send button stays disabled and
                    // the error shows.
                    System.out.println(e.getLocalizedMessage());
                    new ErrorDialog(MessengerActivity.this, e.getLocalizedMessage()).show();
                }
            }
        });
    }

    /**
     * Creates the messenger for the current conversation
     * and loads its messages.
     */
    private void initializeMessage() {
        // Called after either lookup path; it replaces the messenger, enables sending and loads
        // the first page of messages.
        mParseMessenger = new ParseMessenger(userTo, userFrom, ads, conversation);
        mSendMsgBtn.setEnabled(true);
        refreshMessages();
    }

    /**
     * Stores the ad's text on the conversation along with the ad and both users; the activity uses
     * it only after the save succeeds.
     */
    private void newConversationz() {
        final Conversation conv = new Conversation();
        conv.put(Conversation.CON_ADS, ads);
        conv.put(Conversation.CON_USER_FROM, userFrom);
        conv.put(Conversation.CON_USER_TO, userTo);
        conv.put(Conversation.CON_TEXT_ADS, adsText);
        conv.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Messaging starts only with a conversation that the server holds.
                if (e != null) {
                    new ErrorDialog(MessengerActivity.this, e.getMessage()).show();
                    return;
                }
                conversation = conv;
                initializeMessage();
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // A conversation with no sent message and none found on the server is deleted as the
        // screen closes; deleteEventually queues the delete if offline.
        if (!isConv) {
            deleteConv();
        }
    }

    private void deleteConv(){
        if (conversation != null) {
            conversation.deleteEventually();
        }
    }

    /**
     * Loads every message for this ad between the two users, in both directions, oldest first by
     * createdAt, and replaces the list with them.
     */
    public void refreshMessages() {
        ParseQuery<Message> query = Message.getParseMessageQuery();
        query.whereEqualTo(Message.COL_ADS, ads);
        query.whereEqualTo(Message.COL_USER_FROM, userFrom);
        query.whereEqualTo(Message.COL_USER_TO, userTo);

        ParseQuery<Message> query2 = Message.getParseMessageQuery();
        query2.whereEqualTo(Message.COL_ADS, ads);
        query2.whereEqualTo(Message.COL_USER_TO, userFrom);
        query2.whereEqualTo(Message.COL_USER_FROM, userTo);

        List<ParseQuery<Message>> queries = new ArrayList<ParseQuery<Message>>();
        queries.add(query);
        queries.add(query2);

        ParseQuery<Message> mainQuery = ParseQuery.or(queries);
        mainQuery.orderByAscending("createdAt");
        mainQuery.findInBackground(new FindCallback<Message>() {
            @Override
            public void done(List<Message> messages, ParseException e) {
                // On a query error messages is null, so the list shown keeps its old contents.
                if (messages != null) {
                    mMessages.clear();
                    mMessages.addAll(messages);
                    make();
                }
            }
        });
    }

    /**
     * The adapter is rebuilt on every refresh; userToId is passed so the adapter can tell the two
     * sides apart, and the image listener is set through a static method.
     */
    private void make() {
        mMessageAdapter = new MessageAdapter(MessengerActivity.this, mMessages, userToId);
        MessageAdapter.setMessageImageListener(new OnMessageImageClicked());
        mMessageList.setAdapter(mMessageAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks, and picks that come before the chat has loaded, are ignored.
        if (resultCode != RESULT_OK || mParseMessenger == null) return;

        switch (requestCode) {

            // The photo picker answers with the request code of its source. Both cases load the
            // latest photo the picker stored.
            case EZPhotoPick.PHOTO_PICK_CAMERA_REQUEST_CODE:
            case EZPhotoPick.PHOTO_PICK_GALLERY_REQUEST_CODE:

                try {

                    // The picker stores its result, so the latest stored photo is loaded here and
                    // re-encoded as JPEG at quality 40, even though the file is named with .png.
                    Bitmap picBitmap = new EZPhotoPickStorage(this).loadLatestStoredPhotoBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    picBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    byte[] byteArray = stream.toByteArray();
                    mImageForSendFile = new ParseFile("userpicture.png", byteArray);
                    // Sending becomes possible as soon as a photo is picked, even if loading had
                    // not finished.
                    mSendMsgBtn.setEnabled(true);
                    mImageForSendFile.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(Integer percentDone) {
                            // Progress is shown as the upload runs; at 100 the bar is set back to
                            // 0 so it is empty for the next upload.
                            progressBar.setProgress(percentDone);
                            if (percentDone > 99)
                                progressBar.setProgress(0);
                        }
                    });
                    // The message is saved at once with the file still uploading; it relies on the
                    // SDK saving the attached file with the message.
                    mParseMessenger.SendMessage("", mImageForSendFile,new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Marks the conversation as kept and sets its preview to the word
                            // "image" before reloading the list.
                            isConv = true;
                            conversation.put(Conversation.CON_LAST_MESSAGE, "image");
                            conversation.saveEventually();
                            refreshMessages();
                        }
                    }, new SendCallback() {
                        @Override
                        public void done(ParseException e) {

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    new ErrorDialog(this, e.getMessage()).show();
                }
                break;


        }
    }
    /**
     * Only write access is checked, but both storage permissions are requested; the grant result
     * is not handled in this activity.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    private class OnMessageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        }
    }

    /**
     * The position is used as an index into mMessages, so it must match the adapter's order; the
     * viewer is opened with the message's image URL.
     */
    private class OnMessageImageClicked implements MessageAdapter.MessageImageListener {

        @Override
        public void onImageClickListener(int position, View v) {
            Intent intent = new Intent(MessengerActivity.this, ImageViewerActivity.class);
            intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_URL, mMessages.get(position).getMessageImageUrl());
            startActivity(intent);
        }
    }

    /**
     * Each push waits 1000 ms before reloading the list; the Handler belongs to the thread that
     * calls onPushReceive, so that thread needs a Looper.
     */
    private class OnPushReceiveListener implements AnonimousOnPushReceiveListener {

        @Override
        public void onPushReceive(JSONObject pushData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMessages();
                }
            }, 1000);
        }
    }
}
