package net.grandcentrix.iqairatem.view.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.preference.AppPreferences;
import net.grandcentrix.iqairatem.view.main.MainActivity;
import net.grandcentrix.iqairatem.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.purifier.Phone;
import standin.purifier.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProfileDebugTmpTest {
    @Test
    public void debug() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Phone.prepare(app);
        PurifierStandIn purifier = new PurifierStandIn("Living room", "C0:FF:EE:00:00:08");
        purifier.setInRange(true);
        new AppPreferences(app).setCurrentAtem("C0:FF:EE:00:00:08");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Phone.waitFor(() -> false, 1000);
        net.grandcentrix.iqairatem.util.Utils.showFragment(activity, ProfileFragment.newInstance("C0:FF:EE:00:00:08_Desk", false), R.id.container, true);
        Phone.waitFor(() -> false, 2000);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bm));
        net.grandcentrix.iqairatem.databinding.ActivityProfileBinding b = androidx.databinding.DataBindingUtil.getBinding(
                activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        android.widget.EditText name = b.includedActivityProfileBluetooth.iqaEditProfileName;
        name.setFilters(new android.text.InputFilter[]{new net.grandcentrix.iqairatem.util.Utf8ByteLengthFilter(20)});
        name.setText("Wohnzimmer Nord-S\u00fc\u00fcd");
        System.out.println("DBG name=" + name.getText());
        name.getText().append("xyz");
        System.out.println("DBG name2=" + name.getText());
        name.setText("ab\uD83D\uDE00cd");
        name.getText().insert(2, "0123456789012345");
        System.out.println("DBG name3=" + name.getText() + " " + name.getText().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length);
        com.jaygoo.widget.RangeSeekBar bar = b.includedActivityProfileLightning.iqaEditProfileRangebarLightning;
        bar.setOnRangeChangedListener(new com.jaygoo.widget.OnRangeChangedListener() {
            public void onRangeChanged(com.jaygoo.widget.RangeSeekBar v, float l, float r, boolean u) { System.out.println("DBG changed " + l + " " + r + " " + u); }
            public void onStartTrackingTouch(com.jaygoo.widget.RangeSeekBar v, boolean isLeft) { System.out.println("DBG start " + isLeft); }
            public void onStopTrackingTouch(com.jaygoo.widget.RangeSeekBar v, boolean isLeft) { System.out.println("DBG stop " + isLeft); }
        });
        bar.setMaxProgress(100); bar.setMinProgress(0); bar.setRangeInterval(1);
        bar.setValue(20, 80);
        System.out.println("DBG bar w=" + bar.getWidth() + " l=" + bar.getValueLeft() + " r=" + bar.getValueRight());
        long t = android.os.SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() * 0.75f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() * 0.9f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, bar.getWidth() * 0.9f, y, 0));
        System.out.println("DBG after drag l=" + bar.getValueLeft() + " r=" + bar.getValueRight());
        bar.setEnabled(false);
        System.out.println("DBG disabled touch=" + bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_DOWN, 5, y, 0)) + " l=" + bar.getValueLeft());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/prof/shot.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DBG " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility()
                + " en=" + v.isEnabled() + " y=" + v.getTop() + " h=" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
