/*
 * Shows the sponsors of one event, read from the local sponsor database into an adapter-backed
 * list. onCreateView fills the list from the database at once and, when online, queues two
 * requests; each reply lands in onResponse, which reads the database again. Typing in the search
 * box or choosing a category in the filter dialog also replaces the adapter's rows with a database
 * query. The filter dialog reports back through mListenerBack, which onCreateView sets to this
 * fragment. The adapter is also created in onCreateView, so the search, resume and reply paths all
 * depend on that method having run first.
 */
package com.jalnono.sponsors.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalnono.eccore.R;
import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshFilterBack;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.jalnono.eccore.model.Stream;
import com.jalnono.eccore.services.SponsorService;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.sponsors.SponsorsDetailActivity;
import com.jalnono.sponsors.adapter.SponsorsListAdapter;

import java.util.ArrayList;

public class SponsorFragment extends BaseFragment
    implements IMenuIconActionBar, IRefreshFilterBack, IUserRegistrationBack, VolleyResponseListener
{

  public static final String TAG = "SponsorFragment";
  private OnFragmentInteractionListener mListener;
  private ListView mListView;
  private String mEventId;
  private Context mContext;

  /**
   * Set to this fragment in onCreateView and handed to the category filter dialog, so the chosen
   * category comes back to onRefreshRequest(SponsorCategory).
   */
  private IRefreshFilterBack mListenerBack;//this

  private int mLimit = 100;
  private int mOffset = 1;

  private TextView mNoResultsView;

  private SponsorsListAdapter mAdapter;

  /**
   * Working copy of the rows given to the adapter; onResponse and onRefreshRequest clear and
   * refill it from the database.
   */
  private ArrayList<Sponsor> mSponsorlist = new ArrayList<>();

  /**
   * The event id is stored in the arguments Bundle under FRAGMENT_ATTENDEES_PARAM_EVENTID, the
   * same key onCreate reads it back from, so it is restored when Android re-creates the fragment.
   */
  public static SponsorFragment newInstance(String eventId)
  {
    SponsorFragment fragment = new SponsorFragment();
    Bundle        args     = new Bundle();
    args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
    fragment.setArguments(args);

    return fragment;
  }
  public SponsorFragment()
  {
  }

  @Override public void onAttach(Context context)
  {
    super.onAttach(context);
    // The host is kept as a listener only if it implements OnFragmentInteractionListener;
    // otherwise mListener stays null.
    if (context instanceof OnFragmentInteractionListener)
    {
      mListener = (OnFragmentInteractionListener) context;
    }


  }

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Without arguments mEventId stays null, and every database query, style and title call below
    // receives null.
    if (getArguments() != null)
    {
      mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
    }

    // Kept for the search and filter callbacks, which query the database through it.
    mContext = this.getContext();

    hideActionbar(false);
    setActionBarStyle(mEventId, this.getContext());
    setFirebaseAnalitycs(mEventId, "");
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.main, menu);
    LayoutInflater inflaterLayout = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    MenuItem searchItem = menu.findItem(com.jalnono.main.R.id.s_action_search);
    MenuItem filterItem = menu.findItem(com.jalnono.main.R.id.s_action_filter);

    //region Search view configuration
    searchItem.setVisible(true);
    filterItem.setVisible(true);

    ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
    setTitle("sponsors", mEventId, ab, 2);
    setMenuIcon(ab, this);
    //Init Search view
    sv                = (SearchView) searchItem.getActionView();

    // Collapses an expanded search box back to its icon, so a rebuilt menu starts closed.
    if(!sv.isIconified()){
      sv.setIconified(true);
    }

    sv.setBackgroundColor(Color.TRANSPARENT);
    setSearchView(sv, mEventId);

    sv.setOnQueryTextListener(new SearchView.OnQueryTextListener()
    {
      @Override public boolean onQueryTextSubmit(String s)
      {
        // Returning false leaves submit handling to the SearchView itself; filtering already
        // happens on each change.
        return false;
      }

      @Override public boolean onQueryTextChange(String s)
      {
        // Runs one database query per keystroke and hands the result straight to the adapter
        // without touching mSponsorlist, so a later reply or category choice replaces the search
        // results.
        mAdapter.refresh(ORMsponsors.getInstance(mContext).getSponsorListBySearchWord(s, mEventId));
        return false;
      }


    });
    //endregion

    //Set button + Callback
    filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override public boolean onMenuItemClick(MenuItem menuItem)
      {

        // The dialog gets the event id and mListenerBack, so a chosen category calls
        // onRefreshRequest(SponsorCategory) on this fragment.
        CategoriesFilterFragment fragment = CategoriesFilterFragment.newInstance(mEventId);
        fragment.setlistener(mListenerBack);
        fragment.show(getActivity().getSupportFragmentManager(), "CategpriesFilterFragment");
        return false;
      }
    });

    //region Setting icon color
    Drawable filterIcon = this.getResources()
        .getDrawable(R.drawable.ic_filter_list_black_24dp);
    // The filter icon is tinted with the event's bar colour.
    filterItem.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(filterIcon, mEventId,this.getActivity()));
    //endregion

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    View view =
        inflater.inflate(com.jalnono.main.R.layout.fragment_sponsors, container, false);
    // This must be set before the menu exists, because the filter click passes this field to the
    // dialog.
    mListenerBack= this;

    setHasOptionsMenu(true);

    mListView         = (ListView) view.findViewById(com.jalnono.main.R.id.sponsor_list);
    mNoResultsView    = (TextView) view.findViewById(com.jalnono.main.R.id.myfav_sponsors_noresults);

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        Sponsor sponsor = (Sponsor) parent.getAdapter().getItem(position);
        // Section rows act as headers and ignore clicks; only real sponsor rows open the detail
        // screen.
        if (!sponsor.isSection())
        {
          //  Open sponsor detail (Activity)
          Intent intent = new Intent(view.getContext(), SponsorsDetailActivity.class);
          // Only the sponsor id is passed, under the key "sponsor".
          intent.putExtra("sponsor", sponsor.getId());
          // With FLAG_ACTIVITY_NO_HISTORY the detail activity is not kept on the back stack once
          // the user leaves it.
          intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          view.getContext().startActivity(intent);
        }
      }
    });

    DisplayMetrics displayMetrics = new DisplayMetrics();
    // The adapter receives the screen width in pixels, read from the default display.
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    mAdapter = new SponsorsListAdapter(getActivity(), mEventId, displayMetrics.widthPixels, this);

    // Cached sponsors are shown at once, before any network reply arrives.
    mSponsorlist.addAll(ORMsponsors.getInstance(getActivity()).getSponsors(mEventId));

    mAdapter.refresh(mSponsorlist);

    // Both requests take this fragment as their listener, so a full refresh can rebuild the list
    // twice, once per reply.
    if (Utils.isOnline(getContext()))
    {
      VolleyConnector.getInstance(getContext()).getRequestQueue()
          .add(SponsorService.getSponsorCategoriesRequest(getContext(), this, mEventId));
      VolleyConnector.getInstance(getContext()).getRequestQueue()
          .add(SponsorService.getRequest(getContext(), this, mEventId));
    }

    mListView.setAdapter(mAdapter);

    // Records STATE_SPONSOR through the base class each time the view is built.
    saveState(StaticResources.STATE_SPONSOR);
    return view;
  }


  @Override public void onDetach()
  {
    super.onDetach();
    mListener = null;
  }

  /**
   * Refreshes the favourite marks and the empty-list message each time the screen comes back into
   * view, before the base class runs.
   */
  @Override public void onResume(){
    mAdapter.refreshFavs();
    refreshNoMessages();
    super.onResume();
  }

  @Override public void onMenuClicked()
  {
    saveState(StaticResources.STATE_MENU);
    // commit() is queued rather than run at once, so getActivity() and getFragmentManager() below
    // still return the host.
    this.getFragmentManager().beginTransaction().remove(this).commit();
    ((AppCompatActivity) getActivity()).getSupportActionBar()
        .hide();
    RoutingManager.getInstance().openMenuFragment(getFragmentManager());
  }

  /**
   * The response object and its code are not read; the list is always rebuilt from the database,
   * and the database is exported after each reply. A reply that comes after the user left the
   * screen has nothing to show.
   */
  @Override
  public void onResponse(Object response, int what)
  {
    if (!isAdded()) return;

    // The list is recreated if it is null, so the refill below never works on a missing list.
    if (mSponsorlist != null) mSponsorlist.clear();
    else mSponsorlist = new ArrayList<>();
    mSponsorlist.addAll(ORMsponsors.getInstance(getActivity()).getSponsors(mEventId));
    mAdapter.refresh(mSponsorlist);

    refreshNoMessages();

    Utils.exportDatabase(getContext());
  }

  /**
   * A failed request leaves the list as it was loaded from the database.
   */
  @Override
  public void onError(String errorMessage)
  {

  }

  @Override public void onPause()
  {
    // Closes the search box, so it is not left open when the screen returns.
    closeSearchView(sv);
    super.onPause();
  }

  /**
   * Interaction callback for activities that contain this fragment.
   */
  public interface OnFragmentInteractionListener
  {

  }

  /**
   * A null category means all sponsors of the event; any other category limits the rows to
   * getSponsorsByCategory(mEventId, category id).
   */
  @Override public void onRefreshRequest(SponsorCategory chosenCategory)
  {
    mSponsorlist.clear();

    if (chosenCategory != null)
    {
      mSponsorlist.addAll(ORMsponsors.getInstance(mContext)
          .getSponsorsByCategory(mEventId, chosenCategory.getId()));
    }
    else
    {
      mSponsorlist.addAll(ORMsponsors.getInstance(mContext).getSponsors(mEventId));
    }

    // The message is decided before the adapter refresh and depends only on the event's full
    // sponsor count, not on the filtered result.
    refreshNoMessages();
    mAdapter.refresh(mSponsorlist);
  }

  /**
   * A stream choice only empties the working list; the adapter is not refreshed here.
   */
  @Override public void onRefreshRequest(Stream stream)
  {
    mSponsorlist.clear();
  }

  @Override public void onUserRegistrationRequestWithEventId(Context context, String eventId)
  {
  }

  @Override public void onUserRegistrationRequest(Context context)
  {
    //this is here to open the fragment if the user is not logged
    RoutingManager.getInstance()
        .openLoginFragmentFromFavs(this.getFragmentManager(), mEventId, "FavsSponsor.TAG");

  }

  /**
   * Counts every sponsor of the event in the database; for example, with 12 stored sponsors and a
   * filter that matches none, the message stays hidden, and it shows only when the event has 0
   * sponsors stored.
   */
  public void refreshNoMessages()
  {
    if (ORMsponsors.getInstance(getActivity()).getSponsors(mEventId).size() == 0)
    {
      mNoResultsView.setVisibility(View.VISIBLE);
      mNoResultsView.setText(getString(com.jalnono.main.R.string.no_data_available));
    }
    else
    {
      mNoResultsView.setVisibility(View.GONE);
    }
  }



}
