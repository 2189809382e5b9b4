// A stand-in for Google's token service, which these machines lack: a Robolectric shadow of FirebaseInstanceId
// whose getInstanceId() completes with an id and a push token that this stand-in makes, so that the main
// screen's own device registration runs. Applied to every test and the start command through AppHarness.
package com.lanvaria;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Only getInstanceId is shadowed. Other FirebaseInstanceId methods keep their real behaviour under
 * Robolectric.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /** This installation's id and push token, made once for the JVM. */
    public static final String ID = UUID.randomUUID().toString(), TOKEN = ID + ":push-" + UUID.randomUUID();

    /**
     * Tasks.forResult gives a task that has already completed successfully, so listeners added to
     * it run without waiting. Every call in the JVM returns the same ID and TOKEN.
     */
    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
