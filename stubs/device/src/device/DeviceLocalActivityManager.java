// Part of the device stand-in: the activity manager's embedding of activities in an ActivityGroup
// (a tab screen), which Robolectric's platform does not run. Each embedded activity is driven by
// an ActivityController with the group as its parent, so finish() and startActivityForResult() go
// through the group as on a phone.
package device;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class DeviceLocalActivityManager {

    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    private String current;
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> child = children.get(id);
        // An id already started keeps its activity whatever the new intent says; the platform's
        // manager delivers or recreates on a differing intent.
        if (current != null && !current.equals(id) && resumed) children.get(current).pause();
        if (child == null) {
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                child = Robolectric.buildActivity(cls, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            ReflectionHelpers.setField(Activity.class, child.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
            ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
            child.start().postCreate(null);
            children.put(id, child);
        }
        current = id;
        if (resumed) child.resume();
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : children.get(current).get();
    }

    @Implementation
    protected String getCurrentId() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    /**
     * This does nothing and saveInstanceState gives null, so embedded state is neither restored
     * nor saved, unlike the platform's manager.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        if (current != null) children.get(current).resume();
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        resumed = false;
        if (current != null) children.get(current).pause();
    }

    @Implementation
    protected void dispatchStop() {
        // Only the current embedded activity is stopped; the platform's manager stops every
        // embedded activity.
        if (current != null) children.get(current).stop();
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> child : children.values()) child.destroy();
        children.clear();
        current = null;
    }
}
