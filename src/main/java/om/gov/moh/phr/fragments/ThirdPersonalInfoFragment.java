/*
 * Offers two buttons, one for the dependents screen and one for the linked-institutes screen, both
 * opened through the host's FragmentNavigator. The two lists arrive as serializable arguments from
 * newInstance and are read back in onCreate; the institutes list is then passed on to
 * LinkedInstitutesFragment. onCreateView inflates the binding and gets a view model scoped to this
 * fragment, and onViewCreated initialises it before wiring the buttons.
 */
package om.gov.moh.phr.fragments;

import databinding.FragmentThirdPersonalInfoBinding;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;
import resources.Strings;
import viewmodel.ApiHolderViewModel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ThirdPersonalInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ThirdPersonalInfoFragment extends Fragment {
    private FragmentThirdPersonalInfoBinding binding;
    private ApiHolderViewModel viewModel;
    private FragmentNavigator navigator;
    private NavigationHost navigationHost;
    private ArrayList dependentsList, institutesList;

    public ThirdPersonalInfoFragment() {
        // Required empty public constructor
    }

    private void openDependents(View view) {
        // DependentsFragment gets only a localized title, and the class's simple name serves as
        // the navigation tag.
        navigator.loadFragment(DependentsFragment.newInstance(requireContext().getString(Strings.dependentsTitle)),
                DependentsFragment.class.getSimpleName());
    }

    private void openLinkedInstitutes(View view) {
        // This passes the institutes list read in onCreate, which stays null if the fragment was
        // created without arguments.
        navigator.loadFragment(LinkedInstitutesFragment.newInstance(institutesList, requireContext().getString(Strings.linkedInstitutesTitle)),
                LinkedInstitutesFragment.class.getSimpleName());
    }

    public static ThirdPersonalInfoFragment newInstance(ArrayList dependentsList,
                                                        ArrayList institutesList) {
        ThirdPersonalInfoFragment fragment = new ThirdPersonalInfoFragment();
        Bundle args = new Bundle();
        // The keys "param1" and "param2" must match the ones onCreate reads back.
        args.putSerializable("param1", dependentsList);
        args.putSerializable("param2", institutesList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.initApi(requireContext());
        binding.btnDependents.setOnClickListener(v -> openDependents(v));
        binding.btnLinkedInstitutes.setOnClickListener(v -> openLinkedInstitutes(v));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces, or these casts throw ClassCastException.
        navigator = (FragmentNavigator) context;
        navigationHost = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dependentsList = (ArrayList) getArguments().getSerializable("param1");
            institutesList = (ArrayList) getArguments().getSerializable("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentThirdPersonalInfoBinding.inflate(inflater, container, false);
        // ViewModelProvider(this) scopes the view model to this fragment, so it is not shared with
        // the host or sibling fragments.
        viewModel = new ViewModelProvider(this).get(ApiHolderViewModel.class);
        return binding.getRoot();
    }
}
