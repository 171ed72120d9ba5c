package melnobex.hamster.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The base of the app's screens: sets the content view, the action bar title and Up.
 */
public abstract class AndromoActivity extends Activity {

    /** Sets the screen's layout; called from onCreate. **/
    protected abstract void setContentView();

    /** Detail screens always show Up, leading back to the screen that opened them. **/
    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    /** The class names of the app's top screens. **/
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null && (isDetailActivity() || isParentReachable()))
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onDelayedAdLoad();
    }

    /** Sets the title shown in the action bar. **/
    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /** Called once after the screen is created, so ads load after the content. **/
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isDetailActivity()) {
                finish();
                return true;
            }
            Class parentClass = NavigationHelper.findParentClass(this);
            if (parentClass != null) {
                Intent intent = new Intent(this, parentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.start(this, intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class NavigationHelper {

        /** Whether a top screen other than this one exists to go up to. **/
        public boolean isParentReachable(AndromoActivity activity, String navigationStyle) {
            return findParentClass(activity) != null;
        }

        static Class findParentClass(AndromoActivity activity) {
            for (String className : activity.getParentClassNamesArray()) {
                if (!className.equals(activity.getClass().getName())) {
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException cnfe) {}
                }
            }
            return null;
        }
    }
}
