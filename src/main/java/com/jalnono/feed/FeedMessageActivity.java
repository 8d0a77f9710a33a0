/*
 * Collects a new wall post and hands it back to its caller instead of sending it anywhere itself.
 * An image chosen through the system picker is measured first and then uploaded to Firebase
 * Storage. Only when the upload succeeds does the post get an image, holding the download url and
 * the measured size. The send button is disabled while an upload runs, so publish cannot pick up
 * an unfinished image. publish checks the text, builds the FeedMessage and finishes with it as the
 * result.
 */
package com.jalnono.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseActivity;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.model.FeedMessage;
import com.jalnono.eccore.model.User;
import com.jalnono.ecfirebase.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Writes a new post: a title, a message with emoji and an optional image, which is uploaded to
 * Firebase Storage under feeds/{eventId}/ as soon as it is picked. Started for a result by
 * MainFeedActivity with the event under "event_id"; publishing returns RESULT_OK with the post, a
 * FeedMessage, under "message", and the wall pushes it. Back or the menu icon cancel.
 */
public class FeedMessageActivity extends BaseActivity implements IMenuIconActionBar {

    /**
     * Request code of the picker; onActivityResult only handles results that carry it.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Read from the "event_id" extra; it names the storage folder the image goes to and styles the
     * screen.
     */
    private String eventId;
    /**
     * The logged-in user from the local store; its id becomes the post's author and the prefix of
     * the image file name.
     */
    private User user;
    private EditText edTitle;
    private EmojiconEditText edMessage;
    private ImageView ivImage;
    private Button btImage;
    private Button btSend;
    /**
     * The uploaded image of the post; null while there is none.
     */
    private FeedMessage.FeedImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_message);

        Bundle extras = getIntent().getExtras();
        user = ORMUser.getInstance(this).getUser();
        // Without extras or a stored user nothing can be posted, so the screen closes before any
        // view is wired, and the return stops the rest of onCreate.
        if (extras == null || user == null) {
            finish();
            return;
        }
        eventId = extras.getString("event_id");

        setActionBarStyle(eventId, this);
        Utils.setStatusBarCustomColor(this, eventId);
        setMenuIcon(getSupportActionBar(), this, eventId);
        setTitle("feeds", eventId);

        edTitle = (EditText) findViewById(R.id.feed_message_title);
        edMessage = (EmojiconEditText) findViewById(R.id.feed_message_text);
        ivImage = (ImageView) findViewById(R.id.feed_message_image);
        btImage = (Button) findViewById(R.id.feed_message_pick_image);
        btSend = (Button) findViewById(R.id.feed_message_send);

        // Connects the emoji library to the message field, with the emoji image view as its toggle
        // and the root view as its container.
        new EmojIconActions(this, findViewById(R.id.feed_message_root), edMessage,
                (ImageView) findViewById(R.id.feed_message_emoji)).ShowEmojIcon();

        btImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button toggles. With an image it removes it from the post, and nothing
                // is deleted from storage here. Without one it opens the picker for any image
                // type.
                if (image != null) {
                    showImage(null);
                } else {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    startActivityForResult(pick, PICK_IMAGE);
                }
            }
        });

        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * A post needs a title or a message. Its time is in seconds, and it is shown on the wall
     * (isHidden false).
     */
    private void publish() {
        String title = edTitle.getText().toString().trim();
        String message = edMessage.getText().toString().trim();
        // Only both empty is refused: a title with no message, or the reverse, goes through, and
        // an image alone does not count.
        if (title.isEmpty() && message.isEmpty()) {
            showAlert(getString(R.string.feed_new_post_empty), this);
            return;
        }
        FeedMessage post = new FeedMessage();
        post.setTitle(title);
        post.setMessage(message);
        post.setUserId(user.getId());
        // Milliseconds are divided by 1000 and truncated, so 12,345 ms gives 12.
        post.setTimeStamp(Calendar.getInstance().getTime().getTime() / 1000);
        post.setIsHidden(false);
        // Null when no image was uploaded, which posts text only.
        post.setImage(image);

        Intent result = new Intent();
        result.putExtra("message", post);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content uri, is ignored and leaves the current
        // image in place.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    /**
     * Uploads the picked image; the post gets its download url and its size, scaled down to the
     * width of a wall row when wider.
     */
    private void upload(Uri uri) {
        // Measured before uploading, so a file that is not a readable image fails early and is
        // never uploaded.
        final int[] size = imageSize(uri);
        if (size == null) {
            showAlert(getString(R.string.feed_image_upload_failed), this);
            return;
        }
        // Send stays disabled until the upload ends either way, so a post cannot leave without the
        // image it is waiting for.
        btSend.setEnabled(false);
        showProgress(getString(R.string.feed_image_uploading), getString(R.string.please_wait));
        // The user id plus the current milliseconds gives each upload by this user a distinct name
        // in the event's folder.
        String name = user.getId() + "_" + System.currentTimeMillis();
        FirebaseStorage.getInstance().getReference().child("feeds").child(eventId).child(name).putFile(uri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        dismissProgress();
                        btSend.setEnabled(true);
                        FeedMessage.FeedImage uploaded = new FeedMessage.FeedImage();
                        uploaded.setUrl(taskSnapshot.getDownloadUrl().toString());
                        uploaded.setWidth(size[0]);
                        uploaded.setHeight(size[1]);
                        // showImage stores the image in the field that publish reads and switches
                        // the button to removal.
                        showImage(uploaded);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        dismissProgress();
                        btSend.setEnabled(true);
                        Utils.printMessage(e.getMessage());
                        showAlert(getString(R.string.feed_image_upload_failed), FeedMessageActivity.this);
                    }
                });
    }

    /**
     * Width and height of the image in pixels as a wall row shows it, or null when it cannot be
     * read as an image.
     */
    private int[] imageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the width and height into options without building a bitmap.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Utils.printMessage(e.getMessage());
                }
            }
        }
        // When decoding fails the sizes are not positive, so this also catches files that are not
        // images.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The row width is the screen width less 32 dp; on a 1080 px screen at density 3 that is
        // 1080 - 96 = 984.
        int rowWidth = getResources().getDisplayMetrics().widthPixels
                - (int) (32 * getResources().getDisplayMetrics().density);
        if (rowWidth > 0 && options.outWidth > rowWidth) {
            // Scaled to the row width while keeping the ratio: 2000 x 1500 becomes 984 x 1500 *
            // 984 / 2000 = 738. The long product keeps height times width from overflowing an int
            // before the division.
            return new int[]{rowWidth, (int) ((long) options.outHeight * rowWidth / options.outWidth)};
        }
        // Images no wider than the row, or a row width that is not positive, keep their own size.
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The only place the image field changes. Null clears the preview and offers adding; an image
     * loads its url into the preview and offers removal.
     */
    private void showImage(FeedMessage.FeedImage newImage) {
        image = newImage;
        if (image == null) {
            ivImage.setImageDrawable(null);
            ivImage.setVisibility(View.GONE);
            btImage.setText(R.string.feed_new_post_add_image);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(image.getUrl()).dontAnimate().into(ivImage);
            btImage.setText(R.string.feed_new_post_remove_image);
        }
    }

    @Override
    public void onMenuClicked() {
        // Closing from the menu icon reports cancellation, so the caller gets no post.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
