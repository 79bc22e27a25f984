/*
 * Loads the region list and the institutes of one region, and refreshes a patient's records at one
 * institute, all through ApiService. initApi must run before any request method. Every request
 * posts loading true before it is queued and loading false on each callback path. fetchRegions and
 * fetchInstitutes share errorCode, so an observer sees the latest non-zero server code from either
 * request with no sign of which request set it. The LiveData fields are raw types, so observers
 * must cast the values they receive.
 */
package viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.FhirInstitutes;
import om.gov.moh.phr.apimodels.Regions;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.network.ApiUtils;

public class RegionViewModel extends ViewModel {

    //Live data for region
    public MutableLiveData regions;

    //Live data for institutes
    public MutableLiveData institutes;

    //Live data for loading
    public MutableLiveData loading;

    //Live data for error code
    public MutableLiveData errorCode;

    //Live data for refresh code
    public MutableLiveData refreshCode;

    //Api Service
    private ApiService apiService;

    //Constructor
    public RegionViewModel() {
        // All five LiveData objects start with no value until a request or initApi posts one.
        regions = new MutableLiveData();
        institutes = new MutableLiveData();
        loading = new MutableLiveData();
        errorCode = new MutableLiveData();
        refreshCode = new MutableLiveData();
    }

    ///Initialize api service
    public void initApi(Context context) {
        apiService = ApiUtils.retrofit("https://records.example/api/", context)
                .create(ApiService.class);
        // Posts an initial loading false so observers start in the idle state.
        loading.postValue(false);
    }

    ///Fetch regions
    public void fetchRegions(Context context, String token) {
        loading.postValue(true);
        // Sends only the bearer header; the region list takes no parameters.
        apiService.getRegions(ApiUtils.bearerHeader(token))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A connection failure clears loading before showing the generic string
                        // dialog and changes no other LiveData.
                        loading.postValue(false);
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response.isSuccessful()) {

                            // Only a 200 with a body is handled; another 2xx code or an empty body
                            // posts only the final loading false.
                            if (response.code() == HttpURLConnection.HTTP_OK && response.body()!=null) {

                                Regions regionResponse = (Regions) response.body();

                                if (regionResponse.getCode() == 0) {
                                    // The result list is posted as returned, which may be null or
                                    // empty.
                                    regions.postValue(regionResponse.getmResult());
                                } else {
                                    // A non-zero code, for example 3, is posted as 3, and regions
                                    // keeps its previous value.
                                    errorCode.postValue(regionResponse.getCode());
                                }
                            }
                        } else  {

                            // A 401 or 403 logs the user out; the layout dialog is shown for every
                            // unsuccessful status.
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        // Runs after every branch of onResponse, so loading always ends false once
                        // a response arrives.
                        loading.postValue(false);
                    }
                });
    }

    ///Fetch institutes by region
    public void fetchInstitutes(Context context, String token, int regionId) {

        loading.postValue(true);
        // The region ID is passed straight to getFhirInstitutes with no range or existence check.
        apiService.getFhirInstitutes(ApiUtils.bearerHeader(token), regionId)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loading.postValue(false);
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response.isSuccessful()) {

                            if (response.code() == HttpURLConnection.HTTP_OK && response.body()!=null) {

                                FhirInstitutes institutesResponse = (FhirInstitutes) response.body();

                                if (institutesResponse.getCode() == 0) {
                                    // The institutes list is posted as returned, which may be null
                                    // or empty.
                                    institutes.postValue(institutesResponse.getmResult());
                                } else {
                                    // Writes to the same errorCode as fetchRegions.
                                    errorCode.postValue(institutesResponse.getCode());
                                }
                            }
                        } else  {

                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        loading.postValue(false);
                    }
                });
    }

    ///Refresh institutes for patient
    public void refreshInstitute(Context context, String token, long patientId, long estCode) {

        loading.postValue(true);
        // Uses the same endpoint as InstituteViewModel.refreshInstitute, but with the parameters
        // from buildRefreshParams.
        apiService.refreshInstitute(ApiUtils.bearerHeader(token) , buildRefreshParams(patientId, estCode))
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loading.postValue(false);
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response.isSuccessful()) {

                            if (response.code() == HttpURLConnection.HTTP_OK ) {

                                try {
                                    if (response.body() != null) {

                                        // Reads the raw body because the callback is untyped. A
                                        // body that is not JSON, or that lacks a code field,
                                        // throws JSONException.
                                        JSONObject object = new JSONObject(((ResponseBody) response.body()).string());

                                        // Any code, including 0, goes to refreshCode; observers
                                        // must check for 0 themselves.
                                        refreshCode.postValue(object.getInt("code"));
                                    }
                                } catch (IOException | JSONException e) {
                                    // After a read or parse failure refreshCode is not posted, but
                                    // loading is still cleared below.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        loading.postValue(false);
                    }
                });
    }

    /**
     * Sends forceRefresh false, with the patient and establishment IDs as longs.
     */
    private Map buildRefreshParams(long patientId, long estCode) {

        Map<String, Object> params = new HashMap<>();
        params.put("estCode", estCode);
        params.put("forceRefresh", Boolean.FALSE);
        params.put("patientId", patientId);

        return params;
    }



}
