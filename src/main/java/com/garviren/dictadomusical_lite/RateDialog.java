package com.garviren.dictadomusical_lite;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Diálogo que invita a valorar la aplicación en Google Play, con botones para valorar ahora,
 * más tarde o nunca.
 */
public class RateDialog extends DialogFragment {


    /**
     * Cuenta los arranques y muestra el diálogo tras más de cinco arranques y cinco días desde el
     * último aviso, salvo que el usuario lo haya desactivado.
     */
    public static void showIfDue(Context context, FragmentManager manager) {
        SharedPreferences sharedPreferences = getPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long timeNow = System.currentTimeMillis();
        // 0 means nothing is stored yet. The first launch stores the current time, so the first
        // prompt comes no sooner than five days after it.
        long lastPrompt = sharedPreferences.getLong("LAST_PROMPT_DM", 0);
        if (lastPrompt == 0) {  //guardar fecha  la primera vez es usado
            lastPrompt = timeNow;
            editor.putLong("LAST_PROMPT_DM", timeNow);
        }
        boolean disabled = sharedPreferences.getBoolean("DISABLED_DM", false);
        // Once disabled, launches stop counting, but the first-launch time above is still saved.
        if (!disabled) {
            boolean show = false;
            int launches = sharedPreferences.getInt("LAUNCHES_DM", 0) + 1; //tracker
            // 432,000,000 ms = 5 × 24 × 3600 × 1000. Both conditions must hold, so at least the
            // sixth counted launch is needed.
            if (launches > 5 && timeNow > lastPrompt + 432000000) { //5 días
                show = true;
            }
            editor.putInt("LAUNCHES_DM", launches);
            if (show) {
                // This is the same editor, so these later puts replace the count written just
                // above, and the counter restarts from 0 after a prompt.
                editor.putInt("LAUNCHES_DM", 0)
                        .putLong("LAST_PROMPT_DM", System.currentTimeMillis());
                final DialogFragment dialog = new RateDialog();
                dialog.show(manager, null);
            }
        }
        // apply also persists the first-launch time when the prompt is disabled or not yet due.
        editor.apply();    // apply en background
    }
    /** Preferencias privadas donde se guarda el estado del diálogo. */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("MD_LITE_RATER", Context.MODE_PRIVATE);
    }

    /** Quita el título de la ventana del diálogo. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to come before the dialog's content is set, which DialogFragment
            // does after onCreateDialog returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_rate_it, container, false);
        Button rateNow, rateLater, rateNever;
        rateNow = (Button) v.findViewById(R.id.btn_rate_now);
        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //desactivado
                RateDialog.getPrefs(getActivity()).edit().putBoolean("DISABLED_DM", true).apply();
                final String appPackageName = getActivity().getPackageName();
                String url = "market://details?id=";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    // no store app to open the link
                }
                dismiss();
            }
        });

        rateLater = (Button) v.findViewById(R.id.btn_rate_later);
        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is stored here. The counters were already reset when the dialog was
                // shown, so it returns after six more launches and five more days.
                dismiss();
            }
        });
        rateNever = (Button) v.findViewById(R.id.btn_rate_never);
        rateNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateDialog.getPrefs(getActivity()).edit().putBoolean("DISABLED_DM", true).apply();
                dismiss();
            }
        });
        return v;
    }
}
