/*
 * Shows the result of a finished dictation, using the hit and error counts passed in the launching
 * intent's extras. Whether the error count is zero picks the headline, the body text and the
 * colour of the title strip and separator. Pressing OK sends back RESULT_OK with the error count
 * and closes the screen. Once the layout has a width, the title, body and button share a text size
 * derived from it.
 */
package com.garviren.dictadomusical_lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garviren.dictadomusical_lite.music.TextUtil;

/**
 * Pantalla de resultados del dictado, con el titular y el recuento de aciertos/errores.
 *
 * <p>Se abre desde {@link MainAct} al terminar un dictado; al pulsar OK devuelve un resultado
 * OK con el número de errores, y entonces {@code MainAct} muestra el intersticial si está cargado.
 */
public class ResultadoAct extends Activity {

    /** Notas acertadas en este dictado. */
    private int correctCount;
    /** Notas falladas en este dictado. */
    private int errorCount;

    /** Resuelve un color en el contexto de la aplicación. */
    private int colorFor(int colorRes) {
        return ContextCompat.getColor(getApplicationContext(), colorRes);
    }

    /** Titular del resultado: la alabanza si no hubo errores, y el de fallo en otro caso. */
    private String buildTitle() {
        StringBuilder title = new StringBuilder();
        // Only an error count of exactly 0 gets the success headline; any other value gets the
        // failure one.
        if (errorCount==0) {
            title.append(getResources().getString(R.string.res_super));
        } else {
            title.append(getResources().getString(R.string.res_failed));
        }
        return title.toString();
    }

    /** Cuerpo del resultado: el texto de enhorabuena si no hubo errores; si no, los aciertos y los errores en plural. */
    private String buildBody() {
        StringBuilder body = new StringBuilder();
        if (errorCount==0) {
            body.append(getResources().getString(R.string.res_super_body));
        } else {
            // getQuantityString takes each count twice: once to pick the plural form and once to
            // fill the placeholder. For example, 3 hits and 2 errors give one line for 3 and a
            // second line for 2.
            body.append(getResources().getQuantityString(R.plurals.res_ok_all, correctCount, correctCount))
                    .append("\n")
                    .append(getResources().getQuantityString(R.plurals.res_error_all, errorCount, errorCount));
        }
        return body.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frag_resultado);
        // Touching outside the window does not close the screen, so the OK button is the way out
        // that sets RESULT_OK.
        setFinishOnTouchOutside(false);
        Bundle bundle= this.getIntent().getExtras();
        // Without extras both counts stay at 0, so the screen shows the success title, body and
        // colour.
        if(bundle!=null) {
            correctCount =bundle.getInt("aciertos");
            errorCount=bundle.getInt("errores");
        }

        final Typeface textFont= ResourcesCompat.getFont(
                getApplicationContext(), R.font.main_text);
        final LinearLayout resTitleLayout= (LinearLayout) this.findViewById(R.id.res_title_layout);
        final TextView title= (TextView) this.findViewById(R.id.res_title);
        title.setTypeface(textFont,Typeface.BOLD);
        final TextView body= (TextView) this.findViewById(R.id.res_body);
        body.setTypeface(textFont);
        ImageView separador= (ImageView) this.findViewById(R.id.res_separador);

        // These are colour resource ids, so colorFor resolves them before they are applied; the
        // title strip and the separator always share one colour.
        int color= errorCount ==0?
                R.color.graphicOk : R.color.graphicAccent;
        resTitleLayout.setBackgroundColor(colorFor(color));
        separador.setBackgroundColor(colorFor(color));
        title.setText(buildTitle());
        body.setText(buildBody());
        final Button okButton= (Button) this.findViewById(R.id.btn_ok_res);
        okButton.setTypeface(textFont);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SALIR
                Intent pass = new Intent();
                Bundle bundleReturn = new Bundle();
                // MainAct checks only for RESULT_OK on this request before showing its
                // interstitial; the error count travels along in the extras.
                bundleReturn.putInt("errores", errorCount);
                pass.putExtras(bundleReturn);
                setResult(RESULT_OK, pass);
                finish();
            }
        });
        DisplayMetrics metrics=new DisplayMetrics();
        Display display= getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // The strip's width is 0 until layout has run, so sizing waits for a global layout pass
        // and then posts to the view's queue before reading getWidth.
        resTitleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        resTitleLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                // The size is fitted against the failure headline at 0.55 of the
                                // strip width, whatever title is shown, so the text size does not
                                // change with the result.
                                float maxSize=TextUtil.fitTextSize(
                                        resTitleLayout.getWidth()
                                        ,0.55f
                                        ,getResources().getString(R.string.res_failed)
                                        ,getResources().getDimension(R.dimen.dialog_text_size),
                                        textFont
                                );
                                // Pixel units are needed because getDimension returns pixels; the
                                // body gets 90% of the fitted size and the button the full size.
                                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,maxSize);
                                body.setTextSize(TypedValue.COMPLEX_UNIT_PX,maxSize*0.9f);
                                okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,maxSize);
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
