/*
 * Shows a QR badge for one event by encoding the QR text stored on the locally saved user with
 * ZXing and showing it with the user's name; if it cannot, a no-data message replaces both.
 * onCreate settles the event id, from the arguments or else the application's current event, and
 * it must be set before the view is built. onCreateView draws the stored badge at once. When a
 * user exists and the device is online, it then queues an attendee-info request for that event,
 * whose answer reaches onResponse, which draws the badge again from the stored user. The menu icon
 * removes this fragment and opens the menu fragment in its place.
 */
package com.jalnono.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.main.MainApplication;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * The logged-in user's QR badge for an event: the QR code stored on the user (ORMUser's user_qr)
 * drawn with ZXing, with the user's name under it. Online, the user's attendee record for the
 * event is asked for first; AttendeesService stores its QR code on the user, and the badge is
 * drawn again with it.
 */
public class QRFragment extends BaseFragment implements IMenuIconActionBar, VolleyResponseListener {

    public final static String TAG = "QRFragment";

    private String mEventId;
    private ImageView mQrImage;
    private TextView mNameView;
    private TextView mNoResultsView;

    public QRFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the event id through the arguments bundle, which Android keeps across fragment
     * re-creation; a null or empty id here makes onCreate fall back to the application's current
     * event.
     */
    public static QRFragment newInstance(String eventId) {
        QRFragment fragment = new QRFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
        }
        // Reached both when there is no arguments bundle and when the id in it is empty, so from
        // here on mEventId is never null unless the application's current event is.
        if (mEventId == null || mEventId.equals("")) {
            mEventId = MainApplication.getCurrent().getEventId();
        }
        hideActionbar(false);
        // Without setHasOptionsMenu(true) the host never calls onCreateOptionsMenu for this
        // fragment, so the title and menu icon would not be set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr, container, false);
        // The three views must be bound before showBadge, which writes to all of them.
        mQrImage = (ImageView) view.findViewById(R.id.qr_image);
        mNameView = (TextView) view.findViewById(R.id.qr_name);
        mNoResultsView = (TextView) view.findViewById(R.id.qr_noresults);

        // The stored badge goes on screen first.
        showBadge();

        User user = ORMUser.getInstance(getContext()).getUser();
        // Without a stored user or a connection no request is made, and the badge just drawn stays
        // as the only result.
        if (user != null && Utils.isOnline(getContext())) {
            String attendeeId = ORMAttendee.getInstance(getContext()).getAttendeeId(user.getId(), mEventId);
            // An empty attendee id skips the request, since there is no record to ask for.
            if (!attendeeId.equals("")) {
                // This fragment is passed as the listener, so the answer arrives in onResponse or
                // onError below.
                CustomStringRequestContext request = AttendeesService.getAttendeeInfoRequest(getContext(), this, mEventId, attendeeId);
                VolleyConnector.getInstance(getContext()).getRequestQueue().add(request);
            }
        }

        // Records STATE_QR through BaseFragment each time the view is built.
        saveState(StaticResources.STATE_QR);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarStyle(mEventId, getContext());
        setFirebaseAnalitycs(mEventId, "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
        // The shared main menu is reused; search and filter have no use on this screen, so both
        // are hidden after inflating.
        menu.findItem(R.id.s_action_search).setVisible(false);
        menu.findItem(R.id.s_action_filter).setVisible(false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        setTitle("qr", mEventId, actionBar, 0);
        setMenuIcon(actionBar, this);
    }

    /**
     * The attendee record arrived and its QR code is stored on the user.
     */
    @Override
    public void onResponse(Object response, int requestType) {
        // The answer can arrive after the fragment has left its activity or before its views
        // exist; showBadge needs both the resources and the bound views, so either case ends the
        // call.
        if (getActivity() == null || mQrImage == null) {
            return;
        }
        showBadge();
    }

    /**
     * The stored badge stays on screen.
     */
    @Override
    public void onError(String message) {
        Utils.printMessage(message);
    }

    /**
     * Draws the stored user's QR code, or shows the no-data message when there is no user or no
     * code.
     */
    private void showBadge() {
        User user = ORMUser.getInstance(getContext()).getUser();
        // No stored user and a user without a code take the same path: an empty string, no
        // encoding and the no-data branch.
        String code = user != null ? user.getQr() : "";
        Bitmap bitmap = null;
        if (!code.equals("")) {
            // The side length comes from the qr_size dimension already converted to pixels, so the
            // badge keeps its size on screens of any density.
            bitmap = encode(code, getResources().getDimensionPixelSize(R.dimen.qr_size));
        }
        // Null covers both an empty code and an encoding failure in encode.
        if (bitmap == null) {
            mQrImage.setVisibility(View.GONE);
            mNameView.setVisibility(View.GONE);
            mNoResultsView.setVisibility(View.VISIBLE);
            mNoResultsView.setText(getString(R.string.no_data_available));
            return;
        }
        mQrImage.setImageBitmap(bitmap);
        mQrImage.setVisibility(View.VISIBLE);
        // The first and last name are joined with a space; trim drops that space when one part
        // comes back empty, so first name "X" with an empty last name shows "X".
        mNameView.setText((Utils.checkForNull(user.getFirst_name()) + " " + Utils.checkForNull(user.getLast_name())).trim());
        mNameView.setVisibility(View.VISIBLE);
        mNoResultsView.setVisibility(View.GONE);
    }

    /**
     * The text as a black-on-white QR code of size x size pixels, or null when it cannot be
     * encoded.
     */
    static Bitmap encode(String text, int size) {
        // UTF-8 lets text outside ASCII be encoded; MARGIN 1 keeps a one-module quiet zone instead
        // of ZXing's wider default.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // A text too long for a QR code or an invalid size throws, and the failure becomes a
            // null bitmap after logging.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Utils.printMessage(e.getMessage());
            return null;
        }
        // Width and height are read back from the matrix rather than assumed to equal size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are laid out row by row at index y * width + x; on a 300-wide matrix the module
        // at x 5, y 2 lands at 2 * 300 + 5 = 605.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // setPixels with a stride of width copies the whole array into the bitmap in one call.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onMenuClicked() {
        // The menu state is saved before the fragment removes itself, while it is still attached.
        saveState(StaticResources.STATE_MENU);
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Removing the fragment, hiding the action bar and opening the menu fragment on the
            // same manager run as one sequence. A failure, such as no manager or activity after
            // detaching, is only logged.
            transaction.remove(this);
            transaction.commit();
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            RoutingManager.getInstance().openMenuFragment(fm);
        } catch (Exception ex) {
            Utils.printMessage(ex.getMessage());
        }
    }
}
