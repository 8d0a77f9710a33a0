/*
 * Tests the event wall against the Firebase database reached through db(). Each test writes posts
 * under feeds/1, logs in as ana in a single-event app, and opens the wall, post form, comments or
 * full image. It then checks both the screen and the stored data. Stored values are read through
 * value(), which waits for a single-value callback. Moves between screens go through open() and
 * back(), which pause and resume the activity below by hand and deliver results. The After hook
 * empties feeds and restores multi-event mode.
 */
package com.jalnono.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.jalnono.eccore.model.FeedComments;
import com.jalnono.eventapp.MainEventappActivity;
import com.jalnono.feed.adapter.FeedCommentsFirebaseAdapter;
import com.jalnono.main.AppHost;
import com.jalnono.main.R;
import com.jalnono.main.fragment.MenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

/** The event wall from the menu: posts, likes, new post, comments, full image. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final AppHost host = new AppHost();
    /**
     * Unix seconds, and post and comment time stamps are offsets from it, so now - 7200 is two
     * hours ago.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @After
    public void reset() {
        // Removing the whole feeds node leaves no posts for the next test, and multi-event mode is
        // restored because startAsAna turns it off.
        db().child("feeds").removeValue();
        host.getBackend().setMultiEvent(true);
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** What the database stand-in holds at path. */
    public static Object value(AppHost host, String path) {
        // Slot 0 holds the value and slot 1 becomes non-null once the callback has run, so a
        // stored null can be told apart from no answer yet. The array lets the anonymous listener
        // write to these locals. If the read is cancelled, slot 1 stays null, runUntil's result is
        // ignored and null is returned.
        Object[] value = {null, null};
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        host.runUntil(() -> value[1] != null);
        return value[0];
    }

    /** A post of event 1 by ana; hidden null leaves the flag out. */
    private String post(String title, long timeStamp, Boolean hidden, Object extra) {
        // Every post is by user 1001 under event 1, with the message taken from the title plus "
        // text".
        Map<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("message", title + " text");
        post.put("userId", "1001");
        post.put("timeStamp", timeStamp);
        if (hidden != null) {
            post.put("isHidden", hidden);
        }
        if (extra != null) {
            // The type of extra picks the key. A List becomes likes, a String becomes an image map
            // built from that URL, and anything else becomes comments.
            post.put(extra instanceof List ? "likes" : extra instanceof String ? "image" : "comments", extra instanceof String ? image((String) extra) : extra);
        }
        // push creates a fresh child key under feeds/1, and the key is returned so a test can
        // address that post's likes or comments.
        DatabaseReference ref = db().child("feeds").child("1").push();
        ref.setValue(post);
        return ref.getKey();
    }

    /**
     * Only the URL varies; the size is always 200 by 100.
     */
    private static Map<String, Object> image(String url) {
        Map<String, Object> image = new HashMap<>();
        image.put("url", url);
        image.put("width", 200);
        image.put("height", 100);
        return image;
    }

    /** Single-event app on its menu, ana logged in. */
    public static void startAsAna(AppHost host) {
        // Single-event mode leads to the menu, whose login button opens the form. The logout label
        // appearing afterwards marks the login as done.
        host.getBackend().setMultiEvent(false);
        host.launch(MainEventappActivity.class, new Intent(Intent.ACTION_MAIN));
        click(host, R.id.btn_menu_login, () -> host.current().findViewById(R.id.input_email) != null);
        ((EditText) host.current().findViewById(R.id.input_email)).setText("ana@example.com");
        ((EditText) host.current().findViewById(R.id.input_password)).setText("ana123");
        String logout = host.current().getString(com.jalnono.eccore.R.string.menu_logout);
        click(host, R.id.btn_login, () -> host.texts().contains(logout));
        assertTrue(((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuFragment);
    }

    /** Clicks the view once it shows, and runs the app until done holds. */
    public static void click(AppHost host, int id, BooleanSupplier done) {
        // Waits for the view first, since it may appear only after async work, then for the
        // caller's condition before settling.
        assertTrue(host.runUntil(() -> host.current().findViewById(id) != null));
        host.view(id).performClick();
        assertTrue(host.runUntil(done));
        host.settle();
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews are collected, but the children of every group are searched
        // whatever its visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private Activity openWall() {
        return open(host, () -> host.view(R.id.btn_menu_feed).performClick(), MainFeedActivity.class);
    }

    private View row(int position) {
        ListView list = (ListView) host.current().findViewById(R.id.messageRecyclerView);
        // Waits for enough rows to be built, and if they never are, getChildAt returns null.
        host.runUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks, runs until the screen opens on top; the one below pauses, as on a device. */
    public static Activity open(AppHost host, Runnable click, Class<? extends Activity> screen) {
        // The screen below is captured before the click because afterwards host.current() is the
        // new screen.
        Activity below = host.current();
        click.run();
        assertTrue(host.runUntil(() -> screen.isInstance(host.current())));
        getInstrumentation().callActivityOnPause(below);
        host.settle();
        return host.current();
    }

    /** The child ends (back, unless it has ended); the screen below gets its result and comes back. */
    public static void back(AppHost host, Activity below, Activity child) {
        // A child that has already finished, such as the form after sending, is not pressed back.
        if (!child.isFinishing()) {
            child.onBackPressed();
        }
        // A result is delivered only if one was set, with the child's own intent as the request.
        if (shadowOf(child).getResultIntent() != null) {
            shadowOf(below).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        getInstrumentation().callActivityOnResume(below);
        host.settle();
    }

    @Test
    public void wallShowsVisiblePostsNewestFirstLikesAndClearsTheNewsMark() {
        // Writes four posts: the keynote two hours old with one like by 1002, a hidden draft,
        // lunch one minute old, and a post with no hidden flag. The wall count of 2 shows that the
        // post without the flag is left out along with the hidden one.
        String keynote = post("Keynote moved", now - 7200, false, new ArrayList<>(Arrays.asList("1002")));
        post("Hidden draft", now - 3600, true, null);
        String lunch = post("Lunch is served", now - 60, false, null);
        post("No flag", now - 30, null, null);
        startAsAna(host);
        // The menu button's text carries a dot mark while there are unseen posts.
        assertTrue(host.runUntil(() -> texts(host.current().findViewById(R.id.btn_menu_feed)).contains("Wall \u25CF")));

        Activity wall = openWall();
        View first = row(0);
        assertEquals("Lunch is served", text(first, R.id.feed_item_title));
        // Ana García is the name expected for user 1001.
        assertEquals("Ana García", text(first, R.id.feed_item_user_name));
        assertEquals("Keynote moved", text(row(1), R.id.feed_item_title));
        assertEquals("1", text(row(1), R.id.feed_item_like_count));
        assertEquals(2, ((ListView) wall.findViewById(R.id.messageRecyclerView)).getCount());

        first.findViewById(R.id.feed_item_like).performClick();
        host.settle();
        // Liking writes 1001 as the lunch post's likes list, and the second click removes it,
        // bringing the count back to 0.
        assertEquals(Arrays.asList("1001"), new ArrayList<>((List<?>) value(host, "feeds/1/" + lunch + "/likes")));
        assertEquals("1", text(row(0), R.id.feed_item_like_count));
        row(0).findViewById(R.id.feed_item_like).performClick();
        host.settle();
        assertEquals("0", text(row(0), R.id.feed_item_like_count));

        wall.onBackPressed();
        // Back on the menu after the wall was seen, the button reads Wall without the mark.
        assertTrue(host.runUntil(() -> texts(host.current().findViewById(R.id.btn_menu_feed)).contains("Wall")));
        // a change to a post already seen is no news
        db().child("feeds/1/" + keynote + "/likes").setValue(Arrays.asList("1002", "1003"));
        host.settle();
        assertTrue(texts(host.current().findViewById(R.id.btn_menu_feed)).contains("Wall"));
    }

    @Test
    public void newPostWithImageAppearsOnTheWall() throws Exception {
        startAsAna(host);
        Activity wall = openWall();
        // On the wall, s_action_filter opens the new post form.
        Activity form = open(host, () -> wall.findViewById(R.id.s_action_filter).performClick(), FeedMessageActivity.class);
        form.findViewById(R.id.feed_message_send).performClick();
        // Sending the empty form shows an error dialog, which is dismissed before going on.
        assertTrue(host.texts().contains(form.getString(R.string.feed_new_post_empty)));
        ShadowDialog.getLatestDialog().dismiss();

        // A 120 by 60 PNG written to the cache is picked as the image, and its width is expected
        // to reach the database.
        File png = new File(form.getCacheDir(), "stage.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.feed_message_pick_image).performClick();
        // The picker's result is delivered by hand with a file URI.
        shadowOf(form).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(host.runUntil(() -> form.findViewById(R.id.feed_message_image).getVisibility() == View.VISIBLE));
        ((EditText) form.findViewById(R.id.feed_message_title)).setText("Booth 12 is open");
        ((EditText) form.findViewById(R.id.feed_message_text)).setText("Come by for coffee");
        form.findViewById(R.id.feed_message_send).performClick();
        back(host, wall, form);

        assertTrue(host.runUntil(() -> "Booth 12 is open".equals(text(row(0), R.id.feed_item_title))));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.feed_item_image).getVisibility());
        // The new post is the only one, so it is the first value of feeds/1. The database returns
        // whole numbers as Long, hence 120L.
        Map<?, ?> posts = (Map<?, ?>) value(host, "feeds/1");
        Map<?, ?> stored = (Map<?, ?>) posts.values().iterator().next();
        assertEquals("1001", stored.get("userId"));
        assertEquals(120L, ((Map<?, ?>) stored.get("image")).get("width"));
    }

    @Test
    public void commentsShowLiveAndTheWallCountFollows() {
        Map<String, Object> comment = new HashMap<>();
        comment.put("message", "See you there");
        comment.put("userId", "1001");
        comment.put("timeStamp", now - 100);
        String keynote = post("Keynote moved", now - 7200, false, new HashMap<>(Collections.singletonMap("c1", comment)));
        startAsAna(host);
        Activity wall = openWall();
        assertEquals("1", text(row(0), R.id.feed_item_comments_count));

        Activity comments = open(host, () -> row(0).findViewById(R.id.feed_item_comments).performClick(), MainCommentsFeedActivity.class);
        assertTrue(host.runUntil(() -> host.texts().contains("See you there")));
        EditText field = (EditText) comments.findViewById(R.id.editTextMessage);
        // Blank text is sent first, and only two comments end up stored, so the blank one is not
        // posted.
        field.setText("   ");
        comments.findViewById(R.id.buttonMessage).performClick();
        field.setText("Which room now?");
        comments.findViewById(R.id.buttonMessage).performClick();
        assertTrue(host.runUntil(() -> host.texts().contains("Which room now?")));
        assertEquals(2, ((Map<?, ?>) value(host, "feeds/1/" + keynote + "/comments")).size());

        // Back from the comments, the wall's count must follow the new comment.
        back(host, wall, comments);
        assertTrue(host.runUntil(() -> "2".equals(text(row(0), R.id.feed_item_comments_count))));
    }

    @Test
    public void postImageOpensFullScreen() {
        post("Stage photo", now - 60, false, "https://cdn.example/feed/stage.jpg");
        startAsAna(host);
        openWall();
        open(host, () -> row(0).findViewById(R.id.feed_item_image).performClick(), FullImageActivity.class);
        // The image URL reaches FullImageActivity through the feedImage extra.
        assertEquals("https://cdn.example/feed/stage.jpg", host.current().getIntent().getStringExtra("feedImage"));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.full_image).getVisibility());
    }

    @Test
    public void liveCommentRowsShowACommentOfAnUnknownAuthor() {
        // The comment's author 9999 is not ana, and the row must still show the message, with an
        // empty author name.
        Map<String, Object> comment = new HashMap<>();
        comment.put("message", "Who am I");
        comment.put("userId", "9999");
        comment.put("timeStamp", now - 100);
        String keynote = post("Keynote moved", now - 7200, false, new HashMap<>(Collections.singletonMap("c1", comment)));
        // The adapter is driven directly, outside any screen, over the keynote post's comments.
        FirebaseRecyclerOptions<FeedComments> options = new FirebaseRecyclerOptions.Builder<FeedComments>()
                .setQuery(db().child("feeds/1/" + keynote + "/comments"), FeedComments.class).build();
        // The empty braces make an anonymous subclass of the adapter.
        FeedCommentsFirebaseAdapter adapter = new FeedCommentsFirebaseAdapter(options, RuntimeEnvironment.getApplication(), "1") {
        };
        adapter.startListening();
        assertTrue(host.runUntil(() -> adapter.getItemCount() == 1));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The RecyclerView only serves as a parent for inflating the row, and the holder is
        // created and bound by hand at position 0.
        FeedCommentsFirebaseAdapter.MyFeedViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Who am I", text(row.itemView, R.id.txtMessage));
        assertEquals("", text(row.itemView, R.id.feed_item_user_name));
    }
}
