/*
 * Inflates view_info into itself and keeps the text views it updates. showNotification and
 * showDetailValues switch between the notification line and the values block: each hides the other
 * only when it shows itself, so showing false never brings the other back. setProductError turns
 * an error into a string resource, and any error it has no text for clears the line instead.
 * setTextColor applies one colour to the notification, the three values and their labels in a
 * single call.
 */
package net.grandcentrix.iqairatem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.purifier.enums.ProductError;

/**
 * The detail screen's information panel (layout view_info): the filter, temperature and humidity
 * values, a notification line (connecting, disconnected, Bluetooth off, ...) and the product
 * error. A notification takes the place of the values until the values are shown again.
 */
public class InfoView extends LinearLayout {

    /**
     * Public, so callers can change the notification line directly as well as through the setters
     * below.
     */
    public final TextView mTextViewNotification;

    private final View mValues;
    private final TextView mFilter;
    private final TextView mTemperature;
    private final TextView mHumidity;
    private final TextView mProductError;
    /**
     * The seven views setTextColor recolours; the product error line is not among them and keeps
     * its own colour.
     */
    private final TextView[] mColoredTexts;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view puts the layout's children inside this LinearLayout, which is why
        // findViewById below finds them on this view.
        LayoutInflater.from(context).inflate(R.layout.view_info, this, true);
        mTextViewNotification = findViewById(R.id.info_notification);
        mValues = findViewById(R.id.info_values);
        mFilter = findViewById(R.id.info_filter_value);
        mTemperature = findViewById(R.id.info_temperature_value);
        mHumidity = findViewById(R.id.info_humidity_value);
        mProductError = findViewById(R.id.info_product_error);
        mColoredTexts = new TextView[]{mTextViewNotification, mFilter, mTemperature, mHumidity,
                findViewById(R.id.info_filter_label), findViewById(R.id.info_temperature_label),
                findViewById(R.id.info_humidity_label)};
    }

    public boolean isNotificationVisible() {
        return mTextViewNotification.getVisibility() == VISIBLE;
    }

    public void setNotificationText(int stringResId) {
        mTextViewNotification.setText(stringResId);
    }

    /**
     * A shown notification hides the values.
     */
    public void showNotification(boolean show) {
        mTextViewNotification.setVisibility(show ? VISIBLE : GONE);
        // Passing false only hides the notification; the values stay hidden until
        // showDetailValues(true).
        if (show) {
            mValues.setVisibility(GONE);
        }
    }

    /**
     * Shown values replace the notification.
     */
    public void showDetailValues(boolean show) {
        mValues.setVisibility(show ? VISIBLE : GONE);
        // Passing false only hides the values; the notification stays hidden until
        // showNotification(true).
        if (show) {
            mTextViewNotification.setVisibility(GONE);
        }
    }

    /**
     * The values are dimmed while the fan is off (level 0).
     */
    public void setFanSpeedLevel(int level) {
        // Level 0 gives alpha 0.5; any other level, negative ones included, gives full alpha 1.
        mValues.setAlpha(level == 0 ? 0.5f : 1f);
    }

    /**
     * The headline is the unit of the filter value ("%").
     */
    public void setFilter(int percent, String headline) {
        // A null headline is replaced by an empty string, so the formatted text never contains
        // "null".
        mFilter.setText(getResources().getString(R.string.info_filter_value, percent, headline == null ? "" : headline));
    }

    public void setTemperature(double temperature, String unit) {
        // Temperature and humidity use the same decimal format resource; a null unit becomes an
        // empty string.
        mTemperature.setText(getResources().getString(R.string.info_decimal_value, temperature, unit == null ? "" : unit));
    }

    public void setHumidity(double humidity, String unit) {
        mHumidity.setText(getResources().getString(R.string.info_decimal_value, humidity, unit == null ? "" : unit));
    }

    public void clearProductError() {
        mProductError.setText("");
        mProductError.setVisibility(GONE);
    }

    public void setProductError(ProductError error) {
        int text;
        // The error must not be null: a switch on a null enum throws NullPointerException.
        switch (error) {
            case NO_FILTER_DETECTED:
                text = R.string.info_error_no_filter;
                break;
            case FAN_BLOCKED:
                text = R.string.info_error_fan_blocked;
                break;
            case FAN_OVER_TEMPERATURE:
                text = R.string.info_error_fan_over_temperature;
                break;
            case FAN_STOPPED_OUT_OF_PROXIMITY:
                text = R.string.info_error_out_of_proximity;
                break;
            case FAN_STOPPED_NO_MOVEMENT:
                text = R.string.info_error_no_movement;
                break;
            case UNDER_VOLTAGE:
                text = R.string.info_error_under_voltage;
                break;
            // Every other value clears the line, so a previous error's text is never left showing.
            default:
                clearProductError();
                return;
        }
        mProductError.setText(text);
        mProductError.setVisibility(VISIBLE);
    }

    /**
     * Car mode draws the panel dark, desk mode light.
     */
    public void setCarMode(boolean carMode) {
        setBackgroundResource(carMode ? R.drawable.bg_info_car : R.drawable.bg_info_desk);
    }

    public void setTextColor(int colorInt) {
        for (TextView textView : mColoredTexts) {
            textView.setTextColor(colorInt);
        }
    }
}
