/*
 * Shows the leads stored locally for one event in a list, refreshes them from the server, and
 * opens a lead's detail screen from either a tapped row or a scanned QR code. The event id arrives
 * through the arguments bundle built by newInstance and is read in onCreate, which also queues a
 * cached attendees request and fills mLeadsList from the local store. onResume builds a fresh
 * adapter and binds it to the list view created in onCreateView. It then calls serviceCall, which
 * reloads local leads and, when online, queues a leads request whose answer returns to onResponse.
 * The options menu adds a search box that queries the local store on each keystroke, and a QR
 * button whose scan result comes back in onActivityResult.
 */
package com.jalnono.myleads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.AnyOrientationCaptureActivity;
import com.jalnono.eccore.base.BaseFragment;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMAttendee;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMleads;
import com.jalnono.eccore.interfaces.IMenuIconActionBar;
import com.jalnono.eccore.interfaces.IRefreshBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Attendee;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.AttendeesService;
import com.jalnono.eccore.services.LeadsService;
import com.jalnono.main.R;
import com.jalnono.main.fragment.RoutingManager;
import com.jalnono.myleads.adapter.LeadsListAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Fragment listing the leads of an event.
 * Use the {@link LeadsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LeadsFragment extends BaseFragment implements IMenuIconActionBar, IRefreshBack, VolleyResponseListener
{
  public static final String TAG = "LeadsFragment";
  private SearchView sv;

  private MenuItem menuSearchItem;
  private String mEventId;
  private ListView mListView;
  private LeadsListAdapter mAdapter;
  private ArrayList<Lead> mLeadsList = new ArrayList<>();
  private User user;

  private OnFragmentInteractionListener mListener;

  public LeadsFragment()
  {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param eventId the event id
   *
   * @return A new instance of fragment LeadsFragment.
   */
  public static LeadsFragment newInstance(String eventId)
  {
    // The event id goes into the arguments bundle, not a constructor, so onCreate can read it back
    // even when the system recreates the fragment.
    LeadsFragment fragment = new LeadsFragment();
    Bundle args = new Bundle();
    args.putString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID, eventId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Reloads the event's leads from the local store into mLeadsList and passes them to the adapter.
   * If the store returns null, both keep their current contents. In onCreate no adapter exists
   * yet, so the mAdapter check lets this only fill the list there.
   */
  private void refreshAdapter()
  {
    ArrayList<Lead> leads = ORMleads.getInstance(getActivity()).getLeadsByEventId(mEventId);
    if (leads != null) {

      if (mLeadsList != null)
        mLeadsList.clear();
      else
        mLeadsList = new ArrayList<>();

      mLeadsList.addAll(leads);

      if (mAdapter != null)
        mAdapter.refresh(leads);
    }
  }

  /**
   * Local data is shown first. The server is asked only when a connection exists, and its reply
   * lands in onResponse, which rereads the store. Offline, the list shows only what is already
   * stored.
   */
  private void serviceCall(String eventID)
  {
    refreshAdapter();
    if (Utils.isOnline(getContext()))
      VolleyConnector.getInstance(getContext()).addToRequestQueue

              (LeadsService.getRequest(getContext(), eventID, this));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // The integrator returns null for request codes it did not start, so unrelated activity
    // results pass through without action.
    com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    ArrayList<Attendee> list = new ArrayList<>();
    // A cancelled scan opens nothing.
    if (scanResult != null && resultCode == Activity.RESULT_OK)
    {
      String barcodeData = scanResult.getContents();
      String barcodeFormat = scanResult.getFormatName();
      // The scanned text is looked up as an attendee of this event. An unknown code shows an alert
      // instead of opening the detail screen.
      Attendee attendee = ORMAttendee.getInstance(getActivity()).getAttendeeInfoFromQR(barcodeData, mEventId);
      if (attendee == null)
      {
        showAlert(getResources().getString(R.string.attendee_not_found));
      } else
      {
        Intent i = new Intent(getActivity(), LeadsDetail.class);
        // This scan path passes hide as false, while a tapped row in onResume passes true.
        // pagination carries the list's first visible row.
        i.putExtra("hide", false);
        i.putExtra("attendee", attendee);
        i.putExtra("eventID", mEventId);
        i.putExtra("pagination", mListView.getFirstVisiblePosition());
        getActivity().startActivity(i);
      }
    }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // mListener stays null when the host activity does not implement the interface.
    if (context instanceof OnFragmentInteractionListener)
    {
      mListener = (OnFragmentInteractionListener) context;
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {

    hideActionbar(false);
    super.onCreate(savedInstanceState);
    if (getArguments() != null)
    {
      mEventId = getArguments().getString(StaticResources.FRAGMENT_ATTENDEES_PARAM_EVENTID);
    }

    setHasOptionsMenu(true);
    // Analytics and action bar styling both use mEventId, so they must run after the arguments are
    // read. Without arguments, both receive null.
    setFirebaseAnalitycs(mEventId, "");
    setActionBarStyle(mEventId, getContext());

    user = ORMUser.getInstance(getActivity()).getUser();

    setHasOptionsMenu(true);
    saveState(StaticResources.STATE_MYLEADS);

    // The cached attendees request is queued only when the service returns one. Its reply also
    // comes to this fragment's onResponse.
    CustomJsonArrayRequestContext request = AttendeesService.getCachedRequest(getContext(), this, mEventId);
    if (request != null)
      VolleyConnector.getInstance(getContext()).addToRequestQueue(request);

    // Fills mLeadsList before any view or adapter exists.
    refreshAdapter();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(com.jalnono.eccore.R.menu.main, menu);
    menuSearchItem = menu.findItem(R.id.s_action_search);
    final ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();

    MenuItem filterItem = menu.findItem(R.id.s_action_filter);
    filterItem.setIcon(Styles.getInstance().getDrawableBarTintColorEvent(getResources().getDrawable(com.jalnono.eccore.R.drawable.ic_qr), mEventId, getContext()));

    // The search view starts hidden and is made visible further down, once the title, search
    // styling and menu icon are set up.
    sv = (SearchView) menuSearchItem.getActionView();
    sv.setVisibility(View.GONE);
    menuSearchItem.setVisible(false);
    sv.setOnQueryTextListener(mListenerSearchQueryText);

    setTitle("leads", mEventId, actionBar, 2);
    setSearchView(sv, mEventId);
    setMenuIcon(actionBar, this);

    // Opening search hides the custom action bar view and closing it restores that view. Returning
    // false from onClose lets the search view run its own close handling.
    sv.setOnSearchClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        actionBar.setDisplayShowCustomEnabled(false);
      }
    });
    sv.setOnCloseListener(new SearchView.OnCloseListener()
    {
      @Override
      public boolean onClose()
      {
        actionBar.setDisplayShowCustomEnabled(true);
        return false;
      }
    });

    menuSearchItem.setVisible(true);
    filterItem.setVisible(true);

    filterItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        // The scan is limited to QR codes and uses a capture activity that allows any orientation.
        // forSupportFragment routes the result to this fragment's onActivityResult. Returning
        // false lets normal menu handling continue.
        Collection<String> formats = new ArrayList<>();
        formats.add(com.google.zxing.integration.android.IntentIntegrator.QR_CODE);
        com.google.zxing.integration.android.IntentIntegrator scanIntegrator = com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(LeadsFragment.this);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setBarcodeImageEnabled(false);
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        scanIntegrator.initiateScan(formats);
        return false;
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_myleads, container, false);
    // onResume and both detail launches use mListView, so they rely on this view having been
    // created first.
    mListView = (ListView) view.findViewById(R.id.attendee_list);
    return view;
  }


  @Override
  public void onDetach()
  {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onError(String message)
  {
    // An error only ends the progress indicator; the list keeps its local data.
    dismissProgress();
  }

  @Override
  public void onMenuClicked()
  {
    // The menu state is saved before this fragment is removed and the action bar hidden. Any
    // exception is only logged, and the remaining steps are skipped.
    saveState(StaticResources.STATE_MENU);
    try
    {
      getFragmentManager().beginTransaction().remove(this).commit();
      final ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
      actionBar.hide();
      RoutingManager.getInstance().openMenuFragment(getFragmentManager());
    } catch (Exception e)
    {
      Utils.printMessage(e.getMessage());
    }
  }

  @Override
  public void onRefreshRequest()
  {
    // Relies on onResume having created mAdapter.
    mAdapter.refreshFav();
  }

  @Override
  public void onResponse(Object object, int identifier)
  {
    dismissProgress();
    // Only list responses trigger a reload. The leads are then reread from the local store, not
    // taken from the response object.
    if (object instanceof ArrayList)
    {
      ArrayList<Lead> leads = ORMleads.getInstance(getActivity()).getLeadsByEventId(mEventId);
      mLeadsList.clear();
      mLeadsList.addAll(leads);

      mAdapter.refresh(mLeadsList);
    }
  }

  @Override
  public void onResume()
  {
    // Each resume starts with a new, empty adapter, which serviceCall and the later refreshAdapter
    // fill from the store.
    mAdapter = new LeadsListAdapter(getActivity(), mEventId);

    mListView.setAdapter(mAdapter);

    serviceCall(mEventId);

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The row's lead is mapped to its attendee through the local store. Tapping a row with no
        // stored attendee does nothing.
        Lead lead = (Lead) parent.getAdapter().getItem(position);
        Attendee attendee = ORMAttendee.getInstance(view.getContext()).getAttendeeInfoFromAttendeeId(lead.getAttendeeId(), mEventId);
        if (attendee != null)
        {
          Intent i = new Intent(view.getContext(), LeadsDetail.class);
          i.putExtra("hide", true);
          i.putExtra("attendee", attendee);
          i.putExtra("eventID", mEventId);
          i.putExtra("pagination", mListView.getFirstVisiblePosition());
          // NO_HISTORY keeps the detail activity off the back stack once the user leaves it.
          i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          view.getContext().startActivity(i);
        }
      }
    });

    refreshAdapter();

    super.onResume();
  }


  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnFragmentInteractionListener
  {
  }

  /**
   * Each text change replaces the adapter's contents with a local-store search by word, event and
   * current user. Submitting does nothing extra, and returning false leaves the search view's
   * default handling in place.
   */
  SearchView.OnQueryTextListener mListenerSearchQueryText = new SearchView.OnQueryTextListener()
  {
    @Override
    public boolean onQueryTextSubmit(String query)
    {
      return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
      mAdapter.refresh(ORMleads.getInstance(getContext()).getLeadBySearchWord(newText, mEventId, user));
      return false;
    }
  };
}
