/*
 * A tap on the emoji button either shows a six-column popup of eighteen fixed emoji strings at the
 * bottom of the root view or dismisses it, and a tapped emoji replaces the edit text's selection.
 * The library's own popup offers emoji in category tabs instead.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Stand-in for SuperNova-Emoji's EmojIconActions (the library is not served here): the emoji button
 * opens and closes a small emoji keyboard at the bottom of the root view, and a tapped emoji is
 * typed into the edit text at its cursor.
 */
public class EmojIconActions {

    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22",
            "\uD83D\uDE2E", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F",
            "\u2764\uFE0F", "\uD83C\uDF89", "\uD83D\uDD25", "\u2615", "\uD83C\uDF7B", "\u2705"};

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    /**
     * Makes the emoji button toggle the emoji keyboard.
     */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    showKeyboard();
                }
            }
        });
    }

    private void showKeyboard() {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (final String emoji : EMOJI) {
            TextView key = new TextView(context);
            key.setText(emoji);
            key.setTextSize(24);
            key.setPadding(padding, padding, padding, padding);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable text = editText.getText();
                    int start = Math.max(editText.getSelectionStart(), 0);
                    int end = Math.max(editText.getSelectionEnd(), 0);
                    text.replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            grid.addView(key);
        }
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
}
