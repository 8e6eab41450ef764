package cz.obrirel.sbazar.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import cz.obrirel.sbazar.RoboContext;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;

/**
 * AppCompatActivity with RoboGuice injection, as RoboGuice's own activities do it: members are
 * injected before onCreate, the @ContentView layout is set before onCreate returns to the subclass
 * and @InjectView fields are injected whenever the content changes.
 */
public class RoboActionBarActivity extends AppCompatActivity implements RoboContext {

    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            setContentView(contentView.value());
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
