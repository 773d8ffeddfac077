/*
 * Inflates the card into android.R.id.content, the activity's root content frame, so it draws
 * above the activity's own layout. The binding field is the only record of the card that is shown,
 * and hideAlert clears it.
 */
package com.app.llavedigital.utils;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.app.llavedigital.R;
import com.app.llavedigital.databinding.LayoutAlertBinding;

/**
 * Shows one alert card (R.layout.layout_alert) over the activity's content. A new alert replaces
 * the one shown; the close button and hideAlert() remove it.
 */
public class AlertManager {

    /**
     * label is the text placed in tvAlertType and colorRes is the card colour; a lock error shows
     * ARDUINO, as HomeJobsTest checks.
     */
    public enum AlertType {
        ERROR("ERROR", R.color.alert_error),
        WARNING("ADVERTENCIA", R.color.alert_warning),
        ARDUINO("ARDUINO", R.color.alert_arduino);

        private final String label;
        private final int colorRes;

        AlertType(String label, int colorRes) {
            this.label = label;
            this.colorRes = colorRes;
        }
    }

    private final Activity activity;
    private LayoutAlertBinding binding;

    public AlertManager(Activity activity) {
        this.activity = activity;
    }

    public void showAlert(String title, String message, AlertType type) {
        // Removing the previous card first keeps at most one alert on screen.
        hideAlert();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // attachToRoot true adds the card to the content frame at once, and because it is the last
        // child it sits on top.
        binding = LayoutAlertBinding.inflate(activity.getLayoutInflater(), content, true);
        binding.alertCard.setCardBackgroundColor(ContextCompat.getColor(activity, type.colorRes));
        binding.tvAlertType.setText(type.label);
        binding.tvAlertTitle.setText(title);
        binding.tvAlertMessage.setText(message);
        binding.btnCloseAlert.setOnClickListener(v -> hideAlert());
    }

    public void hideAlert() {
        if (binding != null) {
            ViewGroup parent = (ViewGroup) binding.getRoot().getParent();
            // The parent check covers a card that is already detached, for example after the
            // activity's views were replaced.
            if (parent != null) {
                parent.removeView(binding.getRoot());
            }
            // Clearing binding makes a second hideAlert, from the button or from code, a no-op.
            binding = null;
        }
    }
}
