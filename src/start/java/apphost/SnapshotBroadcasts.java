package apphost;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A phone hands each sendBroadcast a copy of the intent as it was at the call; Robolectric posts
 * the caller's own Intent object, so an intent changed and sent again reaches every receiver with
 * its last extras. This sends a copy, as the phone does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class SnapshotBroadcasts extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
