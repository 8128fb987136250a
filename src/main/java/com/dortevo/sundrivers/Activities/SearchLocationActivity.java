/*
 * Lets the user find a place by typing or by choosing a saved address, and returns its coordinates
 * to the activity that launched this screen. onCreate starts the download of served cities and
 * attaches a text watcher; each change in the text sends a request to the Places autocomplete
 * endpoint, and the replies fill AutoCompleteAdapter. Tapping a row calls SearchQueryFilter, which
 * fetches place details. In pickup mode it then runs checkPlace against servicesList, and the two
 * share the cityFound and stateFound fields. A row's favourite button goes instead to
 * searchLocationInfo, which reverse-geocodes the place and opens SaveAddressActivity. onResume
 * fetches saved addresses into the favourite row and a RecyclerView, whose delete requests go
 * through a confirmation popup to deleteSavedAddress, which refetches them.
 */
package com.dortevo.sundrivers.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.arlib.floatingsearchview.util.adapter.TextWatcherAdapter;
import com.dortevo.sundrivers.Database.DataHelper;
import com.dortevo.sundrivers.Model.CitiesServices;
import com.dortevo.sundrivers.Model.PlaceAutoComplete;
import com.dortevo.sundrivers.Model.PlacePredictions;
import com.dortevo.sundrivers.R;
import com.dortevo.sundrivers.Utils.AppController;
import com.dortevo.sundrivers.Utils.GPSService;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking a pickup or drop location. It always hands the chosen coordinates back
 * through setResult(RESULT_OK, getIntent()). It also lists the customer's saved addresses, and it
 * implements DeleteListener so that list can ask for a delete or a selection.
 */
public class SearchLocationActivity extends AppCompatActivity implements SaveAddressAdapter.DeleteListener {
    /**
     * The query box. Each edit fires the text watcher from onCreate, including programmatic edits
     * such as the setText("") in searchLocationInfo.
     */
    EditText searchEdit;
    /**
     * onActivityResult acts only on results whose requestCode equals this value.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12345;
    TextView type, address;
    ImageView pickUpTypeImage;
    LinearLayout selectthisAddressLayout, favouritesAddressLayout;
    /**
     * customerId stays "" until a row is read from the local user table in
     * getCustomerPickUpSelectedFavouriteAddress. alreadySelectedId takes the "id" of the first
     * record in the saved-address reply.
     */
    String customerId = "", alreadySelectedId;
    /**
     * Static, so the value is shared by every instance and visible to other classes.
     * getPlaceAutoCompleteUrl writes the current GPS fix here, and onActivityResult and
     * SearchQueryFilter overwrite it with a chosen place, so it holds whichever of these ran last.
     */
    public static double latitude;
    public static double longitude;
    TextView saveAddressHeader, favHeader;
    private RecyclerView saveAddressRecyclerView;
    /**
     * Null until PlaceFilteration's first successful reply, and replaced by a new list on each
     * reply; checkPlace iterates it.
     */
    List<CitiesServices> servicesList;
    String TAG = "SearchLocationActivity";
    /**
     * Shared between SearchQueryFilter and checkPlace: checkPlace writes them, and
     * SearchQueryFilter reads them after its last checkPlace call to decide whether a pickup is
     * served.
     */
    boolean cityFound = false, stateFound = false;
    private ListView mAutoCompleteList;
    private AutoCompleteAdapter mAutoCompleteAdapter;
    /**
     * The most recent autocomplete reply as parsed by Gson; its place list feeds
     * AutoCompleteAdapter.
     */
    private PlacePredictions predictions;
    ImageView deleteIcon;
    DataHelper dbHelper;
    private SaveAddressAdapter saveAddressAdapter;
    /**
     * Points at this activity; createAdapter hands it to SaveAddressAdapter, so that list's delete
     * and select actions arrive at onDelete and onViewLocation.
     */
    SaveAddressAdapter.DeleteListener listener;
    private LinearLayoutManager mLinearLayoutManager;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21 (Lollipop), and the bar colour is applied only
        // when the window draws the system bar backgrounds, hence the flag first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark_light));
        }
        // The layout has to be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_drop_search);
        // The served-city download starts before anything else, so that servicesList is likely
        // filled before the user can tap a pickup suggestion; until it arrives, checkPlace finds
        // nothing.
        PlaceFilteration();
        // onResume runs after onCreate and reads the user table through dbHelper, so it has to be
        // created here.
        dbHelper = new DataHelper(this);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed; the up
        // arrow enabled here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Empty title, so the toolbar shows only the up arrow and the layout's own views.
        getSupportActionBar().setTitle("");

        searchEdit = findViewById(R.id.search_dropup);
        type = findViewById(R.id.type);
        address = findViewById(R.id.address);
        pickUpTypeImage = findViewById(R.id.pickUpTypeImage);
        selectthisAddressLayout = findViewById(R.id.selectthisAddressLayout);
        favouritesAddressLayout = findViewById(R.id.favouritesAddressLayout);
        saveAddressRecyclerView = findViewById(R.id.saveAddressRecyclerView);
        Intent intent = getIntent();
        // The caller must supply the "Mode" extra, because equals is called on the returned value.
        // "Pickup" turns on the served-area check when a row is tapped (see SearchQueryFilter); any
        // other value is treated as a drop.
        if (intent.getStringExtra("Mode").equals("Pickup")) {
            searchEdit.setHint("Enter Pick-up Location");
        } else {
            searchEdit.setHint("Enter Drop Location");
        }
        listener=this;
        saveAddressHeader = findViewById(R.id.saveAddressText);
        favHeader = findViewById(R.id.fav);
        // The saved-address header starts hidden; deleteSavedAddress may hide it again.
        saveAddressHeader.setVisibility(View.GONE);

        mAutoCompleteList = findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(SearchLocationActivity.this);
        // Suggestions stay hidden until the user types something.
        mAutoCompleteList.setVisibility(View.GONE);
        listener = SearchLocationActivity.this;

        searchEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence newQuery, int start, int before, int count) {
                super.onTextChanged(newQuery, start, before, count);
                // An empty query hides the list, but a request is still queued below; its reply
                // refills the adapter while the list stays hidden.
                if (newQuery.length() == 0) {
                    mAutoCompleteList.setVisibility(View.GONE);
                } else {
                    mAutoCompleteList.setVisibility(View.VISIBLE);
                }
                // This cancels any autocomplete request still pending, so a slower reply for an
                // older query cannot overwrite the list for the current one. The tag must stay the
                // same as the one the request is queued under below.
                AppController.getInstance().getRequestQueue().cancelAll("volleyPlaces");
                // "" + newQuery turns the CharSequence into a String for URL encoding.
                StringRequest request = new StringRequest(Request.Method.GET, getPlaceAutoCompleteUrl("" + newQuery), new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String s) {
                        Log.d("PLACES RESULT:::", s);
                        Gson gson = new Gson();

                        // Gson maps the whole reply onto PlacePredictions; getPlaces() is the list
                        // shown as rows.
                        predictions = gson.fromJson(s, PlacePredictions.class);
                        // This second parse only logs each description. Any exception here is
                        // swallowed and has no effect on the list built below.
                        try {
                            JSONObject jsonObject1 = new JSONObject(s);
                            JSONArray jsonArray = jsonObject1.optJSONArray("predictions");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject r = jsonArray.getJSONObject(i);
                                String description = r.optString("description");
                                Log.e("description " + i, "name is - " + description);
                            }
                        } catch (Exception e) {

                        }

                        // The adapter is created once, on the first reply, and is then refilled in
                        // place for each later reply instead of being replaced.
                        if (mAutoCompleteAdapter == null) {
                            mAutoCompleteAdapter = new AutoCompleteAdapter(SearchLocationActivity.this, predictions.getPlaces(), SearchLocationActivity.this);
                            mAutoCompleteList.setAdapter(mAutoCompleteAdapter);
                        } else {
                            mAutoCompleteAdapter.clear();
                            mAutoCompleteAdapter.addAll(predictions.getPlaces());
                            mAutoCompleteAdapter.notifyDataSetChanged();
                            mAutoCompleteList.invalidate();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
                // Queued under the tag that the cancelAll above targets, so the next keystroke can
                // drop it.
                AppController.getInstance().addToRequestQueue(request,"volleyPlaces");
            }
        });

      }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes without setResult, so the caller receives RESULT_CANCELED and
            // no coordinates.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the autocomplete GET URL, biased to a 500 m radius around the current GPS fix and
     * with English results. For input "Main St, 5" the encoded query is "Main+St%2C+5". If reading
     * GPSService.location throws, the catch returns an empty string, because nothing has been
     * appended by then.
     */
    public String getPlaceAutoCompleteUrl(String input) {
        StringBuilder urlString = new StringBuilder();
        try {
            // As a side effect, the static latitude and longitude are set to the device's current
            // location on every keystroke.
            latitude = GPSService.location.getLatitude();
            longitude = GPSService.location.getLongitude();
            urlString.append("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            urlString.append("?input=");
            try {
                // URLEncoder encodes spaces as "+" and commas as "%2C"; a failure here only leaves
                // the input out and still builds the rest.
                urlString.append(URLEncoder.encode(input, "utf8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            urlString.append("&location=");
            urlString.append((latitude + "," + longitude));
            urlString.append("&radius=500&language=en");
            urlString.append("&key=YOUR_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlString.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("RequestCode", "" + requestCode);
        Log.d("ResultCode", "" + resultCode);
        Log.d("Data", "" + data);

        // This handles only the PlaceAutocomplete screen started with
        // PLACE_AUTOCOMPLETE_REQUEST_CODE. Any other result code besides RESULT_OK and RESULT_ERROR
        // is ignored.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                // The chosen place recentres the map held statically by MainActivity: moveCamera
                // jumps to zoom 15 and animateCamera then eases to zoom 13. This activity does not
                // finish here.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i("ShowPlace", "Place:" + place.toString());
                LatLng centerLatLng = MainActivity.mMap.getCameraPosition().target;

                longitude = place.getLatLng().longitude;
                latitude = place.getLatLng().latitude;

                LatLng latLng=new LatLng(latitude,longitude);
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).tilt(0).zoom(15).build();
                MainActivity.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                MainActivity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("NoPlace", status.getStatusMessage());
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saved addresses are refetched on every resume, so an address saved in
        // SaveAddressActivity shows up on return. deleteSavedAddress refetches them too, to
        // rebuild the list.
        getCustomerPickUpSelectedFavouriteAddress();
    }


    public void getCustomerPickUpSelectedFavouriteAddress() {
        // Column 1 of the first user row is taken as the customer id. With no row, the previous
        // value, "" at first, is kept, and the URL ends in "=".
        Cursor cursor=dbHelper.getUser();
        if(cursor.moveToFirst()){
            customerId=cursor.getString(1);
        }
        // The cursor is closed straight after the read so it is not leaked on each resume.
        cursor.close();

        String URLs = "https://www.rideapi.example/api/SavedAddress?filter[where][customerId]=" + customerId;
        Log.d("URL", URLs);

        StringRequest request = new StringRequest(Request.Method.GET, URLs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PickAddressResponse", response);
                try {
                    // An empty array makes getJSONObject(0) throw JSONException, which the catch
                    // below absorbs, so the favourite row and the list are left as they were.
                    JSONArray dropArray = new JSONArray(response);
                    // Only the first record decides the favourite row and its click action.
                    JSONObject dataObj1 = dropArray.getJSONObject(0);
                    JSONObject pickupLockaionObj = new JSONObject();
                    JSONObject droplockaionObj = new JSONObject();
                    // Pickup is checked before drop, so a record that has both keys shows as a
                    // pickup favourite.
                    if (dataObj1.has("pickupAdress")) {
                        type.setText(dataObj1.optString("pickupType"));
                        address.setText(dataObj1.optString("pickupAdress"));
                        if (dataObj1.has("pickupLocation")) {
                            pickupLockaionObj = dataObj1.getJSONObject("pickupLocation");
                        }

                        // Only "home" or "Home" shows the home icon; any other value, including a
                        // missing type ("" from optString), shows the work icon.
                        if(dataObj1.optString("pickupType").equals("home") || dataObj1.optString("pickupType").equals("Home")){
                            pickUpTypeImage.setImageResource(R.drawable.home);
                        } else {
                            pickUpTypeImage.setImageResource(R.drawable.work);
                        }

                        // The anonymous listener can capture only effectively final locals, and
                        // pickupLockaionObj is reassigned above, so a final copy is taken.
                        JSONObject finalPickupLockaionObj = pickupLockaionObj;
                        favouritesAddressLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent passingLatLongIntent = getIntent();
                                // The pickup favourite returns doubles from optDouble, which gives
                                // NaN when the key is missing. The drop favourite below returns
                                // strings instead, so the caller must read the extra with the
                                // matching type.
                                passingLatLongIntent.putExtra("latitude", finalPickupLockaionObj.optDouble("lat"));
                                passingLatLongIntent.putExtra("longitude", finalPickupLockaionObj.optDouble("lng"));
                                // Reusing getIntent() as the result means the launch extras,
                                // such as "Mode", come back along with the coordinates.
                                setResult(RESULT_OK, passingLatLongIntent);
                                finish();
                            }
                        });
                    } else if (dataObj1.has("dropAdress")) {
                        type.setText(dataObj1.optString("dropType"));
                        address.setText(dataObj1.optString("dropAdress"));
                        // The key checked is "droppLocation", spelled as shown; the location
                        // object is read only if the server uses that exact key.
                        if (dataObj1.has("droppLocation")) {
                            droplockaionObj = dataObj1.getJSONObject("droppLocation");
                        }
                        JSONObject finalDroppLocation = droplockaionObj;
                        favouritesAddressLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent passingLatLongIntent = getIntent();
                                passingLatLongIntent.putExtra("latitude", finalDroppLocation.optString("lat"));
                                passingLatLongIntent.putExtra("longitude", finalDroppLocation.optString("lng"));
                                setResult(RESULT_OK, passingLatLongIntent);
                                finish();
                            }
                        });
                    }

                    alreadySelectedId = dataObj1.optString("id");

                    if (response.length() == 0) {
                        saveAddressHeader.setVisibility(View.GONE);
                        saveAddressRecyclerView.setVisibility(View.GONE);

                    } else if (response.length() > 0) {
                        List<SaveAddressPojo> pojoList = new ArrayList<>();
                        // Every record is turned into a list item only when the first record has
                        // "adresstype"; each record's "addressLocation" is read through optString
                        // and reparsed, which works whether the server sends a nested object or a
                        // JSON string.
                        if (dataObj1.has("adresstype")) {
                            for (int i = 0; i < dropArray.length(); i++) {
                                JSONObject dataObj2 = dropArray.getJSONObject(i);
                                SaveAddressPojo pojo = new SaveAddressPojo();
                                pojo.setAddressType(dataObj2.optString("adresstype"));
                                pojo.setId(dataObj2.optString("id"));

                                JSONObject addressObject = new JSONObject(dataObj2.optString("addressLocation"));
                                // The coordinates are parsed from strings into doubles, so
                                // onViewLocation returns them as double extras.
                                pojo.latitude =Double.parseDouble(addressObject.optString("lat"));
                                pojo.longitude = Double.parseDouble(addressObject.optString("lng"));
                                pojoList.add(pojo);
                            }
                            if (!pojoList.isEmpty()) {
                                createAdapter(pojoList);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

        });
        // Requests here and in deleteSavedAddress share this tag, so cancelling it would stop
        // both.
        AppController.getInstance().addToRequestQueue(request, "get_fav_pick_address");
    }

    /**
     * Dims the window behind a popup to 30%. It changes the layout params of the popup's root
     * view, so it works only after the popup is shown, when that root is attached as a window with
     * WindowManager.LayoutParams.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Shows a centred yes/no confirmation. Yes deletes the address with this id and closes the
     * popup; No only closes it. Any exception while building or showing it is only printed.
     */
    private void deleteAddressPopUpWindow(final String saveId) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.delete_favourite_popup, findViewById(R.id.popup_element));
            // The trailing true makes the popup focusable at creation, but setFocusable(false)
            // then turns focus off again.
            final PopupWindow pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwindo.setOutsideTouchable(true);
            pwindo.setFocusable(false);
            // Shown before dimBehind is called, since dimming needs the popup window to exist.
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            dimBehind(pwindo);
            pwindo.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            Button okButton = layout.findViewById(R.id.yesBtn);
            Button cancelButton = layout.findViewById(R.id.no_btn);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete is queued first and the popup then closed; the network reply
                    // arrives later and refreshes the list.
                    deleteSavedAddress(saveId);
                    pwindo.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a DELETE for one saved address. A "count" of "1" in the reply hides the saved-address
     * header, and the list is then refetched. A failure is told to the user.
     */
    public void deleteSavedAddress(String value) {
        // The saved-address id is appended to the path unencoded.
        String URLs = "https://rideapi.example/api/SavedAddress/" + value;

        StringRequest request = new StringRequest(Request.Method.DELETE, URLs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optString("count").equals("1")) {
                        saveAddressHeader.setVisibility(View.GONE);
                    }
                    // The refetch runs whatever the count value is, so the list is reloaded from
                    // the server after every successful reply that parses.
                    getCustomerPickUpSelectedFavouriteAddress();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SearchLocationActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }

        });
        AppController.getInstance().addToRequestQueue(request, "get_fav_pick_address");
    }

    /**
     * The PlaceBuffer from getPlaceById is never read, only released; its callback only decides
     * when the Place Details request is sent. In pickup mode the place must fall in a served area. In drop mode
     * any place is returned.
     */
    public void SearchQueryFilter(final List<PlaceAutoComplete> Results, final int position, final boolean pickUp) {
        // Looks up the tapped row's place id through GPSService.mGoogleApiClient, so that client
        // must be usable here; the details request below is sent only from this callback.
        Places.GeoDataApi.getPlaceById(GPSService.mGoogleApiClient, Results.get(position).getPlaceID()).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                // The buffer is released straight away because none of its data is used.
                places.release();
                mAutoCompleteList.setVisibility(View.GONE);
                Log.d("Status 0 - " + Results.get(position).getPlaceID() + " st", " STATUS ");
                String URL = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + Results.get(position).getPlaceID() + "&key=YOUR_API_KEY";
                StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("PlacesResponse", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Place details replies carry "result"; "results" is optional and,
                            // when present, each of its entries is also run through checkPlace
                            // before "result".
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONArray addressArray = jsonObject.optJSONArray("results");

                            JSONObject geometeryMetryObje = result.getJSONObject("geometry");

                            JSONObject loactionObj = geometeryMetryObje.getJSONObject("location");

                            // The static coordinates are updated before the pickup check, so even
                            // a rejected pickup leaves them pointing at this place.
                            latitude = loactionObj.getDouble("lat");

                            longitude = loactionObj.getDouble("lng");

                            Log.d("PlaceLatitude", "" + latitude);
                            Log.d("PlaceLongitude", "" + longitude);
                            cityFound = false;
                            stateFound = false;
                            // Pickup example: if a component typed "locality" has long_name
                            // "Springfield" and servicesList holds a city "springfield" and a
                            // matching state, both flags end true and the place is returned;
                            // otherwise a toast is shown and the screen stays open.
                            if (pickUp) {
                                if (addressArray != null) {

                                    for (int i = 0; i < addressArray.length(); i++) {
                                        JSONObject addressObj = addressArray.getJSONObject(i);
                                        checkPlace(addressObj);
                                    }
                                }

                                // checkPlace clears both flags at its start, and "result" is
                                // checked last. So the flags tested below reflect this call
                                // alone.
                                if (result != null) {
                                    checkPlace(result);
                                }

                                if (cityFound && stateFound) {
                                    Intent passingLatLongIntent = getIntent();
                                    // Reads the same location values already copied into latitude
                                    // and longitude, as double extras.
                                    passingLatLongIntent.putExtra("latitude", loactionObj.getDouble("lat"));
                                    passingLatLongIntent.putExtra("longitude", loactionObj.getDouble("lng"));
                                    setResult(RESULT_OK, passingLatLongIntent);
                                    finish();
                                } else {
                                    Toast.makeText(SearchLocationActivity.this, "Services is not available with the place.", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Drop mode returns the place with no served-area check.
                                Intent passingLatLongIntent = getIntent();
                                passingLatLongIntent.putExtra("latitude", loactionObj.getDouble("lat"));
                                passingLatLongIntent.putExtra("longitude", loactionObj.getDouble("lng"));
                                setResult(RESULT_OK, passingLatLongIntent);
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SearchLocationActivity.this, "Network Error", Toast.LENGTH_SHORT).show();

                    }
                });

                // Queued under "places_taq", which the autocomplete cancelAll does not touch, so
                // typing again does not cancel a pending details request.
                AppController.getInstance().addToRequestQueue(request, "places_taq");
            }
        });
    }


    /**
     * Downloads the served cities and states into a new servicesList on each reply. On a network
     * error, the list stays null or keeps its earlier contents, and the user is told.
     */
    public void PlaceFilteration() {
        StringRequest placesRequest = new StringRequest(Request.Method.GET, "https://www.rideapi.example/api/ServiceCities", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The new list replaces the old one before parsing, so a malformed reply leaves it
                // empty, or holding only the entries read before the error.
                servicesList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        CitiesServices servicelist = new CitiesServices();
                        // Missing names become "" through optString, and checkPlace's exact
                        // comparisons then match only an empty component name.
                        servicelist.setCityname(jsonObject1.optString("cityname"));
                        servicelist.setStatename(jsonObject1.optString("statename"));
                        servicesList.add(servicelist);
                        Log.d(TAG, "SevicesplaceResponse " + "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SearchLocationActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
        // Queued without a tag, so no cancelAll by tag in this class cancels it.
        AppController.getInstance().addToRequestQueue(placesRequest);
    }

    // Sets cityFound / stateFound when the place's address components match a served city or state
    public void checkPlace(JSONObject jsonObject) {
        // The reset makes each call judge only the object it is given; a city found in an earlier
        // object is forgotten.
        cityFound = false;
        stateFound = false;
        try {
            // An object without "address_components" throws here, and the outer catch leaves both
            // flags false.
            JSONArray jsonArray = jsonObject.getJSONArray("address_components");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                JSONArray jsonArray1 = jsonObject1.getJSONArray("types");
                String long_name = jsonObject1.optString("long_name");
                for (int j = 0; j < jsonArray1.length(); j++) {
                    String type = jsonArray1.getString(j);

                    // Both "locality" and "administrative_area_level_2" count as a city and
                    // "administrative_area_level_1" as a state. The matching is case-insensitive
                    // but exact, so "springfield" matches "Springfield" and "Springfield Township"
                    // does not.
                    if (type.toLowerCase().equals("locality") || type.toLowerCase().equals("administrative_area_level_2")) {
                        // If servicesList is still null, iterating it throws, and the outer catch
                        // ends the call with both flags false, which SearchQueryFilter reports as
                        // an unserved place.
                        for (CitiesServices cityServices : servicesList) {
                            if (cityServices.getCityname().toLowerCase().equals(long_name.toLowerCase())) {
                                cityFound = true;
                            }
                        }
                    } else if (type.toLowerCase().equals("administrative_area_level_1")) {
                        for (CitiesServices cityServices : servicesList) {
                            if (cityServices.getStatename().toLowerCase().equals(long_name.toLowerCase())) {
                                stateFound = true;
                            }
                        }
                    }

                    // This looser test runs for every component, whatever its type. If the first
                    // word of a non-empty long_name appears inside any served city name, the city
                    // counts as found; the state must still match. For example, "New Town" gives
                    // "new", which "Newport" contains.
                    for (CitiesServices cityServices : servicesList) {
                        // This loop recomputes the same first word once per service entry; only
                        // the city name it is compared with changes.
                        String analysedString = long_name.toLowerCase();
                        try {
                            // "".split(" ") gives [""], which the isEmpty check skips, and " Park"
                            // gives "" first, which is skipped as well. A name made only of spaces
                            // splits to an empty array, so the catch keeps the whole lowercased
                            // name.
                            analysedString = analysedString.split(" ")[0];
                        }catch (Exception e){

                        }

                        if (!analysedString.isEmpty() && cityServices.getCityname().toLowerCase().contains(analysedString)) {
                            cityFound = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the same place details as SearchQueryFilter but for saving an address: it leaves the
     * static coordinates and the flags untouched, and it reverse-geocodes the point to fill
     * SaveAddressActivity's fields.
     */
    private void searchLocationInfo(final List<PlaceAutoComplete> Results, final int position, final boolean pickUp) {
        Places.GeoDataApi.getPlaceById(GPSService.mGoogleApiClient, Results.get(position).getPlaceID()).setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                places.release();
                mAutoCompleteList.setVisibility(View.GONE);
                Log.d("Status 2 - " + Results.get(position).getPlaceID() + " st", " STATUS ");
                String URL = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + Results.get(position).getPlaceID() + "&key=YOUR_API_KEY";
                StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("PlacesResponse", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONArray addressArray = jsonObject.optJSONArray("results");

                            JSONObject geometeryMetryObje = result.getJSONObject("geometry");

                            JSONObject loactionObj = geometeryMetryObje.getJSONObject("location");

                            double latitude2 = loactionObj.getDouble("lat");

                            double longitude2 = loactionObj.getDouble("lng");

                            Log.d("PlaceLatitude", "" + latitude);
                            Log.d("PlaceLongitude", "" + longitude);

                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(SearchLocationActivity.this, Locale.getDefault());
                            try {
                                // At most one address is asked for. An empty result makes get(0)
                                // throw, and the catch below then skips opening
                                // SaveAddressActivity; Geocoder failures such as an IOException
                                // land in that same catch.
                                addresses = geocoder.getFromLocation(latitude2, longitude2, 1); // 1 num of possible location returned
                                String address = addresses.get(0).getAddressLine(0); //0 to obtain first possible address
                                String city = addresses.get(0).getLocality();
                                String state = addresses.get(0).getAdminArea();
                                String zip = addresses.get(0).getPostalCode();
                                String country = addresses.get(0).getCountryName();
                                Log.d("searchLocation --", "address.." + address + "  city..." + city + " state..." + state + " zip..." + zip + " country..." + country);
                                // The place's own description is sent as "Address" rather than the
                                // geocoded line, and the coordinates go as strings.
                                Intent i = new Intent(SearchLocationActivity.this, SaveAddressActivity.class);
                                i.putExtra("Address", Results.get(position).getPlaceDesc());
                                i.putExtra("city", city);
                                i.putExtra("state", state);
                                i.putExtra("zip", zip);
                                i.putExtra("country", country);
                                i.putExtra("lat", String.valueOf(latitude2));
                                i.putExtra("lon", String.valueOf(longitude2));
                                i.putExtra("place_id", Results.get(position).getPlaceID());
                                startActivity(i);
                                // Clearing the box fires the text watcher with an empty query,
                                // which hides the suggestion list. When SaveAddressActivity
                                // returns, onResume refetches the saved addresses.
                                searchEdit.setText("");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(SearchLocationActivity.this, "Network Error", Toast.LENGTH_SHORT).show();

                    }
                });

                AppController.getInstance().addToRequestQueue(request, "places_taq");
            }
        });
    }

    @Override
    public void onDelete(int position, String id) {
        deleteAddressPopUpWindow(id);
    }

    @Override
    public void onViewLocation(SaveAddressPojo pojo) {
        Log.d("PlacesResponse", pojo.latitude + " and " + pojo.longitude);
            Intent passingLatLongIntent = getIntent();
            passingLatLongIntent.putExtra("latitude", pojo.latitude);
            passingLatLongIntent.putExtra("longitude", pojo.longitude);
            setResult(RESULT_OK, passingLatLongIntent);
            finish();
    }

    /**
     * Results is the same list object given to ArrayAdapter. Its clear() and addAll() in onCreate's
     * text watcher therefore change what getCount and getView read here.
     */
    class AutoCompleteAdapter extends ArrayAdapter<PlaceAutoComplete> {
        Context context;
        List<PlaceAutoComplete> Results;
        private Activity mActivity;
        ViewHolder holder;

        /**
         * The same list is held here and given to ArrayAdapter, so getCount and getView read what
         * clear() and addAll() change.
         */
        public AutoCompleteAdapter(Context context, List<PlaceAutoComplete> Results, Activity activity) {
            super(context, R.layout.autocomplete_row, Results);
            this.context = context;
            this.Results = Results;
            this.mActivity = activity;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are reused: a new row is inflated only when convertView is null, and a
            // reused row gets its ViewHolder back from the view tag.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.autocomplete_row, parent, false);
                holder = new ViewHolder();
                holder.name =  convertView.findViewById(R.id.place_name);
                holder.rootLayout =  convertView.findViewById(R.id.rootLayout);
                holder.location = convertView.findViewById(R.id.place_detail);
                holder.favBtn = convertView.findViewById(R.id.favButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.Place = Results.get(position);
            StringTokenizer str;
            // The description is split on commas: the first token becomes the name and the rest is
            // rejoined with commas. "Central Park, New York, NY, USA" gives "Central Park" and "
            // New York, NY, USA", keeping the leading space. A description with no non-comma text
            // makes nextToken throw.
            str = new StringTokenizer(holder.Place.getPlaceDesc(), ",");
            holder.name.setText(str.nextToken());
            StringBuilder strwithoutName = new StringBuilder();
            while (str.hasMoreTokens()) {
                strwithoutName.append(str.nextToken());
                if (str.hasMoreTokens()) {
                    strwithoutName.append(",");
                }
            }
            holder.location.setText(strwithoutName.toString());

            // Listeners are set on every bind because a recycled row must act on its new position,
            // not on the one it was first built for.
            holder.favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favourite button leads to saving the place via searchLocationInfo, not
                    // to returning it.
                    searchLocationInfo(Results,position, false);
                }
            });

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaceAutoComplete selectedAddress = Results.get(position);
                    if (v != null) {
                        // Hides the keyboard before the details lookup, which may finish the
                        // activity or show a toast.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    Log.d("PlacesID", Results.get(position).getPlaceID());
                    // "Mode" is read from the launch intent on every tap. It must be non-null here
                    // as well as in onCreate.
                    if (getIntent().getStringExtra("Mode").equals("Pickup")) {
                        SearchQueryFilter(Results, position, true);
                    } else {
                        SearchQueryFilter(Results,position, false);
                    }
                }
            });
            holder.Place = Results.get(position);
            return convertView;
        }

        @Override
        public int getCount() {
            // Counts the shared list, so the row count follows each autocomplete reply.
            return Results.size();
        }


        /**
         * Caches a row's views in its tag so rebinding avoids repeated findViewById calls.
         */
        class ViewHolder {
            TextView name;
            Button favBtn;
            TextView location;
            RelativeLayout rootLayout;
            PlaceAutoComplete Place;
        }
    }

    /**
     * Builds a new adapter and layout manager on every call, replacing any earlier list, and shows
     * the list and its header. The listener field routes row actions to onDelete and
     * onViewLocation.
     */
    private void createAdapter(List<SaveAddressPojo> pojoList) {
        saveAddressRecyclerView.setVisibility(View.VISIBLE);
        favHeader.setVisibility(View.VISIBLE);
        saveAddressAdapter = new SaveAddressAdapter(SearchLocationActivity.this, pojoList);
        saveAddressAdapter.setListener(listener);
        saveAddressRecyclerView.setLayoutManager(new LinearLayoutManager(SearchLocationActivity.this));
        saveAddressRecyclerView.setAdapter(saveAddressAdapter);
    }

}
