/*
 * Asks the server to refresh one institute's records for a patient and reports the outcome through
 * loading and instituteError. initApi must run first so that apiService is set. loading is set
 * back to false only when the server answers code 0. Every other outcome posts a value to
 * instituteError: the server's own non-zero code, 500 for a connection or parse failure, or 400
 * for an unsuccessful HTTP status.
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

import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.network.ApiUtils;

public class InstituteViewModel extends ViewModel {

    //Live data for loading
    public MutableLiveData<Boolean> loading;

    //Live data for error code
    public MutableLiveData<Integer> instituteError;

    /**
     * Null until initApi runs; refreshInstitute dereferences it without a check.
     */
    private ApiService apiService;

    public InstituteViewModel() {

        loading = new MutableLiveData();
        instituteError = new MutableLiveData();
    }

    ///Initialize api service
    public void initApi(Context context) {
        // Posts an initial loading false so observers start in the idle state.
        apiService = ApiUtils.retrofit("https://records.example/api/", context)
                .create(ApiService.class);
        loading.postValue(false);
    }

    ///Refresh institutes
    public void refreshInstitute(Context context, String token, String estCode, String patientID) {

        // loading goes true here, but the error paths below never post false, so an observer must
        // clear it on instituteError.
        loading.postValue(true);
        // The token is wrapped by ApiUtils.bearerHeader, and the map from buildInstituteParams
        // becomes the request parameters.
        apiService.refreshInstitute(ApiUtils.bearerHeader(token) , buildInstituteParams(estCode, patientID))
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        // 500 marks a connection failure or unreadable body and 400 below marks an
                        // unsuccessful HTTP status. Both share instituteError with codes sent by the server.
                        instituteError.postValue(500);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        if (response.isSuccessful()) {

                            if (response.code() == HttpURLConnection.HTTP_OK ) {

                                try {
                                    // A successful non-200 response or a null body reports nothing.
                                    if (response.body() != null) {

                                        // Reads the raw body string because the callback is
                                        // untyped. A body that is not JSON, or that lacks a code
                                        // field, throws JSONException and is reported as 500.
                                        JSONObject object = new JSONObject(((ResponseBody) response.body()).string());

                                        if (object.getInt("code") == 0) {
                                            loading.postValue(false);
                                        } else {
                                            // A non-zero server code, for example 3, is posted
                                            // unchanged as 3, so it shares this LiveData with the
                                            // local 500 and 400 markers.
                                            instituteError.postValue(object.getInt("code"));
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    instituteError.postValue(500);
                                }
                            }
                        } else {
                            // A 401 or 403 logs the user out before the dialog and the 400 code.
                            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                            instituteError.postValue(400);
                        }
                    }
                });
    }

    /**
     * Sends forceRefresh and individual as true with the IDs as strings.
     * RegionViewModel.buildRefreshParams, by contrast, sends forceRefresh false with long IDs and
     * no individual key.
     */
    private Map buildInstituteParams(String estCode, String patID) {

        Map<String, Object> params = new HashMap<>();
        params.put("estCode", estCode);
        params.put("forceRefresh", Boolean.TRUE);
        params.put("individual", Boolean.TRUE);
        params.put("patientId", patID);

        return params;
    }
}
