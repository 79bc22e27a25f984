/*
 * Loads a person's dependents through ApiService and splits them into linked and unlinked lists.
 * Results, status codes, loading flags and image positions are published through MutableLiveData
 * that observers read. initApi must run before any request method, because each one dereferences
 * apiService. A successful dependents response is cached as JSON per civil ID with
 * PersonImageCache and read back when the server returns an unexpected code; person images are
 * cached the same way. All updates use postValue, so the Retrofit callbacks may run off the main
 * thread.
 */
package viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;
import app.util.PersonImageCache;

import com.google.gson.Gson;

import app.network.ApiUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiDependentsHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DependentsViewModel extends ViewModel {

    //Live data
    public MutableLiveData<ArrayList> linkedDependents;

    /**
     * Dependents whose isLinked() is false; cleared to null together with linkedDependents on
     * server code 4.
     */
    public MutableLiveData<ArrayList> unlinkedDependents;

    /**
     * Only ever posted the value 4 here: both for server code 4 and for code 0 with a null or
     * empty result.
     */
    public MutableLiveData<Integer> dependentsStatus;

    public MutableLiveData<Boolean> loading;

    /**
     * Receives the server code from refreshDependents, whether it is 0 or not; connection failures
     * post nothing here.
     */
    public MutableLiveData<Integer> refreshStatus;

    /**
     * Receives the list position passed to fetchPersonImage once that image is cached, when
     * isLinked is "Y" in any case.
     */
    public MutableLiveData<Integer> mainImageResult;

    /**
     * Receives the position for images whose isLinked flag is anything other than "Y".
     */
    public MutableLiveData<Integer> altImageResult;

    ///Dependency
    private ApiService apiService;

    ///Constructor
    public DependentsViewModel() {
        // Every LiveData starts with no value until a request or initApi posts one.
        linkedDependents = new MutableLiveData();
        unlinkedDependents = new MutableLiveData();
        dependentsStatus = new MutableLiveData();
        loading = new MutableLiveData();
        refreshStatus = new MutableLiveData();
        mainImageResult = new MutableLiveData();
        altImageResult = new MutableLiveData();
    }

    ///Init Api Service
    public void initApi(Context context) {
        apiService = ApiUtils.retrofit("https://records.example/api/", context)
                .create(ApiService.class);
        // Sets an initial not-loading state so observers get a value before any request.
        loading.postValue(false);
    }

    ///Fetch dependents list
    public void fetchDependents(String token, String civilID, Context context) {

        // Every path of the callback below ends with loading.postValue(false), including a
        // connection failure.
        loading.postValue(true);
        // Sends the civil ID as the only map entry, with the token wrapped by
        // ApiUtils.bearerHeader.
        apiService.getDependents(ApiUtils.bearerHeader(token), civilIdParams(civilID))
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A connection failure shows the generic string dialog and leaves the
                        // dependents LiveData unchanged.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loading.postValue(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response.isSuccessful()) {

                            // Only a 200 with a body is handled; another 2xx code or an empty body
                            // posts nothing but the final loading false.
                            if (response.code() == HttpURLConnection.HTTP_OK && response.body()!=null) {

                                ApiDependentsHolder dependentsHolder = (ApiDependentsHolder) response.body();

                                if (dependentsHolder.getCode() == 0) {
                                    // Caches the whole body, re-serialized by Gson under
                                    // DIR_DEPENDENTS and keyed by civil ID, so
                                    // readCachedDependents can rebuild the same holder type.
                                    saveDependentsCache(new Gson().toJson(response.body()), context, civilID);

                                    if (dependentsHolder.getResult()!=null && !dependentsHolder.getResult().isEmpty()) {
                                        distributeDependents(dependentsHolder.getResult());
                                    } else {
                                        // Unlike the code-4 branch, this branch keeps the previous
                                        // lists and only posts status 4.
                                        dependentsStatus.postValue(4);
                                    }

                                } else if (dependentsHolder.getCode() == 4) {
                                    linkedDependents.postValue(null);
                                    unlinkedDependents.postValue(null);
                                    dependentsStatus.postValue(4);
                                } else {
                                    // For any other server code, the last cached list for this
                                    // civil ID, if one exists, is shown before the error dialog.
                                    readCachedDependents(context, civilID);
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        } else  {

                            // A 401 or 403 logs the user out; the layout dialog is still shown
                            // afterwards for every unsuccessful status.
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }

                        loading.postValue(false);
                    }
                });
    }

    ///Refresh Dependents
    public void refreshDependents(Context context, String token, long cardExpiryDate, String civilID) {

        // Sends only the parent card expiry date, as a Long. Unlike fetchDependents, this method
        // never touches loading and never writes the cache.
        apiService.refreshDependents(ApiUtils.bearerHeader(token), expiryParams(cardExpiryDate))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response.isSuccessful()) {

                            if (response.code() == HttpURLConnection.HTTP_OK && response.body()!=null) {

                                ApiDependentsHolder dependentsHolder = (ApiDependentsHolder) response.body();

                                if (dependentsHolder.getCode() == 0) {
                                    // On a null result distributeDependents returns early, so only
                                    // refreshStatus changes.
                                    distributeDependents(dependentsHolder.getResult());
                                    refreshStatus.postValue(dependentsHolder.getCode());
                                } else {
                                    refreshStatus.postValue(dependentsHolder.getCode());
                                }

                            }
                        } else  {

                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                    }
                });

    }

    ///Fetch person image
    public void fetchPersonImage(Context context, String civilID, int position, String token, String isLinked) {

        // Failures and non-200 answers are ignored without any feedback.
        apiService.getPersonImage(ApiUtils.bearerHeader(token), imageRequestParams(civilID))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK ) {

                            try {
                                if (response.body() != null) {

                                    //Convert Response body to JSON Object
                                    JSONObject object = new JSONObject(((ResponseBody) response.body()).string());

                                    // Both a code other than 0 and a missing or empty result skip
                                    // the update; optString gives an empty string for a missing
                                    // key. A missing code throws JSONException, which is caught
                                    // below. The image is cached before the position is posted, so
                                    // an observer that reacts to the position can already read it
                                    // from the cache.
                                    if (object.getInt("code") == 0 && !object.optString("result").isEmpty()) {
                                        //Cache person image
                                        savePersonImageCache(context, object.optString("result"), civilID);
                                        //Update live data
                                        if (isLinked.equalsIgnoreCase("Y")) {
                                            mainImageResult.postValue(position);
                                        } else {
                                            altImageResult.postValue(position);
                                        }
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    ///Save images to cache
    private void savePersonImageCache(Context context, String image, String civilID) {
        // Stores the result string under the personImage directory, keyed by civil ID.
        PersonImageCache.put(context, image, "personImage", civilID);
    }

    ///Save dependents to cache
    private void saveDependentsCache(String json, Context context, String civilID) {
        PersonImageCache.put(context, json, "DIR_DEPENDENTS", civilID);
    }

    ///Read dependents cache
    private void readCachedDependents(Context context, String civilID) {

        // Without a cached entry nothing is posted and the lists keep their previous values.
        if (PersonImageCache.has(context, "DIR_DEPENDENTS", civilID)) {
            distributeDependents(new Gson().fromJson(PersonImageCache.get(context, "DIR_DEPENDENTS", civilID), ApiDependentsHolder.class).getResult());
        }
    }

    ///Params for image request
    private Map imageRequestParams(String civilId) {

        // The data and source keys are always sent as empty strings alongside the civil ID.
        Map<String, String> params = new HashMap<>();
        params.put("civilId", civilId);
        params.put("data", "");
        params.put("source", "");
        return params;
    }

    ///params for get dependents
    private Map civilIdParams(String civilId) {

        Map<String, String> params = new HashMap<>();
        params.put("civilId", civilId);
        return params;
    }
    ///Params for refresh dependents
    private Map expiryParams(long parentCardExpiryDate) {

        Map<String, Long> params = new HashMap<>();
        params.put("parentCardExpiryDate", parentCardExpiryDate);
        return params;
    }

    ///Distribute dependents by category linked/unlinked
    private void distributeDependents(ArrayList<ApiDependentsHolder.Dependent> dependents) {

        // The lists are built before the null check, but a null input returns without posting
        // anything, so observers keep their previous values.
        ArrayList<ApiDependentsHolder.Dependent> linkedList = new ArrayList<>();
        ArrayList<ApiDependentsHolder.Dependent> unlinkedList = new ArrayList<>();

        if (dependents == null) {
            return;
        }

        // Each dependent goes into exactly one list and keeps its order. For flags true, false,
        // true, the linked list gets the first and third entries and the unlinked list gets the
        // second.
        for (ApiDependentsHolder.Dependent dependent : dependents) {

            if (dependent.isLinked()) {
                linkedList.add(dependent);
            } else {
                unlinkedList.add(dependent);
            }
        }
        // Both lists are posted even when one is empty.
        linkedDependents.postValue(linkedList);
        unlinkedDependents.postValue(unlinkedList);
    }
}
