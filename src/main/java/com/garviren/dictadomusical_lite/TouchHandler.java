package com.garviren.dictadomusical_lite;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garviren.dictadomusical_lite.graph.DictationView;

/**
 * Interpreta la entrada táctil sobre la {@link DictationView}: la zona superior contiene los
 * botones de referencia y los controles de reproducción; la zona inferior, la cuadrícula de notas.
 */
public class TouchHandler {

    /** Vista que recibe las pulsaciones, liberaciones y arrastres interpretados aquí. */
    private final DictationView board;
    /** Número de botones de referencia de la zona superior. */
    private final int columns;

    /** Punto donde se pulsó la nota actual, referencia para el arrastre; {@code null} si no hay nota pulsada. */
    private PointF pressPoint = null;
    /** Zona del toque actual: 0 superior, 1 inferior, -1 ninguna. */
    private int pressZone = -1;
    /** Parte de la zona superior pulsada: 0 botones de referencia, 1 controles, -1 ninguna. */
    private int dragSide = -1;

    public TouchHandler(DictationView board, int columns) {
        this.board = board;
        this.columns = columns;
    }

    /** Devuelve la zona de una coordenada y: -1 fuera del tablero, 0 superior, 1 inferior. */
    private int zoneOf(float y) {
        // Any y at or beyond the top zone height counts as the bottom zone; there is no lower
        // limit.
        if (y < 0) {
            return -1;
        }
        if (y < board.getMedidas().getTopZoneHeight()) {
            return 0;
        }
        return 1;
    }

    /**
     * Devuelve el índice de la celda de nota que contiene el punto, o {@code -1} si ninguna.
     *
     * <p>Recorre la cuadrícula de celdas por filas y columnas.
     */
    private int hitTestNote(PointF point) {
        int rows = board.getMedidas().getNoteRows();
        // Integer division: pixels left below the last full row hit no cell.
        int rowHeight = board.getMedidas().getNotesAreaHeight() / rows;
        int colWidth = board.getMedidas().getNoteWidth()
                + board.getMedidas().getLeftMargin()
                + board.getMedidas().getAccidentalWidth()
                + board.getMedidas().getRightMargin();
        int yOffset = board.getMedidas().getTopZoneHeight();
        // The index is row-major: cell (x, y) gets y * notesPerRow + x.
        int idx = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < board.getMedidas().getNotesPerRow(); x++) {
                // Each hit box starts 10 px into its column, so a touch in the first 10 px of a
                // column matches no cell.
                RectF rect = new RectF(
                        x * (colWidth) + 10, y * rowHeight + yOffset,
                        x * (colWidth) + colWidth, y * rowHeight + rowHeight + yOffset);
                if (rect.contains(point.x, point.y)) {
                    return idx;
                }
                idx = idx + 1;
            }
        }
        return -1;
    }

    /**
     * Trata una pulsación en la zona superior: resalta el botón de referencia tocado, o bien
     * reproduce/para o sitúa la posición de reproducción según el control tocado.
     */
    private void handleTopZoneDown(PointF point, int pointerID) {
        //zona referencia
        // modo 1: botones arriba y controles debajo; si no, botones a la izquierda y controles a la derecha
        if (board.getMedidas().getOrientation() == 1) {
            // In mode 1, the upper half of the top zone holds the buttons and the lower half holds
            // the controls.
            if (point.y < board.getMedidas().getTopZoneHeight() / 2) {
                dragSide = 0;
                // The width is an integer. An x exactly on a boundary, or in the leftover pixels
                // at the right, matches no button.
                int width = board.getMedidas().getWidth() / columns;
                for (int i = 0; i < columns; i++) {
                    if (point.x > i * width && point.x < i * width + width) {
                        board.highlightButton(i);
                        break;
                    }
                }
            } else {
                dragSide = 1;
                // Play and stop are topZoneHeight/2 wide and the rest is the seek bar. For
                // example, with width 1000 and top zone 200: play is x<100, stop is x<200, and
                // x=600 seeks to (600-200)*1000/800 = 500.
                if (point.x < board.getMedidas().getTopZoneHeight() / 2) {
                    board.togglePlayback();

                } else if (point.x < 2 * (board.getMedidas().getTopZoneHeight() / 2)) {
                    board.stopPlayback();
                } else {
                    // The seek position is scaled to 0..1000 across the bar.
                    float pos = (point.x - 2 * (board.getMedidas().getTopZoneHeight() / 2)) * 1000
                            / (board.getMedidas().getWidth() - 2 * (board.getMedidas().getTopZoneHeight() / 2));
                    board.seek(pos);
                }
            }
        } else {
            // In the other modes, the left half holds the buttons and the right half holds the
            // controls.
            if (point.x < board.getMedidas().getWidth() / 2) {
                dragSide = 0;
                int width = (board.getMedidas().getWidth() / 2) / columns;
                for (int i = 0; i < columns; i++) {
                    if (point.x > i * width && point.x < i * width + width) {
                        board.highlightButton(i);
                        break;
                    }
                }
            } else {
                dragSide = 1;
                // Controls start at mid-width and play and stop are topZoneHeight wide. For
                // example, with width 1000 and top zone 100: play is 500..600, stop is 600..700,
                // and x=850 seeks to (850-500-200)*1000/300 = 500.
                float btn_start = point.x - board.getMedidas().getWidth() / 2;
                if (btn_start < board.getMedidas().getTopZoneHeight()) {
                    board.togglePlayback();

                } else if (btn_start < board.getMedidas().getTopZoneHeight() * 2) {
                    board.stopPlayback();
                } else {
                    float pos = (point.x - board.getMedidas().getWidth() / 2 - 2 * board.getMedidas().getTopZoneHeight()) * 1000
                            / (board.getMedidas().getWidth() / 2 - 2 * board.getMedidas().getTopZoneHeight());
                    board.seek(pos);
                }
            }
        }

    }

    /**
     * Trata el levantamiento en la zona superior: suelta la nota pulsada si la hay; si no, suelta
     * el botón de referencia correspondiente o el botón de parada.
     */
    private void handleTopZoneUp(PointF point, int pointerID) {
        // A note pressed in the bottom zone and dragged up is released here rather than treated as
        // a top-zone touch.
        if (pressPoint != null) {
            if (pressZone == 1) {
                //soltar
                pressPoint = null;
                board.clearHighlight();
            }
        } else {
            if (board.getMedidas().getOrientation() == 1) {
                if (point.y < board.getMedidas().getTopZoneHeight() / 2) {
                    // A press that began on the controls (dragSide 1) and ends here falls through
                    // to releaseStopButton.
                    if (dragSide != 1) {
                        // soltar el botón de referencia
                        int width = board.getMedidas().getWidth() / columns;
                        for (int i = 0; i < columns; i++) {
                            if (point.x > i * width && point.x < i * width + width) {
                                // soltar botón
                                board.releaseButton(i);
                                return;
                            }
                        }
                        return;
                    }
                } else {
                    // A press that began on a button but ends over the controls still releases
                    // that button, passing -1 since no button lies under the release point.
                    if (dragSide == 0) {
                        // soltar botón ref
                        board.releaseButton(-1);
                        return;
                    }
                }
            } else {
                if (point.x < board.getMedidas().getWidth() / 2) {
                    if (dragSide != 1) {
                        // btn references
                        int width = (board.getMedidas().getWidth() / 2) / columns;
                        for (int i = 0; i < columns; i++) {
                            if (point.x > i * width && point.x < i * width + width) {
                                // soltar botón
                                board.releaseButton(i);
                                return;
                            }
                        }
                        return;
                    }
                } else {
                    if (dragSide == 0) {
                        //soltar botón ref
                        board.releaseButton(-1);
                        return;
                    }
                }
            }
            // This is reached only when no button release returned above.
            board.releaseStopButton();
        }
    }

    /** Levantamiento en la zona inferior: suelta la nota pulsada, o si no la hay suelta los botones de referencia y el de parada. */
    private void handleBottomZoneUp(PointF point, int pointerID) {
        if (pressPoint != null) {
            pressPoint = null;
            board.clearHighlight();
        } else {
            // With no note held, a release in the bottom zone also ends any button press and
            // releases the stop button.
            board.releaseButton(-1);
            board.releaseStopButton();
        }
    }

    /** Pulsa la nota bajo el punto en la zona inferior y guarda el punto como referencia para el arrastre arriba/abajo. */
    private void pressNote(PointF point, int pointerID) {
        int notaPly = hitTestNote(point);
        // The grid can hold more cells than notes; cells past getNotasSize are ignored.
        if (notaPly > -1 && notaPly < board.getNotasSize()) {
            pressPoint = new PointF(point.x, point.y);
            board.highlightNote(notaPly);
        }
    }

    /** Envía la pulsación a su zona y registra la zona que la recibió. */
    private void onPointerDown(MotionEvent event) {
        // Only ACTION_DOWN reaches here, so only the first finger starts a press.
        int pid = event.getActionIndex();
        PointF point = new PointF();
        point.x = event.getX(pid);
        point.y = event.getY(pid);
        int pointerID = event.getPointerId(pid);
        int zone = zoneOf(point.y);
        if (zone == 0) {
            pressZone = 0;
            handleTopZoneDown(point, pointerID);
        } else if (zone == 1) {
            pressZone = 1;
            pressNote(point, pointerID);
        }
    }

    /** Envía el levantamiento del dedo a su zona. */
    private void onPointerUp(MotionEvent event) {
        int pid = event.getActionIndex();
        PointF point = new PointF();
        point.x = event.getX(pid);
        point.y = event.getY(pid);
        int pointerID = event.getPointerId(pid);
        // The zone comes from where the finger lifts, not where it went down; pressZone and
        // dragSide record the start.
        int zone = zoneOf(point.y);
        if (zone == 0) {
            handleTopZoneUp(point, pointerID);
        } else {
            handleBottomZoneUp(point, pointerID);
        }
    }

    /**
     * Mientras hay una nota pulsada, la baja o la sube cada vez que el primer dedo recorre
     * verticalmente más del paso de arrastre.
     */
    private void onPointerMove(MotionEvent event) {
        if (pressPoint != null) {
            int count = event.getPointerCount();
            for (int c = 0; c < count; c++) {
                int id = event.getPointerId(c);
                // Only the pointer with id 0 drives the drag.
                if (id == 0) {
                    // A positive dif means the finger moved up. The reference resets after each
                    // step, so a long drag changes the note once per step. For example, with step
                    // 30, moving 70 px down in small moves lowers the note twice.
                    float dif = pressPoint.y - event.getY();
                    if (dif < 0) {
                        if (Math.abs(dif) > board.getMedidas().getDragStep()) {
                            pressPoint.y = event.getY();
                            board.lowerNote();
                        }
                    } else {
                        if (Math.abs(dif) > board.getMedidas().getDragStep()) {
                            pressPoint.y = event.getY();
                            board.raiseNote();
                        }
                    }
                }
            }
        }
    }

    /** Recibe una tecla física; por ahora no hace nada con ella. */
    public void onKeyEvent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                break;

        }
    }

    /** Reparte el evento táctil según su acción; siempre lo consume. */
    public boolean onTouchEvent(MotionEvent event) {
        // Secondary fingers (ACTION_POINTER_DOWN/UP) and all other actions are ignored.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onPointerUp(event);
                // These are reset after every release so the next gesture starts with no zone or
                // side.
                pressZone = -1;
                dragSide = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;
        }
        return true;
    }
}
