/*
 * Shows one person's demographics from the fragment arguments: name, civil ID, age, blood group
 * and two caller-given labels, plus an avatar. The avatar comes from PersonImageCache keyed by the
 * profile's civil ID when cached; otherwise, if online, it is fetched with Retrofit, saved to the
 * cache and drawn with Glide. Gender picks the placeholder background and the fallback image. The
 * root view is built and bound once per fragment instance and reused on later onCreateView calls.
 * Binding also writes the trimmed age into the shared static AppConstants.age.
 */
package om.gov.moh.phr.fragments;

import app.network.ApiUtils;
import interfaces.FragmentNavigator;
import config.AppConstants;
import app.resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import app.util.AppUtils;
import app.util.PersonImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiHomeHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FirstPersonalInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FirstPersonalInfoFragment extends Fragment {

    private static final String ARG_DEMOGRAPHICS = "PARAM";
    private static final String ARG_PRIMARY_LABEL = "PARAM1";
    private static final String ARG_SECONDARY_LABEL = "PARAM2";

    private ApiHomeHolder.ApiDemographics demographics;
    private String primaryLabel;
    private String secondaryLabel;

    private FragmentNavigator host;
    private Context context;

    private View rootView;

    /**
     * The request sends the profile's civil ID, with data and source left empty.
     */
    private Map buildImageParams() {

        Map params = new HashMap<>();
        params.put("civilId",host.getProfile().getCivilId());
        params.put("data","");
        params.put("source","");

        return params;

    }

    private void fetchPersonImage(ImageView componentView, String gender) {
        Map params = buildImageParams();
        // A Retrofit client and service are built on each call, with a fixed base URL and the
        // session token as a bearer header.
        Retrofit retrofit = ApiUtils.retrofit("https://records.example/api/", context);
        ApiService retrofitAPI = retrofit.create(ApiService.class);
        String authToken = ApiUtils.bearerHeader(host.getSession().getAccessToken());
        Call<ResponseBody> imageGetCall = retrofitAPI.getPersonImage(authToken, params);
        imageGetCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The reply is asynchronous, so it is dropped when the fragment is no longer added
                // and Glide has nothing to draw into.
                if (context == null || !isAdded()) {
                    return;
                }
                if (response.isSuccessful() && response.code() == 200) {

                    try {
                        if (response.body() != null) {
                            JSONObject responseJson = new JSONObject(response.body().string());

                            int respcode = responseJson.getInt("code");
                            // Code 0 with a non-empty result caches the Base64 image and shows it;
                            // code 0 with an empty result changes nothing; any other code shows
                            // the gender placeholder.
                            if (respcode == 0) {
                                if (!responseJson.optString("result").equals("")) {
                                    saveImage(responseJson.optString("result"));
                                    if (componentView != null) {
                                        Glide.with(context)
                                                .load(decodeAvatar(context, responseJson.optString("result"), gender))
                                                .into(componentView);
                                    }
                                }
                            } else {
                                if (componentView != null) {
                                    Glide.with(context)
                                            .load(decodeAvatar(context, null, gender))
                                            .into(componentView);
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // A network failure leaves the background placeholder set in bindViews.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }

    private static Bitmap decodeAvatar(Context ctx, String imageBase64, String gender){
        // A null or empty image gives the bundled avatar: male when gender equals "m" in any case,
        // female for every other value.
        if(imageBase64 == null || TextUtils.isEmpty(imageBase64)){
            if (gender.equalsIgnoreCase("m")){
                return BitmapFactory.decodeResource(ctx.getResources(), DrawableRes.avatarMale);
            }else{
                return BitmapFactory.decodeResource(ctx.getResources(), DrawableRes.avatarFemale);
            }
        }else{
            byte[] decoded = Base64.decode(imageBase64, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        }
    }

    private Bitmap decodeBase64(String image){
        byte[] decoded = Base64.decode(image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * On a cache miss while offline nothing is loaded, so the avatar keeps the background set in
     * bindViews.
     */
    private void loadAvatar(ImageView componentView, String gender){
        if (PersonImageCache.contains(context,"personImage",host.getProfile().getCivilId())){
            Glide.with(context)
                    .load(decodeBase64(PersonImageCache
                            .read(context,"personImage",host.getProfile().getCivilId())))
                    .into(componentView);
        }else{
            if(host.isOnline()){
                fetchPersonImage(componentView, gender);
            }
        }
    }

    public FirstPersonalInfoFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FirstPersonalInfoFragment.
     */
    public static FirstPersonalInfoFragment newInstance(ApiHomeHolder.ApiDemographics demographics, String primaryLabel, String secondaryLabel) {
        FirstPersonalInfoFragment fragment = new FirstPersonalInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEMOGRAPHICS, demographics);
        args.putString(ARG_PRIMARY_LABEL, primaryLabel);
        args.putString(ARG_SECONDARY_LABEL, secondaryLabel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the text before the first "Y": "12Y 4M" gives "12". Without a "Y" it keeps the text
     * before the first "M", so such a value is expected to contain one, as in "7M 3D" giving "7".
     * A "Y" at index 0 returns the whole string.
     */
    static String trimAge(String fullAge){
        int indexOfY = fullAge.indexOf("Y");
        String justAge = fullAge;
        if(indexOfY == -1){
            //check other format
            justAge = fullAge.substring(0,fullAge.indexOf("M"));
        }else{
            if(indexOfY > 0){
                justAge = fullAge.substring(0,indexOfY);
            }
        }
        return justAge;
    }


    /**
     * Stores under the same key and civil ID that loadAvatar checks, so the next bind reads from
     * the cache instead of the network.
     */
    private void saveImage(String base64Image) {
        PersonImageCache.save(context,base64Image,"personImage",host.getProfile().getCivilId());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        host = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            demographics = (ApiHomeHolder.ApiDemographics) getArguments().getSerializable(ARG_DEMOGRAPHICS);
            primaryLabel = getArguments().getString(ARG_PRIMARY_LABEL);
            secondaryLabel = getArguments().getString(ARG_SECONDARY_LABEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.personalInfoLayout, container, false);
            bindViews(rootView);
        }else{
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews(View componentView){
        ImageView avatarImg = componentView.findViewById(IdRes.avatarImage);

        TextView nameTxt = componentView.findViewById(IdRes.nameText);
        TextView ageTxt = componentView.findViewById(IdRes.ageText);
        TextView bloodGroupTxt = componentView.findViewById(IdRes.bloodGroupText);

        TextView labelOne = componentView.findViewById(IdRes.firstLabel);
        labelOne.setText(primaryLabel);

        TextView labelTwo = componentView.findViewById(IdRes.secondLabel);
        labelTwo.setText(secondaryLabel);


        TextView civilIdTxt = componentView.findViewById(IdRes.civilIdText);

        // English shows the first, second and sixth names in braces, as "{ A B C }"; any other
        // language uses the Nls versions of the same fields.
        nameTxt.setText(AppUtils.getSelectedLanguage(context).equals("en")
                ? "{ " + demographics.getFirstName() + " " + demographics.getSecondName()
                + " " + demographics.getSixthName() +  " }"
                : "{ " + demographics.getFirstNameNls() + " " + demographics.getSecondNameNls()
                + " " + demographics.getSixthNameNls() +  " }");
        civilIdTxt.setText(String.valueOf(demographics.getCivilId()));

        // Shared static state that other code can read; it holds only the trimmed number, while
        // the screen shows the full age text.
        AppConstants.age = trimAge(demographics.getAge());
        ageTxt.setText(demographics.getAge());

        bloodGroupTxt.setText(demographics.getBloodGroup());

        String genderStr = "m";

        // Matching ignores case, and a null gender becomes "" so the switch never fails; an
        // unmatched value sets no background, and genderStr stays "m".
        switch ((demographics.getGender() == null ? "" : demographics.getGender()).toLowerCase()){
            case "male":
                genderStr = "m";
                avatarImg.setBackground(ContextCompat.getDrawable(context,DrawableRes.avatarMale));
                break;
            case "female":
                genderStr = "f";
                avatarImg.setBackground(ContextCompat.getDrawable(context,DrawableRes.avatarFemale));
                break;
        }

        loadAvatar(avatarImg,genderStr);
    }
}
