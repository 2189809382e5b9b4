/*
 * Shows the news page of the social tabs: a vertical RecyclerView handed to
 * GetNewsRequestAllNewsByEstablishment, together with the activity, the fragment manager and the
 * establishment id read from PreferencesEstablishment. A swipe-to-refresh gesture runs the same
 * request again with the same arguments.
 */
package com.lanvaria.Layouts.Fragments.Social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.WebServices.Getters.GetNewsRequestAllNewsByEstablishment;

public class FragmentSocialNoticias extends Fragment {

    /**
     * Kept as a field because refresh() toggles its spinner outside onCreateView.
     */
    private SwipeRefreshLayout refreshLayout;

    public FragmentSocialNoticias(){}

    public static FragmentSocialNoticias newInstance(Bundle bundle) {
        FragmentSocialNoticias fragment = new FragmentSocialNoticias();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewFragmentNoticias = inflater.inflate(R.layout.fragment_social_noticias, container, false);

        // Declared final so the refresh listener below can capture it. An unattached fragment
        // gives null here and fails at getApplicationContext.
        final Activity activity = getActivity();
        final FragmentManager fm = getFragmentManager();

        refreshLayout = viewFragmentNoticias.findViewById(R.id.refreshLayout);
        final RecyclerView socialNews  = viewFragmentNoticias.findViewById(R.id.socialNews);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(activity);

        // Nested scrolling is off, so the list does not pass its scroll events to scrolling
        // parents.
        socialNews.setNestedScrollingEnabled(false);
        socialNews.setLayoutManager(lManager);

        Context context = activity.getApplicationContext();
        // Read once per view creation. The refresh listener captures this value, so a later change
        // in preferences is only seen after the view is rebuilt.
        final String establishmentId  = new PreferencesEstablishment(context).getId();

        new GetNewsRequestAllNewsByEstablishment(activity, fm, socialNews, establishmentId).execute();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(activity, fm, socialNews, establishmentId);
            }
        });


        return viewFragmentNoticias;
    }

    /**
     * The spinner is switched on and then off as soon as execute() returns. Its visibility is not
     * tied to when the request's results arrive.
     */
    private void refresh(Activity activity, FragmentManager fm, RecyclerView socialNews, String establishmentId){
        refreshLayout.setRefreshing(true);

        new GetNewsRequestAllNewsByEstablishment(activity, fm, socialNews, establishmentId).execute();

        refreshLayout.setRefreshing(false);
    }

}
