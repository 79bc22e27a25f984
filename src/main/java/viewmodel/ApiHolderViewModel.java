/*
 * Builds a Retrofit ApiService against a fixed base URL when initApi is called and stores it in a
 * private field.
 */
package viewmodel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import om.gov.moh.phr.network.ApiService;

import app.network.ApiUtils;

public class ApiHolderViewModel extends ViewModel {

    //Api Service
    private ApiService apiService;

    public ApiHolderViewModel() {
    }

    public void initApi(Context context) {
        apiService = ApiUtils.retrofit("https://records.example/api/", context)
                .create(ApiService.class);
    }
}
