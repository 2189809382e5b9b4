/*
 * Shows the notifications page of the social tabs. For a regular user it hands a vertical
 * RecyclerView, the activity, the fragment manager and the stored user id to
 * GetNotificationsRequestAllNotificationsByUser. For an invited user it swaps in FragmentStop
 * instead. A swipe-to-refresh gesture reruns the notifications request with the same captured
 * arguments.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvaria.Layouts.Fragments.FragmentStop;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetNotificationsRequestAllNotificationsByUser;

public class FragmentSocialNotifications extends Fragment {

    /**
     * Kept as a field so refresh() can toggle the spinner after onCreateView returns.
     */
    private SwipeRefreshLayout refreshLayout;

    public FragmentSocialNotifications(){}

    public static FragmentSocialNotifications newInstance(Bundle bundle) {
        FragmentSocialNotifications fragment = new FragmentSocialNotifications();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewFragmentNotifications = inflater.inflate(R.layout.fragment_social_notificaciones, container, false);

        final Activity activity = getActivity();
        final FragmentManager fm = getFragmentManager();

        refreshLayout = viewFragmentNotifications.findViewById(R.id.refreshLayout);
        final RecyclerView socialNotificaciones  = viewFragmentNotifications.findViewById(R.id.socialNotificaciones);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(activity);
        socialNotificaciones.setLayoutManager(lManager);

        Context context = activity.getApplicationContext();
        PreferencesUser preferenceUser = new PreferencesUser(context);
        // Read once and captured by the refresh listener, so later preference changes are only
        // seen when the view is recreated.
        final String userId = preferenceUser.getId();

        // Invited users get FragmentStop instead of the initial request. The refresh listener
        // below is attached in both branches.
        if(preferenceUser.isUserInvited()){
            goFragmentStop();
        } else {
            //traer las notificaciones
            new GetNotificationsRequestAllNotificationsByUser(activity, fm, socialNotificaciones, userId).execute();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(activity, fm, socialNotificaciones, userId);
            }
        });


        return viewFragmentNotifications;
    }

    /**
     * The spinner is cleared right after execute() returns, not when the request's results arrive.
     */
    private void refresh(Activity activity, FragmentManager fm, RecyclerView socialNotificaciones, String userId){
        refreshLayout.setRefreshing(true);
        new GetNotificationsRequestAllNotificationsByUser(activity, fm, socialNotificaciones, userId).execute();
        refreshLayout.setRefreshing(false);
    }

    //Ir a fragment stop
    private void goFragmentStop() {
        FragmentStop fragmentStop = FragmentStop.newInstance(new Bundle());

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.princLayout, fragmentStop);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
