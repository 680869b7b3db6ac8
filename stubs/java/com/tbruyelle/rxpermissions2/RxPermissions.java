// Stand-in for RxPermissions (not served): asks for the permissions not yet granted, from a headless Fragment, and emits whether all were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        AskFragment ask = (AskFragment) fm.findFragmentByTag(TAG);
        if (ask == null) {
            ask = new AskFragment();
            fm.beginTransaction().add(ask, TAG).commitNowAllowingStateLoss();
        }
        ask.answer = PublishSubject.create();
        // RxPermissions asks only when its Observable is subscribed, but this stub asks as soon as
        // request() runs. The answer comes through a PublishSubject, so a subscriber must attach
        // before the user replies or the result is missed.
        ask.requestPermissions(permissions, 1);
        return ask.answer;
    }

    public static class AskFragment extends Fragment {
        private PublishSubject<Boolean> answer;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
