/*
 * Shows and edits the signed-in user's profile for one event. Text fields are filled from the
 * locally stored user, and a picked photo can be shrunk, turned in 90-degree steps and uploaded.
 * The lifecycle drives the flow: onCreate queues a user-info request, onCreateView binds the views
 * and asks for camera and storage permissions, onResume fills the fields through refreshInfo, and
 * onPause drops any unsaved photo state. The save item in the options menu checks the name and
 * social links, queues a profile update on the shared Volley queue, and posts the photo as a
 * multipart request with OkHttp. The picker, the rotate button, refreshInfo and the upload share
 * the picked image through saveMyProfileImage and getMyProfileImage.
 */
package com.jalnono.myprofile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.BackendUrlRewriter;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.BlurTransform;
import com.jalnono.eccore.customviews.CropCircleTransformation;
import com.jalnono.eccore.customviews.CustomButtom;
import com.jalnono.eccore.customviews.CustomImageView;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMToken;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.model.photoUrl;
import com.jalnono.eccore.services.UserService;
import com.jalnono.eccore.utilities.Preferences;
import com.jalnono.ecstaticresources.AppConfig;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;

import de.hdodenhof.circleimageview.CircleImageView;
import pl.aprilapps.easyphotopicker.EasyImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own Volley listener: the user-info and profile-update requests report back
 * to onResponse and onError. It is also the menu-icon callback that setMenuIcon wires in
 * onCreateOptionsMenu.
 */
public class MyProfileFragment extends BaseFragment implements IMenuIconActionBar, VolleyResponseListener {

    public static final String TAG = "MyProfileFragment";
    /**
     * Set in onAttach and cleared in onDetach. The interface has no methods, so only the type
     * check in onAttach gives this field a use.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Event id from the arguments. Styles, colors, the title and the attendee lookup all use it,
     * so it must be set before onCreateView runs.
     */
    private String mEventId;

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    private String mImgFile = "";
    private ImageView imUserImageBg;
    private CircleImageView imCirImageView;
    private File mFileImage = null;
    /**
     * Mirrors the activity preference "granted", which onRequestPermissionsResult sets once an
     * answer arrives. While it is false, every onCreateView asks for the permissions again.
     */
    boolean asked = false;
    private String mAttendeeId = "";
    /**
     * Created with the fragment, so posts land on the looper of the thread that built it. The
     * upload's error branch uses it to get back to that thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Holds this fragment so that code inside the anonymous menu listener can pass the fragment as
     * the Volley listener; a bare this there would mean the menu listener.
     */
    private VolleyResponseListener mVolleyListener;
    /**
     * Rotated preview that has not been written to disk yet. It is set by the rotate button,
     * turned into a file and cleared by the save action, and dropped in onPause.
     */
    private Bitmap rotatedImg;

    private CustomImageView border;

    /**
     * Encodes at JPEG quality 100 into memory; the rotate button hands these bytes to Glide so the
     * preview is shown without touching disk.
     */
    private byte[] bitmapToByte(Bitmap source){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Id of the stored user, read in onCreate. It stays null when no user is stored, and the
     * attendee lookup, the update request and the upload URL all use it.
     */
    private String userId;

    /**
     * Asks for every listed permission as soon as any one is missing. Request code 0 is the one
     * onRequestPermissionsResult handles. The fragment's own requestPermissions is used, so the
     * answer comes back to this fragment.
     */
    private void ensurePermissions(String... permissions) {
        boolean request = false;
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                request = true;
                break;
            }
        }
        if (request) {
            requestPermissions(permissions, 0);
        }
    }

    private EditText etfirstName;
    private EditText etlastName;
    private EditText etRole;
    private EditText etCompany;
    private EditText etTelefono;
    private EditText etLink;
    private EditText etBio;
    private EditText etFacebook;
    private EditText etTwitter;
    private EditText etLinkedin;
    private EditText etGoogle;
    private CustomImageView imgFacebook;
    private CustomImageView imgGoogle;
    private CustomImageView imgLinkedin;
    private CustomImageView imgTwitter;
    private TextView txtmail;

    private boolean isLinkValid(String link) {
        if ((link == null) || (link.equals("")) || (link.toLowerCase().contains("http://")))
            return true;

        if (link.toLowerCase().contains("https://"))
            return true;

        return false;
    }


    /**
     * Factory that stores the event id in the arguments; onCreate reads it back from there.
     */
    public static MyProfileFragment newInstance(String eventId) {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the action bar (passes false to hideActionbar) and applies the event's status-bar
        // color; both use mEventId, which is read first.
        hideActionbar(false);

        if (getArguments() != null) {
            mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
            setFirebaseAnalitycs(mEventId, "");
        }

        Utils.setStatusBarCustomColor(getActivity(), mEventId);
        // The user-info request is queued only when a user is stored and the device is online;
        // otherwise the screen shows only the local copy. The reply arrives in onResponse, which
        // dismisses any progress dialog.
        if (ORMUser.getInstance(getContext()).getUser() != null) {
            userId = ORMUser.getInstance(getContext()).getUser().getId();
            if (Utils.isOnline(getActivity())) {
                VolleyConnector.getInstance(getContext()).getRequestQueue().add(
                        UserService.getUserInfoRequest(
                                getContext(),
                                this
                        ));
            }
        }

    }

    private void refreshUX() {
        //TODO: Define UI Events
    }

    /**
     * Fills every field from the user stored in the database, then picks the photo source. A
     * locally picked image wins over the server URL; otherwise a usable URL is loaded, and failing
     * that the default avatar is shown. The user is read without a null check, so a stored user
     * must exist here.
     */
    private void refreshInfo() {

        User user;


        user = getDatabaseHandler(getContext()).getUser();

        txtmail.setText(user.getEmail());
        etfirstName.setText(user.getFirst_name());
        etlastName.setText(user.getLast_name());
        etCompany.setText(user.getCompany());
        etRole.setText(user.getRole());
        etTelefono.setText(user.getPhone());
        etLink.setText(user.getSite_url());
        etBio.setText(user.getLong_bio());
        etFacebook.setText(user.getFacebook_url());
        etTwitter.setText(user.getTwitter_user());
        etLinkedin.setText(user.getLinkedin_url());
        etGoogle.setText(user.getGoogleplus_url());
        etTelefono.setText(user.getPhone());

        // Appending "" turns a null URL into the text "null", so the checks below never meet null.
        String urlImg = user.getPhoto_url() + "";

        // SVG URLs, the server's default avatar path and the bare site address count as "no
        // photo", so the default avatar is shown instead.
        if (urlImg.contains("svg")) {
            urlImg = "";

        } else if (urlImg.equals("/img/user2.png")) {
            urlImg = "";
        } else if (urlImg.equals("https://events.example")) {
            urlImg = "";
        }

        // A locally picked image comes first: Glide draws it blurred (radius 25) into the
        // background and circle-cropped into the avatar. The early return also skips the border
        // styling at the end of this method.
        if (getMyProfileImage() != null) {

            Glide.with(this)
                    .load(getMyProfileImage())
                    .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(getActivity(), Glide.get(getActivity()).getBitmapPool(), 25))
                    .into(imUserImageBg);

            Glide
                    .with(this)
                    .load(getMyProfileImage())
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .into(imCirImageView);

            return;

        } else {

            if (!(urlImg.equals("")) && !(urlImg == null)) {

                // A real photo gets small padding so it fills the circle; the default icon below
                // gets 50 pixels so it sits smaller inside the ring.
                imCirImageView.setPadding(8, 8, 8, 8);
                Picasso.with(getContext())
                        .load(user.getPhoto_url())
                        .into(imCirImageView);
                Picasso.with(getContext())
                        .load(user.getPhoto_url())
                        .placeholder(R.drawable.background_default)
                        .transform(new BlurTransform(getContext()))
                        .into(imUserImageBg);

            } else {
                imCirImageView.setPadding(50, 50, 50, 50);

                // The address names no image, so these loads leave the placeholder showing: the
                // plain default background, and the default avatar tinted for the event.
                Picasso.with(getContext())
                        .load("https://")
                        .placeholder(R.drawable.background_default)
                        .transform(new BlurTransform(getContext()))
                        .into(imUserImageBg);

                Picasso.with(getContext())
                        .load("https://")
                        .placeholder(
                                Styles.getInstance().getDrawableColorEvent(
                                        getResources().getDrawable(R.drawable.img_user_default),
                                        mEventId
                                )
                        )
                        .into(imCirImageView);
            }
        }

        border.setShapeBorder(mEventId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Binds every view first, because refreshInfo, the click listeners and the menu all use
        // these fields later.
        View fragView = inflater.inflate(R.layout.fragment_myprofile, container, false);
        imUserImageBg = (ImageView) fragView.findViewById(R.id.user_image);
        imCirImageView = (CircleImageView) fragView.findViewById(R.id.user_circle_image);
        CustomButtom selectPlace = (CustomButtom) fragView.findViewById(R.id.my_profile_selecplace);
        selectPic = (CustomImageView) fragView.findViewById(R.id.my_profile_change_pic_btn);
        rotatePic = (CustomImageView) fragView.findViewById(R.id.my_profile_rotate_pic_btn);
        border = (CustomImageView) fragView.findViewById(R.id.profile_image_border);

        etfirstName = (EditText) fragView.findViewById(R.id.my_profile_first_name);
        etlastName = (EditText) fragView.findViewById(R.id.my_profile_last_name);
        etCompany = (EditText) fragView.findViewById(R.id.my_profile_company);
        etRole = (EditText) fragView.findViewById(R.id.my_profile_role);
        etTelefono = (EditText) fragView.findViewById(R.id.my_profile_telefono);
        etLink = (EditText) fragView.findViewById(R.id.my_profile_url);
        etBio = (EditText) fragView.findViewById(R.id.my_profile_bio);
        etFacebook = (EditText) fragView.findViewById(R.id.my_profile_facebook);
        etTwitter = (EditText) fragView.findViewById(R.id.my_profile_twitter);
        etLinkedin = (EditText) fragView.findViewById(R.id.my_profile_lk);
        etGoogle = (EditText) fragView.findViewById(R.id.my_profile_google);

        imgFacebook = (CustomImageView) fragView.findViewById(R.id.my_profile_facebook_img);
        imgTwitter = (CustomImageView) fragView.findViewById(R.id.my_profile_twitter_img);
        imgLinkedin = (CustomImageView) fragView.findViewById(R.id.my_profile_linkedin_img);
        imgGoogle = (CustomImageView) fragView.findViewById(R.id.my_profile_google_img);

        TextView tvVersion = (TextView) fragView.findViewById(R.id.version_label_myprofile);
        TextView tvsociallink = (TextView) fragView.findViewById(R.id.social_links_label);
        TextView tvProfile = (TextView) fragView.findViewById(R.id.profile_label);

        // The version label and both section titles take the event's primary color.
        tvVersion.setTextColor(Styles.getInstance().getPrimaryColor(mEventId, getContext()));
        tvVersion.setText("v1.0.1");
        tvsociallink.setTextColor(Styles.getInstance().getPrimaryColor(mEventId, getContext()));
        tvProfile.setTextColor(Styles.getInstance().getPrimaryColor(mEventId, getContext()));

        txtmail = (TextView) fragView.findViewById(R.id.my_profile_email);
        selectPic.setShapeBorder(mEventId);
        rotatePic.setShapeBorder(mEventId);
        getDatabaseHandler(getContext()).getUser();

        // A build-time switch hides the phone, website and every social field with its icon and
        // section title. Name, company, role, bio and email stay visible.
        if (AppConfig.HIDE_ITEMS_MYPROFILE) {
            etTelefono.setVisibility(View.GONE);
            etLink.setVisibility(View.GONE);
            etFacebook.setVisibility(View.GONE);
            etTwitter.setVisibility(View.GONE);
            etGoogle.setVisibility(View.GONE);
            etLinkedin.setVisibility(View.GONE);
            imgLinkedin.setVisibility(View.GONE);
            imgFacebook.setVisibility(View.GONE);
            imgTwitter.setVisibility(View.GONE);
            tvsociallink.setVisibility(View.GONE);
            imgGoogle.setVisibility(View.GONE);
        }
        // Needed so onCreateOptionsMenu runs and the save item appears; onActivityResult calls it
        // again.
        setHasOptionsMenu(true);
        refreshUX();


        selectPlace.setColor(mEventId, null);

        // These preferences belong to the host activity, not to the fragment.
        asked = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("granted", false);
        if (!asked)
            ensurePermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);


        //Seteamos los DrawableColorEvent
        selectPic.setImageDrawable(
                getResources().getDrawable(R.drawable.ic_brush_black_24dp),
                mEventId
        );

        selectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When either permission is missing, it asks again unless both stored answers are
                // true. With both answers stored as granted, the chooser opens even though the
                // live check failed.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED) ||
                        (android.support.v4.content.ContextCompat.checkSelfPermission(
                                getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED)) {
                    SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

                    if (!prefs.getBoolean("camera_granted", false) || !prefs.getBoolean("access_granted", false)) {
                        ensurePermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        return;
                    }
                }

                // Opens EasyImage's chooser with gallery; the picked file comes back through
                // onActivityResult.
                EasyImage.openChooserWithGallery(MyProfileFragment.this, "", 0);
            }
        });

        rotatePic.setImageDrawable(
                getResources().getDrawable(R.drawable.ic_rotate_right_24dp),
                mEventId
        );

        // Añadimos el OnClickListener al botón para añadir el código para mandar a rotar el bitmap
        rotatePic.setOnClickListener(new View.OnClickListener() {
            // Turns the stored image, not the last preview, by the running total in angle. For
            // example, three taps give 270 degrees from the file on disk. The result is kept in
            // rotatedImg and shown only in the circle; nothing is written until save.
            @Override
            public void onClick(View v) {

                // Creamos un objeto Matrix el cual contendrá la información correspondiente para hacer una rotación correcta.
                Matrix matrix = new Matrix();

                // Sumamos 90 grados a la rotación del objeto Matrix para el giro de la imagen.
                angle += 90;

                // setRotate replaces the matrix with one rotation of the full angle, which matches
                // starting again from the unrotated file each time.
                matrix.setRotate(angle);

                // Seteamos la rotación de la imagen dependiendo de la rotación hecha al objeto Matrix
                File imgFile = getMyProfileImage();

                //  Create bitmap  object by BitmapFactory class decodefile  method  which pass one parameter its
                // mean we pass path of image file on it.

                if (imgFile != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);

                    // The filter flag set to true gives smoother edges. Width and height swap for
                    // 90 and 270 degrees.
                    rotatedImg = Bitmap.createBitmap(myBitmap,0,0,myBitmap.getWidth(),
                            myBitmap.getHeight(),
                            matrix,true);

                    if (rotatedImg != null) {
                        Glide.with(getActivity())
                                .load(
                                        bitmapToByte(rotatedImg)
                                ).asBitmap().into(imCirImageView);
                    }
                }
            }
        });

        // The four social icons are tinted with the event color through CustomImageView.
        imgFacebook.setImageDrawable(

                getResources().getDrawable(R.drawable.ic_facebook_letter_logo),
                mEventId
        );

        imgGoogle.setImageDrawable(
                getResources().getDrawable(R.drawable.ic_google_logo),
                mEventId
        );

        imgLinkedin.setImageDrawable(
                getResources().getDrawable(R.drawable.ic_linkedin_logo),
                mEventId
        );

        imgTwitter.setImageDrawable(
                getResources().getDrawable(R.drawable.ic_twitter_logo),
                mEventId
        );

        return fragView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setHasOptionsMenu(true);

        // EasyImage takes the camera or gallery result. A picked image is decoded at half size in
        // each dimension (inSampleSize 2), scaled to 500 pixels wide, saved as JPEG quality 85,
        // and that file becomes the stored profile image.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new pl.aprilapps.easyphotopicker.DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {

                // no le pegues a esto
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {

                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = 8;
                    // The second assignment replaces the first, so the decode uses a sample size
                    // of 2.
                    o.inSampleSize = 2;
                    Bitmap bitmapIn = BitmapFactory.decodeFile(imageFile.getPath(), o);

                    int bHeight = bitmapIn.getHeight();
                    int bWidth = bitmapIn.getWidth();

                    // This is the exact output width, so decodes narrower than
                    // 500 pixels are scaled up.
                    int targetWidth = 500;

                    int outWidth = targetWidth;
                    // The height keeps the aspect ratio. For example, a 1000x750 decode gives
                    // 500/1000*750 = 375, so the output is 500x375.
                    int outHeight = (int) (((double) outWidth / (double) bWidth) * bHeight);

                    Bitmap outBitmap = Bitmap.createScaledBitmap(bitmapIn, outWidth, outHeight, true);

                    // Written next to the original with an "s_" prefix, so the picked file stays
                    // untouched.
                    File fileOut = new File(imageFile.getParent(), "s_" + imageFile.getName());
                    FileOutputStream fOut = new FileOutputStream(fileOut);
                    outBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();

                    // Runs after onPause has cleared the stored image, and onResume's refreshInfo
                    // then shows this one.
                    saveMyProfileImage(fileOut.getPath());

                } catch (IOException | RuntimeException e) {
                    // A file the decoder cannot read gives a null bitmap; nothing is stored then.
                    Utils.printMessage(e.getMessage());
                }
            }

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }
        });
        // Small padding to suit a real photo in the circle; it runs whether or not a pick
        // succeeded.
        imCirImageView.setPadding(8, 8, 8, 8);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface; any other host makes attaching
        // throw.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onError(String errorMessage) {
        dismissProgress();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Photo and rotate buttons, bound in onCreateView; onResume shows rotatePic only when a local
     * image is stored.
     */
    CustomImageView selectPic;
    CustomImageView rotatePic;
    /**
     * Total rotation in degrees, added to by 90 on each tap. It resets to 0 after a successful
     * save and on pause.
     */
    private int angle = 0;

    /**
     * Builds the shared main menu and reuses its filter item as the save button with a save icon,
     * and hides search. It also sets the title and menu icon. onResume's invalidateOptionsMenu
     * runs this again each time, which also refreshes the attendee id.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int numberOfMenuIcons;
        numberOfMenuIcons = menu.size();

        LayoutInflater inflatter;

        inflatter = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mVolleyListener = this;
        // Inflates the core module's menu, so the item ids below must exist in it.
        inflater.inflate(com.jalnono.eccore.R.menu.main, menu);

        MenuItem menuSearch = menu.findItem(R.id.s_action_search);
        MenuItem menuFilter = menu.findItem(R.id.s_action_filter);

        ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();

        setTitle("my_profile", mEventId, actionBar, 1);
        setMenuIcon(actionBar, this);
        setActionBarStyle(mEventId, getContext());

        menuFilter.setIcon(

                Styles.getInstance().getDrawableBarTintColorEvent(
                        getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_save_black_24dp),
                        mEventId,
                        getContext()
                )

        );
        menuFilter.setVisible(true);
        menuSearch.setVisible(false);

        // Attendee id for this user at this event; the update request sends it with userId.
        mAttendeeId = ORMAttendee.getInstance(getContext()).getAttendeeId(userId, mEventId);

        menuFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {


            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The dialog opens before the checks, so each failed check dismisses it again.
                showProgress(getString(R.string.please_wait), getString(R.string.progress_dialog_sending));
                // Spaces are removed before the emptiness test, so a name made only of spaces is
                // rejected.
                if (etfirstName.getText().toString().replace(" ", "").equals("")) {
                    showAlert(getResources().getString(R.string.error_no_name_on_myprofile));
                    dismissProgress();
                } else if (!(Boolean.FALSE.equals(isLinkValid(etFacebook.getText().toString())))
                        && !(Boolean.FALSE.equals(isLinkValid(etLinkedin.getText().toString())))
                        && !(Boolean.FALSE.equals(isLinkValid(etTwitter.getText().toString())))
                        && !(Boolean.FALSE.equals(isLinkValid(etGoogle.getText().toString())))) {

                    // Queues a profile update with every text field, the stored motto and two zero
                    // values. The reply comes to onResponse through mVolleyListener.
                    VolleyConnector.getInstance(getContext()).getRequestQueue().add(
                            com.jalnono.eccore.services.UserService.getPutUpdateUserRequest(
                                    getContext(),
                                    mVolleyListener,
                                    etfirstName.getText().toString(),
                                    etlastName.getText().toString(),
                                    etCompany.getText().toString(),
                                    etRole.getText().toString(),
                                    etTelefono.getText().toString(),
                                    etLink.getText().toString(),
                                    etBio.getText().toString(),
                                    etFacebook.getText().toString(),
                                    etTwitter.getText().toString(),
                                    etLinkedin.getText().toString(),
                                    etGoogle.getText().toString(),
                                    ORMUser.getInstance(getContext()).getUser().getMotto(),
                                    0.0,
                                    0.0,
                                    userId,
                                    mAttendeeId
                            ));

                } else {
                    showAlert(getResources().getString(R.string.error_bad_link_myprofile));
                    dismissProgress();
                }

                // The photo part below runs whichever validation branch was taken above, and only
                // needs a stored or rotated image.
                File imgFile = getMyProfileImage();

                // A rotated preview is saved to one external-storage file, and that path replaces
                // the stored image so the upload sends the rotated version. Once saved, the file
                // holds the rotation: later rotations start from it. A failed write sends nothing.
                if(rotatedImg != null) {
                    imgFile = persistImage(rotatedImg, "angle");
                    if (imgFile != null) {
                        saveMyProfileImage(imgFile.getPath());
                        rotatedImg = null;
                        angle = 0;
                    }
                }


                if (imgFile != null) {

                    // PNG is lossless, so the quality argument of 0 does not lower quality.
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    final byte[] byteArray;
                    byteArray = stream.toByteArray();
                    final User user = ORMUser.getInstance(getContext()).getUser();

                    OkHttpClient client;
                    client = new OkHttpClient();
                    // A 1-second connect timeout and a 15-second read timeout bound the upload.
                    client.setConnectTimeout(1L, TimeUnit.SECONDS);
                    client.setReadTimeout(15L, TimeUnit.SECONDS);


                    // This is the complete process to send a multi-part request with file descriptor including headers.
                    RequestBody requestBody = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"photo\"; filename=\"ic_notification.png\""),
                                    RequestBody.create(MEDIA_TYPE_PNG, byteArray))
                            .build();

                    String API_PARAM_PHOTO_NEW_SAAS_URL = "https://events.example/api/v1/";
                    String API_PUT_UPDATE_PICTURE = API_PARAM_PHOTO_NEW_SAAS_URL + "users/" + userId + "/save_photo";
                    String URL = API_PUT_UPDATE_PICTURE + "?user_id=" + user.getId();
                    // The signature header comes from the "aut" preference, or an empty string
                    // when none is set.
                    String authHeader = Preferences.getString("aut", "", getActivity());

                    // The URL goes through BackendUrlRewriter before use. The request carries the
                    // stored bearer token, the signature and the user's own token.
                    Request request = new Request.Builder()
                            .url(BackendUrlRewriter.rewrite(URL))
                            .addHeader("authorization", "Bearer " + ORMToken.getInstance(getActivity()).getToken())
                            .addHeader("signature", authHeader)
                            .addHeader("User-Token", user.getUser_token())
                            .post(requestBody)
                            .build();

                    showProgress("Uploading Image", "Please wait.. ");
                    // enqueue runs the call on OkHttp's own threads, so both callbacks below are
                    // off the main thread and must hop back before touching views.
                    client.newCall(request).enqueue(
                            new Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {

                                    dismissProgress();


                                }

                                @Override
                                public void onResponse(com.squareup.okhttp.Response response) throws IOException {


                                    // An error status rolls back the picture. Only a successful
                                    // reply is read as a photo URL body.
                                    if (!response.isSuccessful()) {
                                        // remove the profile image, and show a toast notifying the user.
                                        if (getActivity() != null) {

                                            // Reaches the UI through mHandler. The user captured
                                            // before the call still holds the old URL, which is
                                            // used to put back the earlier picture.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                dismissProgress();


                                                                Toast.makeText(
                                                                        getActivity(),
                                                                        getResources().getString(com.jalnono.eccore.R.string.error_bad_connection),
                                                                        Toast.LENGTH_SHORT
                                                                ).show();

                                                                // remove the image at our location
                                                                saveMyProfileImage("");

                                                                // restore the previous picture
                                                                if (user.getPhoto_url() != null && !user.getPhoto_url().equals("")) {
                                                                    Picasso.with(getContext())
                                                                            .load("" + user.getPhoto_url())
                                                                            .placeholder(getResources().getDrawable(R.drawable.img_user_default))
                                                                            .into(imCirImageView);

                                                                    Picasso.with(getContext())
                                                                            .load("" + user.getPhoto_url())
                                                                            .transform(new BlurTransform(getContext()))
                                                                            .into(imUserImageBg);
                                                                } else {
                                                                    Picasso.with(getContext())
                                                                            .load("https://")
                                                                            .placeholder(getResources().getDrawable(R.drawable.img_user_default))
                                                                            .into(imCirImageView);

                                                                    Picasso.with(getContext())
                                                                            .load("https://")
                                                                            .transform(new BlurTransform(getContext()))
                                                                            .into(imUserImageBg);
                                                                }
                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }).start();

                                        }
                                    } else {
                                        // The body is read once here, on the callback thread,
                                        // before any hop to the main thread.
                                        String responseStr = response.body().string();

                                        try {
                                            // The reply is expected to be JSON for photoUrl;
                                            // malformed JSON is only logged, and the views keep
                                            // the local pick.
                                            final photoUrl photoURL = new com.google.gson.Gson().fromJson(responseStr, photoUrl.class);
                                            // A null context means the fragment is no longer
                                            // attached, so the UI update is skipped.
                                            if (getContext() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The database is updated on the main thread, where the
                                                        // profile's other reads and closes run, and before the
                                                        // views, so the next refreshInfo also shows the new URL.
                                                        ORMUser.getInstance(getContext()).updatePictureUser(photoURL.getPhoto_url(), userId);
                                                        Picasso.with(getContext())
                                                                .load("" + photoURL.getPhoto_url())
                                                                .placeholder(getResources().getDrawable(R.drawable.img_user_default))
                                                                .into(imCirImageView);
                                                        Picasso.with(getContext())
                                                                .load("" + photoURL.getPhoto_url())
                                                                .transform(new BlurTransform(getContext()))
                                                                .into(imUserImageBg);
                                                    }
                                                });
                                            }
                                        } catch (com.google.gson.JsonSyntaxException e) {
                                            Utils.printMessage(e.getMessage());
                                        }
                                    }
                                    // This runs after both branches. In the error branch the posted
                                    // Runnable also dismisses the dialog.
                                    dismissProgress();
                                }
                            }
                    );
                }

                // Returns true either way, so the menu click counts as handled even after a failed
                // check.
                return true;
            }
        });

    }

    // persist the file in a location.
    private File persistImage(Bitmap bitmap, String name) {
        // Writes to the root of external storage, under the given name. The save action always
        // passes "angle", so each save overwrites the same file.
        File filesDir = Environment.getExternalStorageDirectory();
        File imageFile = new File(filesDir, name);

        FileOutputStream os;
        try {
            // Append mode is off, so the file is replaced and not extended.
            os = new FileOutputStream(imageFile, false);
            // JPEG at quality 100 keeps the rotated bitmap as close to the preview as this format
            // allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            Utils.printMessage(e.getMessage());
            return null;
        } catch (Exception e) {
            return null;
        }
        // The file is returned only when it was written; a failed write returns null.
        return imageFile;
    }

    /**
     * Clears the stored image and saves the menu state, then finishes this activity and asks
     * RoutingManager to open the main activity on the menu.
     */
    @Override
    public void onMenuClicked() {
        //clear our picture thus clearing all instances.
        saveMyProfileImage("");
        //make menu
        saveState(StaticResources.STATE_MENU);
        getActivity().finish();
        RoutingManager.getInstance().openMainActivityAndMenu(getActivity(), StaticResources.STATE_MENU);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The grant results follow the order of the request: index 0 is CAMERA and index 1 is
        // WRITE_EXTERNAL_STORAGE, the same order every ensurePermissions call here uses.
        switch (requestCode) {
            case 0: {
                // Request code 0 matches the only code ensurePermissions uses. An interrupted
                // request (one made while another is pending, as when the pager rebuilds this
                // page) answers with empty arrays: a cancellation, nothing is recorded.
                if (grantResults.length < 2) break;
                SharedPreferences.Editor e = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                // Records that an answer came, so onCreateView stops asking on open; the two flags
                // below are what the photo button checks.
                e.putBoolean("granted", true);
                e.putBoolean("camera_granted", grantResults[0] == PackageManager.PERMISSION_GRANTED);
                e.putBoolean("access_granted", grantResults[1] == PackageManager.PERMISSION_GRANTED);
                e.commit();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResponse(Object response, int TASK_CODE) {
        dismissProgress();
        // Both Volley requests end here. Only task code 18 shows the "profile updated" toast; any
        // other code just closes the dialog.
        if (TASK_CODE == 18) {
            try {
                // A missing string resource is logged in place of showing the toast.
                Toast.makeText(
                        getActivity().getBaseContext(),
                        getActivity().getResources().getString(R.string.myprofile_updated),
                        Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException ee) {
                Utils.printMessage(ee.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing the stored image and its rotation on pause drops any pick that was not saved.
        // onActivityResult runs before onResume, so an image picked in the chooser is stored after
        // this clear and then shown by refreshInfo.
        saveMyProfileImage("");
        rotatedImg = null;
        angle = 0;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills the fields and photo each time the screen returns, including right after the
        // chooser stored a new pick.
        refreshInfo();

        // Rotation works only on a locally stored image, so the button is hidden when there is
        // none.
        if (getMyProfileImage() == null) {
            rotatePic.setVisibility(View.GONE);
        } else {
            rotatePic.setVisibility(View.VISIBLE);
        }

        // Rebuilds the options menu, which re-runs onCreateOptionsMenu and sets the title, icons
        // and save item again.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Marker interface with no methods; onAttach requires the host activity to implement it.
     */
    public interface OnFragmentInteractionListener {
    }
}
